package com.mirorix.vipre.task;

/**
 * Calling execute() invokes runTask through run(), on a new thread or inline.
 */
public interface Task extends Runnable {

    Task addListener(TaskListener taskListener);

    Task runTask();

    Task setRunInThread(boolean flag);

    Task cancel();

    /**
     * Initiates task execution.
     *
     * @return {@linkplain Task}
     */
    Task execute();

}
