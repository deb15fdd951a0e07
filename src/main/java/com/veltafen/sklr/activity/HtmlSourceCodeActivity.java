/*
 * Shows the text passed in the "sourceCode" extra and rebuilds it so that each link span the
 * TextView created becomes a UrlClickableSpan for the same URL. When the extra is missing, only an
 * invalid-URL toast is shown.
 */
package com.veltafen.sklr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.veltafen.bqjh.guide.R;

public class HtmlSourceCodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_htmlsourcecode);

		TextView tvHtml = (TextView) findViewById(R.id.tvSourceCode);

		Intent intent = getIntent();
		String sourceCode = intent.getStringExtra("sourceCode");
		if (sourceCode == null) {
			showToast(getString(R.string.invalidate_url));
		} else {
			tvHtml.setText(sourceCode);
			int len = sourceCode.length();
			// The cast below works only if the TextView stored its text as a Spannable, for
			// example after link detection added URLSpans; otherwise the ClassCastException is
			// caught and its message is shown as a toast.
			CharSequence text = tvHtml.getText();
			try {

				Spannable span = (Spannable) text;
				URLSpan[] urls = span.getSpans(0, len, URLSpan.class);

				SpannableStringBuilder style = new SpannableStringBuilder(
						sourceCode);
				// The builder is created from the plain string and then cleared, so only the spans
				// added in the loop remain.
				style.clearSpans();
				for (URLSpan url : urls) {
					UrlClickableSpan uListener = new UrlClickableSpan(this,
							url.getURL());
					// The start and end offsets taken from the TextView's text are valid in the
					// builder because both hold the same characters of sourceCode.
					style.setSpan(uListener, span.getSpanStart(url),
							span.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				tvHtml.setText(style);
			} catch (ClassCastException e) {
				showToast(e.getMessage());
			}
		}
	}

	/**
	 * 以Toast提示本Activity显示的信息
	 * 
	 * @param msg
	 */
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
