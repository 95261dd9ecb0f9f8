/*
 * Shows the card-verification failure with a loading dialog for two seconds, then dismisses it,
 * opens the login screen and finishes itself.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.utils.LodingWait1Util;

/**
 * 市民卡验证失败：提示后返回登录页
 */
public class Result1Activity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView title;
	private LodingWait1Util loadUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result1);
		ViewUtils.inject(this);
		title.setText("验证失败");
		loadUtil = new LodingWait1Util(this);
		loadUtil.showAlertDialog1("");
		// The Handler binds to the main thread's looper, so the delayed runnable runs on the UI
		// thread, where dialogs and activity starts are allowed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadUtil.cancelAlertDialog();
				startActivity(new Intent(Result1Activity.this, LoginActivity.class));
				finish();
			}
		}, 2000);
	}
}
