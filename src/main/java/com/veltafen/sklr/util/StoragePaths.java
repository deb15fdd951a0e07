/*
 * Picks a root directory once: external storage when it is mounted, otherwise the app's internal
 * files directory. It derives download, image and logo paths under that root. On first use it
 * creates both directories and writes the launcher icon to the logo path as a PNG.
 */
package com.veltafen.sklr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.veltafen.bqjh.guide.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class StoragePaths {
	/** 该应用所需要用到的所有根目录 */
	public final String rootDir;
	/** 下载程序储存路径 */
	public final String downloadDir;
	public final String imageDir;

	public final String logoPath;

	private static volatile StoragePaths instance;
	private final static boolean[] instanceLock = new boolean[] {};

	private StoragePaths(final Context context) {
		boolean hasSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		rootDir = hasSDCard ? Environment.getExternalStorageDirectory()
				+ "/gamesite/shenqi" : context.getFilesDir() + File.separator
				+ context.getString(R.string.app_data_base_name);

		downloadDir = rootDir + "/download/apk";
		imageDir = rootDir + "/img";

		// For package a.b the logo lands at rootDir + "/img/logo-a.b.png", inside imageDir.
		logoPath = rootDir + "/img" + "/logo-" + context.getPackageName()
				+ ".png";

		// 确保下载安装文件目录存在
		System.out.println("filePath:" + this.downloadDir);
		File fileDir = new File(downloadDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		File imgDir = new File(imageDir);
		if (!imgDir.exists()) {
			imgDir.mkdirs();
		}

		// 确保应用的logo存在
		File logoFile = new File(logoPath);
		// Skipped when the file exists, so a changed icon is not rewritten.
		if (!logoFile.exists()) {

			try {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.ic_launcher);
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				FileOutputStream fos = new FileOutputStream(logoPath);
				// PNG is lossless, so the quality argument 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	public static StoragePaths getInstance(Context context) {
		// Only the first call's context picks the paths.
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new StoragePaths(context);
				}
			}
		}
		return instance;
	}
}
