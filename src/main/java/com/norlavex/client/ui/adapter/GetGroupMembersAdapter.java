/*
 * Shows group members in the shared member-row layout, with a check mark showing whether each user
 * is in the caller's chosen list. getView binds avatar, name and department from the User fields
 * and hides the divider under the last row. Taps on avatar, name or department open that user's
 * info screen. The chosen list is read on every bind but never changed here, so callers update it
 * and refresh the adapter to move check marks.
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

import java.util.ArrayList;
import java.util.List;

public class GetGroupMembersAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<User> members;
	/**
	 * Held by reference and tested with contains, so selection depends on User.equals. It must be
	 * non-null because getView calls contains on it.
	 */
	List<User> chooseItems;

	public GetGroupMembersAdapter(Context ctx, List<User> members,
                                  List<User> chooseItems) {
		super();
		this.context = ctx;
		this.members = members;
		this.chooseItems=chooseItems;
		this.mInflater = LayoutInflater.from(ctx);

	}

	/**
	 * Only replaces the reference; the list is not redrawn until the caller calls
	 * notifyDataSetChanged.
	 */
	public void setMembers(ArrayList<User> members) {
		this.members = members;
	}
	

	@Override
	public int getCount() {
		// A null member list counts as empty. getView still indexes it directly, so it is reached
		// only when the count is positive.
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return members != null ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonMemberHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.common_member_item, null);
			holder = new CommonMemberHolder(convertView);
			convertView.setTag(holder);
		} else {

			holder = (CommonMemberHolder) convertView.getTag();
		}
		final User user = members.get(position);

        // The avatar URL is resized with the value 180 before loading, with the default user
        // picture as placeholder.
        String portraitUrl = ImageLoaderUtils.getResizeUrl(user.profileImageUrl, 180);
        ImageLoaderUtils
                .displayImage(portraitUrl,
                        holder.avatar,
                        R.drawable.common_img_userpic_normal,
                        false, 12);
		// New listeners are set on every bind so each captures the user its row now shows, which
		// keeps a recycled row opening the right user.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				ActivityIntentTools.gotoUserInfoActivity(context,
						user);
			}
		});
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				ActivityIntentTools.gotoUserInfoActivity(context,
						user);
			}
		});
		/*
		 * 其他人所在部门
		 */
		
		holder.tvDepartment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				ActivityIntentTools.gotoUserInfoActivity(context,
						user);
			}
		});
		
		// The check icon is always shown and the right-hand icon always hidden, since this row
		// layout is also used by other lists.
		holder.ivCheckItem.setVisibility(View.VISIBLE);
		holder.rightIcon.setVisibility(View.GONE);
		holder.tvName.setText(user.screenName);

		if(!VerifyTools.isEmpty(user.department)){
			holder.tvDepartment.setText(user.department);
		}else{
			holder.tvDepartment.setText("");
		}
		// Hides the divider only under the last row; with 5 members, position 4 has none.
		if (position == getCount() - 1) {
			holder.vBottomLine.setVisibility(View.GONE);
		} else {
			holder.vBottomLine.setVisibility(View.VISIBLE);
		}
		// Shows a filled check for chosen users and an empty circle for the rest.
		if(chooseItems.contains(user))
		{
			holder.ivCheckItem.setImageResource(R.drawable.app_btn_round_check_down);
		}else{
			holder.ivCheckItem.setImageResource(R.drawable.app_btn_round_check_normal);
		}
		
		return convertView;
	}
}
