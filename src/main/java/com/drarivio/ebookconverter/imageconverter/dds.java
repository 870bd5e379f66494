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

/**
 * Activity screen for DDS output options: values[0][1] holds a surface format code and
 * values[1][1] holds mipmaps as "yes" or "no". onCreate caches the spinner and checkbox in fields,
 * loads settings from the intent extras, and selects the widgets to match. saveSettings reads the
 * cached widgets, so it depends on onCreate having run first. Convert stores the settings under
 * "DDS" in a result intent and finishes with RESULT_OK, while Back finishes without setting a
 * result.
 */
@SuppressWarnings("unused")
public class dds extends Activity {

    /**
     * These are parallel arrays: surfaceValues[i] is the code saved when position i is chosen, and
     * surfaceLabels[i] is only displayed.
     */
    public String[] surfaceLabels;
    public String[] surfaceValues;

    ConversionSettings settings = null;

    Button convertButton;
    Button backButton;
    Spinner surfaceSpinner;
    CheckBox mipmapCheck;

    public void initSurfaceSpinner() {
        int index = 0;
        surfaceLabels = new String[15];
        surfaceValues = new String[15];

        surfaceValues[0] = "R8G8B8";
        surfaceLabels[0] = "R8G8B8: (24 bits per pixel, R:8, G:8, B:8)";
        surfaceValues[1] = "R5G6B5";
        surfaceLabels[1] = "R5G6B5: (16 bits per pixel, R:5, G:6, B:5)";
        surfaceValues[2] = "A8R8G8B8";
        surfaceLabels[2] = "A8R8G8B8: (32 bits per pixel, A:8, R:8, G:8, B:8)";
        surfaceValues[3] = "A8B8G8R8";
        surfaceLabels[3] = "A8B8G8R8: (32 bits per pixel, A:8, B:8, G:8, R:8)";
        surfaceValues[4] = "X8R8G8B8";
        surfaceLabels[4] = "X8R8G8B8: (32 bits per pixel, A:x, R:8, G:8, B:8)";
        surfaceValues[5] = "X8B8G8R8";
        surfaceLabels[5] = "X8B8G8R8: (32 bits per pixel, A:x, B:8, G:8, R:8)";
        surfaceValues[6] = "A1R5G5B5";
        surfaceLabels[6] = "A1R5G5B5: (16 bits per pixel, A:1, R:5, G:5, B:5)";
        surfaceValues[7] = "X1R5G5B5";
        surfaceLabels[7] = "X1R5G5B5: (16 bits per pixel, A:x, R:5, G:5, B:5)";
        surfaceValues[8] = "L8";
        surfaceLabels[8] = "L8: (8 bits per pixel, luminance:8)";
        surfaceValues[9] = "A8L8";
        surfaceLabels[9] = "A8L8: (16 bits per pixel, A:8, L:8)";
        surfaceValues[10] = "DXT1";
        surfaceLabels[10] = "DXT1: (compressed, 1-bit alpha)";
        surfaceValues[11] = "DXT2";
        surfaceLabels[11] = "DXT2: (compressed, 4-bit premultiplied alpha)";
        surfaceValues[12] = "DXT3";
        surfaceLabels[12] = "DXT3: (compressed, 4-bit nonpremultiplied alpha)";
        surfaceValues[13] = "DXT4";
        surfaceLabels[13] = "DXT4: (compressed, interpolated premultiplied alpha)";
        surfaceValues[14] = "DXT5";
        surfaceLabels[14] = "DXT5: (compressed, interpolated nonpremultiplied alpha)";

        // A linear search stops at the first match; a code not in the list leaves position 0
        // (R8G8B8). For example, "DXT5" selects position 14.
        for (int i = 0; i < 15; i++) {
            if (settings.values[0][1].equals(surfaceValues[i])) {
                index = i;
                break;
            }
        }

        // This is the same view that onCreate caches in surfaceSpinner.
        Spinner spinner = (Spinner) findViewById(R.id.spinner_surface);
        ArrayAdapter<String> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, surfaceLabels);
        spinner.setAdapter(adapter);
        spinner.setSelection(index);
    }

    public void saveSettings() {
        // The position is mapped back through surfaceValues, so position 10 saves "DXT1".
        int index = surfaceSpinner.getSelectedItemPosition();
        settings.values[0][1] = surfaceValues[index];

        if (mipmapCheck.isChecked()) {
            settings.values[1][1] = "yes";
        } else {
            settings.values[1][1] = "no";
        }

        Intent intent = new Intent();
        settings.store(intent, "DDS");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dds);
        convertButton = (Button) findViewById(R.id.convert);
        backButton = (Button) findViewById(R.id.back);
        // These fields are cached for saveSettings, which reads them without looking the views up
        // again.
        surfaceSpinner = (Spinner) findViewById(R.id.spinner_surface);
        mipmapCheck = (CheckBox) findViewById(R.id.checkBox_mipmap);

        settings = new ConversionSettings();
        Bundle bundle = getIntent().getExtras();
        settings.load(bundle);

        initSurfaceSpinner();

        // Any stored value other than "yes" unchecks mipmaps.
        if (settings.values[1][1].equals("yes")) {
            mipmapCheck.setChecked(true);
        } else {
            mipmapCheck.setChecked(false);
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
