package com.veltafen.sklr.util;

import android.content.Context;

/** 应用程序异常处理类，将异常交给原有的默认处理器 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static volatile CrashHandler instance;
	private final static Object instanceLock = new Object();

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new CrashHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Call once and before any crash. The previous default handler is captured before this one is
	 * installed; a second call would capture this instance itself.
	 */
	public final void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// Every uncaught exception is passed unchanged to the handler saved by init().
		defaultHandler.uncaughtException(thread, ex);
	}
}
