/*
 * Runs the Youdao and Evernote share flows under Robolectric against a PlatformServer, asserting
 * what the server stores, what reaches the listener and which toasts the app shows. A typical test
 * starts the main activity through ShareRun, approves the platform's authorize page as the user
 * signed in by setUp, then waits on a Recorder for the callback before asserting. A new server is
 * made before each test and stopped after it. Helpers below authorize a platform, catch the intent
 * that starts the framework's host activity and compute MD5 hex digests.
 */
package com.veltafen.sklr.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import cn.sharesdk.evernote.EvernoteParams;
import cn.sharesdk.evernote.EvernoteShare;
import cn.sharesdk.framework.ActionActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Statistics;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.youdaonote.YoudaoNoteShare;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.AppStart;
import com.veltafen.sklr.activity.MainActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class YoudaoEvernoteShareTest {
	/**
	 * New for every test; the assertions read the items it stored and the tokens it revoked.
	 */
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer();
		// Approvals in these tests are made as user 3001 with this nickname, which the user-info
		// assertions compare against.
		server.signIn("3001", "云笔记用户");
	}

	@After
	public void tearDown() {
		// Runs after every test, including failed ones.
		server.stop();
	}

	@Test
	public void youdaoShareFromRightPaneAuthorizesUploadsCreatesTheNoteThenReusesTheToken() throws Exception {
		MainActivity main = ShareRun.start();
		ShareRun.share(main, R.id.tvYoudao_frag_right_content);
		// The first share has no token yet, so the framework opens the authorize page, and approve
		// returns the redirect carrying oauth_token and oauth_verifier.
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
		// The image must appear as an img tag pointing at the sandbox resource download path, so
		// it was uploaded before the note was made.
		assertTrue(note.text, note.text.contains(" <img src=\"https://sandbox.note.youdao.com/yws/open/resource/download/"));
		assertNotNull(note.image);

		// Clearing toasts keeps waitToast from matching the first share's success toast instead of
		// the second one's.
		ShadowToast.reset();
		ShareRun.share(main, R.id.tvYoudao_frag_right_content);
		ShareRun.waitToast("分享成功");
		assertEquals(2, server.items("youdao").size());
		// No activity was started during the second share, so the saved token was reused and no
		// authorize page was opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void youdaoUserInfoAuthorizesFirstAndCustomRequestsCreateAndReadANote() throws Exception {
		ShareRun.start();
		ShareRun.Recorder info = new ShareRun.Recorder();
		Platform youdao = ShareRun.platform(YoudaoNoteShare.PLATFORM_NAME, info);
		youdao.showUser(null);
		ShareRun.approve(ShareRun.authorizePage());
		info.await();
		// 8 is the action code the listener gets for showUser. The 20 and 21 below are the codes
		// passed to customRequest, echoed back.
		assertEquals(8, info.action);
		assertEquals("云笔记用户", info.result.get("user"));
		assertEquals("3001", youdao.db.getUserId());
		assertEquals("云笔记用户", youdao.db.get("nickname"));

		ShareRun.Recorder custom = new ShareRun.Recorder();
		youdao.listener = custom;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("title", "读书");
		params.put("content", "<p>第一章</p>");
		// The lower-case "post" here and the upper-case "GET" below are both expected to succeed.
		youdao.customRequest("https://note.youdao.com/yws/open/note/create.json", "post", 20, params, null);
		custom.await();
		assertEquals(20, custom.action);
		PlatformServer.Item note = server.items("youdao").get(0);
		// The returned path has the form /<user id>/<note id>, the same value sent back below to
		// read the note.
		assertEquals("/3001/" + note.id, custom.result.get("path"));
		assertEquals("读书", note.fields.get("title"));
		assertEquals("<p>第一章</p>", note.text);

		// the note read back by its path
		youdao.listener = custom = new ShareRun.Recorder();
		params.clear();
		params.put("path", "/3001/" + note.id);
		youdao.customRequest("https://note.youdao.com/yws/open/note/get.json", "GET", 21, params, null);
		assertEquals("读书", custom.await().result.get("title"));
	}

	@Test
	public void youdaoRefusalReachesTheListenerWithItsErrorAndMessage() throws Exception {
		ShareRun.start();
		Platform youdao = authorized(YoudaoNoteShare.PLATFORM_NAME);
		// Revoking the token on the server makes the next call fail, and the server's error text
		// becomes the exception message the listener sees.
		server.revoke(youdao.db.getToken());
		ShareRun.Recorder refused = new ShareRun.Recorder();
		youdao.listener = refused;
		youdao.showUser(null);
		refused.await();
		assertEquals(8, refused.action);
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
		// The note must reference the image by the MD5 hex of the bytes the server stored, which
		// md5Hex recomputes.
		assertTrue(note.text, note.text.contains("<en-media hash=\"" + md5Hex(note.image) + "\""));
		// The framework's latest share record must carry the id of the note just created.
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
		Platform evernote = ShareRun.platform(EvernoteShare.PLATFORM_NAME, info);
		evernote.showUser(null);
		ShareRun.approve(ShareRun.authorizePage());
		info.await();
		assertEquals(8, info.action);
		assertEquals("云笔记用户", info.result.get("username"));
		assertEquals("云笔记用户", evernote.db.get("nickname"));
		assertEquals("3001", evernote.db.getUserId());

		ShareRun.Recorder custom = new ShareRun.Recorder();
		evernote.listener = custom;
		// This Evernote custom request is expected to end as cancelled, reported with the passed
		// action code 20.
		evernote.customRequest("https://sandbox.evernote.com/edam/user", "POST", 20, null, null);
		custom.await();
		assertEquals(20, custom.action);
		assertTrue(custom.cancelled);
	}

	@Test
	public void youdaoSignatureIsTheHmacSha1OfTheBaseString() throws Exception {
		ShareRun.start();
		final String[] header = new String[1];
		// Port 0 takes any free port. This server only records the Authorization header and
		// answers with an empty JSON object.
		HttpServer recording = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recording.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				header[0] = exchange.getRequestHeaders().getFirst("Authorization");
				exchange.sendResponseHeaders(200, 2);
				exchange.getResponseBody().write("{}".getBytes("UTF-8"));
				exchange.close();
			}
		});
		recording.start();
		// The base property sends the platform's requests to the recording server instead of the
		// PlatformServer.
		System.setProperty(PlatformServer.BASE_PROPERTY, "http://127.0.0.1:" + recording.getAddress().getPort());
		ShareRun.Recorder info = new ShareRun.Recorder();
		Platform youdao = ShareRun.platform(YoudaoNoteShare.PLATFORM_NAME, info);
		// A preset token and secret skip authorization, so showUser goes straight to a signed
		// request.
		youdao.db.putToken("tok");
		youdao.db.putTokenSecret("sec");
		youdao.showUser(null);
		info.await();
		recording.stop(0);

		Matcher time = Pattern.compile("oauth_timestamp=\"(\\d+)\"").matcher(header[0]);
		Matcher nonce = Pattern.compile("oauth_nonce=\"([-\\w]+)\"").matcher(header[0]);
		assertTrue(header[0], time.find() && nonce.find());
		// This is the OAuth 1.0 base string: method, encoded URL and sorted encoded parameters,
		// joined by &. Nonce and timestamp are taken from the header so the expected value matches
		// this request. The signed URL is the sandbox one, not the recording server's.
		String base = "GET&https%3A%2F%2Fsandbox.note.youdao.com%2Fyws%2Fopen%2Fuser%2Fget.json&"
				+ "oauth_consumer_key%3Dplaceholder-consumer-key%26oauth_nonce%3D" + nonce.group(1)
				+ "%26oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D" + time.group(1)
				+ "%26oauth_token%3Dtok%26oauth_version%3D1.0";
		Mac mac = Mac.getInstance("HmacSHA1");
		// The HMAC key is the consumer secret and the token secret joined by &, here
		// placeholder-consumer-secret&sec.
		mac.init(new SecretKeySpec("placeholder-consumer-secret&sec".getBytes("UTF-8"), "HmacSHA1"));
		String signature = java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
		// The signature is Base64, then URL-encoded, and must be the last parameter of the header.
		assertTrue(header[0], header[0].endsWith(", oauth_signature=\"" + URLEncoder.encode(signature, "UTF-8") + "\""));
	}

	@Test
	public void declinedAuthorizePagesReachTheListener() throws Exception {
		// With nobody signed in, the Youdao page redirects with error 1010, which reaches the
		// listener under action 1 as 1010:access_denied.
		server.signOut();
		ShareRun.start();
		ShareRun.Recorder youdao = new ShareRun.Recorder();
		ShareRun.platform(YoudaoNoteShare.PLATFORM_NAME, youdao).authorize();
		assertTrue(ShareRun.approve(ShareRun.authorizePage()).contains("?error=1010&message=access_denied"));
		youdao.await();
		assertEquals(1, youdao.action);
		assertEquals("1010:access_denied", youdao.error.getMessage());

		ShareRun.Recorder evernote = new ShareRun.Recorder();
		// With nobody signed in, Evernote's page still redirects with a token, yet the listener
		// must be told the authorization was cancelled.
		ShareRun.platform(EvernoteShare.PLATFORM_NAME, evernote).authorize();
		assertTrue(ShareRun.approve(ShareRun.authorizePage()).startsWith("en-oauth://callback?oauth_token="));
		evernote.await();
		assertEquals(1, evernote.action);
		assertTrue(evernote.cancelled);
	}

	@Test
	public void evernoteNoteGoesToTheNamedNotebookCreatedWhenMissingFoundAfterwards() throws Exception {
		ShareRun.start();
		Platform evernote = authorized(EvernoteShare.PLATFORM_NAME);
		// Two shares to the same notebook and stack; the test name expects the first to create
		// notebook 旅行 and the second to find it.
		for (int i = 0; i < 2; i++) {
			EvernoteParams sp = new EvernoteParams();
			sp.title = "游记" + i;
			sp.text = "<b>第" + i + "天</b>";
			sp.notebook = "旅行";
			sp.content = "假期";
			ShareRun.Recorder shared = new ShareRun.Recorder();
			evernote.listener = shared;
			evernote.share(sp);
			shared.await();
			assertNull(shared.error);
			PlatformServer.Item note = server.items("evernote").get(i);
			assertEquals(note.id, shared.result.get("guid"));
			assertEquals("游记" + i, shared.result.get("title"));
			// The stored content must end with the text wrapped in a paragraph inside en-note; for
			// i = 0 that is <en-note><p><b>第0天</b></p></en-note>.
			assertTrue(note.text, note.text.endsWith("<en-note><p><b>第" + i + "天</b></p></en-note>"));
		}
		List<PlatformServer.Item> notebooks = server.items("evernote.notebook");
		assertEquals(2, notebooks.size());
		// The notebook at index 1 is 旅行 with stack 假期, and the second note refers to it through
		// notebookGuid.
		assertEquals("旅行", notebooks.get(1).text);
		assertEquals("假期", notebooks.get(1).fields.get("stack"));
		assertEquals(notebooks.get(1).id, server.items("evernote").get(1).fields.get("notebookGuid"));
	}

	@Test
	public void evernoteRefusedTokenReachesTheListenerAsTheUserException() throws Exception {
		ShareRun.start();
		Platform evernote = authorized(EvernoteShare.PLATFORM_NAME);
		server.revoke(evernote.db.getToken());
		ShareRun.Recorder refused = new ShareRun.Recorder();
		evernote.listener = refused;
		evernote.showUser(null);
		refused.await();
		assertEquals(8, refused.action);
		// Evernote's refusal reaches the listener as authenticationToken (INVALID_AUTH), not as an
		// HTTP error text.
		assertEquals("authenticationToken (INVALID_AUTH)", refused.error.getMessage());
	}

	@Test
	public void evernoteShareByTheAppGoesOutAsTheCreateNoteIntentAndFallsBackToTheApi() throws Exception {
		MainActivity main = ShareRun.start();
		authorized(EvernoteShare.PLATFORM_NAME);
		// devInfo is a private static Properties on Statistics. Setting
		// EvernoteShare.ShareByAppClient sends the Evernote share through the app, and the finally
		// block sets it back to false.
		Field keys = Statistics.class.getDeclaredField("devInfo");
		keys.setAccessible(true);
		((Properties) keys.get(null)).setProperty("EvernoteShare.ShareByAppClient", "true");
		Application app = RuntimeEnvironment.getApplication();
		Intent create = new Intent("com.evernote.action.CREATE_NEW_NOTE");
		ResolveInfo evernoteApp = new ResolveInfo();
		evernoteApp.activityInfo = new ActivityInfo();
		evernoteApp.activityInfo.packageName = "com.evernote";
		evernoteApp.activityInfo.name = "com.evernote.NewNoteActivity";
		// Registering an activity for the create-note action makes the Evernote app resolvable, so
		// the app route is chosen.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(create, evernoteApp);
		try {
			ShareRun.share(main, R.id.tvEvernote_frag_right_content);
			// Building ActionActivity from the intent the framework started runs the job in
			// onCreate, and the job then starts the create-note activity for a result.
			Activity host = Robolectric.buildActivity(ActionActivity.class, actionStarted()).setup().get();
			ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
			assertEquals("com.evernote.action.CREATE_NEW_NOTE", sent.intent.getAction());
			assertEquals(main.getString(R.string.share_title), sent.intent.getStringExtra("android.intent.extra.TITLE"));
			assertTrue(sent.intent.getStringExtra("android.intent.extra.TEXT").contains("来自"));
			assertEquals(1, ((List<?>) sent.intent.getSerializableExtra("android.intent.extra.STREAM")).size());
			// Returning RESULT_OK with note_guid finishes the share without the API, so the record
			// holds app-note-1 and the server has no note.
			shadowOf(host).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("note_guid", "app-note-1"));
			ShareRun.waitToast("分享成功");
			assertEquals("app-note-1", Statistics.shareRecords.get(Statistics.shareRecords.size() - 1).id);
			assertEquals(0, server.items("evernote").size());

			// the app is gone by the time the note would open: the note is created through the API
			ShadowToast.reset();
			ShareRun.share(main, R.id.tvEvernote_frag_right_content);
			Intent started = actionStarted();
			// The resolve info is removed after the host was requested but before it is built, and
			// checkActivities(true) makes starting an unresolvable intent throw. The app launch
			// therefore fails and the note is made through the API.
			shadowOf(app.getPackageManager()).removeResolveInfosForIntent(create, "com.evernote");
			shadowOf(app).checkActivities(true);
			Robolectric.buildActivity(ActionActivity.class, started).setup();
			ShareRun.waitToast("分享成功");
			assertEquals(1, server.items("evernote").size());
		} finally {
			((Properties) keys.get(null)).setProperty("EvernoteShare.ShareByAppClient", "false");
		}
	}

	/** The start of the host activity the framework runs a job in that needs one. */
	private static Intent actionStarted() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		// Each pass takes the next started intent and keeps it only if it targets ActionActivity,
		// so other intents are consumed and dropped. The check succeeds once one has been kept.
		AppStart.waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& ActionActivity.class.getName().equals(next.getComponent().getClassName())) {
				started[0] = next;
			}
			return started[0] != null;
		});
		return started[0];
	}

	/** The platform, authorized through its page as the signed-in user approves. */
	private static Platform authorized(String name) throws Exception {
		ShareRun.Recorder auth = new ShareRun.Recorder();
		Platform platform = ShareRun.platform(name, auth);
		platform.authorize();
		ShareRun.approve(ShareRun.authorizePage());
		auth.await();
		// Action 1 is authorization. A null error means the token is now in the platform's db,
		// ready for the calls the test makes next.
		assertEquals(1, auth.action);
		assertNull(auth.error);
		return platform;
	}

	private static String md5Hex(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			// b & 0xff turns the signed byte into 0 to 255, so -1 becomes 255 and prints as ff.
			// Each byte gives exactly two lower-case digits.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
