/*
 * Stores phone-number rows in the local phone_number SQLite table and mirrors writes to a device
 * phone-numbers web endpoint. Each path has a plain form and a /local form. The plain form changes
 * or reads the table and starts a PhoneNumberSyncTask with a REST request: POST on insert, GET on
 * query, PUT on update and DELETE when one row is deleted. The /local form touches only the table.
 * Before a POST, PUT or DELETE, REST_STATUS on the affected rows is set to posting, putting or
 * deleting. Request bodies hold only number and action, and server URLs use the phone_number_id
 * column.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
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

public final class PhoneNumberSyncProvider extends DbBase {
    /**
     * Column definitions shared by the table, the JSON bodies and the lookups below.
     * phoneNumberIdColumn holds the id that goes into server URLs and is kept apart from the local
     * row ID.
     */
    static final ColumnType numberColumn = ColumnType.ofText("number");
    static final ColumnType nicknameColumn = ColumnType.ofText("nickname");
    static final ColumnType actionColumn = ColumnType.ofText("action");
    static final ColumnType phoneNumberIdColumn = ColumnType.ofText("phone_number_id");
    /**
     * Columns kept on insert and update. REST_STATUS is inherited from DbBase, and the write
     * methods set it to posting, putting or deleting.
     */
    static final ColumnType[] allColumns = new ColumnType[] {
        numberColumn, nicknameColumn, actionColumn, phoneNumberIdColumn, REST_STATUS
    };
    /**
     * Request bodies are built only from these two columns, so REST_STATUS and phone_number_id are
     * not part of any POST or PUT body.
     */
    static final ColumnType[] numberAndActionColumns = new ColumnType[] {
        numberColumn, actionColumn
    };

    /**
     * The plain URI starts a web request alongside the database work. The /local URI reads and
     * writes the table only, which is why lookups made while building a request use it.
     */
    public static final Uri contentUri = Uri.parse("content://com.mirorix.vipre.provider.PhoneNumberSyncProvider/phone_number");
    public static final Uri localContentUri = Uri.parse("content://com.mirorix.vipre.provider.PhoneNumberSyncProvider/phone_number/local");

    /**
     * Each provider callback switches on the match code and throws IllegalArgumentException for
     * any URI not registered below.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int phoneNumber = 1;
    private static final int phoneNumberId = 2;
    private static final int localPhoneNumber = 3;
    private static final int localPhoneNumberId = 4;

    static {
        // The literal segment local is not numeric, so phone_number/local never matches the #
        // pattern and stays separate from phone_number/<row id>.
        uriMatcher.addURI("com.mirorix.vipre.provider.PhoneNumberSyncProvider", "phone_number", phoneNumber);
        uriMatcher.addURI("com.mirorix.vipre.provider.PhoneNumberSyncProvider", "phone_number/local", localPhoneNumber);
        uriMatcher.addURI("com.mirorix.vipre.provider.PhoneNumberSyncProvider", "phone_number/#", phoneNumberId);
        uriMatcher.addURI("com.mirorix.vipre.provider.PhoneNumberSyncProvider", "phone_number/local/#", localPhoneNumberId);
    }

    private static final Map projectionMap;

    static {
        projectionMap = new HashMap();
        for (ColumnType column : allColumns) {
            projectionMap.put(column.name, column.name);
        }
        projectionMap.put(ID.name, ID.name);
    }

    public static PhoneNumberSyncProvider fromJson(JSONObject json) {
        return new PhoneNumberSyncProvider(json); 
    }

    /**
     * Compares the given string with the ID column, not the number column, so the argument is a
     * row id. If the cursor is null or has no rows, an empty instance is returned instead of null.
     */
    public static PhoneNumberSyncProvider findByNumber(ContentResolver contentResolver, Uri uri, String number) {
        PhoneNumberSyncProvider phoneNumber = null;
        Cursor cursor = contentResolver.query(uri, null, ID.name + "=?", new String[] { number }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    phoneNumber = new PhoneNumberSyncProvider(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        if (phoneNumber == null) {
            phoneNumber = new PhoneNumberSyncProvider();
        }
        return phoneNumber;
    }

    /**
     * Same pattern as findByNumber, but it matches the server-side phone_number_id. A missing row
     * also yields an empty instance, not null.
     */
    public static PhoneNumberSyncProvider findByPhoneNumberId(ContentResolver contentResolver, Uri uri, String phonenNmberId) {
        PhoneNumberSyncProvider phoneNumber = null;
        Cursor cursor = contentResolver.query(uri, null, "phone_number_id=?", new String[] { phonenNmberId }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    phoneNumber = new PhoneNumberSyncProvider(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        if (phoneNumber == null) {
            phoneNumber = new PhoneNumberSyncProvider();
        }
        return phoneNumber;
    }

    /**
     * Collects the number column of every matching row in cursor order. Because of the one-column
     * projection, index 0 is read. A plain URI also starts a GET sync through query(). The list is
     * empty when the cursor is null or nothing matches.
     */
    public static List queryNumbers(ContentResolver contentResolver, Uri uri, String selection, String[] selectionArgs) {
        List numbers = new ArrayList();
        Cursor cursor = contentResolver.query(uri, new String[] { "number" }, 
                selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    numbers.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return numbers;
    }

    public PhoneNumberSyncProvider() {}

    /**
     * These constructors hand JSON, cursor or ContentValues data to DbBase. The ContentValues form
     * turns a filtered value set into a request body through toJson.
     */
    PhoneNumberSyncProvider(JSONObject json) {
        super(json);
    }

    private PhoneNumberSyncProvider(Cursor cursor) {
        super(cursor);
    }

    private PhoneNumberSyncProvider(ContentValues values) {
        super(values);
    }

    @Override 
    public String getTableName() {
        return "phone_number";
    }

    @Override
    protected ColumnType[] getColumns() {
        return allColumns;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
        switch (uriMatcher.match(uri)) {
            case phoneNumber:
                mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.phone_number";
                break;
            case phoneNumberId:
                mimeType = "vnd.android.item/vnd.ssd.vipre.phone_number";
                break;
            case localPhoneNumber:
                mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.phone_number.local";
                break;
            case localPhoneNumberId:
                mimeType = "vnd.android.item/vnd.ssd.vipre.phone_number.local";
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return mimeType;
    }

    /**
     * A plain insert stores the row with REST_STATUS posting, notifies observers of the collection
     * URI and then starts the POST. A local insert only stores the row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri;
        switch (uriMatcher.match(uri)) {
            case phoneNumber: {
                // This is set before insertRow, so the stored row already carries the pending POST
                // status.
                values.put(REST_STATUS.name, "posting");
                Context context = getContext();
                insertUri = insertRow(uri, values);
                context.getContentResolver().notifyChange(uri, null);
                startPostSync(insertUri, values);
            } break;
            case localPhoneNumber: {
                insertUri = insertRow(uri, values);
            } break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return insertUri;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so any id that is not above zero becomes an
     * SQLException. On success the id is appended to the URI, so phone_number with id 12 gives
     * phone_number/12.
     */
    private Uri insertRow(Uri uri, ContentValues values) {
        values = retainColumns(values, allColumns);
        long rowId = dbHelper.getWritableDatabase().insert("phone_number", null, values);
        if (rowId > 0) {
            return ContentUris.withAppendedId(uri, rowId);
        }
        throw new SQLException("Failed to insert row into phone_number");
    }

    private void startPostSync(Uri uri, ContentValues values) {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        // Loads the local user and the first device through their providers. The POST goes to the
        // device's collection URL, which carries no server id.
        UserProvider localUser = UserProvider.getLocal(contentResolver);
        DeviceProvider device = DeviceProvider.getFirst(contentResolver);
        String url = WebServiceUtils.getDevicePhoneNumbersUrl(context, device);
        // Strips the inserted values to number and action before converting them to JSON, so
        // REST_STATUS posting is not sent.
        ContentValues phoneNumberValues = retainColumns(values, numberAndActionColumns);
        RESTServiceRequest restRequest = WebServiceUtils.postJson(context, url, localUser, (new PhoneNumberSyncProvider(phoneNumberValues)).toJson());
        String selection = ID.name + "=?";
        // The last segment of the insert URI is the new row id, and the task gets ID=? with that
        // value as its selection.
        String[] selectionArgs = new String[] { uri.getLastPathSegment() };
        new PhoneNumberSyncTask(restRequest, uri, this, selection, selectionArgs).execute();
    }

    /**
     * Plain queries read the table and then start a GET in the background. Local queries only
     * read. Both single-row forms take the id from the URI and ignore the caller's selection and
     * sort.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case phoneNumber: {
                // An empty sortOrder falls back to ordering by ID.
                cursor = queryTable(projection, selection, selectionArgs, TextUtils.isEmpty(sortOrder) ? ID.name : sortOrder);
                startQuerySync(uri, cursor);
            } break;
            case phoneNumberId: {
                cursor = queryTable(projection, ID.name + "=?", new String[] { uri.getLastPathSegment() }, null);
                startQuerySync(uri, cursor);
            } break;
            case localPhoneNumber:
                cursor = queryTable(projection, selection, selectionArgs, TextUtils.isEmpty(sortOrder) ? ID.name : sortOrder);
                break;
            case localPhoneNumberId:
                cursor = queryTable(projection, ID.name + "=?", new String[] { uri.getLastPathSegment() }, null);
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return cursor;
    }

    /**
     * A plain query with no grouping or having clause. A null projection returns all columns.
     */
    private Cursor queryTable(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query("phone_number", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * For the single-row case the cursor is moved to its first row, read, and moved back before the
     * first row. That row must have a phone_number_id column, so the projection has to include that column.
     */
    private void startQuerySync(Uri uri, Cursor query) {
        // This must run after queryTable, because the single-row case reads the server id from the
        // cursor it returned.
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        UserProvider localUser = UserProvider.getLocal(contentResolver);
        DeviceProvider localDevice = DeviceProvider.getFirst(contentResolver);
        String url;
        switch (uriMatcher.match(uri)) {
            case phoneNumber:
                // A collection query requests the device's whole number list, while a single-row
                // query requests one number by its phone_number_id.
                url = WebServiceUtils.getDevicePhoneNumbersUrl(context, localDevice);
                break;
            case phoneNumberId:
                query.moveToFirst();
                url = WebServiceUtils.getDevicePhoneNumbersUrl(context, localDevice, 
                        query.getString(query.getColumnIndex("phone_number_id")));
                query.moveToPosition(-1);
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        RESTServiceRequest restRequest = WebServiceUtils.get(context, url, localUser);
        // The GET task is created without a selection, unlike the POST, PUT and DELETE tasks.
        new PhoneNumberSyncTask(restRequest, uri, this).execute();
    }

    /**
     * A plain update marks rows putting, starts a PUT and then writes and notifies. A local update
     * only writes. The single-row forms use the URI id in place of the caller's selection.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        logDebug("com.mirorix.vipre.provider.PhoneNumberSyncProvider", "update() - uri = " + uri.toString());

        int rowCount;
        switch (uriMatcher.match(uri)) {
            case phoneNumber: {
                values.put(REST_STATUS.name, "putting");
                // The PUT is built from the same values before the local write. The values must
                // carry phone_number_id, because startPutSync reads the URL id from them and not
                // from the table.
                startPutSync(uri, selection, selectionArgs, values);
                rowCount = updateRow(uri, values, selection, selectionArgs);
            } break;
            case phoneNumberId: {
                values.put(REST_STATUS.name, "putting");
                startPutSync(uri, ID.name + "=?", new String[] { uri.getLastPathSegment() }, values);
                rowCount = updateRow(uri, values, ID.name + "=?", new String[] { uri.getLastPathSegment() });
            } break;
            case localPhoneNumber:
                rowCount = updateRow(uri, values, selection, selectionArgs);
                break;
            case localPhoneNumberId:
                rowCount = updateRow(uri, values, ID.name + "=?", new String[] { uri.getLastPathSegment() });
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return rowCount;
    }

    private void startPutSync(Uri uri, String selection, String[] selectionArgs, ContentValues values) {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        UserProvider localUser = UserProvider.getLocal(contentResolver);
        DeviceProvider localDevice = DeviceProvider.getFirst(contentResolver);
        // The server id comes only from the update values. For a collection update, every matched
        // row is sent to this one URL.
        String numberId = values.getAsString("phone_number_id");
        String url;
        switch (uriMatcher.match(uri)) {
            case phoneNumber:
                url = WebServiceUtils.getDevicePhoneNumbersUrl(context, localDevice, numberId);
                break;
            case phoneNumberId:
                url = WebServiceUtils.getDevicePhoneNumbersUrl(context, localDevice, numberId);
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        // Stripping the values to number and action keeps REST_STATUS putting and phone_number_id
        // out of the body.
        ContentValues phoneNumberValues = retainColumns(values, numberAndActionColumns);
        RESTServiceRequest restRequest = WebServiceUtils.putJson(context, url, localUser, (new PhoneNumberSyncProvider(phoneNumberValues)).toJson());
        new PhoneNumberSyncTask(restRequest, uri, this, selection, selectionArgs).execute();
    }

    /**
     * Package-private, so other code in this package can write rows without starting a request.
     * Observers of the given uri are notified even when no row changed.
     */
    int updateRow(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowCount = updateDatabase(values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowCount;
    }

    /**
     * Filters the values to allColumns first, then returns the number of rows SQLite reports as
     * changed.
     */
    private int updateDatabase(ContentValues values, String selection, String[] selectionArgs) {
        values = retainColumns(values, allColumns);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update("phone_number", values, selection, selectionArgs);
    }

    /**
     * Collection deletes, plain or local, remove matching rows at once with no request. Only a
     * plain single-row delete goes through the server.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowCount;
        switch (uriMatcher.match(uri)) {
            case phoneNumber:
                rowCount = deleteRow(uri, selection, selectionArgs);
                break;
            case phoneNumberId:
            {
                // Marks the row as deleting; the row itself is removed once the server delete completes
                ContentValues values = new ContentValues(1);
                values.put(REST_STATUS.name, "deleting");
                String numberId = uri.getLastPathSegment();
                updateRow(uri, values, ID.name + "=?", new String[] { numberId });
                // Runs after the status update. The delete sync looks the row up again by id to
                // read its phone_number_id, so the row has to exist at this point.
                startDeleteSync(uri, null, null, numberId);
                // Zero is reported because nothing has been removed from the table yet.
                rowCount = 0;
                break;
            }
            case localPhoneNumber:
                rowCount = deleteRow(uri, selection, selectionArgs);
                break;
            case localPhoneNumberId:
            {
                // Combines the caller's selection with the row id. For example, selection action=?
                // with args [block] and id 7 becomes (action=?) AND ID=? with args [block, 7].
                // Null args become a one-slot array holding the id.
                String numberId = uri.getLastPathSegment();
                String tmpSelection;
                String[] tmpSelectionArgs;
                if (TextUtils.isEmpty(selection)) {
                    tmpSelection = ID.name + "=?";
                    tmpSelectionArgs = new String[] { numberId };
                } else {
                    tmpSelection = "(" + selection + ") AND " + ID.name + "=?";
                    tmpSelectionArgs = selectionArgs == null ? new String[1] : ArrayUtil.copyWithLength(selectionArgs, selectionArgs.length + 1);
                    tmpSelectionArgs[tmpSelectionArgs.length - 1] = numberId;
                }
                rowCount = deleteRow(uri, tmpSelection, tmpSelectionArgs);
                break;
            }
                
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return rowCount;
    }

    private void startDeleteSync(Uri uri, String selection, String[] selectionArgs, String number) {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        UserProvider localUser = UserProvider.getLocal(contentResolver);
        DeviceProvider localDevice = DeviceProvider.getFirst(contentResolver);
        // The lookup reads through localContentUri, so it does not start a GET of its own.
        // findByNumber matches on ID, and number here is the row id from the URI.
        PhoneNumberSyncProvider localNumber = PhoneNumberSyncProvider.findByNumber(contentResolver, localContentUri, number);
        String url;
        // Only a plain single-row delete reaches this method, so any other match code throws.
        switch (uriMatcher.match(uri)) {
            case phoneNumberId:
                url = WebServiceUtils.getDevicePhoneNumbersUrl(context, localDevice, localNumber.getPhoneNumberId());
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        // A DELETE carries no body, and the selection and args are the nulls that delete passed
        // in.
        RESTServiceRequest restRequest = WebServiceUtils.delete(context, url, localUser);
        new PhoneNumberSyncTask(restRequest, uri, this, selection, selectionArgs).execute();
    }

    private int deleteRow(Uri uri, String selection, String[] selectionArgs) {
        int rowCount = deleteFromDatabase(selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowCount;
    }

    private int deleteFromDatabase(String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().delete("phone_number", selection, selectionArgs);
    }

    /**
     * Server-side id read from the phone_number_id column of this instance.
     */
    public String getPhoneNumberId() {
        return getStringColumn(phoneNumberIdColumn);
    }
}
