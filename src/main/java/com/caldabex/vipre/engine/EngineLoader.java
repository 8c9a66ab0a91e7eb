/*
 * Loads the engine class from a core package file and returns a new instance of it. Optimized dex
 * output goes in a core directory beside the package, and that directory is emptied before each
 * load. The native shim directory, when given, becomes the class loader's native library path.
 * Every failure reaches the caller as a LoadException.
 */
package com.caldabex.vipre.engine;

import dalvik.system.DexClassLoader;

import java.io.File;

public class EngineLoader {

    public static Object loadEngine(File coreFile, File ndkShim) throws LoadException {
        try {
            Logger.debug2("loading core classes from: " + coreFile);
            // The dex file and backing directory to use
            // Use the same directory as the source APK file
            final File dataDir = coreFile.getParentFile();
            final File dexCacheDir = new File(dataDir, "core");
            final String dexCache = dexCacheDir.getAbsolutePath();
            final String apk = coreFile.getAbsolutePath();
            // A null ndkShim gives the class loader no native library path.
            final String ndk = ndkShim == null ? null : ndkShim.getAbsolutePath();

            // Create the directory if it doesn't exist
            if(!dexCacheDir.exists()) {
                if(!dexCacheDir.mkdirs()) {
                    Logger.warn("could not create cache dir: " + dexCache);
                }
            } else {
                // Otherwise, clear all files in it
                clearDirectory(dexCacheDir);
            }

            // The parent is the system class loader, so class lookups delegate to it first and
            // then fall back to the core package.
            ClassLoader dcl = new DexClassLoader(apk, dexCache,
                    ndk, ClassLoader.getSystemClassLoader());
            try {
                return dcl.loadClass("com.caldabex.vipre.core.VCore").newInstance();
            } catch(ClassNotFoundException ex) {
                throw new LoadException("unable to create engine object", ex);
            } catch(InstantiationException ex) {
                throw new LoadException("unable to create engine object", ex);
            } catch(IllegalAccessException ex) {
                throw new LoadException("unable to create engine object", ex);
            }
        } catch(LoadException loadEx) {
            throw loadEx;
        } catch(Throwable ex) {
            throw new LoadException("unable to load core classes", ex);
        } finally {
            Logger.debug2("done loading core classes");
        }
    }

    /**
     * Removes entries directly in dir without recursing; a failed delete is logged, not thrown.
     */
    private static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        if(files != null) {
            for(File file : files) {
                if(!file.delete()) {
                    Logger.debug2("could not delete file: " + file.getAbsolutePath());
                }
            }
        }
    }

}
