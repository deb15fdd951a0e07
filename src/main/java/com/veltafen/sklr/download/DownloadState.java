/*
 * DownloadDbHelper turns stored names back into constants with valueOf, so the case matters, as in
 * Stop.
 */
package com.veltafen.sklr.download;

/**
 * States of a download task. The name is stored in download.db, so constants keep their names.
 */
public enum DownloadState {
    INITIALIZE, DOWNLOADING, PAUSE, FAILED, FINISHED, Stop
}
