/*
 * Shows the member list of a group known only by the last path segment of the launching intent's
 * data URI. onCreate builds a bare Group with that id and an empty name, passes it with an AtAll
 * flag of true to a GroupColleagueFragment, and adds that fragment into the content container.
 * initTitleBar sets the member title and hides the right button.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.domain.Group;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.fragment.GroupColleagueFragment;
import com.norlavex.client.ui.fragment.GroupDetailsFragment;
import com.norlavex.client.ui.view.TitleBar;

public class GroupMembersActivity extends SwipeBackFragmentActivity {

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a data URI; a path whose last segment is 42 gives the id 42.
        groupId = getIntent().getData().getLastPathSegment();
        KDBaseFragment fragment = new GroupColleagueFragment();
        Bundle bundle = new Bundle();
        Group group = new Group();
        group.setId(groupId);
        group.setName("");
        bundle.putSerializable(GroupDetailsFragment.INTENT_GROUP_KEY, group);
        bundle.putBoolean("AtAll", true);
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.ll_group_members_content, fragment, "").commit();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_members;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        TitleBar titleBar = getTitleBar();
        titleBar.setTopTitle(R.string.group_home_title_member);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }
}
