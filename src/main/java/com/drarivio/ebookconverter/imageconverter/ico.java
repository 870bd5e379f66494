/*
 * Activity screen for ICO output options: values[0][1] holds the color depth, "32" or "8", and
 * values[1..6][1] hold "1" or "0" for the sizes 16, 32, 48, 64, 128 and 256 in that order.
 * onCreate loads settings from the intent extras and checks the matching radio button and size
 * boxes. Convert writes them back under "ICO" and finishes with RESULT_OK, while Back finishes
 * without a result.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarivio.djvutopdfconverter.R;

@SuppressWarnings("unused")
public class ico extends Activity {
	
	ConversionSettings settings = null;
	
	Button convertButton;
	Button backButton;
	public CheckBox sizeCheckBox;
	
	/**
	 * The depth comes from the checked button's text: any label containing "32" saves "32", and
	 * anything else saves "8". This needs a checked button, which onCreate ensures by always
	 * checking one of the two.
	 */
	public void saveSettings(){
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioColorDepth);
		RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
		if(radioButton.getText().toString().contains("32")) {
			settings.values[0][1] = "32";
		}else{
			settings.values[0][1] = "8";
		}
		
		// sizeCheckBox is reused as a scratch reference for each box in turn; after this method it
		// points at the 256 box.
		sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO16);
		if (sizeCheckBox.isChecked()) {
			settings.values[1][1] = "1";
		} else {
			settings.values[1][1] = "0";
		}
		
		sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO32);
		if (sizeCheckBox.isChecked()) {
			settings.values[2][1] = "1";
		} else {
			settings.values[2][1] = "0";
		}
		
		sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO48);
		if (sizeCheckBox.isChecked()) {
			settings.values[3][1] = "1";
		} else {
			settings.values[3][1] = "0";
		}
		
		sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO64);
		if (sizeCheckBox.isChecked()) {
			settings.values[4][1] = "1";
		} else {
			settings.values[4][1] = "0";
		}
		
		sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO128);
		if (sizeCheckBox.isChecked()) {
			settings.values[5][1] = "1";
		} else {
			settings.values[5][1] = "0";
		}
		
		sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO256);
		if (sizeCheckBox.isChecked()) {
			settings.values[6][1] = "1";
		} else {
			settings.values[6][1] = "0";
		}
		
		Intent intent = new Intent();
		settings.store(intent, "ICO");
		setResult(RESULT_OK,intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ico);

		settings = new ConversionSettings();
		Bundle bundle = getIntent().getExtras();
		settings.load(bundle);
		
		
		convertButton = (Button)findViewById(R.id.convertICO);
		backButton = (Button)findViewById(R.id.backICO);
		
		RadioButton radioButton;
		// Any stored depth other than "32" selects the 8-bit button.
		if(settings.values[0][1].equals("32")){
			radioButton = (RadioButton)findViewById(R.id.colorICO32);
			radioButton.setChecked(true);
		}else{
			radioButton = (RadioButton)findViewById(R.id.colorICO8);
			radioButton.setChecked(true);
		}
		
		// A box is only ever set to checked here; for "0", it keeps whatever state the layout
		// gives it.
		if(settings.values[1][1].equals("1")){
			sizeCheckBox = (CheckBox)findViewById(R.id.sizeICO16);
			sizeCheckBox.setChecked(true);
		}
		
		if(settings.values[2][1].equals("1")){
			sizeCheckBox = (CheckBox)findViewById(R.id.sizeICO32);
			sizeCheckBox.setChecked(true);
		}
		
		if(settings.values[3][1].equals("1")){
			sizeCheckBox = (CheckBox)findViewById(R.id.sizeICO48);
			sizeCheckBox.setChecked(true);
		}
		
		if(settings.values[4][1].equals("1")){
			sizeCheckBox = (CheckBox)findViewById(R.id.sizeICO64);
			sizeCheckBox.setChecked(true);
		}
		
		if(settings.values[5][1].equals("1")){
			sizeCheckBox = (CheckBox)findViewById(R.id.sizeICO128);
			sizeCheckBox.setChecked(true);
		}
		
		if(settings.values[6][1].equals("1")){
			sizeCheckBox = (CheckBox)findViewById(R.id.sizeICO256);
			sizeCheckBox.setChecked(true);
		}
		
		// Finishing without setResult returns RESULT_CANCELED to the caller.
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
