/*
 * Stores one device's configuration settings in a local SQLite table and keeps that table in step
 * with a REST service. The same class serves as the content provider and as a row object with
 * typed getters and setters over the column set. URIs without "/local" start an asynchronous
 * server request through DeviceConfigurationSyncTask, and the row's REST_STATUS is set to
 * "posting", "getting" or "putting" first. "/local" URIs only touch the database. The remote query
 * paths require a logged-in local user and a device with an id, and throw IllegalStateException
 * without them. queryAll, findFirst and hasDevice read through the local URI, but findByDeviceId
 * and uploadIfRegistered go through the remote one.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the provider entry points of DbBase and also holds one row's values, built from JSON,
 * a Cursor or ContentValues.
 */
public final class DeviceConfigurationProvider extends DbBase {

	/**
	 * Kept in allKeys but not in updatableKeys, so it is stored locally and never sent in a post
	 * or put body; findByDeviceId, hasDevice and isRegistered read it.
	 */
	private static final ColumnType deviceId = ColumnType.ofText("device_id");
	private static final ColumnType deviceAdmin = ColumnType.ofBoolean("device_admin");
	private static final ColumnType enablePasscode = ColumnType.ofBoolean("enable_passcode");
	private static final ColumnType allowRepeatsPasscode = ColumnType.ofBoolean("allow_repeats_passcode");
	private static final ColumnType requireAlphaPasscode = ColumnType.ofBoolean("require_alpha_passcode");
	private static final ColumnType minPasscodeLength = ColumnType.ofInt("min_passcode_length");
	private static final ColumnType minNonalphaPasscode = ColumnType.ofInt("min_nonalpha_passcode");
	private static final ColumnType maxPasscodeAge = ColumnType.ofInt("max_passcode_age");
	private static final ColumnType maxAttemptsPasscode = ColumnType.ofInt("max_attempts_passcode");
	private static final ColumnType passcodeCompliant = ColumnType.ofBoolean("passcode_compliant");
	private static final ColumnType monitorEnabled = ColumnType.ofBoolean("monitor_enabled");
	private static final ColumnType monitorWhenRoaming = ColumnType.ofBoolean("monitor_when_roaming");
	private static final ColumnType monitorCalls = ColumnType.ofBoolean("monitor_calls");
	private static final ColumnType monitorTexts = ColumnType.ofBoolean("monitor_texts");
	private static final ColumnType monitorImChats = ColumnType.ofBoolean("monitor_im_chats");
	private static final ColumnType monitorWebHistory = ColumnType.ofBoolean("monitor_web_history");
	private static final ColumnType backupEnabled = ColumnType.ofBoolean("backup_enabled");
	private static final ColumnType backupOnlyWifi = ColumnType.ofBoolean("backup_only_wifi");
	private static final ColumnType backupWhenRoaming = ColumnType.ofBoolean("backup_when_roaming");
	private static final ColumnType backupContacts = ColumnType.ofBoolean("backup_contacts");
	private static final ColumnType backupPictures = ColumnType.ofBoolean("backup_pictures");
	private static final ColumnType backupApps = ColumnType.ofBoolean("backup_apps");
	private static final ColumnType backupVideos = ColumnType.ofBoolean("backup_videos");
	private static final ColumnType backupDownloads = ColumnType.ofBoolean("backup_downloads");
	private static final ColumnType backupSongs = ColumnType.ofBoolean("backup_songs");
	private static final ColumnType backupRingtones = ColumnType.ofBoolean("backup_ringtones");
	private static final ColumnType backupPodcasts = ColumnType.ofBoolean("backup_podcasts");
	private static final ColumnType backupBookmarks = ColumnType.ofBoolean("backup_bookmarks");
	private static final ColumnType backupDictionary = ColumnType.ofBoolean("backup_dictionary");
	private static final ColumnType parentalEnabled = ColumnType.ofBoolean("parental_enabled");
	private static final ColumnType parentalWebBrowsingEnabled = ColumnType.ofBoolean("parental_web_browsing_enabled");
	private static final ColumnType parentalEmailEnabled = ColumnType.ofBoolean("parental_email_enabled");
	private static final ColumnType parentalTextingEnabled = ColumnType.ofBoolean("parental_texting_enabled");
	private static final ColumnType parentalCallsEnabled = ColumnType.ofBoolean("parental_calls_enabled");
	private static final ColumnType parentalDrivingRestrictions = ColumnType.ofBoolean("parental_driving_restrictions");
	private static final ColumnType antibullyingEnabled = ColumnType.ofBoolean("antibullying_enabled");
	private static final ColumnType antisextingEnabled = ColumnType.ofBoolean("antisexting_enabled");
	private static final ColumnType safeMessagingEnabled = ColumnType.ofBoolean("safe_messaging_enabled");
	private static final ColumnType safeCallingEnabled = ColumnType.ofBoolean("safe_calling_enabled");
	private static final ColumnType locationTrackingEnabled = ColumnType.ofBoolean("location_tracking_enabled");
	private static final ColumnType locationTrackingFrequency = ColumnType.ofInt("location_tracking_frequency");
	private static final ColumnType appcontrolEnabled = ColumnType.ofBoolean("appcontrol_enabled");
	/**
	 * Part of updatableKeys, so it is included in the JSON body of every post and put request.
	 */
	private static final ColumnType appcontrolPassword = ColumnType.ofText("appcontrol_password");
	private static final ColumnType antivirusEnabled = ColumnType.ofBoolean("antivirus_enabled");
	private static final ColumnType antivirusScanFrequencyInDays = ColumnType.ofInt("antivirus_scan_frequency_in_days");
	private static final ColumnType antivirusScanHour = ColumnType.ofInt("antivirus_scan_hour");
	private static final ColumnType activeAvScanEnabled = ColumnType.ofBoolean("active_av_scan_enabled");
	private static final ColumnType antispamEnabled = ColumnType.ofBoolean("antispam_enabled");
	private static final ColumnType featureRestrictionEnabled = ColumnType.ofBoolean("feature_restriction_enabled");
	/**
	 * Long columns, set through the setMonitor...OnAt setters and uploaded with the other
	 * updatable columns.
	 */
	private static final ColumnType monitorCallsOnAt = ColumnType.ofLong("monitor_calls_on_at");
	private static final ColumnType monitorWebHistoryOnAt = ColumnType.ofLong("monitor_web_history_on_at");
	private static final ColumnType monitorTextsOnAt = ColumnType.ofLong("monitor_texts_on_at");
	/**
	 * Holds a JSON array as text, which getWifiConfigs parses; it is absent from updatableKeys, so
	 * it is stored locally but never uploaded.
	 */
	private static final ColumnType wifiConfigs = ColumnType.ofText("wifi_configs");

