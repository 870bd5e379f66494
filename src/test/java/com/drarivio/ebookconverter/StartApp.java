/*
 * Runs the app under Robolectric as a command rather than as a check: nothing is asserted, and the
 * output goes to stdout and a PNG file. The qualifiers fix the window at 420 by 900 dp, and native
 * graphics mode makes draw() produce real pixels. When files are given, a local ConvertServer on
 * port 443 serves the conversion and is stopped in a finally block. The service that MainActivity
 * starts is created and run by hand, and the method waits until every task has finished. busy()
 * decides when to stop waiting, and printTexts() walks the visible view tree.
 */
package com.drarivio.ebookconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import convertserver.ConvertServer;

/**
 * The start command (see README): MainActivity under Robolectric. With -Dfiles=a,b it adds those
 * files as the Files picker returns them, presses Convert and waits for the service; then it prints
 * the window's visible texts and saves the window as a PNG (-Dpng, default target/main-window.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w420dp-h900dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConverterApp app = (ConverterApp) activity.getApplication();
        // The default is an empty string, so with no -Dfiles the method only renders and saves the
        // window.
        String files = System.getProperty("files", "");
        if (!files.isEmpty()) {
            ConvertServer server = ConvertServer.start(443);
            try {
                activity.findViewById(R.id.fab_add).performClick();
                Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
                // Paths are passed exactly as given on the command line, split on commas, in the
                // same "list_files" extra the picker returns.
                ArrayList<String> paths = new ArrayList<>(Arrays.asList(files.split(",")));
                shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list_files", paths));
                activity.findViewById(R.id.convert).performClick();
                // Robolectric records started services but does not run them, so the recorded
                // intent is used to create ConvertIntentService and call startCommand with flags 0
                // and start id 1.
                Intent service = shadowOf(app).getNextStartedService();
                Robolectric.buildService(ConvertIntentService.class, service).create().startCommand(0, 1);
                // Polls every 200 ms until there is one task per given path and busy() finds none
                // still running.
                while (app.getTasks().size() < paths.size() || busy(app)) {
                    Thread.sleep(200);
                }
                for (ConvertFile file : app.getTasks()) {
                    // String.valueOf turns a missing output path into the name "null", which
                    // normally prints "(none)".
                    File out = new File(String.valueOf(file.getOutputPath()));
                    System.out.println(file.getName() + " -> " + out + (out.isFile() ? " (" + out.length() + " bytes)" : " (none)"));
                }
            } finally {
                server.stop();
            }
        }
        // Runs pending posts and layout so the window shows the final state before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // Re-measures and lays out the decor view at exactly its current size, so it draws at full
        // size.
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        printTexts(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/main-window.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved as " + png.getAbsolutePath());
    }

    private static boolean busy(ConverterApp app) {
        for (ConvertFile file : app.getTasks()) {
            // Tasks in end, file_oversize or file_not_read count as finished; any other state
            // keeps the caller waiting.
            if (file.getState() != ConvertFile.ConvertState.end && file.getState() != ConvertFile.ConvertState.file_oversize
                    && file.getState() != ConvertFile.ConvertState.file_not_read) return true;
        }
        return false;
    }

    private static void printTexts(View view) {
        // isShown() is false if this view or any ancestor is hidden, so hidden subtrees are
        // skipped entirely.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("| " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so texts print roughly in the order they sit in the
            // layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
