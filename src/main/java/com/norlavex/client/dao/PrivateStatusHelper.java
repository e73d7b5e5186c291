/*
 * Stores PrivateStatus objects in the "private_status" table through AbstractDataHelper and
 * MelvenixProvider.PRIVATE_STATUS_CONTENT_URI. Each row holds the message id, the current network,
 * the JSON, a sort time taken from the last reply or reference time, the status id and an unread
 * count. Lookups, the unread total and the cursor loader are scoped to the network. update and
 * both deleteItem overloads match on an id alone. deleteAll uses the writable database directly
 * under DatabaseUtils.DBLock.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.AbstractDataHelper;
import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.PrivateStatus;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrivateStatusHelper extends AbstractDataHelper<PrivateStatus> {

	public PrivateStatusHelper(Context context, String network) {
		// The network argument is ignored; mNetwork is taken from RuntimeConfig.getNetwork().
		super(context, RuntimeConfig.getNetwork());
	}

	@Override
	protected Uri getContentUri() {
		return MelvenixProvider.PRIVATE_STATUS_CONTENT_URI;
	}

	private ContentValues getContentValues(PrivateStatus msg) {
		String create_time = null;
		// The last reply time is preferred as the sort time; only when it is empty is the
		// reference time used instead.
		if (!VerifyTools.isEmpty(msg.getLastReplyTime())) {
			// The chosen time is turned into epoch milliseconds by Date.getTime and stored as a
			// string in create_time.
			create_time = String.valueOf(new Date(msg.getLastReplyTime()).getTime());
		} else {
			create_time = String.valueOf(new Date(msg.getRefTime()).getTime());
		}
		ContentValues cv = new ContentValues();
		cv.put("id", msg.getPrivateMessageId());
		cv.put("network", mNetwork);
		cv.put("category", "");
		cv.put("json", msg.toJson());
		cv.put(PrivateStatusDBInfo.CREATE_TIME, create_time);
		cv.put(PrivateStatusDBInfo.STATUS_ID, msg.getStatusId());
		// The unread count is kept outside the JSON so queryUnreadCount can read it directly from
		// the column.
		cv.put(PrivateStatusDBInfo.UNREAD_COUNT, msg.getUnreadCount());
		return cv;
	}

	@Override
	public PrivateStatus query(String id) {
		PrivateStatus msg = null;
		Cursor cursor = query(null, "network=? AND id= ?",
				new String[] { mNetwork, id }, null);
		// Returns null when no row with this id exists for the current network.
		if (cursor != null && cursor.moveToFirst()) {
			msg = PrivateStatus.fromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return msg;
	}

	@Override
	public void bulkInsert(List<PrivateStatus> messages) {
		ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
		for (PrivateStatus msg : messages) {
			ContentValues cv = getContentValues(msg);
			cvs.add(cv);
		}
		ContentValues[] cvsArray = new ContentValues[cvs.size()];
		bulkInsert(cvs.toArray(cvsArray));
	}

	@Override
	public int update(PrivateStatus msg) {
		ContentValues cv = getContentValues(msg);
		// Matches on the message id only, across networks, and returns the number of rows changed.
		return update(cv, "id=?", new String[] { msg.getPrivateMessageId() });
	}

	@Override
	public int deleteMore(int count) {
		// Does nothing and reports 0 rows removed.
		return 0;
	}

	@Override
	public int deleteItem(PrivateStatus data) {
		// Removes by private message id, in any network.
		return delete("id=?", new String[] { data.getPrivateMessageId() });
	}
	
	public int deleteItem(String privateStatusId) {
		// Removes by status_id rather than row id, so every row with that status id is deleted, in
		// any network.
		return delete(PrivateStatusDBInfo.STATUS_ID + "=?", new String[] { privateStatusId });
	}

	@Override
	public int deleteAll() {
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			String whereClause = "network=?";
			String[] whereArgs = { mNetwork };
			return NBSSQLiteInstrumentation.delete(db, PrivateStatusDBInfo.TABLE_NAME, whereClause, whereArgs);
		}
	}

	/**
	 * Sums unread_count over all rows of the current network; for example rows holding 3, 0 and 2
	 * give 5, and no rows give 0.
	 */
	public int queryUnreadCount() {
		int unreadCounts = 0;
		Cursor cursor = query(null, "network=?", new String[] { mNetwork }, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// The column index is the same for every row; it is looked up inside the loop only
				// for simplicity.
				int cursorIdx = cursor.getColumnIndex(PrivateStatusDBInfo.UNREAD_COUNT);
				int unreadCount = cursor.getInt(cursorIdx);
				unreadCounts += unreadCount;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return unreadCounts;
	}

	public static final class PrivateStatusDBInfo implements KDBaseColumns {

		public static final String TABLE_NAME = "private_status";

		public static final String CREATE_TIME = "create_time";

		public static final String STATUS_ID = "status_id";
		public static final String UNREAD_COUNT = "unread_count";

		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(CREATE_TIME, Column.DataType.INTEGER)
				.addColumn(STATUS_ID, Column.DataType.TEXT).addColumn(UNREAD_COUNT, Column.DataType.INTEGER);

		private PrivateStatusDBInfo() {}
	}

	@Override
	public CursorLoader getCursorLoader() {
		// Lists the current network's rows newest first by create_time, which holds the last reply
		// time whenever one was set.
		return new CursorLoader(getContext(), getContentUri(), null, "network=?",
				new String[] { mNetwork }, PrivateStatusDBInfo.CREATE_TIME + " DESC");
	}
	
	
}
