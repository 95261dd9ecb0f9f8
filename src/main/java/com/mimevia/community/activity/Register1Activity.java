/*
 * Asks for a 16-character citizen-card number and passes it on to RegisterActivity2, with a back
 * button and a link to the agreement screen.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.widget.ClearableEditText;

/**
 * 市民卡注册
 */
public class Register1Activity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title)
    private TextView title;
	private ClearableEditText code1 ;
	
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1_activity);
		// Fills the @ViewInject fields; it must run after setContentView so the views exist, and
		// before title and backBtn are used.
		ViewUtils.inject(this);
		title.setText("市民卡号注册");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		code1 = (ClearableEditText) findViewById(R.id.code1);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.nextBtn:
{		String codenum = code1.getEditableText().toString().trim();
		if (codenum.length() != 16) {
			Toast toast = Toast.makeText(this, "请输入正确的市民卡号", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Intent intent = new Intent(getBaseContext(),RegisterActivity2.class);
			// The card number travels under the extra key "regMobileStr", and this screen finishes
			// so going back from the next step skips it.
			intent.putExtra("regMobileStr", codenum);
			startActivity(intent);
			finish();
        }
			break;
} 
		case R.id.tv_agree:
			// The agreement screen opens without finishing this one, so going back returns here.
			Intent intent = new Intent(getBaseContext(), AgreeActivity.class);
			startActivity(intent);
			break;
		 
		}
		
	}
}
