/*
 * Hosts two timeline pages, public and friends, in a ViewPager and keeps the home activity's
 * shared title bar in step with them. The pager is found in onViewCreated; onActivityCreated then
 * measures the title offset, fills the adapter and attaches the page listener, so the title bar
 * and adapter are usable only after that. Swiping slides the title strip by titleMoveWidth in
 * proportion to scroll progress. Selecting a page recolors the two titles and records the page in
 * HomeFragmentActivity.mCurrentTimeline. Tapping a title either switches page or asks the visible
 * page to repeat its show behavior.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.CaptureActivity;
import com.norlavex.client.ui.activity.SearchActivity;
import com.norlavex.client.ui.baseadapter.FragmentArrayPagerAdapter;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class TimelineParentFragment extends KDBaseFragment {
	
	private TitleBar titleBar;//标题栏
	/**
	 * Horizontal distance between the two title positions: the focus title's measured width plus
	 * its left margin.
	 */
	private int titleMoveWidth;//标题栏滑动距离
	private ViewPager mViewPager;// 碎片容器
	private FragmentArrayPagerAdapter mAdapter;// 碎片适配器
    
	@Override
	public void onDestroy() {
		if (mViewPager != null)
			mViewPager.removeAllViews();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_timeline_parent, null);		

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mViewPager = (ViewPager) view.findViewById(R.id.vp_pager);
		// With two pages, a limit of 1 keeps the hidden timeline alive while the other is shown.
		mViewPager.setOffscreenPageLimit(1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViewsValue();
		initViewsEvent();

	}
	
	@Override
    public void onShowRepeat(Activity activity){
		super.onShowRepeat(activity);
		// Forwards a repeated show to whichever timeline page is visible; this needs mAdapter,
		// which exists only after onActivityCreated.
		mAdapter.getItem(mViewPager.getCurrentItem()).onShowRepeat(mActivity);
	}
	
	@Override
    public void onShowInParentActivity(Activity activity){
		super.onShowInParentActivity(activity);
		
		// The cast requires the host activity to be HomeFragmentActivity.
		HomeFragmentActivity parent = (HomeFragmentActivity)activity;
		TitleBar mTitleBar = parent.getTitleBar();
		
		mTitleBar.setVisibility(View.VISIBLE);
		mTitleBar.setLeftBtnStatus(View.VISIBLE);
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		
		mTitleBar.setLeftBtnIcon(R.drawable.selector_title_btn_search);
		mTitleBar.setRightBtnIcon(R.drawable.selector_title_btn_sweep);

		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				//打开搜索页面
				ActivityIntentTools.gotoActivityNotFinish(TimelineParentFragment.this.mActivity, SearchActivity.class);
			}
		});
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				//打开扫描页面
				ActivityIntentTools.gotoActivityNotFinish(TimelineParentFragment.this.mActivity, CaptureActivity.class);
			}
		});
		
		// mCurrentTimeline 1 means page 0 and 2 means page 1, as set in initTitleBarByPosition.
		// The highlighted title is restored from it each time the fragment is shown.
		if (HomeFragmentActivity.mCurrentTimeline == 1) {
			mTitleBar.getTitleAll().setTextColor(activity.getResources().getColor(R.color.black));
			mTitleBar.getTitleFocus().setTextColor(activity.getResources().getColor(R.color.common_textcolor_thirdary));		
			
		}else {
			mTitleBar.getTitleAll().setTextColor(activity.getResources().getColor(R.color.common_textcolor_thirdary));
			mTitleBar.getTitleFocus().setTextColor(activity.getResources().getColor(R.color.black));
		}
		
		mTitleBar.getTitleAll().setOnClickListener(new View.OnClickListener() {
			//广场
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Tapping the title of the page already shown triggers that page's onShowRepeat
				// instead of switching. Otherwise the strip jumps to offset 0 and the pager
				// animates to page 0.
				if (mViewPager.getCurrentItem()== 0) {
	    				
    				mAdapter.getItem(0).onShowRepeat(mActivity);
    				
    			} else {
    				titleBar.getTitleOne().scrollTo(0, 0);
					mViewPager.setCurrentItem(0,true);
    			}
			}
		});
		
		mTitleBar.getTitleFocus().setOnClickListener(new View.OnClickListener() {
			//朋友
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (mViewPager.getCurrentItem()== 1) {
    				
    				mAdapter.getItem(1).onShowRepeat(mActivity);
    				
    			} else {
    				titleBar.getTitleOne().scrollTo(titleMoveWidth, 0);
					mViewPager.setCurrentItem(1,true);
    			}
			}
		});

		// The plain title row is hidden in favor of the scrolling two-title strip and its bottom
		// dot.
		mTitleBar.getLinearTitleView().setVisibility(View.INVISIBLE);
		mTitleBar.getTitleOne().setVisibility(View.VISIBLE);
		mTitleBar.setBottomDotVisibility(View.VISIBLE);
		
	}
	
	/**
	 * 初始化
	 */
	private void initViewsValue() {
		titleBar = ((HomeFragmentActivity)mActivity).getTitleBar();
		TextView tvTitle2 = titleBar.getTitleFocus();
		// measure(0, 0) passes unspecified size specs, so the width is known before layout has
		// run.
		tvTitle2.measure(0, 0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tvTitle2.getLayoutParams();
		titleMoveWidth = tvTitle2.getMeasuredWidth()+params.leftMargin;
		
		initViewPagerFragments();
	}

	/**
	 * ViewPager
	 */
	private void initViewPagerFragments() {
		mAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);

		// Pages are added in order, so index 0 is public and 1 is friends; the title click
		// handlers and initTitleBarByPosition rely on that order.
		for (int i = 0; i < 2; i++) {
			KDBaseFragment fragment = null;
			switch (i) {
			case 0:
				// 公共
				// The home pages show the write button, whose click opens StatusNewAct from here.
				fragment = TimeLineFragment.newInstance(StatusCategory.publicTimeline,true,true,false);
				break;
			case 1:// 朋友圈
				fragment = TimeLineFragment.newInstance(StatusCategory.friendsTimeline,true,true,false);
				break;
			default:
				break;
			}
			mAdapter.add(fragment);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 事件
	 */
	private void initViewsEvent() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				initTitleBarByPosition(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Offset = titleMoveWidth * position + round(titleMoveWidth * positionOffset).
				// With a width of 120, halfway from page 0 gives 60 and resting on page 1 gives
				// 120, the same offset used when the second title is tapped.
				titleBar.getTitleOne().scrollTo(titleMoveWidth*position+Math.round(titleMoveWidth*positionOffset), 0);
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});		
	}
	
	/**
	 * 切换页面时，对标题的处理
	 * 
	 * @param position
	 */
	private void initTitleBarByPosition(int position) {
		// Only positions 0 and 1 are handled, matching the two pages added to the adapter.
		if (position == 0) {
			HomeFragmentActivity.mCurrentTimeline = 1;
			titleBar.getTitleAll().setTextColor(
					mActivity.getResources().getColor(R.color.black));
			titleBar.getTitleFocus().setTextColor(
					mActivity.getResources().getColor(
							R.color.common_textcolor_thirdary));
			
		} else if (position == 1) {
			HomeFragmentActivity.mCurrentTimeline = 2;
			titleBar.getTitleAll().setTextColor(
					mActivity.getResources().getColor(R.color.common_textcolor_thirdary));
			titleBar.getTitleFocus().setTextColor(
					mActivity.getResources().getColor(R.color.black));
			
		}  

	}


	
}
