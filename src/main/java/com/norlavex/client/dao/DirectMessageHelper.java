/*
 * Stores DirectMessage rows in the direct_message table, each holding the whole message as JSON
 * plus thread_id, temp_local_id and created_at copied into columns for filtering and sorting.
 * Every selection is scoped to the network given to the base class at construction. Reads funnel
 * through queryList, which caps results while walking the cursor. Writes all build their values
 * through getContentValues. updateTempThread and the deletes lock DatabaseUtils.DBLock around
 * their database work.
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
import com.norlavex.client.domain.DirectMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of the session threads in the current network. A message the server has not taken yet
 * has no id and is found by its temp_local_id; lists come newest first.
 */
public class DirectMessageHelper extends BaseDao<DirectMessage> {

    /**
     * Appended to a selection, this picks rows whose server id is null or empty, which are the
     * unsent ones. deleteServiceMessage uses the opposite test.
     */
    private static final String TEMP_SELECTION = " AND (id IS NULL OR id='')";

    /**
     * The category is empty, and the network is read from RuntimeConfig once, when the helper is
     * made.
     */
    public DirectMessageHelper() {
        super("", RuntimeConfig.getNetwork());
    }

    @Override
    public BaseDBOpenHelper getDBHelper() {
        return MelvenixDbBuilder.getDBHelper();
    }

    /**
     * Every insert and update goes through here, so each write rewrites all columns, including id
     * and the JSON, from the message object.
     */
    private ContentValues getContentValues(DirectMessage message) {
        ContentValues values = new ContentValues();
        values.put("id", message.id);
        values.put("network", mNetwork);
        values.put("category", mCategory);
        values.put("json", message.toJson());
        values.put(DirectMessageDBInfo.THREAD_ID, message.thread_id);
        values.put(DirectMessageDBInfo.TEMP_LOCAL_ID, message.temp_local_id);
        values.put(DirectMessageDBInfo.CREATED_AT, message.created_at);
        return values;
    }

    /**
     * The limit is applied by stopping the cursor walk, not by SQL. Returns an empty list when
     * nothing matches or the cursor is null.
     */
    private List<DirectMessage> queryList(String selection, String[] selectionArgs, String orderBy, int limit) {
        List<DirectMessage> messages = new ArrayList<DirectMessage>();
        Cursor cursor = query(DirectMessageDBInfo.TABLE_NAME, null, selection, selectionArgs, orderBy);
        if (cursor != null) {
            // The size check comes first, so the cursor is never moved past the last row kept.
            while (messages.size() < limit && cursor.moveToNext()) {
                messages.add(DirectMessage.fromCursor(cursor));
            }
            cursor.close();
        }
        return messages;
    }

    private DirectMessage queryFirst(String selection, String[] selectionArgs) {
        // With no order given, which of several matching rows comes back is up to SQLite.
        List<DirectMessage> messages = queryList(selection, selectionArgs, null, 1);
        return messages.size() > 0 ? messages.get(0) : null;
    }

    /**
     * Looks a message up by server id in any thread.
     */
    @Override
    public DirectMessage query(String id) {
        // Matches server ids across every thread of the network and returns the first hit.
        return queryFirst("network=? AND id=?", new String[]{mNetwork, id});
    }

    public DirectMessage query(String id, String threadId) {
        return queryFirst("network=? AND " + DirectMessageDBInfo.THREAD_ID + "=? AND id=?",
                new String[]{mNetwork, threadId, id});
    }

    /**
     * Looks a message up by the local id it was stored with.
     */
    public DirectMessage queryTemp(String localId, String threadId) {
        // A local id is only matched within its thread.
        return queryFirst("network=? AND " + DirectMessageDBInfo.THREAD_ID + "=? AND "
                + DirectMessageDBInfo.TEMP_LOCAL_ID + "=?", new String[]{mNetwork, threadId, localId});
    }

    public List<DirectMessage> queryAll(String threadId) {
        // Integer.MAX_VALUE turns the cap off, so every message of the thread is returned.
        return queryList("network=? AND " + DirectMessageDBInfo.THREAD_ID + "=?", new String[]{mNetwork, threadId},
                DirectMessageDBInfo.CREATED_AT + " DESC", Integer.MAX_VALUE);
    }

