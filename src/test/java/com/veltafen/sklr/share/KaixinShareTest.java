/*
 * Tests the Kaixin plug-in against a PlatformServer with user 3001 signed in: a right-pane share
 * with token reuse, user info, a custom request, a refused token and a denied authorization.
 */
package com.veltafen.sklr.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.buffer.DateUtils;
import cn.sharesdk.kaixin.KaixinShare;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class KaixinShareTest {
	private PlatformServer server;
	private PlatformServer.User user;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		user = server.signIn("3001", "开心人");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void shareFromRightPaneAuthorizesPostsThenReusesTheToken() throws Exception {
		MainActivity main = ShareRun.start();
		ShareRun.share(main, R.id.tvKaixin_frag_right_content);
		String redirect = ShareRun.approve(ShareRun.authorizePage());
		// Kaixin's redirect hands over the token in the URL fragment, so no code exchange follows;
		// its lifetime, 86400, ends up in the sharesdk_KaixinShare preferences.
		assertTrue(redirect, redirect.startsWith("http://www.gamesite.example/kaixin/callback#access_token="));
		ShareRun.waitToast("分享成功");
		assertEquals(86400, RuntimeEnvironment.getApplication().getSharedPreferences("sharesdk_KaixinShare", 0).getLong("expiresIn", 0));
		PlatformServer.Item record = server.items("kaixin").get(0);
		assertTrue(record.text, record.text.contains("来自"));
		assertNotNull(record.image);

		// Toasts are cleared so only the second share's toast counts; no new activity means the
		// stored token was reused.
		ShadowToast.reset();
		ShareRun.share(main, R.id.tvKaixin_frag_right_content);
		ShareRun.waitToast("分享成功");
		assertEquals(2, server.items("kaixin").size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void userInfoStoresTheProfileAndBirthday() throws Exception {
		ShareRun.start();
		// Profile values are set on the server-side user before the call reads them.
		user.profile.put("gender", 1);
		user.profile.put("birthday", "1985年3月15日");
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform kaixin = ShareRun.platform(KaixinShare.PLATFORM_NAME, rec);
		ShareRun.storeToken(server, kaixin);
		kaixin.showUser(null);
		assertEquals(8, rec.await().action);
		assertEquals("开心人", kaixin.db.get("nickname"));
		assertEquals("3001", kaixin.db.getUserId());
		// The birthday 1985年3月15日 is stored as the time DateUtils.parseTime gives for 1985-3-15
		// 00:00:00.
		assertEquals(String.valueOf(DateUtils.parseTime("1985-3-15 00:00:00")), kaixin.db.get("birthday"));
	}

	@Test
	public void customRequestListsRecords() throws Exception {
		ShareRun.start();
		server.store("kaixin", user, "第一条", null, new HashMap<String, String>());
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform kaixin = ShareRun.platform(KaixinShare.PLATFORM_NAME, rec);
		String token = ShareRun.storeToken(server, kaixin);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("num", 5);
		// Custom parameters go out in the query next to access_token; the int 5 arrives as the
		// text 5.
		kaixin.customRequest("https://api.kaixin001.com/records/me.json", "GET", 40, params, null);
		assertEquals(40, rec.await().action);
		// Only one record was stored, so the list reports a total of 1.
		assertEquals(1, rec.result.get("total"));
		PlatformServer.Request sent = ShareRun.lastRequest(server, "/records/me.json");
		assertEquals(token, sent.query.get("access_token"));
		assertEquals("5", sent.query.get("num"));
	}

	@Test
	public void refusedTokenIsAnError() throws Exception {
		ShareRun.start();
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform kaixin = ShareRun.platform(KaixinShare.PLATFORM_NAME, rec);
		// A token the server does not know makes showUser end in onError, still with action 8.
		kaixin.db.putToken("revoked");
		kaixin.showUser(null);
		assertEquals(8, rec.await().action);
		assertTrue(rec.error.getMessage(), rec.error.getMessage().contains("invalid access_token"));
	}

	@Test
	public void deniedAuthorizationFailsTheShare() throws Exception {
		MainActivity main = ShareRun.start();
		server.signOut();
		ShareRun.share(main, R.id.tvKaixin_frag_right_content);
		// Unlike Douban, a denied Kaixin authorization ends in the share-failed toast rather than
		// the cancel toast, and nothing is posted.
		assertTrue(ShareRun.approve(ShareRun.authorizePage()).endsWith("#error=access_denied"));
		ShareRun.waitToast("分享失败");
		assertEquals(0, server.items("kaixin").size());
	}
}
