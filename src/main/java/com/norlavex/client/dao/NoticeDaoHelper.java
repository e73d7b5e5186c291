/*
 * Stores Notice objects in the "notice" table through BaseDataHelper, which works against
 * MelvenixProvider.NOTICE_CONTENT_URI. Rows are tied to the current network and carry the notice
 * time in create_time. getCursorLoader uses that column to list notices newest first. update
 * matches on id alone. deleteAll bypasses the content URI and deletes straight from the writable
 * database under DatabaseUtils.DBLock.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.db.base.BaseDataHelper;
import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.Notice;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle database operation of notice table
 * 
 */
public class NoticeDaoHelper extends BaseDataHelper {

	public NoticeDaoHelper(Context context, String network) {
		// The network argument is ignored; RuntimeConfig.getNetwork() is passed instead, so
		// mNetwork always reflects the runtime setting at construction.
		super(context, RuntimeConfig.getNetwork());
	}

	@Override
	protected Uri getContentUri() {
		return MelvenixProvider.NOTICE_CONTENT_URI;
	}

	private ContentValues getContentValues(Notice notice) {
		ContentValues cv = new ContentValues();
		cv.put("id", notice.noticeId);
		cv.put("network", mNetwork);
		// Category is written as an empty string; every query in this class filters on network
		// instead.
		cv.put("category", "");
		cv.put("json", notice.toJson());
		// The notice time is copied into create_time so the loader can sort in SQL without reading
		// the JSON.
		cv.put(NoticeDBInfo.CREATE_TIME, notice.time);
		return cv;
	}

	public Notice query(String id) {
		Notice notice = null;
		Cursor cursor = query(null, "network=? AND id= ?",
				new String[] { mNetwork, id }, null);
		// Returns null when no notice with this id exists for the current network.
		if (cursor != null && cursor.moveToFirst()) {
			notice = Notice.fromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return notice;
	}

	public List<Notice> queryAll() {
		List<Notice> notices = new ArrayList<Notice>();
		Cursor cursor = query(null, "network=?", new String[] { mNetwork }, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Notice notice = Notice.fromCursor(cursor);
				notices.add(notice);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return notices;
	}

	public void bulkInsert(List<Notice> notices) {
		ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
		for (Notice notice : notices) {
			ContentValues cv = getContentValues(notice);
			cvs.add(cv);
		}
		ContentValues[] cvsArray = new ContentValues[cvs.size()];
		bulkInsert(cvs.toArray(cvsArray));
	}

	public void update(Notice notice) {
		ContentValues cv = getContentValues(notice);
		// The match is on id only, so a notice with this id stored under another network is
		// overwritten too.
		update(cv, "id=?", new String[] { notice.noticeId });
	}

	public int deleteAll() {
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			String whereClause = "network=?";
			String[] whereArgs = { mNetwork };
			// Deletes every notice of the current network and returns the row count.
			return NBSSQLiteInstrumentation.delete(db, NoticeDBInfo.TABLE_NAME, whereClause, whereArgs);
		}
	}

	public static final class NoticeDBInfo implements KDBaseColumns {

		public static final String TABLE_NAME = "notice";

		public static final String CREATE_TIME = "create_time";

		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME).addColumn(CREATE_TIME,
				Column.DataType.INTEGER);

		private NoticeDBInfo() {}
	}

	public CursorLoader getCursorLoader() {
		// The loader queries the content URI for the current network and orders by create_time
		// descending, so the newest notice comes first.
		return new CursorLoader(getContext(), getContentUri(), null, "network=?",
				new String[] { mNetwork }, NoticeDBInfo.CREATE_TIME + " DESC");
	}
}
