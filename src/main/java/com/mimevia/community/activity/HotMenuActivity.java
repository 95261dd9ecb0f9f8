/*
 * A menu window anchored at the bottom of the screen that reports the user's choice back to
 * whoever started it. onCreate sizes the window and dims what lies behind it. onClick reuses the
 * launching Intent as result data and sets MENUSTATE to 2 for the album button or 3 for the camera
 * button, or returns RESULT_CANCELED on cancel.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mimevia.community.R;

public class HotMenuActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hottalk_menu_activity);
		
		   WindowManager m = getWindowManager();  
           Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  

           WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值  
           p.height =WindowManager.LayoutParams.WRAP_CONTENT;  // 高度自适应内容  
           // Width is the display width times 1.0, so on a 1080-pixel-wide display the window is
           // 1080 pixels wide.
           p.width = (int) (d.getWidth() * 1.0);    // 宽度设置为屏幕的1.0
           p.alpha = 0.8f;      //设置本身透明度
           p.dimAmount = 0.4f;      //设置黑暗度
           p.gravity=Gravity.BOTTOM;
           getWindow().setAttributes(p);     //设置生效
	}

	public void onClick(View view) {
		// Reusing the launching Intent returns any extras the caller sent along with MENUSTATE; if
		// it is null, no click ends the menu.
		Intent intent=getIntent();
		if(intent!=null){
			switch (view.getId()) {
			case R.id.cancel:
				this.setResult(RESULT_CANCELED, intent);
				finish();
				break;
			case R.id.albums:
				intent.putExtra("MENUSTATE",  2);
				this.setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.takePhotographs:
				intent.putExtra("MENUSTATE",  3);
				this.setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
