/*
 * SQLiteTable.create writes each column as its name, then the DataType name, then the constraint's
 * text when one is set.
 */
package com.norlavex.client.db.base.data;

/**
 * One column of a table built by SQLiteTable: name, optional constraint and SQLite type.
 */
public class Column {

    public static enum Constraint {
        /**
         * The PRIMARY_KEY text includes AUTOINCREMENT, which SQLite accepts only on an INTEGER
         * column, as SQLiteTable uses for _id.
         */
        UNIQUE("UNIQUE"), PRIMARY_KEY("PRIMARY KEY AUTOINCREMENT");

        private String mValue;

        private Constraint(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    public static enum DataType {
        /**
         * create writes name() verbatim as the SQL type.
         */
        TEXT, INTEGER, BLOB
    }

    private String mColumnName;

    /**
     * Null means no constraint; create then appends nothing after the type.
     */
    private Constraint mConstraint;

    private DataType mDataType;

    public Column(String columnName, Constraint constraint, DataType dataType) {
        mColumnName = columnName;
        mConstraint = constraint;
        mDataType = dataType;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public Constraint getConstraint() {
        return mConstraint;
    }

    public DataType getDataType() {
        return mDataType;
    }
}
