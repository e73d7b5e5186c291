/*
 * Stores NetworkCircle objects in the "networkCircle" table through the inherited BaseDao query,
 * insert, bulkInsert and update calls. Each row holds the object's id, the category given to the
 * constructor, its JSON and its apply status, which is kept in a separate integer column. Reads,
 * update and deleteAll match on that category. delete(NetworkCircle) matches on id alone. Both
 * delete methods take DatabaseUtils.DBLock and open the writable database themselves instead of
 * going through BaseDao.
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
import com.norlavex.client.domain.NetworkCircle;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class NetworkCircleDaoHelper extends BaseDao<NetworkCircle> {

	public NetworkCircleDaoHelper(String category) {
		// The network from RuntimeConfig goes to the superclass, but getContentValues writes an
		// empty network and no query here filters on it, so category is the only scope this class
		// uses.
		super(category, RuntimeConfig.getNetwork());
	}

	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}

	private ContentValues getContentValues(NetworkCircle networkCircle) {
		ContentValues cv = new ContentValues();
		cv.put("id", networkCircle.getId());
		cv.put("network", "");
		cv.put("category", mCategory);
		cv.put("json", networkCircle.toJson());
		// Apply status is copied out of the JSON into its own column so queryCircleByApplyStatus
		// can filter in SQL instead of parsing every row.
		cv.put(NetworkCircleDBInfo.APPLY_STATUS, networkCircle.getApply_status());

		return cv;
	}

	@Override
	public NetworkCircle query(String id) {
		NetworkCircle networkCircle = null;
		Cursor cursor = query(NetworkCircleDBInfo.TABLE_NAME, null, "category=? AND id= ?",
				new String[] { mCategory, id }, null);
		// moveToFirst is false on an empty result, so null comes back when no row has this
		// category and id; if several rows match, only the first is read.
		if (cursor != null && cursor.moveToFirst()) {
			networkCircle = NetworkCircle.fromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return networkCircle;
	}

	public List<NetworkCircle> queryCircleByApplyStatus(int apply_status) {
		List<NetworkCircle> applications = new ArrayList<NetworkCircle>();
		// The status is bound as its decimal string, so for example 2 is passed as "2" next to the
		// category.
		Cursor cursor = query(NetworkCircleDBInfo.TABLE_NAME, null, "category=? AND " + NetworkCircleDBInfo.APPLY_STATUS + "=?", new String[] { mCategory,
				String.valueOf(apply_status) }, null);
		// With no cursor or no rows, the loop is skipped and the method returns an empty list,
		// never null.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				NetworkCircle application = NetworkCircle.fromCursor(cursor);
				applications.add(application);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return applications;
	}

	public List<NetworkCircle> queryAll() {
		List<NetworkCircle> applications = new ArrayList<NetworkCircle>();
		Cursor cursor = query(NetworkCircleDBInfo.TABLE_NAME, null, "category=?", new String[] { mCategory }, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				NetworkCircle application = NetworkCircle.fromCursor(cursor);
				applications.add(application);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return applications;
	}

	/**
	 * Despite its name, this writes a single row with the inherited single-row insert.
	 */
	public void bulkInsert(NetworkCircle networkCircle) {
		ContentValues cv = getContentValues(networkCircle);

			insert(NetworkCircleDBInfo.TABLE_NAME, cv);

	}

	@Override
	public void bulkInsert(List<NetworkCircle> networkCircles) {
		ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
		for (NetworkCircle networkCircle : networkCircles) {
			ContentValues cv = getContentValues(networkCircle);
			cvs.add(cv);
		}
		// The array is sized to the list so toArray fills it in place; an empty input list passes
		// an empty array on.
		ContentValues[] cvsArray = new ContentValues[cvs.size()];
		bulkInsert(NetworkCircleDBInfo.TABLE_NAME, cvs.toArray(cvsArray));
	}

	/**
	 * Only the id is matched, so a circle with the same id stored under another category is
	 * removed as well; the number of deleted rows is returned.
	 */
	public int delete(NetworkCircle networkCircle) {
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			String whereClause = "id=?";
			String[] whereArgs = { networkCircle.getId() };
			return NBSSQLiteInstrumentation.delete(db, NetworkCircleDBInfo.TABLE_NAME, whereClause, whereArgs);
		}
	}

	@Override
	public int deleteAll() {
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			String whereClause = "category=?";
			String[] whereArgs = { mCategory };
			return NBSSQLiteInstrumentation.delete(db, NetworkCircleDBInfo.TABLE_NAME, whereClause, whereArgs);
		}
	}

	/**
	 * All stored values are rebuilt from the object, JSON included, and only a row with both this
	 * category and this id is touched.
	 */
	public void update(NetworkCircle networkCircle) {
		ContentValues cv = getContentValues(networkCircle);
		String whereClause = "category=? AND id=?";
		String[] whereArgs = { mCategory, networkCircle.getId() };
		update(NetworkCircleDBInfo.TABLE_NAME, cv, whereClause, whereArgs);
	}

	public static final class NetworkCircleDBInfo implements KDBaseColumns {

		public static final String TABLE_NAME = "networkCircle";
		public static final String APPLY_STATUS = "apply_status";

		/**
		 * Only apply_status is added here; the id, network, category and json columns written
		 * above are not declared in this class.
		 */
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(APPLY_STATUS, Column.DataType.INTEGER);

		private NetworkCircleDBInfo() {}
	}
}
