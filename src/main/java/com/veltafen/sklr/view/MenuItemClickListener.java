/*
 * Dispatches a tap on the browser's popup menu list by its position. The popup is dismissed first.
 * Positions 0 to 11 each then trigger one MenuPopupWindow action or start an activity, and most
 * also log a StatService event with an id and a label. Positions without a case only close the
 * menu.
 */
package com.veltafen.sklr.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.veltafen.sklr.activity.DownloadMgrActivity;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.util.AppConfig;

/**
 * 菜单点击监听事件.
 */
final class MenuItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * 所属菜单控制器.
	 */
	final MenuPopupWindow menu;

	/**
	 * 构造函数.
	 * 
	 * @param menu
	 *            所属菜单控制器.
	 */
	MenuItemClickListener(MenuPopupWindow menu) {
		this.menu = menu;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// 关闭菜单显示
		menu.dismiss();
		Intent intent = null;
		// Positions are matched by number, so they must line up with the order of items in the
		// menu's list.
		switch (position) {
		// 添加当前页面到书签
		case 0:
			StatService.onEvent(menu.context,"addbookmark","添加书签");
			menu.showAddBookmarkDialog();
			break;
		// 书签列表
		case 1:
			StatService.onEvent(menu.context,"bookmark","书签");
			menu.openBookmarks();
			break;
		// 浏览历史
		case 2:
			StatService.onEvent(menu.context,"history","历史");
			menu.openHistory();
			break;
		// 设置首页
		case 3:
			StatService.onEvent(menu.context,"sethomepage","设置首页");
			// Uses the URL currently loaded in the web view as the new home page.
			menu.setHomePage(menu.webView.getUrl());
			break;
		// 扫描二维码
		case 4:
			menu.openQrScanner();
			break;
		// 分享网页
		case 5:
			// The cast on the next line requires the menu's context to be a MainActivity.
			StatService.onEvent(menu.context,"sharemenu","分享菜单");
			((MainActivity) menu.context).showRightMenu();
			break;
		case 6:
			StatService.onEvent(menu.context,"downmanage","下载管理");
			intent = new Intent(menu.context, DownloadMgrActivity.class);
			menu.context.startActivity(intent);
			break;
		// 选择搜索引擎
		case 7:
			StatService.onEvent(menu.context,"search_engine","搜索引擎");
			menu.showSearchEngineDialog();
			break;
		// 全屏显示
		case 8:
			menu.toggleFullScreen();
			break;
		// 缩放模式
		case 9:
			menu.toggleScaleType();
			break;
		// 帮助
		case 10:
			StatService.onEvent(menu.context,"help","帮助");
			menu.webView.loadUrl(AppConfig.getInstance(menu.context).helpUrl);
			break;
		// 关闭窗口
		case 11:
			StatService.onEvent(menu.context,"exit","退出");
			// Casts the context to Activity and finishes it.
			Activity activity = (Activity) menu.context;
			activity.finish();
			break;
		}
	}
}
