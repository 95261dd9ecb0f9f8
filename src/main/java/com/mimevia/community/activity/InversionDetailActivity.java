/*
 * Shows one group-buy's details and lets the current user sign up for it, cancel a sign-up, call
 * contacts, or share it. onCreate reads the group-buy id and participant count from the launching
 * intent, builds the sign-up popup, then posts a detail request whose response fills the views,
 * builds listMap of participants and sets flag if the logged-in user is among them. The sign-up
 * button then either confirms and sends a cancel request or opens the popup that sends a join
 * request. Both requests update listMap, flag, currentNum and the participant text in place
 * instead of reloading the details.
 */
package com.mimevia.community.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.demo.ShareContentCustomizeDemo;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.InversionGrouponEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.ListUtils;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.DialogAdapter;
import com.mimevia.community.viewcomponent.ImageGridViewAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InversionDetailActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;
	@ViewInject(R.id.right_btn)
	private ImageButton shareBtn;

	@ViewInject(R.id.signUpBtn)
	private Button signUpBtn;// 报名按钮

	@ViewInject(R.id.ivd_fqr)
	private TextView fqr;// 发起人

	@ViewInject(R.id.ivd_phone)
	private TextView phoneTxt;

	@ViewInject(R.id.ivd_title)
	private TextView theme;// 标题

	@ViewInject(R.id.ivd_fqtime)
	private TextView time;// 时间

	@ViewInject(R.id.ivd_endTime)
	private TextView endTime;// 截止时间

	@ViewInject(R.id.join_name)
	private TextView join_name;// 参与人

	@ViewInject(R.id.ivd_remark)
	private TextView detail;// 详情

	@ViewInject(R.id.ivd_shopPrice)
	private TextView ivd_shopPrice;// 电商价格

	@ViewInject(R.id.ivd_activityCount)
	private TextView ivd_activityCount;// 当前参与人数

	@ViewInject(R.id.ivd_revGroupBuyNum)
	private TextView ivd_revGroupBuyNum;// 组团人数

	@ViewInject(R.id.ivd_revGroupBuyPrice)
	private TextView ivd_revGroupBuyPrice;// 团购价格

	@ViewInject(R.id.wy_call)
	private ImageButton callBtn;// 电话按钮
	@ViewInject(R.id.ivd_acDetailGv)
	private GridView acDetailGv;

	/**
	 * Holds the participant array from the most recent detail response.
	 */
	private JSONArray jsonArr;

	/**
	 * True while the logged-in user has a sign-up record, so the sign-up button cancels instead of
	 * opening the popup.
	 */
	private boolean flag = false;

	/**
	 * One map per participant with keys userId, activityName and activityPhone; it drives the
	 * joined participant text, the call dialog and removal on cancel.
	 */
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

	private SharePreferenceUtil spData;// 共享数据

	private LodingWaitUtil lodUtil;// 加载等待框

	private PopupWindow popupWindow;

	private String joinTelStr;// 用户联系电话

	private String joinNameStr;// 用户名称

	private String revGroupBuyId;// 团购Id

	private String activityId;// 活动Id

	private String phone;// 联系方式

	private List<String> picList = new ArrayList<String>();

	/**
	 * Seeded from the intent entity, then changed by one on each successful join or cancel.
	 */
	private int currentNum = 0;// 当前参与人数

	/**
	 * Stays 0 until the detail response arrives, so before then the full-group check in onClick
	 * always reports the group as full.
	 */
	private int revGroupBuyNum = 0;// 组团人数

	private ImageGridViewAdapter imageGridViewAdapter;

	/**
	 * These three fields describe the user's own sign-up; cancel rebuilds a map from them to find
	 * and remove that entry in listMap.
	 */
	private String activityUserId;// 团购人Id

	private String activityName;// 团购人name

	private String activityPhone;// 团购人phone

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inversion_detail_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LodingWaitUtil(this);
		initListener();
		// initListener must run first because it sets revGroupBuyId, which the detail request
		// sends.
		sendRequestfordetail();
	}

	private void initListener() {
		// 传递数据
		InversionGrouponEntity entity = (InversionGrouponEntity) getIntent().getSerializableExtra("entity");
		revGroupBuyId = entity.getRevGroupBuyId();
		title.setText("团购");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);
		signUpBtn.setOnClickListener(this);
		join_name.setEnabled(false);
		imageGridViewAdapter = new ImageGridViewAdapter(this, picList);
		acDetailGv.setAdapter(imageGridViewAdapter);
		initPopWindow();
		// Throws NumberFormatException if the entity's count is not a plain integer string.
		currentNum = Integer.parseInt(entity.getCurrentNum());
		ivd_activityCount.setText("当前参与人数：" + entity.getCurrentNum());
	}

	private void initPopWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_detail_dialog, null, false);
		// Focusable, so the popup's EditTexts can receive input while it is showing.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// A background drawable is needed for a PopupWindow to close on outside touches and the
		// back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		final EditText joinTel = (EditText) contentView.findViewById(R.id.joinTel);
		final EditText joinName = (EditText) contentView.findViewById(R.id.joinName);
		ImageButton popSure = (ImageButton) contentView.findViewById(R.id.popSure);
		ImageButton popCancel = (ImageButton) contentView.findViewById(R.id.popCancel);
		// 获取本地数据
		joinName.setText(spData.getRealName().equals("null") ? "" : spData.getRealName());
		joinTel.setText(spData.getMobilePhone().equals("null") ? "" : spData.getMobilePhone());

		// 确定按钮监听
		popSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				joinTelStr = joinTel.getEditableText().toString();
				joinNameStr = joinName.getEditableText().toString();
				// Phone is checked before name, and the empty field's own hint is shown as the
				// toast message.
				if (StringUtils.isEmpty(joinTelStr)) {
					ToastUtil.showShort(InversionDetailActivity.this, joinTel.getHint().toString());
				} else if (StringUtils.isEmpty(joinNameStr)) {
					ToastUtil.showShort(InversionDetailActivity.this, joinName.getHint().toString());
				} else {
					// sendRequestJoin reads joinTelStr and joinNameStr, which were set just above
					// from the popup fields.
					sendRequestJoin();
				}
			}
		});

		// 关闭PopWindow
		popCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.signUpBtn:
			// Already signed up: ask for confirmation, and cancel only if the positive button is
			// pressed.
			if (flag) {
				showDialog("提示", "确定取消报名？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendRequestCancel();
					}
				});
			} else {
				// With 5 participants and a group size of 5, 5 >= 5 shows the full message; with 4
				// the popup opens.
				if (currentNum >= revGroupBuyNum) {
					showToast("组团人数已满！");
				} else {
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			}
			break;
		case R.id.wy_call:
			// 电话
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + phone);
			intent.setData(data);
			startActivity(intent);
			break;
		case R.id.join_name:
			if (ListUtils.isNotEmpty(listMap)) {
				// Lists participants so one can be tapped to dial their phone; nothing happens
				// when the list is empty.
				final View inflate = mInflater.inflate(R.layout.dialog_listview, null);
				final ListView dialogListview = (ListView) inflate.findViewById(R.id.dialogListview);
				final DialogAdapter da = new DialogAdapter(this, listMap);
				dialogListview.setAdapter(da);
				showDialog(DIALOG_CENTER, inflate);
				getCenterDialog().setCanceledOnTouchOutside(true);
				dialogListview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						removeDialog(DIALOG_CENTER);
						// 拨打电话
						String telPhone = listMap.get(position).get("activityPhone");
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + telPhone);
						intent.setData(data);
						startActivity(intent);
					}
				});
			}
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.right_btn:
			// Shares silently with no preset platform and no captured view.
			showShare(true, null, false);
			break;
		default:
			break;
		}
	}

	private void showShare(boolean silent, String platform, boolean captureView) {
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		oks.setTitle(theme.getText().toString());
		oks.setText(detail.getText().toString());
		// The first picture is shared as a remote image by prefixing the server's upload path;
		// with no pictures the base class's local share image is used.
		if (picList != null && picList.size() > 0) {
			String loadShareImg = "http://community.example/admin/mycell/upload" + picList.get(0);
			// 设置网络图片
			oks.setImageUrl(loadShareImg);
		} else {
			// 设置本地图片
			initSharePicPath();
			oks.setImagePath(SHARE_IMAGE);
		}
		oks.setUrl("http://community.example/admin/mycell/upload/down.htm");

		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// Lets each target platform adjust the content before sending.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		oks.show(this);
	}

	private void sendRequestfordetail() {
		RequestParam rp = new RequestParam();
		rp.put("revGroupBuyId", revGroupBuyId);
		// Loads the group-buy details; listMap and picList are appended to, not cleared, so this
		// relies on running once per screen.
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("shop/revGroupBuyController/details.do"), rp, new AbStringHttpResponseListener() {
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			};

			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
			};

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.i("详情内容：", String.valueOf(content));
				try {
					// An empty body leaves the screen unchanged, and any status other than 0 is
					// ignored without a message.
					if (StringUtils.isEmpty(content)) {
						return;
					}
					JSONObject jsonObj = new JSONObject(content);

					int status = jsonObj.optInt("status");
					if (status == 0) {
						JSONObject jsonObject = jsonObj.optJSONObject("result");
						jsonArr = jsonObject.optJSONArray("activityList");
						if (jsonArr != null && jsonArr.length() > 0) {
							for (int i = 0; i < jsonArr.length(); ++i) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject activityItem = jsonArr.optJSONObject(i);
								String userid = activityItem.optString("activityUserId");
								// When a participant's id matches the stored user id, that record
								// is kept for cancelling and the button switches to cancel mode.
								if (userid.equals(spData.getUserId())) {
									activityId = activityItem.optString("activityId");
									activityPhone = activityItem.optString("activityPhone");
									activityName = activityItem.optString("activityName");
									activityUserId = userid;
									flag = true;
									signUpBtn.setText("取消报名");
								}
								map.put("userId", userid);
								map.put("activityName", activityItem.optString("activityName"));
								map.put("activityPhone", activityItem.optString("activityPhone"));
								listMap.add(map);
							}
						}
						// 拼接参与人列表
						StringBuilder sb = new StringBuilder();
						for (Map<String, String> mapItem : listMap) {
							sb.append(mapItem.get("activityName") + "(" + StringUtils.repalcePhone(mapItem.get("activityPhone")) + ")");
							sb.append("、");
						}
						String name = "";
						if (sb.length() > 0) {
							// Drops the single trailing separator character, turning "A(…)、B(…)、"
							// into "A(…)、B(…)".
							name = sb.substring(0, sb.length() - 1);
						}
						if (StringUtils.isEmpty(name)) {
							join_name.setText("暂无用户参与报名");
						} else {
							join_name.setText(name);
						}

						theme.setText(StringUtils.replaceHtmlTag(jsonObject.optString("revGroupBuyName")));
						time.setText("发布时间：" + jsonObject.optString("startTime"));
						detail.setText("备注：\n" + StringUtils.replaceHtmlTag(jsonObject.optString("remark")));

						phone = jsonObject.optString("telephone");
						phoneTxt.setText(phone);

						String petname = jsonObject.optString("petname");
						// The nickname wins unless it is empty or the literal "null"; then the
						// real name is used, itself blanked when it is "null".
						if (StringUtils.isEmpty(petname) || "null".equals(petname)) {
							fqr.setText("发起人：" + (jsonObject.optString("realName").equals("null") ? "" : jsonObject.optString("realName")));
						} else {
							fqr.setText("发起人：" + jsonObject.optString("petname"));
						}

						String endTimeStr = jsonObject.optString("endTime");
						Date dateByFormat2 = AbDateUtil.getDateByFormat(endTimeStr, "yyyy-MM-dd HH:mm:ss");
						// Once the end time has passed the sign-up button is hidden, though the
						// end time text is still shown.
						if (new Date().getTime() > dateByFormat2.getTime()) {
							signUpBtn.setVisibility(View.GONE);
						}
						endTime.setText(endTimeStr);
						ivd_shopPrice.setText("电商价格：￥" + jsonObject.optString("shopPrice"));
						ivd_revGroupBuyPrice.setText("团购价格：￥" + jsonObject.optString("revGroupBuyPrice"));
						ivd_revGroupBuyNum.setText("组团人数：" + jsonObject.optString("revGroupBuyNum"));
						// The full-group check in onClick compares currentNum against this value.
						revGroupBuyNum = jsonObject.optInt("revGroupBuyNum");
						JSONArray picPathArray = jsonObject.optJSONArray("picPath");
						if (picPathArray != null && picPathArray.length() > 0) {
							for (int j = 0; j < picPathArray.length(); ++j) {
								picList.add(picPathArray.optString(j));
							}
							// The picture grid is made visible only when at least one picture path
							// came back.
							imageGridViewAdapter.setList(picList);
							acDetailGv.setVisibility(View.VISIBLE);
						}

						int groupBuyStatus = jsonObject.optInt("status");
						// Group-buy status 3 means closed: the button is relabelled, disabled and
						// greyed, overriding any sign-up state set above.
						if (groupBuyStatus == 3) {
							signUpBtn.setText("已关闭");
							signUpBtn.setEnabled(false);
							signUpBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_gray_btn));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// Network or HTTP failures show only the throwable's message; the screen keeps its
				// previous content.
				ToastUtil.showShort(InversionDetailActivity.this, error.getMessage());
			};
		});
	}

	/**
	 * 报名接口
	 */
	private void sendRequestJoin() {
		RequestParam rp = new RequestParam();
		// Sends the logged-in user id with the name and phone typed in the popup.
		rp.put("userId", spData.getUserId());
		rp.put("revGroupBuyId", revGroupBuyId);
		rp.put("activityName", joinNameStr);
		rp.put("activityPhone", joinTelStr);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("shop/revActivityController/add.do"), rp, new AbStringHttpResponseListener() {
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			};

			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
			};

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (StringUtils.isEmpty(content)) {
						return;
					}
					JSONObject jsonObj = new JSONObject(content);
					int status = jsonObj.optInt("status");
					String msg = jsonObj.optString("message");
					ToastUtil.showShort(InversionDetailActivity.this, msg);
					// The server message is toasted and the popup closed whatever the status, so a
					// failed join needs the popup opened again.
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					if (status == 0) {
						// Local values are recorded first, then replaced below by the ones the
						// server echoes back in result.
						activityUserId = spData.getUserId();
						activityName = joinNameStr;
						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", spData.getUserId());
						map.put("activityName", joinNameStr);
						map.put("activityPhone", joinTelStr);
						listMap.add(map);

						JSONObject optJSONObject = jsonObj.optJSONObject("result");
						// activityId is required later by the cancel request.
						activityId = optJSONObject.optString("activityId");
						activityName = optJSONObject.optString("activityName");
						activityUserId = optJSONObject.optString("userId");
						activityPhone = optJSONObject.optString("activityPhone");

						flag = true;
						signUpBtn.setText("取消报名");
						// 拼接参与人列表
						StringBuilder sb = new StringBuilder();
						for (Map<String, String> mapItem : listMap) {
							sb.append(mapItem.get("activityName") + "(" + StringUtils.repalcePhone(mapItem.get("activityPhone")) + ")");
							sb.append("、");
						}
						String name = "";
						if (sb.length() > 0) {
							name = sb.substring(0, sb.length() - 1);
						}
						if (StringUtils.isEmpty(name)) {
							join_name.setText("暂无用户参与报名");
						} else {
							join_name.setText(name);
							// An entry was just added, so the joined text is never empty here and
							// the count always rises by one.
							currentNum += 1;
							ivd_activityCount.setText("当前参与人数：" + currentNum);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(InversionDetailActivity.this, error.getMessage());
			};
		});
	}

	/**
	 * 取消报名
	 */
	private void sendRequestCancel() {
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		// activityId comes from either the detail response or the join response; cancel sends it
		// with the user and group-buy ids.
		rp.put("activityId", activityId);
		rp.put("revGroupBuyId", revGroupBuyId);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("shop/revActivityController/cancel.do"), rp, new AbStringHttpResponseListener() {
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			};

			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
			};

			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (StringUtils.isEmpty(content)) {
						return;
					}
					JSONObject jsonObj = new JSONObject(content);
					int status = jsonObj.optInt("status");
					String msg = jsonObj.optString("message");
					ToastUtil.showShort(InversionDetailActivity.this, msg);
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					if (status == 0) {
						// The count drops by one before the list is rebuilt so the label below
						// shows the new total.
						currentNum -= 1;
						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", activityUserId);
						map.put("activityName", activityName);
						map.put("activityPhone", activityPhone);
						// Removal relies on HashMap equality, so it removes an entry only if its
						// three values equal the saved activityUserId, activityName and
						// activityPhone exactly.
						listMap.remove(map);
						flag = false;
						signUpBtn.setText("报名参加");
						// 拼接参与人列表
						StringBuilder sb = new StringBuilder();
						for (Map<String, String> mapItem : listMap) {
							sb.append(mapItem.get("activityName") + "(" + StringUtils.repalcePhone(mapItem.get("activityPhone")) + ")");
							sb.append("、");
						}
						String name = "";
						if (sb.length() > 0) {
							name = sb.substring(0, sb.length() - 1);
						}
						if (StringUtils.isEmpty(name)) {
							join_name.setText("暂无用户参与报名");
						} else {
							join_name.setText(name);
						}
						// Unlike join, the count label is updated even when no participants
						// remain.
						ivd_activityCount.setText("当前参与人数：" + currentNum);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(InversionDetailActivity.this, error.getMessage());
			};
		});
	}
}
