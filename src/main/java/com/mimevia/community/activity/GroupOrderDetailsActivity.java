/*
 * Shows the details of one group-buy order. The intent's "groupEntity" supplies the id used in the
 * request and the title shown as the remark. onCreate reads the entity and injects the views
 * before initlistener and the request run, so the listener callbacks have both. On status 0, each
 * returned field is written into its own TextView; otherwise the server message is shown as a
 * toast.
 */
package com.mimevia.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;

import org.json.JSONObject;

/** 
 * 拼团订单详情
 */
public class GroupOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.orderId)
	private TextView orderIdBtn;
	@ViewInject(R.id.Status)
	private TextView Status;
	@ViewInject(R.id.total)
	private TextView total;
	@ViewInject(R.id.orderName)
	private TextView orderName;
	@ViewInject(R.id.orderTime)
	private TextView orderTime;
	@ViewInject(R.id.orderRemark) 
	private TextView orderRemark;
	@ViewInject(R.id.orderPhone)
	private TextView orderPhone;
	@ViewInject(R.id.orderNum)
	private TextView orderNum;
	@ViewInject(R.id.puBtn)
	private TextView puBtn;
	@ViewInject(R.id.orderAddress)
	private TextView orderAddress;
	@ViewInject(R.id.orderPeiSNum)
	private TextView orderPeiSNum;
 
	private LodingWaitUtil lodingUtil;
	/**
	 * Must be present in the intent; both the request id and the remark text are read from it.
	 */
	private TuangouInfoEntity groupEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.group_order_details_activity);
		groupEntity = (TuangouInfoEntity) getIntent().getSerializableExtra("groupEntity");
		ViewUtils.inject(this);			
		initlistener();
		OrderDetailsRequest();
	}
	
	
	private void initlistener() {
		title.setText("团购订单详情");
		backBtn.setVisibility(View.VISIBLE);		
		backBtn.setOnClickListener(this);
		puBtn.setOnClickListener(this);
		lodingUtil = new LodingWaitUtil(this);				
	}


	private void OrderDetailsRequest() {
		RequestParam rp = new RequestParam();  
		// The getTuangouId() value of the passed entity is sent as "orderId".
		rp.put("orderId",groupEntity.getTuangouId());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("orderItem/orderItemController/find.do"),
										  rp,
										  new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						// Shows the waiting dialog; onFinish hides it again.
						lodingUtil.showAlertDialog();
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {				
						try {
							Log.i("Get  请求成功返回JSON值", content);
							// An empty body is ignored without any message.
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");	
								
								if(status == 0){
									// If "result" is missing, optJSONObject returns null and the
									// next call throws; the catch below then shows the exception
									// message as a toast.
									JSONObject json= jsonObj.optJSONObject("result");
									// A price stored as JSON null comes back from optString as the
									// text "null", so only the label is shown; for example,
									// "25.00" displays as "合计：￥25.00".
									if(json.optString("totalprice").toString().equals("null")||json.optString("totalprice").toString()==null){
										total.setText("合计：￥");
									}else{
										total.setText("合计：￥"+json.optString("totalprice").toString());
									}	

									orderIdBtn.setText(json.optString("orderId"));
									orderTime.setText(json.optString("createTime"));
									// The remark shows the deal title from the passed entity, not
									// a field from the response.
									orderRemark.setText(groupEntity.getTuangouTitle());
									orderAddress.setText(json.optString("receiveAddress"));
									orderName.setText(json.optString("receiveUserName"));
									orderPhone.setText(json.optString("telephone"));
									// The status text is shown exactly as the server sends it.
									Status.setText(json.optString("orderStatus"));
									orderNum.setText(json.optString("productNum"));
									orderPeiSNum.setText(json.optString("distributionSurplusNum"));
								} else{
									showToast(msg);
								}
							}							
						} catch (Exception e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}
					
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);						
						showToast(error.getMessage());
					};
					
					public void onFinish() {						
						lodingUtil.cancelAlertDialog();
					};
				}
		);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the back button is handled here.
		switch (id) {		
			case R.id.back_btn:
				finish();
				break;				
		default:
			break;
		}
		
	}
}
