/*
 * Lists groups in a RecyclerView with an icon, a name and a join-state button. Tapping the row
 * opens the group detail screen, and tapping the button applies to join. initView picks the
 * button's text and style from the user status and isApplyJoin. JoinGroupListener sends the join
 * request through HttpManager's concurrent engine. On success it posts TribeAddedListEvent, sets
 * the Group to waiting and restyles the button; on failure it only closes the progress dialog. The
 * Group is changed in place, so a later rebind also shows the waiting state.
 */
package com.norlavex.client.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.Group;
import com.norlavex.client.event.TribeAddedListEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.activity.TribeOperatorActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

public class TribeAddedListAdapter extends RecyclerView.Adapter<TribeAddedListAdapter.TribeListViewHolder> {

    private Context context;

    private LayoutInflater inflater;

    private List<Group> tribes;

    public TribeAddedListAdapter(Context context, List<Group> datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Held by reference; getItemCount and onBindViewHolder index it directly.
        this.tribes = datas;
    }

    public TribeAddedListAdapter(Context context) {
        this(context, new ArrayList<Group>());
    }

    public void setDataSet(List<Group> datas) {
        // Replaces the list and redraws every row, since no finer change notification is sent.
        this.tribes = datas;
        notifyDataSetChanged();
    }

    @Override
    public TribeListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so layout params from the parent are not applied to the row
        // root.
        return new TribeListViewHolder(inflater.inflate(R.layout.item_tribe_adding, null));
    }

    @Override
    public void onBindViewHolder(TribeListViewHolder viewHolder, int i) {
        viewHolder.initView(context, tribes.get(i));
    }

    @Override
    public int getItemCount() {
        return tribes.size();
    }


    protected static class TribeListViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;

        private TextView tvName;

        private Button btnAdded;

        public TribeListViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView
                    .findViewById(R.id.iv_icon);
            tvName = (TextView) itemView
                    .findViewById(R.id.set_name);
            btnAdded = (Button) itemView
                    .findViewById(R.id.tv_added);
        }

        public void initView(final Context context, final Group group) {
            tvName.setText(group.getName());

            String imageUrl = ImageLoaderUtils.getResizeUrl(
                    group.getProfile_image_url(), 180);
            ImageLoaderUtils.displayImage(imageUrl, ivIcon,
                    R.drawable.default_company, false, 12);

            // 用户状态. 0:表示为组成员;1:表示等待审核;其他:表示不是组成员
            if (group.getUserStatus() == Group.USER_STATUS_JOINED) {
                btnAdded.setText(R.string.btn_joined);
                setBtnFrameless(context,false);
            } else if (group.getUserStatus() == Group.USER_STATUS_WAITING) {
                btnAdded.setText(R.string.wait_checking);
                setBtnFrameless(context,false);
            } else if (group.isApplyJoin()) {
                btnAdded.setText(R.string.btn_join);
                setBtnFrameless(context,true);
            } else {
                btnAdded.setText(R.string.nedd_invite);
                setBtnFrameless(context,false);
            }
            // Each bind replaces the button's listener, so a rebound holder acts on its new group.
            btnAdded.setOnClickListener(new JoinGroupListener(context, group));

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTrace.onClickEvent(view);
                    // Row clicks open the group detail screen, and clicks on the join button
                    // itself are excluded by this check.
                    if (view != btnAdded) {
                        TribeOperatorActivity.start4TribeDetail(context, group);
                    }
                }
            };

            itemView.setOnClickListener(clickListener);

        }

        /**
         * 设置按钮边框,字体颜色状态
         *
         * @param ctx
         * @param isJoin
         */
        private void setBtnFrameless(Context ctx, boolean isJoin) {
            int bgId;
            int textColor;
            if (isJoin) {
                bgId = R.drawable.selector_btn_bg_v6_small;
                textColor = ctx.getResources().getColor(R.color.white);
                // The active style sets the right padding equal to the left one, for example 10
                // and 10; the other style sets the right padding to 0.
                btnAdded.setPadding(btnAdded.getPaddingLeft(), btnAdded.getPaddingTop(), btnAdded.getPaddingLeft(), btnAdded.getPaddingBottom());
            } else {
                // A resource id of 0 removes the background, leaving plain text.
                bgId = 0;
                textColor = ctx.getResources().getColor(R.color.common_text_color_zs3_tips);
                btnAdded.setPadding(btnAdded.getPaddingLeft(), btnAdded.getPaddingTop(), 0, btnAdded.getPaddingBottom());
            }
            btnAdded.setBackgroundResource(bgId);
            btnAdded.setTextColor(textColor);
        }


        private class JoinGroupListener implements View.OnClickListener {

            private Group group;

            private Context ctx;

            public JoinGroupListener(Context ctx, Group group) {
                this.ctx = ctx;
                this.group = group;
            }

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Does nothing if the group does not accept applications, the user is already a
                // member (status 0) or a request is already pending (status 1).
                if (!group.isApplyJoin()
                        || group.getUserStatus() == Group.USER_STATUS_JOINED || group.getUserStatus() == Group.USER_STATUS_WAITING) {
                    return;
                }

                // Shown before the request is queued, then dismissed in both callbacks.
                final ProgressDialog dialog = new ProgressDialog(ctx);
                dialog.setMessage(ctx.getResources().getString(R.string.common_is_doing_request));
                dialog.show();

                HttpManager.getInstance()
                        .getConcurrentEngineManager()
                        .putHttpEngine(StatusBusinessPacket.joinGroupInCompany(group.getId(), ""),
                                ctx, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

                                    @Override
                                    public void onSuccess(
                                            int rspCode,
                                            HttpClientKDJsonPostPacket packet) {
                                        // On success the group is marked waiting in memory and the
                                        // button is restyled to match initView's waiting case,
                                        // without re-fetching the list.
                                        EventBusHelper.post(new TribeAddedListEvent());
                                        group.setUserStatus(Group.USER_STATUS_WAITING);
                                        btnAdded.setText(R.string.wait_checking);
                                        setBtnFrameless(ctx,false);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFail(
                                            int rspCode,
                                            HttpClientKDJsonPostPacket packet,
                                            AbsException cause) {
                                        // On failure the status and button are left unchanged, so
                                        // the user can tap again.
                                        dialog.dismiss();
                                    }
                                });
            }
        }
    }
}
