/*
 * Swaps the two download-tab icons when the pager page changes. The new page's tab gets its
 * pressed icon, the previous tab, read from activity.currentTab, gets its normal icon, and then
 * currentTab is updated. Selecting page 1 also reloads the download history.
 */
package com.veltafen.sklr.activity;

import android.support.v4.view.ViewPager;

import com.veltafen.bqjh.guide.R;

/** TabPage滑动监听 */
final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	final DownloadMgrActivity activity;

	TabPageChangeListener(DownloadMgrActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	// 页卡切换后调用
	@Override
	public final void onPageSelected(int position) {
		if (position == 0) {
			activity.taskTab.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getResources().getDrawable(
							R.drawable.ic_tool_down_pressed), null, null);
		} else if (position == 1) {
			activity.histTab
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							activity.getResources().getDrawable(
									R.drawable.ic_tool_downhist_pressed), null,
							null);
			DownloadMgrActivity.loadHistory(activity);
		}
		// This must run before currentTab is overwritten below, because it relies on the previous
		// value. If position equals currentTab, the normal icon set here replaces the pressed one
		// just set. Positions other than 0 and 1 change no icon.
		if (activity.currentTab == 0) {
			activity.taskTab.setCompoundDrawablesWithIntrinsicBounds(null,
					activity.getResources().getDrawable(
							R.drawable.ic_tool_down_normal), null, null);
		} else if (activity.currentTab == 1) {
			activity.histTab
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							activity.getResources().getDrawable(
									R.drawable.ic_tool_downhist_normal), null,
							null);
		}
		activity.currentTab = position;
	}
}
