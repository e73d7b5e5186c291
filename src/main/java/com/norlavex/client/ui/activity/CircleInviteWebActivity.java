/*
 * Screen for bulk inviting by Excel sheet; it only supplies the layout and a title bar with the
 * right button hidden, and SwipeBackFragmentActivity provides the rest.
 */
package com.norlavex.client.ui.activity;

import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.ui.SwipeBackFragmentActivity;

/**
 * Excel 表批量邀请
 */
public class CircleInviteWebActivity extends SwipeBackFragmentActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_invite_web_style;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("Excel批量邀请");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }
}
