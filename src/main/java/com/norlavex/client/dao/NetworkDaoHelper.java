/*
 * Stores Network objects in the "networks" table and reads them back, one row per object, with
 * rows partitioned by the category given to the constructor. Writes turn each object into a row
 * through getContentValues, whose json column holds the whole object; reads rebuild objects from
 * that column through Network.fromCursor. Every query, update and delete filters on mCategory, so
 * helpers built with different categories never touch each other's rows.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.BaseDBOpenHelper;
import com.norlavex.client.db.base.BaseDao;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.Network;

import java.util.ArrayList;
import java.util.List;

public class NetworkDaoHelper extends BaseDao<Network> {

	public  NetworkDaoHelper(String category) {
		super(category,RuntimeConfig.getNetwork());
	}

	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}

	/**
	 * 封装数据
	 * 
	 * @param mn
	 * @return
	 */
	private ContentValues getContentValues(Network mn) {
		// Only id and category are stored as their own columns. The network column is written as
		// an empty string, and every other field lives in the json column, so adding a field to
		// Network needs no schema change.
		ContentValues values = new ContentValues();
		values.put("id", mn.getId());
		values.put("network","");
		values.put("category", mCategory);
		values.put("json", mn.toJson());
		return values;
	}

	@Override
	public Network query(String id) {
		Network network = null;
		Cursor cursor = super.query(NetworkDBInfo.TABLE_NAME, null,
				"category=? AND id= ?", new String[] { mCategory ,id},
				null);
		// Returns null when no row has this category and id; if several match, only the first is
		// used.
		if (cursor.moveToFirst()) {
			network = Network.fromCursor(cursor);
		}
		cursor.close();
		return network;
	}

	public List<Network> queryAll() {
		List<Network> networks = new ArrayList<Network>();
		Cursor cursor = super.query(NetworkDBInfo.TABLE_NAME, null,
				"category=?", new String[] { mCategory },
				null);
		
		// moveToNext starts before the first row, so this loop visits every row, and an empty
		// result gives an empty list rather than null.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				networks.add(Network.fromCursor(cursor));
			}
		}
		cursor.close();
		return networks;
	}

	@Override
	public void bulkInsert(List<Network> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (Network mn : datas) {
			ContentValues val = getContentValues(mn);
			contentValues.add(val);
		}
		// The pre-sized array lets toArray fill it in place, keeping the input order.
		ContentValues[] values = new ContentValues[contentValues.size()];
		super.bulkInsert(NetworkDBInfo.TABLE_NAME, contentValues.toArray(values));
	}

	@Override
	public int deleteAll() {
		int count = 0;
		// Holds the builder's shared lock while deleting through the writable database, and
		// returns how many rows this category lost; other categories stay untouched.
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db;
			MelvenixDbBuilder.MelvenixDBHelper mOpenHelper = MelvenixDbBuilder.getDBHelper();
			db = mOpenHelper.getWritableDatabase();

			count = db.delete(NetworkDBInfo.TABLE_NAME,
					"category=?",
					new String[] { mCategory });

		}
		return count;
	}
	
	public void update(Network mn) {
		ContentValues value = getContentValues(mn);
		// Matches on both category and id, and rewrites the whole row, json included, from the
		// current state of mn.
		super.update(NetworkDBInfo.TABLE_NAME, value, "category=? AND id=?", new String[] { mCategory ,mn.getId()});
	}

	public static final class NetworkDBInfo implements KDBaseColumns {
		public static final String TABLE_NAME = "networks";
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME);

		private NetworkDBInfo() {
		}
	}
}
