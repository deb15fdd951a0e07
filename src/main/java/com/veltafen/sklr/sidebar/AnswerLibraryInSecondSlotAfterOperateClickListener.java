/*
 * Closes the side menu and passes promo.quizUrl to showDelayedToast. LeftContentFragment attaches
 * it to the second slot when the operate table, not the gift bag, holds the first.
 */
package com.veltafen.sklr.sidebar;

import android.view.View;
import android.view.View.OnClickListener;

import com.veltafen.sklr.util.AppConfig;

final class AnswerLibraryInSecondSlotAfterOperateClickListener implements OnClickListener {

	final LeftContentFragment fragment;
	final AppConfig promo;

	AnswerLibraryInSecondSlotAfterOperateClickListener(LeftContentFragment fragment, AppConfig promo) {
		this.fragment = fragment;
		this.promo = promo;
	}

	@Override
	public void onClick(View v) {
		fragment.activity.closeSideMenu();
		fragment.activity
				.showDelayedToast(promo.quizUrl);
	}
}
