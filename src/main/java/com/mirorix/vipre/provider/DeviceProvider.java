/*
 * Serves one device_detail SQLite table through content-provider operations and mirrors it to a
 * remote web service. Five URI patterns are matched: the detail forms (list, item, replace item)
 * write a REST status marker into the row and start a DeviceSyncTask carrying a web request. The
 * local forms touch only the database. An insert first deletes every existing row, so after any
 * insert the table holds just that new row. Static helpers query through a ContentResolver and
 * fall back to an empty instance, and each instance also acts as a value object whose getters and
 * setters read and write its column values.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * DeviceProvider class describes the columns to be maintained about devices
 * that belong to the user, and how database operations are handled.
 */
public final class DeviceProvider extends DbBase {
    // Data Keys / Column Names
    static final ColumnType deviceIdKey = ColumnType.ofText("device_id");
    static final ColumnType nameKey = ColumnType.ofText("name");
    static final ColumnType pushIdKey = ColumnType.ofText("push_id");
    static final ColumnType appVersionKey = ColumnType.ofText("app_version");
    static final ColumnType defsVersionKey = ColumnType.ofText("defs_version");
    static final ColumnType defsDateKey = ColumnType.ofText("defs_date");
    static final ColumnType defsUpdatedAtKey = ColumnType.ofText("defs_updated_at");
    static final ColumnType engineStateKey = ColumnType.ofText("engine_state");
    static final ColumnType licenseTypeKey = ColumnType.ofText("license_type");
    static final ColumnType licenseExpiredAtKey = ColumnType.ofInt("license_expired_at");
    static final ColumnType licenseKeyKey = ColumnType.ofText("license_key");
    static final ColumnType pushViaGoogleKey = ColumnType.ofBoolean("push_via_google");
    static final ColumnType pushHostNameKey = ColumnType.ofText("push_host_name");
    static final ColumnType pushHostPortKey = ColumnType.ofInt("push_host_port");
    static final ColumnType tickerMessageKey = ColumnType.ofText("ticker_message");
    static final ColumnType tickerUrlKey = ColumnType.ofText("ticker_url");
    static final ColumnType tickerPanelUrlKey = ColumnType.ofText("ticker_panel_url");
    static final ColumnType tickerActionTextKey = ColumnType.ofText("ticker_action_text");
    /**
     * Declared with a default of true, unlike the other boolean columns here, which use ofBoolean.
     */
    static final ColumnType showTickerKey = ColumnType.ofBooleanWithDefault("show_ticker", true);
    static final ColumnType activeKey = ColumnType.ofBoolean("active");
    static final ColumnType lastPushMessageIdKey = ColumnType.ofInt("last_push_message_id");
    static final ColumnType groupIdKey = ColumnType.ofText("group_id");
    static final ColumnType macAddressKey = ColumnType.ofText("mac_address");

    /**
     * Full column set of the table, including the base-class ERROR, DETAILS and REST_STATUS
     * columns. retainColumns filters against this array on every update, so a key not listed here
     * is silently dropped. A new column must be added here as well as declared above.
     */
    static final ColumnType[] columns = new ColumnType[]{
            deviceIdKey,
            nameKey,
            pushIdKey,
            appVersionKey,
            defsVersionKey,
            defsUpdatedAtKey,
            licenseTypeKey,
            licenseKeyKey,
            licenseExpiredAtKey,
            pushViaGoogleKey,
            ERROR,
            DETAILS,
            REST_STATUS,
            pushHostNameKey,
            pushHostPortKey,
            tickerMessageKey,
            tickerUrlKey,
            tickerPanelUrlKey,
            tickerActionTextKey,
            showTickerKey,
            activeKey,
            lastPushMessageIdKey,
            defsDateKey,
            engineStateKey,
            groupIdKey,
            macAddressKey
    };

    /**
     * Subset of columns sent to the server. It leaves out device_id, license type and expiry,
     * ticker fields, status fields and engine state. pushNewDevice and pushPut trim values to this
     * list, and toJson emits only these keys.
     */
    private static final ColumnType[] jsonColumns = new ColumnType[]{
            nameKey,
            pushIdKey,
            appVersionKey,
            defsVersionKey,
            defsUpdatedAtKey,
            licenseKeyKey,
            pushViaGoogleKey,
            pushHostNameKey,
            pushHostPortKey,
            groupIdKey,
            macAddressKey
    };

