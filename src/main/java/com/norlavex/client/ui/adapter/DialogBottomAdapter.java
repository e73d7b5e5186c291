package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.dailog.DialogBottomItem;

import java.util.List;

/**
 * The choices of DialogBottom: one row per item, showing its string resource (or its own text)
 * in its colour when one is set.
 */
public class DialogBottomAdapter extends BaseAdapter {

    private Context mContext;
    private List<DialogBottomItem> mItems;

    /**
     * The list is kept by reference; DialogBottom refills it and calls notifyDataSetChanged.
     */
    public DialogBottomAdapter(Context context, List<DialogBottomItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_list_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.dialog_bottom_list_item_tv);
        DialogBottomItem item = mItems.get(position);
        if (item.stringId != DialogBottomItem.RESOURCE_ID_NULL) {
            tv.setText(item.stringId);
        } else {
            tv.setText(item.itemStr);
        }
        // A recycled row may have carried another item's colour.
        tv.setTextColor(mContext.getResources().getColor(item.colorId != DialogBottomItem.RESOURCE_ID_NULL
                ? item.colorId : R.color.common_text_color_zs1_primary));
        return convertView;
    }
}
