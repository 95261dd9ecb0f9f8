/*
 * Wraps a loading dialog that touches outside it do not close, with a progress bar that spins
 * while the dialog is shown. The constructor inflates the layout and builds the dialog once, so
 * the show and cancel methods can be called repeatedly on the same instance. Unlike
 * LodingWaitUtil, it forces the window to full width with no decor padding, both at creation and
 * again after every show.
 */
package com.mimevia.community.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevia.community.R;

import java.util.Timer;
import java.util.TimerTask;

public class LodingWait1Util {
	private Context context;
	private Dialog dialog;
	private View myView;
	private ProgressBar progressBar1;
	private TextView lodingTxt;

	public LodingWait1Util(Context context) {
		this.context = context;

		// Inflated with a null parent, so the view's sizing comes from the params passed to
		// addContentView in initView.
		myView = LayoutInflater.from(context).inflate(R.layout.loading1, null);
		lodingTxt = (TextView) myView.findViewById(R.id.lodingTxt);
		progressBar1 = (ProgressBar) myView.findViewById(R.id.progressBar1);

		initView();
	}

	private void initView() {
		dialog = new Dialog(context, R.style.dialog1);
		Window win = dialog.getWindow();
		// Clearing the decor padding lets the MATCH_PARENT width set below reach the window edges.
		win.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(myView, params);
		dialog.setCanceledOnTouchOutside(false);
		// Back still closes the dialog because it is cancelable; only outside touches are ignored.
		dialog.setCancelable(true);

	}

	/**
	 * 
	 * @param args
	 *            显示的文字
	 */
	public void showAlertDialog(String... args) {

		// The text changes only when exactly one argument is passed. With none or with several,
		// the label keeps whatever it last showed.
		if (args.length == 1) {
			lodingTxt.setText(args[0]);
		}

		dialog.show();
		// Padding and size are applied again after show(), so the shown window keeps full width
		// and content height.
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// Spins the bar around its own centre, one linear turn every 1500 ms, repeating until
		// cancelAlertDialog clears it. Each show starts a new animation in place of the previous
		// one.
		RotateAnimation an = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		an.setInterpolator(new LinearInterpolator());// 不停顿
		an.setRepeatCount(Animation.INFINITE);// 重复次数
		an.setDuration(1500); // 执行时间
		progressBar1.startAnimation(an);
	}
	
	
	/**
	 * Works like showAlertDialog, but with exactly one argument it shows a fixed message; the
	 * argument's own value is never used.
	 */
	public void showAlertDialog1(String... args) {

		if (args.length == 1) {
			lodingTxt.setText("验证失败将返回到登陆页面");
		}

		dialog.show();
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		RotateAnimation an = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		an.setInterpolator(new LinearInterpolator());// 不停顿
		an.setRepeatCount(Animation.INFINITE);// 重复次数
		an.setDuration(1500); // 执行时间
		progressBar1.startAnimation(an);
	}

	/**
	 * Dismisses the dialog and stops the spin. When dialog is null, it logs and has RemindTask try
	 * again one second later on a Timer thread.
	 */
	public void cancelAlertDialog() {
		if (dialog != null) {
			dialog.dismiss();
			progressBar1.clearAnimation();
		}else {
			Log.e("tag", "dialog==null");
			Timer ti = new Timer();
			ti.schedule(new RemindTask(),1000);//1s
		}
	}
	
	/**
	 * Runs on the Timer's background thread, not on the UI thread.
	 */
	class RemindTask extends TimerTask {
		
		@Override
		public void run() {
			Log.e("tag", "dismiss()");
			dialog.dismiss();
			progressBar1.clearAnimation();
		}
	}
    /**
     * Returns true, meaning consumed, for the first Back press event and for any Search key, and
     * false otherwise. This class extends nothing, so the method only takes effect where a caller
     * forwards key events to it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
    	        || keyCode == KeyEvent.KEYCODE_SEARCH) {
    	    return true;
    	}
    	return false;
    }
}
