package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.data.CircleListCategory;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.ui.activity.MyCircleListActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.TrackUtil;

import java.util.List;

public class SideSlipBarAdapter	extends BaseAdapter {

	private Activity mContext;
	private List<NetworkCircle> mNetworks = null;
	private RelativeLayout footerView;

	private int num = 1;
	private int height = 200;
	private int current_tag = 0;
	private boolean isClearBottom = true;

	public SideSlipBarAdapter(Activity ctx, List<NetworkCircle> networks, ListView listView) {
		this.mContext = ctx;
		this.mNetworks = networks;
		height = listView.getLayoutParams().height;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mNetworks == null)
			count = 0;
		else if (mNetworks.size() <= 6)
			count = mNetworks.size();
		else
			// display only 6 networks
			count = 6;

		return count;
	}

	@Override
	public Object getItem(int position) {
		return mNetworks != null ? mNetworks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fag_homemain_behind_community_item, null);
		}

		if (mNetworks != null && mNetworks.size() > 0) {

			if (position == 0){
				if(mNetworks.get(position)==null || mNetworks.get(position).getType().equals("COMPANY"))
					convertView.setBackgroundResource(R.drawable.menu_img_company_press);
				else if(mNetworks.get(position).getType().equals("TEAM"))
					convertView.setBackgroundResource(R.drawable.menu_img_team_press);
				else if(mNetworks.get(position).getType().equals("COMMUNITY"))
					convertView.setBackgroundResource(R.drawable.menu_img_community_press);
			}else{
				convertView.setBackgroundDrawable(null);
			}
			TextView community_name = (TextView) convertView.findViewById(R.id.fag_homemain_behind_item_tv_community_name);
			TextView community_msg_count = (TextView) convertView.findViewById(R.id.fag_homemain_behind_item_iv_community_message_count);
			String community = mNetworks.get(position).getName();
			
			if(mNetworks.get(position).getApply_status()==NetworkCircle.APPLY_BE_VERIFYING){
				community=community+"(审核中)";
			}
			community_name.setText(community);
			long msg_count = mNetworks.get(position).message_count;
			if (msg_count > 99) {
				community_msg_count.setText("99+");
				community_msg_count.setVisibility(View.VISIBLE);
			} else if (msg_count > 0) {
				community_msg_count.setText("" + msg_count);
				community_msg_count.setVisibility(View.VISIBLE);
			} else {
				community_msg_count.setVisibility(View.GONE);
			}

		}
		setMoreLayout();
		return convertView;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setDatas(List<NetworkCircle> networks) {
		this.mNetworks = networks;
	}

	public void setFooterView(RelativeLayout footerView) {
		this.footerView = footerView;
	}

	/**
	 * 添加底部更多布局
	 */
	public void setMoreLayout() {
		if (isClearBottom) {
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.fag_homemain_behind_community_item_bottom, null);
			footerView.addView(rl);
			isClearBottom = false;
			footerView.setOnClickListener(new View.OnClickListener() {
				// 点击查看更多
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("intent_is_from_type", CircleListCategory.f_sideSlideBar);
					ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext, MyCircleListActivity.class, bundle);
					TrackUtil.traceEvent(mContext, TrackUtil.NETWORKMODULE_SIDEBAR_MORE);
				}
			});
		}
	}

}
