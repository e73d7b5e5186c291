// Stand-in for the Xiaomi push SDK (not served by any registry): the app's link to the push service.
// registerPush answers as the service does: a "register" command result with a new reg id goes to the app's
// PushMessageReceiver (action com.xiaomi.mipush.RECEIVE_MESSAGE). Pausing, resuming and unregistering do
// nothing here.
package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(UUID.randomUUID().toString());
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra("command", "register").putStringArrayListExtra("command_arguments", arguments)
                .putExtra("result_code", 0L));
    }

    public static void unregisterPush(Context context) {
    }

    public static void pausePush(Context context, String category) {
    }

    public static void resumePush(Context context, String category) {
    }
}
