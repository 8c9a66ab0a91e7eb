/*
 * Watches one directory and forwards each event to its RecursiveFileObserver with the name joined
 * to the directory. For example, /data/dir and a.txt give /data/dir/a.txt.
 */
package com.mirorix.vipre;

import android.os.FileObserver;

class SingleFileObserver extends FileObserver {
    final RecursiveFileObserver parent;
    private final String path;

    public SingleFileObserver(RecursiveFileObserver parent, String path, int mask) {
        super(path, mask);
        this.parent = parent;
        this.path = path;
    }

    @Override
    public void onEvent(int event, String path) {
        String fullPath = this.path + "/" + path;
        this.parent.onEvent(event, fullPath);
    }
}