	/**
	 * Every stored column, including the REST_* sync columns from DbBase. It feeds the projection
	 * map and getColumns, and update drops any incoming key that is not listed here.
	 */
	static final ColumnType[] allKeys = new ColumnType[]{
        // Basic Parent Configurations
		deviceId,
		deviceAdmin,
		enablePasscode,
		allowRepeatsPasscode,
		requireAlphaPasscode,
		minPasscodeLength,
		minNonalphaPasscode,
		maxPasscodeAge,
		maxAttemptsPasscode,
		passcodeCompliant,
		monitorEnabled,
		monitorWhenRoaming,
		monitorCalls,
		monitorTexts,
		monitorImChats,
		monitorWebHistory,
        // Parental Backup Configurations
		backupEnabled,
		backupOnlyWifi,
		backupWhenRoaming,
		backupContacts,
		backupPictures,
		backupApps,
		backupVideos,
		backupDownloads,
		backupSongs,
		backupRingtones,
		backupPodcasts,
		backupBookmarks,
		backupDictionary,
        // Parental Configurations
		parentalEnabled,
		parentalWebBrowsingEnabled,
		parentalEmailEnabled,
		parentalTextingEnabled,
		parentalCallsEnabled,
		parentalDrivingRestrictions,
		antibullyingEnabled,
		antisextingEnabled,
		safeMessagingEnabled,
		locationTrackingEnabled,
		locationTrackingFrequency,
        // Add Application Control
		appcontrolEnabled,
		appcontrolPassword,
        // Add Antivirus key
		antivirusEnabled,
		antivirusScanFrequencyInDays,
		antivirusScanHour,
		activeAvScanEnabled,
		antispamEnabled,
		safeCallingEnabled,
        // REST sync state columns
		REST_RESULT,
		REST_TIMESTAMP,
		REST_STATUS,
        // Feature Restrictions Enabled
		featureRestrictionEnabled,
		monitorCallsOnAt,
		monitorWebHistoryOnAt,
		monitorTextsOnAt,
        // Wifi
		wifiConfigs
	};

