/*
 * Broadcast receiver that turns a SHOW_NOTIFICATION intent into a call to MelvenixNotifier.notify,
 * copying eight string extras across; every other action is only logged.
 */
package com.melvenix.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MelvenixPushReceiver extends BroadcastReceiver {

	private static final String LOGTAG = "MelvenixPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "PushReceiver.onReceive(v2)...");
		String action = intent.getAction(); 
		Log.d(LOGTAG, "action=" + action);
				
		if (Constants.ACTION_SHOW_NOTIFICATION.equals(action)) {
			// getStringExtra gives null for any extra the sender left out, and those nulls are
			// passed on unchanged.
			String notificationId = intent.getStringExtra(Constants.NOTIFICATION_ID);
			String notificationApiKey = intent.getStringExtra(Constants.NOTIFICATION_API_KEY);
			String notificationTitle = intent.getStringExtra(Constants.NOTIFICATION_TITLE);
			String notificationMessage = intent.getStringExtra(Constants.NOTIFICATION_MESSAGE);
			String notificationUri = intent.getStringExtra(Constants.NOTIFICATION_URI);
			String notificationTargetId = intent.getStringExtra(Constants.NOTIFICATION_TARGET_ID);
			String notificationTargetType = intent.getStringExtra(Constants.NOTIFICATION_TARGET_TYPE);
			String notificationDomainName= intent.getStringExtra(Constants.NOTIFICATION_DOMAIN_NAME);

			// A new notifier per broadcast, so its jumpIntent and pushNotification fields never
			// outlive one push; network and company come from its preferences, not this intent.
			MelvenixNotifier notifier = new MelvenixNotifier(context);
			notifier.notify(notificationId, notificationApiKey,
					notificationTitle, notificationMessage, notificationUri,notificationTargetId,notificationTargetType,notificationDomainName);

		}
	}

}
