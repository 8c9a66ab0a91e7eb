/*
 * Stores scan results in a local scan_log table, one row per entry holding its scan id, path,
 * time, engine version and threat details. Every call goes straight to SQLite with no web request.
 * Each successful insert, update and delete notifies observers of the uri it was called with.
 * Instances built through create or populateFromCursor hold column values that the getters read
 * back.
 */
package com.mirorix.vipre.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnType;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.utils.ArrayUtil;

import java.util.HashMap;
import java.util.Map;

public class ScanLogProvider extends DbBase {

    /**
     * Column types decide the put and get calls used: scan_id and scanned_at are long,
     * engine_version and threat_id are int, and the rest are text.
     */
    static final ColumnType scanIdColumn = ColumnType.ofLong("scan_id");
    static final ColumnType pathColumn = ColumnType.ofText("path");
    static final ColumnType scannedAtColumn = ColumnType.ofLong("scanned_at");
    static final ColumnType engineVersionColumn = ColumnType.ofInt("engine_version");
    static final ColumnType threatIdColumn = ColumnType.ofInt("threat_id");
    static final ColumnType threatNameColumn = ColumnType.ofText("threat_name");
    static final ColumnType threatTypeColumn = ColumnType.ofText("threat_type");
    static final ColumnType threatLevelColumn = ColumnType.ofText("threat_level");

    /**
     * Column list used to filter update values and handed to DbBase through getColumns.
     */
    private static final ColumnType[] allColumns = new ColumnType[] {
            scanIdColumn, pathColumn, scannedAtColumn, engineVersionColumn,
            threatIdColumn, threatNameColumn, threatTypeColumn, threatLevelColumn
    };

    public static final Uri contentUri = Uri
            .parse("content://com.mirorix.vipre.provider.ScanLogProvider/scan_log");

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int scanLog = 1;
    private static final int scanLogId = 3;

    static {
        // The # pattern matches only numeric segments, so scan_log/abc falls to the default
        // branch.
        uriMatcher.addURI("com.mirorix.vipre.provider.ScanLogProvider", "scan_log", scanLog);
        uriMatcher.addURI("com.mirorix.vipre.provider.ScanLogProvider", "scan_log/#", scanLogId);
    }

    private static final Map<String, String> projectionMap;

    static {
        projectionMap = new HashMap<String, String>();
        for (ColumnType column : allColumns) {
            projectionMap.put(column.name, column.name);
        }
        projectionMap.put(ID.name, ID.name);
    }

    /**
     * Builds an instance with all eight fields set through the put methods. Nothing is written to
     * the table here.
     */
    public static ScanLogProvider create(long scanId, String path, long scannedAt, int engineVersion,
            int threatId, String threatName, String threatType, String threatLevel) {
        return new ScanLogProvider(scanId, path, scannedAt, engineVersion,
                threatId, threatName, threatType, threatLevel);
    }

    public static ScanLogProvider populateFromCursor(Cursor cursor) {
        return new ScanLogProvider(cursor);
    }

    public ScanLogProvider() {
    }

    /**
     * Sets only the four scan fields and leaves the four threat columns unset.
     */
    private ScanLogProvider(long scanId, String path, long scannedAt, int engineVersion) {
        putLong(scanIdColumn, scanId);
        putString(pathColumn, path);
        putLong(scannedAtColumn, scannedAt);
        putInt(engineVersionColumn, engineVersion);
    }

    private ScanLogProvider(long scanId, String path, long scannedAt, int engineVersion,
            int threatId, String threatName, String threatType, String threatLevel) {
        putLong(scanIdColumn, scanId);
        putString(pathColumn, path);
        putLong(scannedAtColumn, scannedAt);
        putInt(engineVersionColumn, engineVersion);
        putInt(threatIdColumn, threatId);
        putString(threatNameColumn, threatName);
        putString(threatTypeColumn, threatType);
        putString(threatLevelColumn, threatLevel);
    }

    private ScanLogProvider(Cursor cursor) {
        super(cursor);
    }

    @Override
    public String getTableName() {
        return "scan_log";
    }

