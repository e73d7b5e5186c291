package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.Network;
import com.norlavex.client.ui.fragment.NetworkAllFragment;

import java.util.List;

/**
 * Shows at most six networks, with a footer that opens the full list.
 */
public class HomeBehindCommunityAdapter extends BaseAdapter {
	private List<Network> mNetworks = null;
	private Activity mContext;
	private int num = 1;
	private int height = 200;
	private RelativeLayout footerView;
	private int current_tag = 0; // for company,current_tag==0;for
									// community,current_tag==1;for
									// team,current_tag==2;
	private boolean isClearBottom = true;

	public HomeBehindCommunityAdapter(Activity context, List<Network> networks,
			ListView listView) {
		super();
		this.mContext = context;

		mNetworks = networks;

		// The list view's layout height replaces the default of 200.
		height = listView.getLayoutParams().height;
	}

	@Override
	public int getCount() {
		// Caps the rows at six. For example, 10 networks give 6 rows, 4 give 4, and a null list
		// gives 0.
		int count = 6;
		if (mNetworks == null) {
			count = 0;
		} else if (mNetworks.size() <= 6) {
			count = mNetworks.size();
		}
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fag_homemain_behind_community_item, null);
		}
		if (mNetworks != null && mNetworks.size() > 0) {
			// Only row 0 gets a type background: team, community, or company for COMPANY or a null
			// item. Any other type leaves the background unchanged.
			if (position == 0) {
				if (mNetworks.get(position) != null
						&& !mNetworks.get(position).type.equals("COMPANY")) {
					if (mNetworks.get(position).type.equals("TEAM")) {
						convertView
								.setBackgroundResource(R.drawable.menu_img_team_press);
					} else if (mNetworks.get(position).type.equals("COMMUNITY")) {
						convertView
								.setBackgroundResource(R.drawable.menu_img_community_press);
					}
				} else {
					convertView
							.setBackgroundResource(R.drawable.menu_img_company_press);
				}
			} else {
				// Clears the background, since a recycled view may have been row 0.
				convertView.setBackgroundDrawable(null);
			}
			TextView community_name = (TextView) convertView
					.findViewById(R.id.fag_homemain_behind_item_tv_community_name);
			TextView community_msg_count = (TextView) convertView
					.findViewById(R.id.fag_homemain_behind_item_iv_community_message_count);
			String community = mNetworks.get(position).name;
			// "0" marks a network still under review, so the label gets the pending suffix.
			if (mNetworks.get(position).isALLowInto.equals("0")) {
				community += "(审核中)";
			}
			community_name.setText(community);
			long msg_count = mNetworks.get(position).message_count;
			// Counts above 99 show "99+", 1 to 99 show the number, and 0 hides the badge. For
			// example, 150 shows "99+" and 7 shows "7".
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

		// Runs on every getView, but isClearBottom makes the footer inflate only once.
		// setFooterView must be called before the first getView.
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

	public void setDatas(List<Network> networks) {
		this.mNetworks = networks;
	}

	public void setFooterView(RelativeLayout footerView) {
		this.footerView = footerView;
	}

	public void setMoreLayout() {
		if (isClearBottom) {
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.fag_homemain_behind_community_item_bottom,
							null);
			this.footerView.addView(rl);
			isClearBottom = false;
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NetworkAllFragment.class);
					mContext.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 根据current_tag从缓存中取出对应的网络列表
	 * 
	 * @param networks
	 * @return
	 */
	public List<Network> getCurrentNetwork(List<Network> networks) {
		// Tag 1 maps to COMMUNITY, 2 to TEAM, and any other value to COMPANY. This replaces the
		// adapter data, which is null if that type is not cached.
		if (current_tag == 1) {
			mNetworks = Network.CACHE.get("COMMUNITY");
		} else if (current_tag == 2) {
			mNetworks = Network.CACHE.get("TEAM");
		} else {
			mNetworks = Network.CACHE.get("COMPANY");
		}
		return mNetworks;
	}

	public int getCurrent_tag() {
		return current_tag;
	}

	public void setCurrent_tag(int current_tag) {
		this.current_tag = current_tag;
	}
}
