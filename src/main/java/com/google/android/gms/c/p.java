/*
 * Thread-safe FIFO of o callbacks: a(o) appends and creates the queue on first use, and a(d)
 * removes each entry as it calls it outside the lock, with c marking a drain in progress.
 */
package com.google.android.gms.c;

import java.util.ArrayDeque;
import java.util.Queue;

final class p {
    private Queue b;
    private boolean c;
    private final Object a = new Object();

    // Drains the queued listeners for the given task; re-entrant calls return at once.
    public final void a(d task) {
        synchronized (this.a) {
            if (this.b == null || this.c) {
                return;
            }
            this.c = true;
        }

        while (true) {
            o listener;
            synchronized (this.a) {
                listener = (o) this.b.poll();
                if (listener == null) {
                    // Clearing c in the same locked step as the empty poll means a callback added
                    // afterwards finds c false and drains it itself.
                    this.c = false;
                    break;
                }
            }

            listener.a(task);
        }
    }

    public final void a(o listener) {
        synchronized (this.a) {
            if (this.b == null) {
                this.b = new ArrayDeque();
            }

            this.b.add(listener);
        }
    }
}
