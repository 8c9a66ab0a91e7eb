/*
 * Callback for file events from RecursiveFileObserver, receiving a full path and the raw
 * FileObserver event bitmask.
 */
package com.mirorix.vipre;

public interface FileEventListener {
    void onFileEvent(String path, int event);
}
