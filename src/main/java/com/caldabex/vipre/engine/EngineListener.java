package com.caldabex.vipre.engine;

/*
 * Listener interface used to give the implementation deterministic callbacks
 * on state changes.
 */
public interface EngineListener {

    /*
     * This method gets called before the core engine is replaced, before a
     * running engine is stopped for the replacement.
     */
    public void onBeforeReplace();

    /*
     * This method gets called after the engine reached a started state.
     */
    public void onStarted();

    /*
     * This method gets called after the engine reached a stopped state. This
     * happens after the stop method completes and is successful.
     */
    public void onStopped();

    /*
     * This method gets called after the engine reached a failed state, that
     * is, a state of LoadState.FAILED after loading a core.
     */
    public void onFailed();

    /*
     * This method indicates that a core load task has started.
     */
    public void onRefresh();

    /*
     * This method indicates the result of the previous download task.
     * @param loadResult the result code of the download task
     */
    public void onDownloadResult(int loadResult);
}
