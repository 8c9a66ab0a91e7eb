/*
 * Maps to the "trace" table, declaring email, device id and trace text columns.
 */
package com.mirorix.vipre.db;

public class Trace extends DbBase {
	private static final ColumnType emailColumn = ColumnType.ofText("email");
	private static final ColumnType deviceIdColumn = ColumnType.ofText("device_id");
	private static final ColumnType traceColumn = ColumnType.ofText("trace");

	@Override
	public String getTableName() {
		return "trace";
	}
}
