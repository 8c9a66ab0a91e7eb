package com.mirorix.vipre;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's removeDialog forgets a managed dialog without dismissing it; Android dismisses it
 * first. This shadow (robolectric.properties) does as Android does.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        try {
            // Dismissed first so the dialog's window is closed before its record is dropped.
            dismissDialog(id);
        } catch (IllegalArgumentException e) {
            // Android ignores an id that has no dialog
        }
        // Still forgets the dialog when no dialog had that id.
        super.removeDialog(id);
    }
}
