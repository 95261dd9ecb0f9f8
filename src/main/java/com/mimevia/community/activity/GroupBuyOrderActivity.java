/*
 * Lets the user order either a group-buy deal (type 0) or a store item (any other type), adjust
 * the quantity while the displayed total is recalculated, and enter contact details. Submitting
 * posts an order to the server. When the server returns an order id, a payment is started through
 * PayUtil, which reports back to mHandler. mHandler closes the screen once payment succeeds.
 * initView must run first, because it loads the entity that the refresh and submit methods read;
 * after that, num, countTxt, totalMoney and temp_total together hold the current quantity and
 * price.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.mimevia.community.entity.GoodsEntity;
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to the newest instance in onCreate and never cleared in this class.
     */
    public static GroupBuyOrderActivity mInstance = null;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.store_name)
	private TextView storeName;
	@ViewInject(R.id.total_price)
	private TextView totalPrice;
	@ViewInject(R.id.btn_minus)
	private ImageView minusBtn;
	@ViewInject(R.id.btn_count)
	private TextView countTxt;
	@ViewInject(R.id.btn_plus)
	private ImageView plusBtn;
	@ViewInject(R.id.btn_submit)
	private Button submitBtn;	
	@ViewInject(R.id.btn_submit1)
	private Button submitBtn1;
	@ViewInject(R.id.user_name)
	private EditText userName;
	@ViewInject(R.id.user_phone)
	private EditText userPhone;

	/**
	 * Read only by requestGoods, so only the goods order sends it.
	 */
	private String shopId;	
	
	/**
	 * Current quantity, starting at 1 and updated by both refresh methods; requestGoods sends this
	 * value, while the group-buy request reads countTxt instead.
	 */
	private int num = 1;
	private TuangouInfoEntity entity;
	private LodingWaitUtil lodUtil;		
	private SharePreferenceUtil spData;	
	private GoodsEntity goodsEntity;
	/**
	 * Chooses the data source and flow: 0 uses entity, refreshGroupBuyTotal and
	 * sendRequestForInsertGroupOrder; any other value uses goodsEntity, refreshGoodsTotal and
	 * requestGoods.
	 */
	private int type;
	/**
	 * Total price text sent by requestGoods; for group-buy it stays null until the quantity
	 * changes, but that flow never reads it.
	 */
	private String temp_total;
	/**
	 * Total price text sent by the group-buy request and passed to WebView2Activity.
	 */
	private String totalMoney;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_order_layout);
		mInstance = this;
		// Must come before initView, because initView uses the injected views.
		ViewUtils.inject(this);	
		
		lodUtil = new LodingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");		
		
		initView();
	}
	
	private void initView(){
		shopId = getIntent().getStringExtra("shopId");
		type = getIntent().getIntExtra("type", 0);
		if (type==0) {
			entity = (TuangouInfoEntity) getIntent().getSerializableExtra("entity");	
			
			storeName.setText(entity.getTuangouTitle());
			totalPrice.setText("￥"+entity.getGroupPrice());
			totalMoney = entity.getGroupPrice();
		} else{
			goodsEntity = (GoodsEntity) getIntent().getSerializableExtra("entity");
			storeName.setText(goodsEntity.goodsName);
			totalPrice.setText("￥"+goodsEntity.goodsPrice);
			totalMoney = goodsEntity.goodsPrice;
			temp_total = goodsEntity.goodsPrice;
		}
		title.setText("提交订单");	
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		// onClick parses this text as the current count on every click, so it must always hold a
		// plain integer.
		countTxt.setText("1");
		minusBtn.setOnClickListener(this);
		plusBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		submitBtn1.setOnClickListener(this);

		// A stored value of the literal text "null" is shown as an empty field.
		userName.setText(spData.getRealName().equals("null") ? "": spData.getRealName());
		userPhone.setText(spData.getMobilePhone().equals("null") ? "": spData.getMobilePhone());
	}		
	
	/**
	 * Multiplies the unit price string by the count with BigDecimal, which avoids float rounding;
	 * for example, "12.50" × 3 gives 37.50, shown as "￥37.50" and stored in both totalMoney and
	 * temp_total. Requires goodsEntity, so it is only valid when type is not 0.
	 */
	private void refreshGoodsTotal(int count){
		num = count;
		countTxt.setText(String.valueOf(count));
		// 重新计算价格
		BigDecimal total = new BigDecimal(0d);
		BigDecimal price = new BigDecimal(goodsEntity.goodsPrice);
		BigDecimal counts = new BigDecimal(count);
		total = price.multiply(counts);
		totalMoney = total + "";
		totalPrice.setText("￥"+total);
		temp_total = String.valueOf(total);
	}


	/**
	 * Same calculation using the group-buy price; requires entity, so it is only valid when type
	 * is 0.
	 */
	private void refreshGroupBuyTotal(int count){
		num = count;
		countTxt.setText(String.valueOf(count));
		// 重新计算价格
		BigDecimal total = new BigDecimal(0d);
		BigDecimal price = new BigDecimal(entity.getGroupPrice());
		BigDecimal counts = new BigDecimal(count);
		total = price.multiply(counts);
		totalMoney = total + "";
		totalPrice.setText("￥"+total);
		temp_total = String.valueOf(total);
	}
	
	
	/**
	 * 提交购买团购信息
	 */
	private void sendRequestForInsertGroupOrder(String userName,String userPhone){
		RequestParam rp = new RequestParam();
		// 提交信息
		rp.put("userId", spData.getUserId());
		rp.put("orderStatusLink", "");
		rp.put("orderStatus", "");
		rp.put("shopId", entity.getStoreId());
		rp.put("orderType", "1");
		// After any refresh this text equals num, so either would give the same quantity.
		rp.put("productNum", countTxt.getText().toString());
		rp.put("receiveUserName", userName);
		rp.put("totalprice",totalMoney);
		rp.put("receiveAddress", "");
		rp.put("telephone",userPhone);
		rp.put("remark", "");
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("temp1", entity.getTuangouId());//团购商品Id（关联表）
		// Sends entity.getCount(), while the plus button caps the quantity with entity.getNum().
		rp.put("distributionSurplusNum", String.valueOf(entity.getCount()));//配送剩余数量
		
		
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("orderItem/orderItemController/add.do"),
										  rp,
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
						try{
							if(!StringUtils.isEmpty(content)){
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								// Status 0 means the order was created and "result" holds its id;
								// any other status only shows the server message.
								if(status == 0){									
									String orderIdStr = jsonObj.optString("result");
									Product product = new Product();  
								    product.setOrderId(orderIdStr);										  
								    product.setSubject(entity.getTuangouTitle());
								    product.setBody(String.valueOf(spData.getCellCode()));
								    product.setPrice("0.01");
								    product.setCallBackUrl(DConfig.getUrl("orderItem/orderItemController/orderPayment.do"));// 网络支付回调接口
								    product.setType(1);
									// The payment outcome arrives later as a Message on mHandler,
									// not as a return value.
									new PayUtil(GroupBuyOrderActivity.this, mHandler).pay(product);
								} else{										
									ToastUtil.showShort(GroupBuyOrderActivity.this, msg);									
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}					
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);						
						ToastUtil.showShort(GroupBuyOrderActivity.this, error.getMessage());
					}
				}
		);
	}
	
	
	
    Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// The Result is built from msg.obj before the message type is checked.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {				
			case 1:
				// Only a successful payment closes the screen; any other result leaves the order
				// screen open.
				if(result.isPaySuccess()){	
					// 跳转到我参与的团购列表activity
					if (type == 0) {
						// Also closes the group-buy detail screen if it is still open, so that
						// going back from MyGroupActivity skips both screens.
						if (GroupBuyDetailActivity.mInstance != null) {
							GroupBuyDetailActivity.mInstance.finish();
						}
						GroupBuyOrderActivity.this.finish();
						Intent intent = new Intent();
						intent.setClass(GroupBuyOrderActivity.this, MyGroupActivity.class);
						startActivity(intent);
					} else {
						// Shows the raw payment result string and then closes the screen.
						ToastUtil.showShort(GroupBuyOrderActivity.this, (String) msg.obj);	
						GroupBuyOrderActivity.this.finish();
					}
				}
				
				break;
			default:
				break;
			}
		}
	};	
	
	/**
	 * 提交商品购买信息
	 */
	private void requestGoods(String userName,String userPhone) {
		RequestParam rp = new RequestParam();
		rp.put("goodsId",goodsEntity.goodsId);
		rp.put("shopId",shopId);	
		rp.put("userId",spData.getUserId());
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		// Uses num and temp_total, which are both updated by refreshGoodsTotal.
		rp.put("productNum",String.valueOf(num));
		Log.d("tag", "temp_total:" + temp_total);
		rp.put("totalprice", temp_total);
		rp.put("receiveUserName", userName);
		// The delivery address comes from stored preferences rather than from a field on this
		// screen.
		rp.put("receiveAddress", spData.getAddress());
		rp.put("telephone", userPhone);
		rp.put("remark", "");

		AbHttpUtil.getInstance(this).post(DConfig.getUrl("goods/goodsOrderController/add.do"),
										  rp,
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
								Log.d("tag", "content:" + content);
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								if (status == 0) {
									String orderIdStr = jsonObj.optString("result");
									Product product = new Product();
									product.setOrderId(orderIdStr);
									product.setSubject(goodsEntity.goodsName);
									product.setBody(String.valueOf(spData.getCellCode()));
									product.setPrice("0.01");
									product.setCallBackUrl(DConfig.getUrl("orderItem/orderItemController/orderPayment.do"));// 网络支付回调接口
									product.setType(1);
									new PayUtil(GroupBuyOrderActivity.this, mHandler).pay(product);
									// Unlike the group-buy flow, this shows the server message
									// while the payment is also being started.
									ToastUtil.showShort(GroupBuyOrderActivity.this, msg);
								} else {
									ToastUtil.showShort(GroupBuyOrderActivity.this, msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,Throwable error) {
						super.onFailure(statusCode, content, error);	
						Log.d("tag", "onFailure:" + content);
						ToastUtil.showShort(GroupBuyOrderActivity.this, error.getMessage());
					}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Parsed on every click, including clicks that do not use it.
		final int count = Integer.parseInt(countTxt.getText().toString());
		
		switch (id) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.btn_minus:
				// The quantity cannot drop below 1; the minus button does nothing at 1.
				if(count > 1){
					if (type == 0) {
						refreshGroupBuyTotal(count - 1);
					} else {
						refreshGoodsTotal(count - 1);
					}
				}
				break;
			case R.id.btn_plus:
				if (type == 0) {
					// Group-buy quantity is capped by entity.getNum(); for example, with a cap of
					// 5 and a count of 5, pressing plus shows a toast and the count stays at 5.
					// Goods quantities have no cap.
					if(count + 1 > entity.getNum()){
						showToast("下单数量最大为" + entity.getNum());
					} else {
						refreshGroupBuyTotal(count + 1);
					}
				} else {
					refreshGoodsTotal(count + 1);
				}
				break;
			case R.id.btn_submit1:

				Intent myintent = new Intent(this,WebView2Activity.class);
			   	myintent.putExtra("pay",totalMoney);
			    // The current time in milliseconds, as a decimal string, is passed as the "no"
			    // extra.
			    myintent.putExtra("no",Long.toString(System.currentTimeMillis()));

			    startActivity(myintent);
				break;
			case R.id.btn_submit:
				String name = userName.getText().toString();
				String phone = userPhone.getText().toString();
				
				// The name is checked before the phone; the first empty field stops submission
				// with its own toast.
				if(StringUtils.isEmpty(name)){
					ToastUtil.showShort(this, "联系人不能为空!");
					return;
				}
				
				if(StringUtils.isEmpty(phone)){
					ToastUtil.showShort(this, "联系电话不能为空!");
					return;
				}

				// The same type check as in initView sends the order to the matching endpoint.
				if (type == 0) {
					sendRequestForInsertGroupOrder(name, phone);
				} else {
					requestGoods(name, phone);
				}
			    
				break;
			default:
				break;
		}
	}
}