	/**
	 * The subset sent to the server: allKeys minus device_id, the REST_* sync columns and
	 * wifi_configs. A new setting that should sync needs to be added here as well as to allKeys.
	 */
	private static final ColumnType[] updatableKeys = new ColumnType[]{
        // Basic Parent Configurations
		deviceAdmin,
		enablePasscode,
		allowRepeatsPasscode,
		requireAlphaPasscode,
		minPasscodeLength,
		minNonalphaPasscode,
		maxPasscodeAge,
		maxAttemptsPasscode,
		passcodeCompliant,
		monitorEnabled,
		monitorWhenRoaming,
		monitorCalls,
		monitorTexts,
		monitorImChats,
		monitorWebHistory,
        // Parental Backup Configurations
		backupEnabled,
		backupOnlyWifi,
		backupWhenRoaming,
		backupContacts,
		backupPictures,
		backupApps,
		backupVideos,
		backupDownloads,
		backupSongs,
		backupRingtones,
		backupPodcasts,
		backupBookmarks,
		backupDictionary,
        // Parental Configurations
		parentalEnabled,
		parentalWebBrowsingEnabled,
		parentalEmailEnabled,
		parentalTextingEnabled,
		parentalCallsEnabled,
		parentalDrivingRestrictions,
		antibullyingEnabled,
		antisextingEnabled,
		safeMessagingEnabled,
		locationTrackingEnabled,
		locationTrackingFrequency,
        // Add Application Control
		appcontrolEnabled,
		appcontrolPassword,
        // Add Antivirus key
		antivirusEnabled,
		antivirusScanFrequencyInDays,
		antivirusScanHour,
		activeAvScanEnabled,
		antispamEnabled,
		safeCallingEnabled,
        // Feature Restrictions Enabled
		featureRestrictionEnabled,
		monitorCallsOnAt,
		monitorWebHistoryOnAt,
		monitorTextsOnAt
	};

    /**
     * Remote collection URI: matches codes 1 and 2, which trigger REST traffic; the local URI
     * below matches codes 3 and 4, which touch only the database.
     */
    public static final Uri contentUri = Uri.parse("content://com.mirorix.vipre.provider.DeviceConfiguration/device_configuration");
    public static final Uri localContentUri = Uri.parse("content://com.mirorix.vipre.provider.DeviceConfiguration/device_configuration/local");
	private static final UriMatcher uriMatcher;
	private static final Map projectionMap;

	static {
		// Codes: 1 remote table, 2 remote row by numeric id, 3 local table, 4 local row. "#"
		// matches digits only, so ".../local" lands on 3, not on 2.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.mirorix.vipre.provider.DeviceConfiguration", "device_configuration", 1);
		uriMatcher.addURI("com.mirorix.vipre.provider.DeviceConfiguration", "device_configuration/#", 2);
		uriMatcher.addURI("com.mirorix.vipre.provider.DeviceConfiguration", "device_configuration/local", 3);
		uriMatcher.addURI("com.mirorix.vipre.provider.DeviceConfiguration", "device_configuration/local/#", 4);

		// Maps each column name to itself, with the row id column added after the loop.
		projectionMap = new HashMap();
		for (ColumnType key : allKeys) {
			projectionMap.put(key.name, key.name);
		}
		projectionMap.put(DbBase.ID.name, DbBase.ID.name);
	}

	/**
	 * Returns an empty row object; the finder methods return this instead of null when nothing is
	 * found.
	 */
	public static DeviceConfigurationProvider create() {
		return new DeviceConfigurationProvider();
	}

	/**
	 * Creates a new instance from the specified JSON.
	 */
	public static DeviceConfigurationProvider fromJson(JSONObject obj) {
		return new DeviceConfigurationProvider(obj);
	}

	public static DeviceConfigurationProvider populateFromCursor(Cursor c) {
		return new DeviceConfigurationProvider(c);
	}

	public DeviceConfigurationProvider() {
	}

	DeviceConfigurationProvider(JSONObject obj) {
		super(obj);
	}

	private DeviceConfigurationProvider(Cursor c) {
		super(c);
	}

	/**
	 * Used by postToServer and putToServer to turn filtered ContentValues into JSON through
	 * toJson.
	 */
	private DeviceConfigurationProvider(ContentValues values) {
		super(values);
	}

    /**
     * With descendant notification on, changes to row URIs and to the "/local" paths under
     * contentUri also reach the observer. A null observer is ignored.
     */
    public void registerObserver(ContentResolver cr, ContentObserver observer) {
        if (null != observer) cr.registerContentObserver(contentUri, true, observer);
    }

