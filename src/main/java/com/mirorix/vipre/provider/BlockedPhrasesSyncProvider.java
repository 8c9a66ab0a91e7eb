/*
 * Backs the blocked_phrase SQLite table and exposes it through two URI families: remote URIs,
 * which change or read the local table and also start a BlockedPhrasesSyncTask carrying a REST
 * request built by WebServiceUtils, and local URIs, which only touch the database. Remote inserts,
 * updates and deletes first stamp the REST status column with posting, putting or deleting, so the
 * row shows which request is pending. Static helpers look rows up through a ContentResolver by
 * local id or by blocked phrase id. Instances also serve as row models built from JSON,
 * ContentValues or a cursor through DbBase.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnType;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.utils.ArrayUtil;
import com.mirorix.vipre.utils.WebServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class BlockedPhrasesSyncProvider extends DbBase {

    public static BlockedPhrasesSyncProvider fromJson(JSONObject json) {
        return new BlockedPhrasesSyncProvider(json);
    }

    /**
     * Matches on the ID column and builds the instance from the first row. When nothing matches,
     * it returns a new empty instance instead of null, so callers can chain getBlockedPhraseId()
     * without a null check. The cursor is closed in finally even if the constructor throws.
     */
    public static BlockedPhrasesSyncProvider findById( ContentResolver cr,
                                                       Uri localContentUri, String id ) {
        Cursor cursor = null;
        BlockedPhrasesSyncProvider existing = null;

        try {
            cursor   = cr.query( localContentUri, null, ID.name + "=?", new String[]{id}, null);
            existing = cursor != null && cursor.moveToFirst()
                       ? new BlockedPhrasesSyncProvider(cursor)
                       : null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return existing == null
               ? new BlockedPhrasesSyncProvider()
               : existing;
    }

    /**
     * Same lookup as findById, but it matches the blocked_phrase_id column, which is the id the
     * web service URLs are built from.
     */
    public static BlockedPhrasesSyncProvider findByBlockedPhraseId( ContentResolver cr,
                                                                    Uri localContentUri,
                                                                    String id ) {
        Cursor cursor = null;
        BlockedPhrasesSyncProvider existing = null;

        try {
            cursor = cr.query( localContentUri, null,
                               BLOCKED_PHRASE_ID_COLUMN.name + "=?",
                               new String[]{id}, null);
            existing = cursor != null && cursor.moveToFirst()
                       ? new BlockedPhrasesSyncProvider(cursor)
                       : null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return existing == null
               ? new BlockedPhrasesSyncProvider()
               : existing;
    }

    /**
     * Projects only the phrase column, so index 0 is always the phrase. A null cursor or no
     * matching rows gives an empty list, never null.
     */
    public static List queryPhrases( ContentResolver cr, Uri localContentUri,
                                     String where, String[] whereArgs ) {
        List phrases = new ArrayList();
        Cursor cursor = null;

        try {
            cursor = cr.query( localContentUri, new String[]{PHRASE_COLUMN.name},
                               where, whereArgs, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    phrases.add(cursor.getString(0));
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return phrases;
    }

    static final ColumnType PHRASE_COLUMN = ColumnType.ofText("phrase");
    static final ColumnType BLOCKED_PHRASE_ID_COLUMN =
        ColumnType.ofText("blocked_phrase_id");

    /**
     * ERROR, DETAILS and REST_STATUS come from DbBase. insertRow and updateDb pass every write
     * through retainColumns against this list.
     */
    static final ColumnType[] ALL_COLUMNS = new ColumnType[] {
                PHRASE_COLUMN,
                BLOCKED_PHRASE_ID_COLUMN,
                ERROR, DETAILS, REST_STATUS
            };

    /**
     * Only the phrase goes into POST and PUT bodies, so the status and error columns never leave
     * the device.
     */
    static final ColumnType[] PHRASE_COLUMNS = new ColumnType[] {
                PHRASE_COLUMN
            };

    private static final Map PROJECTION_MAP;

    // Match codes: 1 remote table, 2 remote item, 3 local table, 4 local item
    static final UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard matches only numeric segments, so blocked_phrase/local stays code 3
        // rather than being taken as an item of code 2.
        URI_MATCHER.addURI("com.mirorix.vipre.provider.BlockedPhrasesSyncProvider", "blocked_phrase", 1);
        URI_MATCHER.addURI("com.mirorix.vipre.provider.BlockedPhrasesSyncProvider", "blocked_phrase/local", 3);
        URI_MATCHER.addURI("com.mirorix.vipre.provider.BlockedPhrasesSyncProvider", "blocked_phrase/#", 2);
        URI_MATCHER.addURI( "com.mirorix.vipre.provider.BlockedPhrasesSyncProvider", "blocked_phrase/local/#",
                            4 );

        PROJECTION_MAP = new HashMap();
        for (ColumnType column : ALL_COLUMNS) {
            PROJECTION_MAP.put(column.name, column.name);
        }
        // ID is added on its own because ALL_COLUMNS does not list it.
        PROJECTION_MAP.put(ID.name, ID.name);
    }

    /**
     * Requests on CONTENT_URI also reach the web service; LOCAL_CONTENT_URI stays on the device.
     */
    public static final Uri CONTENT_URI =
        Uri.parse( "content://com.mirorix.vipre.provider.BlockedPhrasesSyncProvider/blocked_phrase" );
    public static final Uri LOCAL_CONTENT_URI =
        Uri.parse( "content://com.mirorix.vipre.provider.BlockedPhrasesSyncProvider/blocked_phrase/local" );

    public String getBlockedPhraseId() {
        return getStringColumn(BLOCKED_PHRASE_ID_COLUMN);
    }

    public BlockedPhrasesSyncProvider() {
        super();
    }

    BlockedPhrasesSyncProvider(JSONObject json) {
        super(json);
    }

    private BlockedPhrasesSyncProvider(ContentValues cv) {
        super(cv);
    }

    private BlockedPhrasesSyncProvider(Cursor c) {
        super(c);
    }

    @Override
    public String getTableName() {
        return "blocked_phrase";
    }

    @Override
    protected ColumnType[] getColumns() {
        return ALL_COLUMNS;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;

        // Collection codes 1 and 3 get dir types and item codes 2 and 4 get item types; any other
        // URI throws.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.blocked_phrase";
                break;
            case 2:
                mimeType = "vnd.android.item/vnd.ssd.vipre.blocked_phrase";
                break;
            case 3:
                mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.blocked_phrase.local";
                break;
            case 4:
                mimeType = "vnd.android.item/vnd.ssd.vipre.blocked_phrase.local";
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues cv) {
        Uri insertedUri = null;

        switch (URI_MATCHER.match(uri)) {
            // The posting status is written into the caller's ContentValues before the insert, so
            // the stored row already marks the pending POST. Observers are notified before the
            // network call starts.
            case 1:
                cv.put(REST_STATUS.name, "posting");
                insertedUri = insertRow(uri, cv);
                getContext().getContentResolver().notifyChange(insertedUri, null);
                // The inserted URI ends with the new row id, and syncInsert uses that id to point
                // the task at this row.
                syncInsert(insertedUri, cv);
                break;
            case 3:
                // A local insert sets no status and sends no change notification.
                insertedUri = insertRow(uri, cv);
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        return insertedUri;
    }

    private Uri insertRow(Uri uri, ContentValues cv) {
        Uri insertedUri = null;
        cv = DbBase.retainColumns(cv, ALL_COLUMNS);
        long rowId = dbHelper.getWritableDatabase()
                     .insert("blocked_phrase", null, cv);

        // SQLiteDatabase.insert returns -1 on failure. For example, a rowId of 7 on the remote URI
        // yields .../blocked_phrase/7, which matches code 2.
        if (rowId > 0) {
            insertedUri = ContentUris.withAppendedId(uri, rowId);
        }
        else {
            throw new SQLException("Failed to insert row into blocked_phrase");
        }

        return insertedUri;
    }

    /**
     * POSTs the phrase to the first device's blocked phrases URL as the local user. It gives the
     * task a selection on ID equal to the URI's last segment, which is the new row's id.
     */
    private void syncInsert(Uri uri, ContentValues cv) {
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        UserProvider user = UserProvider.getLocal(cr);
        String serviceUrl =
            WebServiceUtils.getDeviceBlockedPhrasesUrl( context, DeviceProvider.getFirst(cr) );
        cv = DbBase.retainColumns(cv, PHRASE_COLUMNS);

        RESTServiceRequest request =
            WebServiceUtils.postJson( context, serviceUrl, user,
                      (new BlockedPhrasesSyncProvider(cv)).toJsonObject(true) );

        String where = ID.name + "=?";
        String[] args = new String[] { uri.getLastPathSegment() };

        (new BlockedPhrasesSyncTask(request, uri, this, where, args)).execute();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] args,
                        String sort) {
        Cursor cursor = null;

        // Remote queries return the local cursor at once and start a GET in the background. When
        // no sort is given, rows are ordered by ID.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                cursor = queryDb( projection, where, args,
                                  TextUtils.isEmpty(sort) ? ID.name : sort );
                syncQuery(uri, cursor);
                break;
            case 2:
                // For an item URI the caller's where and args are ignored, and only the id from
                // the path is used.
                cursor = queryDb( projection, ID.name + "=?", new String[]
                                  {uri.getLastPathSegment() }, null);
                syncQuery(uri, cursor);
                break;

            case 3:
                cursor = queryDb( projection, where, args,
                                  TextUtils.isEmpty(sort) ? ID.name : sort );
                break;
            case 4:
                cursor = queryDb( projection, ID.name + "=?", new String[]
                                  {uri.getLastPathSegment()}, null);
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        return cursor;
    }

    /**
     * No grouping or having clause is used; sort may be null for item lookups.
     */
    private Cursor queryDb(String[] projection, String where, String[] args, String sort) {
        return dbHelper.getReadableDatabase().query( "blocked_phrase",
                                                     projection, where, args, null,
                                                     null, sort );
    }

    private void syncQuery(Uri uri, Cursor cursor) {
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        UserProvider user = UserProvider.getLocal(cr);
        DeviceProvider device = DeviceProvider.getFirst(cr);
        String serviceUrl;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                serviceUrl = WebServiceUtils
                             .getDeviceBlockedPhrasesUrl(context, device);
                break;
            case 2:
                // The item URL needs the blocked phrase id, so the local row is read first by the
                // id from the path. A missing row gives findById's empty instance.
                serviceUrl = WebServiceUtils.getDeviceBlockedPhrasesUrl(
                                 context, device,
                                 findById(cr, LOCAL_CONTENT_URI, uri.getLastPathSegment())
                                 .getBlockedPhraseId() );
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        RESTServiceRequest request = WebServiceUtils.get(context, serviceUrl, user );
        (new BlockedPhrasesSyncTask(request, uri, this)).execute();
    }

    @Override
    public int update(Uri uri, ContentValues cv, String where, String[] args) {
        logDebug("com.mirorix.vipre.provider.BlockedPhrasesSyncProvider", "update() - uri = " + uri.toString());
        int updateCount;

        switch (URI_MATCHER.match(uri)) {
            // The PUT is built before the local write, from the values as the caller passed them
            // plus the putting status. The caller's ContentValues is changed by the put.
            case 1:
                cv.put(REST_STATUS.name, "putting");
                syncUpdate(uri, where, args, cv);
                updateCount = updateRows(uri, cv, where, args);
                break;
            case 2:
                cv.put(REST_STATUS.name, "putting");
                // The item id from the path replaces any caller selection, both for the sync task
                // and for the local update.
                syncUpdate( uri, ID.name + "=?", new String[]{uri.getLastPathSegment()},
                            cv );
                updateCount = updateRows( uri, cv, ID.name + "=?", new String[]
                                          {uri.getLastPathSegment()} );
                break;
            case 3:
                updateCount = updateRows(uri, cv, where, args);
                break;
            case 4:
                updateCount = updateRows( uri, cv, ID.name + "=?", new String[]
                                          {uri.getLastPathSegment()} );
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        return updateCount;
    }

    private void syncUpdate(Uri uri, String where, String[] whereArgs, ContentValues cv) {
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        UserProvider user = UserProvider.getLocal(cr);
        DeviceProvider device = DeviceProvider.getFirst(cr);
        RESTServiceRequest request;
        // For a table URI (code 1), the URL uses only this value, which is null when the caller
        // did not supply blocked_phrase_id.
        String id = cv.getAsString( BLOCKED_PHRASE_ID_COLUMN.name );
        String serviceUrl;

        switch (URI_MATCHER.match(uri)) {
            case 2:
                // An id given in the values wins. Otherwise the stored row for the path id
                // supplies it.
                serviceUrl = WebServiceUtils.getDeviceBlockedPhrasesUrl( context, device,
                                 id != null ? id
                                 : findById(cr, LOCAL_CONTENT_URI, uri.getLastPathSegment())
                                   .getBlockedPhraseId() );
                break;
            case 1:
                serviceUrl = WebServiceUtils.getDeviceBlockedPhrasesUrl(context, device, id);
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        cv = DbBase.retainColumns(cv, PHRASE_COLUMNS);
        request =
            WebServiceUtils.putJson( context, serviceUrl, user,
                     (new BlockedPhrasesSyncProvider(cv)).toJson() );

        (new BlockedPhrasesSyncTask(request, uri, this, where, whereArgs)).execute();
    }

    /**
     * Unlike local inserts, every update, local or remote, notifies observers on the URI it was
     * called with.
     */
    protected int updateRows(Uri uri, ContentValues cv, String where, String[] args) {
        int updateCount = updateDb(cv, where, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    private int updateDb(ContentValues cv, String where, String[] args) {
        cv = retainColumns(cv, ALL_COLUMNS);
        return dbHelper.getWritableDatabase().update(
                   "blocked_phrase", cv, where, args );
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        int deleteCount = 0;

        switch (URI_MATCHER.match(uri)) {
            // The DELETE goes to the collection URL with no selection. Only the local delete that
            // follows uses the caller's where and args.
            case 1:
                syncDelete(uri, null, null, null);
                deleteCount = deleteRows(uri, where, args);
                break;
            case 2:
                // Mark the row as being deleted; the sync task finishes the removal
                ContentValues cv = new ContentValues(1);
                cv.put(REST_STATUS.name, "deleting");
                String id = uri.getLastPathSegment();
                // The row is only marked and stays in the table, so syncDelete can still read its
                // blocked phrase id. This update also notifies observers.
                updateRows( uri, cv, ID.name + "=?", new String[]{id} );
                syncDelete(uri, null, null, id);
                // Nothing has been removed yet, so 0 is reported.
                deleteCount = 0;
                break;

            case 3:
                deleteCount = deleteRows(uri, where, args);
                break;
            case 4:
                // The path id is ANDed with any caller selection. For example, where phrase=? with
                // args [spam] and path id 5 becomes (phrase=?) AND ID=? with args [spam, 5].
                id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(where)) {
                    where = ID.name + "=?";
                    args = new String[] { id };
                }
                else {
                    where = "(" + where + ") AND " + ID.name + "=?";
                    // When args is null, a one-slot array is made. Otherwise the args are copied
                    // into an array one slot longer, so the id can take the last slot to match the
                    // final placeholder.
                    args = args == null ? new String[1] : ArrayUtil
                           .copyWithLength( args, args.length + 1 );
                    args[args.length - 1] = id;
                }

                deleteCount = deleteRows(uri, where, args);
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        return deleteCount;
    }

    /**
     * The id argument is read only for item URIs, where it picks the local row whose blocked
     * phrase id goes into the URL.
     */
    private void syncDelete(Uri uri, String where, String[] args, String id) {
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        UserProvider user = UserProvider.getLocal(cr);
        DeviceProvider device = DeviceProvider.getFirst(cr);
        String serviceUrl;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                serviceUrl = WebServiceUtils.getDeviceBlockedPhrasesUrl(context, device);
                break;
            case 2:
                serviceUrl = WebServiceUtils.getDeviceBlockedPhrasesUrl(
                                 context, device,
                                 findById(cr, LOCAL_CONTENT_URI, id).getBlockedPhraseId() );
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }

        // A DELETE request is sent for removal. The sync task gets the where clause and arguments
        // given here, which both callers pass as null.
        RESTServiceRequest request = WebServiceUtils.delete(context, serviceUrl, user );
        (new BlockedPhrasesSyncTask(request, uri, this, where, args)).execute();
    }

    /**
     * The change is announced on the URI the caller used, after the rows are gone.
     */
    private int deleteRows(Uri uri, String where, String[] args) {
        int deleteCount = deleteDb(where, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCount;
    }

    /**
     * SQLiteDatabase.delete removes every row when where is null and returns the number of rows
     * removed.
     */
    private int deleteDb(String where, String[] args) {
        return dbHelper.getWritableDatabase().delete( "blocked_phrase",
                where, args );
    }
}
