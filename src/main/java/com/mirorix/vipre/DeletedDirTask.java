/*
 * Runnable that removes one deleted directory's entry from a RecursiveFileObserver, running on its
 * own thread.
 */
package com.mirorix.vipre;

/**
 * DeletedDirTask - removes a single observer
 */

class DeletedDirTask implements Runnable {
    final RecursiveFileObserver observer;
    final String path;
    DeletedDirTask(RecursiveFileObserver observer, String path) {
        this.observer = observer;
        this.path = path;
    }

    @Override
    public void run() { observer.removeSingleObserver(path); }
}
