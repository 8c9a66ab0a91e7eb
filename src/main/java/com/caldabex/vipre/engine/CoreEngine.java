package com.caldabex.vipre.engine;

import android.content.Context;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.common.FileUtil;
import com.caldabex.vipre.marshall.EngineDetailsMarshaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Top level implementation of the Mobile Core Engine API
 */
public class CoreEngine implements LoadListener, EngineApi {

    /* apk path of the shim to use */
    public static String shimPath = null;
    /* apk path of the core to use */
    public static String corePath = null;
    /**
     * Shared empty argument array for core methods that take no parameters; it is never written
     * to, so sharing one instance is fine.
     */
    private static final Object[] NO_ARGS = new Object[0];
    /**
     * Cached result of a successful START or VERSION call; once it is set, getDetails stops asking
     * the core.
     */
    private EngineDetails details = null;

    /*
     * Guards the core instance and its method cache. The write lock is held
     * while a core is started, stopped or swapped out; calls into the core
     * take the read lock.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();
    /**
     * Serializes START, STOP and scanPackage calls against each other, on top of the read lock.
     */
    private final Object callLock = new Object();
    /**
     * Serializes the on-phone blocklist updates against each other, separately from callLock.
     */
    private final Object queryLock = new Object();

    /**
     * A single thread, so only one scheduled core load task runs at a time.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Maps EngineMethod to the reflected Method on the current core; it is swapped together with
     * core under the write lock.
     */
    private Map methodCache = null;
    private Object core = null;

    /**
     * Stays STARTING until some core starts (READY), or until no core can be loaded or restarted
     * (FAILED).
     */
    private LoadState state = LoadState.STARTING;
    private File coreFile = null;
    private File dataDir = null;
    private File locationFile = null;
    private File definitionsDir = null;
    private Future updateTask = null;
    private boolean started = false;

    private final String updateUrl;
    private final boolean debug;
    private final CopyOnWriteArrayList<EngineListener> listeners;

    private CoreEngine (Context context, String updateServer, boolean debug) {
        this.updateUrl = updateServer;
        this.debug = debug;

        // Every path below lives under the app's private files directory.
        File filesDir = context.getFilesDir();
        this.locationFile = new File(filesDir, "engine_locations");

        this.definitionsDir = new File(filesDir, "Definitions");
        this.dataDir = new File(this.definitionsDir, "data");
        this.listeners = new CopyOnWriteArrayList<EngineListener>();

        // setup an empty method cache map
        this.methodCache = new HashMap();

        // attempt to lookup the most current core
        this.coreFile = readSavedCore();

        // the definitions directory must exist before we do any core management
        if (!this.definitionsDir.exists()) {
            // Must exist before deleteStaleCores lists it; listFiles on a missing directory
            // returns null.
            this.definitionsDir.mkdirs();
        }

        // delete old cores and leftover patches
        this.deleteStaleCores().deleteStalePatches();

        // make the data directory if it does not exist
        if (!this.dataDir.exists()) {
            this.dataDir.mkdirs();
        }
    }

    /**
     * Instantiates a new CoreEngine
     * @param context the current context
     * @param updateServer the default update server to contact
     * @param debug enable the log message output to the debug level
     * @return the new engine
     */
    public static synchronized EngineApi create(Context context, String updateServer, boolean debug) {
        // Each call builds a new, independent engine; the synchronized only serializes
        // construction.
        return new CoreEngine(context, updateServer, debug);
    }

    @Override
    public LoadState getState() {
        return this.state;
    }

    /**
     * Gets the details of the engine if the core is loaded, otherwise, returns
     * null.
     */
    @Override
    public EngineDetails getDetails() {
        // This is a lazy cache and is not refreshed after a core swap, unless startEngine
        // overwrites it.
        if (this.details != null) {
            return this.details;
        }

        // Returns null if the core is not loaded, because callCore then returns an empty string,
        // which toEngineDetails rejects.
        this.details = this.invokeReadLocked(EngineMethod.VERSION, NO_ARGS);
        return this.details;
    }

