/*
 * Closes the side menu and passes promo.strategyUrl to showDelayedToast. LeftContentFragment puts
 * the gift bag in the first slot whenever it is enabled, which pushes the other configured entries
 * down.
 */
package com.veltafen.sklr.sidebar;

import android.view.View;
import android.view.View.OnClickListener;

import com.veltafen.sklr.util.AppConfig;

/**
 * 
 * 礼包点击响应
 * 
 */
final class GiftBagClickListener implements OnClickListener {

	final LeftContentFragment fragment;
	final AppConfig promo;

	GiftBagClickListener(LeftContentFragment fragment, AppConfig promo) {
		this.fragment = fragment;
		this.promo = promo;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.closeSideMenu();
		fragment.activity
				.showDelayedToast(promo.strategyUrl);
	}
}
