/*
 * Holds test helpers for Robolectric. start builds and sets up the splash activity, keeps its
 * controller in splash, waits on the main looper until it starts another activity, and sets up
 * MainActivity with that intent. waitFor drives the main looper by hand, so posted handler
 * messages run while the test thread waits.
 */
package com.veltafen.sklr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Starts the app the way its host does: the manifest's launcher activity, its splash run to the
 * end, then the activity the splash starts. Also the steps the tests share.
 */
public final class AppStart {

	public static ActivityController<StartActivity> splash;

	public static MainActivity start() throws Exception {
		splash = Robolectric.buildActivity(StartActivity.class).setup();
		return Robolectric.buildActivity(MainActivity.class, waitForStarted(splash.get())).setup().get();
	}

	/** Runs the main looper until the activity has started another one, and returns its intent. */
	public static Intent waitForStarted(final android.app.Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// A one-element array lets the lambda hand the intent out.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper until done holds, 20 s at most. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// done is checked before each idle, so a condition that is already true returns without
		// running the looper. Each pass idles the looper and then sleeps 20 ms so background
		// threads can post.
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Opens the browser's popup menu with its button and clicks the cell at position. */
	public static void menuCell(MainActivity main, int position) {
		main.findViewById(R.id.imgbtnSettings_fragment_center_content).performClick();
		GridView grid = (GridView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridMenu_menu_gridview);
		// No view is passed, and the position doubles as the item id.
		grid.performItemClick(null, position, position);
	}
}
