/*
 * Lists circles found by search. Each row shows the circle name, its logo, how many friends are in
 * it, a row of those friends' avatars and names, and the join status. Tapping a row opens
 * CircleDetailActivity with the circle and flags in a bundle. The context must be an Activity,
 * because the constructor casts it to read the screen width. Recycled rows keep their friend views
 * when the circle's friend list is the same object as last time.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.animation.util.DeviceUtil;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.activity.CircleDetailActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;

public class CircleSearchHomeAdapter extends BaseAdapter {

	/**
	 * Static, so every constructor call overwrites it for all instances and for any other reader.
	 */
	public static int MAX_SHOW_FRIENDS = 4;

	private List<NetworkCircle> contactNetworks;
	private Context context;
	private boolean isInRegister = false;
	private int shownWidth;

	public CircleSearchHomeAdapter(Context context, List<NetworkCircle> list) {
		this.context = context;
		this.contactNetworks = list;
		// The cast fails with ClassCastException for a non-Activity context. Example: a
		// 720-pixel-wide screen gives shownWidth 648 and MAX_SHOW_FRIENDS 648 / 126 = 5.
		shownWidth = DeviceUtil.getDeviceScreenWidth((Activity) context) - 72;
		MAX_SHOW_FRIENDS = shownWidth / 126;
	}

	public CircleSearchHomeAdapter(Context context, List<NetworkCircle> list, boolean isInRegister) {
		this(context, list);
		// Passed on to the detail screen through the bundle when a row is tapped.
		this.isInRegister = isInRegister;
	}

	public void setList(List<NetworkCircle> list) {
		this.contactNetworks = list;
	}

	@Override
	public int getCount() {
		return this.contactNetworks.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contactNetworks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CircleSearchNetworkViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_circle_search_home, null);
			holder = new CircleSearchNetworkViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CircleSearchNetworkViewHolder) convertView.getTag();
		}
		holder.tvCompanyName.setText(this.contactNetworks.get(position).getName());

		int friendsCount = this.contactNetworks.get(position).getFriendUserNumber();

		// The string resource holds a format placeholder that receives the friend count.
		holder.tvDesc.setText(String.format(context.getString(R.string.circle_search_friends_in_same_network), friendsCount));
		ImageLoaderUtils.displayImage(this.contactNetworks.get(position).getLogo_url(), holder.ivCompanyIcon, R.drawable.default_company, false, 12);
		// The tag records which friend list the friend row was last built for.
		Object oldUsers = holder.llUsers.getTag();
		if (this.contactNetworks.get(position).getFriendUsers() == null) {
			// A circle without a friend list leaves no avatars from a previously bound circle
			// behind.
			holder.llUsers.removeAllViews();
			holder.llUsers.setTag(null);
		}
		// Rebuild the friend row only when it is empty or was filled for another friend list
		if (this.contactNetworks.get(position).getFriendUsers() != null && (holder.llUsers.getChildCount() <= 0 || oldUsers != this.contactNetworks.get(position).getFriendUsers())) {
			holder.llUsers.removeAllViews();
			int size = contactNetworks.get(position).getFriendUsers().size();

			for (int i = 0; i < size; i++) {
				View itemView = LayoutInflater.from(context).inflate(R.layout.item_circle_member, null);
				ImageView iv = (ImageView) itemView.findViewById(R.id.iv_circle_user_icon);
				TextView tv = (TextView) itemView.findViewById(R.id.tv_circle_user_name);
				
				ViewGroup.LayoutParams lp=iv.getLayoutParams();
				// Avatar edge set to 78 pixels, since LayoutParams sizes are in pixels.
				lp.width=78;
				lp.height=78;
				iv.setLayoutParams(lp);

				ImageLoaderUtils.displayImage(contactNetworks.get(position).getFriendUsers().get(i).photoUrl,
						iv, R.drawable.common_img_userpic_normal, false, 12);
				tv.setText(contactNetworks.get(position).getFriendUsers().get(i).friendName);
				holder.llUsers.addView(itemView);
			}

			holder.llUsers.setTag(this.contactNetworks.get(position).getFriendUsers());
		}
		// Statuses not matched below leave tvStatus with whatever text and visibility the recycled
		// row had; APPLY_NO_JOIN_NO_QUIT shows the same text as APPLY_CAN_NOT_JOIN.
		switch (this.contactNetworks.get(position).getApply_status()) {
			case NetworkCircle.APPLY_JOIN_ALREADY:
				holder.tvStatus.setVisibility(View.VISIBLE);
				holder.tvStatus.setText(context.getString(R.string.circle_search_item_status_in));
				break;
			case NetworkCircle.APPLY_BE_VERIFYING:
				holder.tvStatus.setVisibility(View.VISIBLE);
				holder.tvStatus.setText(context.getString(R.string.circle_search_item_status_checking));
				break;
			case NetworkCircle.APPLY_CAN_JOIN:
				holder.tvStatus.setVisibility(View.VISIBLE);
				holder.tvStatus.setText(context.getString(R.string.circle_search_item_status_canin));
				break;
			case NetworkCircle.APPLY_CAN_NOT_JOIN:
				holder.tvStatus.setVisibility(View.VISIBLE);
				holder.tvStatus.setText(context.getString(R.string.circle_search_item_status_cannot));
				break;
			case NetworkCircle.APPLY_NO_JOIN_NO_QUIT:
				holder.tvStatus.setVisibility(View.VISIBLE);
				holder.tvStatus.setText(context.getString(R.string.circle_search_item_status_cannot));
				break;
			default:
				break;
		}
		// A fresh listener is set on every bind so that it captures this row's final position
		// rather than one from an earlier use of the view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				TrackUtil.traceEvent(context, TrackUtil.NETWORKMODULE_SEARCH_MATCH_ITEMCLICK);
				Bundle bundle = new Bundle();
				// The circle goes in as a Serializable together with two flags; the receiving
				// screen reads these same keys.
				bundle.putSerializable("intent_circle_detail", contactNetworks.get(position));
				bundle.putBoolean("intent_is_from_contact_result", true);
				bundle.putBoolean("intent_is_in_register", isInRegister);
				ActivityIntentTools.gotoActivityNotFinishWithBundle(context,
						CircleDetailActivity.class, bundle);
			}
		});
		return convertView;
	}

	public static class CircleSearchNetworkViewHolder {
		public TextView tvCompanyName;
		public ImageView ivCompanyIcon;
		public TextView tvDesc;
		public LinearLayout llUsers;
		public TextView tvStatus;

		public CircleSearchNetworkViewHolder(View view) {
			llUsers = (LinearLayout) view.findViewById(R.id.ll_item_circle_search_home_users);
			ivCompanyIcon = (ImageView) view.findViewById(R.id.iv_item_circle_search_home_company_portrait);
			tvCompanyName = (TextView) view.findViewById(R.id.tv_item_circle_search_home_company_name);
			tvDesc = (TextView) view.findViewById(R.id.tv_item_circle_search_home_desc);
			tvStatus = (TextView) view.findViewById(R.id.tv_item_circle_search_home_status);
		}
	}
}
