package com.mirorix.vipre;

import android.content.ContentResolver;
import android.os.FileObserver;
import android.text.TextUtils;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.utils.ApkFileUtil;

/**
 * Scans an APK file, after a 10-second wait, when a file event reports that it was written or
 * moved in and on-access scanning is enabled.
 */
class DelayedScanListener implements FileEventListener {
    final VipreApplication application;

    DelayedScanListener(VipreApplication application) {
        this.application = application;
    }

    @Override
    public void onFileEvent(String filePath, int event) {
        // Only events whose bits include a completed write or a move into the watched location
        // count, and only with a non-empty path. Opens, reads and other event bits are ignored.
        if (!TextUtils.isEmpty(filePath)
            && (((event & FileObserver.CLOSE_WRITE) != 0) || ((event & FileObserver.MOVED_TO) != 0))) {
            // check if on-access scan is enabled
            ContentResolver resolver = application.getContentResolver();
            DeviceConfigurationProvider config = DeviceConfigurationProvider.findFirst(resolver);
            // The configuration is re-read on every event, so turning on-access scanning off takes
            // effect for the next file event.
            if (config.isActiveAvScanEnabled()
                && ApkFileUtil.isApkFileName(filePath)) {
                application.logDebug("waiting for 10 seconds");
                try {
                    // This blocks the calling thread for the full 10 seconds. An interrupt only
                    // shortens the wait; the file is still scanned afterwards.
                    Thread.currentThread().sleep(10000);
                } catch (InterruptedException ie) {
                    application.logDebug("10-second wait is interrupted. " + ie.getMessage());
                }
                application.scanFile(filePath);
            }
        }
    }
}
