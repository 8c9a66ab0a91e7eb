package com.google.android.gms.c;

/**
 * Stand-in (outside code): hands a failed task's exception to the failure listener of entry k.
 */
final class l implements Runnable {
    private final k a;
    private final d b;

    l(k entry, d task) {
        this.a = entry;
        this.b = task;
    }

    @Override
    public final void run() {
        synchronized (this.a.b) {
            if (this.a.c != null) {
                this.a.c.a(this.b.d());
            }
        }
    }
}
