/*
 * Maps the three share outcomes onto empty messages for activity.updateHandler and reads none of
 * the platform, action, result or error arguments.
 */
package com.veltafen.sklr.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 分享结果监听：结果由分享线程送到UpdateHandler，在主线程提示用户（0 成功，1 失败，2 取消）
 */
final class ShareResultListener implements PlatformActionListener {
	final MainActivity activity;

	ShareResultListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		activity.updateHandler.sendEmptyMessage(0);
	}

	@Override
	public final void onError(Platform platform, int action, Throwable t) {
		// The Throwable is not passed on, so the handler only knows that the share failed.
		activity.updateHandler.sendEmptyMessage(1);
	}

	@Override
	public final void onCancel(Platform platform, int action) {
		activity.updateHandler.sendEmptyMessage(2);
	}
}
