/*
 * Lets the user write a comment on the reservation whose id arrives as the "reservId" extra and
 * posts it to the server. onClick checks that the text is not empty and not too long, then
 * sendRequestForInsertEvalute sends reservId, the stored user id, the text and a star level. On
 * status 0 it returns RESULT_OK to the caller with an "evaluate" extra and finishes.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.AllContants;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约评价
 * 
 * 
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.evalute)
	private EditText contentTxt;
	@ViewInject(R.id.evaluteSubmit)
	private TextView evaluteSubmit;

	private LodingWaitUtil lodUtil;
	private SharePreferenceUtil spData;

	private String reservId;

	private String evaluate;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_activity);
		ViewUtils.inject(this);
		lodUtil=new LodingWaitUtil(this);
		spData=new SharePreferenceUtil(this, "DATA_MYHOUSE");

		// Read once at creation and sent with every submit from this screen.
		reservId=getIntent().getStringExtra("reservId");

		initView();
	}

	private void initView() {

		title.setText("预约评价");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		evaluteSubmit.setOnClickListener(this);

	}

	private void sendRequestForInsertEvalute(String content) {
		RequestParam rp=new RequestParam();

		rp.put("reservId", reservId);

		rp.put("userId", spData.getUserId());

		rp.put("commentContent", content);

		// The star level is always sent as "0"; only the text varies.
		rp.put("starLevel", "0");

		// The parameter string is logged only in debug builds.
		if(AllContants.IS_DEBUG)
		{
			Log.i("tag",rp.getParamString());
		}

		AbHttpUtil.getInstance(this).post(DConfig.getUrl("reservationServ/reservationServCommentController/add.do"),
				rp, new AbStringHttpResponseListener() {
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
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.optInt("status");
								// Only status 0 is acted on; any other status leaves the screen
								// open with no toast, while onFinish still closes the dialog.
								if (status == 0) {
									String msg = jsonObject.optString("message");
									ToastUtil.showShort(EvaluateActivity.this, "评价成功！");
									Intent intent = new Intent();
									intent.putExtra("evaluate", evaluate);
									// The result is set before finish so the calling screen
									// receives RESULT_OK.
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showShort(EvaluateActivity.this, "评价失败！");
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(EvaluateActivity.this, error.getMessage());
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.evaluteSubmit:
				String content = contentTxt.getText().toString();
				if (StringUtils.isEmpty(content)) {
					showToast("请输入评价内容！");
				} else {
					// 非单字节字符按两个字符计算长度
					String temp = content.replaceAll("[^\\x00-\\xff]", "**");
					// Characters outside \x00-\xff count twice, so "ab中文" becomes "ab****", length
					// 6; the limit of 100 allows 100 single-byte characters or 50 wider ones.
					if (temp.length() > 100) {
						showToast("评价内容过长！");
					} else {
						sendRequestForInsertEvalute(content);
					}
				}
				break;
		}
	}

}
