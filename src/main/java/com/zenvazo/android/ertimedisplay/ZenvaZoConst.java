/*
 * Shared names used across the app: the broadcast action, resource and asset names read from model
 * packages, XML tag names and preference keys.
 */
package com.zenvazo.android.ertimedisplay;

public class ZenvaZoConst {

	/**
	 * Action of the ordered broadcast sent by loadAllModel; responders answer through its result
	 * extras.
	 */
	public static final String CUSTOM_INTENT = "poplawec.custom.intent.action.hourcolor";
	
	/**
	 * Used both as the prefix of asset folders ("package2/") and as the prefix of result extra
	 * keys ("package0").
	 */
	public static final String PACKAGE_FOLDER = "package";
	
	/**
	 * Resource types passed to getIdentifier.
	 */
	public static final String RES_TYPE_STRING = "string";
	public static final String RES_TYPE_ARRAY = "array";
	
	/**
	 * Used both as the name of this app's string resource for the built-in model count and as the
	 * result extra key for the external model count.
	 */
	public static final String RES_ID_NBPACKAGE = "nb";
	public static final String RES_ID_DISPLAYH24 = "displayh24";
	public static final String RES_ID_DISPLAYH12 = "displayh12";
	public static final String RES_ID_FUSEAU = "fuseau";
	public static final String RES_ID_DESC = "desc";
	public static final String RES_ID_MFORMAT = "multipleformat";
	public static final String RES_ID_REFRESHMODE = "refreshmode";
	
	/**
	 * Thumbnail asset, at the package's asset root or inside package<i>/.
	 */
	public static final String RES_MINIATURE = "miniature.png";
	/**
	 * Refresh mode that loadModel applies to models that define none.
	 */
	public static final String VALUE_REFRESHMIN = "min";
	public static final String VALUE_REFRESHSEC = "sec";
	
	/**
	 * Display mode values; they are also the names of the string resources that hold a
	 * whole-package model's file name.
	 */
	public static final String VALUE_24H = "h24";
	public static final String VALUE_12H = "h12";
	
	// donnees modeles
	public static final String XML_DATA = "data";
	public static final String XML_CLOCK = "clock";
	public static final String XML_LAYER = "layer";
	public static final String XML_DATE = "date";
	public static final String XML_DATETEXTE = "datetexte";
	public static final String XML_FUSEAU = "fuseau";
	public static final String XML_DATE_FORMAT = "format";
	public static final String XML_IMAGE = "image";
	public static final String XML_HOUR = "hour";
	public static final String XML_ROTATE = "rotate";
	public static final String XML_MINUTE = "minute";
	public static final String XML_TICK = "tick";
	
	public static final String XML_MAXLENGTH = "max";
	public static final String XML_CINTRAGE = "cintrage";
	public static final String XML_COLOR = "color";
	public static final String XML_DRAWPATH = "draw";
	public static final String XML_POSX = "posx";
	public static final String XML_POSY = "posy";
	public static final String XML_TEXT = "text";
	public static final String XML_HAUT = "haut";
	public static final String XML_ID = "id";
	public static final String XML_LEVEL = "level";
	public static final String XML_SIZE = "size";
	public static final String XML_FONT = "font";
	
	public static final String XML_SAINTS="saints";
	
	public static final String SEP_DATE = ";";
	
	public static final String URI_SCHEME = "images_widget";
	public static final String LOG_TAG = "ZenvaZo";
	/**
	 * Name of the SharedPreferences file used by Prefs.
	 */
	public static final String PREFS_NAME = "org.hourcolor.android";
	/**
	 * Preference keys are prefixes with the widget id appended, for example "disp12" for widget
	 * 12.
	 */
	public static final String PREF_KEY_PACKAGE = "package";
	public static final String PREF_KEY_AFF24 = "selec";
	public static final String PREF_KEY_SECONDES = "sec";
	public static final String PREF_KEY_DISPLAYMODE = "disp";
	public static final String PREF_KEY_ADDTIMEZONE = "azone";
	public static final String PREF_KEY_FOLDER = "folder";
	
	public static final int GMTDEB = -11;
	public static final int GMTFIN = 11;
	public static final int DEF_LGMAX=15;
	
	
}
