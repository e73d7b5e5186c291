/*
 * Two-tab invite screen: a pager holds a contact invite fragment and an other-ways fragment,
 * titled from PAGE_TITLE, with a top indicator tied to that pager. Switching pages hides the soft
 * keyboard. Each time the screen is created it logs one tracking event.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.ui.KDIndicatorFragmentActivity;
import com.norlavex.client.ui.baseadapter.FragmentArrayPagerAdapter;
import com.norlavex.client.ui.fragment.InviteContactFragment;
import com.norlavex.client.ui.fragment.InviteOtherFragment;
import com.norlavex.client.ui.view.IndicatorTopView;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.TrackUtil;

/**
 * 邀请联系人界面
 *
 */
public class InviteV6Activity extends KDIndicatorFragmentActivity {

    /**
     * The order lines up with the add calls in onCreate: contact fragment first, then the
     * other-ways fragment.
     */
    private final int[] PAGE_TITLE = {R.string.contact_register, R.string.other_way_register};
    @InjectView(R.id.vp_invite)
    ViewPager vpInvites;
    @InjectView(R.id.rl_top_tab)
    protected IndicatorTopView indicatorTopView;
    private FragmentArrayPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        adapter = new FragmentArrayPagerAdapter(getSupportFragmentManager());
        adapter.add(InviteContactFragment.newInstance());
        adapter.add(new InviteOtherFragment());
        adapter.setPageTitle(PAGE_TITLE);

        vpInvites.setAdapter(adapter);
        // With two titles the limit is 1, so the page next to the current one stays created and
        // neither fragment is torn down while swiping.
        vpInvites.setOffscreenPageLimit(PAGE_TITLE.length - 1);

        indicatorTopView.setViewPager(vpInvites);
        indicatorTopView.addOnPageChangeListener(
                new IndicatorPageChangedListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Calling super first keeps the base listener's page handling before the
                        // keyboard is hidden.
                        super.onPageSelected(position);
                        DeviceTool.hideInputManager(InviteV6Activity.this);
                    }
                });

        TrackUtil.traceEvent(this, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_TAP_INVITE);
    }

    /**
     * 获取tab数量
     */
    @Override
    protected int getTabViewCount() {
        // Fixed at 2 to match the two fragments and two titles set up in onCreate.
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
        mTitleBar.setTopTitle(R.string.add_partner);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }
}
