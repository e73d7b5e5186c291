/*
 * Stores remembered login entries (id, name, profile) in the login table and reads them back as
 * LoginPersonTemp objects. Every method takes DatabaseUtils.DBLock, gets the writable database
 * from MelvenixDbBuilder and runs one query, insert, update or delete, so calls from different
 * threads that use this lock run one at a time. Lookups copy the id, name and profile columns of a
 * row into a new LoginPersonTemp. bulkInsert adds a row only when query finds none for the id, and
 * updateLogin changes only the profile. The helper keeps no fields and caches nothing between
 * calls.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.LoginPersonTemp;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class LoginUserDaoHelper {

    /**
     * Column names and table definition for the login table; the id column used throughout the
     * queries is written as the literal "id", not through a constant here.
     */
    public static final class LoginUserDBInfo implements KDBaseColumns {

        /*
         * login表
         */
        public static final String TABLE_NAME = "login";

        /**
         * name
         */
        public static final String NAME = "name";


        /**
         * profile
         */
        public static final String PROFILE = "profile";

        /**
         * Declares the table under TABLE_NAME with name and profile as TEXT columns.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(NAME, Column.DataType.TEXT)
                .addColumn(PROFILE, Column.DataType.TEXT);


        /**
         * Private so that this constants-only holder is never created from outside.
         */
        private LoginUserDBInfo() {
        }
    }

    public LoginUserDaoHelper() {
    }

    /**
     * Maps the three fields one to one onto columns; a null field is stored as SQL NULL by
     * ContentValues.
     */
    private ContentValues getContentValues(LoginPersonTemp login) {
        ContentValues values = new ContentValues();
        values.put("id", login.id);
        values.put(LoginUserDBInfo.NAME, login.name);
        values.put(LoginUserDBInfo.PROFILE, login.profile);
        return values;
    }

    public LoginPersonTemp query(String id) {
        LoginPersonTemp loginPersonTemp = null;
        // The lock covers the query, the copy out of the cursor and the close, so no other holder
        // of DatabaseUtils.DBLock changes the table while the row is read.
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // For any non-null db the instanceof test is true, so the query goes through
            // NBSSQLiteInstrumentation with the same arguments the direct call would take.
            Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(LoginUserDBInfo.TABLE_NAME, null,
                    "id= ?",
                    new String[]{id},
                    null,
                    null,
                    null) : NBSSQLiteInstrumentation.query(db, LoginUserDBInfo.TABLE_NAME, null,
                    "id= ?",
                    new String[]{id},
                    null,
                    null,
                    null);
            // Only the first matching row is read; with no match or a null cursor the method
            // returns null.
            if (cursor != null && cursor.moveToFirst()) {
                loginPersonTemp = new LoginPersonTemp();

                loginPersonTemp.id = cursor.getString(cursor.getColumnIndex("id"));
                loginPersonTemp.name = cursor.getString(cursor.getColumnIndex(LoginUserDBInfo.NAME));
                loginPersonTemp.profile = cursor.getString(cursor.getColumnIndex(LoginUserDBInfo.PROFILE));

            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return loginPersonTemp;
    }

    public LoginPersonTemp queryFirstByName(String name) {
        LoginPersonTemp loginPersonTemp = null;
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // No ORDER BY is given and SQLite guarantees no row order, so when several rows share
            // the name, which one comes back is not fixed.
            Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(LoginUserDBInfo.TABLE_NAME, null,
                    LoginUserDBInfo.NAME + "= ?",
                    new String[]{name},
                    null,
                    null,
                    null) : NBSSQLiteInstrumentation.query(db, LoginUserDBInfo.TABLE_NAME, null,
                    LoginUserDBInfo.NAME + "= ?",
                    new String[]{name},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                loginPersonTemp = new LoginPersonTemp();

                loginPersonTemp.id = cursor.getString(cursor.getColumnIndex("id"));
                loginPersonTemp.name = cursor.getString(cursor.getColumnIndex(LoginUserDBInfo.NAME));
                loginPersonTemp.profile = cursor.getString(cursor.getColumnIndex(LoginUserDBInfo.PROFILE));

            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return loginPersonTemp;
    }

    public LoginPersonTemp queryByIdAndName(String id, String name) {
        LoginPersonTemp loginPersonTemp = null;
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // Both id and name must match; an id stored under a different name returns null, e.g.
            // id "7" with name "a" misses a row holding id "7" and name "b".
            Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(LoginUserDBInfo.TABLE_NAME, null,
                    "id= ? and " + LoginUserDBInfo.NAME + "= ?",
                    new String[]{id, name},
                    null,
                    null,
                    null) : NBSSQLiteInstrumentation.query(db, LoginUserDBInfo.TABLE_NAME, null,
                    "id= ? and " + LoginUserDBInfo.NAME + "= ?",
                    new String[]{id, name},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                loginPersonTemp = new LoginPersonTemp();

                loginPersonTemp.id = cursor.getString(cursor.getColumnIndex("id"));
                loginPersonTemp.name = cursor.getString(cursor.getColumnIndex(LoginUserDBInfo.NAME));
                loginPersonTemp.profile = cursor.getString(cursor.getColumnIndex(LoginUserDBInfo.PROFILE));

            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return loginPersonTemp;
    }


    public List<LoginPersonTemp> queryAll() {
        List<LoginPersonTemp> results = new ArrayList<LoginPersonTemp>();
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // Sorted by descending _id, so the row with the highest _id comes first in the list.
            Cursor cursor = !(db instanceof SQLiteDatabase) ? db.query(LoginUserDBInfo.TABLE_NAME, null,
                    null,
                    null,
                    null,
                    null,
                    "_id DESC") : NBSSQLiteInstrumentation.query(db, LoginUserDBInfo.TABLE_NAME, null,
                    null,
                    null,
                    null,
                    null,
                    "_id DESC");
            // An empty table or a null cursor leaves the list empty, so callers always get a list,
            // never null.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    LoginPersonTemp login = new LoginPersonTemp();

                    login.id = cursor.getString(cursor.getColumnIndex("id"));
                    login.name = cursor.getString(cursor.getColumnIndex(LoginUserDBInfo.NAME));
                    login.profile = cursor.getString(cursor.getColumnIndex(LoginUserDBInfo.PROFILE));
                    results.add(login);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    public void bulkInsert(LoginPersonTemp login) {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // query takes DatabaseUtils.DBLock again; Java monitors are reentrant, so the nested
            // call does not block, and the existence check and the insert run as one step for
            // every user of the lock.
            LoginPersonTemp listItem = query(login.id);
            if (listItem == null) {
                // An existing row for the id is left as it is; changing a stored profile goes
                // through updateLogin instead.
                ContentValues item = getContentValues(login);

                if (!(db instanceof SQLiteDatabase)) {
                    db.insert(LoginUserDBInfo.TABLE_NAME, null, item);
                } else {
                    NBSSQLiteInstrumentation.insert(db, LoginUserDBInfo.TABLE_NAME, null, item);
                }

            }
        }
    }

    public int deleteAll() {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // Removes every row in the login table and returns the count from the delete call.
            return !(db instanceof SQLiteDatabase) ? db.delete(
                    LoginUserDBInfo.TABLE_NAME, null, null)
                    : NBSSQLiteInstrumentation.delete(
                    db, LoginUserDBInfo.TABLE_NAME, null, null);
        }
    }


    public int updateLogin(String id, String profile) {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // Only the profile column is written, so id and name stay as stored; the returned
            // count is 0 when no row has this id.
            ContentValues cv = new ContentValues();
            cv.put(LoginUserDBInfo.PROFILE, profile);
            return !(db instanceof SQLiteDatabase) ? db.update(
                    LoginUserDBInfo.TABLE_NAME,
                    cv, "id= ?", new String[]{id})
                    : NBSSQLiteInstrumentation.update(
                    db, LoginUserDBInfo.TABLE_NAME, cv, "id= ?", new String[]{id});
        }
    }


    public int deleteLogin(String id) {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // Removes every row with this id, whatever its name, and returns the number deleted.
            return !(db instanceof SQLiteDatabase) ? db.delete(
                    LoginUserDBInfo.TABLE_NAME,
                    "id= ?", new String[]{id})
                    : NBSSQLiteInstrumentation.delete(
                    db, LoginUserDBInfo.TABLE_NAME,
                    "id= ?",
                    new String[]{id});
        }
    }

    public int deleteLogin(String id, String name) {
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper kdBaseDBHelper = MelvenixDbBuilder.getDBHelper();
            SQLiteDatabase db = kdBaseDBHelper.getWritableDatabase();
            // Removes a row only when both id and name match, so an entry stored under another
            // name for the same id stays.
            return !(db instanceof SQLiteDatabase) ? db.delete(
                    LoginUserDBInfo.TABLE_NAME,
                    "id= ? and " + LoginUserDBInfo.NAME + "= ?", new String[]{id, name})
                    : NBSSQLiteInstrumentation.delete(
                    db, LoginUserDBInfo.TABLE_NAME,
                    "id= ? and " + LoginUserDBInfo.NAME + "= ?",
                    new String[]{id, name});
        }
    }


}
