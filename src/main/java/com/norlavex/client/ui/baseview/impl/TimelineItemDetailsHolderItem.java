/*
 * Caches the views of a timeline item's body, looking them up once from convertView. These include
 * the highlightable content text and its expand text, and containers for a child item, a task, an
 * image grid and attachments. Also cached are the related-item icon and name, a map image with its
 * address, a child footer and an extra-content container. A few plain fields sit beside them as
 * per-row state.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;
import com.norlavex.client.ui.view.HighLightTextView;
import com.norlavex.client.ui.view.MultiImageView;

public class TimelineItemDetailsHolderItem extends HolderItemViews{

	public TimelineItemDetailsHolderItem(View convertView) {
		super(convertView);
		tvContent =	(HighLightTextView)convertView.findViewById(R.id.timeline_item_tv_content);
		tvExpand = (TextView)convertView.findViewById(R.id.timeline_item_tv_expand);
		layoutChild = (LinearLayout)convertView.findViewById(R.id.timeline_item_ll_child);
		layoutTask = (RelativeLayout)convertView.findViewById(R.id.timeline_item_task);
		multiImageView = (MultiImageView)convertView.findViewById(R.id.timeline_item_multi_images);
		layoutAttentment = (RelativeLayout)convertView.findViewById(R.id.attach_layout);
		rlAbout = (RelativeLayout)convertView.findViewById(R.id.timeline_item_about);
		aboutIcon = (ImageView)convertView.findViewById(R.id.timeline_item_about_icon);
		aboutText = (TextView)convertView.findViewById(R.id.timeline_item_about_text);
		ivMap = (ImageView)convertView.findViewById(R.id.timeline_item_iv_map);
		layoutLocation = (LinearLayout)convertView.findViewById(R.id.layout_lo);
		tvLocation = (TextView)convertView.findViewById(R.id.tv_address);
		llBodyChildFooter = (LinearLayout)convertView.findViewById(R.id.timeline_item_child_footer);
		layoutExtra = (LinearLayout)convertView.findViewById(R.id.timeline_item_extra_ll);
		
		
		
	}
	
	/**
	 * Field initialisers run before the constructor body, so these values are already set when the
	 * views are looked up. hasMesure starts false, and currentLine starts at MAX, which is 6.
	 */
	boolean hasMesure = false;
	final int MAX =6;
	int maxLines;
	int currentLine=MAX;
	
	HighLightTextView tvContent;//文本内容，内容所在的部分
	TextView tvExpand; //内容区“全文/分享”
	LinearLayout layoutChild; // 子动态承载区
	RelativeLayout layoutTask; //子任务所在的区域
	MultiImageView multiImageView;//缩略图容器
	RelativeLayout layoutAttentment; //附件内容区总入口
	RelativeLayout rlAbout; //关联项目区
	ImageView aboutIcon; //关联项目区图标
	TextView aboutText; //关联项目名称
	ImageView ivMap; //签到地点
	LinearLayout layoutLocation;//地图中的地址
	TextView tvLocation; //签到地址
	LinearLayout llBodyChildFooter; //动作条
	LinearLayout layoutExtra; // 额外内容
	
}
