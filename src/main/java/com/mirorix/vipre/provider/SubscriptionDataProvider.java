package com.mirorix.vipre.provider;

import android.content.ContentResolver;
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

/**
 * Category: Subscription Data
 * GET     | {{web-service-url}}/accounts/subscription/{{device-id}}
 */
public final class SubscriptionDataProvider extends DbBase {

  /**
   * Name of this class, used as a log tag; nothing in this file reads it.
   */
  private static final String TAG = SubscriptionDataProvider.class.getName();

  static final ColumnType RENEWAL_PERIOD = ColumnType.ofInt("renewal_period");
  static final ColumnType RENEWAL_DATE = ColumnType.ofText("renewal_date");
  static final ColumnType IS_TRIAL = ColumnType.ofBoolean("is_trial");
  static final ColumnType ACCOUNT_DEVICES_COUNT = ColumnType.ofInt("account_devices_count");
  static final ColumnType PLAN_DEVICE_LIMIT = ColumnType.ofInt("plan_device_limit");

  public static SubscriptionDataProvider createEmpty() {
    return new SubscriptionDataProvider();
  }

  /**
   * The cursor must already be on the row to read; the caller positions it and keeps ownership of
   * closing it.
   */
  public static SubscriptionDataProvider populateFromCursor(Cursor cursor) {
    return new SubscriptionDataProvider(cursor);
  }

  public static SubscriptionDataProvider fromJson(JSONObject jsonObject) {
    return new SubscriptionDataProvider(jsonObject);
  }

  public SubscriptionDataProvider() {
  }

  SubscriptionDataProvider(JSONObject jsonObject) {
    super(jsonObject);
  }

  private SubscriptionDataProvider(Cursor cursor) {
    super(cursor);
  }

  @SuppressWarnings("unused")
  private SubscriptionDataProvider(ContentValues values) {
    super(values);
  }

