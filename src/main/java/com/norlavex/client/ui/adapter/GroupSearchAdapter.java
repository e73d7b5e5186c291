/*
 * Feeds group search results to a list view. The list is kept by reference and read on each call,
 * and every row is produced by a GroupSearchItemView built with the recycled row and the
 * group_search_item layout.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norlavex.client.R;
import com.norlavex.client.domain.GroupInfo;
import com.norlavex.client.ui.baseview.impl.GroupSearchItemView;

import java.util.List;

/**
 * Search results of GroupAddLayout, one GroupSearchItemView per row.
 */
public class GroupSearchAdapter extends BaseAdapter {

	private Context ctx;
	private List<GroupInfo> groups;

	public GroupSearchAdapter(Context ctx, List<GroupInfo> groups) {
		this.ctx = ctx;
		this.groups = groups;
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
		// A new binder is made on every call and handed convertView, so any reuse of the old row
		// is left to it.
		return new GroupSearchItemView(ctx, convertView, R.layout.group_search_item).getDataView(groups.get(position));
	}
}
