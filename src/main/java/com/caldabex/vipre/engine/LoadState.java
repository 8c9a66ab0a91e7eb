/*
 * Names the three states a load can be in: starting, ready or failed.
 */
package com.caldabex.vipre.engine;

public enum LoadState {
    STARTING,
    READY,
    FAILED
}
