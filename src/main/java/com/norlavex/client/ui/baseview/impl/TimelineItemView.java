/*
 * Binds one Status to a timeline row: avatar, author, verification badge, time line, source line,
 * an embedded detail view, a footer and an overflow menu. getDataView is the entry point. It reads
 * the status's sendStatus to choose texts, colors and click actions, so a row that is sending or
 * has failed shows resend and delete controls instead of the usual time and source link. The click
 * handlers read the fields set by the constructors and setters (WeChat fields, list mode, adapter,
 * listeners, data helper) when a click happens. Those setters should therefore run before
 * getDataView. The data helper's runtime class decides whether resend and local delete take the
 * group path.
 */
package com.norlavex.client.ui.baseview.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dailog.DialogBottom;
import com.norlavex.client.dailog.DialogBottomItem;
import com.norlavex.client.dao.GroupStatusDataHelper;
import com.norlavex.client.dao.StatusDataHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.thirdlogin.ShareMessage;
import com.norlavex.client.ui.activity.CompanyHomeActivity;
import com.norlavex.client.ui.activity.GroupHomeActivity;
import com.norlavex.client.ui.activity.WeixinTribeActivity;
import com.norlavex.client.ui.adapter.TimelineAdapter;
import com.norlavex.client.ui.baseview.BaseDataView;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.OpinionFragment;
import com.norlavex.client.ui.fragment.PersonInfoFragmentActivity;
import com.norlavex.client.ui.fragment.TimeLineBodyFragmentActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ActivityUtils;
import com.norlavex.client.util.StatusUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ThirdTokenUtil;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every view reference in getDataView goes through viewHolder.itemViews, which initViewHolder
 * builds from the row view, so binding and setPadding assume initViewHolder has already run.
 */
public class TimelineItemView extends BaseDataView<Status, TimelineItemHolderItem> {

    /**
     * In WeChat mode the orange badge depends only on the user, profile clicks pass the three
     * WeChat fields, and two WeChat share entries head the overflow menu.
     */
    private boolean isWeChat = false;
    private boolean isGroup = false;
    /**
     * Defaults to true; when false the row hides the overflow icon and footer, and the flag is
     * also passed to the detail and footer views.
     */
    private boolean ifInTimelineList = true;
    /**
     * Field initializers run after the BaseDataView constructor returns, so ctx must already be
     * set there; both spans are replaced with fresh ones each time the source line is built.
     */
    private ForegroundColorSpan greySpan = new ForegroundColorSpan(ctx.getResources()
            .getColor(R.color.common_text_color_zs2_secondary));

    private ForegroundColorSpan blueSpan = new ForegroundColorSpan(ctx.getResources().getColor(
            R.color.common_text_color_zs6_highlight));

    private Context mContext;
    /**
     * wechatName comes only from the third constructor, and the id and domain only from
     * setWechatNetworkIdAndDomain, so any of the three may be null when they reach profile clicks,
     * the tribe screen, the detail and footer views, or sharing.
     */
    private String wechatNetworkId;
    private String wechatDomainName;
    private String wechatName;

    private TimelineItemDetailsView.OnViewLongClickListener mOnViewLongClickListener = null;
    private StatusUtil.StatusItemFavoriteOrNotListener mFavoriteOrNotListener = null;
    private StatusUtil.StatusItemDeleteListener mStatusItemDeleteListener = null;
    /**
     * Its runtime class picks the path for resend and local delete: GroupStatusDataHelper passes
     * true, StatusDataHelper passes false, and any other helper makes those clicks do nothing.
     */
    private AbstractDataHelper<Status> mDataHelper = null;
    /**
     * Built on the first menu open and then reused, so its cancel footer is fixed at creation and
     * only the item list and listener are replaced on later opens.
     */
    private DialogBottom mDialogBottom;
    private TimelineAdapter mAdapter;

    /**
     * Only affects the time color for SEND_STATUS_NORMAL: the click color when true, the secondary
     * color otherwise.
     */
    private boolean isNew;

    /**
     * Leaves isWeChat false and wechatName null, so the row behaves as a plain timeline row.
     */
    public TimelineItemView(Context ctx, View convertView, int currentLayoutId,
                            boolean isGroup, AbstractDataHelper<Status> dataHelper) {
        super(ctx, convertView, currentLayoutId);
        mContext = ctx;
        this.isGroup = isGroup;
        mDataHelper = dataHelper;
    }

