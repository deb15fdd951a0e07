/*
 * Deletes the APK file if it still exists, then removes the row at the position captured at bind
 * time and invalidates the list. The row is removed even when the file was already gone.
 */
package com.veltafen.sklr.adapter;

import android.content.DialogInterface;

import java.io.File;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final ApkDeleteListener owner;

	ConfirmDeleteListener(ApkDeleteListener owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		File f = new File(owner.appInfo.apkPath);
		if (f.exists()) {
			f.delete();
		}
		owner.adapter.items.remove(owner.position);
		owner.adapter.notifyDataSetInvalidated();
	}
}
