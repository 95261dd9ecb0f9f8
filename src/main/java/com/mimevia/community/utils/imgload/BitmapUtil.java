/*
 * Gets a local image by passing its path with a 200 by 200 target to PictureUtil.decodeSampled.
 */
package com.mimevia.community.utils.imgload;

import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * 读取本地图片的缩略图（约200x200）
	 */
	public static Bitmap getimage(String srcPath) {
		return PictureUtil.decodeSampled(srcPath, 200, 200);
	}
}
