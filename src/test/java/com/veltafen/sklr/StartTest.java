/*
 * Starts the app through its splash screen and checks that the main activity's WebView was last
 * asked to load the home_url string resource.
 */
package com.veltafen.sklr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheBrowserScreen() throws Exception {
		MainActivity main = AppStart.start();
		WebView web = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		// The shadow WebView records the URL it was given without fetching it.
		assertEquals(main.getString(R.string.home_url), shadowOf(web).getLastLoadedUrl());
	}
}
