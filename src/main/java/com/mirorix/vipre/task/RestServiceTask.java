package com.mirorix.vipre.task;

import android.content.Context;

import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.net.RESTServiceResponse;

import org.json.JSONObject;

/**
 * Task that executes a prepared REST request when run and keeps the response, its status code and
 * its JSON body in protected fields for subclasses or callers to read afterwards.
 */
public class RestServiceTask extends AbstractTask {

    protected RESTServiceRequest request;
    protected RESTServiceResponse response;
    protected int statusCode;
    protected JSONObject json;

    /**
     * Key-only constructor for subclasses; the request stays null until set.
     */
    RestServiceTask(Context context, String key) {
        super(context, key);
        this.runInThread = true;
    }

    public RestServiceTask(Context context, RESTServiceRequest request) {
        this(context, "com.mirorix.vipre.task.RESTServiceTask");
        this.request = request;
    }

    public RestServiceTask(Context context,
                           String key,
                           RESTServiceRequest request) {
        this(context, key);
        this.request = request;
    }

    public final String getHttpMethod() {
        return this.request.getRequest().a().getMethod();
    }

    @Override
    public Task runTask() {
        return this.callRestService(this.request);
    }

    protected Task callRestService(RESTServiceRequest request) {
        this.logDebug("callRESTService() - enter");
        // The fields are assigned only after execute() returns, so they keep their previous values
        // if it throws.
        this.response = this.request.execute();
        this.statusCode = this.response.getStatus();
        this.json = this.response.getJson();
        this.logDebug("callRESTService() - exit");
        return this;
    }
}
