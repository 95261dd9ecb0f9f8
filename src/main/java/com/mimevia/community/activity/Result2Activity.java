/*
 * Shows a payment result screen whose body text comes from the "result" string extra. The back bar
 * is made visible and closes the screen.
 */
package com.mimevia.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;

/**
 * 市民卡支付结果：显示传入的"result"（支付成功/支付失败）
 */
public class Result2Activity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.content)
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result2);
		ViewUtils.inject(this);
		title.setText("支付结果");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		// A missing extra yields null, which the TextView shows as empty text.
		content.setText(getIntent().getStringExtra("result"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
