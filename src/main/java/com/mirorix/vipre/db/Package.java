/*
 * Represents one row of the "package" table, which records a scanned app or file with its event,
 * path, threat details, selection, removal and white-list flags. Instances carry column values
 * through the DbBase put and get helpers, keyed by the static ColumnType descriptors. The static
 * helpers reach the shared DatabaseHelper through a Context. They load rows by id, mark rows
 * removed or deleted by absolute path, and toggle white-listing by crc32. They also query the
 * "active" rows, meaning the latest row per path that is neither removed nor white-listed.
 */
package com.mirorix.vipre.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Package extends DbBase {
	static final ColumnType timestampColumn = ColumnType.ofText("ts");
	static final ColumnType packageNameColumn = ColumnType.ofText("package");
	static final ColumnType eventIdColumn = ColumnType.ofLong("event_id");
	public static final ColumnType friendlyNameColumn = ColumnType.ofLabel("friendly_name");
	static final ColumnType digestColumn = ColumnType.ofText("digest");
	static final ColumnType itemTypeColumn = ColumnType.ofInt("item_type");
	static final ColumnType absolutePathColumn = ColumnType.ofText("absolute_path");
	static final ColumnType selectedColumn = ColumnType.ofBooleanWithDefault("selected", true);
	static final ColumnType removedColumn = ColumnType.ofBooleanWithDefault("removed", false);
	static final ColumnType removedDateColumn = ColumnType.ofText("removed_date");
	static final ColumnType threatIdColumn = ColumnType.ofIntWithDefault("threat_id", 0);
	static final ColumnType threatNameColumn = ColumnType.ofText("threat_name");
	static final ColumnType threatLevelColumn = ColumnType.ofText("threat_level");
	static final ColumnType threatTypeColumn = ColumnType.ofText("threat_type");
	static final ColumnType threatRiskFlagsColumn = ColumnType.ofInt("threat_risk_flags");
	static final ColumnType crc32Column = ColumnType.ofLongWithDefault("crc32", 0);
	static final ColumnType whiteListedColumn = ColumnType.ofBooleanWithDefault("white_listed", false);
	/**
	 * Lists all seventeen descriptors and is returned by getColumns. Because it is declared after
	 * the fields, every element is already initialised.
	 */
	static final ColumnType[] columns = new ColumnType[] { timestampColumn, packageNameColumn, eventIdColumn, friendlyNameColumn, digestColumn, itemTypeColumn, absolutePathColumn, selectedColumn, removedColumn, removedDateColumn, threatIdColumn, threatNameColumn, threatLevelColumn, threatTypeColumn, threatRiskFlagsColumn, crc32Column, whiteListedColumn };

	/**
	 * Sets only the ID. DatabaseHelper.queryPackageById uses this to build its whereId() filter.
	 */
	public static Package ofId(long id) {
		return new Package(id);
	}
	
	public Package() {
		// default constructor
	}

	public Package(String packageName, String friendlyName, String timeStamp, long eventId, int itemType, String absolutePath, String threatName, String threatLevel, String threatType, int threatid) {
		this(-1, packageName, friendlyName, timeStamp, eventId, itemType, absolutePath, threatName, threatLevel, threatType, threatid);
	}

	/**
	 * Constructs a new instance.
	 *
	 * @param id
	 *            the row's id field value, or -1 to leave it unset.
	 */
	public Package(long id, String packageName, String friendlyName, String timeStamp, long eventId, int itemType, String absolutePath, String threatName, String threatLevel, String threatType, int threatid) {
		// An id of -1 leaves the ID unset, and any other value, including 0, is stored. New rows
		// start selected, not removed, with crc32 0 and not white-listed. The digest, removed_date
		// and threat_risk_flags columns are not put.
		if (id != -1)
			putLong(ID, id);
		putString(packageNameColumn, packageName);
		putString(friendlyNameColumn, friendlyName);
		putString(timestampColumn, timeStamp);
		putLong(eventIdColumn, eventId);
		putInt(itemTypeColumn, itemType);
		putString(absolutePathColumn, absolutePath);
		putBoolean(selectedColumn, true);
		putBoolean(removedColumn, false);
		putString(threatNameColumn, threatName);
		putString(threatLevelColumn, threatLevel);
		putString(threatTypeColumn, threatType);
		putInt(threatIdColumn, threatid);
		putInt(crc32Column, 0);
		putBoolean(whiteListedColumn, false);
	}

    /**
     * Constructs a new instance for the id.
     * @param id
     *          The row's id field value.
     */
    private Package(long id) {
        putLong(ID, id);
    }
	
    public static Package populateFromCursor(Cursor cursor) {
    	return new Package(cursor);
	}
	
	protected Package(Cursor cursor) {
		super(cursor);
	}
	
	@Override
	protected ColumnType[] getColumns() {
		return columns;
	}
	
	/**
	 * Returns null when no row has this id. The cursor is closed either way, and the shared
	 * DatabaseHelper is created and opened on the first call.
	 */
	public static Package loadById(Context context, long id) {
        Package pkg = null;
        WhereClause where = WhereClause.equalTo(ID, id);
        DatabaseHelper database = DatabaseHelper.getInstance(context);
        QueryBuilder query = QueryBuilder.of("package", database.getDatabase()).where(where);
        Cursor cursor = query.query();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    pkg = Package.populateFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return pkg;
	}
	
	@Override
	public String getTableName() {
		return "package";
	}

	public String getPackageName() {
		return getStringColumn(packageNameColumn);
	}
	
	public String getTimestamp() {
		return getStringColumn(timestampColumn);
	}
	
	public long getEventId() {
		return getLongColumn(eventIdColumn);
	}
	
	public String getFriendlyName() {
		return getStringColumn(friendlyNameColumn);
	}
	
	public int getItemType() {
		return getIntColumn(itemTypeColumn);
	}
	
	public long getCrc32() {
		return getLongColumn(crc32Column);
	}
	
	public Package setCrc32(long crc32) {
		putLong(crc32Column, crc32);
		return this;
	}

	public Package setWhiteListed(boolean whiteListed) {
		putBoolean(whiteListedColumn, whiteListed);
		return this;
	}
	
	public boolean isWhiteListed() {
		return getBooleanColumn(whiteListedColumn);
	}
	
	public String getAbsolutePath() {
		return getStringColumn(absolutePathColumn);
	}
	
	public boolean isSelected() {
		return getBooleanColumn(selectedColumn);
	}
	
	public Package setSelected(boolean selected) {
		putBoolean(selectedColumn, selected);
		return this;
	}

	public boolean isRemoved() {
		return getBooleanColumn(removedColumn);
	}

	public Package setRemoved(boolean removed) {
		putBoolean(removedColumn, removed);
		return this;
	}

	public String getRemovedDate() {
		return getStringColumn(removedDateColumn);
	}

	public Package setRemovedDate(String removedDate) {
		putString(removedDateColumn, removedDate);
		return this;
	}

	/**
	 * Sets removed to 1 and stamps removed_date on every row whose absolute_path matches. Both
	 * values are bound as arguments, and a path with no match changes nothing.
	 */
	public static void markRemoved(Context context, String absolutePath, String removedDate) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append("package");
		sb.append(" SET ").append(removedColumn.name).append(" = 1");
		// the removal date is bound as an argument
		sb.append(", ").append(removedDateColumn.name).append(" = ?");
		sb.append(" WHERE ").append(absolutePathColumn.name).append(" = ?");
		DatabaseHelper database = DatabaseHelper.getInstance(context);
		database.getDatabase().execSQL(sb.toString(), new Object[] { removedDate, absolutePath });
	}
	
	/**
	 * Works like markRemoved but writes 99 into removed, which keeps these rows distinguishable
	 * from ones marked 1. Both values are nonzero, so queryActive drops either kind.
	 */
	public static void markDeleted(Context context, String absolutePath, String removedDate) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append("package");
		sb.append(" SET ").append(removedColumn.name).append(" = 99"); 
		// the removal date is bound as an argument
		sb.append(", ").append(removedDateColumn.name).append(" = ?"); 
		sb.append(" WHERE ").append(absolutePathColumn.name).append(" = ?");
		DatabaseHelper database = DatabaseHelper.getInstance(context);
		database.getDatabase().execSQL(sb.toString(), new Object[] { removedDate, absolutePath });
	}

	public int getThreatId() {
		return getIntColumn(threatIdColumn);
	}
	
	/**
	 * The inner query groups rows by absolute_path and takes MAX(event_id) as latest_ts. In
	 * SQLite, bare columns then come from the row holding that maximum, so the outer removed and
	 * white_listed filter tests each path's latest row. For example, rows for one path with
	 * event_id 3 and 7 collapse to the 7 row.
	 */
	public static Cursor queryActive(Context context) {
		DatabaseHelper database = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = database.getReadableDatabase();

		StringBuffer sb = new StringBuffer("SELECT * FROM ");
		sb.append(String.format("(SELECT *, MAX(%s) as \"latest_ts\" FROM %s GROUP BY %s) ", eventIdColumn.name, "package", absolutePathColumn.name));
		sb.append(String.format("WHERE %s = 0 AND %s = 0", removedColumn.name, whiteListedColumn.name));

		return db.rawQuery(sb.toString(), null);
	}
	
	/**
	 * Counts distinct paths whose latest row is active. It returns 0 when the query gives no
	 * cursor.
	 */
	public static int countActive(Context context) {
		Cursor cursor = queryActive(context);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * A crc32 of 0, the column default, is skipped, so rows never given a checksum are not toggled
	 * together. Otherwise every row sharing the checksum is updated, with the flag and checksum
	 * written into the SQL as numeric literals.
	 */
	public static void setWhiteListedByCrc32(Context context, long crc32, boolean isWhiteListed) {
		if (crc32 != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append("package");
			sb.append(" SET ").append(whiteListedColumn.name).append(" = ").append((isWhiteListed ? '1' : '0'));
			sb.append(" WHERE ").append(crc32Column.name).append(" = ").append(Long.toString(crc32));
			DatabaseHelper database = DatabaseHelper.getInstance(context);
			database.getDatabase().execSQL(sb.toString());
		}
	}

	/**
	 * Grouping by crc32 yields one row per distinct checksum among white-listed rows.
	 */
	public static Cursor queryWhiteListed(Context context) {
		DatabaseHelper database = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = database.getReadableDatabase();

		StringBuffer sb = new StringBuffer("SELECT * FROM ");
		sb.append("package");
		sb.append(String.format(" WHERE %s = 1", whiteListedColumn.name)); // 1 = true, white listed
		sb.append(String.format(" GROUP BY %s", crc32Column.name));
		return db.rawQuery(sb.toString(), null);
	}

	/**
	 * Returns Long checksums, one per distinct white-listed crc32, or an empty list when there are
	 * none.
	 */
	public static List listCrc32s(Context context) {
		List crc32s = new ArrayList();
		Cursor cursor = queryWhiteListed(context);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Package pk = Package.populateFromCursor(cursor);
						crc32s.add(new Long(pk.getCrc32()));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return crc32s;
	}

	public String getThreatName() {
		return getStringColumn(threatNameColumn);
	}

	public String getThreatLevel() {
		return getStringColumn(threatLevelColumn);
	}

	public String getThreatType() {
		return getStringColumn(threatTypeColumn);
	}

}
