/*
 * Stores this device's Java and OS system properties in the "system_info" SQLite table and serves
 * them through four URI shapes. Plain URIs also contact the server: query starts a GET, insert a
 * POST and update a PUT, each run by a SystemInformationTask that receives the URI and this
 * provider. Local URIs read or write only the table, with no server call. While a request is
 * outstanding, the REST_STATUS column holds "posting", "getting" or "putting", and isSuccessful
 * later checks it for an HTTP code. toLocalUri converts a plain URI into its local form.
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
import com.mirorix.vipre.utils.DeviceUtil;
import com.mirorix.vipre.utils.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Category: System Information
 * Local store of the device's java and os properties, synced with the
 * server through GET, POST and PUT requests.
 */
public final class SystemInformationProvider extends DbBase {

  private static final ColumnType JAVA_VENDOR_URL = ColumnType.ofText("java_vendor_url");
  private static final ColumnType JAVA_CLASS_PATH = ColumnType.ofText("java_class_path");
  private static final ColumnType JAVA_VERSION = ColumnType.ofText("java_version");
  private static final ColumnType JAVA_VENDOR = ColumnType.ofText("java_vendor");
  private static final ColumnType JAVA_HOME = ColumnType.ofText("java_home");
  private static final ColumnType JAVA_CLASS_VERSION = ColumnType.ofText("java_class_version");
  private static final ColumnType JAVA_VM_VERSION = ColumnType.ofText("java_vm_version");
  private static final ColumnType JAVA_VM_VENDOR = ColumnType.ofText("java_vm_vendor");
  private static final ColumnType JAVA_VM_NAME = ColumnType.ofText("java_vm_name");
  private static final ColumnType JAVA_VM_SPEC_VERSION = ColumnType.ofText("java_vm_specification_version");
  private static final ColumnType JAVA_VM_SPEC_VENDOR = ColumnType.ofText("java_vm_specification_vendor");
  private static final ColumnType JAVA_VM_SPEC_NAME = ColumnType.ofText("java_vm_specification_name");
  private static final ColumnType OS_VERSION = ColumnType.ofText("os_version");
  private static final ColumnType OS_NAME = ColumnType.ofText("os_name");
  private static final ColumnType OS_ARCH = ColumnType.ofText("os_arch");

  /**
   * Every stored column: the fifteen property columns plus ERROR, DETAILS and REST_STATUS. These
   * last three are not declared in this class. getColumns returns this full list.
   */
  static final ColumnType[] ALL_COLUMNS = {
    JAVA_VENDOR_URL,
    JAVA_CLASS_PATH,
    JAVA_VERSION,
    JAVA_VENDOR,
    JAVA_HOME,
    JAVA_CLASS_VERSION,
    JAVA_VM_VERSION,
    JAVA_VM_VENDOR,
    JAVA_VM_NAME,
    JAVA_VM_SPEC_VERSION,
    JAVA_VM_SPEC_VENDOR,
    JAVA_VM_SPEC_NAME,
    OS_VERSION,
    OS_NAME,
    OS_ARCH,
    ERROR,
    DETAILS,
    REST_STATUS
  };

  /**
   * Only the property columns. retainColumns filters outgoing values to this list before they
   * become a POST or PUT body, so status fields such as REST_STATUS never reach the server.
   */
  static final ColumnType[] BASIC_COLUMNS = {
    JAVA_VENDOR_URL,
    JAVA_CLASS_PATH,
    JAVA_VERSION,
    JAVA_VENDOR,
    JAVA_HOME,
    JAVA_CLASS_VERSION,
    JAVA_VM_VERSION,
    JAVA_VM_VENDOR,
    JAVA_VM_NAME,
    JAVA_VM_SPEC_VERSION,
    JAVA_VM_SPEC_VENDOR,
    JAVA_VM_SPEC_NAME,
    OS_VERSION,
    OS_NAME,
    OS_ARCH
  };

  /**
   * This is not a blank instance. The no-argument constructor it calls fills every property column
   * from the running system.
   */
  public static SystemInformationProvider createEmpty() {
    return new SystemInformationProvider();
  }

  /**
   * Reads whichever row the cursor is on, so the caller must position it first, for example with
   * moveToFirst.
   */
  public static SystemInformationProvider populateFromCursor(Cursor cursor) {
    return new SystemInformationProvider(cursor);
  }

  /**
   * Creates an instance utilizing the given JSONObject.
   * 
   * @param jsonObject the JSONObject to create an instance from
   */
  protected SystemInformationProvider(JSONObject jsonObject) {
    super(jsonObject);
  }

