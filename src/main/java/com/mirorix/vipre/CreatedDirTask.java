/*
 * Runnable that starts watching one newly created directory by adding it to a
 * RecursiveFileObserver, off the event thread.
 */
package com.mirorix.vipre;

/**
 * CreatedDirTask adds a new, single-file observer
 */

class CreatedDirTask implements Runnable {
    final RecursiveFileObserver observer;
    final String path;
    CreatedDirTask(RecursiveFileObserver observer, String path) {
        this.observer = observer;
        this.path = path;
    }

    @Override
    public void run() { observer.addSingleObserver(path); }
}
