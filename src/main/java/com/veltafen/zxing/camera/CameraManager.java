/*
 * Owns the single Camera used for QR scanning and the geometry of the scan window. init creates
 * the one instance, openDriver opens and configures the camera, and startPreview begins frames.
 * While previewing, requestPreviewFrame and requestAutoFocus register the shared preview and focus
 * callbacks with a Handler and message id. stopPreview detaches them and closeDriver releases the
 * camera. The scan square is computed from the screen size, cached, and mapped into preview
 * coordinates, so that buildLuminanceSource can crop each frame to it.
 */
package com.veltafen.zxing.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.veltafen.bqjh.guide.R;

import java.io.IOException;
import java.util.List;

/**
 * 照相管理工具类.
 * 
 */
public final class CameraManager {

	// 调试标示
	private static final String TAG = CameraManager.class.getSimpleName();

	// 当前android平台SDK版本号
	static final int SDK_VERSION = Build.VERSION.SDK_INT;

	// 当前工具类实例
	private static CameraManager instance;

	// 照相机对象参数配置实例
	private final CameraConfigurationManager configManager;

	// 照相机默认预览捕捉事件监听类
	private final CameraPreviewCallback previewCallback;

	// 照相自动调整自动对焦距类
	private final AutoFocusListener autoFocusCallback;

	// 当前照相机对象
	private Camera camera;

	// 照相机参数是否已初始化
	private boolean initialized;

	// 照相机是否开始预览
	private boolean previewing;

	// 是否使用照相机OneShotPreviewCallback事件捕捉事件
	private final boolean useOneShotPreviewCallback;

	// 捕捉外框的最大边长
	private final int maxFramingSize;

	// 捕捉界面的外框
	private Rect framingRect;

	// 当前预览时候捕捉的界面外框
	private Rect framingRectInPreview;
	
	// ACTIVITY上下文
	private final Context context;

	// 构造函数.
	private CameraManager(Context context) {
		this.context = context;
		this.configManager = new CameraConfigurationManager(context);

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		// 获取屏幕分辨率
		int density = metric.densityDpi;
		// Every density gets a 480-pixel cap except XXXHIGH, which allows 1200.
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			maxFramingSize = 480;
			System.out.println("...当前屏幕: DENSITY_LOW");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			maxFramingSize = 480;
			System.out.println("...当前屏幕: DENSITY_MEDIUM");
			break;
		case DisplayMetrics.DENSITY_HIGH:
			maxFramingSize = 480;
			System.out.println("...当前屏幕: DENSITY_HIGH");
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			maxFramingSize = 480;
			System.out.println("...当前屏幕: DENSITY_XHIGH");
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			maxFramingSize = 480;
			System.out.println("...当前屏幕: DENSITY_XXHIGH");
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			maxFramingSize = 1200;
			System.out.println("...当前屏幕: DENSITY_XXXHIGH");
			break;
		default:
			maxFramingSize = 480;
			System.out.println("...当前屏幕: default");
			break;
		}