    /**
     * Leaves wechatName null, so a status with a source but no group name shows the company hall
     * label on its source line.
     */
    public TimelineItemView(Context ctx, View convertView, int currentLayoutId,
                            boolean isGroup, AbstractDataHelper<Status> dataHelper, boolean isWeChat) {
        super(ctx, convertView, currentLayoutId);
        mContext = ctx;
        this.isGroup = isGroup;
        mDataHelper = dataHelper;
        this.isWeChat = isWeChat;
    }

    public TimelineItemView(Context ctx, View convertView, int currentLayoutId,
                            boolean isGroup, AbstractDataHelper<Status> dataHelper, boolean isWeChat, String wechatName) {
        super(ctx, convertView, currentLayoutId);
        mContext = ctx;
        this.isGroup = isGroup;
        mDataHelper = dataHelper;
        this.isWeChat = isWeChat;
        this.wechatName = wechatName;
    }

    public void setIfInTimelineList(boolean ifInTimelineList) {
        this.ifInTimelineList = ifInTimelineList;
    }

    public void setOnLongClickListener(TimelineItemDetailsView.OnViewLongClickListener mListener) {
        this.mOnViewLongClickListener = mListener;
    }

    public void setStatusItemFavoriteOrNotListener(
            StatusUtil.StatusItemFavoriteOrNotListener mFavoriteOrNotListener) {
        this.mFavoriteOrNotListener = mFavoriteOrNotListener;
    }

    public void setStatusItemDeleteListener(
            StatusUtil.StatusItemDeleteListener mStatusItemDeleteListener) {
        this.mStatusItemDeleteListener = mStatusItemDeleteListener;
    }

