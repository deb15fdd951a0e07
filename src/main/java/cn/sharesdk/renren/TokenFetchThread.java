/*
 * Calls requestSessionInfo with the redirect's bundle on its own thread, keeping the session-key
 * post off the caller's thread.
 */
package cn.sharesdk.renren;

import android.os.Bundle;

final class TokenFetchThread extends Thread {
	final RenrenAuthWebViewClient owner;
	final Bundle bundle;

	TokenFetchThread(RenrenAuthWebViewClient owner, Bundle bundle) {
		this.owner = owner;
		this.bundle = bundle;
	}

	@Override
	public final void run() {
		owner.requestSessionInfo(bundle);
	}
}
