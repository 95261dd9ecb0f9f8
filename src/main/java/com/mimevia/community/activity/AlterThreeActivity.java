/*
 * Shows the password-change success screen. Its start button only closes it, revealing the screen
 * beneath.
 */
package com.mimevia.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;

/**
 * 重置密码成功
 */
public class AlterThreeActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.startBtn)
	private Button startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_three);
		// Injection must follow setContentView so the annotated fields can be found in the layout;
		// before it they are null.
		ViewUtils.inject(this);
		title.setText("修改成功");
		startBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.startBtn) {
			finish();
		}
	}
}
