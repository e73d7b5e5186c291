/*
 * Hosts a three-tab pager holding the company status timeline, the company topics and the bulletin
 * timeline, with IndicatorTopView showing the tabs. onCreate injects the views through ButterKnife
 * before initViewsValue, because building the pager uses mViewPager and indicatorTopView. Clicking
 * the title asks the current fragment to run onShowRepeat, but only on tabs 0 and 2. The popup
 * window is created on first use by showPopupWindow and recycled in onDestroy.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDIndicatorFragmentActivity;
import com.norlavex.client.ui.baseadapter.FragmentArrayPagerAdapter;
import com.norlavex.client.ui.fragment.CompanyTopicFragment;
import com.norlavex.client.ui.fragment.TimeLineFragment;
import com.norlavex.client.ui.view.IndicatorTopView;
import com.norlavex.client.ui.view.custompopupwindow.HomeOperationPopupWindow;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CompanyHomeActivity extends KDIndicatorFragmentActivity {

    /**
     * The Constant INTENT_IS_FIRST_REFRESH.
     */
    public static final String INTENT_IS_FIRST_REFRESH = "intent_is_first_refresh";

    /**
     * The is first in refresh.
     */
    private boolean isFirstInRefresh;
    @InjectView(R.id.rl_top_tab)
    protected IndicatorTopView indicatorTopView;
    @InjectView(R.id.rl_company_home_main)
    protected RelativeLayout rlCompanyHomeMain;
    @InjectView(R.id.vp_pager)
    protected ViewPager mViewPager;

    private HomeOperationPopupWindow popupWindow;
    private FragmentArrayPagerAdapter mAdapter;

    /**
     * Tab titles in page order; the length sets how many fragments are built and the offscreen
     * limit, and it matches the three cases in initViewPagerFragments and the 3 from
     * getTabViewCount.
     */
    private final int[] PAGE_TITLE = {R.string.common_title_status,
            R.string.common_title_topic, R.string.common_title_notice};

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        initViewsValue();
        initViewsEvent();
    }

    @Override
    public void onDestroy() {
        if(popupWindow!=null){
            popupWindow.recycle();
        }
        // Clears the pager's child views before the base class tears down.
        mViewPager.removeAllViews();
        super.onDestroy();
    }

    @Override
    protected int getTabViewCount() {
        return 3;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_home;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("公司大厅");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                int currentPosition = mViewPager.getCurrentItem();
                // Positions match the order the fragments were added, so tab 1 (topics) is skipped
                // here.
                if (currentPosition == 0 || currentPosition == 2) {
                    mAdapter.getItem(currentPosition).onShowRepeat(CompanyHomeActivity.this);
                }
            }
        });

    }


    private void initViewsValue() {
        isFirstInRefresh = getIntent().getBooleanExtra(INTENT_IS_FIRST_REFRESH, false);

        initViewPagerFragments();
    }

    private void initViewPagerFragments() {
        mAdapter = new FragmentArrayPagerAdapter(getSupportFragmentManager());
        mAdapter.setPageTitle(PAGE_TITLE);
        for (int i = 0; i < PAGE_TITLE.length; i++) {
            KDBaseFragment fragment = null;
            switch (i) {
                // Only the status timeline takes the refresh flag from the intent; the bulletin
                // timeline always passes true in that argument.
                case 0:
                    fragment = TimeLineFragment.newInstance(
                            StatusCategory.companyTimeline, isFirstInRefresh, true, false);
                    break;
                case 1:
                    fragment = new CompanyTopicFragment();
                    break;
                case 2:
                    fragment = TimeLineFragment.newInstance(
                            StatusCategory.bulletinTimeline, true, false, false);
                    break;

                default:
                    break;
            }
            mAdapter.add(fragment);
        }

        // A limit of 3 - 1 = 2 keeps all three fragments alive while the user switches tabs.
        mViewPager.setOffscreenPageLimit(PAGE_TITLE.length - 1);
        mViewPager.setAdapter(mAdapter);
        // The indicator is attached after setAdapter, so it sees the adapter's page titles.
        indicatorTopView.setViewPager(mViewPager);
    }


    private void initViewsEvent() {
        // The anonymous listener overrides nothing, so only IndicatorPageChangedListener's own
        // behaviour applies.
        indicatorTopView.addOnPageChangeListener(new IndicatorPageChangedListener() {
        });
    }

    public void onLongClickResponse() {
    }

    /**
     * The popup is built once, reused on later calls and anchored on the main layout.
     */
    public void showPopupWindow() {
        if(popupWindow == null) {
            popupWindow = new HomeOperationPopupWindow(this);
        }
        popupWindow.show(rlCompanyHomeMain);
    }
}
