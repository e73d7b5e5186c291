/*
 * Lists groups as share targets in the common member row layout and marks, with a badge, the group
 * whose id equals the chosen group's id. Rows are recycled through a CommonMemberHolder stored as
 * the row's tag, and each row's BadgeView is created once and kept as the avatar container's tag.
 * setChoosedGroup only stores the group; rows show the new mark when they are next bound.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norlavex.client.R;
import com.norlavex.client.domain.Group;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.view.BadgeView;
import com.norlavex.client.util.VerifyTools;

import java.util.List;

public class ShareTargetAdapter extends BaseAdapter{

	private List<Group> shareGroups;
	private Context mContext;
	private Group mChoosedGroup;
	
	public ShareTargetAdapter(Context context, List<Group> groups, Group choosedGroup){
		mContext = context;
		shareGroups = groups;
		mChoosedGroup = choosedGroup;
	}

	public void setChoosedGroup(Group group){
		mChoosedGroup = group;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return shareGroups !=null ? shareGroups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return shareGroups !=null ? shareGroups.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Group group = shareGroups.get(position);
		CommonMemberHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.common_member_item, null);
			holder = new CommonMemberHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (CommonMemberHolder) convertView.getTag();
		}
		// Only the last row hides its bottom divider; other rows restore it because recycled rows
		// may have hidden it.
		if(position==getCount()-1){
			holder.vBottomLine.setVisibility(View.GONE);
		}else{
			holder.vBottomLine.setVisibility(View.VISIBLE);
	}
		
		holder.rightIcon.setVisibility(View.GONE);
		holder.tvDepartment.setVisibility(View.GONE);
		holder.tvName.setText(group.getName());
		BadgeView  bvMark = null;
		// Reuses the BadgeView stored on the avatar container, so recycling a row does not attach
		// another badge.
		if(holder.rlAvatar.getTag()==null){
			bvMark = new BadgeView(mContext, holder.rlAvatar);
			holder.rlAvatar.setTag(bvMark);
		}else{
			bvMark = (BadgeView)holder.rlAvatar.getTag();
		}
		
		// A group with a null id is never marked, and nothing is marked while no group is chosen.
		if(group.getId() != null && mChoosedGroup !=null && group.getId().equals(mChoosedGroup.getId())){
			bvMark.showMark();
		}else{
			bvMark.hide();
		}

		// Groups with an empty id get a fixed drawable; the others load a resized profile image.
		if(VerifyTools.isEmpty(group.getId())){
			holder.avatar.setImageResource(R.drawable.app_btn_company_hall_normal);
		}else{
			String photoUrl = ImageLoaderUtils.getResizeUrl(group.getProfile_image_url() , 180);
			ImageLoaderUtils.displayImage(photoUrl, holder.avatar ,
					R.drawable.default_company, false, 12);
		}
		return convertView;
	}

}
