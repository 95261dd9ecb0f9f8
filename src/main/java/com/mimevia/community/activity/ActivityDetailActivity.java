/*
 * Shows one community event fetched by the id passed in the launching intent, and lets the
 * logged-in user sign up for it or cancel. onCreate injects the views, reads the intent extras and
 * builds the sign-up popup before it sends the details request. The details response fills the
 * texts, the picture grid and the participant list. If the user is among the participants, it also
 * sets flag and the activityId/Name/Phone/UserId fields. sendRequestJoin later relies on those
 * fields, and both response handlers rebuild the participant text from listMap. Sharing and
 * dialing reuse the loaded theme, detail, pictures and phone.
 */
package com.mimevia.community.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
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

public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.right_btn)
	private ImageButton shareBtn;
	@ViewInject(R.id.wy_call)
	private ImageButton callBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.oprateDetail)
	private TextView detail;
	@ViewInject(R.id.endTime)
	private TextView endTime;
	@ViewInject(R.id.fqr)
	private TextView fqr;
	@ViewInject(R.id.theme)
	private TextView theme;
	@ViewInject(R.id.fqtime)
	private TextView time;
	@ViewInject(R.id.phone)
	private TextView phoneTxt; // 联系电话
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;

	/**
	 * Organizer telephone taken from the details response; the wy_call case dials it and phoneTxt
	 * displays it.
	 */
	private String phone;

	private PopupWindow popupWindow;
	@ViewInject(R.id.join_name)
	private TextView join_name;
	@ViewInject(R.id.signUpBtn)
	private Button signUpBtn;

	private String joinNameStr;
	private String joinTelStr;
	private SharePreferenceUtil spData;
	private LodingWaitUtil lodUtil;
	private String operationId; // 发起活动id
	private String createTime; // 发起时间
	private JSONArray jsonArr; // 后台返回活动集合
	private String activityId; // 报名活动id
	private String activityPhone; // 报名联系电话
	private String activityName; // 报名人姓名
	private String activityUserId;// 报名的用户id

	/**
	 * True while the current user is signed up. It decides whether signUpBtn opens the sign-up
	 * popup or the cancel confirmation.
	 */
	private boolean flag = false; // 是否报名标志

	/**
	 * One map per participant with keys userId, activityName and activityPhone. It feeds both the
	 * join_name text and the DialogAdapter list, and is appended to by each response handler.
	 */
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>(); // 参与活动集合

	@ViewInject(R.id.acDetailGv)
	private GridView acDetailGv;

	private ImageGridViewAdapter imageGridViewAdapter;// 图片适配器
	/**
	 * Relative picture paths from the details response, shared by the grid adapter and by
	 * showShare, which puts the upload base in front of the first one.
	 */
	private List<String> picList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LodingWaitUtil(this);
		initListener();
		sendRequestforNearDetail();
	}

	/**
	 * The extras must be read here, before sendRequestforNearDetail runs in onCreate, because that
	 * request posts operationId.
	 */
	private void initListener() {

		// 上一个界面穿过来的参数
		operationId = getIntent().getStringExtra("id");
		createTime = getIntent().getStringExtra("time");
		title.setText("发起活动详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);
		signUpBtn.setOnClickListener(this);
		join_name.setEnabled(false);
		imageGridViewAdapter = new ImageGridViewAdapter(this, picList);
		acDetailGv.setAdapter(imageGridViewAdapter);

		initPopWindow();
	}

	/**
	 * Builds a full-screen, focusable popup whose fields are prefilled from the saved profile. The
	 * stored text "null" counts as no value and is shown empty.
	 */
	private void initPopWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_detail_dialog, null, false);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		// Giving the popup a background drawable lets a touch outside it or the back key dismiss
		// it on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		final EditText joinTel = (EditText) contentView.findViewById(R.id.joinTel); // 电话
		final EditText joinName = (EditText) contentView.findViewById(R.id.joinName); // 姓名
		ImageButton popSure = (ImageButton) contentView.findViewById(R.id.popSure); // 确认
		ImageButton popCancel = (ImageButton) contentView.findViewById(R.id.popCancel); // 取消

		joinName.setText(spData.getRealName().equals("null") ? "" : spData.getRealName());
		joinTel.setText(spData.getMobilePhone().equals("null") ? "" : spData.getMobilePhone());
		// Checks the phone first and then the name, and toasts the empty field's hint. Only when
		// both are filled does it send type "1". The popup is closed by the response handler, not
		// here.
		popSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				joinTelStr = joinTel.getEditableText().toString();
				joinNameStr = joinName.getEditableText().toString();
				if (StringUtils.isEmpty(joinTelStr)) {
					ToastUtil.showShort(ActivityDetailActivity.this, joinTel.getHint().toString());
				} else if (StringUtils.isEmpty(joinNameStr)) {
					ToastUtil.showShort(ActivityDetailActivity.this, joinName.getHint().toString());
				} else {
					sendRequestJoin("1");
				}
			}
		});

		popCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.right_btn:
			showShare(true, null, false);
			break;
		case R.id.wy_call:// 拨打电话
			Intent intent = new Intent();
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		case R.id.signUpBtn:// 报名
			// When signed up, a confirmation dialog asks before sending the cancel request (type
			// "2"). Otherwise the sign-up popup is centred over the tapped button.
			if (flag) {
				showDialog("提示", "确定取消报名？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						sendRequestJoin("2");
					}
				});

			} else {
				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.join_name:
			// Lists the participants in a centred dialog. Tapping a row closes the dialog and
			// opens the dialer with that participant's stored phone. With no participants the
			// click does nothing.
			if (ListUtils.isNotEmpty(listMap)) {
				View inflate = mInflater.inflate(R.layout.dialog_listview, null);
				ListView dialogListview = (ListView) inflate.findViewById(R.id.dialogListview);
				DialogAdapter da = new DialogAdapter(this, listMap);
				dialogListview.setAdapter(da);

				// Dialog id DIALOG_CENTER must match removeDialog(DIALOG_CENTER) in the item click below.
				showDialog(DIALOG_CENTER, inflate);

				getCenterDialog().setCanceledOnTouchOutside(true);

				dialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						removeDialog(DIALOG_CENTER);

						String telPhone = listMap.get(position).get("activityPhone");

						Intent intent = new Intent();
						intent.setAction("android.intent.action.DIAL");
						intent.setData(Uri.parse("tel:" + telPhone));
						startActivity(intent);

					}
				});
			}

			break;
		default:
			break;
		}
	}

	/**
	 * The share title and text come from the loaded theme and detail views. When pictures exist,
	 * the first one becomes a remote image URL; otherwise a local share image is prepared and
	 * used. A null platform leaves the choice of platform to the share UI.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		oks.setTitle(theme.getText().toString());
		oks.setText(detail.getText().toString());
		if (picList != null && picList.size() > 0) {
			oks.setImageUrl("http://community.example/admin/mycell/upload" + picList.get(0));
		} else {
			// Must run before SHARE_IMAGE is read on the next line.
			initSharePicPath();
			oks.setImagePath(SHARE_IMAGE);
		}
		 oks.setUrl("http://community.example/admin/mycell/upload/down.htm");

		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		oks.show(this);

	}

	// 请求附近更多信息
	private void sendRequestforNearDetail() {
		// Posts operationId and shows the waiting dialog from onStart until onFinish, whether the
		// request succeeds or fails.
		RequestParam rp = new RequestParam();

		rp.put("operationId", operationId);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("operation/operationController/details.do"), rp,

		new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");

						// Only status 0 updates the screen; any other status leaves the views
						// unchanged without a message.
						if (status == 0) {
							JSONObject jsonObject = jsonObj.optJSONObject("result");

							jsonArr = jsonObject.optJSONArray("activityList");
							if (jsonArr != null && jsonArr.length() > 0) {
								for (int i = 0; i < jsonArr.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject activityItem = jsonArr.optJSONObject(i);
									String userid = activityItem.optString("userid");
									// A match with the logged-in user's id records that user's own
									// sign-up entry, which a later cancel needs for activityId and
									// for removing the row from listMap.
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

							// Joins the entries as name(phone as processed by
							// StringUtils.repalcePhone), each followed by '、'; the substring then
							// drops the final separator. For example, entries A and B give
							// "A(x)、B(y)、", which is cut to "A(x)、B(y)".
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
							theme.setText(StringUtils.replaceHtmlTag(jsonObject.optString("theme")));
							time.setText("发布时间：" + createTime);

							detail.setText("详情：\n" + StringUtils.replaceHtmlTag(jsonObject.optString("oprateDetail")));

							phone = jsonObject.optString("telephone");
							phoneTxt.setText(phone);

							String petname = jsonObject.optString("petname");
							// The organizer line shows petname unless it is empty or the text
							// "null"; in that case it falls back to realName, with "null" shown as
							// empty.
							if (StringUtils.isEmpty(petname) || "null".equals(petname)) {
								fqr.setText("发起人：" + (jsonObject.optString("realName").equals("null") ? "" : jsonObject.optString("realName")));
							} else {

								fqr.setText("发起人：" + jsonObject.optString("petname"));
							}
							String endTimeStr = jsonObject.optString("endTime");
							// The end time is parsed as yyyy-MM-dd HH:mm:ss, and the sign-up
							// button is hidden once the current time is later than it.
							Date dateByFormat2 = AbDateUtil.getDateByFormat(endTimeStr, "yyyy-MM-dd HH:mm:ss");
							if (new Date().getTime() > dateByFormat2.getTime()) {
								signUpBtn.setVisibility(View.GONE);
							}
							endTime.setText(endTimeStr);

							JSONArray picPathArray = jsonObject.optJSONArray("picPath");
							// New paths are added to picList, and the grid becomes visible only
							// when the response has at least one picture.
							if (picPathArray != null && picPathArray.length() > 0) {
								for (int i = 0; i < picPathArray.length(); i++) {
									picList.add(picPathArray.optString(i));
								}
								imageGridViewAdapter.setList(picList);
								acDetailGv.setVisibility(View.VISIBLE);
							}

							// temp1 为 3 时活动已关闭，禁止报名
							int temp1 = jsonObject.optInt("temp1");
							if (temp1 == 3) {
								signUpBtn.setText("已关闭");
								signUpBtn.setEnabled(false);
								signUpBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_gray_btn));
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// Shows the throwable's message as a toast.
				ToastUtil.showShort(ActivityDetailActivity.this, error.getMessage());
			}

		});
	}

	// 报名活动
	private void sendRequestJoin(final String type) {
		// Type "1" sends the user id, operation id and the name and phone typed in the popup. Type
		// "2" sends only the activityId recorded from the details response or from an earlier
		// sign-up.
		RequestParam rp = new RequestParam();
		// type 1报名参数 2取消报名
		if ("1".equals(type)) {
			rp.put("userId", spData.getUserId());
			rp.put("operationId", operationId);
			rp.put("activityName", joinNameStr);
			rp.put("activityPhone", joinTelStr);
		} else {
			rp.put("activityId", activityId);
		}
		rp.put("type", type);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("operation/activityController/update.do"), rp,

		new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						// The server message is toasted and the popup is closed for any parsed
						// response, before the status is checked.
						String msg = jsonObj.optString("message");
						ToastUtil.showShort(ActivityDetailActivity.this, msg);
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						if (status == 0) {
							if ("1".equals(type)) {
								activityUserId = spData.getUserId();
								activityName = joinNameStr;
								// The new row uses the typed name and phone. The sign-up fields
								// are then replaced by the values echoed in the response result,
								// and these are what a later cancel uses.
								Map<String, String> map = new HashMap<String, String>();
								map.put("userId", spData.getUserId());
								map.put("activityName", joinNameStr);
								map.put("activityPhone", joinTelStr);
								listMap.add(map);
								JSONObject optJSONObject = jsonObj.optJSONObject("result");
								activityId = optJSONObject.optString("activityId");
								activityName = optJSONObject.optString("activityName");
								activityUserId = optJSONObject.optString("userId");
								activityPhone = optJSONObject.optString("activityPhone");
								flag = true;
								signUpBtn.setText("取消报名");
							}
							if ("2".equals(type)) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("userId", activityUserId);
								map.put("activityName", activityName);
								map.put("activityPhone", activityPhone);
								// List.remove compares maps by their entries. It removes the first
								// row whose userId, activityName and activityPhone all equal the
								// stored sign-up fields.
								listMap.remove(map);
								flag = false;

								signUpBtn.setText("报名参加");
							}

							// Rebuilds the participant text the same way as the details handler,
							// so the label shows the current listMap after a sign-up or cancel.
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

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(ActivityDetailActivity.this, error.getMessage());
			}

		});
	}

}
