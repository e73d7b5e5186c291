package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlavex.client.R;

/**
 * Opened by SignRemind_Receiver at the reminder time: says it is time to check in (extra
 * TIME_TO_SIGN "isStartworkTime") or out ("isEndworkTime"), and offers the check-in screen.
 */
public class MobileSignReminderDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_sign_reminder);
        boolean startWork = "isStartworkTime".equals(getIntent().getStringExtra("TIME_TO_SIGN"));
        ((TextView) findViewById(R.id.tv_sign_reminder)).setText(startWork
                ? R.string.mobileSign_startWork_hint : R.string.mobileSign_endWork_hint);

        findViewById(R.id.btn_sign_reminder_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MobileSignReminderDialog.this, MobileCheckInActivity.class));
                finish();
            }
        });
        findViewById(R.id.btn_sign_reminder_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
