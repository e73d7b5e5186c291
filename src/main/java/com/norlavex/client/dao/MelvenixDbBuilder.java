package com.norlavex.client.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.db.base.BaseDBOpenHelper;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.SQLiteTable;

/**
 * Owns the app database: one open helper for the whole process, created on first use, which
 * creates every table the DAO classes and MelvenixProvider work on.
 */
public class MelvenixDbBuilder {

    /**
     * The same lock as DatabaseUtils.DBLock.
     */
    public static final Object DBLock = DatabaseUtils.DBLock;

    private static final String DB_NAME = "melvenix.db";

    private static final int DB_VERSION = 1;

    /**
     * Tables of the signed-in user's data, emptied by clearAllTable. "users" is declared by both
     * UserDaoHelper and UserDataHelper with the same columns, so it is listed once.
     */
    private static final SQLiteTable[] USER_TABLES = {
            AppContentDaoHelper.AppContentDBInfo.TABLE,
            AttachmentDaoHelper.AttachmentDBInfo.TABLE,
            ColleagueFavDaoHelper.ColleagueFavDBInfo.TABLE,
            ColleagueRecentDaoHelper.ColleagueRecentDBInfo.TABLE,
            DirectMessageHelper.DirectMessageDBInfo.TABLE,
            DirectMessageLionHelper.DirectMessageLionDBInfo.TABLE,
            GroupMemberDaoHelper.GroupMemberDBInfo.TABLE,
            GroupStatusDataHelper.GroupStatusDBInfo.TABLE,
            GroupsDataHelper.GroupsDBInfo.TABLE,
            InboxDataHelper.InboxDBInfo.TABLE,
            LocalDocumentsDaoHelper.DocumentDBInfo.TABLE,
            NetworkCircleDaoHelper.NetworkCircleDBInfo.TABLE,
            NetworkDaoHelper.NetworkDBInfo.TABLE,
            NoticeDaoHelper.NoticeDBInfo.TABLE,
            PhonePeopleDaoHelper.PhonePeopleDBInfo.TABLE,
            PrivateStatusHelper.PrivateStatusDBInfo.TABLE,
            SignDaoHelper.SignDBInfo.TABLE,
            StatusDataHelper.StatusDBInfo.TABLE,
            StatusDraftHelper.DraftDBInfo.TABLE,
            TopicDaoHelper.TopicDBInfo.TABLE,
            UserDaoHelper.UserDBInfo.TABLE,
            UserInfoDaoHelper.UserInfoDB.TABLE,
            VoteDaoHelper.VoteDBInfo.TABLE,
            VoteItemDaoHelper.VoteItemDBInfo.TABLE,
            WeixinListDaoHelper.WeixinNetworkCircleDBInfo.TABLE,
            WeixinManagerDaoHelper.WeixinManagerDBInfo.TABLE,
            WorkDataHelper.WorkDBInfo.TABLE
    };

    private static MelvenixDBHelper sDBHelper;

    private MelvenixDbBuilder() {
    }

    public static synchronized MelvenixDBHelper getDBHelper() {
        if (sDBHelper == null) {
            sDBHelper = new MelvenixDBHelper(MelvenixApplication.getContext());
        }
        return sDBHelper;
    }

    /**
     * Empties every user table at logout. The login table keeps the accounts that signed in on
     * this device, which the login screen lists.
     */
    public static void clearAllTable() {
        synchronized (DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            for (SQLiteTable table : USER_TABLES) {
                db.delete(table.getTableName(), null, null);
            }
        }
    }

    public static class MelvenixDBHelper extends BaseDBOpenHelper {

        public MelvenixDBHelper(Context context) {
            super(context, DB_NAME, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (SQLiteTable table : USER_TABLES) {
                table.create(db);
            }
            LoginUserDaoHelper.LoginUserDBInfo.TABLE.create(db);
        }

        /**
         * A cache schema change starts the tables afresh.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (SQLiteTable table : USER_TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
            }
            db.execSQL("DROP TABLE IF EXISTS " + LoginUserDaoHelper.LoginUserDBInfo.TABLE_NAME);
            onCreate(db);
        }
    }
}
