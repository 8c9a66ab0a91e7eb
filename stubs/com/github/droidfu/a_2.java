package com.github.droidfu;

import android.app.Application;

/**
 * Stand-in for droid-fu's (renamed) application base class, which no registry serves.
 * It adds nothing to {@link Application}.
 */
public class a_2 extends Application {
}
