/*
 * Keeps one JSON row per user id in the "user_info" table, limited to the helper's network and
 * category. updateUserDetail is the write entry point: it queries by id, then updates the existing
 * row or inserts a new one through the single-user bulkInsert overload. Reads use BaseDao's query,
 * with rows rebuilt by User.fromCursor.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.BaseDBOpenHelper;
import com.norlavex.client.db.base.BaseDao;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.User;

import java.util.List;

public class UserInfoDaoHelper extends BaseDao<User> {

	public UserInfoDaoHelper(String category) {
		super(category, RuntimeConfig.getNetwork());
	}

	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}

	private ContentValues getContentValues(User item) {
		ContentValues values = new ContentValues();
		values.put("network", mNetwork);
		values.put("category", mCategory);
		values.put("json", item.toJson());
		values.put("id", item.getId());
		return values;
	}

	@Override
	public User query(String userId) {
		Cursor cursor = query(UserInfoDB.TABLE_NAME, null, "network=? AND category=? AND id= ?", new String[] { mNetwork, mCategory, userId }, null);
		User item = null;
		if (null != cursor && cursor.moveToFirst()) {
			item = User.fromCursor(cursor);
		}
		if (null != cursor) {
			cursor.close();
		}
		return item;
	}
	

	@Override
	public void bulkInsert(List<User> items) {
		
	}
	
	/**
	 * Inserts one row for one user and does not check whether that id is already stored.
	 */
	public void bulkInsert(User user) {
		ContentValues values = getContentValues(user);
		insert(UserInfoDB.TABLE_NAME, values);
	}

	public void update(User user) {
		ContentValues values = getContentValues(user);
		// Matches on network, category and id, and rewrites all four columns of the matched row.
		update(UserInfoDB.TABLE_NAME,values,"network=? AND category=? AND id=?", new String[] {mNetwork, mCategory, user.getId()});
	}
	
	@Override
	public int deleteAll(){
		return 0;
	}

	public final static class UserInfoDB implements KDBaseColumns {
		private UserInfoDB() {

		}
		public static final String TABLE_NAME = "user_info";

		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME);
	}

	/**
	 * For a user id that has no row yet, the first call inserts one. Later calls for that id find
	 * the row and update it in place.
	 */
	public void updateUserDetail(User user) {
		User query_user = query(user.getId());
		if(query_user!=null){
			update(user);
		}else{
			bulkInsert(user);
		}
	}


}
