package com.norlavex.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.BaseDataHelper;
import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups of the current network, through MelvenixProvider.GROUPS_CONTENT_URI. The pin
 * order (group_status, above 0 when pinned) and the share-list mark (sort, 1 when listed) get
 * columns of their own so they can be filtered on.
 */
public class GroupsDataHelper extends BaseDataHelper {

    public GroupsDataHelper(Context context) {
        super(context, RuntimeConfig.getNetwork());
    }

    @Override
    protected Uri getContentUri() {
        return MelvenixProvider.GROUPS_CONTENT_URI;
    }

    private ContentValues getContentValues(Group group) {
        ContentValues values = new ContentValues();
        values.put("id", group.getId());
        values.put("network", mNetwork);
        values.put("category", "");
        values.put("json", group.toJson());
        values.put(GroupsDBInfo.GROUP_STATUS, group.getGroup_status());
        values.put(GroupsDBInfo.SORT, group.sort);
        return values;
    }

    /**
     * Returns null when the group is not stored.
     */
    public Group query(String id) {
        Group group = null;
        Cursor cursor = query(null, "network=? AND id=?", new String[]{mNetwork, id}, null);
        if (cursor != null && cursor.moveToFirst()) {
            group = Group.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return group;
    }

    public boolean isExist(String id) {
        return query(id) != null;
    }

    public boolean isExist(Group group) {
        return isExist(group.getId());
    }

    /**
     * Groups marked for the share list (sort 1), in the order they were stored.
     */
    public ArrayList<Group> queryStickyGroups() {
        ArrayList<Group> groups = new ArrayList<Group>();
        Cursor cursor = query(null, "network=? AND " + GroupsDBInfo.SORT + "=?", new String[]{mNetwork, "1"}, "_id ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                groups.add(Group.fromCursor(cursor));
            }
            cursor.close();
        }
        return groups;
    }

    /**
     * Number of pinned groups.
     */
    public int getTopCount() {
        int count = 0;
        Cursor cursor = query(null, "network=? AND " + GroupsDBInfo.GROUP_STATUS + ">0", new String[]{mNetwork}, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Highest pin order stored, 0 when no group is pinned.
     */
    public int getMaxStatus() {
        int max = 0;
        Cursor cursor = query(null, "network=?", new String[]{mNetwork}, GroupsDBInfo.GROUP_STATUS + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                max = cursor.getInt(cursor.getColumnIndex(GroupsDBInfo.GROUP_STATUS));
            }
            cursor.close();
        }
        return max;
    }

    /**
     * Stored groups are rewritten, the others inserted in one batch.
     */
    public void bulkInsert(List<Group> groups) {
        ArrayList<ContentValues> newValues = new ArrayList<ContentValues>();
        for (Group group : groups) {
            if (update(group) == 0) {
                newValues.add(getContentValues(group));
            }
        }
        bulkInsert(newValues.toArray(new ContentValues[newValues.size()]));
    }

    /**
     * Inserts the group with the given share-list mark ("1" listed, "0" not).
     */
    public void save(Group group, String sort) {
        ContentValues values = getContentValues(group);
        values.put(GroupsDBInfo.SORT, sort);
        insert(values);
    }

    /**
     * Rewrites the stored row of this group; returns 0 when it is not stored.
     */
    public int update(Group group) {
        return update(getContentValues(group), "network=? AND id=?", new String[]{mNetwork, group.getId()});
    }

    public int deleteById(String id) {
        return delete("network=? AND id=?", new String[]{mNetwork, id});
    }

    public static final class GroupsDBInfo implements KDBaseColumns {

        public static final String TABLE_NAME = "groups";

        public static final String GROUP_STATUS = "group_status";

        public static final String SORT = "sort";

        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(GROUP_STATUS, Column.DataType.INTEGER)
                .addColumn(SORT, Column.DataType.INTEGER);

        private GroupsDBInfo() {
        }
    }
}