    public static final Uri detailUri;
    public static final Uri localUri;
    public static final Uri replaceUri;

    /**
     * Match codes: 1 is device_detail, 2 is device_detail/#, 3 is device_detail/local, 4 is
     * device_detail/local/#, and 5 is device_detail/replace/#. Only the replace pattern with an id
     * is registered, so replace always needs a row id.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Maps each column name, plus the ID column, to itself.
     */
    private static final Map keyMap;

    static {
        detailUri = Uri.parse("content://com.mirorix.vipre.provider.deviceProvider/device_detail");
        localUri = Uri.parse("content://com.mirorix.vipre.provider.deviceProvider/device_detail/local");
        replaceUri = Uri.parse("content://com.mirorix.vipre.provider.deviceProvider/device_detail/replace");

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.mirorix.vipre.provider.deviceProvider", "device_detail", 1);
        uriMatcher.addURI("com.mirorix.vipre.provider.deviceProvider", "device_detail/#", 2);
        uriMatcher.addURI("com.mirorix.vipre.provider.deviceProvider", "device_detail/local", 3);
        uriMatcher.addURI("com.mirorix.vipre.provider.deviceProvider", "device_detail/local/#", 4);
        uriMatcher.addURI("com.mirorix.vipre.provider.deviceProvider", "device_detail/replace/#", 5);

        keyMap = new HashMap();
        for (ColumnType col : columns) {
            keyMap.put(col.name, col.name); // the same for column and where clause keyword
        }
        // ID comes from DbBase and is not in columns, so it is added separately.
        keyMap.put(ID.name, ID.name);
    }

    /**
     * True for any of the five registered patterns, local or remote.
     */
    public static boolean matchesUri(Uri uri) {
        return uriMatcher.match(uri) != UriMatcher.NO_MATCH;
    }

