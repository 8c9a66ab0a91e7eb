package com.github.droidfu;

import android.app.Application;

/**
 * Stand-in for the droid-fu library's application base class, which no registry serves.
 * It adds nothing to {@link Application}.
 */
public class DroidFuApplication extends Application {
}
