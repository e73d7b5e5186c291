/*
 * Feeds a fixed set of five bottom-tab labels to an adapter view. Each item is inflated from
 * act_home_footer_item once, recycled through a ViewHolder kept in its tag, and bound only with
 * the label for its position.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;

public class HomeFooterAdapter extends BaseAdapter {

	/**
	 * Array order defines tab order: position 0 is the first label, and getCount, getItem and
	 * getView all index this array.
	 */
	private final String[] mPartName = {"动态", "消息", "工作", "同事", "应用"};

	private Context mContext;

	public HomeFooterAdapter(Context context) {
		super();
		mContext = context;
	}

	@Override
	public int getCount() {
		return mPartName.length;
	}

	@Override
	public Object getItem(int position) {
		return mPartName[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, 0 to 4.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// New views are inflated only when no recycled view is supplied.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_home_footer_item, null);

			viewHolder.ivFooterIcon = (ImageView) convertView.findViewById(R.id.home_footer_iv_icon);
			viewHolder.tvFooterPartName = (TextView) convertView.findViewById(R.id.home_footer_tv_part);
			viewHolder.tvFooterTips = (TextView) convertView.findViewById(R.id.home_footer_tv_tips);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvFooterPartName.setText(mPartName[position]);
		return convertView;
	}

	/**
	 * 底部Tab文本显示
	 */
	private static class ViewHolder {
		TextView tvFooterPartName;
		ImageView ivFooterIcon;
		TextView tvFooterTips;
	}
}
