/*
 * Holds the state of one download: its source url, where it is saved, its progress counters and
 * the DownloadState that DownloadManager reads and sets. setDir builds filePath and tempFilePath
 * from the dir and the file name. equals and hashCode use only the url, which is how the manager's
 * maps find a task.
 */
package com.veltafen.sklr.download;

import java.io.File;

/**
 * Download Task.
 */
public final class DownloadTask {
    /**
     * Fields other than url can change after construction; the two paths follow setDir. Only url
     * takes part in equals and hashCode.
     */
    private String url;
    private String dir;
    private String fileName;
    private String title;
    /**
     * Kept apart from dir and not used in either built path.
     */
    private String saveDir;
    private long finishedSize;
    private long totalSize;
    private int percent;
    /**
     * Volatile, so a state written on one thread, such as PAUSE from pauseTask, is seen by reads
     * on other threads.
     */
    private volatile DownloadState state;
    private int retryCount;
    private long lastUpdateTime;
    /**
     * Public and directly assignable, which bypasses setDir; a later setDir overwrites such a
     * value.
     */
    public String tempFilePath;
    public String filePath;

    public DownloadTask(final String newUrl, final String newDir, final String newFileName, final String newTitle, final String newSaveDir) {
        url = newUrl;
        fileName = newFileName;
        title = newTitle;
        saveDir = newSaveDir;
        // fileName must already be assigned here, because setDir reads it to build both paths.
        setDir(newDir);
    }

    public final String getSaveDir() {
        return saveDir;
    }

    public final void setPercent(int percent) {
        this.percent = percent;
    }

    public final void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public final void setState(DownloadState state) {
        this.state = state;
    }

    /**
     * A null dir becomes the text "null" in the concatenation, e.g. "null/a.apk"; DownloadManager
     * replaces null dirs through this method, so the paths are rebuilt.
     */
    public final void setDir(String dir) {
        this.dir = dir;
        // Both paths follow the dir, e.g. dir "/d" and fileName "a.apk" give "/d/a.apk" and
        // "/d/a.apk.tmp".
        filePath = dir + File.separator + fileName;
        tempFilePath = filePath + ".tmp";
    }

    public final String getTitle() {
        return title;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public final String getUrl() {
        return url;
    }

    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getDir() {
        return dir;
    }

    public final long getFinishedSize() {
        return finishedSize;
    }

    public final long getTotalSize() {
        return totalSize;
    }

    public final int getPercent() {
        return percent;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DownloadTask other = (DownloadTask) obj;
        // Two tasks with null urls are equal, and no other field is compared, so tasks with
        // different dirs or names for one url are the same key.
        if (url == null) {
            if (other.url != null) {
                return false;
            }
        } else if (!url.equals(other.url)) {
            return false;
        }
        return true;
    }

    public final DownloadState getState() {
        return state;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a single field this is 31 plus the url's hash, or exactly 31 for a null url, which
        // keeps it consistent with equals.
        result = prime * result + (url == null ? 0 : url.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // Leaves out dir, saveDir, both paths, retryCount and lastUpdateTime.
        return "DownloadTask [url=" + url + ", finishedSize=" + finishedSize + ", totalSize=" + totalSize + ", dlPercent=" + percent + ", downloadState=" + state + ", fileName=" + fileName + ", title=" + title + "]";
    }
}
