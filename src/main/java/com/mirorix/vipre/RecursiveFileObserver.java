/*
 * Watches a whole directory tree by keeping one SingleFileObserver per directory in a map keyed by
 * path. Each one forwards events with the full path into onEvent. onEvent logs them, adds or
 * removes map entries on new threads as directories appear or vanish, and passes events on
 * non-directory paths to the listeners. The synchronized methods guard the shared map.
 */
package com.mirorix.vipre;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {
    /**
     * Maps each directory path to its SingleFileObserver. It is null while not watching, which
     * makes add and remove calls no-ops.
     */
    private Map observers;
    final List listeners;
    final int mask;
    final String path;

    public RecursiveFileObserver(String path, int mask) {
        super(path, mask);
        this.path = path;
        this.mask = mask;
        this.listeners = new ArrayList();
    }

    public void addListener(FileEventListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Does nothing if already started. Walks the tree depth-first with a stack and registers every
     * directory. A directory whose listFiles returns null is watched but not descended into. The
     * observers are started only after the walk, once the map is complete.
     */
    final synchronized void startWatchingAll() {
        if (this.observers == null) {
            this.observers = new HashMap();
            Stack stack = new Stack();
            stack.push(this.path);

            while(!stack.isEmpty()) {
                String parent = String.valueOf(stack.pop());
                this.observers.put(parent, new SingleFileObserver(this, parent, this.mask));
                File path = new File(parent);
                File[] files = path.listFiles();
                if (files != null) {
                    File[] childFiles = files;
                    int length = files.length;

                    for(int i = 0; i < length; ++i) {
                        File file = childFiles[i];
                        if (file.isDirectory() && !".".equals(file.getName()) && !"..".equals(file.getName())) {
                            stack.push(file.getPath());
                        }
                    }
                }
            }

            Iterator it = this.observers.values().iterator();

            while(it.hasNext()) {
                SingleFileObserver sfo = (SingleFileObserver)it.next();
                sfo.startWatching();
            }

        }
    }

    /**
     * Adds only the given directory, not subdirectories it already holds. A path already in the
     * map, or a call made while the map is null, is ignored.
     */
    synchronized void addSingleObserver(String path) {
        if (this.observers != null && !this.observers.containsKey(path)) {
            SingleFileObserver observer = new SingleFileObserver(this, path, this.mask);
            this.observers.put(path, observer);
            observer.startWatching();
            Log.i("RecursiveFileObserver", "addAndStartSingleFileObserver: path=" + path);
        }
    }

    private synchronized void stopWatchingAll() {
        if (this.observers != null) {
            Iterator it = this.observers.values().iterator();

            while(it.hasNext()) {
                SingleFileObserver sfo = (SingleFileObserver)it.next();
                sfo.stopWatching();
            }

            // Setting the map to null lets the next startWatching rebuild the tree from scratch.
            this.observers.clear();
            this.observers = null;
        }
    }

    final synchronized void removeSingleObserver(String path) {
        if (this.observers != null) {
            SingleFileObserver sfo = (SingleFileObserver)this.observers.remove(path);
            if (sfo != null) {
                Log.i("RecursiveFileObserver", "stopAndRemoveSingleFileObserver: path=" + path);
            }
        }
    }

    /**
     * Returns at once, and the tree walk runs on a new thread, so nothing is observed until that
     * walk finishes. The base FileObserver watch is never started here, so events arrive only
     * through the per-directory observers.
     */
    @Override
    public void startWatching() {
        new Thread(new StartWatchingTask(this)).start();
    }

    @Override
    public void stopWatching() {
        this.stopWatchingAll();
    }

    private synchronized boolean isWatched(String path) {
        return this.observers != null && this.observers.containsKey(path);
    }

    @Override
    public void onEvent(int event, String path) {
        if ((event & 1) != 0) {
            Log.i("RecursiveFileObserver", "ACCESS: " + path);
        }

        if ((event & 4) != 0) {
            Log.i("RecursiveFileObserver", "ATTRIB: " + path);
        }

        if ((event & 16) != 0) {
            Log.i("RecursiveFileObserver", "CLOSE_NOWRITE: " + path);
        }

        if ((event & 8) != 0) {
            Log.i("RecursiveFileObserver", "CLOSE_WRITE: " + path);
        }

        if ((event & 1024) != 0) {
            Log.i("RecursiveFileObserver", "DELETE_SELF: " + path);
        }

        if ((event & 2) != 0) {
            Log.i("RecursiveFileObserver", "MODIFY: " + path);
        }

        if ((event & 2048) != 0) {
            Log.i("RecursiveFileObserver", "MOVE_SELF: " + path);
        }

        if ((event & 32) != 0) {
            Log.i("RecursiveFileObserver", "OPEN: " + path);
        }

        if ((event & 256) != 0) {
            Log.i("RecursiveFileObserver", "CREATE: " + path);
            // A created or moved-in path can be checked on disk. A deleted or moved-out path no
            // longer exists, so for DELETE and MOVED_FROM, map membership decides instead.
            if (!TextUtils.isEmpty(path) && (new File(path)).isDirectory()) {
                Log.i("RecursiveFileObserver", "CREATE DIR : " + path);
                // The map change runs on a new thread so that this callback does not wait for the
                // lock, which startWatchingAll holds for its whole walk.
                new Thread(new CreatedDirTask(this, path)).start();
            }
        }

        if ((event & 128) != 0) {
            Log.i("RecursiveFileObserver", "MOVED_TO: " + path);
            if (!TextUtils.isEmpty(path) && (new File(path)).isDirectory()) {
                Log.i("RecursiveFileObserver", "MOVED_TO DIR : " + path);
                new Thread(new MovedToDirTask(this, path)).start();
            }
        }

        if ((event & 512) != 0) {
            Log.i("RecursiveFileObserver", "DELETE: " + path);
            if (!TextUtils.isEmpty(path) && this.isWatched(path)) {
                Log.i("RecursiveFileObserver", "DELETE DIR : " + path);
                new Thread(new DeletedDirTask(this, path)).start();
            }
        }

        if ((event & 64) != 0) {
            Log.i("RecursiveFileObserver", "MOVED_FROM: " + path);
            if (!TextUtils.isEmpty(path) && this.isWatched(path)) {
                Log.i("RecursiveFileObserver", "MOVED_FROM DIR : " + path);
                new Thread(new MovedFromDirTask(this, path)).start();
            }
        }

        // A path that no longer exists, as after DELETE, is not a directory and so still reaches
        // listeners. An existing directory never does.
        if (!TextUtils.isEmpty(path) && !(new File(path)).isDirectory()) {
            Iterator i = this.listeners.iterator();

            while(i.hasNext()) {
                FileEventListener listener = (FileEventListener)i.next();
                listener.onFileEvent(path, event);
            }
        }

    }
}
