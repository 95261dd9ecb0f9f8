/*
 * Decodes an image scaled down by a power of two so that both sides fit within maxSize.
 */
package com.chat.ourtownchat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImagesUtil {

	/**
	 * 按比例缩小解码图片，使宽高都不超过maxSize
	 */
	public static Bitmap decodeImageFile(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: a 3000x2000 image with maxSize 800 tries 1, 2 and 4, then stops at 4, giving
		// 750x500.
		while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
