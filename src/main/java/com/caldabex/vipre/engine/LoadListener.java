/*
 * Callbacks around one CoreLoadTask load; status uses CoreResult's codes.
 */
package com.caldabex.vipre.engine;

import java.io.File;

public interface LoadListener {
    public void onLoadStarted();
    public void onLoadFinished(int status, File coreFile, File ndkShimFile);
}
