/*
 * Base for background jobs: a Thread subclass that wraps a subclass's runTask() between a started
 * callback and a succeeded-or-cancelled callback to registered listeners. Callers add listeners,
 * then call execute(), which either starts the thread or, when runInThread is false, calls run()
 * inline on the calling thread. cancel() interrupts the thread and raises the shared canceled
 * flag, which run() reads after runTask() returns to pick the final callback and which
 * long-running subclasses poll. Equality and hash code come from the concrete class and the key
 * only, so separate instances of the same task type compare equal.
 */
package com.mirorix.vipre.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.mirorix.vipre.business.resources.BoolIds;
import com.mirorix.vipre.db.DatabaseHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractTask extends Thread implements Task {

    private final Context context;
    private final Resources resources;
    /**
     * Copy-on-write list, so listeners can be added from another thread while run() iterates it
     * without a ConcurrentModificationException.
     */
    final List listeners;
    /**
     * Set by cancel(), cleared by execute(); read after runTask() returns and by subclasses that
     * poll for cancellation.
     */
    final AtomicBoolean canceled;
    final DatabaseHelper database;
    final SharedPreferences preferences;
    protected boolean debug;
    protected boolean runInThread;
    String key;
    private Intent intent;
    private ProgressStatus currentStatus;
    private Object tag;

    public AbstractTask(final Context context, final String key) {
        this.runInThread = true;
        this.listeners = new CopyOnWriteArrayList();
        this.canceled = new AtomicBoolean();
        this.intent = null;

        this.context = context;
        this.key = key;
        this.resources = context.getResources();
        // Debug logging is on only when this boolean resource is true.
        this.debug = this.resources.getBoolean(BoolIds.debug);
        this.database = DatabaseHelper.getInstance(context);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.tag = 0L;

        this.canceled.set(false);
        // The key doubles as the thread name.
        this.setName(key);
    }

    /**
     * Calls the same callback on every listener in registration order; op selects it: 2 succeeded,
     * 3 started, 4 cancelled.
     */
    private void notifyListeners(int op, int status, int max, String text, int titleResId) {
        for (final Object listenerObj : this.listeners) {
            final TaskListener listener = (TaskListener) listenerObj;
            switch (op) {
                case 1:
                    listener.onStatusChanged(this, this.currentStatus);
                    break;
                case 2:
                    listener.onSucceeded(this);
                    break;
                case 3:
                    listener.onStarted(this);
                    break;
                case 4:
                    listener.onCancelled(this);
                    break;
                default:
                    break;
            }
        }
    }

    protected void notifyCancelled() {
        this.notifyListeners(4, 0, 0, null, 0);
    }

    protected void notifySucceeded() {
        this.notifyListeners(2, 0, 0, null, 0);
    }

    protected void notifyStarted() {
        this.notifyListeners(3, 0, 0, null, 0);
    }

    String getString(int resourceId) {
        return this.resources.getString(resourceId);
    }

    @Override
    public Task addListener(final TaskListener listener) {
        this.listeners.add(listener);
        return this;
    }

    @Override
    public void run() {

        this.notifyStarted();
        this.runTask();

        // A cancel during runTask() turns the final callback into cancelled; an exception thrown
        // out of runTask() skips both final callbacks.
        if (this.canceled.get()) {
            this.notifyCancelled();
        } else {
            this.notifySucceeded();
        }

    }

    @Override
    public Task cancel() {

        // The interrupt wakes a subclass blocked in sleep, and the flag stays set so run() reports
        // cancelled.
        this.interrupt();
        this.canceled.set(true);

        return this;
    }

    @Override
    public Task execute() {

        // Clears an earlier cancel so a rerun does not report cancelled straight away.
        this.canceled.set(false);

        if (this.runInThread) {
            try {
                start();
            } catch (final IllegalStateException ise) {
                // We already started
            }

        } else {
            // Inline mode: runTask() and every callback happen on the caller's thread, and
            // execute() returns only when they finish.
            run();
        }

        return this;
    }

    @Override
    public int hashCode() {
        // Only the key feeds the hash; a null key gives 31*1+0 = 31.
        int result = 1;
        result = 31 * result + (this.key == null ? 0 : this.key.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = true;

        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (this.getClass() != obj.getClass()) {
            result = false;
        } else {
            final AbstractTask other = (AbstractTask) obj;
            if (this.key == null) {
                if (other.key != null) {
                    result = false;
                }
            } else if (!this.key.equals(other.key)) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public Task setRunInThread(final boolean flag) {
        this.runInThread = flag;
        return this;
    }

    protected AbstractTask logDebug(final String message) {
        // Skips null or empty messages and logs with the key as tag, only when the debug resource
        // is true.
        if (this.debug && !TextUtils.isEmpty(message)) {
            Log.d(this.key, message);
        }

        return this;
    }

    protected AbstractTask logDebug(final String message, final Throwable throwable) {
        if (this.debug && !TextUtils.isEmpty(message)) {
            Log.d(this.key, message, throwable);
        }

        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AbstractTask");
        sb.append("{key='").append(this.key).append('\'');
        sb.append(", preferences=").append(this.preferences);
        sb.append(", tag=").append(this.tag);
        sb.append(", currentStatus=").append(this.currentStatus);
        sb.append(", runinThread=").append(this.runInThread);
        sb.append(", canceled=").append(this.canceled);
        sb.append('}');
        return sb.toString();
    }

    public Context getContext() {
        return this.context;
    }
}
