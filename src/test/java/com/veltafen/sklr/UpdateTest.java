/*
 * Tests the app-update flow against a SiteServer that offers a version, an update log and an
 * archive. Each test resets the static AppUpdater, the stored check time and the update flag, then
 * starts the app through AppStart, whose splash runs a check when one is due. The tests cover the
 * splash check, the pane's update entry with its dialog, download and install intent, a manual
 * check with no newer version or no server, and the interval that makes a check due.
 */
package com.veltafen.sklr;

import static com.veltafen.sklr.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.update.AppUpdater;
import com.veltafen.sklr.util.AppSettings;
import com.veltafen.sklr.util.StoragePaths;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000; the due-interval test moves the last check
	 * time by whole days.
	 */
	private static final long DAY = 86400000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private final byte[] apk = "PK apk of version 2".getBytes();
	private SiteServer site;
	private AppSettings settings;

	@Before
	public void setUp() throws Exception {
		site = new SiteServer();
		// a new process: Robolectric keeps static fields, so drop the updater holding an old test's context
		java.lang.reflect.Field updater = AppUpdater.class.getDeclaredField("instance");
		updater.setAccessible(true);
		updater.set(null, null);
		settings = AppSettings.getInstance(app);
		// Time 0 with no pending update makes a splash check due in every test that does not set a
		// later time.
		settings.setLastCheckUpdate(0);
		settings.setHasNewUpdate(false);
	}

	@After
	public void tearDown() {
		site.stop();
	}

	/**
	 * Depth-first search of the view tree for the first TextView whose text equals the string;
	 * contentEquals compares against any CharSequence, so styled text matches too. Returns null
	 * when nothing matches.
	 */
	static TextView findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The pane's update entry, found by its update_app label; null if the decor view shows no such
	 * text.
	 */
	private TextView updateEntry(MainActivity main) {
		return findText(main.getWindow().getDecorView(), main.getString(R.string.update_app));
	}

	@Test
	public void splashCheckFindsNewerVersionAndShowsTheEntry() throws Exception {
		// Version 2 is newer than the installed app, which the no-update test shows answers to
		// version 1.
		site.setUpdate(2, "2.0", "bug fixes", apk);
		MainActivity main = AppStart.start();
		assertTrue(settings.hasNewUpdate());
		assertEquals(View.VISIBLE, updateEntry(main).getVisibility());
	}

	@Test
	public void entryShowsTheDialogDownloadsAndInstalls() throws Exception {
		site.setUpdate(2, "2.0", "1. faster\\n2. fixes", apk);
		// A pending update with a fresh check time means the splash runs no check, so only the
		// entry's own click asks the site.
		settings.setHasNewUpdate(true);
		settings.setLastCheckUpdate(System.currentTimeMillis());
		MainActivity main = AppStart.start();
		updateEntry(main).performClick();
		assertEquals("正在获取App信息...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本[2.0],需要更新", shadowOf(dialog).getTitle().toString());
		// The site's log holds a backslash followed by n, which the dialog must show as a real
		// line break.
		assertEquals("1. faster\n2. fixes", ((TextView) dialog.findViewById(R.id.tvUpdateLog_dlg_update)).getText().toString());

		// the device reads the downloaded archive: same package and signer as the installed app
		PackageManager pm = app.getPackageManager();
		// Installed app and archive get the same package name and signer; the archive info is
		// keyed by the .tmp path in the download directory, so only an archive read from that path
		// matches the installed app.
		Signature signer = new Signature("30820102");
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signer};
		final String path = StoragePaths.getInstance(app).downloadDir + "/bibeishenqi.apk.tmp";
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {signer};
		shadowOf(pm).setPackageArchiveInfo(path, archive);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// getNextStartedActivity removes what it returns, so the lambda keeps the first intent for
		// the assertions below.
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file the intent points at must hold exactly the bytes the site served, which shows
		// the download finished before the install started.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void menuCheckWithoutNewerVersionOrWithoutServer() throws Exception {
		site.setUpdate(1, "1.0", "same", apk);
		settings.setHasNewUpdate(true);
		settings.setLastCheckUpdate(1);
		final MainActivity main = AppStart.start();
		// The splash check already stored the current time; setting it back to 1 lets the later >
		// 1 assertion prove that the menu check stored a new time.
		settings.setLastCheckUpdate(1);
		TextView entry = updateEntry(main);
		entry.performClick();
		assertFalse(main.findViewById(R.id.fragment_left).isShown());
		waitFor(() -> "无需更新".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(settings.hasNewUpdate());
		assertTrue(settings.getLastCheckUpdate() > 1);

		// With the server stopped, the next manual check must end in the update-failed toast.
		site.stop();
		entry.performClick();
		waitFor(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		// no update is pending now: opening the pane hides the entry
		main.findViewById(R.id.btnLeft_comm_title).performClick();
		assertTrue(main.findViewById(R.id.fragment_left).isShown());
		assertEquals(View.INVISIBLE, entry.getVisibility());
	}

	@Test
	public void splashChecksOnlyWhenDueAndStoresTheTimeWhenNoUpdate() throws Exception {
		long now = System.currentTimeMillis();
		site.setUpdate(2, "2.0", "newer", apk);
		settings.setLastCheckUpdate(now - 6 * DAY);
		AppStart.start();
		assertFalse(settings.hasNewUpdate());
		// With the last check 6 days old the splash did not check and found no update; 8 days
		// makes a check due, so the interval lies between the two.
		settings.setLastCheckUpdate(now - 8 * DAY);
		assertTrue(AppUpdater.getInstance(app).isUpdateDue());

		site.setUpdate(1, "1.0", "same version", apk);
		// Time 0 makes the check due; version 1 is not newer, so no update is flagged but the
		// check time is stored.
		settings.setLastCheckUpdate(0);
		AppStart.start();
		assertFalse(settings.hasNewUpdate());
		assertTrue(settings.getLastCheckUpdate() >= now);
	}

	@Test
	public void splashOpensTheMainScreenWhenTheSiteIsDown() throws Exception {
		// With no site the check fails: the main screen still opens and time 0 stays, so the next
		// start checks again.
		site.stop();
		assertNotNull(AppStart.start());
		assertEquals(0, settings.getLastCheckUpdate());
		assertFalse(settings.hasNewUpdate());
	}
}
