/*
 * Shows a fixed status layout whose back icon closes the screen. iconBack takes a View so the
 * layout can bind it as a click handler.
 */
package com.mimevia.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class StatusShowActivity extends Activity {
	 /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_show);
       
    }

    public void iconBack(View v){
    	finish();
    }
}
