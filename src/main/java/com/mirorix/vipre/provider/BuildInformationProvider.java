/*
 * Acts as both a content provider and a row model for device build details stored in the
 * "build_info" SQLite table. The no-argument constructor snapshots android.os.Build fields into
 * columns. insert, query, update and delete branch on four URI shapes. The "local" shapes only
 * read or write the table. The plain shapes also set REST_STATUS and start a
 * BuildInformationSyncTask that sends a GET, POST or PUT to the device build-info web service.
 * POST and PUT bodies carry only the summary columns, and queryLatest reads one local row back
 * into an instance.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class BuildInformationProvider extends DbBase {
	private static final ColumnType boardColumn =ColumnType.ofText("board");
	private static final ColumnType bootloaderColumn =ColumnType.ofText("bootloader");
	private static final ColumnType brandColumn =ColumnType.ofText("brand");
	private static final ColumnType codenameColumn = ColumnType.ofText("codename");
	private static final ColumnType cpuAbiColumn = ColumnType.ofText("cpu_abi");
	private static final ColumnType cpuAbi2Column =ColumnType.ofText("cpu_abi2");
	private static final ColumnType deviceDesignColumn = ColumnType.ofText("device_design");
	private static final ColumnType deviceTypeColumn =ColumnType.ofText("device_type");
	private static final ColumnType displayColumn = ColumnType.ofText("display");
	private static final ColumnType fingerprintColumn = ColumnType.ofText("fingerprint");
	private static final ColumnType hardwareColumn = ColumnType.ofText("hardware");
	private static final ColumnType hostColumn = ColumnType.ofText("host");
	private static final ColumnType identifierColumn = ColumnType.ofText("identifier");
	private static final ColumnType incrementalColumn = ColumnType.ofText("incremental");
	private static final ColumnType manufactureColumn = ColumnType.ofText("manufacture");
	private static final ColumnType modelColumn = ColumnType.ofText("model");
	private static final ColumnType productColumn = ColumnType.ofText("product");
	private static final ColumnType radioColumn =ColumnType.ofText("radio");
	private static final ColumnType tagsColumn = ColumnType.ofText("tags");
	private static final ColumnType userColumn = ColumnType.ofText("user");
	private static final ColumnType releaseColumn = ColumnType.ofText("release");
	private static final ColumnType sdkColumn = ColumnType.ofText("sdk");

	/**
	 * Every column the table holds: the build fields plus the inherited ERROR, DETAILS and
	 * REST_STATUS bookkeeping columns; getColumns returns this array.
	 */
	static final ColumnType[] allColumns = { boardColumn, bootloaderColumn, brandColumn, codenameColumn, cpuAbiColumn
			, cpuAbi2Column, deviceDesignColumn, deviceTypeColumn, displayColumn, fingerprintColumn, hardwareColumn
			, hostColumn, identifierColumn, incrementalColumn, manufactureColumn, modelColumn, productColumn, radioColumn
			, tagsColumn, userColumn, releaseColumn, sdkColumn, ERROR, DETAILS, REST_STATUS};	
	
	/**
	 * The same build fields without the three bookkeeping columns; postValues and
	 * postValuesWithProviders keep only these before building the JSON body, so a REST_STATUS set
	 * on the values never reaches the server.
	 */
	static final ColumnType[] summaryColumns = { boardColumn, bootloaderColumn, brandColumn, codenameColumn, cpuAbiColumn
			, cpuAbi2Column, deviceDesignColumn, deviceTypeColumn, displayColumn, fingerprintColumn, hardwareColumn
			, hostColumn, identifierColumn, incrementalColumn, manufactureColumn, modelColumn, productColumn, radioColumn
			, tagsColumn, userColumn, releaseColumn, sdkColumn };

	/**
	 * Base URI for rows whose changes are also synced over the network; insertRow builds every
	 * returned row URI on this base, even for local inserts.
	 */
	public final static Uri contentUri = Uri.parse("content://com.mirorix.vipre.provider.BuildInformationProvider/build_info");
	/**
	 * Base URI for table-only access: the query, insert and update branches for codes 3 and 4
	 * never start a sync task.
	 */
	public final static Uri localContentUri = Uri.parse("content://com.mirorix.vipre.provider.BuildInformationProvider/build_info/local");

	/**
	 * Match codes used by every dispatcher below: 1 all rows, 2 one row by numeric id, 3 all rows
	 * locally, 4 one local row by id.
	 */
	private final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.mirorix.vipre.provider.BuildInformationProvider", "build_info", 1);
		uriMatcher.addURI("com.mirorix.vipre.provider.BuildInformationProvider", "build_info/#", 2);
		uriMatcher.addURI("com.mirorix.vipre.provider.BuildInformationProvider", "build_info/local", 3);
		uriMatcher.addURI("com.mirorix.vipre.provider.BuildInformationProvider", "build_info/local/#", 4);
	}

	private final static Map<String, String> columnMap;
	static {
		// Maps each column name to itself, with the ID column added because allColumns does not
		// contain it.
		columnMap = new HashMap<String, String>();
		for (ColumnType type : allColumns) {
			columnMap.put(type.name, type.name);
		}	
		columnMap.put(ID.name, ID.name);
	}

	public static BuildInformationProvider create() {
		return new BuildInformationProvider();
	}

	/**
	 * Reads whatever row the cursor is positioned on, so the caller must move it first, as
	 * queryLatest does with moveToFirst.
	 */
	public static BuildInformationProvider populateFromCursor(Cursor cursor) {
		return new BuildInformationProvider(cursor);
	}

	protected BuildInformationProvider(JSONObject object) {
		super(object);
	}

	private BuildInformationProvider(Cursor cursor) {
		super(cursor);
	}

	private BuildInformationProvider(ContentValues values) {
		super(values);
	}

	/**
	 * Captures the running device's build values; note the pairings DEVICE to deviceDesignColumn,
	 * TYPE to deviceTypeColumn and ID to identifierColumn, and that SDK_INT is stored through
	 * putInt rather than putString.
	 */
	public BuildInformationProvider() {
		putString(boardColumn, android.os.Build.BOARD);				
		putString(bootloaderColumn, android.os.Build.BOOTLOADER);
		putString(brandColumn, android.os.Build.BRAND);				
		putString(cpuAbiColumn, android.os.Build.CPU_ABI);				
		putString(cpuAbi2Column, android.os.Build.CPU_ABI2);				
		putString(deviceDesignColumn, android.os.Build.DEVICE);				
		putString(displayColumn, android.os.Build.DISPLAY);				
		putString(fingerprintColumn, android.os.Build.FINGERPRINT);				
		putString(hardwareColumn, android.os.Build.HARDWARE);				
		putString(hostColumn, android.os.Build.HOST);				
		putString(identifierColumn, android.os.Build.ID);				
		putString(manufactureColumn, android.os.Build.MANUFACTURER);				
		putString(modelColumn, android.os.Build.MODEL);				
		putString(productColumn, android.os.Build.PRODUCT);				
		putString(radioColumn, android.os.Build.RADIO);				
		putString(tagsColumn, android.os.Build.TAGS);				
		putString(deviceTypeColumn, android.os.Build.TYPE);
		putString(userColumn, android.os.Build.USER);				
		putString(codenameColumn, android.os.Build.VERSION.CODENAME);				
		putString(incrementalColumn, android.os.Build.VERSION.INCREMENTAL);				
		putString(releaseColumn, android.os.Build.VERSION.RELEASE);				
		putInt(sdkColumn, android.os.Build.VERSION.SDK_INT);				
	}

	/**
	 * Goes through the local URI, so reading never marks rows as "getting" or triggers a sync.
	 */
	public static Cursor queryLocal(ContentResolver resolver) {
		return resolver.query(localContentUri, null, null, null, null);		
	}
	
	/**
	 * Returns null when the resolver gives no cursor or the table is empty; otherwise the first
	 * row, which with the default ID sort of match code 3 is the lowest id. The cursor is closed
	 * in every case.
	 */
	public static BuildInformationProvider queryLatest(ContentResolver resolver) {
		BuildInformationProvider info = null;
		Cursor cursor = queryLocal(resolver);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					info = populateFromCursor(cursor );
				}
			} finally {
				cursor.close();
			}
		}

		return info;
	}

	@Override
	public String getTableName() {
		return "build_info";
	}

	@Override
	protected ColumnType[] getColumns() {
		return allColumns;
	}

	public static boolean isValidUri(Uri uri) {
		return (uriMatcher.match(uri) != UriMatcher.NO_MATCH);
	}

	public String getRelease() {
		return getStringColumn(releaseColumn);
	}

	/**
	 * Codes 1 and 3 report directory types and codes 2 and 4 item types; any other URI throws.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;

		switch (uriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.ssd.vipre.build_info";
			break;
		case 2:
			type = "vnd.android.item/vnd.ssd.vipre.build_info";
			break;
		case 3:
			type = "vnd.android.cursor.dir/vnd.ssd.vipre.build_info.local";
			break;
		case 4:
			type = "vnd.android.item/vnd.ssd.vipre.build_info.local";
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}

		return type;
	}

	/**
	 * Only directory URIs are accepted: inserting into an item URI throws. Both branches write
	 * REST_STATUS "posting" into the caller's ContentValues before inserting. Only code 1 notifies
	 * observers and POSTs the summary columns.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;

		switch (uriMatcher.match(uri)) {
		case 1:
			values.put(REST_STATUS.name, "posting");
			Context context = getContext();
			resultUri = insertRow(values);
			// Notification is sent for the new row URI before the network request is started.
			context.getContentResolver().notifyChange(resultUri, null);
			postValues(resultUri, values);
			break;
		case 3:
			values.put(REST_STATUS.name, "posting");
			resultUri = insertRow(values);
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}

		return resultUri;
	}

	private Uri insertRow(ContentValues values) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		long rowId = database.insert("build_info", null, values);
		if (rowId <= 0) {
			throw new SQLException("Failed to insert row into build_info");
		}

		return ContentUris.withAppendedId(contentUri, rowId);
	}

	/**
	 * When sortOrder is empty, the directory branches sort by the ID column. Codes 1 and 2 mark
	 * matched rows "getting", refresh the cursor so it shows that status, and then start a GET
	 * sync. Codes 3 and 4 are plain reads.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		switch (uriMatcher.match(uri)) {
		case 1:
			cursor = queryTable(projection, selection, selectionArgs, TextUtils.isEmpty(sortOrder) ? ID.name : sortOrder);

			// Rows are marked only if the query matched something, but the sync below is sent even
			// when no rows matched.
			if(cursor != null && cursor.moveToFirst()){
				ContentValues contentValues = new ContentValues();
				contentValues.put(REST_STATUS.name, "getting");

				updateRows(contentValues, selection, selectionArgs);
				cursor.requery();
			}

			sendSync(uri);
			break;
		case 2:
			String id = uri.getLastPathSegment();
			cursor = queryTable(projection, ID.name + "=?", new String[]{id}, null);

			ContentValues contentValues = new ContentValues();
			contentValues.put(REST_STATUS.name, "getting");

			// Unlike the code 1 branch, this marks the row and notifies observers whether or not
			// the id exists.
			updateAndNotify(uri, contentValues, ID.name + "=?", new String[]{id});
			cursor.requery();

			sendSync(uri);
			break;
		case 3:
			cursor = queryTable(projection, selection, selectionArgs, TextUtils.isEmpty(sortOrder) ? ID.name : sortOrder);
			break;
		case 4:
			id = uri.getLastPathSegment();
			cursor = queryTable(projection, ID.name + "=?", new String[]{id}, null);
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}

		return cursor;
	}

	/**
	 * No grouping or having clause is applied; the projection, selection and sort are passed
	 * straight to SQLite.
	 */
	private Cursor queryTable(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		return database.query("build_info", projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Builds a GET request for the first device's build-info URL as the local user, then hands it
	 * to a BuildInformationSyncTask together with the request URI and this provider.
	 */
	private void sendSync(Uri uri) {
		// Initialize
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		UserProvider user = UserProvider.getLocal(resolver);

		// Prepare
		String deviceBuildInfoUrl = WebServiceUtils.getDeviceBuildInfoUrl(context, DeviceProvider.getFirst(resolver));
		RESTServiceRequest request = WebServiceUtils.get(context, deviceBuildInfoUrl, user);

		// Execute
		new BuildInformationSyncTask(request, uri, this).execute();		
	}

	/**
	 * Directory and item URIs (codes 1 and 2) require a logged-in local user and a device id,
	 * otherwise IllegalStateException is thrown before anything is written. Code 1 only sends a
	 * PUT and returns 0, leaving local rows unchanged. Code 2 sends the PUT and also updates the
	 * row by id with REST_STATUS "putting". Codes 3 and 4 only update the table.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int updateCount = 0;

		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();

		switch (uriMatcher.match(uri)) {
		case 1:
			UserProvider user = UserProvider.getLocal(resolver);

			if(!user.isLoggedIn()) {
				throw new IllegalStateException("A User was NOT Successfully Created for Build Information.");
			}

			DeviceProvider deviceProvider = DeviceProvider.getFirst(resolver);

			if(!deviceProvider.hasDeviceIdValue()) {
				throw new IllegalStateException("A Device was NOT Successfully Created for Build Information.");
			}

			postValuesWithProviders(uri, user, deviceProvider, values);
			break;
		case 2:
			values.put(REST_STATUS.name, "putting");

			UserProvider user2 = UserProvider.getLocal(resolver);

			if(!user2.isLoggedIn()) {
				throw new IllegalStateException("A User was NOT Successfully Created for Build Information2.");
			}

			DeviceProvider deviceProvider2 = DeviceProvider.getFirst(resolver);

			if(!deviceProvider2.hasDeviceIdValue()) {
				throw new IllegalStateException("A Device was NOT Successfully Created for Build Information2.");
			}

			postValuesWithProviders(uri, user2, deviceProvider2, values);
			updateCount = updateAndNotify(uri, values, ID.name + "=?", new String[]{uri.getLastPathSegment()});
			break;
		case 3:
			updateCount = updateAndNotify(uri, values, selection, selectionArgs);
			break;
		case 4:
			updateCount = updateAndNotify(uri, values, ID.name + "=?", new String[]{uri.getLastPathSegment()});		
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}

		return updateCount;
	}

	/**
	 * Observers are notified for the given URI even when zero rows changed.
	 */
	protected int updateAndNotify(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = updateRows(values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	private int updateRows(ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		return database.update("build_info", values, selection, selectionArgs);
	}

	/**
	 * Only codes 1 and 2 are accepted, so deleting through a local URI throws. Code 2 ANDs any
	 * caller selection with the id match.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int updateCount = 0;

		SQLiteDatabase database = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			updateCount = database.delete("build_info", selection, selectionArgs);
			break;
		case 2:
			String id = uri.getLastPathSegment();
			String where;
			String[] whereArgs;
			if (TextUtils.isEmpty(selection)) {
				where = ID.name + "=?";
				whereArgs = new String[]{id};
			}
			else {
				where = "(" + selection + ") AND " + ID.name + "=?";
				// With selection "tags=?", args {"x"} and URI .../build_info/7, the array is
				// extended by one slot to {"x", "7"}. When a selection is given with null args,
				// the array is just {"7"}.
				whereArgs = selectionArgs == null ? new String[]{id} : ArrayUtil.copyWithLength(selectionArgs, selectionArgs.length + 1);
				whereArgs[whereArgs.length - 1] = id;
			}

			updateCount = database.delete("build_info", where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}

		// Notification happens even if nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}

	/**
	 * Looks up the local user and first device itself; the JSON comes from a temporary instance
	 * built from the trimmed values.
	 */
	private void postValues(Uri uri, ContentValues values) {
		// Dependencies
		Context context = getContext();
		ContentResolver resolver = context.getContentResolver();
		UserProvider user = UserProvider.getLocal(resolver);

		// Prepare
		String deviceInfoUrl = WebServiceUtils.getDeviceBuildInfoUrl(context, DeviceProvider.getFirst(resolver));

		// Retain columns w/ only summary data
		ContentValues newValues = retainColumns(values, summaryColumns);
		JSONObject json = new BuildInformationProvider(newValues).toJson();
		RESTServiceRequest request = WebServiceUtils.postJson(context, deviceInfoUrl, user, json);

		// Execute
		new BuildInformationSyncTask(request, uri, this).execute();		
	}

	/**
	 * Same as postValues but sends a PUT, and it relies on the user and device the caller has
	 * already checked.
	 */
	private void postValuesWithProviders(Uri uri, UserProvider user, DeviceProvider deviceProvider, ContentValues values) {
		// Dependencies
		Context context = getContext();

		// Prepare
		String deviceInfoUrl = WebServiceUtils.getDeviceBuildInfoUrl(context, deviceProvider);
		
		// Retain columns w/ only summary data
		ContentValues newValues = retainColumns(values, summaryColumns);
		JSONObject json = new BuildInformationProvider(newValues).toJson();
		RESTServiceRequest request = WebServiceUtils.putJson(context, deviceInfoUrl, user, json);

		// Execute
		new BuildInformationSyncTask(request, uri, this).execute();
	}

	/**
	 * Maps code 1 to localContentUri and code 2 to the matching local item: .../build_info/42
	 * becomes .../build_info/local/42. URIs that are already local, or do not match, come back
	 * unchanged.
	 */
	public static Uri toLocalUri(Uri uri) {
		Uri localUri;
		switch (uriMatcher.match(uri)) {
		case 1:
			localUri = localContentUri;
			break;
		case 2:
			String id = uri.getLastPathSegment();
			localUri = ContentUris.withAppendedId(localContentUri, Long.decode(id));
			break;
		default:
			localUri = uri;
		}
		return localUri;
	}

	/**
	 * True only when the stored REST status is exactly the string "201"; null, empty or any other
	 * status gives false.
	 */
	public boolean isCreated() {
		String restStatus = getRestStatus();
		// 201 is HTTP "Created"
		return (!TextUtils.isEmpty(restStatus)) && Integer.toString(201).equals(restStatus);
	}
}
