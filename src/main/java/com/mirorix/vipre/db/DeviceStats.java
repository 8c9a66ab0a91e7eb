/*
 * Holds per-device counters, scan data and definition data in the stats table, and reports them as
 * JSON under the key device. Its column list drives both cursor loading and saving through the
 * base class, and toJson always emits that list in typed form. The two time columns are held as
 * epoch milliseconds and become date text on output, using a format taken once from
 * WebServiceUtils and cached in the instance. The setters and incrementCount change only the
 * in-memory values; they reach the database only when the base save is called.
 */
package com.mirorix.vipre.db;

import android.database.Cursor;

import com.mirorix.vipre.utils.WebServiceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DeviceStats extends DbBase {

    private static final ColumnType SCANS_COMPLETED = ColumnType.ofInt("scans_completed");
    private static final ColumnType RISKS_CLEANED = ColumnType.ofInt("risks_cleaned");
    private static final ColumnType LAST_SCAN = ColumnType.ofLong("last_scan");
    private static final ColumnType TEXT_SCANNED = ColumnType.ofInt("text_scanned");
    private static final ColumnType CALLS_BLOCKED = ColumnType.ofInt("calls_blocked");
    private static final ColumnType TEXT_BLOCKED = ColumnType.ofInt("text_blocked");
    private static final ColumnType FAILED_APP_LOADS = ColumnType.ofInt("failed_app_loads");
    private static final ColumnType SUC_APP_LOADS = ColumnType.ofInt("suc_app_loads");
    private static final ColumnType APPS_BLOCKED = ColumnType.ofInt("apps_blocked");
    private static final ColumnType CUR_DEF_VER = ColumnType.ofText("cur_def_ver");
    private static final ColumnType CUR_DEF_DATE = ColumnType.ofLong("cur_def_date");
    private static final ColumnType BL_IN_TXT_ALERTS = ColumnType.ofInt("bl_in_txt_alerts");
    private static final ColumnType BL_IN_PHONE_ALERTS = ColumnType.ofInt("bl_in_phone_alerts");
    private static final ColumnType BL_OUT_TXT_ALERTS = ColumnType.ofInt("bl_out_txt_alerts");
    private static final ColumnType BL_OUT_PHONE_ALERTS = ColumnType.ofInt("bl_out_phone_alerts");
    private static final ColumnType SX_IN_TXT_ALERTS = ColumnType.ofInt("sx_in_txt_alerts");
    private static final ColumnType SX_OUT_TXT_ALERTS = ColumnType.ofInt("sx_out_txt_alerts");
    private static final ColumnType MON_TXT_ALERTS = ColumnType.ofInt("mon_txt_alerts");
    private static final ColumnType MON_TXT_RCD = ColumnType.ofInt("mon_txt_rcd");
    private static final ColumnType MON_EMAILS_RCD = ColumnType.ofInt("mon_emails_rcd");
    private static final ColumnType MON_PICS_RCD = ColumnType.ofInt("mon_pics_rcd");
    private static final ColumnType MON_MOVIES_RCD = ColumnType.ofInt("mon_movies_rcd");
    private static final ColumnType MON_CONTACTS_RCD = ColumnType.ofInt("mon_contacts_rcd");
    private static final ColumnType MON_APPS_RCD = ColumnType.ofInt("mon_apps_rcd");

    /**
     * This list is the whole schema the base class sees: cursor loading, the filter applied by
     * save and insert2, and toJson all go through it.
     */
    private static final ColumnType[] ALL_COLUMNS = {
        DeviceStats.SCANS_COMPLETED,
        DeviceStats.RISKS_CLEANED,
        DeviceStats.LAST_SCAN,
        DeviceStats.TEXT_SCANNED,
        DeviceStats.TEXT_BLOCKED,
        DeviceStats.FAILED_APP_LOADS,
        DeviceStats.APPS_BLOCKED,
        DeviceStats.SUC_APP_LOADS,
        DeviceStats.CUR_DEF_VER,
        DeviceStats.CUR_DEF_DATE,
        DeviceStats.CALLS_BLOCKED,
        DeviceStats.MON_EMAILS_RCD,
        DeviceStats.MON_PICS_RCD,
        DeviceStats.MON_MOVIES_RCD,
        DeviceStats.MON_CONTACTS_RCD,
        DeviceStats.MON_APPS_RCD,
        DeviceStats.MON_TXT_ALERTS,
        DeviceStats.SX_OUT_TXT_ALERTS,
        DeviceStats.SX_IN_TXT_ALERTS,
        DeviceStats.BL_OUT_PHONE_ALERTS,
        DeviceStats.BL_IN_PHONE_ALERTS,
        DeviceStats.BL_IN_TXT_ALERTS,
        DeviceStats.BL_OUT_TXT_ALERTS};

    /**
     * Built on the first date value that needs formatting, then reused for every later one on this
     * instance.
     */
    private SimpleDateFormat _simpleDateFormat;

    public DeviceStats() {
        super();
    }

    /**
     * The base constructor reads each column of ALL_COLUMNS from the cursor. This works during
     * construction because the list is static.
     */
    public DeviceStats(Cursor cursor) {
        super(cursor);
    }

    @Override
    public String getTableName() {
        return "stats";
    }

    @Override
    protected String jsonKey() {
        return "device";
    }

    @Override
    protected ColumnType[] getColumns() {
        return ALL_COLUMNS;
    }

    public static DeviceStats fromCursor(final Cursor cursor) {
        return new DeviceStats(cursor);
    }

    /**
     * Only LAST_SCAN and CUR_DEF_DATE values held as Long become formatted date text; every other
     * value, including a date already stored as text, passes through unchanged.
     */
    @Override
    protected Object toJsonValue(String key, Object value) {
        if ((CUR_DEF_DATE.name.equals(key) || LAST_SCAN.name.equals(key))
            && value instanceof Long
        ) {
            if (_simpleDateFormat == null) {
                _simpleDateFormat = WebServiceUtils.getDateFormat(getContext());
            }
            final Date date = new Date((Long)value);
            return _simpleDateFormat.format(date);
        }
        return value;
    }

    /**
     * A missing counter reads as Integer.MIN_VALUE, which the negative check turns into 0, so the
     * first call stores 1 and a stored 4 becomes 5. A counter at Integer.MAX_VALUE wraps to
     * Integer.MIN_VALUE, which the next call treats as missing and restarts at 1.
     */
    private DeviceStats incrementCount(final ColumnType type) {
        int currentCount = getIntColumn(type);
        if (currentCount < 0) {
            currentCount = 0;
        }
        putInt(type, ++currentCount);
        return this;
    }

    public DeviceStats incrementScansCompleted() {
        return incrementCount(SCANS_COMPLETED);
    }

    public DeviceStats setLastScan(final long lastScan) {
        putLong(LAST_SCAN, lastScan);
        return this;
    }

    /**
     * Always nested under device and limited to ALL_COLUMNS, so int counters that were never set
     * are left out of the output.
     */
    @Override
    public JSONObject toJson() {
        return toJson(true, ALL_COLUMNS);
    }

    /**
     * A null version is stored as an explicit null and saved as SQL NULL.
     */
    public DeviceStats setCurDefVer(String curDefVersion) {
        putString(CUR_DEF_VER, curDefVersion);
        return this;

    }

    public DeviceStats setCurDefDate(long defDateTimeMillis) {
        putLong(CUR_DEF_DATE, defDateTimeMillis);
        return this;
    }

    /**
     * Shows only the cached date format, not the column values.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(DeviceStats.class.getSimpleName());
        sb.append("{_simpleDateFormat=").append(_simpleDateFormat);
        sb.append('}');
        return sb.toString();
    }
}
