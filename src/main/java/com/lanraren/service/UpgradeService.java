/*
 * Started service that downloads the downloadUrl extra to the apkFile path on a background thread,
 * showing a percentage in an ongoing notification. On success it removes the notification and
 * opens the package installer on the file; on failure it removes it and posts a toast. Either way
 * it stops itself, and START_NOT_STICKY means a killed service is not restarted with no intent.
 */
package com.lanraren.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.quareria.R;
import com.lanraren.util.LogUtil;
import com.lanraren.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本APK，通知栏显示进度，完成后打开安装界面
 */
public class UpgradeService extends Service {

	private static final int NOTIFICATION_ID = 1;

	private NotificationManager mManager;
	/**
	 * Bound to the main looper so the worker thread can show the failure toast on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		final File apkFile = new File(intent.getStringExtra("apkFile"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (download(downloadUrl, apkFile)) {
					mManager.cancel(NOTIFICATION_ID);
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
					// context.
					startActivity(new Intent(Intent.ACTION_VIEW)
							.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} else {
					mManager.cancel(NOTIFICATION_ID);
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.displayTextShort(UpgradeService.this, "下载失败");
						}
					});
				}
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}

	private boolean download(String downloadUrl, File apkFile) {
		Notification notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.tickerText = "下载中";
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.upgrade);
		showProgress(notification, 0);

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// getContentLength gives -1 when the size is unknown; percent then stays 0 and only
			// the initial 0% shows.
			long total = conn.getContentLength();
			// Creates any missing parent folders before the file is opened.
			apkFile.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int shown = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// 每增加5%才刷新一次通知
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Example: total 1,000,000 bytes, at 52,000 done percent is 5, so the bar
					// updates and shown becomes 5; the next update waits for 10. A jump from 3 to
					// 12 sets shown to 12, so the next waits for 17.
					if (percent >= shown + 5) {
						shown = percent;
						showProgress(notification, percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			LogUtil.error("下载失败:" + downloadUrl, e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void showProgress(Notification notification, int percent) {
		// A determinate bar on a 0..100 scale, with the same percent in the text.
		notification.contentView.setProgressBar(R.id.pbDownload, 100, percent, false);
		notification.contentView.setTextViewText(R.id.tvProcess, "下载中 " + percent + "%");
		mManager.notify(NOTIFICATION_ID, notification);
	}
}
