/*
 * Feeds a list of groups to a list view and binds each row with a GroupItemView built for the
 * adapter's layout type and listener. The list is held by reference and read on each call, so
 * changes to it show once the owner redraws.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norlavex.client.R;
import com.norlavex.client.domain.GroupInfo;
import com.norlavex.client.ui.baseview.impl.GroupItemView;

import java.util.List;

/**
 * Team list of MyGroupLayout. Each row is bound by a GroupItemView of the list's layout type
 * (0 team, 1 community, 2 invited).
 */
public class MyGroupAdapter extends BaseAdapter {

	private Context ctx;
	private List<GroupInfo> groups;
	private int layoutType;
	private GroupItemView.GroupItemListener listener;

	public MyGroupAdapter(Context ctx, List<GroupInfo> groups, int layoutType,
			GroupItemView.GroupItemListener listener) {
		this.ctx = ctx;
		this.groups = groups;
		this.layoutType = layoutType;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupItemView itemView = new GroupItemView(ctx, convertView, R.layout.group_item, layoutType, listener);
		// The position is set before getDataView runs, so it is in place while the group is bound.
		itemView.setPosition(position);
		return itemView.getDataView(groups.get(position));
	}
}
