package com.google.android.gms.c;

/**
 * Stand-in for the task library's success listener (outside code, obfuscated name).
 */
public interface b {
    void a(Object result);
}
