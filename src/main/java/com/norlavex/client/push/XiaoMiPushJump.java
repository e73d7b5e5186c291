/*
 * Turns a received Xiaomi push message into navigation. pushJump parses the SDK message into a
 * XiaoMiMessage, and on success pushJump2Target builds an intent for the activity named by the
 * message's jumpTarget, carrying the network id, the jump type and a timestamp. A pass-through
 * value of 0 fires that intent at once, and 1 posts it as a notification. switch2AppointedNetwork
 * is a separate helper that looks up a stored network circle and opens SwitchNetworkActivity for
 * it.
 */
package com.norlavex.client.push;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.NetworkCircleDaoHelper;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.XiaoMiMessage;
import com.norlavex.client.ui.activity.SwitchNetworkActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.NotificationUtils;
import com.norlavex.client.util.VerifyTools;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Date;

/**
 * 小米推送消息的跳转
 */
public class XiaoMiPushJump {

    /**
     * 跳转类型：首页
     */
    public static final int XIAOMI_JUMP_TYPE_HOME = 0;

    /**
     * 跳转类型：@我
     */
    public static final int XIAOMI_JUMP_TYPE_MENTIONS = 1;

    /**
     * 跳转类型：评论
     */
    public static final int XIAOMI_JUMP_TYPE_COMMENTS = 2;

    /**
     * 跳转类型：待办
     */
    public static final int XIAOMI_JUMP_TYPE_TODO = 3;

    /**
     * 跳转类型：私密微博
     */
    public static final int XIAOMI_JUMP_TYPE_PRIVATE_STATUS = 4;

    /**
     * 跳转类型：微博
     */
    public static final int XIAOMI_JUMP_TYPE_STATUS = 5;

    /**
     * 跳转类型：DM
     */
    public static final int XIAOMI_JUMP_TYPE_DM = 6;

    /**
     * 跳转类型：任务
     */
    public static final int XIAOMI_JUMP_TYPE_TI = 7;

    public static void pushJump(MiPushMessage message,int passThrough) {
        XiaoMiMessage xiaoMiMessage = XiaoMiMessage.parseMiPushMessage(message);
        // A message that XiaoMiMessage cannot parse is dropped without any action.
        if (xiaoMiMessage != null) {
            pushJump2Target(xiaoMiMessage, passThrough);
        }
    }

    /**
     * 跳转
     *
     * @param realMessage
     * @param passThrough passThrough类别：0 直接打开页面，1 发送通知
     */
    public static void pushJump2Target(XiaoMiMessage realMessage, int passThrough) {
        String notiTitle = realMessage.title;
        String notiContent = realMessage.content;
        // Built for both branches, but only used when passThrough is 1.
        Notification notification = new Notification(R.drawable.app_icon,
                notiTitle, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent jumpIntent = new Intent();
        jumpIntent.putExtra("upgrade_call_time", new Date().getTime());
        jumpIntent.putExtra("network_id", realMessage.networkId);
        jumpIntent.putExtra("jump", realMessage.type);
        // NEW_TASK is needed because the intent is launched from the application context rather
        // than from an Activity.
        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The target class name comes from the message and is resolved inside this app's own
        // package.
        jumpIntent.setComponent(new ComponentName(AndroidUtils.appCtx()
                .getPackageName(), realMessage.jumpTarget));

        // A passThrough value other than 0 or 1 does nothing.
        if (passThrough == XiaoMiPushClient.XIAOMI_PASS_NOTIFY) {
            PendingIntent startIntent = PendingIntent.getActivity(
                    AndroidUtils.appCtx(), 0, jumpIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                // Sending starts the activity at once. Request code 0 with FLAG_UPDATE_CURRENT
                // makes later messages reuse one PendingIntent, updated with the newest extras.
                startIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else if (XiaoMiPushClient.XIAOMI_PASS_THROUGH == passThrough) {
            // 通知ID在5个之间循环使用
            NotificationUtils.sendActivityNotification(AndroidUtils.appCtx(),
                    MelvenixConfiguration.notification_ID_FOR_MSG
                            + MelvenixConfiguration.notification_count
                            % 5,
                    notification, jumpIntent, notiTitle, notiContent);
            // Reducing before incrementing keeps the counter between 1 and 5: count 4 gives offset
            // 4 and becomes 5, and count 5 gives offset 0 and becomes 1.
            MelvenixConfiguration.notification_count %= 5;
            MelvenixConfiguration.notification_count += 1;
        }
    }

    /**
     * 切换到指定的network
     */
    public static void switch2AppointedNetwork(Activity act, String networkId, Bundle bundle) {
        // 通过网络Id，查询出网络信息
        if (VerifyTools.isEmpty(networkId)) {
            // An empty network id returns before any lookup or navigation.
            return;
        }
        NetworkCircleDaoHelper mNetworkCircleDB = new NetworkCircleDaoHelper(
                "");
        NetworkCircle mNetworkCircle = mNetworkCircleDB.query(networkId);
        // If no circle is stored for the id, nothing happens.
        if (null != mNetworkCircle) {
            // A missing bundle is replaced with a new one so the network extras can still be
            // attached.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable("NETWORK_ID", networkId);
            bundle.putSerializable("NETWORK", mNetworkCircle);
            // The current network circle in RuntimeConfig is cleared before the switch activity
            // starts.
            RuntimeConfig.setNwCircle(null);
            Intent intent;
            intent = new Intent(act, SwitchNetworkActivity.class);
            intent.putExtras(bundle);
            act.startActivity(intent);
            // The calling activity is finished unless it is the home activity, and
            // HomeFragmentActivity.finishSelf is called in both cases.
            if (!(act instanceof HomeFragmentActivity)) {

                act.finish();
            }
            HomeFragmentActivity.finishSelf();
        }
    }
}