    @Override
    protected ColumnType[] getColumns() {
        return allColumns;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
        switch (uriMatcher.match(uri)) {
            case scanLog:
                mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.scan_log";
                break;
            case scanLogId:
                mimeType = "vnd.android.item/vnd.ssd.vipre.scan_log";
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return mimeType;
    }

    /**
     * Only the collection URI accepts inserts, so an item URI such as scan_log/5 throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri;
        switch (uriMatcher.match(uri)) {
            case scanLog:
                insertUri = insertRow(uri, values);
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return insertUri;
    }

    /**
     * Values are inserted as given, without filtering against allColumns. A failed insert returns
     * -1 and throws before observers are notified. On success the result is the collection URI
     * plus the id, for example scan_log/42.
     */
    private Uri insertRow(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("scan_log", null, values);
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into scan_log");
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor;
        // The default ID order is set before the switch, so it applies to both the collection and
        // single-row forms.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = ID.name;
        }
        switch (uriMatcher.match(uri)) {
            case scanLog: {
                cursor = queryTable(projection, selection, selectionArgs, sortOrder);
                break;
            }
            case scanLogId: {
                // The URI id replaces any caller selection.
                cursor = queryTable(projection, ID.name + "=?", new String[] {
                        uri.getLastPathSegment()
                }, sortOrder);
                break;
            }
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return cursor;
    }

    protected Cursor queryTable(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query("scan_log", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowCount;
        ContentValues retainedValues;
        // Null values are replaced with an empty set so that retainColumns is not called with
        // null.
        if (values != null) {
            retainedValues = retainColumns(values, allColumns);
        } else {
            retainedValues = new ContentValues();
        }
        switch (uriMatcher.match(uri)) {
            case scanLog: {
                rowCount = updateRow(uri, retainedValues, selection, selectionArgs);
                break;
            }
            case scanLogId: {
                // An item update uses only the URI id and drops the caller's selection, whereas
                // delete combines the two.
                rowCount = updateRow(uri, retainedValues, ID.name + "=?", new String[] {
                        uri.getLastPathSegment()
                });
                break;
            }
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return rowCount;
    }

    /**
     * Filters again, so a direct call to this protected method also keeps only known columns.
     * Observers are notified even when the update changed no rows.
     */
    protected int updateRow(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        values = retainColumns(values, allColumns);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowCount = db.update("scan_log", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowCount;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowCount;
        switch (uriMatcher.match(uri)) {
            // The selection is passed straight through, and a null selection removes every row.
            case scanLog:
                rowCount = deleteRow(uri, selection, selectionArgs);
                break;
            case scanLogId: {
                String scanId = uri.getLastPathSegment();
                String tmpSelection;
                String[] tmpSelectionArgs;
                if (TextUtils.isEmpty(selection)) {
                    tmpSelection = ID.name + "=?";
                    tmpSelectionArgs = new String[] { scanId };
                } else {
                    // Combines with the id check as in the phone-number provider. Args ["x"]
                    // become ["x", id], and null args become [id].
                    tmpSelection = "(" + selection + ") AND " + ID.name + "=?";
                    tmpSelectionArgs = selectionArgs == null ? new String[] { scanId }
                            : ArrayUtil.copyWithLength(selectionArgs, selectionArgs.length + 1);
                    tmpSelectionArgs[tmpSelectionArgs.length - 1] = scanId;
                }
                rowCount = deleteRow(uri, tmpSelection, tmpSelectionArgs);
                break;
            }

            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return rowCount;
    }

    /**
     * Returns the count from SQLiteDatabase.delete and notifies the given uri whatever that count
     * is.
     */
    protected int deleteRow(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowCount = db.delete("scan_log", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowCount;
    }

    /**
     * These getters read the values held by this instance, not the table.
     */
    public long getScanId() {
        return getLongColumn(scanIdColumn);
    }

    public long getScannedAt() {
        return getLongColumn(scannedAtColumn);
    }

    public String getPath() {
        return getStringColumn(pathColumn);
    }

    public int getEngineVersion() {
        return getIntColumn(engineVersionColumn);
    }

    public String getThreatName() {
        return getStringColumn(threatNameColumn);
    }

    public int getThreatId() {
        return getIntColumn(threatIdColumn);
    }

    public String getThreatType() {
        return getStringColumn(threatTypeColumn);
    }

    public String getThreatLevel() {
        return getStringColumn(threatLevelColumn);
    }
}
