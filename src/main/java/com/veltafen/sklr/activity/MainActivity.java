/*
 * Hosts the main screen as a SlidingMenu activity, with BrowserFragment in the center,
 * LeftContentFragment as the left menu and RightContentFragment as the secondary right menu, all
 * added in one fragment transaction in onCreate. The screen size is stored in portrait terms, and
 * the menu width is derived from it, both at start and on every configuration change. A
 * ConfigChangeHandler set through setBackHandler receives configuration changes, touches, and the
 * back and menu keys. shareToPlatform builds a one-key share from the center WebView's current
 * page. The Timer behind showDelayedToast and loadAppInfo runs those delayed tasks until onDestroy
 * cancels it. Page visits are reported to the StatService analytics library in onResume and
 * onPause.
 */
package com.veltafen.sklr.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.handler.UpdateHandler;
import com.veltafen.sklr.sidebar.BrowserFragment;
import com.veltafen.sklr.sidebar.LeftContentFragment;
import com.veltafen.sklr.sidebar.RightContentFragment;
import com.veltafen.sklr.util.AppConfig;
import com.veltafen.sklr.util.CrashHandler;
import com.veltafen.sklr.util.SharePlatform;
import com.veltafen.sklr.util.StoragePaths;

import java.util.Timer;

/**
 * 应用程序主界面
 */
public class MainActivity extends SlidingFragmentActivity {

	// 定义SlidingMenu控制器
	private SlidingMenu slidingMenu;

	/**
	 * Created in onCreate; shareToPlatform reads the URL and title of this fragment's WebView, and
	 * UpdateHandler is given it too.
	 */
	private BrowserFragment centerFragment;
	private RightContentFragment rightFragment;

	// 设备屏幕的宽度以及高度
	private int screenWidth;
	private int screenHeight;

	// 版本更新提示框处理对象
	public UpdateHandler updateHandler;
	LeftContentFragment leftFragment;
	/**
	 * Assigned in onCreate; hideKeyboard relies on it being set by then.
	 */
	public InputMethodManager inputManager;
	// 声明定时器对象
	private final Timer timer = new Timer();
	// 返回按钮状态改变事件
	private ConfigChangeHandler backHandler;

	/**
	 * Passing null turns routing off, and every key, touch and configuration change then gets only
	 * default handling.
	 */
	public final void setBackHandler(ConfigChangeHandler backHandler) {
		this.backHandler = backHandler;
	}

	/**
	 * 分享到各个分享平台
	 */
	public final void shareToPlatform(SharePlatform platform) {
		// The analytics event is logged before the platform is resolved, so every call is counted.
		com.baidu.mobstat.StatService.onEvent(this, "share", "分享");
		// 分享平台
		String shareTo = null;
		// Maps the enum value to the ShareSDK platform name constant; a value with no case leaves
		// shareTo null.
		switch (platform) {
		case TencentWeibo:
			// 腾讯微博
			shareTo = cn.sharesdk.i.c.a.a_4;
			break;
		case QZone:
			// QQ空间
			shareTo = cn.sharesdk.i.b.a.a;
			break;
		case SinaWeibo:
			// 新浪微博
			shareTo = cn.sharesdk.f.a.a.a_4;
			break;
		case SohuWeibo:
			// 搜狐微博
			shareTo = cn.sharesdk.sohu.SohuWeibo.PLATFORM_NAME;
			break;
		case NetEaseWeibo:
			// 网易微博
			shareTo = cn.sharesdk.netease.weibo.NetEaseWeibo.PLATFORM_NAME;
			break;
		case Renren:
			// 人人网
			shareTo = cn.sharesdk.renren.RenrenPlatform.PLATFORM_NAME;
			break;
		case Kaixin:
			// 开心网
			shareTo = cn.sharesdk.kaixin.KaixinShare.PLATFORM_NAME;
			break;
		case Douban:
			// 豆瓣
			shareTo = cn.sharesdk.douban.Douban.PLATFORM_NAME;
			break;
		case Youdao:
			// 有道云笔记
			shareTo = cn.sharesdk.youdaonote.YoudaoNoteShare.PLATFORM_NAME;
			break;
		case SohuSuishenkan:
			// 搜狐随身看
			shareTo = cn.sharesdk.sohu2.SohuPlatform.PLATFORM_NAME;
			break;
		case QQ:
			// QQ
			shareTo = cn.sharesdk.i.a.a.a;
			break;
		case Evernote:
			// 印象笔记
			shareTo = cn.sharesdk.evernote.EvernoteShare.PLATFORM_NAME;
			break;
		case Email:
			// 电子邮件分享
			shareTo = cn.sharesdk.h.a.b.a;
			break;
		case ShortMessage:
			// 短信彩信分享
			shareTo = cn.sharesdk.h.b.b.a;
			break;
		default:
			break;
		}

		// The SDK is initialised here as well as in onCreate, just before the share object is
		// built.
		cn.sharesdk.framework.Statistics.initSDK(this);
		// 声明一键多平台的分享对象
		cn.sharesdk.onekeyshare.i oks = new cn.sharesdk.onekeyshare.i();
		oks.a(getString(R.string.app_name));

		oks.b("10086");

		// A WebView that has no URL yet returns null, in which case the configured homeUrl is
		// shared instead.
		String url = centerFragment.getWebView().getUrl();
		if (url != null) {
			oks.d(url);
		} else {
			oks.d(AppConfig.getInstance(MainActivity.this).homeUrl);
		}

		System.out.println("... platform:" + shareTo);
		// The QZone target gets the page title and a formatted app text. Every other target gets a
		// fixed title and a text made of the trimmed page title (an empty string when it is null),
		// the URL and the app name. For a title of " Game " the text starts "Game " followed by
		// the URL.
		if (shareTo.equals(cn.sharesdk.i.b.a.a)) {
			oks.c(centerFragment.getWebView().getTitle());
			oks.e(String.format(getString(R.string.share_qzone_text),
					getString(R.string.app_name)));
		} else {
			oks.c(getString(R.string.share_title));
			oks.e((centerFragment.getWebView().getTitle() == null ? "" : centerFragment.getWebView().getTitle().trim())
					+ " "
					+ centerFragment.getWebView().getUrl()
					+ " "
					+ "来自"
					+ getString(R.string.app_name)
					+ getString(R.string.client_url)
					+ "手机玩游戏就上手游之家");
		}
		oks.g(getString(R.string.share_thumbnail_url));

		oks.f(StoragePaths.getInstance(MainActivity.this).logoPath);

		oks.h(AppConfig.getInstance(MainActivity.this).homeUrl);
		oks.i(AppConfig.getInstance(MainActivity.this).homeUrl);
		oks.j(AppConfig.getInstance(MainActivity.this).homeUrl);
		oks.n();
		// 指定分享平台
		oks.k(shareTo);
		oks.o();

		oks.b_4 = true;
		oks.setCallback(new ShareResultListener(this));

		// 启动分享
		oks.a(this);
	}

