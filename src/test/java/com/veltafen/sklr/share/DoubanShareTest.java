package com.veltafen.sklr.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.authorize.AuthorizeActivity;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DoubanShareTest {
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		server.signIn("2001", "豆友");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void shareFromRightPaneAuthorizesPostsThenReusesTheToken() throws Exception {
		MainActivity main = ShareRun.start();
		ShareRun.share(main, R.id.tvDouban_frag_right_content);
		AuthorizeActivity page = ShareRun.authorizePage();
		String redirect = ShareRun.approve(page);
		assertTrue(redirect, redirect.startsWith("http://www.gamesite.example/douban/callback?code="));
		assertTrue(page.isFinishing());
		ShareRun.waitToast("分享成功");
		List<PlatformServer.Item> posted = server.items("douban");
		assertEquals(1, posted.size());
		assertEquals("2001", posted.get(0).user.id);
		assertTrue(posted.get(0).text, posted.get(0).text.contains("来自"));
		assertNotNull(posted.get(0).image);

		ShadowToast.reset();
		ShareRun.share(main, R.id.tvDouban_frag_right_content);
		ShareRun.waitToast("分享成功");
		assertEquals(2, server.items("douban").size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
