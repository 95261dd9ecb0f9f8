/*
 * Device name, model, OS release and product values, each read once into static fields when the
 * class first loads.
 */
package com.mimevia.community.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;

public class Contants extends Activity {
	/**
	 * Falls back to an empty string when the device has no Bluetooth adapter; the value is never
	 * refreshed after class loading.
	 */
	public static String device_name = BluetoothAdapter.getDefaultAdapter() != null ? BluetoothAdapter.getDefaultAdapter().getName() : "";// 手机设备名
	public static String device_model = Build.MODEL;// 型号
	public static String os_version = Build.VERSION.RELEASE;// 系统版本
	public static String os_name = Build.PRODUCT;
}
