/*
 * Completion listener for a download started from the browser. When the task finishes, it renames
 * the saved file to drop its last extension and, if the renamed file exists, installs it through
 * ApkInstaller. All other download events are ignored.
 */
package com.veltafen.sklr.browser;

import com.veltafen.app.utils.ApkInstaller;
import com.veltafen.sklr.download.DownloadCallback;

import java.io.File;

final class DownloadListener implements DownloadCallback {
    final DownloadClickListener clickListener;

    DownloadListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onStart() {}

    @Override
    public final void onProgress(long downloaded, long fileSize, long speed) {}

    @Override
    public final void onFinish(String savePath) {
        // drop the temporary suffix and install the file
        File tmpFile = new File(savePath);
        // Cuts at the last dot, so name.apk.part becomes name.apk; a path with no dot makes
        // lastIndexOf return -1 and substring throw.
        String path = savePath.substring(0, savePath.lastIndexOf("."));
        File newFile = new File(path);
        tmpFile.renameTo(newFile);
        // The result of renameTo is not checked; this existence test keeps the installer from
        // running on a missing file.
        if (newFile.exists()) {
            ApkInstaller.install(clickListener.downloadThread.owner.context, path);
        }
    }

    @Override
    public final void onPause() {}

    @Override
    public final void onFailure(String type) {}

    @Override
    public final void onStop() {}

}
