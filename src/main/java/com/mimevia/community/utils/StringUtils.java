/*
 * Static string helpers for API data: an emptiness test, HTML unescaping, date trimming, JSON
 * array conversion, phone masking and two-decimal rounding.
 */
package com.mimevia.community.utils;

import org.json.JSONArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	/**
	 * 空、全空白或字符串"null"（接口与偏好设置的缺省值）都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/**
	 * 还原接口转义过的html字符，如 &lt;p&gt; 变回 <p>
	 */
	public static String replaceHtmlTag(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/**
	 * 截取日期部分，"2015-01-02 10:00:00" 变为 "2015-01-02"
	 */
	public static String cutStrDate(String date) {
		if (isEmpty(date)) {
			return "";
		}
		// Strings of 10 characters or fewer are returned unchanged.
		return date.length() > 10 ? date.substring(0, 10) : date;
	}

	public static List<String> getJsonToStringArray(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// optString gives a string for every index instead of throwing. A null array
				// yields an empty list.
				list.add(array.optString(i));
			}
		}
		return list;
	}

	/**
	 * 隐藏手机号中间四位，13812345678 变为 138****5678
	 */
	public static String repalcePhone(String phone) {
		// Null, or any length other than exactly 11, is returned as is.
		if (phone == null || phone.length() != 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 保留两位小数
	 */
	public static double setDoubleScale(float value) {
		// Goes through Float.toString to avoid the float's binary error. 2.345f becomes "2.345"
		// and rounds half up to 2.35.
		return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
