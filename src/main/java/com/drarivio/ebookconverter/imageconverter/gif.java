/*
 * Activity screen for GIF output options: values[0][1] holds the color count, [1][1] the quantizer
 * level, and [2][1] and [3][1] hold dithering and interlace as "on" or "off". The activity is its
 * own SeekBar listener, and each callback keeps the text label equal to the bar's progress plus 2.
 * onCreate loads settings from the intent extras into the widgets, and Convert writes them back
 * under "GIF" and finishes with RESULT_OK.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;

@SuppressWarnings("unused")
public class gif extends Activity implements SeekBar.OnSeekBarChangeListener{

	public String[] quantLabels;

	ConversionSettings settings = null;

	Button convertButton;
	Button backButton;
	TextView colorLabel;
	SeekBar colorBar;

	public void saveSettings() {

		int progress = colorBar.getProgress();
		// The bar runs from 0 to 253 and is offset by 2, so it saves color counts from 2 to 255;
		// progress 0 saves "2" and progress 253 saves "255".
		progress = progress + 2;
		settings.values[0][1] = String.valueOf(progress);

		Spinner spinnerQuantizer = (Spinner) findViewById(R.id.spinner_quant);
		int index = spinnerQuantizer.getSelectedItemPosition();
		// Position p means quantizer level 8 − p, so position 0 saves "8".
		index = 8 - index;
		if (index < 0) {
			index = 0;
		}
		settings.values[1][1] = Integer.toString(index);

		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox_dithering);
		if (checkBox.isChecked()) {
			settings.values[2][1] = "on";
		} else {
			settings.values[2][1] = "off";
		}

		checkBox = (CheckBox) findViewById(R.id.CheckBoxInterlaced);
		if (checkBox.isChecked()) {
			settings.values[3][1] = "on";
		} else {
			settings.values[3][1] = "off";
		}

		Intent intent = new Intent();
		settings.store(intent, "GIF");
		setResult(RESULT_OK, intent);
		finish();
	}

	public void initQuantSpinner() {
		int index = 0;

		quantLabels = new String[9];
		quantLabels[0] = "8";
		quantLabels[1] = "7";
		quantLabels[2] = "6";
		quantLabels[3] = "5";
		quantLabels[4] = "4";
		quantLabels[5] = "3";
		quantLabels[6] = "2";
		quantLabels[7] = "1";
		quantLabels[8] = "0";
		// This is the inverse of the save mapping: a stored "8" selects position 0. It expects a
		// decimal level from 0 to 8.
		index = 8 - Integer.parseInt(settings.values[1][1]);

		Spinner spinner = (Spinner) findViewById(R.id.spinner_quant);
		ArrayAdapter<String> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, quantLabels);
		spinner.setAdapter(adapter);
		spinner.setSelection(index);

	}

	public void initDitheringCheck() {

		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox_dithering);

		if (settings.values[2][1].equals("on")) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
	}

	public void initInterlacedCheck() {

		CheckBox checkBox = (CheckBox) findViewById(R.id.CheckBoxInterlaced);

		if (settings.values[3][1].equals("on")) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif);

		settings = new ConversionSettings();
		Bundle bundle = getIntent().getExtras();
		settings.load(bundle);

		convertButton = (Button) findViewById(R.id.convert);
		backButton = (Button) findViewById(R.id.back);

		int progress;
		colorBar = (SeekBar) findViewById(R.id.barColor);
		colorLabel = (TextView) findViewById(R.id.textColor);

		// A maximum of 253 plus the offset of 2 caps the count at 255.
		colorBar.setMax(253);
		colorBar.setOnSeekBarChangeListener(this);
		// It expects a decimal count of 2 or more; a stored "16" becomes progress 14.
		progress = Integer.parseInt(settings.values[0][1]);
		progress = progress - 2;
		colorBar.setProgress(progress);
		// The label is set explicitly because setProgress raises no change callback when the value
		// is already current, as with a stored "2" and a bar already at 0.
		colorLabel.setText(settings.values[0][1]);

		initQuantSpinner();
		initDitheringCheck();
		initInterlacedCheck();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		convertButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveSettings();
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label shows the color count, progress + 2, and updates on every change, including
		// the programmatic one in onCreate.
		progress = seekBar.getProgress();
		progress = progress + 2;
		colorLabel.setText(String.valueOf(progress));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		int progress;
		// The label is refreshed when a drag starts, as it is on each change.
		progress = seekBar.getProgress();
		progress = progress + 2;
		colorLabel.setText(String.valueOf(progress));
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress;
		// The label is refreshed when a drag ends, as it is on each change.
		progress = seekBar.getProgress();
		progress = progress + 2;
		colorLabel.setText(String.valueOf(progress));
	}

}
