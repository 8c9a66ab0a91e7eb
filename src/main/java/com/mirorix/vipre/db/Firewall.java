/*
 * Per-app firewall entries in the firewall table, with three boolean flags recording whether an
 * app is firewalled, blocked or whitelisted. The toColumnValue hook turns an incoming type string
 * into the matching flag and parses an updated_at string into epoch milliseconds. On output,
 * toJson emits JSON_COLUMNS unwrapped, formats updated_at back into date text, and fills a missing
 * icon_filename from a Backup record looked up by the app's full name through DatabaseHelper.
 * Unset flags read as false because getBooleanColumn treats missing values as false.
 */
package com.mirorix.vipre.db;

import com.mirorix.vipre.utils.WebServiceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

  public class Firewall extends DbBase {

    static final ColumnType APP_PACKAGE = ColumnType.ofText("app_package");
    static final ColumnType FULLNAME = ColumnType.ofText("fullname");
    static final ColumnType NAME = ColumnType.ofLabel("name");
    static final ColumnType FIREWALL_APP = ColumnType.ofBooleanWithDefault("firewall_app", false);
    static final ColumnType BLOCK_APP = ColumnType.ofBooleanWithDefault("block_app", false);
    static final ColumnType MOVING_WHITE_LIST = ColumnType.ofBooleanWithDefault("moving_white_list", false);
    static final ColumnType ICON_FILENAME = ColumnType.ofText("icon_filename");
    static final ColumnType APP_VERSION = ColumnType.ofText("app_version");
    static final ColumnType UPDATED_AT = ColumnType.ofLong("updated_at");
    static final ColumnType TYPE = ColumnType.ofText("type");

    /**
     * Stored columns. type is not among them, so the flags are what save writes, and a type value
     * put into the map is removed by getFilteredValues.
     */
    static final ColumnType[] ALL_COLUMNS = {
            Firewall.APP_PACKAGE
            , Firewall.FULLNAME
            , Firewall.NAME
            , Firewall.BLOCK_APP
            , Firewall.FIREWALL_APP
            , Firewall.MOVING_WHITE_LIST
            , Firewall.ICON_FILENAME
            , Firewall.APP_VERSION
            , Firewall.UPDATED_AT};

    /**
     * The output form leaves out the three flags, and toJsonKey additionally drops firewall_app
     * and block_app from toJsonObject output.
     */
    static final ColumnType[] JSON_COLUMNS = {
        Firewall.UPDATED_AT
        , Firewall.APP_PACKAGE
        , Firewall.NAME
        , Firewall.FULLNAME
        , Firewall.ICON_FILENAME
        , Firewall.APP_VERSION};

    private SimpleDateFormat dateFormat;

    @Override
    public String getTableName() {
        return "firewall";
    }

    /**
     * A type of FirewalledApp, BlockedApp or WhitelistedApp sets only that one flag to true and
     * does not clear the others. The type string itself is still returned and kept in the map. An
     * updated_at string is parsed by WebServiceUtils.parseTimeOfDay into milliseconds.
     */
    @Override
    Object toColumnValue(String key, Object value) {
        if (TYPE.name.equals(key)) {
            if ("FirewalledApp".equals(value)) {
                setFirewallApp(true);
            } else if ("BlockedApp".equals(value)) {
                setBlockApp(true);
            } else if ("WhitelistedApp".equals(value)) {
                setMovingWhiteList(true);
            }
        }
        if (UPDATED_AT.name.equals(key)
                && value instanceof String) {
            Calendar calendar = WebServiceUtils.parseTimeOfDay((String)value);
            return calendar.getTimeInMillis();
        }
        return value;
    }

    @Override
    protected ColumnType[] getColumns() {
        return ALL_COLUMNS;
    }

    @Override
    public long getId() {
        return getLongColumn(ID);
    }

    public String getFullname() {
        return getStringColumn(FULLNAME);
    }

    @Override
    protected String jsonKey() {
        return "app";
    }

    /**
     * Not nested, so the app key from jsonKey is not applied here. toJsonString also produces this
     * unwrapped form, since it calls toJson.
     */
    @Override
    public JSONObject toJson() {
        return toJson(false, JSON_COLUMNS);
    }

    public boolean isBlockApp() {
        return getBooleanColumn(BLOCK_APP);
    }

    public Firewall setBlockApp(final boolean block_app) {
        putBoolean(BLOCK_APP, block_app);
        return this;
    }

    public boolean isFirewallApp() {
        return getBooleanColumn(FIREWALL_APP);
    }

    public boolean isMovingWhiteList() {
        return getBooleanColumn(MOVING_WHITE_LIST);
    }

    public Firewall setFirewallApp(final boolean monitor_app) {
        putBoolean(FIREWALL_APP, monitor_app);
        return this;
    }

    /**
     * Returning null hides these two flags; the column form of toJson skips blank keys.
     */
    @Override
    protected String toJsonKey(String key) {
        if (FIREWALL_APP.name.equals(key)
                || BLOCK_APP.name.equals(key)) {
            return null;
        }
        return key;
    }

    /**
     * type is derived from the flags, with firewalled taking precedence over blocked and blocked
     * over whitelisted; for example, with both firewall_app and block_app true the result is
     * FirewalledApp, and with no flag set it is null. A null icon_filename is replaced by the icon
     * URL of the Backup matching getFullname when one exists. updated_at milliseconds are
     * formatted with a cached date format.
     */
    @Override
    protected Object toJsonValue(String key, Object value) {
        if (TYPE.name.equals(key)) {
            String output = null;
            if (isFirewallApp()) {
                output = "FirewalledApp";
            } else if (isBlockApp()) {
                output = "BlockedApp";
            } else if (isMovingWhiteList()) {
                output = "WhitelistedApp";
            }
            return output;
        } else if (ICON_FILENAME.name.equals(key)
                && value == null) {
            // Fetches the helper through DatabaseHelper.getInstance instead of the dbHelper field,
            // which only onCreate assigns.
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
            final Backup appBackup = dbHelper.getBackup(getFullname());
            if (appBackup != null) {
                return appBackup.getIconUrl();
            }
        } else if (UPDATED_AT.name.equals(key)
                && value instanceof Long) {
            if (dateFormat == null) {
                dateFormat = WebServiceUtils.getDateFormat(getContext());
            }
            final Date date = new Date((Long)value);
            return dateFormat.format(date);
        }
        return value;
    }

    public Firewall setMovingWhiteList(boolean moving_white_list) {
        putBoolean(MOVING_WHITE_LIST, moving_white_list);
        return this;
    }

    /**
     * Shows only the cached date format, not the column values.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(com.mirorix.vipre.db.Firewall.class.getSimpleName());
        sb.append("{_jsonDateFormat=").append(dateFormat);
        sb.append('}');
        return sb.toString();
    }
}
