package com.caldabex.vipre.core;

import com.caldabex.vipre.common.EngineDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the scan-engine core that the engine loads from a core file; pure Java, small
 * signature matching only. Its definitions are its own format, read from the core zip
 * (VipreCore.apk) in a Definitions/enginecore.&lt;millis&gt;.tmp folder:
 * defs/version.properties (version = int, date = epoch millis) and defs/signatures.txt, whose
 * header describes its lines. On its first start an instance reads the newest such folder that
 * the engine has loaded (EngineLoader makes a "core" folder beside the core file); later starts
 * re-read the same folder. A download that was never loaded (failed MD5) is not used.
 */
public class VCore {

    private volatile boolean cancelled;
    private File coreFolder;
    private boolean started;
    private boolean debug;
    private int version = -1;
    private long date;
    /** Rows of id, name, type, level, kind, pattern; bytes holds each row's pattern as bytes. */
    private final List<String[]> signatures = new ArrayList<String[]>();
    private final List<byte[]> bytes = new ArrayList<byte[]>();
    private int maxLength = 1;
    private boolean antispam, bullying, sexting, webBrowsing, texting, email, parental;
    private List phoneNumbers, keywords;

    /** Reads the definitions; an engine error when none can be read. dataDir is Definitions/data. */
    public synchronized EngineDetails start(File dataDir) {
        cancelled = false;
        try {
            if (coreFolder == null) {
                coreFolder = newestLoadedCore(dataDir.getParentFile());
            }
            if (coreFolder == null) {
                throw new IOException("no loaded engine core in " + dataDir.getParent());
            }
            readDefinitions(new File(coreFolder, "VipreCore.apk"));
            started = true;
            return details();
        } catch (Exception ex) {
            started = false;
            return EngineDetails.createEngineDetails(version, date).setException(ex);
        }
    }

    public synchronized EngineDetails stop() {
        started = false;
        return details();
    }

    public EngineDetails setDebug(boolean debug) {
        this.debug = debug;
        return details();
    }

    public EngineDetails getVersion() {
        return details();
    }

    /** Never throws: a missing or unreadable file, a stopped core or a cancel give a clean result. */
    public EngineDetails scanPackage(File file, boolean installed) {
        EngineDetails result = details();
        String[] hit = null;
        try {
            if (started && file != null && file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    hit = scanStream(in);
                }
                // an APK is a zip: its entries are scanned decompressed; another file has none
                try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
                    while (hit == null && !cancelled && zip.getNextEntry() != null) {
                        hit = scanStream(zip);
                    }
                }
            }
        } catch (Exception notReadableOrNotZip) {
            // clean: nothing (more) to scan
        }
        if (hit != null && !cancelled) {
            result.setIsMalware(true).setThreatId(Integer.parseInt(hit[0])).setThreatName(hit[1])
                    .setThreatType(hit[2]).setThreatLevel(hit[3]);
        }
        return result;
    }

    /** Called from another thread: true stops the running scan; cleared by start. */
    public EngineDetails cancelScan(boolean cancel) {
        cancelled = cancel;
        return details();
    }

    public EngineDetails setOnPhonePhonenumberBlocklist(List numbers) {
        phoneNumbers = numbers == null ? new ArrayList() : new ArrayList(numbers);
        return details().setListLoaded(true);
    }

    public EngineDetails setOnPhoneKeywordBlocklist(List words) {
        keywords = words == null ? new ArrayList() : new ArrayList(words);
        return details().setListLoaded(true);
    }

    public EngineDetails setAntispamState(boolean state) {
        antispam = state;
        return details();
    }

    public EngineDetails setBullyingState(boolean state) {
        bullying = state;
        return details();
    }

    public EngineDetails setSextingState(boolean state) {
        sexting = state;
        return details();
    }

    public EngineDetails setWebBrowsingState(boolean state) {
        webBrowsing = state;
        return details();
    }

    public EngineDetails setTextingState(boolean state) {
        texting = state;
        return details();
    }

    public EngineDetails setEmailState(boolean state) {
        email = state;
        return details();
    }

    public EngineDetails setParentalControl(boolean state) {
        parental = state;
        return details();
    }

    private EngineDetails details() {
        return EngineDetails.createEngineDetails(version, date).setBullyState(bullying).setSextingState(sexting)
                .setWebBrowsingState(webBrowsing).setTextingState(texting).setEmailState(email)
                .setParentControl(parental);
    }

    private static File newestLoadedCore(File definitionsDir) {
        File newest = null;
        File[] folders = definitionsDir.listFiles();
        for (File folder : folders == null ? new File[0] : folders) {
            if (folder.getName().matches("enginecore\\.\\d{1,18}\\.tmp") && new File(folder, "core").isDirectory()
                    && (newest == null || millis(folder) > millis(newest))) {
                newest = folder;
            }
        }
        return newest;
    }

    private static long millis(File coreFolder) {
        return Long.parseLong(coreFolder.getName().split("\\.")[1]);
    }

    private void readDefinitions(File coreFile) throws IOException {
        try (ZipFile zip = new ZipFile(coreFile);
                InputStream versionIn = zip.getInputStream(entry(zip, "defs/version.properties"));
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        zip.getInputStream(entry(zip, "defs/signatures.txt")), StandardCharsets.UTF_8))) {
            Properties props = new Properties();
            props.load(versionIn);
            int newVersion = Integer.parseInt(props.getProperty("version", "").trim());
            long newDate = Long.parseLong(props.getProperty("date", "").trim());
            List<String[]> rows = new ArrayList<String[]>();
            List<byte[]> patterns = new ArrayList<byte[]>();
            int longest = 1;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] row = line.split(";", 6);
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                } else if (row.length != 6) {
                    throw new IOException("bad signature line: " + line);
                }
                Integer.parseInt(row[0]);
                rows.add(row);
                patterns.add(patternBytes(row[4], row[5]));
                longest = Math.max(longest, patterns.get(patterns.size() - 1).length);
            }
            signatures.clear();
            signatures.addAll(rows);
            bytes.clear();
            bytes.addAll(patterns);
            maxLength = longest;
            version = newVersion;
            date = newDate;
        }
    }

    private static ZipEntry entry(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("no " + name + " in " + zip.getName());
        }
        return entry;
    }

    /** The pattern as bytes: text as UTF-8, hex decoded from hex digits. */
    private static byte[] patternBytes(String kind, String pattern) throws IOException {
        if (kind.equals("text") && !pattern.isEmpty()) {
            return pattern.getBytes(StandardCharsets.UTF_8);
        }
        if (!kind.equals("hex") || pattern.isEmpty() || pattern.length() % 2 != 0) {
            throw new IOException("bad signature pattern: " + kind + ";" + pattern);
        }
        byte[] result = new byte[pattern.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(pattern.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /** Looks for the patterns in the stream, read in chunks that overlap by maxLength - 1 bytes. */
    private String[] scanStream(InputStream in) throws IOException {
        byte[] buf = new byte[65536 + maxLength - 1];
        int have = 0;
        for (int n = 0; !cancelled && (n = in.read(buf, have, buf.length - have)) > 0; ) {
            have += n;
            for (int s = 0; s < bytes.size(); s++) {
                if (contains(buf, have, bytes.get(s))) {
                    return signatures.get(s);
                }
            }
            int keep = Math.min(maxLength - 1, have);
            System.arraycopy(buf, have - keep, buf, 0, keep);
            have = keep;
        }
        return null;
    }

    private static boolean contains(byte[] data, int length, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
