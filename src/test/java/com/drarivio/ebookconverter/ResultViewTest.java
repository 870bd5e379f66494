/*
 * Robolectric tests of ResultViewActivity as it is reached after a real conversion. Setup uses the
 * static helpers imported from ConvertJobTest to start the conversion server, add one .djvu file
 * to MainActivity and convert it. It then clicks the first result row and builds
 * ResultViewActivity from the intent that click started. The tests check the file details shown
 * and what the open, share, rename and rate buttons do. stop() shuts the server down after each
 * test.
 */
package com.drarivio.ebookconverter;

import static com.drarivio.ebookconverter.ConvertJobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** A converted result opened from its row in ResultViewActivity, and what its buttons do. */
@RunWith(RobolectricTestRunner.class)
public class ResultViewTest {
    /**
     * Kept so the rename test can pause and resume MainActivity and see its result rows refreshed.
     */
    private ActivityController<MainActivity> main;
    private ConverterApp app;
    private File pdf;
    private ResultViewActivity view;

    @Before
    public void convertAndOpenTheRow() throws Exception {
        serve();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        app = (ConverterApp) main.get().getApplication();
        pick(main.get(), djvu(in(app), "viewed.djvu", 1));
        convert(main.get());
        // The result is expected in the app's destination folder under the source name with the
        // .pdf extension.
        pdf = new File(app.getDestination(), "viewed.pdf");
        ListView list = results(app);
        // Clicks position 0 using a freshly built row, then expects that click to have started
        // ResultViewActivity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ResultViewActivity.class.getName(), open.getComponent().getClassName());
        view = Robolectric.buildActivity(ResultViewActivity.class, open).setup().get();
    }

    @After
    public void stop() {
        stopServing();
    }

    @Test
    public void showsTheFileAndOpensOrSharesIt() {
        // Both labels are a string resource prefix followed by a value: the full file path, then
        // the size formatted by formatFileSize.
        assertEquals(view.getString(R.string.result_filename) + pdf.getPath(),
                ((TextView) view.findViewById(R.id.textViewFN)).getText().toString());
        assertEquals(view.getString(R.string.result_filesize) + ResultViewActivity.formatFileSize(pdf.length()),
                ((TextView) view.findViewById(R.id.textViewFileInfo)).getText().toString());

        view.findViewById(R.id.buttonOpen).performClick();
        // When nothing resolves the viewer intent, a no_open_file toast is shown instead of
        // starting an activity.
        assertEquals(view.getString(R.string.no_open_file), ShadowToast.getTextOfLatestToast());
        // The file is exposed through the app's provider authority, with the file path appended to
        // it.
        Uri content = Uri.parse("content://com.drarivio.djvutopdfconverter.provider" + pdf.getPath());
        Intent viewer = new Intent(Intent.ACTION_VIEW).setDataAndType(content, "application/pdf");
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "org.example.reader";
        reader.activityInfo.name = "org.example.reader.View";
        // Registers a reader only for this exact intent, data plus the application/pdf type, so
        // the second click must build a matching intent to find it.
        shadowOf(view.getPackageManager()).addResolveInfoForIntent(viewer, reader);
        view.findViewById(R.id.buttonOpen).performClick();
        Intent started = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(content, started.getData());
        assertEquals("application/pdf", started.getType());
        // The read-permission flag lets the receiving app open the content URI.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        view.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share is wrapped in a chooser; the inner ACTION_SEND carries the same content URI as its
        // stream, also with read permission granted.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("shared as the provider's content URI", content, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void renameMovesTheFileAndTheResultRowFollows() {
        view.findViewById(R.id.buttonRename).performClick();
        // Draining the looper makes sure the rename dialog is showing before its edit field is
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_filename)).setText("renamed.pdf");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before checking the file system.
        shadowOf(Looper.getMainLooper()).idle();

        File renamed = new File(pdf.getParent(), "renamed.pdf");
        assertTrue(renamed.exists());
        assertFalse(pdf.exists());
        // The task's output path must point at the new name, not only the file on disk.
        assertEquals(renamed.getPath(), app.getTasks().get(0).getOutputPath());
        // Resuming MainActivity refreshes its rows, which must then show the result_r prefix
        // followed by the renamed path.
        main.pause().resume();
        assertEquals(List.of(main.get().getString(R.string.result_r) + renamed.getPath()), rows(app));
    }

    @Test
    public void rateShowsTheFeedbackDialog() {
        // Rate shows the same feedback dialog the main screen uses, with the feedback string as
        // its message.
        view.findViewById(R.id.buttonRate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(view.getString(R.string.feedback), shadowOf(dialog).getMessage().toString());
    }
}
