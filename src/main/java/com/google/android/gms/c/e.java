/*
 * Producer for one r task: exposes it as d and completes it; the a overloads fail if it is already
 * complete, while the b overloads return false.
 */
package com.google.android.gms.c;

public class e {
    private final r a = new r();

    public d a() {
        return this.a;
    }

    public void a(Exception exception) {
        this.a.a(exception);
    }

    public void a(Object result) {
        this.a.a(result);
    }

    public boolean b(Exception exception) {
        return this.a.b(exception);
    }

    public boolean b(Object result) {
        return this.a.b(result);
    }
}
