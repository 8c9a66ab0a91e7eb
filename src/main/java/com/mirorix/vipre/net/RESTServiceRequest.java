/*
 * Wraps one request object and turns the attempt to run it into a RESTServiceResponse, which is
 * also kept in the response field. call passes the result to RESTServiceResponse's HTTP
 * constructor. Any ConnectException, IOException or JSONException instead becomes a synthetic
 * response with status -1 and a JSON body holding "error" and, when available, "details". The
 * context must be non-null, because the constructor reads the debug flag from its resources. That
 * flag gates all logging.
 */
package com.mirorix.vipre.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.github.droidfu.a.e;
import com.mirorix.vipre.business.resources.BoolIds;
import com.mirorix.vipre.business.resources.StringIds2;

import java.io.IOException;
import java.net.ConnectException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST Service request helper class
 *
 */
public final class RESTServiceRequest {
    private final Context context;
    private final com.github.droidfu.a.b request;
    private RESTServiceResponse response = null;
    private final boolean debug;

    /**
     * C-tor
     *
     * @param context
     * @param request
     */
    public RESTServiceRequest(final Context context, final com.github.droidfu.a.b request) {
        this.context = context;
        this.request = request;
        // The debug flag is read once here. Both logging helpers check only this field.
        this.debug = this.context.getResources().getBoolean(BoolIds.debug);
    }

    /**
     * @return the request
     */
    public com.github.droidfu.a.b getRequest() {
        return this.request;
    }

    /**
     * Execute the request.
     *
     * @return the response
     */
    public RESTServiceResponse execute() {
        // This runs the request given to the constructor. call can also be invoked directly with
        // another request, and it overwrites the stored response either way.
        return call(this.request);
    }

    public RESTServiceResponse call(com.github.droidfu.a.b httpRequest) {
        this.logDebug("call(httpRequest) - enter");

        try {
            this.logDebug("call(httpRequest) - URL = " + httpRequest.b());

            // make the actual HTTP request.
            final e httpResponse = httpRequest.c();
            this.response =
                    new RESTServiceResponse(this.context, httpResponse, httpRequest.a() != null ? httpRequest.a().getURI() : null);
        } catch (ConnectException e) {
            this.logDebugException("call(httpRequest) - exception:", e);
            // ConnectException is a subclass of IOException, so this handler must stay ahead of
            // the IOException one for connection failures to get their own message.
            this.response =
                    createExceptionErrorResponse(StringIds2.rest_request_connect_exception, "Couldn't connect to the server", e);
        } catch (IOException e) {
            this.logDebugException("call(httpRequest) - exception:", e);
            this.response =
                    createExceptionErrorResponse(StringIds2.rest_response_processing_err, "Can't process invalid response from server", e);
        } catch (JSONException e) {
            this.logDebugException("call(httpRequest) - exception:", e);
            // A JSONException thrown while the RESTServiceResponse constructor parses the body
            // gets the same processing-error message as an IOException.
            this.response =
                    createExceptionErrorResponse(StringIds2.rest_response_processing_err, "Can't process invalid response from server", e);
        }

        this.logDebug("call(httpRequest) - exit");
        return this.response;
    }

    /**
     * Create an exception error response with the given error message and the subject exception
     *
     * @param errorMsgStringId the error message ID from resources
     * @param exceptionMessage fallback error message used when there is no context
     * @return an exception error response
     */
    private RESTServiceResponse createExceptionErrorResponse(int errorMsgStringId, String exceptionMessage, Exception e) {
        final JSONObject json = new JSONObject();
        try {
            // The localized string resource is used when a context exists. The plain English text
            // is the fallback.
            json.put("error", this.context != null ? this.context.getString(errorMsgStringId) : exceptionMessage);

            JSONObject childJson = null;

            // For example, an IOException with the message "timeout" and a cause with the message
            // "reset" produces {"error":…, "details":{"exceptionMessage":["timeout"],
            // "exceptionCauseMessage":["reset"]}}. If both messages are empty, "details" is
            // omitted.
            if ((e != null) && !TextUtils.isEmpty(e.getLocalizedMessage())) {
                JSONArray arr = new JSONArray();
                arr.put(e.getLocalizedMessage());
                childJson = new JSONObject();
                childJson.put("exceptionMessage", arr);
            }

            if ((e != null) && (e.getCause() != null) && (!TextUtils.isEmpty(e.getCause().getLocalizedMessage()))) {
                JSONArray arr = new JSONArray();
                arr.put(e.getCause().getLocalizedMessage());

                if (childJson == null) {
                    childJson = new JSONObject();
                }

                childJson.put("exceptionCauseMessage", arr);
            }

            if (childJson != null) {
                json.putOpt("details", childJson);
            }
        } catch (JSONException jsonEx) {
            this.logDebugException("createExceptionErrorResponse() - exception:", jsonEx);
        }

        // The status -1 marks a failure with no HTTP status. The response constructor's own error
        // parsing then picks up the "error" and "details" written here.
        return new RESTServiceResponse(this.context, json, -1);
    }

    /**
     * Log a message if debug is true
     *
     * @param msg not null
     */
    private void logDebug(String msg) {
        if (this.debug) {
            Log.d("com.mirorix.vipre.webservice.RESTServiceRequest", msg);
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
            Log.d("com.mirorix.vipre.webservice.RESTServiceRequest", msg, t);
        }
    }
}
