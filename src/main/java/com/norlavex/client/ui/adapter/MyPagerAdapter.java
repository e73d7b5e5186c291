/*
 * Pages a fixed list of prebuilt views. Each page's key object is its view itself, which is added
 * to the pager container when the page is made and removed when the page is dropped.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages a fixed list of ready-made views, one view per page (the emoji and function grids).
 */
public class MyPagerAdapter extends PagerAdapter {

	private Activity mActivity;
	private ArrayList<View> mListViews;

	public MyPagerAdapter(Activity activity, ArrayList<View> listViews) {
		mActivity = activity;
		mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity test is enough because instantiateItem returns the view as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in mListViews, so the same instance is added again if the page is made
		// again.
		container.removeView((View) object);
	}
}
