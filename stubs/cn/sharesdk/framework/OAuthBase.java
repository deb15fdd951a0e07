// Stand-in for the share SDK's per-platform API base (outside code, not served): opens the
// authorize page for a plug-in's API object.
package cn.sharesdk.framework;

import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.authorize.SSOProcessor;

public abstract class OAuthBase {
	public Platform platform;

	public OAuthBase(Platform platform) {
		this.platform = platform;
	}

	/** The client that watches the authorize page for the redirect. */
	public abstract AuthorizeWebviewClient getAuthorizeWebviewClient(AuthorizeActivity activity);

	public abstract String getRedirectUri();

	/** URL of the authorize page; may do network I/O, so the page calls it off the UI thread. */
	public abstract String getAuthorizeUrl();

	/** An SSO request through an installed client, or null when the platform has none. */
	public SSOProcessor createAuthRequest(AuthorizeActivity activity) {
		return null;
	}

	/** Opens the authorize page; its outcome goes to the listener. */
	protected void startAuthorize(AuthorizeListener listener) {
		AuthorizeActivity.open(this, listener);
	}

	/** The platform id, which goes with every statistics record. */
	protected int getPlatformType() {
		return platform == null ? 0 : platform.getPlatformId();
	}

	public Platform getPlatform() {
		return platform;
	}
}
