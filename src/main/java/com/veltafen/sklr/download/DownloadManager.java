/*
 * Keeps one process-wide manager that checks download tasks, launches a DownloadWorker for each,
 * and tracks the live workers and the callbacks registered for each task. Tasks are stored through
 * DownloadDbHelper. The callback paths (completeTask, onTaskError, discardTask, removeTask) notify
 * listeners and then update or delete the stored row. Both maps are keyed by DownloadTask, whose
 * equality uses only the url, so two task objects for one url share one worker slot and one
 * listener set.
 */
package com.veltafen.sklr.download;

import android.content.Context;
import android.webkit.URLUtil;

import com.veltafen.sklr.util.StoragePaths;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Download manager: holding all download tasks with running status.
 */
public final class DownloadManager {
    /**
     * Zero-length array used only as the monitor for creating the singleton.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Volatile, so a thread that sees it non-null outside the lock also sees the fully built
     * manager.
     */
    private static volatile DownloadManager instance = null;

    private final String defaultDir;
    private final DownloadDbHelper db;
    /**
     * Entries are added by addTask and startTask and removed only by discardTask and removeTask; a
     * second put for an equal task replaces the earlier worker.
     */
    private final HashMap<DownloadTask, DownloadWorker> runningTasks = new HashMap<DownloadTask, DownloadWorker>();
    private final HashMap<DownloadTask, CopyOnWriteArraySet<DownloadCallback>> listeners = new HashMap<DownloadTask, CopyOnWriteArraySet<DownloadCallback>>();

    private DownloadManager(final Context context) {
        this.db = new DownloadDbHelper(context, "download.db");
        this.defaultDir = StoragePaths.getInstance(context).downloadDir;
    }

    /**
     * Only the context passed on the first call is used; later contexts are ignored once the
     * instance exists.
     */
    public static DownloadManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live map itself, so callers see the manager's state and can change it.
     */
    public final HashMap<DownloadTask, DownloadWorker> getRunningTasks() {
        return runningTasks;
    }

    public final void addTask(final DownloadTask task) {
        // Only null or zero-length dirs are replaced here, so a dir of spaces is kept, while
        // startTask trims first; setDir also rebuilds both file paths.
        if (task.getDir() == null || task.getDir().length() == 0) {
            task.setDir(defaultDir);
        }
        if (task.getFileName() == null || task.getFileName().trim().length() == 0) {
            throw new IllegalArgumentException("file name is invalid");
        }
        if (listeners.get(task) == null) {
            final CopyOnWriteArraySet<DownloadCallback> listener = new CopyOnWriteArraySet<DownloadCallback>();
            listeners.put(task, listener);
        }
        // Unlike startTask, this path sets INITIALIZE and inserts a db row before the worker
        // launches, and it does not check the url.
        task.setState(DownloadState.INITIALIZE);
        db.insertTask(task);// Add the task to db
        final DownloadWorker downloadThread = new DownloadWorker(this, task);
        runningTasks.put(task, downloadThread);
        downloadThread.launch();
    }

    public final void addListener(final DownloadTask task, final DownloadCallback listener) {
        if (listeners.get(task) != null) {
            listeners.get(task).add(listener);
        } else {
            final CopyOnWriteArraySet<DownloadCallback> l = new CopyOnWriteArraySet<DownloadCallback>();
            l.add(listener);
            listeners.put(task, l);
        }
    }

    /**
     * After discardTask or removeTask has dropped the listener set of dlTask, no listener is told.
     */
    public final void completeTask(final DownloadTask dlTask, final String filePath)// Download completed,callback
    {
        // getListeners gives an empty set when none is registered, so this loop then does nothing.
        Iterator it = getListeners(dlTask).iterator();
        while (it.hasNext()) {
            DownloadCallback listener = (DownloadCallback) it.next();
            listener.onFinish(filePath);
        }
        db.updateTask(dlTask);
    }

    /**
     * Returns true if the url is either running or stored unfinished in the db. url must be
     * non-null, or the db loop throws.
     */
    public final boolean isTaskExists(final String url) {
        Iterator it = runningTasks.keySet().iterator();
        boolean found = false;
        while (it.hasNext()) {
            if (((DownloadTask) it.next()).getUrl().equals(url)) {
                found = true;
                break;
            }
        }
        // The db is queried even when a running task already matched; a stored row counts only
        // while its state is not FINISHED.
        Iterator it1 = db.queryAllTasks().iterator();
        while (it1.hasNext()) {
            DownloadTask stored = (DownloadTask) it1.next();
            if (url.equals(stored.getUrl()) && !DownloadState.FINISHED.equals(stored.getState())) {
                return true;
            }
        }
        return found;
    }

