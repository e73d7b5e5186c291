/*
 * Receives Xiaomi push SDK callbacks. Each incoming message goes to XiaoMiPushJump together with
 * its pass-through flag. A successful register command yields a registration id, which is saved to
 * preferences and then posted as an event.
 */
package com.norlavex.client.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norlavex.client.eventbus.EventBusHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米push接收机制
 */
public class XiaoMiMessageBroadcastReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        XiaoMiPushJump.pushJump(message, message.getPassThrough());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Only a register command with result code 0 is handled; other commands and failed
        // registrations are ignored.
        if ("register".equals(command) && message.getResultCode() == 0L) {
            // The SDK returns the registration id as the first command argument.
            String mRegID = arguments.get(0);
            saveXiaoMiRegId(context, mRegID);
            EventBusHelper.post(new XiaoMiPushRegisterEvent(mRegID));
            Log.i("regId", mRegID);
        }
    }

    /**
     * 保存注册得到的 regid
     */
    public void saveXiaoMiRegId(Context context, String regid) {
        // Writes the same XIAOMI_REGISTER_ID key that SharedPushManager.setXiaoMiPushAuthUser
        // writes, so whichever call runs last decides the stored value.
        SharedPreferences sp = context.getSharedPreferences("client_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("XIAOMI_REGISTER_ID", regid);
        editor.commit();
    }


}
