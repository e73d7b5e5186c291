/*
 * Keeps downloaded document attachments in the documents table, one row per file id, holding the
 * attachment's JSON, an owning user id and a download time. Every write is built by
 * getContentValues, which stamps the current time on the row, so re-saving a stored document
 * through saveOrUpdateDocuments moves its download time forward. The single-document bulkInsert
 * first calls query(id) and skips file ids already present, while the list form of bulkInsert
 * passes every item on with no such check. Reads rebuild each Attachment from a cursor row with
 * Attachment.fromDocumentCursor and close the cursor before returning. Deletes take
 * DatabaseUtils.DBLock and work on the writable database from MelvenixDbBuilder directly.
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
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.LocalDocumentsDBInfo;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class LocalDocumentsDaoHelper extends BaseDao<Attachment> {

    /**
     * The network passed to BaseDao is read from RuntimeConfig once, when the helper is
     * constructed, not on each call.
     */
    public LocalDocumentsDaoHelper(String user) {
        super(user, RuntimeConfig.getNetwork());
    }

    @Override
    public BaseDBOpenHelper getDBHelper() {
        return MelvenixDbBuilder.getDBHelper();
    }

    /**
     * Rows built through this overload carry an empty user value, so they match queryAllByUser
     * only when it is given an empty user id.
     */
    private ContentValues getContentValues(Attachment document) {
        return getContentValues(document, "");
    }

    /**
     * The download time is the System.currentTimeMillis() value of this call, stored as decimal
     * text. The id column holds the file id, which query, delete and saveOrUpdateDocuments all
     * match on.
     */
    private ContentValues getContentValues(Attachment document, String userId) {
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("json", document.toJson());
        values.put("id", document.getFileId());
        values.put(DocumentDBInfo.DOWNLOAD_TIME, "" + time);
        values.put(DocumentDBInfo.USER_ID, userId);
        return values;
    }

    @Override
    public Attachment query(String id) {
        // Matches on the file id; if several rows share it, only the first row the cursor returns
        // is used.
        Cursor cursor = query(DocumentDBInfo.TABLE_NAME, null, "id=?",
                new String[]{id}, null);
        Attachment listItem = null;

        if (cursor != null && cursor.moveToFirst()) {
            listItem = Attachment.fromDocumentCursor(cursor);
        }

        // Closing happens whether or not a row was found, so a missed lookup does not leave the
        // cursor open.
        if (cursor != null) {
            cursor.close();
        }
        return listItem;
    }

    public List<Attachment> queryAll() {
        // Oldest download first. The column is TEXT, so the sort compares strings; for millisecond
        // values with the same number of digits that gives the same order as comparing them as
        // numbers.
        Cursor cursor = query(DocumentDBInfo.TABLE_NAME, null, null, null, DocumentDBInfo.DOWNLOAD_TIME + " ASC");
        List<Attachment> result = new ArrayList<Attachment>();

        if (cursor != null) {
            // The cursor starts before the first row, so moveToNext visits every row; an empty
            // table or a null cursor yields an empty list, never null.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result.add(Attachment.fromDocumentCursor(cursor));
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public List<Attachment> queryAllByUser(String userId) {
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
        Cursor cursor = query(DocumentDBInfo.TABLE_NAME, null, DocumentDBInfo.USER_ID + "=?",
                new String[]{userId}, null);
        List<Attachment> result = new ArrayList<Attachment>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result.add(Attachment.fromDocumentCursor(cursor));
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    @Override
    public void bulkInsert(List<Attachment> list) {

        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();

        for (Attachment document : list) {
            ContentValues item = getContentValues(document);
            contentValues.add(item);
        }

        // The array is sized to the list so toArray fills it in place; an empty input list
        // produces a zero-length array.
        ContentValues[] empty = new ContentValues[contentValues.size()];
        bulkInsert(DocumentDBInfo.TABLE_NAME, contentValues.toArray(empty));
    }

    public void bulkInsert(Attachment document) {
        // Attributes the document to the user currently held by RuntimeConfig.
        bulkInsert(document, RuntimeConfig.getUser().getId());
    }

    public void bulkInsert(Attachment document, String userId) {
        // Check-then-insert: when the file id is already stored the existing row is left
        // untouched, including its user and download time.
        Attachment listItem = query(document.getFileId());
        if (listItem == null) {
            ContentValues item = getContentValues(document, userId);
            insert(DocumentDBInfo.TABLE_NAME, item);
        }
    }

    @Override
    public int deleteAll() {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // For any non-null db the instanceof test is true, so the delete runs through
            // NBSSQLiteInstrumentation. Holding DatabaseUtils.DBLock keeps it from interleaving
            // with other code that takes the same lock. Returns the count reported by that delete
            // call.
            return !(db instanceof SQLiteDatabase) ? db.delete(
                    DocumentDBInfo.TABLE_NAME, null, null)
                    : NBSSQLiteInstrumentation.delete(
                    db, DocumentDBInfo.TABLE_NAME, null, null);
        }
    }

    public int deleteAllByUser(String userId) {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // Removes only rows whose user column equals userId; rows written by the list form of
            // bulkInsert hold an empty user value and stay for any non-empty userId.
            return !(db instanceof SQLiteDatabase) ? db.delete(
                    DocumentDBInfo.TABLE_NAME,
                    DocumentDBInfo.USER_ID + "=?", new String[]{userId})
                    : NBSSQLiteInstrumentation.delete(
                    db, DocumentDBInfo.TABLE_NAME,
                    DocumentDBInfo.USER_ID + "=?", new String[]{userId});
        }
    }

    /**
     * Stores the document for the current user, or rewrites its row (attachment, user, download
     * time) when the file id is already stored. Returns the document, or null when the insert
     * failed.
     */
    public LocalDocumentsDBInfo saveOrUpdateDocuments(LocalDocumentsDBInfo document) {
        Attachment attachment = document.getAttachment();
        // The values are built once before the existence check, so the insert and the update paths
        // write the same attachment, user and timestamp.
        ContentValues values = getContentValues(attachment, RuntimeConfig.getUser().getId());
        if (query(attachment.getFileId()) == null) {
            if (insert(DocumentDBInfo.TABLE_NAME, values) == -1) {
                return null;
            }
        } else {
            update(DocumentDBInfo.TABLE_NAME, values, "id=?", new String[]{attachment.getFileId()});
        }
        return document;
    }

    public int delete(String documentId) {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // Deletes every row whose id column equals documentId and returns the count from the
            // delete call.
            return !(db instanceof SQLiteDatabase) ? db.delete(
                    DocumentDBInfo.TABLE_NAME,
                    "id=?", new String[]{documentId})
                    : NBSSQLiteInstrumentation.delete(
                    db, DocumentDBInfo.TABLE_NAME,
                    "id=?",
                    new String[]{documentId});
        }
    }


    /**
     * Column names and table definition for the documents table; the json and id columns are
     * written as literals in getContentValues and query rather than through constants here.
     */
    public static final class DocumentDBInfo implements KDBaseColumns {

        public static final String TABLE_NAME = "documents";


        /**
         * 用户id
         */
        public static final String USER_ID = "user";

        /**
         * 下载时间
         */
        public static final String DOWNLOAD_TIME = "downloadTime";


        /**
         * Declares the table under TABLE_NAME with the user and download-time columns, both as
         * TEXT.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(USER_ID, Column.DataType.TEXT)
                .addColumn(DOWNLOAD_TIME, Column.DataType.TEXT);

        private DocumentDBInfo() {
            // Throwing instead of leaving the body empty also stops the holder from being created
            // through reflection.
            throw new UnsupportedOperationException("Can not init the class.");
        }
    }
}
