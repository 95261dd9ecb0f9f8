/*
 * Shows the start-activity screen: it sets the title, shows the back and share buttons, and routes
 * clicks from the back, startBtn and stBtn buttons to onClick, where back finishes the screen.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;

public class MyStartActivityActivity extends BaseActivity implements View.OnClickListener {

	
	@ViewInject(R.id.startBtn)
	private Button startBtn;
	@ViewInject(R.id.right_btn)
	private ImageButton shareBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.stBtn)
	private Button stBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_activity);
		ViewUtils.inject(this);
		initListener();
	}

	/**
	 * shareBtn is made visible here but gets no click listener in this class.
	 */
	private void initListener() {
		title.setText("发起活动");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		shareBtn.setVisibility(View.VISIBLE);
		startBtn.setOnClickListener(this);
		stBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startBtn:
			new Intent();
			
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.stBtn:
			new Intent();
			break;
		}
	}
}
