/*
 * Looks up, once per row view, the header, author, time, unread, middle-detail and footer views of
 * a timeline item, and keeps them in package-visible fields so binders in this package can read
 * them directly without searching the view tree again.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

public class TimelineItemHolderItem extends HolderItemViews {

    LinearLayout llRoot;
    RelativeLayout rlHeader;
    ImageView portrait;
    ImageView iconDownList;
    ImageView iconV;
    TextView tvAuthor;
    TextView tvFrom;
    TextView tvTime;
    LinearLayout llComeFromUnread;    
    LinearLayout layoutAll;
    View diverFooter;
    LinearLayout llFooter;

    /**
     * A missing id leaves its field null, since findViewById returns null; a view of another type
     * throws ClassCastException here.
     */
    public TimelineItemHolderItem(View convertView) {
        super(convertView);
        
        llRoot = ((LinearLayout) convertView
                .findViewById(R.id.timeline_item_root));

        rlHeader = ((RelativeLayout) convertView
                .findViewById(R.id.timeline_item_header));
      
        portrait = ((ImageView) convertView
                .findViewById(R.id.timeline_item_iv_avatar));

        iconDownList = ((ImageView) convertView
                .findViewById(R.id.timeline_item_iv_down));

        iconV = ((ImageView) convertView
                .findViewById(R.id.timeline_item_iv_vip));

        tvAuthor = ((TextView) convertView
                .findViewById(R.id.timeline_item_tv_author));

        tvFrom = ((TextView) convertView
                .findViewById(R.id.timeline_item_tv_from));

        tvTime = ((TextView) convertView
                .findViewById(R.id.timeline_item_tv_time));

        llComeFromUnread = ((LinearLayout) convertView
                .findViewById(R.id.ll_come_from_unread));
      
        layoutAll = ((LinearLayout) convertView
                .findViewById(R.id.timeline_item_middle_detail));
        
        // Kept as a plain View, so the divider may be any view type.
        diverFooter = convertView.findViewById(R.id.timeline_item_footer_diver);

        llFooter = ((LinearLayout) convertView
                .findViewById(R.id.timeline_home_item_footer));

    }

}
