/*
 * Caches the views of a timeline detail header row, looking each one up once when the row is
 * built. The row has three tabs (relay, comment, like), and each tab has a button area, a label, a
 * count and a marker image. A divider is cached too. TimelineBodyHeaderView reads these
 * package-visible fields to set counts, highlight colours and visibility without calling
 * findViewById again.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

public class TimelineBodyHeaderHolderItem extends HolderItemViews {

	LinearLayout llRelayBtn;
	LinearLayout llCommentBtn;
	LinearLayout llLikeBtn;
	TextView tvRelayTips;
	TextView tvCommentTips;
	TextView tvLikeTips;
	TextView tvRelayCount;
	TextView tvCommentCount;
	TextView tvLikeCount;
	/**
	 * Only one of the three marker images is meant to be visible at a time;
	 * TimelineBodyHeaderView's showRelay, showComment and showLike switch between them.
	 */
	ImageView iconSlipRelay;
	ImageView iconSlipComment;
	ImageView iconSlipLike;
	ImageView ivDivider;
	
	public TimelineBodyHeaderHolderItem(View convertView) {
		super(convertView);
		llRelayBtn = (LinearLayout) convertView
				.findViewById(R.id.timeline_body_header_ll_relay);
		llCommentBtn = (LinearLayout) convertView
				.findViewById(R.id.timeline_body_header_ll_comment);
		llLikeBtn = (LinearLayout) convertView
				.findViewById(R.id.timeline_body_header_ll_like);
		tvRelayTips = (TextView) convertView
				.findViewById(R.id.timeline_body_header_tips_relay);
		tvCommentTips = (TextView) convertView
				.findViewById(R.id.timeline_body_header_tips_comment);
		tvLikeTips = (TextView) convertView
				.findViewById(R.id.timeline_body_header_tips_like);
		tvRelayCount = (TextView) convertView
				.findViewById(R.id.timeline_body_header_tv_relay);
		tvCommentCount = (TextView) convertView
				.findViewById(R.id.timeline_body_header_tv_comment);
		tvLikeCount = (TextView) convertView
				.findViewById(R.id.timeline_body_header_tv_like);
		iconSlipRelay = (ImageView) convertView
				.findViewById(R.id.timeline_body_header_slip_relay);
		iconSlipComment = (ImageView) convertView
				.findViewById(R.id.timeline_body_header_slip_comment);
		iconSlipLike = (ImageView) convertView
				.findViewById(R.id.timeline_body_header_slip_like);

		// The divider id does not share the timeline_body_header prefix. The header view sets it
		// to INVISIBLE, which keeps its space, whenever it hides the relay tab.
		ivDivider=(ImageView)convertView.findViewById(R.id.iv_diver);
	}

}
