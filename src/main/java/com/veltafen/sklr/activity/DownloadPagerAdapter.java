/*
 * Serves the activity's prebuilt pages array to a ViewPager. The count is the array length, and
 * each position always maps to the same View. instantiateItem returns that View itself as the key,
 * which is why isViewFromObject can compare by identity.
 */
package com.veltafen.sklr.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager 适配器
 */
final class DownloadPagerAdapter extends PagerAdapter {
	final DownloadMgrActivity activity;

	DownloadPagerAdapter(DownloadMgrActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.pages.length;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = activity.pages[position];
		container.addView(view, 0);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object obj) {
		// Only detaches the view; the pages array still holds it for the next instantiateItem.
		container.removeView(activity.pages[position]);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
