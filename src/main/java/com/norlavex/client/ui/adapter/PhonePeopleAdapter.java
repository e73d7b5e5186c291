/*
 * Lists phone contacts for selection, where a null entry in the list stands for a footer row with
 * an invite tips layout. getView picks the layout by whether the entry is null, keeps a
 * UserViewHolder in each contact row's tag and leaves the footer's tag null, so a recycled footer
 * is re-inflated rather than cast. Contacts not yet invited show a tick whose image follows
 * isChecked; invited ones hide the tick and show a coloured status tip chosen from activedStatus.
 * setDataSet replaces the backing list.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.PhonePeople;
import com.norlavex.client.util.VerifyTools;

import java.util.List;

public class PhonePeopleAdapter extends BaseAdapter {

    private Context ctx;
    private List<PhonePeople> mDatas;
    private LayoutInflater mInflater;
    public String type="";
    private SectionIndexer mIndexer; 
    
    public PhonePeopleAdapter(Context aCtx, List<PhonePeople> aDatas) {
        ctx = aCtx; 
        mDatas = aDatas;
        mInflater = (LayoutInflater)ctx.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDatas == null ?  0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Looked up first, so a null list or an out-of-range position fails here before any view
    	// work.
    	PhonePeople item = mDatas.get(position);
    	UserViewHolder holder;
    	if(item== null) {// footer
    		// The footer is inflated anew on every call, and its tag is cleared so a later contact
    		// bind that receives it as convertView sees a null holder.
    		convertView = mInflater.inflate(R.layout.phonepeople_list_item_invite_tips, null);
    		convertView.setTag(null);
       	} else {
        	if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.phonepeople_list_item, null);
	            holder = new UserViewHolder();
	            holder.name = (TextView) convertView.findViewById(R.id.name);
	            holder.isChecked = (ImageView) convertView.findViewById(R.id.is_checked); 
	            holder.tvInviteTips = (TextView) convertView.findViewById(R.id.tv_invited_tips);
	            convertView.setTag(holder);
	        } else {
	        	holder =(UserViewHolder) convertView.getTag();
	        	// A null tag means the recycled view was the footer, so a contact row is inflated
	        	// in its place.
	        	if(holder == null) {
	        		convertView = mInflater.inflate(R.layout.phonepeople_list_item, null);
	        		holder = new UserViewHolder();
	        		holder.name = (TextView) convertView.findViewById(R.id.name);
		            holder.isChecked = (ImageView) convertView.findViewById(R.id.is_checked);
		            holder.tvInviteTips = (TextView) convertView.findViewById(R.id.tv_invited_tips);
		            convertView.setTag(holder);
	        	}
	        }
	    	if(!item.isInvited) {
		        // Only the tick's background follows isChecked, so toggling the flag shows only
		        // after the row is rebound.
		        holder.name.setText(mDatas.get(position).getName());
				holder.isChecked.setVisibility(View.VISIBLE);
				holder.tvInviteTips.setVisibility(View.GONE);
		         if(mDatas.get(position).isChecked()){
		        	 holder.isChecked.setBackgroundResource(R.drawable.common_btn_tick_down);
		         }else {
		        	 holder.isChecked.setBackgroundResource(R.drawable.common_btn_tick_normal);
		         }
	        } else {
	        	String activedStatus = item.activedStatus;
	        	// Defaults to the unactivated tip in the secondary colour; "ACTIVED" and
	        	// "HAS_JOINED" switch to their own tips in blue, and any other value, including
	        	// null, keeps the default.
	        	int invitedTips = R.string.team_invited_unactived;
	        	int invitedTipsColor = this.ctx.getResources().getColor(R.color.common_textcolor_secondary);
	        	if("ACTIVED".equals(activedStatus)) {
	        		invitedTips = R.string.team_invited_actived;
	        		invitedTipsColor = this.ctx.getResources().getColor(R.color.common_textcolor_blue);
	        	} else if("HAS_JOINED".equals(activedStatus)) {
	        		invitedTips = R.string.team_invited_hasjoin;
	        		invitedTipsColor = this.ctx.getResources().getColor(R.color.common_textcolor_blue);
	        	}
	        	// Falls back to the phone number when the name is empty, so a contact without a
	        	// name shows its number.
	        	holder.name.setText(VerifyTools.isEmpty(item.getName())?item.getNumber():item.getName());
				holder.isChecked.setVisibility(View.GONE);
				holder.tvInviteTips.setVisibility(View.VISIBLE);
				holder.tvInviteTips.setText(invitedTips);
				holder.tvInviteTips.setTextColor(invitedTipsColor);
	        }
       	}
        
        return convertView;
    }
    
  
    public void setDataSet(List<PhonePeople> aDataSet) {
        mDatas = aDataSet;
    }
    
    

    public class UserViewHolder {
        public ImageView isChecked;
        public TextView name;
        public TextView tvInviteTips;
        public String id;
    }
}
