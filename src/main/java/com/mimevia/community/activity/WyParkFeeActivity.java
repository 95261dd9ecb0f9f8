/*
 * Shows the parking fee owed for the house stored in the "DATA_MYHOUSE" preferences and lets the
 * user pay it through PayUtil. onCreate binds the views, fills in the carport number, then posts
 * one cost query whose result sets costId, activityFlag and shouldAmount and fills the labels.
 * Tapping the pay view checks those fields before it builds a Product. PayUtil reports back
 * through mHandler, which on success sets activityFlag to "2" and redraws the status, so a later
 * tap is refused. The fields are written in the HTTP callback and read in onClick, so payment can
 * start only after a query has succeeded.
 */
package com.mimevia.community.activity;

import android.annotation.SuppressLint;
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
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WyParkFeeActivity extends AbActivity implements View.OnClickListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;

	@ViewInject(R.id.house_name)
	private TextView house_name;
	@ViewInject(R.id.pay_num)
	private TextView pay_num;
	@ViewInject(R.id.pay_year)
	private TextView pay_year;
	@ViewInject(R.id.pay_fee)
	private TextView pay_fee;
	@ViewInject(R.id.pay_status)
	private TextView pay_status;
	@ViewInject(R.id.wyfee_pay)
	private TextView wyFee;
	@ViewInject(R.id.wyfee_record)
	private TextView wyFeeRecord;
	private SharePreferenceUtil spData;
	private LodingWaitUtil lodingUtil;
	/**
	 * Never changed here, so the query always asks for page 1.
	 */
	private int page = 1;
	/**
	 * Stays null until a successful query sets it; while it is empty the pay click stops with a
	 * toast.
	 */
	private String costId;
	/**
	 * Starts as "2", the value the pay click treats as already paid.
	 */
	private String activityFlag = "2";
	private String shouldAmount;
	@ViewInject(R.id.layout_2)
	private LinearLayout layout_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wy_parkfee_activity);
		// Must follow setContentView so the @ViewInject fields are found in this layout; initView
		// dereferences them right after.
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this,
				"DATA_MYHOUSE");
		lodingUtil = new LodingWaitUtil(this);
		initView();
		sendRequestForWyFee();
	}

	private void initView() {
		title.setText("停车费");
		String carport;
		// The stored carport can be the literal text "null", which is shown as an empty number.
		if ("null".equals(spData.getCarport())) {
			carport = "";
		} else {
			carport = spData.getCarport();
		}
		pay_num.setText("车牌号：" + carport);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		wyFee.setOnClickListener(this);
		wyFeeRecord.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.layout_3:
			// 快捷支付
			Intent intent2 = new Intent(this, WebView2Activity.class);
			intent2.putExtra("pay", shouldAmount);
			intent2.putExtra("no", Long.toString(System.currentTimeMillis()));
			startActivity(intent2);
			break;
		case R.id.wyfee_record:
			Intent intent = new Intent(this, WyPayrecordsActivity.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			break;
		case R.id.wyfee_pay:
			// This check runs first, so before any successful query the user sees the query-failed
			// toast even though activityFlag already reads "2".
			if (StringUtils.isEmpty(costId)) {
				this.showToast("查询失败，禁止支付操作！");
				return;
			}
			if ("2".equals(activityFlag)) {
				this.showToast("您已缴费，无需重复缴费！");
				return;
			}
			Product product = new Product();
			product.setOrderId(costId);
			product.setSubject(costId + "_停车费_安卓");
			product.setBody(costId + "_停车费_安卓");
			product.setPrice("0.01");
			product.setCallBackUrl(DConfig.getUrl("user/userController/returnValue.do"));
			product.setType(2);
			// The outcome arrives later through mHandler, not as a return value.
			new PayUtil(this, mHandler).pay(product);
			break;
		default:
			break;
		}
	}

	private void sendRequestForWyFee() {
		RequestParam rp = new RequestParam();
		// costType "2" selects parking fees, the same value the records screen sends for flag 2.
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("houseNum", spData.getHourseNum());
		rp.put("costType", "2");
		rp.put("page", String.valueOf(page));
		// Asks for a single record; if the array holds more, the loop leaves the last item's
		// values in the fields.
		rp.put("maxResult", "1");

		AbHttpUtil.getInstance(this).post(DConfig.getUrl("cost/costController/list.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求返回成功JSON值：", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								// Only status 0 is read as success; any other status shows the
								// server message and leaves the fields unchanged.
								if (status == 0) {
									JSONArray optJSONArray = jsonObj
											.optJSONArray("result");
									for (int i = 0; i < optJSONArray.length(); i++) {
										JSONObject costItem = optJSONArray
												.optJSONObject(i);
										costId = costItem.optString("costId");
										activityFlag = costItem
												.optString("activityFlag");
										shouldAmount = costItem
												.optString("shouldAmount");
										house_name.setText("业主姓名："
												+ costItem
														.optString("costUserName"));
										pay_fee.setText("￥" + shouldAmount);
										// "1" makes layout_2 clickable with the wyf_07 background;
										// any other flag greys it with quxiao_2 and disables it.
										if ("1".equals(activityFlag)) {
											layout_2.setBackgroundResource(R.drawable.wyf_07);
											layout_2.setClickable(true);
										} else {
											layout_2.setBackgroundResource(R.drawable.quxiao_2);
											layout_2.setClickable(false);
										}
										pay_status.setText("当前状态："
												+Macro.isPayFee.get(activityFlag));
										pay_year
												.setText("缴费年月："
														+ StringUtils
																.cutStrDate(costItem
																		.optString("startTime"))
														+ "~"
														+ StringUtils
																.cutStrDate(costItem
																		.optString("endTime")));
									}
								} else {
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
							Throwable error) {
						ToastUtil.showShort(WyParkFeeActivity.this, error
								.getMessage());
					}

					@Override
					public void onFinish() {
						// Closes the dialog opened in onStart, whether the request succeeded or
						// failed.
						lodingUtil.cancelAlertDialog();
					}
				});
	}
	
	/**
	 * Created as a field of the activity, so it is bound to the main thread and handleMessage may
	 * update views.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			// msg.obj is cast to String before the switch, so every message must carry a string.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				if (result.isPaySuccess()) {
					// Because the flag is set to "2" first, the check below always takes the else
					// branch: layout_2 is greyed and any later pay click is refused as already
					// paid.
					activityFlag = "2";
					if ("1".equals(activityFlag)) {
						layout_2.setBackgroundResource(R.drawable.wyf_07);
						layout_2.setClickable(true);
					} else {
						layout_2.setBackgroundResource(R.drawable.quxiao_2);
						layout_2.setClickable(false);
					}
					pay_status.setText("当前状态："
							+ Macro.isPayFee.get(activityFlag));
				}
				break;
			}
		}
	};
}
