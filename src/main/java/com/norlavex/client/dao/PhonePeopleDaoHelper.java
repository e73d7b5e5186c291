/*
 * Keeps phone contacts in the "phone_people" table as number, name and a text upload flag, "1" for
 * uploaded and "0" for not yet uploaded. Contacts still waiting to upload are listed and removed
 * by matching that flag against "0". Unlike the other DAOs here, rows carry no id, network,
 * category or JSON. query(String) always returns null and deleteAll always returns 0.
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
import com.norlavex.client.domain.PhonePeople;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class PhonePeopleDaoHelper extends BaseDao<PhonePeople> {

	public static final String HAS_NOT_UPLOAD = "0";
	public static final String HAS_UPLOAD = "1";

	public PhonePeopleDaoHelper() {
		// Passes a null category and an empty network; no method of this class reads either value.
		super(null, "");
	}
	
	public PhonePeopleDaoHelper(String category,String network){
		super(category,network);
	}

	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}

	private ContentValues getContentValues(PhonePeople phoneperson) {
		ContentValues cv = new ContentValues();

		cv.put(PhonePeopleDBInfo.NUMBER, phoneperson.getNumber());
		cv.put(PhonePeopleDBInfo.NAME, phoneperson.getName());
		// The boolean becomes the string "1" or "0" to fit the TEXT column, and the queries below
		// compare against the same strings.
		cv.put(PhonePeopleDBInfo.HAS_UPLOAD, phoneperson.hasUpload() ? HAS_UPLOAD : HAS_NOT_UPLOAD);
		return cv;
	}

	@Override
	public PhonePeople query(String id) {
		// Contacts have no id column, so lookup by id always returns null.
		return null;
	}

	public List<PhonePeople> queryAllHasNotUpload() {
		List<PhonePeople> phoneperons = new ArrayList<PhonePeople>();
		// Selects every contact whose flag is "0", whatever its name or number.
		Cursor cursor = query(PhonePeopleDBInfo.TABLE_NAME, null, PhonePeopleDBInfo.HAS_UPLOAD + "=?", new String[] { HAS_NOT_UPLOAD }, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				PhonePeople phoneperson = PhonePeople.fromCursor(cursor);
				phoneperons.add(phoneperson);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return phoneperons;
	}

	@Override
	public void bulkInsert(List<PhonePeople> phonepeople) {
		ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
		for (PhonePeople phoneperson : phonepeople) {
			ContentValues cv = getContentValues(phoneperson);
			cvs.add(cv);
		}
		ContentValues[] cvsArray = new ContentValues[cvs.size()];
		// NUMBER is declared unique in TABLE, so what happens to a repeated number depends on how
		// the inherited bulkInsert treats a constraint conflict.
		bulkInsert(PhonePeopleDBInfo.TABLE_NAME, cvs.toArray(cvsArray));
	}

	/**
	 * Removes only contacts not yet uploaded, under DatabaseUtils.DBLock, and returns how many
	 * rows were deleted.
	 */
	public int deleteAllHasNotUpload() {
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			String whereClause = PhonePeopleDBInfo.HAS_UPLOAD + "=?";
			String[] whereArgs = { HAS_NOT_UPLOAD };
			return NBSSQLiteInstrumentation.delete(db, PhonePeopleDBInfo.TABLE_NAME, whereClause, whereArgs);
		}
	}

	@Override
	public int deleteAll() {
		// Does nothing and reports 0 rows removed.
		return 0;
	}

	public static final class PhonePeopleDBInfo implements KDBaseColumns {

		public static final String TABLE_NAME = "phone_people";

		public static final String NUMBER = "number";
		public static final String NAME = "name";
		public static final String HAS_UPLOAD = "has_upload";

		/**
		 * number is the only unique column, so at most one row per phone number can exist.
		 */
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(NAME, Column.DataType.TEXT)
				.addColumn(HAS_UPLOAD, Column.DataType.TEXT).addColumnWithUnique(NUMBER, Column.DataType.TEXT);

		private PhonePeopleDBInfo() {}
	}
}
