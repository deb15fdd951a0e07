/*
 * Confirms the update dialog: it logs an analytics event, then starts the update download only if
 * the download manager has a free slot and holds no task under the same key, else shows a toast.
 */
package com.veltafen.sklr.handler;

import android.content.DialogInterface;

import com.baidu.mobstat.StatService;
import com.veltafen.sklr.download.DownloadManager;
import com.veltafen.sklr.update.AppUpdater;

final class UpdateClickListener implements DialogInterface.OnClickListener {
	final UpdateHandler handler;

	UpdateClickListener(UpdateHandler updateHandler) {
		handler = updateHandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		StatService.onEvent(handler.activity, "update", "更新");
		// The full-queue check comes first, so it wins over a duplicate task.
		if (DownloadManager.getInstance(handler.activity).isMaxTasksReached()) {
			handler.activity.showToast("同时下载任务为:3");
		} else {
			if (DownloadManager.getInstance(handler.activity)
					.isTaskExists(
							AppUpdater.getInstance(handler.activity)
									.updateInfo.getIconUrl())) {
				 handler.activity.showToast("该任务正在下载");
			} else {
				AppUpdater.getInstance(handler.activity)
						.downloadUpdate();
			}
		}

	}
}
