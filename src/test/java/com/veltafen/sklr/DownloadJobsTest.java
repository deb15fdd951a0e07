package com.veltafen.sklr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.DownloadMgrActivity;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	ApkServer server;
	MainActivity main;

	@Before
	public void start() throws Exception {
		// each test is a fresh process: the app's singletons start over
		ReflectionHelpers.setStaticField(com.veltafen.sklr.download.DownloadManager.class, "instance", null);
		ReflectionHelpers.setStaticField(StoragePaths.class, "instance", null);
		server = new ApkServer(300000);
		main = AppStart.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	interface Check {
		boolean done() throws Exception;
	}

	static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!check.done()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The page's link to an apk: the dialog, then save; returns the dialog. */
	AlertDialog clickApkLink(String url) throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		WebView web = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		waitFor(new Check() {
			public boolean done() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d != before && d.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static Intent installerAsked() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Check() {
			public boolean done() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	@Test
	public void pageLinkDownloadsAndAsksToInstall() throws Exception {
		AlertDialog dialog = clickApkLink(server.url("game.apk"));
		assertEquals(main.getString(R.string.download_file), shadowOf(dialog).getTitle().toString());
		assertEquals("game.apk    300 kB", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = installerAsked();
		assertEquals(main.getString(R.string.begin_download), ShadowToast.getTextOfLatestToast());
		File apk = new File(StoragePaths.getInstance(main).downloadDir, "game.apk");
		assertTrue(Arrays.equals(server.body, Files.readAllBytes(apk.toPath())));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		View shown = n.contentView.apply(main, new FrameLayout(main));
		assertEquals("下载完成", ((TextView) shown.findViewById(R.id.notify_state)).getText().toString());
		assertEquals("game.apk", ((TextView) shown.findViewById(R.id.notify_text)).getText().toString());
	}

	/** Saves the page's link and waits until half its bytes are in. */
	void startGated(String name) throws Exception {
		clickApkLink(server.url(name)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final File tmp = new File(StoragePaths.getInstance(main).downloadDir, name + ".tmp");
		waitFor(new Check() {
			public boolean done() {
				return tmp.length() == server.body.length / 2;
			}
		});
	}

	/** Opens the download manager the way the user does: a button of the browser's bar, or menu cell 6. */
	DownloadMgrActivity openManager(boolean fromMenu) throws Exception {
		if (fromMenu) {
			main.findViewById(R.id.imgbtnSettings_fragment_center_content).performClick();
			GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.gridMenu_menu_gridview);
			grid.performItemClick(null, 6, 6);
		} else {
			main.findViewById(R.id.imgbtnDownload_fragment_center_content).performClick();
		}
		Intent next = AppStart.waitForStarted(main, 5000);
		assertEquals(DownloadMgrActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DownloadMgrActivity.class, next).setup().get();
	}

	/** The row of the list that shows name, once its text has the wanted part. */
	static View row(final ListView list, final String name, final String text) throws Exception {
		final View[] found = new View[1];
		waitFor(new Check() {
			public boolean done() {
				list.measure(0, 0);
				list.layout(0, 0, 480, 800);
				for (int i = 0; i < list.getChildCount(); i++) {
					View r = list.getChildAt(i);
					if (texts(r).contains(name) && texts(r).contains(text)) {
						found[0] = r;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		String all = "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all += texts(((ViewGroup) v).getChildAt(i));
			}
		}
		return all;
	}

	@Test
	public void managerPausesResumesAndCancels() throws Exception {
		server.gate = new CountDownLatch(1);
		startGated("game.apk");
		startGated("other.apk");
		CountDownLatch gate = server.gate;
		server.gate = null;

		DownloadMgrActivity mgr = openManager(false);
		ListView tasks = (ListView) mgr.findViewById(R.id.lvTask_vp_downtask);
		row(tasks, "game.apk", "50%|暂停").findViewById(R.id.tvActionPause_item_downtask).performClick();
		row(tasks, "other.apk", "50%").findViewById(R.id.tvActionCancel_item_downtask).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		gate.countDown();
		row(tasks, "game.apk", "50%|继续");
		final File other = new File(StoragePaths.getInstance(main).downloadDir, "other.apk.tmp");
		waitFor(new Check() {
			public boolean done() {
				return !other.exists();
			}
		});
		mgr.findViewById(R.id.btnBack_comm_title_back).performClick();
		assertTrue(mgr.isFinishing());

		mgr = openManager(true);
		final ListView again = (ListView) mgr.findViewById(R.id.lvTask_vp_downtask);
		assertEquals(1, again.getAdapter().getCount());
		row(again, "game.apk", "50%|继续").findViewById(R.id.tvActionPause_item_downtask).performClick();
		File apk = new File(StoragePaths.getInstance(main).downloadDir, "game.apk");
		assertEquals(apk.getPath(), installerAsked().getData().getPath());
		assertEquals(Arrays.asList("bytes=150000-"), server.ranges);
		assertTrue(Arrays.equals(server.body, Files.readAllBytes(apk.toPath())));
		waitFor(new Check() {
			public boolean done() {
				return again.getAdapter().getCount() == 0;
			}
		});
	}
}
