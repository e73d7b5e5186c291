/*
 * Binds a StatusCount to a three-tab header (relay, comment, like) and tracks which tab is
 * selected. Selection is purely visual: one marker image is visible, and that tab's label and
 * count use the primary text colour while the others use the tertiary colour. The comment tab is
 * selected at construction. A click first updates the selection locally and then notifies the
 * optional HeaderListener. The relay tab, its marker and the divider are hidden when the two
 * network settings differ, or when setIfFromGroup(true) is called.
 */
package com.norlavex.client.ui.baseview.impl;

import android.content.Context;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.StatusCount;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.ui.baseview.BaseDataView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class TimelineBodyHeaderView extends BaseDataView<StatusCount, TimelineBodyHeaderHolderItem> {

	/**
	 * May be null. Clicks then still change the highlighted tab but notify no one.
	 */
	private HeaderListener mHeaderListener = null;
	private boolean ifFromGroup = false;

	public interface HeaderListener {
		public void onRelayClick();

		public void onCommentClick();

		public void onLikeClick();
	}

	/**
	 * Only a true argument changes the views; passing false does not make the relay tab visible
	 * again.
	 */
	public void setIfFromGroup(boolean ifFromGroup) {
		this.ifFromGroup = ifFromGroup;
		if(ifFromGroup){// 隐藏转发入口
			viewHolder.itemViews.llRelayBtn.setVisibility(View.GONE);
			viewHolder.itemViews.ivDivider.setVisibility(View.INVISIBLE);
			viewHolder.itemViews.iconSlipRelay.setVisibility(View.GONE);
		}
	}

	public TimelineBodyHeaderView(Context ctx, View convertView,
			int currentLayoutId,HeaderListener mHeaderListener) {
		super(ctx, convertView, currentLayoutId);
		this.mHeaderListener = mHeaderListener;

		// Starts with the comment tab highlighted. It runs after super(...) because it works on
		// viewHolder.itemViews.
		showComment();
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineBodyHeaderHolderItem(convertView);
		// Relay entry, its marker and the divider are shown only when HttpManager's current
		// network equals RuntimeConfig's network. Otherwise they are hidden, with the divider set
		// INVISIBLE rather than GONE.
		if(!HttpManager.getInstance().getNetwork().equals(RuntimeConfig.getNetwork())){
			viewHolder.itemViews.llRelayBtn.setVisibility(View.GONE);
			viewHolder.itemViews.ivDivider.setVisibility(View.INVISIBLE);
			viewHolder.itemViews.iconSlipRelay.setVisibility(View.GONE);
		}else{
			viewHolder.itemViews.llRelayBtn.setVisibility(View.VISIBLE);
			viewHolder.itemViews.ivDivider.setVisibility(View.VISIBLE);
			viewHolder.itemViews.iconSlipRelay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called for each bind. It writes the three counts and sets new click listeners each time,
	 * replacing the previous ones on the same views. It returns the same convertView it was given.
	 */
	@Override
	public View getDataView(StatusCount data) {

		viewHolder.itemViews.tvRelayCount.setText(data.getRelayCount());
		viewHolder.itemViews.tvCommentCount.setText(data.getCommentCount());
		viewHolder.itemViews.tvLikeCount.setText(data.getLikeCount());
		viewHolder.itemViews.llRelayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Highlight changes before the listener runs, so the listener sees the relay tab
				// already selected.
				showRelay();
				if (mHeaderListener != null) {
					mHeaderListener.onRelayClick();
				}
			}
		});
		viewHolder.itemViews.llCommentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				showComment();
				if (mHeaderListener != null) {
					mHeaderListener.onCommentClick();
				}
			}
		});

		viewHolder.itemViews.llLikeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				showLike();
				if (mHeaderListener != null) {
					mHeaderListener.onLikeClick();
				}
			}
		});
		return convertView;
	}


	/**
	 * Shows only the comment marker, uses the primary colour for the comment label and count, and
	 * the tertiary colour for the relay and like texts. It also hides the relay marker.
	 */
	public void showComment() {
		viewHolder.itemViews.iconSlipComment.setVisibility(View.VISIBLE);
		viewHolder.itemViews.iconSlipRelay.setVisibility(View.GONE);
		viewHolder.itemViews.iconSlipLike.setVisibility(View.GONE);
		viewHolder.itemViews.tvRelayCount.setTextColor(ctx.getResources().getColor(
				R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvRelayTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvCommentCount.setTextColor(ctx.getResources().getColor(
				R.color.common_textcolor_primary));
		viewHolder.itemViews.tvCommentTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_primary));
		viewHolder.itemViews.tvLikeCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvLikeTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
	}

	/**
	 * Relay marker is set VISIBLE here even if the relay tab itself was hidden for the network or
	 * group case.
	 */
	public void showRelay() {
		viewHolder.itemViews.iconSlipRelay.setVisibility(View.VISIBLE);
		viewHolder.itemViews.iconSlipComment.setVisibility(View.GONE);
		viewHolder.itemViews.iconSlipLike.setVisibility(View.GONE);
		viewHolder.itemViews.tvRelayCount.setTextColor(ctx.getResources().getColor(
				R.color.common_textcolor_primary));
		viewHolder.itemViews.tvRelayTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_primary));
		viewHolder.itemViews.tvCommentCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvCommentTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvLikeCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvLikeTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
	}

	/**
	 * Same pattern as showComment with the like tab selected; relay and comment texts drop to the
	 * tertiary colour.
	 */
	public void showLike() {
		viewHolder.itemViews.iconSlipLike.setVisibility(View.VISIBLE);
		viewHolder.itemViews.iconSlipRelay.setVisibility(View.GONE);
		viewHolder.itemViews.iconSlipComment.setVisibility(View.GONE);
		viewHolder.itemViews.tvLikeTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_primary));
		viewHolder.itemViews.tvLikeCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_primary));
		viewHolder.itemViews.tvCommentCount.setTextColor(ctx.getResources().getColor(
				R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvCommentTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvRelayCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvRelayTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
	}
}