    /**
     * Queries through the remote URI, so the call passes query code 1: it needs a logged-in user
     * and a device, and it also starts a server GET. Returns the first row whose device_id equals
     * dcp's, or an empty instance.
     */
    public static DeviceConfigurationProvider findByDeviceId(ContentResolver cr, DeviceConfigurationProvider dcp) {
        String selection = deviceId.name + "=?";
        DeviceConfigurationProvider provider = null;
        Cursor cursor = cr.query(contentUri, null, selection, new String[]{dcp.getDeviceId()}, null);
        if (null != cursor) {
            try {
                provider = cursor.moveToFirst() ? populateFromCursor(cursor) : null;
            } finally {
                cursor.close();
            }
        }

        return null == provider ? create() : provider;
    }

	@Override
	public String getTableName() {
        return "device_configuration";
	}

	@Override
	protected ColumnType[] getColumns() {
		return allKeys;
	}

	/**
	 * Collection URIs get "vnd.android.cursor.dir/" types and row URIs get "vnd.android.item/"
	 * types; the local variants add a ".local" suffix.
	 */
	@Override
	public String getType(Uri uri) {
		String mimeType;
		switch (uriMatcher.match(uri)) {
			case 1: {
				mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.device_configuration";
				break;
			}
			case 2: {
				mimeType = "vnd.android.item/vnd.ssd.vipre.device_configuration";
				break;
			}
			case 3: {
				mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.device_configuration.local";
				break;
			}
			case 4: {
				mimeType = "vnd.android.item/vnd.ssd.vipre.device_configuration.local";
				break;
			}
			default: {
				throw new IllegalArgumentException(unknownUriMessage(uri));
			}
		}

		return mimeType;
	}

	/**
	 * Remote inserts set the status to "posting", store the row, notify with the row URI and then
	 * post only the updatable columns. Local inserts just store the row and send no notification.
	 * Both return a URI under contentUri, so querying the result goes through the remote row path.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri;
		if (uriMatcher.match(uri) == 1) {
			// This writes into the caller's ContentValues object, so the caller sees the added
			// status key.
			values.put(REST_STATUS.name, "posting");
			Context context = getContext();
			resultUri = insertRow(values);
			context.getContentResolver().notifyChange(resultUri, null);
			postToServer(resultUri, values);
		} else if (uriMatcher.match(uri) == 3) {
			resultUri = insertRow(values);
		} else {
			throw new IllegalArgumentException(unknownUriMessage(uri));
		}
		return resultUri;
	}

	/**
	 * SQLiteDatabase.insert returns -1 on failure, so any id that is not positive becomes an
	 * SQLException. The returned URI is always built on contentUri, whichever URI the caller used.
	 */
	private Uri insertRow(ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("device_configuration", null, values);
		if (rowId > 0) {
			Uri insertedRowUri = ContentUris.withAppendedId(contentUri, rowId);
			return insertedRowUri;
		}
		throw new SQLException("Failed to insert row into device_configuration");
	}

	/**
	 * When no sort order is given, rows are sorted by id, so "first" below means the lowest id.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c;
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = DbBase.ID.name;
		}
		switch (uriMatcher.match(uri)) {
			// Remote table query: the projection is ignored and all columns are returned. Each
			// call also starts a server GET.
			case 1: {
                ContentResolver cr = getContext().getContentResolver();
                UserProvider user = UserProvider.getLocal(cr);
                DeviceProvider devices = DeviceProvider.getFirst(cr);
                if(!user.isLoggedIn()) throw new IllegalStateException("A User was NOT Successfully Created for the Device Configuration.");
                if(!devices.hasDeviceIdValue()) throw new IllegalStateException("A Device was NOT Successfully Created for the Device Configuration.");
                c = queryDb(null, selection, selectionArgs, sortOrder);
                // With no matching row, a placeholder row marked "getting" is inserted, but only
                // if the table is completely empty. The returned cursor is still the empty result.
                // If rows exist but the selection matches none, the code inserts nothing and still
                // fetches.
                if(null == c || !c.moveToFirst()) {
                    if (DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "device_configuration") == 0) {
                        ContentValues cv = new ContentValues();
	                    cv.put(REST_STATUS.name, "getting");
                        insertRow(cv);
                    }
                    getFromServer(uri, user, devices);
                } else {
		            // The cursor is already on its first row. The whole row is copied, its status
		            // is set to "getting", and it is written back by id. requery refreshes the
		            // cursor so the caller sees the new status.
		            DeviceConfigurationProvider first = populateFromCursor(c);
		            ContentValues cv = first.getValues();
		            cv.put(REST_STATUS.name, "getting");
                    updateDb(cv, ID.name + "=?", new String[]{Long.toString(first.getId())});
                    c.requery();
                    getFromServer(uri, user, devices);
                }
				break;
			}
			// Remote row query: returns the row whose id is the last path segment, with the
			// caller's projection, and always starts a GET, even when no row has that id.
			case 2: {
                ContentResolver cr = getContext().getContentResolver();
                UserProvider user = UserProvider.getLocal(cr);
                DeviceProvider devices = DeviceProvider.getFirst(cr);
                if(!user.isLoggedIn()) throw new IllegalStateException("A User was NOT Successfully Created for the Device Configuration.");
                if(!devices.hasDeviceIdValue()) throw new IllegalStateException("A Device was NOT Successfully Created for the Device Configuration.");
				c = queryDb(projection, ID.name + "=?", new String[]{uri.getLastPathSegment()}, sortOrder);
                getFromServer(uri, user, devices);
				break;
			}
			case 3: {
				c = queryDb(projection, selection, selectionArgs, sortOrder);
				break;
			}
			case 4: {
				c = queryDb(projection, ID.name + "=?", new String[]{uri.getLastPathSegment()}, sortOrder);
				break;
			}
			default: {
				throw new IllegalArgumentException(unknownUriMessage(uri));
			}
		}
		return c;
	}

	/**
	 * Plain table query with no grouping; it can return an empty cursor.
	 */
	private Cursor queryDb(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query("device_configuration", projection, selection, selectionArgs, null, null, sortOrder);
		return c;
	}

