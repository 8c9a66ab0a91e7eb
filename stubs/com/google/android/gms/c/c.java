package com.google.android.gms.c;

/**
 * Stand-in for the task library's unchecked wrapper of a task's failure (outside code).
 */
public class c extends RuntimeException {
    public c(Throwable cause) {
        super(cause);
    }
}
