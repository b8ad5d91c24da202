package com.zenvazo.android.ertimedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	private Application app;
	private int widgetId;
	private ZenvaZoConfig config;

	@Before
	public void setUp() throws Exception {
		// Statics are reset before the skin is installed, so the model list is built afresh for
		// this app.
		AppTest.forgetStatics();
		app = RuntimeEnvironment.getApplication();
		Start.installSkin();
		widgetId = Start.placeWidget();
		config = Start.openConfig(widgetId);
	}

	/**
	 * Goes through the adapter's getView, so it reads the description set by showModels rather
	 * than the model's toString.
	 */
	private String rowText(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.desc))
				.getText().toString();
	}

	@Test
	public void listsTheSkinPackageFirstThenTheBuiltInSkin() {
		ListView list = (ListView) config.findViewById(R.id.models);
		assertEquals(2, list.getCount());
		assertEquals(Start.SKIN, ((Model) list.getItemAtPosition(0)).getNamePackage());
		assertEquals("Stand-in skin package: plain rectangle, seconds", rowText(list, 0));
		assertEquals(app.getPackageName(), ((Model) list.getItemAtPosition(1)).getNamePackage());
		assertEquals("Dial with the saint of the day", rowText(list, 1));
	}

	@Test
	public void aSkinPackageThatFailsToLoadIsLeftOutAndTheOthersStillDraw() {
		// A second answer to the ordered broadcast: like SkinReceiver, it writes a package name
		// into the next numbered slot and bumps the count, but names a package that is not
		// installed.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle results = getResultExtras(true);
				int nb = results.getInt(ZenvaZoConst.RES_ID_NBPACKAGE);
				results.putString(ZenvaZoConst.PACKAGE_FOLDER + nb, "org.example.uninstalled");
				results.putInt(ZenvaZoConst.RES_ID_NBPACKAGE, nb + 1);
			}
		}, new IntentFilter(ZenvaZoConst.CUSTOM_INTENT), Context.RECEIVER_EXPORTED);
		// Reopened after registering, so the extra receiver answers while the models load.
		config = Start.openConfig(widgetId);
		// Still two rows: the package that cannot load is left out.
		assertEquals(2, ((ListView) config.findViewById(R.id.models)).getCount());

		// Row 1, the built-in skin, in 12 hours at offset 0; a 200-pixel-wide picture shows the
		// widget was still drawn.
		Start.pick(config, 1, false, 0);
		assertEquals(200, Start.shownPicture(widgetId).getWidth());
	}

	@Test
	public void pickingASkinSavesTheWidgetDrawsItAndReturnsOk() throws Exception {
		// Box left unchecked with offset 3, so the record should hold VALUE_12H and offset 3.
		Start.pick(config, 1, false, 3);

		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(widgetId, shadowOf(config).getResultIntent()
				.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(config.isFinishing());
		WidgetObject widget = WidgetObject.getObject(widgetId);
		// The built-in skin is saved under id "1".
		assertEquals("1", widget.mIdPackage);
		assertEquals(ZenvaZoConst.VALUE_12H, widget.mDisplayMode);
		assertEquals(3, widget.mFuseau);
		assertEquals(200, Start.shownPicture(widgetId).getWidth());
	}

	@Test
	public void the24HourChoiceIsKeptForTheNextScreen() {
		Start.pick(config, 1, true, 0);

		assertEquals(ZenvaZoConst.VALUE_24H, Prefs.getSelecAff());
		// A new widget's screen reads the saved mode, so its box starts checked.
		assertTrue(((CheckBox) Start.openConfig(Start.placeWidget()).findViewById(R.id.h24)).isChecked());
	}

	@Test
	public void theSkinPackageIn24HoursDrawsItsH24FileEverySecond() {
		long before = System.currentTimeMillis();
		// Row 0 is the skin package, picked in 24 hours; per the test name it redraws every
		// second.
		Start.pick(config, 0, true, 0);
		long after = System.currentTimeMillis();

		assertEquals(0xFF7E22CE, Start.shownPicture(widgetId).getPixel(5, 5));
		long next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().triggerAtTime;
		// A whole second, at most one second after the pick ended.
		assertEquals(0, next % 1000);
		assertTrue(next > before && next <= after + 1000);
	}
}
