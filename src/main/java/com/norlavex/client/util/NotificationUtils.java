/*
 * Posts and cancels status-bar notifications through NotificationManager. The two
 * sendActivityNotification forms differ only in whether the PendingIntent is built from an Intent
 * or passed in. showNotification always posts under one fixed id, so each call replaces the last.
 * It can also schedule a cancel three seconds later, which a newer post suppresses through a
 * shared serial counter. cancelStatusNotification removes that fixed-id notification using the
 * application context.
 */
package com.norlavex.client.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norlavex.client.config.MelvenixApplication;

public class NotificationUtils {
	public static int cacheNotiCount = 0;

	/**
	 * The fixed id shared by showNotification and cancelStatusNotification.
	 */
	private static int notification_id = 87654321;

	/**
	 * Increased on every showNotification call. It is volatile so the delayed cancel thread reads
	 * the latest value.
	 */
	private static volatile int notificationSerial = 0;
	
	public static int notification4push_id = 88654321;

	
	public static void sendActivityNotification(Context context,
			int notificationId, Notification notification,
			Intent notificationIntent, String notificationShowTitle,
			String notificationShowText) {
		if (notification != null) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// The notification id doubles as the request code, so different ids get separate
			// PendingIntents, while a repeated id reuses one with refreshed extras.
			PendingIntent pendIntent = PendingIntent.getActivity(context,
					notificationId, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Title, text and tap action must be set before notify. Notifying again with an id
			// that is already showing replaces that notification.
			notification.setLatestEventInfo(context, notificationShowTitle,
					notificationShowText, pendIntent);

			notificationManager.notify(notificationId, notification);
		}
	}

	public static void sendActivityNotification(Context context,
			int notificationId, Notification notification,
			PendingIntent pendingIntent, String notificationShowTitle,
			String notificationShowText) {
		if (notification != null) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notification.setLatestEventInfo(context, notificationShowTitle,
					notificationShowText, pendingIntent);

			notificationManager.notify(notificationId, notification);
		}
	}

	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	public static void showNotification(final NotificationManager nm, Context cx,
			Intent intent, int icon, String tickertext, boolean autoCancel) {
		// Title and body both reuse the ticker text.
		String title = tickertext;
		String content = tickertext;
		Notification notification = new Notification(icon, tickertext,
				System.currentTimeMillis());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent but
		// refreshes its extras.
		PendingIntent pt = PendingIntent.getActivity(cx, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(cx, title, content, pt);
		nm.notify(notification_id, notification);
		// Example: posts A and B less than 3 s apart get serials 1 and 2. A's thread then sees 2
		// and leaves B showing, while B's thread matches and cancels.
		final int serial = ++notificationSerial;
		if (autoCancel) {
			// The background thread cancels after 3000 ms unless a newer notification was
			// posted in the meantime.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
						if (serial == notificationSerial) {
							nm.cancel(notification_id);
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	public static void cancelStatusNotification() {
		NotificationUtils.cancelNotification(
				MelvenixApplication.getContext(), notification_id);
	}
}