	/**
	 * Incoming values are cut down to allKeys, so unknown keys are silently dropped, and null
	 * becomes an empty set. Remote cases set the status to "putting" and dispatch the PUT before
	 * the local write. The PUT body is reduced again to updatableKeys, so the status and device_id
	 * are not sent.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		ContentValues updatableValues;
		if (null != values) {
			updatableValues = DbBase.retainColumns(values, allKeys);
		} else {
			updatableValues = new ContentValues();
		}

		int affectedRows;
		switch (uriMatcher.match(uri)) {
			case 1: {
				updatableValues.put(REST_STATUS.name, "putting");
				putToServer(uri, DbBase.retainColumns(updatableValues, updatableKeys));
				affectedRows = notifyUpdate(uri, updatableValues, selection, selectionArgs);
				break;
			}
			case 2: {
				updatableValues.put(REST_STATUS.name, "putting");
				putToServer(uri, DbBase.retainColumns(updatableValues, updatableKeys));
				String idEquals = ID.name + "=?";
				// The caller's selection is ignored here; only the id from the URI picks the row.
				// Case 4 below does the same.
				affectedRows = notifyUpdate(uri, updatableValues, idEquals, new String[]{uri.getLastPathSegment()});
				break;
			}
			case 3: {
				affectedRows = notifyUpdate(uri, updatableValues, selection, selectionArgs);
				break;
			}
			case 4: {
				String idEquals = ID.name + "=?";
				affectedRows = notifyUpdate(uri, updatableValues, idEquals, new String[]{uri.getLastPathSegment()});
				break;
			}
			default: {
				throw new IllegalArgumentException(unknownUriMessage(uri));
			}
		}
		return affectedRows;
	}

	/**
	 * Notifies observers of the URI even when zero rows changed.
	 */
	protected int notifyUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = updateDb(values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	private int updateDb(ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsUpdated = db.update("device_configuration", values, selection, selectionArgs);
		return rowsUpdated;
	}

	/**
	 * Deletes only locally and sends no server request. Only the remote codes are accepted;
	 * "/local" URIs throw. A null selection on the table URI removes every row.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
			case 1: {
				rowsDeleted = db.delete("device_configuration", selection, selectionArgs);
				break;
			}
			case 2: {
				String id = uri.getLastPathSegment();
				String idEquals = ID.name + "=?";
				String where;
				String[] whereArgs;
				// The row id is appended as the last bind argument. For example, selection "a=?"
				// with args {"x"} on .../device_configuration/5 gives "(a=?) AND _id=?" with args
				// {"x","5"}; null args become {"5"}.
				if (TextUtils.isEmpty(selection)) {
					where = idEquals;
					whereArgs = new String[]{id};
				} else {
					where = "(" + selection + ") AND " + idEquals;
					whereArgs = selectionArgs == null ? new String[1] : ArrayUtil.copyWithLength(selectionArgs, selectionArgs.length + 1);
					whereArgs[whereArgs.length - 1] = id;
				}
				rowsDeleted = db.delete("device_configuration", where, whereArgs);
				break;
			}
			default: {
				throw new IllegalArgumentException(unknownUriMessage(uri));
			}
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	/**
	 * Maps a remote URI to its local equivalent. For example, ".../device_configuration/5" becomes
	 * ".../device_configuration/local/5", and the bare table URI becomes localContentUri. Local
	 * and unmatched URIs are returned unchanged.
	 */
	public static Uri normalizeUri(Uri uri) {
		Uri result;
		switch (uriMatcher.match(uri)) {
			case 1: {
				result = localContentUri;
				break;
			}
			case 2: {
				long id = Long.decode(uri.getLastPathSegment());
				result = ContentUris.withAppendedId(localContentUri, id);
				break;
			}
			default:
				result = uri;
		}
		return result;
	}

	/**
	 * Local table query: no login check and no network call. The result may be null, as
	 * ContentResolver.query allows.
	 */
	public static Cursor queryAll(ContentResolver cr) {
		return cr.query(localContentUri, null, null, null, null);
	}

	/**
	 * Returns the row with the lowest id, since query defaults to id order, or an empty instance
	 * when the table is empty or the cursor is null.
	 */
	public static DeviceConfigurationProvider findFirst(ContentResolver cr) {
		Cursor c = queryAll(cr);
		DeviceConfigurationProvider result = null;
		if (null != c) {
			try {
				if (c.moveToFirst()) {
					result = DeviceConfigurationProvider.populateFromCursor(c);
				}
			} finally {
				c.close();
			}
		}
		if (null == result) {
			result = DeviceConfigurationProvider.create();
		}
		return result;
	}

	/**
	 * The caller has to position the cursor first. Returns null for an empty cursor, one with no
	 * columns, or one without a device_id column, where getColumnIndex gives -1.
	 */
	public static String getDeviceIdFromCursor(Cursor c) {
		String value = null;
		if (c.getCount() > 0 && c.getColumnCount() > 0) {
			int index = c.getColumnIndex(deviceId.name);
			if (index >= 0) {
				value = c.getString(index);
			}
		}

		return value;
	}

	/**
	 * True only when the first local row has a non-empty device_id. An empty table gives
	 * getCount() 0 and therefore false.
	 */
	public static boolean hasDevice(ContentResolver cr) {
		boolean result = false;
		Cursor c = queryAll(cr);
		if (null != c) {
			try {
				c.moveToFirst();
				String id = getDeviceIdFromCursor(c);
				result = !TextUtils.isEmpty(id);
			} finally {
				c.close();
			}
		}

		return result;
	}

	/**
	 * True for any of the four patterns, remote or local.
	 */
	public static boolean matchesUri(Uri uri) {
		return uriMatcher.match(uri) != UriMatcher.NO_MATCH;
	}

	/**
	 * The URL comes from the first device record. The body holds only updatable columns, converted
	 * to JSON through the ContentValues constructor. The request, the row URI and this provider go
	 * to DeviceConfigurationSyncTask, which runs asynchronously.
	 */
	private void postToServer(Uri uri, ContentValues values) {
		Context context = getContext();
		ContentResolver cr = context.getContentResolver();
		UserProvider user = UserProvider.getLocal(cr);
		String url = WebServiceUtils.getDeviceConfigurationUrl(context, DeviceProvider.getFirst(cr));
		ContentValues updatableValues = retainColumns(values, updatableKeys);
		RESTServiceRequest request = WebServiceUtils.postJson(context, url, user, new DeviceConfigurationProvider(updatableValues).toJson());
		new DeviceConfigurationSyncTask(request, uri, this).execute();
	}

	/**
	 * Same as postToServer but issues a PUT. Update calls it with the remote URI the caller used,
	 * which may be the table URI and not a row URI.
	 */
	private void putToServer(Uri uri, ContentValues values) {
		Context context = getContext();
		ContentResolver cr = context.getContentResolver();
		UserProvider user = UserProvider.getLocal(cr);
		String url = WebServiceUtils.getDeviceConfigurationUrl(context, DeviceProvider.getFirst(cr));
		ContentValues updatableValues = retainColumns(values, updatableKeys);
		RESTServiceRequest request = WebServiceUtils.putJson(context, url, user, new DeviceConfigurationProvider(updatableValues).toJson());
		new DeviceConfigurationSyncTask(request, uri, this).execute();
	}

	/**
	 * Takes the user and device that query has already checked, instead of looking them up again.
	 */
	private void getFromServer(Uri uri, UserProvider user, DeviceProvider devices) {
		Context context = getContext();
		String url = WebServiceUtils.getDeviceConfigurationUrl(context, devices);
		RESTServiceRequest request = WebServiceUtils.get(context, url, user);
		new DeviceConfigurationSyncTask(request, uri, this).execute();
	}

	/**
	 * The accessors below read and write only this object's in-memory values through the DbBase
	 * helpers. Setters return this so calls can be chained. Nothing is stored until the values are
	 * written through a resolver, for example by uploadIfRegistered.
	 */
	public boolean isDeviceAdmin() {
		return getBooleanColumn(deviceAdmin);
	}

	public DeviceConfigurationProvider setDeviceAdmin(boolean admin) {
		putBoolean(deviceAdmin, admin);
		return this;
	}

	public boolean isEnablePasscode() {
		return getBooleanColumn(enablePasscode);
	}

	public boolean isPasscodeCompliant() {
		return getBooleanColumn(passcodeCompliant);
	}

	public DeviceConfigurationProvider setPasscodeCompliant(boolean compliant) {
		putBoolean(passcodeCompliant, compliant);
		return this;
	}

	public boolean isRequireAlphaPasscode() {
		return getBooleanColumn(requireAlphaPasscode);
	}

	public int getMinPasscodeLength() {
		return getIntColumn(minPasscodeLength);
	}

	public int getMinNonalphaPasscode() {
		return getIntColumn(minNonalphaPasscode);
	}

	public int getMaxPasscodeAge() {
		return getIntColumn(maxPasscodeAge);
	}

	public int getMaxAttemptsPasscode() {
		return getIntColumn(maxAttemptsPasscode);
	}

	public boolean isMonitorEnabled() {
		return getBooleanColumn(monitorEnabled);
	}

	public DeviceConfigurationProvider setMonitorEnabled(boolean enabled) {
		putBoolean(monitorEnabled, enabled);
		return this;
	}

	public boolean isMonitorCalls() {
		return getBooleanColumn(monitorCalls);
	}

	public DeviceConfigurationProvider setMonitorCalls(boolean monitor) {
		putBoolean(monitorCalls, monitor);
		return this;
	}

	public boolean isMonitorTexts() {
		return getBooleanColumn(monitorTexts);
	}

	public DeviceConfigurationProvider setMonitorTexts(boolean monitor) {
		putBoolean(monitorTexts, monitor);
		return this;
	}

	public boolean isMonitorWebHistory() {
		return getBooleanColumn(monitorWebHistory);
	}

	public DeviceConfigurationProvider setMonitorWebHistory(boolean monitor) {
		putBoolean(monitorWebHistory, monitor);
		return this;
	}

	public boolean isBackupEnabled() {
		return getBooleanColumn(backupEnabled);
	}

	public DeviceConfigurationProvider setBackupEnabled(boolean backup) {
		putBoolean(backupEnabled, backup);
		return this;
	}

	public boolean isBackupContacts() {
		return getBooleanColumn(backupContacts);
	}

	public DeviceConfigurationProvider setBackupContacts(boolean backup) {
		putBoolean(backupContacts, backup);
		return this;
	}

	public boolean isBackupPictures() {
		return getBooleanColumn(backupPictures);
	}

	public DeviceConfigurationProvider setBackupPictures(boolean backup) {
		putBoolean(backupPictures, backup);
		return this;
	}

	public boolean isBackupBookmarks() {
		return getBooleanColumn(backupBookmarks);
	}

	public DeviceConfigurationProvider setBackupBookmarks(boolean backup) {
		putBoolean(backupBookmarks, backup);
		return this;
	}

	public boolean isBackupDictionary() {
		return getBooleanColumn(backupDictionary);
	}

	public DeviceConfigurationProvider setBackupDictionary(boolean backup) {
		putBoolean(backupDictionary, backup);
		return this;
	}

	public boolean isParentalEnabled() {
		return getBooleanColumn(parentalEnabled);
	}

	public DeviceConfigurationProvider setParentalEnabled(boolean enabled) {
		putBoolean(parentalEnabled, enabled);
		return this;
	}

	public boolean isParentalWebBrowsingEnabled() {
		return getBooleanColumn(parentalWebBrowsingEnabled);
	}

	public DeviceConfigurationProvider setParentalWebBrowsingEnabled(boolean enabled) {
		putBoolean(parentalWebBrowsingEnabled, enabled);
		return this;
	}

	public boolean isParentalTextingEnabled() {
		return getBooleanColumn(parentalTextingEnabled);
	}

	public DeviceConfigurationProvider setParentalTextingEnabled(boolean enabled) {
		putBoolean(parentalTextingEnabled, enabled);
		return this;
	}

	public boolean isLocationTrackingEnabled() {
		return getBooleanColumn(locationTrackingEnabled);
	}

	public DeviceConfigurationProvider setLocationTrackingEnabled(boolean enabled) {
		putBoolean(locationTrackingEnabled, enabled);
		return this;
	}

	public int getLocationTrackingFrequency() {
		return getIntColumn(locationTrackingFrequency);
	}

	public DeviceConfigurationProvider setLocationTrackingFrequency(int duration) {
		putInt(locationTrackingFrequency, duration);
		return this;
	}

	/**
	 * Needs both a non-empty device_id and a positive row id. A row read from the table with id 3
	 * and a device_id qualifies.
	 */
	public boolean isRegistered() {
		return !TextUtils.isEmpty(getDeviceId()) && getId() > 0;
	}
	
	public boolean isAntivirusEnabled() {
		return getBooleanColumn(antivirusEnabled);
	}

	public DeviceConfigurationProvider setAntivirusEnabled(boolean enabled) {
		putBoolean(antivirusEnabled, enabled);
		return this;
	}

	public int getAntivirusScanFrequencyInDays() {
		return getIntColumn(antivirusScanFrequencyInDays);
	}

	public DeviceConfigurationProvider setAntivirusScanFrequencyInDays(int day) {
		putInt(antivirusScanFrequencyInDays, day);
		return this;
	}

	public int getAntivirusScanHour() {
		return getIntColumn(antivirusScanHour);
	}

	public boolean isActiveAvScanEnabled() {
		return getBooleanColumn(activeAvScanEnabled);
	}

	public DeviceConfigurationProvider setActiveAvScanEnabled(boolean enabled) {
		putBoolean(activeAvScanEnabled, enabled);
		return this;
	}

	public String getDeviceId() {
		return getStringColumn(deviceId);
	}

	public boolean isSafeCallingEnabled() {
		return getBooleanColumn(safeCallingEnabled);
	}

	public DeviceConfigurationProvider setSafeCallingEnabled(boolean enabled) {
		putBoolean(safeCallingEnabled, enabled);
		return this;
	}

	public boolean isSafeMessagingEnabled() {
		return getBooleanColumn(safeMessagingEnabled);
	}

	/**
	 * Reads the antispam_enabled column.
	 */
	public boolean isSpamBlockingEnabled() {
		return getBooleanColumn(antispamEnabled);
	}

	public DeviceConfigurationProvider setSafeMessagingEnabled(boolean enabled) {
		putBoolean(safeMessagingEnabled, enabled);
		return this;
	}

	public boolean isFeatureRestrictionEnabled() {
		return getBooleanColumn(featureRestrictionEnabled);
	}

	public DeviceConfigurationProvider setMonitorCallsOnAt(long monitorCallsOnAtTimestamp) {
		putLong(monitorCallsOnAt, monitorCallsOnAtTimestamp);
		return this;
	}

	public DeviceConfigurationProvider setMonitorWebHistoryOnAt(long monitorWebHistoryOnAtTimestamp) {
		putLong(monitorWebHistoryOnAt, monitorWebHistoryOnAtTimestamp);
		return this;
	}

	public DeviceConfigurationProvider setMonitorTextsOnAt(long monitorTextsOnAtTimestamp) {
		putLong(monitorTextsOnAt, monitorTextsOnAtTimestamp);
		return this;
	}

	/**
	 * An empty column gives an empty array, and so does malformed JSON, where the parse exception
	 * is swallowed. The result is never null.
	 */
	public JSONArray getWifiConfigs() {
		JSONArray result;
		try {
			String json = getStringColumn(wifiConfigs);
			if (!TextUtils.isEmpty(json)) {
				result = new JSONArray(json);
			} else {
				result = new JSONArray();
			}
		} catch (JSONException e) {
			result = new JSONArray();
		}
		return result;
	}

	/**
	 * For id 7 this updates ".../device_configuration/7", which takes update code 2: the row is
	 * marked "putting", the PUT is sent and the row is written by id. Returns the affected row
	 * count, or 0 without making any call when the row is not registered.
	 */
	public int uploadIfRegistered(ContentResolver cr) {
		int result;
		if (isRegistered()) {
			result = cr.update(contentUri.buildUpon().appendPath(Long.toString(getId())).build(), getValues(), null, null);
		} else {
			result = 0;
		}
		return result;
	}

}
