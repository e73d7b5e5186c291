/*
 * Caches AddressBook entries in the weixin_manager table, each row tagged with a network and
 * category and holding the entry's id, name, full pinyin of the name and JSON. getContentValues
 * builds every written row, adding the pinyin that queryByPinYin searches. The id lookup and
 * queryAll filter on network and category and rebuild entries with fromRecentCursor. The two
 * searches filter on network only and use fromWeixinCursor. deleteAll works directly on the
 * MelvenixDbBuilder database under DatabaseUtils.DBLock.
 */
package com.norlavex.client.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.client.db.base.BaseDBOpenHelper;
import com.norlavex.client.db.base.BaseDao;
import com.norlavex.client.db.base.data.Column;
import com.norlavex.client.db.base.data.DatabaseUtils;
import com.norlavex.client.db.base.data.KDBaseColumns;
import com.norlavex.client.db.base.data.KDSQLiteTable;
import com.norlavex.client.db.base.data.SQLiteTable;
import com.norlavex.client.domain.AddressBook;
import com.norlavex.client.util.PinyinUtils;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * weixin_manager表
 */
public class WeixinManagerDaoHelper extends BaseDao<AddressBook> {

    /**
     * Both values are written into every row and appear in the where clauses below. An instance
     * therefore sees only its own network and category pair, except in the two searches, which
     * ignore category.
     */
    public WeixinManagerDaoHelper(String category, String network) {
        super(category, network);
    }

    @Override
    public BaseDBOpenHelper getDBHelper() {
        return MelvenixDbBuilder.getDBHelper();
    }


    private ContentValues getContentValues(AddressBook addressBook) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("network", mNetwork);
        contentValues.put("category", mCategory);
        // The pinyin is computed from the name at write time. A row stays findable by its current
        // name's pinyin only if it is rewritten after the name changes.
        contentValues.put(WeixinManagerDBInfo.PIN_YIN, PinyinUtils.getFullPinyin(addressBook.name));
        contentValues.put(WeixinManagerDBInfo.USER_NAME, addressBook.name);
        contentValues.put("json", addressBook.toJson());
        contentValues.put("id", addressBook.getId());
        return contentValues;
    }

    @Override
    public AddressBook query(String id) {
        AddressBook addressBook = null;
        // Network, category and id must all match. The first hit is returned, or null when nothing
        // matches.
        Cursor cursor = query(WeixinManagerDBInfo.TABLE_NAME, null, "network=? AND category=? AND id=?", new String[]{mNetwork, mCategory, id}, null);
        if (cursor != null && cursor.moveToFirst()) {
            addressBook = AddressBook.fromRecentCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return addressBook;
    }

    public List<AddressBook> queryAll() {
        List<AddressBook> addressBooks = new ArrayList<AddressBook>();
        Cursor cursor = query(WeixinManagerDBInfo.TABLE_NAME, null, "network=? AND category=?", new String[]{mNetwork, mCategory}, null);
        // A null or empty cursor yields an empty list rather than null.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                addressBooks.add(AddressBook.fromRecentCursor(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return addressBooks;
    }

    public ArrayList<AddressBook> queryByPinYin(String pinyin) {
        ArrayList<AddressBook> users = new ArrayList<AddressBook>();
        // Only network is filtered, so matches come from every category. Wrapping the term in %
        // gives a substring match, and a % or _ typed inside the term also acts as a wildcard.
        // Under SQLite's default LIKE, ASCII letters match case-insensitively. For example, zhang
        // finds a stored zhangsan.
        Cursor cursor = query(WeixinManagerDBInfo.TABLE_NAME, null, "network=? AND pin_yin like ?", new String[]{mNetwork, "%" + pinyin + "%"}, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Rows are built with fromWeixinCursor here, while query and queryAll use
                // fromRecentCursor.
                users.add(AddressBook.fromWeixinCursor(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return users;
    }

    public ArrayList<AddressBook> queryByName(String name) {
        ArrayList<AddressBook> users = new ArrayList<AddressBook>();
        // This is the same substring match as queryByPinYin, but it runs against the stored
        // user_name, so it finds names by their original characters.
        Cursor cursor = query(WeixinManagerDBInfo.TABLE_NAME, null, "network=? AND user_name like ?", new String[]{mNetwork, "%" + name + "%"}, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                users.add(AddressBook.fromWeixinCursor(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return users;
    }


    @Override
    public void bulkInsert(List<AddressBook> datas) {
        // Each entry passes through getContentValues, so every row gets this instance's network,
        // category and pinyin. The rows then go to the base bulkInsert as one array.
        ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (AddressBook addressbook : datas) {
            ContentValues contentValues = getContentValues(addressbook);
            contentValuesList.add(contentValues);
        }
        ContentValues[] result = new ContentValues[contentValuesList.size()];
        bulkInsert(WeixinManagerDBInfo.TABLE_NAME, contentValuesList.toArray(result));
    }

    /**
     * Despite its name, this inserts a single row.
     */
    public void bulkInsert(AddressBook addressbook) {
        ContentValues contentValues = getContentValues(addressbook);
        insert(WeixinManagerDBInfo.TABLE_NAME, contentValues);
    }

    public void update(AddressBook addressbook) {
        // Every column is rewritten, pinyin included, so a renamed entry becomes searchable under
        // its new pinyin.
        final ContentValues contentValue = getContentValues(addressbook);
        update(WeixinManagerDBInfo.TABLE_NAME, contentValue, "network=? AND category=? AND id=?",
                new String[]{mNetwork, mCategory, addressbook.getId()});
    }

    @Override
    public int deleteAll() {
        // Only rows of this network and category are removed. Any non-null database takes the
        // NBSSQLiteInstrumentation branch, and the result is the count of deleted rows.
        synchronized (DatabaseUtils.DBLock) {
            MelvenixDbBuilder.MelvenixDBHelper mDBHelper = MelvenixDbBuilder.getDBHelper();
            final SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String[] args = {mNetwork, mCategory};
            return !(db instanceof SQLiteDatabase) ? db.delete(WeixinManagerDBInfo.TABLE_NAME, "network=? AND category=?", args)
                    : NBSSQLiteInstrumentation.delete(db, WeixinManagerDBInfo.TABLE_NAME,
                    "network=? AND category=?", args);
        }
    }

    /**
     * weixin_manager表有关的数据
     */
    public static final class WeixinManagerDBInfo implements KDBaseColumns {
        private WeixinManagerDBInfo() {
        }

        public static final String TABLE_NAME = "weixin_manager";

        public static final String USER_NAME = "user_name";

        public static final String PIN_YIN = "pin_yin";

        /**
         * user_name and pin_yin are declared as TEXT columns, the two columns the searches match
         * with LIKE.
         */
        public static final SQLiteTable TABLE = new KDSQLiteTable(TABLE_NAME)
                .addColumn(USER_NAME, Column.DataType.TEXT)
                .addColumn(PIN_YIN, Column.DataType.TEXT);
    }
}