    @SuppressWarnings("rawtypes")
    public final List getAllTasks() {
        return db.queryAllTasks();
    }

    public final void pauseTask(final DownloadTask dlTask) {
        dlTask.setState(DownloadState.PAUSE);
        if (runningTasks.containsKey(dlTask)) {
            runningTasks.get(dlTask).pause();
        }
    }

    public final void startTask(final DownloadTask task) {
        if (task.getDir() == null || task.getDir().trim().length() == 0) {
            task.setDir(defaultDir);
        }
        if (task.getFileName() == null || task.getFileName().trim().length() == 0) {
            throw new IllegalArgumentException("file name is invalid");
        }
        // URLUtil.isNetworkUrl refuses a url without an http or https scheme, and this happens
        // before the task's state is changed.
        if (task.getUrl() == null || !URLUtil.isNetworkUrl(task.getUrl())) {
            throw new IllegalArgumentException("invalid http url");
        }
        if (listeners.get(task) == null) {
            final CopyOnWriteArraySet<DownloadCallback> listener = new CopyOnWriteArraySet<DownloadCallback>();
            listeners.put(task, listener);
        }
        // No db row is inserted here; only the in-memory state and the worker entry are set.
        task.setState(DownloadState.DOWNLOADING);
        DownloadWorker thread = new DownloadWorker(this, task);
        runningTasks.put(task, thread);
        thread.launch();
    }

    public final boolean isMaxTasksReached() {
        // Counts map entries, so three tasks in runningTasks give true.
        return runningTasks.size() >= 3;
    }

    public final void deleteTask(final DownloadTask dlTask) {
        // getState must be non-null here, or this throws. A downloading task is only marked Stop
        // and its worker cancelled, and its files and row are left in place.
        if (dlTask.getState().equals(DownloadState.DOWNLOADING)) {
            dlTask.setState(DownloadState.Stop);
            DownloadWorker worker = runningTasks.get(dlTask);
            if (worker != null) {
                worker.cancel();
            }
        } else {
            // discardTask removes the temp file, tells listeners onStop, drops both map entries
            // and deletes the row; the lines after it remove the final file and delete the row
            // again.
            discardTask(dlTask);
            // Built from the current dir, the same path as filePath.
            File file = new File(dlTask.getDir() + File.separator + dlTask.getFileName());

            if (file.exists()) {
                file.delete();
            }
            db.deleteTask(dlTask);
        }
    }

    /**
     * Package-private, so classes in this package can store progress without the listener calls
     * the other callbacks make.
     */
    final void updateTask(final DownloadTask task) {
        db.updateTask(task);
    }

    /**
     * Listeners hear onFailure first, and the row is then updated with whatever state the task
     * holds.
     */
    public final void onTaskError(final DownloadTask task, final String reason) {
        if (listeners.containsKey(task)) {
            for (final DownloadCallback listener : listeners.get(task)) {
                listener.onFailure(reason);
            }
        }
        this.db.updateTask(task);
    }

    public final void discardTask(final DownloadTask task) {
        // Uses the tempFilePath last set by setDir, e.g. "/d/a.apk.tmp".
        File file = new File(task.tempFilePath);
        if (file.exists()) {
            file.delete();
        }
        if (listeners.containsKey(task)) {
            for (final DownloadCallback listener : listeners.get(task)) {
                listener.onStop();
            }
        }
        runningTasks.remove(task);
        listeners.remove(task);
        this.db.deleteTask(task);
    }

    /**
     * Keeps the temp file and updates the row instead of deleting it. Listeners are told the task
     * stopped.
     */
    public final void removeTask(final DownloadTask task) {
        if (listeners.containsKey(task)) {
            for (final DownloadCallback listener : listeners.get(task)) {
                listener.onStop();
            }
        }
        runningTasks.remove(task);
        listeners.remove(task);
        this.db.updateTask(task);
    }

    public final CopyOnWriteArraySet<DownloadCallback> getListeners(final DownloadTask task) {
        // A fresh empty set is returned when nothing is registered, and it is not stored, so
        // adding to it registers nothing; addListener does that.
        return listeners.get(task) != null ? listeners.get(task) : new CopyOnWriteArraySet<DownloadCallback>();
    }
}
