/*
 * Feeds a grid of portrait tiles from a list of User objects, where a null entry or a user with an
 * empty id shows the status_btn_add_normal image with no name. getView inflates each tile once,
 * with side padding from getGridViewSpacing, and keeps its views in a
 * Private_Detail_UserViewHolder tag. It fills a tile only when the parent's child count equals the
 * position. setDataSet replaces the list that getCount and getView read.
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
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.Utils;

import java.util.List;

public class PrivateMessageUserItemImageAdapter extends BaseAdapter {

    private List<User> mDatas;
    public String type = "";
    private Context ctx;


    public PrivateMessageUserItemImageAdapter(Context aCtx, List<User> aDatas) {

        ctx = aCtx;
        mDatas = aDatas;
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
        /**
         * a normal layout don't support to reuse the view.
         * if the view want to be reused correctly , please set view's visibility to visible
         */
        Private_Detail_UserViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the item root's own layout attributes are not
            // applied against the grid.
            convertView = ((LayoutInflater)ctx.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.private_message_user_image_header_item, null);
            holder = new Private_Detail_UserViewHolder();
            holder.root = convertView.findViewById(R.id.root);
            holder.portrait = (ImageView)convertView.findViewById(R.id.portrait);
            holder.screen_name = (TextView)convertView.findViewById(R.id.screen_name);
            // Padding is set once per inflated tile; a recycled tile keeps it.
            int sapce = getGridViewSpacing();
            holder.root.setPadding(sapce, 0, sapce, 0);
            convertView.setTag(holder);
        }  else {
            holder = (Private_Detail_UserViewHolder)convertView.getTag();
        }
        /**
         * here must to check the condition ,if don't , there will be a error that 
         * the get(position) will be an error postion
         */
        if (parent.getChildCount() == position) {
            // Runs only when the parent holds exactly position children; otherwise the view is
            // returned unchanged, showing whatever it last held.
            if(mDatas.get(position)!= null){
            	holder.screen_name.setVisibility(View.VISIBLE);
            	holder.screen_name.setText(mDatas.get(position).screenName);
            	// A non-null user with an empty id is drawn like a null entry, but holder.id keeps
            	// the value from an earlier bind.
            	if (!Utils.isEmptyString(mDatas.get(position).id)) {
            		holder.id = mDatas.get(position).id;
            		String portraitUrl = mDatas.get(position).profileImageUrl;
            		if (StringUtils.hasText(portraitUrl)) {
                        // common_img_userpic_normal is used both as the loader's drawable argument
                        // and when the URL has no text.
                        ImageLoaderUtils.displayImage(portraitUrl, holder.portrait, R.drawable.common_img_userpic_normal);
                    } else {
                        holder.portrait.setImageResource(R.drawable.common_img_userpic_normal);
                    }
            	} else {
            		holder.screen_name.setVisibility(View.GONE);
            		holder.portrait.setImageResource(R.drawable.status_btn_add_normal);
            	}
            }else{
            	holder.screen_name.setVisibility(View.GONE);
            	holder.portrait.setImageResource(R.drawable.status_btn_add_normal);
            }
            
        }
        return convertView;
    }

    public void setDataSet(List<User> aDataSet) {
        mDatas = aDataSet;
    }

	
    /**
     * Uses 480 when the display array is null or empty; if dp2pix returned 30 and 55, the result
     * is ((480 - 30) / 5 - 55) / 2 = 17 with integer division, and it turns negative on screens
     * narrow enough that a fifth of the remaining width is under dp2pix(55).
     */
    private int getGridViewSpacing() {
        int sWidth = 480;
        int[] display = AndroidUtils.Screen.getDisplay();
        if (display != null && display.length > 0) {
            sWidth = display[0]; 
        }
        return ((sWidth - AndroidUtils.Screen.dp2pix(10 * 3)) / 5 - AndroidUtils.Screen.dp2pix(55)) / 2;
    
    }

    public class Private_Detail_UserViewHolder {
        public View root;
        public ImageView portrait;
        public TextView screen_name;
        public String id;
    }
}
