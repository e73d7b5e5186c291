/*
 * Looks up the four child views of a group search row once by id and keeps them in package-private
 * fields, so a binder in the same package can reset them on each reuse without searching the row
 * again.
 */
package com.norlavex.client.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.baseview.HolderItemViews;

public class GroupSearchItemHolderItem extends HolderItemViews
{

    public GroupSearchItemHolderItem(View convertView)
    {
        super(convertView);
        ivHead = (ImageView)convertView.findViewById(R.id.iv_head);
        tvGroupItemName = (TextView)convertView.findViewById(R.id.tv_group_name);
        tvAddTips = (TextView)convertView.findViewById(R.id.group_add_item_tv_add_tips);
        ivRight = (ImageView)convertView.findViewById(R.id.group_add_item_iv_right);
    }

    ImageView ivHead;
    TextView tvGroupItemName;
    TextView tvAddTips;
    ImageView ivRight;

}
