/*
 * Represents one row of the "scandetails" table holding per-scan counts of files and packages
 * scanned and found as malware, plus the timestamp, engine version and date, scan type, cancel
 * flag and scan id. Static helpers fetch every row through queryByScanType via the shared
 * DatabaseHelper and pick rows from it by position, scan id or type. getTotalItems estimates the
 * work of a scan by walking external storage and asking PackageManager for installed packages,
 * depending on the scan type.
 */
package com.mirorix.vipre.db;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.mirorix.vipre.utils.DeviceUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Data entity used to persist the overall statistics for a scan including
 * the total number of files scanned as well as the total number of files
 * identified as malware and timestamp of when the scan was executed.
 */
public class ScanDetails extends DbBase {

    private static final ColumnType filesScannedColumn = ColumnType.ofLong("files_scanned");
    private static final ColumnType packagesScannedColumn = ColumnType.ofLong("packages_scanned");
    private static final ColumnType packagesMalwareColumn = ColumnType.ofLong("packages_malware");
    private static final ColumnType fileMalwareColumn = ColumnType.ofLong("file_malware");
    private static final ColumnType timestampColumn = ColumnType.ofLong("timestamp");
    private static final ColumnType engineVersionColumn = ColumnType.ofLong("engine_version");
    private static final ColumnType engineDateColumn = ColumnType.ofText("engine_date");
    private static final ColumnType scanCanceledColumn = ColumnType.ofBooleanWithDefault("scan_canceled", false);
    private static final ColumnType scanTypeColumn = ColumnType.ofIntWithDefault("scan_type", 1);
    static final ColumnType scanIdColumn = ColumnType.ofLong("scan_id");
    static final ColumnType[] columns = new ColumnType[] { filesScannedColumn, packagesScannedColumn, packagesMalwareColumn, fileMalwareColumn, timestampColumn, engineVersionColumn, scanIdColumn, engineDateColumn, scanCanceledColumn, scanTypeColumn };

    /**
     * Takes the first row in the order produced by queryByScanType(context, 1). It returns null
     * when the table is empty.
     */
    public static ScanDetails getLatest(Context context) {
        ScanDetails scanDetails = null;
        Cursor cursor = queryByScanType(context, 1);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    scanDetails = ScanDetails.populateFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return scanDetails;
    }

