/*
 * Shows one goods order. onCreate reads the order id from the launching intent, binds the
 * annotated views, wires the back button and the loading dialog, then posts the id to the
 * order-detail endpoint. The response listener shows the dialog while the request runs and fills
 * the text views from the "result" object when status is 0. On failure it shows a toast instead.
 * onActivityResult passes an OK result for REQUEST_ORDERDETAIL straight back to this screen's
 * caller and closes the screen.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONObject;

public class MyGoodsOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.orderNum)
	private TextView orderNum;
	@ViewInject(R.id.orderTime)
	private TextView orderTime;
	@ViewInject(R.id.orderRemark)
	private TextView orderRemark;
	@ViewInject(R.id.orderAddress)
	private TextView orderAddress;
	@ViewInject(R.id.orderName)
	private TextView orderName;
	@ViewInject(R.id.orderPhone)
	private TextView orderPhone;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.Status)
	private TextView Status;
	@ViewInject(R.id.orderPrice)
	private TextView orderPrice;
	@ViewInject(R.id.goodsNum) private TextView goodsNum;
	private SharePreferenceUtil spData;
	@ViewInject(R.id.localBtn)
	private Button localBtn;

	@ViewInject(R.id.puBtn)
	private TextView puBtn;
	/**
	 * Taken from the "myOrderId" intent extra and sent unchanged as the request's orderId
	 * parameter.
	 */
	private String orderId;

	private LodingWaitUtil lodingUtil;
	@ViewInject(R.id.total)
	private TextView total;
	/**
	 * Request code that onActivityResult relays to this screen's own caller.
	 */
	public static final int REQUEST_ORDERDETAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_order_details_activity);
		orderId = getIntent().getStringExtra("myOrderId");
		// Injection must run before initlistener, which dereferences title, backBtn and puBtn.
		// initlistener also creates lodingUtil, which the request's onStart needs, so
		// OrderDetailsRequest must come last.
		ViewUtils.inject(this);
		initlistener();
		OrderDetailsRequest();
	}

	/**
	 * 初始化监听器
	 */
	private void initlistener() {
		title.setText("商品订单详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		puBtn.setOnClickListener(this);
		lodingUtil = new LodingWaitUtil(this);
	}

	/**
	 * 获取商品订单详情
	 */
	private void OrderDetailsRequest() {
		RequestParam rp = new RequestParam();
		rp.put("orderId", orderId);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("goods/goodsOrderController/goodsOrderDetail.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get  请求成功返回JSON值", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// optInt yields 0 when "status" is absent, so such a response is
								// handled like success; any other status leaves the views
								// untouched.
								int status = jsonObj.optInt("status");
								if (status == 0) {
									jsonObj.optString("message");
									JSONObject json = jsonObj.optJSONObject("result");
									// An empty totalprice is shown as a zero total rather than a
									// bare currency sign.
									if (StringUtils.isEmpty(json.optString("totalprice"))){
										total.setText("合计：￥0");
									}else{
										total.setText("合计：￥"+ json.optString("totalprice"));
									}
									orderNum.setText(json.optString("orderId"));
									orderTime.setText(json.optString("createTime"));
									orderRemark.setText(json.optString("goodsName"));
									// Every "*" and "#" is replaced, then the first two "-" in
									// turn; for example "3*5#2-6-01" becomes "3期5栋2单元6层01", and
									// the next line appends "室".
									String tempHouseNum = json.optString("receiveAddress").replace("*", "期")
											.replace("#", "栋").replaceFirst("-", "单元").replaceFirst("-", "层");
									orderAddress.setText(tempHouseNum + "室");
									orderName.setText(json.optString("receiveUserName"));
									orderPhone.setText(json.optString("telephone"));
									Status.setText(json.optString("orderStatus"));
									orderPrice.setText("￥" + json.optString("goodsPrice"));
									goodsNum.setText(json.optString("productNum"));

								}
							}
						} catch (Exception e) {
							// Any parse or view error is only printed, so fields set before the
							// error keep their new text and the rest keep their old text.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						// The toast shows the error's message text, if any.
						ToastUtil.showShort(MyGoodsOrderDetailsActivity.this, error.getMessage());
					}

					@Override
					public void onFinish() {
						// Runs after success or failure, so the dialog opened in onStart is always
						// dismissed.
						lodingUtil.cancelAlertDialog();
					}
				});
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			this.finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (REQUEST_ORDERDETAIL == requestCode) {
				// The received data is forwarded unchanged, so this screen's caller sees the same
				// result and extras.
				setResult(RESULT_OK, data);
				this.finish();
			}

		}
	}
}