    /**
     * Starts the engine if the core is loaded, if not, this will attempt to
     * locate a suitable core and load it. If no core can be found, the engine
     * will not start.
     * @return true if the engine is started
     */
    @Override
    public boolean start() {
        // quick, unlocked, check to reduce locking
        if (!this.started) {
            // acquire the write lock, then double-check against the started
            // state before proceeding.
            this.writeLock.lock();

            // The write lock is reentrant, so startEngine and loadCore may take the read or write
            // lock again on this thread.
            try {
                if (!this.started) {
                    Logger.debug("starting engine");

                    /*
                    if already startable, that is, if there is an existing
                    core instance but the engine has not been started, then
                    attempt to start on the instance present.
                     */
                    if (this.core != null) {
                        // start the engine, might already be started
                        this.startEngine();
                    } else {
                        // attempt to load a core from the cache
                        this.resolveCore();
                    }
                }
            } finally {
                this.writeLock.unlock();
            }
        }

        // This is false when no core could be found or the core reported an engine error on START.
        return this.started;
    }

    /**
     * Internal start routine, tries to startup the current core, must be called
     * locked.
     */
    private boolean startEngine() {
        // this blocks until the core is started
        EngineDetails engineDetails = this.invokeSynchronized(EngineMethod.START, dataDir);

        // invokeSynchronized never returns null, so this check always passes; whether the engine
        // started depends on isEngineError.
        if (engineDetails instanceof EngineDetails) {
            // engine started
            this.details = (EngineDetails) engineDetails;
            // The engine counts as started only if the core reported no error.
            this.started = !this.details.isEngineError();
        }

        if (this.started) {
            // turns on debugging in the core
            this.invokeReadLocked(EngineMethod.DEBUG, this.debug);

            Logger.debug("engine started, version " + this.details.getVersion());
            // DEBUG is sent only after a successful start, so the core never receives it while
            // stopped.
            this.state = LoadState.READY;

            // notify the listeners
            this.notifyStarted();
        } else {
            Logger.debug("engine did not start correctly");
        }

        return this.started;
    }

    /**
     * Examines the cache and attempts to load the latest core, if none is
     * found then a core is extracted from the bundled core binary.
     */
    private void resolveCore() {

        // determine if a download or bundle extraction needs to be performed
        if ((this.coreFile == null) || (!this.coreFile.exists())) {
            // attempt to find the current core
            CoreResult result = CoreLoadTask.resolveCore(this.definitionsDir, this.coreFile);

            // if there was no core in the download directory then extract the
            // bundled core file
            if (!(result.isLoaded() && result.hasFile())) {
                // The bundled core is the fallback when no downloaded core is available.
                result = CoreLoadTask.extractBundledCore(this.definitionsDir);
            }

            // load the core file after the extraction task completes
            if (result.isLoaded() && result.hasFile()) {
                this.coreFile = result.getFile();
            }
        }

        // if a core file exists, load it up
        if ((this.coreFile != null) && this.coreFile.exists()) {
            // extract the native library shim
            CoreResult extractResult = CoreLoadTask.extractNativeLibs(this.coreFile);
            // libDir may stay null; loadCore is still attempted without a native library
            // directory.
            File libDir = null;

            if (extractResult.hasFile()) {
                libDir = extractResult.getFile();
            }

            if (libDir != null) {
                Logger.debug("ndk shim file: " + libDir.getPath());
            }

            // This runs inside start's write lock; loadCore takes the lock again through
            // replaceCore, which is allowed because the lock is reentrant.
            this.loadCore(this.coreFile, libDir);
        }
    }

    /**
     * Cleanly stop the engine
     * @return true - the engine is stopped
     */
    @Override
    public boolean stop() {
        // This unlocked check can see a stale value; the check under the lock is the one that
        // counts.
        if (this.started) {
            // acquire the write lock, then double-check against the started
            // state before proceeding.
            this.writeLock.lock();

            try {
                if (this.started) {
                    Logger.debug("stopping engine");
                    EngineDetails engineDetails = this.invokeSynchronized(EngineMethod.STOP, NO_ARGS);
                    // started stays true only if the core reported an error while stopping.
                    this.started = engineDetails.isEngineError();

                    if (this.started) {
                        // engine did not quit
                        Logger.debug("engine did not stop correctly", engineDetails.getError());
                    } else {
                        Logger.debug("engine stopped");
                        this.notifyStopped();
                    }
                }
            } finally {
                this.writeLock.unlock();
            }
        }

        return !this.started;
    }

