package com.github.droidfu.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Stand-in for droid-fu's (renamed) HTTP request wrapper, which no registry serves.
 * Sends the wrapped Apache request over {@link HttpURLConnection}: its method, URI, every header
 * and the entity are copied. PATCH, which HttpURLConnection refuses, is sent as POST with
 * "X-HTTP-Method-Override: PATCH".
 */
public final class b {
    private final HttpUriRequest request;
    private int timeout = 0;

    b(HttpUriRequest request) {
        this.request = request;
    }

    /** The wrapped request. */
    public HttpUriRequest a() {
        return this.request;
    }

    /** The request URL. */
    public String b() {
        return this.request.getURI().toString();
    }

    /** Sets the connect and read timeout in milliseconds. */
    public b a(int millis) {
        this.timeout = millis;
        return this;
    }

    /** Sends the request and reads the whole response. */
    public e c() throws IOException {
        URL url = this.request.getURI().toURL();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(this.timeout);
            conn.setReadTimeout(this.timeout);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            String method = this.request.getMethod();
            if ("PATCH".equals(method)) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                conn.setRequestMethod(method);
            }
            for (Header header : this.request.getAllHeaders()) {
                conn.setRequestProperty(header.getName(), header.getValue());
            }
            HttpEntity entity = null;
            if (this.request instanceof HttpEntityEnclosingRequest) {
                entity = ((HttpEntityEnclosingRequest) this.request).getEntity();
            }
            if (entity != null) {
                if (entity.getContentType() != null && conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                try {
                    entity.writeTo(os);
                } finally {
                    os.close();
                }
            }
            int status = conn.getResponseCode();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null && h.getValue() != null && !h.getValue().isEmpty()) {
                    headers.put(h.getKey(), h.getValue().get(h.getValue().size() - 1));
                }
            }
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = new byte[0];
            if (in != null) {
                try {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        buf.write(chunk, 0, n);
                    }
                    body = buf.toByteArray();
                } finally {
                    in.close();
                }
            }
            return new e(status, headers, body);
        } finally {
            conn.disconnect();
        }
    }
}
