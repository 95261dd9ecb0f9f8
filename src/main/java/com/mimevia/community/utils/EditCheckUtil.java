/*
 * Static format checks for user input. Each one returns false for null.
 */
package com.mimevia.community.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class EditCheckUtil {

	/** 手机号：1开头的11位数字 */
	public static boolean isPhoneNumber(String str) {
		// The second digit must be 3 to 9, followed by nine more digits. 13812345678 passes and
		// 12812345678 fails.
		return str != null && Pattern.matches("^1[3-9]\\d{9}$", str);
	}

	/** 固定电话：可带区号，如 0535-6661234 */
	public static boolean isMachineNumber(String str) {
		// An optional area code of 0 plus 2 or 3 digits, with an optional dash, then 7 or 8
		// digits. 0535-6661234 and 6661234 both pass.
		return str != null && Pattern.matches("^(0\\d{2,3}-?)?\\d{7,8}$", str);
	}

	public static boolean isEmail(String str) {
		return str != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str);
	}

	/** 密码4到16位 */
	public static boolean passwordCheck(String str) {
		return str != null && str.length() >= 4 && str.length() <= 16;
	}

	/** 昵称4到16位（调用方已把每个中文换成两个字符） */
	public static boolean nickNameCheck(String str) {
		return str != null && str.length() >= 4 && str.length() <= 16;
	}
}
