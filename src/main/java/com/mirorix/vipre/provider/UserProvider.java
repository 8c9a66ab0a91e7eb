/*
 * Stores the app's user record in a user_detail SQLite table behind a content provider and keeps
 * it in step with the user web service. Inserts on CONTENT_URI, SIGNUP_KEY_URI or TOKEN_URI clear
 * the table, write one row whose REST_STATUS is "posting", notify observers and start a UserTask
 * that sends a POST or GET. Queries on the collection and item URIs mark the found row "getting"
 * and start a GET. Updates on an item URI mark it "putting" and PUT the name. The "/Local" URIs
 * read and write the table with no network call, and the static helpers getLocal, queryLocal and
 * hasLocalUser use them.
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
import com.mirorix.vipre.utils.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class UserProvider extends DbBase {

    public static final Uri CONTENT_URI = Uri.parse("content://com.mirorix.vipre.provider.userProvider/user_detail");
    public static final Uri LOCAL_URI = Uri.parse("content://com.mirorix.vipre.provider.userProvider/user_detail/Local");
    public static final Uri TOKEN_URI = Uri.parse("content://com.mirorix.vipre.provider.userProvider/user_detail/token");
    /**
     * Has no URI_MATCHER entry, so isKnownUri returns false for it; only insert, which compares
     * URIs directly, accepts it.
     */
    public static final Uri SIGNUP_KEY_URI = Uri.parse("content://com.mirorix.vipre.provider.userProvider/user_detail/signupkey");

    /**
     * Codes: 1 collection, 2 numeric row, 3 Local collection, 4 Local row, 5 token; "#" matches
     * digits only, so "/Local" and "/token" never fall into code 2. Code 5 is recognized by
     * isKnownUri, but query, update, delete and getType throw for it.
     */
    private static final UriMatcher URI_MATCHER =
            new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("com.mirorix.vipre.provider.userProvider","user_detail",1);
        URI_MATCHER.addURI("com.mirorix.vipre.provider.userProvider","user_detail/#",2);
        URI_MATCHER.addURI("com.mirorix.vipre.provider.userProvider","user_detail/Local",3);
        URI_MATCHER.addURI("com.mirorix.vipre.provider.userProvider","user_detail/Local/#",4);
        URI_MATCHER.addURI("com.mirorix.vipre.provider.userProvider","user_detail/token",5);
    }

    static final ColumnType USER_ID =
            ColumnType.ofText("user_id");
    static final ColumnType EMAIL =
            ColumnType.ofText("email");
    static final ColumnType RECEIVE_EMAILS =
            ColumnType.ofBoolean("receive_emails");
    static final ColumnType ENCRYPTED_PASSWORD =
            ColumnType.ofText("encrypted_password");
    static final ColumnType ACCESS_TOKEN =
            ColumnType.ofText("access_token");
    static final ColumnType ACCESS_TOKEN_EXPIRES_AT =
            ColumnType.ofText("access_token_expires_at");
    static final ColumnType SPURS_SITE_ID =
            ColumnType.ofText("spurs_site_id");
    static final ColumnType CREATED_AT =
            ColumnType.ofInt("created_at");
    static final ColumnType UPDATED_AT =
            ColumnType.ofInt("updated_at");
    static final ColumnType GROUP_ID =
            ColumnType.ofText("group_id");
    static final ColumnType NAME =
            ColumnType.ofText("name");
    public static final ColumnType PASSWORD =
            ColumnType.ofText("password");
    public static final ColumnType HTTP_REQUEST_URL =
            ColumnType.ofText("http_request_url");
    public static final ColumnType PURCHASE_TOKEN =
            ColumnType.ofText("purchase_token");
    static final ColumnType SIGNUP_KEY =
            ColumnType.ofText("signup_key");

    /**
     * Columns reported by getColumns and put in the projection map; ERROR, DETAILS and REST_STATUS
     * are inherited, and PASSWORD, HTTP_REQUEST_URL, PURCHASE_TOKEN and SIGNUP_KEY are not listed.
     */
    static final ColumnType[] COLUMNS = {
            USER_ID, EMAIL, RECEIVE_EMAILS,
            ENCRYPTED_PASSWORD,
            ACCESS_TOKEN, ACCESS_TOKEN_EXPIRES_AT,
            SPURS_SITE_ID, ERROR, DETAILS, REST_STATUS,
            GROUP_ID, NAME };

    /**
     * The only column syncUpdate lets into the PUT body.
     */
    static final ColumnType[] NAME_COLUMNS = {
            NAME};

    /**
     * Maps each name in COLUMNS, plus the inherited row id, to itself; it is a raw Map.
     */
    static final Map PROJECTION_MAP;
    static {
        PROJECTION_MAP = new HashMap();
        for (ColumnType column : COLUMNS) {
            PROJECTION_MAP.put(column.name, column.name);
        }
        PROJECTION_MAP.put(ID.name, ID.name);
    }

    public static UserProvider create() {
        return new UserProvider();
    }

    /**
     * Reads the row at the cursor's current position; every caller here moves the cursor onto a
     * row first.
     */
    public static UserProvider populateFromCursor(Cursor c) {
        return new UserProvider(c);
    }

    public UserProvider() {
    }

    private UserProvider(Cursor c) {
        super(c);
    }

    protected UserProvider(JSONObject json) {
        super(json);
    }

    /**
     * Holds just the email and password used as the POST body in syncInsertWithEmail.
     */
    private UserProvider(String email, String password) {
        putString(EMAIL, email);
        putString(PASSWORD, password);
    }

    private UserProvider(ContentValues values) {
        super(values);
    }

    private UserProvider(String purchaseToken) {
        putString(PURCHASE_TOKEN, purchaseToken);
    }

    /**
     * Inserting at SIGNUP_KEY_URI makes insert wipe the table, store the row as "posting" and
     * start the POST; the returned URI points at the new row under CONTENT_URI. An empty or null
     * name is left out of both the row and the request.
     */
    public static Uri registerSignup(Context context, String name, String activationCode) {
        ContentValues userDetails = new ContentValues();
        if (!TextUtils.isEmpty(name)) {
            userDetails.put(NAME.name, name);
        }
        userDetails.put(SIGNUP_KEY.name, activationCode);
        userDetails.put(HTTP_REQUEST_URL.name, WebServiceUtils.getUserUrl(context));

        return context.getContentResolver().insert(
                SIGNUP_KEY_URI,
                userDetails
        );
    }

    /**
     * Queries through CONTENT_URI, so query code 1 also marks a found row "getting" and starts a
     * GET; this lookup therefore triggers a server sync. It returns a blank UserProvider, never
     * null, when nothing matches or the cursor is null.
     */
    public static UserProvider findOrCreate(ContentResolver contentResolver, UserProvider data) {
        String selection = USER_ID.name + "=?";
        String[] selectionArgs = { data.getUserId() };
        UserProvider user = null;

        Cursor cursor = contentResolver.query(
                CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);

        if (cursor != null) {
            try {
                user = cursor.moveToFirst() ? populateFromCursor(cursor) : null;
            } finally {
                cursor.close();
            }
        }

        return (user == null) ? create() : user;
    }

    /**
     * Reads user_id at the cursor's current position, which the caller must set; it returns null
     * for an empty cursor, one with no columns, or one lacking a user_id column.
     */
    public static String userIdFromCursor(Cursor c) {
        if (c.getCount() > 0 && c.getColumnCount() > 0) {
            final int columnIndex = c.getColumnIndex(USER_ID.name);
            if (columnIndex >= 0) {
                return c.getString(columnIndex);
            }
        }
        return null;
    }

    public static boolean hasLocalUser(ContentResolver resolver) {
        boolean result = false;
        Cursor c = queryLocal(resolver);

        if (c != null) {
            try {
                // The moveToFirst result is not checked, because userIdFromCursor returns null on
                // an empty cursor, which makes the result false.
                c.moveToFirst();
                result = !TextUtils.isEmpty(userIdFromCursor(c));
            } finally {
                c.close();
            }
        }

        return result;
    }

    /**
     * LOCAL_URI resolves to code 3, which reads the table without starting a sync.
     */
    public static Cursor queryLocal(ContentResolver resolver) {
        return resolver.query(
                LOCAL_URI,
                null,
                null,
                null,
                null);
    }

    public static UserProvider getLocal(ContentResolver resolver) {
        UserProvider result = null;
        Cursor c = queryLocal(resolver);

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    result = populateFromCursor(c);
                }
            } finally {
                c.close();
            }
        }

        // Never returns null: a missing cursor or an empty table yields a new UserProvider from
        // create().
        return (result == null) ? create() : result;
    }

    public static boolean isKnownUri(Uri uri) {
        return URI_MATCHER.match(uri) != UriMatcher.NO_MATCH;
    }

    /**
     * Rewrites syncing URIs to their Local forms, so a later query skips the GET: .../user_detail
     * becomes LOCAL_URI and .../user_detail/7 becomes .../user_detail/Local/7. Every other URI,
     * known or not, comes back unchanged.
     */
    public static Uri normalizeUri(Uri uri) {
        Uri result = uri;

        switch (URI_MATCHER.match(uri)) {
            case 1: { // content:// ... '/user_detail'
                result = LOCAL_URI;
                break;
            }
            case 2: { // content:// ... '/user_detail/#'
                final Long id = Long.decode(uri.getLastPathSegment());
                result = ContentUris.withAppendedId(LOCAL_URI, id);
                break;
            }
        }

        return result;
    }

    /**
     * Returns the new row's URI under CONTENT_URI, not LOCAL_URI; SQLiteDatabase.insert returns -1
     * on failure, which becomes an SQLException.
     */
    private Uri insertRow(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(getTableName(), null, values);
        if (rowId > 0) {
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            return uri;
        }

        throw new SQLException("Failed to insert row into " + getTableName());
    }

    /**
     * Dispatches by exact URI comparison rather than the matcher, so an item URI such as
     * .../user_detail/3 falls through to the exception.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri location;
        // Email sign-up requires PASSWORD, HTTP_REQUEST_URL and EMAIL; an EMAIL key present with a
        // null value passes the check.
        if (CONTENT_URI.compareTo(uri) == 0) {
            boolean receiveEmails = true;
            String password = requireString(values, UserProvider.PASSWORD.name);
            String httpRequestUrl = requireString(values, UserProvider.HTTP_REQUEST_URL.name);
            String email;
            if (!values.containsKey(UserProvider.EMAIL.name)) {
                throw new IllegalArgumentException("ContentValues Do NOT Contain Value for Key=" + UserProvider.EMAIL.name);
            } else {
                email = values.getAsString(UserProvider.EMAIL.name);
            }
            if (values.containsKey(UserProvider.RECEIVE_EMAILS.name)) {
                receiveEmails = values.getAsBoolean(UserProvider.RECEIVE_EMAILS.name);
            } else {
                // Defaults to true and writes that default into values, so the stored row and the
                // POST body agree.
                values.put(UserProvider.RECEIVE_EMAILS.name, true);
            }

            values.put(REST_STATUS.name, "posting");

            // Clearing before inserting keeps the table at one user row; observers are notified of
            // the "posting" row before the request is started.
            deleteRows((String) null, (String[]) null);
            location = insertRow(values);

            getContext().getContentResolver().notifyChange(location, null);

            syncInsertWithEmail(location, httpRequestUrl, email, password, receiveEmails);
        } else if (SIGNUP_KEY_URI.compareTo(uri) == 0) {
            // Signup-key insert requires SIGNUP_KEY and HTTP_REQUEST_URL; NAME is optional and
            // passed on only if the key is present.
            String activationCode = requireString(values, SIGNUP_KEY.name);
            String httpRequestUrl = requireString(values, HTTP_REQUEST_URL.name);
            String name = null;
            if (values.containsKey(NAME.name)) {
                name = values.getAsString(NAME.name);
            }
            values.put(REST_STATUS.name, "posting");

            deleteRows((String) null, (String[]) null);
            location = insertRow(values);

            getContext().getContentResolver().notifyChange(location, null);

            syncInsert(location, httpRequestUrl, name, activationCode);
        }  else if (LOCAL_URI.compareTo(uri) == 0) {
            // Local insert: no table wipe, no status and no request, and both the collection and
            // the new row are notified.
            location = insertRow(values);

            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(location, null);

        } else if (TOKEN_URI.compareTo(uri) == 0) {
            // Token fetch requires only HTTP_REQUEST_URL; the row is replaced and a GET with no
            // user attached is started.
            String httpRequestUrl = requireString(values, UserProvider.HTTP_REQUEST_URL.name);

            values.put(REST_STATUS.name, "posting");

            deleteRows((String) null, (String[]) null);
            location = insertRow(values);

            getContext().getContentResolver().notifyChange(location, null);

            syncToken(location, httpRequestUrl);

        } else {
            throw new IllegalArgumentException(
                    unknownUriMessage(uri));
        }

        return location;

    }

    private Cursor queryRows(String[] projection, String selection,
                             String[] selectionArgs, String sortOrder)  {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(
                getTableName(),
                projection,
                selection,
                selectionArgs,
                null, // group by
                null, // having
                sortOrder);
    }

    /**
     * Codes 1 and 2 return rows and, when one is found, also start a server GET; codes 3 and 4
     * only read. Code 5 and unmatched URIs throw.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        String whereValue;
        String sort;
        Cursor cursor = null;
        ContentValues values;
        UserProvider rowSelf;

        final String selectAny = selection;
        final String[] selectArgsAny = selectionArgs;
        final String sortAny = sortOrder;

        switch (URI_MATCHER.match(uri)) {

            case 1: { // content:// ... '/user_detail'
                // Defaults to ascending row id, so moveToFirst picks the lowest id.
                if (TextUtils.isEmpty(sortAny)) {
                    sort = ID.name;
                } else {
                    sort = sortAny;
                }
                cursor = queryRows(projection, selectAny, selectArgsAny, sort);
                if (cursor != null && cursor.moveToFirst()) {
                    rowSelf = populateFromCursor(cursor);
                    values = rowSelf.getValues();
                    values.put(REST_STATUS.name, "getting");
                    // Written without notifying so the query fires no change event itself; requery
                    // then refreshes the open cursor so the caller sees "getting".
                    updateRowsQuietly(uri, values, selectAny, selectArgsAny);
                    cursor.requery();
                    // syncUser gets the row as read before the status change.
                    syncUser(uri, rowSelf);
                }

                break;
            }
            case 2: { // content:// ... '/user_detail/#'
                whereValue = ID.name + "=?";
                cursor = queryRows(projection, whereValue, new String[]{uri.getLastPathSegment()}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    rowSelf = populateFromCursor(cursor);
                    values = rowSelf.getValues();
                    values.put(REST_STATUS.name, "getting");
                    updateRowsQuietly(uri, values, selectAny, selectArgsAny);
                    cursor.requery();
                    syncUser(uri, rowSelf);
                }
                break;
            }
            case 3: { // content:// ... '/user_detail/Local'
                if (TextUtils.isEmpty(sortAny)) {
                    sort = ID.name;
                } else {
                    sort = sortAny;
                }
                cursor = queryRows(projection, selectAny, selectArgsAny, sort);
                break;
            }
            case 4: { // content:// ... '/user_detail/Local/#'
                whereValue = ID.name + "=?";
                cursor = queryRows(projection, whereValue, new String[] { uri.getLastPathSegment() }, null);
                break;
            }
            default: {
                throw new IllegalArgumentException(
                        unknownUriMessage(uri));
            }
        }

        return cursor;
    }

    /**
     * Builds the user URL from the row's data and starts a GET, handing the task the queried URI
     * and this provider.
     */
    private void syncUser(Uri uri, UserProvider provider) {
        String httpRequest = WebServiceUtils.getUserUrl(getContext(), provider);
        RESTServiceRequest restServiceRequest = WebServiceUtils.get(getContext(), httpRequest, provider);
        new UserTask(restServiceRequest, uri, this).execute();
    }

    /**
     * Unlike updateRowsQuietly, notifies observers of uri after writing, even when no row changed.
     */
    protected int updateRows(Uri uri, ContentValues values,
                             String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(getTableName(),
                values,
                selection,
                selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    protected int updateRowsQuietly(Uri uri, ContentValues values,
                             String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(getTableName(),
                values,
                selection,
                selectionArgs);
        return count;
    }

    /**
     * Only item and Local URIs are writable; the collection URI, TOKEN_URI and unmatched URIs
     * throw.
     */
    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        int count;

        switch (URI_MATCHER.match(uri)) {
            case 2: { // content:// ... '/user_detail/#'
                final String whereValue = ID.name + "=?";

                // The row is marked "putting", and syncUpdate receives these values before the
                // local write, which is then limited to the row id in the URI.
                values.put(REST_STATUS.name, "putting");

                syncUpdate(uri, values);

                count = updateRows(uri, values, whereValue,
                        new String[]{ uri.getLastPathSegment() });

                break;
            }
            case 3: { // content:// ... '/user_detail/Local'
                count = updateRows(uri, values, selection, selectionArgs);

                break;
            }
            case 4: { // content:// ... '/user_detail/Local/#'
                final String whereValue = ID.name + "=?";
                count = updateRows(uri, values, whereValue,
                        new String[]{ uri.getLastPathSegment() });

                break;
            }
            default: {
                throw new IllegalArgumentException(
                        unknownUriMessage(uri));
            }
        }

        return count;
    }

    /**
     * Sends a PUT whose body holds only the NAME column from values, addressed with the stored
     * local user's URL and with that user passed along.
     */
    private void syncUpdate(Uri uri, ContentValues values) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        UserProvider user = UserProvider.getLocal(resolver);
        String httpRequest = WebServiceUtils.getUserUrl(context, user);

        values = retainColumns(values, UserProvider.NAME_COLUMNS);
        UserProvider dataToPut = new UserProvider(values);
        JSONObject json = dataToPut.toJson();
        RESTServiceRequest restServiceRequest = WebServiceUtils.putJson(context, httpRequest, user, json);
        new UserTask(restServiceRequest, uri, this).execute();
    }

    /**
     * Deletes without notifying; a null selection clears the whole table, which each syncing
     * insert relies on to keep a single row.
     */
    private int deleteRows(String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedCount = db.delete(
                getTableName(),
                selection,
                selectionArgs);

        return deletedCount;
    }

    /**
     * Only Local URIs can delete; observers are notified only when at least one row was removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
            case 3: { // content:// ... '/user_detail/Local'
                count = deleteRows(selection, selectionArgs);

                break;
            }
            case 4: { // content:// ... '/user_detail/Local/#'
                final String whereValue = ID.name + "=?";
                count = deleteRows(whereValue, new String[]{ uri.getLastPathSegment() });

                break;
            }
            default: {
                throw new IllegalArgumentException(
                        unknownUriMessage(uri));
            }
        }

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Item types use the "vnd.android.item" prefix; TOKEN_URI and unmatched URIs throw.
     */
    @Override
    public String getType(Uri uri) {
        String contentType = null;
        switch(URI_MATCHER.match(uri)){
            case 1: {  // content:// ... '/user_detail'
                contentType = "vnd.android.cursor.dir/vnd.ssd.vipre.user_detail";

                break;
            }
            case 2: {  // content:// ... '/user_detail/#'
                contentType = "vnd.android.item/vnd.ssd.vipre.user_detail";

                break;
            }
            case 3: {  // content:// ... '/user_detail/Local'
                contentType = "vnd.android.cursor.dir/vnd.ssd.vipre.user_detail.Local";

                break;
            }
            case 4: {  // content:// ... '/user_detail/Local/#'
                contentType = "vnd.android.item/vnd.ssd.vipre.user_detail.Local";

                break;
            }
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return contentType;
    }

    /**
     * POSTs the optional name and the signup key with no user attached, and hands the task the new
     * row's URI with no selection.
     */
    private void syncInsert(Uri location, String httpRequest, String name, String activationCode) {
        UserProvider rowSelf = new UserProvider();
        if (!TextUtils.isEmpty(name)) {
            rowSelf.setName(name);
        }
        rowSelf.setSignupKey(activationCode);
        JSONObject json = rowSelf.toJson();
        RESTServiceRequest restServiceRequest = WebServiceUtils.postJson(getContext(), httpRequest, (String) null, json);

        new UserTask(restServiceRequest, location, this, null, null).execute();
    }

    /**
     * POSTs email, password and receive_emails, and hands the task the row URI with an EMAIL=?
     * selection bound to this email.
     */
    private void syncInsertWithEmail(Uri location, String httpRequest, String email, String password, boolean receiveEmails) {
        UserProvider rowSelf = new UserProvider(email, password);
        rowSelf.setReceiveEmails(receiveEmails);
        JSONObject json = rowSelf.toJson();
        RESTServiceRequest restServiceRequest = WebServiceUtils.postJson(getContext(), httpRequest, (String) null, json);

        new UserTask(restServiceRequest, location, this,
                EMAIL.name + "=?",
                new String[] { email }).execute();
    }

    /**
     * GETs the given URL with no user attached; the task receives only the row URI.
     */
    private void syncToken(Uri location, String httpRequest) {
        RESTServiceRequest restServiceRequest = WebServiceUtils.get(getContext(), httpRequest, null);
        new UserTask(restServiceRequest, location, this).execute();
    }

    @Override
    public String getTableName() {
        return "user_detail";
    }

    @Override
    protected ColumnType[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected String jsonKey() {
        return "user";
    }

    /**
     * True when the user id is neither null nor empty.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserId());
    }

    /**
     * Setters return this so calls can be chained, as syncInsert and syncInsertWithEmail do before
     * toJson.
     */
    public UserProvider setReceiveEmails(boolean value) {
        putBoolean(RECEIVE_EMAILS, value);
        return this;
    }

    public String getUserId() {
        return getStringColumn(USER_ID);
    }

    public String getName() {
        return getStringColumn(NAME);
    }

    public UserProvider setName(String value) {
        putString(NAME, value);
        return this;
    }

    public UserProvider setSignupKey(String value) {
        putString(SIGNUP_KEY, value);
        return this;
    }

    public String getAccessToken() {
        return getStringColumn(ACCESS_TOKEN);
    }

    public String getSpursSiteId() {
        return getStringColumn(SPURS_SITE_ID);
    }

    public String getGroupId() {
        return getStringColumn(GROUP_ID);
    }
}
