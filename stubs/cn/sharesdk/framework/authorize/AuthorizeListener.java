// Stand-in for the share SDK's authorize-result listener (outside code, not served).
package cn.sharesdk.framework.authorize;

import android.os.Bundle;

public interface AuthorizeListener {
	/** Token values from the redirect or the token exchange. */
	void onComplete(Bundle values);

	void onError(Throwable t);

	void onCancel();
}
