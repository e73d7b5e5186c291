/*
 * On each broadcast, checks whether the current hour and minute equal a saved start-work or
 * end-work reminder time on a selected weekday, and whether at least two hours separate now from
 * the last recorded sign time. When both hold, it opens the sign reminder dialog and posts a sound
 * notification that leads to the home screen. All settings and the last sign time are read from
 * UserPrefs. stopSignReminder cancels an alarm whose PendingIntent matches one targeting this
 * receiver with request code 0.
 */
package com.norlavex.client.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlavex.client.R;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.ui.activity.MobileSignReminderDialog;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;

import java.util.Calendar;

public class SignRemind_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar currectTime = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and remindDays is matched by
        // substring, so a stored "23456" makes Monday to Friday match.
        String currentDayNumber = String.valueOf(currectTime.get(Calendar.DAY_OF_WEEK));
        int hour = currectTime.get(Calendar.HOUR_OF_DAY);
        int minute = currectTime.get(Calendar.MINUTE);
        currectTime.get(Calendar.SECOND);

        long currentTimeMillis = currectTime.getTimeInMillis();
        long lastSignTime = UserPrefs.ms_getLastSignTime();
        // The absolute difference means a last sign time in the future is also measured by
        // distance. Example: last sign 08:00, now 09:30 gives 5,400,000 ms, minus 7,200,000 is
        // negative, so no reminder.
        long intervalTime = Math.abs(lastSignTime - currentTimeMillis);
        long overTwoHours = intervalTime - 2*1000*60*60;

        boolean isInTwoHour = true;

        // An interval of exactly two hours gives zero and already counts as over two hours.
        if (overTwoHours>=0) {
            //超出两个小时
            isInTwoHour = false;
        }

        // Saved reminder times must use the same zero-padded "HH:mm" form, because they are
        // compared with equals.
        String currentTime = formatTime(hour,minute);
        String remindDays = UserPrefs.ms_getDaysNumber();
        String startworkRemindTime = UserPrefs.ms_getStartworkTime();
        String endtworkRemindTime = UserPrefs.ms_getEndworkTime();

        boolean startWork_on = UserPrefs.ms_isStartworkOn();
        boolean endWork_on = UserPrefs.ms_isEndworkOn();

        // Both flags can be set when the start and end times are equal; both blocks then run.
        boolean flag_start = false;
        boolean flag_end = false;

        // 上班时间的闹钟响了
        if (!isInTwoHour&&startWork_on && (currentTime != null && startworkRemindTime != null)
                && currentTime.equals(startworkRemindTime)
                && (remindDays != null && remindDays.contains(currentDayNumber))) {
            flag_start = true;
        }

        // 下班时间的闹钟响了
        if (!isInTwoHour&&endWork_on && (currentTime != null && endtworkRemindTime != null)
                && currentTime.equals(endtworkRemindTime)
                && (remindDays != null && remindDays.contains(currentDayNumber))) {
            flag_end = true;
        }

        if (flag_start) {
            // 启动alertDialog提醒签到
            Intent reminderIntent = new Intent(context, MobileSignReminderDialog.class);
            // The extra tells the dialog whether to prompt for signing in or signing out.
            reminderIntent.putExtra("TIME_TO_SIGN", "isStartworkTime");
            // NEW_TASK is needed because a receiver's context is not an activity.
            reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(reminderIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notification_intent = new Intent(context, HomeFragmentActivity.class);
            notification_intent.putExtra("NOTIFICATION_TARGET_TYPE", "MS");
            notification_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With flags 0, an existing PendingIntent for the same request code and an equal
            // intent is reused.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 4403, notification_intent,
                    0);

            Notification notification = new Notification();
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.icon = R.drawable.notif_push_icon;
            notification.tickerText = context.getText(R.string.app_name) + "-移动签到";
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.setLatestEventInfo(context, context.getText(R.string.app_name)+"-移动签到"
                    , context.getResources().getString(R.string.mobileSign_startWork_hint), pendingIntent);
            // Id 4403 is shared with the end-work block, so a later post replaces the earlier
            // notification.
            notificationManager.notify(4403, notification);
        }

        // Mirrors the start block; only the dialog extra and the hint text differ.
        if (flag_end) {
            // 启动alertDialog提醒签退
            Intent reminderIntent = new Intent(context, MobileSignReminderDialog.class);
            reminderIntent.putExtra("TIME_TO_SIGN", "isEndworkTime");
            reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(reminderIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notification_intent = new Intent(context, HomeFragmentActivity.class);
            notification_intent.putExtra("NOTIFICATION_TARGET_TYPE", "MS");
            notification_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 4403, notification_intent,
                    0);

            Notification notification = new Notification();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.icon = R.drawable.notif_push_icon;
            notification.tickerText = context.getText(R.string.app_name) + "-移动签到";
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.setLatestEventInfo(context, context.getText(R.string.app_name)+"-移动签到"
                    , context.getResources().getString(R.string.mobileSign_endWork_hint), pendingIntent);
            notificationManager.notify(4403, notification);
        }

    }

    /**
     * Pads each part to two digits: hour 8, minute 5 gives "08:05"; 17 and 30 give "17:30".
     */
    private String formatTime(int hour, int minute) {
        String _hour, _minute;
        if (hour < 10) {
            _hour = "0" + hour;
        } else {
            _hour = String.valueOf(hour);
        }
        if (minute < 10) {
            _minute = "0" + minute;
        } else {
            _minute = String.valueOf(minute);
        }
        return _hour + ":" + _minute;
    }

    /**
     * 停止签到提醒
     */
    public static void stopSignReminder(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SignRemind_Receiver.class);
        // Request code 0 and an intent for this receiver must match how the alarm was scheduled,
        // or cancel finds nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, 0);
        alarmManager.cancel(pendingIntent);
    }

}
