// Plain stand-in for ShareSDK's OnekeyShare (written from its callers): nothing is sent.
// show(Context) records this share in lastShown so a test can read what would have been shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.demo.ShareContentCustomizeDemo;

public class OnekeyShare {
	/** the share last shown */
	public static volatile OnekeyShare lastShown;

	public int notificationIcon;
	public String notificationTitle;
	public String title;
	public String text;
	public String imagePath;
	public String imageUrl;
	public String url;
	public boolean silent;
	public String platform;
	public ShareContentCustomizeDemo customizeCallback;

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeDemo callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		lastShown = this;
	}
}
