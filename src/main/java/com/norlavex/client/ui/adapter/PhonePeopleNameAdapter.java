/*
 * Shows one name chip per chosen phone contact. Each row view inflates phone_contact_choose_item
 * once, and every bind sets its screen_name text to the name of the contact at that position.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.PhonePeople;

import java.util.List;

/**
 * The names of the chosen phone contacts, one chip (phone_contact_choose_item) per person.
 */
public class PhonePeopleNameAdapter extends ArrayListAdatper<PhonePeople> {

	public PhonePeopleNameAdapter(Activity context, List<PhonePeople> datas) {
		super(context);
		setList(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a recycled one just has its name replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.phone_contact_choose_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.screen_name)).setText(mDatas.get(position).getName());
		return convertView;
	}
}
