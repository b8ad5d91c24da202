/*
 * Wraps one private SharedPreferences file with static accessors. Each accessor calls init first,
 * so the reader and a single shared editor are created lazily from the application context.
 * Per-widget values are stored under a base key with the widget id appended, so each widget keeps
 * its own entries.
 */
package com.zenvazo.android.ertimedisplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	private static SharedPreferences mPrefReader;
	private static SharedPreferences.Editor mPrefEditor;

	private static void init() {
		// Needs ZenvaZoApp's context to be set already; the editor is created once and reused by
		// every write.
		if (mPrefReader == null) {
			Context context = ZenvaZoApp.getmContext();
			mPrefReader = context.getSharedPreferences(ZenvaZoConst.PREFS_NAME,
					Activity.MODE_PRIVATE);
			mPrefEditor = context.getSharedPreferences(ZenvaZoConst.PREFS_NAME,
					Activity.MODE_PRIVATE).edit();
		}
	}

	public static String getSelecAff() {
		init();
		// The global display choice is stored like a widget value with id 0 (key "selec0") and
		// defaults to VALUE_12H.
		return mPrefReader.getString(ZenvaZoConst.PREF_KEY_AFF24 + 0,
				ZenvaZoConst.VALUE_12H);
	}

	public static void setSelecAff(String mSelecAff) {
		init();
		Prefs.saveTitlePref(0, ZenvaZoConst.PREF_KEY_AFF24, mSelecAff);
	}

	public static void reset() {
		init();
		// Removes every key, including the settings of all widgets.
		mPrefEditor.clear();
		mPrefEditor.commit();
	}

	/**
	 * 
	 * @param appWidgetId
	 * @param key
	 */
	public static void deleteTitlePref(int appWidgetId, String key) {
		init();
		// Writing null removes the key, so loadTitlePref returns null for it afterwards.
		mPrefEditor.putString(key + appWidgetId, null);
		mPrefEditor.commit();
	}

	/**
	 * 
	 * @param appWidgetId
	 * @param key
	 * @param text
	 */
	public static void saveTitlePref(int appWidgetId, String key, String text) {
		init();
		mPrefEditor.putString(key + appWidgetId, text);
		mPrefEditor.commit();
	}

	/**
	 * 
	 * @param key
	 * @param appWidgetId
	 */
	public static String loadTitlePref(String key, int appWidgetId) {
		init();
		return mPrefReader.getString(key + appWidgetId, null);
	}

}
