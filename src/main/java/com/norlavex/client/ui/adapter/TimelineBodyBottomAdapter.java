/*
 * Shows a list of Status entries under a timeline item, rendering each row through a
 * TimelineBodyBottomListItemView that is cached on the row view's tag. getView reuses or creates
 * that item view, flags whether the row is last, and passes it the comment-mode and WeChat
 * settings before returning whatever getDataView gives back. setDatas swaps the list and refreshes
 * it. setWeChatParams does not notify, so its values apply only when rows are next drawn.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norlavex.client.R;
import com.norlavex.client.domain.Status;
import com.norlavex.client.ui.baseview.impl.TimelineBodyBottomListItemView;

import java.util.List;

public class TimelineBodyBottomAdapter extends BaseAdapter  {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<Status> mDatas;

	private boolean ifInTimelineBodyBottomListComment;
	
	private boolean isGroup;
	
	
    private SpannableString spannableString;
    
    private boolean isWeChat = false;
    /**
     * 微信id
     */
    private String weChatNetworkId;
    
    /**
     * 微信网络的reqUri
     */
    private String weChatDomainName;
    
    /**
     * 微信网络的name
     */
    private String weChatName;
    
	public TimelineBodyBottomAdapter(Context context,
			List<Status> datas, boolean ifInTimelineBodyBottomListComment,boolean isGroup) {
		mContext = context;
		// The list is held by reference, and getCount, getItem and getView index it directly, so
		// it must not be null.
		mDatas = datas;
		this.ifInTimelineBodyBottomListComment = ifInTimelineBodyBottomListComment;
		this.isGroup=isGroup;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 将数据进行填充
	 * 
	 * @param datas
	 */
	public void setDatas(List<Status> datas, boolean ifInTimelineBodyBottomListComment) {
		this.mDatas = datas;
		this.ifInTimelineBodyBottomListComment = ifInTimelineBodyBottomListComment;
		notifyDataSetChanged();
	}
	
	public void setWeChatParams(String weChatNetworkId, String weChatDomainName, String weChatName,boolean isWeChat){
		this.weChatNetworkId=weChatNetworkId;
		this.weChatDomainName=weChatDomainName;
		this.weChatName=weChatName;
		this.isWeChat=isWeChat;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimelineBodyBottomListItemView itemView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.fag_timeline_body_bottom_list_item, null);
			// The group flag is fixed when the item view is created; every other setting is
			// reapplied on each bind.
			itemView = new TimelineBodyBottomListItemView(mContext, 
					convertView, R.layout.fag_timeline_body_bottom_list_item, this.isGroup);
			convertView.setTag(R.id.tag_baseview, itemView);
			
		} else {
			itemView = (TimelineBodyBottomListItemView) convertView
					.getTag(R.id.tag_baseview);
		}
		
		// The flag is set both ways because a recycled item view may carry the flag from an
		// earlier position.
		if(mDatas.size() - 1 == position){
			itemView.setIsLast(true);
		}else{
			itemView.setIsLast(false);
		}
		
		Status status = mDatas.get(position);
		
		itemView.setIfInTimelineBodyBottomListComment(this.ifInTimelineBodyBottomListComment);
		
		itemView.setWeChatParams(this.weChatNetworkId, this.weChatDomainName, this.weChatName, this.isWeChat);
		// Returns the view produced by getDataView rather than convertView, so the item view
		// decides what is displayed.
		return itemView.getDataView(status);
	} 
	
}
