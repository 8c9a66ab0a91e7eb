package com.google.android.gms.c;

/**
 * Stand-in for the task library's failure listener (outside code, obfuscated name).
 */
public interface a {
    void a(Exception exception);
}
