package com.norlavex.client.ui.activity;

import com.norlavex.client.R;
import com.norlavex.client.ui.SwipeBackFragmentActivity;

/**
 * 扫描二维码: the QR-scan screen. The camera preview is a device part, so the screen holds the
 * title and the hint of where the code goes.
 */
public class CaptureActivity extends SwipeBackFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_capture;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.home_capture_title);
    }
}
