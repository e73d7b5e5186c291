/*
 * Shows an animated list of users, each row with a name, an avatar and an optional verification
 * badge, and tapping a row opens that user's profile. getRowView inflates a row or reuses one
 * through a ViewHolder, fills it with setUserItemInfos, and attaches a click listener. That
 * listener uses isWeChat to choose between the WeChat profile route and the plain one. Rows use
 * AlphaInAnimator with a linear 100 ms animation after a 100 ms delay, starting from alpha 0. The
 * badge choice also reads global state: MelvenixApplication.isDefaultNetwork and the current
 * network of HomeFragmentActivity's static instance.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.animation.BaseAnimator;
import com.norlavex.client.animation.attention.AlphaInAnimator;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.baseadapter.AnimationBaseAdapter;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class TimelineBodyBottomLikeAdapter extends AnimationBaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<User> mUsers;
	
	
	/**
     * 微信id
     */
    private String weChatNetworkId;
    
    /**
     * 微信网络的reqUri
     */
    private String weChatDomainName;
    
    /**
     * 微信网络的name
     */
    private String weChatName;
    
    private boolean isWeChat = false;

	public TimelineBodyBottomLikeAdapter(Context context, ListView listView,
			List<User> datas) {
		super(context, listView, datas);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This is the same list object that was handed to the superclass constructor. setDataSet
		// refills it in place when it is non-null, so that shared object is the one that changes.
		mUsers = datas;
	}

	public void setWeChatParams(String weChatNetworkId, String weChatDomainName, String weChatName,boolean isWeChat){
		this.weChatNetworkId=weChatNetworkId;
		this.weChatDomainName=weChatDomainName;
		this.weChatName=weChatName;
		this.isWeChat=isWeChat;
	}
	
	/**
	 * If the field is null, the given list is adopted as it is; otherwise its contents are copied
	 * into the existing list.
	 */
	public void setDataSet(List<User> users) {
        if(mUsers == null) {
            mUsers = users;
        } else {
            mUsers.clear();
            mUsers.addAll(users);
        }
    }

	@Override
	protected Interpolator initInterpolator() {
		return new LinearInterpolator();
	}

	@Override
	protected long initAnimDuration() {
		return 100;
	}

	@Override
	protected long initStartDelay() {
		return 100;
	}

	@Override
	protected AnimPlayer initAnimation(final View view, int position) {
		// The origin status makes the row fully transparent, so the alpha animator has something
		// to fade in from.
		return AnimPlayer
				.with(mContext, AlphaInAnimator.class)
				.originStatus(new BaseAnimator.OriginStatus() {
					@Override
					public void reset(View target) {
						ViewHelper.setAlpha(view, 0f);
					}
				});
	}

	private static class ViewHolder {
		public ImageView ivPortrait;
		public ImageView ivLikeVip;
		public TextView tvUsername;

		public ViewHolder(View view) {
			ivPortrait = (ImageView) view.findViewById(R.id.portrait_icon);
			ivLikeVip = (ImageView) view.findViewById(R.id.iv_like_vip);
			tvUsername = (TextView) view.findViewById(R.id.userName);
		}
	}
	
		   private void setUserItemInfos(ViewHolder holder, User user) {
	        holder.tvUsername.setText(user.getName());
	        if (!VerifyTools.isEmpty(user.profileImageUrl)) {
	            // Tags the portrait with the user id before the image load is started for it.
	            holder.ivPortrait.setTag(user.getId());
	            ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(user.profileImageUrl), holder.ivPortrait, R.drawable.common_img_userpic_normal, false, 12);
	        } else {
	            holder.ivPortrait.setImageResource(R.drawable.common_img_userpic_normal);
	        }
	        
	        // Hidden first because rows are recycled; each case below may then show it again.
	        holder.ivLikeVip.setVisibility(View.GONE);
	        
	        //P版 团队的用户都显示蓝色V
            if (MelvenixApplication.isDefaultNetwork && user.getTeamUser()) {
                holder.ivLikeVip.setVisibility(View.VISIBLE);
                holder.ivLikeVip.setBackgroundResource(R.drawable.icon_v_blue_small);
            }
	        
	        // The orange badge is set after the blue one, so it wins when both apply. In WeChat
	        // mode any community user gets it. Otherwise the current network's type must equal
	        // "COMMUNITY" ignoring case, and no badge is added if the home activity or its network
	        // is null.
	        if(isWeChat){
	        	if(user.isCommunityUser()){
	        		 
	        		holder.ivLikeVip.setVisibility(View.VISIBLE);
	                holder.ivLikeVip.setBackgroundResource(R.drawable.icon_v_orange_small);
	        	}
	        } else {
	        	//如果进入是企业圈，并且用户身份是企业圈用户，显示昵称后添加橙V
	        	if (HomeFragmentActivity.mHomeFragmentActivity != null ) {
	        	    if((HomeFragmentActivity.mHomeFragmentActivity.getCurrentNetWork()!=null)&&
	        			    ("COMMUNITY".equalsIgnoreCase(HomeFragmentActivity.mHomeFragmentActivity.getCurrentNetWork().getType()))){
	        	        if (user.isCommunityUser()) {
	        	            holder.ivLikeVip.setVisibility(View.VISIBLE);
	        	            holder.ivLikeVip.setBackgroundResource(R.drawable.icon_v_orange_small);
	        	        }
	        	    }
	        	}
	        }

	    }
	

	@Override
	protected View getRowView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_timeline_body_bottom, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		setUserItemInfos(viewHolder, mUsers.get(position));

		// A new listener is attached on every bind. It captures position and reads mUsers at click
		// time, so it opens whichever user sits at that index when tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    NBSEventTrace.onClickEvent(v);
				if (isWeChat) {
					ActivityIntentTools.gotoUserInfoActivity(mContext,
							mUsers.get(position), weChatNetworkId,
							weChatDomainName, weChatName);
				} else {
					ActivityIntentTools.gotoUserInfoActivity(mContext,
							mUsers.get(position));
				}
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return (mUsers != null) ? mUsers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null rather than throwing.
		return (mUsers != null) ? mUsers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
