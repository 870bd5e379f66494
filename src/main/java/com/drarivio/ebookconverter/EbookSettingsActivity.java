/*
 * Shows the ebook preferences from pref_ebook with an up arrow in the action bar, and requests a
 * multi-pane layout on extra-large screens.
 */
package com.drarivio.ebookconverter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.drarivio.djvutopdfconverter.R;

public class EbookSettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Masks the size bits of screenLayout; only xlarge or larger counts, so a normal phone screen
     * gives a single pane.
     */
    private static boolean isLargeScreen(Context context){
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }


    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        addPreferencesFromResource(R.xml.pref_ebook);
    }


    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

}
