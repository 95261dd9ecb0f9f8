/*
 * Builds an alert dialog from dialog_alert in the MyDialogStyle2 theme. The Builder gathers a
 * title, a message and a single positive button. create() inflates the layout, fills dialog_title,
 * dialog_message and right_button, and wires the button. Setters may be called in any order before
 * create; any value not set is passed to setText as null.
 */
package com.mimevia.community.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimevia.community.R;

/**
 * iOS样式的提示框：标题、信息和一个确定按钮
 */
public class CustomIosDialog extends Dialog {

	public CustomIosDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private DialogInterface.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Takes a string resource id, not text, and resolves it at once through the builder's
		 * context.
		 */
		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		/**
		 * listener为null时点击只关闭对话框
		 */
		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			positiveText = context.getString(text);
			positiveListener = listener;
			return this;
		}

		public CustomIosDialog create() {
			// The dialog is final so the click listener below can capture it and hand it to
			// positiveListener.
			final CustomIosDialog dialog = new CustomIosDialog(context, R.style.MyDialogStyle2);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			Button positive = (Button) layout.findViewById(R.id.right_button);
			positive.setText(positiveText);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed after the listener returns in every case, so the
					// listener cannot keep it open.
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
