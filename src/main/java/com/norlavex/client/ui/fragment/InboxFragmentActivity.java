package com.norlavex.client.ui.fragment;

import android.os.Bundle;

import com.norlavex.client.R;
import com.norlavex.client.data.InboxCategory;
import com.norlavex.client.ui.SwipeBackFragmentActivity;

/**
 * The @-mention and reply inbox, opened from the message tab: an InboxFragment of category inbox.
 */
public class InboxFragmentActivity extends SwipeBackFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_inbox_container, InboxFragment.newInstance(InboxCategory.inbox))
                    .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inbox;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(InboxCategory.inbox.getDisplayName());
    }
}
