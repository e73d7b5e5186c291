package com.norlavex.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.data.Category;
import com.norlavex.client.db.base.BaseDataHelper;
import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.TodoMessage;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class WorkDataHelper extends BaseDataHelper {
    /**
     * Its toString form is the value stored in the category column and matched against it, so it
     * must be non-null before any call.
     */
    private Category mCategory;

    public WorkDataHelper(Context context, Category category) {
        super(context, RuntimeConfig.getNetwork());
        mCategory = category;
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.TODO_CONTENT_URI;
    }

    private ContentValues getContentValues(TodoMessage message) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("id", message.getTodoId());
        contentValue.put("network", mNetwork);
        contentValue.put("category", mCategory.toString());
        contentValue.put("json", message.toJson());
        // update_time holds the update date in epoch milliseconds, the column getCursorLoader
        // sorts on. A message without an update date can't be written.
        contentValue.put(WorkDBInfo.UPDATETIME, message.getUpdateDate().getTime());
        return contentValue;
    }

    public TodoMessage query(String id) {
        TodoMessage todo = null;
        // Network, category and id must all match. The first hit is returned, or null when nothing
        // matches.
        Cursor cursor = query(null, "network=? AND category=? AND id= ?",
                new String[]{mNetwork, mCategory.toString(), id}, null);
        if (cursor != null && cursor.moveToFirst()) {
            todo = TodoMessage.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return todo;
    }

    public void bulkInsert(List<TodoMessage> messages) {
        ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (TodoMessage message : messages) {
            final ContentValues contentValue = getContentValues(message);
            contentValuesList.add(contentValue);
        }
        ContentValues[] result = new ContentValues[contentValuesList.size()];
        bulkInsert(contentValuesList.toArray(result));
    }

    public void update(TodoMessage message) {
        final ContentValues contentValue = getContentValues(message);
        // Only id is matched, unlike query. A row with this id is rewritten whatever its network
        // or category, and it takes this instance's network and category values.
        update(contentValue, "id=?", new String[]{message.getTodoId()});
    }

    public int deleteAll() {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String[] args = {mNetwork, mCategory.toString()};
            return !(db instanceof SQLiteDatabase) ? db.delete(WorkDBInfo.TABLE_NAME, "network=? AND category=?", args)
                    : NBSSQLiteInstrumentation.delete(db, WorkDBInfo.TABLE_NAME,
                    "network=? AND category=?", args);
        }
    }

    /**
     * This removes the same rows as deleteAll, but through the BaseDataHelper delete rather than
     * directly on the database, and still under DBLock.
     */
    public int deleteAllAndUpdate() {
        synchronized (DatabaseUtils.DBLock) {
            return delete("network=? AND category=?",
                    new String[]{mNetwork, mCategory.toString()});
        }
    }

    public int deleteByTodoId(String id) {
        // Only id is matched, so this reaches rows of any network or category.
        return delete("id=?", new String[]{id});
    }

    /**
     * Keeps the first {@code limit} rows ordered by id descending and deletes the rows with a smaller id.
     */
    public int deleteMore(int limit) {
        int count = 0;
        // A limit below 1 deletes nothing and returns 0.
        if (limit < 1) return count;
        String id = null;
        SQLiteDatabase db;
        // The int limit is joined straight into the SQL. Rows come back highest id first, so the
        // last row read is the smallest id to keep.
        String sql = "select id,network,category from " + WorkDBInfo.TABLE_NAME + " where network=? AND category=? " +
                "order by ID DESC limit " + limit;

        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            db = mDBHelper.getWritableDatabase();

            String[] args = {mNetwork, mCategory.toString()};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, args);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
            }
            if (cursor != null) {
                // Trimming happens only when a full page comes back. With limit 3 and ids 9, 7, 5,
                // 2, the read gets 9, 7, 5, takes 5 and deletes 2. With only 9 and 7 stored, the
                // count is 2, so id stays null and nothing is deleted.
                if (cursor.getCount() == limit) {
                    if (cursor.moveToLast()) {
                        id = cursor.getString(0);
                    }
                }
                cursor.close();
            }

            // This delete runs under the same lock as the read, so no insert can shift the
            // boundary in between. count becomes the number of rows removed.
            if (id != null) {
                String[] deleteArgs = {mNetwork, mCategory.toString(), id};
                count = !(db instanceof SQLiteDatabase)
                        ? db.delete(WorkDBInfo.TABLE_NAME, "network=? AND category=? AND id<?", deleteArgs)
                        : NBSSQLiteInstrumentation.delete(db, WorkDBInfo.TABLE_NAME,
                        "network=? AND category=? AND id<?", deleteArgs);
            }
        }

        return count;
    }


    /**
     * The loader covers this network and category, newest update_time first, and it re-queries
     * through the content URI.
     */
    public synchronized CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, "network=? AND category=?",
                new String[]{mNetwork, mCategory.toString()}, WorkDBInfo.UPDATETIME + " DESC");
    }

    public static final class WorkDBInfo implements KDBaseColumns {
        private WorkDBInfo() {
        }

        public static final String TABLE_NAME = "todo";

        public static final String UPDATETIME = "update_time";

        /**
         * update_time is declared as INTEGER, so the millisecond timestamps sort numerically.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(new Column(UPDATETIME, null, Column.DataType.INTEGER));
    }

}
