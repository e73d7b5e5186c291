/*
 * Hosts a three-page pager for one NetworkCircle and points the shared HTTP network at that
 * circle's sub domain while this screen is in use. gotoWeixinTribeActivity stops the unread
 * service, switches the network and starts this activity with the circle as an extra. onCreate
 * reads the extra and builds the pages, and onResume switches the network again. finish restarts
 * the unread service and restores the home network from RuntimeConfig. The pages and the invite
 * button are only set up when the extra is present.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.service.GetUnreadService;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDIndicatorFragmentActivity;
import com.norlavex.client.ui.baseadapter.FragmentArrayPagerAdapter;
import com.norlavex.client.ui.fragment.CompanyTopicFragment;
import com.norlavex.client.ui.fragment.TimeLineFragment;
import com.norlavex.client.ui.fragment.WeixinColleagueFragment;
import com.norlavex.client.ui.view.IndicatorTopView;
import com.norlavex.client.ui.view.custompopupwindow.HomeOperationPopupWindow;
import com.norlavex.client.util.ActivityIntentTools;

	public class WeixinTribeActivity extends KDIndicatorFragmentActivity {

	/**
	 * A boolean extra that defaults to false and is passed to the timeline page as its second
	 * argument.
	 */
	public static final String TIMELINE_IFNEEDREFRESH = "INTENT_IS_FIRST_REFRESH";
	
	private NetworkCircle mNetworkCircle;
	private boolean isFirstInRefresh;

	private FragmentArrayPagerAdapter mAdapter;
	private HomeOperationPopupWindow mWeChatPopupWindow;

	/**
	 * The array order fixes the page order, matching the switch in initViewPagerFragments: index 0
	 * timeline, 1 topics, 2 colleagues. Its length sets both the tab count and the offscreen
	 * limit.
	 */
	private final int[] PAGE_TITLE = { R.string.common_title_status , R.string.common_title_topic, R.string.common_title_colleague};

	@InjectView(R.id.rl_top_tab)
	protected IndicatorTopView indicatorTopView;
	@InjectView(R.id.vp_pager)
	protected ViewPager mViewPager;
	@InjectView(R.id.rl_we_chat_home)
	protected RelativeLayout rlWeChatHome;

	/**
	 * networkCircle must be non-null. It is stored under the same key that initViewsValue reads
	 * back.
	 */
	public static void gotoWeixinTribeActivity(Context context, NetworkCircle networkCircle) {
		GetUnreadService.stopService(context);
		HttpManager.getInstance().setNetWork(networkCircle.getSub_domain_name());

		Bundle bundle = new Bundle();
		bundle.putSerializable("intent_original_network", networkCircle);
		ActivityIntentTools.gotoActivityNotFinishWithBundle(context, WeixinTribeActivity.class, bundle);
	}

	@Override
	protected void onDestroy() {
		// The popup exists only if showPopupWindow was called at least once.
		if (mWeChatPopupWindow != null) {
			mWeChatPopupWindow.recycle();
		}
		mViewPager.removeAllViews();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Injection must run before initViewsValue, which uses mViewPager and indicatorTopView.
		ButterKnife.inject(this);
		initViewsValue();
		initViewsEvent();
	}

	@Override
	protected int getTabViewCount() {
		return PAGE_TITLE.length;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_weixin;
	}

	@Override
	public void finish() {
		// Runs on every call to finish, so the unread service and the home network are restored
		// whichever path calls it.
		GetUnreadService.startService(this);
		// change the current network to home network
		HttpManager.getInstance().setNetWork(RuntimeConfig.getNetwork());
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the circle's network each time the screen returns, because the invite button
		// switches to the home network before leaving. This relies on mNetworkCircle having been
		// set from the extra.
		HttpManager.getInstance().setNetWork(getWeChatNetwork().getSub_domain_name());
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("");
		// initViewsValue sets the button's visibility from the circle's invite permission.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);

		mTitleBar.setRightBtnIcon(R.drawable.selector_title_btn_invite);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home network is set before the invite screen opens, and onResume switches
				// back to the circle when this screen returns.
				HttpManager.getInstance().setNetWork(RuntimeConfig.getNetwork());
				TribeOperatorActivity.start4WeiXinInvite(WeixinTribeActivity.this, RuntimeConfig.getCurrentNetworkId(), getWeChatNetwork().getId());
			}
		});

		mTitleBar.setTopTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A title tap acts only while the timeline page (index 0) is showing.
				if (mViewPager.getCurrentItem() == 0) {
					mAdapter.getItem(0).onShowRepeat(WeixinTribeActivity.this);
				}
			}
		});
	}

	private void initViewsValue() {
		mNetworkCircle = (NetworkCircle) getIntent().getSerializableExtra("intent_original_network");
		// When the extra is absent this is false, and gotoWeixinTribeActivity never sets it, so
		// launches through that path get false.
		isFirstInRefresh = getIntent().getBooleanExtra(TIMELINE_IFNEEDREFRESH, false);
		if (mNetworkCircle != null) {
			HttpManager.getInstance().setNetWork(mNetworkCircle.getSub_domain_name());
			mTitleBar.setTopTitle(mNetworkCircle.getName());
			initViewPagerFragments();
			if (mNetworkCircle.getInvitePermisson()) {
				mTitleBar.setRightBtnStatus(View.VISIBLE);
			} else {
				mTitleBar.setRightBtnStatus(View.INVISIBLE);
			}
		}
	}

	private void initViewPagerFragments() {
		mAdapter = new FragmentArrayPagerAdapter(getSupportFragmentManager());
		mAdapter.setPageTitle(PAGE_TITLE);
		for (int index = 0; index < PAGE_TITLE.length; index++) {
			KDBaseFragment fragment = null;
			switch (index) {
				case 0:
					fragment = TimeLineFragment.newInstance(StatusCategory.publicTimeline, isFirstInRefresh, true, true);
					break;
				case 1:
					fragment = new CompanyTopicFragment();
					break;
				case 2:
					fragment = new WeixinColleagueFragment();
					break;
				default:
					break;

			}
			mAdapter.add(fragment);
		}

		// With 3 titles the limit is 2, so from any page the other two stay within reach and no
		// page is destroyed while swiping.
		mViewPager.setOffscreenPageLimit(PAGE_TITLE.length-1);
		mViewPager.setAdapter(mAdapter);
		// The indicator is bound only after the pager has its adapter.
		indicatorTopView.setViewPager(mViewPager);
	}

	private void initViewsEvent() {
		indicatorTopView.addOnPageChangeListener(new IndicatorPageChangedListener() {
		});
	}

	public void showPopupWindow() {
		// Created once on first use and reused afterwards; this needs mNetworkCircle to be
		// non-null.
		if (mWeChatPopupWindow == null) {
			mWeChatPopupWindow = new HomeOperationPopupWindow(this, mNetworkCircle.getName(), mNetworkCircle.getLogo_url());
		}
		mWeChatPopupWindow.show(rlWeChatHome);
	}

	public void onLongClickResponse() {
		// The circle's name and logo go to StatusNewAct under the keys shareTarget and groupIcon.
		Bundle bundle = new Bundle();
		bundle.putString("shareTarget", mNetworkCircle.getName());
		bundle.putString("groupIcon", mNetworkCircle.getLogo_url());
		ActivityIntentTools.gotoActivityNotFinishWithBundle(this, StatusNewAct.class, bundle);
	}

	public NetworkCircle getWeChatNetwork() {
		return mNetworkCircle;
	}

}
