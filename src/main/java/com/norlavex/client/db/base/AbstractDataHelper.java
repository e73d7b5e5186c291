/*
 * Generic base for data helpers that store items of type T for one network, optionally narrowed by
 * a category. Subclasses supply bulk insert, delete, update, lookup by key and a CursorLoader.
 */
package com.norlavex.client.db.base;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import java.util.List;

public abstract class AbstractDataHelper<T> extends BaseDataHelper {
    protected String mCategory;

    public AbstractDataHelper(Context c, String category, String network) {
        super(c, network);
        mCategory = category;
    }

    /**
     * Leaves mCategory null, so getCategory returns null for helpers built this way.
     */
    public AbstractDataHelper(Context c, String network) {
        super(c, network);
    }

    public abstract void bulkInsert(List<T> dataList);

    public abstract int deleteItem(T t);

    public abstract int deleteAll();

    public abstract int update(T t);

    public abstract int deleteMore(int num);

    public abstract T query(String key);

    public abstract CursorLoader getCursorLoader();

    public String getCategory() {
        return mCategory;
    }
}
