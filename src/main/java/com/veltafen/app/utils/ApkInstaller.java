/*
 * Starts the system installer for an apk path through an ACTION_VIEW intent with the
 * package-archive MIME type. It checks whether an app is installed by asking PackageManager for
 * the package.
 */
package com.veltafen.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 功能：安装apk文件，查询应用是否已安装
 */
public final class ApkInstaller {

	/**
	 * 功能：请系统的安装程序安装本地apk文件
	 * @param context
	 * @param apkPath apk文件的完整路径
	 */
	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		// The context may be a plain application context, which needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 功能：判断应用是否已安装
	 * @param context
	 * @param packageName 应用包名
	 * @return true已安装
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			// Finding any package info means the app is installed; flags 0 asks for no extra data.
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// NameNotFoundException is the only answer treated as not installed.
			return false;
		}
	}
}
