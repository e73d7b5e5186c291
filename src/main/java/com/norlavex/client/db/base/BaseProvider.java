/*
 * Each operation maps the URI to a table through matchTable and does the SQLite work while holding
 * DatabaseUtils.DBLock, the same lock BaseDao holds, so provider and direct writes never
 * interleave. Change notices go out after the lock is released. Query cursors register for the
 * queried URI, so a later write to that URI makes open CursorLoaders requery.
 */
package com.norlavex.client.db.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.norlavex.client.db.base.data.DatabaseUtils;

/**
 * Content provider over one database: the subclass registers its paths with addURI and maps a
 * matched URI to its table in matchTable. Every write notifies observers of the URI.
 */
public abstract class BaseProvider extends ContentProvider {

    /**
     * Paths registered through addURI live under this authority, so only content URIs with it can
     * match.
     */
    private static final String AUTHORITY = "com.norlavex.provider";

    /**
     * Static, so one matcher is shared by every subclass in the process; an unregistered URI
     * matches NO_MATCH (-1) and matchTable decides what then happens.
     */
    protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    protected static void addURI(String path, int code) {
        sUriMatcher.addURI(AUTHORITY, path, code);
    }

    public abstract BaseDBOpenHelper getDBHelper();

    protected abstract String matchTable(Uri uri);

    @Override
    public boolean onCreate() {
        // No setup is needed: the database opens on the first getWritableDatabase call inside an
        // operation.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (DatabaseUtils.DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            Cursor cursor = db.query(matchTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to this URI; when insert, update or delete later calls notifyChange
            // on the same URI, a CursorLoader holding the cursor reloads.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId;
        synchronized (DatabaseUtils.DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            rowId = db.insert(matchTable(uri), null, values);
        }
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no observer
        // is notified.
        if (rowId == -1) {
            return null;
        }
        notifyChange(uri);
        // For row id 42 the result is the request URI with "/42" appended.
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * All rows go in one transaction; returns how many were inserted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        synchronized (DatabaseUtils.DBLock) {
            String table = matchTable(uri);
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                // A row whose insert fails is not counted and does not stop the loop, so the other
                // rows still commit; with three rows and one failure the result is 2.
                for (ContentValues value : values) {
                    if (db.insert(table, null, value) != -1) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                // Commits only when setTransactionSuccessful was reached; an exception thrown
                // mid-loop rolls back every row of the batch.
                db.endTransaction();
            }
        }
        // Sent even when no row went in, for example with an empty array.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        synchronized (DatabaseUtils.DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            count = db.update(matchTable(uri), values, selection, selectionArgs);
        }
        // Observers are notified even when no row matched and count is 0.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        synchronized (DatabaseUtils.DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            count = db.delete(matchTable(uri), selection, selectionArgs);
        }
        // As with update, a delete that matched nothing still notifies.
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
