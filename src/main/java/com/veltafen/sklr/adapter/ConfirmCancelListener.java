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
		// The list may have shrunk since the row was bound, so the stored position is checked
		// first.
		if(owner.adapter.tasks.size() > owner.position) {
			owner.adapter.tasks.remove(owner.position);
			owner.adapter.notifyDataSetInvalidated();
		}
	}
}
