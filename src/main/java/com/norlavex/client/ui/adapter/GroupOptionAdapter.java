/*
 * Binds a list of Group objects to task_scope_item rows, showing each group's name, description,
 * image and a tick that reflects whether its id is in the selected id list. A list made of exactly
 * one null entry is treated as a placeholder: the row shows only show_layout and hides the picture
 * and detail areas. Rows are recycled through a ListItemViewHolder kept as the view tag. Both
 * lists are held by reference and read on every bind, so changes made by callers show up the next
 * time rows are drawn.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.Group;
import com.norlavex.client.image.ImageLoaderUtils;

import java.util.List;

/**
 * 组适配器
 */
public class GroupOptionAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;
	public List<Group> groups;
	/**
	 * Ids of the groups to draw as ticked, matched against Group.getId() with contains(); null
	 * means no row is ticked.
	 */
	public List<String> selected;

	public GroupOptionAdapter(Context context, List<Group> groups, List<String> groupIds) {
		this.ctx = context;
		this.groups = groups;
		selected = groupIds;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list yields zero rows.
		return groups != null ? groups.size() : 0;
	}

	public Object getItem(int position) {
		return groups.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemViewHolder holder = null;
		// Only a fresh row is inflated and looked up; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			// 通过LayoutInflater实例化布局
			convertView = mInflater.inflate(R.layout.task_scope_item, null);
			holder = new ListItemViewHolder();

			// 获取控件对象
			holder.image = (ImageView) convertView.findViewById(R.id.layout_image);

			holder.title = (TextView) convertView.findViewById(R.id.title);

			holder.status_content = (TextView) convertView.findViewById(R.id.status_content);

			holder.show_layout = (LinearLayout) convertView.findViewById(R.id.show_layout);
			holder.layoutPic = (RelativeLayout) convertView.findViewById(R.id.layoutPic);
			holder.layout_detail = (LinearLayout) convertView.findViewById(R.id.layout_detail);
			holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);

			convertView.setTag(holder);

		} else {
			// 通过tag找到缓存的布局
			holder = (ListItemViewHolder) convertView.getTag();
		}

		// Placeholder case: groups = [null] gives getCount() 1 and a single row showing only
		// show_layout. Visibility is set in both branches because a recycled row may come from the
		// other case.
		if (groups.size() == 1 && groups.get(0) == null) {
			holder.show_layout.setVisibility(View.VISIBLE);
			holder.layoutPic.setVisibility(View.GONE);
			holder.layout_detail.setVisibility(View.GONE);
		} else {
			holder.show_layout.setVisibility(View.GONE);
			holder.layoutPic.setVisibility(View.VISIBLE);
			holder.layout_detail.setVisibility(View.VISIBLE);
			holder.group_id = groups.get(position).getId();
			String group_bulletin = groups.get(position).getDescription();
			// A null or empty description is replaced by a fixed no-announcement text.
			if (group_bulletin == null || group_bulletin.length() == 0) {
				group_bulletin = "暂无公告";
			}
			holder.status_content.setText(group_bulletin);

			// The tick image is set in both branches so a recycled row never keeps the previous
			// group's tick state.
			if (selected != null && selected.contains(groups.get(position).getId())) {
				holder.iv_selected.setImageResource(R.drawable.common_btn_tick_down);
			} else {
				holder.iv_selected.setImageResource(R.drawable.common_btn_tick_normal);
			}

			holder.title.setTag(groups.get(position).getName());
			holder.title.setText(groups.get(position).getName());
			String portraitUrl= groups.get(position).getProfile_image_url();
			// default_company is the fallback drawable passed to the image loader for this row.
			ImageLoaderUtils.displayImage(portraitUrl, holder.image, R.drawable.default_company);

		}
		return convertView;
	}

	/**
	 * Caches the row's child views, plus the id of the group last bound, so findViewById runs once
	 * per inflated row.
	 */
	public static class ListItemViewHolder {

		public String group_id;

		ImageView image;

		public TextView createAt;

		public TextView title;

		public TextView status_content;

		ViewGroup layoutPic;

		LinearLayout show_layout, layout_detail, layout_image;

		public ImageView iv_selected;
	}

}
