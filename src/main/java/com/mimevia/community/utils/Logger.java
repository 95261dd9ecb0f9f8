/*
 * Debug and info logging gated on AllContants.IS_DEBUG. When it is false, both methods do nothing.
 */
package com.mimevia.community.utils;

import android.util.Log;

import com.mimevia.community.app.AllContants;

/**
 * 调试开关打开时才输出日志
 */
public class Logger {

	public static void d(String tag, String msg) {
		if (AllContants.IS_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (AllContants.IS_DEBUG) {
			Log.i(tag, msg);
		}
	}
}
