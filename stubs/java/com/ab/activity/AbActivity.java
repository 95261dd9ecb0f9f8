// Small replacement for the AndBase library's AbActivity (a stand-in written from its callers):
// the base activity with a toast and a confirm dialog.
package com.ab.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public class AbActivity extends Activity {

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 确认框：确认调用listener，取消只关闭 */
	public void showDialog(String title, String msg, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton("确认", listener).setNegativeButton("取消", null).show();
	}
}
