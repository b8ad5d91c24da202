/*
 * Builds the list of available clock models and serves single models from it. loadAllModel sends
 * an ordered broadcast, and its final receiver reads the package names that responders put in the
 * result extras. The receiver loads each of those external models and this app's built-in models
 * into the shared static array, then hands the array to the stored callback. loadModel searches
 * that array, or loads the model directly while the array is still null. load reads the
 * description, thumbnail and flags either from a whole package (empty id) or from the id-th entry
 * of that package's resource arrays.
 */
package com.zenvazo.android.ertimedisplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.oxymob.simpletoolkit.ISimpleCallBack;

public class ModelManager {


	
	private boolean DEBUG = false;
	/**
	 * Number of built-in models, read from this app's "nb" string resource; if the lookup fails it
	 * keeps the value from the previous run, which starts at 0.
	 */
	private int nbPackageDefaut;
	private ISimpleCallBack mCallBack;


	/**
	 * Static, so it is shared by every ModelManager and by loadModel; it stays null until a
	 * broadcast result has been handled.
	 */
	private static Model[] listeModeles;
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Responders to the ordered broadcast build up this bundle: a count under
			// RES_ID_NBPACKAGE and package names under PACKAGE_FOLDER plus an index, such as
			// "package0" and "package1".
			Bundle results = getResultExtras(true);
			int nbPackage = results.getInt(ZenvaZoConst.RES_ID_NBPACKAGE);
			if (nbPackage < 0) {
				nbPackage = 0;
			}
			// Bounds the count by the number of entries, and that number includes the count entry
			// itself. For example, a count of 5 in a bundle holding 3 names gives a size of 4, so
			// nbPackage becomes 4.
			if (nbPackage > results.size()) {
				nbPackage = results.size();
			}
			String p = ZenvaZoApp.getmContext().getApplicationInfo().packageName;
			try {
				Resources res = ZenvaZoApp.getmContext().getPackageManager()
						.getResourcesForApplication(p);
				int id = res.getIdentifier(ZenvaZoConst.RES_ID_NBPACKAGE,
						ZenvaZoConst.RES_TYPE_STRING, p);
				nbPackageDefaut = Integer.parseInt(res.getString(id));
			} catch (PackageManager.NameNotFoundException e2) {
				e2.printStackTrace();
			}
			// External models fill slots 0 to nbPackage-1 and built-in models fill the slots after
			// them. For example, nbPackage 2 and nbPackageDefaut 3 give a length of 5, and
			// built-in ids "1", "2" and "3" land in slots 2, 3 and 4.
			listeModeles = new Model[nbPackageDefaut + nbPackage];

			if (DEBUG) {
				Log.i(ZenvaZoConst.LOG_TAG, "nbre de package :" + nbPackage);
			}
	
			
			