    /**
     * Rewrites a remote URI to its local twin so a read or write skips the status marker and the
     * web call. For example, device_detail/7 or device_detail/replace/7 becomes
     * device_detail/local/7, and device_detail becomes device_detail/local. Local and unmatched
     * URIs are returned unchanged.
     */
    public static Uri toLocalUri(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // 1 -> 3
                uri = localUri;
                break;
            case 2:
            case 5:
                // detail/# and replace/# map to local/#
                uri = ContentUris.withAppendedId(localUri, Long.decode(uri.getLastPathSegment()));
                break;
        }
        return uri;
    }

    public static DeviceProvider create() {
        return new DeviceProvider();
    }
    public static DeviceProvider populateFromCursor(Cursor cursor) {
        return new DeviceProvider(cursor);
    }
    public static DeviceProvider fromJson(JSONObject object) {
        return new DeviceProvider(object);
    }

    public DeviceProvider() {
        super();
    }

    private DeviceProvider(String name) {
        super();

        putString(nameKey, name);
    }

    private DeviceProvider(String name, String typeName) {
        super();

        putString(nameKey, name);
        putString(groupIdKey, typeName);
    }

    private DeviceProvider(Cursor cursor) {
        super(cursor);
    }

    /**
     * Package-private, so code in this package can build an instance from a server JSON object.
     */
    DeviceProvider(JSONObject object) {
        super(object);
    }

    private DeviceProvider(ContentValues values) {
        super(values);
    }


    @Override
    public String getTableName() {
        return "device_detail";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ColumnType[] getColumns() {
        return columns;
    }

    @Override
    protected String jsonKey() {
        return "device";
    }

    @Override
    public JSONObject toJson() {
        // Serializes only jsonColumns, so fields such as device_id and ticker data never go out in
        // a request body.
        return toJson(true, jsonColumns);
    }


    /**
     * Falls back to "Unknown" when the package cannot be found. If the package has no versionName,
     * null is returned instead.
     */
    private static String lookupAppVersion(Context context) {
        String versionName = "Unknown";
        try {
            versionName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return versionName;
    }


    @Override
    public String getType(Uri uri) {
        // The item and replace URIs share one MIME type, and the local URIs get types with a
        // .local suffix. Any unmatched URI throws.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.ssd.vipre.device_detail";
            case 2:
            case 5:
                return "vnd.android.item/vnd.ssd.vipre.device_detail";
            case 3:
                return "vnd.android.cursor.dir/vnd.ssd.vipre.device_detail.local";
            case 4:
                return "vnd.android.item/vnd.ssd.vipre.device_detail.local";
        }

        throw new IllegalArgumentException(unknownUriMessage(uri));
    }

    /**
     * Gates remote writes on a logged-in local user. It throws IllegalStateException rather than
     * sending a request without credentials.
     */
    private UserProvider getUserProvider() {

        UserProvider user = UserProvider.getLocal(getContext().getContentResolver());
        if (!user.isLoggedIn()) {
            throw new IllegalStateException("A User was NOT Successfully Created for the Device.");
        }
        return user;
    }


    /**
     * Only the exact detailUri or localUri is accepted, compared with equals rather than the
     * matcher, so an item URI with an id is rejected. The detail path needs name and
     * push_via_google and posts to the server. The local path only needs a non-empty value set.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        if (detailUri.equals(uri)) {

            if (!values.containsKey(nameKey.name)) {
                throw new IllegalArgumentException("ContentValues Do NOT Contain Value for Key=" + nameKey.name);
            }
            if (!values.containsKey(pushViaGoogleKey.name)) {
                throw new IllegalArgumentException("ContentValues Do NOT Contain Value for Key=" + pushViaGoogleKey.name);
            }

            // The user check runs before any row is deleted, so a failure leaves the existing
            // device row in place.
            UserProvider user = getUserProvider();
            if (!user.isLoggedIn()) {
                throw new IllegalStateException("A User was NOT Successfully Created for the Device.");
            }
            // remove all local values
            deleteRows(null, null);

            // The "posting" status is stored with the row so observers can see the request is
            // pending before DeviceSyncTask runs.
            values.put(REST_STATUS.name, "posting");
            result = insertValues(values);

            // notify change on the inserted row
            getContext().getContentResolver().notifyChange(result, null);

            // values still holds REST_STATUS and any extra keys, and pushNewDevice trims them to
            // jsonColumns before building the request.
            pushNewDevice(user, result, values);

        } else if (localUri.equals(uri)) {

            if (values.size() == 0) {
                throw new IllegalArgumentException("ContentValues Do NOT Contain any Values");
            }

            // A local insert also wipes all rows, but it sends no change notification and starts
            // no web request.
            deleteRows(null, null);
            result = insertValues(values);
        } else {
            throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return result;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, which the rowId <= 0 check turns into
     * SQLException. The returned URI is always in detail form, even for a local insert. For
     * example, rowId 1 gives device_detail/1.
     */
    protected Uri insertValues(ContentValues values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("device_detail", null, values);

        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into device_detail");
        }
        return ContentUris.withAppendedId(detailUri, rowId);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // With no sort order given, rows come back ordered by the ID column.
        sortOrder = TextUtils.isEmpty(sortOrder) ? ID.name : sortOrder;
        final Cursor cursor;

        String id;
        switch (uriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));

            // Matching rows are marked "getting" before the read, so the returned cursor already
            // shows the pending status. fetchAll then starts the remote GET.
            case 1:
                ContentValues values = new ContentValues();
                values.put(REST_STATUS.name, "getting");
                updateRows(values, selection, selectionArgs);

                // query with original selection and selectionArgs
                cursor = queryDetails(projection, selection, selectionArgs, sortOrder);
                fetchAll(uri);
                break;

            case 2:
                values = new ContentValues();
                values.put(REST_STATUS.name, "getting");
                updateRows(values, selection, selectionArgs);

                id = uri.getLastPathSegment();
                // For an item URI the caller's selection is replaced by an id match taken from the
                // path.
                cursor = queryDetails(projection, ID.name + "=?", new String[]{id}, sortOrder);
                // fetchDevice moves this same cursor to its first row before it is returned to the
                // caller.
                fetchDevice(uri, cursor);
                break;

            // Local reads change no status and start no network request.
            case 3:
                cursor = queryDetails(projection, selection, selectionArgs, sortOrder);
                break;

            case 4:
                id = uri.getLastPathSegment();
                cursor = queryDetails(projection, ID.name + "=?", new String[]{id}, sortOrder);
                break;
        }


        return cursor;
    }

    protected Cursor queryDetails(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query("device_detail", projection, selection, selectionArgs, null, null, sortOrder);
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Keys outside columns are dropped, and null values become an empty set, so a status-only
        // update still works.
        ContentValues basicValues = values != null ? retainColumns(values, columns) : new ContentValues();

        int count;
        switch (uriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));

            case 1:
                // The PUT is built before the local write. pushPut takes its URL from the first
                // local row, not from the selection.
                basicValues.put(REST_STATUS.name, "putting");
                pushPut(uri, basicValues);               // Update in Remote Database
                count = updateValues(uri, basicValues, selection, selectionArgs); // Update in Local Database
                break;

            case 2:
                // Here the local row is written first, then the same values are pushed. The
                // caller's selection is ignored in favour of the path id.
                basicValues.put(REST_STATUS.name, "putting");
                count = updateValues(uri, basicValues, ID.name + "=?", new String[]{uri.getLastPathSegment()});
                pushPut(uri, basicValues); // send app version info
                break;

            case 3:
                count = updateValues(uri, basicValues, selection, selectionArgs);
                break;

            case 4:
                count = updateValues(uri, basicValues, ID.name + "=?", new String[]{uri.getLastPathSegment()});
                break;

            // getUserProvider throws before anything is written if no user is logged in. The row
            // must be updated before pushReplace, because pushReplace reads the row back from the
            // database to build the request.
            case 5:
                UserProvider user = getUserProvider();
                basicValues.put(REST_STATUS.name, "posting");
                count = updateValues(uri, basicValues, ID.name + "=?", new String[]{uri.getLastPathSegment()});
                pushReplace(user, uri);
                break;

        }


        return count;
    }

    /**
     * Notifies observers of the URI given, even when zero rows matched.
     */
    protected int updateValues(Uri notifyUri, ContentValues values, String selection, String[] selectionArgs) {
        int count = updateRows(retainColumns(values, columns), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(notifyUri, null);
        return count;
    }

    /**
     * Trims to known columns and writes without notifying anyone. query uses it to set the
     * "getting" status quietly.
     */
    protected int updateRows(ContentValues values, String selection, String[] selectionArgs) {
        values = retainColumns(values, columns);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update("device_detail", values, selection, selectionArgs);
    }


    /**
     * A null selection deletes all rows.
     */
    protected int deleteRows(String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("device_detail", selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count;
        // The item and replace detail URIs fall to default and throw, so only list URIs and local
        // items can delete.
        switch (uriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));

            case 1:
            case 3:
                count = deleteRows(selection, selectionArgs);
                break;

            // The path id is ANDed onto any caller selection. For example, selection "name=?" with
            // args ["a"] and id 3 becomes "(name=?) AND " plus the ID column "=?", with args
            // ["a","3"].
            case 4:

                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = ID.name + "=?";
                    selectionArgs = new String[]{id};

                } else {
                    selection = "(" + selection + ") AND " + ID.name + "=?";
                    if (selectionArgs == null) {
                        selectionArgs = new String[]{id};
                    } else {
                        // The args array is lengthened by one so the id can go last and bind the
                        // trailing placeholder.
                        selectionArgs = ArrayUtil.copyWithLength(selectionArgs, selectionArgs.length + 1);

                        selectionArgs[selectionArgs.length - 1] = id;
                    }
                }
                count = deleteRows(selection, selectionArgs);

                break;
        }

        // The notification fires even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    /**
     * Goes through localUri, so reading every row starts no sync and leaves the status unchanged.
     */
    public static Cursor queryAll(ContentResolver resolver) {
        return resolver.query(localUri, null, null, null, null);
    }


    /**
     * Never returns null. With no cursor or no rows, it returns a fresh empty instance.
     */
    public static DeviceProvider getFirst(ContentResolver resolver) {
        DeviceProvider device = null;
        Cursor cursor = queryAll(resolver);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    device = DeviceProvider.populateFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return device == null ? DeviceProvider.create() : device;
    }


    /**
     * Queries the detail item URI, so as a side effect the row is marked "getting" and a remote
     * fetch starts. It returns an empty instance when the row is missing.
     */
    public static DeviceProvider getByDevice(ContentResolver resolver, DeviceProvider device) {
        DeviceProvider deviceProvider = null;

        Uri uri = detailUri.buildUpon().appendPath(Long.toString(device.getId())).build();

        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    deviceProvider = DeviceProvider.populateFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return deviceProvider == null ? DeviceProvider.create() : deviceProvider;
    }


    /**
     * The capacity of 2 is only an initial size, and the third value still fits. Inserting through
     * detailUri deletes all rows, stores the device as "posting" and starts the POST.
     */
    public static Uri registerDevice(Context context, String name, String groupId, boolean pushViaGoogle) {

        ContentValues values = new ContentValues(2);
        values.put(nameKey.name, name);
        values.put(groupIdKey.name, groupId);
        values.put(pushViaGoogleKey.name, pushViaGoogle);

        return context.getContentResolver().insert(detailUri, values);
    }

    /**
     * Reads the cursor's current row, so the caller must position it first. It returns null when
     * there are no rows, no columns, or device_id is not in the projection.
     */
    public static String getDeviceIdFromCursor(Cursor cursor) {
        String result = null;
        if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
            int index = cursor.getColumnIndex(deviceIdKey.name);
            if (index >= 0) {
                result = cursor.getString(index);
            }
        }
        return result;
    }


    /**
     * Only the first row is checked, and an empty device_id counts as absent.
     */
    public static boolean hasDeviceId(ContentResolver resolver) {
        boolean deviceId = false;
        Cursor cursor = queryAll(resolver);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    deviceId = !TextUtils.isEmpty(getDeviceIdFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return deviceId;
    }

// ----------------------------------------
//
// WebServices Methods
//
// ----------------------------------------

    private void pushNewDevice(UserProvider user, Uri uri, ContentValues values) {
        // Builds the POST body from the inserted values trimmed to jsonColumns, plus the current
        // app version. DeviceSyncTask is handed the new row's URI and this provider.
        Context context = getContext();
        values = retainColumns(values, jsonColumns);

        DeviceProvider deviceProvider = new DeviceProvider(values);
        deviceProvider.setAppVersion(lookupAppVersion(context));
        JSONObject jsonObject = deviceProvider.toJson();
        RESTServiceRequest service = WebServiceUtils.postJson(context, WebServiceUtils.getDeviceUrl(context), user, jsonObject);
        new DeviceSyncTask(service, uri, this).execute();
    }

    private void pushReplace(UserProvider user, Uri uri) {
        // The row is read through the local URI so this read adds no "getting" marker and starts
        // no fetch. The replace URL is built from the full stored row, not just the JSON columns.
        Cursor cursor = query(toLocalUri(uri), null, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                Context context = getContext();
                DeviceProvider deviceProvider = DeviceProvider.populateFromCursor(cursor);
                deviceProvider.setAppVersion(lookupAppVersion(context));

                JSONObject jsonObject = deviceProvider.toJson();
                RESTServiceRequest service = WebServiceUtils.postJson(context,
                        WebServiceUtils.getDeviceReplaceUrl(context, deviceProvider), user, jsonObject);

                new DeviceSyncTask(service, uri, this).execute();

            } finally {
                cursor.close();
            }
        }
    }

    private void pushPut(Uri uri, ContentValues values) {
        // Unlike the other push paths, this one does not check that the user is logged in.
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        UserProvider user = UserProvider.getLocal(resolver);

        // The target URL always comes from the first local row, whatever URI the update used.
        String url = WebServiceUtils.getDeviceUrl(context, getFirst(resolver));
        values = retainColumns(values, jsonColumns);

        DeviceProvider deviceProvider = new DeviceProvider(values);
        deviceProvider.setAppVersion(lookupAppVersion(context));
        RESTServiceRequest service = WebServiceUtils.putJson(context, url, user, deviceProvider.toJson());

        new DeviceSyncTask(service, uri, this).execute();
    }


    private void fetchDevice(Uri uri, Cursor cursor) {
        Context context = getContext();
        UserProvider user = UserProvider.getLocal(context.getContentResolver());

        // With no row to read, no request is made.
        if (!cursor.moveToFirst()) {
            return;
        }
        RESTServiceRequest service;
        // No fetch is started when device_id is missing from the projection or has no value.
        String deviceId = getDeviceIdFromCursor(cursor);
        if (deviceId == null) {
            return;
        }
        service = WebServiceUtils.get(context, WebServiceUtils.getDeviceUrl(context, deviceId), user);
        new DeviceSyncTask(service, uri, this).execute();
    }

    /**
     * Sends a GET for the device list URL with the local user. It is started on every list query
     * through a detail URI.
     */
    private void fetchAll(Uri uri) {
        Context context = getContext();
        UserProvider user = UserProvider.getLocal(context.getContentResolver());

        RESTServiceRequest service;
        service = WebServiceUtils.get(context, WebServiceUtils.getDeviceUrl(context), user);
        new DeviceSyncTask(service, uri, this).execute();
    }

