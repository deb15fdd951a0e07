package com.veltafen.sklr;

import static org.junit.Assert.assertNotNull;

import com.veltafen.sklr.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheBrowserScreen() throws Exception {
		MainActivity main = AppStart.start();
		assertNotNull(main.findViewById(com.veltafen.bqjh.guide.R.id.fragment_center));
	}
}
