/*
 * Keeps a user's favourite contacts (AddressBook) in the "colleague_fav" table, one row per
 * contact holding its JSON and id, scoped to the network from RuntimeConfig and the given
 * category. Each written row also gets a one-letter sort key from the first character of the
 * contact's name, so contacts can be grouped by initial. saveAddress_Book replaces the whole
 * scope's list by deleting and then bulk inserting. The single-contact insert and update methods
 * change individual rows. Rows are read back with AddressBook.fromFavCursor.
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
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.util.PinyinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ColleagueFavDaoHelper extends BaseDao<AddressBook>{


	public ColleagueFavDaoHelper(String category) {
		super(category, RuntimeConfig.getNetwork());
	}
	
	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}
	
    /**
     * Returns the first row whose id matches in this scope, or null.
     */
    @Override
    public AddressBook query(String id) {
        Cursor cursor = query(
        		ColleagueFavDBInfo.TABLE_NAME, 
        		null, 
        		"network=? AND " +
        		"category=? AND " + 
        		"id=?", 
        		new String[] {mNetwork,mCategory,id}, 
        		null);
        
        AddressBook addressBook = null;
        if (cursor != null && cursor.moveToFirst()) {
        	addressBook = AddressBook.fromFavCursor(cursor);
        }
        if (cursor != null) {
			cursor.close();
		}
        
        return addressBook;
    }

	public List<AddressBook> queryAll() {
		List<AddressBook> addressBooks = new ArrayList<AddressBook>();
        Cursor cursor = query(
        		ColleagueFavDBInfo.TABLE_NAME, 
        		null, 
        		"network=? AND " +
        		"category=?", 
        		new String[] {mNetwork,mCategory},
        		null
        );
        // A null cursor or an empty result gives an empty list.
        if (cursor != null && cursor.getCount()>0) {
            while (cursor.moveToNext()) {
            	addressBooks.add(AddressBook.fromFavCursor(cursor));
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
		bulkInsert(ColleagueFavDBInfo.TABLE_NAME, contentValues.toArray(contarr));
	}

	/**
	 * Despite the name, this writes one row through a single insert. It does not check whether the
	 * id already exists.
	 */
	public void bulkInsert(AddressBook addressBook) {
		ContentValues value = getContentValues(addressBook);
		insert(ColleagueFavDBInfo.TABLE_NAME,value);
	}
	
	/**
	 * Rebuilds the full row, so the JSON and sort key are recomputed from the current name as
	 * well.
	 */
	public void update(AddressBook addressBook) {
    	ContentValues value = getContentValues(addressBook);
		String where = "network=? AND " +
				"category=? AND " + 
				"id=?";
		String[] whereArgs = {mNetwork,mCategory,addressBook.getId()};
		update(ColleagueFavDBInfo.TABLE_NAME, value,where,whereArgs);
	}

	private ContentValues getContentValues(AddressBook addressBook) {
		ContentValues value = new ContentValues();
		value.put("network", mNetwork);
		value.put("category", mCategory);
		value.put("json", addressBook.toJson());
		value.put("id", addressBook.getId());
		//BEGIN:生产拼音
		String sort = addressBook.name.length() == 0 ? "" : PinyinUtils.pinyinFirstLetter(addressBook.name.substring(0, 1)).toUpperCase();
		Scanner scanner = new Scanner(sort);
		// The check trims the first line, but the untrimmed value is stored. If the helper returns
		// "w", the upper-cased "W" passes and is stored. A result such as "3", or an empty string
		// with no line, stores "#".
		if (scanner.hasNextLine() && scanner.nextLine().trim().matches("[A-Z]")) {
			value.put(ColleagueFavDBInfo.SORT, sort);
		}else {
			value.put(ColleagueFavDBInfo.SORT, "#");
		}
		//END:生产拼音
		return value;
	}

	@Override
	public int deleteAll() {
		
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			return db.delete(
					ColleagueFavDBInfo.TABLE_NAME,
					"network=?" +
					" AND " +
					"category=?",
					new String[]{mNetwork, mCategory});
		}
	}
	
	/**
	 * 保存常用联系人
	 */
	public void saveAddress_Book(List<AddressBook> addressBooks){
		// A null or empty list returns before deleteAll, so the stored favourites are kept rather
		// than cleared.
		if (addressBooks == null || addressBooks.size()<=0) {
			return;
		}
		// Deleting first makes the stored list exactly the given one. The delete and the insert
		// are separate calls, so a failed insert leaves the scope empty.
		deleteAll();
		
		bulkInsert(addressBooks);
	}

	public static final class ColleagueFavDBInfo implements KDBaseColumns{

		private ColleagueFavDBInfo() {
		}

		public static final String TABLE_NAME = "colleague_fav";
		public static final String SORT = "sort";
		public static final SQLiteTable TABLE = new KDSQLiteTable(
				ColleagueFavDBInfo.TABLE_NAME).addColumn(
						ColleagueFavDBInfo.SORT, Column.DataType.TEXT);
	
	}

}
