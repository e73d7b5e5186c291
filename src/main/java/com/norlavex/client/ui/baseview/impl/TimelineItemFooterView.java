/*
 * Binds the relay, comment and like footer row of one Status and handles taps on it. The host sets
 * the list, group and body-child flags, and optionally the WeChat params, before getDataView,
 * because binding reads them to pick icon sizes, text sizes, labels or counts, and which rows are
 * shown or enabled. Relay and comment taps either open the StatusNewAct composer for a result,
 * recording operatedStatusId, or open the timeline body screen. A like tap flips the like state on
 * screen first, then posts a create or destroy request, undoes the flip on failure and saves the
 * status through the data helper.
 */
package com.norlavex.client.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.domain.Status;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.ui.baseview.BaseDataView;
import com.norlavex.client.ui.fragment.TimeLineBodyFragmentActivity;
import com.norlavex.client.ui.model.StatusNewModel;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AsyncTaskUtils;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

public class TimelineItemFooterView extends
        BaseDataView<Status, TimelineItemFooterHolderItem> {

    /**
     * True when the footer sits in a timeline list, where counts replace labels only when
     * VerifyTools.isCountNull rejects them.
     */
    private boolean ifInTimelineList = true;

    /**
     * Group footers always hide the relay row.
     */
    private boolean ifFromGroup = false;

    /**
     * In a body child, counts are shown as they are and all three rows are disabled.
     */
    private boolean ifInTimelineBodyChild = false;

    /**
     * Optional; it receives the new like count string after each changeLikeOrNot call, including
     * rollbacks.
     */
    private   TimelineItemFooterListener mFooterListener = null;

    /**
     * Id of the status last sent to the composer, so the host can match the returned result.
     */
    private String operatedStatusId = null;

    /**
     * May be null; commitLikeOrNot then skips saving the status.
     */
    AbstractDataHelper<Status> mDataHelper = null;

    /**
     * These small variants stay in effect in body-child mode, because initIconResource replaces
     * them only outside it.
     */
    private int icon_relay = R.drawable.app_btn_forward_s_normal;
    private int icon_comment = R.drawable.app_btn_comment_s_normal;
    private int icon_like_normal = R.drawable.app_btn_like_s_normal;
    private int icon_like_down = R.drawable.app_btn_like_s_down;
    
    /**
     * Derived in setWeChatParams and passed on, with the network id and name, to the timeline body
     * screen.
     */
    private boolean isWeChat;
    private String wechatName;
    private String wechatNetworkId;
    private String wechatDomainName;
    
    
    public TimelineItemFooterView(Context ctx, View convertView,int currentLayoutId, AbstractDataHelper<Status> dataHelper) {
        super(ctx, convertView,  currentLayoutId);
        mDataHelper = dataHelper;
    }
    
    public void setIfInTimelineList(boolean ifInTimelineList) {
        this.ifInTimelineList = ifInTimelineList;
    }
    
    
    public void setIfFromGroup(boolean ifFromGroup) {
        this.ifFromGroup = ifFromGroup;
    }
    
    
    public void setIfInTimilineBodyChild(boolean ifInTimelineBodyChild){
        this.ifInTimelineBodyChild = ifInTimelineBodyChild;
    }

    public void setTimelineItemFooterListener(TimelineItemFooterListener mFooterListener){
        this.mFooterListener = mFooterListener;       
    }
    
    public void setWeChatParams(String weChatName, String wechatNetworkId, String wechatDomainName) {
        this.wechatName = weChatName;
        this.wechatNetworkId = wechatNetworkId;
        this.wechatDomainName = wechatDomainName;  
        // WeChat mode is on exactly when a non-empty network id was supplied.
        isWeChat = !VerifyTools.isEmpty(wechatNetworkId);
    }

    @Override
    public void initViewHolder(View convertView) {
        viewHolder.itemViews = new TimelineItemFooterHolderItem(convertView);
    }

    @Override
    public View getDataView(final Status status) {
        if (ifFromGroup){
            viewHolder.itemViews.rlRelay.setVisibility(View.GONE); 
        }else{
            // Relay is offered only while the active network equals the configured main network;
            // otherwise it is hidden, even outside groups.
            String currentNetwork = HttpManager.getInstance().getNetwork();
            String mainNetwork = RuntimeConfig.getNetwork();
            if(!currentNetwork.equals(mainNetwork)){
            	viewHolder.itemViews.rlRelay.setVisibility(View.GONE);
            }else{
            	viewHolder.itemViews.rlRelay.setVisibility(View.VISIBLE);
            }
        }
        status.postCount = VerifyTools.getCountZero(status.postCount);
        // The comment count is filled from replyCount, not from any earlier contentCount.
        status.contentCount = VerifyTools.getCountZero(status.replyCount);
        status.likeCount = VerifyTools.getCountZero(status.likeCount);
        
        // Text size and icon set are refreshed on every bind, because a recycled convertView may
        // still carry another mode's styling.
        setTextSizeItem(ifInTimelineList,ifInTimelineBodyChild);
        initIconResource(ifInTimelineList,ifInTimelineBodyChild);
        
        // Detail header (not list, not body child) always shows the fixed labels; a body child
        // always shows the counts.
        if (!ifInTimelineList){
            if (!ifInTimelineBodyChild){
                viewHolder.itemViews.tvRelayCount.setText(R.string.timeline_tv_relay);
                viewHolder.itemViews.tvCommentCount.setText(R.string.timeline_tv_comment);
                viewHolder.itemViews.tvLikeCount.setText(R.string.timeline_tv_like);
            }else{
                viewHolder.itemViews.tvRelayCount.setText(status.postCount);
                viewHolder.itemViews.tvCommentCount.setText(status.contentCount);
                viewHolder.itemViews.tvLikeCount.setText(status.likeCount);
            }
        }else{
            if(VerifyTools.isCountNull(status.postCount)){
                viewHolder.itemViews.tvRelayCount.setText(R.string.timeline_tv_relay);
            }else{
                viewHolder.itemViews.tvRelayCount.setText(status.postCount);
            }
            if(VerifyTools.isCountNull(status.contentCount)){ 
                viewHolder.itemViews.tvCommentCount.setText(R.string.timeline_tv_comment);
            }else{
                viewHolder.itemViews.tvCommentCount.setText(status.contentCount);
            }
            if(VerifyTools.isCountNull(status.likeCount) ){
                viewHolder.itemViews.tvLikeCount.setText(R.string.timeline_tv_like);
            }else{
                viewHolder.itemViews.tvLikeCount.setText(status.likeCount);
            }           
            if(ifFromGroup){
                if (!status.commentIsRead){    //如果评论未读
                    viewHolder.itemViews.tvCommentCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_btn_comment_m_normal, 0, 0, 0);
                }else{      //如果评论已读
                    viewHolder.itemViews.tvCommentCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_btn_comment_m_normal, 0, 0, 0);
                }
            }
        }
        // The like icon is chosen only when liking is allowed; re-enabling rlLike here also clears
        // a disable left by an earlier tap on a recycled view.
        if(!ifInTimelineBodyChild ){
            viewHolder.itemViews.rlLike.setEnabled(true);
            if (!status.isLiked ) {
                viewHolder.itemViews.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(icon_like_normal, 0, 0, 0);
            } else {
                viewHolder.itemViews.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(icon_like_down, 0, 0, 0);
            }
        }else{
            viewHolder.itemViews.rlLike.setEnabled(false);
            viewHolder.itemViews.rlComment.setEnabled(false);
            viewHolder.itemViews.rlRelay.setEnabled(false);
        }

        viewHolder.itemViews.rlRelay.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // Taps inside a body child do nothing, and statuses whose sendStatus is
                // SEND_STATUS_SENGING or SEND_STATUS_SENT_FAILED are ignored.
                if (!ifInTimelineBodyChild){
                    if(status.sendStatus == Status.SEND_STATUS_SENGING || status.sendStatus == Status.SEND_STATUS_SENT_FAILED){
                        return;
                    }
                    TrackUtil.traceEvent(ctx, TrackUtil.HOMEPAGEMODULE_DYNAMIC, TrackUtil.KD_EVENT_LABEL_FORWARD);
                    if (!ifInTimelineBodyChild){
                        gotoRelay(status);
                    }else{
                        if(VerifyTools.isCountNull(status.postCount)){
                            gotoRelay(status);
                        }else{
                            ActivityIntentTools.gotoTimelineBodyActivity(ctx, status,
                                    TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_RELAY,mDataHelper, isWeChat, wechatNetworkId, wechatName);
                        }
                    }
                }
            }
        });

        viewHolder.itemViews.rlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ifInTimelineBodyChild){
                    if(status.sendStatus == Status.SEND_STATUS_SENGING || status.sendStatus == Status.SEND_STATUS_SENT_FAILED){
                        return;
                    }
                    TrackUtil.traceEvent(ctx, TrackUtil.HOMEPAGEMODULE_DYNAMIC, TrackUtil.KD_EVENT_LABEL_REPLY);
                    // The detail header composes a reply directly; a list item composes only when
                    // there is no count and otherwise opens the body screen on its comment tab.
                    if (!ifInTimelineList && !ifInTimelineBodyChild){
                        gotoComment(status);
                    }else{
                        if(VerifyTools.isCountNull(status.contentCount)){
                            gotoComment(status);
                        }else{
                            ActivityIntentTools.gotoTimelineBodyActivity(ctx,
                                    status, TimeLineBodyFragmentActivity.FROM_TYPE_TIMELINE_COMMENT,mDataHelper, isWeChat, wechatNetworkId, wechatName);
                        }
                    }
                }
            }
        });

        viewHolder.itemViews.rlLike.setOnClickListener(new View.OnClickListener() {               
            @Override
            public void onClick(View v) {
                if(status.sendStatus == Status.SEND_STATUS_SENGING || status.sendStatus == Status.SEND_STATUS_SENT_FAILED){
                    return;
                }
                TrackUtil.traceEvent(ctx, TrackUtil.HOMEPAGEMODULE_DYNAMIC, TrackUtil.KD_EVENT_LABEL_LIKE);
                // rlLike stays disabled until a network callback re-enables it, so a second tap
                // cannot send a second request meanwhile. changeLikeOrNot must run before
                // commitLikeOrNot, because commit reads the already-flipped isLiked to choose
                // between createLike and destroyLike.
                viewHolder.itemViews.rlLike.setEnabled(false);
                changeLikeOrNot(status, true);
                commitLikeOrNot(status);
            }
        });
        return convertView;
    }
    
    /**
     * Only outside a body child are the medium (list) or large (detail) icons chosen; in a body
     * child the current field values are kept, and the like icon is reset to normal until
     * getDataView picks one.
     */
    private void initIconResource(boolean ifInTimelineList,boolean ifInTimelineBodyChild){
        if(!ifInTimelineBodyChild){
            if(ifInTimelineList){ 
                icon_relay = R.drawable.app_btn_forward_m_normal;
                icon_comment = R.drawable.app_btn_comment_m_normal;
                icon_like_normal = R.drawable.app_btn_like_m_normal;                
                icon_like_down = R.drawable.app_btn_like_m_down;

            }else{
                icon_relay = R.drawable.app_btn_forward_normal;
                icon_comment = R.drawable.app_btn_comment_normal;
                icon_like_normal = R.drawable.app_btn_like_normal;              
                icon_like_down = R.drawable.app_btn_like_down;
            }
        }
        viewHolder.itemViews.tvRelayCount.setCompoundDrawablesWithIntrinsicBounds(icon_relay, 0, 0, 0);
        viewHolder.itemViews.tvCommentCount.setCompoundDrawablesWithIntrinsicBounds(icon_comment, 0, 0, 0);
        viewHolder.itemViews.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(icon_like_normal, 0, 0, 0);
    }
    
    /**
     * A body child keeps whatever text size the layout or an earlier bind left.
     */
    private void setTextSizeItem(boolean ifInTimelineList,boolean ifInTimelineBodyChild){
        if(!ifInTimelineBodyChild){
            if(ifInTimelineList){
                viewHolder.itemViews.tvRelayCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,ctx.getResources().getDimension(R.dimen.common_font_pt_12));
                viewHolder.itemViews.tvCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,ctx.getResources().getDimension(R.dimen.common_font_pt_12));
                viewHolder.itemViews.tvLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,ctx.getResources().getDimension(R.dimen.common_font_pt_12));
            }else{
                
                viewHolder.itemViews.tvRelayCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,ctx.getResources().getDimension(R.dimen.common_font_pt_14));
                viewHolder.itemViews.tvCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,ctx.getResources().getDimension(R.dimen.common_font_pt_14));
                viewHolder.itemViews.tvLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,ctx.getResources().getDimension(R.dimen.common_font_pt_14));
            }
        }
    }
    
    /**
     * With isOk true it toggles isLiked and moves the count one step, never below 0. Example:
     * isLiked false, likeCount "3" gives isLiked true, "4" and the down icon. With isOk false it
     * only redraws the icon for the current isLiked and leaves the count alone. Integer.parseInt
     * throws if likeCount is not numeric.
     */
    final void changeLikeOrNot(Status status, boolean isOk) {
        int likeCount = Integer.parseInt(status.likeCount);
        if (status.isLiked) {
            if (isOk) {
                likeCount--;
                viewHolder.itemViews.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(icon_like_normal, 0, 0, 0);
            } else {
                viewHolder.itemViews.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(icon_like_down, 0, 0, 0);
            }
        } else {
            if (isOk) {
                likeCount++;
                viewHolder.itemViews.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(icon_like_down, 0, 0, 0);
            } else {
                viewHolder.itemViews.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(icon_like_normal, 0, 0, 0);
            }
        }
        if (likeCount < 0) likeCount = 0;
        if (isOk) status.isLiked = !status.isLiked;
        status.likeCount = String.valueOf(likeCount);
        // Only list footers show the live number; detail footers keep their label.
        if(ifInTimelineList){
            if(VerifyTools.isCountNull(status.likeCount)){
                viewHolder.itemViews.tvLikeCount.setText(R.string.timeline_tv_like);
            }else{
                viewHolder.itemViews.tvLikeCount.setText(status.likeCount);
            }
        }
        if(mFooterListener != null) {
        	mFooterListener.onLikeClicked(status.likeCount);
		}
    }
    
    private void commitLikeOrNot(final Status status) {
        HttpClientKDJsonPostPacket p;
        if (status.isLiked) {
            p = StatusBusinessPacket.createLike(status.id);
        } else {
            p = StatusBusinessPacket.destroyLike(status.id);
        }
        // Callbacks re-enable rlLike on both success and failure, ending the lock set at tap time.
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(p, ctx, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

                    @Override
                    public void onSuccess(int id, HttpClientKDJsonPostPacket packet) {
                        String s = packet.mJsonObject.toString();
                        DebugTool.info("Like", "commitLike onSuccess == " + s);
                        // A success response is checked only by a text search of the JSON for
                        // "result":false.
                        if (s != null && s.contains("\"result\":false")) {
                            changeLikeOrNot(status, false);
                        }
                        // persist the updated like state in the background
                        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                if (mDataHelper != null) {
                                    mDataHelper.update(status);
                                }
                                return null;
                            }
                        });
                        viewHolder.itemViews.rlLike.setEnabled(true);
                    }

                    @Override
                    public void onFail(int id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                        DebugTool.info("Like", "commitLike onFail == " + exception.msg);
                        // A second toggle undoes the one made at tap time. Example: false/"3"
                        // became true/"4", and this returns it to false/"3".
                        changeLikeOrNot(status, true);
                        viewHolder.itemViews.rlLike.setEnabled(true);
                    }
                });
    }  
    
    private void gotoComment(Status mStatus) {
        operatedStatusId = mStatus.id;
        Bundle bundle = new Bundle();
        bundle.putInt("mode", StatusNewModel.STATUS_MODE_REPLY);
        bundle.putBoolean("is_from_timeline_footer", true);
        bundle.putString("statusid", mStatus.id);
        bundle.putString("groupid", mStatus.groupId);
        bundle.putString("groupname", mStatus.groupName);
        bundle.putString("name", mStatus.getUser().getScreenName());
        // ctx must be an Activity, or this cast throws ClassCastException.
        ActivityIntentTools.gotoActivityForResultWithBundle((Activity)ctx,StatusNewAct.class, bundle, Properties.requestCode_comment);
    }

    private void gotoRelay(Status mStatus) {
        operatedStatusId = mStatus.id;
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_timeline_footer", true);
        bundle.putInt("mode", StatusNewModel.STATUS_MODE_TRANSPOND);
        bundle.putString("statusid", mStatus.id);
        // Preview fields describe the original post when relaying a retweet, else the status
        // itself.
        Status status = mStatus.retweeted_status != null ? mStatus.retweeted_status : mStatus;
        bundle.putString("replyName", status.getUser().getScreenName());
        bundle.putString("replyContent", status.getText());
        if (status.pictures != null && status.pictures.size() > 0) {
            // The first picture is preferred over the author avatar; a non-empty msgExtra.type
            // then overrides both.
            bundle.putString("replyLogo", status.pictures.get(0).bmiddle_pic+"?w314");
        } else {
            bundle.putString("replyLogo", status.getUser().profileImageUrl);
        }
        if(status.msgExtra!=null&&!VerifyTools.isEmpty(status.msgExtra.type)){
            bundle.putString("replyLogo", status.msgExtra.type);
        }
        // Relaying a retweet pre-fills the chain. Example: A wrote "hi" retweeting B's "x", giving
        // content "//@A:hi", name "B" and originContent "B:x".
        if (mStatus.getRetweeted_status() != null) {
            bundle.putString("content", "//@" + mStatus.getUser().getScreenName()  + ":" + mStatus.text);
            bundle.putString("name", mStatus.getRetweeted_status().getUser().getScreenName());
            bundle.putString("originContent", mStatus.getRetweeted_status().getUser().getScreenName() + ":" + mStatus.getRetweeted_status().getText());  
        } else {
            bundle.putString("name", mStatus.getUser().getScreenName());
            bundle.putString("originContent", mStatus.getUser().getScreenName() + ":" + mStatus.getText());
        }
        ActivityIntentTools.gotoActivityForResultWithBundle((Activity)ctx, StatusNewAct.class, bundle, Properties.requestCode_forward);
    }    
    
    /**
     * Set by gotoComment and gotoRelay; the setter lets the host clear or replace it.
     */
    public String getOperatedStatusId() {
        return operatedStatusId;
    }

    public void setOperatedStatusId(String operatedStatusId) {
        this.operatedStatusId = operatedStatusId;
    }
    
    public interface TimelineItemFooterListener {
    	void onLikeClicked(String likeCount);
	}
    
}
