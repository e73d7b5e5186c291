/*
 * Binds a list of NetworkCircle entries to the rows of an Android list, one row per entry, showing
 * each entry's resized logo and its name. The list view asks getCount for the number of rows, then
 * calls getView for each visible position. getView reuses recycled rows through a holder stored in
 * the row's tag, so every visibility and text it sets must be set again on each call.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.util.VerifyTools;

import java.util.List;

public class WeixinListAdapter extends BaseAdapter {
    private List<NetworkCircle> networkCircles;
    private Context context;

    public WeixinListAdapter(Context context, List<NetworkCircle> networkCircles) {
        this.context = context;
        this.networkCircles = networkCircles;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list shows nothing and getView is not called for any
        // position.
        return networkCircles != null ? networkCircles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return networkCircles != null ? networkCircles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an entry's id changes when the list is reordered or
        // edited.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonMemberHolder viewHolder = null;
        // New rows are inflated and keep their holder in the tag; recycled rows reuse that holder
        // instead of looking up their views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_member_item, null, false);
            viewHolder = new CommonMemberHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommonMemberHolder) convertView.getTag();
        }

        // Recycled rows keep their earlier visibility, so both branches are needed; with three
        // items, only position 2 hides its bottom line.
        if (position == getCount() - 1) {
            viewHolder.vBottomLine.setVisibility(View.GONE);
        } else {
            viewHolder.vBottomLine.setVisibility(View.VISIBLE);
        }

        viewHolder.tvDepartment.setVisibility(View.GONE);
        NetworkCircle networkCircle = networkCircles.get(position);
        String photoUrl = ImageLoaderUtils.getResizeUrl(networkCircle.getLogo_url(), 180);
        ImageLoaderUtils.displayImage(photoUrl, viewHolder.avatar, R.drawable.default_company, false,
                12);
        // Setting an empty text clears a name left over from a recycled row.
        if (VerifyTools.isEmpty(networkCircle.getName())) {
            viewHolder.tvName.setText("");
        } else {
            viewHolder.tvName.setText(networkCircle.getName());
        }

        return convertView;
    }

    static class ViewHolder {
        LinearLayout llClick;
        LinearLayout llIcon;
        TextView tvType;
        ImageView ivIcon;
        ImageView ivGo;
        View vBottomLine;

        /**
         * Looks up the row's child views by id and gives the clickable row a selector background.
         */
        public ViewHolder(View v) {
            llClick = (LinearLayout) v.findViewById(R.id.ll_company_group_item);
            llIcon = (LinearLayout) v.findViewById(R.id.ll_company_group_image);
            ivIcon = (ImageView) v.findViewById(R.id.iv_company_group_image);
            ivGo = (ImageView) v.findViewById(R.id.iv_company_group_image_go);
            tvType = (TextView) v.findViewById(R.id.tv_company_group_text_left);

            llClick.setBackgroundResource(R.drawable.selector_company_listview_item);
            vBottomLine = v.findViewById(R.id.v_bottom_line);
        }
    }
}
