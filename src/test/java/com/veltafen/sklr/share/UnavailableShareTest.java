/*
 * Checks that sharing to SinaWeibo, whose plug-in is not in the project, shows the "not available"
 * toast. It does so whether the share starts from the right pane or from the menu, and also when
 * the web view's originalUrl field in its shadow is null.
 */
package com.veltafen.sklr.share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Platforms whose plug-ins are not in this project (QQ, QZone, Tencent/Sina Weibo, Email, SMS). */
@RunWith(RobolectricTestRunner.class)
public class UnavailableShareTest {

	@Test
	public void sinaWeiboIsReportedNotAvailable() throws Exception {
		MainActivity main = ShareRun.start();
		ShareRun.share(main, R.id.tvSinaWeibo_frag_right_content);
		assertTrue(ShadowToast.showedToast("SinaWeibo 平台不可用"));
		// The failure toast comes after the unavailable toast, so this one is waited for rather
		// than asserted at once.
		ShareRun.waitToast("分享失败");
	}

	@Test
	public void aPageWithNoTitleIsSharedToo() throws Exception {
		MainActivity main = ShareRun.start();
		// the page has not told its title yet
		WebView web = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		// Setting the field to null through reflection makes the share read a null originalUrl
		// from the web view, and the test expects it to reach the platform check anyway.
		ReflectionHelpers.setField(shadowOf(web), "originalUrl", null);
		ShareRun.shareFromMenu(main, R.id.tvSinaWeibo_frag_right_content);
		assertTrue(ShadowToast.showedToast("SinaWeibo 平台不可用"));
	}
}
