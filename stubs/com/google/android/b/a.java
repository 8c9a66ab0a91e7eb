package com.google.android.b;

import java.util.ArrayList;

/**
 * Stand-in for a (renamed) collection helper of a Google library, which no registry serves:
 * makes new lists.
 */
public final class a {
    private a() {
    }

    /** A new empty ArrayList. */
    public static <E> ArrayList<E> a() {
        return new ArrayList<E>();
    }
}
