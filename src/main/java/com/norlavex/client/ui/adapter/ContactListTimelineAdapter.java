/*
 * Shows users in common_member_item rows with a check background that reflects whether each user
 * is in selectedUsers. Clicks on the avatar, name or department open the user's profile only while
 * isShield is true. isShield is true by default unless the four-argument constructor passes false.
 * The selected list is shared by reference with the caller, who adds or removes users and then
 * refreshes the adapter; setDataSet and setUserTemp also only swap references.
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

/**
 * @ClassName: ContactListTimelineAdapter
 * 
 */
public class ContactListTimelineAdapter extends BaseAdapter {
	private List<User> mUserList;
	
	/**
	 * Both constructors overwrite this with the caller's list, so the empty list here is replaced
	 * at construction.
	 */
	public List<User> selectedUsers = new ArrayList<User>();
	LayoutInflater mInflater;

	/**
	 * Gates the three profile-opening click listeners; it is read at click time, not at bind time.
	 */
	private boolean isShield =true;
	
	private Context ctx;

	public ContactListTimelineAdapter(Context aCtx, List<User> userList,List<User> selectedUsers) {
		this.ctx = aCtx;
		this.mUserList = userList;
		this.selectedUsers = selectedUsers;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ContactListTimelineAdapter(Context aCtx, List<User> userList,
			List<User> selectedUsers, boolean shield) {

		this.ctx = aCtx;
		this.mUserList = userList;
		this.isShield = shield;
		this.selectedUsers = selectedUsers;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mUserList == null ? 0 : mUserList.size();
	}

	public Object getItem(int position) {
		return mUserList != null ? mUserList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		CommonMemberHolder holder;
		final User user_item = mUserList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.common_member_item, null);
			holder = new CommonMemberHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CommonMemberHolder) convertView.getTag();
		}
		// The last row hides its bottom line and the others show it; both cases are set because
		// rows are recycled.
		if (position == getCount() - 1) {
			holder.vBottomLine.setVisibility(View.GONE);
		} else {
			holder.vBottomLine.setVisibility(View.VISIBLE);
		}
		
		holder.ivCheckItem.setVisibility(View.VISIBLE);
		holder.rightIcon.setVisibility(View.GONE);
		
		// All three listeners capture user_item, so each click opens the user bound to that row;
		// they are recreated on each bind.
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (isShield) {
					ActivityIntentTools.gotoUserInfoActivity(ctx, user_item);
				}
			}
		});

		holder.tvName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (isShield) {
					ActivityIntentTools.gotoUserInfoActivity(ctx, user_item);
				}
			}
		});

		holder.tvDepartment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				if (isShield) {
					ActivityIntentTools.gotoUserInfoActivity(ctx, user_item);
				}
			}
		});
		holder.tvName.setText(user_item.getScreenName());
		if (!VerifyTools.isEmpty(user_item.getDepartment())) {
			holder.tvDepartment.setText(user_item.getDepartment());
			holder.tvDepartment.setVisibility(View.VISIBLE);
		} else {
			holder.tvDepartment.setText("");
			holder.tvDepartment.setVisibility(View.GONE);
		}
		String url = ImageLoaderUtils.getResizeUrl(user_item.profileImageUrl, 180);   // 头像取180X180		
		ImageLoaderUtils.displayImage(url, holder.avatar, R.drawable.common_img_userpic_normal,false,12);
		// The last row's line is also made flush left, though the check above hides it; other rows
		// get the inset.
		CommonMemberHolder.setBottomLineClose(holder,position==getCount()-1?true:false);
		// The checked state is shown through the background, and contains relies on User.equals;
		// selectedUsers must not be null here.
		if (selectedUsers.contains(user_item)) {
			holder.ivCheckItem.setBackgroundResource(R.drawable.app_btn_round_check_down);
		} else {
			holder.ivCheckItem.setBackgroundResource(R.drawable.app_btn_round_check_normal);
		}
		return convertView;
	}

	public void setDataSet(List<User> auserList) {
		this.mUserList = auserList;
	}

	/**
	 * 设置选中的用户列表，为null时保持不变
	 */
	public void setUserTemp(List<User> userTemp) {
		if (userTemp != null) {
			this.selectedUsers = userTemp;
		}
	}

}
