/*
 * Lets the user pick PNG output options and returns them to the calling activity. onCreate loads a
 * ConversionSettings from the launching intent's extras. It sets up the controls from values rows
 * 0 to 4: bit depth, compression level, quantization, dithering and alpha. The bit-depth spinner's
 * listener enables the quantization spinner and both check boxes only for the indexed and mono
 * depths. Convert runs saveSettings, which turns the controls back into strings, stores them under
 * "PNG" in a result intent and finishes, while Back finishes without a result.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.drarivio.djvutopdfconverter.R;

public class png extends Activity {
	/**
	 * Loaded in onCreate and shared by every setup method and saveSettings, which address its
	 * values rows by fixed index.
	 */
	ConversionSettings settings = null;
    
	public String[] bppNames, bppValues;
	/**
	 * Quantization labels run in reverse, "8" at position 0 down to "0" at position 8. Label and
	 * value are the same number, so no separate name array is kept.
	 */
	public String[] quantValues;
	public String[] compressionNames, compressionValues;
	
	Button convertButton, backButton;
	
	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Save settings
	public void saveSettings() {
		int spinnerPos;
		Spinner mySpinner;
		
		mySpinner = (Spinner) findViewById(R.id.spinner_bpp);
		
		spinnerPos = mySpinner.getSelectedItemPosition();
		settings.values[0][1] = bppValues[spinnerPos];			
		
		mySpinner = (Spinner) findViewById(R.id.spinner_compression);
		spinnerPos = mySpinner.getSelectedItemPosition();
		settings.values[1][1] = compressionValues[spinnerPos];		

		// Inverts the reversed quant list: position p stands for 8 - p, so position 5 saves "3".
		// The clamp keeps the saved value at 0 or more.
		spinnerPos = 8 - ((Spinner) findViewById(R.id.spinner_quant)).getSelectedItemPosition();
		if (spinnerPos < 0) {
			spinnerPos = 0;
		}
		settings.values[2][1] = Integer.toString(spinnerPos);
				
		// Each check box is saved as "yes" or "no" from its checked state alone, so a disabled box
		// still writes whatever it last held.
		if (((CheckBox) findViewById(R.id.checkBox_dithering)).isChecked()) {
			settings.values[3][1] = "yes";
		}
		else {
			settings.values[3][1] = "no";
		}
		
		if (((CheckBox) findViewById(R.id.CheckBox_alpha)).isChecked()) {
			settings.values[4][1] = "yes";
		}
		else {
			settings.values[4][1] = "no";
		}
		
		Intent result = new Intent();

		settings.store(result, "PNG");
		
		setResult(Activity.RESULT_OK, result);
		
		finish();
	}	

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Set up BPP spinner
	public void setupBppSpinner() {
		// Seven depth entries; the one equal to stored row 0 is selected, otherwise index 0
		// (64-bit RGBA) stays.
		int currentPos = 0;
		
		bppNames = new String[7];
		bppValues = new String[7];
		
		int i=0;

		bppNames[i] = "64 (True color, RGBA)";
		bppValues[i] = "64";
		if (settings.values[0][1].equals(bppValues[i])) {
			currentPos = i;
		}		
		i++;
		
		bppNames[i] = "48 (True color, RGB)";
		bppValues[i] = "48";
		if (settings.values[0][1].equals(bppValues[i])) {
				currentPos = i;
		}
		i++;

		bppNames[i] = "32 (True color, RGBA, transparent)";
		bppValues[i] = "32";
		if (settings.values[0][1].equals(bppValues[i])) {
			currentPos = i;
		}
		i++;		
		
		bppNames[i] = "24 (True color, RGB)";
		bppValues[i] = "24";
		if (settings.values[0][1].equals(bppValues[i])) {
			currentPos = i;
		}
		i++;
		
		bppNames[i] = "8 (Indexed)";
		bppValues[i] = "8";
		if (settings.values[0][1].equals(bppValues[i])) {
			currentPos = i;
		}
		i++;

		bppNames[i] = "4 (Indexed)";
		bppValues[i] = "4";
		if (settings.values[0][1].equals(bppValues[i])) {
			currentPos = i;
		}
		i++;		
		
		bppNames[i] = "1 (Mono)";
		bppValues[i] = "1";
		if (settings.values[0][1].equals(bppValues[i])) {
			currentPos = i;
		}
		i++;			
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner_bpp);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bppNames);
		spinner.setAdapter(adapter);
		spinner.setSelection(currentPos);
		 
		// Keeps the dependent controls in step with the chosen depth; the quant and check box
		// setups later in onCreate set only their values, not their enabled state.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {			
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				Spinner tempSpinner = (Spinner) findViewById(R.id.spinner_quant);
				
				boolean enable = false;

				CheckBox checkDithering = (CheckBox) findViewById(R.id.checkBox_dithering);	
				CheckBox checkAlpha = (CheckBox) findViewById(R.id.CheckBox_alpha);		
				
				// Only the 8, 4 and 1 bit entries enable the quantization spinner and the
				// dithering and alpha boxes, and every true-color depth disables all three.
				if ((bppNames[pos] == "8 (Indexed)") || (bppNames[pos] == "4 (Indexed)") || (bppNames[pos] == "1 (Mono)")) {
					enable = true;
				}
				
				tempSpinner.setEnabled(enable);
				
				checkDithering.setEnabled(enable);
				checkAlpha.setEnabled(enable);				
			}
		
			public void onNothingSelected(AdapterView<?> parent) {}
		});			
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Set up Compression spinner
	public void setupCompressionSpinner() {
			// Levels 0 to 9 are shown and stored as the same digit, with i and j advancing
			// together so entry j holds level i. A stored level outside 0 to 9 leaves index 0
			// selected.
			int currentPos = 0;
			
			compressionNames = new String[10];
			compressionValues = new String[10];
			
			int i=0, j=0;

			for (i=0; i<10; i++) {
				compressionNames[j] = Integer.toString(i);
				compressionValues[j] = Integer.toString(i);
				if (settings.values[1][1].equals(compressionValues[j])) {
					currentPos = j;
				}
				j++;
			}					

			Spinner spinner = (Spinner) findViewById(R.id.spinner_compression);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, compressionNames);
			spinner.setAdapter(adapter);
			spinner.setSelection(currentPos);
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Set up Quant spinner
	public void setupQuantSpinner() {
		 quantValues = new String[9];
		 
		 quantValues[0] = "8";
		 quantValues[1] = "7";
		 quantValues[2] = "6";
		 quantValues[3] = "5";
		 quantValues[4] = "4";
		 quantValues[5] = "3";
		 quantValues[6] = "2";
		 quantValues[7] = "1";
		 quantValues[8] = "0";		 
		 
		 // Maps the stored level to its place in the reversed list, so "3" gives position 5; the
		 // value must parse as an integer or Integer.parseInt throws NumberFormatException.
		 int currentPos = 8 - Integer.parseInt(settings.values[2][1]);
		 
		 Spinner spinner = (Spinner) findViewById(R.id.spinner_quant);
		 
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, quantValues);
		 spinner.setAdapter(adapter);
		 spinner.setSelection(currentPos);
	}	
	

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Setting up dithering checkbox
	public void setupDitheringCheckBox() {
		CheckBox checkDithering = (CheckBox) findViewById(R.id.checkBox_dithering);	
		
		// Anything other than "yes" leaves dithering unchecked; the alpha box below follows the
		// same rule for row 4.
		if (settings.values[3][1].equals("yes")) {
			checkDithering.setChecked(true);
		}
		else {
			checkDithering.setChecked(false);
		}
	}
	
	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Setting up Alpha checkbox
	public void setupAlphaCheckBox() {
		CheckBox checkAlpha = (CheckBox) findViewById(R.id.CheckBox_alpha);	
		
		if (settings.values[4][1].equals("yes")) {
			checkAlpha.setChecked(true);
		}
		else {
			checkAlpha.setChecked(false);
		}
	}	

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			    
		settings = new ConversionSettings();
		settings.load(getIntent().getExtras());

		setContentView(R.layout.png);
		
		convertButton = (Button) findViewById(R.id.convert);
		backButton = (Button) findViewById(R.id.back);
		
		// These look up views by id, so they must follow setContentView, and saveSettings depends
		// on the arrays they fill.
		setupBppSpinner();
		setupCompressionSpinner();
		setupQuantSpinner();
		setupDitheringCheckBox();
		setupAlphaCheckBox();
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing without setResult gives the caller the default canceled result and
				// none of the edits.
				finish();
			}
		});

		convertButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSettings();
			}
		});
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
