/*
 * Reads mallUrl from AppConfig at click time rather than from a stored instance, then closes the
 * side menu and hands the URL to showDelayedToast.
 */
package com.veltafen.sklr.sidebar;

import android.view.View;
import android.view.View.OnClickListener;

import com.veltafen.sklr.util.AppConfig;

/**
 * 
 * 游戏推荐的点击响应
 * 
 */
final class RecommendClickListener implements OnClickListener {

	final LeftContentFragment fragment;

	RecommendClickListener(LeftContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		String url = AppConfig.getInstance(fragment.activity).mallUrl;
		fragment.activity.closeSideMenu();
		fragment.activity.showDelayedToast(url);
	}
}
