package com.mirorix.vipre;

/**
 * MovedFromDirTask removes an observer when a directory was moved out of the observed directory
 */

class MovedFromDirTask implements Runnable {
    final RecursiveFileObserver observer;
    final String path;
    MovedFromDirTask(RecursiveFileObserver observer, String path) {
        this.observer = observer;
        this.path = path;
    }

    @Override
    public void run() { observer.removeSingleObserver(path); }
}
