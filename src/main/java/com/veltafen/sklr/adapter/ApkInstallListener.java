/*
 * Handles the install button of an APK row. If the file exists, it is handed to ApkInstaller. If
 * the file is gone, a toast is shown, the row at the position captured when the row was bound is
 * dropped, and the list is invalidated.
 */
package com.veltafen.sklr.adapter;

import android.view.View;
import android.widget.Toast;

import com.veltafen.app.utils.ApkInstaller;
import com.veltafen.sklr.model.AppItem;

import java.io.File;

final class ApkInstallListener implements View.OnClickListener {
	final ApkListAdapter adapter;
	final AppItem appInfo;
	final int position;

	ApkInstallListener(ApkListAdapter apkAdapter, AppItem appInfo, int position) {
		adapter = apkAdapter;
		this.appInfo = appInfo;
		this.position = position;
	}

	public final void onClick(View v) {
		File file = new File(appInfo.apkPath);
		if (file.exists()) {
			ApkInstaller.install(adapter.context, appInfo.apkPath);
		} else {
			Toast.makeText(adapter.context, "该文件不存在", Toast.LENGTH_SHORT).show();
			adapter.items.remove(position);
			adapter.notifyDataSetInvalidated();
		}
	}
}
