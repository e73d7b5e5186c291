/*
 * Caches one group's status timeline, storing each Status as JSON together with its update time
 * and send status, and putting its group ID in the category column. Reads filter on the network
 * and on the group ID given to the constructor. The cursor views keep only the row with the
 * highest _id for each status id, so the duplicate rows that bulkUpdate can create appear once.
 * Writes go through the inherited insert, update and delete helpers, or open the writable database
 * under DatabaseUtils.DBLock and route calls through NBSSQLiteInstrumentation. insertStatusToGetId
 * uses getTopestStatusId to assign IDs to statuses not yet cached.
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
import com.norlavex.client.domain.Status;
import com.norlavex.client.util.DebugTool;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class GroupStatusDataHelper extends AbstractDataHelper<Status> {
	private String mGroupId;

	public GroupStatusDataHelper(Context context, String groupId) {
		super(context, null, RuntimeConfig.getNetwork());
		mGroupId = groupId;
	}

	/**
	 * Rows take the status's own groupId as category while queries filter on mGroupId, so this
	 * helper finds a row only when the two match; updateAt must be non-null because its
	 * millisecond time fills updatetime.
	 */
	private ContentValues getContentValues(Status data) {
		ContentValues values = new ContentValues();
		values.put("id", data.getId());
		values.put("network", mNetwork);
		// category 存放群组ID
		values.put("category", data.groupId);
		// 更新时间
		values.put(GroupStatusDBInfo.UPATETIME, data.updateAt.getTime());
		// 发送状态
		values.put(GroupStatusDBInfo.SEND_STATUS, data.sendStatus);
		values.put("json", data.toJson());

		return values;

	}

	/**
	 * @category 根据ID获取对应的微薄数据
	 * @return Status
	 */
	@Override
	public Status query(String statusId) {
		// Returns the first row of this group with the given id, or null; when two rows share the
		// id, this query does not fix which one comes first.
		Status status = null;
		Cursor cs = query(null, "network" + "=? AND " + "category" + "=? AND " + "id" + "= ?",
				new String[] { mNetwork, mGroupId, statusId }, null);
		if (cs != null) {
			if (cs.moveToFirst()) {
				status = Status.fromCursor(cs);
			}
		}
		if (cs != null) {
			cs.close();
		}
		return status;
	}
	/**
	 * @category 根据ID获取所有对应记录
	 * @return Status List
	 */
	public List<Status> queryByStatusId(String statusId) {
		// Returns every row with this id; bulkUpdate uses the count to tell one cached row from a
		// pair.
		List<Status> listStatus = new ArrayList<Status>();
		Cursor cs = query(null, "network" + "=? AND " + "category" + "=? AND " + "id" + "= ?",
				new String[] { mNetwork, mGroupId, statusId }, null);
		if (cs != null) {
			if (cs.getCount() > 0) {
				while (cs.moveToNext()) {
					listStatus.add(Status.fromCursor(cs));
				}
			}
		}
		if (cs != null) {
			cs.close();
		}
		return listStatus;
	}

	@Override
	public void bulkInsert(List<Status> datas) {
		ArrayList<ContentValues> valueses = new ArrayList<ContentValues>();
		for (Status data : datas) {
			ContentValues values = getContentValues(data);
			valueses.add(values);
		}
		ContentValues[] valuesesArr = new ContentValues[valueses.size()];
		bulkInsert(valueses.toArray(valuesesArr));
	}
	/**
	 * Decides each status by how many cached rows share its id: one NORMAL row is updated in place
	 * with its comment read flag cleared; one SENT_OK row gets a second NORMAL row inserted beside
	 * it; two rows are updated; none gives a new NORMAL row. Any other count or send status leaves
	 * the status unwritten, and every insert is made in one batch at the end.
	 */
	public void bulkUpdate(List<Status> datas) {
		ArrayList<ContentValues> valueses = new ArrayList<ContentValues>();
		ContentValues values; 
		for (Status data : datas) {
			List<Status> listStatus = queryByStatusId(data.getId());
			if(1 ==listStatus.size()){
				Status status = listStatus.get(0);
				if(status.sendStatus == Status.SEND_STATUS_NORMAL){
					data.updateCommentIsRead(false);
					update(data);
				}else if(status.sendStatus == Status.SEND_STATUS_SENT_OK){
					data.sendStatus = Status.SEND_STATUS_NORMAL;
					values = getContentValues(data);
					valueses.add(values);
				}
				
			}else if(2 ==listStatus.size()){
				// update matches on id alone, so both rows receive the same values, including this
				// status's send status.
				data.updateCommentIsRead(false);
				update(data);
			}else if(listStatus.size() ==0){
				data.sendStatus = Status.SEND_STATUS_NORMAL;
				values = getContentValues(data);
				valueses.add(values);
			}
		}
		ContentValues[] valuesesArr = new ContentValues[valueses.size()];
		bulkInsert(valueses.toArray(valuesesArr));
	}
	/**
	 * @category 插入一条微博
	 * @return statusId
	 */
	public String insertStatusToGetId(Status status) {

		// Returns null for a null status; otherwise it reuses the id of a row found by
		// groupStatusId, or builds an id by appending "1" to the newest row's id, so "57" gives
		// "571" and an empty group gives "01".
		if (status == null) {
			return null;
		}

		// 查看之前是否缓存过
		Status cached = query(status.groupStatusId);
		if (cached != null) {
			return cached.id;
		} else {
			status.id = getTopestStatusId() + "1";
			ContentValues values = getContentValues(status);
			insert(values);
			return status.id;
		}
	}

	/**
	 * Takes the id of the row with the largest updatetime in this group, or "0" when the group has
	 * none.
	 */
	private String getTopestStatusId() {
		String result = "0";
		Cursor cursor = query(null, "network" + "=? AND " + "category" + "=?", new String[] { mNetwork, mGroupId }, GroupStatusDBInfo.UPATETIME + " DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getString(cursor.getColumnIndex("id"));
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return result;
	}
	
	/**
	 * @category 根据ID更新整条微博
	 * @return
	 */
	public int updateStatusById(String statusId,Status status){
		// The where clause matches on id alone, without network or category.
		ContentValues values = getContentValues(status);
		return update(values, "id"+"=?", new String[] { statusId });
	}
	
	/**
	 * @category 根据ID更新发送状态
	 * @return
	 */
	public int updateSendStatusById(String statusId,int status){
		// Changes only send_status, matching on id alone like updateStatusById.
		ContentValues values = new ContentValues();
		values.put(GroupStatusDBInfo.SEND_STATUS, status);
		return update(values, "id"+"=?", new String[] { statusId });
	}

	@Override
	public int deleteAll() {
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper dbhelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			if (db instanceof SQLiteDatabase) {
				return NBSSQLiteInstrumentation.delete(db,
						GroupStatusDBInfo.TABLE_NAME,
						"network" + "=? AND " + "category" + "=?", new String[] { mNetwork, mGroupId });
			}else {
				return db.delete(GroupStatusDBInfo.TABLE_NAME, "network" + "=? AND " + "category" + "=?", new String[] { mNetwork, mGroupId });
			}
		}
	}

	/**
	 * 
	 * @Description: 获取群组时间线游标
	 */
	@Override
	public CursorLoader getCursorLoader() {
		// For each status id, the subquery keeps only the row with the highest _id in this network
		// and group; its two placeholders follow the outer two, so network and group are each
		// passed twice, and the newest update time comes first.
		String add_selection = " and _id in (select max(_id) from group_status_timeline where " + "network" + "=? AND " + "category" + "=? group by id)";
		return new CursorLoader(getContext(), getContentUri(), null, "network" + "=? AND " + "category" + "=?" + add_selection, new String[] { mNetwork, mGroupId, mNetwork, mGroupId }, GroupStatusDBInfo.UPATETIME + " DESC");

	}

	public Cursor getCursor() {
		DebugTool.info("DB",  "getCursor");
		String add_selection = " and _id in (select max(_id) from group_status_timeline where " + "network" + "=? AND " + "category" + "=? group by id)";
		// Same de-duplicated selection as getCursorLoader, ordered by id in descending order
		// instead of by update time.
		return query(getContentUri(), null, "network" + "=? AND " + "category" + "=?" + add_selection, new String[] { mNetwork, mGroupId, mNetwork, mGroupId }, "id" + " DESC");
	}

	/**
	 * 从数据库中获取Status
	 * 
	 * @return List<Status>
	 */
	public List<Status> getListStatus(int pageSize) {
		// Returns null, not an empty list, when there are no rows; it reads until the cursor
		// position reaches pageSize, so 30 rows with pageSize 20 give the first 20, and a null
		// Status is dropped but still uses up its position.
		Cursor cursor = null;
		List<Status> list = null;
		DebugTool.info("DB",  "getListStatus pageSize = " + pageSize);
		cursor = getCursor();
		if (cursor != null && cursor.moveToFirst()) {
			list = new ArrayList<Status>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast() && cursor.getPosition() < pageSize) {
				Status status = Status.fromCursor(cursor);
				if (status != null) {
					list.add(status);
				}
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	@Override
	protected Uri getContentUri() {
		return MelvenixProvider.GROUPSTATUS_CONTENT_URI;
	}


	/**
	 * 删除超过（不包含）limit之外的微薄总数
	 * 
	 * @param limit
	 */
	@Override
	public int deleteMore(int limit) {
		// Keeps the newest limit ids of this group and deletes older ones; a limit below 1 does
		// nothing and returns 0.
		int row = 0;
		if (limit >= 1) {
			String maxId = null;
			String sql = "select id,network,category from group_status_timeline where network=? AND category=? order by ID DESC limit " + limit;

			synchronized (DatabaseUtils.DBLock) {
				MelvenixDbBuilder.MelvenixDBHelper dbhelper = MelvenixDbBuilder.getDBHelper();
				SQLiteDatabase db = dbhelper.getWritableDatabase();
				Cursor cursor ;

				if (db instanceof SQLiteDatabase) {
					cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[] { mNetwork, mGroupId });
				}else {
					cursor = db.rawQuery(sql, new String[] { mNetwork, mGroupId });
				}
				if (cursor != null) {
					// A cutoff exists only when exactly limit rows come back: the last row holds
					// the smallest id kept, so limit 3 over ids 9, 8, 7, 5, 2 gives 7 and deletes
					// rows 5 and 2; fewer rows delete nothing.
					if (cursor.getCount() == limit) {
						if (cursor.moveToLast()) {
							maxId = cursor.getString(0);
						}
					}
				}
				cursor.close();
				if (maxId != null) {
					if (db instanceof SQLiteDatabase) {
						row = NBSSQLiteInstrumentation.delete(db, GroupStatusDBInfo.TABLE_NAME, "network" + "=? AND " + "category" + "=? AND " + "id" + "<?", new String[] { mNetwork, mGroupId, maxId });
					}else {
						row = db.delete(GroupStatusDBInfo.TABLE_NAME, "network" + "=? AND " + "category" + "=? AND " + "id" + "<?", new String[] { mNetwork, mGroupId, maxId });
					}
				}
				return row;
			}
		}
		return row;
	}

	/**
	 * @category 根据ID更新微博
	 */
	@Override
	public int update(Status data) {

		// Matches on id alone, so every row with this id is overwritten.
		ContentValues values = getContentValues(data);
		return update(values, "id" + "=?",
				new String[] { data.getId() });
	}

	/**
	 * 逐条更新列表中的微博
	 * 
	 * @param statusList
	 */
	public void updateAll(List<Status> statusList) {
		DebugTool.info("DB",  "updateAll " + statusList.size());
		// Holds DatabaseUtils.DBLock for the whole loop and, unlike update, limits each write to
		// this network and group; an id with no matching row writes nothing.
		synchronized (DatabaseUtils.DBLock) {
			MelvenixDbBuilder.MelvenixDBHelper dbhelper = MelvenixDbBuilder.getDBHelper();
			SQLiteDatabase db = dbhelper.getWritableDatabase();

			for (Status s : statusList) {
				ContentValues values = getContentValues(s);
				if (db instanceof SQLiteDatabase) {
					NBSSQLiteInstrumentation.update(db, GroupStatusDBInfo.TABLE_NAME, values, "network" + "=? AND " + "category" + "=? AND " + "id" + "= ?",
							new String[] { mNetwork, mGroupId, s.id });
				}else {
					db.update( GroupStatusDBInfo.TABLE_NAME, values, "network" + "=? AND " + "category" + "=? AND " + "id" + "= ?",
							new String[] { mNetwork, mGroupId, s.id });
				}
			}
		}
	}

	@Override
	public int deleteItem(Status data) {

		return delete("id" + "=?", new String[] { data.getId() });
	}
	
	/**
	 * 根据状态ID删除
	 * @return 本地删除微博数  
	 */
	public int deleteById(String statusId) {

		// Returns the number of deleted rows, matching on id alone like deleteItem.
		return delete("id" + "=?", new String[] { statusId });
	}

	/**
	 * @Description: 群组微博时间线表信息
	 * 
	 */
	public static final class GroupStatusDBInfo implements KDBaseColumns {

		public static final String TABLE_NAME = "group_status_timeline";
		// 更新时间
		public static final String UPATETIME = "updatetime";
		// 发送状态
		public static final String SEND_STATUS = "send_status";

		/**
		 * @Description: group时间线表结构
		 */
		public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)//
				.addColumn(UPATETIME, Column.DataType.INTEGER)//
				.addColumn(SEND_STATUS , Column.DataType.INTEGER);//

		private GroupStatusDBInfo() {
		}
	}
}
