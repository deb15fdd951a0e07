/*
 * Tests the Douban plug-in of the share framework against a PlatformServer on which user 2001 is
 * signed in. Shares go through the app's right pane and the authorize page that ShareRun plays;
 * other tests call the platform directly, with a Recorder as listener and a token that storeToken
 * put in its db. Covered are code-flow authorization and token reuse, user info, the calls the
 * plug-in cancels, a custom request, a refused or expired token, and a denied or failed
 * authorization.
 */
package com.veltafen.sklr.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Statistics;
import cn.sharesdk.framework.record.data.ShareRecord;
import cn.sharesdk.framework.buffer.DateUtils;
import cn.sharesdk.framework.authorize.AuthorizeActivity;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;

import java.util.HashMap;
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
	private PlatformServer.User user;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		user = server.signIn("2001", "豆友");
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
		// Douban's redirect carries an authorization code in the query, not a token; the plug-in
		// exchanges it before posting, as the expired-token test shows.
		assertTrue(redirect, redirect.startsWith("http://www.gamesite.example/douban/callback?code="));
		// The page's client took the callback URL, so the page closes.
		assertTrue(page.isFinishing());
		ShareRun.waitToast("分享成功");
		List<PlatformServer.Item> posted = server.items("douban");
		assertEquals(1, posted.size());
		assertEquals("2001", posted.get(0).user.id);
		assertTrue(posted.get(0).text, posted.get(0).text.contains("来自"));
		assertNotNull(posted.get(0).image);
		// the share record the plug-in builds from the answer goes to the statistics
		ShareRecord record = Statistics.shareRecords.get(Statistics.shareRecords.size() - 1);
		assertEquals(posted.get(0).id, record.id);
		assertEquals("http://img3.douban.com/view/status/raw/" + record.id + ".jpg", record.imageUrls.get(0));

		// Clearing toasts stops the first success toast from satisfying the next wait.
		ShadowToast.reset();
		ShareRun.share(main, R.id.tvDouban_frag_right_content);
		ShareRun.waitToast("分享成功");
		assertEquals(2, server.items("douban").size());
		// No activity started, so the second share used the stored token without a new authorize
		// page.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void userInfoOfTheAuthorizedUserIsStored() throws Exception {
		ShareRun.start();
		user.profile.put("desc", "读书");
		user.profile.put("created", "2010-05-06 07:08:09");
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform douban = ShareRun.platform(Douban.PLATFORM_NAME, rec);
		ShareRun.storeToken(server, douban);
		douban.showUser(null);
		assertEquals(8, rec.await().action);
		assertEquals("豆友", rec.result.get("name"));
		// The db takes the name as nickname, desc as resume, an avatar URL built from the user id,
		// and created as the time DateUtils.parseTime gives for it.
		assertEquals("豆友", douban.db.get("nickname"));
		assertEquals("读书", douban.db.get("resume"));
		assertEquals("http://img3.douban.com/icon/ul2001.jpg", douban.db.get("icon"));
		assertEquals(String.valueOf(DateUtils.parseTime("2010-05-06 07:08:09")), douban.db.get("snsregat"));
		ShareRun.lastRequest(server, "/v2/user/~me");
	}

	@Test
	public void followTimelineAndFriendListReachThePlugInWhichCancelsThem() throws Exception {
		ShareRun.start();
		Platform douban = ShareRun.platform(Douban.PLATFORM_NAME, null);
		ShareRun.storeToken(server, douban);
		// Each call gets its own Recorder because a Recorder keeps one outcome; all three end in
		// onCancel with the action code asserted.
		ShareRun.Recorder follow = new ShareRun.Recorder();
		douban.listener = follow;
		douban.follow("2002");
		assertTrue(follow.await().cancelled);
		assertEquals(6, follow.action);
		ShareRun.Recorder timeline = new ShareRun.Recorder();
		douban.listener = timeline;
		douban.timeline(20, 1, null);
		assertTrue(timeline.await().cancelled);
		assertEquals(7, timeline.action);
		ShareRun.Recorder friends = new ShareRun.Recorder();
		douban.listener = friends;
		douban.listFriend(20, 1, null);
		assertTrue(friends.await().cancelled);
		assertEquals(2, friends.action);
	}

	@Test
	public void customRequestGetsAStatus() throws Exception {
		ShareRun.start();
		HashMap<String, String> fields = new HashMap<String, String>();
		// Stored first so the custom request has an existing status to read by id.
		PlatformServer.Item item = server.store("douban", user, "旧广播", null, fields);
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform douban = ShareRun.platform(Douban.PLATFORM_NAME, rec);
		String token = ShareRun.storeToken(server, douban);
		// A custom call reports the caller's own action code, 77 here, to the listener.
		douban.customRequest("https://api.douban.com/shuo/v2/statuses/" + item.id, "GET", 77, null, null);
		assertEquals(77, rec.await().action);
		assertEquals("旧广播", rec.result.get("text"));
		assertEquals("Bearer " + token,
				ShareRun.lastRequest(server, "/shuo/v2/statuses/" + item.id).header("Authorization"));
	}

	@Test
	public void refusedTokenFailsTheShare() throws Exception {
		MainActivity main = ShareRun.start();
		// The share sends the token written into the sharesdk_Douban preferences; the server
		// refuses it, so nothing is posted.
		RuntimeEnvironment.getApplication().getSharedPreferences("sharesdk_Douban", 0).edit()
				.putString("token", "revoked").commit();
		ShareRun.share(main, R.id.tvDouban_frag_right_content);
		ShareRun.waitToast("分享失败");
		assertEquals(0, server.items("douban").size());
		assertEquals("Bearer revoked",
				ShareRun.lastRequest(server, "/shuo/v2/statuses/").header("Authorization"));
	}

	@Test
	public void deniedOrFailedAuthorizationReachesTheListener() throws Exception {
		MainActivity main = ShareRun.start();
		// the user does not approve: the server redirects with access_denied
		server.signOut();
		ShareRun.share(main, R.id.tvDouban_frag_right_content);
		AuthorizeActivity page = ShareRun.authorizePage();
		// Without a signed-in user the server's Location ends in ?error=access_denied; the share
		// ends with the cancel toast and no token is stored.
		assertTrue(ShareRun.approve(page).endsWith("?error=access_denied"));
		ShareRun.waitToast("取消分享");
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("sharesdk_Douban", 0).getString("token", null));
		// another error is passed on as an error of action 1
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform douban = ShareRun.platform(Douban.PLATFORM_NAME, rec);
		douban.authorize();
		page = ShareRun.authorizePage();
		// The error code, invalid_scope here, becomes the exception's message.
		ShareRun.redirect(page, "http://www.gamesite.example/douban/callback?error=invalid_scope");
		assertEquals(1, rec.await().action);
		assertEquals("invalid_scope", rec.error.getMessage());
	}

	@Test
	public void expiredTokenIsAuthorizedAgain() throws Exception {
		ShareRun.start();
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform douban = ShareRun.platform(Douban.PLATFORM_NAME, rec);
		// The server keeps the token for 3600 s but the db records a 1 s lifetime, so after 1.1 s
		// the plug-in treats it as expired and showUser opens the authorize page first.
		douban.db.putToken(server.issueToken(user, 3600));
		douban.db.putExpiresIn(1);
		Thread.sleep(1100);
		douban.showUser(null);
		ShareRun.approve(ShareRun.authorizePage());
		assertEquals(8, rec.await().action);
		assertEquals("豆友", rec.result.get("name"));
		// The code from the approved redirect is exchanged at the token endpoint with the app's
		// key, its secret and the same callback.
		PlatformServer.Request exchange = ShareRun.lastRequest(server, "/service/auth2/token");
		assertEquals("authorization_code", exchange.form.get("grant_type"));
		assertEquals("placeholder-api-key", exchange.form.get("client_id"));
		assertEquals("placeholder-secret", exchange.form.get("client_secret"));
		assertEquals("http://www.gamesite.example/douban/callback", exchange.form.get("redirect_uri"));
		// The stored token is the newly exchanged one for user 2001.
		assertTrue(douban.db.getToken().endsWith("u2001"));
	}
}
