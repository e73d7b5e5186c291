/*
 * Looks up the views of one group list row once, from the inflated row view, and keeps them in
 * package-private fields so GroupItemView can fill them directly. The invite fields belong to the
 * block that is shown only for invitation rows.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

public class GroupItemHolderItem extends HolderItemViews {

	ImageView ivInviteUserIcon;//已邀请操作人ICON
	TextView tvInviteTime;//已邀请操作时间
	LinearLayout layoutInvite;//已邀请包含操作人ICON，时间
	TextView tvInviter;//已邀请TextView
	
	ImageView ivHead;
	TextView tvGroupItemName;
	TextView tvGroupItemID;
	
	TextView btnJoinInvite;//加入邀请Btn
	
	/**
	 * Each cast assumes the layout gives that id the named widget type; a missing id leaves the
	 * field null.
	 */
	public GroupItemHolderItem(View convertView) {
		super(convertView);
		ivInviteUserIcon = (ImageView) convertView
				.findViewById(R.id.iv_invite_user_icon);
		tvInviteTime = (TextView) convertView
				.findViewById(R.id.tv_invite_time);
		layoutInvite = (LinearLayout) convertView
				.findViewById(R.id.layout_group_invite);
		tvInviter = (TextView) convertView
				.findViewById(R.id.tv_invite_name);
		
		ivHead = (ImageView) convertView
				.findViewById(R.id.iv_head);
		tvGroupItemName = (TextView) convertView
				.findViewById(R.id.tv_group_name);
		tvGroupItemID = (TextView) convertView
				.findViewById(R.id.tv_group_id);

		btnJoinInvite = (TextView) convertView
				.findViewById(R.id.btn_join_invite);
	}

}
