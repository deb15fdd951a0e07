/*
 * Dispatches clicks from the five fixed left-menu entries by view id. Each one closes the side
 * menu and passes one AppConfig URL field to showDelayedToast; any other id is ignored.
 */
package com.veltafen.sklr.sidebar;

import android.view.View;
import android.view.View.OnClickListener;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.util.AppConfig;

/**
 * 左侧框item的点击监听
 * 
 */
final class LeftItemClickListener implements OnClickListener {

	final LeftContentFragment fragment;

	LeftItemClickListener(LeftContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// AppConfig.getInstance is called on each click, so the URL is read at click time, not
		// when the listener was built. The pairing comes from this switch alone: news uses
		// rankUrl, strategy gameUrl and download giftUrl.
		switch (v.getId()) {
		case R.id.tvHome_frag_left_content:
			// fragment.activity must already be set by the fragment's onActivityCreated.
			fragment.activity.closeSideMenu();
			fragment.activity.showDelayedToast(AppConfig.getInstance(
					fragment.activity).homeUrl);
			break;
		case R.id.tvNews_frag_left_content:
			fragment.activity.closeSideMenu();
			fragment.activity.showDelayedToast(AppConfig.getInstance(
					fragment.activity).rankUrl);
			break;
		case R.id.tvStrategy_frag_left_content:
			fragment.activity.closeSideMenu();
			fragment.activity.showDelayedToast(AppConfig.getInstance(
					fragment.activity).gameUrl);
			break;
		case R.id.tvDownload_frag_left_content:
			fragment.activity.closeSideMenu();
			fragment.activity.showDelayedToast(AppConfig.getInstance(
					fragment.activity).giftUrl);
			break;
		case R.id.tvBBS_frag_left_content:
			fragment.activity.closeSideMenu();
			fragment.activity.showDelayedToast(AppConfig.getInstance(
					fragment.activity).bbsUrl);
			break;
		default:
			break;
		}
	}
}
