/*
 * Assembles a JSON activity record shaped as {activity: {category, details}} for the web service.
 * An occurred_at timestamp is added at construction, and callers add more entries through
 * addDetail. JSON errors never reach the caller; they are logged at debug level, and only when the
 * app's debug boolean resource is true.
 */
package com.mirorix.vipre.utils;

import android.content.Context;
import android.util.Log;

import com.mirorix.vipre.business.resources.BoolIds;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceActivity
{
    private final boolean debug;
    private final JSONObject activityJson = new JSONObject();
    private final JSONObject details;


    public ServiceActivity(Context context, String category)
    {
        // Read once at construction; it decides whether logError writes anything.
        debug = context.getApplicationContext().getResources().getBoolean(BoolIds.debug);

        details = new JSONObject();

        try
        {
            JSONObject activityDetails = new JSONObject();
            // details is placed into the tree by reference before anything is put into it, so
            // every later addDetail, occurred_at included, shows up in the object from
            // getActivity.
            activityJson.put("activity", activityDetails);

            // add activity attributes
            activityDetails.put("category", category);
            activityDetails.put("details", details);
            Date now = new Date();
            // Formatted with the web service's date pattern from resources, using US locale.
            addDetail("occurred_at", WebServiceUtils.getDateFormat(context).format(now));
        }
        catch (JSONException e)
        {
            logError("WebServiceActivity() - exception:", e);
        }
    }


    public void addDetail(String name, Object value)
    {
        try
        {
            details.put(name, value);
        }
        catch(JSONException e)
        {
            logError("addToActivityDetailsHash() - exception:", e);
        }
    }


    public void addDetail(String name, long value)
    {
        try
        {
            details.put(name, value);
        }
        catch(JSONException e)
        {
            logError("addToActivityDetailsHash() - exception:", e);
        }
    }


    /**
     * Returns the live object, not a copy, so details added afterwards still appear in it.
     */
    public JSONObject getActivity()
    {
        return activityJson;
    }


    private void logError(String message, Throwable thr)
    {
        if (debug)
            Log.d("com.mirorix.vipre.utils.WebServiceActivity", message, thr);
    }
}
