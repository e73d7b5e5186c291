/*
 * Lists candidate addresses with an extra summary row on top and a check mark on the chosen row.
 * Row 0 shows only the area line, taken from the second address when at least two exist. Each row
 * n above 0 shows the feature name and formatted address of address n-1. index holds the selected
 * row and setCurrent changes it; neither setCurrent nor setDataSet notifies observers.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.util.Utils;

import java.util.List;

/**
 * 猜你想发送的地址适配器
 *
 */
public class SelectLocationAddressAdapter extends BaseAdapter {
    private Context ctx;
    private List<Address> mAddress;
    LayoutInflater mInflater;
    /**
     * Adapter position of the selected row, where 0 is the area row; it starts on that row.
     */
    public int index = 0;
    public SelectLocationAddressAdapter(Context aCtx,List<Address> aAddress) {
        ctx = aCtx;
        mAddress = aAddress;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // One more than the list size for the leading area row, e.g. three addresses give four
        // rows; a null list gives 0 rows.
        return mAddress == null ? 0 : mAddress.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Rows after the first map to the address one index lower, and row 0 returns the first
        // address, so rows 0 and 1 return the same object.
        return position > 0 ? mAddress.get(position - 1) : mAddress.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDataSet(List<Address> aDataSet) {
        mAddress = aDataSet;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_location_item, null);
        }
         // A holder is built whenever the view carries no tag.
         ContactViewHolder holder = (ContactViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new ContactViewHolder();
            holder.featureName = (TextView)convertView.findViewById(R.id.tv_feature);
            holder.addressName = (TextView) convertView.findViewById(R.id.tv_address);
            holder.areaName = (TextView)convertView.findViewById(R.id.tv_area);
            holder.layoutPOI = (LinearLayout)convertView.findViewById(R.id.layout_poi);
            holder.selected = (ImageView)convertView.findViewById(R.id.select_area);
        }
        // An IndexOutOfBoundsException from the list lookups is caught, and the row is returned as
        // far as it was bound.
        try {
            Address addr = null;
            // INVISIBLE rather than GONE keeps the check mark's space, so the row text does not
            // shift.
            if(index == position){
                holder.selected.setVisibility(View.VISIBLE);
            }else{
                holder.selected.setVisibility(View.INVISIBLE);
            }
            // E.g. position 2 shows mAddress.get(1).
            if(position>0){
                addr = mAddress.get(position-1); 
                holder.layoutPOI.setVisibility(View.VISIBLE);
                holder.areaName.setVisibility(View.GONE);
                holder.featureName.setText(addr.getFeatureName());
                holder.addressName.setText(Utils.formatAddress(addr));
            }else{
                if (mAddress != null && mAddress.size()>=2) {
                    //第一行显示区域位置，取列表中的第二个地址
                    addr = mAddress.get(1);
                }
                holder.layoutPOI.setVisibility(View.GONE);
                holder.areaName.setVisibility(View.VISIBLE);
                // With fewer than two addresses addr stays null and the area text is left as it
                // was.
                if(addr!=null){
                    holder.areaName.setText(Utils.formatAddress(addr));
                }
            }
        } catch (IndexOutOfBoundsException ex) {
        }
        return convertView;
    }

    public void setCurrent(int index) {
        this.index = index;
    }
    public static class ContactViewHolder {
    	public ImageView selected;  
         public String id;  
         public TextView featureName;  
         public TextView addressName; 
         public TextView areaName;  
         public LinearLayout layoutPOI;
    }
}
