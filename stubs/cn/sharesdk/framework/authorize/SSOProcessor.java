// Stand-in for the share SDK's SSO request base (outside code, not served): authorizes through
// an installed client instead of the web page.
package cn.sharesdk.framework.authorize;

public abstract class SSOProcessor {
	/** The authorize page that runs this request. */
	public AuthorizeActivity helper;
	public AuthorizeListener listener;

	public SSOProcessor(AuthorizeActivity helper) {
		this.helper = helper;
	}

	public abstract void authorize();
}
