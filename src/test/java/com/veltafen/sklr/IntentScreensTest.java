/*
 * Builds three secondary screens directly from explicit intents on the test application and checks
 * what each does with its intent. The HTML source viewer returns a tapped link as its result, or
 * toasts when it gets no source. The nav editor inflates a single content view. The test screen's
 * first button starts the QR CaptureActivity. No app start is needed.
 */
package com.veltafen.sklr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.HtmlSourceCodeActivity;
import com.veltafen.sklr.activity.NavEditUrlActivity;
import com.veltafen.sklr.test.TestActivity;
import com.veltafen.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntentScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sourceViewerReturnsTheTappedLink() {
		String source = "<html><a href=\"http://www.gamesite.example/news.html\">news</a></html>";
		Activity viewer = Robolectric.buildActivity(HtmlSourceCodeActivity.class,
				new Intent(app, HtmlSourceCodeActivity.class).putExtra("sourceCode", source)).setup().get();
		TextView tv = (TextView) viewer.findViewById(R.id.tvSourceCode);
		// The viewer shows the source text unchanged, with the link turned into a clickable span.
		assertEquals(source, tv.getText().toString());
		Spanned text = (Spanned) tv.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);

		// a tap in the middle of the link (Linkify's own span covers the same text)
		Layout layout = tv.getLayout();
		// The offset halfway through the first span's text.
		int offset = (text.getSpanStart(links[0]) + text.getSpanEnd(links[0])) / 2;
		int line = layout.getLineForOffset(offset);
		// Layout positions are relative to the text area, so the padding is added. y is the middle
		// of that line.
		float x = tv.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
		float y = tv.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap, which the link handling turns
		// into the span's click.
		tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		tv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

		// The tap ends the viewer with RESULT_OK and the link under loadUrl.
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		assertEquals("http://www.gamesite.example/news.html",
				shadowOf(viewer).getResultIntent().getStringExtra("loadUrl"));
	}

	@Test
	public void sourceViewerWithoutSourceToastsInvalidUrl() {
		// No intent extras means there is no source to show, which the viewer answers with a
		// toast.
		Robolectric.buildActivity(HtmlSourceCodeActivity.class).setup();
		assertEquals(app.getString(R.string.invalidate_url), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void navEditorOpensAndTestScreenOpensTheScanner() {
		Activity nav = Robolectric.buildActivity(NavEditUrlActivity.class,
				new Intent(app, NavEditUrlActivity.class)).setup().get();
		// The content view has exactly one child, the inflated layout.
		assertEquals(1, ((ViewGroup) nav.findViewById(android.R.id.content)).getChildCount());

		Activity test = Robolectric.buildActivity(TestActivity.class,
				new Intent(app, TestActivity.class)).setup().get();
		test.findViewById(R.id.btn1).performClick();
		// The started scanner intent is read from the test screen's own shadow.
		Intent scan = shadowOf(test).getNextStartedActivity();
		assertNotNull(scan);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
	}
}