  /**
   * Utility function to load the first Subscription Data through the given
   * ContentResolver; the query also triggers a sync with the server.
   * 
   * @param contentResolver the resolver to query for the SubscriptionDataProvider
   * @return the loaded instance, or an empty one if no row exists
   */
  public static SubscriptionDataProvider loadFirst(ContentResolver contentResolver) {
    // Stays null when the cursor is null or has no rows, so the fallback below can tell "no row"
    // apart from a loaded row.
    SubscriptionDataProvider subData = null;
    Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          subData = populateFromCursor(cursor);
        }
      } finally {
        // First, close the cursor.
        cursor.close();
      }
    }
    // Callers never get null: a missing row or a null cursor yields an empty instance instead.
    if (subData == null) {
      subData = createEmpty();
    }
    return subData;
  }

  /*
   * Queries the local subscription table without contacting the server.
   */
  public static Cursor queryLocal(ContentResolver cr) {
    // The local uri matches SUB_DATA_LOCAL, which reads the table but never starts a server
    // request.
    return cr.query(LOCAL_CONTENT_URI, null, null, null, null);
  }

  /*
   * Essentially the same as loadFirst, but always from the local db.
   */
  public static SubscriptionDataProvider loadLocal(ContentResolver cr) {
    SubscriptionDataProvider subData = null;
    Cursor cursor = queryLocal(cr);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          subData = populateFromCursor(cursor);
        }
      } finally {
        // First, close the cursor.
        cursor.close();
      }
    }
    if (subData == null) {
      subData = createEmpty();
    }
    return subData;
  }

  @Override
  public String getTableName() {
    return "subscription";
  }

  @Override
  protected ColumnType[] getColumns() {
    // Only the three basic columns are mapped; the device count and plan limit in ALL_COLUMNS are
    // left out.
    return BASIC_COLUMNS;
  }

  /**
   * The authority is the class's full name, so the provider must be declared under that same name
   * or the uris below will not resolve.
   */
  public static final String AUTHORITY = SubscriptionDataProvider.class.getName();
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/subscription");
  public static final Uri LOCAL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/subscription/local");

  private static final int SUB_DATA = 1;
  private static final int SUB_DATA_ID = 2;
  private static final int SUB_DATA_LOCAL = 3;
  private static final int SUB_DATA_LOCAL_ID = 4;

  private static final UriMatcher URI_MATCHER;
  static {
    URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    URI_MATCHER.addURI(AUTHORITY, "subscription", SUB_DATA);
    URI_MATCHER.addURI(AUTHORITY, "subscription/local", SUB_DATA_LOCAL);
    // Only a numeric last segment matches "#", so "subscription/local" still falls to
    // SUB_DATA_LOCAL rather than to an id match.
    URI_MATCHER.addURI(AUTHORITY, "subscription/#", SUB_DATA_ID);
    URI_MATCHER.addURI(AUTHORITY, "subscription/local/#", SUB_DATA_LOCAL_ID);
  }

  static final ColumnType[] ALL_COLUMNS = {
    RENEWAL_PERIOD,
    RENEWAL_DATE,
    IS_TRIAL,
    ACCOUNT_DEVICES_COUNT,
    PLAN_DEVICE_LIMIT
  };

  /**
   * Subset of ALL_COLUMNS that is stored locally; insertRow strips every other key before writing.
   */
  static final ColumnType[] BASIC_COLUMNS = {
    RENEWAL_PERIOD,
    RENEWAL_DATE,
    IS_TRIAL
  };

  /**
   * A projection map used to select columns from the database
   */
  private static final Map PROJECTION_MAP;
  static {
    // All columns that will be returned by the queries.
    PROJECTION_MAP = new HashMap();
    // Maps each basic column name to itself, plus _id, so a projection can only name stored
    // columns.
    for (ColumnType column : BASIC_COLUMNS) {
      PROJECTION_MAP.put(column.name, column.name);
    }
    // Add the '_id' to the projection here too...
    PROJECTION_MAP.put(ID.name, ID.name);
  }

  @Override
  public String getType(Uri uri) {
    String mimeType;
    switch (URI_MATCHER.match(uri)) {
      case SUB_DATA:
        mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.subscription";
        break;
      case SUB_DATA_ID:
        mimeType = "vnd.android.item/vnd.ssd.vipre.subscription";
        break;
      case SUB_DATA_LOCAL:
        mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.subscription.local";
        break;
      case SUB_DATA_LOCAL_ID:
        mimeType = "vnd.android.item/vnd.ssd.vipre.subscription.local";
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    return mimeType;
  }

  @Override
  public Cursor query(
      Uri uri,
      String[] projection,
      String selection,
      String[] selectionArgs,
      String sortOrder) {
    Cursor cursor;
    switch (URI_MATCHER.match(uri)) {
      // Reading the remote uri returns whatever is stored now and then starts a background fetch;
      // the fresh server data is not in this cursor.
      case SUB_DATA: {
        // Get all Subscriptions.
        cursor =
            queryTable(
                projection,
                selection, selectionArgs,
                TextUtils.isEmpty(sortOrder) ? ID.name : sortOrder);
        // Trigger a Sync with the Subscription table.
        triggerSync(uri);
        break;
      }
      case SUB_DATA_ID: {
        // Query a single Subscription.
        cursor =
            queryTable(
                projection,
                ID.name + "=?",
                new String[]{uri.getLastPathSegment()},
                null);
        // Trigger a Sync with the Subscription table.
        triggerSync(uri);
        break;
      }
      // The local variants run the same queries but skip triggerSync, so they can be used without
      // a network call.
      case SUB_DATA_LOCAL: {
        // Get all Subscriptions.
        cursor =
            queryTable(
                projection,
                selection, selectionArgs,
                TextUtils.isEmpty(sortOrder) ? ID.name : sortOrder);
        break;
      }
      case SUB_DATA_LOCAL_ID: {
        // Query a single Subscription.
        cursor =
            queryTable(
                projection,
                ID.name + "=?",
                new String[]{uri.getLastPathSegment()},
                null);
        break;
      }
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    return cursor;
  }

  private Cursor queryTable(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c = db.query("subscription",
        projection,
        selection,
        selectionArgs,
        null,
        null,
        sortOrder);
    return c;
  }

  /**
   * Needs the stored user and the first device; the device id becomes the last path segment of the
   * request url.
   */
  private void triggerSync(final Uri uri) {
    final Context context = getContext();
    final ContentResolver cr = context.getContentResolver();
    // Request Information from the Server.
    final UserProvider user = UserProvider.getLocal(cr);
    final DeviceProvider device = DeviceProvider.getFirst(cr);
    String baseUri = WebServiceUtils.getWebServiceUri(context);
    String urlStr = String.format("%1$s/accounts/subscription/%2$s", baseUri, device.getDeviceId());
    RESTServiceRequest req = WebServiceUtils.get(context, urlStr, user);
    SubscriptionDataTask task =
        new SubscriptionDataTask(
            req,
            uri,
            SubscriptionDataProvider.this);
    task.execute();
  }

  /**
   * Inserts the basic columns of the given values into the local table.
   *
   * @param values the values to insert
   * @return the id of the new row
   * @throws SQLException if the row could not be inserted
   */
  long insertRow(ContentValues values) {
    // Keys outside BASIC_COLUMNS are dropped, so a server payload with extra fields still inserts.
    ContentValues safeValues = retainColumns(values, BASIC_COLUMNS);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    long rowId = db.insert("subscription", null, safeValues);
    // SQLiteDatabase.insert returns -1 on failure; any non-positive id is treated as a failed
    // insert.
    if (rowId <= 0) {
      throw new SQLException("Failed to insert row into subscription");
    }
    return rowId;
  }

  /**
   * Deletes every row and returns how many were removed, 0 when the table is already empty.
   */
  final int deleteAll() {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    return db.delete("subscription", null, null);
  }

  public boolean isTrial() {
    return getBooleanColumn(IS_TRIAL);
  }

}
