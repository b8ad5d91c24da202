/*
 * Tests the renderer's rules through ZenvaZoWidget.draw, with small skin XMLs wrapped in a clock
 * root. Each call saves widget 1 for the app's own package (skin "1") in 24 hours with the given
 * offset, then reads it back. The rules are: which tick and date elements draw, stacking by level,
 * a font overriding a text colour, the zone hand's turn, and turning about each image's own
 * centre.
 */
package com.zenvazo.android.ertimedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the renderer, drawn as the provider draws, with the built-in skin's images. */
@RunWith(RobolectricTestRunner.class)
public class XmlDataProcessorTest {

	/**
	 * Expected pixel colours as ARGB ints with full alpha. The asserts show hand.png gives RED at
	 * (100,60) and, where it is absent, NAVY stays there.
	 */
	private static final int NAVY = 0xFF1E3A8A, ORANGE = 0xFFF59E0B, RED = 0xFFDC2626;
	/**
	 * The quoted literal 'x' formats every date as "x", equal to data, so this element is drawn
	 * every time as a level-0 background.
	 */
	private static final String BACKGROUND =
			"<date image='background.png' format=\"'x'\" data='x' level='0' rotate='0'/>";

	@Before
	public void setUp() throws Exception {
		AppTest.forgetStatics();
	}

	private Bitmap draw(String elements, String hour, String minute, int offset) throws Exception {
		WidgetObject.saveObject(1, RuntimeEnvironment.getApplication().getPackageName(), "1",
				ZenvaZoConst.VALUE_24H, offset);
		return ZenvaZoWidget.draw(WidgetObject.getObject(1),
				new ByteArrayInputStream(("<clock>" + elements + "</clock>").getBytes()), hour, minute);
	}

	@Test
	public void onlyTheTickOfTheGivenHourAndMinuteIsDrawn() throws Exception {
		// At "7" and "5" only the tick with hour '7' draws. The '07' tick and the loose layer do
		// not, since (100,60) stays NAVY where hand.png would give RED.
		Bitmap picture = draw(BACKGROUND
				+ "<tick hour='7' minute='5'><layer image='marker.png' level='1' rotate='0'/></tick>"
				+ "<tick hour='07' minute='5'><layer image='hand.png' level='2' rotate='0'/></tick>"
				+ "<layer image='hand.png' level='2' rotate='0'/>", "7", "5", 0);
		assertEquals(ORANGE, picture.getPixel(100, 14));
		assertEquals(NAVY, picture.getPixel(100, 60));
	}

	@Test
	public void aDateElementIsDrawnOnlyOnAMatchingDay() throws Exception {
		// Today's date in the element's own pattern, so the second element matches; the year 1999
		// does not.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		Bitmap picture = draw(BACKGROUND
				+ "<date image='hand.png' format='yyyy' data='1999' level='2' rotate='0'/>"
				+ "<date image='marker.png' format='dd/MM/yyyy' data='" + today
				+ "' level='1' rotate='0'/>", "7", "5", 0);
		assertEquals(ORANGE, picture.getPixel(100, 14));
		assertEquals(NAVY, picture.getPixel(100, 60));
	}

	@Test
	public void lowerLevelsAreDrawnFirst() throws Exception {
		// Listed in falling level order, yet drawn rising: background at 1, hand at 1.5, then
		// marker at 2. Levels compare as numbers, so 1.5 falls between 1 and 2.
		Bitmap picture = draw("<date image='marker.png' format=\"'x'\" data='x' level='2' rotate='0'/>"
				+ "<date image='hand.png' format=\"'x'\" data='x' level='1.5' rotate='0'/>"
				+ BACKGROUND.replace("level='0'", "level='1'"), "7", "5", 0);
		assertEquals(ORANGE, picture.getPixel(100, 14));
		assertEquals(RED, picture.getPixel(100, 60));
	}

	@Test
	public void theFontOfTheHourOverridesTheTextColour() throws Exception {
		Bitmap picture = draw(BACKGROUND
				+ "<datetexte format=\"'WW'\" font='DejaVuSans.ttf' color='#00FF00' size='80' level='1'"
				+ " rotate='0' posx='100' posy='130'/><font hour='7' data='datetexte' color='#FF0000'/>",
				"7", "5", 0);
		// Only exact pure colours count, so anti-aliased edges count toward neither.
		int red = 0, green = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				red += picture.getPixel(x, y) == 0xFFFF0000 ? 1 : 0;
				green += picture.getPixel(x, y) == 0xFF00FF00 ? 1 : 0;
			}
		}
		assertTrue(red > 100);
		assertEquals(0, green);
	}

	@Test
	public void theZoneHandTurns30DegreesAnHourOnTopOfTheLayerItFollows() throws Exception {
		// The marker is turned 90 at level 0.5; the zone hand follows it, adding 3 × 30 = 90 for
		// offset 3. That makes 180, moving hand.png's RED from (100,60) to (100,140), with neither
		// (100,60) nor the 90-degree spot (140,100) red.
		Bitmap picture = draw(BACKGROUND
				+ "<date image='marker.png' format=\"'x'\" data='x' level='0.5' rotate='90'/>"
				+ "<fuseau image='hand.png' level='1' layer='0.5'/>", "7", "5", 3);
		assertEquals(RED, picture.getPixel(100, 140));
		assertEquals(NAVY, picture.getPixel(100, 60));
		assertEquals(NAVY, picture.getPixel(140, 100));
	}

	@Test
	public void turnedImagesAndTextsTurnAboutTheirOwnCentre() throws Exception {
		// Uses the skin package's images by saving widget 2 under its package name.
		Start.installSkin();
		WidgetObject.saveObject(2, Start.SKIN, "", ZenvaZoConst.VALUE_24H, 3);
		// back24 is turned 180; back12 follows the level-0 layer with offset 3, turning 180 + 90
		// about its own centre.
		Bitmap picture = ZenvaZoWidget.draw(WidgetObject.getObject(2), new ByteArrayInputStream(
				("<clock><date image='back24.png' format=\"'x'\" data='x' level='0' rotate='180'/>"
				+ "<fuseau image='back12.png' level='1' layer='0'/></clock>").getBytes()), "7", "5");
		assertEquals(0xFF7E22CE, picture.getPixel(140, 40));
		assertEquals(0xFF15803D, picture.getPixel(100, 40));

		picture = draw(BACKGROUND + "<datetexte format=\"'WW'\" font='DejaVuSans.ttf' color='#00FF00'"
				+ " size='40' level='1' rotate='180' posx='100' posy='130'/>", "7", "5", 0);
		// The left and right extremes of the green text pixels.
		int left = 200, right = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				if (picture.getPixel(x, y) == 0xFF00FF00) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		// Turned 180, the text's horizontal middle stays within 3 pixels of posx 100.
		assertEquals(100, (left + right) / 2, 3);
	}
}
