package com.drarivio.ebookconverter.imageconverter;

import android.content.Intent;
import android.os.Bundle;

/**
 * The option table of one output format, rows of {name, value}, as the option screens pass it in
 * their intents.
 */
public class ConversionSettings {
    /**
     * Rows of {name, value}; index 1 holds the value an option screen edits.
     */
    public String[][] values;

    /** Copies the table out of the extras, so edits do not reach the caller's table. */
    public void load(Bundle bundle) {
        String[][] rows = (String[][]) bundle.getSerializable("values");
        values = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            values[i] = rows[i].clone();
        }
    }

    /**
     * Puts the table under "values", the key load reads; "format" is read back separately by
     * MainActivity.
     */
    public void store(Intent intent, String format) {
        intent.putExtra("format", format);
        intent.putExtra("values", values);
    }
}
