/*
 * Keeps recent contacts (AddressBook) in the "colleague_recent" table, scoped to the network from
 * RuntimeConfig and the given category, one row per contact holding its JSON and id. Rows are
 * written either by plain insert and update or by executeUpdateIgnoreConflict, which updates by id
 * and inserts only when nothing matched. batchCreateOrUpdate applies that to each contact. The
 * queryFor methods read through queryOrdered, which sorts on the _id column and can cap the count.
 * Reads and deletes that take DatabaseUtils.DBLock are serialized with one another.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.BaseDBOpenHelper;
import com.norlavex.client.db.base.BaseDao;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.AddressBook;

import java.util.ArrayList;
import java.util.List;

public class ColleagueRecentDaoHelper extends BaseDao<AddressBook>{


	public ColleagueRecentDaoHelper(String category) {
		super(category, RuntimeConfig.getNetwork());
	}
	
	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}
	
    @Override
    public AddressBook query(String id) {
        // Returns the first row whose id matches in this scope, or null.
        Cursor cursor = query(
        		ColleagueRecentDBInfo.TABLE_NAME, 
        		null, 
        		"network=? AND " +
        		"category=? AND " + 
        		"id=?", 
        		new String[] {mNetwork,mCategory,id}, 
        		null);
        
        AddressBook addressBook = null;
        if (cursor != null && cursor.moveToFirst()) {
        	addressBook = AddressBook.fromRecentCursor(cursor);
        }
        if (cursor != null) {
			cursor.close();
		}
        
        return addressBook;
    }

	public List<AddressBook> queryAll() {
		List<AddressBook> addressBooks = new ArrayList<AddressBook>();
        Cursor cursor = query(
        		ColleagueRecentDBInfo.TABLE_NAME, 
        		null, 
        		"network=? AND " +
        		"category=?", 
        		new String[] {mNetwork,mCategory},
        		null
        );
        if (cursor != null && cursor.getCount()>0) {
            while (cursor.moveToNext()) {
            	addressBooks.add(AddressBook.fromRecentCursor(cursor));
            }
        }
        if (cursor != null) {
			cursor.close();
		}
        return addressBooks;
	}

	@Override
	public void bulkInsert(List<AddressBook> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (AddressBook addressBook : datas) {
			ContentValues value = getContentValues(addressBook);
			contentValues.add(value);
		}
		ContentValues[] contarr = new ContentValues[contentValues.size()];
		bulkInsert(ColleagueRecentDBInfo.TABLE_NAME, contentValues.toArray(contarr));
	}

	/**
	 * Always inserts a new row, even if one with this id exists. executeUpdateIgnoreConflict
	 * avoids duplicates.
	 */
	public void bulkInsert(AddressBook addressBook) {
		ContentValues value = getContentValues(addressBook);
		insert(ColleagueRecentDBInfo.TABLE_NAME,value);
	}
	
	public void update(AddressBook addressBook) {
    	ContentValues value = getContentValues(addressBook);
		String where = "network=? AND " +
				"category=? AND " + 
				"id=?";
		String[] whereArgs = {mNetwork,mCategory,addressBook.getId()};
		update(ColleagueRecentDBInfo.TABLE_NAME, value,where,whereArgs);
	}

	/**
	 * Every contact is written through executeUpdateIgnoreConflict, keyed by its id.
	 */
	public void batchCreateOrUpdate(List<AddressBook> addressBooks) {
		// Each contact is written with its own update and, if needed, insert. A failure part way
		// leaves the earlier contacts already written.
		for (AddressBook addressBook : addressBooks) {
			executeUpdateIgnoreConflict(addressBook, addressBook.getId());
		}
	}

	/**
	 * Updates the row stored under this id in the current scope, or inserts one when there is
	 * none, so a contact is never stored twice.
	 */
	public void executeUpdateIgnoreConflict(AddressBook addressBook, String id) {
		ContentValues value = getContentValues(addressBook);
		// The explicit id replaces the one getContentValues took from the contact, so the row is
		// stored under the caller's id.
		value.put("id", id);
		int rows = update(ColleagueRecentDBInfo.TABLE_NAME, value,
				"network=? AND category=? AND id=?", new String[] {mNetwork, mCategory, id});
		// Zero rows updated means no row with this id exists in the scope, so one is inserted.
		// Otherwise the existing row keeps its _id and therefore its place in the ordered queries.
		if (rows == 0) {
			insert(ColleagueRecentDBInfo.TABLE_NAME, value);
		}
	}

	/**
	 * All stored contacts, oldest row first.
	 */
	public List<AddressBook> queryForAll() {
		return queryOrdered(BaseColumns._ID + " ASC", null);
	}

	/**
	 * At most limit contacts, the latest written first (the ones stored locally after the list
	 * came from the server).
	 */
	public List<AddressBook> queryForAll(int limit) {
		// With limit 20 this returns the 20 rows with the highest _id. A negative limit means no
		// limit in SQLite.
		return queryOrdered(BaseColumns._ID + " DESC", String.valueOf(limit));
	}

	/**
	 * At most limit contacts in the order the server listed them (the order they were stored).
	 */
	public List<AddressBook> queryForSys(int limit) {
		return queryOrdered(BaseColumns._ID + " ASC", String.valueOf(limit));
	}

	private List<AddressBook> queryOrdered(String orderBy, String limit) {
		List<AddressBook> addressBooks = new ArrayList<AddressBook>();
		synchronized (DatabaseUtils.DBLock) {
			// Queries the database directly rather than through BaseDao's query, because that
			// overload takes no LIMIT. The lock is held while the cursor is read and closed.
			SQLiteDatabase db = getDBHelper().getWritableDatabase();
			Cursor cursor = db.query(ColleagueRecentDBInfo.TABLE_NAME, null,
					"network=? AND category=?", new String[] {mNetwork, mCategory},
					null, null, orderBy, limit);
			while (cursor.moveToNext()) {
				addressBooks.add(AddressBook.fromRecentCursor(cursor));
			}
			cursor.close();
		}
		return addressBooks;
	}

	private ContentValues getContentValues(AddressBook addressBook) {
		ContentValues value = new ContentValues();
		value.put("network", mNetwork);
		value.put("category", mCategory);
		value.put("json", addressBook.toJson());
		value.put("id", addressBook.getId());
		return value;
	}

	@Override
	public int deleteAll() {
		
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			return db.delete(
					ColleagueRecentDBInfo.TABLE_NAME,
					"network=?" +
					" AND " +
					"category=?",
					new String[]{mNetwork, mCategory});
		}
	}

	/**
	 * Declares the table by name only; the columns the helper writes come from elsewhere.
	 */
	public static final class ColleagueRecentDBInfo implements KDBaseColumns{

		private ColleagueRecentDBInfo() {
		}

		public static final String TABLE_NAME = "colleague_recent";
		public static final SQLiteTable TABLE = new KDSQLiteTable(
				ColleagueRecentDBInfo.TABLE_NAME);
	
	}

}
