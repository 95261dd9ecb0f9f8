/*
 * Prepares photos for upload. decodeSampled reads only the file's size first, picks a power-of-two
 * sample size that keeps both sides at or above the target, then decodes the pixels.
 * bitmapToString turns the decoded bitmap into Base64 JPEG text.
 */
package com.mimevia.community.utils.imgload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 上传图片的压缩
 */
public class PictureUtil {

	/**
	 * 按480x800的目标尺寸采样读取图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		return decodeSampled(filePath, 480, 800);
	}

	/**
	 * 按目标宽高计算采样率后读取图片，读不到时返回null
	 */
	static Bitmap decodeSampled(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without loading pixels, so the loop
		// below can pick the sample size cheaply.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Doubles while the next halving still meets both targets. For a 3000x4000 photo with a
		// 480x800 target: sample 1 gives 1500/2000, so 2; sample 2 gives 750/1000, so 4; sample 4
		// gives 375, which is below 480, so it stops at 4 and the decode is about 750x1000.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 把图片压成JPEG后转为Base64字符串
	 */
	public static String bitmapToString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 40 trades detail for a smaller upload.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}
}
