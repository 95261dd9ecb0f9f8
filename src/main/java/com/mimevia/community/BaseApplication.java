/*
 * Application object that keeps itself in a static field, records the screen size, starts push
 * messaging and sets up the image loader with memory and unlimited disk caching. The display
 * overloads share those default options. Cache sizing and clearing work on the same per-app cache
 * folder.
 */
package com.mimevia.community;

import android.app.Application;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

public class BaseApplication extends Application {
	/**
	 * Set in onCreate, so it is null until the application has been created.
	 */
	public static BaseApplication mInstance;
	/** 屏幕宽高(px) */
	public static int[] phoneWH = new int[2];
	/** 主页面已打开 */
	public boolean isOpen = false;
	/** 定位城市名与编号，无定位时为空与"0" */
	public String city = "";
	public String cityCode = "0";
	private double lat = 0;
	private double lng = 0;
	private DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		phoneWH[0] = dm.widthPixels;
		phoneWH[1] = dm.heightPixels;
		JPushInterface.init(this);
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.discCache(new UnlimitedDiscCache(StorageUtils.getIndividualCacheDirectory(this)))
				.defaultDisplayImageOptions(options).build());
	}

	public void display(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public void display(String url, ImageView imageView, int defaultRes) {
		display(url, imageView, defaultRes, null);
	}

	public void display(String url, ImageView imageView, int defaultRes, ImageLoadingListener listener) {
		// Copies the shared options and uses defaultRes as the image while loading, for an empty
		// URL and on failure.
		DisplayImageOptions opt = new DisplayImageOptions.Builder().cloneFrom(options)
				.showStubImage(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).build();
		ImageLoader.getInstance().displayImage(url, imageView, opt, listener);
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	/** 图片缓存所占字节数 */
	public long getCacheSize() {
		return fileSize(StorageUtils.getIndividualCacheDirectory(this));
	}

	private long fileSize(File file) {
		// A null or missing file counts as zero bytes.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null when the folder cannot be read, and that case counts as zero.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Recurses into subfolders, summing the lengths of every file beneath them.
				size += fileSize(f);
			}
		}
		return size;
	}

	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}
}
