/*
 * Passes cancel and completion straight to the wrapped listener but turns an error into a
 * fallback. The error is logged and the same listener is handed to authorizer.authorizeInternal,
 * so the caller sees the outcome of that second attempt instead.
 */
package cn.sharesdk.renren;

import android.os.Bundle;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.SSOListener;
import cn.sharesdk.framework.buffer.Logger;

final class AuthCallbackWrapper implements SSOListener {

	final RenrenApi authorizer;
	
	final AuthorizeListener listener;
	
	AuthCallbackWrapper(RenrenApi authorizer, AuthorizeListener listener) {
		this.authorizer = authorizer;
		this.listener = listener;
	}

	@Override
	public final void onCancel() {
		listener.onCancel();
	}

	@Override
	public final void onComplete(Bundle values) {
		listener.onComplete(values);
	}

	@Override
	public final void onError(Throwable t) {
		Logger.logError(t);
		authorizer.authorizeInternal(listener);
	}

}
