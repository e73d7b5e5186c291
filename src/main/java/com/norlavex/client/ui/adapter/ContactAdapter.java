/*
 * Lists users in common_member_item rows with a check icon showing whether each user is invited,
 * selected or already a group member, and lets the avatar open that user's profile. The user,
 * selected and invited lists are held by reference from the constructor or setters. The caller
 * changes them and then refreshes the adapter, since none of the setters call
 * notifyDataSetChanged.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norlavex.client.R;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

	private Context context;
	private List<User> users;
	private List<User> selected;

	private List<User> invited;

	LayoutInflater inflater;
	private List<User> joined;

	/**
	 * selected and invited are checked with contains on every bind, so neither may be null.
	 */
	public ContactAdapter(Context context, List<User> user,
			List<User> selected, List<User> invited) {
		this.context = context;
		this.users = user;
		this.selected = selected;
		this.invited = invited;
		this.inflater = LayoutInflater.from(context);
	}

	public ContactAdapter(Context context, List<User> user,
			List<User> selected, List<User> invited, List<User> joined) {
		this.context = context;
		this.users = user;
		this.selected = selected;
		this.invited = invited;
		this.joined = joined;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final User user = users.get(position);
		CommonMemberHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_member_item, null);
			vh = new CommonMemberHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (CommonMemberHolder) convertView.getTag();
		}

		// The right arrow is hidden and the check icon shown on every bind, because recycled rows
		// may carry either state.
		vh.rightIcon.setVisibility(View.GONE);
		vh.ivCheckItem.setVisibility(View.VISIBLE);
		String url = ImageLoaderUtils.getResizeUrl(user.profileImageUrl, 180);   // 头像取180X180		
		ImageLoaderUtils.displayImage(url, vh.avatar, R.drawable.common_img_userpic_normal,false,12);
		vh.avatar.setOnClickListener(new AvatarClickListener(context, user));
		vh.tvName.setText(user.getScreenName());
		if (!VerifyTools.isEmpty(user.getDepartment())) {
			vh.tvDepartment.setVisibility(View.VISIBLE);
			vh.tvDepartment.setText(user.getDepartment());
		} else {
			vh.tvDepartment.setVisibility(View.GONE);
		}
		// Invited and selected users get the same checked image; contains relies on User.equals.
		if (invited.contains(user)) {
			vh.ivCheckItem.setImageResource(R.drawable.app_btn_round_check_down);
		} else if (selected.contains(user)) {
			vh.ivCheckItem.setImageResource(R.drawable.app_btn_round_check_down);
		} else {
			vh.ivCheckItem.setImageResource(R.drawable.app_btn_round_check_normal);
		}

		// Group membership replaces either image with a different checked drawable, so it wins
		// whatever the lists hold.
		if (user.isGroupMember) {
			vh.ivCheckItem.setImageResource(R.drawable.app_btn_checked_down);
		}

		return convertView;
	}
	
	/**
	 * Holds the row's user, so each avatar click opens the profile of the user bound at that time;
	 * a new instance is attached on every bind.
	 */
	private static class AvatarClickListener implements View.OnClickListener {
		
		private Context ctx;
		private User user;
		
		

		public AvatarClickListener(Context ctx, User vm) {
			super();
			this.ctx = ctx;
			this.user = vm;
		}

		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			ActivityIntentTools.gotoUserInfoActivity(ctx, user);
			
		}
		
	}
	
	public void setUsers(List<User> users) {
		this.users = users;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setSelected(List<User> selected) {
		this.selected = selected;
	}

	public void setInvited(List<User> invited) {
		this.invited = invited;
	}

}