    /**
     * The count messages right after time, newest first. E.g. with rows at 1..30 and time 0, rows
     * 20 down to 1 for a count of 20.
     */
    public List<DirectMessage> queryNewDataByTime(long time, int count, String threadId) {
        // Ascending order with the cap takes the messages closest after time. A DESC query would
        // take the newest ones instead and skip the ones right after time. For a count of 20 and
        // time 0, this list holds 1..20.
        List<DirectMessage> ascending = queryList("network=? AND " + DirectMessageDBInfo.THREAD_ID + "=? AND "
                + DirectMessageDBInfo.CREATED_AT + ">?", new String[]{mNetwork, threadId, String.valueOf(time)},
                DirectMessageDBInfo.CREATED_AT + " ASC", count);
        List<DirectMessage> messages = new ArrayList<DirectMessage>(ascending.size());
        for (DirectMessage message : ascending) {
            // Inserting each message at the front reverses the list, so it comes back newest first
            // like the other queries.
            messages.add(0, message);
        }
        return messages;
    }

    /**
     * The count messages right before time, newest first.
     */
    public List<DirectMessage> queryOldDataByTime(long time, int count, String threadId) {
        // The strict < leaves out a message created at exactly time, as > does in
        // queryNewDataByTime.
        return queryList("network=? AND " + DirectMessageDBInfo.THREAD_ID + "=? AND "
                + DirectMessageDBInfo.CREATED_AT + "<?", new String[]{mNetwork, threadId, String.valueOf(time)},
                DirectMessageDBInfo.CREATED_AT + " DESC", count);
    }

    /**
     * Up to count messages of the thread that have no server id yet, newest first.
     */
    public List<DirectMessage> queryTempMessages(String threadId, int count) {
        // The thread selection is extended with TEMP_SELECTION, so rows that already have a server
        // id are excluded.
        return queryList("network=? AND " + DirectMessageDBInfo.THREAD_ID + "=?" + TEMP_SELECTION,
                new String[]{mNetwork, threadId}, DirectMessageDBInfo.CREATED_AT + " DESC", count);
    }

    @Override
    public void bulkInsert(List<DirectMessage> messages) {
        // Messages are converted in list order; an empty list gives an empty array.
        ContentValues[] values = new ContentValues[messages.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = getContentValues(messages.get(i));
        }
        bulkInsert(DirectMessageDBInfo.TABLE_NAME, values);
    }

    /**
     * Stores a single message with one insert.
     */
    public void bulkInsert(DirectMessage message) {
        insert(DirectMessageDBInfo.TABLE_NAME, getContentValues(message));
    }

    /**
     * Rewrites the stored message with the same server id in its thread.
     */
    public int update(DirectMessage message) {
        // Returns the number of rows rewritten; 0 means no stored message of that thread has this
        // server id. Only messages the server has taken match here; unsent ones go through
        // updateTemp.
        return update(DirectMessageDBInfo.TABLE_NAME, getContentValues(message),
                "network=? AND " + DirectMessageDBInfo.THREAD_ID + "=? AND id=?",
                new String[]{mNetwork, message.thread_id, message.id});
    }

    /**
     * Rewrites the stored message with the same local id in its thread.
     */
    public int updateTemp(DirectMessage message) {
        // The values include id, so a row found by its local id can be given its server id by this
        // call.
        return update(DirectMessageDBInfo.TABLE_NAME, getContentValues(message),
                "network=? AND " + DirectMessageDBInfo.THREAD_ID + "=? AND " + DirectMessageDBInfo.TEMP_LOCAL_ID + "=?",
                new String[]{mNetwork, message.thread_id, message.temp_local_id});
    }

