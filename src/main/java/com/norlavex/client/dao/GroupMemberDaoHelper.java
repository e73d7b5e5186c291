/*
 * Stores and reads the members of one group, limited to the network and group ID given to the
 * constructor. Each member is stored as a row keyed by conflict_id, which is the group ID followed
 * by the user ID. Writes go through bulkInsert, which turns each User into a row with
 * getContentValues and stamps every row of the batch with the updateTime last passed to
 * setUpdateTime, so that call must come first or the column stays null. Every read filters on
 * network and group_id, rebuilds Users with User.fromCursor and closes the cursor before
 * returning.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.client.db.base.BaseDBOpenHelper;
import com.norlavex.client.db.base.BaseDao;
import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.User;
import com.norlavex.client.util.PinyinUtils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberDaoHelper extends BaseDao<User>{

	/**
	 * Shared by every row written until it is changed again; stored as text that queryUpdateTime
	 * later parses as a long.
	 */
	private String updateTime;

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	private String groupId;

	public GroupMemberDaoHelper(String network, String groupId) {
		super(null, network);
		this.groupId = groupId;
	}


	private ContentValues getContentValues(User data) {
		ContentValues values = new ContentValues();
		values.put("network", mNetwork);
		values.put("category", mCategory);
		values.put(GroupMemberDBInfo.GROUP_ID, groupId);
		values.put(GroupMemberDBInfo.USER_ID, data.id);
		values.put(GroupMemberDBInfo.USER_NAME, data.name);
		values.put(GroupMemberDBInfo.UPDATE_TIME, updateTime);
		// The full pinyin of the name is stored so that queryByPinYin can search on it instead of
		// on the name's characters.
		values.put(GroupMemberDBInfo.PIN_YIN, PinyinUtils.getFullPinyin(data.name));
		// Concatenated without a separator, so group "g1" and user "42" give "g142"; the table
		// declares this column through addColumnWithUnique.
		String conflictId = groupId + data.id;
		values.put(GroupMemberDBInfo.CONFLICT_ID, conflictId);

		values.put("json", data.toJson());

		values.put(GroupMemberDBInfo.IS_ADMIN, data.isAdmin());

		return values;

	}

	/**
	 * Substring match: the term is wrapped in %, so an empty term becomes "%%" and returns every
	 * member of the group, and any % or _ typed in the term act as LIKE wildcards.
	 */
	public ArrayList<User> queryByPinYin(String name){
		ArrayList<User> members = new ArrayList<User>();
		Cursor cursor = query(GroupMemberDBInfo.TABLE_NAME, null, "network" + "=? AND " + GroupMemberDBInfo.GROUP_ID + "=?"
				+ " AND " + GroupMemberDBInfo.PIN_YIN + " like ?", new String[] { mNetwork, groupId, "%" + name + "%" }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					members.add(User.fromCursor(cursor));
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return members;
	}
	
	/**
	 * Same substring search as queryByPinYin, but on the stored user name.
	 */
	public ArrayList<User> queryByName(String name){
		ArrayList<User> members = new ArrayList<User>();
		Cursor cursor = query(GroupMemberDBInfo.TABLE_NAME, null, "network" + "=? AND " + GroupMemberDBInfo.GROUP_ID + "=?"
				+ " AND " + GroupMemberDBInfo.USER_NAME + " like ?", new String[] { mNetwork, groupId, "%" + name + "%" }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					members.add(User.fromCursor(cursor));
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return members;
	}
	
	/**
	 * Sorts this group's rows by update_time in descending order and parses the first row's value;
	 * returns 0 when the group has no rows or the value is empty, and Long.valueOf throws
	 * NumberFormatException on non-numeric text.
	 */
	public long queryUpdateTime() {
		long time = 0;
		Cursor cursor = query(GroupMemberDBInfo.TABLE_NAME, null, "network" + "=? AND " + GroupMemberDBInfo.GROUP_ID + "=?",
				new String[] { mNetwork, groupId }, GroupMemberDBInfo.UPDATE_TIME + " desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String updateTime = cursor.getString(cursor.getColumnIndex(GroupMemberDBInfo.UPDATE_TIME));
				if (!VerifyTools.isEmpty(updateTime)) {
					time = Long.valueOf(updateTime);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return time;
	}
	

	public List<User> queryAll() {
		List<User> datas = new ArrayList<User>();
		Cursor cursor = query(GroupMemberDBInfo.TABLE_NAME, null, "network" + "=? AND " + GroupMemberDBInfo.GROUP_ID + "=?",
				new String[] { mNetwork, groupId }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					datas.add(User.fromCursor(cursor));
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return datas;
	}

	/**
	 * Rows with larger stored is_admin values come first; order within equal values is not fixed
	 * by this query.
	 */
	public List<User> queryAllOrderByAdmin() {
		List<User> datas = new ArrayList<User>();
		Cursor cursor = query(GroupMemberDBInfo.TABLE_NAME, null, "network" + "=? AND " + GroupMemberDBInfo.GROUP_ID + "=?",
				new String[] { mNetwork, groupId }, GroupMemberDBInfo.IS_ADMIN +" DESC");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					datas.add(User.fromCursor(cursor));
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return datas;
	}

	/**
	 * Returns only the first matching row of this group, or null when the user ID is absent.
	 */
	@Override
	public User query(String memberId) {
		User member = null;
		Cursor cursor = query(GroupMemberDBInfo.TABLE_NAME, null, "network" + "=? AND " + GroupMemberDBInfo.GROUP_ID + "=? AND "
				+ GroupMemberDBInfo.USER_ID + "= ?", new String[] { mNetwork, groupId, memberId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				member = User.fromCursor(cursor);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return member;
	}

	/**
	 * Builds every row first, then writes them all in one bulkInsertReplace call; an empty list
	 * passes an empty array.
	 */
	@Override
	public void bulkInsert(List<User> datas) {
		ArrayList<ContentValues> valueses = new ArrayList<ContentValues>();
		for (User data : datas) {
			ContentValues values = getContentValues(data);
			valueses.add(values);
		}
		ContentValues[] valuesesArr = new ContentValues[valueses.size()];
		bulkInsertReplace(GroupMemberDBInfo.TABLE_NAME, valueses.toArray(valuesesArr));
	}

	/**
	 * Deletes only this network's rows for this group and returns the count, holding
	 * DatabaseUtils.DBLock, the same lock GroupStatusDataHelper takes for its direct writes.
	 */
	@Override
	public int deleteAll() {
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper dbhelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			String[] args = new String[] { mNetwork, groupId };
			if (db instanceof SQLiteDatabase) {
				return NBSSQLiteInstrumentation.delete(db, GroupMemberDBInfo.TABLE_NAME,
						"network" + "=? AND " + GroupMemberDBInfo.GROUP_ID + "= ?", args);
			} else {
				return db.delete(GroupMemberDBInfo.TABLE_NAME, "network" + "=? AND " + GroupMemberDBInfo.GROUP_ID + "= ?", args);
			}
		}
	}

	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}

	public static final class GroupMemberDBInfo implements KDBaseColumns {

		public static final String TABLE_NAME = "group_memeber";
		/**
		 * conflict_id is the only column added with addColumnWithUnique, and is_admin is declared
		 * as BLOB.
		 */
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(GroupMemberDBInfo.GROUP_ID, Column.DataType.TEXT)//
				.addColumn(GroupMemberDBInfo.USER_ID, Column.DataType.TEXT)//
				.addColumn(GroupMemberDBInfo.USER_NAME, Column.DataType.TEXT)//
				.addColumn(GroupMemberDBInfo.UPDATE_TIME, Column.DataType.TEXT)//
				.addColumn(GroupMemberDBInfo.PIN_YIN, Column.DataType.TEXT)//
				.addColumnWithUnique(GroupMemberDBInfo.CONFLICT_ID, Column.DataType.TEXT)//
				.addColumn(GroupMemberDBInfo.IS_ADMIN, Column.DataType.BLOB);
		
		// 用户群组相关信息
		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "user_name";
		public static final String GROUP_ID = "group_id";
		public static final String UPDATE_TIME = "update_time";
		public static final String PIN_YIN = "pin_yin";// 搜索用
		// 群组ID与用户ID拼接，唯一约束
		public static final String CONFLICT_ID = "conflict_id";
		public static final String IS_ADMIN = "is_admin";

		private GroupMemberDBInfo() {
		}
	}

}
