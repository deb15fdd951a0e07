/*
 * Drives MainActivity's browser screen the way a user would: typing in the address bar, pressing
 * toolbar buttons and keys, opening the popup grid, tapping the left pane, and rotating. The
 * shadow WebView records loads but runs no page. page() therefore plays the app's own client
 * callbacks in the order a load fires them, moving the screen through start, progress, title and
 * finish. start() fixes the settings before each test, because AppSettings keeps values across
 * tests. Assertions read the last URL handed to the WebView, toast text, view visibility and popup
 * state.
 */
package com.veltafen.sklr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.util.AppConfig;
import com.veltafen.sklr.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;



/** The browser screen driven as a user drives it, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {

	/**
	 * Set as the home page before each start, so the first load is HOME.
	 */
	private static final String HOME = "http://www.gamesite.example/";

	/**
	 * Filled in start() for every test.
	 */
	private MainActivity main;
	private WebView web;
	private EditText bar;

	@Before
	public void start() throws Exception {
		// The settings object outlives a test run; each test starts from the defaults.
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.setWebviewFullscreen(false);
		settings.setWebviewScaleType(2);
		settings.setSearchEngine(0);
		settings.setHomePage(HOME);
		settings.setHasNewUpdate(false);
		main = AppStart.start();
		web = (WebView) main.findViewById(R.id.webMain_fragment_center_content);
		bar = (EditText) main.findViewById(R.id.editAddressBar_comm_title);
	}

	/**
	 * The last URL handed to loadUrl, not what the page later reports.
	 */
	private String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The page's part: the app's own client callbacks for the URL the app loaded. */
	private void page(String url) {
		// Pushed to the shadow history first, so getUrl and the back and forward buttons see the
		// page.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, web.getTitle());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	/**
	 * Focuses the bar first and sends both the down and the up Enter events, as a keyboard does.
	 */
	private void type(String text) {
		bar.requestFocus();
		bar.setText(text);
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private void click(int id) {
		assertTrue(main.findViewById(id).performClick());
	}

	/**
	 * Sent through the activity's dispatch, so its own key handling runs rather than a single
	 * view's.
	 */
	private void key(int code) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/**
	 * Null until the app shows its first popup.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the popup with the menu button and clicks a cell of its grid. */
	private void cell(int position) {
		// Opened only when not already showing, because the menu button toggles the popup.
		if (popup() == null || !popup().isShowing()) {
			click(R.id.imgbtnSettings_fragment_center_content);
		}
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.gridMenu_menu_gridview);
		// Only the position matters, so no view is passed.
		grid.performItemClick(null, position, position);
	}

	private static String cellLabel(int position) {
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.gridMenu_menu_gridview);
		// Grid items are maps, with the label under "tvTip_item_menu".
		return String.valueOf(((java.util.Map<?, ?>) grid.getAdapter().getItem(position)).get("tvTip_item_menu"));
	}

	@Test
	public void addressBarLoadsUrlsAndSearchesWords() {
		// Start loads the home page set in start().
		assertEquals(HOME, loaded());
		type("www.example.org/a");
		assertEquals("http://www.example.org/a", loaded());
		type("cheap games");
		// Words without a dot go to engine 0's search URL.
		assertEquals("http://www.google.com/search?ie=UTF-8&sourceid=navclient&gfns=1&q=cheap%20games", loaded());
		// Enter's down and up events act once
		final int toasts = ShadowToast.shownToastCount();
		// The empty bar shows the invalid-URL toast exactly once, though both Enter events were
		// sent.
		type("");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.invalidate_url), ShadowToast.getTextOfLatestToast());
		// The right title button loads what was typed.
		bar.requestFocus();
		bar.setText("m.example.com");
		click(R.id.btnRight_comm_title);
		assertEquals("http://m.example.com", loaded());
		// so it does before the WebView has a page
		ReflectionHelpers.setField(shadowOf(web), "originalUrl", null);
		bar.requestFocus();
		bar.setText("m.example.org");
		click(R.id.btnRight_comm_title);
		assertEquals("http://m.example.org", loaded());
	}

	@Test
	public void pageEventsShowProgressTitleIconAndSaveTheVisit() {
		ProgressBar progress = (ProgressBar) main.findViewById(R.id.progbarLoad_fragment_center_content);
		page(HOME);
		type("www.example.org/");
		shadowOf(web).pushEntryToHistory("http://www.example.org/");
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.example.org/", null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
		// Progress is read as a share of the bar's maximum, so it matches the 60 passed in.
		assertEquals(60, 100 * progress.getProgress() / progress.getMax());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, web.getTitle());
		// The favicon is set before the finish callback, which puts it on the bar's left drawable.
		shadowOf(web).setFavicon(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.example.org/");
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertEquals(web.getTitle(), bar.getText().toString());
		assertTrue(bar.getCompoundDrawables()[0] instanceof BitmapDrawable);
		// Back is enabled because HOME is in history behind this page; forward is disabled because
		// nothing lies ahead.
		assertTrue(main.findViewById(R.id.imgbtnBack_fragment_center_content).isEnabled());
		assertFalse(main.findViewById(R.id.imgbtnForward_fragment_center_content).isEnabled());
	}

	private boolean paneShown(int id) {
		return main.findViewById(id).isShown();
	}

	/** A tap on the strip of the page left uncovered by the open pane. */
	private void tapPage(float x) {
		View root = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 300, 0));
	}

	private void closePane() {
		// Five pixels from the right edge is the strip the open pane leaves uncovered.
		tapPage(main.getWindow().getDecorView().getWidth() - 5);
		assertFalse(paneShown(R.id.fragment_left));
	}

	@Test
	public void toolbarButtonsDoTheirJobs() {
		// Changed after start, so the home button loads this address rather than HOME.
		AppSettings.getInstance(main).setHomePage("http://www.example.org/home");
		page(HOME);
		type("www.example.org/b");
		page("http://www.example.org/b");
		// Back and forward walk the shadow history, so getUrl is checked rather than loaded().
		click(R.id.imgbtnBack_fragment_center_content);
		assertEquals(HOME, web.getUrl());
		click(R.id.imgbtnForward_fragment_center_content);
		assertEquals("http://www.example.org/b", web.getUrl());
		click(R.id.imgbtnHome_fragment_center_content);
		assertEquals("http://www.example.org/home", loaded());
		// Loaded directly, so refresh must hand this URL to the WebView again.
		web.loadUrl("http://www.example.org/c");
		click(R.id.imgbtnRefresh_fragment_center_content);
		assertEquals("http://www.example.org/c", loaded());
		click(R.id.imgbtnSettings_fragment_center_content);
		assertTrue(popup().isShowing());
		click(R.id.imgbtnSettings_fragment_center_content);
		assertFalse(popup().isShowing());
		// The left pane is open after start; it is closed by a tap and then reopened with the left
		// title button.
		closePane();
		click(R.id.btnLeft_comm_title);
		assertTrue(paneShown(R.id.fragment_left));
		// Full screen hides the bars, the show-bar button brings them back.
		cell(8);
		assertFalse(main.findViewById(R.id.llBottomBar_frag_center_content).isShown());
		click(R.id.imgbtnShowBar_frag_center_content);
		assertTrue(main.findViewById(R.id.llBottomBar_frag_center_content).isShown());
	}

	@Test
	public void keysTouchAndRotation() {
		page(HOME);
		type("www.example.org/b");
		page("http://www.example.org/b");
		// The first Back steps back in history; the second, with no page behind, shows the exit
		// toast.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(HOME, web.getUrl());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("再按一下退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Menu belongs to the pane while it is open, then toggles the popup.
		key(KeyEvent.KEYCODE_MENU);
		assertNull(popup());
		closePane();
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(popup().isShowing());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(popup().isShowing());
		// Full screen: a touch on the page hides the bars shown again.
		cell(8);
		click(R.id.imgbtnShowBar_frag_center_content);
		tapPage(100);
		assertFalse(main.findViewById(R.id.llBottomBar_frag_center_content).isShown());
		// Rotation: the popup takes the long side.
		Configuration land = new Configuration(main.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		main.onConfigurationChanged(land);
		// In landscape the popup width is the screen height, the long side.
		assertEquals(main.getScreenHeight(), popup().getWidth());
		View root = main.getWindow().getDecorView();
		// The decor view is laid out with width and height swapped, so the left fragment gets a
		// real width: screen height minus left_frag_width.
		root.measure(View.MeasureSpec.makeMeasureSpec(main.getScreenHeight(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(main.getScreenWidth(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, main.getScreenHeight(), main.getScreenWidth());
		assertEquals(main.getScreenHeight() - (int) main.getResources().getDimension(R.dimen.left_frag_width),
				main.findViewById(R.id.fragment_left).getWidth());
		// This Back follows the exit toast shown above, so the activity finishes.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void popupCellsChangeTheSettingsAndExit() {
		AppSettings settings = AppSettings.getInstance(main);
		type("www.example.org/h");
		// Cell 3 makes the typed page the home page.
		cell(3);
		assertEquals("http://www.example.org/h", settings.getHomePage());
		// A file address is refused as home page, and a toast says so.
		web.loadUrl("file:///android_asset/x.html");
		cell(3);
		assertEquals("当前网页地址不规范", ShadowToast.getTextOfLatestToast());
		// Cell 7 opens the engine list; item 1 picks the second engine, which the next search
		// uses.
		cell(7);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type("cheap games");
		assertEquals("http://www.baidu.com/s?ie=UTF-8&wd=cheap%20games", loaded());
		// Cell 8 toggles full screen, and its label switches each time.
		cell(8);
		assertEquals("退出全屏", cellLabel(8));
		assertFalse(main.findViewById(R.id.llBottomBar_frag_center_content).isShown());
		cell(8);
		assertEquals("全屏", cellLabel(8));
		assertTrue(main.findViewById(R.id.llBottomBar_frag_center_content).isShown());
		// Starting from scale type 2 set in start(), cell 9 changes the label, sets the NORMAL
		// layout and reloads the page once.
		String scale = cellLabel(9);
		cell(9);
		assertFalse(scale.equals(cellLabel(9)));
		assertEquals(WebSettings.LayoutAlgorithm.NORMAL, web.getSettings().getLayoutAlgorithm());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Cell 10 loads the help page and cell 11 exits.
		cell(10);
		assertEquals(main.getString(R.string.help_url), loaded());
		cell(11);
		assertTrue(main.isFinishing());
	}

	@Test
	public void leftPaneEntriesLoadTheirPages() throws Exception {
		// Ten entries in pane order, matched one to one with the URLs below; the sixth extra entry
		// is hidden.
		int[] entries = {R.id.tvHome_frag_left_content, R.id.tvNews_frag_left_content,
				R.id.tvStrategy_frag_left_content, R.id.tvDownload_frag_left_content,
				R.id.tvBBS_frag_left_content, R.id.tvExt1_frag_left_content, R.id.tvExt2_frag_left_content,
				R.id.tvExt3_frag_left_content, R.id.tvExt4_frag_left_content, R.id.tvExt5_frag_left_content};
		final String[] urls = {HOME, HOME + "n", HOME + "g", HOME + "d", HOME + "b", HOME + "s",
				HOME + "k", HOME + "q", HOME + "m", "http://ezine.oupeng.com/"};
		assertFalse(main.findViewById(R.id.tvExt6_frag_left_content).isShown());
		for (int i = 0; i < entries.length; i++) {
			// about:blank is loaded first, so a change in loaded() shows the entry's own load.
			web.loadUrl("about:blank");
			if (!paneShown(R.id.fragment_left)) {
				click(R.id.btnLeft_comm_title);
			}
			click(entries[i]);
			assertFalse(paneShown(R.id.fragment_left));
			// Right after the click nothing new is loaded; each page arrives later, so waitFor
			// polls for it.
			assertEquals("about:blank", loaded());
			final String url = urls[i];
			AppStart.waitFor(() -> url.equals(loaded()));
		}
	}

	@Test
	public void promoEntriesThatMoveUpKeepTheirLabels() throws Exception {
		// with the first promo entry off, the other two take its slots
		AppConfig promo = AppConfig.getInstance(main);
		// The flag is switched off on the AppConfig singleton before a new activity lays out the
		// pane, and the finally block restores it for other tests.
		ReflectionHelpers.setField(promo, "giftBagEnabled", false);
		try {
			MainActivity other = AppStart.start();
			assertEquals(main.getString(R.string.operate_table),
					((TextView) other.findViewById(R.id.tvExt1_frag_left_content)).getText().toString());
			assertEquals(main.getString(R.string.answer_library),
					((TextView) other.findViewById(R.id.tvExt2_frag_left_content)).getText().toString());
		} finally {
			ReflectionHelpers.setField(promo, "giftBagEnabled", true);
		}
	}
}
