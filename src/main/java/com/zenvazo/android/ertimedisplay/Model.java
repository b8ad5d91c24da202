/*
 * Holds what is known about one clock model: its package name, its id inside that package, a
 * description, a refresh mode, two flags and a thumbnail bitmap, all filled in by
 * ModelManager.load and then looked up by package name and id.
 */
package com.zenvazo.android.ertimedisplay;

import android.graphics.Bitmap;

public class Model {

	/**
	 * namePackage and idPackage together identify a model: an empty idPackage means the whole
	 * package is one model, while a number selects the matching entry of that package's resource
	 * arrays.
	 */
	public String namePackage;
	public String idPackage;
	public String descPackage;
	/**
	 * Stays null when the package defines no refresh mode; ModelManager.loadModel then sets it to
	 * VALUE_REFRESHMIN on the cached model.
	 */
	public String freqRefresh;
	
	public boolean isFuseau; 
	public boolean isMultiple;
	
	public boolean isMultiple() {
		return isMultiple;
	}

	public void setMultiple(boolean multipleformat) {
		this.isMultiple = multipleformat;
	}

	public boolean isFuseau() {
		return isFuseau;
	}

	public void setFuseau(boolean isFuseau) {
		this.isFuseau = isFuseau;
	}

	public Bitmap miniature;

	public Model(String name, String id) {
		this.namePackage = name;
		this.idPackage = id;
	}

	public String getNamePackage() {
		return namePackage;
	}

	public void setNamePackage(String namePackage) {
		this.namePackage = namePackage;
	}

	public String getIdPackage() {
		return idPackage;
	}

	public void setIdPackage(String idPackage) {
		this.idPackage = idPackage;
	}

	public Bitmap getMiniature() {
		return miniature;
	}

	public void setMiniature(Bitmap miniature) {
		this.miniature = miniature;
	}

	public String getDescPackage() {
		return descPackage;
	}

	public void setDescPackage(String descPackage) {
		this.descPackage = descPackage;
	}

	public String getFreqRefresh() {
		return freqRefresh;
	}

	public void setFreqRefresh(String freqRefresh) {
		this.freqRefresh = freqRefresh;
	}

}
