/*
 * Small device helpers: converting dp to pixels with the system density, and reading a device
 * identifier.
 */
package com.mimevia.community.utils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfoUtils {

	public static int dpToPx(int dp) {
		// Uses the system display density. At density 2.0, 10 dp gives 20 px, and the result is
		// rounded to the nearest int.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * 设备IMEI，取不到时用ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// This call can throw or return null, for example without the phone-state permission.
			// Both cases lead to the ANDROID_ID fallback below.
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
