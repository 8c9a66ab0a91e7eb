/*
 * Maps to the "dictionary" table with one word column.
 */
package com.mirorix.vipre.db;

public class UserDictionaryItem extends DbBase {
	static final ColumnType wordColumn = ColumnType.ofText("word");

	@Override
	public String getTableName() {
		return "dictionary";
	}
}
