/*
 * Tests of the provider driven through onReceive, as the system drives it. They check that an
 * update draws the built-in skin and sets an alarm for the next whole minute, that a delete
 * forgets the widget's record, and that the shipped saints file covers every day of a leap year.
 */
package com.zenvazo.android.ertimedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTest.forgetStatics();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void updateDrawsTheSkinAndAsksForTheNextMinute() {
		int id = Start.placeWidget();
		// The built-in skin of the app's own package, id "1", in 12 hours at offset 0.
		WidgetObject.saveObject(id, app.getPackageName(), "1", ZenvaZoConst.VALUE_12H, 0);
		long before = System.currentTimeMillis();
		// AppWidgetProvider.onReceive turns this action and its id array into an onUpdate call.
		new ZenvaZoWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		long after = System.currentTimeMillis();

		Bitmap picture = Start.shownPicture(id);
		assertEquals(200, picture.getWidth());
		assertEquals(200, picture.getHeight());
		long next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().triggerAtTime;
		// Example: with before at 10:15:42.300 the trigger is 10:16:00.000, a whole minute within
		// 60 s of the call.
		assertEquals(0, next % 60000);
		assertTrue(next > before && next <= after + 60000);
	}

	@Test
	public void deletedWidgetIsForgotten() throws Exception {
		WidgetObject.saveObject(8, app.getPackageName(), "1", ZenvaZoConst.VALUE_12H, 0);
		// The deleted action carries one id, which AppWidgetProvider wraps in an array for
		// onDeleted.
		new ZenvaZoWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));
		assertNull(WidgetObject.getObject(8));
	}

	@Test
	public void saintOfTheDayComesFromTheShippedFileWhichHasEveryDay() throws Exception {
		String saint = new Saints().getSaintDuJour();
		assertFalse(saint == null || saint.isEmpty());

		Set<String> days = new HashSet<String>();
		BufferedReader file = new BufferedReader(new InputStreamReader(
				app.getAssets().open(app.getString(R.string.fete)), "ISO-8859-1"));
		for (String line; (line = file.readLine()) != null;) {
			days.add(line.split(";")[0]);
		}
		Calendar day = Calendar.getInstance();
		// 2024 is a leap year, so 366 days from 1 January include 29/02.
		day.set(2024, Calendar.JANUARY, 1);
		for (int i = 0; i < 366; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
			// Uses the same dd/MM pattern as the file's keys.
			assertTrue(days.contains(new SimpleDateFormat("dd/MM").format(day.getTime())));
		}
	}
}
