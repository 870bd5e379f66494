/*
 * Robolectric tests that drive MainActivity the way a user does: clicks start picker screens, and
 * the result intents those screens produce are fed back into MainActivity. The results are then
 * checked on the list rows, the ConverterApp getters and shared preferences. Each test gets a
 * fresh activity from start(), built after freeInstall() has cleared the static subscription flag
 * and mounted external storage. The static helpers build rows straight from a list's adapter, so
 * rows can be read and clicked without waiting for layout. picked() skips the FileManager screen
 * and returns a ready "list_files" result instead.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;
import com.drarivio.ebookconverter.imageconverter.ConversionSettings;
import com.drarivio.ebookconverter.imageconverter.jpg;
import com.drarivio.ebookconverter.imageconverter.resize;
import com.drarivio.ebookconverter.utils.ImageSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** One test a main-screen job, each started from MainActivity as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Kept so tests can call pause().resume() and run MainActivity's resume-time work again, such
     * as re-reading settings or showing the feedback dialog.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ConverterApp app;

    /** A free install with mounted storage; the static subscription flag may be left over from another test. */
    static void freeInstall() {
        ReflectionHelpers.setStaticField(ConverterApp.class, "subscribed", false);
        // Tests create their files under getExternalStorageDirectory(), so storage has to report
        // itself mounted before any activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * mkdirs() also returns false when the folder already exists; that result is ignored, so
     * calling this twice with the same name is harmless.
     */
    static File dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Opening with "rw" creates the file, and setLength() gives it the requested size without
     * writing any content; 10 yields a 10-byte file, enough for a listing or size check.
     */
    static File file(File dir, String name, long size) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /**
     * Passing a null convertView makes the adapter build a fresh row each call, so this works
     * before the ListView has laid out any children. Position must be within the adapter's count.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Collects the R.id.filename text of every adapter row, top to bottom; the list must already
     * have an adapter, or getAdapter() returns null and the loop fails.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) row(list, i).findViewById(R.id.filename)).getText().toString());
        return names;
    }

    /**
     * Clicks the first row labelled with this name. The name has to be present, because indexOf
     * gives -1 otherwise.
     */
    static void open(ListView list, String name) {
        row(list, names(list).indexOf(name)).performClick();
    }

    /**
     * The id must refer to a TextView or a subclass such as Button, otherwise the cast fails.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Before
    public void start() {
        // Runs before the activity is built, so MainActivity's create and resume already see a
        // free install and mounted storage.
        freeInstall();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        app = (ConverterApp) main.getApplication();
    }

    private ListView filesList() {
        // The files list is the android.R.id.list view nested inside files_container, not a view
        // found directly on the activity.
        return main.findViewById(R.id.files_container).findViewById(android.R.id.list);
    }

    @Test
    public void addFilesPicksThemInTheFileManager() throws Exception {
        File books = dir(Environment.getExternalStorageDirectory(), "books");
        File a = file(books, "a.djvu", 10), b = file(books, "B.djvu", 10);
        file(books, "clip.mp4", 10);
        dir(books, ".thumbs");

        // The add button starts FileManager for a result with extra "Type" 1; the destination test
        // expects 0 from the destDir button.
        main.findViewById(R.id.fab_add).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("Type", -1));
        FileManager fm = Robolectric.buildActivity(FileManager.class, pick).setup().get();
        ListView list = fm.findViewById(R.id.ListFiles);
        // At the top level FileManager lists a storage entry labelled internal_storage first; row
        // 0 is clicked below to enter that root.
        assertEquals(fm.getString(R.string.internal_storage), names(list).get(0));
        // Draining the main looper lets layout finish, so the real list height and child count can
        // be checked rather than adapter rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the empty banner leaves the list no room", list.getHeight() > 0);
        assertTrue("no rows are shown", list.getChildCount() > 0);
        row(list, 0).performClick();
        open(list, "books");
        // Only ".." and the two .djvu files are expected: clip.mp4 and the hidden .thumbs folder
        // must not appear, and "a" must come before "B".
        assertEquals(List.of("..", "a.djvu", "B.djvu"), names(list));
        // Rows 1 and 2 are the two books (row 0 is ".."); after selecting both, the button label
        // reads "Add (2/5)".
        row(list, 1).performClick();
        row(list, 2).performClick();
        assertEquals("Add (2/5)", text(fm, R.id.button_seldir));
        fm.findViewById(R.id.button_seldir).performClick();

        // The intent FileManager set as its result is passed to MainActivity as if the picker had
        // returned, so the paths take the real route into the app.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(fm).getResultIntent());
        assertEquals(List.of(a.getAbsolutePath(), b.getAbsolutePath()), app.getPickedPaths());
        // getPickedFiles() keeps the same order as getPickedPaths(): index 1 is B.djvu.
        assertEquals(b.getAbsolutePath(), app.getPickedFiles().get(1).getPath());
        assertEquals(List.of("a.djvu", "B.djvu"), names(filesList()));
        assertTrue(main.findViewById(R.id.convert).isEnabled());
    }

    /**
     * Adds files without FileManager by returning a result with a "list_files" ArrayList of
     * absolute paths, the same extra StartApp uses.
     */
    private void picked(File... files) {
        main.findViewById(R.id.fab_add).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getAbsolutePath());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list_files", paths));
    }

    @Test
    public void deleteButtonRemovesTheRowAtOnce() throws Exception {
        File books = dir(Environment.getExternalStorageDirectory(), "books");
        File b = file(books, "b.djvu", 10);
        picked(file(books, "a.djvu", 10), b);

        // The delete button sits inside the row view, so the test clicks it on a row built from
        // the adapter rather than on the ListView.
        row(filesList(), 0).findViewById(R.id.btn_delete).performClick();
        assertEquals(List.of("b.djvu"), names(filesList()));
        assertEquals(List.of(b.getAbsolutePath()), app.getPickedPaths());
        assertTrue(main.findViewById(R.id.convert).isEnabled());
        row(filesList(), 0).findViewById(R.id.btn_delete).performClick();
        // Once the last file is removed, the list is expected to lose its adapter entirely rather
        // than keep an empty one, and Convert is disabled.
        assertNull(filesList().getAdapter());
        assertTrue(app.getPickedFiles().isEmpty());
        assertFalse(main.findViewById(R.id.convert).isEnabled());
    }

    @Test
    public void destinationIsChosenShownAndKeptAfterARestart() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File out = dir(root, "out");
        file(root, "note.djvu", 10);

        main.findViewById(R.id.destDir).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(0, pick.getIntExtra("Type", -1));
        FileManager fm = Robolectric.buildActivity(FileManager.class, pick).setup().get();
        ListView list = fm.findViewById(R.id.ListFiles);
        // In destination mode the select button starts disabled, the storage root shows no ".."
        // entry and files such as note.djvu are hidden; only folders are offered.
        assertFalse(fm.findViewById(R.id.button_seldir).isEnabled());
        assertFalse(names(list).contains(".."));
        assertFalse(names(list).contains("note.djvu"));
        open(list, "out");
        // Pressing select after opening "out" picks the folder that is currently open.
        fm.findViewById(R.id.button_seldir).performClick();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(fm).getResultIntent());

        // The destDir label is the save_to string immediately followed by the absolute folder
        // path.
        String shown = main.getString(R.string.save_to) + out.getAbsolutePath();
        assertEquals(shown, text(main, R.id.destDir));
        // Re-running the application's onCreate() reloads its state before a second MainActivity
        // is built, so the label must come from the saved destination, not from the first
        // activity.
        app.onCreate();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(shown, text(again, R.id.destDir));
    }

    @Test
    public void imageOptionsComeBackAndAreKept() {
        ConversionSettings sent = new ConversionSettings();
        // The options screen is fed the app's current JPG option values, stored in the intent
        // under the "JPG" key just as MainActivity would send them.
        sent.values = app.getImageSettings().getFormatOptions("JPG");
        Intent configure = new Intent(main, jpg.class);
        sent.store(configure, "JPG");
        jpg options = Robolectric.buildActivity(jpg.class, configure).setup().get();
        ((SeekBar) options.findViewById(R.id.barQuality)).setProgress(35);
        options.findViewById(R.id.convert).performClick();
        // MainActivity routes this result by request code, so the pending action is set to CONFIG
        // and CONFIG's ordinal is passed as the request code.
        app.setPendingAction(ConverterApp.PendingAction.CONFIG);
        shadowOf(main).callOnActivityResult(ConverterApp.PendingAction.CONFIG.ordinal(), Activity.RESULT_OK,
                shadowOf(options).getResultIntent());
        assertEquals("60", app.getImageSettings().jpgOptions[1][1]);
        // A fresh ImageSettings built from the app reads the same value, so the change was saved,
        // not only held in memory.
        assertEquals("60", new ImageSettings(app).jpgOptions[1][1]);

        main.findViewById(R.id.configureResize).performClick();
        Intent sizes = shadowOf(main).getNextStartedActivityForResult().intent;
        resize screen = Robolectric.buildActivity(resize.class, sizes).setup().get();
        ((EditText) screen.findViewById(R.id.resizeWidth)).setText("800");
        ((EditText) screen.findViewById(R.id.resizeHeight)).setText("600");
        ((EditText) screen.findViewById(R.id.resizeDPI)).setText("150");
        // This single click on the proportion box is expected to leave keep-proportion off once
        // the result returns.
        screen.findViewById(R.id.checkBox_proportion).performClick();
        screen.findViewById(R.id.convert).performClick();
        shadowOf(main).receiveResult(sizes, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ImageSettings kept = app.getImageSettings();
        assertEquals(List.of("800", "600", "150"), List.of(kept.getResizeWidth(), kept.getResizeHeight(), kept.getResizeDpi()));
        assertFalse(kept.isKeepProportion());
    }

    @Test
    public void ebookSettingsAndCoverReachTheApp() {
        main.findViewById(R.id.settings).performClick();
        EbookSettingsActivity settings = Robolectric.buildActivity(EbookSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Preference rows are clicked by list position: 0 and then 1 in the settings screen's
        // list.
        ListView prefs = settings.getListView();
        prefs.performItemClick(null, 0, 0);
        prefs.performItemClick(null, 1, 1);
        // The app does not see the changed preferences straight away; only after MainActivity
        // resumes are both flags read back as on.
        assertFalse(app.isHeuristics());
        controller.pause().resume();
        assertTrue(app.isHeuristics());
        assertTrue(app.isRemoveFirstImage());

        ((CheckBox) main.findViewById(R.id.en_cover)).performClick();
        Intent cover = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, cover.getAction());
        shadowOf(main).receiveResult(cover, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        assertEquals("content://media/images/7", app.getCoverSource());
    }

    @Test
    public void buyOpensTheProAppsStorePageOnly() {
        View buy = main.findViewById(R.id.buy);
        // On a free install the buy button is visible, and clicking it only opens the store page
        // of the pro package.
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.drarivio.djvutopdfconverterpro", store.getDataString());
        controller.pause().resume();
        // Resuming after the store visit must not switch the install to pro.
        assertFalse(ConverterApp.isPro());
    }

    @Test
    public void feedbackDialogOnResumeAndItsThreeButtons() {
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        SharedPreferences settings = app.getSharedPreferences("settings", 0);
        // Seeds the "settings" preferences that the feedback logic reads; app.onCreate() then
        // reloads them before the two good ratings and markPrompted() are recorded.
        settings.edit().putString("Start", "2").putString("Good", "11").commit();
        app.onCreate();
        app.getRepository().onGoodRating();
        app.getRepository().onGoodRating();
        app.getRepository().markPrompted();
        // The dialog is expected on the next resume, with the feedback string as its message.
        controller.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.feedback), shadowOf(dialog).getMessage().toString());

        shadowOf(app).checkActivities(true); // starting an activity that nothing handles throws
        // With no store app installed, OK must not throw under checkActivities(true), yet still
        // records "feedback" as "1" and starts nothing.
        press(dialog, R.string.ok);
        assertEquals("1", settings.getString("feedback", null));
        assertNull("no store app", shadowOf(app).getNextStartedActivity());
        controller.pause().resume();
        // After OK, resuming again must not show a second dialog: the shown-dialog count stays at
        // one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        install("store", Intent.ACTION_VIEW, "market");
        // Once a market: handler is installed, OK opens the free app's store page; each later
        // press uses a newly built dialog from the repository.
        press(app.getRepository().buildFeedbackDialog(main), R.string.ok);
        assertEquals("market://details?id=com.drarivio.djvutopdfconverter", shadowOf(app).getNextStartedActivity().getDataString());

        settings.edit().remove("feedback").commit();
        // Clearing "feedback" first shows that No also writes "1" on its own, without starting any
        // activity.
        press(app.getRepository().buildFeedbackDialog(main), R.string.no);
        assertEquals("1", settings.getString("feedback", null));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Write-us with no mailto: handler starts nothing; once one is installed it sends
        // ACTION_SENDTO to "mailto:" with the app name as the subject.
        press(app.getRepository().buildFeedbackDialog(main), R.string.write_us);
        assertNull("no mail app", shadowOf(app).getNextStartedActivity());
        install("mail", Intent.ACTION_SENDTO, "mailto");
        press(app.getRepository().buildFeedbackDialog(main), R.string.write_us);
        Intent write = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, write.getAction());
        assertEquals("mailto:", write.getDataString());
        assertEquals(app.getString(R.string.app_name), write.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Installs an app whose activity handles this action on links of this scheme. */
    private void install(String name, String action, String scheme) {
        ComponentName activity = new ComponentName(name, name + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        // Implicit startActivity() only resolves activities whose filter includes
        // CATEGORY_DEFAULT, so without it the fake store or mail app would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** Shows the dialog and presses the button with this label. */
    private void press(AlertDialog dialog, int label) {
        // AlertDialog buttons exist only after the dialog has been created, so an unshown dialog
        // is shown first.
        if (!dialog.isShowing()) dialog.show();
        // Buttons are matched by label, not by role, so the test does not depend on which slot OK,
        // No or Write us occupies; every button with that label is clicked.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
            if (dialog.getButton(which).getText().toString().equals(main.getString(label)))
                dialog.getButton(which).performClick();
        // Draining the looper runs any work the click posted before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appIsVisibleOnlyWhileResumed() {
        // The app reports itself visible only while MainActivity is resumed; pausing clears the
        // flag.
        assertTrue(app.isAppVisible());
        controller.pause();
        assertFalse(app.isAppVisible());
    }

    @Test
    public void addButtonHidesWhileAListScrollsDown() {
        View add = main.findViewById(R.id.fab_add);
        ListView list = filesList();
        // A vertical nested scroll start is accepted; scrolling down 30 hides the add button and
        // scrolling back up 30 shows it again.
        assertTrue(list.startNestedScroll(View.SCROLL_AXIS_VERTICAL));
        list.dispatchNestedScroll(0, 30, 0, 0, null);
        assertEquals(View.GONE, add.getVisibility());
        list.dispatchNestedScroll(0, -30, 0, 0, null);
        assertEquals(View.VISIBLE, add.getVisibility());
        list.stopNestedScroll();
        // A horizontal start is refused, so the later dispatch reaches no handler and the button
        // stays visible.
        assertFalse(list.startNestedScroll(View.SCROLL_AXIS_HORIZONTAL));
        list.dispatchNestedScroll(30, 30, 0, 0, null);
        assertEquals(View.VISIBLE, add.getVisibility());
    }
}
