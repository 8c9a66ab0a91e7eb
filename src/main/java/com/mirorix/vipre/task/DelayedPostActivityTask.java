package com.mirorix.vipre.task;

import android.content.Context;

import org.json.JSONObject;

/**
 * Runnable that waits two seconds and then posts an activity JSON through a fresh
 * PostActivityTask; PostActivityTask.post() runs it on its own thread after a SecurityException.
 */
final class DelayedPostActivityTask implements Runnable {

    final Context context;
    final JSONObject json;

    DelayedPostActivityTask(final Context context, final JSONObject json) {
        this.context = context;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            try {
                Thread.sleep(2000); // Wait 2 seconds
            } catch (final InterruptedException ix) {
                // Shouldn't care
            }
            // A second SecurityException is swallowed, so no further attempt follows.
            new PostActivityTask(this.context, this.json).execute();
        } catch (final SecurityException sx) {
            // Nothing we can do
        }
    }
}
