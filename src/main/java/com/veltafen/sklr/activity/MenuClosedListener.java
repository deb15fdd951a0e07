/*
 * Hides the soft keyboard through the main activity once the sliding menu has finished closing.
 */
package com.veltafen.sklr.activity;

/**
 * 侧滑菜单状态变化时隐藏键盘
 */
final class MenuClosedListener implements com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener {
	final MainActivity activity;

	MenuClosedListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClosed() {
		activity.hideKeyboard();
	}
}
