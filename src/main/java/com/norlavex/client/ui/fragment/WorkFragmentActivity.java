/*
 * Hosts three WorkFragment pages (undo, done and ignore) in a view pager under a top tab
 * indicator, with titles from PAGE_TITLE. onCreate injects the views first, then builds the pager
 * adapter and links the indicator to the pager. The off-screen limit of two keeps all three pages
 * alive, so each fragment keeps its list and loader while the user switches tabs.
 */
package com.norlavex.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.data.Category;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDIndicatorFragmentActivity;
import com.norlavex.client.ui.baseadapter.FragmentArrayPagerAdapter;
import com.norlavex.client.ui.view.IndicatorTopView;

public class WorkFragmentActivity extends KDIndicatorFragmentActivity {

	@InjectView(R.id.rl_top_tab)
	protected IndicatorTopView indicatorTopView;
	@InjectView(R.id.vp_todo)
	ViewPager vpTodo;

	private FragmentArrayPagerAdapter adapter;

	private final int[] PAGE_TITLE = new int[] { R.string.work_type_todo,
			R.string.work_type_done, R.string.work_type_ignore };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.inject(this);
		initViewsValue();
	}

	@Override
	protected int getTabViewCount() {
		// Fixed to match the three pages and titles built in initViewsValue.
		return 3;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pager's child views when the activity is destroyed.
		vpTodo.removeAllViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_work;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.to_do);
		// The title bar's right button is hidden but still takes up its space.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void initViewsValue() {
		adapter = new FragmentArrayPagerAdapter(getSupportFragmentManager());
		for (int i = 0; i < PAGE_TITLE.length; i++) {
			KDBaseFragment fg = null;
			// The loop index picks the category, so page i has title PAGE_TITLE[i].
			switch (i) {
			case 0:
				fg = WorkFragment.newInstance(Category.Todo.UNDO);
				break;
			case 1:
				fg = WorkFragment.newInstance(Category.Todo.DONE);
				break;
			case 2:
				fg = WorkFragment.newInstance(Category.Todo.IGNORE);
				break;
			}
			adapter.add(fg);
		}
		adapter.setPageTitle(PAGE_TITLE);
		vpTodo.setAdapter(adapter);
		// 3 - 1 = 2 off-screen pages, so from any page the other two stay loaded.
		vpTodo.setOffscreenPageLimit(PAGE_TITLE.length - 1);
		indicatorTopView.setViewPager(vpTodo);
		indicatorTopView
				.addOnPageChangeListener(new IndicatorPageChangedListener() {

				});
	}
}
