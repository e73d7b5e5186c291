/*
 * Stores drafts in the status_draft table and reads them back, limiting every query, update and
 * delete to the inherited mNetwork and mCategory and writing both into each inserted row.
 * getContentValues turns a draft into its JSON plus lookup columns for its status id, three
 * temporary status ids and creation time, and Draft.fromCursor rebuilds drafts from query results.
 * Reads and inserts go through BaseDao helpers that take the table name, while update, delete,
 * deleteByTime and deleteAll open the writable database from MelvenixDbBuilder inside
 * DatabaseUtils.DBLock. Drafts can be found by row _id, by status id, by each temporary id, or
 * removed by creation time.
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
import com.norlavex.client.domain.Draft;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class StatusDraftHelper extends BaseDao<Draft> {

	/**
	 * Passes an empty first argument to BaseDao along with the network from RuntimeConfig.
	 */
	public StatusDraftHelper() {
		super("",RuntimeConfig.getNetwork());
	}

	/**
	 * Same as the default constructor, but with the caller's network.
	 */
	public StatusDraftHelper(String network) {
		super("",network);
	}

	/**
	 * The same helper that the write methods below open directly.
	 */
	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}

	/**
	 * 获取ContentValues对象
	 * 
	 * @param dragft
	 */
	private ContentValues getContentValues(Draft dragft) {
		// _id is never put, so update, which matches on getId(), leaves the row's _id unchanged.
		// Network and category come from this helper, not from the draft.
		ContentValues values = new ContentValues();
		values.put("network", this.mNetwork);
		values.put("category", this.mCategory);
		values.put(DraftDBInfo.STATUS_ID, dragft.getStatusId());
		values.put(DraftDBInfo.TEMP_STATUS_ID, dragft.currentStatusId);
		values.put(DraftDBInfo.TEMP_GROUP_STATUS_ID, dragft.currentGroupStatusId);
		values.put(DraftDBInfo.TEMP_COMPANY_STATUS_ID, dragft.currentCompanyStatusId);
		values.put(DraftDBInfo.STATUS_CREATE, dragft.getCreateAt());
		values.put("json", dragft.toJson());
		return values;
	}
	
	/**
	 * Counts the rows of the returned cursor, giving 0 when the cursor is null.
	 */
	public int queryCount() {
		int count = 0;
		Cursor cursor = this.query(DraftDBInfo.TABLE_NAME, null, "network"
												+ "=?" + " AND "
												+ "category" + "=?",new String[] {
										mNetwork, mCategory }, null);
		if (cursor != null) {
			count = cursor.getCount();
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	/**
	 * Matches the row by the draft's _id within this network and category and rewrites all other
	 * columns; returns rows changed, so 0 means the draft's row is gone.
	 */
	public int update(Draft data) {
		synchronized (DatabaseUtils.DBLock) {
			ContentValues value = getContentValues(data);

			String where = "network" + "=?" + " AND "
					+ "category" + "=?" + " AND " + "_id"
					+ "=?";
			String[] whereArgs = new String[] { mNetwork, mCategory,
					String.valueOf(data.getId()) };

			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			if (db instanceof SQLiteDatabase) {
				return NBSSQLiteInstrumentation.update(
						db, DraftDBInfo.TABLE_NAME, value ,where,
						whereArgs);
			}
			return db.update(DraftDBInfo.TABLE_NAME,
					value, where, whereArgs);
		}

	}

	/**
	 * Removes the row with the draft's _id in this network and category and returns the number
	 * deleted.
	 */
	public int delete(Draft data) {
		synchronized (DatabaseUtils.DBLock) {
			String where = "network" + "=?" + " AND "
					+ "category" + "=?" + " AND " + "_id"
					+ "=?";
			String[] whereArgs = new String[] { mNetwork, mCategory,
					String.valueOf(data.getId()) };
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			if (db instanceof SQLiteDatabase) {
				return NBSSQLiteInstrumentation.delete(
						db, DraftDBInfo.TABLE_NAME, where, whereArgs);
			}
			return db.delete(DraftDBInfo.TABLE_NAME,
					where, whereArgs);
		}
	}
	/**
	 * Deletes drafts whose status id and creation time both match. The status id comes from the
	 * statusid argument, not from data, and the time is bound as the string form of getCreateAt(),
	 * for example 42 becomes "42".
	 */
	public int deleteByTime(String statusid,Draft data) {
		synchronized (DatabaseUtils.DBLock) {
			String where = "network" + "=?" + " AND "
					+ "category" + "=?" + " AND " + DraftDBInfo.STATUS_CREATE
					+ "=?" + " AND " + DraftDBInfo.STATUS_ID
					+ "=?";
			String[] whereArgs = new String[] { mNetwork, mCategory,
					String.valueOf(data.getCreateAt()),statusid };
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			if (db instanceof SQLiteDatabase) {
				return NBSSQLiteInstrumentation.delete(
						db, DraftDBInfo.TABLE_NAME, where, whereArgs);
			}
			return db.delete(DraftDBInfo.TABLE_NAME,
					where, whereArgs);
		}
	}

	@Override
	public Draft query(String id) {
		Draft dragft = null;
		Cursor cursor = this.query(DraftDBInfo.TABLE_NAME, null, "network"
												+ "=?" + " AND "
												+ "category" + "=?"
												+ " AND " + "_id"
												+ "= ?",
										new String[] { mNetwork, mCategory, id },
										null);
		if (cursor != null && cursor.moveToFirst()) {
			dragft = Draft.fromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return dragft;
	}
	
	/**
	 * Matches the temp_status_id column, not status_id; queryAllByStatusId is the one that
	 * searches status_id.
	 */
	public Draft queryByStatusId(String id) {
		Draft dragft = null;
		Cursor cursor = this.query(DraftDBInfo.TABLE_NAME, null, "network"
												+ "=?" + " AND "
												+ "category" + "=?"
												+ " AND " + DraftDBInfo.TEMP_STATUS_ID
												+ "= ?",
										new String[] { mNetwork, mCategory, id },
										null);
		if (cursor != null && cursor.moveToFirst()) {
			dragft = Draft.fromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return dragft;
	}
	
	/**
	 * Same lookup as queryByStatusId, against temp_group_status_id.
	 */
	public Draft queryByGroupStatusId(String id) {
		Draft dragft = null;
		Cursor cursor = this.query(DraftDBInfo.TABLE_NAME, null, "network"
												+ "=?" + " AND "
												+ "category" + "=?"
												+ " AND " + DraftDBInfo.TEMP_GROUP_STATUS_ID
												+ "= ?",
										new String[] { mNetwork, mCategory, id },
										null);
		if (cursor != null && cursor.moveToFirst()) {
			dragft = Draft.fromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return dragft;
	}
	
	/**
	 * Same lookup as queryByStatusId, against temp_company_status_id.
	 */
	public Draft queryByCompanyStatusId(String id) {
		Draft dragft = null;
		Cursor cursor = this.query(DraftDBInfo.TABLE_NAME, null, "network"
												+ "=?" + " AND "
												+ "category" + "=?"
												+ " AND " + DraftDBInfo.TEMP_COMPANY_STATUS_ID
												+ "= ?",
										new String[] { mNetwork, mCategory, id },
										null);
		if (cursor != null && cursor.moveToFirst()) {
			dragft = Draft.fromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return dragft;
	}

	/**
	 * Same selection as query(String), but it only checks whether a row exists, without building a
	 * Draft.
	 */
	public boolean isExist(String id) {
		boolean isExist = false;
		Cursor cursor = this.query(DraftDBInfo.TABLE_NAME, null, "network"
												+ "=?" + " AND "
												+ "category" + "=?"
												+ " AND " + "_id"
												+ "= ?",
										new String[] { mNetwork, mCategory, id },
										null);
		if (cursor != null && cursor.getCount() > 0) {
			isExist = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isExist;
	}

	/**
	 * Returns every draft in this network and category, as an empty list rather than null when
	 * there are none.
	 */
	public List<Draft> queryAll() {
		List<Draft> drafts = new ArrayList<Draft>();
		Cursor cursor = this.query(DraftDBInfo.TABLE_NAME, null, "network"
												+ "=?" + " AND "
												+ "category" + "=?",
										new String[] { mNetwork, mCategory },
										null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				drafts.add(Draft.fromCursor(cursor));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return drafts;
	}
	

	/**
	 * Matches status_id, so it returns all drafts made for one status, or an empty list.
	 */
	public List<Draft> queryAllByStatusId(String id) {
		List<Draft> drafts = new ArrayList<Draft>();
		Cursor cursor = this.query(DraftDBInfo.TABLE_NAME, null, "network"
												+ "=?" + " AND "
												+ "category" + "=?"+" AND " + DraftDBInfo.STATUS_ID
										+ "= ?",
										new String[] { mNetwork, mCategory, id },
										null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				drafts.add(Draft.fromCursor(cursor));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return drafts;
	}

	/**
	 * Inserts one row through BaseDao's insert and returns its result.
	 */
	public long bulkInsert(Draft data) {
		ContentValues contentValues = getContentValues(data);
		return insert(DraftDBInfo.TABLE_NAME, contentValues);

	}

	@Override
	public void bulkInsert(List<Draft> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		ContentValues cv;

		for (Draft draft : datas) {
			cv = getContentValues(draft);
			contentValues.add(cv);

		}

		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		this.bulkInsert(DraftDBInfo.TABLE_NAME, contentValues.toArray(valueArray));

	}

	@Override
	public int deleteAll() {
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			String where = "network" + "=?" + " AND "
					+ "category" + "=?";
			String[] whereArgs = new String[] { mNetwork, mCategory };
			if (db instanceof SQLiteDatabase) {
				return NBSSQLiteInstrumentation.delete(
						db, DraftDBInfo.TABLE_NAME, where, whereArgs);
			}
			return db.delete(DraftDBInfo.TABLE_NAME,
					where, whereArgs);

		}
	}

	/**
	 * Holds the table name and the extra columns; the _id, network, category and json names are
	 * written as literals in the queries above.
	 */
	public static final class DraftDBInfo implements KDBaseColumns {		
        public static final String TABLE_NAME = "status_draft";

        public static final String STATUS_ID = "status_id";
        public static final String TEMP_STATUS_ID = "temp_status_id";
        public static final String TEMP_GROUP_STATUS_ID = "temp_group_status_id";
        public static final String TEMP_COMPANY_STATUS_ID = "temp_company_status_id";
        public static final String STATUS_CREATE = "status_create";
        // Create the columns that make up the table
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(STATUS_ID, Column.DataType.TEXT)
                .addColumn(TEMP_STATUS_ID, Column.DataType.TEXT)
                .addColumn(TEMP_GROUP_STATUS_ID, Column.DataType.TEXT)
                .addColumn(TEMP_COMPANY_STATUS_ID, Column.DataType.TEXT)
                .addColumn(STATUS_CREATE, Column.DataType.INTEGER);

        private DraftDBInfo() {
        }
    }

}
