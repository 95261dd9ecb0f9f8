/*
 * Checks for a newer version as an AsyncTask. doInBackground posts fixed form fields to the update
 * URL and returns the body, or null on error. onPostExecute runs on the UI thread: it parses the
 * body, compares the server version with R.string.app_version, and shows either the update dialog
 * or, for manual checks, a toast. mContext must be set before execution, because onPostExecute
 * uses it. Confirming the dialog passes the full download URL to DownloadService.
 */
package com.mimevia.community.version;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.utils.Logger;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查：请求appSet/versionController/find.do，服务器版本(column1)高于R.string.app_version时
 * 提示更新，确定后由DownloadService下载安装。type为1时是手动检查，已是最新也给提示。
 */
public class Versionparse extends AsyncTask<String, Void, String> {
	private static final String TAG = "Versionparse";
	private Context mContext;
	/**
	 * 1 marks a manual check, which shows toasts for failure and for being up to date.
	 */
	private int type;

	public void setContext(Context context) {
		mContext = context;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 后台静默检查
	 */
	public void doInBackground1() {
		// An AsyncTask can be executed only once, so each check needs a new instance.
		execute("");
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(DConfig.getUrl(DConfig.updateRequest)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Needed before getOutputStream so the form body can be written with the POST.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write("category=1&status=1&mobileType=1&systemType=1".getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			// Decodes only after all bytes are gathered, so multibyte characters split across
			// 1024-byte reads stay intact.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Logger.d(TAG, "version check failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String content) {
		// Skips both the dialog and the toasts if the activity is already closing.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		JSONObject result = null;
		try {
			// A null body from a failed request also fails here and lands in the catch, leaving
			// result null.
			JSONObject json = new JSONObject(content);
			// Only status 0 counts as success; a missing status reads as -1.
			if (json.optInt("status", -1) == 0) {
				result = json.optJSONObject("result");
			}
		} catch (Exception e) {
			Logger.d(TAG, "version check failed: " + e);
		}
		if (result == null) {
			if (type == 1) {
				ToastUtil.showShort(mContext, "接口请求失败");
			}
			return;
		}
		String version = result.optString("column1");
		// An empty column1 is treated the same as not newer.
		if (!StringUtils.isEmpty(version)
				&& compare(version, mContext.getString(R.string.app_version)) > 0) {
			// downloadUrl is a path relative to F_PHOTO_URL.
			showUpdateDialog(result.optString("bugModifylist"), DConfig.F_PHOTO_URL + result.optString("downloadUrl"));
		} else if (type == 1) {
			ToastUtil.showShort(mContext, "已是最新版本!");
		}
	}

	/**
	 * 逐段比较版本号，如 1.2.10 > 1.2.9
	 */
	private int compare(String v1, String v2) {
		// Splits on a literal dot. For "1.2.10" against "1.2.9", 1=1 and 2=2, then 10>9 gives 1. A
		// missing segment counts as 0, so "1.2" equals "1.2.0".
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0, y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	private int toInt(String s) {
		try {
			// A segment that is not a number, such as "2b", counts as 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void showUpdateDialog(String bugList, final String url) {
		final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyle2);
		dialog.setContentView(R.layout.notification_dialog_custom);
		// Touching outside does not close the dialog; the left button dismisses it without
		// downloading.
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.title)).setText("新版本更新");
		((TextView) dialog.findViewById(R.id.message)).setText(bugList);
		((Button) dialog.findViewById(R.id.leftBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		((Button) dialog.findViewById(R.id.rightBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service reads this url extra; without it, the service stops at once.
				Intent intent = new Intent(mContext, DownloadService.class);
				intent.putExtra("url", url);
				mContext.startService(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
