/*
 * Base for every screen. It registers itself in the shared activity stack on create and removes
 * itself on destroy, caches an inflater and the screen width, and shows custom views as managed
 * dialogs. showDialog(int, View) stores the view by id before the framework's onCreateDialog
 * callback reads it back, so both must use the same id.
 */
package com.mimevia.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ab.activity.AbActivity;
import com.mimevia.community.utils.ActivityTack;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 所有页面的基类
 */
public class BaseActivity extends AbActivity {
	/** 底部弹出框（日期选择） */
	public static final int DIALOG_BOTTOM = 1;
	/** 居中弹出框 */
	public static final int DIALOG_CENTER = 2;

	public LayoutInflater mInflater;
	public int screenWidth;
	public int diaplayWidth;
	public ActivityTack tack = ActivityTack.getInstanse();
	/** 分享用的本地图片路径，initSharePicPath()后有效 */
	public String SHARE_IMAGE;

	/**
	 * Views waiting to be shown, keyed by dialog id and read by onCreateDialog.
	 */
	private SparseArray<View> dialogViews = new SparseArray<View>();
	/**
	 * The last centered dialog built, returned by getCenterDialog; it is null until one is built.
	 */
	private Dialog centerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tack.addActivity(this);
		mInflater = LayoutInflater.from(this);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		diaplayWidth = screenWidth;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tack.activityList.remove(this);
	}

	/**
	 * 以托管对话框显示view，id为DIALOG_BOTTOM或DIALOG_CENTER，用removeDialog(id)关闭
	 */
	public void showDialog(int id, View view) {
		dialogViews.put(id, view);
		// Removing first discards any dialog cached for this id, which forces onCreateDialog to
		// run again with the new view.
		removeDialog(id);
		showDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		View view = dialogViews.get(id);
		if (view == null) {
			return super.onCreateDialog(id);
		}
		// A view still attached from an earlier dialog must be detached first, or setContentView
		// would fail because the view already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = win.getAttributes();
		if (id == DIALOG_BOTTOM) {
			lp.gravity = Gravity.BOTTOM;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		} else {
			lp.gravity = Gravity.CENTER;
			// Centered dialogs take four fifths of the screen width, for example 864 px on a 1080
			// px screen.
			lp.width = screenWidth * 4 / 5;
			centerDialog = dialog;
		}
		win.setAttributes(lp);
		return dialog;
	}

	public Dialog getCenterDialog() {
		return centerDialog;
	}

	public void showDialog(String title, String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton("确认", null).create().show();
	}

	/**
	 * 把应用图标写到files目录，作为分享图片
	 */
	public void initSharePicPath() {
		File file = new File(getFilesDir(), "share_pic.png");
		SHARE_IMAGE = file.getAbsolutePath();
		// The icon is written only once; an existing file is kept as is.
		if (file.exists()) {
			return;
		}
		try {
			Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			FileOutputStream out = new FileOutputStream(file);
			pic.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
