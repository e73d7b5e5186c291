package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.data.InboxCategory;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.InboxMessage;
import com.norlavex.client.domain.LatestFeed;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.ui.baseadapter.AnimationBaseCursorAdapter;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.view.HighLightTextView;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.Date;

/**
 * Cursor-backed list of inbox, mention or comment messages. Each row is bound from an InboxMessage
 * read from the cursor.
 */
public class InBoxAdapter extends AnimationBaseCursorAdapter {

	private LayoutInflater mLayoutInflater;
	public Activity mActivity;
	private SpannableString spannableString;
	private InboxCategory mCategory;
	private String type = "inbox";
	private ComeFromListener listener = null;
	
	ForegroundColorSpan greySpan = null;
	ForegroundColorSpan blueSpan = null; 

	public InBoxAdapter(Activity activity, ListView listView, InboxCategory category) {
		super(activity, listView, null, false);
		this.mActivity = activity;
		this.mCategory = category;
		mLayoutInflater = activity.getLayoutInflater();
		// Any category other than inbox or mention is treated as "comment".
		if (mCategory.equals(InboxCategory.inbox)) {
			type = "inbox";
		} else if (mCategory.equals(InboxCategory.mention)) {
			type = "mention";
		} else {
			type = "comment";
		}
		greySpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.common_text_color_zs2_secondary));
		blueSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.common_text_color_zs6_highlight));
	}

	public Object getItem(int position) {
		Object o;
		// This moves the shared cursor to position, so the cursor's current row changes as a side
		// effect. It returns an InboxMessage rather than the raw cursor.
		if (mCursor != null) {
			mCursor.moveToPosition(position);
			o = InboxMessage.fromCursor(mCursor);
		} else {
			o = super.getItem(position);
		}
		return o;
	}

	@Override
	protected Interpolator initInterpolator() {
		return new DecelerateInterpolator();
	}

	@Override
	protected long initAnimDuration() {
		return 300l;
	}

	@Override
	protected long initStartDelay() {
		return 150l;
	}

	@Override
	protected AnimPlayer initAnimation(View v, int position) {
		return null;
	}

	@Override
	protected void bindRowView(View view, final Context context, Cursor cursor) {
		final InboxMessage inboxMessage = InboxMessage.fromCursor(cursor);
		// Nothing is bound when the cursor row yields no message.
		if (inboxMessage == null)
			return;

		final InboxViewHolder viewHolder = getHolder(view);

		String inbox_type = "";
		boolean isUnread = inboxMessage.isUnRead();
		// WECHAT messages belong to another network. They show that network's name and open
		// profiles with its network id and subdomain.
		final boolean isFromWeChat = "WECHAT".equals(inboxMessage.getFromType());
		
		LatestFeed latestFeed = inboxMessage.getLatestFeed();
		User sendUser = null;
		if (latestFeed != null) {
			// 取发送消息的用户
			sendUser = latestFeed.getSenderUser();
			//设置点击事件监听
			viewHolder.tvComeFrom.setVisibility(View.VISIBLE);
			viewHolder.tvComeFrom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					if (listener != null) {
						listener.onClick(inboxMessage);
					}
				}
			});
			
			String groupName = latestFeed.getGroupName();
			inbox_type = latestFeed.getType();
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			String result = "";
			// The VIP icon is hidden first so a recycled row does not keep the previous sender's
			// badge.
			viewHolder.ivIsVip.setVisibility(View.GONE);
			if (isFromWeChat){
				result = context.getString(R.string.come_from, inboxMessage.getNetworkName());
				ssb.append(result);
				if (sendUser != null && sendUser.isCommunityUser()) {
					viewHolder.ivIsVip.setVisibility(View.VISIBLE);
					viewHolder.ivIsVip.setBackgroundResource(R.drawable.icon_v_orange_small);
				}
			}else{
				// A literal "null" string is treated the same as a missing group name.
				if (StringUtils.hasText(groupName) && !groupName.equalsIgnoreCase("null")) {
					result = context.getString(R.string.come_from, groupName);
					ssb.append(result);
					viewHolder.tvComeFrom.setText(ssb);
				} else {
					// A PRIVATE group id marks a private message. It gets a fixed label with no
					// colour spans and is skipped by the span step below.
					if (!VerifyTools.isEmpty(inboxMessage.getGroupId()) && "PRIVATE".equalsIgnoreCase(inboxMessage.getGroupId())) {
						viewHolder.tvComeFrom.setText(R.string.come_from_private);
					} else {
						result = context.getString(R.string.come_from_company);
						ssb.append(result);
					}
				}

				// 判断是否显示responseType类型icon
				if (sendUser != null) {
					if (MelvenixApplication.isDefaultNetwork && sendUser.getTeamUser()) {
						viewHolder.ivIsVip.setBackgroundResource(R.drawable.icon_v_blue_small);
						viewHolder.ivIsVip.setVisibility(View.VISIBLE);
					} else if (HomeFragmentActivity.mHomeFragmentActivity  != null
							&& HomeFragmentActivity.mHomeFragmentActivity.getCurrentNetWork() != null
							&& "COMMUNITY".equalsIgnoreCase(HomeFragmentActivity.mHomeFragmentActivity.getCurrentNetWork().getType())
							&& sendUser.isCommunityUser()) { // 当前为社区网络时好友是门户用户
						viewHolder.ivIsVip.setVisibility(View.VISIBLE);
						viewHolder.ivIsVip.setBackgroundResource(R.drawable.icon_v_orange_small);
					}
				}
			}
		
			// The first two characters of result are grey and the rest up to result's length is
			// blue. Private rows are excluded because their label was set without result.
			if (VerifyTools.isEmpty(inboxMessage.getGroupId()) || !"PRIVATE".equalsIgnoreCase(inboxMessage.getGroupId())) {
				ssb.setSpan(greySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(blueSpan, 2, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tvComeFrom.setText(ssb);
			}
		}

		if (sendUser != null) {
			String content = "";
			// Content equal to "null" is treated as empty.
			if (StringUtils.hasText(latestFeed.getContent()) && !latestFeed.getContent().equalsIgnoreCase("null")) {
				content = latestFeed.getContent();
				// The pattern matches the shortest bracketed run without whitespace, such as
				// "[smile]", which is turned into an expression image.
				spannableString = ExpressionUtil.getExpressionString(mContext, content, "\\[\\S*?\\]", ExpressionUtil.EDITTEXT_SELECTION_NONE).mSpannalbeString;
				
				if (isFromWeChat) {
					viewHolder.content.setText(spannableString, latestFeed.getGroupId(), latestFeed.getGroupName(),inboxMessage.getNetworkName(), inboxMessage.getNetworkId(), inboxMessage.getSubDomainName(), false);
				} else {
					viewHolder.content.setText(spannableString, latestFeed.getGroupId(), latestFeed.getGroupName());
				}
				
				viewHolder.content.setVisibility(View.VISIBLE);
				ViewTreeObserver vto = viewHolder.content.getViewTreeObserver();
				
				// Reset on every bind, so the new content gets measured once on its next pre-draw.
				viewHolder.hasMesure = false;
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The line count is only known after layout, so it is checked at pre-draw.
						// More than 6 lines shows the expand hint. Returning true lets the draw go
						// ahead.
						if (!viewHolder.hasMesure) {
							int MAX = 6;
							int lineCount = viewHolder.content.getLineCount();
							viewHolder.hasMesure = true;
							if (lineCount <= MAX) {
								viewHolder.tvExpand.setVisibility(View.GONE);
							} else {
								viewHolder.tvExpand.setVisibility(View.VISIBLE);
							}
						}
						viewHolder.content.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
				});
			} else {
				viewHolder.content.setText("");
			}

			String author = "";
			// The current user's own messages show "我" instead of the screen name.
			if (UserPrefs.getUser().getId().equals(sendUser.getId())) {
				author = "我";
			} else {
				author = sendUser.getScreenName();
			}

			viewHolder.authorName.setText(author);
			viewHolder.portrait.setVisibility(View.VISIBLE);
			if (StringUtils.hasText(sendUser.profileImageUrl)) {
				// A resized image (size 180) is requested. With no URL, the default portrait is shown.
				String showUrl = ImageLoaderUtils.getResizeUrl(sendUser.profileImageUrl, 180);
				ImageLoaderUtils.displayImage(showUrl, viewHolder.portrait, R.drawable.common_img_userpic_normal, false, 12);
			} else {
				viewHolder.portrait.setImageResource(R.drawable.common_img_userpic_normal);
			}

		} 

		int unreadCount = inboxMessage.getUnReadCount();
		int padding = MelvenixApplication.getContext().getResources().getDimensionPixelSize(R.dimen.px12);
		if (isUnread) {
			viewHolder.tvCount.setVisibility(View.VISIBLE);
			int dimens = 0;
			// A count above 1 shows the number in a padded px30 badge. A count of 1 or less shows
			// a px16 dot with no text.
			if(unreadCount > 1){
				dimens = context.getResources().getDimensionPixelSize(R.dimen.px30);
				viewHolder.tvCount.setPadding(padding, 0, padding, 0);
				viewHolder.tvCount.setBackgroundResource(R.drawable.app_pic_point_normal);
				viewHolder.tvCount.setText(String.valueOf(unreadCount));
			}else{
				dimens = context.getResources().getDimensionPixelSize(R.dimen.px16);
				viewHolder.tvCount.setPadding(0, 0, 0, 0);
				viewHolder.tvCount.setBackgroundResource(R.drawable.app_pic_point_small_normal);
				viewHolder.tvCount.setText("");
			}
			viewHolder.tvCount.setWidth(dimens);
			viewHolder.tvCount.setHeight(dimens);
		} else {
			viewHolder.tvCount.setVisibility(View.GONE);
		}

		if (StringUtils.hasText(inbox_type)) {
			// PRIVATE overrides the feed type. "Comment" and "Metion" are matched exactly and
			// case-sensitively; any other type leaves tvState unchanged.
			if("PRIVATE".equalsIgnoreCase(inboxMessage.getGroupId())){
				viewHolder.tvState.setText("私信我");
			}else if (inbox_type.equals("Comment")) {
				viewHolder.tvState.setText("回复我");
			} else if (inbox_type.equals("Metion")) {
				viewHolder.tvState.setText("@我");
			}
		}

		String ref_content = inboxMessage.getContent();
		// The quoted content is hidden when the message has no latest feed or its subtype is
		// MicroBlog.
		if (StringUtils.hasText(ref_content) && !ref_content.equals("null") && inboxMessage.getLatestFeed() != null
				&& !"MicroBlog".equalsIgnoreCase(inboxMessage.getLatestFeed().getSubtype())) {
			viewHolder.ref_content.setVisibility(View.VISIBLE);
			// The limit is in bytes. The text is cut to 60 bytes and "..." is added only when the
			// original is longer, giving "@name:text...".
			int reflength = 60;
			ref_content = "@" + inboxMessage.getRefUserName() + ":" + StringUtils.interception(ref_content, reflength)
					+ (StringUtils.getByteLength(ref_content) > reflength ? "..." : "");

			spannableString = ExpressionUtil.getExpressionString(mContext, ref_content, "\\[\\S*?\\]", ExpressionUtil.EDITTEXT_SELECTION_NONE).mSpannalbeString;
			if (isFromWeChat) {
				viewHolder.ref_content.setText(spannableString, latestFeed.getGroupId(), latestFeed.getGroupName(), inboxMessage.getNetworkName(),
						inboxMessage.getNetworkId(), inboxMessage.getSubDomainName(), false);
			} else {
				viewHolder.ref_content.setText(spannableString, latestFeed.getGroupId(), latestFeed.getGroupName());
			}
		} else {
			viewHolder.ref_content.setVisibility(View.GONE);
		}

		Date update_time = inboxMessage.getUpdateTime();
		viewHolder.updateAt.setText(Utils.getRelativeDateUnYear(update_time));
		
		viewHolder.portrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (isFromWeChat) {
					// The network is switched to the message's subdomain before opening the
					// profile, so the user lookup goes to that network.
					HttpManager.getInstance().setNetWork(inboxMessage.getSubDomainName());
					ActivityIntentTools.gotoUserInfoActivity(mContext, inboxMessage.getLatestFeed().getSenderUser(), inboxMessage.getNetworkId(),
							inboxMessage.getSubDomainName(), inboxMessage.getNetworkName());
				} else {
					ActivityIntentTools.gotoUserInfoActivity(mContext, inboxMessage.getLatestFeed().getSenderUser());
				}
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.item_inbox_home, null);
	}

	public void setComeFromListener(ComeFromListener l) {
		this.listener = l;
	}
	
	
	/**
	 * The holder is created on first use and cached in the view's tag, so later binds reuse it.
	 */
	private InboxViewHolder getHolder(View v) {
		InboxViewHolder holder = (InboxViewHolder) v.getTag();
		if(holder == null){
			holder = new InboxViewHolder(v);
			v.setTag(holder);
		}
		return holder;
	}
	
	/**
	 * Called with the row's message when its "come from" label is tapped.
	 */
	public static interface ComeFromListener{
		void onClick(InboxMessage inboxMessage);
	}
	
	private static class InboxViewHolder {
		private ImageView portrait;
		private ImageView ivIsVip;
		private TextView authorName;
		boolean hasMesure= false;//标记view是否被测量过
		private HighLightTextView content;
		private TextView updateAt;
		private HighLightTextView ref_content;
		final int MAX = 6;
		private TextView tvExpand;
		private TextView tvComeFrom;
		private TextView tvState;
		private TextView tvCount;
		
		public InboxViewHolder(View view) {
			portrait = (ImageView) view.findViewById(R.id.iv_portrait);
			ivIsVip = (ImageView) view.findViewById(R.id.iv_vip);
			authorName = (TextView) view.findViewById(R.id.authorName);
			content = (HighLightTextView) view.findViewById(R.id.content);
			updateAt = (TextView) view.findViewById(R.id.sendTime);
			ref_content = (HighLightTextView) view.findViewById(R.id.ref_content);
			tvExpand = (TextView) view.findViewById(R.id.inbox_item_tv_expand);
			tvComeFrom = (TextView) view.findViewById(R.id.txtFrom);
			tvState = (TextView) view.findViewById(R.id.tv_msg_state);
			tvCount = (TextView) view.findViewById(R.id.tv_msg_count);
		}
		
	}
}
