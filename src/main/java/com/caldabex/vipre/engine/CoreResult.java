/*
 * Immutable outcome of one core-loading step: a status code, the file it produced, and where that
 * file came from.
 */
package com.caldabex.vipre.engine;

import java.io.File;

public class CoreResult {

    // status codes: 1 = core loaded, 2 = no new packages on the server, 3 = no core
    public static final CoreResult EMPTY = new CoreResult(3, null, CoreSource.NONE);

    private final int status;
    private final File file;
    private final CoreSource source;

    public CoreResult(int status, File file, CoreSource source) {
        this.status = status;
        this.file = file;
        this.source = source;
    }

    public int getStatus() {
        return status;
    }

    public File getFile() {
        return file;
    }

    public CoreSource getSource() {
        return source;
    }

    /**
     * Only status 1 counts; status 2 and 3 both give false.
     */
    public boolean isLoaded() {
        return status == 1;
    }

    public boolean hasFile() {
        return file != null;
    }

}
