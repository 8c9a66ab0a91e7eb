/*
 * Declares an empty final class with no members in this package.
 */
package com.mirorix.vipre.provider;

public final class ProviderConstants {
}
