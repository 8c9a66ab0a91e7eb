package com.mirorix.vipre.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.provider.BackupContract;
import com.mirorix.vipre.utils.ArrayUtil;

import java.util.HashMap;

/**
 * Database bean and content provider for a backup entry
 */
public class Backup extends DbBase {

    static final ColumnType COLUMN_ACTIVITY = ColumnType.ofText("activity");

    static final ColumnType COLUMN_TEXT_APP = ColumnType.ofBooleanWithDefault("text_app", false);

    static final ColumnType COLUMN_ICON_URL = ColumnType.ofText("icon_url");

    static final ColumnType COLUMN_ITEM_ID = ColumnType.ofText("item_id");

    /**
     * Fully qualified name.
     */
    static final ColumnType COLUMN_ABSOLUTE = ColumnType.ofText("absolute");

    /**
     * Backup name.
     */
    static final ColumnType COLUMN_NAME = ColumnType.ofText("name");

    /**
     * Backup path
     */
    static final ColumnType COLUMN_PATH = ColumnType.ofText("path");

    /**
     * Hash code
     */
    static final ColumnType COLUMN_HASH = ColumnType.ofText("hash");

    /**
     * App ID
     */
    static final ColumnType COLUMN_APP_ID = ColumnType.ofText("app_id");

    /**
     * Icon hash
     */
    static final ColumnType COLUMN_ICON_HASH = ColumnType.ofText("icon_hash");

    /**
     * JSON hash
     */
    static final ColumnType COLUMN_JSON_HASH = ColumnType.ofText("json_hash");

    /**
     * APK Url
     */
    static final ColumnType COLUMN_APK_URL = ColumnType.ofText("apk_url");


    /**
     * Both getColumns and the static block that builds PROJECTION_MAP read this array. The last
     * four entries (activity, text_app, icon_url, item_id) are never set by any constructor here,
     * so they only get values from a cursor.
     */
    static final ColumnType[] COLUMNS = {
            COLUMN_ABSOLUTE,
            COLUMN_NAME,
            COLUMN_PATH,
            COLUMN_HASH,
            COLUMN_APP_ID,
            COLUMN_ICON_HASH,
            COLUMN_JSON_HASH,
            COLUMN_APK_URL,
            COLUMN_ACTIVITY,
            COLUMN_TEXT_APP,
            COLUMN_ICON_URL,
            COLUMN_ITEM_ID
    };

    // used for the UriMatcher
    private static final int BACKUPS = 1;
    /**
     * These are the codes URI_MATCHER returns. Each provider method switches on them, and a URI
     * matching neither gets NO_MATCH, which falls to the throwing default branch.
     */
    private static final int BACKUP_ID = 2;

    /**
     * Both fields are built once in the static block below and only read after that.
     */
    private static final UriMatcher URI_MATCHER;
    private static final HashMap PROJECTION_MAP;

