/*
 * Base record type that keeps one row's column values in a ContentValues map and moves them
 * between a Cursor, a JSONObject, an SQLite table and JSON output. Constructors fill the map from
 * a cursor, through getColumns and each column's readValue, or from JSON, through the toColumnName
 * and toColumnValue hooks. Typed getters and putters read and write the same map. On the way out,
 * getFilteredValues strips keys that getColumns does not name before save or insert2 write the
 * row. toJson walks either the whole map or a chosen column list through the toJsonKey and
 * toJsonValue hooks and can wrap the result under jsonKey. Static helpers read the rest_status
 * column of a cursor and trim a ContentValues to a column set.
 */
package com.mirorix.vipre.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.collect.Lists;
import com.mirorix.vipre.business.R;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply getTableName and, to take part in cursor loading and saving, getColumns. With
 * the default empty column list, getFilteredValues returns an empty map, so save returns false and
 * insert2 returns -1 without touching the database.
 */
public abstract class DbBase extends ContentProvider implements Serializable {

    public static final ColumnType[] EMPTY_COLUMNS = {};
    /**
     * _id is kept out of every JSON output, but keepOnlyColumns always retains it, so it reaches
     * the update and insert paths even though no subclass lists it as a column.
     */
    public static final ColumnType ID = ColumnType.ofInt("_id");

    public static final ColumnType REST_STATUS = ColumnType.ofText("rest_status");
    public static final ColumnType REST_RESULT = ColumnType.ofText("rest_result");
    public static final ColumnType REST_TIMESTAMP = ColumnType.ofLong("rest_timestamp");
    public static final ColumnType ERROR = ColumnType.ofText("error");
    public static final ColumnType DETAILS = ColumnType.ofText("details");

    public abstract String getTableName();
    /**
     * Assigned only in onCreate; a record built with new keeps it null unless onCreate is called
     * on it.
     */
    protected DatabaseHelper dbHelper = null;

