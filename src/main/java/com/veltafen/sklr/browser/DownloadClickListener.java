/*
 * Handles the save button of the download dialog. After recording an analytics event, it rejects
 * the request when the DownloadManager is at its task limit or already has a task for the same
 * URL. Otherwise it creates a DownloadTask with a unique file name in the download directory,
 * attaches state and completion listeners, and queues it. A toast tells the user which of the
 * three cases happened.
 */
package com.veltafen.sklr.browser;

import android.content.DialogInterface;
import android.widget.Toast;

import com.veltafen.app.utils.FileUtils;
import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.download.DownloadManager;
import com.veltafen.sklr.download.DownloadTask;
import com.veltafen.sklr.download.TaskStateCallback;
import com.veltafen.sklr.util.StoragePaths;

import java.io.File;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    final ApkDownloadThread downloadThread;
    final String fileName;

    DownloadClickListener(ApkDownloadThread downloadThread, String fileName) {
        this.downloadThread = downloadThread;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Recorded on every click, including the ones rejected below.
        com.baidu.mobstat.StatService.onEvent(downloadThread.owner.context, "down", "下载");
        // The limit check comes first, so at the limit even a duplicate URL gets the limit
        // message.
        if (DownloadManager.getInstance(downloadThread.owner.context).isMaxTasksReached()) {
            Toast.makeText(downloadThread.owner.context, "同时下载任务为:3", Toast.LENGTH_SHORT).show();
        } else if (DownloadManager.getInstance(downloadThread.owner.context).isTaskExists(downloadThread.url)) {
            Toast.makeText(downloadThread.owner.context, "该任务正在下载", Toast.LENGTH_SHORT).show();
        } else {
            // add new task
            final String downPath = StoragePaths.getInstance(downloadThread.owner.context).downloadDir;
            // makeUniquePath keeps an existing file of the same name from being overwritten; only
            // the file name part of the result is passed to the task, with the directory given
            // separately.
            String filePath = FileUtils.makeUniquePath(
                    StoragePaths.getInstance(downloadThread.owner.context).downloadDir + File.separator + fileName);
            DownloadTask task = new DownloadTask(downloadThread.url, downPath, FileUtils.getFileName(filePath),
                    fileName, null);
            // TaskStateCallback and DownloadListener are both attached before addTask, so they are
            // registered before the manager handles the task; DownloadListener installs the file
            // once it finishes.
            DownloadManager.getInstance(downloadThread.owner.context)
                    .addListener(task, new TaskStateCallback(downloadThread.owner.context, task));
            DownloadManager.getInstance(downloadThread.owner.context)
                    .addListener(task, new DownloadListener(this));
            DownloadManager.getInstance(downloadThread.owner.context).addTask(task);
            Toast.makeText(downloadThread.owner.context,
                    downloadThread.owner.context.getString(R.string.begin_download),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
