/*
 * Makes a link inside displayed text act as a choice. A click returns the url to the caller as the
 * "loadUrl" extra with RESULT_OK, then closes HtmlSourceCodeActivity with a slide transition.
 */
package com.veltafen.sklr.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.veltafen.bqjh.guide.R;

/**
 * 自定义字符串中链接点击事件
 */
final class UrlClickableSpan extends ClickableSpan {

	final HtmlSourceCodeActivity activity;
	private final String url;

	public UrlClickableSpan(HtmlSourceCodeActivity htmlSourceCodeActivity, String url) {
		this.activity = htmlSourceCodeActivity;
		this.url = url;
	}

	@Override
	public final void onClick(View widget) {
		Intent intent = new Intent();
		intent.putExtra("loadUrl", url);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		// Called right after finish so this animation replaces the default exit transition.
		activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
