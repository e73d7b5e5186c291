package com.norlavex.client.ui;

import android.os.Bundle;
import android.view.View;

/**
 * MelveNixFragmentActivity (title bar in the action bar, set up before the subclass sets its
 * content) with the swipe-to-finish of SwipeBackFragmentActivity. The left button goes back.
 */
public class SwipeBackActivity extends MelveNixFragmentActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Subclasses set their content after super.onCreate, so the window is wrapped here.
        SwipeBackFragmentActivity.attachSwipeLayout(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
