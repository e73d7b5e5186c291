/*
 * Binds a GroupInfo to a group search row whose child views are held by a
 * GroupSearchItemHolderItem created in initViewHolder. Each bind sets the logo and the name, then
 * puts the add tip and the right icon into one of three states.
 */
package com.norlavex.client.ui.baseview.impl;

import android.content.Context;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.domain.GroupInfo;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.ui.baseview.BaseDataView;

public class GroupSearchItemView extends BaseDataView<GroupInfo, GroupSearchItemHolderItem>{

    
    public GroupSearchItemView(Context ctx, View convertView,
            int currentLayoutId) {
 
        super(ctx, convertView, currentLayoutId);
    }

    @Override
    public void initViewHolder(View convertView) {
        // getDataView reads the holder stored here, so a bind before this has run would find no
        // item views.
        viewHolder.itemViews = new GroupSearchItemHolderItem(convertView);
    }

    /**
     * Rebinds a possibly recycled row to groupInfo and returns the same convertView.
     */
    @Override
    public View getDataView(GroupInfo groupInfo) {
        ImageLoaderUtils.displayImage(groupInfo.getLogoUrl(),
                viewHolder.itemViews.ivHead, R.drawable.common_img_grouppic_normal);
        viewHolder.itemViews.tvGroupItemName.setText(groupInfo.getName());

        // Every branch sets the visibility of both tvAddTips and ivRight, because a recycled row
        // may still show the previous group's state.
        if(!groupInfo.checkIfCanJoin())
        {
            viewHolder.itemViews.tvAddTips.setVisibility(View.GONE);
            viewHolder.itemViews.ivRight.setVisibility(View.INVISIBLE);
        }
        else
        {    // 可加入的，显示加号或对号
            viewHolder.itemViews.tvAddTips.setVisibility(View.VISIBLE);
            // When isAllowInto is true, the tip shows the added text in the tertiary colour and
            // ivRight is hidden. Otherwise it shows the add text in blue and ivRight is visible.
            if(groupInfo.isAllowInto())
            {    // 已加入群
                viewHolder.itemViews.tvAddTips.setText(R.string.group_search_item_added);
                viewHolder.itemViews.tvAddTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
                viewHolder.itemViews.ivRight.setVisibility(View.INVISIBLE);
            }
            else
            {    // 未加入
                viewHolder.itemViews.tvAddTips.setText(R.string.group_search_item_add);
                viewHolder.itemViews.tvAddTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_blue));
                viewHolder.itemViews.ivRight.setVisibility(View.VISIBLE);
            }
        }
        
        return convertView;
    }

}
