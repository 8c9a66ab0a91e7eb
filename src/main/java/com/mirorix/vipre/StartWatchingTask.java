/*
 * Runnable that performs RecursiveFileObserver's tree walk and observer startup on its own thread.
 */
package com.mirorix.vipre;

class StartWatchingTask implements Runnable {
    final RecursiveFileObserver observer;

    StartWatchingTask(RecursiveFileObserver observer) {
        this.observer = observer;
    }
    @Override
    public void run() { observer.startWatchingAll(); }
}
