/*
 * Stores VoteItem objects in the "vote_item" table. Each row holds the item's own id in
 * vote_item_id and its vote's id in the id column. Single-item lookups and updates key on
 * vote_item_id, while queryAll collects every item of one vote through the id column.
 * updateVoteItemDetail upserts a whole list and is the path VoteDaoHelper uses to save a vote's
 * items.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.BaseDBOpenHelper;
import com.norlavex.client.db.base.BaseDao;
import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.VoteItem;

import java.util.ArrayList;
import java.util.List;

public class VoteItemDaoHelper extends BaseDao<VoteItem> {

	public VoteItemDaoHelper(String category) {
		super(category, RuntimeConfig.getNetwork());
	}

	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}

	/**
	 * The vote id has to be passed in because it is written to the row alongside the item's own
	 * data.
	 */
	private ContentValues getContentValues(VoteItem item,String voteId) {
		ContentValues values = new ContentValues();
		values.put("network", mNetwork);
		values.put("category", mCategory);
		values.put("json", item.toJson());
		// the id column holds the owning vote's id
		values.put("id", voteId);
		values.put(VoteItemDBInfo.VOTE_ITEM_ID, item.getId());
		values.put(VoteItemDBInfo.VOTE_STATUS,"");
		return values;
	}

	@Override
	public VoteItem query(String id) {
		// The id argument is an item id and is matched against vote_item_id, not the id column.
		Cursor cursor = query(VoteItemDBInfo.TABLE_NAME, null, "network=? AND category=? AND " + VoteItemDBInfo.VOTE_ITEM_ID + "=?", new String[] { mNetwork, mCategory, id }, null);
		VoteItem item = null;
		if (null != cursor && cursor.moveToFirst()) {
			item = VoteItem.fromCursor(cursor);
		}
		if (null != cursor) {
			cursor.close();
		}
		return item;
	}


	@Override
	public void bulkInsert(List<VoteItem> items) {
		
	}
	
	/**
	 * Here the id column is matched, so every item saved under that vote id is returned, as an
	 * empty list if there are none.
	 */
	public List<VoteItem> queryAll(String voteId){
		List<VoteItem> list = new ArrayList<VoteItem>();
		Cursor cursor = query(VoteItemDBInfo.TABLE_NAME, null, "network=? AND category=? AND id=?", new String[] { mNetwork, mCategory,voteId}, null);
		 if(null != cursor && cursor.getCount() >0) {
	            while (cursor.moveToNext()) {
	            	VoteItem voteItem = VoteItem.fromCursor(cursor);
	                list.add(voteItem);
	            }
	        }
	        if (null != cursor) {
	            cursor.close();
	        }
	        return list;
	}
	
	/**
	 * Inserts one item row tied to voteId without checking whether it is already stored.
	 */
	public void bulkInsert(VoteItem voteItem,String voteId) {
		ContentValues values = getContentValues(voteItem,voteId);
		insert(VoteItemDBInfo.TABLE_NAME, values);
	}

	@Override
	public int deleteAll(){
		return 0;
	}

	public void update(VoteItem voteItem,String voteId) {
		ContentValues values = getContentValues(voteItem,voteId);
		// Rows are found by item id. The rewrite also sets the id column to the given voteId.
		update(VoteItemDBInfo.TABLE_NAME,values,"network=? AND category=? AND " + VoteItemDBInfo.VOTE_ITEM_ID+"=?", new String[] {mNetwork, mCategory, voteItem.getId()});
	}

	public final static class VoteItemDBInfo implements KDBaseColumns {
		private VoteItemDBInfo() {

		}
		
		public static final String TABLE_NAME = "vote_item";
		
		public static final String VOTE_ID = "vote_id";
		
		public static final String VOTE_ITEM_ID = "vote_item_id";
		
		public static final String VOTE_STATUS = "status";

		/**
		 * Declares the three extra TEXT columns. vote_item_id and status are the keys that
		 * getContentValues writes.
		 */
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
		.addColumn(VOTE_ID, Column.DataType.TEXT)
		.addColumn(VOTE_ITEM_ID, Column.DataType.TEXT)
		.addColumn(VOTE_STATUS, Column.DataType.TEXT);
	}

	/**
	 * A null or empty list does nothing. Otherwise each item is looked up by its item id, one
	 * query per item. For example, with item A already stored and item B new, A is updated and B
	 * is inserted, and both rows end up with this voteId.
	 */
	public void updateVoteItemDetail(List<VoteItem> voteItemList,String voteId) {
		if(voteItemList!=null && voteItemList.size()>0){
			for(int i=0;i<voteItemList.size();i++){
				VoteItem voteItem=query(voteItemList.get(i).getId());
				if(voteItem==null){
					bulkInsert(voteItemList.get(i),voteId);
				}else{
					update(voteItemList.get(i),voteId);
				}
			}
		}
	}
}
