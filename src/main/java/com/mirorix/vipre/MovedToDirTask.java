package com.mirorix.vipre;

/**
 * MovedToDirTask adds an observer when a directory was moved into the observed directory
 */

class MovedToDirTask implements Runnable {
    final RecursiveFileObserver observer;
    final String path;
    MovedToDirTask(RecursiveFileObserver observer, String path) {
        this.observer = observer;
        this.path = path;
    }

    @Override
    public void run() { observer.addSingleObserver(path); }
}
