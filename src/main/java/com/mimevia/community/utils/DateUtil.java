/*
 * Date helpers for strings in "yyyy-MM-dd HH:mm:ss" style. compare_date parses a minute-precision
 * time, moves it back 24 hours through orderNextTime, and reports whether now is at or before that
 * point. getOldTime moves a seconds-precision time back 72 hours and returns it as a string. The
 * remaining helpers format the current time or parse a string, returning null when that fails.
 */
package com.mimevia.community.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Returns 1 when the current minute is at or before ordertime minus 24 hours, and 0 otherwise.
	 * It also returns 0 when ordertime does not parse. Example: 12:00 two days from now gives a
	 * cutoff of 12:00 tomorrow, so the result is 1.
	 */
	public static int compare_date(String ordertime) {

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date date;

		int flag = 0;

		try {

			date = df.parse(ordertime);

			// Round-tripping now through the minute pattern drops the seconds. Parsing
			// orderNextTime's seconds-format string with this pattern reads only up to the
			// minutes, so both sides compare at minute precision.
			String nowTime = df.format(new Date());

			String orderNextTime = orderNextTime(Calendar.getInstance(), date);

			Date dt2 = df.parse(nowTime);

			Date dt3 = df.parse(orderNextTime);

			if (dt2.getTime() <= dt3.getTime()) {

				flag = 1;

			}

		} catch (ParseException e) {

			e.printStackTrace();

		}

		return flag;

	}

	private static String orderNextTime(Calendar ca, Date date) {

		// Changes the Calendar it is given; compare_date passes a fresh instance.
		ca.setTime(date);

		ca.add(Calendar.HOUR_OF_DAY, -24);

		StringBuffer sb;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String str = sdf.format(ca.getTime());

		sb = new StringBuffer(str);

		return sb.toString();

	}

	/**
	 * insertTime must match the seconds pattern. The result is insertTime moved back 72 hours in
	 * the same pattern, so 10:30:00 on one day becomes 10:30:00 three days earlier. The passed
	 * Calendar is left set to that result.
	 */
	public static String getOldTime(Calendar ca, String insertTime) {

		StringBuffer sb;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = null;

		try {

			date = sdf.parse(insertTime);

		} catch (ParseException e) {

			e.printStackTrace();

		}

		ca.setTime(date);

		ca.add(Calendar.HOUR_OF_DAY, -72);

		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String str = sdf2.format(ca.getTime());

		sb = new StringBuffer(str);

		return sb.toString();

	}

	/**
	 * 获取当前日期
	 */
	public static String getNowTime() {

		String nowTime = null;
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			nowTime = df.format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nowTime;

	}
	
	public static String getYMD() {
		
		String nowTime = null;
		try {
			// Date only, with no time part.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			nowTime = df.format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return nowTime;
		
	}
	
	/**
	 * 字符串 转 日期
	 */
	public static Date getFormatTime(String str) {

		// Returns null when str is null or does not match the pattern, since the catch swallows
		// the error.
		Date date = null;

		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			 date = df.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;

	}

}
