/*
 * Collects a feedback message and a contact phone number, checks them, and posts them to the
 * server. onCreate injects the annotated views before initListener wires the clicks, so every view
 * field depends on that order. A tap on the submit button runs the checks in onClick; when all of
 * them pass, sendRequestForFeedBack posts both values, shows a wait dialog while the request runs,
 * and closes the screen when the server answers with status 0.
 */
package com.mimevia.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.mimevia.community.utils.EditCheckUtil;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.right_btn)
	ImageButton next_btn;
	@ViewInject(R.id.edit_feedback)
	private EditText edit_feedback;
    @ViewInject(R.id.feedback_tel)
    private EditText feedback_tel;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.adviceBtn)
	ImageButton adviceBtn;
    private SharePreferenceUtil spData;
    private LodingWaitUtil lodingUtil;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		ViewUtils.inject(this);
		// Opened on the "DATA_MYHOUSE" store; the saved mobile number from it prefills the contact
		// field.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initListener();
	}

	private void initListener() {
		title.setText("意见反馈");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
        lodingUtil = new LodingWaitUtil(this);
        // A stored value of the literal text "null" is treated as no number, so the field is left
        // blank instead of showing that word.
        feedback_tel.setText(spData.getMobilePhone().equals("null")?"":spData.getMobilePhone());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.right_btn:
			String advice = edit_feedback.getEditableText().toString();
			String contactWay = feedback_tel.getEditableText().toString();
			// The checks run in order and stop at the first failure, each with its own toast:
			// empty text, over-long text, empty contact, then a contact that EditCheckUtil does
			// not accept as a phone number.
			if(StringUtils.isEmpty(advice)){
				ToastUtil.showShort(this, "反馈内容不能为空!");
			}else if(advice.replaceAll("[^\\x00-\\xff]", "**").length() > 400){
				ToastUtil.showShort(this, "反馈内容过长!");
			} else if (StringUtils.isEmpty(contactWay)) {
				ToastUtil.showShort(this, "联系方式不能为空!");
			} else if (!EditCheckUtil.isPhoneNumber(contactWay)) {
				ToastUtil.showShort(this, "手机号格式不正确，请重新输入！");
			} else {
				sendRequestForFeedBack(advice, contactWay);
			}
			break;
		case R.id.adviceBtn:
			String advice1 = edit_feedback.getEditableText().toString();
			String contactWay1 = feedback_tel.getEditableText().toString();
			ToastUtil.showShort(this, contactWay1);
			if(StringUtils.isEmpty(advice1)){
				ToastUtil.showShort(this, "反馈内容不能为空!");
			}else if(advice1.replaceAll("[^\\x00-\\xff]", "**").length() > 400){
				ToastUtil.showShort(this, "反馈内容过长!");
			} else if (StringUtils.isEmpty(contactWay1)) {
				ToastUtil.showShort(this, "联系方式不能为空!");
			} else if (!EditCheckUtil.isPhoneNumber(contactWay1)) {
				ToastUtil.showShort(this, "手机号格式不正确，请重新输入！");
			} else {
				sendRequestForFeedBack(advice1, contactWay1);
			}
			break;
		}
	}
	
	/**
	 * The two values travel as the "advice" and "contactWay" form fields, and onStart and onFinish
	 * bracket the request with the wait dialog.
	 */
	private void sendRequestForFeedBack(String advice,final String contactType){
		RequestParam rq = new RequestParam();
		rq.put("advice", advice);
		rq.put("contactWay", contactType);
		String url = DConfig.getUrl("appSet/adviceController/add.do");
		AbHttpUtil.getInstance(this).post(url, rq, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String msg = jsonObj.optString("message");
						// Status 0 closes the screen; the server's message is toasted for every
						// status, and any other status leaves the form open with its text.
						if(status == 0){
							finish();
						}
						ToastUtil.showShort(FeedBackActivity.this, msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtil.showShort(FeedBackActivity.this, error.getMessage());
			}
			@Override
			public void onFinish() {
				super.onFinish();
                lodingUtil.cancelAlertDialog();
			}
			
		});
		
	}
	
}
