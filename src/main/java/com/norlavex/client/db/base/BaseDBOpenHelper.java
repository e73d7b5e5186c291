package com.norlavex.client.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper type the DAO classes and the provider get their database from.
 */
public abstract class BaseDBOpenHelper extends SQLiteOpenHelper {

    public BaseDBOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