	public final void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	public final void showDelayedToast(String toastMsg) {
		// The 500 ms delay runs on the shared Timer's background thread, which is why the message
		// is passed to MessageSendTask instead of being shown directly.
		timer.schedule(new MessageSendTask(this, toastMsg), 500);
	}

	public final void closeSideMenu() {
		// showContent closes whichever side menu is open and brings back the center view.
		slidingMenu.showContent();
	}

	/**
	 * 展示左侧菜单
	 */
	public final void showLeftMenu() {
		slidingMenu.showMenu();
	}

	/**
	 * 展示右侧菜单
	 */
	public final void showRightMenu() {
		slidingMenu.showSecondaryMenu();
	}

	/**
	 * 加载当前app信息
	 */
	public final void loadAppInfo() {
		showToast("正在获取App信息...");
		// The toast appears at once, while StartupTask runs 500 ms later on the same Timer.
		timer.schedule(new StartupTask(this), 500);
	}

	/**
	 * 隐藏软件盘
	 */
	final void hideKeyboard() {
		// The keyboard is hidden only while the input method is active and a view has focus;
		// without a focused view there is no window token to pass.
		if (inputManager.isActive()) {
			View view = getCurrentFocus();
			if (view != null) {
				IBinder binder = view.getWindowToken();
				inputManager.hideSoftInputFromWindow(binder, 0);
			}
		}
	}

	/**
	 * 获取手机屏幕宽度
	 * 
	 * @return
	 */
	public final int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * 获取手机屏幕高度
	 * 
	 * @return
	 */
	public final int getScreenHeight() {
		return screenHeight;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 监听并变换左右SlidingMenu的大小
		super.onConfigurationChanged(newConfig);
		// screenWidth and screenHeight always hold portrait values, so portrait uses the short
		// side and landscape the long side. On a 720x1280 screen with left_frag_width at 100 px,
		// the menu is 620 px wide in portrait and 1180 px in landscape. The float dimension is
		// truncated by the int cast.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 垂直方向
			int behindWidth = screenWidth
					- (int) this.getResources().getDimension(
							R.dimen.left_frag_width);
			slidingMenu.setBehindWidth(behindWidth);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 水平方向
			int behindWidth = screenHeight
					- (int) this.getResources().getDimension(
							R.dimen.left_frag_width);
			slidingMenu.setBehindWidth(behindWidth);
		}
		// 配置改变事件通知
		if (backHandler != null) {
			// The handler learns of the change after the menu has been resized.
			backHandler.onConfigChanged(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 请求全屏窗体
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.frag_center);

		// 注册CrashHandler全局异常捕获器
		CrashHandler.getInstance().init(this);

		// 获取屏幕宽高
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// 获取当前手机的方向
		int orientation = getResources().getConfiguration().orientation;
		// Any non-portrait start swaps the metrics, so a 1280x720 landscape reading still gives
		// screenWidth 720 and screenHeight 1280.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 垂直方向
			screenWidth = displaymetrics.widthPixels;
			screenHeight = displaymetrics.heightPixels;
		} else {
			// 其他方向
			screenWidth = displaymetrics.heightPixels;
			screenHeight = displaymetrics.widthPixels;
		}

