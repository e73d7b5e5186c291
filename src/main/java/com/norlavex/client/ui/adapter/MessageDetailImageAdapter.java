/*
 * Feeds a grid of portrait tiles from a list of DataHolder entries: entries with type 1 or 2 show
 * fixed button drawables, and every other entry shows a user's name and portrait. getView inflates
 * and pads each tile once, keeps its views in a Private_Detail_UserViewHolder tag and keeps a
 * BadgeView in the portrait's tag. It fills a tile only when the parent's child count equals the
 * position. setDel switches a delete mode that is read at bind time: it hides the type 1 and type
 * 2 tiles and puts a badge on user tiles, while setOnListener supplies the click listener attached
 * to each bound tile.
 */
package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.DataHolder;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.view.BadgeView;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.Utils;

import java.util.List;

public class MessageDetailImageAdapter extends BaseAdapter {

    private List<DataHolder> mDatas;
    public String type = "";
    private Activity ctx;
    private View.OnClickListener mClickListener;


    private boolean isDel;


    /**
     * Keeps the Activity for inflation and badge creation, and keeps the list by reference; a null
     * list gives a count of zero, but getItem and getView index into it directly.
     */
    public MessageDetailImageAdapter(Activity aCtx, List<DataHolder> aDatas) {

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
    
    public void setOnListener(View.OnClickListener listener) {
        mClickListener = listener; 
    }

    @SuppressWarnings("static-access")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /**
         * a normal layout don't support to reuse the view.
         * if the view want to be reused correctly , please set view's visibility to visible
         */
        Private_Detail_UserViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.private_message_user_image_header_item, null);
            holder = new Private_Detail_UserViewHolder();
            holder.root = convertView.findViewById(R.id.root);
            holder.portrait = (ImageView)convertView.findViewById(R.id.portrait);
            holder.screen_name = (TextView)convertView.findViewById(R.id.screen_name);
            // Padding is computed only when a tile is inflated, so a recycled tile keeps the value
            // it got then.
            int sapce = getGridViewSpacing();
            holder.root.setPadding(sapce, 0, sapce, 0);
            convertView.setTag(holder);
        }  else {
            holder = (Private_Detail_UserViewHolder)convertView.getTag();
        }
        
        BadgeView bv;   
        
        // The badge is cached in the portrait's tag so a recycled tile reuses the same BadgeView
        // rather than creating one on every bind.
        if (holder.portrait.getTag() != null) {
            bv = (BadgeView)holder.portrait.getTag();
        } else  {
            bv = new BadgeView(ctx, holder.portrait);
            holder.portrait.setTag(bv);
        }
        /**
         * here must to check the condition ,if don't , there will be a error that 
         * the get(position) will be an error postion
         */
        if (parent.getChildCount() == position) {
            // Reached only when the parent holds exactly position children; otherwise the view is
            // returned as last bound, with its previous contents and listener.
            holder.position = position;
            DataHolder data = mDatas.get(position);
            if (data.type == 1) {
            	holder.screen_name.setVisibility(View.INVISIBLE);
            	bv.hide();
            	holder.portrait.setImageResource(R.drawable.status_btn_add_normal);
            	// In delete mode the type 1 tile is hidden with INVISIBLE, not GONE, so it still
            	// occupies its grid cell; type 2 below follows the same rule.
            	if (isDel) {
            		holder.root.setVisibility(View.INVISIBLE);
            	} else {
            		holder.root.setVisibility(View.VISIBLE);
            	}
            } else if (data.type == 2) {
            	holder.screen_name.setVisibility(View.INVISIBLE);
                bv.hide();
            	holder.portrait.setImageResource(R.drawable.dm_btn_deletebtn_normal);
            	if (isDel) {
            		holder.root.setVisibility(View.INVISIBLE);
            	} else {
            		holder.root.setVisibility(View.VISIBLE);
            	}
            } else {
            	holder.root.setVisibility(View.VISIBLE);
            	holder.screen_name.setVisibility(View.VISIBLE);
            	holder.screen_name.setText(data.user.screenName);
            	// An entry with an empty user id gets the status_btn_add_normal image and no name,
            	// and holder.id keeps whatever an earlier bind stored.
            	if (!Utils.isEmptyString(data.user.id)) {
            		holder.id = data.user.id;
            		String portraitUrl = data.user.profileImageUrl;
            		if (StringUtils.hasText(portraitUrl)) {
                        ImageLoaderUtils.displayImage(portraitUrl, holder.portrait, R.drawable.portrait, false, 100);
                    } else {
                        holder.portrait.setImageResource(R.drawable.portrait);
                    }
            	} else {
            		holder.screen_name.setVisibility(View.GONE);
            		holder.portrait.setImageResource(R.drawable.status_btn_add_normal);
            	} 
            	// Only user tiles carry a badge, at position 2 with dm_btn_delete_normal in delete
            	// mode, hidden otherwise.
            	if (isDel) {
            		bv.setBadgePosition(2);
            		bv.show(R.drawable.dm_btn_delete_normal);
            	} else {
            		bv.hide();
            	}
            }
            // Set on every bound tile, so a listener passed to setOnListener later reaches only
            // tiles bound after that call.
            holder.root.setOnClickListener(mClickListener);
        }
        
        return convertView;
    }

    public void setDataSet(List<DataHolder> aDataSet) {
        mDatas = aDataSet;
    }
    public boolean isDel() {
		return isDel;
	}

	/**
	 * Read only inside getView, so tiles already on screen change only when getView runs for them
	 * again.
	 */
	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}
	
    /**
     * Width falls back to 480 when the display array is null or empty; if dp2pix returned 30 and
     * 55, then (480 - 30) / 5 = 90, 90 - 55 = 35, and 35 / 2 = 17 by integer division, which goes
     * negative once a fifth of the remaining width drops below dp2pix(55).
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
        public int position;
        public String id;
    }
}
