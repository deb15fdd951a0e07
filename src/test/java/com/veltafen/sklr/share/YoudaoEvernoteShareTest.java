package com.veltafen.sklr.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.sharesdk.evernote.EvernoteShare;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Statistics;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.youdaonote.YoudaoNoteShare;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;

import java.security.MessageDigest;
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
public class YoudaoEvernoteShareTest {
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		server.signIn("3001", "云笔记用户");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void youdaoShareFromRightPaneAuthorizesUploadsCreatesTheNoteThenReusesTheToken() throws Exception {
		MainActivity main = ShareRun.start();
		ShareRun.share(main, R.id.tvYoudao_frag_right_content);
		AuthorizeActivity page = ShareRun.authorizePage();
		String redirect = ShareRun.approve(page);
		assertTrue(redirect, redirect.startsWith("http://www.gamesite.example/youdao/callback?oauth_token="));
		assertTrue(redirect, redirect.contains("&oauth_verifier="));
		ShareRun.waitToast("分享成功");
		List<PlatformServer.Item> notes = server.items("youdao");
		assertEquals(1, notes.size());
		PlatformServer.Item note = notes.get(0);
		assertEquals("3001", note.user.id);
		assertEquals(main.getString(R.string.share_title), note.fields.get("title"));
		assertTrue(note.text, note.text.contains("来自"));
		assertTrue(note.text, note.text.contains(" <img src=\"https://sandbox.note.youdao.com/yws/open/resource/download/"));
		assertNotNull(note.image);

		ShadowToast.reset();
		ShareRun.share(main, R.id.tvYoudao_frag_right_content);
		ShareRun.waitToast("分享成功");
		assertEquals(2, server.items("youdao").size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void youdaoUserInfoAuthorizesFirstAndACustomRequestCreatesANote() throws Exception {
		ShareRun.start();
		ShareRun.Recorder info = new ShareRun.Recorder();
		Platform youdao = ShareRun.platform(YoudaoNoteShare.TAG, info);
		youdao.showUser(null);
		ShareRun.approve(ShareRun.authorizePage());
		info.await();
		assertEquals(8, info.action);
		assertEquals("云笔记用户", info.result.get("user"));
		assertEquals("3001", youdao.db.getUserId());
		assertEquals("云笔记用户", youdao.db.get("nickname"));

		ShareRun.Recorder custom = new ShareRun.Recorder();
		youdao.listener = custom;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("title", "读书");
		params.put("content", "<p>第一章</p>");
		youdao.customRequest("https://note.youdao.com/yws/open/note/create.json", "post", 20, params, null);
		custom.await();
		assertEquals(20, custom.action);
		PlatformServer.Item note = server.items("youdao").get(0);
		assertEquals("/3001/" + note.id, custom.result.get("path"));
		assertEquals("读书", note.fields.get("title"));
		assertEquals("<p>第一章</p>", note.text);
	}

	@Test
	public void youdaoRefusalReachesTheListenerWithItsErrorAndMessage() throws Exception {
		ShareRun.start();
		ShareRun.Recorder auth = new ShareRun.Recorder();
		Platform youdao = ShareRun.platform(YoudaoNoteShare.TAG, auth);
		youdao.authorize();
		ShareRun.approve(ShareRun.authorizePage());
		auth.await();
		assertEquals(1, auth.action);
		assertNull(auth.error);

		// a secret the server did not issue: the signature does not verify
		String secret = youdao.db.getTokenSecret();
		youdao.db.putTokenSecret("not-" + secret);
		ShareRun.Recorder refused = new ShareRun.Recorder();
		youdao.listener = refused;
		youdao.showUser(null);
		refused.await();
		assertEquals(8, refused.action);
		assertEquals("signature invalid,error code (1001)", refused.error.getMessage());

		youdao.db.putTokenSecret(secret);
		server.revoke(youdao.db.getToken());
		refused = new ShareRun.Recorder();
		youdao.listener = refused;
		youdao.showUser(null);
		refused.await();
		assertEquals("oauth_token invalid or expired,error code (1007)", refused.error.getMessage());
	}

	@Test
	public void evernoteShareFromRightPaneAuthorizesAndCreatesTheNoteWithItsImageAsResource() throws Exception {
		MainActivity main = ShareRun.start();
		ShareRun.share(main, R.id.tvEvernote_frag_right_content);
		String redirect = ShareRun.approve(ShareRun.authorizePage());
		assertTrue(redirect, redirect.startsWith("en-oauth://callback?oauth_token="));
		ShareRun.waitToast("分享成功");
		List<PlatformServer.Item> notes = server.items("evernote");
		assertEquals(1, notes.size());
		PlatformServer.Item note = notes.get(0);
		assertEquals("3001", note.user.id);
		assertEquals(main.getString(R.string.share_title), note.fields.get("title"));
		assertTrue(note.text, note.text.contains("来自"));
		assertTrue(note.text, note.text.contains("<en-media hash=\"" + md5Hex(note.image) + "\""));
		assertEquals(note.id, Statistics.shareRecords.get(Statistics.shareRecords.size() - 1).id);

		ShadowToast.reset();
		ShareRun.share(main, R.id.tvEvernote_frag_right_content);
		ShareRun.waitToast("分享成功");
		assertEquals(2, server.items("evernote").size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void evernoteUserInfoAuthorizesFirstAndACustomRequestIsCancelled() throws Exception {
		ShareRun.start();
		ShareRun.Recorder info = new ShareRun.Recorder();
		Platform evernote = ShareRun.platform(EvernoteShare.TAG, info);
		evernote.showUser(null);
		ShareRun.approve(ShareRun.authorizePage());
		info.await();
		assertEquals(8, info.action);
		assertEquals("云笔记用户", info.result.get("username"));
		assertEquals("云笔记用户", evernote.db.get("nickname"));
		assertEquals("3001", evernote.db.getUserId());

		ShareRun.Recorder custom = new ShareRun.Recorder();
		evernote.listener = custom;
		evernote.customRequest("https://sandbox.evernote.com/edam/user", "POST", 20, null, null);
		custom.await();
		assertEquals(20, custom.action);
		assertTrue(custom.cancelled);
	}

	private static String md5Hex(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
