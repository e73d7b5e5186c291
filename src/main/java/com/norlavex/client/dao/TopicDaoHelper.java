/*
 * Stores Topic objects in the "topics" SQLite table, one row per topic, holding the topic's JSON
 * along with its group id, isAttented flag and name copied into their own columns so rows can be
 * filtered on them. Every read, update and delete is limited to the helper's network and category,
 * so helpers built with different categories keep separate rows. Reads and inserts go through the
 * query, insert and bulkInsert methods inherited from BaseDao, and rows are rebuilt with
 * Topic.fromCursor. Updates and deletes instead open the writable database from MelvenixDbBuilder
 * themselves while holding DatabaseUtils.DBLock. TopicDBInfo names the table and the extra
 * columns.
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
import com.norlavex.client.domain.Topic;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class TopicDaoHelper extends BaseDao<Topic> {

	/**
	 * The network is read from RuntimeConfig once, when the helper is constructed, and this
	 * instance keeps using it afterwards.
	 */
	public TopicDaoHelper(String category) {
		super(category, RuntimeConfig.getNetwork());
	}

	/**
	 * Lets a caller choose the network explicitly instead of taking the one from RuntimeConfig.
	 */
	public TopicDaoHelper(String category, String network) {
		super(category, network);
	}

	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}

	/**
	 * Builds the full row for one topic, and every write path uses it. The keys must match the
	 * column names in TopicDBInfo. The isAttented value is stored as its String.valueOf text,
	 * because the column is declared as TEXT.
	 */
	private ContentValues getContentValues(Topic item) {
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("network", mNetwork);
		values.put("category", mCategory);
		values.put("json", item.toJson());
		values.put(TopicDBInfo.GROUP_ID,item.getGroupId());
		values.put(TopicDBInfo.IS_ATTENTED, String.valueOf(item.isAttented()));
		values.put(TopicDBInfo.TOPIC_NAME,item.getName());
		return values;
	}

	@Override
	public Topic query(String topicId) {
		// Returns the first row that matches network, category and id, or null when no row
		// matches. The cursor is closed whether or not a row was found.
		Cursor cursor = query(TopicDBInfo.TABLE_NAME, null, "network=? AND category=? AND id= ?", new String[] { mNetwork, mCategory, topicId }, null);
		Topic item = null;
		if (null != cursor && cursor.moveToFirst()) {
			item = Topic.fromCursor(cursor);
		}
		if (null != cursor) {
			cursor.close();
		}
		return item;
	}
	
	public List<Topic> queryAll(){
		List<Topic> list = new ArrayList<Topic>();
		Cursor cursor = query(TopicDBInfo.TABLE_NAME, null, "network=? AND category=?", new String[] { mNetwork, mCategory }, null);
		 // A null or empty cursor produces an empty list, never null. A new cursor starts before
		 // the first row, so moveToNext visits every row, the first included.
		 if(null != cursor && cursor.getCount() >0) {
	            while (cursor.moveToNext()) {
	            	Topic topic = Topic.fromCursor(cursor);
	                list.add(topic);
	            }
	        }
	        if (null != cursor) {
	            cursor.close();
	        }
	        return list;
	}
	
	public List<Topic> queryAllByGroupId(String groupId){
		List<Topic> list = new ArrayList<Topic>();
		// Same loop as queryAll, but rows are narrowed to a single group id.
		Cursor cursor = query(TopicDBInfo.TABLE_NAME, null, "network=? AND category=? AND "+TopicDBInfo.GROUP_ID+"=?", new String[] { mNetwork, mCategory,groupId}, null);
		 if(null != cursor && cursor.getCount() >0){
	            while (cursor.moveToNext()) {
	            	Topic topic = Topic.fromCursor(cursor);
	                list.add(topic);
	            }
	        }
	        if (null != cursor) {
	            cursor.close();
	        }
	        return list;
	}
	
	public Topic queryByName(String topicName){
		// The name must match exactly. If several stored topics share a name, only the first row
		// the cursor returns is used.
		Cursor cursor = query(TopicDBInfo.TABLE_NAME, null, "network=? AND category=? AND "+TopicDBInfo.TOPIC_NAME+"= ?", new String[] { mNetwork, mCategory,topicName}, null);
		Topic item = null;
		if (null != cursor && cursor.moveToFirst()) {
			item = Topic.fromCursor(cursor);
		}
		if (null != cursor) {
			cursor.close();
		}
		return item;
	}
	
	/**
	 * Writes a new row without first checking whether this id is already stored. Use update for a
	 * topic that already has a row.
	 */
	public void insert(Topic topic){
		ContentValues values = getContentValues(topic);
		insert(TopicDBInfo.TABLE_NAME, values);
	}
	
	public int update(Topic topic){
		// Returns the number of rows changed, so 0 means no row exists for this id under this
		// network and category. The id is passed through String.valueOf because selection
		// arguments must be strings.
		synchronized (DatabaseUtils.DBLock) {
			ContentValues values = getContentValues(topic);
			MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			return NBSSQLiteInstrumentation.update(db,TopicDBInfo.TABLE_NAME, values,"network=? AND category=? AND id=?", new String[] { mNetwork, mCategory,String.valueOf(topic.getId())});
		}
	}

	@Override
	public void bulkInsert(List<Topic> items) {
		List<ContentValues> valueList = new ArrayList<ContentValues>();
		for (Topic item : items) {
			ContentValues values = getContentValues(item);
			valueList.add(values);
		}
		// The array is sized to the list, so toArray fills it and returns that same array to the
		// base bulkInsert.
		ContentValues[] valueArray = new ContentValues[valueList.size()];
		bulkInsert(TopicDBInfo.TABLE_NAME, valueList.toArray(valueArray));
	}

	
	@Override
	public int deleteAll(){
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			// Deletes only this helper's network and category. Rows stored under other categories
			// stay, and the return value is the number of rows removed.
			return NBSSQLiteInstrumentation.delete(db,TopicDBInfo.TABLE_NAME, "network=? AND category=?", new String[] { mNetwork, mCategory });
		}
	}
	
	public int deleteTopicById(String id){
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			// Returns 1 if the topic was stored under this network and category, and 0 otherwise.
			return NBSSQLiteInstrumentation.delete(db,TopicDBInfo.TABLE_NAME, "network=? AND category=? AND id=?", new String[] { mNetwork, mCategory,id});
		}
		
	}
	
	public int deleteAllByGroupId(String groupId){
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			// Removes every topic in one group, still limited to this network and category.
			return NBSSQLiteInstrumentation.delete(db,TopicDBInfo.TABLE_NAME, "network=? AND category=? AND "+TopicDBInfo.GROUP_ID+"=?", new String[] {mNetwork, mCategory,groupId});
		}
		
	}

	/**
	 * Holds the table name and the names of the extra columns. The private constructor keeps it
	 * from being instantiated.
	 */
	public final static class TopicDBInfo implements KDBaseColumns {

		private TopicDBInfo() {

		}

		public static final String TABLE_NAME = "topics";
		
		public static final String GROUP_ID = "groupid";
		public static final String IS_ATTENTED = "isattented";
		public static final String TOPIC_NAME = "topicname";
		

		/**
		 * Declares the three extra columns as TEXT on top of the base table. They are the same
		 * names that getContentValues writes and that the group and name queries filter on.
		 */
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(GROUP_ID, Column.DataType.TEXT).addColumn(IS_ATTENTED, Column.DataType.TEXT)
				.addColumn(TOPIC_NAME, Column.DataType.TEXT);
	}

}
