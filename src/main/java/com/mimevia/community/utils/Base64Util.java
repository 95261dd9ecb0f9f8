/*
 * Reads a whole file into memory and returns it Base64-encoded with Android's DEFAULT flags, which
 * break the output into lines.
 */
package com.mimevia.community.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

public class Base64Util {

	/**
	 * 把文件内容编码为Base64字符串，文件读不到时返回""
	 */
	public static String encodeBase64File(String path) {
		try {
			File file = new File(path);
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from the file length. read may return fewer bytes, so the loop
			// repeats until the buffer is full or the stream ends, and only off bytes are encoded.
			byte[] buffer = new byte[(int) file.length()];
			int off = 0;
			while (off < buffer.length) {
				int n = in.read(buffer, off, buffer.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			in.close();
			return Base64.encodeToString(buffer, 0, off, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
