/*
 * Lists users as rows of portrait and name, keeping a view holder in each row's tag. getView fills
 * a row from its user when that user has a non-empty ID, and shows an add icon with a blank name
 * for any other entry. setDataSet swaps the whole list and triggers a redraw.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.util.StringUtils;

import java.util.List;

public class FileReadUserAdapter extends BaseAdapter {
	
	private List<User> mDatas;
	private Context ctx;
	public String type="";
	
	public FileReadUserAdapter(Context aCtx,  List<User> aDatas) {		
		this.ctx = aCtx;				
		this.mDatas = aDatas;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index the list directly, so they are
		// only reached when the count is above zero.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the row's views so recycled rows skip findViewById; id records the user bound last.
	 */
	public static class Private_Detail_UserViewHolder {
		public ImageView portrait;
		public TextView tvUser;
		public String id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		Private_Detail_UserViewHolder viewHolder;

		if (convertView == null) {

			// 第一次绘制，convertView为空，加载 R.layout.item_file_read_user
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_file_read_user, null);
			viewHolder = new Private_Detail_UserViewHolder();
			viewHolder.portrait = (ImageView) view.findViewById(R.id.iv_portrait);
			
			viewHolder.tvUser = (TextView) view.findViewById(R.id.tv_user);
			

			view.setTag(viewHolder);
		} else {
			// 非第一次绘制，直接使用convertview
			viewHolder = (Private_Detail_UserViewHolder) view.getTag();
		}
		// A null entry, or one whose ID has no text, is drawn as an add placeholder rather than a
		// user.
		if (mDatas.get(position) != null && StringUtils.hasText(mDatas.get(position).getId())) {
			
			viewHolder.id= mDatas.get(position).getId();
			// The portrait is only loaded when the profile URL is non-null; otherwise the default is shown.
			// The portrait view is tagged with the user ID of the row last bound to it.
			viewHolder.portrait.setTag(mDatas.get(position).getId());
			viewHolder.tvUser.setText(mDatas.get(position).getName());
			if (mDatas.get(position).getProfileImageURL() != null) {
				String portraitUrl = mDatas.get(position).getProfileImageURL().toString();
				// The URL is passed through ImageLoaderUtils.getResizeUrl before loading, with the
				// default portrait as placeholder.
				ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(portraitUrl),
						viewHolder.portrait,
						R.drawable.common_img_userpic_normal,
						false,
						12);
			} else {
				viewHolder.portrait.setImageResource(R.drawable.common_img_userpic_normal);
			}
			
		} else {
			// Both the image and the text are reset here so a recycled row shows none of the
			// previous user's data. The portrait tag and the holder id keep their old values.
			viewHolder.portrait.setImageResource(R.drawable.status_btn_add_normal);
			viewHolder.tvUser.setText("");
			
		}
		return view;
	}
	

	// 更新列表
	public void setDataSet(List<User> aDataSet) {
		// Stores the caller's list by reference, so later changes to it show up on the next
		// redraw.
		this.mDatas = aDataSet;
		this.notifyDataSetChanged();
	}

}
