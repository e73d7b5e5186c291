/*
 * Reuses the drop-down menu for three inbox items by swapping in its own labels and icons.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.norlavex.client.R;

public class TopInBoxDownListView extends TopDownListView {

	public TopInBoxDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopInBoxDownListView(Context context) {
		super(context);
	}

	protected void initValues() {
		super.initValues();
		
		// With size 3 only buttons 0 to 2 are labelled and highlighted; the fourth button keeps
		// its layout text and is never restyled.
		size = 3;
		ITEM_STRS = new int[] { R.string.inbox_type_inbox,
				R.string.inbox_type_mention, R.string.inbox_type_comment };

		ICON_RID_NORMAL = new int[] {
				R.drawable.inbox_list_inbox_normal,
				R.drawable.inbox_list_mention_normal,
				R.drawable.inbox_list_comment_normal };

		ICON_RID_DOWN = new int[] { R.drawable.inbox_list_inbox_down,
				R.drawable.inbox_list_mention_down,
				R.drawable.inbox_list_comment_down };
	}
}