    /*
     * Adds the supplied EngineListener to the engine.
     */
    @Override
    public boolean addListener(EngineListener listener) {
        // The list is copy-on-write, so listeners may be added or removed while a notification
        // loop is running.
        return this.listeners.add(listener);
    }

    @Override
    public boolean removeListener(EngineListener listener) {
        return this.listeners.remove(listener);
    }

    /*
     * Notify all EngineListeners of event onBeforeReplace
     */
    private void notifyBeforeReplace() {
        // Listeners are called on the caller's thread, inside replaceCore's write lock.
        for (EngineListener l : this.listeners) {
            l.onBeforeReplace();
        }
    }

    /*
     * Notify all EngineListeners of event onStarted
     */
    private void notifyStarted() {
        for (EngineListener l : this.listeners) {
            l.onStarted();
        }
    }

    /*
     * Notify all EngineListeners of event onStopped
     */
    private void notifyStopped() {
        for (EngineListener l : this.listeners) {
            l.onStopped();
        }
    }

    /*
     * Notify all EngineListeners of event onFailed
     */
    private void notifyFailed() {
        for (EngineListener l : this.listeners) {
            l.onFailed();
        }
    }

    /*
     * Notify all EngineListeners of event onRefresh when a core load task
     * starts.
     */
    @Override
    public void onLoadStarted() {
        for (EngineListener l : this.listeners) {
            l.onRefresh();
        }
    }

    /*
     * Notify all EngineListeners of event onDownloadResult. This is called by
     * onLoadFinished.
     */
    private void notifyDownloadResult(int result) {
        for (EngineListener l : this.listeners) {
            l.onDownloadResult(result);
        }
    }

