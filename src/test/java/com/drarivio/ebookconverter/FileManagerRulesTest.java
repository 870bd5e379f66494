/*
 * Drives the FileManager picker as a free install, in the mode that MainActivity uses to add
 * files, on Robolectric's external storage root, using row and folder helpers from
 * MainScreenJobsTest. It checks the free limits of five files and a maximum file size, that
 * checked files stay checked across folder changes, and how back and ".." move between folders.
 * The chosen paths are read from the result that button_seldir sets.
 */
package com.drarivio.ebookconverter;

import static com.drarivio.ebookconverter.MainScreenJobsTest.dir;
import static com.drarivio.ebookconverter.MainScreenJobsTest.file;
import static com.drarivio.ebookconverter.MainScreenJobsTest.names;
import static com.drarivio.ebookconverter.MainScreenJobsTest.open;
import static com.drarivio.ebookconverter.MainScreenJobsTest.row;
import static com.drarivio.ebookconverter.MainScreenJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.drarivio.djvutopdfconverter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The file picker's free limits and how its selection follows the user between folders. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerRulesTest {
    private final File root = Environment.getExternalStorageDirectory();
    private FileManager fm;
    private ListView list;

    @Before
    public void openPicker() {
        // Free mode is set before the picker is built, so its limits apply from the first screen.
        MainScreenJobsTest.freeInstall();
        // An empty "list_files" starts the picker with nothing selected.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), FileManager.class)
                .putExtra("Type", 1).putStringArrayListExtra("list_files", new ArrayList<>());
        fm = Robolectric.buildActivity(FileManager.class, pick).setup().get();
        list = fm.findViewById(R.id.ListFiles);
    }

    private CheckBox box(int position) {
        return row(list, position).findViewById(R.id.check);
    }

    /** The folder the picker acts on, as it saves it for a restart. */
    private String shownFolder() {
        Bundle state = new Bundle();
        // The folder is read from the saved instance state under "currentDirectory".
        fm.onSaveInstanceState(state);
        return state.getString("currentDirectory");
    }

    private List<String> result() {
        fm.findViewById(R.id.button_seldir).performClick();
        return shadowOf(fm).getResultIntent().getStringArrayListExtra("list_files");
    }

    @Test
    public void freeInstallCapsCountAndSize() throws Exception {
        File many = dir(root, "many");
        file(many, "big.djvu", ConverterApp.getFileLimit() * 1024L * 1024L + 1);
        for (int i = 1; i <= 6; i++) file(many, "f" + i + ".djvu", 10);
        // Row 0 of the first screen is internal storage, which opens the root. Inside a folder,
        // row 0 is "..", so files start at row 1, and big.djvu lists first.
        row(list, 0).performClick();
        open(list, "many");
        assertEquals("big.djvu", names(list).get(1));

        // The oversize file's box is disabled, and clicking its row does not check it.
        assertFalse(box(1).isEnabled());
        row(list, 1).performClick();
        assertFalse(box(1).isChecked());
        for (int i = 2; i <= 6; i++) row(list, i).performClick();
        // Rows 2 to 6, f1 to f5, fill the free limit of five, so f6 at row 7 is refused with a
        // toast.
        assertEquals("Add (5/5)", text(fm, R.id.button_seldir));
        row(list, 7).performClick();
        assertEquals(fm.getString(R.string.maximum_select_file), ShadowToast.getTextOfLatestToast());
        assertFalse(box(7).isChecked());

        // Unchecking f1 through its box lowers the count to 4/5, which leaves room for f6.
        box(2).performClick();
        assertEquals("Add (4/5)", text(fm, R.id.button_seldir));
        row(list, 7).performClick();
        assertTrue(box(7).isChecked());
        // Select all over the limit only shows a toast, so the result is still f2 to f6.
        shadowOf(fm).clickMenuItem(R.id.action_select_all);
        assertEquals(fm.getString(R.string.limit_select_all), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("f2", "f3", "f4", "f5", "f6"), stems(result()));

        // The oversize row's view is reused as the convertView for a small file, whose box must
        // come back enabled.
        View reused = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        assertTrue("a recycled oversize row leaves a small file's box disabled", reused.findViewById(R.id.check).isEnabled());
    }

    private static List<String> stems(List<String> paths) {
        List<String> stems = new ArrayList<>();
        for (String p : paths) stems.add(new File(p).getName().replace(".djvu", ""));
        return stems;
    }

    @Test
    public void selectionFollowsTheUserAcrossFolders() throws Exception {
        // In the folder steps, a1 is checked in A, b1 in B, and a1 is still checked on return to A
        // before it is unchecked, which leaves 1/5. Opening top.djvu selects it, as the final
        // result shows, and the result keeps b1 and top.djvu in that order.
        File a = dir(root, "A"), b = dir(root, "B");
        file(a, "a1.djvu", 10);
        File b1 = file(b, "b1.djvu", 10), top = file(root, "top.djvu", 10);
        row(list, 0).performClick();
        open(list, "A");
        row(list, 1).performClick();
        row(list, 0).performClick();
        open(list, "B");
        row(list, 1).performClick();
        row(list, 0).performClick();
        open(list, "A");
        assertTrue(box(1).isChecked());
        row(list, 1).performClick();
        assertEquals("Add (1/5)", text(fm, R.id.button_seldir));
        row(list, 0).performClick();
        open(list, "top.djvu");
        row(list, 0).performClick();
        assertEquals(fm.getString(R.string.internal_storage), names(list).get(0));
        assertEquals(List.of(b1.getAbsolutePath(), top.getAbsolutePath()), result());
    }

    @Test
    public void backReturnsToTheFolderTheUserCameFrom() {
        dir(root, "A");
        dir(root, "B");
        row(list, 0).performClick();
        open(list, "A");
        // Back from A returns to the root, and back from B also lands in the root. ".." pressed in
        // A goes to its parent, the root. Back from the root shows the storage list, and one more
        // back finishes the picker.
        fm.onBackPressed();
        assertEquals(root.getPath(), shownFolder());
        open(list, "B");
        fm.onBackPressed();
        assertTrue("back after back lands in " + names(list), names(list).containsAll(List.of("A", "B")));
        open(list, "A");
        row(list, 0).performClick();
        assertEquals("\"..\" leaves the folder it was pressed in", root.getPath(), shownFolder());
        fm.onBackPressed();
        assertEquals(fm.getString(R.string.internal_storage), names(list).get(0));
        fm.onBackPressed();
        assertTrue(fm.isFinishing());
    }
}
