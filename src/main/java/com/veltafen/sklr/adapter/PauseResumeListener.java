/*
 * Toggles a download on click. A task in the downloading state is paused, and a task in any other
 * state is started. The list is then invalidated so the button label and progress redraw. The
 * state is read at click time, not at bind time.
 */
package com.veltafen.sklr.adapter;

import android.view.View;

import com.veltafen.sklr.download.DownloadManager;
import com.veltafen.sklr.download.DownloadState;
import com.veltafen.sklr.download.DownloadTask;

final class PauseResumeListener implements View.OnClickListener {
	final DownloadTask task;
	final DownloadTaskAdapter adapter;

	PauseResumeListener(DownloadTaskAdapter adapter, DownloadTask task) {
		this.adapter = adapter;
		this.task = task;
	}

	public final void onClick(View v) {
		if (task.getState().equals(DownloadState.DOWNLOADING)) {
			DownloadManager.getInstance(adapter.context).pauseTask(task);
			adapter.notifyDataSetInvalidated();
		} else {
			DownloadManager.getInstance(adapter.context).startTask(task);
			adapter.notifyDataSetInvalidated();
		}
	}
}