		// 设置SlidingMenu的状态
		slidingMenu = getSlidingMenu();
		// LEFT_RIGHT enables both the left and the secondary menu, and TOUCHMODE_MARGIN limits
		// opening and closing swipes to the screen edge.
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 垂直方向
			int behindWidth = screenWidth
					- (int) this.getResources().getDimension(
							R.dimen.left_frag_width);
			slidingMenu.setBehindWidth(behindWidth);
		} else {
			// 其他方向
			int behindWidth = screenHeight
					- (int) this.getResources().getDimension(
							R.dimen.left_frag_width);
			slidingMenu.setBehindWidth(behindWidth);
		}

		slidingMenu.setFadeDegree(0.3F);

		// 获取FragmentTransaction
		android.support.v4.app.FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		// 初始化浏览器加载Fragment
		centerFragment = new BrowserFragment();
		// 从启动Intent获取数据内容
		Intent it = getIntent();
		if (it != null) {
			// getDataString returns null when the launch intent has no data, as with the intent
			// built in StartActivity.startMain, so homeUrl can be null here.
			centerFragment.homeUrl = it.getDataString();
		}
		// The left and right containers are inflated by setBehindContentView and setSecondaryMenu
		// before the transaction is committed, so all three replace targets exist by the time it
		// runs.
		ft.replace(R.id.fragment_center, centerFragment);
		// 设置左侧SlidingMenu的布局文件
		setBehindContentView(this.getLayoutInflater().inflate(
				R.layout.frag_left, null));
		// 获取LeftContentFragment
		leftFragment = new LeftContentFragment();
		ft.replace(R.id.fragment_left, leftFragment);
		slidingMenu.setSecondaryMenu(this.getLayoutInflater().inflate(R.layout.frag_right, null));
		// 创建右侧菜单的Fragment
		rightFragment = new RightContentFragment();
		// 设置SlidingMenu右侧的视图
		ft.replace(R.id.fragment_right, rightFragment);
		// 提交Fragment事务
		ft.commit();
		// 设置SlidingMenu的监听器
		slidingMenu.setOnClosedListener(new MenuClosedListener(this));
		slidingMenu.setOnOpenListener(new MenuOpenListener(this));
		slidingMenu.setOnCloseListener(new MenuCloseListener(this));
		// 初始化版本更新提示框处理对象
		updateHandler = new UpdateHandler(this, centerFragment);
		// 获取输入法管理器
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		cn.sharesdk.framework.Statistics.initSDK(this);

		// Toggling from the content view opens the left menu, so the screen starts with that menu
		// showing.
		slidingMenu.toggle();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops any pending delayed toast or StartupTask from running after
		// destruction; stopSDK pairs with the initSDK calls.
		timer.cancel();
		cn.sharesdk.framework.Statistics.stopSDK();
		super.onDestroy();
	}

	/***
	 * 拦截KeyDown事件，在对应的事件触发时，拦截掉触发父类对应的事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// With no handler set, every key gets the default handling.
		if (backHandler == null) {
			result = super.onKeyDown(keyCode, event);
		} else {
			switch (keyCode) {
			// With a handler set, back never reaches super.onKeyDown. The result is exactly
			// backHandler.onBackKey().
			case KeyEvent.KEYCODE_BACK:
				// 返回键交由backHandler处理
				result = backHandler.onBackKey();
				break;
			case KeyEvent.KEYCODE_MENU:
				// Menu goes to default handling only while a side menu is open. Otherwise the
				// result is backHandler.onMenuKey().
				if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
					// 如果SlidingMenu是打开的，那么触发父类对应事件
					result = super.onKeyDown(keyCode, event);
					break;
				} else {
					result = backHandler.onMenuKey();
				}
				break;
			// Keys other than back and menu always get the default handling.
			default:
				result = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return result;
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("----MainActivity onTouchEvent......");
		// The handler is notified before default processing; Activity.onTouchEvent only receives
		// touches that no view consumed.
		if (backHandler != null) {
			backHandler.onTouch();
		}
		return super.onTouchEvent(event);
	}
}
