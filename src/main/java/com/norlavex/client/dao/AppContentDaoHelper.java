/*
 * Keeps AppContent objects in the "appcontent" table, one row per object holding its JSON and id,
 * limited to one scope: the network from RuntimeConfig and the category passed to the constructor,
 * both handed to BaseDao and read back as mNetwork and mCategory. Reads go through BaseDao's query
 * and rebuild objects with AppContent.fromCursor. Writes turn each object into ContentValues and
 * pass them as one array to BaseDao's bulkInsert. deleteAll clears only the current scope, under
 * DatabaseUtils.DBLock.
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
import com.norlavex.client.domain.AppContent;

import java.util.ArrayList;
import java.util.List;

public class AppContentDaoHelper extends BaseDao<AppContent>{

	public AppContentDaoHelper(String category) {
		super(category, RuntimeConfig.getNetwork());
	}

	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}
	
	@Override
	public AppContent query(String id) {
		// The arguments bind in order to network, category and id. If several rows share the id in
		// this scope, only the first cursor row is turned into an object.
		Cursor cursor = query(
				AppContentDBInfo.TABLE_NAME, 
				null, 
				"network=? AND " +
				"category=? AND " + 
				"id=?", 
				new String[] {mNetwork,mCategory,id}, 
				null);
		AppContent appContent = null;
		// Null is returned both when no cursor comes back and when no row matches.
		if (cursor != null && cursor.moveToFirst()) {
			appContent = AppContent.fromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return appContent;
	}
	/**
	 * 获取所有应用
	 */
    public ArrayList<AppContent> queryAll() {
    	ArrayList<AppContent> appContents = new ArrayList<AppContent>();
        Cursor cursor = query(
        		AppContentDBInfo.TABLE_NAME, 
        		null, 
        		"network=? AND " +
        		"category=?", 
        		new String[] {mNetwork,mCategory},
        		null
        );
        // A new cursor sits before its first row, so moveToNext visits every row. A null cursor
        // leaves the list empty rather than null.
        if (cursor != null && cursor.getCount()>0) {
            while (cursor.moveToNext()) {
            	appContents.add(AppContent.fromCursor(cursor));
            }
        }
        if (cursor != null) {
			cursor.close();
		}
        
        return appContents;
    }

	@Override
	public void bulkInsert(List<AppContent> datas) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (AppContent appContent : datas) {
			ContentValues value = getContentValues(appContent);
			contentValues.add(value);
		}
		// The sized array makes toArray return a ContentValues[]. An empty input list passes an
		// empty array.
		ContentValues[] contarr = new ContentValues[contentValues.size()];
		bulkInsert(AppContentDBInfo.TABLE_NAME, contentValues.toArray(contarr));
	}
	
	//生成contentValues
	private ContentValues getContentValues(AppContent appContent) {
		ContentValues value = new ContentValues();
		// Each row carries its scope columns as well as the object's JSON and id, so query and
		// queryAll only see rows written under the same network and category.
		value.put("network", mNetwork);
		value.put("category", mCategory);
		value.put("json", appContent.toJson());
		value.put("id", appContent.getId());
		return value;
	}
	
	@Override
	public int deleteAll() {
		
		// Returns the number of deleted rows. Rows of other networks or categories stay.
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			return db.delete(
					AppContentDBInfo.TABLE_NAME,
					"network=?" +
					" AND " +
					"category=?",
					new String[]{mNetwork, mCategory});
		}
	}

	public static final class AppContentDBInfo implements KDBaseColumns{
		
		private AppContentDBInfo() {
		}

		public static final String TABLE_NAME = "appcontent";
		public static final SQLiteTable TABLE = new KDSQLiteTable(
				AppContentDBInfo.TABLE_NAME);
	
	}

}
