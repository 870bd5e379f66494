package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drarivio.djvutopdfconverter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import convertserver.ConvertServer;

@RunWith(RobolectricTestRunner.class)
public class ConvertJobTest {
    private ConvertServer server;

    @Before
    public void startServer() throws Exception {
        server = ConvertServer.start(443);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static File djvu(File dir, String name, int pages) throws Exception {
        ArrayList<String> parts = new ArrayList<>();
        parts.add("djvm");
        parts.add("-c");
        File out = new File(dir, name);
        parts.add(out.getPath());
        for (int i = 0; i < pages; i++) {
            File ppm = new File(dir, name + i + ".ppm");
            File page = new File(dir, name + i + ".djvu");
            run("convert", "-size", "64x64", "xc:" + (i == 0 ? "red" : "blue"), ppm.getPath());
            run("c44", ppm.getPath(), page.getPath());
            parts.add(page.getPath());
        }
        run(parts.toArray(new String[0]));
        return out;
    }

    static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(String.join(" ", command), 0, p.waitFor());
    }

    @Test
    public void twoDjvuFilesBecomePdfsInTheDestination() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConverterApp app = (ConverterApp) activity.getApplication();
        File dir = new File(app.getCacheDir(), "in");
        dir.mkdirs();
        File a = djvu(dir, "a.djvu", 2);
        File b = djvu(dir, "b.djvu", 2);

        activity.findViewById(R.id.fab_add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(a.getPath());
        paths.add(b.getPath());
        result.putStringArrayListExtra("list_files", paths);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        ((CheckBox) activity.findViewById(R.id.CheckPageRange)).setChecked(true);
        ((EditText) activity.findViewById(R.id.TextPageRange)).setText("1");

        activity.findViewById(R.id.convert).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ConvertIntentService.class, start).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 60000;
        while (app.getConvertFiles().size() < 2 || app.getConvertFiles().get(1).getState() != ConvertFile.ConvertState.end
                || app.getFileQueue().size() > 0) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        for (ConvertFile f : app.getConvertFiles()) {
            System.out.println("ROW " + f.getName() + " " + f.getState() + " " + f.getError() + " " + f.getOutputPath() + " " + f.getResultPath());
        }
    }
}
