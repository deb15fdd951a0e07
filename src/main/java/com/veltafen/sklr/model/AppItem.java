package com.veltafen.sklr.model;

import android.graphics.drawable.Drawable;

/**
 * 应用实体对象
 * 
 */
public final class AppItem {
	/**
	 * Plain mutable holder with no checks; any field may stay at its default.
	 */
	public int versionCode;// 应用版本

	public boolean installed;// 应用是否已安装
	
	public Drawable icon;

	public String title;// 应用名称

	public long size;// 应用大小

	public String packageName;// 应用包名

	public String versionName;// 应用版本名称

	public String apkPath;// apk文件的完整路径
}
