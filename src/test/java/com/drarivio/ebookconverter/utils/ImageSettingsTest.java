/*
 * Checks, under Robolectric, that ImageSettings keeps resize settings across instances built on
 * the same context while an option-table change made without saving is lost, and that
 * getResizeParams returns width, height, dpi and keep-proportion pairs in that order.
 */
package com.drarivio.ebookconverter.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Resize settings persistence and the order the converter reads them in. */
@RunWith(RobolectricTestRunner.class)
public class ImageSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets all four resize values through the setters, with keep-proportion off, and returns the
     * same instance for chaining.
     */
    private static ImageSettings resized(ImageSettings settings, String width, String height, String dpi) {
        settings.setResizeWidth(width);
        settings.setResizeHeight(height);
        settings.setResizeDpi(dpi);
        settings.setKeepProportion(false);
        return settings;
    }

    @Test
    public void resizeAndUnsavedOptionsOnANewInstance() {
        ImageSettings settings = resized(new ImageSettings(context), "800", "600", "150");
        settings.gifOptions[0][1] = "16";

        // A fresh instance on the same context reads back the resize values written above, but its
        // gifOptions falls back to the default of 255.
        ImageSettings again = new ImageSettings(context);
        assertEquals(List.of("800", "600", "150"), List.of(again.getResizeWidth(), again.getResizeHeight(), again.getResizeDpi()));
        assertFalse(again.isKeepProportion());
        assertEquals("only saveFormatOptions keeps options", "255", again.gifOptions[0][1]);
    }

    @Test
    public void resizeParamsComeAsWidthHeightDpiProportion() {
        ImageSettings settings = resized(new ImageSettings(context), "800", "600", "");
        assertArrayEquals(new String[][]{{"width", "800"}, {"height", "600"}, {"dpi", "0"}, {"keep_prop", "off"}},
                settings.getResizeParams());
    }
}
