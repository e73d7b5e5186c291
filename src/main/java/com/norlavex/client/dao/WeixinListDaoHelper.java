/*
 * Keeps NetworkCircle objects as JSON rows in the weixinNetworkCircle table, each row keyed by id
 * and tagged with a network. Reads go through the BaseDao query and rebuild each object with
 * NetworkCircle.fromCursor. Writes first turn an object into id, network and json values through
 * getContentValues. The deletes skip BaseDao and run directly on the writable MelvenixDbBuilder
 * database while holding DatabaseUtils.DBLock.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.BaseDBOpenHelper;
import com.norlavex.client.db.base.BaseDao;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.NetworkCircle;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class WeixinListDaoHelper extends BaseDao<NetworkCircle> {

    /**
     * Every where clause below filters on mNetwork, so this instance only reads, changes and
     * deletes rows of one network. The category argument appears in none of them.
     */
    public WeixinListDaoHelper() {
        super("", RuntimeConfig.getNetwork());
    }

    public List<NetworkCircle> queryAll() {
        List<NetworkCircle> networks = new ArrayList<NetworkCircle>();
        // The cursor starts before the first row, so moveToNext visits each match once. A null or
        // empty cursor yields an empty list, never null.
        Cursor cursor = query(WeixinNetworkCircleDBInfo.TABLE_NAME, null, "network=?", new String[]{mNetwork}, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                networks.add(NetworkCircle.fromCursor(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return networks;
    }

    @Override
    public NetworkCircle query(String id) {
        NetworkCircle networkcircle = null;
        // Network and id must both match. The first hit is returned, or null when nothing matches.
        Cursor cursor = query(WeixinNetworkCircleDBInfo.TABLE_NAME, null, "network=? AND id= ?", new String[]{mNetwork, id}, null);
        if (cursor != null && cursor.moveToFirst()) {
            networkcircle = NetworkCircle.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return networkcircle;
    }

    /**
     * Despite its name, this writes a single row through insert.
     */
    public void bulkInsert(NetworkCircle data) {
        final ContentValues contentValue = getContentValues(data);
        insert(WeixinNetworkCircleDBInfo.TABLE_NAME, contentValue);
    }

    @Override
    public void bulkInsert(List<NetworkCircle> datas) {
        ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (NetworkCircle networkcircle : datas) {
            ContentValues contentValue = getContentValues(networkcircle);
            contentValuesList.add(contentValue);
        }
        // Sizing the array to the list lets toArray fill it in place. An empty list passes a
        // zero-length array.
        ContentValues[] result = new ContentValues[contentValuesList.size()];
        bulkInsert(WeixinNetworkCircleDBInfo.TABLE_NAME, contentValuesList.toArray(result));
    }

    private ContentValues getContentValues(NetworkCircle data) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("id", data.getId());
        contentValue.put("network", mNetwork);
        // The whole object goes in as JSON, so update rewrites it in full rather than patching
        // single fields.
        contentValue.put("json", data.toJson());
        return contentValue;
    }

    public int delete(NetworkCircle data) {
        // Taking DatabaseUtils.DBLock serialises this delete with the other helpers that lock on
        // it. The result is the number of rows removed, 0 when this id isn't stored for the
        // network.
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String[] args = {mNetwork, data.getId()};
            // db is declared as SQLiteDatabase, so any non-null database takes the
            // NBSSQLiteInstrumentation.delete branch with the same table, clause and arguments.
            return !(db instanceof SQLiteDatabase) ? db.delete(WeixinNetworkCircleDBInfo.TABLE_NAME, "network=? AND id=?", args)
                    : NBSSQLiteInstrumentation.delete(db, WeixinNetworkCircleDBInfo.TABLE_NAME,
                    "network=? AND id=?", args);
        }
    }

    @Override
    public int deleteAll() {
        // Removes every circle of this network and leaves other networks' rows in place.
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String[] args = {mNetwork};
            return !(db instanceof SQLiteDatabase) ? db.delete(WeixinNetworkCircleDBInfo.TABLE_NAME, "network=?", args)
                    : NBSSQLiteInstrumentation.delete(db, WeixinNetworkCircleDBInfo.TABLE_NAME,
                    "network=?", args);
        }
    }

    public void update(NetworkCircle networkcircle) {
        final ContentValues contentValue = getContentValues(networkcircle);
        update(WeixinNetworkCircleDBInfo.TABLE_NAME, contentValue, "network=? AND id=?", new String[]{mNetwork, networkcircle.getId()});
    }


    public int count() {
        int count = 0;
        // Counts by loading the matching rows and reading getCount. A null cursor gives 0.
        Cursor cursor = query(WeixinNetworkCircleDBInfo.TABLE_NAME, null, "network=?", new String[]{mNetwork}, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    @Override
    public BaseDBOpenHelper getDBHelper() {
        return MelvenixDbBuilder.getDBHelper();
    }

    public static final class WeixinNetworkCircleDBInfo implements KDBaseColumns {
        private WeixinNetworkCircleDBInfo() {
        }

        public static final String TABLE_NAME = "weixinNetworkCircle";

        /**
         * Unlike the other table definitions, no addColumn call is made here.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME);
    }
}
