/*
 * Activity screen for BMP output options. It builds a ConversionSettings from the launching
 * intent's extras, where values[i][1] holds option i: 0 the bit-depth code, 1 the row order, 2 the
 * quantizer level, 3 dithering as "yes" or "no". The init methods copy these into widgets and
 * therefore must run after setContentView and settings.load. Convert copies the widgets back,
 * stores the settings in a result intent under "BMP" and finishes with RESULT_OK, while Back
 * finishes without setting a result, so the caller receives RESULT_CANCELED.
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
import com.drarivio.ebookconverter.ConverterApp;

@SuppressWarnings("unused")
public class bmp extends Activity {

	/**
	 * bppLabels/bppValues and rowLabels/rowValues are parallel arrays: spinner position i shows
	 * label i and saves value i.
	 */
	public String[] bppLabels;
	public String[] bppValues;
	public String[] rowLabels;
	public String[] rowValues;
	public String[] quantLabels;

	ConversionSettings settings = null;
	
	Button convertButton;
	Button backButton;
	ConverterApp app;
	
	public void saveSettings(){
		int index = 0;	
		Spinner spinner = (Spinner) findViewById(R.id.spinner_bpp);
		
		index = spinner.getSelectedItemPosition();
		// The saved value is the code, not the label; for example, position 5 saves "16565".
		settings.values[0][1] = bppValues[index];
		
		Spinner spinnerRows = (Spinner) findViewById(R.id.spinner_rows);
		index = spinnerRows.getSelectedItemPosition();
		settings.values[1][1] = rowValues[index];
		
		Spinner spinnerQuantizer = (Spinner) findViewById(R.id.spinner_quant);
		index = spinnerQuantizer.getSelectedItemPosition();
		// The quantizer spinner lists levels 8 down to 0, so position p means level 8 − p:
		// position 0 saves "8" and position 8 saves "0".
		index = 8 - index;
		if( index < 0 ){
			index = 0;
		}
		settings.values[2][1] = Integer.toString(index);
		
		CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox_dithering);
		if(checkBox.isChecked()){
			settings.values[3][1] = "yes";
		}else{
			settings.values[3][1] = "no";
		}
		
		Intent intent = new Intent();
		// The caller reads the chosen options back from this intent in its activity result.
		settings.store(intent, "BMP");
		setResult(RESULT_OK,intent);
		finish();
	}
	
	/**
	 * Each stored code is compared against all ten values; because the codes are distinct, at most
	 * one matches, and no match leaves position 0. For example, a stored "1i" selects position 8
	 * "1 (Indexed)", while "1" selects position 9 "1 (Mono)".
	 */
	public void initBppSpinner(){
		int index=0;
		bppLabels = new String[10];
		bppValues = new String[10];
		
		bppLabels[0]="32 (True color, RGBA)";
		bppValues[0]="320";
		if (settings.values[0][1].equals(bppValues[0])) index = 0;
		bppLabels[1]="32 (True color, RGB)";
		bppValues[1]="32";
		if (settings.values[0][1].equals(bppValues[1])) index = 1;
		bppLabels[2]="24 (True color)";
		bppValues[2]="24";
		if (settings.values[0][1].equals(bppValues[2])) index = 2;
		bppLabels[3]="16 (5:5:5:1, RGBA Hi color)";
		bppValues[3]="160";
		if (settings.values[0][1].equals(bppValues[3])) index = 3;
		bppLabels[4]="16 (5:5:5:1, RGB Hi color)";
		bppValues[4]="16";
		if (settings.values[0][1].equals(bppValues[4])) index = 4;
		bppLabels[5]="16 (5:6:5, RGB Hi color)";
		bppValues[5]="16565";
		if (settings.values[0][1].equals(bppValues[5])) index = 5;
		bppLabels[6]="8 (Indexed)";
		bppValues[6]="8";
		if (settings.values[0][1].equals(bppValues[6])) index = 6;
		bppLabels[7]="4 (Indexed)";
		bppValues[7]="4";
		if (settings.values[0][1].equals(bppValues[7])) index = 7;
		bppLabels[8]="1 (Indexed)";
		bppValues[8]="1i";
		if (settings.values[0][1].equals(bppValues[8])) index = 8;
		bppLabels[9]="1 (Mono)";
		bppValues[9]="1";
		if (settings.values[0][1].equals(bppValues[9])) index = 9;
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner_bpp);
		ArrayAdapter<String> adapter = new ArrayAdapter (this, android.R.layout.simple_spinner_item,bppLabels);
		spinner.setAdapter(adapter);
		spinner.setSelection(index);
		
	}
	
	public void initRowsSpinner(){
		int index = 0;
		
		rowLabels = new String[2];
		rowValues = new String[2];
		
		// Position 0 is the fallback, so any stored value other than "top_bottom" selects
		// bottom-to-top.
		rowLabels[0] = "Bottom - Top (default)";
		rowValues[0] = "bottom_top";
		
		rowLabels[1] = "Top - Bottom";
		rowValues[1] = "top_bottom";
		if (settings.values[1][1].equals(rowValues[1])) index = 1;
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner_rows);
		ArrayAdapter<String> adapter = new ArrayAdapter (this, android.R.layout.simple_spinner_item,rowLabels);
		spinner.setAdapter(adapter);
		spinner.setSelection(index);
	}
	
	public void initQuantSpinner(){
		int index = 0;
		
		quantLabels = new String[9];
		quantLabels[0]="8";
		quantLabels[1]="7";
		quantLabels[2]="6";
		quantLabels[3]="5";
		quantLabels[4]="4";
		quantLabels[5]="3";
		quantLabels[6]="2";
		quantLabels[7]="1";
		quantLabels[8]="0";
		// This is the inverse of the mapping in saveSettings, so a stored level of 3 selects
		// position 5. It expects a decimal level from 0 to 8; a non-numeric value makes parseInt
		// throw.
		index = 8 - Integer.parseInt(settings.values[2][1]);
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner_quant);
		ArrayAdapter<String> adapter = new ArrayAdapter (this, android.R.layout.simple_spinner_item,quantLabels);
		spinner.setAdapter(adapter);
		spinner.setSelection(index);
		
	}
	
	public void initDitheringCheck(){
		
		CheckBox checkBox = (CheckBox)findViewById(R.id.checkBox_dithering);

		// Any value other than "yes", including "no", leaves the box unchecked.
		if(settings.values[3][1].equals("yes")){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ConverterApp) getApplicationContext();
				
		setContentView(R.layout.bmp);
		convertButton = (Button)findViewById(R.id.convert);
		backButton = (Button)findViewById(R.id.back);

		settings = new ConversionSettings();
		Bundle bundle = getIntent().getExtras();
		// The init calls below read settings.values, so loading must come first.
		settings.load(bundle);

		initBppSpinner();
		initRowsSpinner();
		initQuantSpinner();
		initDitheringCheck();	
		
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
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
}
