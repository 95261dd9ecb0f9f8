/*
 * Shows the property fee for the user's house and starts a payment for it. onCreate injects views,
 * shows the formatted house number and posts one fee query. The response fills owner, amount,
 * period and status, and stores costId, shouldAmount and activityFlag, which the pay tap then
 * checks. The payment result comes back through mHandler, which marks the fee as paid on success.
 * MD5 is a standalone static helper that hex-encodes a digest.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.alipay.PayUtil;
import com.alipay.Product;
import com.alipay.Result;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物业费界面类，
 * 展示缴费标题楼层，物业费，缴费状态，门牌号
 * 给出支付链接 是否缴费
 * 
 **/
public class WyFeeActivity extends AbActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
	private TextView title; // 标题
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn; // 返回按钮
	@ViewInject(R.id.pay_num)
	private TextView pay_num; // 门牌号文本控件
	@ViewInject(R.id.house_name)
	private TextView house_name; // 业主名字文本控件
	@ViewInject(R.id.pay_year)
	private TextView pay_year; // 缴费年份文本控件
	@ViewInject(R.id.pay_status)
	private TextView pay_status; // 缴费状态文本控件
	@ViewInject(R.id.pay_fee)
	private TextView pay_fee; // 费用文本控件
	@ViewInject(R.id.layout_1)
	private LinearLayout layout_1; // 立即缴费布局流
	private LodingWaitUtil lodingUtil; // 加载进度条工具类
	private SharePreferenceUtil spData; // 共享工具类
	/**
	 * Sent as the page parameter; nothing in this class changes it from 1.
	 */
	private int page = 1; // 页数
	private String costId; // 费用ID标识
	private String shouldAmount;// 应收费用
	/**
	 * Starts at "2", so the already-paid guard in onClick blocks payment until a response sets the
	 * real flag; "1" means payable.
	 */
	private String activityFlag = "2"; // 缴费状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyfee_activity);

		ViewUtils.inject(this); // 注解对象初始化
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LodingWaitUtil(this);
		initView(); // 初始化所有控件

		sendRequestForWyFee();
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		title.setText("物业费");// 设置标题
		String tempHouseNum = spData.getHourseNum();
		// Example: "1*2#3-4-501" becomes "1期2栋3单元4层501", and "室" is appended below; only the first
		// two dashes are replaced, while every "*" and "#" is.
		tempHouseNum = tempHouseNum.replace("*", "期").replace("#", "栋")
				.replaceFirst("-", "单元").replaceFirst("-", "层");
		pay_num.setText("门牌号：" + tempHouseNum + "室"); // 设置缴费门牌号
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
	}

	/**
	 * 按钮监听回调方法
	 * 
	 * @param v
	 *            传入视图控件
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			// When isOpen is false this starts MainActivity without finishing, so this screen
			// stays in the back stack.
			if (BaseApplication.mInstance.isOpen) {
				finish();
			} else {
				intent.setClass(WyFeeActivity.this, MainActivity.class); // 设置前一个界面
				startActivity(intent);
			}
			break;
		case R.id.layout_1:// 立即缴费
			// costId stays unset until a fee record arrives, so a failed or empty query blocks
			// payment.
			if (StringUtils.isEmpty(costId)) {
				showToast("查询失败，禁止支付操作！");
				break;
			}
			if ("2".equals(activityFlag)) {
				showToast("您已缴费，无需重复缴费！");
				break;
			}
			// The order is keyed by costId, which also forms the subject and body; type 2 tags it
			// as a property fee, and PayUtil reports back to mHandler.
			Product product = new Product();
			product.setOrderId(costId);
			product.setSubject(costId + "_物业费_安卓");
			product.setBody(costId + "_物业费_安卓");
			product.setPrice("0.01");
			// 支付结果回调地址
			product.setCallBackUrl(DConfig.getUrl("user/userController/returnValue.do"));

			// 物业费类型
			product.setType(2);
			new PayUtil(WyFeeActivity.this,mHandler).pay(product);
			break;
		case R.id.layout_2:// 历史缴费记录
			intent.setClass(WyFeeActivity.this, WyPayrecordsActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.layout_3:// 缴费金额计算方法说明
		{
			// Passes the WebView the amount due and a millisecond timestamp as "no".
			Intent intent1= new Intent(WyFeeActivity.this, WebView2Activity.class);
			intent1.putExtra("pay", shouldAmount);
			intent1.putExtra("no", Long.toString(System.currentTimeMillis()));
			startActivity(intent1);
			break;
		}

		}

	}

	/*************************************************************************************************************************************************************************************
	 * 获取物业费信息
	 *************************************************************************************************************************************************************************************/
	private void sendRequestForWyFee() {
		RequestParam rp = new RequestParam();
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("houseNum", spData.getHourseNum());
		rp.put("costType", "1");
		rp.put("page", String.valueOf(page));
		// maxResult "1" with page 1 asks the server for a single fee record.
		rp.put("maxResult", "1");

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(WyFeeActivity.this);
		mAbHttpUtil.post(DConfig.getUrl("cost/costController/list.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) { // statusCode：服务器应答状态码，如200
						// Any exception is caught and its message toasted, including a JSON parse
						// error or a missing "result" array that makes optJSONArray return null.
						try {
							Log.i("Get 请求返回成功JSON值：", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								if (status == 0) {
									JSONArray optJSONArray = jsonObj
											.optJSONArray("result");
									// Each record overwrites costId, shouldAmount, activityFlag
									// and the texts, so if several came back the last one wins.
									for (int i = 0; i < optJSONArray.length(); i++) {
										JSONObject json = optJSONArray
												.optJSONObject(i);
										costId = json.optString("costId");
										house_name.setText("业主姓名："
												+ json.optString("costUserName")); // 业主姓名
										shouldAmount = json
												.optString("shouldAmount");
										pay_fee.setText("￥" + shouldAmount);
										activityFlag = json
												.optString("activityFlag");
										// Only "1" enables the pay layout; any other value gets
										// the cancelled background and stops the layout taking
										// clicks.
										if ("1".equals(activityFlag)) {
											layout_1.setBackgroundResource(R.drawable.wyf_07);
											layout_1.setClickable(true);
										} else {
											layout_1.setBackgroundResource(R.drawable.quxiao_2);
											layout_1.setClickable(false);
										}
										pay_status
												.setText("当前状态："
														+ Macro.isPayFee.get(activityFlag));
										pay_year.setText("缴费年月："
												+ StringUtils
														.cutStrDate(json
																.optString("startTime"))
												+ "~"
												+ StringUtils
														.cutStrDate(json
																.optString("endTime")));
									}

								} else {
									// A non-zero status shows the server message and leaves
									// earlier values in place.
									showToast(msg);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) { // statusCode：服务器应答状态码，如200
						// Network errors only toast; the screen keeps its defaults and costId
						// stays unset.
						ToastUtil.showShort(WyFeeActivity.this,
								error.getMessage()); // 网络未连接或其他错误原因
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, closing the dialog opened in
						// onStart.
						lodingUtil.cancelAlertDialog();
					}
				});
	}

	/**
	 * Parses msg.obj as a String into Result for every message, but acts only when what is 1.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1: {
				// 支付成功后更新为已缴费状态
				if (result.isPaySuccess()) {
					// With the flag just set to "2", the else branch below runs: the pay button
					// gets the cancelled background, stops taking clicks and the status text
					// updates, so a later tap hits the already-paid guard.
					activityFlag = "2";
					if ("1".equals(activityFlag)) {
						layout_1.setBackgroundResource(R.drawable.wyf_07);
						layout_1.setClickable(true);
					} else {
						layout_1.setBackgroundResource(R.drawable.quxiao_2);
						layout_1.setClickable(false);
					}
					pay_status.setText("当前状态："
							+ Macro.isPayFee.get(activityFlag));
				}

			}
				break;
			}
		}
	};

	public static String MD5(String s) {
		MessageDigest mdTemp;
		try {
			// Returns "" instead of throwing if the MD5 digest is unavailable.
			mdTemp = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char chars[] = s.toCharArray();
		byte bytes[] = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Keeps only the low 8 bits of each char, so text beyond U+00FF does not hash the same
			// as its UTF-8 bytes.
			bytes[i] = (byte) chars[i];
		}

		byte mdResultByte[] = mdTemp.digest(bytes);

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < mdResultByte.length; i++) {
			int val = mdResultByte[i] & 0xff;
			// Pads each byte to two hex digits: 0x0a gives val 10, which appends "0" then "a"; the
			// 16 digest bytes give a 32-character lowercase string.
			if (val < 16) {
				buffer.append("0");
			}
			buffer.append(Integer.toHexString(val));
		}
		return buffer.toString();
	}
}