    /**
     * Initiates a check for an update, cancelling any update task that is
     * still underway.
     * @return True, the check was scheduled.
     */
    @Override
    public boolean checkForUpdate() {
        // A delay of zero means the check runs as soon as the scheduler thread is free.
        return this.scheduleUpdate(updateUrl, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Schedule a core update task a future time.
     * @param updateUrl the url to use during the update
     * @param time the amount of time into the future to schedule the update at
     * @param unit the units of `time`
     * @return True, the update was scheduled.
     */
    public boolean scheduleUpdate(String updateUrl, long time, TimeUnit unit) {
        Logger.debug("checking for new core");
        // A version of -1 tells the task there is no known running core version.
        int version = this.details != null ? this.details.getVersion() : -1;
        // The task reports back through onLoadStarted and onLoadFinished on the scheduler thread.
        CoreLoadTask task = new CoreLoadTask(updateUrl, version, this.definitionsDir, this, this.coreFile);

        if ((this.updateTask != null) && !this.updateTask.isDone()) {
            // Cancelling interrupts the running task, so only the newest request survives.
            this.updateTask.cancel(true);
        }

        // schedule the task to run and save a reference to it
        this.updateTask = this.scheduler.schedule(task, (long) time, unit);

        return true;
    }

    @Override
    public void onLoadFinished(int resultCode, File coreFile, File libDir) {
        // This clears the reference even if a newer task has since been scheduled.
        this.updateTask = null;
        this.notifyDownloadResult(resultCode);

        // 1: a new core was downloaded, 2: no new core available
        if (resultCode == 1) {
            Logger.debug("new core downloaded");
            // loadCore runs on the scheduler thread and stops and replaces a running core.
            this.loadCore(coreFile, libDir);
        } else if (resultCode == 2) {
            Logger.debug("no new core available");
        } else {
            Logger.warn("core download failed");
        }
    }

    /**
     * Loads client support classes from the core engine library and checks to
     * make sure the new engine will work. If the new core does not work, the
     * previous core is resumed, if possible. If there is no previous core,
     * then the state of the engine will be set to 'LoadState.FAILED'.
     * @param coreFile the path of the new core file
     * @param localLibDir the path of the local libraries
     */
    private void loadCore(File coreFile, File localLibDir) {
        // The outer finally sends onFailed for every outcome that ends in FAILED, including
        // failures set inside replaceCore.
        try {
            try {
                if ((coreFile != null) && coreFile.exists()) {
                    // load the new core and build the fresh cache map
                    Object newCore = EngineLoader.loadEngine(coreFile, localLibDir);
                    Map newMethods = this.buildMethodMap(newCore);
                    this.replaceCore(coreFile, newCore, newMethods);

                    // Two gc requests try to release the old core's class loader before its file
                    // is deleted; the JVM may ignore them.
                    this.collectGarbage();
                    // delete the now old core
                    this.deleteStaleCores();
                    // Returning here skips the STARTING to FAILED check, because replaceCore
                    // already set the state.
                    return;
                }

                Logger.debug("attempted to load a null core file");
            } catch (LoadException ex) {
                Logger.warn("could not load new engine classes", ex);
            } catch (NoSuchMethodException ex) {
                Logger.debug("the new engine does not support the expected interface", ex);
            }

            // no core was loaded; if none was running yet the engine has failed
            if (this.state == LoadState.STARTING) {
                // A failed update leaves a READY engine READY; only a first load can turn the
                // state to FAILED.
                this.state = LoadState.FAILED;
            }
        } finally {
            // notify any listeners, outside the lock, that we failed
            // loading a core
            if (this.state == LoadState.FAILED) {
                this.notifyFailed();
            }
        }
    }

    /**
     * Caches core methods that are called on every API method invocation. This
     * cache is primarily used during method invocation to prevent reflection
     * overhead when making every call through the 'callCore' method.
     * @return A Map containing all engine methods supported by the core
     */
    private Map buildMethodMap(Object core) throws NoSuchMethodException {
        // Methods missing from the core are left out of the map, so callCore logs them and returns
        // an empty string.
        Map<EngineMethod, Method> methods = new HashMap<EngineMethod, Method>();

        // methods the core does not support are left out of the map
        for (EngineMethod engine : EngineMethod.values()) {
            try {
                Method coreMethod = engine.findMethod(core.getClass());
                methods.put(engine, coreMethod);
            } catch (NoSuchMethodException ex) {
                Logger.debug("engine does not support method: " + engine.name());
            }
        }

        return methods;
    }

    /**
     * Replaces the version of core engine currently used by the engine. If the
     * engine is running when this method is called, then the engine will stop
     * and the replacement core will be substituted into the engine in its
     * place. If the replacement fails, the previous core will be attempted to
     * recover. If no core version can be found in a working state, then the
     * engine state will be set to 'LoadState.FAILED'.
     * @param coreFile the file of the replacement core
     * @param impl the replacement core instance
     * @param methods the method cache of the replacement core
     */
    private void replaceCore(File coreFile, Object impl, Map methods) {
        // With no new core there is nothing to swap, and the state is left unchanged.
        if ((impl == null) || (methods == null)) {
            return;
        }

        this.writeLock.lock();

        try {
            // Listeners are told before a running engine is stopped.
            this.notifyBeforeReplace();

            // halt the engine if we're running
            if (this.started) {
                // stop takes the write lock again, which is allowed because it is reentrant, and
                // it notifies onStopped.
                this.stop();
            }

            Object oldCore = this.core;
            Map oldMethods = this.methodCache;

            // startWith installs the new core before trying it, so on failure the old core and
            // cache must be put back.
            if (this.startWith(impl, methods)) {
                // new core started successfully
                this.state = LoadState.READY;
                // Only a core that started is saved as current; this also records its location for
                // the next launch.
                this.setCoreFile(coreFile);
            } else if (oldCore != null) {
                Logger.warn("the replacement core failed to start, restoring previous core");

                // The old core was stopped above, so restoring it means starting it again.
                if (this.startWith(oldCore, oldMethods)) {
                    // an older version of the core is running
                    this.state = LoadState.READY;
                } else {
                    // no core is running at this point
                    this.state = LoadState.FAILED;
                    Logger.error("the original core engine could not be restarted after a failed update");
                }
            } else {
                // complete failure, there is no core instance running
                this.state = LoadState.FAILED;
                Logger.error("could not start core engine");
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    /**
     * Installs the core and cache even when starting fails; the caller decides whether to roll
     * back.
     */
    private boolean startWith(Object impl, Map methods) {
        this.writeLock.lock();

        try {
            this.core = impl;
            this.methodCache = methods;

            if (this.core != null) {
                if (this.startEngine()) {
                    return true;
                }
            }
            return false;
        } finally {
            this.writeLock.unlock();
        }
    }

    private void collectGarbage() {
        System.gc();
        System.gc();
    }

    /**
     * Deletes all core files in the definitions directory other than the one
     * of the current core. Called on construction and after a new core has
     * been loaded.
     * @see com.caldabex.vipre.engine.CoreEngine#resolveCore()
     */
    private CoreEngine deleteStaleCores() {
        // The read lock keeps coreFile from being swapped while files are listed and deleted.
        this.readLock.lock();

        try {
            // this prevents the current core from being accidentally deleted
            // while it is currently running.
            // determine the file filter to use
            FileFilter filter;

            if (this.coreFile != null) {
                // The filter excludes the current core's parent directory, so the core is kept
                // only if it sits inside a directory named like a core.
                filter = new ExcludingEngineCoreFilter(this.coreFile.getParentFile());
            } else {
                filter = new EngineCoreFilter();
            }

            File[] cores = this.definitionsDir.listFiles(filter);

            // go through the list and attempt to delete it, if everything works
            // then it should only leave the most recent core engine, whether
            // that is the bundled one from the apk or one downloaded at runtime.
            if ((cores != null) && (cores.length >= 0)) {
                for (File f : cores) {
                    FileUtil.deleteFile(f);
                }
            }
        } finally {
            this.readLock.unlock();
        }

        return this;
    }

    /**
     * Deletes every name starting with patch at the top level of the definitions directory.
     */
    private CoreEngine deleteStalePatches() {
        FilenameFilter filter = new PatchFileFilter(this);
        File[] patches = this.definitionsDir.listFiles(filter);

        // delete any leftover patch files
        if (patches != null) {
            for (File f : patches) {
                FileUtil.deleteFile(f);
            }
        }

        return this;
    }

    /**
     * Caches the file locations of the given core file so it can be referenced
     * later.
     * @param coreFile the current core file
     */
    private void setCoreFile(File coreFile) {
        this.coreFile = coreFile;
        // Only the core's parent directory is written to disk; readSavedCore appends VipreCore.apk
        // when it reads it back.
        this.persistLocation(coreFile);
    }

    /**
     * Saves current coreFile location so that it can be resumed after a reset
     * occurs.
     * @param coreFile the current core file
     */
    private void persistLocation(File coreFile) {
        // A missing file is never recorded, so the saved location always pointed at an existing
        // core when it was written.
        if ((coreFile == null) || !coreFile.exists()) {
            return;
        }

        if (this.locationFile.exists()) {
            // Deleting first means a failed write leaves no location file, rather than an old one.
            this.locationFile.delete();
        }

        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new FileWriter(this.locationFile));
            // Writes one line: the absolute path of the core's directory, followed by the platform
            // line separator.
            writer.write(String.format("%s%n", coreFile.getParentFile().getAbsolutePath()));
        } catch (IOException ex) {
        } finally {
            // clean up before exit
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Restores the location saved by the engine so that the most recent core
     * downloaded is loaded.
     * @return the current core file, null if there is no core at the saved
     * location.
     */
    private File readSavedCore() {
        File savedCore = null;

        if (this.locationFile.exists()) {
            // read the file in and set the current core file
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new FileReader(this.locationFile));
                // Only the first line is read; if the file is empty, there is no saved core.
                String expectedPath = reader.readLine();

                if (expectedPath != null) {
                    File enginePath = new File(expectedPath);
                    File coreFile = new File(enginePath, "VipreCore.apk");

                    // make sure the file still exists, if not, then force a 
                    // re-extraction or download, this is the common case when
                    // the local cache is cleared by the application manager
                    // and ensures that the core still functions if the cache
                    // is removed.
                    if (coreFile.exists()) {
                        // If the saved core no longer exists, this returns null, and resolveCore
                        // then searches again or extracts the bundled core.
                        savedCore = coreFile;
                    }
                }
            } catch (FileNotFoundException ex) {
                savedCore = null;
            } catch (IOException ex) {
                savedCore = null;
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ex) {
                    // ignore close failures
                }
            }
        }

        return savedCore;
    }

    /**
     * Internal method for invoking core object methods, serialized on the
     * call lock.
     * @param method the method to invoke
     * @param params the parameters to the method
     * @return the details returned by the core, or error details if the call
     * did not return any
     */
    private EngineDetails invokeSynchronized(EngineMethod method, Object... params) {
        Object result = null;
        EngineDetails details = null;
        // The read lock blocks core swaps for the whole call, including the conversion of its
        // result.
        this.readLock.lock();

        try {
            synchronized (this.callLock) {
                result = this.callCore(method, params);
            }

            if (result != null) {
                // Only EngineDetails results are kept; any other non-null result becomes null and
                // falls through to the default below.
                details = this.toEngineDetails(result);
            }

            // a more than likely serious error was encountered while
            // trying to make a call, or the call returned was boolean and
            // it might indicate a failure. Default to a boolean version
            // of the details and notify the caller about what's going on.
            if (details == null) {
                // 420: engine not started error code
                details = EngineDetails.createEngineDetails(420, System.currentTimeMillis());

                if (result instanceof Boolean) {
                    // A Boolean result overrides the error flag; for example, a STOP that returns
                    // true marks the result as no error.
                    details.setIsEngineError(!((Boolean) result));
                }
            }
        } finally {
            this.readLock.unlock();
        }

        return details;
    }

    /**
     * Invokes a method while making sure that a read lock is obtained and the
     * engine does not get replaced during the call.
     * @param method the method to invoke
     * @param params the parameters to the method
     * @return the details returned by the core, null otherwise
     */
    private EngineDetails invokeReadLocked(EngineMethod method, Object... params) {
        this.readLock.lock();
        EngineDetails details = null;

        try {
            // No extra monitor is taken, so these calls may run at the same time as each other.
            Object result = this.callCore(method, params);

            if (result != null) {
                details = this.toEngineDetails(result);
            }
        } finally {
            this.readLock.unlock();
        }

        return details;
    }

    /**
     * Invokes the engine method while guaranteeing a read lock to the engine,
     * as well as the intrinsic lock on `queryLock`.
     * @param method the method to invoke
     * @param params the parameters to the method
     * @return the details returned by the core, null otherwise
     */
    private EngineDetails invokeLocked(EngineMethod method, Object... params) {
        this.readLock.lock();

        try {
            Object result = null;

            // Only the blocklist setters share this monitor.
            synchronized (this.queryLock) {
                result = this.callCore(method, params);
            }

            if (result != null) {
                return this.toEngineDetails(result);
            }
        } finally {
            this.readLock.unlock();
        }

        // Returns null when the core is not loaded, the method is missing, or the result is not
        // EngineDetails.
        return null;
    }

    /**
     * Call a method on the core engine.
     * @param method the method to call
     * @return Object result or an empty string if the method call failed
     */
    private Object callCore(EngineMethod method, Object... params) {
        // core is read before the lock is taken; under a concurrent swap, this check and the
        // invoke may see different cores.
        if (this.core != null) {
            this.readLock.lock();

            try {
                // get the correct core method to call from cache
                Method coreMethod = (Method) this.methodCache.get(method);

                if (coreMethod != null) {
                    try {
                        return coreMethod.invoke(this.core, params);
                    } catch (InvocationTargetException ex) {
                        Logger.warn("engine method invocation failed: " + method.name(), ex);
                    } catch (IllegalAccessException ex) {
                        Logger.warn("engine method invocation failed: " + method.name(), ex);
                    }
                } else {
                    Logger.warn("no implementation found for engine method: " + method.name());
                }
            } finally {
                this.readLock.unlock();
            }
        } else {
            Logger.warn("attempt to call core method before core is loaded: " + method.name(), new Throwable());
        }

        // An empty string signals failure; toEngineDetails turns it into null.
        return "";
    }

    private EngineDetails toEngineDetails(Object result) {
        if (result != null) {
            // The class is matched by name, not with instanceof, because the core's copy of
            // EngineDetails comes from another class loader.
            if (result.getClass().getCanonicalName().equalsIgnoreCase("com.caldabex.vipre.common.EngineDetails")) {
                // The deep copy turns the core's object into this loader's EngineDetails.
                return EngineDetailsMarshaller.deepCopy((Serializable) result);
            }
        }
        return null;
    }

    private static String getOsArch() {
        return System.getProperty("os.arch");
    }

    /**
     * Sets the static shimPath and corePath as a side effect, and returns the library directory
     * inside the apk for this CPU architecture.
     */
    public static String readNativePaths(ZipFile zipFile) {
        String osArch = getOsArch();
        String result = null;
        InputStream stream = null;

        try {
            ZipEntry entry = zipFile.getEntry("assets/archpath.properties");
            if (entry != null) {
                try {
                    stream = zipFile.getInputStream(entry);
                    Properties props = new Properties();
                    props.load(stream);
                    String shima = props.getProperty("ndk.shim", "libndkshim.so");
                    String engine = props.getProperty("ndk.vcore", "libvipre-mobile-core.so");
                    // The properties file is keyed by os.arch; architectures not listed fall back
                    // to lib/armeabi/.
                    result = props.getProperty(osArch, "lib/armeabi/");
                    shimPath = result + shima;
                    corePath = result + engine;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            else {
                // With no properties entry, the defaults are used: lib/armeabi/libndkshim.so and
                // lib/armeabi/libvipre-mobile-core.so.
                result = "lib/armeabi/";

                shimPath = result + "libndkshim.so";
                corePath = result + "libvipre-mobile-core.so";
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    // ignore close failures
                }
            }
        }

        Logger.debug("SHIM apk path: " + shimPath);
        Logger.debug("CORE apk path: " + corePath);

        // Returns null if reading the properties failed, and in that case the static paths are
        // left unchanged.
        return result;
    }

    @Override
    public EngineDetails setTextState(boolean textingEnabled) {
        return invokeReadLocked(EngineMethod.SET_TEXT_STATE, textingEnabled);
    }

    @Override
    public EngineDetails setWebBrowsingState(boolean browsingEnabled) {
        return invokeReadLocked(EngineMethod.SET_WEB_BROWSING_STATE, browsingEnabled);
    }

    @Override
    public EngineDetails setEmailState(boolean emailEnabled) {
        return invokeReadLocked(EngineMethod.SET_EMAIL_STATE, emailEnabled);
    }

    @Override
    public EngineDetails setAntiSpamState(boolean antispamEnabled) {
        return invokeReadLocked(EngineMethod.SET_ANTI_SPAM_STATE, antispamEnabled);
    }

    @Override
    public EngineDetails setParentalControl(boolean parentalControlEnabled) {
        return invokeReadLocked(EngineMethod.SET_PARENTAL_CONTROL, parentalControlEnabled);
    }

    @Override
    public EngineDetails setBullyingState(boolean isBullyingEnabled) {
        return invokeReadLocked(EngineMethod.SET_BULLYING_STATE, isBullyingEnabled);
    }

    @Override
    public EngineDetails setSextingState(boolean isSextingEnabled) {
        return invokeReadLocked(EngineMethod.SET_SEXTING_STATE, isSextingEnabled);
    }

    @Override
    public EngineDetails scanPackage(File packageFile, boolean installed) {
        // Scans share callLock with START and STOP, so a scan never overlaps a start or stop.
        return invokeSynchronized(EngineMethod.SCAN_PACKAGE, packageFile, installed);
    }

    @Override
    public EngineDetails setOnPhoneKeywordBlocklist(List<String> keywords) {
        return invokeLocked(EngineMethod.SET_ONPHONE_KEYWORD_BLOCKLIST, keywords);
    }

    @Override
    public EngineDetails setOnPhonePhonenumberBlocklist(List<String> phonenumbers) {
        return invokeLocked(EngineMethod.SET_ONPHONE_PHONENUMBER_BLOCKLIST, phonenumbers);
    }

    @Override
    public EngineDetails cancelScan(boolean cancel) {
        return invokeReadLocked(EngineMethod.CANCEL_SCAN, cancel);
    }

}
