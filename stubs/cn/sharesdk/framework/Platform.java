// Stand-in for the share SDK's platform base class (outside code, not served): the host side that
// keys, authorizes and drives one platform plug-in. Written from the plug-ins' calls.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.framework.record.data.ShareRecord;

import java.util.HashMap;

/** Base of every platform plug-in; the framework creates plug-ins with the no-arg constructor. */
public abstract class Platform {
	/** Token and profile store of this platform. */
	public PlatformDb db;
	/** Where results go, with the action code (1 authorize, 8 user info, 9 share, ...). */
	public PlatformActionListener listener;

	private Context context;
	private int pendingAction;
	private Object pendingExtra;

	public abstract int getPlatformId();

	public abstract String getName();

	protected abstract void initDevInfo();

	protected abstract void initNetworkDevInfo();

	protected abstract boolean checkAuthorize(int action, Object extra);

	protected abstract void doAuthorize(String[] permissions);

	protected abstract void doShare(ShareParams sp);

	protected abstract void doUserInfo(String account);

	protected abstract void followFriend(String account);

	protected abstract void getTimeLine(int count, int page, String account);

	protected abstract void getFriendList(int count, int page, String account);

	protected abstract void doCustomRequest(String url, String method, int action,
			HashMap<String, Object> params, HashMap<String, String> files);

	protected abstract ShareRecord toShareRecord(ShareParams sp, HashMap<String, Object> response);

	/** Binds the platform to the app and loads its keys; local keys first, then the network ones. */
	public void prepare() {
		if (context == null) {
			context = Statistics.getContext();
		}
		if (db == null) {
			db = new PlatformDb(context, getName());
		}
		initDevInfo();
		initNetworkDevInfo();
	}

	/** The app's context as the SDK was last started with (plug-in singletons outlive a platform). */
	public Context getContext() {
		Context current = Statistics.getContext();
		return current != null ? current : context;
	}

	/** A token is stored and has not expired (no expiry stored counts as valid). */
	protected boolean isAuthValid() {
		String token = db.getToken();
		if (token == null || token.length() == 0) {
			return false;
		}
		long expiresTime = db.getExpiresTime();
		return expiresTime == 0 || expiresTime > System.currentTimeMillis();
	}

	/** Remembers the pending action and starts the plug-in's authorization. */
	protected void innerAuthorize(int action, Object extra) {
		pendingAction = action;
		pendingExtra = extra;
		doAuthorize(extra instanceof String[] ? (String[]) extra : null);
	}

	/** Called by the plug-in once the token is stored: resumes the action that needed it. */
	public void afterAuthorize(int action, Object extra) {
		final int resumed = pendingAction;
		final Object resumedExtra = pendingExtra;
		pendingAction = 0;
		pendingExtra = null;
		if (resumed == 0 || resumed == 1) {
			if (listener != null) {
				listener.onComplete(this, action, new HashMap<String, Object>());
			}
			return;
		}
		// resumed as it started, through checkAuthorize, which primes the plug-in with the new token
		start(resumed, resumedExtra);
	}

	protected String getDevInfo(String key) {
		return Statistics.getDevInfo(getName(), key);
	}

	/** The value under the network (snake_case) key, else under the local key, else "". */
	protected String getNetworkDevInfo(String netKey, String key) {
		String value = Statistics.getDevInfo(getName(), netKey);
		if (value == null) {
			value = getDevInfo(key);
		}
		return value == null ? "" : value;
	}

	/** The text as it is sent; links stay as written. */
	protected String prepareShareText(String text, boolean shorten) {
		return text;
	}

	/** SSO through an installed client, when the keys file says so ("EnableSSO=true"). */
	protected boolean isSsoEnabled() {
		return "true".equals(getDevInfo("EnableSSO"));
	}

	public void share(ShareParams sp) {
		start(9, sp);
	}

	public void showUser(String account) {
		start(8, account);
	}

	public void authorize() {
		start(1, null);
	}

	/** Follows the account (action 6). */
	public void follow(String account) {
		start(6, account);
	}

	/** A page of the account's timeline (action 7). */
	public void timeline(int count, int page, String account) {
		start(7, new Object[] { count, page, account });
	}

	/** A page of the account's friends (action 2). */
	public void listFriend(int count, int page, String account) {
		start(2, new Object[] { count, page, account });
	}

	public void customRequest(String url, String method, int action, HashMap<String, Object> params,
			HashMap<String, String> files) {
		start(action, new Object[] { url, method, params, files });
	}

	/** Runs an action off the caller's thread, through checkAuthorize. */
	private void start(final int action, final Object extra) {
		new Thread() {
			public void run() {
				if (action == 1) {
					innerAuthorize(1, null);
				} else if (checkAuthorize(action, extra)) {
					runAction(action, extra);
				}
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	private void runAction(int action, Object extra) {
		switch (action) {
		case 9:
			doShare((ShareParams) extra);
			break;
		case 8:
			doUserInfo((String) extra);
			break;
		case 6:
			followFriend((String) extra);
			break;
		case 7: {
			Object[] req = (Object[]) extra;
			getTimeLine((Integer) req[0], (Integer) req[1], (String) req[2]);
			break;
		}
		case 2: {
			Object[] req = (Object[]) extra;
			getFriendList((Integer) req[0], (Integer) req[1], (String) req[2]);
			break;
		}
		default: {
			Object[] req = (Object[]) extra;
			doCustomRequest((String) req[0], (String) req[1], action,
					(HashMap<String, Object>) req[2], (HashMap<String, String>) req[3]);
			break;
		}
		}
	}
}
