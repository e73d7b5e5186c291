/*
 * A bottom list dialog: fixed header and footer rows are added to a ListView in onCreate, and the
 * middle rows come from a DialogBottomAdapter over a mutable item list. Callers pass items through
 * setDialogItemsAndListener or setItemStrsAndListeners. A click dismisses the dialog and maps the
 * list position back to a header, an item, the separator or a footer. Items and footers are
 * reported to the one listener.
 */
package com.norlavex.client.dailog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.ui.adapter.DialogBottomAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Descript DialogBottom
 */
public class DialogBottom extends KdBaseDialog {
    private ListView lv;
    private DialogBottomAdapter mAdapter;
    /**
     * Created in onCreate and shared with the adapter, so it stays null until the dialog has been
     * shown once.
     */
    private List<DialogBottomItem> mDialogItems;
    private List<DialogBottomItem> mDialogHeaders;
    /**
     * Headers and footers can only be given through the constructors, and onCreate turns them into
     * fixed list views.
     */
    private List<DialogBottomItem> mDialogFooters;
    private DialogBottomItemListener mDialogBottomItemListener = null;

    public DialogBottom(Context context) {
        super(context);
    }

    public DialogBottom(Context context, int theme) {
        super(context, theme);
    }

    public DialogBottom(Context context, List<DialogBottomItem> mFooters) {
        super(context);
        mDialogFooters = mFooters;
    }

    public DialogBottom(Context context, List<DialogBottomItem> mHeaders, List<DialogBottomItem> mFooters) {
        super(context);
        mDialogHeaders = mHeaders;
        mDialogFooters = mFooters;
    }

    public DialogBottom(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_list);
        lv = (ListView) findViewById(R.id.dialog_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                dismiss();
                // Positions count header views first, then items, then the separator, then
                // footers. With 2 headers, 3 items and 2 footers: 0–1 are headers, 2–4 are items
                // 0–2, 5 is the separator, and 6–7 are footers 0–1 (6 − 2 − 3 − 1 = 0).
                int headerCount = mDialogHeaders != null ? mDialogHeaders.size() : 0;
                int itemCount = mDialogItems != null ? mDialogItems.size() : 0;
                if (mDialogBottomItemListener != null && position >= headerCount) {
                    if (position < mDialogItems.size() + headerCount) {
                        mDialogBottomItemListener.onItemClick(mDialogItems.get(position - headerCount));
                    } else if (position == mDialogItems.size() + headerCount) {
                        // 分隔线
                    } else {
                        mDialogBottomItemListener.onItemClick(mDialogFooters.get(position - headerCount - itemCount - 1));
                    }
                }
            }
        });
        if(mDialogHeaders != null && mDialogHeaders.size() > 0){
            for(DialogBottomItem header : mDialogHeaders){
                View view = LayoutInflater.from(mContext).inflate(   
                        R.layout.dialog_bottom_list_item, null);  
                TextView tv = (TextView)view.findViewById(R.id.dialog_bottom_list_item_tv);
                // A string resource id takes precedence; itemStr is shown only when stringId is
                // RESOURCE_ID_NULL.
                if (header.stringId != DialogBottomItem.RESOURCE_ID_NULL) {
                    tv.setText(mContext.getString(header.stringId));
                } else {
                    tv.setText(header.itemStr);
                }
                // Headers are added as non-selectable, so they are display-only.
                lv.addHeaderView(view, null, false);
            }
        }
        if(mDialogFooters != null && mDialogFooters.size() > 0){
            // The separator view is added as the first footer, and only when there is at least one
            // footer; this is why the click handler skips one position before the footers.
            View line = LayoutInflater.from(mContext).inflate(   
                    R.layout.header_common_v2, null);  
            lv.addFooterView(line);  
            for(DialogBottomItem footer : mDialogFooters){
                View view = LayoutInflater.from(mContext).inflate(   
                        R.layout.dialog_bottom_list_item, null);  
                TextView tv = (TextView)view.findViewById(R.id.dialog_bottom_list_item_tv);
                if (footer.stringId != DialogBottomItem.RESOURCE_ID_NULL) {
                    tv.setText(mContext.getString(footer.stringId));
                } else {
                    tv.setText(footer.itemStr);
                }
                lv.addFooterView(view);  
            }
        }
        mDialogItems = new ArrayList<DialogBottomItem>();
        // The adapter holds this same list object, so a later clear and addAll followed by
        // notifyDataSetChanged refresh the rows without a new adapter.
        mAdapter = new DialogBottomAdapter(mContext, mDialogItems);
        // Headers and footers are added before setAdapter, because ListView before Android 4.4
        // rejects addHeaderView once an adapter is set.
        lv.setAdapter(mAdapter);
    }
    
    public void setDialogItemsAndListener(List<DialogBottomItem> items , DialogBottomItemListener listener) {
        // show comes first because on the first call it runs onCreate, which creates the
        // mDialogItems and mAdapter used by the following lines.
        show();
        mDialogBottomItemListener = listener;
        if (mDialogItems != null) {
            mDialogItems.clear();
            mDialogItems.addAll(items);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    public interface DialogBottomItemListener {
        public void onItemClick(DialogBottomItem item);
    }

    /**
     * Shows one item per string id; the listener gets the id of the chosen item.
     */
    public void setItemStrsAndListeners(List<Integer> itemStrIds, final DialogBottomItemStrIDsListener listener) {
        List<DialogBottomItem> items = new ArrayList<DialogBottomItem>();
        for (Integer id : itemStrIds) {
            // Each id becomes an item with no color id and no footer flag.
            items.add(new DialogBottomItem(id));
        }
        setDialogItemsAndListener(items, new DialogBottomItemListener() {
            @Override
            public void onItemClick(DialogBottomItem item) {
                // Footer clicks also come through here, so the callback can receive a footer's
                // stringId, or RESOURCE_ID_NULL for a footer built from a plain string.
                listener.onItemStrClick(item.stringId);
            }
        });
    }

    public interface DialogBottomItemStrIDsListener {
        public void onItemStrClick(int itemStrID);
    }

}
