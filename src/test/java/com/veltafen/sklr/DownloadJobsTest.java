/*
 * Drives the download feature end to end, starting from the main screen. A web page link to an apk
 * opens a confirm dialog. Saving it runs a transfer against the run's own ApkServer, and the tests
 * follow the result into the manager screen, the downloaded-apk tab, the status-bar notifications
 * and the installer intent. Before each test, DownloadRun resets the app singletons and starts a
 * fresh 300000-byte server. Gated tests keep the server's latch closed so transfers stop halfway,
 * and the manager's pause, resume and cancel act on live tasks before the latch is opened.
 */
package com.veltafen.sklr;

import static com.veltafen.sklr.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.DownloadMgrActivity;
import com.veltafen.sklr.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** The download jobs, each run from the app's start as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest extends DownloadRun {

	@Test
	public void pageLinkDownloadsAndAsksToInstall() throws Exception {
		// clickApkLink has already checked that the web view client took the link itself and
		// waited for a newly shown dialog.
		AlertDialog dialog = clickApkLink(server.url("game.apk"));
		assertEquals(main.getString(R.string.download_file), shadowOf(dialog).getTitle().toString());
		// The message is the file name followed by its size; the server's 300000-byte body shows
		// as 300 kB.
		assertEquals("game.apk    300 kB", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The transfer runs off the main thread, so nextStarted polls until the install intent is
		// queued, which happens only once the file is complete.
		Intent install = nextStarted();
		assertEquals(main.getString(R.string.begin_download), ShadowToast.getTextOfLatestToast());
		File apk = new File(StoragePaths.getInstance(main).downloadDir, "game.apk");
		// A byte-for-byte comparison proves the whole body arrived, not just a file with the right
		// name.
		assertTrue(Arrays.equals(server.body, Files.readAllBytes(apk.toPath())));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		// The notification whose title is the file name carries the finished state text.
		assertEquals("下载完成", notified("game.apk"));
	}

	@Test
	public void managerPausesResumesAndCancels() throws Exception {
		// The latch must be set before the first start: the server holds each response at its
		// halfway point until the latch is counted down, and both transfers wait on this one
		// latch.
		server.gate = new CountDownLatch(1);
		startGated("game.apk");
		startGated("other.apk");
		// The latch is kept locally and the server's copy is cleared, so the later resume request
		// is served without being held.
		CountDownLatch gate = server.gate;
		server.gate = null;
		// startGated already waited until half the temp file was written, so the notification
		// reads 50%.
		assertEquals("50%", notified("game.apk"));

		DownloadMgrActivity mgr = openManager(false);
		ListView tasks = (ListView) mgr.findViewById(R.id.lvTask_vp_downtask);
		// row waits until the row's joined texts contain both the percentage and the pause label,
		// in that order.
		row(tasks, "game.apk", "50%|暂停").findViewById(R.id.tvActionPause_item_downtask).performClick();
		// Cancel does not act at once; it opens a confirmation dialog that is answered below.
		row(tasks, "other.apk", "50%").findViewById(R.id.tvActionCancel_item_downtask).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the confirmation's work and any posted list updates finish
		// before the held transfers are let go.
		shadowOf(Looper.getMainLooper()).idle();
		// The held responses are released only once pause and cancel are in place. The paused task
		// must then stay at 50% with its continue label, and the cancelled task's partial file
		// must disappear.
		gate.countDown();
		row(tasks, "game.apk", "50%|继续");
		waitFor(() -> "暂停".equals(notified("game.apk")));
		// A partial download lives under its name plus .tmp in the download dir.
		final File other = new File(StoragePaths.getInstance(main).downloadDir, "other.apk.tmp");
		waitFor(() -> !other.exists());
		mgr.findViewById(R.id.btnBack_comm_title_back).performClick();
		assertTrue(mgr.isFinishing());

		// Reopening through menu cell 6 covers the second entry point. Only the paused task is
		// still listed, because cancel removed the other one.
		mgr = openManager(true);
		final ListView again = (ListView) mgr.findViewById(R.id.lvTask_vp_downtask);
		assertEquals(1, again.getAdapter().getCount());
		row(again, "game.apk", "50%|继续").findViewById(R.id.tvActionPause_item_downtask).performClick();
		File apk = new File(StoragePaths.getInstance(main).downloadDir, "game.apk");
		// Resuming finishes the file and launches the installer for the final name, not the .tmp
		// one.
		assertEquals(apk.getPath(), nextStarted().getData().getPath());
		// A single ranged request starting at byte 150000 (half of 300000) shows that the resume
		// continued from the partial file instead of starting over.
		assertEquals(Arrays.asList("bytes=150000-"), server.ranges);
		assertTrue(Arrays.equals(server.body, Files.readAllBytes(apk.toPath())));
		// A finished task drops out of the task list, so the adapter empties.
		waitFor(() -> again.getAdapter().getCount() == 0);
	}

	@Test
	public void downloadedTabOpensInstallsAndDeletes() throws Exception {
		// Package a is installed with a launcher entry; b exists only as an archive in the
		// download dir.
		install("com.example.a");
		apkFile("a.apk", "com.example.a", "Game A");
		File b = apkFile("b.apk", "com.example.b", "Game B");
		ListView list = openDownloadedTab();
		// apkFile writes 2000 bytes, so both rows show that size, formatted as the app would
		// format it for this context.
		String size = Formatter.formatFileSize(main, 2000);
		View rowA = row(list, "Game A|" + size, "");
		View rowB = row(list, "Game B|" + size, "");
		// Open is shown only for the installed package. The other row uses INVISIBLE, so it keeps
		// its slot in the layout.
		assertEquals(View.VISIBLE, rowA.findViewById(R.id.tvOpen_item_apk).getVisibility());
		assertEquals(View.INVISIBLE, rowB.findViewById(R.id.tvOpen_item_apk).getVisibility());

		rowA.findViewById(R.id.tvOpen_item_apk).performClick();
		// Open starts the launcher activity that install registered for the package.
		assertEquals("com.example.a", nextStarted().getComponent().getPackageName());
		rowB.findViewById(R.id.tvInstall_item_apk).performClick();
		Intent install = nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(b.getPath(), install.getData().getPath());

		// Delete asks first. Only after confirming and running the looper is the file gone,
		// leaving just row A.
		rowB.findViewById(R.id.tvDel_item_apk).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(b.exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void packageChangesUpdateTheInstalledState() throws Exception {
		apkFile("b.apk", "com.example.b", "Game B");
		ListView list = openDownloadedTab();
		View open = row(list, "Game B", "").findViewById(R.id.tvOpen_item_apk);
		assertEquals(View.INVISIBLE, open.getVisibility());

		// Installing in the package manager alone changes nothing on screen; the list updates when
		// the package broadcast arrives.
		install("com.example.b");
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.b")));
		shadowOf(Looper.getMainLooper()).idle();
		// The row is looked up again after each broadcast, because a ListView can rebind or
		// replace its child views.
		open = row(list, "Game B", "").findViewById(R.id.tvOpen_item_apk);
		assertEquals(View.VISIBLE, open.getVisibility());

		shadowOf(main.getPackageManager()).removePackage("com.example.b");
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.b")));
		shadowOf(Looper.getMainLooper()).idle();
		open = row(list, "Game B", "").findViewById(R.id.tvOpen_item_apk);
		assertEquals(View.INVISIBLE, open.getVisibility());
	}

	@Test
	public void failedTransferIsMarkedFailed() throws Exception {
		AlertDialog dialog = clickApkLink(server.url("game.apk"));
		// The status is changed only after the dialog is up, so anything the dialog step fetched
		// has already succeeded, and only the transfer gets 404.
		server.status = 404;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Any toast will do here: the wait only needs the save attempt to have answered.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		DownloadMgrActivity mgr = openManager(false);
		ListView tasks = (ListView) mgr.findViewById(R.id.lvTask_vp_downtask);
		// A failed task shows the failed text together with the continue action.
		View failed = row(tasks, "game.apk", main.getString(R.string.download_failed) + "|继续");

		// resumed with the server gone
		server.stop();
		// The last toast is kept so the wait below ends only when the resume attempt shows a
		// different text.
		final String before = ShadowToast.getTextOfLatestToast();
		failed.findViewById(R.id.tvActionPause_item_downtask).performClick();
		waitFor(() -> !ShadowToast.getTextOfLatestToast().equals(before));
		// A resume that cannot reach the server leaves the task marked failed, still offering
		// continue.
		row(tasks, "game.apk", main.getString(R.string.download_failed) + "|继续");
	}
}
