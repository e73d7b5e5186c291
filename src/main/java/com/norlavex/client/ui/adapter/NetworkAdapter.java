/*
 * Lists network circles, each row showing a logo, a name with a suffix while the apply status
 * equals APPLY_BE_VERIFYING, and a message count. getView inflates a row once, stores its views in
 * a NetworkItemViewHolder tag and rebinds every field on each call, so a recycled row carries
 * nothing over. setDatas swaps the list that getCount and getView read.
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
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.image.ImageLoaderUtils;

import java.util.List;

public class NetworkAdapter extends BaseAdapter {

 
    public List<NetworkCircle> mDatas;
    private Context ctx;
    private LayoutInflater mInflater;
    
    
    public NetworkAdapter(Context ctx, List<NetworkCircle> datas) {  
        this.ctx = ctx;
        mDatas = datas;
        // The inflater is fetched once here and reused for every row.
        mInflater = (LayoutInflater)ctx.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        
    }
    
    public void setDatas(List<NetworkCircle> datas) {
    	mDatas = datas;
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

    /**
     * a normal layout don't support to reuse the view.
     * if the view want to be reused correctly , please set view's visibility to visible
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	NetworkItemViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.network_item, null);
            holder = new NetworkItemViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.layout_image);
            holder.network_name = (TextView) convertView.findViewById(R.id.network_name);
            holder.network_count = (TextView) convertView.findViewById(R.id.network_message_count);
            convertView.setTag(holder);
        }else{
        	holder = (NetworkItemViewHolder)convertView.getTag();
        }
        
        // Records the bound circle's id in the holder so code holding the row's tag can tell which
        // circle it shows.
        holder.network_id = mDatas.get(position).getId();
        String community_name = mDatas.get(position).getName();
        if(mDatas.get(position).getApply_status()==NetworkCircle.APPLY_BE_VERIFYING){
        	// The suffix is added to the displayed string only; the circle's stored name is left
        	// unchanged.
        	community_name=community_name+"(审核中)";
        }
        holder.network_name.setText(community_name);
        long msg_count = mDatas.get(position).message_count;
        // Counts over 99 show "99+", counts from 1 to 99 show the number (42 gives "42"), and zero
        // or below hides the count with INVISIBLE so the row keeps its space.
        if (msg_count > 99) {
            holder.network_count.setText("99+");
            holder.network_count.setVisibility(View.VISIBLE);
        }else if (msg_count > 0) {
            holder.network_count.setText(""+msg_count);
            holder.network_count.setVisibility(View.VISIBLE);
        }else {
            holder.network_count.setVisibility(View.INVISIBLE);
        }
        // The logo is requested on every bind, passing common_img_network_normal along with the
        // URL.
        ImageLoaderUtils.displayImage(mDatas.get(position).getLogo_url(), holder.image, R.drawable.common_img_network_normal, false, 10);

        return convertView;
    }
    
    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    public static class NetworkItemViewHolder{
        ImageView image;
        public String network_id;
        public TextView network_name;
        public TextView network_count;
    }
}
