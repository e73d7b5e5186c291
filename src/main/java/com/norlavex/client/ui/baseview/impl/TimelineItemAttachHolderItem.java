/*
 * Caches the views of the attachment block in a timeline item. The block has three fixed rows
 * (layout, file-type icon, title), two dividers between the rows, and a "more" text.
 * TimelineItemAttachView fills and hides these views by position.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

public class TimelineItemAttachHolderItem extends HolderItemViews {

	LinearLayout attachLayout1; // 第一个附件布局
	ImageView attachIcon1; // 第一个图标
	TextView attachTv1; // 第一个文件标题

	LinearLayout attachLayout2; // 第二个附件布局
	ImageView attachIcon2; // 第二个图标
	TextView attachTv2; // 第2个文件标题

	LinearLayout attachLayout3; // 第三个附件布局
	ImageView attachIcon3; // 第三个图标
	TextView attachTv3; // 第3个文件标题

	/**
	 * line1 is shown together with the second row and line2 with the third row, so a divider
	 * appears only above a visible row after the first.
	 */
	View line1; // 每一行的分割线
	View line2; // 每一行的分割线

	/**
	 * Made visible only when there are more than three attachments.
	 */
	TextView attachTvMore; // 说明区底部“更多”

	public TimelineItemAttachHolderItem(View convertView) {
		super(convertView);

		attachLayout1 = (LinearLayout) convertView.findViewById(R.id.attach_layout1);
		attachIcon1 = (ImageView) convertView.findViewById(R.id.attach_image1);
		attachTv1 = (TextView) convertView.findViewById(R.id.attach_text1);

		attachLayout2 = (LinearLayout) convertView.findViewById(R.id.attach_layout2);
		attachIcon2 = (ImageView) convertView.findViewById(R.id.attach_image2);
		attachTv2 = (TextView) convertView.findViewById(R.id.attach_text2);

		attachLayout3 = (LinearLayout) convertView.findViewById(R.id.attach_layout3);
		attachIcon3 = (ImageView) convertView.findViewById(R.id.attach_image3);
		attachTv3 = (TextView) convertView.findViewById(R.id.attach_text3);

		line1 = convertView.findViewById(R.id.v_timeline_item_attach_line1);
		line2 = convertView.findViewById(R.id.v_timeline_item_attach_line2);

		attachTvMore = (TextView) convertView.findViewById(R.id.attach_text);
	}

}
