/*
 * Closes the side menu and asks the activity to loadAppInfo. It is attached only to the update
 * entry, which LeftContentFragment adds when a new version is reported.
 */
package com.veltafen.sklr.sidebar;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 
 * 有更新版本的监听
 * 
 */
final class UpdateClickListener implements OnClickListener {

	final LeftContentFragment fragment;

	UpdateClickListener(LeftContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.closeSideMenu();
		fragment.activity.loadAppInfo();
	}
}
