/*
 * Drives the QR scanner from the main screen's menu cell 4 through CaptureActivity on
 * Robolectric's shadow camera. A synthetic NV21 frame goes to the camera's preview callback, the
 * decoded text finishes the capture screen, and that result is handed back to the main activity,
 * whose web view loads it. openScannerFromMenu must run first in every test: it sets main and
 * scanIntent and raises the preview surface that starts the camera. camera reaches the opened
 * camera through CameraManager's private field, and frame builds the test images.
 */
package com.veltafen.sklr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.zxing.activity.CaptureActivity;
import com.veltafen.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

	private static final String URL = "http://www.gamesite.example/rank/";

	private MainActivity main;
	private Intent scanIntent;

	@Test
	public void menuCellScansACodeAndTheBrowserLoadsIt() throws Exception {
		CaptureActivity capture = openScannerFromMenu();
		Camera camera = camera();
		// The bytes are delivered to the scanner as one preview frame.
		shadowOf(camera).invokePreviewCallback(frame(camera, URL));
		AppStart.waitFor(capture::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Hands the capture result to the main activity together with the intent that started it,
		// as if the system returned it.
		shadowOf(main).receiveResult(scanIntent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		WebView webView = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aFrameWithoutACodeAsksForTheNextFrame() throws Exception {
		CaptureActivity capture = openScannerFromMenu();
		Camera camera = camera();
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		// Twenty rounds of idling and 20 ms sleeps give the decoder about 400 ms to fail on the
		// blank frame and post its request for the next one.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(capture.isFinishing());
		// Only a requested frame reaches the decoder, so this one decodes only if the blank one asked for it.
		shadowOf(camera).invokePreviewCallback(frame(camera, "next frame"));
		AppStart.waitFor(capture::isFinishing);
		assertEquals("next frame", shadowOf(capture).getResultIntent().getStringExtra("scanResult"));
	}

	@Test
	public void theLuminanceSourceIsTheFramingRectangleOfTheFrame() throws Exception {
		openScannerFromMenu();
		Camera camera = camera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 buffer is width times height luma bytes plus half that again for chroma; only
		// the luma part is filled.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < size.width * size.height; i++) {
			// Each luma byte is column xor row, so every byte checked below depends on both its
			// row and its column.
			data[i] = (byte) ((i % size.width) ^ (i / size.width));
		}
		LuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, size.width, size.height);

		// 320x470 screen: framing rect (40,57)-(280,297); in the 320x240 preview x scales by
		// 240/320 and y by 320/470, giving (30,38)-(210,202).
		assertEquals(320, size.width);
		// The width 180 is 210 minus 30, and the height 164 is 202 minus 38.
		assertEquals(180, source.getWidth());
		assertEquals(164, source.getHeight());
		byte[] row = source.getRow(5, null);
		// Row 5 of the source is preview row 43. Its first byte is column 30 and its last, index
		// 179, is column 209.
		assertEquals(data[(38 + 5) * size.width + 30], row[0]);
		assertEquals(data[(38 + 5) * size.width + 209], row[179]);
	}

	@Test
	public void cancelAndBackReturnNothing() throws Exception {
		CaptureActivity capture = openScannerFromMenu();
		capture.findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());

		// A second screen is built from the same intent, this time to leave with the back key.
		capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
		capture.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		capture.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());

		WebView webView = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		String before = shadowOf(webView).getLastLoadedUrl();
		// A cancelled result with no data must leave the web view's last loaded url as it was.
		shadowOf(main).receiveResult(scanIntent, Activity.RESULT_CANCELED, null);
		assertEquals(before, shadowOf(webView).getLastLoadedUrl());
	}

	/** Opens the popup menu with the settings button, clicks cell 4 and builds the screen it starts. */
	private CaptureActivity openScannerFromMenu() throws Exception {
		main = AppStart.start();
		AppStart.menuCell(main, 4);
		// Taking the intent from the main activity's shadow also checks that the menu cell started
		// the scanner.
		scanIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
		// The display system's part: the preview surface comes up.
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// The shadow surface does not announce itself, so each registered callback is told by hand
		// that the surface exists; this is what opens the camera and starts the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return capture;
	}

	/** The camera the scanner opened (Robolectric's stand-in). */
	private static Camera camera() throws Exception {
		// The field is private, so reflection reads it from the CameraManager singleton.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.getInstance());
		// Previewing confirms that the surface callbacks really started the camera.
		assertTrue(shadowOf(camera).isPreviewing());
		return camera;
	}

	/** An NV21 frame of the preview size, white, with the QR code of text (if any) at its centre. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// Luma 0xff makes every pixel white; chroma 0x80 leaves it without colour.
		Arrays.fill(data, 0, size.width * size.height, (byte) 0xff);
		Arrays.fill(data, size.width * size.height, data.length, (byte) 0x80);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 100, 100);
			// The code is centred: for a 320x240 preview and a 100-pixel code, left is 110 and top
			// is 70.
			int left = (size.width - code.getWidth()) / 2;
			int top = (size.height - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// Set modules become black luma pixels; the chroma bytes stay untouched.
						data[(top + y) * size.width + left + x] = 0;
					}
				}
			}
		}
		return data;
	}

}
