/*
 * Binds a Status into a compact timeline row: avatar, author, creation time, a badge, a divider
 * and an embedded TimelineItemDetailsView. The setters for comment mode, last-row flag and WeChat
 * parameters must be called before getDataView, because it reads them while binding. The click
 * listeners read the WeChat fields again at click time. getCreateTimeText turns the creation time
 * into relative text, using minutes, today, yesterday, month-day or full date.
 */
package com.norlavex.client.ui.baseview.impl;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.domain.Status;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.baseview.BaseDataView;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimelineBodyBottomListItemView extends BaseDataView<Status, TimelineBodyBottomListItemHolderItem> {
	
	/**
	 * Passed through to the embedded details view on each bind.
	 */
	private boolean ifInTimelineBodyBottomListComment = false;
	
	/**
	 * True hides the divider below this row.
	 */
	private boolean isLast;
	
	private boolean isGroup;
	
	/**
	 * When true, avatar and author clicks pass the three WeChat fields to the user page, and the
	 * orange badge depends only on the user being a community user.
	 */
	private boolean isWeChat;
	private String wechatNetworkId;
	private String wechatDomainName;
	private String wechatName;

	public TimelineBodyBottomListItemView(Context ctx, View convertView, int currentLayoutId, boolean isGroup) {
		super(ctx, convertView, currentLayoutId);
		
		this.isGroup = isGroup;
	}

	public void setIfInTimelineBodyBottomListComment(
			boolean ifInTimelineBodyBottomListComment) {
		this.ifInTimelineBodyBottomListComment = ifInTimelineBodyBottomListComment;
	}
	
	public void setWeChatParams(String weChatId, String weChatDomain, String weChatName, boolean isWeChat){
		this.wechatNetworkId = weChatId;
		this.wechatDomainName = weChatDomain;
		this.wechatName = weChatName;
		this.isWeChat = isWeChat;
	}

	public void setIsLast(boolean isLast) {
		this.isLast = isLast;
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineBodyBottomListItemHolderItem(convertView);
	}
	
	@Override
	public View getDataView(final Status status) {
		
		ImageLoaderUtils.displayImage(
				ImageLoaderUtils.getResizeUrl(status.user.profileImageUrl),
				viewHolder.itemViews.ivAvatar,
				R.drawable.common_img_userpic_normal,false, 12);
		
		viewHolder.itemViews.tvAuthor.setGravity(Gravity.TOP);
		viewHolder.itemViews.tvAuthor.setText(status.getUser().getScreenName());
		viewHolder.itemViews.tvTime.setGravity(Gravity.CENTER_VERTICAL);
		viewHolder.itemViews.tvTime.setText(getCreateTimeText(status));
		
		//==================v号标示========================
	    viewHolder.itemViews.ivAvatarVip.setVisibility(View.GONE);
	    // The badge is hidden first so a reused row never keeps an old badge. A team user on the
	    // default network gets the blue badge. The orange check below runs afterwards, so when
	    // both apply the orange badge wins.
	    if (MelvenixApplication.isDefaultNetwork) {
	    	if (status.getUser().getTeamUser()) {
                 viewHolder.itemViews.ivAvatarVip.setVisibility(View.VISIBLE);
                 viewHolder.itemViews.ivAvatarVip.setBackgroundResource(R.drawable.icon_v_blue_small);
	    	}
		}
	    if (isWeChat) {
	    	if (status.getUser().isCommunityUser()) {
	    		viewHolder.itemViews.ivAvatarVip.setVisibility(View.VISIBLE);
				viewHolder.itemViews.ivAvatarVip.setBackgroundResource(R.drawable.icon_v_orange_small);
			}
		}else{
			// Outside WeChat, the orange badge needs the home activity and its current network to
			// exist, the network type to equal COMMUNITY ignoring case, and the user to be a
			// community user.
			if (HomeFragmentActivity.mHomeFragmentActivity != null) {
    			if (HomeFragmentActivity.mHomeFragmentActivity.getCurrentNetWork() != null) {
    				if ("COMMUNITY".equalsIgnoreCase(HomeFragmentActivity.mHomeFragmentActivity.getCurrentNetWork().getType())) {
    					if (status.getUser().isCommunityUser()) {
    						viewHolder.itemViews.ivAvatarVip.setVisibility(View.VISIBLE);
    						viewHolder.itemViews.ivAvatarVip.setBackgroundResource(R.drawable.icon_v_orange_small);
    					}
    				}
    			}
			}
		}
	    
		// The avatar and the author name open the same user page, with the WeChat overload when
		// isWeChat is set.
		viewHolder.itemViews.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (isWeChat) {
					ActivityIntentTools.gotoUserInfoActivity(ctx, status.user, wechatNetworkId, wechatDomainName, wechatName);
				}else{
					ActivityIntentTools.gotoUserInfoActivity(ctx, status.user);
				}
			}
		});
		
		viewHolder.itemViews.tvAuthor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (isWeChat) {
					ActivityIntentTools.gotoUserInfoActivity(ctx, status.user, wechatNetworkId, wechatDomainName, wechatName);
				}else{
					ActivityIntentTools.gotoUserInfoActivity(ctx, status.user);
				}
			}
		});
		
		if (isLast) {
			viewHolder.itemViews.vLine.setVisibility(View.GONE);
		}else{
			viewHolder.itemViews.vLine.setVisibility(View.VISIBLE);
		}
		
		// The first child of llDetails serves as the details view's convertView. Only on the first
		// bind, when there is no child yet, is the new view added. Later binds refill the existing
		// child, so children never stack up.
		View detailsView = viewHolder.itemViews.llDetails.getChildAt(0);
		viewHolder.itemViews.llDetails.setVisibility(View.VISIBLE);
		TimelineItemDetailsView mTimelineItemDetailsView = new TimelineItemDetailsView(ctx, detailsView, R.layout.fag_timeline_item_details
				, false, isGroup,
			 null, true);
		mTimelineItemDetailsView.setIfInTimelineList(false);
		mTimelineItemDetailsView.setIfInTimelineBodyBottomList(true);
		mTimelineItemDetailsView.setIfInTimelineBodyBottomListComment(ifInTimelineBodyBottomListComment);
		View dataView = mTimelineItemDetailsView.getDataView(status);
		if (detailsView == null) {
			viewHolder.itemViews.llDetails.addView(dataView);
		}
		
		return convertView;
	}
	
	private String getCreateTimeText(Status t){
		String createTimeText = "";
		// The clock is read once here for the elapsed time, while currentdata calls new Date()
		// separately.
		long currenttime = System.currentTimeMillis();
		long createtime = t.getCreatedAt().getTime();
		long varytime = currenttime - createtime;
		
		// Both dates are formatted as yyyyMMdd in the default time zone, so today and yesterday
		// follow the device's local calendar.
		String createdata = new SimpleDateFormat("yyyyMMdd").format(t.getCreatedAt());
		String currentdata = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// An eight-digit yyyyMMdd value fits in an int.
		int createIntdata = Integer.parseInt(createdata);
		int currentIntdata = Integer.parseInt(currentdata);
		
		// Minutes come from integer division. For example, 150000 ms gives 2 minutes and shows
		// 2分钟前, while anything under 60000 ms, including a creation time in the future, gives 0 or
		// less and shows 刚刚.
		if(varytime < DateUtils.HOUR_IN_MILLIS){
			//1 hour
			long vary = (varytime/1000)/60;
			if(vary <= 0){
				createTimeText = "刚刚";
			}else{
				createTimeText = vary+"分钟前";
			}
			
		}else if(varytime >= DateUtils.HOUR_IN_MILLIS && varytime < DateUtils.DAY_IN_MILLIS){
			//1 days
			int varydata = currentIntdata - createIntdata;
			// yyyyMMdd differences of a day crossing a month or year boundary
			if(varydata == 1||varydata == 8870||varydata == 70||varydata == 71||varydata == 72||varydata == 73){
				createTimeText = "昨天"+ new SimpleDateFormat("HH:mm").format(t.getCreatedAt());
			}else{
				createTimeText = "今天"+ new SimpleDateFormat("HH:mm").format(t.getCreatedAt());
			}			
		}else if(currentIntdata - createIntdata >= 1 && currentIntdata - createIntdata <=  1130){
			//1 year
			createTimeText = new SimpleDateFormat("MM-dd HH:mm").format(t.getCreatedAt());
		}else{
			//> 1 year
			createTimeText = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(t.getCreatedAt());
		}	
		return createTimeText;
	}

}
