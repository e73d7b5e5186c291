/*
 * Lays out an adapter's item views as square cells in rows of a fixed column count inside a
 * vertical LinearLayout, with one horizontal LinearLayout per row. The cell width is computed
 * once, on the first layout pass that gives a positive size. Until then initView does nothing. The
 * layout is rebuilt whenever the adapter is set or reports a change. Each rebuild reuses the old
 * row layouts and item views.
 */
package com.norlavex.client.ui.view;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.norlavex.client.domain.StatusAttachment;
import com.norlavex.client.ui.adapter.AttachmentAdapter;

import java.util.LinkedList;

/**
 * 多列网格型GridView
 */

public class MultiGridView {
	private LinearLayout lyParentLinearLayout;
	private int mColumn = 4;
	private int mHorSpace = 10;
	private int mVerSpace = 10;
	private int mItemWidth = -1;
	private BaseAdapter mAdapter;

	public MultiGridView(LinearLayout showLinearLayout) {
		this.lyParentLinearLayout = showLinearLayout;
		lyParentLinearLayout.removeAllViews();
		lyParentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		ViewTreeObserver vto = lyParentLinearLayout.getViewTreeObserver();
		// Fires until a measure yields a positive cell width. The listener then removes itself, so
		// the width is computed once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				if (mItemWidth <= 0) {
					// The width left after padding and the gaps between columns is split evenly.
					// Example: 1000 px wide with 4 columns, 10 px gaps and no padding gives (1000
					// - 30) / 4 = 242 px.
					mItemWidth = (lyParentLinearLayout.getMeasuredWidth()
							- (mColumn - 1) * mHorSpace
							- lyParentLinearLayout.getPaddingLeft() - lyParentLinearLayout
							.getPaddingRight()) / mColumn;
					if (mItemWidth <= 0)
						return;
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
						lyParentLinearLayout.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					} else {
						lyParentLinearLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
					initView();
				}
			}
		});
	}
	
	public void setVisibility(int visibility) {
		lyParentLinearLayout.setVisibility(visibility);
	}

	/**
	 * Clamped to at least 1, which keeps the division and the modulo in initView away from zero.
	 * The new count takes effect at the next rebuild.
	 */
	public void setColumn(int mColumn) {
		this.mColumn = Math.max(1, mColumn);
	}

	public void recycle() {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mAdapter = null;
		}
		if (lyParentLinearLayout != null) {
			lyParentLinearLayout.removeAllViews();
			lyParentLinearLayout = null;
		}
	}

	/**
	 * Setting the same adapter again does nothing. Otherwise the observer moves from the old
	 * adapter to the new one so that only the new one triggers rebuilds. The AttachmentAdapter
	 * receives the width as it is at this moment, which is -1 before the first layout.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if(mAdapter != adapter) {
			if (mAdapter != null)
				mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mAdapter = adapter;

			mAdapter.registerDataSetObserver(mDataSetObserver);

			initView();
			if(mAdapter instanceof AttachmentAdapter)
				((AttachmentAdapter)mAdapter).setItemViewWidth(mItemWidth);
		}
	}

	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			initView();
		}
		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	};

	private LinearLayout createLinearLayout(LinearLayout tempLayout){
		if(tempLayout == null)
			tempLayout = new LinearLayout(lyParentLinearLayout.getContext());
		tempLayout.setGravity(Gravity.CENTER_VERTICAL);
		tempLayout.setOrientation(LinearLayout.HORIZONTAL);
		return tempLayout;
	}

	// 按适配器数据重新排列各行的子视图
	public void initView(){
		if (mAdapter == null || mItemWidth <= 0)
			return;

		// recycle data
		LinkedList<LinearLayout> mRowsLayouts = new LinkedList<LinearLayout>();
		LinkedList<View> mRecycleViews = new LinkedList<View>();
		for (int i = 0; i < lyParentLinearLayout.getChildCount(); ++i) {
			View v = lyParentLinearLayout.getChildAt(i);
			if (v instanceof LinearLayout) {
				LinearLayout tLayout = (LinearLayout) v;
				mRowsLayouts.add(tLayout);
				for (int j = 0; j < tLayout.getChildCount(); ++j)
					mRecycleViews.add(tLayout.getChildAt(j));
				tLayout.removeAllViews();
			}
		}
		lyParentLinearLayout.removeAllViews();

		LinearLayout.LayoutParams viewParams;
		LinearLayout tempLayout = null;
		ViewGroup.LayoutParams vParams;

		int rows = (int) Math.ceil(mAdapter.getCount() / (float) mColumn);
		int rowIdx = -1;
		int itemWidth = mItemWidth;
		// Video attachments get cells twice the computed width.
		if(mAdapter instanceof AttachmentAdapter
				&& ((AttachmentAdapter)mAdapter).getAttachmentType() == StatusAttachment.AttachmentType.VIDEO) {
			itemWidth *= 2;
		}

		for (int i=0; i<mAdapter.getCount(); ++i) {
			View view = mAdapter.getView(i, mRecycleViews.poll(), null);
			vParams = view.getLayoutParams();
			// An existing LinearLayout.LayoutParams is resized in place. Any other kind, or none,
			// is replaced with a new one of the cell size.
			if (vParams != null && vParams instanceof LinearLayout.LayoutParams) {
				viewParams = (LinearLayout.LayoutParams) vParams;
				viewParams.width = itemWidth;
				viewParams.height = itemWidth;
			} else {
				viewParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
				view.setLayoutParams(viewParams);
			}

			// Every mColumn-th item starts a new row and gets no left margin. Example: with 4
			// columns, items 0, 4 and 8 each open a row and the rest get the 10 px gap on their
			// left.
			if(i % mColumn != 0) {
				viewParams.leftMargin = mHorSpace;
			} else {
				++rowIdx;
				viewParams.leftMargin = 0;
				tempLayout = this.createLinearLayout(mRowsLayouts.poll());
				lyParentLinearLayout.addView(tempLayout);
			}

			// The vertical gap is split into half above and half below each cell, so rows end up
			// one full gap apart.
			viewParams.topMargin = mVerSpace / 2;
			viewParams.bottomMargin = mVerSpace / 2;
			tempLayout.addView(view);
		}
		mRowsLayouts.clear();
		mRecycleViews.clear();
	}
}
