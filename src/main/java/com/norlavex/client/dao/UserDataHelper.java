/*
 * Reads and writes users in the same "users" table that UserDaoHelper uses, but on top of
 * BaseDataHelper, whose query and bulkInsert calls take no table name. The base constructor
 * receives the network from RuntimeConfig, while the category is kept in this class. Both values
 * restrict every selection. getCursorLoader gives a loader over this network's and category's
 * rows, with the highest _id first.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.BaseDataHelper;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.User;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaches users through MelvenixProvider.USER_CONTENT_URI so a CursorLoader can be built on them.
 * Its deleteAll still goes straight to the "users" table through the database helper.
 */
public class UserDataHelper extends BaseDataHelper {

	/**
	 * The category is kept here because the BaseDataHelper constructor only takes a context and a
	 * network.
	 */
	private String mCategory;

	/**
	 * The network is read from RuntimeConfig once, at construction.
	 */
	public UserDataHelper(Context context, String category) {
		super(context, RuntimeConfig.getNetwork());
		mCategory = category;
	}

	private ContentValues getContentValues(User item) {
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("network", mNetwork);
		values.put("category", mCategory);
		values.put("json", item.toJson());
		return values;
	}
	
	/**
	 * Returns the first matching user, or null when none is stored. The cursor is closed before
	 * returning.
	 */
	public User query(String id) {
        Cursor cursor = query(null, "network=? AND category=? AND id= ?", new String[]{mNetwork, mCategory, id}, null);
        User item = null;
        if (null != cursor && cursor.moveToFirst()) {
            item = User.fromCursor(cursor);
        }
        if (null != cursor) {
            cursor.close();
        }
        return item;
    }
	
	/**
	 * Converts each user with getContentValues and hands the whole array to the base bulkInsert in
	 * one call.
	 */
	public void bulkInsert(List<User> items) {
		List<ContentValues> valueList = new ArrayList<ContentValues>();
		for (User item : items) {
			ContentValues values = getContentValues(item);
			valueList.add(values);
		}
		ContentValues[] valueArray = new ContentValues[valueList.size()];
		bulkInsert(valueList.toArray(valueArray));
	}
	
	public int deleteAll(){
		// Unlike the other methods, this one bypasses the base class and deletes straight from the
		// table under DatabaseUtils.DBLock. It returns the number of rows removed.
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			return NBSSQLiteInstrumentation.delete(db,UserDBInfo.TABLE_NAME, "network=? AND category=?", new String[] { mNetwork, mCategory });
		}
	}
	
	/**
	 * The selection and arguments match those used by query and deleteAll, so the loader shows
	 * exactly the rows this helper manages. "_id DESC" lists the most recently inserted rows
	 * first.
	 */
	public CursorLoader getCursorLoader() {
		return new CursorLoader(getContext(),
				getContentUri(),
				null,
				"network=? AND category=?",
				new String[] { mNetwork, mCategory },
				"_id DESC");
	}
	

	@Override
	protected Uri getContentUri() {
		return MelvenixProvider.USER_CONTENT_URI;
	}

	/**
	 * Duplicates UserDaoHelper.UserDBInfo, and the table name must stay the same as it for both
	 * helpers to share the data.
	 */
	public final static class UserDBInfo implements KDBaseColumns {

		private UserDBInfo() {

		}

		public static final String TABLE_NAME = "users";

		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME);
	}


}
