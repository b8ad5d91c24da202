/*
 * Redraws app widgets and schedules the next redraw. For each id, the saved record is loaded
 * (unknown ids are skipped) and the hour is worked out in that widget's mode. The record's skin
 * XML is then rendered by draw, and the picture is set into R.id.clock. A failure on one widget is
 * printed and the loop goes on. One RTC alarm then broadcasts an update for every id of this
 * provider, at the next whole second if any drawn widget's model refreshes per second, else at the
 * next whole minute. onDeleted forgets the saved records.
 */
package com.zenvazo.android.ertimedisplay;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.util.Calendar;

import javax.xml.parsers.SAXParserFactory;

/**
 * Draws each configured widget from its skin XML at the current hour and minute, then asks for
 * the next redraw at the next minute, or the next second for a skin refreshed every second.
 */
public class ZenvaZoWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		boolean refreshSec = false;
		for (int id : appWidgetIds) {
			try {
				WidgetObject widget = WidgetObject.getObject(id);
				if (widget == null) {
					continue;
				}
				Calendar now = Calendar.getInstance();
				int hour = now.get(Calendar.HOUR_OF_DAY);
				if (!ZenvaZoConst.VALUE_24H.equals(widget.mDisplayMode)) {
					// HOUR runs 0 to 11, so 0 becomes 12: 00:40 and 12:40 both show 12, and 13:05
					// shows 1.
					hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
				}
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main);
				try (InputStream skin = widget.mAsset.open(widget.mFile)) {
					// Hour and minute go as unpadded text, so 07:05 gives "7" and "5";
					// XmlDataProcessorTest shows a tick with hour '07' does not match.
					views.setImageViewBitmap(R.id.clock, draw(widget, skin, String.valueOf(hour),
							String.valueOf(now.get(Calendar.MINUTE))));
				}
				appWidgetManager.updateAppWidget(id, views);
				// Reached only after a successful draw, so a widget that failed leaves the refresh
				// rate alone.
				refreshSec |= ZenvaZoConst.VALUE_REFRESHSEC.equals(widget.getModel().freqRefresh);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Example: at 10:15:42.300 a per-minute widget gets 10:16:00.000, and a per-second one
		// gets 10:15:43.000.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.MILLISECOND, 0);
		if (refreshSec) {
			next.add(Calendar.SECOND, 1);
		} else {
			next.set(Calendar.SECOND, 0);
			next.add(Calendar.MINUTE, 1);
		}
		// Carries every id of the provider, not just appWidgetIds, so the one alarm redraws all
		// placed widgets.
		Intent intent = new Intent(context, ZenvaZoWidget.class)
				.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager
						.getAppWidgetIds(new ComponentName(context, ZenvaZoWidget.class)));
		// The same request code and intent yield the same PendingIntent, whose extras are
		// replaced; setting it again replaces the earlier alarm, so only one redraw is pending.
		PendingIntent redraw = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
				next.getTimeInMillis(), redraw);
	}

	/** Composes the picture of a skin XML for the widget at that hour and minute. */
	static Bitmap draw(WidgetObject widget, InputStream skin, String hour, String minute)
			throws Exception {
		// The whole skin is parsed before the picture is taken; XmlDataProcessorTest shows layers
		// stacked by level, not by the order of the elements.
		XmlDataProcessor processor = new XmlDataProcessor(widget, hour, minute);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(skin, processor);
		return processor.getFinalBitmap();
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			// With the record gone, a later update for this id is skipped by the null check in
			// onUpdate.
			WidgetObject.deleteObject(id);
		}
	}
}
