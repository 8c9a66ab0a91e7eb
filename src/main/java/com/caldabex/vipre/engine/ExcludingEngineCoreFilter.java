package com.caldabex.vipre.engine;

import java.io.File;
import java.io.FileFilter;

/**
 * Returns all files that start with the string "enginecore" for the purpose of
 * matching all engine core files on disk, skipping the file of 'exclude' path.
 */
public class ExcludingEngineCoreFilter implements FileFilter {

    private File excluded = null;

    public ExcludingEngineCoreFilter(File exclude) {
        this.excluded = exclude;
    }

    public boolean accept(File file) {
        // This compares with File.equals, which compares paths without resolving them, so the
        // excluded path must be built the same way as the listed one.
        return file.getName().startsWith("enginecore") && !file.equals(this.excluded);
    }
}
