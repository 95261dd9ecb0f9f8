/*
 * Lets the user book a service: they choose a service and provider on another screen, set start
 * and end times with wheel pickers, and fill in contact details pre-filled from saved preferences.
 * onActivityResult stores the chosen entities, which onClick's submit branch later reads. The
 * submit branch checks the fields and time rules in order and then posts the booking to the
 * server. A reply with status 0 closes the screen with RESULT_OK.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.PreServiceEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PreOrderActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.pre_start_time)
	private TextView preStartTime;
	@ViewInject(R.id.pre_end_time)
	private TextView preEndTime;
	/**
	 * Each time field gets its own view inflated from the same layout, so the start and end
	 * pickers keep separate wheel state.
	 */
	private View mTimeView1 = null;
	private View mTimeView2 = null;
	@ViewInject(R.id.preservice_btn)
	private Button preServiceBtn;
	@ViewInject(R.id.preservice)
	private EditText preservice;
	@ViewInject(R.id.pre_service_person)
	private EditText preServicePerson;
	@ViewInject(R.id.pre_fee)
	private EditText preFee;
	@ViewInject(R.id.pre_addr)
	private EditText preAddr;
	@ViewInject(R.id.contact_name)
	private EditText contactName;
	@ViewInject(R.id.contact_phone)
	private EditText contactPhone;
	@ViewInject(R.id.contact_extra)
	private EditText contactExtra;
	@ViewInject(R.id.surePre)
	private Button sureBtn;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;

	private LodingWaitUtil lodingUtil;
	private SharePreferenceUtil spData;

	/**
	 * entity holds the chosen service and entity1 the chosen provider, both set only by
	 * onActivityResult; they stay null until a selection comes back.
	 */
	PreServiceEntity entity;
	PreServiceEntity entity1;
	/**
	 * Passed through unchanged from the selection screen's result extras into the request.
	 */
	private String reservTypeLink; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_order_activity);
		ViewUtils.inject(this);
		lodingUtil = new LodingWaitUtil(this);
		// This preferences store supplies the user id, cell code and the name, phone and address
		// used to pre-fill the form.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initView();
		// Must run after initView, which inflates mTimeView1 and mTimeView2; before that they are
		// null.
		initWheelTime(mTimeView1, preStartTime);
		// The placeholder is set after the picker is wired, and onClick compares against this
		// exact string to tell that no time was chosen.
		preStartTime.setText("点击选择预约开始时间");
		initWheelTime(mTimeView2, preEndTime);
		preEndTime.setText("点击选择预约结束时间");
	}

	private void initView() {
		mTimeView1 = mInflater.inflate(R.layout.choose_three, null);
		mTimeView2 = mInflater.inflate(R.layout.choose_three, null);
		
		title.setText("预约服务");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		
		preServiceBtn.setOnClickListener(this);
		preStartTime.setOnClickListener(this);
		preEndTime.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		
		// A stored literal "null" string is shown as an empty field rather than the word null.
		contactName.setText((spData.getRealName().equals("null") ? "" : spData.getRealName()));
		contactPhone.setText((spData.getMobilePhone().equals("null") ? "" : spData.getMobilePhone()));
		preAddr.setText((spData.getAddress().equals("null") ? "" : spData.getAddress()));
	}

	/**
	 * Finds the three wheels and the OK/cancel buttons in the given inflated view, styles the
	 * wheels and binds them to mText; the chosen time is later read back from mText's text.
	 */
	public void initWheelTime(View mTimeView, TextView mText) {
		AbWheelView mWheelViewMD = (AbWheelView) mTimeView
				.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewMM = (AbWheelView) mTimeView
				.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewHH = (AbWheelView) mTimeView
				.findViewById(R.id.wheelView3);
		Button okBtn = (Button) mTimeView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mTimeView.findViewById(R.id.cancelBtn);
		mWheelViewMD.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewMM.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewHH.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		// 日期控件
		AbWheelUtil.initWheelTimePicker(this, mText, mWheelViewMD,
				mWheelViewMM, mWheelViewHH, okBtn, cancelBtn, 2013, 1, 1, 10,
				0, true);
	}

	/**
	 * Builds the booking parameters, mostly from the arguments and partly from preferences and
	 * reservTypeLink, and posts them; the loading dialog spans the request.
	 */
	private void sendRequestForInsertPre(String serviceName, String phone, String addr, String name, String fee, 
			String msg, String start_time, String end_time, String serviceId, String servUserId, String servUserName, String reservUserPhone) 
	{
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("reservTypeLink", reservTypeLink);
		rp.put("reservType", serviceName);
		rp.put("reservTypeCode", serviceId);
		rp.put("reservCost", fee);
		rp.put("startTime", start_time);
		rp.put("endTime", end_time);
		rp.put("address", addr);
		rp.put("telephone", phone);
		rp.put("validateUser", name);
		rp.put("reservMsg", msg);
		// The cell code from preferences is sent as the house id, converted to a string.
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("servUserId", servUserId);
		rp.put("reservUserName", servUserName);
		rp.put("reservUserPhone", reservUserPhone);
		
		Log.d("tag1", "getParamsList:"+rp.getParamsList());
		
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("reservationServ/reservationServController/add.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						// Shown on start and dismissed in onFinish, so the dialog covers the whole
						// request.
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodingUtil.cancelAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						try {
							// An empty body or any status other than 0 leaves the screen open with
							// no message. optInt yields 0 when "status" is absent, so that case is
							// also handled as success.
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								if (status == 0) {
									String msg = jsonObj.optString("message");
									ToastUtil.showShort(PreOrderActivity.this, msg);
									// Lets the activity that started this screen know a booking
									// was created.
									setResult(RESULT_OK);
									finish();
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
						Log.d("tag", "onFailure" + content);
						// Shows the error's message; the response body is only logged.
						ToastUtil.showShort(PreOrderActivity.this, error.getMessage());
					}

				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the startActivityForResult call for the service selection button.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				entity = (PreServiceEntity) data.getSerializableExtra("entity");
				entity1 = (PreServiceEntity) data.getSerializableExtra("entity1");
				reservTypeLink = data.getStringExtra("reservTypeLink");
				preservice.setText(entity.getServiceName());
				preServicePerson.setText(entity1.getServicePersonName());
				// The currency sign is for display only; submission takes the raw price from
				// entity1, not this field.
				preFee.setText("￥"+entity1.getServicePersonPrice());
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// These values are gathered on every click but only the submit branch uses them.
		String serviceName = "";
		if (entity != null) {
			serviceName = entity.getServiceName();
		}
		String start_time = preStartTime.getText().toString();
		String end_time = preEndTime.getText().toString();
		
		switch (id) {
		case R.id.preservice_btn:
			Intent intent = new Intent(this, PreOrderListActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.pre_start_time:
			showDialog(DIALOG_BOTTOM, mTimeView1);
			break;
		case R.id.pre_end_time:
			showDialog(DIALOG_BOTTOM, mTimeView2);
			break;
		case R.id.surePre:
			String phone = contactPhone.getText().toString();
			String addr = preAddr.getText().toString();
			String name = contactName.getText().toString();
			String fee = "";
			if (entity1!=null) {
				fee = entity1.getServicePersonPrice();
			}
			String msg = contactExtra.getText().toString();
			// Only the first failing check shows a toast, in the order service, fee, start, end,
			// address, contact name, phone.
			if (StringUtils.isEmpty(serviceName)) {
				ToastUtil.showShort(this, "服务类型为空!");
			}
			else if (StringUtils.isEmpty(fee)) {
				ToastUtil.showShort(this, "费用为空!");
			}
			else if (StringUtils.isEmpty(start_time) || "点击选择预约开始时间".equals(start_time)) {
				ToastUtil.showShort(this, "预约开始时间为空!");
			}
			else if (StringUtils.isEmpty(end_time) || "点击选择预约结束时间".equals(end_time)) {
				ToastUtil.showShort(this, "预约结束时间为空!");
			}
			else if (StringUtils.isEmpty(addr)) {
				ToastUtil.showShort(this, "预约地点为空!");
			}
			else if (StringUtils.isEmpty(name)) {
				ToastUtil.showShort(this, "联系人为空!");
			}
			else if (StringUtils.isEmpty(phone)) {
				ToastUtil.showShort(this, "联系电话为空!");
			}
			else {
				
				// Both texts must match this pattern.
				Date start_date = AbDateUtil.getDateByFormat(start_time, "yyyy-MM-dd HH:mm:ss");
				Date end_date = AbDateUtil.getDateByFormat(end_time, "yyyy-MM-dd HH:mm:ss");
				// The start time must not lie in the past.
				if (new Date().getTime() > start_date.getTime()) 
				{
					ToastUtil.showShort(this, "预约时间必须大于当前时间!");
				}
				else if (start_date.getTime() >= end_date.getTime()) 
				{
					ToastUtil.showShort(this, "预约开始时间必须大于预约结束时间!");
				}
				else if ((end_date.getTime() - start_date.getTime()) / (24 * 60 * 60 * 1000) > 5) {
					ToastUtil.showShort(this, "预约时间超过有效期!");
				}
				else 
				{
					// Every hyphen in the times becomes a slash, so the server receives
					// "yyyy/MM/dd HH:mm:ss".
					sendRequestForInsertPre(entity.getServiceName(), phone, addr, name, fee, 
							msg, start_time.replace("-", "/"), end_time.replace("-", "/"), entity.getServiceId(), entity1.getServicePersonId(), 
							entity1.getServicePersonName(), entity1.getServicePersonPhone());
				}
			}
			break;
		case R.id.back_btn:
			// Closes the screen without setting a result.
			PreOrderActivity.this.finish();
			break;
		default:
			break;
		}

	}
}