// ----------------------------------------
// Getter Setter Methods
// ----------------------------------------

    public boolean isPremium() {
        // Compared case-insensitively, and a null license type gives false.
        return "premium".equalsIgnoreCase(getLicenseType());
    }

    /**
     * An empty string counts the same as no device id.
     */
    public boolean hasDeviceIdValue() {
        return !TextUtils.isEmpty(getDeviceId());
    }

    public String getDeviceId() {
        return getStringColumn(deviceIdKey);
    }

    public String getName() {
        return getStringColumn(nameKey);
    }

    public String getPushId() {
        return getStringColumn(pushIdKey);
    }

    public DeviceProvider setPushId(String value) {
        putString(pushIdKey, value);
        return this;
    }

    public String getAppVersion() {
        return getStringColumn(appVersionKey);
    }

    public DeviceProvider setAppVersion(String appVersion) {
        putString(appVersionKey, appVersion);
        return this;
    }

    public String getDefsVersion() {
        return getStringColumn(defsVersionKey);
    }

    public DeviceProvider setDefsVersion(String version) {
        putString(defsVersionKey, version);
        return this;
    }

    public DeviceProvider setDefsUpdatedAt(String updatedAt) {
        putString(defsUpdatedAtKey, updatedAt);
        return this;
    }


    public String getLicenseType() {
        return getStringColumn(licenseTypeKey);
    }

    /**
     * Inverts the stored push_via_google flag.
     */
    public boolean isPushViaGoogleOff() {
        return !getBooleanColumn(pushViaGoogleKey);
    }

    public String getPushHostName() {
        return getStringColumn(pushHostNameKey);
    }

    public int getPushHostPort() {
        return getIntColumn(pushHostPortKey);
    }

    public String getTickerMessage() {
        return getStringColumn(tickerMessageKey);
    }

    public String getTickerUrl() {
        return getStringColumn(tickerUrlKey);
    }

    public String getTickerActionText() {
        return getStringColumn(tickerActionTextKey);
    }

    public boolean isShowTicker() {
        return getBooleanColumn(showTickerKey);
    }

    public DeviceProvider setShowTicker(boolean showTicker) {
        putBoolean(showTickerKey, showTicker);
        return this;
    }

    public int getLastPushMessageId() {
        return getIntColumn(lastPushMessageIdKey);
    }

    public DeviceProvider setLastPushMessageId(int lastPushMessageId) {
        putInt(lastPushMessageIdKey, lastPushMessageId);
        return this;
    }

    public String getDefsDate() {
        return getStringColumn(defsDateKey);
    }

    public DeviceProvider setDefsDate(String defsDate) {
        putString(defsDateKey, defsDate);
        return this;
    }

    public DeviceProvider setEngineState(String engineState) {
        putString(engineStateKey, engineState);
        return this;
    }

    public String getMacAddress() {
        return getStringColumn(macAddressKey);
    }

    public DeviceProvider setMacAddress(String macAddress) {
        putString(macAddressKey, macAddress);
        return this;
    }

// ----------------------------------------
// Push/Update Methods
// ----------------------------------------

    public int pushDetailUpdate(ContentResolver resolver) {
        // Does nothing and returns 0 until the device has a server id. Otherwise it routes through
        // the detail item URI, which updates the row locally and then sends a PUT. All current
        // values are passed, and update trims them to known columns.
        int result = 0;
        if (hasDeviceIdValue()) {
            Uri uri = detailUri.buildUpon().appendPath(Long.toString(getId())).build();
            result = resolver.update(uri, getValues(), null, null);
        }
        return result;
    }

    /**
     * Same guard on the device id, but goes through the local item URI, so only the database
     * changes and observers are notified.
     */
    public int pushLocalUpdate(ContentResolver resolver) {
        int result = 0;
        if (hasDeviceIdValue()) {
            Uri uri = localUri.buildUpon().appendPath(Long.toString(getId())).build();
            result = resolver.update(uri, getValues(), null, null);
        }
        return result;
    }

}
