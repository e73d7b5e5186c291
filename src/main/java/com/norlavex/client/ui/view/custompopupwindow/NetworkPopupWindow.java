/*
 * Shows a list popup of NetworkActionItem labels from the inherited mActionItems list, set up by
 * the three-argument constructor through initUI and bound by populateActions. Rows are plain
 * TextViews built in code, all with the same background. A tap dismisses the window, then passes
 * the listener the tapped item together with that item's own stored position rather than its row
 * index.
 */
package com.norlavex.client.ui.view.custompopupwindow;

import android.content.Context;
import android.view.Gravity;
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
public class NetworkPopupWindow extends CustomPopupWindow {

    private ListView mListView;

    /**
     * No content view or initUI here, so mListView stays null and populateActions cannot run on
     * windows built this way.
     */
    public NetworkPopupWindow(Context context) {
        super(context);
    }

    public NetworkPopupWindow(Context context, int width, int height) {
        super(context, width, height);
        setContentView(LayoutInflater.from(context).inflate(R.layout.custom_popupwindow, null));
        initUI();
    }

    public void initUI() {
        mActionItems = new ArrayList<>();
        mListView = (ListView) getContentView().findViewById(R.id.lv_custom_popupwindow);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (onActionItemClickListener != null) {
                    // Items stored with positions 3 and 7 and shown in rows 0 and 1 report 7 when
                    // row 1 is tapped; every item must be a NetworkActionItem for this cast.
                    onActionItemClickListener.onActionItemClick(mActionItems.get(position), ((NetworkActionItem)mActionItems.get(position)).position);
                }
            }
        });
    }

    public void populateActions() {
        mIsDirty = false;
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView viewNet;
                if (null == convertView) {
                    // Padding and height are raw pixels while setTextSize(14) uses scaled pixels,
                    // so the row height does not follow screen density.
                    viewNet = new TextView(context);
                    viewNet.setTextColor(context.getResources().getColor(android.R.color.white));
                    viewNet.setTextSize(14);
                    viewNet.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    viewNet.setPadding(30, 22, 5, 22);
                    viewNet.setHeight(83);
                    viewNet.setSingleLine(true);
                    viewNet.setBackgroundResource(R.drawable.group_popup_item_normal);
                } else {
                    // Recycled rows are always TextViews because this method never returns
                    // anything else.
                    viewNet = (TextView) convertView;
                }
                NetworkActionItem item = (NetworkActionItem) mActionItems.get(position);
                viewNet.setText(item.actionDesc);
                return viewNet;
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
}
