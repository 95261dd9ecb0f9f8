/*
 * Collects a reverse group-buy proposal (name, shop price, group price, headcount, deadline,
 * phone, remark and photos), checks it, and posts it to the server. onCreate injects the views,
 * opens the preference store, seeds the photo grid with one empty slot and sets up a date wheel.
 * Grid taps launch picker activities. Their results come back through onActivityResult, which
 * updates the slot list through DoPicCapUtil and refreshes the adapter. On a zero server status,
 * sendRequestbug hands the created entity back to the caller through setResult and closes the
 * screen.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.InversionGrouponEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.Base64Util;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.utils.imgload.DoPicCapUtil;
import com.mimevia.community.utils.imgload.PictureUtil;
import com.mimevia.community.viewcomponent.HotTalkEditGridViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InversionBugActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.iv_groupName)
	private EditText iv_groupName;

	@ViewInject(R.id.iv_shopPrice)
	private EditText iv_shopPrice;

	@ViewInject(R.id.iv_groupprice)
	private EditText iv_groupprice;

	@ViewInject(R.id.iv_renshu)
	private EditText iv_renshu;

	@ViewInject(R.id.iv_remark)
	private EditText iv_remark;

	@ViewInject(R.id.iv_time)
	private TextView ivTime;

	@ViewInject(R.id.iv_telephone)
	private EditText iv_telephone;

	@ViewInject(R.id.iv_signUp)
	private Button iv_signUp;

	/**
	 * Inflated once in initListener and shown again on each tap of the time field, so the wheels
	 * keep their last position between openings.
	 */
	private View mTimeView1;

	// 图片多选
	private HotTalkEditGridViewAdapter editAdapter;
	/**
	 * Each map holds a "url" key, and a null url marks an empty slot that opens the add-picture
	 * flow. The adapter, onActivityResult and sendRequestbug all read this list.
	 */
	private List<Map<String, Object>> list;
	private GridView mGridView;
	private LodingWaitUtil lodUtil;
	private SharePreferenceUtil spData;
	/**
	 * Fixed file location, read back as the photo path in the request-code-3 result.
	 */
	private Uri imageUri;
	// 指定Item的编辑
	private int templeposition = -1;

	// 存放地址用的LIST
	private List<String> strList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inversion_bug_activity);
		ViewUtils.inject(this);
		// Source of the phone number, user id and cell code used when filling and sending the
		// form.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LodingWaitUtil(this);
		initData();
		initListener();
	}

	@SuppressWarnings("static-access")
	private void initData() {
		imageUri = Uri.parse("file:///mnt/sdcard/temp.jpg");
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// Starts the grid with a single placeholder slot, so the first tap always takes the add
		// branch in onItemClick.
		map.put("url", null);
		list.add(map);
	}

	private void initListener() {
		title.setText("反向团购");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);

		// The stored phone may be the literal text "null", which is shown as an empty field
		// instead.
		iv_telephone.setText(spData.getMobilePhone().equals("null") ? "" : spData.getMobilePhone());

		mTimeView1 = mInflater.inflate(R.layout.choose_three, null);
		initWheelDate(mTimeView1, ivTime);
		// Set after initWheelDate so this placeholder is what the field shows first.
		// sendRequestbug treats this exact text as "no deadline chosen".
		ivTime.setText("请选择截止时间");

		mGridView = (GridView) findViewById(R.id.editGridView);
		editAdapter = new HotTalkEditGridViewAdapter(this, list);
		mGridView.setAdapter(editAdapter);
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * 日期数字滚轮
	 * 
	 * @param mDateView
	 * @param mText
	 */
	public void initWheelDate(View mDateView, TextView mText) {
		// Today's date becomes the wheels' initial selection, and the current year is also passed
		// as the first selectable year.
		Calendar calendar = Calendar.getInstance();
		int year_now = calendar.get(Calendar.YEAR);
		int month_now = calendar.get(Calendar.MONTH) + 1;
		int day_now = calendar.get(Calendar.DAY_OF_MONTH);

		AbWheelView mWheelViewY = (AbWheelView) mDateView.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewM = (AbWheelView) mDateView.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewD = (AbWheelView) mDateView.findViewById(R.id.wheelView3);
		Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDateView.findViewById(R.id.cancelBtn);

		// 年月日所选的滚轮
		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

		AbWheelUtil.initWheelDatePicker(this, mText, mWheelViewY, mWheelViewM, mWheelViewD, okBtn,
				cancelBtn, year_now, month_now, day_now, year_now, 20, true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;

		case R.id.iv_time:
			showDialog(DIALOG_BOTTOM, mTimeView1);
			break;

		case R.id.iv_signUp:
			sendRequestbug();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null url means an empty slot (request 1, add a picture). A filled slot opens
		// view/delete (request 4).
		if (list.get(position).get("url") == null) {
			Intent intent = new Intent(this, HotMenuActivity.class);
			// Remembers which slot the pending result belongs to, for lookDeletePic and addData.
			templeposition = position;
			startActivityForResult(intent, 1);
		} else {
			// 跳转到查看图片和删除
			Intent intent = new Intent(this, HotMenuActivity2.class);
			templeposition = position;
			startActivityForResult(intent, 4);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so a cancelled picker leaves the slots
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍摄照片
			case 1:
				if (data != null) {
					DoPicCapUtil.openCapture(data, this, imageUri);
				}
				break;
			// 从相册读取照片
			case 2:
				Intent Intent1 = new Intent(this, CropImageActivity.class);
				// The path from the gallery result goes to CropImageActivity, whose output returns
				// here under request 3022.
				String picPath = DoPicCapUtil.doPicture(data, this);
				// 重新返回给本页面
				Intent intent2 = new Intent(this, CropImageActivity.class);
				intent2.putExtra("PATH", picPath);
				startActivityForResult(intent2, 3022);
				break;
			// 照相返回的地址
			case 3:
				// 要传一个文件地址:Uri
				Intent intent1 = new Intent(this, CropImageActivity.class);
				// Uses the fixed imageUri path rather than anything in the returned intent.
				intent1.putExtra("PATH", imageUri.getPath());
				// 重新返回给本页面
				startActivityForResult(intent1, 3022);
				break;
			// 查看和删除
			case 4:
				if (data != null) {
					// The returned list replaces the field, so the adapter is given the new
					// reference.
					list = DoPicCapUtil.lookDeletePic(data, this, templeposition, list);
					editAdapter.setList(list);
				}
				break;
			// 返回到本页面
			case 3022:
				// Cropped file path → reduced bitmap → string form. addData places these at
				// templeposition and returns the updated strList, and the adapter is then
				// refreshed with list.
				String picturePath = data.getStringExtra("PATH");
				Bitmap bitmap = PictureUtil.getSmallBitmap(picturePath);
				String picStream = PictureUtil.bitmapToString(bitmap);
				// 适配器修改数据
				strList = DoPicCapUtil.addData(picturePath, picStream, list, templeposition,
						strList);
				editAdapter.setList(list);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 反向组团
	 */
	private void sendRequestbug() {
		String nameStr = iv_groupName.getEditableText().toString().trim();
		String shopPriceStr = iv_shopPrice.getEditableText().toString().trim();
		String groupPriceStr = iv_groupprice.getEditableText().toString().trim();
		String renshuStr = iv_renshu.getEditableText().toString().trim();
		String remarkStr = iv_remark.getEditableText().toString().trim();
		String time = ivTime.getText().toString().trim();

		String telephone = iv_telephone.getText().toString().trim();

		// Fields are checked in this order. Only the first empty one is reported, and nothing is
		// sent.
		if (StringUtils.isEmpty(nameStr)) {
			ToastUtil.showShort(this, "请输入团购名称");
		} else if (StringUtils.isEmpty(shopPriceStr)) {
			ToastUtil.showShort(this, "请输入电商价格");
		} else if (StringUtils.isEmpty(groupPriceStr)) {
			ToastUtil.showShort(this, "请输入团购价格");
		} else if (StringUtils.isEmpty(renshuStr)) {
			ToastUtil.showShort(this, "请输入组团人数");
		} else if (StringUtils.isEmpty(time) || "请选择截止时间".equals(time)) {
			ToastUtil.showShort(this, "请选择截止时间");
		} else if (StringUtils.isEmpty(telephone)) {
			ToastUtil.showShort(this, "请输入联系方式");
		} else if (StringUtils.isEmpty(remarkStr)) {
			ToastUtil.showShort(this, "请输入备注信息");
		} else {
			// The wheel text is date-only, so it is padded to midnight of the chosen day. Picking
			// today therefore fails the check below, because the current time is already past that
			// midnight.
			time = time + " 00:00:00";
			Date dateByFormat2 = AbDateUtil.getDateByFormat(time, "yyyy-MM-dd HH:mm:ss");
			if ((new Date().getTime()) > (dateByFormat2.getTime())) {
				ToastUtil.showShort(this, "截止时间必须大于当前时间");
			} else {
				RequestParam rp = new RequestParam();
				rp.put("userId", spData.getUserId());
				rp.put("houseId", String.valueOf(spData.getCellCode()));
				rp.put("revGroupBuyName", nameStr);
				rp.put("shopPrice", shopPriceStr);
				rp.put("revGroupBuyPrice", groupPriceStr);
				rp.put("revGroupBuyNum", renshuStr);
				// Dashes become slashes, so "yyyy-MM-dd HH:mm:ss" is sent as "yyyy/MM/dd
				// HH:mm:ss".
				rp.put("endTime", time.replace("-", "/"));
				rp.put("telephone", telephone);
				rp.put("remark", remarkStr);
				// 数据追加
				StringBuffer sbBuffer = new StringBuffer();
				// Only slots with a non-empty url contribute. The placeholder slot is skipped.
				for (int i = 0; i < list.size(); i++) {
					String url = (String) list.get(i).get("url");
					if (!StringUtils.isEmpty(url)) {
						// 字符拼接
						sbBuffer.append(",");
						sbBuffer.append(Base64Util.encodeBase64File(url));
					}
				}

				if (!StringUtils.isEmpty(sbBuffer.toString())) {
					// 把第一个逗号去掉
					rp.put("upload", sbBuffer.toString().substring(1));
				} else {
					// With no photos, the upload key is still sent, with an empty value.
					rp.put("upload", "");
				}
				// The loading dialog opens in onStart and is closed in onFinish.
				AbHttpUtil.getInstance(this).post(DConfig.getUrl("shop/revGroupBuyController/add.do"), rp,
						new AbStringHttpResponseListener() {
							@Override
							public void onStart() {
								// 显示进度框
								super.onStart();
								lodUtil.showAlertDialog();
							}

							@Override
							public void onFinish() {
								// 关闭进度框
								super.onFinish();
								lodUtil.cancelAlertDialog();
							}

							@Override
							public void onFailure(int statusCode, String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								showToast(error.getMessage());
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								try {
									// An empty body does nothing beyond closing the dialog.
									if (!StringUtils.isEmpty(content)) {
										JSONObject jsonObj = new JSONObject(content);
										// optInt returns 0 when "status" is missing, so a body
										// without it takes the success branch.
										int status = jsonObj.optInt("status");
										String msg = jsonObj.optString("message");
										if (0 == status) {
											JSONObject jsonResult = jsonObj.optJSONObject("result");
											InversionGrouponEntity entity = new InversionGrouponEntity();
											entity.setRevGroupBuyId(jsonResult.optString("revGroupBuyId"));
											entity.setRevGroupBuyName(jsonResult.optString("revGroupBuyName"));
											entity.setRevGroupBuyPrice(jsonResult.optString("revGroupBuyPrice"));
											entity.setRevGroupBuyNum(jsonResult.optString("revGroupBuyNum"));
											entity.setEndTime(jsonResult.optString("endTime"));
											// The server's activityCount is stored as the entity's
											// current participant count.
											entity.setCurrentNum(jsonResult.optString("activityCount"));
											Intent intent = new Intent();
											intent.putExtra("entity", entity);
											// The entity travels as an intent extra, so
											// InversionGrouponEntity must be Serializable or
											// Parcelable for this putExtra call to compile.
											setResult(RESULT_OK, intent);
											finish();
										} else {
											showToast(msg);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// Parse errors are logged and their message is shown. The
									// screen stays open so the form can be sent again.
									showToast(e.getMessage());
								}

							}
						});
			}
		}
	}
}