			// The try wraps the whole loop, so the first built-in model that fails to load also
			// leaves every later built-in slot null.
			try {
				// built-in models are stored after the external ones
				for (int i = 1; i < nbPackageDefaut + 1; i++) {
					
					listeModeles[nbPackage-1 + i] = load(p, String.valueOf(i));
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String name;
			for (int i = 0; i < nbPackage; i++) {
				name = results.getString(ZenvaZoConst.PACKAGE_FOLDER + i);
				// A missing name, or a failed load below, leaves that slot null; loadModel skips
				// null slots.
				if (name == null) {
					continue;
				}
				if (DEBUG) {
					Log.i(ZenvaZoConst.LOG_TAG, name);
				}
				try {
					listeModeles[i] = load(name, "");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
			// The callback receives the whole array, null slots included, so it must have been set
			// by loadAllModel before the broadcast completes.
			mCallBack.callBack(listeModeles);

		}
	};

	public ModelManager(Context mContext) {
	}

	public void loadAllModel(ISimpleCallBack callback) {

		// Stored before sending, because the receiver reads it when the broadcast finishes.
		mCallBack = callback;
		Intent i = new Intent();
		i.setAction(ZenvaZoConst.CUSTOM_INTENT);
		// myReceiver is the final receiver of the ordered broadcast. It is called after all
		// responders, with result code RESULT_OK and no initial data or extras.
		ZenvaZoApp.getmContext().sendOrderedBroadcast(i, null, myReceiver, null, Activity.RESULT_OK,
				null, null);
	}
	
	/**
	 * Finds the cached model whose package name and id both match; once the array exists it
	 * returns null when nothing matches and never falls back to load.
	 */
	public static Model loadModel(String mPackage, String mIdPackage)
			throws NullPointerException, PackageManager.NameNotFoundException, IOException {

		Model result = null;

		if (listeModeles != null) {
			for (int i = 0; i < listeModeles.length; i++) {
				if (mPackage != null && listeModeles[i] != null
						&& mPackage.equals(listeModeles[i].namePackage)
						&& mIdPackage != null
						&& mIdPackage.equals(listeModeles[i].idPackage)) {
					result = listeModeles[i];
					if (result.freqRefresh == null) {
						result.freqRefresh = ZenvaZoConst.VALUE_REFRESHMIN;
					}
					break;
				}
			}
		} else {
			// Before the array exists the model is loaded fresh, and its freqRefresh is not
			// defaulted.
			result = load(mPackage, mIdPackage);
		}

		return result;
	}

	public static Model load(String namePackage, String idPackage)
			throws PackageManager.NameNotFoundException, IOException {
		Model result;
		// Throws NameNotFoundException when no package with that name is installed.
		Resources res = ZenvaZoApp.getmContext().getPackageManager()
				.getResourcesForApplication(namePackage);
		// Whole-package mode: every value comes from single string resources, and the thumbnail
		// sits at the root of that package's assets.
		if (idPackage == null || idPackage.equals("")) {

			result = new Model(namePackage, "");
			Bitmap layer;
			// try-with-resources closes the asset stream even when decoding throws; decodeStream
			// returns null for data it cannot decode.
			try (InputStream miniature = res.getAssets().open(ZenvaZoConst.RES_MINIATURE)) {
				layer = BitmapFactory.decodeStream(miniature);
			}
			int id;
			// The description is required: getIdentifier returns 0 for a missing name, and
			// getString(0) throws Resources.NotFoundException. The fields below are optional and
			// keep their defaults of false or null.
			id = res.getIdentifier(ZenvaZoConst.RES_ID_DESC,
					ZenvaZoConst.RES_TYPE_STRING, namePackage);
			result.setDescPackage(res.getString(id));

			result.setMiniature(layer);

			id = res.getIdentifier(ZenvaZoConst.RES_ID_MFORMAT,
					ZenvaZoConst.RES_TYPE_STRING, namePackage);
			if (id != 0) {
				result.setMultiple(Boolean.parseBoolean(res.getString(id)));
			}
			id = res.getIdentifier(ZenvaZoConst.RES_ID_REFRESHMODE,
					ZenvaZoConst.RES_TYPE_STRING, namePackage);
			if (id != 0) {
				result.setFreqRefresh(res.getString(id));
			}
			id = res.getIdentifier(ZenvaZoConst.RES_ID_FUSEAU,
					ZenvaZoConst.RES_TYPE_STRING, namePackage);
			if (id != 0) {
				result.setFuseau(Boolean.parseBoolean(res.getString(id)));
			}

		} else {
			// The id is 1-based, so "2" reads element 1 of every array; an id that is not a number
			// throws NumberFormatException.
			int i = Integer.parseInt(idPackage);
			result = new Model(namePackage, idPackage);
			int id = res.getIdentifier(ZenvaZoConst.RES_ID_DESC,
					ZenvaZoConst.RES_TYPE_ARRAY, namePackage);
			if (id != 0) {
				String[] DescTab = res.getStringArray(id);
				result.setDescPackage(DescTab[i - 1]);
			}
			Bitmap layer;
			// In this branch the thumbnail comes from this app's own assets under package<i>/, not
			// from the assets of namePackage.
			try (InputStream miniature = ZenvaZoApp.getmContext()
					.getAssets()
					.open(ZenvaZoConst.PACKAGE_FOLDER + i + "/"
							+ ZenvaZoConst.RES_MINIATURE)) {
				layer = BitmapFactory.decodeStream(miniature);
			}
			result.setMiniature(layer);

			id = res.getIdentifier(ZenvaZoConst.RES_ID_REFRESHMODE,
					ZenvaZoConst.RES_TYPE_ARRAY, namePackage);
			if (id != 0) {
				String[] refreshTab = res.getStringArray(id);
				result.setFreqRefresh(refreshTab[i - 1]);
			}
			
			id = res.getIdentifier(ZenvaZoConst.RES_ID_FUSEAU,
					ZenvaZoConst.RES_TYPE_ARRAY, namePackage);
			if (id != 0) {
				String[] FuseauTab = res.getStringArray(id);
				result.setFuseau(Boolean.parseBoolean(FuseauTab[i - 1]));
			}
			
			id = res.getIdentifier(ZenvaZoConst.RES_ID_MFORMAT,
					ZenvaZoConst.RES_TYPE_ARRAY, namePackage);
			if (id != 0) {
				String[] nbDisplayTab = res.getStringArray(id);
				result.setMultiple(Boolean.parseBoolean(nbDisplayTab[i - 1]));
			}
			
		}

		return result;
	}

}
