/*
 * Two static methods that only write a debug log line for driver open and close; the private
 * constructor prevents instances.
 */
package com.veltafen.zxing.camera;

import android.util.Log;

/**
 * Hook told when CameraManager opens and releases the camera driver.
 */
final class CameraLifecycle {

	private static final String TAG = CameraLifecycle.class.getSimpleName();

	private CameraLifecycle() {
	}

	static void onDriverOpened() {
		Log.d(TAG, "Camera driver opened");
	}

	static void onDriverClosed() {
		Log.d(TAG, "Camera driver closed");
	}
}
