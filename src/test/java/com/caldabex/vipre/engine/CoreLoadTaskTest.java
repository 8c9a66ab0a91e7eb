/*
 * Exercises definition updating against a loopback HTTP server that answers each path from the
 * served map and returns 404 for anything else. Side-load tests put a core or patch under the
 * fixed SIDELOAD directory and call resolveCore with a fresh cache folder. Server tests publish a
 * manifest plus a package and call checkSpursUpdates with the current version number, then check
 * the status, the source and the bytes of the resulting file. tearDown deletes SIDELOAD so a file
 * left by one test cannot feed the next.
 */
package com.caldabex.vipre.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.caldabex.vipre.common.FileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Definition updates: side-loaded core or patch, and the definitions (SPURS) server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreLoadTaskTest {
    /**
     * The path lies outside the temporary folder, so the rule does not clean it and tearDown must.
     */
    private static final File SIDELOAD = new File("/sdcard/.vipre-defs");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final Map<String, byte[]> served = new HashMap<String, byte[]>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; url reads it back, so URLs can only be built
        // after setUp.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer to send no body, matching the 404; a found body is
            // sent with its exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        FileUtil.deleteFile(SIDELOAD);
    }

    /**
     * Builds an in-memory zip with a single entry, the shape these tests use both for a core
     * (holding defs/version.properties) and for a patch (holding VipreCore.apk).
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private File currentCore(String content) throws Exception {
        return write(new File(tmp.newFolder(), "VipreCore.apk"), content.getBytes(StandardCharsets.UTF_8));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Writes the bytes to a temp file so the expected checksum comes from FileUtil's own file
     * routine rather than a second implementation here.
     */
    private String md5(byte[] data) throws Exception {
        File f = write(tmp.newFile(), data);
        return FileUtil.generateMD5StringFromFile(f);
    }

    @Test
    public void sideLoadedCoreIsCopiedIntoCacheAndRemoved() throws Exception {
        byte[] core = zip("defs/version.properties", "version=7");
        File side = write(new File(SIDELOAD, "VipreCore.apk"), core);

        // A null current core means there is nothing to patch, so a full side-loaded core is the
        // only source expected.
        CoreResult result = CoreLoadTask.resolveCore(tmp.newFolder(), null);

        assertTrue(result.isLoaded());
        assertEquals(CoreSource.SDCARD, result.getSource());
        assertArrayEquals(core, Files.readAllBytes(result.getFile().toPath()));
        assertFalse(side.exists());
    }

    @Test
    public void sideLoadedPatchIsAppliedToTheCurrentCore() throws Exception {
        File core = currentCore("old core");
        // The patch's VipreCore.apk entry is the replacement; the text assertion below shows the
        // result is that entry, not the old core.
        write(new File(SIDELOAD, "patch.dfc"), zip("VipreCore.apk", "patched core"));

        CoreResult result = CoreLoadTask.resolveCore(tmp.newFolder(), core);

        assertTrue(result.isLoaded());
        assertEquals(CoreSource.SDCARD_PATCH, result.getSource());
        assertEquals("patched core", new String(Files.readAllBytes(result.getFile().toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(SIDELOAD, "patch.dfc").exists());
    }

    @Test
    public void serverCoreNewerThanCurrentIsDownloadedAndChecked() throws Exception {
        byte[] core = zip("defs/version.properties", "version=21");
        served.put("/core", core);
        // PackageVersion "2.1" reads as 21, above the current 20, which makes it newer; MinVersion
        // 0 and IsIncrementalPackage 0 mark a full core, so no current core is passed.
        served.put("/manifest", ("<SpursManifest><SpursPackage URL=\"" + url("/core") + "\" MD5=\"" + md5(core)
                + "\" PackageVersion=\"2.1\" MinVersion=\"0\" IsIncrementalPackage=\"0\"/></SpursManifest>")
                .getBytes(StandardCharsets.UTF_8));

        CoreResult result = CoreLoadTask.checkSpursUpdates(url("/manifest"), 20, tmp.newFolder(), null);

        // Status 1 marks a package fetched and checked; the no-core test covers statuses 2 and 3.
        assertEquals(1, result.getStatus());
        assertEquals(CoreSource.SPURS, result.getSource());
        assertArrayEquals(core, Files.readAllBytes(result.getFile().toPath()));
    }

    @Test
    public void serverPatchForCurrentVersionIsApplied() throws Exception {
        File core = currentCore("core 20");
        byte[] patch = zip("VipreCore.apk", "core 21");
        served.put("/patch", patch);
        // MinVersion "2.0" reads as 20, matching the current version, and the flag marks a patch,
        // so it is applied to the core file passed in.
        served.put("/manifest", ("<SpursManifest><SpursPackage URL=\"" + url("/patch") + "\" MD5=\"" + md5(patch)
                + "\" PackageVersion=\"2.1\" MinVersion=\"2.0\" IsIncrementalPackage=\"1\"/></SpursManifest>")
                .getBytes(StandardCharsets.UTF_8));

        CoreResult result = CoreLoadTask.checkSpursUpdates(url("/manifest"), 20, tmp.newFolder(), core);

        assertEquals(1, result.getStatus());
        assertEquals(CoreSource.SPURS_PATCH, result.getSource());
        assertEquals("core 21", new String(Files.readAllBytes(result.getFile().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void statusTellsNothingNewFromNoCore() throws Exception {
        byte[] core = zip("a", "b");
        served.put("/core", core);
        // The entry omits MinVersion and IsIncrementalPackage, so both take the defaults the
        // parser test shows (0 and false) and the package counts as a full core.
        String entry = "<SpursManifest><SpursPackage URL=\"" + url("/core") + "\" MD5=\"%s\" PackageVersion=\"%s\"/></SpursManifest>";

        // current definitions: nothing newer on the server
        served.put("/manifest", String.format(entry, md5(core), "2.0").getBytes(StandardCharsets.UTF_8));
        // "2.0" reads as 20, equal to the current version, so status 2 reports nothing newer.
        assertEquals(2, CoreLoadTask.checkSpursUpdates(url("/manifest"), 20, tmp.newFolder(), null).getStatus());

        // a newer core whose checksum fails
        served.put("/manifest", String.format(entry, "00", "2.1").getBytes(StandardCharsets.UTF_8));
        // The listed checksum differs from the served file's, so the newer core is fetched but
        // rejected with status 3.
        assertEquals(3, CoreLoadTask.checkSpursUpdates(url("/manifest"), 20, tmp.newFolder(), null).getStatus());

        // server unreachable
        server.stop(0);
        // Once stopped, the connection is refused; the same status 3 shows that a network failure
        // and a bad checksum are reported alike.
        assertEquals(3, CoreLoadTask.checkSpursUpdates(url("/manifest"), 20, tmp.newFolder(), null).getStatus());
    }

    @Test
    public void patchFilterMatchesLeftoverPatchFilesOnly() {
        // Patch names with or without the .dfc extension must match, while the core apk and an
        // engine temp file must not.
        PatchFileFilter filter = new PatchFileFilter(null);
        assertTrue(filter.accept(null, "patch.dfc"));
        assertTrue(filter.accept(null, "patch123"));
        assertFalse(filter.accept(null, "VipreCore.apk"));
        assertFalse(filter.accept(null, "enginecore.1.tmp"));
    }
}
