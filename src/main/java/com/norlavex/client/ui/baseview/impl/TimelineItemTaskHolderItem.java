/*
 * Caches the executor, deadline and share views of a task timeline row, each one a container, icon
 * and text triple, together with the row itself, so task binders in this package reuse the
 * lookups.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

public class TimelineItemTaskHolderItem extends HolderItemViews {

    View convertView;
    LinearLayout llExecutors;
    ImageView ivExecutors;
    TextView tvExecutors;
    LinearLayout llDeadline;
    ImageView ivDeadline;
    TextView tvDeadline;
    LinearLayout llShare;
    ImageView ivShare;
    TextView tvShare;

    /**
     * Each lookup casts to the expected type, so a layout mismatch fails here rather than at bind
     * time; an absent id yields a null field.
     */
    public TimelineItemTaskHolderItem(View convertView) {
        super(convertView);

        this.convertView = convertView;
        llExecutors = ((LinearLayout) convertView
                .findViewById(R.id.timeline_item_task_ll_executors));
        ivExecutors = ((ImageView) convertView
                .findViewById(R.id.timeline_item_task_iv_executors));
        tvExecutors = ((TextView) convertView
                .findViewById(R.id.timeline_item_task_tv_executors));
        llDeadline = ((LinearLayout) convertView
                .findViewById(R.id.timeline_item_task_ll_deadline));
        ivDeadline = ((ImageView) convertView
                .findViewById(R.id.timeline_item_task_iv_deadline));
        tvDeadline = ((TextView) convertView
                .findViewById(R.id.timeline_item_task_tv_deadline));
        llShare = ((LinearLayout) convertView
                .findViewById(R.id.timeline_item_task_ll_share));
        ivShare = ((ImageView) convertView
                .findViewById(R.id.timeline_item_task_iv_share));
        tvShare = ((TextView) convertView
                .findViewById(R.id.timeline_item_task_tv_share));

    }

}
