/*
 * Keeps the application context in a static field set in onCreate, so Prefs, Saints, ModelManager
 * and WidgetObject can reach resources, assets, preferences and the package manager without being
 * passed a Context.
 */
package com.zenvazo.android.ertimedisplay;

import android.app.Application;
import android.content.Context;

public class ZenvaZoApp extends Application {
	
	private static Context mContext;
	private static boolean DEBUG = true;
	
	/**
	 * @return the mContext
	 */
	public static Context getmContext() {
		return mContext;
	}
	
	/**
	 * @param mContext the mContext to set
	 */
	public static void setmContext(Context mContext) {
		ZenvaZoApp.mContext = mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context lives as long as the process, so keeping it in a static field
		// does not hold on to any activity.
		mContext=getApplicationContext();
	}
	

}
