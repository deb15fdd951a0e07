// Stand-in for the share SDK's result listener interface (outside code, not served).
package cn.sharesdk.framework;

import java.util.HashMap;

/** Receives the outcome of a platform action, with its action code (1, 8, 9, custom ...). */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
