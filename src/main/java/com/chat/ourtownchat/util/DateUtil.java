/*
 * Formats chat timestamps given in milliseconds and decides when a time label appears between
 * messages.
 */
package com.chat.ourtownchat.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天时间格式
 */
public class DateUtil {
	// 两条消息相隔超过5分钟时显示时间
	private static final long INTERVAL = 5 * 60 * 1000;

	public static String getNormalTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	public static String getShortNormalTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static boolean needdisplayTime(long time, long prevTime) {
		// The comparison is strict, so a gap of exactly 300000 ms does not show the time.
		return time - prevTime > INTERVAL;
	}
}
