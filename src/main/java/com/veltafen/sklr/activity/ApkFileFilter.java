/*
 * Accepts a directory entry only when its name ends in ".apk" (case-sensitive) and
 * FileUtils.isValidApk, given the scan task's activity as context, accepts its absolute path.
 */
package com.veltafen.sklr.activity;

import com.veltafen.app.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;

final class ApkFileFilter implements FileFilter {

    final InstalledApkScanTask task;

    ApkFileFilter(InstalledApkScanTask installedapkscantask)
    {
        super();
        task = installedapkscantask;
    }

    public final boolean accept(File file)
    {
        return file.getName().endsWith(".apk") && FileUtils.isValidApk(task.owner, file.getAbsolutePath());
    }
}
