/*
 * Snapshot of a device position as a record. The constructor copies longitude, latitude, accuracy,
 * speed, bearing (stored as heading) and the fix time from an android.location.Location. No
 * columns are declared, and the record never reaches a database: insert2 returns -1 and save
 * returns true without using db. The inherited toJson emits all six values wrapped under location,
 * with located_at milliseconds rendered as date text by a format built from the stored context.
 */
package com.mirorix.vipre.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirorix.vipre.utils.WebServiceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Location extends DbBase {

    private SimpleDateFormat dateFormat;

    /**
     * Passed to WebServiceUtils when the date format is first built.
     */
    private final Context context;

    public Location(Context context, android.location.Location location) {
        super();
        this.context = context;

        putDouble("longitude", location.getLongitude());
        putDouble("latitude", location.getLatitude());
        // Accuracy, speed and bearing are floats on the platform object and are widened to double
        // here.
        putDouble("accuracy", location.getAccuracy());
        putDouble("speed", location.getSpeed());
        putDouble("heading", location.getBearing());
        // Fix time in epoch milliseconds; toJsonValue converts it to date text.
        putLong("located_at", location.getTime());
    }


    @Override
    Object toColumnValue(String key, Object value) {
        if (dateFormat == null) {
            initDateFormat();
        }
        if ("located_at".equals(key)
            && value instanceof Long) {
            final Date date = new Date((Long)value);
            return dateFormat.format(date);
        }
        return value;
    }

    private void initDateFormat() {
        dateFormat = WebServiceUtils.getDateFormat(context);
    }

    @Override
    public String getTableName() {
        return "location";
    }

    public static Location of(Context context, android.location.Location location) {
        return new Location(context, location);
    }

    @Override
    public long insert2(final SQLiteDatabase db) {
        return -1;
    }

    @Override
    public boolean save(final SQLiteDatabase db) {
        return true;
    }

    /**
     * Only a Long located_at is formatted; the coordinate values pass through unchanged.
     */
    @Override
    protected Object toJsonValue(String key, Object value) {
        if (dateFormat == null) {
            initDateFormat();
        }
        if ("located_at".equals(key)
            && value instanceof Long) {
            final Date date = new Date((Long) value);
            return dateFormat.format(date);
        }
        return value;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(Location.class.getSimpleName());
        sb.append("{_simpleDateFormat=").append(dateFormat);
        sb.append('}');
        return sb.toString();
    }
}
