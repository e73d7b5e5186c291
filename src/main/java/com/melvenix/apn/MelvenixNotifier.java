/*
 * Turns a received push into a status-bar notification whose intent opens the client's home
 * activity. notify stops early when notifications are disabled in preferences, reads the stored
 * network and company, and hands off to push2NotificationBar, which picks sound and vibration from
 * the ringer mode, sets a message count and title, packs the push fields and a gotowhere screen
 * code into jumpIntent, and posts it through NotificationUtils under one fixed id.
 * push2NotificationDialog instead starts the dialog activity and broadcasts the same fields. Both
 * rely on isClientTopActivy to see what is on screen.
 */
package com.melvenix.apn;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.norlavex.client.util.NotificationUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.apn.R;

import java.util.List;
import java.util.Random;

public class MelvenixNotifier {
    private static final String LOGTAG = LogUtil.makeLogTag(MelvenixNotifier.class);
    private static final Random random = new Random(System.currentTimeMillis());
    private Context context;
    private SharedPreferences sharedPrefs;
    /**
     * Reassigned on every getSysRingerMode call.
     */
    private AudioManager audioManager = null;
    private String pushDialogActivity = Constants.PUSH_DIALOG_ACTIVITY;
    /**
     * jumpIntent and pushNotification are overwritten by each push2NotificationBar call, so they
     * hold only the latest push.
     */
    private Intent jumpIntent = null;
    private Notification pushNotification = null;

