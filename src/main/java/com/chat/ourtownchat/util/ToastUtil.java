/*
 * Shows chat toasts and substitutes a generic failure text when the server message is missing.
 */
package com.chat.ourtownchat.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 聊天模块提示
 */
public class ToastUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 服务器返回失败，显示其提示信息
	 */
	public static void showFailure(Context context, String msg) {
		// An empty or null message, or the literal text "null", shows the generic failure text
		// instead.
		showToast(context, TextUtils.isEmpty(msg) || "null".equals(msg) ? "操作失败" : msg);
	}

	/**
	 * 网络请求失败
	 */
	public static void showFailure(Context context) {
		showToast(context, "网络连接失败，请稍后重试");
	}
}
