/*
 * Stores Status objects in the status_timeline table and reads them back, tying nearly every row
 * to this helper's network string and the ordinal of its StatusCategory. Writes build their row
 * through getContentValues, which stores the status JSON next to the id, update time, group id and
 * send status columns, and reads rebuild objects with Status.fromCursor. Most operations go
 * through the inherited query, update, insert and delete methods, while updateAll, deleteAll and
 * deleteMore open the writable database from MelvenixDbBuilder inside DatabaseUtils.DBLock. The
 * timeline readers keep one row per id by choosing the largest _id for each id, then sort by id or
 * by update time.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.Status;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.util.DebugTool;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class StatusDataHelper extends AbstractDataHelper<Status>{
	
	 /**
	  * Typed category whose ordinal is written to and matched against the category column, while
	  * the inherited string mCategory gets its name. Every method except the two loader getters
	  * calls ordinal() or equals on it, so it must be non-null before those are used.
	  */
	 private StatusCategory mCategory;
	 
	 
	 /**
	  * Takes the network from the shared HttpManager instance and copies the category name into
	  * the inherited field only when a category is given.
	  */
	 public StatusDataHelper(Context context, StatusCategory category) {
		 super(context, HttpManager.getInstance().getNetwork());
	        mCategory = category;
	        if(category != null && category.name()!= null) {
	        	super.mCategory = category.name();
	        }
	    }

	    /**
	     * Same as the other constructor but with the caller's network, so one instance reads and
	     * writes only that network's rows.
	     */
	    public StatusDataHelper(Context context, StatusCategory category, String network) {
	    	super(context, network);
	        mCategory = category;
	        if(category != null && category.name()!= null) {
	        	super.mCategory = category.name();
	        }
	    }
	
	/**
	 * Also passed as the URI to each CursorLoader and to the direct cursor queries further down.
	 */
	@Override
	protected Uri getContentUri() {
		return MelvenixProvider.STATUS_CONTENT_URI;
	}
	
	/**
     * 获取ContentValues对象
     *
     * @param status
     */
    private ContentValues getContentValues(Status status) {
        // Network and category come from this helper, not from the status, so one Status saved
        // through helpers for two categories gives two separate rows. getUpdateAt() must be
        // non-null. A null group id is stored as an empty string, so queryStatusesByGroupId("")
        // also finds statuses that had no group.
        ContentValues values = new ContentValues();
        values.put("id", status.getId());
        values.put(StatusDBInfo.UPDATE_TIME, status.getUpdateAt().getTime());
        values.put("network", this.mNetwork);
        values.put("category", mCategory.ordinal());
        values.put("json", status.toJson());
        values.put(StatusDBInfo.GROUP_ID, status.getGroupId()!=null?status.getGroupId():"");
        values.put(StatusDBInfo.SEND_STATUS, status.sendStatus);
        return values;
    }

    @Override
    public Status query(String id) {
    	// Only the first matching row is converted, and null is returned when there is none; the
    	// cursor is closed on both paths.
    	DebugTool.info("DB","query "+id);
        Status status=null;
        String selection = "network" + "=?"
                + " AND " + "category" + "=?"
        		+ " AND " + "id" + "= ?";
        String[] selectionArgs = new String[]{mNetwork, String.valueOf(mCategory.ordinal()), id};
        Cursor cursor = this.query(null, selection, selectionArgs, null);
        DebugTool.info("DB","query getCount == "+cursor.getCount());
        if (cursor != null && cursor.moveToFirst()) {
            status = Status.fromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return status;

    }
    
    /**
     * Returns every status in this network and category whose group_id equals id, as an empty list
     * rather than null when none match.
     */
    public List<Status> queryStatusesByGroupId(String id) {
    	List<Status> statuses = new ArrayList<Status>();
    	
        String selection = "network" + "=?"
                + " AND " + "category" + "=?"
        		+ " AND " + StatusDBInfo.GROUP_ID + "= ?";
        String[] selectionArgs = new String[]{mNetwork, String.valueOf(mCategory.ordinal()), id};
        Cursor cursor = this.query(null, selection, selectionArgs, null);
        DebugTool.info("DB","query getCount == "+cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
	        // The cursor starts before the first row, so moveToNext visits each row, including the
	        // first.
	        while (cursor.moveToNext()) {
	        	statuses.add(Status.fromCursor(cursor));
	        }
    	}
        if (cursor != null) {
            cursor.close();
        }
        return statuses;
    }

    @Override
    public void bulkInsert(List<Status> datas) {
    	DebugTool.info("DB","bulkInsert "+datas.size());
    	// Empty input returns before an array is built, so the inherited bulk insert is never
    	// called with zero rows.
    	if(datas.size()==0)return ;
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        ContentValues cv;
        for (Status d : datas) {
            cv = getContentValues(d);
            contentValues.add(cv);
        }
        // A presized array lets toArray fill it in place.
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        this.bulkInsert(contentValues.toArray(valueArray));
    }

    @Override
    public int update(Status data) {
    	// Overwrites all stored columns of the row with this network, category and id, and returns
    	// the number of rows changed; a status never stored in this category gives 0 and is not
    	// inserted.
    	DebugTool.info("DB","update "+data.id);
        ContentValues values = getContentValues(data);
        String selection = "network" + "=?"
                + " AND " + "category" + "=?"
        		+ " AND " + "id" + "= ?";
        String[] selectionArgs = new String[]{mNetwork, String.valueOf(mCategory.ordinal()), data.id};
        return this.update(values, selection, selectionArgs);
    }
    
    public int delete(Status status) {
    	DebugTool.info("DB","Delete"+status.id);
        // The selection names only the id column, with no network or category condition, unlike
        // update and query.
        String selection = "id" + "=?";
        String[] selectionArgs = new String[]{status.id};
        return this.delete(selection, selectionArgs);
    }
    
    /**
     * Same id-only delete as delete(Status), for callers that hold just the id.
     */
    public int deleteById(String sid) {
        String selection = "id" + "=?";
        String[] selectionArgs = new String[]{sid};
        return this.delete(selection, selectionArgs);
    }
    
    /**
     * 更新所有微博属性，包括附加属性
     */
    public void updateAll(List<Status> statuses) {
    	// Each status is updated in its own call while DBLock is held, writing straight to the
    	// table rather than through the content URI. No transaction is opened, so a failure
    	// partway leaves earlier statuses updated, and statuses with no stored row are skipped,
    	// not inserted.
    	DebugTool.info("DB","updateAll "+statuses.size());
    	synchronized (DatabaseUtils.DBLock) {
	        MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
	        SQLiteDatabase db = mDBHelper.getWritableDatabase();
	        
	        // Computed once, outside the loop.
	        String categoryString = String.valueOf(mCategory.ordinal());
	        for (Status s : statuses) {
	        	ContentValues values = getContentValues(s);
            String selection = "network" + "=?"
                    + " AND " + "category" + "=?"
            		+ " AND " + "id" + "= ?";
            String[] selectionArgs = new String[]{mNetwork, categoryString, s.id};
            // Both branches run the same update; the first sends it through the instrumentation
            // wrapper.
            if(db instanceof SQLiteDatabase){
    	    	NBSSQLiteInstrumentation.update(db, StatusDBInfo.TABLE_NAME, values, selection, selectionArgs);
    	    }else{
    	    	db.update(StatusDBInfo.TABLE_NAME, values, selection, selectionArgs);
    	    }
	        }
        }
    }

    @Override
    public int deleteAll() {
    	// Removes every row for this network and category and returns the count; rows of other
    	// categories or networks stay.
    	DebugTool.info("DB","deleteAll ");
    	synchronized (DatabaseUtils.DBLock) {
	        MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
	        SQLiteDatabase db = mDBHelper.getWritableDatabase();
	        
	        String selection = "network" + "=?"
	                + " AND " + "category" + "=?";
	        String[] selectionArgs = new String[]{mNetwork, String.valueOf(mCategory.ordinal())};
	        if(db instanceof SQLiteDatabase){
	        	return NBSSQLiteInstrumentation.delete(db, StatusDBInfo.TABLE_NAME, selection, selectionArgs);
	        }
	        return db.delete(StatusDBInfo.TABLE_NAME, selection, selectionArgs);
    	}
    }
    
    public String insertStatusToGetId(Status s) {
    	// Null input returns null without touching the database.
    	if(s == null) 
    		return null;
    	// A status already stored under its id keeps that id and is not written again.
    	Status cached = query(s.id);
    	if(cached != null) {
    		return cached.id;
    	} else {
    		// Example: a current top id of "987" gives "9871", and with no rows the "0" default
    		// gives "01".
    		s.id = getTopestStatusId()+"1"; // ensure that not override topestId
    		ContentValues values = getContentValues(s);
    		insert(values);
    		return s.id;
    	}
    }
    
    /**
     * Reads the id of the first row in this network and category ordered by id descending, or "0"
     * when there are none.
     */
    private String getTopestStatusId() {
    	String selection = "network" + "=?"
                + " AND " + "category" + "=?";
        String[] selectionArgs = new String[]{mNetwork, String.valueOf(mCategory.ordinal())};
        String orderby = "id" + " DESC";
        String topestStatusId = "0";
        Cursor cursor = this.query(null, selection, selectionArgs, orderby);
        if (cursor != null && cursor.moveToFirst()) {
            topestStatusId = cursor.getString(cursor.getColumnIndex("id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return topestStatusId;
    }
    
    /**
     * Matches the old id and category only, with no network condition. The values carry s's own
     * id, so passing an old id with a changed s.id renames the stored row.
     */
    public int updateStatusById(String id, Status s) {
    	ContentValues values = getContentValues(s);
    	String selection = "id" + "=?"
            + " AND " + "category" + "=?";
        String[] selectionArgs = new String[]{id, String.valueOf(mCategory.ordinal())};
        return this.update(values, selection, selectionArgs);
    }
    
    /**
     * Writes only send_status and leaves the JSON and other columns as they were; it matches by id
     * and category, not network.
     */
    public int updateSendStatusById(String id, int status) {
		ContentValues values = new ContentValues();
        values.put(StatusDBInfo.SEND_STATUS, status);
    	String selection = "id" + "=?"
            + " AND " + "category" + "=?";
        String[] selectionArgs = new String[]{id, String.valueOf(mCategory.ordinal())};
        return this.update(values, selection, selectionArgs);
    }
    
    @Override
    public int deleteMore(int count) {
        // Keeps the newest count rows by id in this network and category and deletes older ones.
        // Example: ids 10, 9, 8, 7, 6 with count 3 read 10, 9, 8, so the cutoff is 8 and rows 7
        // and 6 are deleted, returning 2. A count below 1, or fewer rows than count, returns 0.
        int deleted = 0;
    	DebugTool.info("DB","deleteMore count = "+count);
        if (count >= 1) {
	        String cutoffId = null;String sql = "select id,network,category from " + StatusDBInfo.TABLE_NAME +
	                " where " + "network" + "=?"
	                + " AND " + "category" + "=?"
	                + " order by ID DESC"
	                + " limit " + count;
	        // Holding the lock across the read and the delete keeps other code that uses DBLock
	        // from writing between choosing the cutoff and deleting.
	        synchronized (DatabaseUtils.DBLock) {
		        MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
		        SQLiteDatabase db = mDBHelper.getWritableDatabase();
		        
		        String[] selectionArgs = new String[]{mNetwork, String.valueOf(mCategory.ordinal())};
		        Cursor cursor;
		        if(db instanceof SQLiteDatabase){
			    	cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			    }else{
			    	 cursor = db.rawQuery(sql, selectionArgs);
			    }
		        // If fewer than count rows exist, cutoffId stays null and nothing is deleted.
		        if (cursor != null && cursor.getCount() == count && cursor.moveToLast()) {
		            // The last row of the descending page is the oldest one kept.
		            cutoffId = cursor.getString(0);
		        }
		        cursor.close();
		        if (cutoffId != null) {
		            String selection = "network" + "=?"
		                    + " AND " + "category" + "=?"
		                    + " AND " + "id" + "<?";
		            // Strict less-than keeps the cutoff row itself.
		            selectionArgs = new String[]{mNetwork, String.valueOf(mCategory.ordinal()), cutoffId};
		            if(db instanceof SQLiteDatabase){
				    	return NBSSQLiteInstrumentation.delete(db, StatusDBInfo.TABLE_NAME, selection, selectionArgs);
				    }
		            return db.delete(StatusDBInfo.TABLE_NAME, selection, selectionArgs);
		        }
	        }
        }
        return deleted;
    }
    
    /**
     *根据数据库cursor获取数据列表
     */
    @Override
    public android.support.v4.content.CursorLoader getCursorLoader() {
    	// The subquery keeps only the row with the highest _id for each id, so a status inserted
    	// more than once shows up once, as its latest copy. The subquery has its own two
    	// placeholders, so network and category appear twice in the argument array. The hot
    	// timeline keeps the provider's order, while other categories sort by id descending. A
    	// null category returns null.
    	DebugTool.info("DB", "getCursorLoader");
        
        String add_selection = " and _id in ( select max(_id) from "+StatusDBInfo.TABLE_NAME +" where "+ "network" + "=?"
                + " AND " + "category" + "=?"+" group by id )";
    	if(mCategory == null){
    		return null;
    	}else if(mCategory.equals(StatusCategory.hotsTimeline)){
    		return new android.support.v4.content.CursorLoader(getContext(),getContentUri(), null, 
                    "network" + "=?"
                            + " AND " + "category" + "=?" + add_selection,
                    new String[]{mNetwork, String.valueOf(mCategory.ordinal()),mNetwork, String.valueOf(mCategory.ordinal())}, null);
    	}
    	else{
	        return new android.support.v4.content.CursorLoader(getContext(),getContentUri(), null, 
	                "network" + "=?"
	                        + " AND " + "category" + "=?" + add_selection,
	                new String[]{mNetwork, String.valueOf(mCategory.ordinal()),mNetwork, String.valueOf(mCategory.ordinal())}, "id" + " DESC");
    	}
    }

    /**
     * Same filter as getCursorLoader, but categories other than the hot timeline sort by
     * update_time descending, so the most recently updated entries come first.
     */
    public android.support.v4.content.CursorLoader getWeixinCursorLoader() {
    	DebugTool.info("DB", "getCursorLoader");
        
        String add_selection = " and _id in ( select max(_id) from "+StatusDBInfo.TABLE_NAME +" where "+ "network" + "=?"
                + " AND " + "category" + "=?"+" group by id )";
    	if(mCategory == null){
    		return null;
    	}else if(mCategory.equals(StatusCategory.hotsTimeline)){
    		return new android.support.v4.content.CursorLoader(getContext(),getContentUri(), null, 
                    "network" + "=?"
                            + " AND " + "category" + "=?" + add_selection,
                    new String[]{mNetwork, String.valueOf(mCategory.ordinal()),mNetwork, String.valueOf(mCategory.ordinal())}, null);
    	}
    	else{
	        return new android.support.v4.content.CursorLoader(getContext(),getContentUri(), null, 
	                "network" + "=?"
	                        + " AND " + "category" + "=?" + add_selection,
	                new String[]{mNetwork, String.valueOf(mCategory.ordinal()),mNetwork, String.valueOf(mCategory.ordinal())}, StatusDBInfo.UPDATE_TIME + " DESC");
    	}
    }
    /**
     * Synchronous form of getWeixinCursorLoader with the same filter and update-time order; the
     * caller must close the cursor. Unlike the loader, it has no null check on mCategory.
     */
    public Cursor getWeixinCursor() {
        DebugTool.info("DB", "getCursor");
        	
        String add_selection = " and _id in ( select max(_id) from "+StatusDBInfo.TABLE_NAME +" where "+ "network" + "=?"
                + " AND " + "category" + "=?"+" group by id )";
        if(mCategory.equals(StatusCategory.hotsTimeline)){
        	return  this.query(getContentUri(), null, 
	                    "network" + "=?"
	                            + " AND " + "category" + "=?" + add_selection,
	                    new String[]{mNetwork, String.valueOf(mCategory.ordinal()),mNetwork, String.valueOf(mCategory.ordinal())}, null);
        }else{
	        return  this.query(getContentUri(), null, 
	                "network" + "=?"
	                        + " AND " + "category" + "=?"+ add_selection,
	                new String[]{mNetwork, String.valueOf(mCategory.ordinal()),mNetwork, String.valueOf(mCategory.ordinal())}, StatusDBInfo.UPDATE_TIME + " DESC");
        }
        
    }
    /**
     * Synchronous form of getCursorLoader, with the same deduplication and id ordering, for
     * getListStatus; the caller must close the cursor.
     */
    public Cursor getCursor() {
        DebugTool.info("DB", "getCursor");
        	
        String add_selection = " and _id in ( select max(_id) from "+StatusDBInfo.TABLE_NAME +" where "+ "network" + "=?"
                + " AND " + "category" + "=?"+" group by id )";
        if(mCategory.equals(StatusCategory.hotsTimeline)){
        	return  this.query(getContentUri(), null, 
        			"network" + "=?"
                            + " AND " + "category" + "=?" + add_selection,
                    new String[]{mNetwork, String.valueOf(mCategory.ordinal()),mNetwork, String.valueOf(mCategory.ordinal())}, null);
        }else{
	        return  this.query(getContentUri(), null, 
	        		"network" + "=?"
	                        + " AND " + "category" + "=?"+ add_selection,
	                new String[]{mNetwork, String.valueOf(mCategory.ordinal()),mNetwork, String.valueOf(mCategory.ordinal())},
	                "id" + " DESC");
        }
        
    }
    
    /**
     * Converts rows from the first one while the position is below pageSize, so pageSize 20 over
     * 35 rows reads positions 0 to 19. Returns null, not an empty list, when the query finds no
     * rows, and drops rows that fromCursor turns into null, so fewer than pageSize items can come
     * back even when more rows exist.
     */
    public List<Status> getListStatus(int pageSize) {
        DebugTool.info("DB", "getListStatus pageSize = "+pageSize);
        Status s;
        List<Status> statuses = null;
        Cursor cursor = this.getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            statuses = new ArrayList<Status>();
            cursor.moveToFirst();
            // The cursor position counts rows read, including dropped ones, so it bounds the page
            // by rows, not by items added.
            while (!cursor.isAfterLast() && cursor.getPosition() < pageSize) {
                s = Status.fromCursor(cursor);
                if (s != null) {
                    statuses.add(s);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return statuses;
    }

    /**
     * Same paging as getListStatus, over getWeixinCursor's update-time order.
     */
    public List<Status> getWeixinListStatus(int pageSize) {
        DebugTool.info("DB", "getListStatus pageSize = "+pageSize);
        Status s;
        List<Status> statuses = null;
        Cursor cursor = this.getWeixinCursor();
        if (cursor != null && cursor.moveToFirst()) {
            statuses = new ArrayList<Status>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast() && cursor.getPosition() < pageSize) {
                s = Status.fromCursor(cursor);
                if (s != null) {
                    statuses.add(s);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return statuses;
    }
    /**
     * Holds the table name and the group_id, send_status and update_time columns; the id, network,
     * category, json and _id names used above are written as string literals in the queries.
     */
    public static final class StatusDBInfo implements KDBaseColumns {

        public static final String TABLE_NAME = "status_timeline";
        public static final String GROUP_ID = "group_id";
        public static final String SEND_STATUS = "send_status";
        public static final String UPDATE_TIME = "update_time";
        // Create the columns that make up the table
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(GROUP_ID, Column.DataType.TEXT)
                .addColumn(SEND_STATUS, Column.DataType.INTEGER)
                .addColumn(UPDATE_TIME, Column.DataType.INTEGER);

        private StatusDBInfo() {
        }
    }

	@Override
	public int deleteItem(Status t) {
		String selection = "id" + "=?";
        String[] selectionArgs = new String[]{t.getId()};
        return this.delete(selection, selectionArgs);
        
	}
}
