/*
 * Each time the timer fires, starts a new StatusCheckThread and hands it this task.
 */
package com.veltafen.sklr.activity;

import java.util.TimerTask;

/** 定时启动检查线程 */
final class StartupTask extends TimerTask {
	final MainActivity activity;

	StartupTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		new StatusCheckThread(this).start();
	}
}
