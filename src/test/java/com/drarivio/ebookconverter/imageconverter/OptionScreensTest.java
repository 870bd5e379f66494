/*
 * Checks, under Robolectric, how each image-format option screen shows the value it was started
 * with and which value it returns after a control moves. Each test opens a screen with one value
 * changed from the defaults, moves a spinner, seek bar or radio button, presses the screen's
 * convert button and reads the returned option table, whose rows keep their value in column 1.
 */
package com.drarivio.ebookconverter.imageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.drarivio.djvutopdfconverter.R;
import com.drarivio.ebookconverter.utils.ImageSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How each option screen maps its controls to the values the converter receives. */
@RunWith(RobolectricTestRunner.class)
public class OptionScreensTest {
    /**
     * Supplies each format's default option table, built against the Robolectric application.
     */
    private final ImageSettings defaults = new ImageSettings(RuntimeEnvironment.getApplication());

    /** Opens a screen as MainActivity.configureImage does, with one value changed from the defaults. */
    private <T extends Activity> T open(Class<T> screen, String format, int row, String value) {
        ConversionSettings settings = new ConversionSettings();
        settings.values = defaults.getFormatOptions(format);
        settings.values[row][1] = value;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        settings.store(intent, format);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Presses the given button and reads the whole option table the screen set as its result,
     * under the "values" extra.
     */
    private static String[][] save(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return (String[][]) shadowOf(screen).getResultIntent().getSerializableExtra("values");
    }

    /**
     * Asserts where the spinner starts before moving it, so one call checks both directions of the
     * mapping.
     */
    private static Spinner spinner(Activity screen, int id, int expected, int choose) {
        Spinner spinner = screen.findViewById(id);
        assertEquals(expected, spinner.getSelectedItemPosition());
        spinner.setSelection(choose);
        return spinner;
    }

    @Test
    public void quantizerPositionIsEightMinusValue() {
        // Each entry is screen class, format and quantizer row; GIF keeps that option in row 1,
        // the others in row 2.
        Object[][] screens = {{bmp.class, "BMP", 2}, {png.class, "PNG", 2}, {gif.class, "GIF", 1}};
        for (Object[] s : screens) {
            int row = (Integer) s[2];
            Activity screen = open((Class<? extends Activity>) s[0], (String) s[1], row, "6");
            // Value "6" must show as position 2 (8 minus 6), and position 7 must save "1" (8 minus
            // 7).
            spinner(screen, R.id.spinner_quant, 2, 7);
            assertEquals((String) s[1], "1", save(screen, R.id.convert)[row][1]);
        }
    }

    @Test
    public void gifColoursAndJpgQualityBarsAreOffset() {
        gif colours = open(gif.class, "GIF", 0, "100");
        SeekBar bar = colours.findViewById(R.id.barColor);
        // The colour bar is offset by 2: value 100 shows as progress 98, and the bar's maximum
        // saves as 255.
        assertEquals(98, bar.getProgress());
        bar.setProgress(bar.getMax());
        assertEquals("255", save(colours, R.id.convert)[0][1]);

        jpg quality = open(jpg.class, "JPG", 1, "85");
        bar = quality.findViewById(R.id.barQuality);
        // The quality bar is offset by 25: 85 shows as 60, and progress 0 saves as 25.
        assertEquals(60, bar.getProgress());
        bar.setProgress(0);
        assertEquals("25", save(quality, R.id.convert)[1][1]);
    }

    @Test
    public void choicesSaveTheirValueTokensNotLabels() {
        bmp bmpScreen = open(bmp.class, "BMP", 0, "1i");
        // What is saved is the token behind the chosen position, so the asserts below compare
        // tokens such as "top_bottom", not the labels shown.
        spinner(bmpScreen, R.id.spinner_bpp, 8, 0);
        spinner(bmpScreen, R.id.spinner_rows, 0, 1);
        String[][] saved = save(bmpScreen, R.id.convert);
        assertEquals("320", saved[0][1]);
        assertEquals("top_bottom", saved[1][1]);

        png pngScreen = open(png.class, "PNG", 0, "32");
        spinner(pngScreen, R.id.spinner_bpp, 2, 4);
        spinner(pngScreen, R.id.spinner_compression, 5, 9);
        saved = save(pngScreen, R.id.convert);
        assertEquals("8", saved[0][1]);
        assertEquals("9", saved[1][1]);

        pdf pdfScreen = open(pdf.class, "PDF", 1, "FLAT");
        spinner(pdfScreen, R.id.spinner_compression, 1, 2);
        spinner(pdfScreen, R.id.spinner_multipage, 1, 0);
        saved = save(pdfScreen, R.id.convert);
        assertEquals("CCITT_Fax", saved[1][1]);
        assertEquals("separate_pages", saved[2][1]);
    }

    @Test
    public void icoDepthComesFromTheCheckedRadioText() {
        ico screen = open(ico.class, "ICO", 0, "8");
        assertTrue(((RadioButton) screen.findViewById(R.id.colorICO8)).isChecked());
        // The ICO screen saves from its own button, convertICO; picking the 256 size radio sets
        // row 6 to "1".
        screen.findViewById(R.id.colorICO32).performClick();
        screen.findViewById(R.id.sizeICO256).performClick();
        String[][] saved = save(screen, R.id.convertICO);
        assertEquals("32", saved[0][1]);
        assertEquals("1", saved[6][1]);

        screen = open(ico.class, "ICO", 0, "32");
        screen.findViewById(R.id.colorICO8).performClick();
        assertEquals("8", save(screen, R.id.convertICO)[0][1]);
    }
}
