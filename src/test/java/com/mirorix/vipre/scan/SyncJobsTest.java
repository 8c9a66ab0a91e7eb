package com.mirorix.vipre.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.caldabex.vipre.engine.EngineApi;
import com.mirorix.vipre.Registered;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.provider.ProductProvider;
import com.mirorix.vipre.provider.UserProvider;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

/**
 * The sync jobs the push server starts (user, blocked numbers and phrases; the engine's block lists
 * come from the stored rows, hence this package) and the product list.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebServiceStandIn webService;
    /**
     * The registered device's id; pushes and the server's per-device lists are keyed by it.
     */
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        webService = WebServiceStandIn.start();
        deviceId = Registered.register(webService);
    }

    @After
    public void tearDown() {
        webService.stop();
    }

    /**
     * Counts every row of the table straight from the database, without going through a provider.
     */
    private int rows(String table) {
        try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().query(table, null, null, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The lists the engine is given: setOnPhonePhonenumberBlocklist and setOnPhoneKeywordBlocklist. */
    private Map<String, Object> engineLists() {
        Map<String, Object> lists = new HashMap<>();
        EngineApi engine = (EngineApi) Proxy.newProxyInstance(EngineApi.class.getClassLoader(),
                new Class<?>[] {EngineApi.class}, (proxy, method, args) -> lists.put(method.getName(), args == null ? null : args[0]));
        VipreEngineHelper helper = new VipreEngineHelper(app, false);
        helper.markEngineStarted();
        // applyConfiguration builds the lists from the stored rows and hands them to the proxy
        // instead of a running engine.
        helper.applyConfiguration(engine);
        return lists;
    }

    @Test
    public void pushedUserUpdateStoresTheServersUser() throws Exception {
        // Renames the server's only user; the local name can change only if the pushed update
        // fetches and stores it.
        webService.users().get(0).put("name", "Bea");
        Registered.push(app, "update_user", deviceId);
        assertTrue(Registered.await(() -> "Bea".equals(UserProvider.getLocal(app.getContentResolver()).getName()), 10));
    }

    @Test
    public void pushedListsReachTheEngineBlockLists() throws Exception {
        List<JSONObject> numbers = webService.list(deviceId, "phone_numbers");
        numbers.add(new JSONObject().put("phone_number_id", "1").put("number", "5550001").put("action", "block"));
        // Both numbers are stored, making 2 rows, but only the "block" one reaches the engine's
        // blocklist.
        numbers.add(new JSONObject().put("phone_number_id", "2").put("number", "5550002").put("action", "allow"));
        webService.list(deviceId, "blocked_phrases").add(new JSONObject().put("blocked_phrase_id", "7").put("phrase", "win a prize"));
        Registered.push(app, "update_phone_numbers_list", deviceId);
        Registered.push(app, "update_blocked_phrases_list", deviceId);
        assertTrue(Registered.await(() -> rows("phone_number") == 2 && rows("blocked_phrase") == 1, 10));
        Map<String, Object> lists = engineLists();
        assertEquals(List.of("5550001"), lists.get("setOnPhonePhonenumberBlocklist"));
        assertEquals(List.of("win a prize"), lists.get("setOnPhoneKeywordBlocklist"));

        // the server's list replaces the local one: a number it no longer lists goes
        numbers.remove(0);
        Registered.push(app, "update_phone_numbers_list", deviceId);
        assertTrue(Registered.await(() -> rows("phone_number") == 1, 10));
        // After remove(0) the server lists only the allowed number, so one row remains and the
        // engine's blocklist is empty.
        assertEquals(List.of(), engineLists().get("setOnPhonePhonenumberBlocklist"));
    }

    @Test
    public void productQueryStoresTheAccountsProducts() throws Exception {
        // The products list is keyed by "accounts" rather than by a device id.
        webService.list("accounts", "products").add(new JSONObject().put("vendor_sku", "vm-12").put("title", "One year"));
        // Querying the provider is what starts the fetch; the cursor is closed unread and the rows
        // arrive later.
        app.getContentResolver().query(ProductProvider.contentUri, null, null, null, null).close();
        assertTrue(Registered.await(() -> rows("products") == 1, 10));
        try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().query("products", new String[] {"title"}, null, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("One year", c.getString(0));
        }
    }
}
