/*
 * Log entries in the logevent table, each holding a timestamp, a category taken from an AlertType,
 * a log type, a message and an event id; name and extra are also declared as columns. The main
 * constructor stamps logged_at with the current time and fills the other fields. toJson emits only
 * name, category, message and log_type, wrapped under log, so the logged_at formatting in
 * toJsonValue takes effect only in toJsonObject output. The date format is created on first use
 * from the context given at construction.
 */
package com.mirorix.vipre.db;

import android.content.Context;

import com.mirorix.vipre.utils.WebServiceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LogEvent extends DbBase {

    static final ColumnType LOGGED_AT = ColumnType.ofLabel("logged_at");
    static final ColumnType NAME = ColumnType.ofLabel("name");
    static final ColumnType EVENT_ID = ColumnType.ofLabel("event_id");
    static final ColumnType MESSAGE = ColumnType.ofLabel("message");
    static final ColumnType CATEGORY = ColumnType.ofLabel("category");
    static final ColumnType LOG_TYPE = ColumnType.ofLabel("log_type");
    static final ColumnType EXTRA = ColumnType.ofLabel("extra");

    static final ColumnType[] ALL_COLUMNS = {
        LOGGED_AT
        , NAME
        , EVENT_ID
        , CATEGORY
        , MESSAGE
        , LOG_TYPE
        , EXTRA
    };

    static final ColumnType[] JSON_COLUMNS = {
        NAME
        ,CATEGORY
        ,MESSAGE
        ,LOG_TYPE
    };

    private SimpleDateFormat dateFormat;

    /**
     * Leaves context null, and toJsonValue later passes that null to
     * WebServiceUtils.getDateFormat.
     */
    public LogEvent() {
        super();
        this.context = null;
    }

    @Override
    public JSONObject toJson() {
        return toJson(true, JSON_COLUMNS);
    }

    /**
     * A rowId of -1 leaves _id unset, so save inserts a new row.
     */
    protected LogEvent(Context context, AlertType eventType, String logType, String eventMessage, String eventId) {
        this(context, -1, eventType, logType, eventMessage, eventId);
    }

    private LogEvent(Context context, long rowId, AlertType eventType, String logType, String eventMessage, String eventId) {

        super();
        this.context = context;

        // Unlike setId, this stores any value other than -1, zero included.
        if (rowId != -1) {
            putLong(ID, rowId);
        }
        putLong(LOGGED_AT, System.currentTimeMillis());

        // The type must be non-null, because setEventType calls toString on it to fill category.
        setEventType(eventType);
        putString(LOG_TYPE, logType);
        putString(MESSAGE, eventMessage);
        putString(EVENT_ID, eventId);
    }

    @Override
    public String getTableName() {
        return "logevent";
    }

    @Override
    protected String jsonKey() {
        return "log";
    }

    @Override
    protected ColumnType[] getColumns() {
        return ALL_COLUMNS;
    }

    private LogEvent initDateFormat() {
        dateFormat = WebServiceUtils.getDateFormat(context);
        return this;
    }

    /**
     * Only a Long logged_at becomes date text; every other value goes through the base hook
     * unchanged.
     */
    @Override
    protected Object toJsonValue(String key, Object value) {
        if (dateFormat == null) {
            initDateFormat();
        }
        if (LOGGED_AT.name.equals(key)
            && value instanceof Long) {
            final Date date = new Date((Long)value);
            return dateFormat.format(date);
        }
        return super.toJsonValue(key, value);
    }

    public LogEvent setEventType(final AlertType type) {
        this.eventType = type;
        putString(CATEGORY, type.toString());
        return this;
    }

    final Context context;
    private AlertType eventType;

    /**
     * A null log type is stored as an explicit null.
     */
    public LogEvent setLogType(String logType) {
        putString(LOG_TYPE, logType);
        return this;
    }

    @Override
    public String toString() {
        return "";
    }

    public LogEvent setEventId(final String eventId) {
        putString(EVENT_ID, eventId);
        return this;
    }
}
