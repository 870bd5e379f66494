/*
 * Lets the user edit output width, height, DPI and a keep-proportion flag, then returns them to
 * the calling activity. onCreate copies the launching intent's extras into fields and the edit
 * boxes. Convert runs saveResult, which reads the boxes back and puts them into a result intent
 * under the same four keys.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drarivio.djvutopdfconverter.R;

public class resize extends Activity {
	private String width;
	private String height;
	private String dpi;
	private boolean proportion;
	private int selection = -1;
	
	Button convertButton, backButton;
	
	EditText widthEditText, heightEditText, dpiEditText;
	CheckBox proportionCheckBox;

	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Save temp vars
	public void saveResult() {
		width = widthEditText.getText().toString();
		height = heightEditText.getText().toString();
		dpi = dpiEditText.getText().toString();
		proportion = proportionCheckBox.isChecked();
		
		Intent result = new Intent();
		
		// Width, height and DPI go back as the entered text, with no parsing or range checks.
		result.putExtra("Width", width);
		// Key "Heigth" matches the one read in onCreate, and the caller must read this same key.
		result.putExtra("Heigth", height); 
		result.putExtra("DPI", dpi);
		result.putExtra("Proportion", proportion);
		
		setResult(Activity.RESULT_OK, result);

		finish();
	}
	
	// +++++++++++++++++++++++++++++++++++++++++++++++++++
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// Each value is turned into text with toString, so the caller may pass any type. When
			// extras exist all four keys are read, and without extras the fields keep their null
			// and false defaults.
			width = extras.get("Width").toString();
			height = extras.get("Heigth").toString();
			dpi = extras.get("DPI").toString();
			proportion = extras.getBoolean("Proportion");
		}

		setContentView(R.layout.resize);
		
		convertButton = (Button) findViewById(R.id.convert);
		backButton = (Button) findViewById(R.id.back);
		
		widthEditText = (EditText) findViewById(R.id.resizeWidth);
		heightEditText = (EditText) findViewById(R.id.resizeHeight);
		dpiEditText = (EditText) findViewById(R.id.resizeDPI);
		proportionCheckBox = (CheckBox) findViewById(R.id.checkBox_proportion);
		
		widthEditText.setText(width);
		heightEditText.setText(height);
		dpiEditText.setText(dpi);
		proportionCheckBox.setChecked(proportion);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing without setResult gives the caller the default canceled result and
				// none of the edits.
				finish();
			}
		});

		convertButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveResult();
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
