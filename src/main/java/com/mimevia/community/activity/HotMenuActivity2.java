/*
 * A bottom-anchored menu window, built the same way as HotMenuActivity, that returns the user's
 * choice to its caller. onCreate makes it full-width and content-high with the background dimmed.
 * onClick puts MENUSTATE 5 for delete or 6 for look into the launching Intent and returns
 * RESULT_OK, or returns RESULT_CANCELED on cancel. These codes differ from the 2 and 3
 * HotMenuActivity sends under the same key.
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

public class HotMenuActivity2 extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hottalk_menu_activity2);
		
		   WindowManager m = getWindowManager();  
           Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  

           WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值  
           p.height = WindowManager.LayoutParams.WRAP_CONTENT;  // 高度自适应内容  
           // Scaling the display width by 1.0 keeps the full width; for example, a 720-pixel
           // display gives a 720-pixel window.
           p.width = (int) (d.getWidth() * 1.0);    // 宽度设置为屏幕的1.0
           p.alpha = 0.8f;      //设置本身透明度
           p.dimAmount = 0.4f;      //设置黑暗度
           p.gravity=Gravity.BOTTOM;
           getWindow().setAttributes(p);     //设置生效
	}

	public void onClick(View view) {
		// The result carries the caller's own Intent, so its extras come back together with
		// MENUSTATE.
		Intent intent=getIntent();
		if(intent!=null){
			switch (view.getId()) {
			case R.id.cancel:
				this.setResult(RESULT_CANCELED, intent);
				finish();
				break;
			case R.id.delete:
				intent.putExtra("MENUSTATE",  5);
				this.setResult(RESULT_OK, intent);
				finish();
				
				break;
			case R.id.look:
				intent.putExtra("MENUSTATE",  6);
				this.setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
