/*
 * Binds one Status to the body part of a timeline row and returns the row view. getDataView builds
 * the text from an optional reply prefix, an author prefix for forwarded items and a body chosen
 * by message type, then adds expression spans and an admin flag. It then shows or hides each
 * section in turn: the forwarded status, connector extras, task, picture grid, attachments, vote,
 * location and the child footer. The forwarded status is drawn by a nested instance of this class
 * created with isChild true, which is kept in a field and reused on later binds. The flag setters
 * must run before getDataView, because the flags are only read while binding. Most click handlers
 * here do nothing while the status is sending or has failed to send; otherwise they start another
 * activity through ctx.
 */
package com.norlavex.client.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.norlavex.client.R;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.Picture;
import com.norlavex.client.domain.PictureMedia;
import com.norlavex.client.domain.Status;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.activity.CompanyHomeActivity;
import com.norlavex.client.ui.activity.DownloadAttachmentActivity;
import com.norlavex.client.ui.activity.GroupHomeActivity;
import com.norlavex.client.ui.activity.MultiImagesFrameActivity;
import com.norlavex.client.ui.activity.PlayVideoActivity;
import com.norlavex.client.ui.activity.StatusMapActivity;
import com.norlavex.client.ui.activity.TimelineMoreAttachmentsActivity;
import com.norlavex.client.ui.activity.VoteDetailActivity;
import com.norlavex.client.ui.baseview.BaseDataView;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.fragment.MyInfoFragmentActivity;
import com.norlavex.client.ui.fragment.PersonInfoFragmentActivity;
import com.norlavex.client.ui.fragment.TimeLineBodyFragmentActivity;
import com.norlavex.client.ui.fragment.TopicTimelineFragmentActivity;
import com.norlavex.client.ui.view.MultiImageView;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 时间线列表中item的body部分
 */
public class TimelineItemDetailsView extends BaseDataView<Status, TimelineItemDetailsHolderItem> {

    /**
     * Besides marking forwarded content, this flag adds the author prefix, picks the smaller text
     * size, is passed to the attachment view and lets the child footer show on detail pages.
     */
    private boolean isChild = false;// 是否是被转发的item
    private boolean isComment = false;// 是否是评论

    /**
     * Read here only to pass on to the nested instance built for a retweeted status.
     */
    private boolean isGroup = false;// 是否是群组的时间线
    /**
     * Defaults to true; when true, binding measures and collapses long text, disables clicks on
     * the forwarded block, uses the compact single-image size and hides the child footer.
     */
    private boolean ifInTimelineList = true;// 是否是从时间线列表进入
    /**
     * In bottom-list mode the forwarded block is never shown and multiple images use their own
     * loader.
     */
    private boolean ifInTimelineBodyBottomList = false;// 是否在时间线正文底部LinearLayout里
    /**
     * Has an effect only together with ifInTimelineBodyBottomList, where both together add the
     * reply-to prefix.
     */
    private boolean ifInTimelineBodyBottomListComment = false;//是否在时间线正文评论底部LinearLayout里

    /*微信相关参数 */
    private String wechatName;
    /**
     * An empty wechatId means not in WeChat mode: it lets TimeLineBodyFragmentActivity take part
     * in the admin check and becomes the boolean passed when opening a forwarded status.
     */
    private String wechatId;
    private String wechatDomainName;

    /**
     * Kept for the instanceof checks that decide admin rights; multi-image layout also casts it to
     * Activity, so the host must be an Activity on that path.
     */
    private Context mContext;
    /**
     * Created the first time a retweeted status is bound and reused on later binds, so the
     * forwarded block is not rebuilt on each bind.
     */
    private TimelineItemDetailsView mTimelineItemDetailsView;
    /**
     * The row returned by the nested instance for the retweeted status; it gets the forwarded
     * background, padding and listeners.
     */
    private View otherDetailsView;
    /**
     * Created once on the first bind that shows attachments; later binds call only its
     * getDataView.
     */
    private TimelineItemAttachView mTimelineItemAttachView;//附件

