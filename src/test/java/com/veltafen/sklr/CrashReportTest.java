/*
 * Tests crash reporting. The handler installed by app screens turns an uncaught exception on any
 * thread into a CrashReportActivity start carrying the stack trace as "crashMsg". That screen
 * shows the trace and posts it with package details to a local SiteServer, whose received forms
 * are read back from site.reports. Each test gets a fresh server, and tearDown stops it and clears
 * the default handler so no handler reaches another test's threads.
 */
package com.veltafen.sklr;

import static com.veltafen.sklr.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.CrashReportActivity;
import com.veltafen.sklr.test.TestActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Started before each test and stopped after it.
	 */
	private SiteServer site;

	@Before
	public void setUp() throws Exception {
		site = new SiteServer();
	}

	@After
	public void tearDown() {
		site.stop();
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private Activity openReport(String msg) {
		return Robolectric.buildActivity(CrashReportActivity.class,
				new Intent(app, CrashReportActivity.class).putExtra("crashMsg", msg)).setup().get();
	}

	@Test
	public void crashOpensTheReportWhichIsSent() throws Exception {
		final List<Throwable> forwarded = new ArrayList<Throwable>();
		// Installed before the app starts, so it is the handler the app's own one forwards to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				forwarded.add(e);
			}
		});
		AppStart.start();
		// a second screen installs the handler again
		Robolectric.buildActivity(TestActivity.class).setup();
		Thread crashing = new Thread() {
			@Override
			public void run() {
				throw new IllegalStateException("boom in a worker");
			}
		};
		crashing.start();
		// Joined so the handlers have run before the checks below.
		crashing.join();
		// Exactly one forward, though two screens installed the handler, so the exception is
		// passed on once.
		assertEquals(1, forwarded.size());
		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
		String trace = report.getStringExtra("crashMsg");
		// The trace starts with the exception's class and message.
		assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom in a worker"));

		Activity screen = Robolectric.buildActivity(CrashReportActivity.class, report).setup().get();
		assertEquals(trace, ((TextView) screen.findViewById(R.id.tvCrash_crash_report)).getText().toString());
		screen.findViewById(R.id.btnSend_crash_report).performClick();
		// Sending finishes off the main thread, so the success toast is polled for.
		waitFor(() -> "发送成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> form = site.reports.get(0);
		assertEquals("crashReport", form.get("action"));
		assertEquals(trace, form.get("crashMsg"));
		assertEquals(app.getPackageName(), form.get("packageName"));
		// appInfo joins the package name and version 1 in a fixed format.
		assertEquals("Package:" + app.getPackageName() + ",Version:1", form.get("appInfo"));
	}

	@Test
	public void sendFailsWhenTheSiteIsDown() throws Exception {
		// The server is stopped before sending, so the post fails and the toast carries the
		// failure prefix.
		site.stop();
		openReport("trace").findViewById(R.id.btnSend_crash_report).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("发送失败:"));
	}

	@Test
	public void withoutNetworkNothingIsSentAndCancelOrBackClose() throws Exception {
		// No active network, so the screen refuses to send and no form reaches the server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Activity screen = openReport("trace");
		screen.findViewById(R.id.btnSend_crash_report).performClick();
		assertEquals(app.getString(R.string.not_yet_connect_inet), ShadowToast.getTextOfLatestToast());
		assertTrue(site.reports.isEmpty());
		screen.findViewById(R.id.btnCancel_crash_report).performClick();
		assertTrue(screen.isFinishing());
		Activity other = openReport("trace");
		other.findViewById(R.id.btnBack_comm_title_back).performClick();
		assertTrue(other.isFinishing());
	}
}
