package com.google.android.gms.c;

/**
 * Stand-in (outside code): hands a successful task's result to the success listener of entry m.
 */
final class n implements Runnable {
    private final m a;
    private final d b;

    n(m entry, d task) {
        this.a = entry;
        this.b = task;
    }

    @Override
    public final void run() {
        synchronized (this.a.b) {
            if (this.a.c != null) {
                this.a.c.a(this.b.c());
            }
        }
    }
}
