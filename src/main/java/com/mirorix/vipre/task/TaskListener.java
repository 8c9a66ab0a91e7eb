/*
 * Callbacks a task sends to every registered listener when it starts, reports progress, succeeds
 * or is cancelled.
 */
package com.mirorix.vipre.task;

public interface TaskListener {

    public void onStatusChanged(Task task, ProgressStatus status);

    public void onSucceeded(Task task);

    public void onCancelled(Task task);

    public void onStarted(Task task);

}
