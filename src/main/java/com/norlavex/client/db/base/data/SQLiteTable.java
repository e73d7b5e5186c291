package com.norlavex.client.db.base.data;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 * Table schema built column by column. Every table starts with the auto-increment _id key that
 * cursor adapters and the "_id" orderings need.
 */
public class SQLiteTable {

    private String mTableName;

    private ArrayList<Column> mColumnsDefinitions = new ArrayList<Column>();

    public SQLiteTable(String tableName) {
        mTableName = tableName;
        mColumnsDefinitions.add(new Column(BaseColumns._ID, Column.Constraint.PRIMARY_KEY, Column.DataType.INTEGER));
    }

    public String getTableName() {
        return mTableName;
    }

    public SQLiteTable addColumn(Column column) {
        mColumnsDefinitions.add(column);
        return this;
    }

    public SQLiteTable addColumn(String columnName, Column.DataType dataType) {
        return addColumn(new Column(columnName, null, dataType));
    }

    public SQLiteTable addColumnWithUnique(String columnName, Column.DataType dataType) {
        return addColumn(new Column(columnName, Column.Constraint.UNIQUE, dataType));
    }

    /**
     * Creates the table, e.g. "CREATE TABLE IF NOT EXISTS signs (_id INTEGER PRIMARY KEY
     * AUTOINCREMENT, id TEXT, ...)".
     */
    public void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(mTableName).append(" (");
        for (int i = 0; i < mColumnsDefinitions.size(); i++) {
            Column column = mColumnsDefinitions.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(column.getColumnName()).append(' ').append(column.getDataType().name());
            if (column.getConstraint() != null) {
                sql.append(' ').append(column.getConstraint().toString());
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }
}
