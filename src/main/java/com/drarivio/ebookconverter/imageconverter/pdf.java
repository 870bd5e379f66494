/*
 * Lets the user pick PDF output options and returns them to the calling activity. onCreate loads a
 * ConversionSettings from the launching intent's extras. It then fills three spinners and a PDF/A
 * check box from values rows 0 to 3: bit depth, compression, multipage mode and PDF/A. Each
 * spinner keeps parallel name and value arrays, where names are shown and values are what the
 * settings hold. Convert runs saveSettings, which maps selected positions back to values, stores
 * the settings under "PDF" in a result intent and finishes, while Back finishes without a result.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.drarivio.djvutopdfconverter.R;

public class pdf extends Activity {
    /**
     * Shared by all setup methods and saveSettings; created and loaded in onCreate before any of
     * them run.
     */
    ConversionSettings settings = null;
    
	public String[] bppNames, bppValues;
	public String[] compressionNames, compressionValues;	
	public String[] multipageNames, multipageValues;
	
	Button convertButton, backButton;
	CheckBox pdfaCheckBox;
	
	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Save settings
	public void saveSettings() {
		int spinnerPos;
		Spinner mySpinner;
		
		mySpinner = (Spinner) findViewById(R.id.spinner_bpp);
		
		spinnerPos = mySpinner.getSelectedItemPosition();
		// The spinner position indexes the value array built by the matching setup method, which
		// fills it in the same order as the adapter's names.
		settings.values[0][1] = bppValues[spinnerPos];			
		
		mySpinner = (Spinner) findViewById(R.id.spinner_compression);
		spinnerPos = mySpinner.getSelectedItemPosition();
		settings.values[1][1] = compressionValues[spinnerPos];		


		mySpinner = (Spinner) findViewById(R.id.spinner_multipage);
		spinnerPos = mySpinner.getSelectedItemPosition();
		settings.values[2][1] = multipageValues[spinnerPos];
		
		// PDF/A is kept in row 3 as the string "yes" or "no".
		if (pdfaCheckBox.isChecked()) {
			settings.values[3][1] = "yes";
		}
		else {
			settings.values[3][1] = "no";
		}

		Intent result = new Intent();
		
		settings.store(result, "PDF");

		setResult(Activity.RESULT_OK, result);

		finish();
	}	

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Set up BPP spinner
	public void setupBppSpinner() {
		// Builds four bit-depth entries and selects the one whose value equals stored row 0; if
		// none matches, index 0 (24-bit) stays selected.
		int currentPos = 0;
		
		bppNames = new String[4];
		bppValues = new String[4];
		
		int i=0;

		bppNames[i] = "24 (True color, YCbCrK)";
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
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Set up Compression spinner
	public void setupCompressionSpinner() {
		int currentPos = 0;
		
		compressionNames = new String[3];
		compressionValues = new String[3];
		
		int i=0;

		compressionNames[i] = "LZW";
		compressionValues[i] = "LZW";
		if (settings.values[1][1].equals(compressionValues[i])) {
				currentPos = i;
		}
		i++;
		
		// Shown name and stored value differ here: "Flat" is saved as "FLAT" and "Fax" as
		// "CCITT_Fax", so row 1 must hold the value form to be matched.
		compressionNames[i] = "Flat";
		compressionValues[i] = "FLAT";
		if (settings.values[1][1].equals(compressionValues[i])) {
				currentPos = i;
		}
		i++;

		compressionNames[i] = "Fax";
		compressionValues[i] = "CCITT_Fax";
		if (settings.values[1][1].equals(compressionValues[i])) {
			currentPos = i;
		}
		i++;		
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner_compression);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, compressionNames);
		spinner.setAdapter(adapter);
		spinner.setSelection(currentPos);		
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Set up multipage spinner
	public void setupMultipageSpinner() {
		int currentPos = 0;
		
		multipageNames = new String[2];
		multipageValues = new String[2];
		
		int i=0;

		// Labels come from string resources while the stored values are fixed keys, so changing a
		// label does not change what is saved.
		multipageNames[i] = getString(R.string.save_as_separate_pages);
		multipageValues[i] = "separate_pages";
		if (settings.values[2][1].equals(multipageValues[i])) {
				currentPos = i;
		}
		i++;
		
		multipageNames[i] = getString(R.string.save_file_as_is_);
		multipageValues[i] = "as_is";
		if (settings.values[2][1].equals(multipageValues[i])) {
				currentPos = i;
		}
		i++;
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner_multipage);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, multipageNames);
		spinner.setAdapter(adapter);
		spinner.setSelection(currentPos);		
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			    
		settings = new ConversionSettings();
		settings.load(getIntent().getExtras());

		setContentView(R.layout.pdf);
		
		convertButton = (Button) findViewById(R.id.convert);
		backButton = (Button) findViewById(R.id.back);
		
		// These must follow setContentView because they look up views by id, and saveSettings
		// later reads the arrays they fill.
		setupBppSpinner();
		setupCompressionSpinner();
		setupMultipageSpinner();
		
		pdfaCheckBox = (CheckBox) findViewById(R.id.checkBox_PDFA);
		// Any stored value other than "yes" leaves the box unchecked.
		if (settings.values[3][1].equals("yes")) {
			pdfaCheckBox.setChecked(true);
		}
		else {
			pdfaCheckBox.setChecked(false);
		}
		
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