    public MelvenixNotifier(Context context) {
        this.context = context;
        this.sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void notify(String notificationId, String apiKey, String title, String message, String uri, String target_id, String target_type, String domain_name) {
        // The preference defaults to true, so an absent key still shows the notification.
        if (!isNotificationEnabled()) {
            return;
        }
        // Absent keys read as empty strings rather than null.
        String network = sharedPrefs.getString(Constants.XMPP_NETWORK, "");
        String company = sharedPrefs.getString(Constants.XMPP_COMPANY, "");
        push2NotificationBar(title, message, 1, notificationId, apiKey, uri, target_id, target_type, domain_name, network, company);
    }

    private int getSysRingerMode() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    private int getNotificationIcon() {
        return R.drawable.notif_push_icon;
    }

    private boolean isNotificationEnabled() {
        return sharedPrefs.getBoolean(Constants.SETTINGS_NOTIFICATION_ENABLED, true);
    }

    /**
     * Sound only in normal ringer mode and vibration only in vibrate mode; silent mode gets
     * neither, and normal mode does not add vibration.
     */
    private boolean isNotificationSoundEnabled() {
        return getSysRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    private boolean isNotificationVibrateEnabled() {
        return getSysRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    private boolean isNotificationToastEnabled() {
        return sharedPrefs.getBoolean(Constants.SETTINGS_TOAST_ENABLED, false);
    }

    //----------------------------------melvenix----------------------------------
    public String getCurrentPackageName() {
        return Constants.PACKAGE_NAME;
    }

    /**
     * 推送消息到通知栏
     */
    @SuppressWarnings("deprecation")
    private void push2NotificationBar(String title, String message, int num,
                                      String notificationId, String apiKey, String uri,
                                      String target_id, String target_type, String domain_name, String network, String company) {

        String packageName = getCurrentPackageName();
        // One more than the cached count; with cacheNotiCount 2 the notification shows 3.
        int msgCount = NotificationUtils.cacheNotiCount + 1;

        String notificationTitle;
        pushNotification = new Notification(getNotificationIcon(), message, System.currentTimeMillis());
        // Lights are always on; sound and vibrate are OR-ed in below.
        pushNotification.defaults = Notification.DEFAULT_LIGHTS;
        //判断，如果当前页面不是接收推送消息的dialog，则根据系统设置进行震动或铃声
        if (!isClientTopActivy(pushDialogActivity)) {
            if (isNotificationSoundEnabled()) {
                pushNotification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (isNotificationVibrateEnabled()) {
                pushNotification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        // Assignment, not OR, so FLAG_AUTO_CANCEL is the only flag set.
        pushNotification.flags = Notification.FLAG_AUTO_CANCEL;
        //如果当前没有到推送消息的dialog，则需要自己统计推送的消息数
        if (!isClientTopActivy(pushDialogActivity)) {
            // The count is spliced into the title text only here; the other branch uses a fixed
            // title without a count.
            pushNotification.number = msgCount;
            notificationTitle = "\u4e91\u4e4b\u5bb6\u63a8\u9001\uff0c\u70b9\u51fb\u67e5\u770b\uff08\u5171" + pushNotification.number + "\u6761\u4fe1\u606f)";
        } else {
            notificationTitle = "\u4e91\u4e4b\u5bb6\u63a8\u9001\uff0c\u70b9\u51fb\u6253\u5f00\u4e3b\u754c\u9762";
        }
        jumpIntent = new Intent();
        jumpIntent.putExtra(Constants.NOTIFICATION_ID, notificationId);
        jumpIntent.putExtra(Constants.NOTIFICATION_API_KEY, apiKey);
        jumpIntent.putExtra(Constants.NOTIFICATION_TITLE, notificationTitle);
        jumpIntent.putExtra(Constants.NOTIFICATION_MESSAGE, message);
        jumpIntent.putExtra(Constants.NOTIFICATION_URI, uri);
        jumpIntent.putExtra(Constants.NOTIFICATION_TARGET_ID, target_id);
        jumpIntent.putExtra(Constants.NOTIFICATION_TARGET_TYPE, target_type);
        jumpIntent.putExtra(Constants.NOTIFICATION_DOMAIN_NAME, domain_name);
        jumpIntent.putExtra(Constants.NOTIFICATION_NETWORK, network);
        jumpIntent.putExtra(Constants.NOTIFICATION_COMPANY, company);

        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Explicit component: the home activity class inside PACKAGE_NAME, not the calling
        // package.
        jumpIntent.setComponent(new ComponentName(packageName, Constants.PUSH_OPEN_ACTIVITY));
        jumpIntent.putExtra("isTuisong", true);
        int gotowhere = 0;
        // A target screen is chosen only when the network is empty or equals the company, and the
        // domain name equals the company. For network "", company "c1", domain "c1" and type "dm",
        // gotowhere becomes 22 with threadID set; with network "n2" it stays 0.
        if ((!StringUtils.hasText(network)
                || network.equals(company))
                && StringUtils.hasText(domain_name)
                && domain_name.equals(company)
                ) {
            //gotowhere 跳转到homeactivity特定的某个界面
            if ("dm".equals(target_type)) {
                gotowhere = 22;
                jumpIntent.putExtra("threadID", target_id);
            } else if ("mentions".equals(target_type)) {
                gotowhere = 20;
                jumpIntent.putExtra("ID", target_id);
            } else if ("no".equals(target_type)) {
                //工作圈新通告
                gotowhere = 21;
                jumpIntent.putExtra("ID", target_id);
            } else if ("comments".equals(target_type)) {
                gotowhere = 20;//@过来的评论与@回复也统一到@标签
                jumpIntent.putExtra("ID", target_id);
            } else if ("todo".equals(target_type)) {
                gotowhere = 15;
            }
        }
        // Always put, so 0 reaches the activity when no branch matched or the type is unknown.
        jumpIntent.putExtra("gotowhere", gotowhere);
        // Cancel and send use the same notification4push_id, so each push goes out under that one
        // id after the previous one is cancelled.
        NotificationUtils.cancelNotification(context, NotificationUtils.notification4push_id);
        NotificationUtils.sendActivityNotification(context,
                NotificationUtils.notification4push_id, pushNotification,
                jumpIntent, notificationTitle, message);
    }


    //----------------------------------melvenix----------------------------------
    //推送消息出现dialog
    private void push2NotificationDialog(String title, String message, int num, String notificationId, String apiKey, String uri, String target_id, String target_type, String domain_name, String network, String company) {
        // Same foreground test as push2NotificationBar: the dialog is started only when the client
        // is in the background or the dialog is already on top.
        if (!isClientTopActivy(pushDialogActivity)) {
            Intent intent = new Intent(Constants.PUSH_DIALOG_ACTION);
            intent.putExtra(Constants.NOTIFICATION_ID, notificationId);
            intent.putExtra(Constants.NOTIFICATION_API_KEY, apiKey);
            intent.putExtra(Constants.NOTIFICATION_TITLE, title);
            intent.putExtra(Constants.NOTIFICATION_MESSAGE, message);
            intent.putExtra(Constants.NOTIFICATION_URI, uri);
            intent.putExtra(Constants.NOTIFICATION_TARGET_ID, target_id);
            intent.putExtra(Constants.NOTIFICATION_TARGET_TYPE, target_type);
            intent.putExtra(Constants.NOTIFICATION_DOMAIN_NAME, domain_name);
            intent.putExtra(Constants.NOTIFICATION_NETWORK, network);
            intent.putExtra(Constants.NOTIFICATION_COMPANY, company);
            //弹出页面flag
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            //同步更新dialog ui参数
            Intent intentBC = new Intent();
            intentBC.putExtra(Constants.NOTIFICATION_MESSAGE, message);
            intentBC.putExtra(Constants.NOTIFICATION_TARGET_ID, target_id);
            intentBC.putExtra(Constants.NOTIFICATION_TARGET_TYPE, target_type);
            intentBC.putExtra(Constants.NOTIFICATION_DOMAIN_NAME, domain_name);
            intentBC.putExtra(Constants.NOTIFICATION_COMPANY, company);
            intentBC.putExtra(Constants.NOTIFICATION_NETWORK, network);
            intentBC.setAction(Constants.ACTION_PUSH_DIALOG_BROADCAST);
            // The broadcast follows startActivity and carries only the message, target, domain,
            // company and network fields, not the id, API key, title or URI.
            context.sendBroadcast(intentBC);


        }
    }

    /**
     * 判断clientv3是否处于前台，并且当前top activity不是 notIncludeActivity
     *
     * @param notIncludeActivity
     * @return
     */
    public boolean isClientTopActivy(String notIncludeActivity) {
        try {

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the topmost task is requested.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            if (runningTaskInfos != null) {
                // An empty list makes get(0) throw, which the catch turns into false, as with any
                // other failure.
                String currTopActivity = runningTaskInfos.get(0).topActivity.getClassName();
                // The package match is a prefix test, so any package beginning with PACKAGE_NAME
                // counts as the client.
                return runningTaskInfos.get(0).topActivity.getPackageName().startsWith(getCurrentPackageName()) &&
                        !currTopActivity.equals(notIncludeActivity);
            }
        } catch (Exception ex) {

            Log.e(LOGTAG, "", ex);
        }
        return false;
    }
}
