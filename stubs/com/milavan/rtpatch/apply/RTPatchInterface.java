package com.milavan.rtpatch.apply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the commercial RTPatch apply library, which no registry serves.
 * Its patch format is its own: a zip whose entries are the new contents of files in the target
 * folder (same relative names); an entry named "name.delete" removes "name".
 */
public class RTPatchInterface {

    /** Applies the patch file to the files of targetDir; 0 on success, 1 on any failure. */
    public int doEntireFile(String patchFile, String targetDir, String options, String backupDir,
            String listFile, int flags, int reserved, a progress) {
        File target = new File(targetDir);
        if (!target.isDirectory()) {
            return 1;
        }
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(patchFile))) {
            boolean any = false;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                if (name.endsWith(".delete")) {
                    new File(target, name.substring(0, name.length() - 7)).delete();
                } else {
                    File out = new File(target, name);
                    if (!out.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
                        return 1;
                    }
                    out.getParentFile().mkdirs();
                    try (FileOutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = zip.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                }
                any = true;
            }
            return any ? 0 : 1;
        } catch (IOException e) {
            return 1;
        }
    }
}
