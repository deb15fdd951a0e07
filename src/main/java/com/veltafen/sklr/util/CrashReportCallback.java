/*
 * Receives the outcome of a crash report upload and its message text.
 */
package com.veltafen.sklr.util;

public interface CrashReportCallback {
	/** 发送结果回调函数 */
	public abstract void onResult(boolean success, String message);
}
