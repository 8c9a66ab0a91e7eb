/*
 * Combines interfaces a and b into one type without adding members.
 */
package com.google.android.gms.c;

interface j extends a, b {
}
