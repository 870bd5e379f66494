/*
 * Builds the main screen, registers its four fragments and the shared preferences with the
 * ConverterApp object, and routes button clicks either to other screens or to
 * ConvertIntentService. Each method that opens a screen for a result first stores a PendingAction
 * on the app. onActivityResult switches on that stored action, not on the request code, and then
 * resets it. The returned extras go into the app's state: the picked paths and ConvertFile list
 * (kept in the same order), the save folder, the per-format option tables, the resize values or
 * the cover source. Other screens reach this state only through the app's getters.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.CheckBox;

import com.drarivio.djvutopdfconverter.R;
import com.drarivio.ebookconverter.imageconverter.ConversionSettings;
import com.drarivio.ebookconverter.imageconverter.bmp;
import com.drarivio.ebookconverter.imageconverter.dds;
import com.drarivio.ebookconverter.imageconverter.gif;
import com.drarivio.ebookconverter.imageconverter.ico;
import com.drarivio.ebookconverter.imageconverter.jpg;
import com.drarivio.ebookconverter.imageconverter.pdf;
import com.drarivio.ebookconverter.imageconverter.png;
import com.drarivio.ebookconverter.imageconverter.resize;
import com.drarivio.ebookconverter.utils.FAB_Hide_on_Scroll;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the Files list, the convert panel and the results list, with the add button. Each
 * screen it opens reports back through onActivityResult, switched on the app's pending action.
 */
public class MainActivity extends Activity {

    private ConverterApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before anything in this screen builds a ConvertFile, which happens only later in
        // onActivityResult.
        ConvertFile.context = getApplicationContext();
        app = (ConverterApp) getApplication();
        // loadPreferenceFlags runs after setPrefs, so the app already holds the default
        // SharedPreferences when the flags are read.
        app.setPrefs(PreferenceManager.getDefaultSharedPreferences(this));
        app.loadPreferenceFlags();
        app.initAds();

        FilesFragment filesFragment = new FilesFragment();
        ConvertFragment convertFragment = new ConvertFragment();
        ResultFragment resultFragment = new ResultFragment();
        WebFragment webFragment = new WebFragment();
        // The fragments are registered on the app before they are attached, so handlers such as
        // removeFile and onActivityResult can reach them through the app's getters.
        app.setFilesFragment(filesFragment);
        app.setConvertFragment(convertFragment);
        app.setResultFragment(resultFragment);
        app.setWebFragment(webFragment);
        // commitNow runs the transaction synchronously, so all four fragments are attached before
        // onCreate returns.
        getFragmentManager().beginTransaction()
                .add(R.id.files_container, filesFragment)
                .add(R.id.convert_container, convertFragment)
                .add(R.id.result_container, resultFragment)
                .add(R.id.web_container, webFragment)
                .commitNow();

