/*
 * Describes one database column by name, kind code and default value text, built through the
 * static factories. It reads that column from an Android Cursor's current row as a boxed Integer,
 * Long, Boolean or String. getTypeName maps the kind code to a SQL type word.
 */
package com.mirorix.vipre.db;

import android.database.Cursor;

public class ColumnType {
	/**
	 * These kind codes are the values stored in type; readValue and getTypeName both switch on
	 * them.
	 */
	public static final int INTEGER = 0;
	public static final int BOOLEAN = 1;
	public static final int STRING = 2;
	public static final int LONG = 3;
	public static final int LABEL = 4;
	public static final int FLOAT = 5;

	public String name;
	public int type;
	/**
	 * Holds the default as text: "0" from ofInt and ofLong, "true" or "false" from the boolean
	 * factories, and null for text and label columns.
	 */
	public String defaultValue;

	public static ColumnType ofInt(String name) {
		return ofIntWithDefault(name, 0);
	}

	public static ColumnType ofIntWithDefault(String name, int def) {
		return create(name, INTEGER, Integer.toString(def));
	}

	public static ColumnType ofLong(String name) {
		return ofLongWithDefault(name, 0);
	}

	public static ColumnType ofLongWithDefault(String name, long def) {
		return create(name, LONG, Long.toString(def));
	}

	public static ColumnType ofBoolean(String name) {
		return ofBooleanWithDefault(name, false);
	}

	public static ColumnType ofBooleanWithDefault(String name, boolean def) {
		return create(name, BOOLEAN, Boolean.toString(def));
	}

	public static ColumnType ofText(String name) {
		return create(name, STRING, null);
	}

	public static ColumnType ofLabel(String name) {
		return create(name, LABEL, null);
	}

	public static ColumnType create(String name, int type, String def) {
		ColumnType nameType = new ColumnType();
		nameType.name = name;
		nameType.type = type;
		nameType.defaultValue = def;
		return nameType;
	}

	/**
	 * Returns null when the cursor has no column with this name. It also returns null for FLOAT,
	 * because the switch has no case for it.
	 */
	public Object readValue(Cursor cursor) {
		int index = cursor.getColumnIndex(name);
		if (index < 0) {
			return null;
		}
		switch (type) {
		case INTEGER: 
			return Integer.valueOf(cursor.getInt(index));
		case LONG:
			return Long.valueOf(cursor.getLong(index));
		case BOOLEAN: 
			String string = cursor.getString(index);
			// Text "0" gives false and "1" gives true. Anything else goes through
			// Boolean.parseBoolean, so "TRUE" gives true, while "yes" and a null value give false.
			return (!"0".equals(string) && ("1".equals(string) || Boolean.parseBoolean(string)));
		case STRING:
		case LABEL:
			return cursor.getString(index);
		}
		return null;
	}

	public String getTypeName() {
		// An unknown code leaves the empty string. INTEGER and LONG both map to "integer".
		String typeName = "";
		switch (type) {
		case INTEGER:
		case LONG:
			typeName = "integer";
			break;
		case FLOAT:
			typeName = "float";
			break;
		case BOOLEAN:
			typeName = "boolean";
			break;
		case LABEL:
			typeName = "label";
			break;
		case STRING:
			typeName = "text";
		}
		return typeName;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ColumnNameType");
		sb.append("{name='").append(name).append('\'');
		sb.append(", type=").append(type);
		sb.append(", defValue='").append(defaultValue).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
