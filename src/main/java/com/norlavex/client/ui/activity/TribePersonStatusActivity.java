/*
 * Shows a user's timeline in settings-info mode inside a container, with the user's name as the
 * screen title. initTitleBar reads the User from the USER_INFO extra, and onCreate passes the user
 * field to the fragment under the key "User".
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.domain.User;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.fragment.UserInfoTimelineFragment;

public class TribePersonStatusActivity extends SwipeBackFragmentActivity {

    private User user;
    /**
     * Callers put the User under this key; initTitleBar needs both the extras bundle and this
     * entry, because it calls getName on the result.
     */
    public static final String USER_INFO = "USER_INFO";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tribe_person_status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putSerializable("User", user);
        // This selects the settings-info variant of the timeline fragment.
        bundle.putInt("Type", UserInfoTimelineFragment.USER_TIMELINE_TYPE_SETTING_INFO);
        UserInfoTimelineFragment userInfoTimelineFragment = new UserInfoTimelineFragment();
        userInfoTimelineFragment.setArguments(bundle);
        // The fragment is added without a back stack entry, so Back closes the activity rather
        // than removing the fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_tribe_person, userInfoTimelineFragment).commit();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        user = (User) getIntent().getExtras().get(USER_INFO);
        mTitleBar.setTopTitle(user.getName());
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }
}
