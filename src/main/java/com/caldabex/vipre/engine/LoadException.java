/*
 * Checked exception through which EngineLoader reports any failure to load the engine.
 */
package com.caldabex.vipre.engine;

class LoadException extends Exception {

    public LoadException() {
        super();
    }

    public LoadException(String message, Throwable cause) {
        super(message, cause);
    }

}
