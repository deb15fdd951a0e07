package com.veltafen.sklr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way its host does: the manifest's launcher activity, its splash run to the
 * end, then the activity the splash starts.
 */
public final class AppStart {

	public static ActivityController<StartActivity> splash;

	public static MainActivity start() throws InterruptedException {
		splash = Robolectric.buildActivity(StartActivity.class).setup();
		Intent next = waitForStarted(splash.get(), 20000);
		if (next == null) {
			throw new AssertionError("the splash started nothing");
		}
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Runs the main looper until the activity has started another one, and returns its intent. */
	public static Intent waitForStarted(android.app.Activity activity, long millis)
			throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}
}
