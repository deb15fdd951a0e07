/*
 * Runs the scan loop between two threads: the main thread owns the camera and uiHandler, and the
 * decode thread created in onResume decodes one frame per request. startCamera asks for a frame
 * for decodeHandler, and decode answers uiHandler. uiHandler then either returns the text and
 * finishes, or asks for the next frame, so frames are requested one at a time. The camera starts
 * once onResume has run and the surface exists, from whichever of the two comes last. onPause
 * stops the preview, closes the driver and ends the decode thread.
 */
package com.veltafen.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.veltafen.bqjh.guide.R;
import com.veltafen.zxing.camera.CameraManager;

import java.io.IOException;

/**
 * 二维码扫描界面: 相机预览, 逐帧解码, 扫到内容后以"scanResult"返回 RESULT_OK.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	// 预览界面
	private SurfaceView previewView;

	// 预览界面是否已可用
	private boolean hasSurface;

	// 解码线程及其消息处理
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	/**
	 * Used only on the decode thread, through decode.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	// 界面线程消息处理: 解码结果与自动对焦
	private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			CameraManager cameraManager = CameraManager.getInstance();
			if (msg.what == R.id.decode_succeeded) {
				Intent data = new Intent();
				data.putExtra("scanResult", (String) msg.obj);
				setResult(RESULT_OK, data);
				finish();
			} else if (msg.what == R.id.decode_failed) {
				// 解码失败, 请求下一帧
				cameraManager.requestPreviewFrame(decodeHandler);
			} else if (msg.what == R.id.auto_focus) {
				// Asks for focusing again with this same handler, which keeps focus requests going
				// for as long as auto_focus messages arrive.
				cameraManager.requestAutoFocus(this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		CameraManager.init(getApplication());
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					// The frame comes as obj, with the width in arg1 and the height in arg2, as
					// CameraPreviewCallback sends it.
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		SurfaceHolder holder = previewView.getHolder();
		// A surface kept from before the pause is reused at once; otherwise surfaceCreated starts
		// the camera.
		if (hasSurface) {
			startCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		CameraManager cameraManager = CameraManager.getInstance();
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		decodeThread.quit();
		if (!hasSurface) {
			// Without a surface the callback is removed, so a surface created while paused can't
			// start the camera.
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	/**
	 * 打开相机, 开始预览, 请求第一帧与自动对焦.
	 */
	private void startCamera(SurfaceHolder holder) {
		CameraManager cameraManager = CameraManager.getInstance();
		try {
			cameraManager.openDriver(holder);
		} catch (IOException e) {
			// An IOException from openDriver shows a toast and ends with RESULT_CANCELED; no frame
			// or focus is requested.
			cameraFailed();
			return;
		}
		cameraManager.startPreview();
		cameraManager.requestPreviewFrame(decodeHandler);
		cameraManager.requestAutoFocus(uiHandler);
	}

	private void cameraFailed() {
		Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 在解码线程中解码一帧预览图像的扫描框部分.
	 */
	private void decode(byte[] data, int width, int height) {
		String text = null;
		try {
			LuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, width, height);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			text = result.getText();
		} catch (ReaderException e) {
			// 本帧没有可识别的码
		} catch (IllegalArgumentException e) {
			// 扫描框超出本帧图像
		} finally {
			// reset runs after every frame, found or not, so state from decodeWithState does not
			// carry over to the next frame.
			reader.reset();
		}
		if (text != null) {
			uiHandler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
		} else {
			uiHandler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against starting the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated.
		hasSurface = false;
	}
}
