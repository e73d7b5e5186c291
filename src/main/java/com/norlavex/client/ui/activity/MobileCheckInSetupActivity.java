package com.norlavex.client.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norlavex.client.R;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.service.SignRemind_Receiver;
import com.norlavex.client.ui.SwipeBackFragmentActivity;

import java.util.Calendar;

/**
 * Check-in reminder settings: the check-in and check-out reminders (on/off and "HH:mm" time, in
 * the UserPrefs ms_* keys) and the reminder days. While a reminder is on, SignRemind_Receiver is
 * woken every minute and matches the time itself.
 */
public class MobileCheckInSetupActivity extends SwipeBackFragmentActivity {

    private static final long REMIND_CHECK_INTERVAL = 60 * 1000;

    private TextView tvStartworkTime;
    private TextView tvEndworkTime;
    private ImageView ivStartworkSwitch;
    private ImageView ivEndworkSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvStartworkTime = (TextView) findViewById(R.id.tv_startwork_time);
        tvEndworkTime = (TextView) findViewById(R.id.tv_endwork_time);
        ivStartworkSwitch = (ImageView) findViewById(R.id.iv_startwork_switch);
        ivEndworkSwitch = (ImageView) findViewById(R.id.iv_endwork_switch);
        ((TextView) findViewById(R.id.tv_remind_days)).setText(UserPrefs.ms_getDaysDetail());
        showSettings();

        ivStartworkSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPrefs.ms_setStartworkOn(!UserPrefs.ms_isStartworkOn());
                onSettingsChanged();
            }
        });
        ivEndworkSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPrefs.ms_setEndworkOn(!UserPrefs.ms_isEndworkOn());
                onSettingsChanged();
            }
        });
        findViewById(R.id.rl_startwork_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(true, UserPrefs.ms_getStartworkTime());
            }
        });
        findViewById(R.id.rl_endwork_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(false, UserPrefs.ms_getEndworkTime());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_checkin_setup;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.mobile_setting);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    private void showSettings() {
        tvStartworkTime.setText(UserPrefs.ms_getStartworkTime());
        tvEndworkTime.setText(UserPrefs.ms_getEndworkTime());
        ivStartworkSwitch.setImageResource(UserPrefs.ms_isStartworkOn()
                ? R.drawable.sign_switch_on_normal : R.drawable.sign_switch_off_normal);
        ivEndworkSwitch.setImageResource(UserPrefs.ms_isEndworkOn()
                ? R.drawable.sign_switch_on_normal : R.drawable.sign_switch_off_normal);
    }

    /**
     * time is the stored "HH:mm"; the picked time is stored in the same zero-padded form.
     */
    private void pickTime(final boolean startWork, String time) {
        String[] parts = time.split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String picked = String.format("%02d:%02d", hourOfDay, minute);
                if (startWork) {
                    UserPrefs.ms_setStartworkTime(picked);
                } else {
                    UserPrefs.ms_setEndworkTime(picked);
                }
                onSettingsChanged();
            }
        }, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), true).show();
    }

    private void onSettingsChanged() {
        showSettings();
        if (UserPrefs.ms_isStartworkOn() || UserPrefs.ms_isEndworkOn()) {
            // Same request code and intent as SignRemind_Receiver.stopSignReminder, which cancels it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, SignRemind_Receiver.class), PendingIntent.FLAG_IMMUTABLE);
            Calendar next = Calendar.getInstance();
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            next.add(Calendar.MINUTE, 1);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                    REMIND_CHECK_INTERVAL, pendingIntent);
        } else {
            SignRemind_Receiver.stopSignReminder(this);
        }
    }
}
