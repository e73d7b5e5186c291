/*
 * Shows task executors as grid cells, each with a user's portrait and screen name, or an
 * add-picture placeholder when the entry, its user or the user id is missing. getView inflates a
 * cell once and keeps its views in a holder stored as the view tag. It pads each new cell
 * horizontally so five cells share the screen width. It fills a cell only when the parent's child
 * count equals the position. setDataSet swaps the backing list but does not notify observers.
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
import com.norlavex.client.domain.Task;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.Utils;

import java.util.List;

public class UserItemImageAdapter extends BaseAdapter {
    private Context ctx;
    public String type = "";

    private List<Task.Executor> mDatas;

    public UserItemImageAdapter(Context aCtx, List<Task.Executor> aDatas) {
        ctx = aCtx;
        mDatas = aDatas;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the grid shows nothing instead of reading the
        // list.
        return mDatas == null ? 0 : mDatas.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Private_Detail_UserViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.user_image_header_item, null);
            holder = new Private_Detail_UserViewHolder();
            holder.root = convertView.findViewById(R.id.root);
            holder.portrait = (ImageView) convertView
                    .findViewById(R.id.iv_portrait);
            holder.screen_name = (TextView) convertView
                    .findViewById(R.id.screen_name);

            // Padding is computed only when a cell is inflated; a recycled cell keeps the padding
            // it got then.
            int space = getGridViewSpacing();
            holder.root.setPadding(space, 0, space, 0);
            convertView.setTag(holder);
        } else {
            holder = (Private_Detail_UserViewHolder) convertView.getTag();
        }

        // Data is bound only when this position is the next child to be appended to the parent;
        // for any other position the view comes back with whatever it last showed.
        if (parent.getChildCount() == position) {
            if (mDatas.get(position) != null && mDatas.get(position).user != null) {
                holder.screen_name.setVisibility(View.VISIBLE);
                holder.screen_name.setText(mDatas.get(position).user.screenName);
                // An entry whose user has an empty id is drawn like a missing entry: name hidden,
                // add-picture image shown.
                if (!Utils.isEmptyString(mDatas.get(position).user.getId())) {
                    holder.id = mDatas.get(position).user.getId();
                    String urlString = mDatas.get(position).user.profileImageUrl;
                    if (StringUtils.hasText(urlString)) {
                        // The URL is resized to 180 before loading; an empty URL falls back to the
                        // default portrait drawable.
                        urlString = ImageLoaderUtils.getResizeUrl(urlString, 180);
                        ImageLoaderUtils.displayImage(urlString, holder.portrait, R.drawable.common_img_userpic_normal, false, 12);
                    } else {
                        holder.portrait.setImageResource(R.drawable.common_img_userpic_normal);
                    }
                } else {
                    holder.screen_name.setVisibility(View.GONE);
                    holder.portrait.setImageResource(R.drawable.status_write_btn_add_pic);
                }

            } else {
                holder.screen_name.setVisibility(View.GONE);
                holder.portrait.setImageResource(R.drawable.status_write_btn_add_pic);
            }
        }

        return convertView;
    }

    public void setDataSet(List<Task.Executor> aDataSet) {
        mDatas = aDataSet;
    }

    private int getGridViewSpacing() {
        // The width starts at 480 pixels and is replaced by the display's first value when the
        // display array is present and non-empty.
        int sWidth = 480;
        int[] display = AndroidUtils.Screen.getDisplay();
        if (display != null && display.length > 0) {
            sWidth = display[0];
        }
        int simgSize = AndroidUtils.Screen.dp2pix(55);
        int horSpace = AndroidUtils.Screen.dp2pix(30);
        // Pads each side so that the image plus both paddings fill one fifth of the width left
        // after 30dp. At 480 pixels and a density of 1: (480 - 30) / 5 = 90, then 90 - 55 = 35,
        // and 35 / 2 = 17 after integer division.
        return ((sWidth - horSpace) / 5 - simgSize) / 2;
    }

    public static class Private_Detail_UserViewHolder {
        public ImageView portrait;
        public String id;
        public TextView screen_name;
        public View root;
    }
}
