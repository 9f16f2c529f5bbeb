/*
 * Writes every change straight into the DataContainer singleton; nothing is stored here. onCreate
 * sets each bar's progress to its weight times two and calls onProgressChanged once per bar so the
 * labels start filled. onProgressChanged finds the bar's index in SEEKBARS, halves the progress
 * into the weight, passes it to the matching setter and writes "name: weight" into the label of
 * the same index. The sort value is the checked radio button's child index.
 */
package com.tallenia.tallenia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import model.DataContainer;

/*
 * Die fünf Gewichtungen (in halben Schritten, 0 bis 5) und die Sortierung (0 Bewertung,
 * 1 Entfernung, 2 Name), gehalten im DataContainer. MainActivity speichert sie in onPause.
 */
public class SettingsActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * SEEKBARS, LABELS and NAMES are parallel arrays: index i of each belongs to the same
	 * criterion, and the switch in onProgressChanged uses the same order.
	 */
	private static final int[] SEEKBARS = {R.id.ambiente, R.id.wc, R.id.karte, R.id.essen,
			R.id.preis_leistung};
	private static final int[] LABELS = {R.id.ambienteLabel, R.id.wcLabel, R.id.karteLabel,
			R.id.essenLabel, R.id.preis_leistungLabel};
	private static final int[] NAMES = {R.string.ambiente, R.string.wc, R.string.karte,
			R.string.essen, R.string.preis_leistung};

	private DataContainer dataContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		dataContainer = DataContainer.getExemplar();

		float[] gewichte = {dataContainer.getAmbienteGewicht(), dataContainer.getWcGewicht(),
				dataContainer.getKarteGewicht(), dataContainer.getEssenGewicht(),
				dataContainer.getPreis_leistungGewicht()};
		for (int i = 0; i < SEEKBARS.length; i++) {
			SeekBar seekBar = (SeekBar) findViewById(SEEKBARS[i]);
			// A weight of 1.0 becomes progress 2; Math.round maps any other value to the nearest
			// half step, e.g. 1.3 to progress 3.
			seekBar.setProgress(Math.round(gewichte[i] * 2));
			seekBar.setOnSeekBarChangeListener(this);
			// The listener is set after setProgress, so this call fills the label; it also writes
			// the rounded weight back, turning a stored 1.3 into 1.5.
			onProgressChanged(seekBar, seekBar.getProgress(), false);
		}

		final RadioGroup sortierung = (RadioGroup) findViewById(R.id.sortierung);
		((RadioButton) sortierung.getChildAt(dataContainer.getSortierung())).setChecked(true);
		sortierung.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Relies on the radio buttons being direct children of the group in sort-value
				// order.
				dataContainer.setSortierung(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		float gewicht = progress / 2f;
		int i = 0;
		// The bar must be one of SEEKBARS; any other id runs the index past the array's end.
		while (SEEKBARS[i] != seekBar.getId())
			i++;
		switch (i) {
			case 0: dataContainer.setAmbienteGewicht(gewicht); break;
			case 1: dataContainer.setWcGewicht(gewicht); break;
			case 2: dataContainer.setKarteGewicht(gewicht); break;
			case 3: dataContainer.setEssenGewicht(gewicht); break;
			// Index 4, the last entry of SEEKBARS.
			default: dataContainer.setPreis_leistungGewicht(gewicht);
		}
		((TextView) findViewById(LABELS[i])).setText(getString(NAMES[i]) + ": " + gewicht);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
