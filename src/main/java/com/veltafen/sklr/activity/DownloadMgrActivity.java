/*
 * Shows a two-page download manager in a ViewPager: one page lists the tasks held by
 * DownloadManager and the other lists AppItem history entries. The RadioGroup tabs and the pager
 * are linked by DownloadTabCheckListener and TabPageChangeListener, with currentTab starting at 0,
 * the task page. In onCreate every task that is not FINISHED gets a DownloadListener. History is
 * loaded by InstalledApkScanTask through loadHistory. A receiver for package install and remove
 * broadcasts is registered in onCreate and unregistered in onDestroy. Each helper listener,
 * receiver and task is built with this activity, and the package-visible fields are the shared
 * state they can reach.
 */
package com.veltafen.sklr.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.adapter.ApkListAdapter;
import com.veltafen.sklr.adapter.DownloadTaskAdapter;
import com.veltafen.sklr.download.DownloadManager;
import com.veltafen.sklr.download.DownloadState;
import com.veltafen.sklr.download.DownloadTask;
import com.veltafen.sklr.model.AppItem;
import com.veltafen.sklr.util.CrashHandler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 下载管理
 */
public class DownloadMgrActivity extends Activity {

	private RadioGroup tabGroup;

	RadioButton taskTab;

	RadioButton histTab;

	// 当前被选中的按钮索引,默认为下载任务
	int currentTab = 0;

	/**
	 * 下载任务列表
	 */
	private ListView taskList;

	/**
	 * 下载任务适配器
	 */
	DownloadTaskAdapter taskAdapter;

	/**
	 * 历史下载记录列表
	 */
	ListView histList;

	/**
	 * 历史下载记录适配器
	 */
	ApkListAdapter histAdapter;

	// -----------------------------------------------------------------

	// 下载任务数据集合
	ArrayList taskItems = new ArrayList();

	// 下载任务记录的ViewPager索引
	private final int taskTabIndex = 0;

	// -----------------------------------------------------------------

	final ArrayList<AppItem> histItems = new ArrayList<AppItem>();

	// 下载历史记录的ViewPager索引
	private final int histTabIndex = 1;

	// -----------------------------------------------------------------

	private final int pageCount = 2;

	/**
	 * Index 0 holds the task view and index 1 the history view, matching taskTabIndex and
	 * histTabIndex; the array length comes from pageCount, which is 2.
	 */
	final View[] pages = new View[pageCount];

	// 页面滑动管理器
	ViewPager viewPager;

	/**
	 * This view is looked up inside the inflated history page rather than the activity layout,
	 * since it belongs to histView.
	 */
	RelativeLayout progressRoot;

	// --------------------------------------------------------------------

	/**
	 * 加载下载历史记录
	 */
	static void loadHistory(DownloadMgrActivity activity) {
		new InstalledApkScanTask(activity).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloadmgr);

		// 注册CrashHandler全局异常捕获器
		CrashHandler.getInstance().init(this);

		viewPager = (ViewPager) findViewById(R.id.vpShow_downloadmgr);
		View taskView = View.inflate(this, R.layout.vp_downtask, null);
		View histView = View.inflate(this, R.layout.vp_downhist, null);

		// 加载页面元素
		pages[0] = taskView;
		pages[1] = histView;

		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));

		// The adapter is set only after both slots of pages are filled, so it is attached to a
		// complete array.
		viewPager.setAdapter(new DownloadPagerAdapter(this));

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle_comm_title_back);
		tvTitle.setText(getString(R.string.down_mgr));

		// 绑定返回按钮触发事件
		findViewById(R.id.btnBack_comm_title_back).setOnClickListener(
				backListener);

		// 查找id为rgTabs_downloadmgr的RadioGroup
		tabGroup = (RadioGroup) findViewById(R.id.rgTabs_downloadmgr);
		taskTab = (RadioButton) findViewById(R.id.rbTask_downloadmgr);
		histTab = (RadioButton) findViewById(R.id.rbHist_downloadmgr);

		// 找到id为rlRoot_comm_progress_dot的进度条容器
		progressRoot = (RelativeLayout) histView
				.findViewById(R.id.rlRoot_comm_progress_dot);

		// 获取下载任务列表
		taskList = (ListView) taskView.findViewById(R.id.lvTask_vp_downtask);

		// getAllTasks is called twice; when it is empty only a toast is shown, and the adapter
		// below is still bound to the empty list.
		if (DownloadManager.getInstance(DownloadMgrActivity.this).getAllTasks()
				.size() > 0) {
			taskItems.addAll(DownloadManager.getInstance(
					DownloadMgrActivity.this).getAllTasks());
		} else {
			showToast(getString(R.string.not_yet_down_task));
		}

		// 绑定下载任务列表与适配器
		taskAdapter = new DownloadTaskAdapter(DownloadMgrActivity.this,
				taskItems);
		taskList.setAdapter(taskAdapter);

		// 获取下载历史记录列表
		histList = (ListView) histView.findViewById(R.id.lvShow_vp_downhist);
		// 绑定下载历史记录列表到列表适配器上
		histAdapter = new ApkListAdapter(DownloadMgrActivity.this, histItems);
		histList.setAdapter(histAdapter);

		tabGroup.setOnCheckedChangeListener(new DownloadTabCheckListener(this));

		// 遍历下载任务集合
		for (Iterator iterator = taskItems.iterator(); iterator.hasNext();) {
			// The raw Iterator yields Object, so each element is cast to DownloadTask; only tasks
			// whose state is not FINISHED get a DownloadListener, and finished ones are listed
			// without one.
			DownloadTask task = (DownloadTask) iterator.next();

			// 不是下载完成的任务
			if (!task.getState().equals(DownloadState.FINISHED)) {
				// 为下载任务添加监听器,请求展示下载进度
				DownloadManager.getInstance(DownloadMgrActivity.this)
						.addListener(task,
								new DownloadListener(
										DownloadMgrActivity.this, task));
			}
		}

		// 监听应用的安装与卸载, 更新下载历史中的已安装标记
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		packageFilter.addDataScheme("package");
		// This registration must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(downloadReceiver, packageFilter);

	}

	@Override
	public void onBackPressed() {
		// The exit animation is set after the superclass call, which finishes the activity.
		super.onBackPressed();
		// 关闭子Activity界面动画
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	// 广播接收器
	final BroadcastReceiver downloadReceiver = new PackageChangeReceiver(this);

	// 最后一次刷新下载任务列表的时间戳
	long lastRefreshTime = 0;

	// 上下两次刷新下载任务列表的时间间隔毫秒数
	final int refreshIntervalMs = 2000;

	// 设置返回按钮的点击监听器的触发事件
	private final View.OnClickListener backListener = new DownloadBackClickListener(this);

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the superclass teardown, closing the pair opened in
		// onCreate.
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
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

	/**
	 * 以Toast显示提示消息
	 * 
	 * @param msg
	 *            提示消息
	 */
	final void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