  private SystemInformationProvider(Cursor cursor) {
    super(cursor);
  }

  /**
   * Used by the sync helpers to wrap filtered ContentValues so they can be turned into the JSON
   * request body.
   */
  private SystemInformationProvider(ContentValues values) {
    super(values);
  }

  /**
   * Creates an instance with the basic java and os columns filled in from
   * the system properties.
   */
  public SystemInformationProvider() {
    // Fill this immediately with JAVA/OS information.
    putString(JAVA_VENDOR_URL, DeviceUtil.getSystemProperty("java.vendor.url"));
    putString(JAVA_CLASS_PATH, DeviceUtil.getSystemProperty("java.class.path"));
    putString(JAVA_VERSION, DeviceUtil.getSystemProperty("java.version"));
    putString(JAVA_VENDOR, DeviceUtil.getSystemProperty("java.vendor"));
    putString(JAVA_HOME, DeviceUtil.getSystemProperty("java.home"));
    putString(JAVA_CLASS_VERSION, DeviceUtil.getSystemProperty("java.class.version"));
    putString(JAVA_VM_VERSION, DeviceUtil.getSystemProperty("java.vm.version"));
    putString(JAVA_VM_VENDOR, DeviceUtil.getSystemProperty("java.vm.vendor"));
    putString(JAVA_VM_NAME, DeviceUtil.getSystemProperty("java.vm.name"));
    putString(JAVA_VM_SPEC_VERSION, DeviceUtil.getSystemProperty("java.vm.specification.version"));
    putString(JAVA_VM_SPEC_VENDOR, DeviceUtil.getSystemProperty("java.vm.specification.vendor"));
    putString(JAVA_VM_SPEC_NAME, DeviceUtil.getSystemProperty("java.vm.specification.name"));
    putString(OS_VERSION, DeviceUtil.getSystemProperty("os.version"));
    putString(OS_NAME, DeviceUtil.getSystemProperty("os.name"));
    putString(OS_ARCH, DeviceUtil.getSystemProperty("os.arch"));
  }

  /**
   * Goes through the local URI, so the query runs without triggering a server GET. The resolver
   * may return null.
   */
  public static Cursor queryLocal(ContentResolver cr) {
    return cr.query(LOCAL_CONTENT_URI, null, null, null, null);
  }

