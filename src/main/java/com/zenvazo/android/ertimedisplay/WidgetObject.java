/*
 * Stores each widget's configuration in Prefs under keys suffixed with the widget id, and derives
 * the asset file and Model it displays. saveObject writes the four values. getObject reads them
 * back through load and then resolves them through initDatas. deleteObject removes the same four
 * keys. The public constructor skips Prefs and resolves the values it is given directly.
 */
package com.zenvazo.android.ertimedisplay;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;

public class WidgetObject {

	public int mIdWidget;
	public String mPackage;
	/**
	 * Empty for a whole-package model, otherwise the 1-based model number inside the package.
	 */
	public String mIdPackage;
	public int mFuseau;
	public String mDisplayMode;

	/**
	 * mFolder, mFile, mAsset and mModel are derived by initDatas and are never saved.
	 */
	public String mFolder;
	public String mFile;
	public AssetManager mAsset;
	public Model mModel;
	
	public static WidgetObject getObject(int idWidget)
			throws PackageManager.NameNotFoundException, NullPointerException, IOException {
		WidgetObject result;
		// The package key marks whether a widget is configured: without it the result is null and
		// nothing else is read.
		if (Prefs.loadTitlePref(ZenvaZoConst.PREF_KEY_PACKAGE, idWidget) == null) {
			result = null;
		} else {
			result = new WidgetObject(idWidget);
			load(result);
			initDatas(result);
		}
		return result;
	}

	private static void initDatas(WidgetObject result)
			throws PackageManager.NameNotFoundException, NullPointerException, IOException {
		Resources res = ZenvaZoApp.getmContext().getPackageManager()
				.getResourcesForApplication(result.mPackage);
		int id;
		// Needs mIdPackage and mDisplayMode to be non-null.
		if (result.mIdPackage.equals("")) {
			// Any display mode other than VALUE_24H is treated as 12-hour.
			String idString = ZenvaZoConst.VALUE_12H;
			if (result.mDisplayMode.equals(ZenvaZoConst.VALUE_24H)) {
				idString = ZenvaZoConst.VALUE_24H;
			}
			result.mFolder = "";
			// The model package has a string resource named "h12" or "h24" whose value is the file
			// to show.
			result.mFile = res.getString(res.getIdentifier(idString, ZenvaZoConst.RES_TYPE_STRING,
					result.mPackage));
		} else {
			// For example, id "3" gives the folder "package3/" and the file folder +
			// displayh12[2], or displayh24[2] in 24-hour mode.
			result.mFolder = ZenvaZoConst.PACKAGE_FOLDER+result.mIdPackage + "/";
			id = res.getIdentifier(ZenvaZoConst.RES_ID_DISPLAYH12, ZenvaZoConst.RES_TYPE_ARRAY,
					result.mPackage);
			String[] displayH12 = res.getStringArray(id);

			id = res.getIdentifier(ZenvaZoConst.RES_ID_DISPLAYH24, ZenvaZoConst.RES_TYPE_ARRAY,
					result.mPackage);
			String[] displayH24 = res.getStringArray(id);

			result.mFile = result.mFolder
					+ (displayH12[Integer.parseInt(result.mIdPackage) - 1]);
			if (result.mDisplayMode.equals(ZenvaZoConst.VALUE_24H)) {
				result.mFile = result.mFolder
						+ (displayH24[Integer.parseInt(result.mIdPackage) - 1]);
			}
		}
		// Uses the model package's assets, because mFile is a path inside them.
		result.mAsset = res.getAssets();
		// Comes from ModelManager's cached list when it exists; otherwise the model is loaded
		// directly.
		result.setModel(ModelManager.loadModel(result.mPackage,
				result.mIdPackage));
	}

	/**
	 * Only persists the values: the returned object has no mFolder, mFile, mAsset or mModel.
	 */
	public static WidgetObject saveObject(int idWidget, String namePackage,
			String idPackage, String displayMode, int fuseau) {
		WidgetObject toSave = new WidgetObject(idWidget);
		toSave.mIdWidget = idWidget;
		toSave.mPackage = namePackage;
		toSave.mIdPackage = idPackage;
		toSave.mDisplayMode = displayMode;
		toSave.mFuseau = fuseau;
		save(toSave);
		return toSave;
	}

	public static void deleteObject(int idWidget) {
		Prefs.deleteTitlePref(idWidget, ZenvaZoConst.PREF_KEY_DISPLAYMODE);
		Prefs.deleteTitlePref(idWidget, ZenvaZoConst.PREF_KEY_ADDTIMEZONE);
		Prefs.deleteTitlePref(idWidget, ZenvaZoConst.PREF_KEY_PACKAGE);
		Prefs.deleteTitlePref(idWidget, ZenvaZoConst.PREF_KEY_FOLDER);
	}

	private static void load(WidgetObject instance) {
		instance.mPackage = Prefs.loadTitlePref(ZenvaZoConst.PREF_KEY_PACKAGE,
				instance.mIdWidget);
		instance.mIdPackage = Prefs.loadTitlePref(ZenvaZoConst.PREF_KEY_FOLDER,
				instance.mIdWidget);
		instance.mDisplayMode = Prefs.loadTitlePref(
				ZenvaZoConst.PREF_KEY_DISPLAYMODE, instance.mIdWidget);
		String fuseauValue =Prefs.loadTitlePref(
				ZenvaZoConst.PREF_KEY_ADDTIMEZONE, instance.mIdWidget);
		// When no timezone value is stored, mFuseau stays 0.
		if(fuseauValue!=null) instance.mFuseau=Integer.parseInt(fuseauValue);
	}

	private static void save(WidgetObject instance) {
		Prefs.saveTitlePref(instance.mIdWidget, ZenvaZoConst.PREF_KEY_DISPLAYMODE,
				instance.mDisplayMode);
		// Saved as text and parsed back with Integer.parseInt in load.
		Prefs.saveTitlePref(instance.mIdWidget, ZenvaZoConst.PREF_KEY_ADDTIMEZONE,
				String.valueOf(instance.mFuseau));
		Prefs.saveTitlePref(instance.mIdWidget, ZenvaZoConst.PREF_KEY_PACKAGE,
				instance.mPackage);
		Prefs.saveTitlePref(instance.mIdWidget,
				ZenvaZoConst.PREF_KEY_FOLDER, instance.mIdPackage);
	}

	/**
	 * Used by getObject and saveObject, which fill the remaining fields themselves.
	 */
	private WidgetObject(int idWidget) {
		this.mIdWidget = idWidget;
	}

	public WidgetObject(int idWidget, String namePackage, String idPackage,
			String displayMode,int fuseau) throws PackageManager.NameNotFoundException,
			NullPointerException, IOException {
		this.mIdWidget = idWidget;
		this.mPackage = namePackage;
		this.mIdPackage = idPackage;
		this.mDisplayMode = displayMode;
		this.mFuseau=fuseau;
		// Throws when the package is not installed or its resources are missing.
		initDatas(this);
	}

	public Model getModel() {
		return mModel;
	}

	public void setModel(Model model) {
		this.mModel = model;
	}

}
