/*
 * Table definition that adds four TEXT columns, id, network, category and json, to the named
 * table.
 */
package com.norlavex.client.db.base.data;

public class KDSQLiteTable extends SQLiteTable {
	public KDSQLiteTable(String table) {
		super(table);
		addColumn(KDBaseColumns.ID, Column.DataType.TEXT);
		addColumn(KDBaseColumns.NETWORK, Column.DataType.TEXT);
		addColumn(KDBaseColumns.CATEGORY, Column.DataType.TEXT);
		addColumn(KDBaseColumns.JSON, Column.DataType.TEXT);
	}
}
