/*
 * Receives one download task's callbacks, writes the new state into that task at once, and then
 * posts the screen updates to the activity's UI thread through runOnUiThread. Progress refreshes
 * are throttled by the activity's lastRefreshTime and refreshIntervalMs. A finished task is
 * dropped from both the activity's taskItems and the DownloadManager task list.
 */
package com.veltafen.sklr.activity;

import com.veltafen.sklr.download.DownloadCallback;
import com.veltafen.sklr.download.DownloadManager;
import com.veltafen.sklr.download.DownloadState;
import com.veltafen.sklr.download.DownloadTask;

/**
 * 下载Task回调
 */
final class DownloadListener implements DownloadCallback {
	final DownloadMgrActivity activity;
	DownloadTask task;

	public DownloadListener(DownloadMgrActivity activity, DownloadTask task) {
		this.activity = activity;
		this.task = task;
	}

	/**
	 * 开始下载
	 */
	@Override
	public final void onStart() {
		task.setState(DownloadState.INITIALIZE);
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				activity.taskAdapter.notifyDataSetChanged();
				System.out.println(task.getFileName() + "开始下载");
			}
		});
	}

	/**
	 * 下载中
	 */
	@Override
	public final void onProgress(long finished, long length, long timestamp) {
		task.setState(DownloadState.DOWNLOADING);
		task.setFinishedSize(finished);
		task.setTotalSize(length);
		// The multiplication is done in long before the cast, so large sizes do not overflow; for
		// example 512 of 2048 bytes gives 51200 / 2048 = 25. A zero length yields 0 instead of
		// dividing by zero.
		int percent = (length != 0) ? (int) ((finished * 100) / length) : 0;
		task.setPercent(percent);
		task.setLastUpdateTime(timestamp);
		// 间隔时间缓冲更新 UI
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// lastRefreshTime is shared by every listener of the activity, so a refresh for one
				// task holds back refreshes for all tasks for 2000 ms.
				if ((System.currentTimeMillis() - activity.lastRefreshTime) > activity.refreshIntervalMs) {
					activity.taskAdapter.notifyDataSetChanged();
					// Logs only when the finished byte count is an exact multiple of 50.
					if (task.getFinishedSize() % 50 == 0) {
						System.out.println(task.getFileName() + "下载: "
								+ task.getPercent());
					}
					// The time is taken after the refresh, so the interval is counted from the end
					// of this refresh.
					activity.lastRefreshTime = System.currentTimeMillis();
				}
			}
		});
	}

	/**
	 * 下载完成
	 */
	@Override
	public final void onFinish(String savePath) {
		task.setState(DownloadState.FINISHED);
		task.setFinishedSize(task.getFinishedSize());
		// Forces 100 whatever the last progress callback computed.
		task.setPercent(100);
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// The item is removed before the adapter is notified, so the refreshed list no
				// longer shows the finished task.
				activity.taskItems.remove(task);
				activity.taskAdapter.notifyDataSetChanged();
				DownloadManager.getInstance(activity).getAllTasks()
						.remove(task);
			}
		});
	}

	/**
	 * 下载暂停
	 */
	@Override
	public final void onPause() {
		task.setState(DownloadState.PAUSE);
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				activity.taskAdapter.notifyDataSetChanged();
				System.out.println(task.getFileName() + "暂停下载");
			}
		});
	}

	/**
	 * 下载失败
	 */
	@Override
	public final void onFailure(final String reason) {
		task.setState(DownloadState.FAILED);
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				activity.taskAdapter.notifyDataSetChanged();
				// The failure reason from the engine is shown to the user as-is.
				activity.showToast(reason);
			}
		});
	}

	/**
	 * 下载停止
	 */
	@Override
	public final void onStop() {
		// A stopped task is recorded as PAUSE, the same as onPause, so the list cannot tell the
		// two apart.
		task.setState(DownloadState.PAUSE);
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				activity.taskAdapter.notifyDataSetChanged();
				System.out.println(task.getFileName() + "停止下载");
			}
		});
	}
}
