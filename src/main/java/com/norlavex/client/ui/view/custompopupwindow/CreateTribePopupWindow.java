/*
 * Shows a list popup whose rows are CreateTribeActionItem labels held in the inherited
 * mActionItems list. The three-argument constructor inflates the layout and calls initUI, which
 * creates an empty list and wires the click handler. Callers then fill mActionItems and call
 * populateActions, which attaches an adapter that reads that list for every row. A tap dismisses
 * the window and then reports the tapped item and its row index to the inherited listener, if one
 * is set.
 */
package com.norlavex.client.ui.view.custompopupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.R;

import java.util.ArrayList;

/**
 * 描述：自定义弹窗
 */
public class CreateTribePopupWindow extends CustomPopupWindow {

    private ListView mListView;
    private Context mContext;

    /**
     * This constructor neither sets a content view nor calls initUI, so mListView stays null and
     * populateActions cannot be used on a window built this way.
     */
    public CreateTribePopupWindow(Context context) {
        super(context);
        mContext = context;
    }

    public CreateTribePopupWindow(Context context, int width, int height) {
        super(context, width, height);
        mContext = context;
        setContentView(LayoutInflater.from(context).inflate(R.layout.create_tribe_popupwindow, null));
        initUI();
    }

    public void initUI() {
        // Replaces any list set earlier, so items must be added after this call.
        mActionItems = new ArrayList<>();
        mListView = (ListView) getContentView().findViewById(R.id.lv_create_tribe_popupwindow);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (onActionItemClickListener != null) {
                    onActionItemClickListener.onActionItemClick(mActionItems.get(position), position);
                }
            }
        });
    }

    public void populateActions() {
        mIsDirty = false;
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (null == convertView) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.common_popup_window_item, null);
                    ViewHolder holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }

                ViewHolder holder = (ViewHolder) convertView.getTag();

                // Position 0 is tested first, so with one item the row gets the first-row
                // background and a visible divider; with three items, rows 0, 1 and 2 get the
                // first, normal and last backgrounds, and only the last hides its divider.
                if (position == 0) {
                    holder.tvDesc.setBackgroundResource(R.drawable.group_popup_item_first);
                    holder.vLine.setVisibility(View.VISIBLE);
                } else if (mActionItems.size() - 1 == position) {
                    holder.tvDesc.setBackgroundResource(R.drawable.group_popup_item_last);
                    holder.vLine.setVisibility(View.INVISIBLE);
                } else {
                    holder.tvDesc.setBackgroundResource(R.drawable.group_popup_item_normal);
                    holder.vLine.setVisibility(View.VISIBLE);
                }

                // Every item in mActionItems must be a CreateTribeActionItem or this cast fails;
                // only its label is shown.
                CreateTribeActionItem item = (CreateTribeActionItem) mActionItems.get(position);
                holder.tvDesc.setText(item.actionName);
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public int getCount() {
                return mActionItems.size();
            }

        });
    }

    static class ViewHolder {
        TextView tvDesc;
        View vLine;

        public ViewHolder(View convertView) {
            tvDesc = (TextView) convertView.findViewById(R.id.tv_common_popup_window_item_desc);
            vLine = convertView.findViewById(R.id.v_common_popup_window_item_line);
        }
    }
}
