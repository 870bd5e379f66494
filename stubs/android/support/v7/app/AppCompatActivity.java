// Stand-in for the support library's AppCompatActivity (not served on Maven Central): hands on to the framework Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    /** The support action bar, or null when the window has none. */
    public ActionBar getSupportActionBar() {
        // A new wrapper comes back on every call, while the library returns the same action bar.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
