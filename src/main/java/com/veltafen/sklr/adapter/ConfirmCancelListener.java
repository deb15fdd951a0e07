package com.veltafen.sklr.adapter;

import android.content.DialogInterface;

import com.veltafen.sklr.download.DownloadManager;

final class ConfirmCancelListener implements DialogInterface.OnClickListener {
	final CancelDownloadListener owner;

	ConfirmCancelListener(CancelDownloadListener owner) {
		this.owner = owner;
	}

	/** 点击确定后，中断下载 */
	public void onClick(DialogInterface dialog, int which) {
		// The task is deleted from the manager even when its row is no longer in the list.
		DownloadManager.getInstance(owner.adapter.context)
			.deleteTask(owner.task);
		// The list may have changed since the row was bound, so the row is found by its task.
		if(owner.adapter.tasks.remove(owner.task)) {
			owner.adapter.notifyDataSetInvalidated();
		}
	}
}
