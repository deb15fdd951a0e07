/*
 * Stores the search engine picked in a selection dialog and closes the dialog. The index is saved
 * through AppSettings, and a toast names the engine taken from engineNames at that index.
 */
package com.veltafen.sklr.view;

import android.content.DialogInterface;

import com.veltafen.sklr.util.AppSettings;

/**
 * 搜索引擎设置监听处理.
 */
final class SearchEngineSelectListener implements
		DialogInterface.OnClickListener {
	final MenuPopupWindow menu;
	final String[] engineNames;
	
	SearchEngineSelectListener(MenuPopupWindow menu,String[] engineNames) {
		this.menu=menu;
		this.engineNames=engineNames;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// Only indexes 0 to 2 are stored; engineNames needs an entry for every index the dialog
		// can report.
		switch (which) {
		case 0:
			AppSettings.getInstance(menu.context).setSearchEngine(0);
			break;
		case 1:
			AppSettings.getInstance(menu.context).setSearchEngine(1);
			break;
		case 2:
			AppSettings.getInstance(menu.context).setSearchEngine(2);
			break;
		}
		menu.showToast("已选择 " + engineNames[which] + " 搜索引擎");
		dialogInterface.dismiss();
	}
}
