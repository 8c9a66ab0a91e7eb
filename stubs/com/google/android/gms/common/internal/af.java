package com.google.android.gms.common.internal;

/**
 * Stand-in for the library's precondition checks (outside code, obfuscated name).
 */
public final class af {
    private af() {
    }

    public static void a(boolean condition, Object message) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
