/*
 * Configure screen for a newly placed widget. It reads the widget id from the launching intent,
 * presets the 24-hour box from the saved display mode and fills a spinner with whole-hour offsets,
 * then loads the skins asynchronously into a list. Clicking a row saves the widget's skin, display
 * mode and offset, draws it at once through the provider, and returns the id with RESULT_OK. Until
 * a row is clicked the result stays cancelled.
 */
package com.zenvazo.android.ertimedisplay;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.oxymob.simpletoolkit.ISimpleCallBack;

/**
 * The screen that Android opens when a widget is placed: lists the skins, the 12/24 h choice and
 * the time-zone offset; picking a skin saves the widget and draws it.
 */
public class ZenvaZoConfig extends Activity {

	/**
	 * Stays INVALID_APPWIDGET_ID when the intent carries no extras or no id.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private CheckBox mH24;
	private Spinner mFuseau;
	private ListView mModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so leaving the screen without a pick reports cancellation and
		// the host drops the placed widget.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.config);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		mH24 = findViewById(R.id.h24);
		// Checked only when the stored mode equals VALUE_24H, so the 12-hour default leaves it
		// unchecked.
		mH24.setChecked(ZenvaZoConst.VALUE_24H.equals(Prefs.getSelecAff()));

		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = ZenvaZoConst.GMTDEB; i <= ZenvaZoConst.GMTFIN; i++) {
			offsets.add(i);
		}
		mFuseau = findViewById(R.id.fuseau);
		mFuseau.setAdapter(new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_item, offsets));
		// Offsets rise one per index from GMTDEB, so zero sits at index -GMTDEB, the same
		// arithmetic Start.pick uses.
		mFuseau.setSelection(offsets.indexOf(0));

		mModels = findViewById(R.id.models);
		mModels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is a Model because showModels gives the list an ArrayAdapter of Model.
				saveWidget((Model) parent.getItemAtPosition(position));
			}
		});
		// The list stays empty, and so cannot be clicked, until this callback hands over the model
		// array.
		new ModelManager(this).loadAllModel(new ISimpleCallBack() {
			@Override
			public void callBack(Object result) {
				showModels((Model[]) result);
			}
		});
	}

	/**
	 * Null slots are dropped, so a package that fails to load gets no row; ConfigTest expects two
	 * rows with an uninstalled package announced.
	 */
	private void showModels(Model[] models) {
		List<Model> loaded = new ArrayList<Model>();
		for (Model model : models) {
			if (model != null) {
				loaded.add(model);
			}
		}
		mModels.setAdapter(new ArrayAdapter<Model>(this, R.layout.row, R.id.desc, loaded) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base view fills R.id.desc from the item's toString; the next lines overwrite
				// it with the description and set the thumbnail.
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.desc)).setText(getItem(position).getDescPackage());
				((ImageView) row.findViewById(R.id.miniature)).setImageBitmap(getItem(position)
						.getMiniature());
				return row;
			}
		});
	}

	private void saveWidget(Model model) {
		String mode = mH24.isChecked() ? ZenvaZoConst.VALUE_24H : ZenvaZoConst.VALUE_12H;
		// Saved so the next configure screen starts with the same 24-hour choice.
		Prefs.setSelecAff(mode);
		// Must come before onUpdate, which reads this record by id and skips ids without one.
		WidgetObject.saveObject(mAppWidgetId, model.getNamePackage(), model.getIdPackage(), mode,
				(Integer) mFuseau.getSelectedItem());
		// The host does not send an update for a widget placed through a configure screen, so the
		// provider is called directly; this also sets its next redraw alarm.
		new ZenvaZoWidget().onUpdate(this, AppWidgetManager.getInstance(this),
				new int[] { mAppWidgetId });
		// The host keeps the widget only on RESULT_OK with the same id in the result intent.
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId));
		finish();
	}
}
