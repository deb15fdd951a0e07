/*
 * Shared base for the download tests. Before each test it clears the DownloadManager and
 * StoragePaths singletons, starts a 300000-byte ApkServer and brings the app to its main screen;
 * after each test it stops the server. Some helpers repeat what a user does: tapping an apk link
 * in the main web view, opening the manager from the title bar or the menu, picking a list row.
 * They poll with AppStart.waitFor because transfers run off the main thread. Other helpers play
 * the system's part: apk archives the package manager can read, installed packages with a launcher
 * entry, and the texts of posted notifications.
 */
package com.veltafen.sklr;

import static com.veltafen.sklr.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.DownloadMgrActivity;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.download.DownloadManager;
import com.veltafen.sklr.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** What the download tests share: a fresh process, a file server of the run's own, and the user's steps. */
abstract class DownloadRun {

	/**
	 * A new server for each test; its body, gate, status and ranges steer and record the
	 * transfers.
	 */
	ApkServer server;
	MainActivity main;

	@Before
	public void start() throws Exception {
		// each test is a fresh process: the app's singletons start over
		ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
		ReflectionHelpers.setStaticField(StoragePaths.class, "instance", null);
		server = new ApkServer(300000);
		// The app starts only after the reset, so its first getInstance calls build fresh
		// singletons instead of reusing tasks from an earlier test.
		main = AppStart.start();
	}

	@After
	public void stop() {
		// Runs after every test, failed ones included, so no server outlives its test.
		server.stop();
	}

	/** The page's link to an apk: the dialog, then save; returns the dialog. */
	AlertDialog clickApkLink(String url) throws Exception {
		// The previous dialog is remembered so the wait ends only on a new one that is actually
		// showing.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		WebView web = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		// True means the app handled the apk link itself instead of letting the web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The next activity the app asked for: the installer, or an app it opens. */
	static Intent nextStarted() throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			// getNextStartedActivity removes the intent it returns, so each call yields the next
			// started activity only once.
			next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	/** Saves the page's link and waits until half its bytes are in. */
	void startGated(String name) throws Exception {
		clickApkLink(server.url(name)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final File tmp = new File(StoragePaths.getInstance(main).downloadDir, name + ".tmp");
		// With the 300000-byte body, this waits for exactly 150000 bytes in the partial file, the
		// point where the gated server stops.
		waitFor(() -> tmp.length() == server.body.length / 2);
	}

	/** Opens the download manager the way the user does: a button of the browser's bar, or menu cell 6. */
	DownloadMgrActivity openManager(boolean fromMenu) throws Exception {
		if (fromMenu) {
			AppStart.menuCell(main, 6);
		} else {
			main.findViewById(R.id.imgbtnDownload_fragment_center_content).performClick();
		}
		// The app only asks for the activity; it is built here from that intent and taken through
		// setup, as the system would do.
		Intent next = AppStart.waitForStarted(main);
		assertEquals(DownloadMgrActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DownloadMgrActivity.class, next).setup().get();
	}

	/** The row of the list that shows name, once its text has the wanted part. */
	static View row(final ListView list, final String name, final String text) throws Exception {
		// Holds the match found inside the lambda.
		final View[] found = new View[1];
		try {
			waitFor(() -> {
				// a list that is hidden while it loads gets no layout, as on a device
				if (list.getVisibility() != View.VISIBLE) {
					return false;
				}
				// Measuring and laying out at 480x800 makes the ListView create its child rows;
				// without a layout getChildCount stays zero.
				list.measure(0, 0);
				list.layout(0, 0, 480, 800);
				for (int i = 0; i < list.getChildCount(); i++) {
					View r = list.getChildAt(i);
					// texts ends each text with "|", so a wanted part such as "50%|继续" matches two
					// adjacent texts in order. An empty wanted part matches any row.
					if (texts(r).contains(name) && texts(r).contains(text)) {
						found[0] = r;
						return true;
					}
				}
				return false;
			});
		} catch (AssertionError e) {
			// A timeout is rethrown with every text in the list, to show what was there instead.
			throw new AssertionError("no row " + name + " with " + text + " in " + texts(list));
		}
		return found[0];
	}

	/** The state the status bar shows for the download titled title. */
	String notified(String title) {
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// contentView holds remote views; applying them inflates real views whose title and
			// state texts can be read. The method returns null when no notification has that
			// title.
			View shown = n.contentView.apply(main, new FrameLayout(main));
			if (title.equals(((TextView) shown.findViewById(R.id.notify_text)).getText().toString())) {
				return ((TextView) shown.findViewById(R.id.notify_state)).getText().toString();
			}
		}
		return null;
	}

	/**
	 * Walks the tree depth first. Each TextView adds its text plus "|", groups join their
	 * children's texts, and other views add nothing.
	 */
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

	/** An apk file in the download dir whose package the package manager reads as pkg. */
	File apkFile(String name, String pkg, String label) throws Exception {
		File f = new File(StoragePaths.getInstance(main).downloadDir, name);
		// The content is 2000 zero bytes; the package manager answers for this path from the info
		// set below, not from the bytes.
		Files.write(f.toPath(), new byte[2000]);
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.2";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(main.getPackageManager()).setPackageArchiveInfo(f.getPath(), info);
		return f;
	}

	void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(main.getPackageManager()).installPackage(info);
		// A launcher match for the package lets the app find an activity to open it, named pkg
		// plus .Main.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(launch, ri);
	}

	ListView openDownloadedTab() throws Exception {
		DownloadMgrActivity mgr = openManager(false);
		// Switches the manager to the downloaded tab and returns that tab's list.
		mgr.findViewById(R.id.rbHist_downloadmgr).performClick();
		return (ListView) mgr.findViewById(R.id.lvShow_vp_downhist);
	}
}
