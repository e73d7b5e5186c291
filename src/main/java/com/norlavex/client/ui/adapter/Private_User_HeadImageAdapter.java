/*
 * Shows a row of user portraits for a list of User objects in a list or grid view. Each entry with
 * a non-null user and a non-empty id gets that user's resized profile image, or the default avatar
 * when no image URL exists. Any other entry shows an add icon instead. Views are reused through a
 * holder stored in the view's tag, and setDataSet swaps the list without notifying observers.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norlavex.client.R;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.util.StringUtils;

import java.util.List;

public class Private_User_HeadImageAdapter extends BaseAdapter {

    public String type = "";

    private Context ctx;
    private List<User> mDatas;

    public Private_User_HeadImageAdapter(Context aCtx,List<User> aDatas) {
        ctx = aCtx;
        mDatas = aDatas;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no entries.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Private_Detail_UserViewHolder holder;
        if (convertView == null) {
            LayoutInflater infater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infater.inflate(R.layout.private_contact_choose_header_item, null);
            holder = new Private_Detail_UserViewHolder();
            holder.portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
            convertView.setTag(holder);

        } else {
            holder = (Private_Detail_UserViewHolder) convertView.getTag();
        }

        // Null or id-less entries act as placeholder slots and fall through to the add icon below.
        if (mDatas.get(position) != null && StringUtils.hasText(mDatas.get(position).getId())) {
            holder.id = mDatas.get(position).getId();

            if (mDatas.get(position).getProfileImageURL() != null) {
                String portraitUrl = mDatas.get(position).getProfileImageURL().toString();
                // The image view is tagged with the user id in both branches.
                holder.portrait.setTag(mDatas.get(position).getId());
                ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(portraitUrl), holder.portrait, R.drawable.common_img_userpic_normal, false,12);
            } else {
                holder.portrait.setTag(mDatas.get(position).getId());
                holder.portrait.setImageResource(R.drawable.common_img_userpic_normal);
            }
        } else {
            holder.portrait.setImageResource(R.drawable.status_btn_add_normal);
        }

        return convertView;
    }

    /**
     * 重新绑定数据集
     */
    public void setDataSet(List<User> aDataSet) {
        mDatas = aDataSet;
    }


    /**
     * Holds the portrait view and the id of the user last bound to it.
     */
    public static class Private_Detail_UserViewHolder {
        public ImageView portrait;
        public String id;

    }
}
