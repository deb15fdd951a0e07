// Stand-in for the share SDK's one-key share (outside code, not served). It keeps the member
// names MainActivity calls and hands the share straight to the named platform plug-in.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareParams;
import cn.sharesdk.framework.Statistics;

import java.io.File;
import java.util.HashMap;

public class i {
	/** Set by MainActivity; the stand-in has no editor page, so every share goes out directly. */
	public boolean b_4;

	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String platform;
	private PlatformActionListener callback;

	/** App name the share comes from; no plug-in here sends it. */
	public void a(String appName) {
	}

	/** Address (phone number) for message platforms, which are not part of this app. */
	public void b(String address) {
	}

	public void c(String title) {
		this.title = title;
	}

	/** Address of the page being shared. */
	public void d(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	/** The share text. */
	public void e(String text) {
		this.text = text;
	}

	/** Local image path. */
	public void f(String imagePath) {
		this.imagePath = imagePath;
	}

	/** Image, link, site and source URLs (g to j): the plug-ins' share parameters have no field for them. */
	public void g(String imageUrl) {
	}

	public void h(String url) {
	}

	public void i(String siteUrl) {
	}

	public void j(String sourceUrl) {
	}

	/** The platform by name (its plug-in's name constant). */
	public void k(String platform) {
		this.platform = platform;
	}

	/** Accepted; the stand-in shows no notification. */
	public void n() {
	}

	/** Accepted; the stand-in shows no editor page. */
	public void o() {
	}

	/** Where the share's outcome goes (onComplete / onError / onCancel with action 9). */
	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** Shares to the chosen platform, or reports that it is not available. */
	public void a(Context context) {
		Statistics.initSDK(context);
		Platform plat = platform == null ? null : Statistics.getPlatform(context, platform);
		if (plat == null) {
			String msg = platform + " 平台不可用";
			Log.w("OneKeyShare", msg);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.onError(null, 9, new Throwable(msg));
			}
			return;
		}
		final PlatformActionListener appCallback = callback;
		plat.listener = new PlatformActionListener() {
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				if (action == 9) {
					Statistics.recordShare(p, res);
				}
				if (appCallback != null) {
					appCallback.onComplete(p, action, res);
				}
			}

			public void onError(Platform p, int action, Throwable t) {
				if (appCallback != null) {
					appCallback.onError(p, action, t);
				}
			}

			public void onCancel(Platform p, int action) {
				if (appCallback != null) {
					appCallback.onCancel(p, action);
				}
			}
		};
		ShareParams sp = new ShareParams();
		sp.title = title;
		sp.text = text;
		sp.url = titleUrl;
		// Only an image that exists is sent; the plug-ins upload the path as given.
		if (imagePath != null && new File(imagePath).exists()) {
			sp.imagePath = imagePath;
		}
		plat.share(sp);
	}
}
