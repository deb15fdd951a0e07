/*
 * When the sliding menu opens, logs the event and asks the activity's leftFragment to refresh its
 * update item. leftFragment must be non-null by then.
 */
package com.veltafen.sklr.activity;

/** 侧滑菜单打开时通知左侧菜单 Fragment */
final class MenuOpenListener implements com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener {
	final MainActivity activity;

	MenuOpenListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onOpen() {
		System.out.println(">>>onOpenListener");
		activity.leftFragment.refreshUpdateItem();
	}
}
