/*
 * Stores the logged-in chat user in one private SharedPreferences file. Each value is read back
 * with an empty-string default, so a missing key never returns null. Login state is derived from
 * the stored user id alone.
 */
package com.chat.ourtownchat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 聊天登录用户信息，保存在SharedPreferences "chat_account"中
 */
public class AccountUtil {
	private static final String PREFS = "chat_account";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 记录登录用户及其会话(JSESSIONID)
	 */
	public static void saveLoginUser(Context context, String realName, String headUrl, String token,
			String session, String username, String userId) {
		// commit writes synchronously, so the values can be read as soon as this returns.
		prefs(context).edit().putString("realName", realName).putString("headUrl", headUrl)
				.putString("token", token).putString("session", session)
				.putString("username", username).putString("userId", userId).commit();
	}

	public static void removeLoginUser(Context context) {
		// Clearing the whole file also clears the user id, which makes isHasLogin false.
		prefs(context).edit().clear().commit();
	}

	public static boolean isHasLogin(Context context) {
		return !TextUtils.isEmpty(getUserId(context));
	}

	public static String getSession(Context context) {
		return prefs(context).getString("session", "");
	}

	public static String getUserId(Context context) {
		return prefs(context).getString("userId", "");
	}

	public static String getUserFace(Context context) {
		return prefs(context).getString("headUrl", "");
	}

	public static String getToken(Context context) {
		return prefs(context).getString("token", "");
	}

	/**
	 * 登录时上报的客户端标识：本机的ANDROID_ID
	 */
	public static String getLoginUserClient(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The secure setting can be null, so it is mapped to an empty string.
		return id == null ? "" : id;
	}
}
