package com.caldabex.vipre.engine;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Returns all files that start with the string "patch" for the purpose of
 * matching all leftover patch files on disk.
 */
class PatchFileFilter implements FilenameFilter {

    /**
     * The engine reference is kept, but accept does not use it.
     */
    final CoreEngine engine;

    PatchFileFilter(CoreEngine engine) {
        this.engine = engine;
    }

    public boolean accept(File dir, String name) {
        // Matches by prefix only, so any file starting with patch, such as patch.tmp, is accepted.
        return name.startsWith("patch");
    }
}
