/*
 * Wires up the pull-to-refresh layout: indicator colors and refresh listener, the indicator's
 * offsets, a trigger distance written by reflection once layout has run, and an enabled state
 * driven by a list's scroll position, so a pull only starts a refresh when the list sits at its
 * very top.
 */
package com.norlavex.client.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.norlavex.client.R;
import com.norlavex.client.pulltorefresh.PullToRefreshLayout;

import java.lang.reflect.Field;

public class ActionBarPullToRefreshUtil {

	private static final int mDistanceToTriggerSync = 150;
	
	public static void setupPullToRefreshLayout(final Activity activity,
			SwipeRefreshLayout.OnRefreshListener refreshListener, final PullToRefreshLayout pullToRefreshLayout,
			boolean isRefreshOnUp) {
		// These four colors are cycled by the spinning progress indicator.
		pullToRefreshLayout.setColorSchemeResources(R.color.common_refresh_color, R.color.red, R.color.yellow, R.color.green);
		
		pullToRefreshLayout.setOnRefreshListener(refreshListener);
	}
    
	/**
	 * 
	 * @param activity
	 * @param pullToRefreshLayout
	 * @param distanceToTriggerSync 下拉刷新距离(dp)
	 */
	private static void reCalculateTriggerDistance(
			final Activity activity, 
			final PullToRefreshLayout pullToRefreshLayout, 
			final int distanceToTriggerSync) {
		
		ViewTreeObserver vto = pullToRefreshLayout.getViewTreeObserver();
		// The parent's height is only known after layout, so the distance is computed inside a
		// global layout listener that removes itself after its first run.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		
			@Override
			public void onGlobalLayout() {
				
				DisplayMetrics metrics = activity.getResources().getDisplayMetrics(); 
				// The distance in pixels is the smaller of 60% of the parent height and the dp
				// value times density; e.g. 150 dp at density 2 gives 300 px, a 400 px parent
				// gives 240 px, so 240 is used.
				Float mDistanceToTriggerSync = Math.min(
						((View) pullToRefreshLayout.getParent()).getHeight()
								* 0.6f,
						distanceToTriggerSync * metrics.density);

				// If the field lookup or write fails, the stack trace is printed and the layout
				// keeps its previous trigger distance.
				try {
					// SwipeRefreshLayout 没有公开该字段，只能反射设置
					Field field = SwipeRefreshLayout.class.getDeclaredField(
							"mDistanceToTriggerSync");
					field.setAccessible(true);
					field.setFloat(pullToRefreshLayout, mDistanceToTriggerSync);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ViewTreeObserver obs = pullToRefreshLayout.getViewTreeObserver();
				// Below API 16 only the older removeGlobalOnLayoutListener exists, so the call is
				// chosen by SDK level.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeGlobalOnLayoutListener(this);
				} else {
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});
	}
    
    public static void setIndicatorLocation(PullToRefreshLayout pullToRefreshLayout) {
    	// The indicator is not scaled and moves from -30 px to 200 px, measured from the top of
    	// the layout.
    	pullToRefreshLayout. setProgressViewOffset(false, -30, 200);
	}

    public static void setPullToRefreshStateOnScroll(
    		final Activity activity,
    		final AbsListView timelineListView,
			final int firstVisibleItem,
			final PullToRefreshLayout pullToRefreshLayout) {
		timelineListView.getChildAt(0);
		// Refresh stays enabled only while item 0 is first visible and its top is at or below the
		// list's top edge (top >= 0); any scroll away from the top, or an empty list, disables it.
		if (firstVisibleItem != 0) {
			pullToRefreshLayout.setEnabled(false);
		} else {
			if (timelineListView.getChildCount() > 0) {
				if (timelineListView.getFirstVisiblePosition() == 0
						&& timelineListView.getChildAt(0).getTop() >= 0) {
					pullToRefreshLayout.setEnabled(true);
				} else {
					pullToRefreshLayout.setEnabled(false);
				}
				
			} else {
				pullToRefreshLayout.setEnabled(false);
			}
		}
	}
}
