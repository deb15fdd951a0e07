/*
 * Shows a splash screen with the app version before opening MainActivity. When the network is
 * available and AppUpdater reports that a check is due, a StartCheckThread runs the update check.
 * Otherwise mainReady is set at once. A SplashTimerTask runs on splashTimer from 500 ms after
 * start, every 100 ms. startMain and setMainReady are the static entry points the helper classes
 * use to open the main screen and raise the flag.
 */
package com.veltafen.sklr.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.veltafen.app.utils.NetworkUtils;
import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.update.AppUpdater;

import java.util.Timer;

/**
 * 应用程序启动页面
 */
public class StartActivity extends Activity {

	StartHandler splashLoader;

	boolean mainReady = false;

	Timer splashTimer;

	/**
	 * 跳转到主界面
	 */
	static void startMain(StartActivity activity) {
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Raises the ready flag; the returned value is always true.
	 */
	static boolean setMainReady(StartActivity activity) {
		activity.mainReady = true;
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加当前应用程序页面布局
		setContentView(R.layout.activity_start);

		// 获取当前应用程序的版本号
		try {
			String version = getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
			TextView tvVersion = (TextView) findViewById(R.id.tvAppVersion_start);
			// If the package lookup fails, the label keeps its layout text and only a stack trace
			// is printed.
			tvVersion.setText("V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 获取Handler
		splashLoader = new StartHandler(this);

		// 网络可用且需要检查更新时，在后台检查版本更新
		if (NetworkUtils.isNetworkAvailable(this)
				&& AppUpdater.getInstance(this).isUpdateDue()) {
			new StartCheckThread(this).start();
		} else {
			// With no update check to run, the main screen counts as ready straight away.
			mainReady = true;
		}

		// 启动定时任务
		splashTimer = new Timer();
		// The first run is after 500 ms, then every 100 ms. The task cancels the Timer once the
		// main screen is open.
		splashTimer.schedule(new SplashTimerTask(this), 500, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面resume，百度统计
		com.baidu.mobstat.StatService.onResume(this);

	}

	@Override
	protected void onPause() {
		// 页面pause，百度统计
		com.baidu.mobstat.StatService.onPause(this);
		super.onPause();
	}

}
