/*
 * Collects the receiver's name, phone, address, order details and an optional voice recording, and
 * submits them as a new order for the shop passed in the intent. onCreate reads shopId, creates
 * RecordUtil and prefills the contact fields from the "DATA_MYHOUSE" preferences. RecordUtil's
 * file path is shared by three steps: the record button's touch handling writes it, the play
 * button plays it, and placeOrderRequest Base64-encodes it when the file exists. After a status 0
 * reply the screen finishes, removes ShopDetailsActivity from the activity stack and opens
 * MyOrderActivity.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.TuangouInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.Base64Util;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.utils.record.RecordUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 提交订单
 * 
 */
public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	@ViewInject(R.id.back_btn)
	private LinearLayout			backBtn;
	@ViewInject(R.id.title)
	private TextView				title;
	@ViewInject(R.id.order_Btn)
	private Button					order_Btn;
	@ViewInject(R.id.Order_name)
	private EditText				Order_name;
	@ViewInject(R.id.Order_phone)
	private EditText				Order_phone;
	@ViewInject(R.id.Order_record)
	private Button					OrderRecord;
	@ViewInject(R.id.Order_address)
	private EditText				Order_address;
	@ViewInject(R.id.Order_details)
	private EditText				Order_details;
	@ViewInject(R.id.bofang_btn)
	private ImageButton				bofang_btn;	//播放按钮

	private RecordUtil				recordUtil;
	private TuangouInfoEntity		entity;
	private LodingWaitUtil			lodingUtil;
	private String					shopId;
	private SharePreferenceUtil		spData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_order_activity);
		spData = new SharePreferenceUtil(this,"DATA_MYHOUSE");
		ViewUtils.inject(this);
		// Sent as shopId in placeOrderRequest.
		shopId = getIntent().getStringExtra("shopId");
		recordUtil = new RecordUtil(this);
		initListener();
		// A recording file already at the RecordUtil path makes the play button visible from the
		// start, and the same file is attached when the order is sent.
		if(new File(recordUtil.getFilePath()).exists()){
			bofang_btn.setVisibility(View.VISIBLE);
		}else{
			bofang_btn.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		title.setText("下单");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		order_Btn.setOnClickListener(this);
		OrderRecord.setOnTouchListener(this);
		lodingUtil = new LodingWaitUtil(PlaceOrderActivity.this);
		// A stored literal "null" string is shown as an empty field instead of the word null.
		Order_name.setText((spData.getRealName().equals("null") ? "" : spData.getRealName()));
		Order_phone.setText((spData.getMobilePhone().equals("null") ? "" :spData.getMobilePhone()));
		Order_address.setText((spData.getAddress().equals("null") ? "" : spData.getAddress()));
	}



	/**
	 * 提交订单
	 * */
	private void placeOrderRequest(String name, String phone,String addr,String content) {
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("shopId", shopId);
		// The order type is fixed at "2", and the price, remark and status are sent as empty
		// strings.
		rp.put("orderType", "2");
		rp.put("totalprice", "");
		rp.put("remark", "");
		rp.put("receiveUserName", name);
		rp.put("receiveAddress",addr);
		rp.put("telephone",phone);
		rp.put("orderStatus", "");
		rp.put("orderDetail", content);
		rp.put("houseId",String.valueOf(spData.getCellCode()));
		// If a recording exists, its Base64 text is sent as recordMsg; otherwise an empty string
		// is sent.
		File file = new File(recordUtil.getFilePath());
		if(file.exists()){
			rp.put("recordMsg",Base64Util.encodeBase64File(recordUtil.getFilePath()));
		}else{
			rp.put("recordMsg","");
		}
		
		AbHttpUtil http =AbHttpUtil.getInstance(PlaceOrderActivity.this);
		http.post(DConfig.getUrl("orderItem/orderItemController/add.do"), rp, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statuCode, String content) {
				super.onSuccess(statuCode, content);
				try {
					if(!StringUtils.isEmpty(content)){
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String msg = jsonObj.optString("message");
						// Only status 0 closes this screen, drops the shop detail screen from the
						// stack and opens the order list. The server message is toasted whether or
						// not the status is 0.
						if(status == 0){
							finish();
							tack.removeActivity(tack.getActivityByClass(ShopDetailsActivity.class));
							Intent it = new Intent(PlaceOrderActivity.this,MyOrderActivity.class);
							startActivity(it);
						}
						ToastUtil.showShort(PlaceOrderActivity.this, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(PlaceOrderActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bofang_btn:
			recordUtil.palyRecord();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.order_Btn:
			String name = Order_name.getText().toString();
			String phone = Order_phone.getText().toString();
			String addr = Order_address.getText().toString();
			String content = Order_details.getText().toString();
			// Order details may be empty, but name, phone and address are all required.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)|| TextUtils.isEmpty(addr)) {
				ToastUtil.showShort(this, "参数不能为空!");
				return;
			}
			placeOrderRequest(name,phone, addr, content);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without external storage, a touch only shows a toast and nothing is recorded.
		if(!Environment.getExternalStorageDirectory().exists()){
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
		}else{
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordUtil.actionDown(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// actionUp's boolean decides the play button's visibility: true shows it and false
				// hides it.
				if(recordUtil.actionUp(event)){
					bofang_btn.setVisibility(View.VISIBLE);
				}else{
					bofang_btn.setVisibility(View.GONE);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				recordUtil.actionMove(event);
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the button's own press handling still
		// runs.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback when the screen is destroyed, so a recording being played does not
		// outlive it.
		recordUtil.stopPaly();
	}
}
