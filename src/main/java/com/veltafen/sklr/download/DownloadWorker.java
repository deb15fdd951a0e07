/*
 * Runs one download on a thread started by launch and reports to the listeners that
 * DownloadManager returns for the task. Other threads steer it only through the volatile paused
 * and cancelled flags, which the copy loop checks before writing each chunk. The loop also stops
 * once the manager's running-task map no longer maps the task to this worker. Progress is written
 * into the shared task object and saved through manager.updateTask, and every ending removes the
 * worker from that map before the manager or the listeners hear of it.
 */
package com.veltafen.sklr.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Moves the bytes of one task over HTTP into its temporary file on a thread of its own. A file
 * already partly saved is resumed with a Range request from its saved size.
 */
final class DownloadWorker implements Runnable {
    private final DownloadManager manager;
    private final DownloadTask task;
    private volatile boolean paused;
    private volatile boolean cancelled;

    DownloadWorker(final DownloadManager manager, final DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    final void launch() {
        new Thread(this, "download-" + task.getFileName()).start();
    }

    final void pause() {
        paused = true;
    }

    final void cancel() {
        cancelled = true;
    }

    /** false once the manager dropped or replaced this worker, e.g. after discardTask. */
    private boolean isCurrent() {
        return manager.getRunningTasks().get(task) == this;
    }

    @Override
    public final void run() {
        for (final DownloadCallback listener : manager.getListeners(task)) {
            listener.onStart();
        }
        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        try {
            File tmpFile = new File(task.tempFilePath);
            tmpFile.getParentFile().mkdirs();
            // This is the resume point: for example, a 307200-byte temporary file sends Range:
            // bytes=307200-.
            long start = tmpFile.exists() ? tmpFile.length() : 0;
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            // A 416 counts as done only when the saved size equals the stored total; any other 416
            // fails below as HTTP 416.
            if (code == 416 && start > 0 && start == task.getTotalSize()) {
                // the saved file already holds every byte
                finish();
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail("HTTP " + code);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // the server ignored the range: start over
                start = 0;
            }
            long length = conn.getContentLength();
            // For example, start 307200 and Content-Length 716800 give a total of 1024000. An
            // unknown length (-1) gives 0, so percent stays 0 and any end of stream counts as
            // complete.
            long total = length >= 0 ? start + length : 0;
            out = new RandomAccessFile(tmpFile, "rw");
            // Truncates the file to start: after a 200 this empties it, and after a 206 it keeps
            // the saved prefix.
            out.setLength(start);
            out.seek(start);
            task.setState(DownloadState.DOWNLOADING);
            task.setTotalSize(total);
            long finished = start;
            int lastPercent = -1;
            long lastReport = 0;
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // The flags are checked after a read, so on pause or cancel the chunk just read is
                // not written and finished still matches the file. A blocked read delays this
                // until data arrives or the 20 s read timeout passes.
                if (paused || cancelled || !isCurrent()) {
                    break;
                }
                out.write(buffer, 0, read);
                finished += read;
                task.setFinishedSize(finished);
                // For example, 512000 of 1024000 bytes gives 50.
                int percent = total > 0 ? (int) (finished * 100 / total) : 0;
                task.setPercent(percent);
                long now = System.currentTimeMillis();
                // Reports and saves at most once per percent step or once a second; lastReport 0
                // makes the first chunk report.
                if (percent != lastPercent || now - lastReport >= 1000) {
                    lastPercent = percent;
                    lastReport = now;
                    for (final DownloadCallback listener : manager.getListeners(task)) {
                        listener.onProgress(finished, total, now);
                    }
                    manager.updateTask(task);
                }
            }
            in.close();
            if (!isCurrent()) {
                // discarded or replaced while running: the manager has told the listeners
                return;
            }
            if (cancelled) {
                // the user confirmed the cancel: the task, its row and its bytes go
                task.setState(DownloadState.Stop);
                manager.discardTask(task);
            } else if (paused) {
                task.setState(DownloadState.PAUSE);
                manager.updateTask(task);
                manager.getRunningTasks().remove(task);
                for (final DownloadCallback listener : manager.getListeners(task)) {
                    listener.onPause();
                }
            } else if (total > 0 && finished < total) {
                fail("connection closed at " + finished + " of " + total + " bytes");
            } else {
                // Records the real size, which matters when the length was unknown and total was
                // 0.
                task.setTotalSize(finished);
                finish();
            }
        } catch (IOException e) {
            // Connect and read timeouts land here too; String.valueOf turns a null message into
            // the text null.
            fail(String.valueOf(e.getMessage()));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Does nothing for a worker that is no longer current. Otherwise it marks the task complete,
     * removes it from the running map and hands the temporary file to completeTask.
     */
    private void finish() {
        if (!isCurrent()) {
            return;
        }
        task.setFinishedSize(task.getTotalSize());
        task.setPercent(100);
        task.setState(DownloadState.FINISHED);
        manager.getRunningTasks().remove(task);
        manager.completeTask(task, task.tempFilePath);
    }

    /**
     * Uses the same guard as finish; each failure adds one to retryCount before onTaskError gets
     * the reason.
     */
    private void fail(final String reason) {
        if (!isCurrent()) {
            return;
        }
        task.setState(DownloadState.FAILED);
        task.setRetryCount(task.getRetryCount() + 1);
        manager.getRunningTasks().remove(task);
        manager.onTaskError(task, reason);
    }
}
