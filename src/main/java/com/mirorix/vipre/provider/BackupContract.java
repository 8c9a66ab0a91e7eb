/*
 * Holds the single content URI that callers use to reach backup rows through a content resolver.
 */
package com.mirorix.vipre.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class BackupContract implements BaseColumns {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.mirorix.vipre.db.backup/backup");
}
