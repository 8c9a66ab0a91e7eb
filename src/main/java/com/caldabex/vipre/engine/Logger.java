/*
 * Static wrapper over Android's Log that sends every message under one fixed tag at debug, warning
 * or error level, so all engine loading output can be filtered by that tag.
 */
package com.caldabex.vipre.engine;

import android.util.Log;

class Logger {
    public static void debug(String message) {
        Log.d("com.caldabex.vipre.shim.VipreEngine", message);
    }

    public static void debug(String message, Throwable ex) {
        Log.d("com.caldabex.vipre.shim.VipreEngine", message, ex);
    }

	/**
	 * Same output as debug(String): a second entry point at the same level.
	 */
	public static void debug2(String message) {
		Log.d("com.caldabex.vipre.shim.VipreEngine", message);
	}

    public static void warn(String message) {
        Log.w("com.caldabex.vipre.shim.VipreEngine", message);
    }

    public static void warn(String message, Throwable ex) {
        Log.w("com.caldabex.vipre.shim.VipreEngine", message, ex);
    }

    public static void error(String message) {
        Log.e("com.caldabex.vipre.shim.VipreEngine", message);
    }

    public static void error(String message, Throwable ex) {
        Log.e("com.caldabex.vipre.shim.VipreEngine", message, ex);
    }

}
