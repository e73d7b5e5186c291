/*
 * Stores session threads of the current network through the content provider the base class reads
 * and writes. Each row holds the thread as JSON, with status and update_at copied into columns for
 * filtering and sorting. List reads go through queryList, which caps results while walking the
 * cursor. A lookup by member loads every thread and checks it in Java. The delete methods build
 * their selections here, and getCursorLoader sorts the rows for a loader.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.DirectMessageLion;
import com.norlavex.client.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Session threads of the current network, through MelvenixProvider.DIRECTMESSAGELION_CONTENT_URI.
 * Pinned threads have a status above 0 and are listed first, then the newest update.
 */
public class DirectMessageLionHelper extends AbstractDataHelper<DirectMessageLion> {

    public DirectMessageLionHelper(Context context) {
        super(context, RuntimeConfig.getNetwork());
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.DIRECTMESSAGELION_CONTENT_URI;
    }

    private ContentValues getContentValues(DirectMessageLion lion) {
        ContentValues values = new ContentValues();
        values.put("id", lion.id);
        values.put("network", mNetwork);
        // The category is always empty for threads; rows are selected only by network and id.
        values.put("category", "");
        values.put("json", lion.toJson());
        values.put(DirectMessageLionDBInfo.STATUS, lion.status);
        values.put(DirectMessageLionDBInfo.UPDATE_AT, lion.update_at);
        return values;
    }

    /**
     * Stops reading at limit rows; the query itself is not limited, and a null cursor gives an
     * empty list.
     */
    private List<DirectMessageLion> queryList(String selection, String[] selectionArgs, String sortOrder, int limit) {
        List<DirectMessageLion> lions = new ArrayList<DirectMessageLion>();
        Cursor cursor = query(null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (lions.size() < limit && cursor.moveToNext()) {
                lions.add(DirectMessageLion.fromCursor(cursor));
            }
            cursor.close();
        }
        return lions;
    }

    /**
     * Returns null when the thread is not stored.
     */
    @Override
    public DirectMessageLion query(String id) {
        // With limit 1, only one row comes back if an id is stored twice.
        List<DirectMessageLion> lions = queryList("network=? AND id=?", new String[]{mNetwork, id}, null, 1);
        return lions.size() > 0 ? lions.get(0) : null;
    }

    public DirectMessageLion queryService(String id) {
        // Same lookup as query(id).
        return query(id);
    }

    /**
     * The one-to-one thread with this user, or null.
     */
    public DirectMessageLion queryByUserId(String userId) {
        // Members sit only in the JSON, so every thread of the network is loaded and checked in
        // Java. Threads with multi set are skipped.
        for (DirectMessageLion lion : queryList("network=?", new String[]{mNetwork}, null, Integer.MAX_VALUE)) {
            if (!lion.multi && lion.userMemberList != null) {
                for (User user : lion.userMemberList) {
                    if (userId.equals(user.getId())) {
                        return lion;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Up to count threads updated before time, newest first.
     */
    public List<DirectMessageLion> queryOldDataByTime(long time, int count) {
        // The strict < leaves out a thread updated at exactly time.
        return queryList("network=? AND " + DirectMessageLionDBInfo.UPDATE_AT + "<?",
                new String[]{mNetwork, String.valueOf(time)}, DirectMessageLionDBInfo.UPDATE_AT + " DESC", count);
    }

    /**
     * Highest pin status stored, 0 when nothing is pinned.
     */
    public int getMaxStatus() {
        int max = 0;
        // Sorting by status descending puts the highest first, so only the first row is read. With
        // no rows, the result stays 0.
        Cursor cursor = query(null, "network=?", new String[]{mNetwork}, DirectMessageLionDBInfo.STATUS + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                max = cursor.getInt(cursor.getColumnIndex(DirectMessageLionDBInfo.STATUS));
            }
            cursor.close();
        }
        return max;
    }

    @Override
    public void bulkInsert(List<DirectMessageLion> lions) {
        ContentValues[] values = new ContentValues[lions.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = getContentValues(lions.get(i));
        }
        bulkInsert(values);
    }

    @Override
    public int update(DirectMessageLion lion) {
        // Returns the number of rows rewritten; 0 when this id is not stored for the network.
        return update(getContentValues(lion), "network=? AND id=?", new String[]{mNetwork, lion.id});
    }

    /**
     * Deletes the threads with these ids.
     */
    public int delete(String[] ids) {
        StringBuilder selection = new StringBuilder("network=? AND id IN (");
        // Slot 0 holds the network; the ids go from index 1 on, one per placeholder, as in "id IN
        // (?,?)" for two ids.
        String[] args = new String[ids.length + 1];
        args[0] = mNetwork;
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i + 1] = ids[i];
        }
        selection.append(')');
        return delete(selection.toString(), args);
    }

    @Override
    public int deleteItem(DirectMessageLion lion) {
        // Deletes by the thread's id alone, through the array form.
        return delete(new String[]{lion.id});
    }

    @Override
    public int deleteAll() {
        return delete("network=?", new String[]{mNetwork});
    }

    /**
     * Keeps the num most recently updated threads and deletes the rest.
     */
    @Override
    public int deleteMore(int num) {
        // The subquery picks the _id of the num most recently updated threads, and every other row
        // of the network is deleted. For example, 50 threads with num 30 removes the 20 oldest,
        // while num 0 removes all of them. The network is bound twice, once for each WHERE.
        return delete("network=? AND _id NOT IN (SELECT _id FROM " + DirectMessageLionDBInfo.TABLE_NAME
                        + " WHERE network=? ORDER BY " + DirectMessageLionDBInfo.UPDATE_AT + " DESC LIMIT ?)",
                new String[]{mNetwork, mNetwork, String.valueOf(num)});
    }

    @Override
    public CursorLoader getCursorLoader() {
        // Filtered by the same network. Higher status values come first, and update_at orders
        // threads within equal status.
        return new CursorLoader(getContext(), getContentUri(), null, "network=?", new String[]{mNetwork},
                DirectMessageLionDBInfo.STATUS + " DESC, " + DirectMessageLionDBInfo.UPDATE_AT + " DESC");
    }

    public static final class DirectMessageLionDBInfo implements KDBaseColumns {

        public static final String TABLE_NAME = "direct_message_lion";

        public static final String STATUS = "status";

        public static final String UPDATE_AT = "update_at";

        /**
         * Both columns are INTEGER, so the status sort and the update_at comparisons work on
         * numbers.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(STATUS, Column.DataType.INTEGER)
                .addColumn(UPDATE_AT, Column.DataType.INTEGER);

        private DirectMessageLionDBInfo() {
        }
    }
}
