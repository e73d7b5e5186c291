/*
 * Caches the child views of a common_member_item row and offers static helpers for adapters that
 * share that layout. initConvertView inflates a row and stores a new holder as its tag only when
 * no view is passed in. returnHolder reads that tag back, so it must only get views that went
 * through initConvertView or were tagged the same way.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;

public class CommonMemberHolder {

	/* 选择按钮 */
	public ImageView ivCheckItem;
	/* 头像相对布局 */
	public RelativeLayout rlAvatar;
	/* 头像 */
	public ImageView avatar;
	/* VIP图标 */
	public ImageView vipIcon;
	/* 姓名 */
	public TextView tvName;
	/* 部门 */
	public TextView tvDepartment;
	/* 右侧小箭头 */
	public ImageView rightIcon;
	/* 右侧“加密”图标 */
	public ImageView ivLock;
	/* 讨论组未读消息数 */
	public TextView tvUnread;
	/* 同事信息根布局 */
	public View memberInfoView;
	/* item底部间隔线 */
	public View vBottomLine;

	/**
	 * Looks up each child once; an id missing from the given view leaves the matching field null.
	 */
	public CommonMemberHolder(View convertView) {
		ivCheckItem = (ImageView) convertView.findViewById(R.id.iv_check_item);
		rlAvatar = (RelativeLayout) convertView.findViewById(R.id.rl_common_member_item_iv_avatar);
		avatar = (ImageView) convertView.findViewById(R.id.common_member_item_iv_avatar);
		vipIcon =  (ImageView) convertView.findViewById(R.id.common_member_item_iv_vip);
		tvName = (TextView) convertView.findViewById(R.id.tv_contact_name);
		tvDepartment = (TextView) convertView.findViewById(R.id.tv_contact_department);
		rightIcon = (ImageView) convertView.findViewById(R.id.iv_checkbox);
		ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
		tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
		memberInfoView = convertView.findViewById(R.id.common_member_info);
		vBottomLine = convertView.findViewById(R.id.view_bottom_padding_line);
	}

	/**
	 * @Title: setCommonViewVisibility
	 * @param convertView
	 *            要控制visibility的convertView
	 * @param visibility
	 *            visibility
	 * @return void 返回类型
	 */
	public static void setCommonViewVisibility(View convertView, int visibility) {
		// Hides or shows the row root and its bottom line together; a null view is ignored.
		if (convertView != null) {
			convertView.findViewById(R.id.ll_common_member_item_root)
					.setVisibility(visibility);
			convertView.findViewById(R.id.view_bottom_padding_line)
					.setVisibility(visibility);
		}
	}
	
	public static void setBottomLineClose(CommonMemberHolder holder,boolean isColse){
		// When closed, the line sits flush left; otherwise it is inset by common_space_size1_big
		// pixels, read through the application context so no view context is needed.
		int padding = MelvenixApplication.getContext().getResources().getDimensionPixelSize(R.dimen.common_space_size1_big);
		if(isColse)
			holder.vBottomLine.setPadding(0, 0, 0, 0);
		else
			holder.vBottomLine.setPadding(padding, 0, 0, 0);
	}
	
	public static View initConvertView(Context context, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.common_member_item, null);
			CommonMemberHolder holder = new CommonMemberHolder(convertView);
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	public static CommonMemberHolder returnHolder(View convertView) {
		return (CommonMemberHolder) convertView.getTag();
	}
}
