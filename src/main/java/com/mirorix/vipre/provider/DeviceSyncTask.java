/*
 * Runs a device REST request and stores the returned device data through DeviceProvider. If the
 * JSON holds a non-empty array under the key read from StringIds2.webservice_device, every local
 * device row is deleted, one row per array element is inserted, and observers of the task URI are
 * notified. Otherwise the body is read as a single device. When more than one local row exists,
 * rows with a different name are deleted. The single device's values and the HTTP status are then
 * written through updateValues.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.business.resources.StringIds2;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RestServiceTask;
import com.mirorix.vipre.task.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceSyncTask extends RestServiceTask {
    private Uri uri;
    private DeviceProvider provider;
    private String selection;
    private String[] selectionArgs;

    public DeviceSyncTask(RESTServiceRequest request, Uri uri, DeviceProvider provider) {
        super(provider.getContext(), request);
        this.uri = uri;
        this.provider = provider;
        this.selection = null;
        this.selectionArgs = null;
    }

    @Override
    public Task runTask() {
        callRestService(this.request);

        ContentValues values = null;
        if (json != null) {
            final Context context = provider.getContext();
            final Resources resources = context.getResources();
            final String jsonKey = resources.getString(StringIds2.webservice_device);

            // The array key comes from a string resource, so changing that resource changes which
            // responses take the list path.
            JSONArray array = json.optJSONArray(jsonKey);
            if ((array != null) && array.length() > 0) {
                // All rows are cleared before inserting, so if insertDevices throws partway, the
                // old rows are already gone and only the elements before the bad one remain.
                provider.deleteRows((String)null, (String[])null);
                insertDevices(array);

                return this;
            } else {
                DeviceProvider resultProvider = new DeviceProvider(this.json);
                values = DbBase.retainColumns(resultProvider.getValues(), DeviceProvider.columns);
            }
        } else {
            values = new ContentValues();
        }

        // Counts rows matched by this.selection, which is always null in this class; the cursor is
        // closed in finally even if getCount throws.
        Cursor cursor = this.provider.queryDetails(null, this.selection, this.selectionArgs, null);
        int count = 0;

        try {
            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // For example, three stored rows and a response named Phone leave only rows named Phone;
        // with a null json the count check is skipped.
        if (count > 1 && json != null) {
            String where = DeviceProvider.nameKey.name + "!=?";
            // The name in the response decides what the "!=" filter compares against.
            String[] selection = new String[] { new DeviceProvider(json).getName() };

            provider.deleteRows(where, selection);
        }

        values.put(DeviceProvider.REST_STATUS.name, Integer.toString(statusCode));

        this.provider.updateValues(this.uri, values, this.selection, this.selectionArgs);

        return this;
    }

    /**
     * Inserts one row per array element, stamping each with the status code, then notifies the
     * task URI once at the end rather than per row.
     */
    private void insertDevices(JSONArray array) {
        int count = array.length();

        for (int index = 0; index < count; ++index) {
            JSONObject jsonObject = null;

            try {
                jsonObject = array.getJSONObject(index);
            } catch (JSONException exception) {
                // A malformed element aborts the whole insert with an unchecked exception, keeping
                // the JSONException as its cause.
                throw new IllegalArgumentException("Error Getting JSON Device Object", exception);
            }

            DeviceProvider resultProvider = DeviceProvider.fromJson(jsonObject);
            ContentValues values = resultProvider.getValues();
            values = DbBase.retainColumns(values, DeviceProvider.columns);
            // An element with no recognized device columns is rejected instead of inserting a row
            // that would hold only the status.
            if (values.size() == 0) {
                throw new IllegalArgumentException("DeviceProvider Invalid JSON Returned=" + jsonObject.toString());
            }

            values.put(DeviceProvider.REST_STATUS.name, Integer.toString(statusCode));

            provider.insertValues(values);
        }

        Context context = provider.getContext();
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(uri, null);
    }
}
