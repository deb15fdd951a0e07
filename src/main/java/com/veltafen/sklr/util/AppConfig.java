/*
 * Loads app-wide constants once from the package manager and string resources and keeps them in a
 * lazily created singleton. Section URLs are built by appending a letter to the home URL. Three
 * feature flags are parsed from a semicolon list resource, and all other fields are final and
 * fixed after construction.
 */
package com.veltafen.sklr.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.veltafen.bqjh.guide.R;

public final class AppConfig {
	public final int versionCode;
	public final String versionName;

	public final String clientUrl;
	
	/** 应用名称 */
	public final String appTitle;
	
	public final String baseUrl;
	/** 应用包名 */
	public final String packageName;
	public final String homeUrl;
	public final String helpUrl;
	public final String rankUrl;
	public final String gameUrl;
	public final String giftUrl;
	public final String bbsUrl;
	public final String strategyUrl;
	public final String newsUrl;
	public final String quizUrl;
	public final String mallUrl;

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance.
	 */
	private static volatile AppConfig instance;
	private final static byte[] instanceLock = new byte[0];

	/** 额外用途标记 */
	private boolean giftBagEnabled = false;
	private boolean operateTableEnabled = false;
	private boolean answerLibraryEnabled = false;

	private AppConfig(Context context) {
		baseUrl = "http://ezine.oupeng.com/";

		packageName = context.getPackageName();
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			pi = null;
			e.printStackTrace();
		}
		if (pi != null) {
			versionCode = pi.versionCode;
			versionName = pi.versionName;
		} else {
			// Fallback when the package lookup fails, so the final fields are still assigned.
			versionCode = 1;
			versionName = "unknown";
		}

		clientUrl = context.getString(R.string.client_url);

		appTitle= context.getString(R.string.app_title);
		
		homeUrl = context.getResources().getString(R.string.home_url);

		helpUrl = context.getResources().getString(
				R.string.help_url);

		// Plain concatenation with no separator: a home URL ending in "/" gives a rankUrl ending
		// in "/n".
		rankUrl = homeUrl + "n";
		gameUrl = homeUrl + "g";
		giftUrl = homeUrl + "d";
		bbsUrl = homeUrl + "b";
		strategyUrl = homeUrl + "s";
		newsUrl = homeUrl + "k";
		quizUrl = homeUrl + "q";
		mallUrl = homeUrl + "m";

		final String extColumns = context.getResources().getString(R.string.ext_columns)
				.trim();
		if (extColumns.length() != 0) {
			final String[] extColumnFields = extColumns.split(";");
			// Fields are compared without trimming each one. So "1;0;1" enables the gift bag and
			// answer library, a field of " 1" counts as off, and fewer than three fields leave all
			// three flags false.
			if (extColumnFields.length >= 3) {
				this.giftBagEnabled = extColumnFields[0].equals("1");
				this.operateTableEnabled = extColumnFields[1].equals("1");
				this.answerLibraryEnabled = extColumnFields[2].equals("1");
			}
		}
	}

	public static AppConfig getInstance(Context context) {
		// Only the first call's context is used; later contexts are ignored.
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new AppConfig(context);
				}
			}
		}
		return instance;
	}

	public final boolean isGiftBagEnabled() {
		return giftBagEnabled;
	}

	public final boolean isOperateTableEnabled() {
		return operateTableEnabled;
	}

	public final boolean isAnswerLibraryEnabled() {
		return answerLibraryEnabled;
	}
}
