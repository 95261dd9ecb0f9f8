/*
 * Shows short messages to the user. There are plain toasts of long or short length, a fixed alert
 * with one confirm button, and toasts centered on screen that carry a custom view. That view is
 * either passed in by the caller or inflated from a layout with the message text filled in. All
 * methods are static and keep no state, and each call builds a new Toast or Dialog.
 */
package com.mimevia.community.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mimevia.community.R;

public class ToastUtil {

	public static void showLong(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	public static void showShort(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	public static void showDialog(Context context) {
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.search)
				.setMessage(R.string.search_fail)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The only button just closes the dialog and takes no other
								// action.
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}
	
	/**
	 * 立马显示Toast,不会有等待
	 * @param context 上下文
	 * @param x
	 * @param y
	 * @param layout
	 */
	public static void showToastImmediately(Context context,int x,int y, View layout){
		// A new Toast is built on every call, so earlier toasts are not reused or cancelled.
		Toast mToast = new Toast(context);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setView(layout);
		// x and y are pixel offsets from the screen center.
		mToast.setGravity(Gravity.CENTER, x, y);
		mToast.show();
	}
	
	public static void showToastImmediately(Context context, String msg){
		LayoutInflater inflater = LayoutInflater.from(context);
		View myView = inflater.inflate(R.layout.toast_error_msg, null);
		// The inflated layout must contain a TextView with id error_msg, or the setText call below
		// fails.
		TextView textView = (TextView) myView.findViewById(R.id.error_msg);
		textView.setText(msg);
		
		Toast mToast = new Toast(context);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setView(myView);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

}
