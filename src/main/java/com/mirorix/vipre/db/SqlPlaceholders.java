/*
 * Builds count SQL placeholders joined by commas: 3 gives "?, ?, ?", and a count of zero or less
 * gives an empty string.
 */
package com.mirorix.vipre.db;

public class SqlPlaceholders {
    public static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        if (count > 0) {
            builder.append("?");
        }
        for (int i = 0; i < count - 1; i++) {
            builder.append(", ?");
        }
        return builder.toString();
    }
}