    /**
     * Called from long presses on the whole row and on the forwarded block.
     */
    private OnViewLongClickListener mOnViewLongClickListener = null;//ListView的长按事件
    /**
     * Handed on to the nested instance, the child footer and the timeline body activity.
     */
    private AbstractDataHelper<Status> mDataHelper = null;

    /*
     * isChild--是否是被转发的item
     * isGroup--是否是群组的时间线
     */
    public TimelineItemDetailsView(Context context, View convertView, int currentLayoutId,
                                   boolean isChild, boolean isGroup, AbstractDataHelper<Status> dataHelper) {
        // Leaves isComment false and the WeChat fields null.
        super(context, convertView, currentLayoutId);
        mContext = context;
        this.isChild = isChild;
        this.isGroup = isGroup;
        this.mDataHelper = dataHelper;
    }

    /**
     * Same as the first constructor, but also stores the WeChat parameters used by the text view,
     * the footer and forwarded-status clicks.
     */
    public TimelineItemDetailsView(Context context, View convertView, int currentLayoutId, boolean isChild, boolean isGroup,
                                   AbstractDataHelper<Status> dataHelper, String wechatName, String wechatId, String wechatDomainName) {
        super(context, convertView, currentLayoutId);
        mContext = context;
        this.isChild = isChild;
        this.isGroup = isGroup;
        this.mDataHelper = dataHelper;
        this.wechatName = wechatName;
        this.wechatId = wechatId;
        this.wechatDomainName = wechatDomainName;
    }

    /**
     * Same as the first constructor plus isComment, which makes the comment text size win over the
     * other size choices.
     */
    public TimelineItemDetailsView(Context context, View convertView, int currentLayoutId, boolean isChild, boolean isGroup,
                                   AbstractDataHelper<Status> dataHelper, boolean isComment) {
        super(context, convertView, currentLayoutId);
        mContext = context;
        this.isChild = isChild;
        this.isGroup = isGroup;
        this.mDataHelper = dataHelper;
        this.isComment = isComment;
    }

    /**
     * Read only inside getDataView, so set it before binding; the nested forwarded instance copies
     * this value once when it is created.
     */
    public void setIfInTimelineList(boolean isInTimeLineList) {
        this.ifInTimelineList = isInTimeLineList;
    }

    /**
     * Must be set before getDataView for the same reason as the other flags.
     */
    public void setIfInTimelineBodyBottomList(boolean ifInTimelineBodyBottomList) {
        this.ifInTimelineBodyBottomList = ifInTimelineBodyBottomList;
    }

    public void setIfInTimelineBodyBottomListComment(boolean ifInTimelineBodyBottomListComment) {
        this.ifInTimelineBodyBottomListComment = ifInTimelineBodyBottomListComment;
    }

    public void setOnLongClickListener(OnViewLongClickListener listener) {
        this.mOnViewLongClickListener = listener;
    }

    /**
     * Has no arguments, so the receiver has to know which item was pressed by some other means.
     */
    public interface OnViewLongClickListener {
        void onLongClick();
    }

    @Override
    public void initViewHolder(View convertView) {
        // viewHolder comes from the base class; every view that getDataView touches is looked up
        // through this holder item.
        viewHolder.itemViews = new TimelineItemDetailsHolderItem(convertView);
    }

