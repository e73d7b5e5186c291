package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One emoji page: a cell per drawable id, each an ImageView of the size set by setItemWH.
 */
public class SmileImageAdapter extends BaseAdapter {

	private Activity mActivity;
	private int[] mImageResIds;
	private int mItemW = AbsListView.LayoutParams.WRAP_CONTENT;
	private int mItemH = AbsListView.LayoutParams.WRAP_CONTENT;

	public SmileImageAdapter(Activity activity, int[] imageResIds) {
		mActivity = activity;
		mImageResIds = imageResIds;
	}

	public void setItemWH(int w, int h) {
		mItemW = w;
		mItemH = h;
	}

	@Override
	public int getCount() {
		return mImageResIds.length;
	}

	@Override
	public Object getItem(int position) {
		return mImageResIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mActivity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(mItemW, mItemH));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// A quarter of the cell as margin keeps the emoji smaller than the cell.
			int padding = mItemW > 0 ? mItemW / 4 : 0;
			imageView.setPadding(padding, padding, padding, padding);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(mImageResIds[position]);
		return imageView;
	}
}
