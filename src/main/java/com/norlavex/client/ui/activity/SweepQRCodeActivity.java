package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.SwipeBackFragmentActivity;

/**
 * 二维码邀请: shows the invite link handed over as "intent_sweep_generated_url", for colleagues
 * to scan or open.
 */
public class SweepQRCodeActivity extends SwipeBackFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_sweep_qrcode;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.invite_sweep);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvUrl = (TextView) findViewById(R.id.tv_sweep_qrcode_url);
        tvUrl.setText(getIntent().getStringExtra("intent_sweep_generated_url"));
    }
}
