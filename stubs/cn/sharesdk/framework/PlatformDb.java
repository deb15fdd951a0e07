// Stand-in for the share SDK's per-platform token/profile store (outside code, not served),
// kept in SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/** Token, secret, expiry, user id and profile values of one platform. */
public class PlatformDb {
	private final SharedPreferences prefs;

	public PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public void putToken(String token) {
		put("token", token);
	}

	public String getToken() {
		return get("token");
	}

	public void putTokenSecret(String secret) {
		put("secret", secret);
	}

	public String getTokenSecret() {
		return get("secret");
	}

	/** Lifetime in seconds from now; 0 means no expiry. */
	public void putExpiresIn(long seconds) {
		prefs.edit().putLong("expiresIn", seconds)
				.putLong("expiresTime", seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0)
				.commit();
	}

	/** Time in ms when the token expires, 0 when it does not. */
	public long getExpiresTime() {
		return prefs.getLong("expiresTime", 0);
	}

	public void putUserId(String userId) {
		put("weibo", userId);
	}

	public String getUserId() {
		return get("weibo");
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}
}
