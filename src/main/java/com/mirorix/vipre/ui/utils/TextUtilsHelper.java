/*
 * Input helper that trims leading and trailing whitespace from an EditText in place.
 */
package com.mirorix.vipre.ui.utils;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicInteger;

public class TextUtilsHelper {
    private static final AtomicInteger sequence = new AtomicInteger(-1);

    public static void trimText(final EditText targetText) {
        final String userName = targetText.getText().toString();
        // Empty fields are left untouched; whitespace-only input becomes empty.
        if (!TextUtils.isEmpty(userName)) {
            targetText.setText(userName.trim());
        }
    }
}
