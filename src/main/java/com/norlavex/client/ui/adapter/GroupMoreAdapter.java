/*
 * Lists groups in the shared member-row layout, each with avatar, name, an unread badge, a lock
 * icon and a one-line preview. getView shows the latest message, or the bulletin when there is
 * none, and passes it through ExpressionUtil to turn bracketed tokens into spans. Tapping the
 * avatar opens the group's detail screen.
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
import com.norlavex.client.ui.fragment.GroupDetailsFragmentActivity;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;

public class GroupMoreAdapter extends BaseAdapter {

	private Context mContext;
	private List<Group> moreGroups;


	public GroupMoreAdapter(Context mContext, List<Group> moreGroups) {
		this.mContext = mContext;
		this.moreGroups = moreGroups;
	}

	@Override
	public int getCount() {
		return moreGroups != null ? moreGroups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list. getView indexes the list directly, so rows are requested
		// only when the count is positive.
		return moreGroups != null ? moreGroups.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonMemberHolder holder;
		final Group group=moreGroups.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.common_member_item, null);
			holder = new CommonMemberHolder(convertView);
			convertView.setTag(holder);
		} else {

			holder = (CommonMemberHolder) convertView.getTag();
		}
		if (position == getCount() - 1) {
			holder.vBottomLine.setVisibility(View.GONE);
		} else {
			holder.vBottomLine.setVisibility(View.VISIBLE);
		}
		// The group image URL is resized with the value 180, with the company placeholder as
		// fallback.
		String photoUrl=ImageLoaderUtils.getResizeUrl(group.getProfile_image_url(),180);
		ImageLoaderUtils.displayImage(photoUrl,
				holder.avatar, R.drawable.default_company, false, 12);

		// The badge caps at two digits: 7 unread shows "7", 150 shows "99+", and zero or less
		// hides it.
		if (group.getUnread()>0){
			holder.tvUnread.setText(group.getUnread()>99?"99+":String.valueOf(group.getUnread()));
			holder.tvUnread.setVisibility(View.VISIBLE);
		}else if (group.getUnread()<=0){
			holder.tvUnread.setVisibility(View.GONE);
		}
		// Any status above zero shows the lock icon.
		if(group.getGroup_status() > 0){
            holder.ivLock.setVisibility(View.VISIBLE);
        } else {
            holder.ivLock.setVisibility(View.GONE);
        }

		if (!VerifyTools.isEmpty(group.getName())) {
			holder.tvName.setText(group.getName());
		} else {
			holder.tvName.setText("");
		}
		String content;
		// The bulletin is used only when the latest message is empty according to
		// Utils.isEmptyString. If both are empty, the preview line is cleared.
		if (Utils.isEmptyString(group.getLatestMsgContent())) {
			content = group.getBulletin();
		}else {
			content = group.getLatestMsgContent();
		}
		if(!VerifyTools.isEmpty(content)){
			// The pattern matches the shortest bracketed run without whitespace, such as "[ok]" in
			// "hi [ok]", and no text selection is applied.
			holder.tvDepartment.setText(ExpressionUtil.getExpressionString(mContext, content,
					"\\[\\S*?\\]", ExpressionUtil.EDITTEXT_SELECTION_NONE).mSpannalbeString);
		}else{
			holder.tvDepartment.setText("");
		}
		// A new listener on each bind captures this row's group, so recycled rows open the right
		// group.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				GroupDetailsFragmentActivity.startGroupDetailActivity(mContext, group);

			}
		});
		return convertView;
	}

}
