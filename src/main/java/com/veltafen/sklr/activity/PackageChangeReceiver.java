/*
 * Reacts to system package install and removal broadcasts by updating the activity's download
 * history. The broadcast's data string has the form "package:<name>", and it is compared with each
 * history item's packageName prefixed the same way. A match sets or clears that item's installed
 * flag and refreshes histAdapter. Other actions are ignored.
 */
package com.veltafen.sklr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltafen.sklr.model.AppItem;

/**
 * 监听全局安装与卸载
 */
final class PackageChangeReceiver extends BroadcastReceiver {
	final DownloadMgrActivity activity;

	PackageChangeReceiver(DownloadMgrActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// 安装（卸载）完成广播，匹配下载历史中的应用
		String action = intent.getAction();
		System.out.println(">>>监听:" + action + "------------------");
		String data = intent.getDataString();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			System.out.println(">>> 安装" + data);
			// 更新下载历史, 匹配到的应用标记为已安装
			for (AppItem histItem : activity.histItems) {
				if (("package:" + histItem.packageName).equals(data)) {
					histItem.installed = true;
					activity.histAdapter.notifyDataSetChanged();
					// Stops at the first match, so any later history entry with the same package
					// keeps its old flag.
					break;
				}
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			System.out.println(">>> 卸载" + data);
			// 更新下载历史, 匹配到的应用标记为未安装
			for (AppItem histItem : activity.histItems) {
				if (("package:" + histItem.packageName).equals(data)) {
					histItem.installed = false;
					activity.histAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
