package com.mirorix.vipre.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Process-wide holder of the single opened "shim.db" database, schema version 90.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance = null;

	private SQLiteDatabase database = null;

	private final Context context;
	private final boolean debugLogging;

	private DatabaseHelper(Context context) {
		super(context, "shim.db", null, 90);
		this.context = context;
		Resources resources = context.getResources();
		debugLogging = resources.getBoolean(com.mirorix.vipre.business.R.bool.debug);
	}

	/**
	 * Lazy singleton, not synchronized. The context from the first call is kept for the life of
	 * the instance.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
			instance.open();
		}
		return instance;
	}

	private void open() {
		try {
			database = getWritableDatabase();
			logDebug(String.format("Current Version on Open:%d new Version:%d", database.getVersion(), 90));
		} catch (SQLiteException exception) {
			// Falls back to read-only access when a writable database cannot be opened.
			database = getReadableDatabase();
		}
	}

	@Override
	public void close() {
		super.close();
		database.close();
	}

	/**
	 * Despite the name, this saves the entity through DbBase.save and returns its result.
	 */
	public boolean exists(DbBase dbBase) {
		return dbBase.save(database);
	}

	/**
	 * Uses the event id to lookup the matching rows from the package table.
	 * 
	 * @param eventId
	 *            the identifier of the virus event
	 * @return Cursor with rows, if any, for the given event id, ordered by friendly name.
	 */
	public Cursor queryByEventId(long eventId) {
		WhereClause where = WhereClause.equalTo(Package.eventIdColumn, eventId);
		QueryBuilder query = QueryBuilder.of("package", database).where(where).orderByColumnAsc(Package.friendlyNameColumn);
		return query.query();
	}

	/**
	 * Gets all the Package table items for the given package name.
	 *
	 * @param packageName
	 *            name of the Android app package
	 * @return Cursor with rows, if any, for the given package.
	 */
	public Cursor queryByPackageName(String packageName) {
		WhereClause where = WhereClause.equalTo(Package.packageNameColumn, packageName);
		QueryBuilder query = QueryBuilder.of("package", database).where(where);
		return query.query();
	}
	
	public ScanDetails getScanDetails(long scanId) {
	    WhereClause where = WhereClause.equalTo(ScanDetails.scanIdColumn, scanId);
        Cursor cursor = QueryBuilder.of("scandetails", database).where(where).query();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        return ScanDetails.populateFromCursor(cursor);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Returns an empty instance rather than null when the id is not found.
        return new ScanDetails();
	}

	/**
	 * Queries the package table by ID.
	 *
	 * @param id
	 *            row ID.
	 * @return Cursor positioned on the first matching row.
	 * @throws SQLException
	 *             if no package matched the provided record id.
	 */
    private Cursor queryPackageById(long id) {
        Package entity = Package.ofId(id);
        QueryBuilder query = QueryBuilder.of("package", database).where(entity.whereId());
        Cursor cursor = query.query();
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                return cursor;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Throws rather than returning null, so the null check in getPackage never triggers.
        throw new SQLException("No event found for id=" + id);
	}
	
	/**
	 * Get package by package ID.
	 *
	 * @param packageId
	 *            id of the package to find
	 * @return the matching Package.
	 * @throws SQLException
	 *             if no package matched the provided record id.
	 */
	public Package getPackage(long packageId) {
		Cursor cursor = queryPackageById(packageId);
		if (cursor != null) {
			try {
				return Package.populateFromCursor(cursor);
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Get backup by its lookup value.
	 * 
	 * @param activity
	 *            value to match in the backup table
	 * @return the matching Backup; otherwise null if no matches were found.
	 */
	public Backup getBackup(String activity) {
		WhereClause where = WhereClause.equalTo(Backup.COLUMN_ACTIVITY, activity);
		Cursor cursor = QueryBuilder.of("backup", database).where(where).query();
		Backup backup = null;
		if (cursor != null) {
			try {
				if (cursor.getCount() != 0) {
					if (cursor.moveToFirst()) {
						backup = Backup.populateFromCursor(cursor);
					}
				}
			} finally {
				cursor.close();
			}
		}
		return backup;
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		new DatabaseUpgrade(db, context).createTables();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables are created before migrations run, so a migration can rely on every table
		// existing.
		new DatabaseUpgrade(db, context).createTables().applyMigrations(oldVersion, newVersion);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("DatabaseHelper");
		sb.append("{db=").append(database);
		sb.append('}');
		return sb.toString();
	}
	
	/**
	 * @return DeviceStats device statistics entity from DB
	 */
	public DeviceStats getStats() {
		Cursor cursor = QueryBuilder.of("stats", database).query();
		DeviceStats currentStats = null;
		
		if (cursor != null) {
    		try {
	    		if (cursor.moveToFirst()) {
	    			currentStats = DeviceStats.fromCursor(cursor);
	    			logDebug("getStatsRecord() - " + currentStats.toString());
	    		}		
    		} finally {
    		    cursor.close();
    		}
		}		

		// A missing stats row is created and inserted, so this never returns null.
		if (currentStats == null) {
		    currentStats = new DeviceStats();
			currentStats.insert2(database);
		}
		return currentStats;
	}
	
    /**
     * Writes the provided message, if debugging is enabled.
     * 
     * @param message
     *            informative text
     */
	private void logDebug(String message) {
		if (debugLogging) {
			Log.d("com.mirorix.vipre.db.DatabaseHelper", message);
		}
	}
}
