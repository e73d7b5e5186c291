/*
 * Stores Vote objects as JSON rows in the "vote" table, and their VoteItems through a
 * VoteItemDaoHelper that writes to "vote_item". saveVoteDetail writes the items first, then
 * updates or inserts the vote row depending on whether its id is already stored. getVoteByVoteId
 * reads the vote row and, if it is found, attaches the items stored under that vote id. Every vote
 * statement is limited to this helper's network and category.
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
import com.norlavex.client.domain.Vote;
import com.norlavex.client.domain.VoteItem;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

public class VoteDaoHelper extends BaseDao<Vote> {

	public VoteDaoHelper(String category) {
		super(category, RuntimeConfig.getNetwork());
	}

	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}

	private ContentValues getContentValues(Vote item) {
		ContentValues values = new ContentValues();
		values.put("network", mNetwork);
		values.put("category", mCategory);
		values.put("json", item.toJson());
		values.put("id", item.getId());
		return values;
	}

	@Override
	public Vote query(String id) {
		// Returns the first row matching network, category and id, or null.
		Cursor cursor = query(VoteDBInfo.TABLE_NAME, null, "network=? AND category=? AND id=?", new String[] { mNetwork, mCategory, id }, null);
		Vote item = null;
		if (null != cursor && cursor.moveToFirst()) {
			item = Vote.fromCursor(cursor);
		}
		if (null != cursor) {
			cursor.close();
		}
		return item;
	}


	@Override
	public void bulkInsert(List<Vote> items) {
		
	}
	
	/**
	 * Inserts one vote row without checking for an existing one. saveVoteDetail makes that check
	 * before calling it.
	 */
	public void bulkInsert(Vote vote) {
		ContentValues values = getContentValues(vote);
		insert(VoteDBInfo.TABLE_NAME, values);
	}

	public void update(Vote vote) {
		ContentValues values = getContentValues(vote);
		// Matches the vote by id within this network and category, and replaces its JSON.
		update(VoteDBInfo.TABLE_NAME,values,"network=? AND category=? AND id=?", new String[] {mNetwork, mCategory, vote.getId()});
	}
	
	@Override
	public int deleteAll(){
		return 0;
	}
	
	public int deleteById(String voteId){
		// Deletes only the vote row and returns the number of rows removed.
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper helper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			return NBSSQLiteInstrumentation.delete(db,VoteDBInfo.TABLE_NAME, "network=? AND category=? AND id=?", new String[] { mNetwork, mCategory,voteId});
		}
	}

	public final static class VoteDBInfo implements KDBaseColumns {
		private VoteDBInfo() {

		}
		public static final String TABLE_NAME = "vote";

		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME);
	}

	/**
	 * This item helper is built with its own category argument, not the one passed to this helper,
	 * so item rows are scoped by that category. Its network is read from RuntimeConfig when this
	 * object is created.
	 */
	VoteItemDaoHelper voteItemDaoHelper = new VoteItemDaoHelper("");

	/**
	 * Both branches write the vote's items before touching the vote row. Only the vote row's write
	 * differs: update when query finds the id, insert when it returns null.
	 */
	public void saveVoteDetail(Vote vote) {
		Vote vote_query = query(vote.getId());
		if(vote_query!=null){
			voteItemDaoHelper.updateVoteItemDetail(vote.voteItemList,vote.getId());
			update(vote);
		}else{
			voteItemDaoHelper.updateVoteItemDetail(vote.voteItemList,vote.getId());
			bulkInsert(vote);
		}
	}

	/**
	 * Returns null without reading any items when no vote row exists. Otherwise the vote's item
	 * list is replaced by the stored items, which may be an empty list.
	 */
	public Vote getVoteByVoteId(String voteId) {
		Vote vote = query(voteId);
		if(vote!=null){
			List<VoteItem> voteItems=voteItemDaoHelper.queryAll(voteId);
			vote.voteItemList = voteItems;
		}
		return vote;
	}


}