        // The cast requires fab_add to be a direct child of a CoordinatorLayout; otherwise
        // getLayoutParams is not a CoordinatorLayout.LayoutParams and the cast throws.
        View addButton = findViewById(R.id.fab_add);
        ((CoordinatorLayout.LayoutParams) addButton.getLayoutParams()).setBehavior(new FAB_Hide_on_Scroll(this, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setAppVisible(true);
        // The flags are reloaded on every resume, so changes made on the settings screen take
        // effect when the user comes back.
        app.loadPreferenceFlags();
        if (app.getRepository().shouldShowFeedback())
            app.getRepository().buildFeedbackDialog(this).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the app is marked not visible; other code reads this through the app.
        app.setAppVisible(false);
    }

    /**
     * The picker receives the current selection in "list_files", so its answer can replace the
     * whole list. The request code is only the action's ordinal, and the result is handled
     * according to the stored pending action.
     */
    private void openFileManager(ConverterApp.PendingAction action, int type) {
        app.setPendingAction(action);
        Intent intent = new Intent(this, FileManager.class);
        intent.putExtra("Type", type);
        intent.putStringArrayListExtra("list_files", new ArrayList<>(app.getPickedPaths()));
        startActivityForResult(intent, action.ordinal());
    }

    public void addFiles(View view) {
        openFileManager(ConverterApp.PendingAction.ADD_FILES, 1);
    }

    public void selectDestination(View view) {
        openFileManager(ConverterApp.PendingAction.SELECT_DEST_DIR, 0);
    }

    public void removeFile(View view) {
        // The clicked view's tag must be the row's ConvertFile. Convert stays enabled only while
        // at least one picked file remains.
        ConvertIntentService.removeFile(app, ((ConvertFile) view.getTag()).getPath());
        app.getConvertFragment().setConvertEnabled(app.getPickedFiles().size() > 0);
    }

    public void convert(View view) {
        // The service receives a copy of the paths, so later changes to the app's list do not
        // reach the running job.
        ConvertIntentService.startConvert(app, new ArrayList<>(app.getPickedPaths()), app.getOutputFormat());
    }

    public void configureImage(View view) {
        String format = app.getOutputFormat();
        Class<?> screen;
        // Each output format opens its own option screen, for example "PNG" opens png. Any other
        // format returns before a pending action is set, so no screen opens.
        switch (format) {
            case "JPG": screen = jpg.class; break;
            case "PNG": screen = png.class; break;
            case "BMP": screen = bmp.class; break;
            case "GIF": screen = gif.class; break;
            case "DDS": screen = dds.class; break;
            case "ICO": screen = ico.class; break;
            case "PDF": screen = pdf.class; break;
            default: return;
        }
        ConversionSettings settings = new ConversionSettings();
        settings.values = app.getImageSettings().getFormatOptions(format);
        Intent intent = new Intent(this, screen);
        // The intent carries the format name and the app's current option table. The edited table
        // comes back under CONFIG.
        settings.store(intent, format);
        app.setPendingAction(ConverterApp.PendingAction.CONFIG);
        startActivityForResult(intent, ConverterApp.PendingAction.CONFIG.ordinal());
    }

    public void configureResize(View view) {
        Intent intent = new Intent(this, resize.class);
        intent.putExtra("Width", app.getImageSettings().getResizeWidth());
        // The key "Heigth" must match the one read back under RESIZE.
        intent.putExtra("Heigth", app.getImageSettings().getResizeHeight());
        intent.putExtra("DPI", app.getImageSettings().getResizeDpi());
        intent.putExtra("Proportion", app.getImageSettings().isKeepProportion());
        app.setPendingAction(ConverterApp.PendingAction.RESIZE);
        startActivityForResult(intent, ConverterApp.PendingAction.RESIZE.ordinal());
    }

    public void resizeChecked(View view) {
        app.getImageSettings().setResizeEnabled(((CheckBox) view).isChecked());
        app.setResizeOptionsEnabled(true);
    }

    public void coverChecked(View view) {
        // Only checking the box opens the system image picker. Unchecking does nothing here.
        if (((CheckBox) view).isChecked()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            app.setPendingAction(ConverterApp.PendingAction.ACTION_SYSTEM_PICTURE);
            startActivityForResult(intent, ConverterApp.PendingAction.ACTION_SYSTEM_PICTURE.ordinal());
        }
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, EbookSettingsActivity.class));
    }

    public void buy(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + ConverterApp.getAppId() + "pro")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The action is read and reset before the result is checked, so a cancelled or empty
        // result also clears it.
        ConverterApp.PendingAction action = app.getPendingAction();
        app.setPendingAction(ConverterApp.PendingAction.NO_ACTION);
        if (resultCode != RESULT_OK || data == null)
            return;
        switch (action) {
            case ADD_FILES:
                List<String> paths = data.getStringArrayListExtra("list_files");
                // The picker's list replaces the whole selection. Both lists are cleared and
                // refilled in the same order, so index i of the paths matches index i of the
                // files.
                app.getPickedPaths().clear();
                app.getPickedFiles().clear();
                for (String path : paths) {
                    app.getPickedPaths().add(path);
                    app.getPickedFiles().add(new ConvertFile(path));
                }
                app.getFilesFragment().refreshList();
                app.getConvertFragment().setConvertEnabled(paths.size() > 0);
                break;
            case SELECT_DEST_DIR:
                app.getConvertFragment().setSaveDir(data.getStringExtra("dir"));
                break;
            case CONFIG:
                ConversionSettings settings = new ConversionSettings();
                settings.load(data.getExtras());
                String format = data.getStringExtra("format");
                // The returned values are copied into the app's own table in place, row by row,
                // and only column 1 is copied. For example, a stored row {"quality","80"} paired
                // with a returned {"quality","90"} becomes {"quality","90"}. The returned table
                // needs at least as many rows as the stored one.
                String[][] options = app.getImageSettings().getFormatOptions(format);
                for (int i = 0; i < options.length; i++)
                    options[i][1] = settings.values[i][1];
                app.getImageSettings().saveFormatOptions(format);
                break;
            case RESIZE:
                app.getImageSettings().setResizeWidth(data.getStringExtra("Width"));
                app.getImageSettings().setResizeHeight(data.getStringExtra("Heigth"));
                app.getImageSettings().setResizeDpi(data.getStringExtra("DPI"));
                app.getImageSettings().setKeepProportion(data.getBooleanExtra("Proportion", true));
                break;
            case ACTION_SYSTEM_PICTURE:
                // The cover is kept as the string form of the content URI returned by the image
                // picker.
                app.setCoverSource(data.getData().toString());
                break;
            default:
                break;
        }
    }
}
