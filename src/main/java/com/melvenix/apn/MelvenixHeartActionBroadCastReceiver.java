/*
 * Broadcast receiver that, on any received intent, asks the owning PushService for its XmppManager
 * and starts its keep-alive task, logging an error instead when there is none.
 */
package com.melvenix.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MelvenixHeartActionBroadCastReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil.makeLogTag(MelvenixHeartActionBroadCastReceiver.class);

    private PushService notificationService;

    public MelvenixHeartActionBroadCastReceiver(PushService notificationService) {
        this.notificationService = notificationService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched on each broadcast rather than cached, so a manager created after registration is
        // still picked up.
        XmppManager xmppManager = notificationService.getXmppManager();
        if (xmppManager != null) {
            xmppManager.startKeepAliveTask();
        } else {
            Log.e(LOGTAG, "xmppManager is null,skip run... ");
        }
    }
}
