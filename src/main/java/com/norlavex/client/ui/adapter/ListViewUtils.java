/*
 * Static helpers that scroll a ListView to a row, smoothly where the platform allows, then snap to
 * it with setSelection after 200 ms. The private constructor prevents instances.
 */
package com.norlavex.client.ui.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.widget.ListView;

public class ListViewUtils {
	
	private ListViewUtils(){}
	
	public static void smoothScrollListViewToPostion(final ListView listView, final int position) {
		// A null list is ignored.
		if (listView != null) {
			smoothScrollListView(listView, position);
			// The delayed setSelection lands the list on the position whatever state the animation
			// has reached.
			listView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listView.setSelection(position);
				}
			}, 200);
		}
	}
	
	public static void smoothScrollListViewToPostion(final ListView listView) {
		// Position 0 scrolls to the top.
		smoothScrollListViewToPostion(listView, 0);
	}
	
	/**
	 * 平滑滚动到指定位置。
	 * smoothScrollToPosition(position) 是基于 API level 8，在之前的版本中使用不了，改用 setSelection。
	 * 
	 * @param listView
	 * @param position
	 */
	@SuppressLint("NewApi")
	public static void smoothScrollListView(ListView listView, int position){
		// SDK_INT above ECLAIR_MR1 means API level 8 or newer.
		if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
            listView.smoothScrollToPosition(position);
        }else{
            listView.setSelection(position);
        }
	}
}
