/*
 * Checks the rules the download jobs rest on, both through the page link and directly on
 * DownloadManager and DownloadTask. The rules are: at most three running tasks, refusal of a url
 * already in the list, a new name when a finished url is fetched again, tasks surviving a new
 * manager instance, and which files the downloaded tab accepts. save drives the link dialog and
 * returns the toast it produced. stored finds a task by file name in the manager's list. Each test
 * starts from DownloadRun's fresh singletons and its own server.
 */
package com.veltafen.sklr;

import static com.veltafen.sklr.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.DownloadMgrActivity;
import com.veltafen.sklr.download.DownloadManager;
import com.veltafen.sklr.download.DownloadState;
import com.veltafen.sklr.download.DownloadTask;
import com.veltafen.sklr.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The rules the download jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest extends DownloadRun {

	/** Saves the page's link and returns the toast that answers. */
	String save(String name) throws Exception {
		// Toasts are counted rather than compared by text, because the answer can repeat the
		// previous toast's text.
		final int shown = ShadowToast.shownToastCount();
		clickApkLink(server.url(name)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Scans the manager's task list by file name, casting each element; returns null when no task
	 * has that name.
	 */
	DownloadTask stored(String name) {
		for (Object t : DownloadManager.getInstance(main).getAllTasks()) {
			if (((DownloadTask) t).getFileName().equals(name)) {
				return (DownloadTask) t;
			}
		}
		return null;
	}

	@Test
	public void atMostThreeRunningTasksAndNoUrlTwice() throws Exception {
		final String begin = main.getString(R.string.begin_download);
		// One latch holds all three gated transfers at their halfway point, so three tasks stay
		// running while the fourth is tried.
		server.gate = new CountDownLatch(1);
		CountDownLatch gate = server.gate;
		startGated("a.apk");
		startGated("b.apk");
		startGated("c.apk");
		// A fourth save while three tasks run is refused with the limit message instead of
		// starting.
		assertEquals("同时下载任务为:3", save("d.apk"));

		// a paused task no longer counts, but its url is still taken
		final DownloadManager dm = DownloadManager.getInstance(main);
		// a is paused first; then the gate is cleared and opened, so b and c finish and nothing is
		// left running.
		dm.pauseTask(stored("a.apk"));
		server.gate = null;
		gate.countDown();
		waitFor(() -> dm.getRunningTasks().isEmpty());
		// The paused task still holds its url, so saving a again is refused as already
		// downloading.
		assertEquals("该任务正在下载", save("a.apk"));
		// With no running tasks, d now starts.
		assertEquals(begin, save("d.apk"));

		// a finished url can be fetched again, under a new name
		assertEquals(begin, save("b.apk"));
		final File again = new File(StoragePaths.getInstance(main).downloadDir, "b-1.apk");
		waitFor(() -> again.exists());
		assertTrue(Arrays.equals(server.body, Files.readAllBytes(again.toPath())));
	}

	@Test
	public void aTaskAndItsStateSurviveARestart() throws Exception {
		String dir = StoragePaths.getInstance(main).downloadDir;
		final DownloadTask task = new DownloadTask(server.url("s.apk"), dir, "s.apk", "Game S", null);
		server.gate = new CountDownLatch(1);
		DownloadManager.getInstance(main).addTask(task);
		// The gate holds the transfer at 150000 of 300000 bytes, which is 50 percent.
		waitFor(() -> task.getPercent() == 50);
		DownloadManager.getInstance(main).pauseTask(task);
		server.gate.countDown();
		waitFor(() -> DownloadManager.getInstance(main).getRunningTasks().isEmpty());

		// Dropping the singleton makes the next getInstance build a new manager, which must read
		// the task back from its own storage.
		ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
		List<?> tasks = DownloadManager.getInstance(main).getAllTasks();
		assertEquals(1, tasks.size());
		DownloadTask back = (DownloadTask) tasks.get(0);
		assertEquals(task.getUrl(), back.getUrl());
		assertEquals(Arrays.asList(dir, "s.apk", "Game S", DownloadState.PAUSE),
				Arrays.asList(back.getDir(), back.getFileName(), back.getTitle(), back.getState()));
		// getPercent is widened to long so that all three elements are Long and the list equality
		// holds.
		assertEquals(Arrays.asList(150000L, 300000L, 50L),
				Arrays.asList(back.getFinishedSize(), back.getTotalSize(), (long) back.getPercent()));

		// Deleting removes the task from the list and also its partial file.
		DownloadManager.getInstance(main).deleteTask(back);
		assertTrue(DownloadManager.getInstance(main).getAllTasks().isEmpty());
		assertFalse(new File(task.tempFilePath).exists());
	}

	@Test
	public void theDownloadedTabListsOnlyApksThePackageManagerReads() throws Exception {
		ListView list = openDownloadedTab();
		// The empty tab answers with the no-history toast before any file exists.
		waitFor(() -> main.getString(R.string.not_yet_down_history).equals(ShadowToast.getTextOfLatestToast()));
		// There are three candidates: an apk the package manager reads, a .txt with archive info,
		// and a 10-byte .apk with none. Only the first may be listed.
		apkFile("a.apk", "com.example.a", "Game A");
		apkFile("a.txt", "com.example.t", "Not an apk");
		Files.write(new File(StoragePaths.getInstance(main).downloadDir, "broken.apk").toPath(), new byte[10]);
		DownloadMgrActivity mgr = (DownloadMgrActivity) list.getContext();
		// Switching to the task tab and back makes the downloaded tab load its list again, now
		// with the new files.
		mgr.findViewById(R.id.rbTask_downloadmgr).performClick();
		mgr.findViewById(R.id.rbHist_downloadmgr).performClick();
		row(list, "Game A", "");
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aTaskWithNoDirIsSavedInTheDownloadDir() throws Exception {
		// A null dir must fall back to StoragePaths' download dir.
		final DownloadTask task = new DownloadTask(server.url("n.apk"), null, "n.apk", "Game N", null);
		DownloadManager.getInstance(main).addTask(task);
		waitFor(() -> task.getState() == DownloadState.FINISHED);
		// Once the state is FINISHED, the test looks for the name plus .tmp in the download dir.
		assertTrue(new File(StoragePaths.getInstance(main).downloadDir, "n.apk.tmp").exists());
	}
}
