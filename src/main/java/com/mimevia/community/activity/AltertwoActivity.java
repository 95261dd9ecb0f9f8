/*
 * Second step of a password reset. It collects a new password twice, checks it locally, and posts
 * it with the phone number from the launching intent to the registration endpoint. On status 0 it
 * opens AlterThreeActivity and finishes both itself and the AlterActivity held in that class's
 * static instance field. A wait dialog covers the request from onStart to onFinish.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.mimevia.community.app.AllContants;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.DialogUtil;
import com.mimevia.community.utils.EditCheckUtil;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.Logger;
import com.mimevia.community.utils.MyTextWatcher;
import com.mimevia.community.utils.NetCheck;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.widget.ClearableEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class AltertwoActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.alterPsw)
	private ClearableEditText alterPsw;
	@ViewInject(R.id.alterSurePsw)
	private ClearableEditText alterSurePsw;
	@ViewInject(R.id.alterBt)
	private Button alterBt;
	/**
	 * Filled in onClick just before the request is sent, because sendAlterPswRequest reads the
	 * password from this field rather than taking a parameter.
	 */
	private String regPswStr;
	private LodingWaitUtil loadUtil;
	private String mobilePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altertwo_activity);
		// 实例化等待工具类
		loadUtil = new LodingWaitUtil(AltertwoActivity.this);

		// Read before injection. If the extra is absent this stays null and is still put into the
		// request.
		mobilePhone = getIntent().getStringExtra(DConfig.Field.MOBILEPHONE);
		// Must run before initListener, because the annotated view fields are null until injection
		// fills them.
		ViewUtils.inject(this);
		initListener();
	}

	private void initListener() {
		title.setText("重置密码");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		alterBt.setOnClickListener(this);
		// The pattern matches any character that is not an ASCII letter or digit. It is handed to
		// MyTextWatcher together with the field it watches.
		alterPsw.addTextChangedListener(new MyTextWatcher(alterPsw,
				"[^a-zA-Z0-9]"));
	}

	@Override
	public void onClick(android.view.View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.alterBt:
			regPswStr = alterPsw.getEditableText().toString();
			String regSurePswStr = alterSurePsw.getEditableText().toString();
			// The checks run in a fixed order: empty password, passwordCheck, empty confirmation,
			// then mismatch. The first one that fails shows its toast and returns, so later checks
			// are not reached.
			if (StringUtils.isEmpty(regPswStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "密码为空！");
				return;
			}

			// 判断密码
			if (!EditCheckUtil.passwordCheck(regPswStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "密码请设置为4到16位!");
				return;
			}

			if (StringUtils.isEmpty(regSurePswStr)) {
				ToastUtil.showToastImmediately(getBaseContext(), "确认密码为空！");
				return;
			}

			// Both strings are known to be non-empty by this point, so only the equality test
			// below decides the outcome.
			if (!StringUtils.isEmpty(regPswStr)
					&& !StringUtils.isEmpty(regSurePswStr)) {
				if (!regSurePswStr.equals(regPswStr)) {
					// Only the confirmation field is cleared, so the user keeps the first entry
					// and retypes the second.
					alterSurePsw.setText("");
					ToastUtil.showToastImmediately(getBaseContext(),
							"密码与确认密码不相同，请重新输入！");
					return;
				}

			}
			// 检测网络，数据请求服务器验证，跳转
			if (NetCheck.isNetworkAvailable(this)) {
				sendAlterPswRequest();
			} else {
				DialogUtil.ShowDialog(this);
			}
			break;

		default:
			break;
		}

	}

	// 重置密码接口
	private void sendAlterPswRequest() {
		RequestParam rq = new RequestParam();
		rq.put("mobilePhone", mobilePhone);
		rq.put("password", regPswStr);
		rq.put("type", "2");
		if (AllContants.IS_DEBUG) {
			Log.d("tag", "DConfig.getUrl(DConfig.register)" + DConfig.getUrl("user/RegController/register.do"));
		}
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("user/RegController/register.do"), rq,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						// Paired with cancelAlertDialog in onFinish, which runs after both success
						// and failure, so the dialog closes either way.
						loadUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Logger.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								jsonObj.optString("message");
								if (status == 0) {
									startActivity(new Intent(
											getBaseContext(),
											AlterThreeActivity.class));
									// Finishing the earlier reset screen as well means none of the
									// reset steps remain beneath the result screen.
									if (AlterActivity.instance != null) {
										AlterActivity.instance.finish();
									}
									finish();

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String responseBody,
							Throwable e) {
						ToastUtil.showShort(AltertwoActivity.this,
								e.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadUtil.cancelAlertDialog();
					}

				});
	}
}
