package com.google.android.b;

import java.util.LinkedHashMap;

/**
 * Stand-in for a (renamed) collection helper of a Google library, which no registry serves:
 * makes new maps.
 */
public final class b {
    private b() {
    }

    /** A new empty LinkedHashMap. */
    public static <K, V> LinkedHashMap<K, V> a() {
        return new LinkedHashMap<K, V>();
    }
}