    @Override
    public boolean onCreate(){
        this.dbHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    /**
     * The ContentProvider entry points do no work at this level: query, getType and insert return
     * null, and delete and update return 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        return null;
    }

    @Override
    public String getType(Uri uri){
        return null;
    }
    @Override
    public Uri insert(Uri uri, ContentValues values){
        return null;
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Backing store for every column value. All getters, putters and both write paths go through
     * it, and getValues returns this same instance, so edits made through that reference change
     * the record.
     */
    protected final ContentValues values = new ContentValues();

    public DbBase() {
    }

    protected DbBase(ContentValues values) {
        this();
        // putAll copies the entries, so later changes to the caller's map do not reach this
        // record.
        this.values.putAll(values);
    }

    protected DbBase(Cursor cursor) {
        this();
        populateFromCursor(cursor);
    }

    /**
     * Reads the cursor's current row. _id goes first through setId, which ignores ids of zero or
     * less, then each column from getColumns; a column whose readValue gives null stays absent
     * rather than being stored as null. Because this runs inside the base constructor, a subclass
     * getColumns must not depend on subclass instance fields, which are not yet assigned at that
     * point.
     */
    private void populateFromCursor(Cursor cursor) {
        // A cursor with no columns leaves the record empty.
        if (cursor.getColumnCount() > 0) {
            final int colIdx = cursor.getColumnIndex(ID.name);
            if (colIdx >= 0) {
                this.setId(cursor.getLong(colIdx));
            }

            for (ColumnType col : getColumns()) {
                final Object value = col.readValue(cursor);
                if (value != null) {
                    putValue(col.name, value);
                }
            }
        }
    }

    /**
     * Copies each top-level key. _id goes through setId, and every other key is renamed by
     * toColumnName and converted by toColumnValue; a blank column name or a null converted value
     * skips the key. The hooks run before subclass fields are assigned. One JSONException, for
     * example a non-numeric _id, ends the loop but keeps the keys already copied.
     */
    protected DbBase(JSONObject json) {
        this();
        if (json != null && json.length() > 0) {
            try {
                JSONArray jsonArray = json.names();
                int count = jsonArray.length();

                for (int i = 0 ; i < count; i ++) {
                    String key = jsonArray.getString(i);
                    if (ID.name.equals(key)) {
                        this.setId(json.getLong(key));
                    } else {
                        final String colName = toColumnName(key);
                        if (!TextUtils.isEmpty(colName)) {
                            final Object jsonValue = json.get(key);
                            final Object columnValue = toColumnValue(colName, jsonValue);
                            if (columnValue != null) {
                                // putValue ignores types outside its list. For example,
                                // JSONObject.NULL passes the null check here but is then dropped,
                                // so a JSON null leaves the column absent.
                                putValue(colName, columnValue);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                logDebug(DbBase.class.getName(), e.toString());
            }
        }
    }

    /**
     * Subclass hook that maps a JSON key to a column name. Returning null or an empty string makes
     * the JSON constructor skip the key.
     */
    String toColumnName(String jsonKey) {
        return jsonKey;
    }

    Object toColumnValue(String columnName, Object jsonValue) {
        return jsonValue;
    }

    /**
     * Dispatches on the runtime type to the matching typed ContentValues put. JSON objects and
     * arrays are stored as their JSON text. Any other type, including null and byte arrays, is
     * ignored, so a value already stored under the key stays in place.
     */
    protected DbBase putValue(String key, Object value) {
        if (value instanceof String) {
            values.put(key, (String) value);

        } else if (value instanceof Long) {
            values.put(key, (Long) value);

        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);

        } else if (value instanceof Double) {
            values.put(key, (Double) value);

        } else if (value instanceof Float) {
            values.put(key, (Float) value);

        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);

        } else if (value instanceof JSONObject) {
            values.put(key, value.toString());

        } else if (value instanceof JSONArray) {
            values.put(key, value.toString());
        }
        return this;
    }

    /**
     * Default JSON form: every stored value except _id, wrapped under jsonKey.
     */
    public JSONObject toJson() {
        return toJsonObject(true);
    }

    /**
     * Wrapper key used for nested output; it is the table name unless a subclass overrides it.
     */
    protected String jsonKey() {
        return getTableName();
    }

    /**
     * With no columns this is toJsonObject. Otherwise only the listed columns are emitted, each
     * read through readColumnValue so it comes back in its declared type, and _id is skipped even
     * if listed. A blank toJsonKey result drops the column and a null toJsonValue result omits the
     * key. When nested is true the object is wrapped as {jsonKey(): {...}}; if the wrapping
     * throws, the bare object is returned instead.
     */
    public JSONObject toJson(boolean nested, ColumnType... columns) {
        if (columns == null || columns.length == 0) {
            return toJsonObject(nested);
        }
        JSONObject json = new JSONObject();
        for (ColumnType col : columns) {
            try {
                final String colName = col.name;
                if (!ID.name.equals(colName)) {
                    // Absent int, long and text columns read as null here and are therefore
                    // omitted. An absent boolean column reads as false and is emitted as false.
                    final Object value = readColumnValue(col);
                    final String key = toJsonKey(colName);
                    if (!TextUtils.isEmpty(key)) {

                        final Object jsonValue = toJsonValue(colName, value);
                        if (jsonValue != null) {
                            json.put(key, jsonValue);
                        }
                    }
                }
            } catch (JSONException e) {
                logDebug(DbBase.class.getName(), e.toString());
            }
        }

        if (nested) {
            JSONObject result = new JSONObject();
            try {
                result.accumulate(jsonKey(), json);
                return result;
            } catch (JSONException e) {
                logDebug(DbBase.class.getName(), e.toString());
            }
        }

        return json;
    }

    protected String toJsonKey(String key) {
        return key;
    }

    protected Object toJsonValue(String key, Object value) {
        return value;
    }

    // type codes: 0 int, 1 boolean, 2 text, 3 long, 6 blob
    Object readColumnValue(ColumnType col) {
        // The int and long getters use MIN_VALUE to mark a missing value, so a stored
        // Integer.MIN_VALUE or Long.MIN_VALUE also reads as null. Unknown type codes fall through
        // to the string read.
        switch (col.type) {
            case 0:
                final int i = getIntColumn(col);
                if (i != Integer.MIN_VALUE) {
                    return i;
                }
                break;
            case 1:
                return getBooleanColumn(col);
            case 6:
                return getBlobColumn(col);
            case 3:
                final long l = getLongColumn(col);
                if (l != Long.MIN_VALUE) {
                    return l;
                }
                break;
            case 2:
            default:
                return getStringColumn(col);
        }
        return null;
    }

    /**
     * Emits every key in the map, including keys outside getColumns, except _id. Values are passed
     * as stored through toJsonKey and toJsonValue, without the typed readColumnValue step and
     * without the blank-key and null-value checks of the column form.
     */
    public JSONObject toJsonObject(boolean nested) {
        JSONObject result = new JSONObject();

        for (Map.Entry<String, Object> entry : values.valueSet()) {
            try {
                String key = entry.getKey();
                if (!ID.name.equals(key)) {
                    result.put(toJsonKey(key), toJsonValue(key, entry.getValue()));
                }
            } catch (JSONException e) {
                logDebug(DbBase.class.getName(), e.toString());
            }
        }

        if (nested) {
            JSONObject wrapper = new JSONObject();
            try {
                wrapper.accumulate(jsonKey(), result);
                return wrapper;
            } catch (JSONException e) {
                logDebug(DbBase.class.getName(), e.toString());
            }
        }

        return result;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Ids of zero or less are ignored and leave any earlier _id in place. save treats a missing or
     * non-positive id as a row that still needs inserting.
     */
    public DbBase setId(long id) {
        if (id > 0) {
            putLong(ID, id);
        }
        return this;
    }

    /**
     * Returns Long.MIN_VALUE when no _id is stored, which save reads as a new row.
     */
    public long getId() {
        return getLongColumn(ID);
    }

    public String getIdColumnName(){
        return ID.name;
    }

    public String getError() {
        return getStringColumn(ERROR);
    }

    /**
     * Parses the details column as a JSON object. Returns null when the column is missing or
     * empty, and also when its text is not valid JSON.
     */
    public JSONObject getDetails() {

        String details = getStringColumn(DETAILS);

        if (!TextUtils.isEmpty(details)) {
            JSONObject json = null;
            try {
                json = new JSONObject(details);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
        return null;
    }

    /**
     * Returns the first element of the first non-empty array among the details values, visiting
     * keys in the object's iteration order; for example {"email":["is required"]} gives "is
     * required". A key whose value is not an array throws, which ends the search with null.
     */
    public String getDetailsFirstValue() {
        JSONObject jData = getDetails();
        if (jData != null) {
            try {
                Iterator<String> keys = jData.keys();
                JSONArray detailArray;
                while (keys.hasNext()) {
                    String key = keys.next();
                    detailArray = jData.getJSONArray(key);
                    if (detailArray.length()>0) {
                        return detailArray.getString(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected String getString(String key) {
        return values.getAsString(key);
    }

    protected String getStringColumn(ColumnType field) {
        return values.getAsString(field.name);
    }

    /**
     * getAsLong converts numbers and numeric text; a missing or unconvertible value becomes
     * Long.MIN_VALUE.
     */
    protected long getLongColumn(ColumnType field) {
        final Long value = values.getAsLong(field.name);

        return value == null ? Long.MIN_VALUE : value
        ;
    }

    protected int getIntColumn(ColumnType field) {
        final Integer value = values.getAsInteger(field.name);
        return value == null ? Integer.MIN_VALUE : value;
    }

    /**
     * A missing or unconvertible value reads as false, so a boolean column can never report
     * "unset".
     */
    protected boolean getBooleanColumn(ColumnType field) {
        final Boolean value = values.getAsBoolean(field.name);

        return value == null ? false : value;
    }

    protected byte[] getBlobColumn(ColumnType field) {
        return values.getAsByteArray(field.name);
    }

    protected DbBase putLong(String key, long value) {
        values.put(key, value);
        return this;
    }

    protected DbBase putLong(ColumnType field, long value) {
        values.put(field.name, value);
        return this;
    }

    protected DbBase putInt(ColumnType field, int value) {
        values.put(field.name, value);
        return this;
    }

    /**
     * A null value is stored as an explicit null entry. The key stays in the map and is written as
     * SQL NULL by save.
     */
    protected DbBase putString(String key, CharSequence value) {
        if (value != null) {
            values.put(key, value.toString());
        } else {
            values.put(key, (String) value);
        }
        return this;
    }

    protected DbBase putString(ColumnType field, CharSequence value) {
        return putString(field.name, value);
    }

    protected DbBase putBoolean(ColumnType field, boolean value) {
        values.put(field.name, value);
        return this;
    }

    protected DbBase putDouble(String key, double value) {
        values.put(key, value);
        return this;
    }

    /**
     * Inserts the filtered values as a new row without checking whether an id is already set. On
     * success it stores the returned row id as _id. Returns -1 when there is nothing to write or
     * when db.insert fails.
     */
    public synchronized long insert2(SQLiteDatabase db) {
        long rowId = -1;
        ContentValues values = getFilteredValues();
        if (values.size() > 0) {
            rowId = db.insert(getTableName(), null, values);
            if (rowId != -1) {
                putLong(ID, rowId);
            }
        }
        return rowId;
    }

    /**
     * Works on a copy, so the record's own map is left unchanged. _id is always kept, and any
     * other key must match a column name exactly. Removals are collected first and applied after
     * the loop, so the copy is not modified while its entries are being iterated.
     */
    private synchronized ContentValues keepOnlyColumns(final ColumnType[] columns) {
        ContentValues values = new ContentValues(this.values);
        List<String> obsolete = Lists.newArrayList();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            final String key = entry.getKey();

            if (ID.name.equals(key)) {
                continue;
            }

            boolean valid = false;
            for (ColumnType column : columns) {
                if (key.equals(column.name)) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                obsolete.add(key);
            }
        }
        for (String columnName : obsolete) {
            values.remove(columnName);
        }
        return values;
    }

    /**
     * With an empty column list this returns an empty map even when the record holds data, which
     * makes save and insert2 no-ops for such records.
     */
    public synchronized ContentValues getFilteredValues() {
        final ColumnType[] columns = getColumns();
        ContentValues values = new ContentValues();
        if (columns.length > 0) {
            values = keepOnlyColumns(columns);
        }
        return values;
    }

    @SuppressWarnings("UnusedDeclaration")
    public WhereClause where(String colName) {
        return WhereClause.equalTo(colName, values);
    }

    public WhereClause whereId() {
        return where(ID.name);
    }

    /**
     * Static clause matching any of the given ids against _id.
     */
    public static WhereClause whereIdIn(Long[] ids) {
        return WhereClause.anyOf(ID, ids);
    }

    /**
     * Updates the row matching _id when the id is positive; otherwise inserts a row and records
     * the new id. Returns false when there are no filtered values, when the update matched no row,
     * or when the insert threw or returned -1. An update that matches no row does not fall back to
     * an insert.
     */
    public synchronized boolean save(SQLiteDatabase db) {
        ContentValues values = getFilteredValues();
        if (values.size() <= 0) {
            return false;
        }
        String tableName = getTableName();
        long id = getId();
        if (id > 0) {
            WhereClause where = whereId();
            int updateCount = db.update(tableName, values, where.getSql(), where.getArgs());
            return updateCount > 0;
        } else {
            try {
                id = db.insert(tableName, null, values);
            } catch (Exception ex) {
                logDebug(DbBase.class.getName(), "insertOrUpdate() - caught exception inserting into table: " + tableName);
                ex.printStackTrace();
                return false;
            }
            if (id <= -1) {
                return false;
            }
            try {
                setId(id);
            } catch (Exception ex) {
                logDebug(DbBase.class.getName(), "insertOrUpdate() - caught exception inserting into table: " + tableName);
                ex.printStackTrace();
            }
        }
        return true;
    }

    public ContentValues getValues() {
        return values;
    }

    protected ColumnType[] getColumns() {

        return EMPTY_COLUMNS;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(DbBase.class.getSimpleName());
        sb.append("{values=").append(values);
        sb.append('}');
        return sb.toString();
    }

    protected void logDebug(final String messageHeader, String message) {
        Context context = getContext();
        // getContext() is null on objects not created by the provider framework, so nothing is
        // logged for them.
        if (context != null && context.getResources().getBoolean(R.bool.debug)) {
            Log.d(messageHeader, message);
        }
    }

    /**
     * Consumes the key: it is removed from the given map after being read, so callers can take
     * fields one by one. A missing key throws IllegalArgumentException, while a key that is
     * present with a null value returns null.
     */
    protected String requireString(ContentValues values, String key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("ContentValues Do NOT Contain Value for Key=" + key);
        }
        String result = values.getAsString(key);
        values.remove(key);
        return result;
    }

    /**
     * Returns a new set, so removing from it does not change the ContentValues.
     */
    public static Set keySet(ContentValues values) {
        Set<String> result = new HashSet<String>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            result.add(entry.getKey());
        }
        return result;
    }

    /**
     * Static counterpart of keepOnlyColumns that works on a copy of the source map. Unlike
     * keepOnlyColumns, it also removes _id unless _id is among the given columns.
     */
    public static ContentValues retainColumns(final ContentValues cvSource, final ColumnType[] columns) {

        final ContentValues result = new ContentValues(cvSource);

        final Set<String> keys = DbBase.keySet(result);

        for (ColumnType column : columns) {
            keys.remove(column.name);
        }

        for (String key: keys) {
            result.remove(key);
        }
        return result;
    }

    /**
     * Reads rest_status at the cursor's current position without moving it, so the caller must
     * already have moved the cursor onto a row. Returns null for an empty cursor or for a cursor
     * that has no such column.
     */
    public static String readRestStatus(final Cursor cursor) {

        String result = null;

        if (cursor.getCount() > 0) {
            final int restStatusIndex = cursor.getColumnIndex(REST_STATUS.name);
            if (restStatusIndex >= 0 && cursor.getColumnCount() > 0) {
                result = cursor.getString(restStatusIndex);
            }
        }
        return result;
    }

    public String getRestStatus() {
        return getStringColumn(REST_STATUS);
    }

    /**
     * True when the status is one of the four in-progress verbs posting, putting, getting or
     * deleting.
     */
    public static boolean isPendingRequest(final Cursor cursor) {
        final String restStatus = readRestStatus(cursor);

        return cursor.getCount() > 0
            && !TextUtils.isEmpty(restStatus)
            && ("posting".compareTo(restStatus) == 0
                || "putting".compareTo(restStatus) == 0
                || "getting".compareTo(restStatus) == 0
                || "deleting".compareTo(restStatus) == 0
            );
    }

    /**
     * True only when the status is not one of the in-progress verbs and equals the decimal text of
     * value; for example, value 5 matches a status of "5". Each readRestStatus call reads the same
     * current row.
     */
    public static boolean isStatus(final Cursor cursor, final int value) {
        return cursor.getCount() > 0
            && !TextUtils.isEmpty(readRestStatus(cursor))
            && !isPendingRequest(cursor)
            && readRestStatus(cursor).compareTo(Integer.toString(value)) == 0;
    }

    protected String unknownUriMessage(Uri uri) {
        return "Unknown URI: " + uri;
    }

    /**
     * Doubles every single quote strictly between the first and last quote, leaving those two as
     * delimiters. For example, 'it's' has quotes at indices 0 and 5; the inner text it's becomes
     * it''s, giving 'it''s'. Text shorter than three characters, text with no quote, and text
     * whose first and last quotes are adjacent or are the same character is returned unchanged.
     */
    public static String escapeQuotes(String text) {
        if (!TextUtils.isEmpty(text) && text.length() >= 3) {
            final int startIndex = text.indexOf('\'');
            final int endIndex = text.lastIndexOf('\'');
            if (startIndex != -1 && endIndex != -1 && endIndex - startIndex > 1) {
                final String beginStr = text.substring(0, startIndex + 1);
                final String escaped = text.substring(startIndex + 1, endIndex).replace("'", "''");
                final String endStr = text.substring(endIndex, text.length());
                text = beginStr + escaped + endStr;
            }
        }
        return text;
    }
}
