/*
 * Downloads a new app package in a started service and shows its progress in one notification.
 * onStartCommand reads the download address from the intent, builds a notification with a progress
 * bar, posts it and starts download. The download callbacks and the progress listener all change
 * that same notification object and re-post it under the same id, so each post replaces the last
 * one. On success, tapping the notification opens the package for install. On failure, tapping it
 * opens the home screen.
 */
package com.norlavex.client.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDOutSideDowmLoadPacket;
import com.norlavex.client.network.base.GJHttpBasePacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.utilclass.GJHttpProgressListener;
import com.norlavex.client.packet.BusinessPacket;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.update.CheckNewVersion;
import com.norlavex.client.util.ToastUtils;

import java.io.File;
import java.io.IOException;

public class UpdateBarService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Read from the "titleId" extra, defaulting to 0.
	 */
	private int titleId = 0;

	/**
	 * Set from the "address" extra on each start; download needs it non-null to take the file name
	 * from it.
	 */
	private String urlAddress = "";

	// 保护是唯一的通知标志的常数
	private static final Integer OWNNOTIFICATION = 123;

	/**
	 * The callbacks in download use these, so onStartCommand must set them before it calls
	 * download.
	 */
	private NotificationManager levelNotificationManager = null;
	private Notification levelNotification = null;
	private Intent updateIntent = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can restart the service with a null intent; nothing is downloaded then.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		titleId = intent.getIntExtra("titleId", 0);
		urlAddress = intent.getStringExtra("address");

		levelNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		// 创建一个notification
		levelNotification = new Notification(R.drawable.notif_push_icon, "正在下载" + getString(R.string.app_name) + "新版本...", System.currentTimeMillis());
		// Clicking the notification clears it; the success callback sets the same flag again
		// before the final post.
		levelNotification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动清除此通知
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.updata_notification);
		levelNotification.contentView = contentView;
		// While the download runs, tapping opens the home activity.
		updateIntent = new Intent(this, HomeFragmentActivity.class);
		levelNotification.contentIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		// The bar has a maximum of 100, so the listener's whole percentages fit it directly.
		levelNotification.contentView.setProgressBar(R.id.update_notification_progressbar, 100, 0, false);
		levelNotification.contentView.setTextViewText(R.id.update_notification_title, getString(R.string.app_name) + " 新版本更新中，请稍后...");
		levelNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "0%");

		levelNotification.number++; // 显示的数量

		// Every later update uses the same id, so progress, success and failure replace this one
		// entry.
		levelNotificationManager.notify(OWNNOTIFICATION.intValue(), levelNotification);
		download(urlAddress);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	File file;

	int iCount = 0;

	private void download(final String url) {
		// The name is the text after the last slash, so "a/b/app.apk" gives "app.apk"; with no
		// slash, lastIndexOf gives -1 and the whole url is used.
		String filename = url.substring(url.lastIndexOf("/") + 1);
		// This is empty when createDownFile finds no external storage.
		final String targetFilePath = createDownFile(filename);
		final HttpClientKDOutSideDowmLoadPacket out_packet = BusinessPacket.downLoadOutSideFile(url, targetFilePath);
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(out_packet, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDOutSideDowmLoadPacket>() {

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int id, HttpClientKDOutSideDowmLoadPacket packet) {
						// The file is created if missing so the install intent points at an
						// existing path; after an IOException a toast is shown and the
						// notification is still updated.
						File file = new File(targetFilePath);
						if (!file.exists())
							try {
								file.createNewFile();
							} catch (IOException e) {
								ToastUtils.showMessage(MelvenixApplication.getContext(), "下载APK出错");
								e.printStackTrace();
							}
						levelNotification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动清除此通知
						levelNotification.contentView.setTextViewText(R.id.update_notification_title, getString(R.string.app_name) + ","
								+ "点击安装新版本");
						levelNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "下载完成！");
						// The progress bar is hidden and the text reads complete.
						levelNotification.contentView.setViewVisibility(R.id.update_notification_progressbar, View.GONE);
						levelNotification.defaults = R.raw.calypso;
						// 点击的意图ACTION是安装
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The package-archive MIME type sends the tap to the system's package
						// installer.
						intent.setDataAndType(Uri.fromFile(file.getAbsoluteFile()), "application/vnd.android.package-archive");
						PendingIntent contentIntent = PendingIntent.getActivity(UpdateBarService.this, 0, intent, 0);
						levelNotification.setLatestEventInfo(UpdateBarService.this, getString(R.string.app_name) + "," + "点击安装新版本", "下载完成！",
								contentIntent);
						levelNotificationManager.notify(OWNNOTIFICATION.intValue(), levelNotification);
						stopService(updateIntent);
					}

					@Override
					public void onFail(int id, HttpClientKDOutSideDowmLoadPacket packet, AbsException exception) {
						// Tapping a failure notification goes back to the home activity.
						Intent intent = new Intent(UpdateBarService.this, HomeFragmentActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PendingIntent contentIntent = PendingIntent.getActivity(UpdateBarService.this, 0, intent, 0);
						levelNotification.setLatestEventInfo(UpdateBarService.this, getString(R.string.app_name), "下载失败，请重试！", contentIntent);
						levelNotification.defaults = R.raw.calypso;
						levelNotificationManager.notify(OWNNOTIFICATION.intValue(), levelNotification);
						stopService(updateIntent);
					}

				}, new GJHttpProgressListener() {
					// The last percentage posted, kept for each download's own listener.
					int percentResult = 0;

					@Override
					public void transferred(int id, Object object, GJHttpBasePacket packet, long hasPass, long sum) {
						// The multiply runs in long before the cast, so large sizes don't
						// overflow; hasPass 3,000,000 of sum 12,000,000 gives 300,000,000 /
						// 12,000,000 = 25.
						int percentNow = (int) (hasPass * 100 / sum);
						// It re-posts only when the whole percentage changes, so a download posts
						// at most 101 progress updates.
						if (percentNow != percentResult) {
							percentResult = percentNow;
							levelNotification.contentView.setProgressBar(R.id.update_notification_progressbar, 100, percentResult, false);
							levelNotification.contentView.setTextViewText(R.id.update_notification_progresstext, percentResult + "%");
							levelNotificationManager.notify(OWNNOTIFICATION.intValue(), levelNotification);
						}
					}
				}, null);
	}

	/**
	 * Create the path which is the cache of upload file when download it
	 * 
	 * @param fileName
	 */
	public String createDownFile(String fileName) {
		String imageCachePath = "";
		// When CheckNewVersion.chekSDCardExist() is false, the empty path is returned unchanged.
		if (CheckNewVersion.chekSDCardExist()) {
			File folderDir = new File(Environment.getExternalStorageDirectory().getPath(), "download");
			// Creates the "download" folder under the external storage root if it is missing or is
			// not a folder.
			if (!folderDir.exists() || !folderDir.isDirectory()) {
				folderDir.mkdirs();
			}
			File file = new File(folderDir, fileName);
			imageCachePath = file.getAbsolutePath();
		}
		return imageCachePath;
	}

}