		// Devices above API level 3 use the one-shot callback, which fires for a single frame per
		// registration.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE) {
			useOneShotPreviewCallback = true;
		} else {
			useOneShotPreviewCallback = false;
		}
		this.previewCallback = new CameraPreviewCallback(configManager,
				useOneShotPreviewCallback);
		this.autoFocusCallback = new AutoFocusListener();
	}

	/**
	 * 获取当前实例.
	 * 
	 * @return CameraManager对象.
	 */
	public static CameraManager getInstance() {
		// Returns null until init has been called.
		if (instance == null) {
			return null;
		}
		return instance;
	}

	/**
	 * 设置当前实例.
	 * 
	 * @param context
	 *            当前Activity.
	 */
	public static void init(Context context) {
		// Only the first call creates the instance; contexts passed in later calls are ignored.
		if (instance == null) {
			instance = new CameraManager(context);
		}
	}

	/**
	 * 将当整张图片转换成外框内的截图.
	 * 
	 * @param data
	 *            预览获得的图片.
	 * @param width
	 *            图片的宽度.
	 * @param height
	 *            图片的高度.
	 * @return 转换为适应屏幕预览的地图图片.
	 */
	public final PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width,
			int height) {
		Rect rect = getFramingRectInPreview();
		int previewFormat = configManager.getPreviewFormat();
		String previewFormatString = configManager.getPreviewFormatString();

		// Both semi-planar YCbCr formats fall through to the same crop. Any other format is
		// accepted only when its name is yuv420p; otherwise the method throws.
		switch (previewFormat) {
		case PixelFormat.YCbCr_420_SP:
		case PixelFormat.YCbCr_422_SP:
			// Crops to the framing rectangle already mapped into preview coordinates, without
			// horizontal mirroring.
			return new PlanarYUVLuminanceSource(data, width, height, rect.left,
					rect.top, rect.width(), rect.height(), false);
		default:
			if ("yuv420p".equals(previewFormatString)) {
				return new PlanarYUVLuminanceSource(data, width, height,
						rect.left, rect.top, rect.width(), rect.height(), false);
			}
		}
		throw new IllegalArgumentException("Unsupported picture format: "
				+ previewFormat + '/' + previewFormatString);
	}

	// ****************************************************************************************
	// 相机方法
	// ****************************************************************************************

	/**
	 * 在当前预览界面中，开启捕捉二维码事件.
	 * 
	 * @param handler
	 *            捕捉事件处理对象.
	 */
	public final void requestPreviewFrame(Handler handler) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, R.id.decode);
			// Decoding another frame on the one-shot path needs another call. The older path keeps
			// the callback attached until stopPreview removes it.
			if (useOneShotPreviewCallback) {
				camera.setOneShotPreviewCallback(previewCallback);
			} else {
				camera.setPreviewCallback(previewCallback);
			}
		}
	}

	/**
	 * 打开二维码扫描控件.
	 * 
	 * @param holder
	 *            所属PreviewView对象.
	 * @throws IOException
	 *             IO异常.
	 */
	public final void openDriver(SurfaceHolder holder) throws IOException {
		// Does nothing while a camera is already open.
		if (camera == null) {
			camera = Camera.open();
			// Camera.open returns null on a device with no back-facing camera, which is reported
			// here as an IOException.
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);
			// The camera's own parameters are read once per manager, while the desired parameters
			// are applied on every open.
			if (!initialized) {
				initialized = true;
				configManager.initFromCameraParameters(camera);
			}
			configManager.setDesiredCameraParameters(camera);
			CameraLifecycle.onDriverOpened();
		}
	}

	/**
	 * 关闭二维码扫描控件.
	 */
	public final void closeDriver() {
		if (camera != null) {
			// Leaves the previewing flag untouched; only stopPreview clears it.
			CameraLifecycle.onDriverClosed();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 自动调节镜头.
	 * 
	 * @param handler
	 *            自动调节镜头事件处理.
	 */
	public final void requestAutoFocus(Handler handler) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, R.id.auto_focus);
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * 开始捕捉.
	 */
	public final void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * 停止捕捉.
	 */
	public final void stopPreview() {
		if (camera != null && previewing) {
			// Only the persistent callback used on older devices is removed explicitly.
			if (!useOneShotPreviewCallback) {
				camera.setPreviewCallback(null);
			}
			camera.stopPreview();
			// A focus result arriving after this is logged and not sent.
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	// ****************************************************************************************
	// 界面方法
	// ****************************************************************************************

	/**
	 * 获取屏幕中央的外框，经过校准的.
	 * 
	 * @return 捕捉界面的外框.
	 */
	public final Rect getFramingRect() {
		Point screenResolution = configManager.getScreenResolution();
		// The rectangle is computed once, after a camera is open, and then cached; before that the
		// method returns null.
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}

			System.out.println("...屏幕:"+"x="+screenResolution.x+",y="+screenResolution.y);
			// 正方形外框,边长取屏幕宽度的5/8,并限制在240与最大边长之间
			int width = findDesiredDimensionInRange(screenResolution.x,
					240, maxFramingSize);
			int height = width;

			// The square is centred horizontally and placed a quarter of the way down the free
			// height. A 1080×1920 screen gives a side of min(675, 480) = 480 and Rect(300, 360,
			// 780, 840).
			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - height) / 4;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width,
					topOffset + height);
			Log.d(TAG, "Calculated framing rect: " + framingRect);
		}
		return framingRect;
	}

	/**
	 * 将捕捉界面外框转为预览图像中的坐标.
	 * 
	 * @return 捕捉界面的外框.
	 */
	private Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect framingRect = getFramingRect();
			Rect rect = new Rect(framingRect);
			Point cameraResolution = configManager.getCameraResolution();
			Point screenResolution = configManager.getScreenResolution();
			// The axes are swapped: screen x scales by the camera's height and screen y by its
			// width. With a 1280×720 camera, the rect above becomes (200, 240, 520, 560).
			rect.left = rect.left * cameraResolution.y / screenResolution.x;
			rect.right = rect.right * cameraResolution.y / screenResolution.x;
			rect.top = rect.top * cameraResolution.x / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * 获取屏幕的适合大小.
	 * 
	 * @return 外框的边长.
	 */
	private static int findDesiredDimensionInRange(int resolution, int hardMin,
			int hardMax) {
		// Uses integer arithmetic: a width of 720 gives 450, and a width of 320 gives 200, which
		// is raised to 240.
		int dim = 5 * resolution / 8; // Target 5/8 of each dimension
		if (dim < hardMin) {
			return hardMin;
		}
		if (dim > hardMax) {
			return hardMax;
		}
		return dim;
	}

	public final void turnOnFlash() {
		if (null != camera) {
			// Reads, changes and writes back the camera parameters; nothing happens when no camera
			// is open.
			Camera.Parameters parameter = camera.getParameters();
			parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameter);
		}
	}

	public final void turnOffFlash() {
		if (null != camera) {
			Camera.Parameters parameter = camera.getParameters();
			parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameter);
		}
	}

	/**
	 * Reads the parameters of the open camera and reports whether torch is among its flash modes.
	 */
	public final boolean isTorchSupported(){
		Camera.Parameters parameter = camera.getParameters();
		// 不支持闪光灯的设备返回null
		List<String> flashModes = parameter.getSupportedFlashModes();
		return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
	}

}