    /**
     * Moves the messages of a temporary thread to the thread id the server gave it, in the column
     * and in the stored JSON.
     */
    public void updateTempThread(String oldThreadId, String newThreadId) {
        // The lock is held across the read and the transaction, so no other locked write here can
        // change the thread's rows in between.
        synchronized (DatabaseUtils.DBLock) {
            List<String> rowIds = new ArrayList<String>();
            List<DirectMessage> messages = new ArrayList<DirectMessage>();
            Cursor cursor = query(DirectMessageDBInfo.TABLE_NAME, null,
                    "network=? AND " + DirectMessageDBInfo.THREAD_ID + "=?", new String[]{mNetwork, oldThreadId}, null);
            while (cursor.moveToNext()) {
                // The row _id is kept beside each message so every update hits exactly the row it
                // was read from, even where server or local ids repeat.
                rowIds.add(cursor.getString(cursor.getColumnIndex(DirectMessageDBInfo._ID)));
                messages.add(DirectMessage.fromCursor(cursor));
            }
            cursor.close();
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < messages.size(); i++) {
                    DirectMessage message = messages.get(i);
                    // Setting thread_id on the object puts the new id both in the column and,
                    // through toJson, in the stored JSON.
                    message.thread_id = newThreadId;
                    db.update(DirectMessageDBInfo.TABLE_NAME, getContentValues(message),
                            DirectMessageDBInfo._ID + "=?", new String[]{rowIds.get(i)});
                }
                // Without this mark, endTransaction rolls back every update. If any update throws,
                // none of them are kept.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private int deleteWhere(String selection, String[] selectionArgs) {
        // The delete locks the same object as updateTempThread, so it cannot run between that
        // method's read and its writes.
        synchronized (DatabaseUtils.DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            return db.delete(DirectMessageDBInfo.TABLE_NAME, selection, selectionArgs);
        }
    }

    /**
     * Deletes the thread's messages with these server ids.
     */
    public int delete(String[] ids, String threadId) {
        // One placeholder is added per id. For example, ids {a, b} give "id IN (?,?)" with the
        // args network, thread, a, b.
        StringBuilder selection = new StringBuilder("network=? AND " + DirectMessageDBInfo.THREAD_ID + "=? AND id IN (");
        // The first two slots hold network and thread; the ids fill the slots from index 2 on.
        String[] args = new String[ids.length + 2];
        args[0] = mNetwork;
        args[1] = threadId;
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i + 2] = ids[i];
        }
        selection.append(')');
        return deleteWhere(selection.toString(), args);
    }

    /**
     * Deletes the thread's message stored with this local id.
     */
    public int delete(String localId, String threadId) {
        return deleteWhere("network=? AND " + DirectMessageDBInfo.THREAD_ID + "=? AND " + DirectMessageDBInfo.TEMP_LOCAL_ID + "=?",
                new String[]{mNetwork, threadId, localId});
    }

    /**
     * Deletes the thread's messages that came from the server, keeping the unsent ones.
     */
    public int deleteServiceMessage(String threadId) {
        // Keeps rows whose id is null or empty (the unsent messages) and deletes the rest of the
        // thread.
        return deleteWhere("network=? AND " + DirectMessageDBInfo.THREAD_ID + "=? AND id IS NOT NULL AND id<>''",
                new String[]{mNetwork, threadId});
    }

    @Override
    public int deleteAll() {
        // Clears every thread of this network; rows of other networks stay.
        return deleteWhere("network=?", new String[]{mNetwork});
    }

    /**
     * Only the three filter columns are added here; getContentValues also writes id, network,
     * category and json.
     */
    public static final class DirectMessageDBInfo implements KDBaseColumns {

        public static final String TABLE_NAME = "direct_message";

        public static final String THREAD_ID = "thread_id";

        public static final String TEMP_LOCAL_ID = "temp_local_id";

        public static final String CREATED_AT = "created_at";

        /**
         * CREATED_AT is INTEGER, so the time filters compare numbers. The string args are
         * converted by the column's affinity before comparing.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(THREAD_ID, Column.DataType.TEXT)
                .addColumn(TEMP_LOCAL_ID, Column.DataType.TEXT)
                .addColumn(CREATED_AT, Column.DataType.INTEGER);

        private DirectMessageDBInfo() {
        }
    }
}
