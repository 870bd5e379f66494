/*
 * Starts MainActivity under Robolectric and checks its first screen: the three fragments the
 * application hands out are all attached, the destination label reads the save-to text followed by
 * the application's destination, both page-range controls are visible and the convert button
 * starts disabled.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenComesUpWithItsThreeParts() {
        // setup() takes the activity through create, start and resume, so the fragments are
        // attached before the checks run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConverterApp app = (ConverterApp) activity.getApplication();

        assertTrue(app.getFilesFragment().isAdded());
        assertTrue(app.getConvertFragment().isAdded());
        assertTrue(app.getResultFragment().isAdded());
        TextView dest = activity.findViewById(R.id.destDir);
        assertEquals(activity.getString(R.string.save_to) + app.getDestination(), dest.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CheckPageRange).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TextPageRange).getVisibility());
        assertFalse(activity.findViewById(R.id.convert).isEnabled());
    }
}
