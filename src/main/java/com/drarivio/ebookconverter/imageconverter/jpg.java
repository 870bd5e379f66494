/*
 * Lets the user pick JPG output options and hands them back to the calling activity. onCreate
 * loads a ConversionSettings from the launching intent's extras, sets up the quality seek bar and
 * builds the compression spinner. That spinner's selection listener rebuilds the bit-depth spinner
 * through updateBppOptions. The shared settings object and the bppValues and compressionValues
 * arrays link spinner positions to the stored strings. Convert calls saveSettings, which copies
 * the controls into the settings, stores them in a result intent under "JPG" and finishes, while
 * Back finishes with no result set.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;

/**
 * Options screen for JPG output; it edits settings.values rows 0 to 2 (bit depth, quality,
 * compression) and returns them to the caller.
 */
public class jpg extends Activity implements SeekBar.OnSeekBarChangeListener {
	private int lastSelection = -1;

	public String[] bppNames, bppValues;
	public String[] compressionNames, compressionValues;	
		
	/**
	 * Set from the compression spinner's position (0 to 3) and read by updateBppOptions to choose
	 * which bit-depth list to build.
	 */
	int colorMode = 0;

    /**
     * Loaded in onCreate from the intent extras; every setup and save method reads or writes its
     * values rows, so it must exist before they run.
     */
    ConversionSettings settings = null;

