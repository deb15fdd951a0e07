/*
 * Asks ConnectivityManager for the active network and reports true only if it exists and is
 * connected.
 */
package com.veltafen.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 功能：网络相关功能
 */
public final class NetworkUtils {

	/**
	 * 功能：判断是否有可用的网络连接
	 * @param context
	 * @return true有网络连接
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No service counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network also means offline.
		return info != null && info.isConnected();
	}
}
