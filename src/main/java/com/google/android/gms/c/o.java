/*
 * Callback through which p hands a task to queued k and m entries.
 */
package com.google.android.gms.c;

interface o {
    void a(d task);
}
