/*
 * Caches the views of a timeline item's extra message: content text, separator, forwarded content,
 * a single thumbnail and a "from" text. Each is looked up once from convertView.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

public class TimelineItemExtraHolderItem extends HolderItemViews {

	
	public TimelineItemExtraHolderItem(View convertView) {
		super(convertView);
		
		tvContent =(TextView)convertView.findViewById(R.id.msgExtra_content);
		lvSeparator =(LinearLayout)convertView.findViewById(R.id.msgExtra_separator);
		tvForwardedContent =(TextView)convertView.findViewById(R.id.msgExtra_forwardedContent);
		ivPhoto =(ImageView)convertView.findViewById(R.id.msgExtra_img_show);
		tvFrom =(TextView)convertView.findViewById(R.id.txtInsideFrom);
	
	}
	
	TextView tvContent; //额外消息内容
	LinearLayout lvSeparator; //额外消息的分割线
	TextView tvForwardedContent; // 转发内容
	ImageView ivPhoto; //单张消息缩略图
	/**
	 * Looked up by the id txtInsideFrom, the only id in this holder without the msgExtra_ prefix.
	 */
	TextView tvFrom;
	
}
