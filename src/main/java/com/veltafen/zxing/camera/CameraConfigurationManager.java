/*
 * initFromCameraParameters reads the camera's current parameters and the display size and keeps
 * them in fields. setDesiredCameraParameters then applies the chosen preview size and focus mode,
 * so it depends on the fields the first call sets. The getters hand the stored values to the rest
 * of the camera package.
 */
package com.veltafen.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.List;

/**
 * 照相机参数配置: 读取屏幕与相机的分辨率, 选择预览尺寸.
 */
@SuppressWarnings("deprecation")
final class CameraConfigurationManager {

	private static final String TAG = CameraConfigurationManager.class.getSimpleName();

	private final Context context;

	// 屏幕分辨率
	private Point screenResolution;

	// 相机预览分辨率
	private Point cameraResolution;

	// 预览图像格式
	private int previewFormat;
	private String previewFormatString;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	/**
	 * 读取相机参数, 计算屏幕与预览分辨率.
	 */
	final void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		previewFormat = parameters.getPreviewFormat();
		previewFormatString = parameters.get("preview-format");
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metric);
		// Uses the size that getMetrics reports for the default display in its current
		// orientation.
		screenResolution = new Point(metric.widthPixels, metric.heightPixels);
		cameraResolution = findBestPreviewSize(parameters, screenResolution);
		Log.d(TAG, "Screen resolution: " + screenResolution + ", camera resolution: " + cameraResolution);
	}

	/**
	 * 设置预览尺寸与对焦方式; 竖屏时预览旋转90度.
	 */
	final void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		// Precondition: initFromCameraParameters has run, or cameraResolution is still null here.
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Auto focus is set only if the camera lists it; otherwise the camera keeps its current
		// focus mode.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
		// Only a portrait screen rotates; square or landscape screens keep the default
		// orientation.
		if (screenResolution.x < screenResolution.y) {
			camera.setDisplayOrientation(90);
		}
	}

	/**
	 * The sensor gives landscape frames, so a portrait screen is compared with its sides swapped.
	 * The supported size with the nearest area of the same shape wins; with no list, the current
	 * preview size is kept.
	 */
	private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
		int wantX = Math.max(screen.x, screen.y);
		int wantY = Math.min(screen.x, screen.y);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size current = parameters.getPreviewSize();
		Point best = new Point(current.width, current.height);
		if (sizes == null) {
			return best;
		}
		// The score is ten times the aspect-ratio gap plus the relative area gap; the lowest score
		// wins, and the first size wins ties. For a 1920x1080 screen, 1920x1080 scores 0. 1280x720
		// scores 0.56, with the same ratio but 44% of the area. 1440x1080 scores about 4.7, a
		// ratio gap of 0.44 times 10 plus an area gap of 0.25.
		float wantRatio = (float) wantX / wantY;
		float bestScore = Float.MAX_VALUE;
		for (Camera.Size size : sizes) {
			float ratioDiff = Math.abs((float) size.width / size.height - wantRatio);
			float areaDiff = Math.abs((float) size.width * size.height - (float) wantX * wantY)
					/ ((float) wantX * wantY);
			float score = ratioDiff * 10 + areaDiff;
			if (score < bestScore) {
				bestScore = score;
				best = new Point(size.width, size.height);
			}
		}
		return best;
	}

	final Point getScreenResolution() {
		return screenResolution;
	}

	final Point getCameraResolution() {
		return cameraResolution;
	}

	final int getPreviewFormat() {
		return previewFormat;
	}

	final String getPreviewFormatString() {
		return previewFormatString;
	}
}
