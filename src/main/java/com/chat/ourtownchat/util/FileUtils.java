/*
 * Builds paths under an ourxiaoqu folder on external storage, creating folders on demand, and
 * resolves image Uris to file paths.
 */
package com.chat.ourtownchat.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 聊天文件路径：拍照临时文件、下载的语音
 */
public class FileUtils {

	private static String dir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "ourxiaoqu/" + name);
		// Creates any missing folders on each call and leaves an existing folder as is.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getTempPath() {
		return dir("temp");
	}

	/**
	 * Returns a bare file name with no folder, unique per millisecond.
	 */
	public static String getTempImageFile() {
		return "IMG_" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 图片Uri对应的本地文件路径（content://从媒体库查询）
	 */
	public static String getImageFile(Uri uri, Context context) {
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		// Any other scheme, or a content query that returns no row, falls back to the Uri's own
		// path.
		return uri.getPath();
	}

	/**
	 * 下载文件的本地路径，只取文件名，完整URL与服务器相对路径得到同一文件
	 */
	public static String getDownloadFilePath(String url) {
		// Only the text after the last slash is kept: a full URL ending in /voice/a.amr and the
		// relative path voice/a.amr both map to download/a.amr.
		return dir("download") + "/" + url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean exitDownloadFile(String url) {
		return new File(getDownloadFilePath(url)).exists();
	}
}