	Button convertButton, backButton;
	SeekBar	qualitySeekBar;	
	TextView qualityText;	

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Save settings
	public void saveSettings() {
		int spinnerPos;
		Spinner spinner;
		
		spinner = (Spinner) findViewById(R.id.spinner_bpp);
		spinnerPos = spinner.getSelectedItemPosition();
		// The spinner position indexes bppValues, so the arrays from the latest updateBppOptions
		// call must match the adapter the spinner currently shows.
		settings.values[0][1] = bppValues[spinnerPos];
		// Turns seek bar progress back into quality: progress 0 to 75 becomes 25 to 100, so
		// progress 55 stores "80".
		settings.values[1][1] = String.valueOf(qualitySeekBar.getProgress() + 25);;
		
		spinner = (Spinner) findViewById(R.id.Spinner_compression);
		spinnerPos = spinner.getSelectedItemPosition();
		settings.values[2][1] = compressionValues[spinnerPos];		
		
		Intent result = new Intent();
		
		// The settings go into the result intent under the "JPG" tag, and RESULT_OK tells the
		// caller to read them.
		settings.store(result, "JPG");

		setResult(Activity.RESULT_OK, result);

		finish();
	}	

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Set up BPP spinner
	public void updateBppOptions() {
		// Fills bppNames and bppValues for the current colorMode and selects the entry whose value
		// equals the stored bit depth. Mode 2 gives 8 entries with default index 4 (24-bit RGB).
		// Modes 1 and 3 give 9 entries with default index 3 (24-bit YCbCr). Mode 0 gives 3 entries
		// with default index 2 (8-bit grayscale).
		int currentPos = 0, i = 0;
		currentPos = 0;

		if (colorMode == 2) {
			bppNames = new String[8];
			bppValues = new String[8];
			
			bppNames[i] = "64 (True color, RGBA)";
			bppValues[i] = "64";
			i++;
			
			bppNames[i] = "32 (True color, RGBA)";
			bppValues[i] = "32";
			i++;

			bppNames[i] = "48 (True color, RGB)";
			bppValues[i] = "48";
			i++;

			bppNames[i] = "36 (True color, RGB)";
			bppValues[i] = "36";
			i++;
			
			bppNames[i] = "24 (True color, RGB)";
			bppValues[i] = "24";
			i++;	
			
			bppNames[i] = "16 (Grayscale)";
			bppValues[i] = "16";	
			i++;	
			
			bppNames[i] = "12 (Grayscale)";
			bppValues[i] = "12";	
			i++;
			
			bppNames[i] = "8 (Grayscale)";
			bppValues[i] = "8";	
			i++;	
			
			currentPos = 4;
		}
		else {
			// Modes other than 2 start filling at index 0; after the mode 2 branch i is 8, and in
			// every mode i ends as the number of entries filled.
			currentPos = 0;
			i = currentPos;
		}

		if ((colorMode == 1) || (colorMode == 3)) {			
			bppNames = new String[9];
			bppValues = new String[9];

			bppNames[i] = "48 (True color, YCbCrK)";
			bppValues[i] = "48";
			i++;

			bppNames[i] = "32 (True color, YCbCrK)";
			bppValues[i] = "32";
			i++;
			
			bppNames[i] = "36 (True color, YCbCr)";
			bppValues[i] = "36";
			i++;
			
			bppNames[i] = "24 (True color, YCbCr)";
			bppValues[i] = "24";
			i++;
			
			bppNames[i] = "32 (True color, CMYK)";
			// The suffix keeps this value apart from the YCbCrK "32" entry, so the match loop and
			// saveSettings can tell the two 32-bit choices apart.
			bppValues[i] = "32CMYK";
			i++;	
			
			bppNames[i] = "36 (True color, RGB)";
			bppValues[i] = "36RGB";
			i++;	
			
			bppNames[i] = "24 (True color, RGB)";
			bppValues[i] = "24RGB";
			i++;	
			
			bppNames[i] = "12 (Grayscale)";
			bppValues[i] = "12";	
			i++;
			
			bppNames[i] = "8 (Grayscale)";
			bppValues[i] = "8";	
			i++;
			
			currentPos = 3;
		}

		if (colorMode == 0) {			
			bppNames = new String[3];
			bppValues = new String[3];

			bppNames[i] = "32 (True color, YCbCrK)";
			bppValues[i] = "32";
			i++;
			
			bppNames[i] = "24 (True color, YCbCr)";
			bppValues[i] = "24";
			i++;			
			
			bppNames[i] = "8 (Grayscale)";
			bppValues[i] = "8";	
			i++;
			
			currentPos = 2;
		}

		// Only the entries filled above are searched
		int count = i;
		// The first match wins: a stored "24" in mode 2 stops the loop at index 4. If nothing
		// matches, the mode's default position stays.
		for (i=0; i<count; i++) {
			if (settings.values[0][1].equals(bppValues[i])) {
				currentPos = i;
				break;
			}
		}	
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner_bpp);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bppNames);
		spinner.setAdapter(adapter);
		spinner.setSelection(currentPos);
	}	

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Set up Compression spinner
	public void setupCompressionSpinner() {
		int currentPos = 0;
		
		compressionNames = new String[4];
		compressionValues = new String[4];
		
		int i=0;

		compressionNames[i] = "baseline";
		compressionValues[i] = "baseline";
		// Baseline at index 0 stays selected when the stored compression matches no entry.
		currentPos = i;
		i++;
		
		compressionNames[i] = "progressive";
		compressionValues[i] = "progressive";
		i++;

		compressionNames[i] = "lossless";
		compressionValues[i] = "lossless";
		i++;		
		
		compressionNames[i] = "sequential";
		compressionValues[i] = "sequential";
		i++;			
		
		// Without a break the last match would win, but the four values are distinct, so at most
		// one matches.
		for (i=0; i<compressionValues.length; i++) {
			if (settings.values[2][1].equals(compressionValues[i])) {
				currentPos = i;
			}
		}	

		Spinner spinner = (Spinner) findViewById(R.id.Spinner_compression);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, compressionNames);
		spinner.setAdapter(adapter);
		spinner.setSelection(currentPos);

		// The compression position doubles as colorMode (baseline 0, progressive 1, lossless 2,
		// sequential 3), and each change rebuilds the bit-depth spinner; this listener is the only
		// place that spinner gets entries.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				colorMode = pos;
				updateBppOptions();
			}
		
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = new ConversionSettings();
		settings.load(getIntent().getExtras());

		setContentView(R.layout.jpg);
	    
		convertButton = (Button) findViewById(R.id.convert);
		backButton = (Button) findViewById(R.id.back);
		qualitySeekBar = (SeekBar) findViewById(R.id.barQuality);
		qualityText = (TextView) findViewById(R.id.textQuality);
		
	    // Settings controls and attaching listeners
		qualitySeekBar.setMax(75);
		// Max 75 with an offset of 25 maps the bar to quality 25 to 100, so a stored "80" becomes
		// progress 55; the stored value must parse as an integer or Integer.parseInt throws
		// NumberFormatException.
		qualitySeekBar.setProgress(Integer.parseInt(settings.values[1][1]) - 25);
		qualitySeekBar.setOnSeekBarChangeListener(this);
		
		// Must follow setContentView because it looks up spinners by id, and its listener in turn
		// fills the bit-depth spinner.
		setupCompressionSpinner();
		qualityText.setText(settings.values[1][1]);

		// Finishing without setResult gives the caller the default canceled result and none of the
		// edits.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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
	 
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	// Shows the quality the bar stands for, progress plus 25, with a percent sign; the same
    	// text is set when tracking starts and stops.
    	qualityText.setText(String.valueOf(seekBar.getProgress() + 25) + "%");
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    	qualityText.setText(String.valueOf(seekBar.getProgress() + 25) + "%");
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    	qualityText.setText(String.valueOf(seekBar.getProgress() + 25) + "%");
    }
}
