/*
 * Downloads an APK from the "url" extra on a worker thread, shows percent progress in an ongoing
 * custom notification, then opens the system installer or posts a dismissible failure notice.
 * onStartCommand must set manager, views and builder before the thread starts, because progress
 * uses them from that thread. The service stops itself when the thread ends.
 */
package com.mimevia.community.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.mimevia.community.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：通知栏显示进度，下载完成后打开安装界面
 */
public class DownloadService extends Service {
	private static final int NOTIFY_ID = 1001;
	private NotificationManager manager;
	private Notification.Builder builder;
	private RemoteViews views;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no url extra, or a null intent, the service stops at once without touching
		// notifications.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.notification_version);
		views.setTextViewText(R.id.n_title, getString(R.string.app_name));
		builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setOngoing(true).setContent(views);
		// Shows the 0% notification at once, before any bytes arrive.
		progress(0);
		new Thread() {
			@Override
			public void run() {
				File apk = download(url);
				// Removes the progress notification before either outcome so it does not stay
				// stuck as ongoing.
				manager.cancel(NOTIFY_ID);
				if (apk != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Starting an activity from a service context needs NEW_TASK.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					manager.notify(NOTIFY_ID, new Notification.Builder(DownloadService.this)
							.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
							.setContentText(getString(R.string.download_fail)).setAutoCancel(true).getNotification());
				}
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void progress(int percent) {
		views.setTextViewText(R.id.n_text, percent + "%");
		views.setProgressBar(R.id.n_progress, 100, percent, false);
		manager.notify(NOTIFY_ID, builder.getNotification());
	}

	/**
	 * 下载到应用的外部文件目录（安装程序可读），失败返回null
	 */
	private File download(String url) {
		try {
			// getExternalFilesDir returns null when external storage is not available; the
			// download then goes to internal files.
			File dir = getExternalFilesDir(null);
			File apk = new File(dir != null ? dir : getFilesDir(), "update.apk");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// Is -1 when the server sends no length; percent then stays 0 and no progress updates
			// are posted.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int n, done = 0, last = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// The long product keeps done*100 from overflowing int on files over about 21 MB.
				int percent = total > 0 ? (int) (done * 100L / total) : 0;
				// Posts only in steps of at least 5%. With a total of 2,000,000 bytes and 130,000
				// done, percent is 6, which is at least 0+5, so it posts and last becomes 6; the
				// next post waits for 11.
				if (percent >= last + 5) {
					last = percent;
					progress(percent);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
