/*
 * Scans the download directory for APK archives off the UI thread and fills owner.histItems for
 * the download history list. onPreExecute, on the UI thread, shows the progress view, hides the
 * list and clears old items; doInBackground builds one AppItem per archive from PackageManager
 * data plus an installed check; onPostExecute hides the progress view, shows the list and either
 * refreshes histAdapter or shows a toast. The Integer result is 2 when archives were found and 0
 * when none were.
 */
package com.veltafen.sklr.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

import com.veltafen.app.utils.ApkInstaller;
import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.model.AppItem;
import com.veltafen.sklr.util.StoragePaths;

import java.io.File;

final class InstalledApkScanTask extends AsyncTask {

    final DownloadMgrActivity owner;

    InstalledApkScanTask(DownloadMgrActivity downloadmgractivity)
    {
        super();
        owner = downloadmgractivity;
    }

    protected final Object doInBackground(Object[] params)
    {
        StoragePaths path = StoragePaths.getInstance(owner);
        File downloadDir = new File(path.downloadDir);
        Integer integer;
        File[] apkFiles = downloadDir.listFiles(new ApkFileFilter(this));
        // listFiles returns null when the directory does not exist or cannot be read, and that
        // case takes the same path as an empty result.
        if(apkFiles != null && apkFiles.length > 0)
        {
            for(int i = 0; i < apkFiles.length; i++)
            {
                File apkFile = apkFiles[i];
                String apkPath = apkFile.getAbsolutePath();

                AppItem appitem = null;
                PackageManager packagemanager = owner.getPackageManager();
                PackageInfo packageinfo = packagemanager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if(packageinfo != null)
                {
                    appitem = new AppItem();
                    ApplicationInfo applicationinfo = packageinfo.applicationInfo;
                    // Pointing sourceDir and publicSourceDir at the archive lets
                    // getApplicationLabel and getApplicationIcon load resources from an APK that
                    // is not installed.
                    applicationinfo.sourceDir = apkPath;
                    applicationinfo.publicSourceDir = apkPath;
                    appitem.title = packagemanager.getApplicationLabel(applicationinfo).toString();

                    File file2 = new File(apkPath);
                    // The file was just listed, but if it is gone by now the size falls back to 0.
                    if(file2.exists())
                        appitem.size = file2.length();
                    else
                        appitem.size = 0L;
                    appitem.icon = packagemanager.getApplicationIcon(applicationinfo);
                    appitem.apkPath = apkPath;
                    appitem.packageName = applicationinfo.packageName;
                    appitem.versionCode = packageinfo.versionCode;
                    appitem.versionName = packageinfo.versionName;
                    appitem.installed = false;
                }

                // The installed flag set above is replaced here by ApkInstaller's check on the
                // archive's package name.
                appitem.installed = ApkInstaller.isInstalled(owner, appitem.packageName);
                owner.histItems.add(appitem);
                System.out.println(">>>install:" + appitem.installed);
            }
            integer = 2;
        } else
        {
            integer = 0;
        }
        return integer;
    }

    protected final void onPostExecute(Object obj)
    {
        Integer integer = (Integer)obj;
        super.onPostExecute(integer);
        owner.progressRoot.setVisibility(View.INVISIBLE);
        owner.histList.setVisibility(View.VISIBLE);
        switch(integer)
        {
            case 0:
                owner.showToast(owner.getString(R.string.not_yet_down_history));
                break;
            case 1:
                owner.showToast(owner.getString(R.string.load_apk_error));
                break;
            case 2:
                owner.histAdapter.notifyDataSetChanged();
                break;
        }
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
        owner.progressRoot.setVisibility(View.VISIBLE);
        owner.histList.setVisibility(View.INVISIBLE);
        // Clearing here, before the background scan starts, keeps a repeated scan from adding
        // duplicates of the previous run's items.
        owner.histItems.clear();
    }
}
