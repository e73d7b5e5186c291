/*
 * Stores Sign objects in the "signs" table, each tied to the current network and to the category
 * given to the constructor, with its datetime saved as a text column. queryAll returns only the
 * signs dated today, newest first, and deletes older ones while it reads. Reading therefore also
 * prunes the table. insert and both delete methods go straight to the writable database under
 * DatabaseUtils.DBLock. bulkInsert goes through BaseDao and skips null entries.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.BaseDBOpenHelper;
import com.norlavex.client.db.base.BaseDao;
import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.Sign;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignDaoHelper extends BaseDao<Sign> {

    public SignDaoHelper(String category) {
        super(category, RuntimeConfig.getNetwork());
    }

    @Override
    public BaseDBOpenHelper getDBHelper() {
        return MelvenixDbBuilder.getDBHelper();
    }

    private ContentValues getContentValues(Sign sign) {
        ContentValues cv = new ContentValues();
        cv.put("id", sign.getId());
        cv.put("network", mNetwork);
        cv.put("category", mCategory);
        cv.put("json", sign.toJson());
        // The datetime is stored as its decimal string; queryAll reads it back with
        // Long.parseLong, so a value that is not a plain number would throw there.
        cv.put(SignDBInfo.DATETIME, sign.datetime + "");
        return cv;
    }

    @Override
    public Sign query(String id) {
        Sign sign = null;
        // All three of network, category and id must match; null is returned when none does.
        Cursor cursor = query(SignDBInfo.TABLE_NAME, null, "network=? AND category=? AND id= ?",
                new String[]{mNetwork, mCategory, id}, null);
        if (cursor != null && cursor.moveToFirst()) {
            sign = Sign.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return sign;
    }


    public List<Sign> queryAll() {
        List<Sign> signs = new ArrayList<Sign>();
        Cursor cursor = query(SignDBInfo.TABLE_NAME, null, "network=? AND category=?",
                new String[]{mNetwork, mCategory}, SignDBInfo.DATETIME + " DESC");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int cursorIdx = cursor.getColumnIndex(SignDBInfo.DATETIME);
                // A null or non-numeric stored value throws NumberFormatException and ends the
                // whole read.
                long datetime = Long.parseLong(cursor.getString(cursorIdx));
                Date now = new Date(datetime);
                // The day, month and year getters use the default time zone, so "today" is the
                // local calendar day; a sign from 23:50 the previous evening is deleted.
                Date today = new Date();
                // keep only signs from today, otherwise remove the stored sign
                if (now.getDate() == today.getDate() && now.getMonth() == today.getMonth() && now.getYear() == today.getYear()) {
                    Sign signsItem = Sign.fromCursor(cursor);
                    signs.add(signsItem);
                } else {
                    // Removes only this earlier sign from this network and category. Signs
                    // already added to the list are still returned.
                    deleteSign(cursor.getString(cursor.getColumnIndex("id")));
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return signs;
    }

    @Override
    public void bulkInsert(List<Sign> signs) {
        ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
        for (Sign sign : signs) {
            // Null entries are skipped, so the array can be shorter than the input list.
            if (sign != null) {
                ContentValues cv = getContentValues(sign);
                cvs.add(cv);
            }
        }
        ContentValues[] cvsArray = new ContentValues[cvs.size()];
        bulkInsert(SignDBInfo.TABLE_NAME, cvs.toArray(cvsArray));
    }

    /**
     * Writes one row directly under the lock; the row id returned by insert is discarded.
     */
    public void insert(Sign sign) {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues cv = getContentValues(sign);
            // A null column hack is passed, so a ContentValues with no values would not be
            // inserted.
            NBSSQLiteInstrumentation.insert(db, SignDBInfo.TABLE_NAME, null, cv);
        }
    }

    @Override
    public int deleteAll() {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String whereClause = "network=? AND category=?";
            String[] whereArgs = {mNetwork, mCategory};
            return NBSSQLiteInstrumentation.delete(db, SignDBInfo.TABLE_NAME, whereClause, whereArgs);
        }
    }

    /**
     * Called from queryAll while that method's cursor is still open; it deletes one sign of this
     * network and category and returns the row count.
     */
    public int deleteSign(String id) {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String whereClause = "network=? AND category=? AND id= ?";
            String[] whereArgs = {mNetwork, mCategory, id};
            return NBSSQLiteInstrumentation.delete(db, SignDBInfo.TABLE_NAME, whereClause, whereArgs);
        }
    }

    public static final class SignDBInfo implements KDBaseColumns {

        public static final String TABLE_NAME = "signs";

        public static final String DATETIME = "dateTime";

        /**
         * Only dateTime is declared here, as TEXT, which fixes the string ordering seen in
         * queryAll.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(DATETIME, Column.DataType.TEXT);

        private SignDBInfo() {}
    }

}
