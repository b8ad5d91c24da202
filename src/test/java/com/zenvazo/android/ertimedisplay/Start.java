package com.zenvazo.android.ertimedisplay;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.example.clockskin.SkinReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start (mvn -B test -Pstart): Robolectric creates the app from the manifest; this class does
 * the host's part only. It installs the stand-in skin package, places one widget, opens its
 * configure screen as the launcher does, clicks a row and writes the widget's picture to
 * target/widget.png. System properties: row (0), h24 (false), offset (0).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	static final String SKIN = "org.example.clockskin";

	/** Installs the stand-in skin package: its package info, its resources and its receiver. */
	static void installSkin() {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = SKIN;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = SKIN;
		shadowOf(context.getPackageManager()).installPackage(info);
		AssetManager assets = new AssetManager();
		assets.addAssetPath(new File("target/skin.apk").getAbsolutePath());
		Resources own = context.getResources();
		ShadowPackageManager.resources.put(SKIN,
				new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));
		context.registerReceiver(new SkinReceiver(), new IntentFilter(ZenvaZoConst.CUSTOM_INTENT),
				Context.RECEIVER_EXPORTED);
	}

	/** Places a widget of the provider, as the launcher does, and returns its id. */
	static int placeWidget() {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
				.createWidget(ZenvaZoWidget.class, R.layout.main);
	}

	/** Opens the configure screen for the widget, as the launcher does. */
	static ZenvaZoConfig openConfig(int widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(RuntimeEnvironment.getApplication(), ZenvaZoConfig.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(ZenvaZoConfig.class, intent).setup().get();
	}

	/** Sets the 24 h box and the offset as a user does, then clicks the row. */
	static void pick(ZenvaZoConfig config, int row, boolean h24, int offset) {
		((CheckBox) config.findViewById(R.id.h24)).setChecked(h24);
		((Spinner) config.findViewById(R.id.fuseau)).setSelection(offset - ZenvaZoConst.GMTDEB);
		shadowOf((ListView) config.findViewById(R.id.models)).performItemClick(row);
	}

	/** The picture that the widget shows. */
	static Bitmap shownPicture(int widgetId) {
		ImageView clock = (ImageView) shadowOf(AppWidgetManager.getInstance(
				RuntimeEnvironment.getApplication())).getViewFor(widgetId).findViewById(R.id.clock);
		return clock.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) clock.getDrawable()).getBitmap() : null;
	}

	@Test
	public void start() throws Exception {
		installSkin();
		int widgetId = placeWidget();
		ZenvaZoConfig config = openConfig(widgetId);
		ListView models = (ListView) config.findViewById(R.id.models);
		for (int i = 0; i < models.getCount(); i++) {
			Model model = (Model) models.getItemAtPosition(i);
			System.out.println("model " + i + ": " + model.getNamePackage() + " "
					+ model.getIdPackage() + " - " + model.getDescPackage());
		}
		pick(config, Integer.getInteger("row", 0), Boolean.getBoolean("h24"),
				Integer.getInteger("offset", 0));

		WidgetObject widget = WidgetObject.getObject(widgetId);
		System.out.println("widget " + widgetId + ": package " + widget.mPackage + ", id "
				+ widget.mIdPackage + ", display " + widget.mDisplayMode + ", offset "
				+ widget.mFuseau + ", file " + widget.mFile);
		try (OutputStream out = new FileOutputStream("target/widget.png")) {
			shownPicture(widgetId).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/widget.png");
	}
}
