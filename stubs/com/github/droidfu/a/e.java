package com.github.droidfu.a;

import java.util.Map;

/**
 * Stand-in for droid-fu's (renamed) HTTP response wrapper, which no registry serves.
 * Holds the status, headers (case-insensitive) and body of a response read by {@link b#c()}.
 */
public final class e {
    private final int status;
    private final Map<String, String> headers;
    private final byte[] body;

    e(int status, Map<String, String> headers, byte[] body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    /** HTTP status code. */
    public int b() {
        return this.status;
    }

    /** The named header's value, or null. */
    public String a(String name) {
        return this.headers.get(name);
    }

    /** The response body. */
    public byte[] a() {
        return this.body;
    }
}