  /**
   * Reads only the first row. The finally block closes the cursor even if populateFromCursor
   * throws. Unlike createEmpty, this gives no fallback instance.
   */
  public static SystemInformationProvider loadLocal(ContentResolver cr) {
    SystemInformationProvider sysInfo = null;
    Cursor cursor = queryLocal(cr);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          sysInfo = populateFromCursor(cursor);
        }
      } finally {
        // First, close the cursor.
        cursor.close();
      }
    }
    // From here on out, sysInfo will be NULL if it wasn't set.
    return sysInfo;
  }

  @Override
  public String getTableName() {
    return "system_info";
  }

  @Override
  protected ColumnType[] getColumns() {
    return ALL_COLUMNS;
  }

  @Override
  protected String jsonKey() {
    return "system_info";
  }

  /**
   * The authority spelled out in these URIs must stay identical to the one registered in
   * URI_MATCHER. Otherwise getType, query, update and delete reject the URI with
   * IllegalArgumentException.
   */
  public static final Uri CONTENT_URI = Uri.parse("content://com.mirorix.vipre.provider.SystemInformationProvider/system_info");
  public static final Uri LOCAL_CONTENT_URI = Uri.parse("content://com.mirorix.vipre.provider.SystemInformationProvider/system_info/local");

  /**
   * Plain codes (1, 2) call the server, local codes (3, 4) do not. Codes 2 and 4 address a single
   * row through the id in the last path segment.
   */
  private static final int SYS_INFO = 1;
  private static final int SYS_INFO_ID = 2;
  private static final int SYS_INFO_LOCAL = 3;
  private static final int SYS_INFO_LOCAL_ID = 4;

  private static final UriMatcher URI_MATCHER;
  static {
    URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // "#" matches only a numeric segment, so "local" never collides with the id form. For example,
    // system_info/7 maps to SYS_INFO_ID, system_info/local/7 to SYS_INFO_LOCAL_ID, and
    // system_info/abc to NO_MATCH.
    URI_MATCHER.addURI("com.mirorix.vipre.provider.SystemInformationProvider", "system_info", SYS_INFO);
    URI_MATCHER.addURI("com.mirorix.vipre.provider.SystemInformationProvider", "system_info/#", SYS_INFO_ID);
    URI_MATCHER.addURI("com.mirorix.vipre.provider.SystemInformationProvider", "system_info/local", SYS_INFO_LOCAL);
    URI_MATCHER.addURI("com.mirorix.vipre.provider.SystemInformationProvider", "system_info/local/#", SYS_INFO_LOCAL_ID);
  }

  /**
   * A projection map used to select columns from the database
   */
  private static final Map PROJECTION_MAP;
  static {
    // All columns that will be returned by the queries.
    PROJECTION_MAP = new HashMap();
    for (ColumnType column : ALL_COLUMNS) {
      PROJECTION_MAP.put(column.name, column.name);
    }
    // Add the '_id' to the projection here too...
    PROJECTION_MAP.put(ID.name, ID.name);
  }

  /**
   * True for any of the four registered shapes, including local ones.
   */
  public static boolean isKnownUri(Uri uri) {
    return URI_MATCHER.match(uri) != UriMatcher.NO_MATCH;
  }

  /**
   * Collection URIs get a cursor.dir type and single-row URIs an item type. Local shapes add a
   * ".local" suffix.
   */
  @Override
  public String getType(Uri uri) {
    String mimeType;
    switch (URI_MATCHER.match(uri)) {
      case SYS_INFO:
        mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.system_information";
        break;
      case SYS_INFO_ID:
        mimeType = "vnd.android.item/vnd.ssd.vipre.system_information";
        break;
      case SYS_INFO_LOCAL:
        mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.system_information.local";
        break;
      case SYS_INFO_LOCAL_ID:
        mimeType = "vnd.android.item/vnd.ssd.vipre.system_information.local";
        break;
      default:
        throw new IllegalArgumentException(unknownUriMessage(uri));
    }
    return mimeType;
  }

  /**
   * The "posting" status is written into the caller's ContentValues before the insert, so a null
   * argument fails here. On the plain path the row is stored and observers are notified before the
   * POST starts, and the task receives the new row URI. The local path stores the row but neither
   * notifies nor syncs.
   */
  @Override
  public Uri insert(Uri uri, ContentValues initialValues) {
    if (URI_MATCHER.match(uri) == SYS_INFO) {
      initialValues.put(REST_STATUS.name, "posting");
      Context context = getContext();
      Uri rowUri = insertRow(initialValues);
      context.getContentResolver().notifyChange(rowUri, null);
      syncAfterInsert(rowUri, initialValues);
      return rowUri;
    } else if (URI_MATCHER.match(uri) == SYS_INFO_LOCAL) {
      initialValues.put(REST_STATUS.name, "posting");
      return insertRow(initialValues);
    } else {
      throw new IllegalArgumentException(unknownUriMessage(uri));
    }
  }

  /**
   * Inserts the given values into the local table.
   *
   * @param values the values to insert
   * @return the content uri of the new row
   * @throws SQLException if the row could not be inserted
   */
  private Uri insertRow(ContentValues values) {
    // SQLiteDatabase.insert returns -1 on failure, so any non-positive id becomes an SQLException.
    // For example, id 3 yields CONTENT_URI/3, the plain form even when the insert came through the
    // local URI.
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    long rowId = db.insert("system_info", null, values);
    if (rowId > 0) {
      Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
      return rowUri;
    }
    throw new SQLException("Failed to insert row into system_info");
  }

  /**
   * Only the plain shapes mark rows "getting" and start a GET. The local shapes are pure reads.
   */
  @Override
  public Cursor query(
      Uri uri,
      String[] projection,
      String selection,
      String[] selectionArgs,
      String sortOrder) {
    Cursor cursor;
    switch (URI_MATCHER.match(uri)) {
      case SYS_INFO: {
        cursor =
            queryTable(
                projection,
                selection, selectionArgs,
                TextUtils.isEmpty(sortOrder) ? ID.name : sortOrder);
        // The status update reuses the caller's selection, so exactly the queried rows are
        // flagged; a null selection flags every row. The update sends no change notification.
        if (cursor != null && cursor.moveToFirst()) {
          ContentValues values = new ContentValues();
          values.put(REST_STATUS.name, "getting");
          updateRows(uri, values, selection, selectionArgs);
          // Refresh the cursor with the updated status.
          cursor.requery();
        }
        // The GET starts even when the table had no matching row.
        triggerSync(uri);
        break;
      }
      case SYS_INFO_ID: {
        cursor =
            queryTable(
                projection,
                ID.name + "=?",
                new String[]{uri.getLastPathSegment()},
                null);
        if (cursor != null && cursor.moveToFirst()) {
          // The row's current values are copied so that everything is written back with only the
          // status changed.
          SystemInformationProvider instance = SystemInformationProvider.populateFromCursor(cursor);
          ContentValues values = instance.getValues();
          values.put(REST_STATUS.name, "getting");
          // Here the id from the uri selects the row, and observers are notified.
          updateAndNotify(uri, values, ID.name + "=?", new String[]{uri.getLastPathSegment()});
          // Refresh the cursor with the updated status.
          cursor.requery();
        }
        triggerSync(uri);
        break;
      }
      case SYS_INFO_LOCAL: {
        cursor =
            queryTable(
                projection,
                selection, selectionArgs,
                TextUtils.isEmpty(sortOrder) ? ID.name : sortOrder);
        break;
      }
      case SYS_INFO_LOCAL_ID: {
        cursor =
            queryTable(
                projection,
                ID.name + "=?",
                new String[]{uri.getLastPathSegment()},
                null);
        break;
      }
      default:
        throw new IllegalArgumentException(unknownUriMessage(uri));
    }
    return cursor;
  }

  /**
   * A null projection returns all columns. There is no grouping or having clause.
   */
  private Cursor queryTable(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c = db.query("system_info",
        projection,
        selection,
        selectionArgs,
        null,
        null,
        sortOrder);
    return c;
  }

  /**
   * The request URL is built from the first device row, and the request is tied to the local user,
   * so both must already be stored.
   */
  private void triggerSync(final Uri uri) {
    final Context context = getContext();
    final ContentResolver cr = context.getContentResolver();
    // Request Information from the Server.
    final UserProvider user = UserProvider.getLocal(cr);
    final DeviceProvider device = DeviceProvider.getFirst(cr);
    String urlStr = WebServiceUtils.getDeviceSystemInfoUrl(context, device);
    RESTServiceRequest req = WebServiceUtils.get(context, urlStr, user);
    SystemInformationTask task =
        new SystemInformationTask(
            req,
            uri,
            SystemInformationProvider.this);
    task.execute();
  }

  /**
   * The plain and single-row paths require a logged-in user and a device id. Both are checked
   * before any request or write, and failure throws IllegalStateException. Local paths skip the
   * checks and the server.
   */
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count = 0;
    ContentResolver cr = getContext().getContentResolver();
    switch (URI_MATCHER.match(uri)) {
      case SYS_INFO: {
        UserProvider user = UserProvider.getLocal(cr);
        if (!user.isLoggedIn()) {
          throw new IllegalStateException("A User was NOT Successfully Created for System Information.");
        }
        DeviceProvider deviceInfo = DeviceProvider.getFirst(cr);
        if (!deviceInfo.hasDeviceIdValue()) {
          throw new IllegalStateException("A Device was NOT Successfully Created for System Information.");
        }
        // The plain collection path only sends a PUT. Nothing is written locally, so the returned
        // count stays 0.
        syncAfterUpdate(uri, user, deviceInfo, values);
        break;
      }
      case SYS_INFO_ID: {
        // Added before the sync, but retainColumns drops it from the PUT body. It still reaches
        // the local row through updateAndNotify below.
        values.put(REST_STATUS.name, "putting");
        UserProvider user = UserProvider.getLocal(cr);
        if (!user.isLoggedIn()) {
          throw new IllegalStateException("A User was NOT Successfully Created for Build Information2.");
        }
        DeviceProvider deviceInfo = DeviceProvider.getFirst(cr);
        if (!deviceInfo.hasDeviceIdValue()) {
          throw new IllegalStateException("A Device was NOT Successfully Created for Build Information2.");
        }
        syncAfterUpdate(uri, user, deviceInfo, values);
        count =
            updateAndNotify(
                uri,
                values,
                ID.name + "=?",
                new String[]{uri.getLastPathSegment()});
        break;
      }
      case SYS_INFO_LOCAL: {
        count = updateAndNotify(uri, values, selection, selectionArgs);
        break;
      }
      case SYS_INFO_LOCAL_ID: {
        count =
            updateAndNotify(
                uri,
                values,
                ID.name + "=?",
                new String[]{uri.getLastPathSegment()});
        break;
      }
      default:
        throw new IllegalArgumentException(unknownUriMessage(uri));
    }
    return count;
  }

  /**
   * Observers of the given URI are notified even when no row changed.
   */
  protected int updateAndNotify(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count = updateRows(uri, values, selection, selectionArgs);
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  /**
   * The uri argument does not influence which rows change; only selection and args do.
   */
  private int updateRows(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    return db.update("system_info", values, selection, selectionArgs);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int rowsDeleted = 0;
    // Only the plain shapes are accepted here; local URIs throw. Deletion never contacts the
    // server.
    switch (URI_MATCHER.match(uri)) {
      case SYS_INFO:
        rowsDeleted = db.delete("system_info", selection, selectionArgs);
        break;
      case SYS_INFO_ID: {
        String id = uri.getLastPathSegment();
        String where;
        String[] args;
        // Without a caller selection, only the id from the URI limits the delete.
        if (TextUtils.isEmpty(selection)) {
          where = ID.name + "=?";
          args = new String[]{id};
        } else {
          where = "(" + selection + ") AND " + ID.name + "=?";
          // Null args are treated as empty, so the combined array has length 1 and holds just the
          // id.
          String[] baseArgs = selectionArgs != null ? selectionArgs : new String[0];
          args = ArrayUtil.copyWithLength(baseArgs, baseArgs.length + 1);
          args[args.length - 1] = id;
        }
        rowsDeleted = db.delete("system_info", where, args);
        break;
      }
      default:
        throw new IllegalArgumentException(unknownUriMessage(uri));
    }
    // Notifies even when zero rows were deleted.
    getContext().getContentResolver().notifyChange(uri, null);
    return rowsDeleted;
  }

  /**
   * The values still carry the "posting" status, and retainColumns strips it before building the
   * POST body. The task receives the row URI from insert.
   */
  private void syncAfterInsert(final Uri uri, ContentValues values) {
    final Context context = getContext();
    final ContentResolver cr = context.getContentResolver();
    final UserProvider user = UserProvider.getLocal(cr);
    final DeviceProvider device = DeviceProvider.getFirst(cr);
    String urlStr = WebServiceUtils.getDeviceSystemInfoUrl(context, device);
    ContentValues safeValues = retainColumns(values, BASIC_COLUMNS);
    SystemInformationProvider sysInfo = new SystemInformationProvider(safeValues);
    JSONObject jsonObject = sysInfo.toJson();
    RESTServiceRequest req = WebServiceUtils.postJson(context, urlStr, user, jsonObject);
    SystemInformationTask task =
        new SystemInformationTask(
            req,
            uri,
            SystemInformationProvider.this);
    task.execute();
  }

  /**
   * The user and device were already validated by update, so this method does not load them again.
   * The values are sent as a PUT.
   */
  private void syncAfterUpdate(Uri uri, UserProvider user, DeviceProvider device, ContentValues values) {
    final Context context = getContext();
    String urlStr = WebServiceUtils.getDeviceSystemInfoUrl(context, device);
    ContentValues safeValues = retainColumns(values, BASIC_COLUMNS);
    SystemInformationProvider sysInfo = new SystemInformationProvider(safeValues);
    JSONObject jsonObject = sysInfo.toJson();
    RESTServiceRequest req = WebServiceUtils.putJson(context, urlStr, user, jsonObject);
    SystemInformationTask task =
        new SystemInformationTask(
            req,
            uri,
            SystemInformationProvider.this);
    task.execute();
  }

  /**
   * Plain single-row URIs gain the local segment, for example system_info/12 becomes
   * system_info/local/12. The plain collection URI becomes LOCAL_CONTENT_URI. Local and unmatched
   * URIs are returned unchanged.
   */
  public static Uri toLocalUri(Uri uri) {
    switch (URI_MATCHER.match(uri)) {
      case SYS_INFO_ID:
        uri = ContentUris.withAppendedId(LOCAL_CONTENT_URI, Long.decode(uri.getLastPathSegment()));
        break;
      case SYS_INFO:
        uri = LOCAL_CONTENT_URI;
        break;
    }
    return uri;
  }

  /**
   * @return whether the last REST status is HTTP 201 or 200
   */
  public boolean isSuccessful() {
    // The status is compared as text, so the in-flight markers "posting", "getting" and "putting",
    // as well as null or empty, all give false. Only the exact strings "200" or "201" give true.
    String status = getRestStatus();
    return !TextUtils.isEmpty(status) && (Integer.toString(201).equals(status) || Integer.toString(200).equals(status));
  }

}
