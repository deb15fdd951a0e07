/*
 * Helpers the share tests combine in order: start opens the app and finishes its home page, share
 * or shareFromMenu taps a platform in the right pane, authorizePage catches the AuthorizeActivity
 * the framework starts, approve fetches the authorize URL from the PlatformServer and feeds the
 * Location back to the page's client, and waitToast waits for the outcome. platform, storeToken,
 * lastRequest and Recorder serve tests that call a platform directly. All of them share
 * Robolectric's started-activity queue and toast record, and reach the server through the base URL
 * in the PlatformServer.BASE_PROPERTY system property.
 */
package com.veltafen.sklr.share;

import static com.veltafen.sklr.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.Statistics;
import cn.sharesdk.framework.authorize.AuthorizeActivity;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.AppStart;
import com.veltafen.sklr.activity.MainActivity;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

/**
 * Drives a share as the user does: start the app, open the right pane, tap a platform, play the
 * authorize page the framework opens (its WebView's client is the plug-in's own), wait for the
 * outcome. Also calls the framework's public calls the way the host does, and records results.
 */
public final class ShareRun {

	/** Starts the app as its host does; the app declares INTERNET, which the host grants. */
	public static MainActivity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		MainActivity main = AppStart.start();
		// the home page the browser loads finishes loading
		WebView web = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		// Robolectric's WebView only records the URL, so the client's start and finish callbacks
		// are fired by hand, in that order, for the loaded home page.
		String home = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onPageStarted(web, home, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, home);
		return main;
	}

	/** Title bar share button, which opens the right pane, then the platform's item there. */
	public static void share(MainActivity main, int itemId) throws Exception {
		main.findViewById(R.id.btnRight_comm_title).performClick();
		// Fails early if the title button did not open the secondary menu, since the platform item
		// lives there.
		assertTrue("right pane open", main.getSlidingMenu().isSecondaryMenuShowing());
		main.findViewById(itemId).performClick();
	}

	/** Popup menu cell 5 (分享网页), which opens the right pane, then the platform's item there. */
	public static void shareFromMenu(MainActivity main, int itemId) {
		AppStart.menuCell(main, 5);
		assertTrue("right pane open", main.getSlidingMenu().isSecondaryMenuShowing());
		main.findViewById(itemId).performClick();
	}

	/** Waits for the authorize page the framework starts, creates it and waits for its URL. */
	public static AuthorizeActivity authorizePage() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so intents of other activities
		// started before the authorize page are dropped here.
		waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && AuthorizeActivity.class.getName().equals(next.getComponent().getClassName())) {
				started[0] = next;
			}
			return started[0] != null;
		});
		// setup() creates, starts and resumes the page; the framework may load the authorize URL
		// later, hence the second wait.
		final AuthorizeActivity page = Robolectric.buildActivity(AuthorizeActivity.class, started[0]).setup().get();
		waitFor(() -> shadowOf(webView(page)).getLastLoadedUrl() != null);
		return page;
	}

	public static WebView webView(AuthorizeActivity page) {
		return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Plays the page: the authorize URL is fetched from the server as a browser would (with the
	 * signed-in user approving), and the redirect it answers goes to the page's client.
	 */
	public static String approve(AuthorizeActivity page) throws Exception {
		WebView view = webView(page);
		String location = fetchRedirect(shadowOf(view).getLastLoadedUrl());
		redirect(page, location);
		return location;
	}

	/** The page is sent to the location: the client may take it over, else the page starts. */
	public static void redirect(AuthorizeActivity page, String location) {
		WebView view = webView(page);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// As in a real WebView, a client returning true handles the URL itself; otherwise the page
		// starts loading it and the client sees that start.
		if (!client.shouldOverrideUrlLoading(view, location)) {
			client.onPageStarted(view, location, null);
		}
	}

	/** The Location the server answers for the URL, fetched like a browser (illegal chars escaped). */
	public static String fetchRedirect(String url) throws Exception {
		URL u = new URL(url);
		// The multi-argument URI constructor quotes characters that are illegal in a path or
		// query, and toASCIIString escapes non-ASCII text as UTF-8; a space, for example, becomes
		// %20. The fragment is dropped.
		String escaped = new URI(null, null, u.getPath(), u.getQuery(), null).toASCIIString();
		HttpURLConnection conn = (HttpURLConnection) new URL(
				System.getProperty(PlatformServer.BASE_PROPERTY) + "/" + u.getHost() + escaped).openConnection();
		// Redirects are not followed, so the 302's Location can be read and handed to the page.
		conn.setInstanceFollowRedirects(false);
		assertEquals(302, conn.getResponseCode());
		String location = conn.getHeaderField("Location");
		conn.disconnect();
		assertNotNull(location);
		return location;
	}

	/** Waits until the user has been shown the toast. */
	public static void waitToast(final String text) throws Exception {
		// showedToast matches any toast shown since the last ShadowToast.reset, which is why tests
		// reset between shares.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** The platform as the host gets it from the framework, reporting to the recorder. */
	public static Platform platform(String name, Recorder recorder) {
		Platform platform = Statistics.getPlatform(RuntimeEnvironment.getApplication(), name);
		platform.listener = recorder;
		return platform;
	}

	/** Stores a token the server issued to its signed-in user, as an earlier authorization left it. */
	public static String storeToken(PlatformServer server, Platform platform) {
		// The same 3600 s serves as the server's lifetime and as the db's expiresIn, so the
		// plug-in treats the token as valid.
		String token = server.issueToken(server.signedIn(), 3600);
		platform.db.putToken(token);
		platform.db.putExpiresIn(3600);
		return token;
	}

	/** The last request the server received at the path. */
	public static PlatformServer.Request lastRequest(PlatformServer server, String path) {
		PlatformServer.Request found = null;
		// Synchronized on the list the server appends to, so the scan does not race with requests
		// arriving on its threads; the last exact path match wins, and the path has no query part.
		synchronized (server.requests) {
			for (PlatformServer.Request r : server.requests) {
				if (r.path.equals(path)) {
					found = r;
				}
			}
		}
		assertNotNull(path, found);
		return found;
	}

	/** Records the one outcome a call reports. */
	public static final class Recorder implements PlatformActionListener {
		/**
		 * -1 until a callback arrives; the fields are volatile because callbacks may run on a
		 * thread other than the waiting test's.
		 */
		public volatile int action = -1;
		public volatile HashMap<String, Object> result;
		public volatile Throwable error;
		public volatile boolean cancelled;
		private volatile boolean done;

		public void onComplete(Platform p, int action, HashMap<String, Object> res) {
			this.action = action;
			result = res;
			// done is written last in each callback, so once await sees it, the other fields are
			// visible too.
			done = true;
		}

		public void onError(Platform p, int action, Throwable t) {
			this.action = action;
			error = t;
			done = true;
		}

		public void onCancel(Platform p, int action) {
			this.action = action;
			cancelled = true;
			done = true;
		}

		/** Waits for the outcome (running the main looper meanwhile). */
		public Recorder await() throws Exception {
			waitFor(() -> done);
			return this;
		}
	}
}
