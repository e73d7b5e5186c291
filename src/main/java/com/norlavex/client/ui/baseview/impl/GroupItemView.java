/*
 * Binds a GroupInfo to one row of a group list, using the views cached in GroupItemHolderItem. The
 * view type fixed at construction picks the variant. Types 0 and 1 hide the invitation block. Type
 * 2 fills in the inviter photo, the relative invite time and the inviter text, and wires a join
 * button that reports the row position stored by setPosition to the GroupItemListener.
 * handleInvited posts an invite response and marks the button as joined on success.
 * gotoCancleJoinTeam opens the group verification screen for a result.
 */
package com.norlavex.client.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.domain.GroupInfo;
import com.norlavex.client.domain.RegisterFlow;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.activity.GroupVerifyActivity;
import com.norlavex.client.ui.baseview.BaseDataView;
import com.norlavex.client.ui.layout.MyGroupLayout;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Date;

import org.json.JSONObject;

public class GroupItemView extends BaseDataView<GroupInfo, GroupItemHolderItem> {
	
	private final String tag = "GroupItemView";

	/**
	 * Fixed per instance and passed to initDefaultView on every bind, so one instance always
	 * renders the same variant.
	 */
	private final int VIEW_TYPE;
	
	private GroupItemListener myGroupItemListener;
	
	/**
	 * Read by the join button's listener at click time, not at bind time, so the value reported is
	 * the latest one passed to setPosition.
	 */
	private int position;
	
	public GroupItemView(Context ctx, View convertView, int currentLayoutId ,int viewType, GroupItemListener myGroupItemListener) {
		super(ctx, convertView, currentLayoutId);
		
		VIEW_TYPE = viewType;
		this.myGroupItemListener = myGroupItemListener;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new GroupItemHolderItem(convertView);
	}

	@Override
	public View getDataView(GroupInfo groupInfo) {
		initDefaultView(groupInfo, VIEW_TYPE);
		return convertView;
	}

	private void initDefaultView(GroupInfo groupInfo, int type) {
		DebugTool.info(tag, "initDefaultView == " + type);
		
		viewHolder.itemViews.tvGroupItemName.setText(groupInfo.getName());
		viewHolder.itemViews.tvGroupItemID.setText(groupInfo.getCode());
		// The logo is loaded from a resized URL, with default_company as the placeholder.
		String logoUrl = ImageLoaderUtils.getResizeUrl(groupInfo.getLogoUrl());
		ImageLoaderUtils.displayImage(logoUrl, viewHolder.itemViews.ivHead, R.drawable.default_company, false, 8);;
		
		// Types 0 and 1 only hide the invite block; any value other than 0, 1 or 2 leaves the
		// block's visibility as the previous bind left it.
		switch (type) {
		case 0://团队
			viewHolder.itemViews.layoutInvite.setVisibility(View.GONE);
			break;
		case 1://社区
			viewHolder.itemViews.layoutInvite.setVisibility(View.GONE);
			break;
		case 2://邀请加入
			viewHolder.itemViews.layoutInvite.setVisibility(View.VISIBLE);
			
			String photoUrl = ImageLoaderUtils.getResizeUrl(groupInfo.getInviterPhoto());
			ImageLoaderUtils.displayImage(photoUrl, viewHolder.itemViews.ivInviteUserIcon, R.drawable.common_img_userpic_normal, false, 8);;
			
			// An empty invite time shows blank text. Otherwise the string is parsed as epoch
			// milliseconds, and a non-numeric value throws NumberFormatException.
			if (VerifyTools.isEmpty(groupInfo.getInviteTime())) {
				viewHolder.itemViews.tvInviteTime.setText("");
			}else{
				Date date = new Date(Long.valueOf(groupInfo.getInviteTime()));
		    	viewHolder.itemViews.tvInviteTime.setText(Utils.getRelativeDate(date));
			}
			String inviter = groupInfo.getInviter();
			// An empty inviter falls back to a fixed name in the same group_invite_tips_from
			// format string.
			if (VerifyTools.isEmpty(inviter)) {
				viewHolder.itemViews.tvInviter.setText(ctx.getResources().getString(R.string.group_invite_tips_from, "有人"));
			}else{
				viewHolder.itemViews.tvInviter.setText(ctx.getResources().getString(R.string.group_invite_tips_from, inviter));
			}
			
			// Re-enabled on every bind because handleInvited disables the button after a
			// successful join, and the holder's views are reused across rows.
			viewHolder.itemViews.btnJoinInvite.setEnabled(true);
			// Replaced on each bind, so only the current listener fires.
			viewHolder.itemViews.btnJoinInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NBSEventTrace.onClickEvent(view);
					if (myGroupItemListener != null) {
						myGroupItemListener.onJoinInvite(position);
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the request packet from the team id, inviter id and type, and runs it through the
	 * shared concurrent engine.
	 */
	private void handleInvited(String teamId, String inviterId, int type){

		final HttpClientKDJsonPostPacket p = AccountBusinessPacket.handleInvited(teamId, inviterId, type);
		
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, ctx, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
				// The callback writes to whatever row this view's holder shows when the response
				// arrives.
				final JSONObject json = packet.mJsonObject;
				DebugTool.info(tag, "handleInvited == " + NBSJSONObjectInstrumentation.toString(json));
			
				// RegisterFlow reads the response JSON, and its success flag decides between the
				// joined state and an error toast.
				RegisterFlow registerFlow = new RegisterFlow(json);
				
				if (registerFlow.success) {
					viewHolder.itemViews.btnJoinInvite.setText(ctx.getString(R.string.btn_joined));
					viewHolder.itemViews.btnJoinInvite.setEnabled(false);
				}else{
					ToastUtils.showMessage(ctx, "加入异常");
				}
				
			}

			@Override
			public void onFail(int Id, HttpClientKDJsonPostPacket packet, final AbsException exception) {
				DebugTool.info(tag, "handleInvited =onFail= "+exception.toString());
				ToastUtils.showMessage(ctx, "加入异常");
			}
		});
	}
	
	/**
	 * Sends the group, FromType 1 and this row's position to GroupVerifyActivity. It casts ctx to
	 * Activity, so it only works when the view was built with an Activity context.
	 */
	private void gotoCancleJoinTeam(final GroupInfo groupInfo){
		Bundle bundle = new Bundle();
		bundle.putSerializable("GroupInfo", groupInfo);
		bundle.putInt("FromType", 1);
		bundle.putInt("Position", this.position);
		ActivityIntentTools.gotoActivityForResultWithBundle((Activity) ctx, GroupVerifyActivity.class, bundle, MyGroupLayout.REQUEST_CODE_CANCEL);
	}
	
	
	
	//================Listener==========================================================
	public interface GroupItemListener {
		
		public void onCancelReview();
		
		public void onIgnoreInvite();
		
		/**
		 * Receives the row position that was last set through setPosition.
		 */
		public void onJoinInvite(int position);
	}
}
