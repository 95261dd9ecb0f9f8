/*
 * Handles push broadcasts from the JPush SDK and branches on the intent action. A received
 * notification whose extra JSON has type 1 stores the new house number and carport, sets the
 * certification flag, and logs in again with the saved phone and password. The server's reply then
 * refreshes the cached profile. An opened notification is reported back to JPush and starts a
 * screen chosen by the same type field, passing the push extras along. The spData store is created
 * on every onReceive and is shared with sendLoginRequest and its callback.
 */
package com.mimevia.community.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.mimevia.community.activity.GroupBuyActivity;
import com.mimevia.community.activity.MainActivity;
import com.mimevia.community.activity.SurroundDealsActivity;
import com.mimevia.community.activity.WyFeeActivity;
import com.mimevia.community.activity.YouHuiQuanActivity;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

	/**
	 * Values of the "type" field in a push's extra JSON. The opened-notification switch maps each
	 * value to a screen, and any value it does not list opens the main screen, as 1 does.
	 */
	public static final int APP_TYPE_NUM_USER = 1;// 通知点进来类型为默认

	public static final int APP_TYPE_NUM_GROUPBUY = 2;// 团购名单

	public static final int APP_TYPE_NUM_NEWS = 3;// 新闻公告

	public static final int APP_TYPE_NUM_COUPON = 4;// 优惠券/实惠点

	public static final int APP_TYPE_NUM_COST = 5;// 缴费列表

	private static final String TAG = "JPush";

	/**
	 * Assigned at the top of onReceive, so sendLoginRequest and its callback rely on onReceive
	 * having run first.
	 */
	private SharePreferenceUtil spData;

	@Override
	public void onReceive(Context context, Intent intent) {

		// 获得数据
		spData = new SharePreferenceUtil(context, "DATA_MYHOUSE");

		Bundle bundle = intent.getExtras();

		// 打印出来
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

			// The registration ID is only logged here; this class does not store it.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

			// processCustomMessage has an empty body, so custom messages are only logged.
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			String string = bundle.getString(JPushInterface.EXTRA_EXTRA);

			try {

				// EXTRA_EXTRA holds the JSON string sent with the push. If it does not parse, the
				// catch below skips the profile update and only the ID log follows.
				JSONObject jsonObject = new JSONObject(string);

				// optInt yields 0 when "type" is missing or not numeric, and 0 matches no branch
				// here.
				int type = jsonObject.optInt("type");

				// The house number and carport come from the push itself; the login request then
				// refreshes the rest of the profile from the server.
				if (type == 1) {

					// 认证成功后，更新houseNum,carport，certificationFlag
					spData.setHourseNum(jsonObject.optString("houseNum"));

					spData.setCarport(jsonObject.optString("carport"));

					// The flag is stored as the string "1", not as a boolean.
					spData.setCertificationFlag("1");

					// 重新登录
					sendLoginRequest(context);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			// Reports the open to JPush with the message ID before any screen is started.
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

			// 打开自定义的Activity
			String string = bundle.getString(JPushInterface.EXTRA_EXTRA);

			try {

				// If the extras do not parse as JSON, no activity is started at all. An unknown
				// type behaves differently and still goes to MainActivity.
				JSONObject jsonObject = new JSONObject(string);

				int type = jsonObject.optInt("type");

				switch (type) {

				case APP_TYPE_NUM_USER:// 默认

					Intent i1 = new Intent(context, MainActivity.class);

					i1.putExtras(bundle);

					// A receiver's Context is not an Activity, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK. Each target also receives the full push bundle
					// as extras.
					i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(i1);

					break;

				case APP_TYPE_NUM_GROUPBUY:// 团购

					Intent i2 = new Intent(context, GroupBuyActivity.class);

					i2.putExtras(bundle);

					i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(i2);

					break;

				case APP_TYPE_NUM_NEWS:// 新闻

					Intent i3 = new Intent(context, SurroundDealsActivity.class);

					i3.putExtras(bundle);

					i3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(i3);

					break;

				case APP_TYPE_NUM_COUPON:// 优惠券

					Intent i4 = new Intent(context, YouHuiQuanActivity.class);

					i4.putExtras(bundle);

					i4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(i4);

					break;

				case APP_TYPE_NUM_COST:// 缴费

					Intent i5 = new Intent(context, WyFeeActivity.class);

					i5.putExtras(bundle);

					i5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(i5);

					break;

				// Covers a missing type, for which optInt gives 0, and any value outside 1 to 5;
				// for example, 0 or 9 both open MainActivity.
				default:

					Intent i = new Intent(context, MainActivity.class);

					i.putExtras(bundle);

					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(i);

					break;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

			// Rich-push callbacks are only logged.
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {

			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());

		}

	}

	private void processCustomMessage(Context context, Bundle bundle) {

	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {

		// Builds one entry per extra, each starting with a newline, in the form "key:…, value:…".
		// The notification ID is read with getInt because it is stored as an int. Every other key
		// is read with getString, which gives null for values that are not strings.
		StringBuilder sb = new StringBuilder();

		for (String key : bundle.keySet()) {

			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {

				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));

			} else {

				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));

			}

		}

		return sb.toString();

	}

	/**
	 * Logs in again with the phone number and password saved in spData, posting to the login path
	 * resolved by DConfig. The reply is handled asynchronously in the listener below.
	 */
	private void sendLoginRequest(final Context context) {

		RequestParam rq = new RequestParam();

		rq.put("username", spData.getMobilePhone());

		rq.put("password", spData.getPsw());

		AbHttpUtil instance = AbHttpUtil.getInstance(context);

		String url = DConfig.getUrl("user/LogonController/login.do");

		instance.post(url, rq, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				try {

					Log.i("Get 请求返回成功JSON值: ", content);

					// An empty reply is ignored silently. A non-empty reply must be JSON with
					// status 0 for the profile to be saved; any other status shows the server's
					// message as a toast.
					if (!StringUtils.isEmpty(content)) {

						JSONObject jsonObj = new JSONObject(content);

						int status = jsonObj.optInt("status");

						String message = jsonObj.optString("message");

						if (status == 0) {

							// 存数据
							JSONObject resultObj = jsonObj.optJSONObject("result");

							spData.setLoginState(true);

							spData.setBirthday(resultObj.optString("birthday"));

							spData.setCarport(resultObj.optString("carport"));

							spData.setCertificationFlag(resultObj.optString("certificationFlag"));

							spData.setEmail(resultObj.optString("email"));

							spData.setGender(resultObj.optString("gender"));

							spData.setHeadUrl(resultObj.optString("headUrl"));

							spData.setIdCard(resultObj.optString("idCard"));

							// The login reply is read under the key hourseNum, while the push
							// branch above stores the houseNum value from the push JSON through
							// this same setter.
							spData.setHourseNum(resultObj.optString("hourseNum"));

							spData.setIdNum(resultObj.optString("idNum"));

							spData.setIntroduce(resultObj.optString("introduce"));

							spData.setMobilePhone(resultObj.optString("mobilePhone"));

							spData.setPetname(resultObj.optString("petname"));

							spData.setRealName(resultObj.optString("realName"));

							spData.setUserId(resultObj.optString("userId"));

							spData.setAddress(resultObj.optString("address"));

							// 推送标识
							spData.setPushAilas(resultObj.optString("column1"));

							// 地點
							spData.setRegionId(resultObj.optInt("regionId"));

							spData.setRegionName(resultObj.optString("regionName"));

							// 小区
							spData.setHouseId(resultObj.optInt("houseId"));

							spData.setHouseName(resultObj.optString("hourseName"));

							// 缴费地点
							spData.setCellCode(resultObj.optInt("houseId"));

							spData.setCellName(resultObj.optString("hourseName"));

							spData.setCityCode(resultObj.optInt("regionId"));

							spData.setCityName(resultObj.optString("regionName"));

						} else {

							ToastUtil.showShort(context, message);

						}

					}

				} catch (JSONException e) {

					e.printStackTrace();

				}

			}

			// 请求失败回调
			@Override
			public void onFailure(int statusCode, String responseBody, Throwable e) {

				// Shows the failure's message as a short toast.
				ToastUtil.showShort(context, e.getMessage());

			}

			// 请求结束的回调
			@Override
			public void onFinish() {

				super.onFinish();

			}

		});

	}

}