    public TimelineAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(TimelineAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public void setWechatNetworkIdAndDomain(String id, String domain) {
        this.wechatNetworkId = id;
        this.wechatDomainName = domain;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Pads the row's root layout; only valid after initViewHolder has created the holder item.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.viewHolder.itemViews.llRoot.setPadding(left, top, right, bottom);
    }

    /**
     * Creates the holder item from the row view; every view used in getDataView and setPadding is
     * reached through it.
     */
    @Override
    public void initViewHolder(View convertView) {
        this.viewHolder.itemViews = new TimelineItemHolderItem(convertView);
    }

    @Override
    public View getDataView(final Status status) {
        // The signed-in user's id is read once per bind and captured by the handlers, so author
        // checks compare against the user as of bind time.
        final String user_uid = UserPrefs.getUser().id;

        // A URL ending in "id=" has no value after its last parameter, so the placeholder is set
        // directly; any other URL goes through the resizing loader with the same placeholder.
        if (status.user.profileImageUrl != null && status.user.profileImageUrl.endsWith("id=")) {
            viewHolder.itemViews.portrait.setImageResource(R.drawable.common_img_userpic_normal);
        } else {
            ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(status.user.profileImageUrl),
                    viewHolder.itemViews.portrait, R.drawable.common_img_userpic_normal, false, 12);
        }

        // A status whose user has both this fixed id and this fixed name gets handlers that only
        // record the click, so its avatar and name open no profile. Both handlers are reassigned
        // on every bind because the row view may be reused.
        if (status.user.id.equals("000000000000000000000000") && status.user.name.equals("部落助手")) {
            // 部落助手不打开个人资料
            viewHolder.itemViews.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                }
            });
            viewHolder.itemViews.tvAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                }
            });
        } else {
            viewHolder.itemViews.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    portraitClick(status.user);
                }
            });
            viewHolder.itemViews.tvAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    portraitClick(status.user);
                }
            });
        }

        User userVO = status.getUser();

        // The badge is hidden first so a reused row never keeps the badge of its previous status;
        // the checks below can then only show it.
        viewHolder.itemViews.iconV.setVisibility(View.GONE);

        // Blue badge: the default network is active and the user is a team user.
        if (MelvenixApplication.isDefaultNetwork && userVO.getTeamUser()) {
            viewHolder.itemViews.iconV.setVisibility(View.VISIBLE);
            viewHolder.itemViews.iconV.setBackgroundResource(R.drawable.icon_v_blue_small);
        }

        // The orange badge overrides blue because it is set later. In WeChat mode only
        // isCommunityUser counts. Otherwise the home activity's current network must also have
        // type COMMUNITY, compared without case, and a null anywhere in that chain skips the
        // badge.
        if (isWeChat) {
            if (userVO.isCommunityUser()) {
                viewHolder.itemViews.iconV.setVisibility(View.VISIBLE);
                viewHolder.itemViews.iconV.setBackgroundResource(R.drawable.icon_v_orange_small);
            }
        } else if (HomeFragmentActivity.mHomeFragmentActivity != null
                && HomeFragmentActivity.mHomeFragmentActivity.getCurrentNetWork() != null
                && "COMMUNITY".equalsIgnoreCase(HomeFragmentActivity.mHomeFragmentActivity.getCurrentNetWork().getType())
                && userVO.isCommunityUser()) {
            viewHolder.itemViews.iconV.setVisibility(View.VISIBLE);
            viewHolder.itemViews.iconV.setBackgroundResource(R.drawable.icon_v_orange_small);
        }

        viewHolder.itemViews.tvAuthor.setText(status.getUser().getScreenName());

        Date disPlayDate = status.getCreatedAt();
        status.getGroupId();
        status.getUpdateAt();

        // The time line doubles as the send state. Normal and sent rows show a relative date, a
        // failed row shows a resend label in the highlight color, and a row being sent shows a
        // progress label. Any other sendStatus leaves the text and color from the previous bind.
        switch (status.sendStatus) {
            case Status.SEND_STATUS_NORMAL:
                if (isNew) {
                    viewHolder.itemViews.tvTime.setTextColor(mContext.getResources().getColor(R.color.common_text_color_zs5_click));
                } else {
                    viewHolder.itemViews.tvTime.setTextColor(mContext.getResources().getColor(R.color.common_text_color_zs2_secondary));
                }
                viewHolder.itemViews.tvTime.setText(Utils.getRelativeDateUnYear(disPlayDate));
                break;
            // A just-sent status calls setNewCount(1) on the adapter each time this row is bound
            // and takes the click color; with no adapter attached it gets the secondary color like
            // an old item.
            case Status.SEND_STATUS_SENT_OK:
                if (mAdapter != null) {
                    mAdapter.setNewCount(1);
                    viewHolder.itemViews.tvTime.setTextColor(mContext.getResources().getColor(R.color.common_text_color_zs5_click));
                } else {
                    viewHolder.itemViews.tvTime.setTextColor(mContext.getResources().getColor(R.color.common_text_color_zs2_secondary));
                }
                viewHolder.itemViews.tvTime.setText(Utils.getRelativeDateUnYear(disPlayDate));
                break;
            case Status.SEND_STATUS_SENT_FAILED:
                viewHolder.itemViews.tvTime.setTextColor(mContext.getResources().getColor(R.color.common_text_color_zs6_highlight));
                viewHolder.itemViews.tvTime.setText("重新发送");
                break;
            case Status.SEND_STATUS_SENGING:
                viewHolder.itemViews.tvTime.setTextColor(mContext.getResources().getColor(R.color.common_text_color_zs6_highlight));
                viewHolder.itemViews.tvTime.setText("发送中...");
                break;
        }
        // Only a failed status resends on click; sendStatus receives true for a group helper and
        // false for a plain one.
        viewHolder.itemViews.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                if (status.sendStatus == Status.SEND_STATUS_SENT_FAILED) {//提交到服务器失败，则重新发送
                    if (mDataHelper instanceof GroupStatusDataHelper) {
                        StatusUtil.sendStatus(mContext, status, true, mDataHelper);
                    } else if (mDataHelper instanceof StatusDataHelper) {
                        StatusUtil.sendStatus(mContext, status, false, mDataHelper);
                    }
                }
            }
        });
        // When the activity's class name contains either substring and the status has a group
        // name, the source line is plain text naming the group, with no color spans.
        if ((ctx.getClass().getName().indexOf("ACT_MyAT_Timeline") > -1 || ctx
                .getClass().getName().indexOf("ACT_UserFavorites") > -1)
                && StringUtils.hasText(status.groupName)) {
            viewHolder.itemViews.tvFrom.setText("来自: " + status.groupName);
        } else {
            // Fresh span objects give the builder below its own instances rather than ones
            // attached to text from an earlier bind.
            greySpan = new ForegroundColorSpan(ctx.getResources().getColor(R.color.common_text_color_zs2_secondary));
            blueSpan = new ForegroundColorSpan(ctx.getResources().getColor(R.color.common_text_color_zs6_highlight));
            // Normal and sent statuses build the same source text with the same rules; only the
            // failed and sending cases differ.
            switch (status.sendStatus) {
                case Status.SEND_STATUS_NORMAL:
                    viewHolder.itemViews.tvFrom.setTextColor(mContext.getResources().getColor(R.color.common_textcolor_thirdary));
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    // Source text is chosen in this order. A group name comes first. With no
                    // group, an empty source gives the unknown-app label and a disabled line. A
                    // source but no wechatName names the company hall. Otherwise the line names
                    // the WeChat network.
                    if (VerifyTools.isEmpty(status.groupName)) {
                        if (VerifyTools.isEmpty(status.source)) {
                            ssb.append("来自未知应用");
                            ssb.setSpan(greySpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewHolder.itemViews.tvFrom.setEnabled(false);
                        } else if (VerifyTools.isEmpty(wechatName)) {
                            ssb.append("来自 公司大厅");
                            if (mContext instanceof HomeFragmentActivity ||
                                    mContext instanceof TimeLineBodyFragmentActivity) {
                                // Grey covers the two-character prefix and blue the rest: for 来自
                                // 公司大厅, length 7, grey spans 0 to 2 and blue 2 to 7. The line is
                                // enabled only on the home and timeline body screens, and a
                                // disabled Android view does not run its click listener.
                                ssb.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ssb.setSpan(blueSpan, 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                viewHolder.itemViews.tvFrom.setEnabled(true);
                            } else {
                                ssb.setSpan(greySpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                viewHolder.itemViews.tvFrom.setEnabled(false);
                            }
                        } else {
                            ssb.append("来自 " + wechatName);
                            // A WeChat network name is a link only on the timeline body screen.
                            if (mContext instanceof TimeLineBodyFragmentActivity) {
                                ssb.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ssb.setSpan(blueSpan, 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                viewHolder.itemViews.tvFrom.setEnabled(true);
                            } else {
                                ssb.setSpan(greySpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                viewHolder.itemViews.tvFrom.setEnabled(false);
                            }
                        }
                    } else {
                        ssb.append("来自 " + status.groupName);
                        // A group name is a link unless this list already shows a group; on the
                        // timeline body screen it is always a link.
                        if (!isGroup || mContext instanceof TimeLineBodyFragmentActivity) {
                            ssb.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.setSpan(blueSpan, 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewHolder.itemViews.tvFrom.setEnabled(true);
                        } else {
                            ssb.setSpan(greySpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewHolder.itemViews.tvFrom.setEnabled(false);
                        }
                    }
                    viewHolder.itemViews.tvFrom.setText(ssb);
                    break;
                // Same text, span and enabled rules as the normal case above.
                case Status.SEND_STATUS_SENT_OK:
                    viewHolder.itemViews.tvFrom.setTextColor(mContext.getResources().getColor(R.color.common_textcolor_thirdary));
                    SpannableStringBuilder mSpannablesavedBox = new SpannableStringBuilder();
                    if (VerifyTools.isEmpty(status.groupName)) {
                        if (VerifyTools.isEmpty(status.source)) {
                            mSpannablesavedBox.append("来自未知应用");
                            mSpannablesavedBox.setSpan(greySpan, 0, mSpannablesavedBox.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewHolder.itemViews.tvFrom.setEnabled(false);
                        } else if (VerifyTools.isEmpty(wechatName)) {
                            mSpannablesavedBox.append("来自 公司大厅");
                            if (mContext instanceof HomeFragmentActivity ||
                                    mContext instanceof TimeLineBodyFragmentActivity) {
                                mSpannablesavedBox.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mSpannablesavedBox.setSpan(blueSpan, 2, mSpannablesavedBox.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                viewHolder.itemViews.tvFrom.setEnabled(true);
                            } else {
                                mSpannablesavedBox.setSpan(greySpan, 0, mSpannablesavedBox.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                viewHolder.itemViews.tvFrom.setEnabled(false);
                            }
                        } else {
                            mSpannablesavedBox.append("来自 " + wechatName);
                            if (mContext instanceof TimeLineBodyFragmentActivity) {
                                mSpannablesavedBox.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mSpannablesavedBox.setSpan(blueSpan, 2, mSpannablesavedBox.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                viewHolder.itemViews.tvFrom.setEnabled(true);
                            } else {
                                mSpannablesavedBox.setSpan(greySpan, 0, mSpannablesavedBox.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                viewHolder.itemViews.tvFrom.setEnabled(false);
                            }
                        }

                    } else {
                        mSpannablesavedBox.append("来自 " + status.groupName);
                        if (!isGroup || mContext instanceof TimeLineBodyFragmentActivity) {
                            mSpannablesavedBox.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mSpannablesavedBox.setSpan(blueSpan, 2, mSpannablesavedBox.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewHolder.itemViews.tvFrom.setEnabled(true);
                        } else {
                            mSpannablesavedBox.setSpan(greySpan, 0, mSpannablesavedBox.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewHolder.itemViews.tvFrom.setEnabled(false);
                        }
                    }
                    viewHolder.itemViews.tvFrom.setText(mSpannablesavedBox);
                    break;

                // A failed status turns the source line into an enabled delete label in the
                // highlight color.
                case Status.SEND_STATUS_SENT_FAILED:
                    viewHolder.itemViews.tvFrom.setTextColor(mContext.getResources().getColor(R.color.common_text_color_zs6_highlight));
                    viewHolder.itemViews.tvFrom.setText("删除");
                    viewHolder.itemViews.tvFrom.setEnabled(true);
                    break;
                // While sending, the line is blanked and disabled, so neither delete nor
                // navigation can run.
                case Status.SEND_STATUS_SENGING:
                    viewHolder.itemViews.tvFrom.setText("");
                    viewHolder.itemViews.tvFrom.setEnabled(false);
                    break;
            }
        }

        viewHolder.itemViews.tvFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                // Deleting a failed status removes only the local record, and only when the
                // signed-in user wrote it; as with resend, the helper type picks the group flag.
                if (status.sendStatus == Status.SEND_STATUS_SENT_FAILED) {//提交到服务器失败，则删除本地记录
                    if (status.getUser().id.equals(user_uid)) {
                        if (mDataHelper instanceof GroupStatusDataHelper) {
                            StatusUtil.deleteLocalStatus(mContext, status, true, mDataHelper);
                        } else if (mDataHelper instanceof StatusDataHelper) {
                            StatusUtil.deleteLocalStatus(mContext, status, false, mDataHelper);
                        }
                    }
                } else if (status.sendStatus == Status.SEND_STATUS_NORMAL
                        || status.sendStatus == Status.SEND_STATUS_SENT_OK) {
                    // Navigation order: a status with both group id and group name opens that
                    // group. Otherwise, with no wechatName and one of these four screens as
                    // context, company home opens. Otherwise the WeChat tribe screen opens with a
                    // circle built from the three WeChat fields.
                    if (!VerifyTools.isEmpty(status.getGroupId())
                            && !VerifyTools.isEmpty(status.groupName)) {
                        ActivityIntentTools.gotoGroupHomeActivity(mContext, status.groupId,
                                status.groupName);
                    } else if (VerifyTools.isEmpty(wechatName) && (mContext instanceof HomeFragmentActivity
                            || mContext instanceof TimeLineBodyFragmentActivity || mContext instanceof PersonInfoFragmentActivity || mContext instanceof GroupHomeActivity)) {
                        Bundle bundle_public = new Bundle();
                        // IS_ADMIN is false whenever the static home activity is null; otherwise
                        // it is that activity's isNetworkAdmin result.
                        bundle_public.putBoolean("IS_ADMIN", HomeFragmentActivity.mHomeFragmentActivity != null && HomeFragmentActivity.mHomeFragmentActivity.isNetworkAdmin());
                        ActivityIntentTools.gotoActivityNotFinishWithBundle(
                                mContext, CompanyHomeActivity.class, bundle_public);
                        TrackUtil.traceEvent(mContext, TrackUtil.LOGINMODULE_LOGIN,
                                TrackUtil.KD_EVENT_LABEL_LOGIN_MODULE_LOGIN_LABEL_SELECT_COMPANY);
                        TrackUtil.traceEvent(mContext, TrackUtil.COMPANYMODULE_COMPANY, TrackUtil.KD_EVENT_LABEL_COMPANY);
                    } else {
                        NetworkCircle circle = new NetworkCircle();
                        circle.setSub_domain_name(wechatDomainName);
                        circle.setName(wechatName);
                        circle.setId(wechatNetworkId);
                        WeixinTribeActivity.gotoWeixinTribeActivity(mContext, circle);
                    }
                }
            }
        });

        // A new detail view is built over layoutAll on every bind and given the same list mode,
        // long-click listener, group flag, data helper and WeChat fields.
        View parentView = viewHolder.itemViews.layoutAll;
        viewHolder.itemViews.layoutAll.setVisibility(View.VISIBLE);
        TimelineItemDetailsView mTimelineItemDetailsView = new TimelineItemDetailsView(ctx,
                parentView, R.layout.fag_timeline_middle_item_detail, false, isGroup, mDataHelper, wechatName, wechatNetworkId, wechatDomainName);
        mTimelineItemDetailsView.setIfInTimelineList(ifInTimelineList);
        mTimelineItemDetailsView.setOnLongClickListener(mOnViewLongClickListener);
        View contentView = mTimelineItemDetailsView.getDataView(status);
        if (parentView == null) {
            viewHolder.itemViews.layoutAll.addView(contentView);
        }

        // In list mode the overflow icon, divider and footer are shown, and a footer view is
        // rebuilt for this status, flagged as from a group when the status has a group id. Outside
        // list mode the divider is INVISIBLE, so it keeps its space, while the icon and footer are
        // GONE.
        if (ifInTimelineList) {
            viewHolder.itemViews.iconDownList.setVisibility(View.VISIBLE);
            viewHolder.itemViews.iconDownList
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);
                            // Sending and failed statuses open no menu.
                            if (status.sendStatus == Status.SEND_STATUS_SENGING
                                    || status.sendStatus == Status.SEND_STATUS_SENT_FAILED) {//发送中或提交到服务器失败无法进行下拉操作
                                return;
                            }

                            showMoreMenuDialog(status, user_uid);
                        }
                    });

            viewHolder.itemViews.diverFooter.setVisibility(View.VISIBLE);

            viewHolder.itemViews.llFooter.setVisibility(View.VISIBLE);
            TimelineItemFooterView timelineItemFooterView = new TimelineItemFooterView(
                    mContext, viewHolder.itemViews.llFooter,
                    R.layout.fag_timeline_item_footer, mDataHelper);
            timelineItemFooterView.setWeChatParams(wechatName, wechatNetworkId, wechatDomainName);
            timelineItemFooterView.setIfInTimelineList(ifInTimelineList);
            timelineItemFooterView.setIfFromGroup(!VerifyTools.isEmpty(status.getGroupId()));
            timelineItemFooterView.getDataView(status);
        } else {
            viewHolder.itemViews.iconDownList.setVisibility(View.GONE);

            viewHolder.itemViews.diverFooter.setVisibility(View.INVISIBLE);

            viewHolder.itemViews.llFooter.setVisibility(View.GONE);
        }

        // The whole row is disabled while sending or failed; enabled is set both ways because the
        // view may be reused.
        if (status.sendStatus == Status.SEND_STATUS_SENGING || status.sendStatus == Status.SEND_STATUS_SENT_FAILED) {//发送中、发送失败状态则不响应点击事件
            convertView.setEnabled(false);
        } else {
            convertView.setEnabled(true);
        }
        return convertView;
    }

    /**
     * WeChat mode passes the network id, domain and name along with the user; otherwise only the
     * user is passed.
     */
    private void portraitClick(User user) {
        if (isWeChat) {
            ActivityIntentTools.gotoUserInfoActivity(mContext, user,
                    wechatNetworkId, wechatDomainName, wechatName);
        } else {
            ActivityIntentTools.gotoUserInfoActivity(mContext, user);
        }
    }

    /**
     * Builds the menu for one status: optional WeChat shares, copy, task, a favorite toggle
     * labeled from isFavorited, share to session only when there is no group id, report, and
     * delete in the alarm color. Example: a non-WeChat status by the signed-in user, not favorited
     * and with no group, gets copy, task, favorite, share, report, delete.
     */
    private void showMoreMenuDialog(final Status status, final String user_uid) {
        List<DialogBottomItem> footers = new ArrayList<DialogBottomItem>();
        footers.add(new DialogBottomItem(R.string.timeline_menu_cancel));
        if (mDialogBottom == null) {
            mDialogBottom = new DialogBottom(mContext, footers);
        }

        List<DialogBottomItem> items = new ArrayList<DialogBottomItem>();

        if (isWeChat) {
            items.add(new DialogBottomItem(R.string.timeline_menu_share_to_wechat_timline));
            items.add(new DialogBottomItem(R.string.timeline_menu_share_to_wechat_session));
        }

        items.add(new DialogBottomItem(R.string.timeline_menu_copy_content));
        items.add(new DialogBottomItem(R.string.timeline_menu_goto_task));

        if (status.isFavorited) {
            items.add(new DialogBottomItem(R.string.timeline_menu_favorite_cancel));
        } else {
            items.add(new DialogBottomItem(R.string.timeline_menu_favorite));
        }

        if (VerifyTools.isEmpty(status.getGroupId())) {
            items.add(new DialogBottomItem(R.string.timeline_menu_share_to_session));
        }

        items.add(new DialogBottomItem(R.string.timeline_menu_report));

        // Group admin rights are read only when the context is a GroupHomeActivity; in any other
        // context they count as false.
        boolean groupAdmin = false;
        if (mContext instanceof GroupHomeActivity) {
            groupAdmin = ((GroupHomeActivity) mContext).getCurrentGroup().isAdmin();
        }

        // Delete is offered to the author, for a status whose isAdmin is true, or to a group admin
        // in a group list.
        if (status.user.id.equals(user_uid) || status.isAdmin()
                || (isGroup && groupAdmin)) {
            items.add(new DialogBottomItem(R.color.common_text_color_zs4_alarm, R.string.timeline_menu_delete));
        }

        // Copied into a final local so the anonymous listener can read it.
        final boolean isGroupAdmin = groupAdmin;
        mDialogBottom.setDialogItemsAndListener(
                items, new DialogBottom.DialogBottomItemListener() {
                    @Override
                    public void onItemClick(DialogBottomItem item) {
                        // Entries are matched by their string resource id, so each menu entry
                        // needs a distinct id among these cases.
                        switch (item.stringId) {
                            case R.string.timeline_menu_report:
                                Intent opinionIntent = new Intent(ctx,
                                        OpinionFragment.class);
                                // The report screen receives the report origin and the status text
                                // as extras.
                                opinionIntent.putExtra("opinion_from", OpinionFragment.OPINION_FROM_REPORT);
                                opinionIntent.putExtra("status_content",
                                        status.text);
                                ctx.startActivity(opinionIntent);
                                break;
                            case R.string.timeline_menu_copy_content:
                                ActivityUtils.copyText(mContext, status.getText());
                                break;
                            case R.string.timeline_menu_copy_relay_content:
                                ActivityUtils.copyText(mContext, status.retweeted_status.getText());
                                break;
                            // Both favorite labels share one call; the label only reflects
                            // isFavorited at the moment the menu was built.
                            case R.string.timeline_menu_favorite_cancel:
                            case R.string.timeline_menu_favorite:
                                StatusUtil.commitFavoriteOrNot(mContext, status, mFavoriteOrNotListener, mDataHelper);
                                break;
                            case R.string.timeline_menu_share_to_session:
                                try {
                                    // The encoding exception is only printed, with nothing passed
                                    // back to the caller.
                                    ThirdTokenUtil.shareStatus2KDdo(
                                            (FragmentActivity) mContext, status);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.string.timeline_menu_delete:
                                // Delete checks rights again. Outside a group, the author or a
                                // status whose isAdmin is true uses deleteStatus. In a group, the
                                // group admin flag also counts, and deleteGroupStatus receives the
                                // group id.
                                if (!isGroup && (status.isAdmin() || status.getUser().id.equals(user_uid))) {
                                    StatusUtil.deleteStatus(mContext, status, mStatusItemDeleteListener, mDataHelper);
                                } else if (isGroup && (status.isAdmin() || isGroupAdmin || status.getUser().id.equals(user_uid))) {
                                    StatusUtil.deleteGroupStatus(mContext, status, mStatusItemDeleteListener, mDataHelper, status.groupId);
                                }
                                break;
                            case R.string.timeline_menu_goto_task:
                                ActivityIntentTools.gotoTaskActivity(mContext, status);
                                break;
                            case R.string.timeline_menu_share_to_wechat_timline:
                                // Both WeChat shares use wechatNetworkId and differ only in the
                                // scope constant.
                                StatusUtil.shareStatus2Wechat(wechatNetworkId, status, ShareMessage.SHARE_SCOPE_WECHAT_TIMELINE);
                                break;
                            case R.string.timeline_menu_share_to_wechat_session:
                                StatusUtil.shareStatus2Wechat(wechatNetworkId, status, ShareMessage.SHARE_SCOPE_WECHAT_SESSION);
                                break;
                        }
                    }
                });

    }
}
