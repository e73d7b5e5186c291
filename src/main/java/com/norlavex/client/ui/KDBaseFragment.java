/*
 * Fragment base with empty hooks a parent activity can call when the fragment is shown the first
 * time or again, and a pull-to-refresh accessor that returns null unless overridden.
 */
package com.norlavex.client.ui;

import android.app.Activity;
import android.os.Bundle;

import com.melvenix.android.base.BaseFragment;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;

/**
 * 新增fragment 生命周期，显示在某个父activity中
 * 
 */
public class KDBaseFragment extends BaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onShowInParentActivity(Activity act) {
	}

	public void onShowRepeat(Activity act) {
	}

	public PullToRefreshLayout getPullToRefreshLayout() {
		return null;
	}
}
