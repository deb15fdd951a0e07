/*
 * Tests the Sohu Weibo, NetEase Weibo and Renren plug-ins against a PlatformServer with user 3001
 * signed in. shareTwiceThenRefused runs the same three right-pane shares for each platform, and
 * each test adds what differs: the picture, user info mapped into the platform db, custom
 * requests, error redirects, an expired token, and Renren's single sign-on through an Android
 * account. Tests without a stored token first play the authorize page, so their later calls use
 * the token it yields.
 */
package com.veltafen.sklr.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareParams;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.netease.weibo.NetEaseWeibo;
import cn.sharesdk.renren.RenrenPlatform;
import cn.sharesdk.sohu.SohuWeibo;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.AppStart;
import com.veltafen.sklr.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SohuNeteaseRenrenShareTest {
	/**
	 * Callback URLs each plug-in waits for on its authorize page; tests match redirects against
	 * them or build error redirects from them.
	 */
	private static final String SOHU_CALLBACK = "http://www.gamesite.example/sohu/callback";
	private static final String NETEASE_CALLBACK = "http://www.gamesite.example/netease/callback";
	private static final String RENREN_CALLBACK = "http://graph.renren.com/oauth/login_success.html";
	/**
	 * Account type under which the Renren app's authenticator and account are registered for
	 * single sign-on.
	 */
	private static final String RENREN_ACCOUNT = "com.renren.renren_account_manager";

	private PlatformServer server;
	private PlatformServer.User user;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		user = server.signIn("3001", "游戏达人");
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void sohuWeiboShareFromRightPane() throws Exception {
		// The key "sohu" names the server's list of items posted for this platform.
		PlatformServer.Item first = shareTwiceThenRefused(R.id.tvSohuWeibo_frag_right_content, SohuWeibo.PLATFORM_NAME,
				"sohu", SOHU_CALLBACK + "#access_token=");
		// the page's logo goes along, to statuses/upload.json as "pic"
		assertNotNull(first.image);
	}

	@Test
	public void netEaseWeiboShareFromRightPane() throws Exception {
		PlatformServer.Item first = shareTwiceThenRefused(R.id.tvNetEaseWeibo_frag_right_content,
				NetEaseWeibo.PLATFORM_NAME, "netease", NETEASE_CALLBACK + "#access_token=");
		// the picture is uploaded first; the status is its short address, a space, the text
		assertTrue(first.text, first.text.matches("http://126\\.fm/\\w+ .*来自.*"));
		assertNotNull(first.image);
	}

	@Test
	public void renrenShareFromRightPane() throws Exception {
		PlatformServer.Item first = shareTwiceThenRefused(R.id.tvRenren_frag_right_content, RenrenPlatform.PLATFORM_NAME,
				"renren", RENREN_CALLBACK + "#access_token=");
		// the uploaded photo's largest image goes with the feed, under the share's title and page
		assertTrue(first.fields.get("imageUrl").startsWith("http://fmn.rrimg.com/large_"));
		assertNotNull(first.image);
		// The feed's title is the app's share_title string, and its text holds the target page
		// between spaces before 来自.
		assertEquals(app.getString(R.string.share_title), first.fields.get("title"));
		assertTrue(first.text, first.text.contains(" " + first.fields.get("targetUrl") + " 来自"));
	}

	@Test
	public void sohuWeiboUserInfoAndCustomRequest() throws Exception {
		ShareRun.start();
		user.profile.put("gender", 1);
		user.profile.put("created_at", "2013-03-05 10:00:00");
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform sohu = ShareRun.platform(SohuWeibo.PLATFORM_NAME, rec);
		// No token is stored, so showUser first opens the authorize page that approve plays.
		sohu.showUser(null);
		ShareRun.approve(ShareRun.authorizePage());
		assertEquals(8, rec.await().action);
		assertEquals("3001", sohu.db.getUserId());
		assertEquals("游戏达人", sohu.db.get("nickname"));
		// The server's gender 1 is stored as "0", and the user page URL is built from the id.
		assertEquals("0", sohu.db.get("gender"));
		assertEquals("http://t.sohu.com/u/3001", sohu.db.get("snsUserUrl"));
		// created_at is parsed into a positive time for snsregat.
		assertTrue(Long.parseLong(sohu.db.get("snsregat")) > 0);
		// another user's profile goes to the listener only
		server.signIn("3002", "路人");
		sohu.listener = rec = new ShareRun.Recorder();
		sohu.showUser("3002");
		assertEquals("路人", rec.await().result.get("screen_name"));
		assertEquals("游戏达人", sohu.db.get("nickname"));

		// a status posted through the API as the caller words it
		sohu.listener = rec = new ShareRun.Recorder();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A status with +, spaces, =, & and % comes back unchanged only if the POST body is
		// form-encoded.
		params.put("status", "1+1 = 2 & 100%");
		sohu.customRequest("https://api.t.sohu.com/statuses/update.json", "POST", 20, params, null);
		assertEquals(20, rec.await().action);
		assertNull(rec.error);
		assertEquals("1+1 = 2 & 100%", server.items("sohu").get(0).text);
		// The result's id is the one the server gave the stored item.
		assertEquals(server.items("sohu").get(0).id, rec.result.get("id"));
	}

	@Test
	public void netEaseWeiboUserInfoAndCustomRequest() throws Exception {
		ShareRun.start();
		user.profile.put("gender", 2);
		user.profile.put("followers_count", 12);
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform netease = ShareRun.platform(NetEaseWeibo.PLATFORM_NAME, rec);
		netease.showUser(null);
		ShareRun.approve(ShareRun.authorizePage());
		assertEquals(8, rec.await().action);
		assertEquals("3001", netease.db.getUserId());
		// NetEase maps gender 2 to "1", stores the follower count as text and builds the user URL
		// from the nickname.
		assertEquals("1", netease.db.get("gender"));
		assertEquals("12", netease.db.get("followerCount"));
		assertEquals("http://t.163.com/游戏达人", netease.db.get("snsUserUrl"));

		PlatformServer.Item item = server.store("netease", user, "早上好", null, new HashMap<String, String>());
		netease.listener = rec = new ShareRun.Recorder();
		netease.customRequest("https://api.t.163.com/statuses/show/" + item.id + ".json", "GET", 21, null, null);
		assertEquals(21, rec.await().action);
		assertEquals("早上好", rec.result.get("text"));
	}

	@Test
	public void renrenUserInfoAndCustomRequest() throws Exception {
		ShareRun.start();
		// Renren's profile is nested: a list of sized avatars, a basic-information map and an
		// education list.
		user.profile.put("avatar", Arrays.asList(PlatformServer.map("size", "TINY", "url", "http://fmn.rrimg.com/a.jpg")));
		user.profile.put("basicInformation", PlatformServer.map("sex", "MALE", "birthday", "1990年3月5日"));
		user.profile.put("education", Arrays.asList(PlatformServer.map("name", "一中", "educationBackground", "HIGHSCHOOL", "year", 2005)));
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform renren = ShareRun.platform(RenrenPlatform.PLATFORM_NAME, rec);
		renren.showUser(null);
		ShareRun.approve(ShareRun.authorizePage());
		// the user id comes from the session key call that follows the redirect
		assertEquals(8, rec.await().action);
		assertNull(rec.error);
		assertEquals("3001", renren.db.getUserId());
		// user/get carries the token twice, as a Bearer header and as the access_token query
		// parameter, together with the user id from the session key call.
		PlatformServer.Request get = ShareRun.lastRequest(server, "/v2/user/get");
		assertEquals("3001", get.query.get("userId"));
		assertEquals("Bearer " + renren.db.getToken(), get.header("Authorization"));
		assertEquals(renren.db.getToken(), get.query.get("access_token"));
		assertEquals("游戏达人", renren.db.get("nickname"));
		assertEquals("http://fmn.rrimg.com/a.jpg", renren.db.get("icon"));
		assertEquals("0", renren.db.get("gender"));
		// MALE is stored as "0"; the birthday 1990年3月5日 is stored as the millis of 1990-03-05 at
		// midnight, as SimpleDateFormat parses it in the default time zone.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("1990-03-05").getTime(),
				Long.parseLong(renren.db.get("birthday")));
		String education = renren.db.get("educationJSONArrayStr");
		// Education is stored as JSON text with the school name, and HIGHSCHOOL turned into
		// background 3.
		assertTrue(education, education.contains("\"school\":\"一中\"") && education.contains("\"background\":3"));

		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("title", "标题");
		PlatformServer.Item item = server.store("renren", user, "新鲜事", null, fields);
		renren.listener = rec = new ShareRun.Recorder();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("feedId", item.id);
		renren.customRequest("https://api.renren.com/v2/feed/get", "GET", 22, params, null);
		assertEquals(22, rec.await().action);
		// The feed comes back under response as a map whose title is the stored field.
		assertEquals("标题", ((HashMap<?, ?>) rec.result.get("response")).get("title"));
	}

	@Test
	public void authorizeRedirectWithAnError() throws Exception {
		ShareRun.start();
		// Sohu and NetEase need the token and its lifetime in the fragment
		ShareRun.Recorder rec = new ShareRun.Recorder();
		ShareRun.platform(SohuWeibo.PLATFORM_NAME, rec).authorize();
		// Sohu: access_denied in the fragment becomes an error of action 1.
		ShareRun.redirect(ShareRun.authorizePage(), SOHU_CALLBACK + "#error=access_denied");
		assertEquals(1, rec.await().action);
		assertNotNull(rec.error);

		rec = new ShareRun.Recorder();
		Platform netease = ShareRun.platform(NetEaseWeibo.PLATFORM_NAME, rec);
		netease.authorize();
		// NetEase: the callback in upper case still ends the authorization, and an expires_in
		// without a value turns it into an error with no token stored.
		ShareRun.redirect(ShareRun.authorizePage(), NETEASE_CALLBACK.toUpperCase() + "#access_token=t1&expires_in");
		assertNotNull(rec.await().error);
		assertNull(netease.db.getToken());

		// Renren: a denied login is a cancel, another error tells its description and page
		rec = new ShareRun.Recorder();
		ShareRun.platform(RenrenPlatform.PLATFORM_NAME, rec).authorize();
		ShareRun.redirect(ShareRun.authorizePage(), RENREN_CALLBACK + "#error=login_denied");
		assertTrue(rec.await().cancelled);
		rec = new ShareRun.Recorder();
		ShareRun.platform(RenrenPlatform.PLATFORM_NAME, rec).authorize();
		ShareRun.redirect(ShareRun.authorizePage(),
				RENREN_CALLBACK + "#error=invalid_scope&error_description=bad+scope&error_uri=http%3A%2F%2Fwiki.dev.renren.com");
		assertEquals("msg: bad scope (invalid_scope), uri: http://wiki.dev.renren.com", rec.await().error.getMessage());

		// a token the server does not know: the session key call fails, nothing is stored
		rec = new ShareRun.Recorder();
		Platform renren = ShareRun.platform(RenrenPlatform.PLATFORM_NAME, rec);
		renren.authorize();
		ShareRun.redirect(ShareRun.authorizePage(), RENREN_CALLBACK + "#access_token=forged&expires_in=60");
		assertNotNull(rec.await().error);
		assertNull(renren.db.getToken());
	}

	@Test
	public void anExpiredTokenIsAuthorizedAgain() throws Exception {
		ShareRun.start();
		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform netease = ShareRun.platform(NetEaseWeibo.PLATFORM_NAME, rec);
		ShareParams sp = new ShareParams();
		sp.text = "第一条";
		netease.share(sp);
		// The first share is authorized by hand with a token the server keeps for 1 s and the same
		// expires_in.
		ShareRun.redirect(ShareRun.authorizePage(), NETEASE_CALLBACK + "#access_token="
				+ server.issueToken(user, 1) + "&expires_in=1");
		assertEquals(9, rec.await().action);
		assertEquals("第一条", server.items("netease").get(0).text);

		// After 1.1 s the token has expired on both sides, so the next share opens the authorize
		// page again and approve issues a new one.
		Thread.sleep(1100);
		netease.listener = rec = new ShareRun.Recorder();
		sp.text = "第二条";
		netease.share(sp);
		ShareRun.approve(ShareRun.authorizePage());
		assertEquals(9, rec.await().action);
		assertEquals("第二条", server.items("netease").get(1).text);
	}

	@Test
	public void renrenSsoThroughTheRenrenAppsAccount() throws Exception {
		ShareRun.start();
		PackageInfo client = new PackageInfo();
		client.packageName = "com.renren.mobile.android";
		// With this package installed and an account of RENREN_ACCOUNT under a registered
		// authenticator, the plug-in signs in through the account rather than the web page; the
		// other SSO test shows the fallback without them.
		client.versionCode = 5090300;
		client.versionName = "5.9.3";
		shadowOf(app.getPackageManager()).installPackage(client);
		AccountManager am = AccountManager.get(app);
		shadowOf(am).addAuthenticator(RENREN_ACCOUNT);
		shadowOf(am).addAccount(new Account("游戏达人", RENREN_ACCOUNT));

		ShareRun.Recorder rec = new ShareRun.Recorder();
		Platform renren = ssoRenren(rec);
		ShareParams sp = new ShareParams();
		sp.text = "用人人客户端分享";
		renren.share(sp);
		AuthorizeActivity page = startedPage();
		// the Renren app's part: it answers the token request with the token of its signed-in user
		Field pending = ShadowAccountManager.class.getDeclaredField("pendingAddFuture");
		pending.setAccessible(true);
		Object future = pending.get(null);
		Field result = future.getClass().getDeclaredField("resultBundle");
		result.setAccessible(true);
		((Bundle) result.get(future)).putString("authtoken", "{\"access_token\":\""
				+ server.issueToken(user, 2592000) + "\",\"expires\":2592000,\"scope\":\"publish_feed\"}");
		// Adding the account again lets the pending request complete with the edited bundle.
		shadowOf(am).addAccount(new Account("游戏达人", RENREN_ACCOUNT));

		assertEquals(9, rec.await().action);
		assertNull(rec.error);
		assertTrue(page.isFinishing());
		assertEquals("用人人客户端分享", server.items("renren").get(0).text);
		long days = (renren.db.getExpiresTime() - System.currentTimeMillis()) / 86400000L;
		// The remaining time is just under 30 days once the token is stored, so integer division
		// into whole days gives 29.
		assertEquals(29, days);
	}

	@Test
	public void renrenSsoWithoutTheRenrenAppFallsBackToTheWebPage() throws Exception {
		ShareRun.start();
		ShareRun.Recorder rec = new ShareRun.Recorder();
		ssoRenren(rec).authorize();
		AuthorizeActivity sso = startedPage();
		// Without the Renren app the SSO page finishes at once and the framework starts the web
		// authorize page, which approve plays.
		assertTrue(sso.isFinishing());
		ShareRun.approve(ShareRun.authorizePage());
		assertEquals(1, rec.await().action);
		assertNull(rec.error);
	}

	/** The Renren plug-in with SSO on, the setting it reads from the framework. */
	private static Platform ssoRenren(ShareRun.Recorder rec) {
		// Built directly rather than through Statistics.getPlatform, so the SSO override applies;
		// prepare() readies it before the listener is set.
		Platform renren = new RenrenPlatform() {
			@Override
			protected boolean isSsoEnabled() {
				return true;
			}
		};
		renren.prepare();
		renren.listener = rec;
		return renren;
	}

	/** The authorize page the framework starts, created. */
	private AuthorizeActivity startedPage() throws Exception {
		// Takes whatever activity starts next, without checking its class or waiting for a loaded
		// URL, since the SSO page closes without loading one.
		final Intent[] started = new Intent[1];
		AppStart.waitFor(() -> {
			started[0] = shadowOf(app).getNextStartedActivity();
			return started[0] != null;
		});
		return Robolectric.buildActivity(AuthorizeActivity.class, started[0]).setup().get();
	}

	/**
	 * The share from the right pane: the first authorizes and posts, the second reuses the token,
	 * and once the server refuses the token the user is told the share failed.
	 */
	private PlatformServer.Item shareTwiceThenRefused(int itemId, String name, String key, String redirectPrefix)
			throws Exception {
		MainActivity main = ShareRun.start();
		ShareRun.share(main, itemId);
		AuthorizeActivity page = ShareRun.authorizePage();
		String redirect = ShareRun.approve(page);
		assertTrue(redirect, redirect.startsWith(redirectPrefix));
		assertTrue(page.isFinishing());
		ShareRun.waitToast("分享成功");

		ShadowToast.reset();
		ShareRun.share(main, itemId);
		ShareRun.waitToast("分享成功");
		// No activity started, so the second share reused the token.
		assertNull(shadowOf(app).getNextStartedActivity());
		List<PlatformServer.Item> posted = server.items(key);
		assertEquals(2, posted.size());
		assertEquals(user, posted.get(1).user);
		assertTrue(posted.get(1).text, posted.get(1).text.contains("来自"));

		// A new PlatformDb for the platform name reads the token the shares stored, which the
		// server then revokes; the third share fails and posts nothing.
		server.revoke(new PlatformDb(app, name).getToken());
		ShadowToast.reset();
		ShareRun.share(main, itemId);
		ShareRun.waitToast("分享失败");
		assertEquals(2, server.items(key).size());
		// The first item is returned so each test can check its own picture and text.
		return posted.get(0);
	}
}
