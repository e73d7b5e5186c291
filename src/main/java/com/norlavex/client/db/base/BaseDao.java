package com.norlavex.client.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.client.db.base.data.DatabaseUtils;

import java.util.List;

/**
 * Base of the table helpers that work on the database directly. Subclasses scope their rows with
 * mNetwork and mCategory; the table-level calls here run under DatabaseUtils.DBLock.
 */
public abstract class BaseDao<T> {

    protected String mCategory;

    protected String mNetwork;

    public BaseDao(String category, String network) {
        mCategory = category;
        mNetwork = network;
    }

    public abstract BaseDBOpenHelper getDBHelper();

    public abstract T query(String id);

    public abstract void bulkInsert(List<T> datas);

    public abstract int deleteAll();

    /**
     * The caller closes the cursor.
     */
    protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        synchronized (DatabaseUtils.DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
        }
    }

    /**
     * Returns the new row id, or -1 when the insert failed.
     */
    protected long insert(String table, ContentValues values) {
        synchronized (DatabaseUtils.DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            return db.insert(table, null, values);
        }
    }

    /**
     * Returns the number of rows changed; no row is created when none matches.
     */
    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (DatabaseUtils.DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            return db.update(table, values, whereClause, whereArgs);
        }
    }

    /**
     * Inserts all rows in one transaction. A row that breaks a UNIQUE column is skipped.
     */
    protected void bulkInsert(String table, ContentValues[] values) {
        bulkInsert(table, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Like bulkInsert, but a row that collides on a UNIQUE column replaces the stored one.
     */
    protected void bulkInsertReplace(String table, ContentValues[] values) {
        bulkInsert(table, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void bulkInsert(String table, ContentValues[] values, int conflictAlgorithm) {
        synchronized (DatabaseUtils.DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContentValues value : values) {
                    db.insertWithOnConflict(table, null, value, conflictAlgorithm);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
