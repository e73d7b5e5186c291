/*
 * Caches User objects in the "users" table, with each user stored as a JSON row tagged with
 * network, category and id. Reads go through BaseDao's query and are turned back into users with
 * User.fromCursor. Bulk writes go through BaseDao's bulkInsert, while deleteAll opens the writable
 * database itself under DatabaseUtils.DBLock. Every statement is limited to the helper's network
 * and category.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.BaseDBOpenHelper;
import com.norlavex.client.db.base.BaseDao;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.User;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class UserDaoHelper extends BaseDao<User> {

	public UserDaoHelper(String category) {
		super(category, RuntimeConfig.getNetwork());
	}

	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}

	/**
	 * The same four keys are written for every user, and a user's JSON is the only copy of its
	 * fields.
	 */
	private ContentValues getContentValues(User item) {
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("network", mNetwork);
		values.put("category", mCategory);
		values.put("json", item.toJson());
		return values;
	}

	@Override
	public User query(String userId) {
		Cursor cursor = query(UserDBInfo.TABLE_NAME, null, "network=? AND category=? AND id= ?", new String[] { mNetwork, mCategory, userId }, null);
		User item = null;
		if (null != cursor && cursor.moveToFirst()) {
			item = User.fromCursor(cursor);
		}
		if (null != cursor) {
			cursor.close();
		}
		return item;
	}
	
	public List<User> queryAll(){
		List<User> list = new ArrayList<User>();
		// Yields an empty list, never null, when the cursor is null or has no rows.
		Cursor cursor = query(UserDBInfo.TABLE_NAME, null, "network=? AND category=?", new String[] { mNetwork, mCategory }, null);
		 if(null != cursor && cursor.getCount() >0) {
	            while (cursor.moveToNext()) {
	            	User user = User.fromCursor(cursor);
	                list.add(user);
	            }
	        }
	        if (null != cursor) {
	            cursor.close();
	        }
	        return list;
	}
	
	@Override
	public void bulkInsert(List<User> items) {
		// Each user becomes one row. An empty list leads to a zero-length array being passed to
		// the base bulkInsert.
		List<ContentValues> valueList = new ArrayList<ContentValues>();
		for (User item : items) {
			ContentValues values = getContentValues(item);
			valueList.add(values);
		}
		ContentValues[] valueArray = new ContentValues[valueList.size()];
		bulkInsert(UserDBInfo.TABLE_NAME, valueList.toArray(valueArray));
	}

	
	@Override
	public int deleteAll(){
		// The lock is held while the writable database is fetched and the delete runs. The method
		// returns the number of rows removed for this network and category.
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			return NBSSQLiteInstrumentation.delete(db,UserDBInfo.TABLE_NAME, "network=? AND category=?", new String[] { mNetwork, mCategory });
		}
	}

	/**
	 * Declares only the table name. UserDataHelper.UserDBInfo uses the same "users" name, so both
	 * helpers work on the same rows.
	 */
	public final static class UserDBInfo implements KDBaseColumns {

		private UserDBInfo() {

		}

		public static final String TABLE_NAME = "users";

		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME);
	}


}
