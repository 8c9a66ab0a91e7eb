/*
 * Pairs a b listener with its executor. On notification, if field c is non-null under lock b, the
 * task goes to a new n on that executor, submitted outside the lock.
 */
package com.google.android.gms.c;

import java.util.concurrent.Executor;

final class m implements o {
    final Object b = new Object();
    private final Executor a;
    b c;

    public m(Executor executor, b listener) {
        this.a = executor;
        this.c = listener;
    }

    // Runs the listener only for tasks that succeeded.
    @Override
    public final void a(d task) {
        if (task.b()) {
            synchronized (this.b) {
                if (this.c == null) {
                    return;
                }
            }
            this.a.execute(new n(this, task));
        }
    }
}
