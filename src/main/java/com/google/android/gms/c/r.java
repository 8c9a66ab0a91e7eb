package com.google.android.gms.c;

import com.google.android.gms.common.internal.af;

import java.util.concurrent.Executor;

final class r extends d {
    private boolean c;
    private Object d;
    private Exception e;

    private final Object a = new Object();
    private final p b = new p();

    // Fails unless the task has completed.
    private final void e() {
        af.a(this.c, "Task is not yet complete");
    }

    // Fails if the task has already completed.
    private final void f() {
        af.a(!this.c, "Task is already complete");
    }

    // Notifies queued listeners once the task has completed.
    private final void g() {
        synchronized (this.a) {
            if (!this.c) {
                return;
            }
        }

        this.b.a(this);
    }

    @Override
    public final d a(Executor executor, a listener) {
        this.b.a(new k(executor, listener));
        g();
        return this;
    }

    @Override
    public final d a(Executor executor, b listener) {
        this.b.a(new m(executor, listener));
        g();
        return this;
    }

    public final void a(Exception exception) {
        af.a(exception, "Exception must not be null");
        synchronized (this.a) {
            f();
            this.c = true;
            this.e = exception;
        }

        this.b.a(this);
    }

    public final void a(Object result) {
        synchronized (this.a) {
            f();
            this.c = true;
            this.d = result;
        }

        this.b.a(this);
    }

    @Override
    public final boolean a() {
        synchronized (this.a) {
            return this.c;
        }
    }

    @Override
    public final boolean b() {
        synchronized (this.a) {
            return (this.c && this.e == null);
        }
    }

    public final boolean b(Exception exception) {
        af.a(exception, "Exception must not be null");
        synchronized (this.a) {
            if (this.c) {
                return false;
            }

            this.c = true;
            this.e = exception;
        }

        this.b.a(this);
        return true;
    }

    public final boolean b(Object result) {
        synchronized (this.a) {
            if (this.c) {
                return false;
            }

            this.c = true;
            this.d = result;
        }

        this.b.a(this);
        return true;
    }

    @Override
    public final Object c() {
        synchronized (this.a) {
            e();
            if (this.e != null) {
                throw new c(this.e);
            }

            return this.d;
        }
    }

    @Override
    public final Exception d() {
        synchronized (this.a) {
            return this.e;
        }
    }
}
