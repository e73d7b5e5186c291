/*
 * Each method forwards to the app's ContentResolver with the content URI the subclass returns, so
 * the reads and writes reach whichever provider serves that URI. The network given at construction
 * is not applied here; subclasses add it to their own selections, as InboxDataHelper does with
 * "network=?".
 */
package com.norlavex.client.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the table helpers that go through MelvenixProvider, so a CursorLoader on the same
 * content URI reloads after each write.
 */
public abstract class BaseDataHelper {

    private Context mContext;

    /**
     * Current network id, fixed at construction; a helper built before a network switch keeps
     * scoping its rows to the old one.
     */
    protected String mNetwork;

    public BaseDataHelper(Context context, String network) {
        mContext = context;
        mNetwork = network;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Used by every call below, including notifyChange, so reads, writes and reload notices all
     * target one URI.
     */
    protected abstract Uri getContentUri();

    /**
     * Tells loaders on this helper's URI to reload.
     */
    public void notifyChange() {
        mContext.getContentResolver().notifyChange(getContentUri(), null);
    }

    /**
     * The caller closes the cursor.
     */
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    protected Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(getContentUri(), projection, selection, selectionArgs, sortOrder);
    }

    protected Uri insert(ContentValues values) {
        return mContext.getContentResolver().insert(getContentUri(), values);
    }

    protected int bulkInsert(ContentValues[] values) {
        return mContext.getContentResolver().bulkInsert(getContentUri(), values);
    }

    /**
     * Returns the matched row count; InboxDataHelper.update reads 0 as "not stored", and batchSave
     * then queues the message for bulkInsert.
     */
    protected int update(ContentValues values, String where, String[] whereArgs) {
        return mContext.getContentResolver().update(getContentUri(), values, where, whereArgs);
    }

    protected int delete(String selection, String[] selectionArgs) {
        return mContext.getContentResolver().delete(getContentUri(), selection, selectionArgs);
    }
}
