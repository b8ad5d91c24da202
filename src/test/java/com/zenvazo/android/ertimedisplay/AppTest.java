/*
 * Robolectric tests of app startup, reading back the display mode, and removing a widget's saved
 * record. forgetStatics is also called from the other test classes' setUp.
 */
package com.zenvazo.android.ertimedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/** Robolectric makes a new app for each test but keeps the statics of the app's classes. */
	static void forgetStatics() throws ReflectiveOperationException {
		// Sets these static fields to null by reflection, so a reader, editor or model list from
		// one test does not carry into the next test's new app.
		for (Field field : new Field[] { Prefs.class.getDeclaredField("mPrefReader"),
				Prefs.class.getDeclaredField("mPrefEditor"),
				ModelManager.class.getDeclaredField("listeModeles") }) {
			field.setAccessible(true);
			// A null target because the fields are static.
			field.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		forgetStatics();
	}

	@Test
	public void androidStartsZenvaZoAppWithItsResources() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ZenvaZoApp);
		// This string resource names the saints file that WidgetTest reads.
		assertEquals("fetes.txt", ZenvaZoApp.getmContext().getString(R.string.fete));
	}

	@Test
	public void displayModeIsReadBackAsSet() {
		// With fresh preferences the mode reads back as 12 hours.
		assertEquals(ZenvaZoConst.VALUE_12H, Prefs.getSelecAff());
		Prefs.setSelecAff(ZenvaZoConst.VALUE_24H);
		assertEquals(ZenvaZoConst.VALUE_24H, Prefs.getSelecAff());
	}

	@Test
	public void deletedWidgetLeavesThePreferencesFile() throws Exception {
		// SharedPreferences are kept as XML under shared_prefs/<name>.xml in the data directory.
		File file = new File(RuntimeEnvironment.getApplication().getDataDir(),
				"shared_prefs/" + ZenvaZoConst.PREFS_NAME + ".xml");
		WidgetObject.saveObject(5, "some.skin", "", ZenvaZoConst.VALUE_24H, 2);
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("\"package5\""));

		WidgetObject.deleteObject(5);
		// Nothing may end in 5 followed by a quote, which covers every id-suffixed key of widget
		// 5, not only package5.
		assertFalse(new String(Files.readAllBytes(file.toPath())).contains("5\""));
	}
}
