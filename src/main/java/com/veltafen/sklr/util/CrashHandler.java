package com.veltafen.sklr.util;

import android.content.Context;
import android.content.Intent;

import com.veltafen.sklr.activity.CrashReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/** 应用程序异常处理类，打开崩溃报告界面，再将异常交给原有的默认处理器 */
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
	 * Call before any crash. The previous default handler is captured before this one is
	 * installed; a later call keeps it instead of capturing this instance itself.
	 */
	public final void init(Context context) {
		this.context = context;
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			return;
		}
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// The stack trace is shown by CrashReportActivity, which can send it; the exception is then
		// passed unchanged to the handler saved by init().
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Intent intent = new Intent(context, CrashReportActivity.class);
		intent.putExtra("crashMsg", trace.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		defaultHandler.uncaughtException(thread, ex);
	}
}
