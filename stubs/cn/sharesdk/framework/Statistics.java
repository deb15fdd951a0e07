// Stand-in for the share SDK's entry point and statistics (outside code, not served): keeps the
// app context, reads the keys file that ships in assets, finds and creates plug-ins by name, and
// keeps share records in memory.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.record.data.ShareRecord;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public final class Statistics {
	/** The keys file in assets: lines "PlatformName.Key=value" and "Platforms=class,class,...". */
	public static final String DEV_INFO_FILE = "sharesdk_devinfo.properties";

	private static Context appContext;
	private static Properties devInfo;
	public static final ArrayList<ShareRecord> shareRecords = new ArrayList<ShareRecord>();

	private Statistics() {
	}

	public static synchronized void initSDK(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (devInfo == null) {
			Properties props = new Properties();
			try {
				InputStream in = appContext.getAssets().open(DEV_INFO_FILE);
				try {
					props.load(new java.io.InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (Throwable t) {
				Log.w("ShareSDK", "no " + DEV_INFO_FILE, t);
			}
			devInfo = props;
		}
	}

	public static synchronized void stopSDK() {
		devInfo = null;
	}

	static Context getContext() {
		return appContext;
	}

	static synchronized String getDevInfo(String platformName, String key) {
		if (devInfo == null) {
			return null;
		}
		String value = devInfo.getProperty(platformName + "." + key);
		return value == null ? null : value.trim();
	}

	/**
	 * Creates and keys the plug-in whose name is given, among the classes the keys file lists;
	 * null when none has that name.
	 */
	public static Platform getPlatform(Context context, String name) {
		initSDK(context);
		String list;
		synchronized (Statistics.class) {
			list = devInfo.getProperty("Platforms", "");
		}
		for (String className : list.split(",")) {
			className = className.trim();
			if (className.length() == 0 || !className.endsWith("." + name)) {
				continue;
			}
			try {
				Platform platform = (Platform) Class.forName(className).newInstance();
				if (name.equals(platform.getName())) {
					platform.prepare();
					return platform;
				}
			} catch (Throwable t) {
				Log.w("ShareSDK", "cannot create " + className, t);
			}
		}
		return null;
	}

	/** One use of an API path: analytics, of which the stand-in keeps nothing (nobody reads it). */
	public static void recordApi(String path, int platformId) {
	}

	/** Keeps the record the plug-in builds from a successful share's result. */
	public static void recordShare(Platform platform, HashMap<String, Object> res) {
		Object sp = res == null ? null : res.get("ShareParams");
		if (sp instanceof ShareParams) {
			ShareRecord record = platform.toShareRecord((ShareParams) sp, res);
			synchronized (shareRecords) {
				shareRecords.add(record);
			}
		}
	}
}
