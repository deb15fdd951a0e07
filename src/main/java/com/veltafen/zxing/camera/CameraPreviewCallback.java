/*
 * Hands at most one preview frame to each handler registered through setHandler. The first frame
 * after registration goes out as messageId, with the configured camera width in arg1, the height
 * in arg2 and the bytes in obj. The handler is then cleared.
 */
package com.veltafen.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

/**
 * 预览帧捕捉事件: 将一帧图像(byte[], 宽为arg1, 高为arg2)交给控制器.
 */
@SuppressWarnings("deprecation")
final class CameraPreviewCallback implements Camera.PreviewCallback {

	private static final String TAG = CameraPreviewCallback.class.getSimpleName();

	private final CameraConfigurationManager configManager;
	private final boolean useOneShotPreviewCallback;

	// 控制器消息事件处理类对象
	private Handler handler;

	// 事件id标示
	private int messageId;

	CameraPreviewCallback(CameraConfigurationManager configManager, boolean useOneShotPreviewCallback) {
		this.configManager = configManager;
		this.useOneShotPreviewCallback = useOneShotPreviewCallback;
	}

	final void setHandler(Handler handler, int messageId) {
		this.handler = handler;
		this.messageId = messageId;
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		Point cameraResolution = configManager.getCameraResolution();
		// In repeating mode the callback is unhooked from the camera at each frame, so frames stop
		// until the callback is set on the camera again.
		if (!useOneShotPreviewCallback) {
			camera.setPreviewCallback(null);
		}
		// One frame per request: the handler is dropped after it gets a frame.
		if (handler != null) {
			handler.obtainMessage(messageId, cameraResolution.x, cameraResolution.y, data)
					.sendToTarget();
			handler = null;
		} else {
			Log.d(TAG, "Got preview callback, but no handler for it");
		}
	}
}
