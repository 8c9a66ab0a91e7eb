/*
 * Final class implementing interface c with no members of its own.
 */
package com.google.firebase.a;

import com.google.firebase.c;

public final class a implements c {
}
