package com.norlavex.client.ui.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of T that subclasses draw in getView. setList keeps the caller's
 * list itself, so changes the caller makes to it show after notifyDataSetChanged.
 */
public abstract class ArrayListAdatper<T> extends BaseAdapter {

    protected Activity mContext;

    protected List<T> mDatas;

    public ArrayListAdatper(Activity context) {
        mContext = context;
    }

    public void setList(List<T> list) {
        mDatas = list;
    }

    public List<T> getList() {
        return mDatas;
    }

    /**
     * Callers may attach the adapter before any list exists (setList(null)); that shows no rows.
     */
    @Override
    public int getCount() {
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
}
