package com.mirorix.vipre.task;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks whether each of two long-running jobs is active. setTask() stores a task and registers
 * the constant as its listener; the task's started callback then sets the running flag, and its
 * succeeded or cancelled callback clears the flag and drops the task. Each enum constant is a
 * single shared instance, so its flag and task are visible to every caller.
 */
public enum RunningService implements TaskListener {

    BACKUP_AGENT,
    ALARM;

    private final AtomicBoolean isRunningFlag = new AtomicBoolean();

    private Task task;

    public boolean isRunning() {
        return this.isRunningFlag.get();
    }

    public RunningService setTask(final Task task) {
        this.task = task;
        // Registration happens here, so callbacks reach this constant only if setTask() is called
        // before the task is executed.
        this.task.addListener(this);
        return this;
    }

    /**
     * Finds the first constant whose stored task equals the given one, which for AbstractTask
     * means the same class and key; returns false for null or when no constant holds it. Stopping
     * also clears the stored task.
     */
    public static boolean updateRunState(final Task task, final boolean running) {
        boolean result = false;
        if (task != null) {
            for (final RunningService runningService : RunningService.values()) {
                if (task.equals(runningService.task)) {
                    runningService.isRunningFlag.set(running);
                    if (!running) {
                        runningService.task = null;
                    }
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public Task getTask() {
        return this.task;
    }

    /**
     * {@inheritDoc}
     *
     * @see TaskListener#onStatusChanged(Task, ProgressStatus)
     */
    @Override
    public void onStatusChanged(final Task task, final ProgressStatus status) {
        // Nothing to do
    }


    /**
     * {@inheritDoc}
     *
     * @see TaskListener#onSucceeded(Task)
     */
    @Override
    public void onSucceeded(final Task task) {
        RunningService.updateRunState(task, false);
    }

    /**
     * {@inheritDoc}
     *
     * @see TaskListener#onCancelled(Task)
     */
    @Override
    public void onCancelled(final Task task) {
        RunningService.updateRunState(task, false);
    }


    /**
     * {@inheritDoc}
     *
     * @see TaskListener#onStarted(Task)
     */
    @Override
    public void onStarted(final Task task) {
        RunningService.updateRunState(task, true);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("RunningService");
        sb.append("{isRunning=").append(this.isRunningFlag);
        sb.append(", task=").append(this.task);
        sb.append('}');
        return sb.toString();
    }
}
