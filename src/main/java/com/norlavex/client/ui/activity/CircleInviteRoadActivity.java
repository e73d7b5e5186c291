/*
 * Hosts the invite step after a team is created: a tabbed ViewPager with a contact invite page and
 * CircleInviteOtherFragment, both built for the team passed in the intent. The title bar's skip
 * button and a successful phone-invite result both end in jumpInvite. jumpInvite closes the join
 * flow through a CloseActivityEvent, then either starts the home screen with the new team or tells
 * an existing home screen to switch to it.
 */
package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.event.CloseActivityEvent;
import com.norlavex.client.event.SwitchCircleEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDIndicatorFragmentActivity;
import com.norlavex.client.ui.baseadapter.FragmentArrayPagerAdapter;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.InviteContactFragment;
import com.norlavex.client.ui.view.IndicatorTopView;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 团队邀请路径
 */
public class CircleInviteRoadActivity extends KDIndicatorFragmentActivity {


    /**
     * Request code that CircleInviteOtherFragment passes when it opens the phone invite screen;
     * onActivityResult matches on it.
     */
    public static final int REQUEST_CODE_CONTACT_INVITE = 0X8;
    private NetworkCircle mNetwork; // 创建成功的团队

    @InjectView(R.id.rl_top_tab)
    protected IndicatorTopView indicatorTopView;

    @InjectView(R.id.vp_invite)
    ViewPager vpInvites;

    /**
     * One title per page, in adapter order; its length also sets the offscreen page limit.
     */
    private final int[] PAGE_TITLE = new int[]{R.string.contact_register, R.string.other_way_register};

    private FragmentArrayPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        // Precondition: the intent must carry the team, since its id is read on the next line
        // without a null check.
        mNetwork = (NetworkCircle) getIntent().getSerializableExtra(
                "intent_create_success_circle");
        KDBaseFragment contactFragment = InviteContactFragment
                .newInstance(mNetwork.getId());
        KDBaseFragment otherFragment = new CircleInviteOtherFragment();
        Bundle bundle=new Bundle();
        // The other-ways page gets the team through its arguments, under the same key it reads
        // back in initViewsValue.
        bundle.putSerializable("intent_create_success_circle",mNetwork);
        otherFragment.setArguments(bundle);
        adapter = new FragmentArrayPagerAdapter(getSupportFragmentManager());
        adapter.add(contactFragment);
        adapter.add(otherFragment);
        adapter.setPageTitle(PAGE_TITLE);
        vpInvites.setAdapter(adapter);
        // With two titles the limit is 1, so neither page is destroyed when the user swipes
        // between them.
        vpInvites.setOffscreenPageLimit(PAGE_TITLE.length - 1);
        indicatorTopView.setViewPager(vpInvites);
        indicatorTopView
                .addOnPageChangeListener(new IndicatorPageChangedListener() {
                });
    }

    @Override
    protected int getTabViewCount() {
        // Must match the number of pages added in onCreate.
        return 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_v6;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setLeftBtnText("取消");
        mTitleBar.setTopTitle("邀请");
        // The right button skips inviting; no listener is set here for the left 取消 button.
        mTitleBar.setRightBtnText("跳过");
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                jumpInvite();
            }
        });
    }

    /**
     * 跳过邀请，进入主界面
     */
    private void jumpInvite() {
        // Shared exit for the skip button and for a finished phone invite.
        TrackUtil.traceEvent(this, TrackUtil.NETWORKMODULE_INVITE_QUIT);
        // Posted first so that CircleJoinRoadActivity, which finishes on this event, is cleared
        // before the home screen is reached.
        EventBusHelper.post(new CloseActivityEvent());
        // A null static home instance means there is no home screen to switch, so one is started
        // with the new team; otherwise the existing one is told to switch and this activity
        // finishes.
        if (HomeFragmentActivity.mHomeFragmentActivity == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("intent_current_network_new", mNetwork);
            ActivityIntentTools.gotoActivityWithBundle(CircleInviteRoadActivity.this, HomeFragmentActivity.class, bundle);
        } else {
            EventBusHelper.post(new SwitchCircleEvent(mNetwork));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CONTACT_INVITE:
                // Any other result code, such as a cancel, leaves the user on this screen.
                if (resultCode == Activity.RESULT_OK) {
                    jumpInvite();
                }
                break;
            default:
                break;
        }
    }
}