    /**
     * Static initializers run in textual order, so COLUMNS is already filled when this block runs.
     * Moving this block above the COLUMNS declaration would make the loop run over a null array.
     */
    static
    {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.mirorix.vipre.db.backup", "backup", BACKUPS);
        // The "#" wildcard matches only digits. For example, "backup/12" gives BACKUP_ID, while
        // "backup/abc" gives NO_MATCH and is rejected.
        URI_MATCHER.addURI("com.mirorix.vipre.db.backup", "backup/#", BACKUP_ID);

        PROJECTION_MAP = new HashMap();
        for (ColumnType columnType : COLUMNS)
        {
            // Each column name maps to itself, so the query builder resolves projection columns
            // through this map under their own names.
            PROJECTION_MAP.put(columnType.name, columnType.name);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Both cases read the same table with the same projection map. An item URI only adds a
        // filter on the row's ID.
        switch (URI_MATCHER.match(uri))
        {
            case BACKUPS:
                qb.setTables("backup");
                qb.setProjectionMap(PROJECTION_MAP);
                break;

            case BACKUP_ID:
                qb.setTables("backup");
                qb.setProjectionMap(PROJECTION_MAP);
                // The last segment is always digits because BACKUP_ID only matches "#" paths. The
                // builder ANDs this clause with any selection the caller passes.
                qb.appendWhere(ID.name + "=" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        // if no sort provided, use default sort by ID column
        String orderBy = TextUtils.isEmpty(sortOrder) ? ID.name : sortOrder;

        // Grouping and having are not supported, so both are passed as null.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // notify the cursor of changes
        c.setNotificationUri(getContext().getContentResolver(), uri);

        // The notification URI set above links the cursor to notifyChange calls on the same URI
        // from insert, delete and update.
        return c;
    }

    @Override
    public String getType(Uri uri) {

        // The directory URI and the single-row URI each get their own MIME string. Any other URI
        // throws, the same as in the other provider methods.
        String result;

        switch (URI_MATCHER.match(uri))
        {
            case BACKUPS:
                result = "vnd.android.cursor.dir/vnd.ssd.vipre.backups";
                break;
            case BACKUP_ID:
                result = "vnd.android.item/vnd.ssd.vipre.backup";
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        final int matchResult = URI_MATCHER.match(uri);
        // Only the table URI accepts inserts. A row URI such as "backup/5" is rejected, because
        // SQLite assigns the new ID.
        if (matchResult != BACKUPS)
        {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // SQLiteDatabase.insert returns -1 when the row cannot be written, which sends control to
        // the SQLException branch below.
        long rowId = db.insert("backup", null, values);

        // if add success, return "content://...../#" URI that points to the supplied URI with the new row ID appended to the end
        if (rowId > 0)
        {
            // The returned URI is built from BackupContract.CONTENT_URI, not from the incoming
            // uri. Observers are notified on this row URI.
            Uri rowUri = ContentUris.withAppendedId(BackupContract.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        else
        {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri))
        {
            case BACKUPS:
                // The caller's selection is passed through unchanged. A null selection makes
                // SQLite delete every row in the table.
                count = db.delete("backup", selection, selectionArgs);
                break;
            case BACKUP_ID:
                String id = uri.getLastPathSegment();
                String theSelection;
                String[] theSelectionArgs;
                // For example, deleting "backup/5" with no selection uses "<ID>=?" with the
                // arguments ["5"].
                if (TextUtils.isEmpty(selection))
                {
                    theSelection = ID.name + "=?";
                    theSelectionArgs = new String[] {id};
                }
                else
                {
                    // For example, the selection "name=?" with the arguments ["a"] on "backup/5"
                    // becomes "(name=?) AND <ID>=?" with the arguments ["a","5"]. The parentheses
                    // keep an OR inside the caller's selection from escaping the ID filter.
                    theSelection = "(" + selection + ") AND " + ID.name + "=?";
                    // Null selectionArgs are treated as empty, leaving the ID as the only argument.
                    theSelectionArgs = selectionArgs == null ? new String[1] : ArrayUtil.copyWithLength(selectionArgs, selectionArgs.length + 1);
                    // The ID always takes the last slot, because its "?" is the last placeholder
                    // in theSelection.
                    theSelectionArgs[theSelectionArgs.length - 1] = id;
                }
                count = db.delete("backup", theSelection, theSelectionArgs);
                break;

            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        // Notify any listeners of changes to this table
        getContext().getContentResolver().notifyChange(uri, null);

        // The notification above is sent even when count is 0.
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri))
        {
            case BACKUPS:
                count = db.update("backup", values, selection, selectionArgs);
                break;
            case BACKUP_ID:
                String id = uri.getLastPathSegment();
                String theSelection;
                String[] theSelectionArgs;
                if (TextUtils.isEmpty(selection))
                {
                    theSelection = ID.name + "=?";
                    theSelectionArgs = new String[] {id};
                }
                else
                {
                    // The selection is built the same way as in delete: wrapped in parentheses,
                    // ANDed with the ID, and with the ID appended as the last argument.
                    theSelection = "(" + selection + ") AND " + ID.name + "=?";
                    theSelectionArgs = selectionArgs == null ? new String[1] : ArrayUtil.copyWithLength(selectionArgs, selectionArgs.length + 1);
                    theSelectionArgs[theSelectionArgs.length - 1] = id;
                }
                count = db.update("backup", values, theSelection, theSelectionArgs);
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        // Observers of the URI are notified whatever number of rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Default c'tor
     */
    public Backup()
    {
        super();
    }

    /**
     * Static C'tor
     *
     * @param cursor not null
     * @return the instance
     */
    public static Backup populateFromCursor(final Cursor cursor)
    {
        return new Backup(cursor);
    }

    /**
     * Basic C'tor
     * @param absolute
     * @param name
     * @param path
     */
    public Backup(final String absolute,
                  final String name,
                  final String path)
    {
        // Passing -1 as the ID means no ID is stored, and the missing hash, app ID, icon hash and
        // JSON hash become empty strings.
        this(-1, absolute, name, path, "", "", "", "");
    }

    /**
     * Common C'tor
     *
     * @param absolute
     * @param name
     * @param path
     * @param hash
     */
    public Backup(final String absolute,
                  final String name,
                  final String path,
                  final String hash)
    {
        this(-1, absolute, name, path, hash, "", "", "");
    }

    /**
     * Common C'tor
     *
     * @param absolute
     * @param name
     * @param path
     * @param hash
     * @param appId
     */
    public Backup(final String absolute,
                  final String name,
                  final String path,
                  final String hash,
                  final String appId)
    {
        this(-1, absolute, name, path, hash, appId, "", "");
    }

    /**
     * Common C'tor
     *
     * @param absolute
     * @param name
     * @param path
     * @param hash
     * @param appId
     * @param iconHash
     * @param jsonHash
     */
    public Backup(final String absolute,
                  final String name,
                  final String path,
                  final String hash,
                  final String appId,
                  final String iconHash,
                  final String jsonHash)
    {
        this(-1, absolute, name, path, hash, appId, iconHash, jsonHash);
    }
    /**
     * Common C'tor
     *
     * @param userContactId
     * @param absolute
     * @param name
     * @param path
     * @param hash
     * @param appId
     * @param iconHash
     * @param jsonHash
     */
    public Backup(final long userContactId,
                  final String absolute,
                  final String name,
                  final String path,
                  final String hash,
                  final String appId,
                  final String iconHash,
                  final String jsonHash)
    {
        super();

        // -1 means "no ID yet". In that case the ID column is not written, which lets the database
        // assign one when the values are inserted.
        if (userContactId != -1)
        {
            this.putLong(ID, userContactId);
        }
        this.putString(COLUMN_ABSOLUTE, absolute);
        this.putString(COLUMN_NAME, name);
        this.putString(COLUMN_PATH, path);
        this.putString(COLUMN_HASH, hash);
        this.putString(COLUMN_APP_ID, appId);
        this.putString(COLUMN_ICON_HASH, iconHash);
        this.putString(COLUMN_JSON_HASH, jsonHash);
    }

    /**
     * Populating C'tor
     *
     * @param id
     */
    private Backup(final long id)
    {
        super();
        // Only the ID is stored here. Every other column stays unset.
        this.putLong(ID, id);
    }

    /**
     * Populating C'tor
     *
     * @param cursor not null
     */
    private Backup(final Cursor cursor)
    {
        // Column values are read from the cursor's current row, so the caller must already have
        // positioned it.
        super(cursor);
    }

    /**
     * @return the column metadata
     */
    @Override
    protected ColumnType[] getColumns()
    {
        return COLUMNS;
    }

    /**
     * @return the table name
     */
    @Override
    public String getTableName()
    {
        // This name matches the string used by the provider methods above.
        return "backup";
    }

    public String getIconUrl() {
        // No constructor here sets this column, so it only has a value when the instance was
        // loaded from a cursor.
        return  getStringColumn(COLUMN_ICON_URL);
    }
}
