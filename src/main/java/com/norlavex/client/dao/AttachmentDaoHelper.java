/*
 * Records attachments the user has downloaded in the "attachments" table, scoped by network and
 * category like the other DAO helpers. Each row holds the attachment JSON under its file id, plus
 * timeline id, local name, source, download time and user id. saveDownloadAttachment inserts only
 * when no row exists for the file and timeline. saveOrUpdateAttachments inserts or rewrites that
 * row. updateFileDownloadStates changes just the local name. Reads rebuild objects with
 * Attachment.fromAttachmentCursor. Deletes take DatabaseUtils.DBLock, either for the whole scope
 * or for one user across all scopes.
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
import com.norlavex.client.domain.Attachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentDaoHelper extends BaseDao<Attachment>{

	public AttachmentDaoHelper(String category) {
		super(category, RuntimeConfig.getNetwork());
	}

	@Override
	public BaseDBOpenHelper getDBHelper() {
		return MelvenixDbBuilder.getDBHelper();
	}
	
	@Override
	public Attachment query(String id) {
		// This match uses only the file id, so when the file is stored under several timelines,
		// whichever row the cursor yields first is returned.
		Cursor cursor = query(
				AttachmentDBInfo.TABLE_NAME, 
				null, 
				"network=? AND " +
				"category=? AND " + 
				"id=?", 
				new String[] {mNetwork,mCategory,id}, 
				null);
		Attachment attachment = null;
		if (cursor != null && cursor.moveToFirst()) {
			attachment = Attachment.fromAttachmentCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return attachment;
	}
	
	public Attachment query(String id,String timelineId) {
		// The timeline id is the fourth argument, so a file saved from two timelines gives two
		// distinct rows.
		Cursor cursor = query(
				AttachmentDBInfo.TABLE_NAME, 
				null, 
				"network=? AND " +
				"category=? AND " + 
				"id=? AND "+
				AttachmentDBInfo.TIMELINE_ID+"=?", 
				new String[] {mNetwork,mCategory,id,timelineId}, 
				null);
		Attachment attachment = null;
		if (cursor != null && cursor.moveToFirst()) {
			attachment = Attachment.fromAttachmentCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return attachment;
	}
	
    public List<Attachment> queryAll() {
        List<Attachment> attachments = new ArrayList<Attachment>();
        Cursor cursor = query(
        		AttachmentDBInfo.TABLE_NAME, 
        		null, 
        		"network=? AND " +
        		"category=?", 
        		new String[] {mNetwork,mCategory},
        		null
        );
        // A null cursor gives an empty list. Otherwise every row in the scope is added, whatever
        // its user or timeline.
        if (cursor != null && cursor.getCount()>0) {
            while (cursor.moveToNext()) {
            	attachments.add(Attachment.fromAttachmentCursor(cursor));
            }
        }
        if (cursor != null) {
			cursor.close();
		}
        
        return attachments;
    }


	/**
	 * Writes nothing. Attachment rows only come from the save methods below, because they need
	 * timeline, name and source values a plain list lacks.
	 */
	@Override
	public void bulkInsert(List<Attachment> datas) {
		// ignore
	}

	public void saveDownloadAttachment(Attachment attachment,String timelineId,String realName,String comeFrom){
		// Fills in the user from RuntimeConfig's current user.
		saveDownloadAttachment(attachment, timelineId, realName, comeFrom, RuntimeConfig.getUser().getId());
	}
	/**
	 * 保存下载过的附件
	 */
	public void saveDownloadAttachment(Attachment attachment,String timelineId,String realName,String comeFrom,String user){
		// Nothing is written when a row for this file and timeline already exists. The existence
		// check ignores the user, but the inserted row includes it.
		Attachment att = query(attachment.getFileId(),timelineId);
		if (att == null) {
			ContentValues value = getContentValues(attachment,timelineId,realName,comeFrom,user);
			this.insert(AttachmentDBInfo.TABLE_NAME, value);
		}
	}
	
	private ContentValues getContentValues(Attachment attachment,String timelineId,String realName,String comeFrom,String user) {
		long now = System.currentTimeMillis();
		ContentValues value = new ContentValues();
		value.put("network", mNetwork);
		value.put("category", mCategory);
		value.put("json", attachment.toJson());
		value.put("id", attachment.getFileId());
		value.put(AttachmentDBInfo.TIMELINE_ID, timelineId);
		value.put(AttachmentDBInfo.REAL_NAME, realName);
		value.put(AttachmentDBInfo.COME_FROM, comeFrom);
		// Stored as the decimal text of System.currentTimeMillis(), because the column is declared
		// TEXT.
		value.put(AttachmentDBInfo.DOWNLOAD_TIME, now+"");
		value.put(AttachmentDBInfo.USER_ID, user);
		return value;
	}
	
	public void updateAttachment(String fileId,String realName){
		updateFileDownloadStates(fileId, realName);
	}
	
	/**
	 * The update of updateAttachment; true when a row changed. An empty real name marks the file
	 * as no longer on the device.
	 */
	public boolean updateFileDownloadStates(String fileId,String realName){
		ContentValues values = new ContentValues();
		values.put(AttachmentDBInfo.REAL_NAME, realName);
		// The condition leaves out the timeline, so every row of this file in the scope gets the
		// new name.
		String where = "network=? AND " +
				"category=? AND " + 
				"id=?";
		String[] whereArgs = {mNetwork,mCategory,fileId};
		return this.update(AttachmentDBInfo.TABLE_NAME, values, where, whereArgs) > 0;
	}

	/**
	 * Stores a downloaded attachment for the current user: inserts its row for this file and
	 * timeline, or rewrites that row (path, source, download time) when it exists. Returns the
	 * info, or null when the insert failed.
	 */
	public com.norlavex.client.domain.AttachmentDBInfo saveOrUpdateAttachments(com.norlavex.client.domain.AttachmentDBInfo info){
		ContentValues value = getContentValues(info.getAttachment(), info.getTimelineId(),
				info.getFilepath(), info.getComefrom(), RuntimeConfig.getUser().getId());
		// The existence check uses info.getFileId(), while the row's id column is filled from
		// info.getAttachment().getFileId().
		if (query(info.getFileId(), info.getTimelineId()) == null) {
			if (this.insert(AttachmentDBInfo.TABLE_NAME, value) == -1) {
				return null;
			}
		} else {
			String where = "network=? AND " +
					"category=? AND " + 
					"id=? AND "+
					AttachmentDBInfo.TIMELINE_ID+"=?";
			String[] whereArgs = {mNetwork,mCategory,info.getFileId(),info.getTimelineId()};
			// Rewrites every column built above, including JSON, user and download time. The
			// update's row count is not checked, so info is returned either way.
			this.update(AttachmentDBInfo.TABLE_NAME, value, where, whereArgs);
		}
		return info;
	}
	
	@Override
	public int deleteAll() {
		
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			return db.delete(
					AttachmentDBInfo.TABLE_NAME,
					"network=?" +
					" AND " +
					"category=?",
					new String[]{mNetwork, mCategory});
		}
	}
	
	public int deleteAllByUser(String userId){
		
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// The condition names only the user, so this removes that user's rows in every network
			// and category.
			return db.delete(
					AttachmentDBInfo.TABLE_NAME,
					AttachmentDBInfo.USER_ID + "=?",
					new String[]{userId});
		}
	}

	public static final class AttachmentDBInfo implements KDBaseColumns{
		
		private AttachmentDBInfo() {
			// Throwing here stops instantiation even through reflection. The class only holds
			// constants.
			throw new UnsupportedOperationException("Can not init the class.");
		}

		public static final String TABLE_NAME = "attachments";
		public static final String TIMELINE_ID = "timelineId";
		public static final String USER_ID = "user";
		public static final String REAL_NAME = "realName";
		public static final String COME_FROM = "comeFrom";
		public static final String DOWNLOAD_TIME = "downloadTime";
		/**
		 * Declares the five extra TEXT columns this helper writes.
		 */
		public static final SQLiteTable TABLE = new KDSQLiteTable(
				AttachmentDBInfo.TABLE_NAME).addColumn(
						AttachmentDBInfo.TIMELINE_ID, Column.DataType.TEXT)
				.addColumn(AttachmentDBInfo.USER_ID, Column.DataType.TEXT)
				.addColumn(AttachmentDBInfo.REAL_NAME, Column.DataType.TEXT)
				.addColumn(AttachmentDBInfo.COME_FROM, Column.DataType.TEXT)
				.addColumn(AttachmentDBInfo.DOWNLOAD_TIME, Column.DataType.TEXT);
	}

}
