package com.drarivio.ebookconverter;

import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;

/**
 * A PreferenceActivity that gives its window's action bar as a support ActionBar.
 */
public class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Null when the window has no action bar; otherwise each call wraps it in a new support
     * ActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
