/*
 * Gives callers a single connectivity check that delegates to NetCheck.
 */
package com.mimevia.community.utils;

import android.content.Context;

/**
 * 推送设置别名用到的工具
 */
public class ExampleUtil {

	public static boolean isConnected(Context context) {
		return NetCheck.isNetworkAvailable(context);
	}
}
