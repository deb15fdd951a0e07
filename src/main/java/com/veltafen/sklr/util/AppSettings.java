/*
 * Wraps the private "config" SharedPreferences in a lazily created singleton, with typed getters
 * and setters for the home page, search engine, web view display options and update-check state.
 * Each setter commits synchronously, and the first construction seeds the home page from
 * AppConfig.
 */
package com.veltafen.sklr.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppSettings {
	/**
	 * Each template has one %s where the encoded query goes; the stored search engine value is an
	 * index into this array.
	 */
	public final static String[] searchEngineUrls = {
			"http://www.google.com/search?ie=UTF-8&sourceid=navclient&gfns=1&q=%s",
			"http://www.baidu.com/s?ie=UTF-8&wd=%s",
			"http://www.so.com/s?ie=utf-8&src=360sou_home&q=%s",
			"http://zhidao.baidu.com/search?ie=UTF-8&word=%s" };

	private final SharedPreferences prefs;
	private final Context context;

	private static AppSettings instance;
	private final static Object instanceLock = new Object();

	private AppSettings(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);

		// Runs only while firstUse is absent or true; the flag is cleared in the same commit that
		// stores the default home page.
		if (prefs.getBoolean("firstUse", true)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("firstUse", false);
			editor.putString("homePage", AppConfig.getInstance(context).homeUrl);
			editor.commit();
		}
	}

	public static AppSettings getInstance(Context context) {
		// The first caller's context is kept for later home page lookups.
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new AppSettings(context);
				}
			}
		}
		return instance;
	}

	public final String getHomePage() {
		// Falls back to AppConfig's home URL if the key is missing.
		return prefs.getString("homePage",
				AppConfig.getInstance(context).homeUrl);
	}

	public final int getSearchEngine() {
		return prefs.getInt("searchEngine", 0);
	}
	
	public final int getWebviewScaleType() {
		return prefs.getInt("webviewScaleType",2);
	}
	
	
	public final boolean isWebviewFullscreen() {
		return prefs.getBoolean("webviewFullscreen", false);
	}

	public final boolean hasNewUpdate() {
		return prefs.getBoolean("hasNewUpdate", false);
	}

	public final long getLastCheckUpdate() {
		return prefs.getLong("lastCheckUpdate", 0);
	}

	public final void setSearchEngine(int engineIndex) {
		// commit() writes to disk on the calling thread before returning, unlike apply().
		prefs.edit().putInt("searchEngine", engineIndex).commit();
	}

	public final void setWebviewFullscreen(boolean value) {
		prefs.edit().putBoolean("webviewFullscreen", value).commit();
	}
	
	public final void setWebviewScaleType(int value){
		prefs.edit().putInt("webviewScaleType", value).commit();
	}

	public final void setHomePage(String url) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("homePage", url);
		editor.commit();
	}

	public final void setHasNewUpdate(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("hasNewUpdate", value);
		editor.commit();
	}

	public final void setLastCheckUpdate(long timeInMillis) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("lastCheckUpdate", timeInMillis);
		editor.commit();
	}
}
