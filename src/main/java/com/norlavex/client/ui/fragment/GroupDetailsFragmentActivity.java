/*
 * Hosts GroupDetailsFragment for one group passed in the intent extras under
 * GroupDetailsFragment.INTENT_GROUP_KEY. onCreate notes whether state is being restored and sets
 * the title from the group name. It adds the fragment only on a fresh start. The activity listens
 * on the event bus from onResume to onDestroy, so a QuitGroupEvent closes it.
 */
package com.norlavex.client.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.domain.Group;
import com.norlavex.client.event.QuitGroupEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.VerifyTools;

public class GroupDetailsFragmentActivity extends SwipeBackFragmentActivity {


    private boolean mRestored;

    public GroupDetailsFragmentActivity() {
    }

    /**
     * Puts the group in a bundle under the shared key and opens this activity without finishing
     * the caller.
     */
    public static void startGroupDetailActivity(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(GroupDetailsFragment.INTENT_GROUP_KEY, group);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(context, GroupDetailsFragmentActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestored = savedInstanceState != null;
        initDataViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check prevents a second registration when onResume runs again.
        if (!EventBusHelper.isRegister(this)) {
            EventBusHelper.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
    }

    private void initDataViews() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle == null) {
            // Without extras there is no group to show, so the activity closes.
            finish();
        } else {
            Group mGroup = (Group) mBundle.getSerializable(GroupDetailsFragment.INTENT_GROUP_KEY);
            mTitleBar.setTopTitle(VerifyTools.isEmpty(mGroup.getName()) ? "" : mGroup.getName());
            // After recreation the fragment manager restores the fragment added earlier, so adding
            // another here would show two.
            if (mRestored) {
                return;
            }
            GroupDetailsFragment fragment = new GroupDetailsFragment();
            fragment.setArguments(mBundle);
            fragment.onShowInParentActivity(this);
            addAndShowFragment(fragment, R.id.ll_group_details);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * Leaving the group closes the details screen.
     */
    public void onEvent(QuitGroupEvent quitGroupEvent) {
        finish();
    }

}
