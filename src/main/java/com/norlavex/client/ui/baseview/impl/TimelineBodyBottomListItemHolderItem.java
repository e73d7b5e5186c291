/*
 * Looks up, once per row view, the avatar, badge, author, time, divider and details container of a
 * timeline bottom-list item. TimelineBodyBottomListItemView fills these fields and reuses the
 * first child of the details container.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

public class TimelineBodyBottomListItemHolderItem extends HolderItemViews {
	ImageView ivAvatar;
    ImageView ivAvatarVip;//V号标示
	TextView tvAuthor;
	TextView tvTime;
	/**
	 * Looked up as a plain View, since only its visibility is changed.
	 */
	View vLine;
	/**
	 * Starts without a child on the first bind; its first child then holds the embedded details
	 * view.
	 */
	LinearLayout llDetails;
	
	public TimelineBodyBottomListItemHolderItem(View convertView) {
		super(convertView);
		ivAvatar = (ImageView) convertView.findViewById(R.id.timeline_body_bottom_list_item_iv_avatar);
		ivAvatarVip = (ImageView) convertView.findViewById(R.id.timeline_body_bottom_list_item_iv_vip);
		tvAuthor = (TextView) convertView.findViewById(R.id.timeline_body_bottom_list_item_tv_author);
		tvTime = (TextView) convertView.findViewById(R.id.timeline_body_bottom_list_item_tv_time);
		vLine = convertView.findViewById(R.id.timeline_body_bottom_list_item_v_line);
		llDetails = (LinearLayout) convertView.findViewById(R.id.timeline_body_bottom_list_item_ll_details);
	}

}
