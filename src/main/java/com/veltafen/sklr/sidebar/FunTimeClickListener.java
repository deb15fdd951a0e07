/*
 * Records a statistics event for the fun-time entry, closes the side menu, then passes a fixed URL
 * to the activity's showDelayedToast. LeftContentFragment adds this entry on every setup.
 */
package com.veltafen.sklr.sidebar;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 
 * 轻松时刻条目的点击响应
 * 
 */
final class FunTimeClickListener implements OnClickListener {

	final LeftContentFragment fragment;

	FunTimeClickListener(LeftContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		com.baidu.mobstat.StatService.onEvent(fragment.activity, "fun_time", "轻松时刻");
		String url = "http://ezine.oupeng.com/";
		fragment.activity.closeSideMenu();
		fragment.activity.showDelayedToast(url);
	}
}
