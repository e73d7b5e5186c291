/*
 * Fills the FrameActivity shell with a GroupOperatorLayout, hands it the top view, and adds it to
 * the content container after base setup.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;

import com.norlavex.client.ui.layout.GroupOperatorLayout;

public class GroupOperatorActivity extends FrameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentLayout = new GroupOperatorLayout(this);
        contentLayout.initTopView(topView);
        layoutContent.addView(contentLayout);
    }
}
