package com.veltafen.sklr.download;

/**
 * Events of one download task, sent by DownloadWorker through DownloadManager. They arrive on the
 * worker thread, or on the thread that cancels or discards the task.
 */
public interface DownloadCallback {
    /** The transfer starts. */
    void onStart();

    /** finished of total bytes are saved; timestamp is the time in ms of this report. */
    void onProgress(long finished, long total, long timestamp);

    /** All bytes are saved in savePath, the task's temporary file. */
    void onFinish(String savePath);

    /** The transfer stopped on a pause request. */
    void onPause();

    /** The transfer failed; reason tells why. */
    void onFailure(String reason);

    /** The task was cancelled or discarded. */
    void onStop();
}
