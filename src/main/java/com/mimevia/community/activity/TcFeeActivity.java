/*
 * Shows the wyfee_activity layout and does nothing else: no views are bound, no data is loaded and
 * no listeners are set.
 */
package com.mimevia.community.activity;

import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.mimevia.community.R;

public class TcFeeActivity extends AbActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyfee_activity);
	}
}
