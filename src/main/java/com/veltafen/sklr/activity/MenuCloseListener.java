/*
 * Hides the soft keyboard through the main activity as soon as the sliding menu starts to close.
 */
package com.veltafen.sklr.activity;

/** 侧滑菜单状态变化时隐藏键盘 */
final class MenuCloseListener implements com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener {
	final MainActivity activity;

	MenuCloseListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClose() {
		activity.hideKeyboard();
	}
}
