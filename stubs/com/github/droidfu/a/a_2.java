package com.github.droidfu.a;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;

/**
 * Stand-in for droid-fu's (renamed) HTTP request factory, which no registry serves.
 * Builds {@link b} requests around Apache HttpClient request objects; they are sent by {@link b#c()}.
 */
public final class a_2 {
    private static Context context;

    private a_2() {
    }

    /** Setup; nothing to prepare, connections are opened per request. */
    public static void a() {
    }

    /** Keeps the application context. */
    public static void a(Context ctx) {
        context = ctx;
    }

    /** GET */
    public static b a(String url) {
        return new b(new HttpGet(url));
    }

    /** POST with the given body (may be null) */
    public static b a(String url, HttpEntity entity) {
        return new b(withEntity(new HttpPost(url), entity));
    }

    /** PUT with the given body (may be null) */
    public static b b(String url, HttpEntity entity) {
        return new b(withEntity(new HttpPut(url), entity));
    }

    /** DELETE */
    public static b b(String url) {
        return new b(new HttpDelete(url));
    }

    /** PATCH without a body */
    public static b c(String url) {
        return new b(new HttpPatch(url));
    }

    private static HttpEntityEnclosingRequestBase withEntity(HttpEntityEnclosingRequestBase request, HttpEntity entity) {
        if (entity != null) {
            request.setEntity(entity);
        }
        return request;
    }
}
