/*
 * Abstract task type: two executor-bound listener registrations, two boolean state queries, and
 * getters for a result and an exception.
 */
package com.google.android.gms.c;

import java.util.concurrent.Executor;

public abstract class d {
    public abstract d a(Executor executor, a listener);

    public abstract d a(Executor executor, b listener);

    public abstract Exception d();

    public abstract Object c();

    public abstract boolean a();

    public abstract boolean b();
}
