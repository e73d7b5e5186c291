package com.norlavex.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.data.InboxCategory;
import com.norlavex.client.db.base.BaseDataHelper;
import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.InboxMessage;
import com.norlavex.client.domain.InboxMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox messages of one category in the current network, through
 * MelvenixProvider.INBOX_CONTENT_URI. The list screens read them only through getCursorLoader.
 */
public class InboxDataHelper extends BaseDataHelper {

    private InboxCategory mCategory;

    public InboxDataHelper(Context context, InboxCategory category) {
        super(context, RuntimeConfig.getNetwork());
        mCategory = category;
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.INBOX_CONTENT_URI;
    }

    private ContentValues getContentValues(InboxMessage message) {
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("network", mNetwork);
        values.put("category", mCategory.name());
        values.put("json", message.toJson());
        values.put(InboxDBInfo.UPDATE_TIME, message.getUpdateTime().getTime());
        return values;
    }

    /**
     * Rewrites the stored row of this message; returns 0 when it is not stored.
     */
    public int update(InboxMessage message) {
        return update(getContentValues(message), "network=? AND category=? AND id=?",
                new String[]{mNetwork, mCategory.name(), message.getId()});
    }

    /**
     * Stores server messages: a message flagged deleted is removed, a stored one rewritten, and the
     * rest inserted in one batch.
     */
    public void batchSave(List<InboxMessage> messages) {
        ArrayList<ContentValues> newValues = new ArrayList<ContentValues>();
        for (InboxMessage message : messages) {
            if (message.isDelete()) {
                delete("network=? AND category=? AND id=?", new String[]{mNetwork, mCategory.name(), message.getId()});
            } else if (update(message) == 0) {
                newValues.add(getContentValues(message));
            }
        }
        bulkInsert(newValues.toArray(new ContentValues[newValues.size()]));
    }

    /**
     * state 0 is a refresh, which asks for everything since the oldest row shown, so a successful
     * answer replaces the category's rows. Any other state (load more) adds to them.
     */
    public void syncRemoteTimelineRows(InboxMessages inboxMessages, int state) {
        // Under the database lock, so two refreshes at once don't both insert the same messages.
        synchronized (DatabaseUtils.DBLock) {
            if (state == 0 && inboxMessages.isSuccess()) {
                delete("network=? AND category=?", new String[]{mNetwork, mCategory.name()});
            }
            batchSave(inboxMessages.getItems());
        }
    }

    /**
     * Newest first, so the last row holds the time the next page starts from.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null, "network=? AND category=?",
                new String[]{mNetwork, mCategory.name()}, InboxDBInfo.UPDATE_TIME + " DESC");
    }

    public static final class InboxDBInfo implements KDBaseColumns {

        public static final String TABLE_NAME = "inbox";

        public static final String UPDATE_TIME = "update_time";

        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(UPDATE_TIME, Column.DataType.INTEGER);

        private InboxDBInfo() {
        }
    }
}
