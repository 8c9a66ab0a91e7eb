package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's REST web service (the vendor's account and device-management server, which
 * also commands devices through the push server). It is not a rebuild: a plain in-memory service on
 * loopback that answers the routes the app calls, stores what it is sent and answers from it.
 * Paths are those of the string resources webserviceURI (base {@link #BASE}) and webservice_*.
 * Every device's licence is "free" and no subscription is a trial; only {@link #setLicense} and
 * {@link #setTrial}, which tests call, change that.
 */
public class WebServiceStandIn {
    public static final String BASE = "/api";
    public static final int DEFAULT_PORT = 8089;
    /**
     * A reply takes this long, as over a network. The app registers its observer of a registration step
     * just after the request starts; an instant loopback reply could come before it and stall the step.
     */
    private static final long REPLY_DELAY_MS = 50;

    private final HttpServer server;
    private final Set<String> accessCodes = new HashSet<String>();
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
    /** Per device id: "configuration", "build_info", "system_info", "subscription" records. */
    private final Map<String, JSONObject> records = new LinkedHashMap<String, JSONObject>();
    /** Per device id and list name: phone_numbers, blocked_phrases, activities, locations, heartbeat; "accounts/products". */
    private final Map<String, List<JSONObject>> lists = new LinkedHashMap<String, List<JSONObject>>();
    private JSONObject update;
    private int nextId = 1000;

    public WebServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE + "/", this::handle);
    }

    /** The port from system property webservice.port (default 8089), which must match webserviceURI. */
    public static WebServiceStandIn start() throws IOException {
        WebServiceStandIn standIn = new WebServiceStandIn(Integer.getInteger("webservice.port", DEFAULT_PORT));
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** An access code that sign-up accepts; every other code is refused. */
    public synchronized void addAccessCode(String code) {
        accessCodes.add(code);
    }

    public synchronized void setLicense(String deviceId, String licenseType) throws JSONException {
        devices.get(deviceId).put("license_type", licenseType);
    }

    public synchronized void setTrial(String deviceId, boolean trial) throws JSONException {
        record(deviceId, "subscription").put("is_trial", trial);
    }

    /** The update manifest served at B/update ({version, url, released_at, sha1, size}), or none. */
    public synchronized void setUpdate(JSONObject manifest) {
        update = manifest;
    }

    public synchronized List<JSONObject> users() {
        return new ArrayList<JSONObject>(users.values());
    }

    public synchronized List<JSONObject> devices() {
        return new ArrayList<JSONObject>(devices.values());
    }

    public synchronized JSONObject record(String deviceId, String name) {
        JSONObject r = records.get(deviceId + "/" + name);
        if (r == null) {
            r = new JSONObject();
            records.put(deviceId + "/" + name, r);
        }
        return r;
    }

    public synchronized List<JSONObject> list(String deviceId, String name) {
        List<JSONObject> l = lists.get(deviceId + "/" + name);
        if (l == null) {
            l = new ArrayList<JSONObject>();
            lists.put(deviceId + "/" + name, l);
        }
        return l;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        Object reply;
        try {
            Thread.sleep(REPLY_DELAY_MS);
            synchronized (this) {
                String[] path = exchange.getRequestURI().getPath().substring(BASE.length() + 1).split("/");
                JSONObject body = unwrap(read(exchange.getRequestBody()));
                String method = exchange.getRequestMethod();
                if (!(path[0].equals("users") && path.length == 1) && !isAuthorised(exchange)) {
                    status = 401;
                    reply = error("unauthorized", "token", "access token not valid");
                } else {
                    Object[] r = route(method, path, body);
                    status = (Integer) r[0];
                    reply = r[1];
                }
            }
        } catch (JSONException | InterruptedException | RuntimeException e) {
            status = 400;
            reply = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("X-VipreMobile", "1");
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean isAuthorised(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("X-Vipremobile-Access-Token");
        for (JSONObject user : users.values()) {
            if (user.optString("access_token").equals(token)) {
                return true;
            }
        }
        return false;
    }

    private Object[] route(String method, String[] path, JSONObject body) throws JSONException {
        String kind = path[0];
        if (kind.equals("users")) {
            if (path.length == 1 && method.equals("POST")) {
                return signUp(body);
            }
            JSONObject user = users.get(path[1]);
            return user == null ? notFound() : found(method, user, body);
        }
        if (kind.equals("accounts")) {
            if (path[1].equals("products")) {
                return ok(200, new JSONObject().put("products", new JSONArray(list("accounts", "products").toString())));
            }
            JSONObject subscription = record(path[2], "subscription");
            if (!subscription.has("is_trial")) {
                merge(subscription, new JSONObject().put("renewal_period", 12).put("renewal_date", "2027-12-31")
                        .put("is_trial", false).put("account_devices_count", 1).put("plan_device_limit", 1));
            }
            return ok(200, subscription);
        }
        if (kind.equals("update")) {
            return update == null ? notFound() : ok(200, update);
        }
        if (!kind.equals("devices")) {
            return notFound();
        }
        if (path.length == 1) {
            if (method.equals("POST")) {
                return createDevice(body);
            }
            return ok(200, new JSONObject().put("devices", new JSONArray(devices().toString())));
        }
        JSONObject device = devices.get(path[1]);
        if (device == null) {
            return notFound();
        }
        if (path.length == 2) {
            return found(method, device, body);
        }
        String sub = path[2];
        if (sub.equals("heartbeat")) {
            list(path[1], sub).add(new JSONObject().put("method", method));
            return ok(200, new JSONObject());
        }
        if (sub.equals("replace")) {
            return found("PUT", device, body);
        }
        if (sub.equals("configuration") || sub.equals("build_info") || sub.equals("system_info")) {
            JSONObject r = record(path[1], sub);
            boolean created = r.length() == 0;
            if (!method.equals("GET")) {
                merge(r, body);
            }
            r.put("device_id", path[1]);
            return ok(created && method.equals("POST") ? 201 : 200, r);
        }
        return listRoute(method, path, body, list(path[1], sub));
    }

    private Object[] listRoute(String method, String[] path, JSONObject body, List<JSONObject> items)
            throws JSONException {
        String idKey = path[2].replaceAll("s$", "") + "_id";
        if (path.length == 3) {
            if (method.equals("POST")) {
                body.put(idKey, String.valueOf(nextId++));
                items.add(body);
                return ok(201, body);
            }
            return ok(200, new JSONObject().put(path[2], new JSONArray(items.toString())));
        }
        for (Iterator<JSONObject> it = items.iterator(); it.hasNext();) {
            JSONObject item = it.next();
            if (item.optString(idKey).equals(path[3])) {
                if (method.equals("DELETE")) {
                    it.remove();
                    return ok(200, new JSONObject());
                }
                return found(method, item, body);
            }
        }
        return notFound();
    }

    private Object[] signUp(JSONObject body) throws JSONException {
        String name = body.optString("name");
        if (name.isEmpty()) {
            return new Object[] {422, error("invalid user", "name", "can't be blank")};
        }
        if (!accessCodes.contains(body.optString("signup_key"))) {
            return new Object[] {422, error("invalid signup key", "signup_key", "is not valid")};
        }
        String id = String.valueOf(nextId++);
        JSONObject user = new JSONObject().put("user_id", id).put("name", name)
                .put("access_token", "token-" + id + "-" + System.nanoTime()).put("group_id", "group-" + id)
                .put("email", body.optString("email")).put("spurs_site_id", "site" + id)
                .put("access_token_expires_at", "2099-01-01T00:00:00Z").put("receive_emails", false);
        users.put(id, user);
        return ok(201, user);
    }

    private Object[] createDevice(JSONObject body) throws JSONException {
        String id = String.valueOf(nextId++);
        JSONObject device = merge(new JSONObject(), body).put("device_id", id).put("license_type", "free")
                .put("license_key", "").put("license_expired_at", 0).put("push_host_name", "127.0.0.1")
                .put("push_host_port", Integer.getInteger("push.port", 8090)).put("show_ticker", false)
                .put("active", true);
        if (!body.optBoolean("push_via_google")) {
            device.put("push_id", "channel-" + id); // the push server's channel for this device
        }
        devices.put(id, device);
        return ok(201, device);
    }

    private Object[] found(String method, JSONObject record, JSONObject body) throws JSONException {
        if (method.equals("PUT") || method.equals("POST") || method.equals("PATCH")) {
            // the licence is the server's to set, never the device's
            body.remove("license_type");
            merge(record, body);
        }
        return ok(200, record);
    }

    private static JSONObject merge(JSONObject target, JSONObject source) throws JSONException {
        for (Iterator<String> it = source.keys(); it.hasNext();) {
            String key = it.next();
            target.put(key, source.get(key));
        }
        return target;
    }

    private static Object[] ok(int status, JSONObject json) {
        return new Object[] {status, json};
    }

    private static Object[] notFound() throws JSONException {
        return new Object[] {404, error("not found", "id", "not found")};
    }

    private static JSONObject error(String error, String field, String message) throws JSONException {
        return new JSONObject().put("error", error)
                .put("details", new JSONObject().put(field, new JSONArray().put(message)));
    }

    /** Requests come wrapped ({"user":{...}}); the stand-in stores the inner object. */
    private static JSONObject unwrap(String text) throws JSONException {
        JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        if (json.length() == 1) {
            Object inner = json.get(json.keys().next());
            if (inner instanceof JSONObject) {
                return (JSONObject) inner;
            }
        }
        return json;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
