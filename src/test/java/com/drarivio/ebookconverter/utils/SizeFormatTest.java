/*
 * Pins the three byte-size formatters: FileSizeFormatter rounds to whole units, while the list and
 * result formatters give one decimal and must agree with each other for every size.
 */
package com.drarivio.ebookconverter.utils;

import static org.junit.Assert.assertEquals;

import com.drarivio.ebookconverter.FileListAdapter;
import com.drarivio.ebookconverter.ResultViewActivity;

import org.junit.Test;

import java.util.Locale;

public class SizeFormatTest {

    @Test
    public void fileSizeFormatterRoundsToWholeUnits() {
        // Zero and negative sizes give a bare "0" with no unit.
        assertEquals("0", FileSizeFormatter.formatSize(0));
        assertEquals("0", FileSizeFormatter.formatSize(-5));
        assertEquals("1023 B", FileSizeFormatter.formatSize(1023));
        assertEquals("1 KB", FileSizeFormatter.formatSize(1024));
        // 1536 bytes is 1.5 KB, which shows as 2 KB.
        assertEquals("2 KB", FileSizeFormatter.formatSize(1536));
        assertEquals("1 GB", FileSizeFormatter.formatSize(1L << 30));
        assertEquals("2 TB", FileSizeFormatter.formatSize(2L << 40));
    }

    @Test
    public void listAndResultFormattersSwitchUnitsAtEach1024Step() {
        Locale saved = Locale.getDefault();
        // The US locale fixes the decimal point as "."; the finally block restores the previous
        // default so other tests are unaffected.
        Locale.setDefault(Locale.US);
        try {
            long[] sizes = {1023, 1024, 1536, 1048575, 1048576, 5242880, 1073741823, 1073741824};
            String[] expected = {"1023 B", "1.0 KB", "1.5 KB", "1024.0 KB", "1.0 MB", "5.0 MB", "1024.0 MB", "1.0 GB"};
            for (int i = 0; i < sizes.length; i++) {
                assertEquals(expected[i], FileListAdapter.formatSize(sizes[i]));
                assertEquals(expected[i], ResultViewActivity.formatFileSize(sizes[i]));
            }
        } finally {
            Locale.setDefault(saved);
        }
    }
}