    /**
     * The cursor starts before the first row, so moveToNext visits each row in turn. The method
     * returns the first row with a matching scan_id, or null when none matches.
     */
    public static ScanDetails findByScanId(Context context, long scanId) {
        Cursor cursor = queryByScanType(context, 1);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ScanDetails scan = ScanDetails.populateFromCursor(cursor);
                    if (scan.getScanId() == scanId) {
                        return scan;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Only types 1 and 3 count as terminal; any other value gives false.
     */
    private static boolean isTerminalType(int scanType) {
        switch (scanType) {
        case 3:
        case 1:
            return true;
        }
        return false;
    }

    /**
     * Canceled scans are never counted. When terminatingOnly is true, only types 1 and 3 count.
     * For example, with rows of type 1, 2 and a canceled 3, the result is 2 for false and 1 for
     * true.
     */
    public static int countScans(Context context, boolean terminatingOnly) {
        int count = 0;
        Cursor cursor = queryByScanType(context, 1);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ScanDetails scan = ScanDetails.populateFromCursor(cursor);
                    if (scan != null && !scan.isScanCanceled()) {
                        // If including all or if terminating type
                        if (!terminatingOnly || isTerminalType(scan.getScanType())) {
                            count++;
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * No where clause is added, so every row comes back. The scanType argument goes to
     * orderByColumn together with the timestamp column.
     */
    public static Cursor queryByScanType(Context context, int scanType) {
        DatabaseHelper database = DatabaseHelper.getInstance(context);
        QueryBuilder query = QueryBuilder.of("scandetails", database.getDatabase()).orderByColumn(timestampColumn, scanType);
        return query.query();
    }

    /**
     * DatabaseHelper.getScanDetails returns an instance made here when no row matches.
     */
    ScanDetails() {
    }

    /**
     * Sets only scan_id; every other column is left unset.
     */
    public static ScanDetails forScanId(long scanId) {
        return new ScanDetails(scanId);
    }

    public static ScanDetails populateFromCursor(Cursor cursor) {
        return new ScanDetails(cursor);
    }

    private ScanDetails(Cursor cursor) {
        super(cursor);
    }

    /**
     * Constructs a new instance for the scanId.
     * 
     * @param scanId
     *            The row's scanId field value.
     */
    private ScanDetails(long scanId) {
        putLong(scanIdColumn, scanId);
    }

    public ScanDetails setFilesScanned(long filesScanned) {
        putLong(filesScannedColumn, filesScanned);
        return this;
    }

    public long getFilesScanned() {
        return getLongColumn(filesScannedColumn);
    }

    public ScanDetails setPackagesScanned(long packagesScanned) {
        putLong(packagesScannedColumn, packagesScanned);
        return this;
    }

    public long getPackagesScanned() {
        return getLongColumn(packagesScannedColumn);
    }

    public ScanDetails setPackagesMalware(long packagesMalware) {
        putLong(packagesMalwareColumn, packagesMalware);
        return this;
    }

    public long getPackagesMalware() {
        return getLongColumn(packagesMalwareColumn);
    }

    public ScanDetails setFileMalware(long fileMalware) {
        putLong(fileMalwareColumn, fileMalware);
        return this;
    }

    public long getFileMalware() {
        return getLongColumn(fileMalwareColumn);
    }

    /**
     * Returns total number of items to be scanned, based on the current scan type.
     * 
     * @param context
     *            application's Context instance.
     * @return number of files and packages depending on whether the external storage is available and the current scan type.
     */
    public long getTotalItems(Context context) {
        // Files count only when external storage is mounted and the type is not 3, and installed
        // packages are added for types 1 and 3. For example, type 1 with storage gives files plus
        // packages, type 3 gives packages only, type 2 with storage gives files only, and type 2
        // without storage gives 0.
        long totalItems = 0;
        boolean externalStorageMounted = DeviceUtil.isExternalStorageMounted();
        if (externalStorageMounted && getScanType() != 3) {
            totalItems += countFiles();
        }
        if (getScanType() == 1 || getScanType() == 3) {
            PackageManager pm = context.getPackageManager();
            List packages = pm.getInstalledPackages(0);
            totalItems += packages.size();
        }
        return totalItems;
    }

    /**
     * @return The total number of files found on the device, including all subdirectories, recursively.
     */
    private int countFiles() {
        // Walks breadth-first, queueing subdirectories and counting every other entry. A directory
        // whose list() returns null, such as an unreadable one, contributes nothing.
        Queue dirs = new LinkedList();
        File root = DeviceUtil.getExternalStorageDir();
        dirs.add(root);

        int count = 0;
        while (!dirs.isEmpty()) {
            File f = (File) dirs.remove();
            String[] children = f.list();
            if (children != null) {
                int len = children.length;
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        String child = children[i];
                        File file = new File(f.getAbsolutePath(), child);
                        if (file.isDirectory()) {
                            dirs.add(file);
                        } else {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    public long getTimestamp() {
        return getLongColumn(timestampColumn);
    }

    public String getFormattedTimestamp() {
        // Treats the stored value as milliseconds since the epoch and formats it in the default
        // locale's medium date and time style.
        Date date = new Date();
        date.setTime(getLongColumn(timestampColumn));
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
    }

    public ScanDetails setTimestamp(long timestamp) {
        putLong(timestampColumn, timestamp);
        return this;
    }

    public ScanDetails setEngineVersion(long engineVersion) {
        putLong(engineVersionColumn, engineVersion);
        return this;
    }

    public long getEngineVersion() {
        return getLongColumn(engineVersionColumn);
    }

    public boolean hasMalware() {
        // Returns true when either the package or the file malware count is above zero.
        return getLongColumn(packagesMalwareColumn) > 0 || getLongColumn(fileMalwareColumn) > 0;
    }

    @Override
    public String getTableName() {
        return "scandetails";
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ScanDetails");
        sb.append('}');
        return sb.toString();
    }

    @Override
    protected ColumnType[] getColumns() {
        return columns;
    }

    public ScanDetails setEngineDate(long engineDate) {
        putLong(engineDateColumn, engineDate);
        return this;
    }

    public long getEngineDate() {
        return getLongColumn(engineDateColumn);
    }

    public ScanDetails setScanType(int scanType) {
        putInt(scanTypeColumn, scanType);
        return this;
    }

    public int getScanType() {
        return getIntColumn(scanTypeColumn);
    }

    public ScanDetails setScanCanceled(boolean scanCanceled) {
        putBoolean(scanCanceledColumn, scanCanceled);
        return this;
    }

    public boolean isScanCanceled() {
        return getBooleanColumn(scanCanceledColumn);
    }

    /**
     * Formats engine_date the same way as getFormattedTimestamp.
     */
    public String getFormattedEngineDate() {
        Date date = new Date();
        date.setTime(getLongColumn(engineDateColumn));
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
    }

    public long getScanId() {
        return getLongColumn(scanIdColumn);
    }
}
