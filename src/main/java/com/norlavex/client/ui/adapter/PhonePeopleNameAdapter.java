package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.PhonePeople;

import java.util.List;

/**
 * The names of the chosen phone contacts, one chip (phone_contact_choose_item) per person.
 */
public class PhonePeopleNameAdapter extends BaseAdapter {

	private Context ctx;
	private List<PhonePeople> mDatas;

	public PhonePeopleNameAdapter(Context ctx, List<PhonePeople> datas) {
		this.ctx = ctx;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.phone_contact_choose_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.screen_name)).setText(mDatas.get(position).getName());
		return convertView;
	}
}
