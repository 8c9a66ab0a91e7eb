package com.mirorix.vipre.net;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.github.droidfu.a.e;
import com.mirorix.vipre.business.resources.BoolIds;
import com.mirorix.vipre.business.resources.StringIds2;
import com.mirorix.vipre.utils.WebServiceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST Service response helper class.
 *
 */
public final class RESTServiceResponse {
    private final Context context;
    private e response;
    private int status;
    private final boolean debug;

    private final JSONObject json;

    private final ContentValues errors = new ContentValues();

    /**
     * Construct an instance with a HTTP response
     *
     * @param context
     * @param response
     * @param requestUri HTTP request URI
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    public RESTServiceResponse(final Context context, final e response, final URI requestUri)
            throws UnsupportedEncodingException, JSONException {
        this.context = context;

        this.debug = this.context.getResources().getBoolean(BoolIds.debug);

        this.response = response;

        // Read before the header check, then overwritten with -1 when the response is not
        // recognised as a service response.
        this.status = response.b();
        this.logDebug("RESTServiceResponse() - status = " + this.status);

        // make sure this is a vipre mobile response
        // check whether mobile json or a different json
        String vipreHeader = response.a("X-VipreMobile");
        String amzRequestId = response.a("x-amz-request-id");

        // A response counts as a service response if either header is non-empty; only when both
        // are missing or empty is it treated as foreign, e.g. from a proxy or captive page.
        if (((vipreHeader == null) || (TextUtils.isEmpty(vipreHeader)))
                && ((amzRequestId == null) || (TextUtils.isEmpty(amzRequestId)))) {
            // X-VipreMobile is NOT set and AWS'ish request Id is NOT set, this is not a Vipre Mobile service response!
            this.status = -1;

            // create JSON object representing the connect exception
            this.json = createNonVipreErrorJson(this.context, requestUri);
            // Called without parseSafely, so a JSONException here would escape the constructor;
            // the JSON built by createNonVipreErrorJson always has a string "error".
            parseError(json);

            this.logDebug("RESTServiceResponse() - non-vipre-mobile response error: json = " + this.json.toString());
        } else {
            // X-VipreMobile is set, this is a Vipre Mobile service response
            this.logDebug("RESTServiceResponse() - X-VipreMobile header = " + vipreHeader);

            String contentType = response.a("Content-Type");
            this.logDebug("RESTServiceResponse() - contentType = " + contentType);

            // if the response is of json content type, create a json object out of it.
            if ((contentType != null) && contentType.contains("application/json")) {
                // An empty or missing body becomes an empty object, so getJson() never returns
                // null on the JSON path.
                byte[] byteArray = response.a();

                if (byteArray == null || byteArray.length == 0) {
                    this.json = new JSONObject();
                } else {
                    final String jsonString = new String(byteArray, "UTF8");
                    // Parse errors from here are not caught and propagate as JSONException to the
                    // caller, which RESTServiceRequest.call turns into an error response.
                    this.json = WebServiceUtils.parseJsonObject(jsonString);
                }
                parseSafely(json);

                this.logDebug("RESTServiceResponse() - json = " + this.json.toString());
            } else {
                // Non-JSON bodies are ignored and leave errors empty, whatever the status.
                this.json = new JSONObject();
            }
        }
    }

    /**
     * Construct an instance with a status and a JSON object
     *
     * @param context
     * @param json
     * @param status
     */
    public RESTServiceResponse(final Context context, final JSONObject json, final int status) {
        this.context = context;
        // Throws if context is null.
        this.debug = this.context.getResources().getBoolean(BoolIds.debug);

        this.status = status;

        // make sure no exception is thrown when parsing the JSON error data
        this.json = json;
        this.parseSafely(json);
    }

    /**
     * Parse a JSON object for error data without throwing exceptions
     *
     * @param json not null
     */
    private void parseSafely(JSONObject json) {
        try {
            parseError(json);
        } catch (JSONException e) {
            this.logDebugException("parseNoException() - exception:", e);
        }
    }

    /**
     * Parse a JSON object for error data
     *
     * @param json
     * @throws JSONException
     */
    private void parseError(JSONObject json) throws JSONException {
        // Without a top-level "error", details are ignored and nothing is recorded.
        if (json.has("error")) {
            errors.put("error", json.getString("error"));

            if (json.has("details")) {
                JSONObject details = json.getJSONObject("details");
                Iterator<String> it = details.keys();
                JSONArray jsonArray;
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    // Every details value must be an array; a non-array value throws and stops the
                    // loop.
                    jsonArray = details.getJSONArray(key);
                    this.logDebug("key=" + key + " array=" + jsonArray.toString());

                    if (jsonArray.length() > 0) {
                        // Only the first element of each array is kept, and each key overwrites
                        // the previous one, so the last non-empty array in iteration order wins.
                        errors.put("details", jsonArray.getString(0));
                    }
                }
            }
        }
    }

    /**
     * Create a JSON object to represent a connect exception that is not from a Vipre Mobile service
     *
     * @param context  the Application context
     * @param reqUri HTTP request URI
     * @return JSON object
     */
    private JSONObject createNonVipreErrorJson(Context context, URI reqUri) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("error", context.getString(StringIds2.rest_request_connect_exception));

            // The host is reported under "invalidHeaderMessage" so parseError picks it up as the
            // details text.
            if ((reqUri != null) && reqUri.getHost() != null) {

                JSONArray array = new JSONArray();
                array.put(reqUri.getHost());
                JSONObject details = new JSONObject();
                details.put("invalidHeaderMessage", array);
                jsonObj.putOpt("details", details);
            }
        } catch (JSONException e2) {
            this.logDebugException("createNonVipreMobileResponseErrorJSON() - exception:", e2);
        }

        return jsonObj;
    }

    public int getStatus() {
        return this.status;
    }

    public JSONObject getJson() {
        return this.json;
    }

    /**
     * Is the response a successful one? Right now "success" is defined as an HTTP status of 200.
     *
     * @return true if http status is 200 (ok)
     */
    public boolean isSuccess() {
        // Any other 2xx status, and the -1 used for local errors, counts as failure.
        return this.status == 200;
    }

    /**
     * Log a message if debug is true
     *
     * @param msg not null
     */
    protected void logDebug(String msg) {
        if (this.debug) {
            Log.d("com.mirorix.vipre.webservice.RESTServiceResponse", msg);
        }
    }

    /**
     * Log an exception if debug is true
     *
     * @param msg not null
     * @param t throwable
     */
    private void logDebugException(String msg, Throwable t) {
        if (this.debug) {
            Log.d("com.mirorix.vipre.webservice.RESTServiceResponse", msg, t);
        }
    }

}
