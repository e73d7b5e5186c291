package com.norlavex.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section header of the topmost row drawn at its top edge. The next
 * section header pushes it up as it scrolls in. The adapter marks its header rows through
 * PinnedSectionAdapter.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * Adapter whose rows are grouped under header rows.
	 */
	public interface PinnedSectionAdapter {
		boolean isSectionHeader(int position);
	}

	private View mPinnedView;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof PinnedSectionAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionAdapter sections = (PinnedSectionAdapter) adapter;
		// Rows of the list's own header views come before the adapter's rows.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= adapter.getCount()) {
			return;
		}
		int section = first;
		while (section >= 0 && !sections.isSectionHeader(section)) {
			section--;
		}
		if (section < 0) {
			return;
		}
		// All header rows share one view type, so the last pinned view is reused.
		mPinnedView = adapter.getView(section, mPinnedView, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedView.getMeasuredHeight();
		mPinnedView.layout(0, 0, width, height);

		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position < adapter.getCount() && sections.isSectionHeader(position)) {
				int top = getChildAt(i).getTop();
				if (top < height) {
					offset = top - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		mPinnedView.draw(canvas);
		canvas.restore();
	}
}
