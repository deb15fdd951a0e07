/*
 * Acts as the download callback for an update file. Only onFinish does anything: it installs the
 * downloaded file through ApkInstaller if the file exists and its package name and set of signing
 * certificates match the running app. Every other event is ignored.
 */
package com.veltafen.sklr.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.veltafen.app.utils.ApkInstaller;
import com.veltafen.sklr.download.DownloadCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

final class UpdateDownloadListener implements DownloadCallback {
    final AppUpdater owner;

    UpdateDownloadListener(AppUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void onStart() {}

    @Override
    public final void onProgress(long finished, long total, long progress) {}

    @Override
    public final void onFinish(String localPath) {
        File file = new File(localPath);
        if (file.exists() && hasMatchingSignature(localPath)) {
            ApkInstaller.install(owner.context, localPath);
        }
    }

    private boolean hasMatchingSignature(String localPath) {
        PackageManager pm = owner.context.getPackageManager();
        String packageName = owner.context.getPackageName();
        // Reads the downloaded archive's package info together with its signatures; a file that
        // cannot be parsed gives null.
        PackageInfo archive = pm.getPackageArchiveInfo(localPath,
                PackageManager.GET_SIGNATURES);
        // Rejects an unparseable file, a different package name, or an archive with no signatures.
        if (archive == null || !packageName.equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Compares the signatures as sets, so order does not matter but every signer must
            // appear on both sides. For example, installed {A} against archive {A, B} gives false.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the running package cannot be looked up, the file is not installed.
            return false;
        }
    }

    @Override
    public final void onPause() {}

    @Override
    public final void onFailure(String msg) {}

    @Override
    public final void onStop() {}

}