    @Override
    public View getDataView(final Status status) {

        // Installed only when a listener was set before binding. Returning false after the
        // callback leaves the long press unconsumed; returning true while the status is sending or
        // failed consumes it and nothing else happens.
        if (mOnViewLongClickListener != null) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (mOnViewLongClickListener != null && status.sendStatus != Status.SEND_STATUS_SENGING && status.sendStatus != Status.SEND_STATUS_SENT_FAILED) {
                        mOnViewLongClickListener.onLongClick();
                        return false;
                    }
                    return true;
                }
            });
        }

        /*内容*/
        viewHolder.itemViews.tvContent.setVisibility(View.VISIBLE);

        /*判断显示的内容*/
        boolean isShowPraise = status.msgExtra != null && "praise".equalsIgnoreCase(status.msgExtra.type);
        // Type strings are compared ignoring case, and a null msgExtra makes each flag false, so
        // the status falls through to plain text.
        boolean isShowBulletin = status.msgExtra != null && "bulletin".equalsIgnoreCase(status.msgExtra.type);
        boolean isTask = status.msgExtra != null && "TaskNew".equalsIgnoreCase(status.msgExtra.type); //判断是否为"TaskNew"任务消息类型

        // Collects the parts in a fixed order: reply prefix, then author prefix, then body text.
        StringBuilder sb = new StringBuilder();

        DebugTool.info("TimelineItem","ifInTimelineBodyBottomListComment == " + ifInTimelineBodyBottomListComment);
        // The prefix is added only when both bottom-list flags are set; an empty
        // inReplyToScreenName adds nothing.
        if (ifInTimelineBodyBottomList && ifInTimelineBodyBottomListComment){ //添加所回复的人
            String replyTo = "";
            if (!VerifyTools.isEmpty(status.inReplyToScreenName)) {
                replyTo = ctx.getString(R.string.timeline_body_comment_replyto, status.inReplyToScreenName);
            }
            sb.append(replyTo);
        }

        /*被转发的内容，头部加上作者的screenName*/
        if (isChild) {
            String id = UserPrefs.getUser().id;

            // String concatenation turns a null screen name into the text "@null", so the check
            // below catches that case; for example "xyz" becomes "@xyz : " in front of the body.
            String ScreenName = "@" + status.getUser().getScreenName();
            if (ScreenName != null && !ScreenName.equalsIgnoreCase("@null")) {
                sb.append(ScreenName + " : ");
            }
        }

        /*任务、表扬、公告和普通消息的文字*/
        if (isTask) {

            // Task messages append the raw text field instead of getText().
            sb.append(status.text);

        } else if (isShowPraise) {

            /* 表扬 */
            sb.append("表扬了").append(status.msgExtra.title).append("\r\n");
            // Praise puts a fixed prefix and msgExtra.title on their own line ending in CRLF, then
            // the body text.
            sb.append(status.getText());

        } else if (isShowBulletin) {

            if (status.msgExtra.properties != null) {

                // A bulletin whose properties are present shows the properties title in 【】
                // brackets before the text; otherwise only the text is shown.
                sb.append("【" + status.msgExtra.properties.title + "】").append(status.getText());

            } else {

                sb.append(status.getText());
            }

        } else {

            /* 普通*/
            sb.append(status.getText());
        }

        /*表情*/
        SpannableString spannableString = ExpressionUtil.getExpressionString(ctx, sb.toString(), "\\[\\S*?\\]", -1).mSpannalbeString;
        // The pattern matches the shortest bracketed run of non-whitespace, such as "[abc]", and
        // ExpressionUtil turns those runs into spans. The admin flag then depends on the host
        // activity type. Any host not listed keeps false, and TimeLineBodyFragmentActivity counts
        // only when wechatId is empty.
        boolean isMeAdmin = false;
        if (mContext instanceof GroupHomeActivity) {
            isMeAdmin = ((GroupHomeActivity) mContext).getCurrentGroup().isAdmin();
        } else if (mContext instanceof TopicTimelineFragmentActivity) {
            isMeAdmin = ((TopicTimelineFragmentActivity) mContext).isMeAdmin();
        } else if ((mContext instanceof TimeLineBodyFragmentActivity && VerifyTools.isEmpty(wechatId))
                || mContext instanceof HomeFragmentActivity
                || (mContext instanceof CompanyHomeActivity)
                || (mContext instanceof MyInfoFragmentActivity)) {
            // For these hosts the answer comes from the static HomeFragmentActivity instance; if
            // that instance is null, the flag is false.
            if (HomeFragmentActivity.mHomeFragmentActivity != null && HomeFragmentActivity.mHomeFragmentActivity.isNetworkAdmin()) {
                isMeAdmin = true;
            } else {
                isMeAdmin = false;
            }
        } else if (mContext instanceof PersonInfoFragmentActivity) {
            isMeAdmin = ((PersonInfoFragmentActivity) mContext).isMeAdmin();
        }
        // The custom text view gets the group, the WeChat fields and the admin flag together with
        // the spanned text.
        viewHolder.itemViews.tvContent.setText(spannableString, status.groupId,
                status.groupName, wechatName, wechatId, wechatDomainName, isMeAdmin);

        // A one-shot pre-draw listener reads the real line count, clamps the view to MAX lines and
        // shows the expand label only when the text is longer. For example, if MAX is 6 and the
        // text wraps to 9 lines, maxLines is 9, currentLine is 6 and tvExpand is visible.
        if (ifInTimelineList) { //测量行数，超过6行时限制行数并显示展开
            ViewTreeObserver vto = viewHolder.itemViews.tvContent.getViewTreeObserver();
            // Reset on each bind, so a reused row is measured again for its new text.
            viewHolder.itemViews.hasMesure = false;
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (!viewHolder.itemViews.hasMesure) {
                        viewHolder.itemViews.maxLines = viewHolder.itemViews.tvContent.getLineCount();
                        viewHolder.itemViews.tvContent.setMaxLines(viewHolder.itemViews.MAX);
                        viewHolder.itemViews.currentLine = viewHolder.itemViews.MAX;
                        viewHolder.itemViews.hasMesure = true;
                        if (viewHolder.itemViews.maxLines <= viewHolder.itemViews.MAX) {
                            viewHolder.itemViews.tvExpand.setVisibility(View.GONE);
                        } else {
                            viewHolder.itemViews.tvExpand.setVisibility(View.VISIBLE);
                        }
                    }
                    // Removed after the first pass even when already measured, so the listener
                    // runs once per bind; returning true lets the draw go on.
                    viewHolder.itemViews.tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }

        /*
         * 根据是否为转发内容、是否为评论设置字体
         */
        if (isChild) {
            // Forwarded text uses the pt28 size and normal text uses pt30; the color is the same
            // in every case.
            viewHolder.itemViews.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ctx.getResources().getDimension(R.dimen.common_text_size_zd3_pt28));
            viewHolder.itemViews.tvContent.setTextColor(ctx.getResources().getColor(
                    R.color.common_text_color_zs1_primary));
        } else {
            viewHolder.itemViews.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ctx.getResources().getDimension(R.dimen.common_text_size_zd2_pt30));
            viewHolder.itemViews.tvContent.setTextColor(ctx.getResources().getColor(
                    R.color.common_text_color_zs1_primary));
        }

        // Runs after the isChild branch, so a comment's pt26 size replaces either earlier size.
        if (isComment) {
            viewHolder.itemViews.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ctx.getResources().getDimension(R.dimen.common_text_size_zd4_pt26));
            viewHolder.itemViews.tvContent.setTextColor(ctx.getResources().getColor(
                    R.color.common_text_color_zs1_primary));
        }

        /* 被转发的那条消息 */
        View childView = viewHolder.itemViews.layoutChild.getChildAt(0);
        // childView is the container's first child, which is null until the forwarded row has been
        // added. The forwarded block is never shown in bottom-list mode.
        if (status.retweeted_status != null && !ifInTimelineBodyBottomList) {

            viewHolder.itemViews.layoutChild.setVisibility(View.VISIBLE);

            if (mTimelineItemDetailsView == null) {

                // Wraps the existing child, if any, and inherits the list flag. Because the
                // instance is cached, later changes to this view's list flag do not reach it.
                mTimelineItemDetailsView = new TimelineItemDetailsView(ctx, childView, R.layout.fag_timeline_item_details,
                        true, isGroup, mDataHelper);

                mTimelineItemDetailsView.setIfInTimelineList(ifInTimelineList);
            }

            // A recursive bind: the nested instance has isChild true, so the retweeted text gets
            // its own author prefix and child styling.
            otherDetailsView = mTimelineItemDetailsView.getDataView(status.retweeted_status);//显示内容
            // 改为帖子的背景图形
            otherDetailsView.setBackgroundResource(R.drawable.status_text_forward_normal);
            // Applied after the background, since setting a background can replace the view's
            // padding.
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.px24);
            otherDetailsView.setPadding(padding, padding, padding, padding);

            // On a detail page the forwarded block opens the retweeted status. Inside a list it is
            // disabled, so it does not handle clicks itself.
            if (!ifInTimelineList) {
                otherDetailsView.setEnabled(true);
                otherDetailsView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        // Tests the outer status's send state, so a forwarded block inside a
                        // pending post cannot be opened.
                        if (status.sendStatus == Status.SEND_STATUS_SENGING || status.sendStatus == Status.SEND_STATUS_SENT_FAILED) {

                        } else {
                            ActivityIntentTools.gotoTimelineBodyActivity(ctx, status.retweeted_status, TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_ITEM, mDataHelper,
                                    !VerifyTools.isEmpty(wechatId), wechatId, wechatName);
                        }

                    }
                });
                // Unlike the row's long-press listener, this one does not check the send state
                // before calling back.
                if (mOnViewLongClickListener != null) {
                    otherDetailsView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            if (mOnViewLongClickListener != null) {
                                mOnViewLongClickListener.onLongClick();
                                return false;
                            }
                            return true;
                        }
                    });
                }
            } else {
                otherDetailsView.setEnabled(false);
            }

            // The nested row is added only when the container was empty; otherwise the existing
            // child was already reused as its convertView.
            if (childView == null) {
                viewHolder.itemViews.layoutChild.addView(otherDetailsView);
            }
        } else {
            viewHolder.itemViews.layoutChild.setVisibility(View.GONE);
        }

        /*connector类型消息的一些展示*/
        boolean isShowMsgExtra = status.msgExtra != null && "connector".equalsIgnoreCase(status.msgExtra.type);
        // A new TimelineItemExtraView is built on each bind for connector messages and fills
        // layoutExtra from msgExtra.
        if (isShowMsgExtra) {

            viewHolder.itemViews.layoutExtra.setVisibility(View.VISIBLE);

            TimelineItemExtraView timelineItemExtraView = new TimelineItemExtraView(ctx,
                    viewHolder.itemViews.layoutExtra, R.layout.fag_timeline_item_extra);

            timelineItemExtraView.setIfInTimelineList(ifInTimelineList);
            timelineItemExtraView.getDataView(status.msgExtra);

        } else {
            viewHolder.itemViews.layoutExtra.setVisibility(View.GONE);
        }

        /*任务类型消息的一些显示*/
        if (isTask) {

            // A new task view is built on each bind and filled from the whole status.
            viewHolder.itemViews.layoutTask.setVisibility(View.VISIBLE);

            TimelineItemTaskView mTimelineItemTaskView = new TimelineItemTaskView(ctx, viewHolder.itemViews.layoutTask, R.layout.fag_timeline_item_task);
            mTimelineItemTaskView.getDataView(status);

        } else {

            viewHolder.itemViews.layoutTask.setVisibility(View.GONE);
        }

        /*添加图片和视频列表*/
        String videoSize = null;
        // For a single-video status, the formatted size of the first attachment is copied into
        // every PictureMedia, so the grid can mark the video and show its size.
        boolean hasVideoAttach = false;
        if (isSingleVideo(status)) {
            hasVideoAttach = true;
            videoSize = VerifyTools.getStringBySize(status.attachment.get(0).getFileSize());
        }
        // Each Picture is wrapped in a PictureMedia. Because the list is created lazily inside the
        // loop, a non-empty pictures list always gives a non-empty pictureMedias.
        if ((status.pictures != null) && (status.pictures.size() != 0)) {

            viewHolder.itemViews.multiImageView.setVisibility(View.VISIBLE);
            ArrayList<PictureMedia> pictureMedias = null;
            //pictures是image和video的集合
            for (Picture pic : status.pictures) {
                if (pictureMedias == null) {
                    pictureMedias = new ArrayList<PictureMedia>();
                }
                PictureMedia pictureMedia = new PictureMedia(pic);
                pictureMedia.hasVideo = hasVideoAttach;
                pictureMedia.videoSize = videoSize;
                pictureMedias.add(pictureMedia);
            }

            if (pictureMedias != null && pictureMedias.size() > 0) {

                viewHolder.itemViews.multiImageView.setVisibility(View.VISIBLE);
                viewHolder.itemViews.multiImageView.setOnItemClickListener(new MultiImageView.ItemClickLister() {
                    @Override
                    public void onItemClickLister(int position) {
                        onPicturesGridItemClick(status, position);
                    }
                });

                // Sending or failed statuses are flagged as fake data on the image view.
                if (status.sendStatus == Status.SEND_STATUS_SENGING || status.sendStatus == Status.SEND_STATUS_SENT_FAILED) {
                    viewHolder.itemViews.multiImageView.setIsFakeData(true);
                } else {
                    viewHolder.itemViews.multiImageView.setIsFakeData(false);
                }
                // One image on a detail page uses the in-body loader, and one image in any list
                // uses the fixed compact size. Several images use the bottom-list loader in that
                // mode; otherwise they are sized against the host Activity first.
                if (pictureMedias.size() == 1) { //显示单张图片
                    if (!ifInTimelineList && !ifInTimelineBodyBottomList) {
                        viewHolder.itemViews.multiImageView.loadSingleImagesInBody(pictureMedias);
                    } else {
                        viewHolder.itemViews.multiImageView.loadSingleImageSize314(pictureMedias);
                    }
                } else { //显示多张图片
                    if (ifInTimelineBodyBottomList) {
                        viewHolder.itemViews.multiImageView.loadMultiImagesInBodyBottomList(pictureMedias);
                    } else {
                        viewHolder.itemViews.multiImageView.setWidthAndHeight((Activity) mContext, isChild);
                        viewHolder.itemViews.multiImageView.loadMultiImages(pictureMedias);
                    }
                }
            } else {
                viewHolder.itemViews.multiImageView.setVisibility(View.GONE);
            }
        } else {

            viewHolder.itemViews.multiImageView.setVisibility(View.GONE);
        }

		/*附件item显示*/
        if ((status.attachment != null) && (status.attachment.size() != 0) && (!hasVideoAttach)) {

            // Attachments are listed only when the status is not a single video, since that video
            // already appears in the picture grid.
            viewHolder.itemViews.layoutAttentment.setVisibility(View.VISIBLE);
            if (mTimelineItemAttachView == null) {

                mTimelineItemAttachView = new TimelineItemAttachView(ctx, viewHolder.itemViews.layoutAttentment,
                        R.layout.fag_timeline_item_attachs, new TimelineItemAttachView.AttachmentListener() {

                    @Override
                    public void onAttachmentItemClick(int position) {
                        // Opens the full attachment list at the tapped position.
                        TimelineMoreAttachmentsActivity.go2MoreAttachments(mContext, status, position);
                    }
                }, isChild);
            }

            mTimelineItemAttachView.getDataView(status.attachment);
        } else {
            viewHolder.itemViews.layoutAttentment.setVisibility(View.GONE);
        }

        /*投票*/
        boolean isShowMsgExtraVote = status.msgExtra != null && "vote".equalsIgnoreCase(status.msgExtra.type);
        /*新人*/
        boolean isShowMsgExtraFreshMan = status.msgExtra != null && "freshman".equalsIgnoreCase(status.msgExtra.type);
        /*公告*/
        boolean isShowMsgExtraBulletin = status.msgExtra != null && "bulletin".equalsIgnoreCase(status.msgExtra.type);

        // Only the vote flag changes the result; freshman and bulletin statuses also get -1, which
        // hides the about row.
        int mixType = getMixIcon(isShowMsgExtraVote, isShowMsgExtraFreshMan, isShowMsgExtraBulletin);
        if (mixType == -1) {

            viewHolder.itemViews.rlAbout.setVisibility(View.GONE);
            viewHolder.itemViews.aboutIcon.setVisibility(View.GONE);

        } else {

            viewHolder.itemViews.rlAbout.setVisibility(View.VISIBLE);
            viewHolder.itemViews.aboutIcon.setVisibility(View.VISIBLE);
            viewHolder.itemViews.aboutText.setVisibility(View.VISIBLE);

            // For a vote, the already-built text moves into aboutText, tvContent is hidden, and
            // the returned drawable id is used as the icon background.
            viewHolder.itemViews.aboutText.setText(viewHolder.itemViews.tvContent.getText());
            viewHolder.itemViews.tvContent.setVisibility(View.GONE);
            viewHolder.itemViews.aboutIcon.setBackgroundResource(mixType);

            if (mixType == R.drawable.selector_status_btn_voteicon) {
                viewHolder.itemViews.rlAbout.setClickable(true);
                viewHolder.itemViews.rlAbout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);

                        if (status.sendStatus == Status.SEND_STATUS_SENGING || status.sendStatus == Status.SEND_STATUS_SENT_FAILED) {

                        } else {
                            // Opens the vote detail using msgExtra.refId as the vote id.
                            gotoVote(status.msgExtra.refId, status.user);
                        }

                    }
                });

            } else {
                viewHolder.itemViews.aboutText.setVisibility(View.GONE);
                viewHolder.itemViews.aboutIcon.setClickable(false);
            }
        }


		/*地点*/
        if (StringUtils.hasText(status.featureName)) {

            // The location row is shown only when featureName has text; tapping it opens the map
            // unless the status is sending or failed.
            viewHolder.itemViews.layoutLocation.setVisibility(View.VISIBLE);
            viewHolder.itemViews.tvLocation.setText(status.featureName);

            viewHolder.itemViews.layoutLocation
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSEventTrace.onClickEvent(v);

                            if (status.sendStatus == Status.SEND_STATUS_SENGING || status.sendStatus == Status.SEND_STATUS_SENT_FAILED) {

                            } else {
                                gotoMap(status.latitude, status.longitude, status.featureName);
                            }

                        }
                    });

            // The static map preview appears only on a detail page for a status without pictures.
            // Its URL comes from the coordinates, and a placeholder shows until the image loads.
            if (!ifInTimelineList && !status.hasPicture()) {

                String url = Utils.getSosoMapUrl(status.latitude, status.longitude);

                viewHolder.itemViews.ivMap.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImage(url, viewHolder.itemViews.ivMap,
                        R.drawable.dm_img_forlocation_normal, ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_CROP);
                viewHolder.itemViews.ivMap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        // Unlike the location row, the map preview opens the map without checking
                        // the send state.
                        gotoMap(status.latitude, status.longitude, status.featureName);

                    }
                });
            } else {
                viewHolder.itemViews.ivMap.setVisibility(View.GONE);
            }

        } else {
            // Clearing the text keeps a reused row from showing the previous item's location.
            viewHolder.itemViews.ivMap.setVisibility(View.GONE);
            viewHolder.itemViews.layoutLocation.setVisibility(View.GONE);
            viewHolder.itemViews.tvLocation.setText(null);
        }

        // The child footer appears only on a detail page and only in the forwarded instance. A new
        // footer view is built on each bind there.
        if (ifInTimelineList || ifInTimelineBodyBottomList) {
            viewHolder.itemViews.llBodyChildFooter.setVisibility(View.GONE);
        } else {
            if (isChild) {
                viewHolder.itemViews.llBodyChildFooter.setVisibility(View.VISIBLE);
                TimelineItemFooterView mFooterView = new TimelineItemFooterView(ctx,
                        viewHolder.itemViews.llBodyChildFooter, R.layout.fag_timeline_body_child_footer, mDataHelper);

                mFooterView.setWeChatParams(wechatName, wechatId, wechatDomainName);
                mFooterView.setIfInTimelineList(ifInTimelineList);
                // Marked as coming from a group whenever the status has a non-empty group id.
                mFooterView.setIfFromGroup(!VerifyTools.isEmpty(status.getGroupId()));
                mFooterView.setIfInTimilineBodyChild(true);
                mFooterView.getDataView(status);
            } else {
                viewHolder.itemViews.llBodyChildFooter.setVisibility(View.GONE);
            }
        }
        // Returns the row view that was passed to the base constructor, now filled for this
        // status.
        return convertView;
    }

    /**
     * True only when there is exactly one attachment, a non-empty thumbnail, a first attachment
     * whose lower-cased name contains ".mp4" anywhere, and exactly one picture. For example
     * "clip.MP4" matches. A null status gives false. Once attachmentCount is 1, thumbnail_pic,
     * attachment and pictures must be non-null.
     */
    private boolean isSingleVideo(Status status) {
        if (status != null) {
            if (status.attachmentCount == 1 && !status.thumbnail_pic.equals("") && status.attachment.get(0).getFileName().toLowerCase().lastIndexOf(".mp4") != -1 && status.pictures.size() == 1)
                return true;
        }
        return false;
    }

    /*
     * 处理图片列表的点击事件
     */
    private void onPicturesGridItemClick(Status status, int position) {

        // Taps are ignored while the status is sending or failed.
        if (status.sendStatus == Status.SEND_STATUS_SENGING || status.sendStatus == Status.SEND_STATUS_SENT_FAILED) {

        } else {

            Intent intent = new Intent();

            // This uses the same video test as isSingleVideo, except that the picture count is not
            // checked.
            if (status.attachmentCount == 1 && !status.thumbnail_pic.equals("") && status.attachment.get(0).getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
                //如果只有一个视频文件--跳转到视频播放界面
                String filePath = FileUtils.ATTACHMENT_PATH + status.attachment.get(0).getFileId() + ".mp4";
                DebugTool.info("filePath", filePath);
                FileUtils fs = new FileUtils();
                // A cached file named after the attachment's file id plays at once. Otherwise the
                // download screen gets the attachment at the tapped position and the status id.
                if (fs.isFileExist(filePath)) { //该文件已经存在，直接调起播放界面
                    intent.putExtra("source", FileUtils.ATTACHMENT_PATH + status.attachment.get(0).getFileId() + ".mp4");
                    intent.setClass(ctx, PlayVideoActivity.class);
                    ctx.startActivity(intent);
                } else {
                    intent.putExtra("attachment", (Serializable) status.attachment.get(position));
                    intent.putExtra("timeline_id", status.id);
                    intent.setClass(ctx, DownloadAttachmentActivity.class);
                    ctx.startActivity(intent);
                }

            } else if (status.pictures != null && status.pictures.size() > 0) {
                //如果有多个图片或者视频文件--跳转到图片显示界面
                int newPos = position;
                // 4张图片时，点击位置大于2的图片，显示位置减一
                if (status.pictures.size() == 4 && position > 2) {
                    // With four pictures, tapped position 3 opens picture index 2 and position 4
                    // opens index 3, while positions up to 2 pass through unchanged.
                    newPos = position - 1;
                }
                // The viewer receives the whole picture list and starts at the adjusted index.
                MultiImagesFrameActivity.launchActivity(ctx, status.pictures, newPos);
            }
        }
    }

    /* 定位到地图页面
     */
    private void gotoMap(double lat, double lon, String address) {

        // The address, latitude and longitude go to StatusMapActivity under the extras "address",
        // "mLat" and "mLon".
        Intent intent = new Intent(ctx, StatusMapActivity.class);
        intent.putExtra("address", address);
        intent.putExtra("mLat", lat);
        intent.putExtra("mLon", lon);
        ctx.startActivity(intent);
    }

    /**
     * Returns the vote icon drawable id when aboutVote is true and -1 otherwise; the other two
     * arguments do not change the result.
     */
    private int getMixIcon(boolean aboutVote, boolean aboutFreshMan, boolean aboutBulletin) {
        if (aboutVote) {
            return R.drawable.selector_status_btn_voteicon;
        } else {
            return -1;
        }
    }

    /*
     * 跳转到投票界面
     */
    private void gotoVote(String voteid, User sendUser) {
        // Starts VoteDetailActivity with the vote id under the Properties.voteID key.
        Intent intent = new Intent();
        intent.setClass(ctx, VoteDetailActivity.class);
        intent.putExtra(Properties.voteID, voteid);
        ctx.startActivity(intent);
    }
}
