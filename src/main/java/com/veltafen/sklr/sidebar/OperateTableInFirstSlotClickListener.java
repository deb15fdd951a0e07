/*
 * Same action as OperateTableClickListener: it closes the menu and then passes promo.newsUrl. It
 * is attached to the first slot when the gift bag is off.
 */
package com.veltafen.sklr.sidebar;

import android.view.View;
import android.view.View.OnClickListener;

import com.veltafen.sklr.util.AppConfig;

final class OperateTableInFirstSlotClickListener implements OnClickListener {

	final LeftContentFragment fragment;
	final AppConfig promo;

	OperateTableInFirstSlotClickListener(LeftContentFragment fragment, AppConfig promo) {
		this.fragment = fragment;
		this.promo = promo;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.closeSideMenu();
		fragment.activity
				.showDelayedToast(promo.newsUrl);
	}
}
