package com.caldabex.vipre.engine;

import java.io.File;
import java.io.FileFilter;

/**
 * Returns all files that start with the string "enginecore" for the purpose of
 * matching all engine core files on disk.
 */
public class EngineCoreFilter implements FileFilter {

    public boolean accept(File file) {
        // Matches any file whose name starts with enginecore, whether it is a file or a directory.
        return file.getName().startsWith("enginecore");
    }
}
