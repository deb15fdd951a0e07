/*
 * When the timer fires, posts a message with what 10 and the url as obj to the main activity's
 * updateHandler. The message is handled on the handler's thread, not the timer thread.
 */
package com.veltafen.sklr.activity;

import java.util.TimerTask;

/** 定时把 url 作为消息发送给主界面的 Handler */ 
final class MessageSendTask extends TimerTask {
	final MainActivity activity;
	final String url;

	MessageSendTask(MainActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void run() {
		activity.updateHandler.obtainMessage(
				10, url).sendToTarget();
	}
}
