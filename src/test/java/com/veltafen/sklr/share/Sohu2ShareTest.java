/*
 * Tests the Sohu Suishenkan plug-in against a PlatformServer with user 4001 signed in: a share
 * stored as a bookmark of the current page, first from the right pane and then from the popup
 * menu, plus user info, listing and adding bookmarks, a refused token and a denied authorization.
 */
package com.veltafen.sklr.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Statistics;
import cn.sharesdk.framework.record.data.ShareRecord;
import cn.sharesdk.sohu2.SohuPlatform;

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

/** Sohu Suishenkan: the page is kept as a bookmark. */
@RunWith(RobolectricTestRunner.class)
public class Sohu2ShareTest {
	private PlatformServer server;
	private PlatformServer.User user;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		user = server.signIn("4001", "随身看");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void shareFromRightPaneAuthorizesBookmarksThenReusesTheToken() throws Exception {
		MainActivity main = ShareRun.start();
		ShareRun.share(main, R.id.tvSohuSuishenkan_frag_right_content);
		String redirect = ShareRun.approve(ShareRun.authorizePage());
		// The token comes in the fragment; its lifetime, 3600, is stored in the
		// sharesdk_SohuPlatform preferences.
		assertTrue(redirect, redirect.startsWith("http://www.gamesite.example/sohu2/callback#access_token="));
		ShareRun.waitToast("分享成功");
		assertEquals(3600, RuntimeEnvironment.getApplication().getSharedPreferences("sharesdk_SohuPlatform", 0).getLong("expiresIn", 0));
		PlatformServer.Item bookmark = server.items("sohu2").get(0);
		assertTrue(bookmark.text, bookmark.text.contains("来自"));
		android.webkit.WebView web = (android.webkit.WebView) main.findViewById(R.id.webMain_fragment_center_content);
		// The bookmark's url is the page the main WebView last loaded.
		assertEquals(web.getUrl(), bookmark.fields.get("url"));
		// the share record: the bookmark's id, and no picture since none was sent
		ShareRecord record = Statistics.shareRecords.get(Statistics.shareRecords.size() - 1);
		assertEquals(bookmark.id, record.id);
		assertTrue(record.imageUrls.isEmpty());

		ShadowToast.reset();
		// Closes the right pane so the popup menu path must open it again, which shareFromMenu
		// asserts.
		main.getSlidingMenu().showContent();
		ShareRun.shareFromMenu(main, R.id.tvSohuSuishenkan_frag_right_content);
		ShareRun.waitToast("分享成功");
		assertEquals(2, server.items("sohu2").size());
		// No activity started: the second share reused the stored token.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void userInfoStoresTheProfile() throws Exception {
		ShareRun.start();
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform sohu = ShareRun.platform(SohuPlatform.PLATFORM_NAME, rec);
		ShareRun.storeToken(server, sohu);
		sohu.showUser(null);
		assertEquals(8, rec.await().action);
		// The listener gets the server's nick; the db stores it as nickname, together with the
		// user id.
		assertEquals("随身看", rec.result.get("nick"));
		assertEquals("随身看", sohu.db.get("nickname"));
		assertEquals("4001", sohu.db.getUserId());
	}

	@Test
	public void customRequestListsBookmarks() throws Exception {
		ShareRun.start();
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("url", "http://www.gamesite.example/a");
		server.store("sohu2", user, "收藏", null, fields);
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform sohu = ShareRun.platform(SohuPlatform.PLATFORM_NAME, rec);
		String token = ShareRun.storeToken(server, sohu);
		// One bookmark exists, so the list call has something to return; the token goes in the
		// query as access_token.
		sohu.customRequest("https://api.sohu.com/rest/k/prv/1/bookmark/list", "GET", 50, null, null);
		assertEquals(50, rec.await().action);
		assertEquals(30000, rec.result.get("status"));
		assertEquals(token, ShareRun.lastRequest(server, "/rest/k/prv/1/bookmark/list").query.get("access_token"));

		// a bookmark added through the API as the caller words it
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The url holds ? and &, and the title a space and non-ASCII text; both must reach the
		// server unchanged, so the POST parameters have to be encoded.
		params.put("url", "http://www.gamesite.example/b?x=1&y=2");
		params.put("title", "攻略 大全");
		// A fresh Recorder, since the last one already holds the list call's outcome.
		sohu.listener = rec = new ShareRun.Recorder();
		sohu.customRequest("https://api.sohu.com/rest/k/prv/1/bookmark/add", "POST", 51, params, null);
		assertEquals(60000, rec.await().result.get("status"));
		// Index 1 because the bookmark stored at the start of the test is item 0.
		assertEquals("攻略 大全", server.items("sohu2").get(1).text);
		assertEquals("http://www.gamesite.example/b?x=1&y=2", server.items("sohu2").get(1).fields.get("url"));
	}

	@Test
	public void refusedTokenIsAnError() throws Exception {
		ShareRun.start();
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform sohu = ShareRun.platform(SohuPlatform.PLATFORM_NAME, rec);
		sohu.db.putToken("revoked");
		sohu.showUser(null);
		assertEquals(8, rec.await().action);
		// A token the server does not know ends showUser in onError, whose message carries the
		// server's error code.
		assertTrue(rec.error.getMessage(), rec.error.getMessage().contains("10001"));
	}

	@Test
	public void deniedAuthorizationFailsTheShare() throws Exception {
		MainActivity main = ShareRun.start();
		server.signOut();
		ShareRun.share(main, R.id.tvSohuSuishenkan_frag_right_content);
		assertTrue(ShareRun.approve(ShareRun.authorizePage()).endsWith("#error=access_denied"));
		// Without a signed-in user the fragment carries access_denied; the share fails and nothing
		// is bookmarked.
		ShareRun.waitToast("分享失败");
		assertEquals(0, server.items("sohu2").size());
	}
}
