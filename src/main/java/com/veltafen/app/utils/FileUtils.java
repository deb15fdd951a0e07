package com.veltafen.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import java.io.File;
import java.util.Random;

/**
 * 功能：文件相关功能
 * 
 */
public final class FileUtils {
	/**
	 * Shared by all calls and seeded from uptime, so the numbered names tried differ between runs.
	 */
	private static final Random random = new Random(SystemClock.uptimeMillis());

	/**
	 * 功能：取得文件名
	 * @param path 包括路径
	 * @return 文件名
	 */
	public static String getFileName(String path) {
		// With no slash, lastIndexOf gives -1, so the whole path is returned.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * 功能：验证给定的文件是否为有效的apk
	 * 
	 * @param context
	 * @param apkPath
	 * @return true有效，false无效
	 */
	public static boolean isValidApk(Context context, String apkPath) {
		File file = new File(apkPath);
		// Valid only if the file exists and the package manager can parse it as a package archive.
		if (file.exists() && context.getPackageManager().
			getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES) != null) {
			return true;
		}
		return false;
	}
	
	/** 功能：判断path是否存在，如果存在在后面加上序号
	 * @param path
	 * @return
	 */
	public static String makeUniquePath(String path) {
		boolean exists = new File(path).exists();
		if (!exists) {
			return path;
		}
		// The suffix starts after the last dot of the file name; a name with no dot has none.
		int dot = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
		String pathPrefix = path.substring(0, dot) + "-";
		String suffix = path.substring(Math.min(dot + 1, path.length()));
		if (dot == path.length()) {
			suffix = null;
		}

		int count = 1;
		// Nine tries per decade, 81 in all; the first nine are -1 to -9 because nextInt(1) is
		// always 0.
		for (int i = 1; i < 1000000000; i *= 10) {
			for (int j = 0; j < 9; j++) {
				path = pathPrefix + count + (suffix == null ? "" : "." + suffix);
				exists = new File(path).exists();
				if (!exists) {
					return path;
				}
				// The step grows with the decade, e.g. i=10 adds 1 to 10.
				count = count + random.nextInt(i) + 1;
			}
		}
		return path;
	}
}
