// Stand-in for the share SDK's device-information helper (outside code, not served).
package cn.sharesdk.framework.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceHelper {
	private final Context context;

	public DeviceHelper(Context context) {
		this.context = context;
	}

	/** The device's Android id. */
	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Maker, model and OS release in one line. */
	public String getDeviceData() {
		return android.os.Build.MANUFACTURER + "|" + android.os.Build.MODEL + "|"
				+ android.os.Build.VERSION.RELEASE;
	}
}
