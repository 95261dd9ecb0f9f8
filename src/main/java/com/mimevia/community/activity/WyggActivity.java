/*
 * Shows the latest utility charge for the stored house and lets the user switch the charge kind,
 * pay the charge or open its records. Picking a kind in the dropdown sets costType and calls
 * sendRequestForWyFee. Its response fills the charge fields and sets costId, activityFlag and
 * shouldAmount. The pay click needs that costId and an unpaid flag; it builds a Product and hands
 * it to PayUtil, which reports back through mHandler. Both dropdowns reuse one popup and one
 * adapter, and clickFlag tells onItemClick which one is open.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.alipay.PayUtil;
import com.alipay.Product;
import com.alipay.Result;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.widget.SpinerAdapter;
import com.mimevia.community.widget.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WyggActivity extends BaseActivity implements View.OnClickListener,
		SpinerAdapter.IOnItemSelectListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.pay_ds)
	private TextView pay_ds;
	@ViewInject(R.id.pay_cbs)
	private TextView pay_cbs;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.spValue)
	private TextView spValue;
	@ViewInject(R.id.spLinear)
	private LinearLayout spLinear;
	@ViewInject(R.id.spValue2)
	private TextView spValue2;
	@ViewInject(R.id.spLinear2)
	private LinearLayout spLinear2;

	@ViewInject(R.id.pay_year)
	private TextView pay_year;
	@ViewInject(R.id.pay_fee)
	private TextView pay_fee;
	@ViewInject(R.id.house_name)
	private TextView house_name;
	@ViewInject(R.id.pay_num)
	private TextView pay_num;
	@ViewInject(R.id.pay_status)
	private TextView pay_status;
	@ViewInject(R.id.layout_2)
	private LinearLayout layout_2;

	private SpinerPopWindow mSpinerPopWindow;
	private SpinerAdapter mAdapter;
	private int position = -1;
	private List<String> styleList = new ArrayList<String>();
	private List<String> styleList2 = new ArrayList<String>();
	/**
	 * True when the popup shows the charge kinds, false when it shows the period list; onClick
	 * sets it before showing the popup, so a selection is routed to the right list.
	 */
	private boolean clickFlag = true;
	private SharePreferenceUtil spData;
	private LodingWaitUtil lodingUtil;
	/**
	 * Server code of the selected charge kind, sent with every query and passed to the records
	 * screen; "31" matches the first dropdown entry, which is shown at start.
	 */
	private String costType = "31";
	private String spinearTxt = "水费";
	/**
	 * Id of the charge from the last query; it is reset to null before each successful parse, and
	 * the pay click refuses to run while it is empty.
	 */
	private String costId;
	/**
	 * Only "1" is rendered as unpaid, and the pay click refuses to run while this is "2".
	 */
	private String activityFlag = "2";//默认已缴费
	/**
	 * Amount due, as the query returned it; it is shown with a yuan sign and passed to
	 * WebView2Activity.
	 */
	private String shouldAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyfee_gg_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LodingWaitUtil(this);
		initData();
	}

	private void initData() {
		title.setText("公共事业费");
		// Turns the stored house code into readable Chinese: "1*2#3-5-02" becomes 1期2栋3单元5层02, and
		// the next line adds 室.
		String tempHouseNum = spData.getHourseNum().replace("*", "期")
				.replace("#", "栋").replaceFirst("-", "单元")
				.replaceFirst("-", "层");
		pay_num.setText(tempHouseNum + "室");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		spLinear.setOnClickListener(this);
		spLinear2.setOnClickListener(this);
		styleList.add("水费");
		styleList.add("电费");
		styleList.add("燃气费");
		styleList.add("中水费");
		styleList.add("热水费");
		styleList2.add("最近一个月");
		styleList2.add("最近三个月");
		styleList2.add("最近一年");
		mAdapter = new SpinerAdapter(this);
		// The shared adapter starts with the charge kinds; onClick swaps its list each time a
		// dropdown opens.
		mAdapter.refreshData(styleList, 0);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(this);
		spValue.setText("水费");
		spValue2.setText("最近一个月");
		/* 查询当前所选类型的费用信息 */
		sendRequestForWyFee();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.spLinear:
			// The flag and the adapter contents must change together before the popup is shown, or
			// onItemClick would read the position against the wrong list.
			clickFlag = true;
			mAdapter.refreshAdapter(styleList);
			mSpinerPopWindow.setWidth(spValue.getWidth());
			mSpinerPopWindow.showAsDropDown(spValue);
			break;
		case R.id.spLinear2:
			clickFlag = false;
			mAdapter.refreshAdapter(styleList2);
			mSpinerPopWindow.setWidth(spValue2.getWidth());
			mSpinerPopWindow.showAsDropDown(spValue2);
			break;
		case R.id.layout_2:
			// costId exists only after a successful query; without it there is no order id to pay.
			if(StringUtils.isEmpty(costId)){
				showToast("查询失败，禁止支付操作！");
				return;
			}
			if ("2".equals(activityFlag)) {
				showToast("您已缴费，无需重复缴费！");
			} else {
				Product product = new Product();
				product.setOrderId(costId);
				// Subject and body join the charge id and the selected kind, e.g. "123_水费_安卓".
				product.setSubject(costId+"_"+spinearTxt+"_安卓");
				product.setBody(costId+"_"+spinearTxt+"_安卓");
				product.setPrice("0.01");
				product.setCallBackUrl(DConfig.getUrl("user/userController/returnValue.do"));
				product.setType(2);
				// PayUtil reports the outcome to mHandler, where message what 1 carries the result
				// string.
				PayUtil payUtil = new PayUtil(WyggActivity.this, mHandler);
				payUtil.pay(product);
			}
			break;
		case R.id.layout_1:
			Intent payrecords_wyfee = new Intent(WyggActivity.this,
					WyggPayrecordsActivity.class);
			payrecords_wyfee.putExtra("costType", costType);
			startActivity(payrecords_wyfee);
			break;
		case R.id.layout_3:
			Intent intent = new Intent(this, WebView2Activity.class);
			intent.putExtra("pay", shouldAmount);
			// The current time in milliseconds serves as a number that changes with every click.
			String time = Long.toString(System.currentTimeMillis());
			intent.putExtra("no", time);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(int pos) {
		if (clickFlag) {
			if (pos >= 0 && pos <= styleList.size()) {
				spinearTxt = styleList.get(pos).toString();
				spValue.setText(spinearTxt);
				// The list position maps to a server cost code: position 2 (燃气费) sets "33", and
				// position 3 sets "4". Each case queries again, so the fields always show the new
				// kind.
				switch (pos) {
				case 0:
					costType = "31";
					sendRequestForWyFee();
					break;
				case 1:
					costType = "32";
					sendRequestForWyFee();
					break;
				case 2:
					costType = "33";
					sendRequestForWyFee();
					break;
				case 3:
					costType = "4";
					sendRequestForWyFee();
					break;
				case 4:
					costType = "5";
					sendRequestForWyFee();
					break;
				default:
					break;
				}
			}
		} else {
			if (pos >= 0 && pos <= styleList2.size()) {
				String value = styleList2.get(pos);
				spValue2.setText(value);
				// The chosen period is only shown and stored; it is not added to the query.
				position = pos;
			}
		}
	}

	private void sendRequestForWyFee() {
		RequestParam rp = new RequestParam();
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("houseNum", spData.getHourseNum());
		rp.put("costType", costType);
		// Asks for page 1 with one row, so only the newest charge of the kind comes back.
		rp.put("page", "1");
		rp.put("maxResult", "1");
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("cost/costController/list.do"), rp,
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
								// Status 0 means success. The fields are cleared first, so an
								// empty result leaves blank fields and a null costId instead of
								// the previous kind's values.
								if (status == 0) {
									costId = null;
									shouldAmount = null;
									house_name.setText("");
									pay_fee.setText("");
									pay_year.setText("");
									pay_ds.setText("");
									pay_cbs.setText("");
									JSONArray jsonArray = jsonObj
											.optJSONArray("result");
									// Every row overwrites the same fields, so if more than one
									// row came back, the last one would be shown.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject resultObj = jsonArray
												.optJSONObject(i);
										costId = resultObj.optString("costId");
										activityFlag = resultObj
												.optString("activityFlag");
										shouldAmount = resultObj.optString("shouldAmount");
										house_name.setText(resultObj.optString("costUserName"));
										pay_fee.setText("￥".concat(shouldAmount));
										// Unpaid rows make the pay area clickable with the active
										// background; every other flag disables it.
										if("1".equals(activityFlag)){//待缴费状态
											layout_2.setBackgroundResource(R.drawable.wyf_07);
											layout_2.setClickable(true);
											pay_status.setBackgroundResource(R.drawable.wyf_03_);
											pay_status.setTextColor(Color.rgb(201, 201, 201));
										}else{
											layout_2.setBackgroundResource(R.drawable.quxiao_2);
											layout_2.setClickable(false);
											pay_status.setBackgroundResource(R.drawable.wyf_03);
											pay_status.setTextColor(Color.rgb(255, 128, 7));
										}
										// The status label is looked up in Macro.isPayFee by the
										// flag string.
										pay_status.setText(Macro.isPayFee.get(activityFlag));
										String startDate = StringUtils.cutStrDate(resultObj.optString("startTime"));
										String endDate = StringUtils.cutStrDate(resultObj.optString("endTime"));
										pay_year.setText(startDate + "~"+ endDate);
										// org.json's optString returns the text "null" for a JSON
										// null, so that text is treated as empty, like a missing
										// field.
										if (!TextUtils.isEmpty(resultObj
												.optString("baseNum"))
												&& !"null".equals(resultObj
														.optString("baseNum"))) {
											pay_ds.setText(resultObj.optString("baseNum"));
										} else {
											pay_ds.setText("");
										}
										if (!TextUtils.isEmpty(resultObj.optString("readNum"))&& !"null".equals(resultObj.optString("readNum"))) {
											pay_cbs.setText(resultObj.optString("readNum"));
										} else {
											pay_cbs.setText("");
										}
									}
								} else {
									showToast(msg);
								}
							}
						} catch (Exception e) {
							// JSON parse errors are caught here and shown as a toast, so a bad
							// response does not end the screen.
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtil.showShort(WyggActivity.this,
								error.getMessage());
					}

					@Override
					public void onFinish() {
						// Runs after success or failure, so the wait dialog always closes.
						lodingUtil.cancelAlertDialog();
					}
				});
	}

	/**
	 * Receives payment results from PayUtil; msg.obj is the raw result string, which Result
	 * parses.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				/* 支付结果 */
				if (result.isPaySuccess()) {
					// On a successful payment the flag becomes "2", so the else branch shows the
					// paid styling and blocks a second payment until the next query.
					activityFlag = "2";
					if ("1".equals(activityFlag)) {
						layout_2.setBackgroundResource(R.drawable.wyf_07);
						layout_2.setClickable(true);
						pay_status
								.setBackgroundResource(R.drawable.wyf_03_);
						pay_status.setTextColor(Color.rgb(201, 201, 201));
					} else {
						layout_2.setBackgroundResource(R.drawable.quxiao_2);
						layout_2.setClickable(false);
						pay_status
								.setBackgroundResource(R.drawable.wyf_03);
						pay_status.setTextColor(Color.rgb(255, 128, 7));
					}
					pay_status.setText(Macro.isPayFee.get(activityFlag));
				}
				break;
			default:
				break;
			}
		}
	};
	
}
