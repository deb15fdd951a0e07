/*
 * Checks the rules the browser screen rests on. BrowserConfig must tell an address from search
 * words, complete bare addresses, and build the search URL for each engine. A second Back press
 * must exit only inside a three-second window. The popup grid must list its cells in a fixed order
 * and close on a second Menu key. Settings go through the AppSettings singleton, which keeps its
 * values across tests, so a test that changes them resets them or sets them before starting.
 */
package com.veltafen.sklr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.util.AppSettings;
import com.veltafen.sklr.util.BrowserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The rules the browser screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {

	@Test
	public void textWithADotIsAnAddressAndWordsAreSearchedWithTheChosenEngine() {
		// A dot marks text as an address; words without one are not, and null gives false rather
		// than an error.
		assertTrue(BrowserConfig.hasDomain("example.org"));
		assertFalse(BrowserConfig.hasDomain("cheap games"));
		assertFalse(BrowserConfig.hasDomain(null));
		assertEquals("http://example.org", BrowserConfig.normalizeUrl("example.org"));
		assertEquals("http://www.baidu.com/s", BrowserConfig.normalizeUrl("baidu.com/s"));
		assertEquals("https://example.org", BrowserConfig.normalizeUrl("https://example.org"));
		assertEquals("file:///sdcard/a.html", BrowserConfig.normalizeUrl("file:///sdcard/a.html"));
		Context app = RuntimeEnvironment.getApplication();
		// The query is escaped inside each engine's URL: & becomes %26 and the space %20.
		String[] expected = {"http://www.google.com/search?ie=UTF-8&sourceid=navclient&gfns=1&q=a%26b%20c",
				"http://www.baidu.com/s?ie=UTF-8&wd=a%26b%20c",
				"http://www.so.com/s?ie=utf-8&src=360sou_home&q=a%26b%20c"};
		for (int engine = 0; engine < expected.length; engine++) {
			AppSettings.getInstance(app).setSearchEngine(engine);
			assertEquals(expected[engine], BrowserConfig.buildSearchUrl(app, "a&b c"));
		}
		// Engine 0 is restored because the setting outlives this test.
		AppSettings.getInstance(app).setSearchEngine(0);
	}

	@Test
	public void backTwiceExitsOnlyWithinThreeSeconds() throws Exception {
		MainActivity main = AppStart.start();
		// The first press only shows the exit toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一下退出", ShadowToast.getTextOfLatestToast());
		// Waiting 3.3 seconds passes the three-second window, so the next press counts as a first
		// press again.
		Thread.sleep(3300);
		ShadowToast.reset();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一下退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// This press comes right after the one above, inside the window, so the activity finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void popupCellsStandInTheirOrderAndItsMenuKeyClosesIt() throws Exception {
		// Set before start so cell 8 shows its not-full-screen label, as the list below expects.
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).setWebviewFullscreen(false);
		AppSettings.getInstance(RuntimeEnvironment.getApplication()).setWebviewScaleType(2);
		MainActivity main = AppStart.start();
		main.findViewById(R.id.imgbtnSettings_fragment_center_content).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridMenu_menu_gridview);
		String[] labels = {"添加书签", "书签", "历史", "设为首页", "二维码", "分享", "下载管理", "搜索引擎", "全屏",
				"缩放排版", "帮助", "退出"};
		// Twelve cells, each a map whose text sits under the key "tvTip_item_menu".
		assertEquals(labels.length, grid.getCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((Map<?, ?>) grid.getItemAtPosition(i)).get("tvTip_item_menu"));
		}
		// Cell 4 carries the scan icon.
		assertEquals(R.drawable.menu_scan_qrcode, ((Map<?, ?>) grid.getItemAtPosition(4)).get("imgIcon_item_menu"));
		// Keys on the open popup: the first is the one that opened it, the next Menu closes it.
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
		// Running the main looper lets the popup finish showing, so its content view can take
		// focus.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.getContentView().requestFocus());
		popup.getContentView().dispatchKeyEvent(menu);
		assertTrue(popup.isShowing());
		popup.getContentView().dispatchKeyEvent(menu);
		assertFalse(popup.isShowing());
	}
}
