/*
 * Looks up the views of a timeline row's footer once, from the row view: the footer container, the
 * relay, comment and like areas, and their count labels. The fields have no modifier, so code in
 * this package can read them directly, with no lookup on each bind.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

public class TimelineItemFooterHolderItem extends HolderItemViews {
	LinearLayout rlFooterParent;
	RelativeLayout rlRelay;
	RelativeLayout rlComment;
	RelativeLayout rlLike;

	TextView tvRelayCount;
	TextView tvCommentCount;
	TextView tvLikeCount;
	
	public TimelineItemFooterHolderItem(View convertView) { 
		super(convertView);
		 
		// Each cast expects the layout to use these exact widget types; a different type throws
		// ClassCastException, and an id missing from the layout leaves the field null.
		rlFooterParent=(LinearLayout) convertView.findViewById(R.id.timeline_home_item_footer);
		rlRelay=(RelativeLayout) convertView.findViewById(R.id.timeline_item_footer_rl_relay);
		rlComment=(RelativeLayout) convertView.findViewById(R.id.timeline_item_footer_rl_comment);
		rlLike=(RelativeLayout) convertView.findViewById(R.id.timeline_item_footer_rl_like);
		
		tvRelayCount=(TextView) convertView.findViewById(R.id.timeline_item_footer_tv_relay);
		tvCommentCount=(TextView) convertView.findViewById(R.id.timeline_item_footer_tv_comment);
		tvLikeCount=(TextView) convertView.findViewById(R.id.timeline_item_footer_tv_like);
	}
}
