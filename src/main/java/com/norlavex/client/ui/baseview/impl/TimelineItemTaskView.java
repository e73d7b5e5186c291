/*
 * Binds a task-type timeline Status to its row: executors, deadline and share-scope text come from
 * status.msgExtra.properties, and the row opens the task discussion only for the task's author or
 * its executors. The base BaseDataView supplies ctx, convertView and viewHolder, and
 * initViewHolder must have created the holder item before getDataView runs.
 */
package com.norlavex.client.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Status;
import com.norlavex.client.ui.baseview.BaseDataView;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class TimelineItemTaskView extends BaseDataView<Status, TimelineItemTaskHolderItem> {

    public TimelineItemTaskView(Context ctx, View convertView, int currentLayoutId) {
        super(ctx, convertView, currentLayoutId);
    }

    @Override
    public void initViewHolder(View convertView) {
        viewHolder.itemViews = new TimelineItemTaskHolderItem(convertView);
    }

    @Override
    public View getDataView(final Status status) {
        viewHolder.itemViews.tvExecutors.setText(ctx.
                getString(R.string.timeline_item_task_executors, status.msgExtra.properties.userName));
        viewHolder.itemViews.tvDeadline.setText(ctx.
                getString(R.string.timeline_item_task_deadline, status.msgExtra.properties.needFinishDate));
        // Scope starts as private and only visibility "network" replaces it: with the group name
        // when groupId is non-empty, otherwise with the hall string. Any other visibility value,
        // null included, stays private.
        String scope = ctx.getString(R.string.timeline_item_task_share_private);
        if ("network".equals(status.msgExtra.properties.visibility)) {
            if (!VerifyTools.isEmpty(status.groupId)) {
                scope = status.groupName;
            } else {
                scope = ctx.getString(R.string.timeline_item_task_share_hall);
            }
        }
        viewHolder.itemViews.tvShare.setText(ctx.getString(R.string.timeline_item_task_share, scope));
        String curUserId = UserPrefs.getUser().id;
        // The row is clickable when the author's id equals the current user's id, or when the
        // executor userId field contains that id.
        if (status.user.id.equals(curUserId) || status.msgExtra.properties.userId.contains(curUserId)) {
            viewHolder.itemViews.convertView.setClickable(true);
            viewHolder.itemViews.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    // ctx is cast to Activity here, so this view must be built with an Activity
                    // context.
                    ActivityIntentTools.gotoDiscussTaskActivity((Activity) ctx, status.msgExtra.refId);
                }
            });
        } else {
            // The row view is reused across items, so clickability is set in both branches rather
            // than left over from an earlier item.
            viewHolder.itemViews.convertView.setClickable(false);
        }
        return convertView;
    }
}
