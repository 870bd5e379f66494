/*
 * End-to-end tests of converting files. Each test builds MainActivity with Robolectric and makes
 * real input files with the convert, c44 and djvm tools. It picks the files by faking the picker's
 * result, presses Convert, and runs the started ConvertIntentService until it stops itself. It
 * then checks the result rows, the output PDFs, notifications, the database records and the stored
 * counters. Most tests start a local ConvertServer on port 443, which is stopped after each test.
 * The offline test never starts it.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import convertserver.ConvertServer;

/** The Convert jobs, each through MainActivity and the real service. */
@RunWith(RobolectricTestRunner.class)
public class ConvertJobTest {
    /**
     * Shared by serve and stopServing; null while no server runs.
     */
    static ConvertServer server;

    @After
    public void stop() {
        // This runs after every test, including a failed one, so the port is free for the next
        // test.
        stopServing();
    }

    // ---- shared helpers ----

    static void serve() throws Exception {
        server = ConvertServer.start(443);
    }

    static void stopServing() {
        if (server != null) server.stop();
        server = null;
    }

    /**
     * Each page is a 64x64 solid image, red for page 0 and blue for the rest, encoded with c44.
     * djvm -c then bundles all pages into dir/name. For example, pages=2 makes name0.djvu and
     * name1.djvu and a two-page bundle. The intermediate .ppm and page files stay in dir.
     */
    static File djvu(File dir, String name, int pages) throws Exception {
        dir.mkdirs();
        List<String> cmd = new ArrayList<>(List.of("djvm", "-c", new File(dir, name).getPath()));
        for (int i = 0; i < pages; i++) {
            File ppm = new File(dir, name + i + ".ppm"), page = new File(dir, name + i + ".djvu");
            run("convert", "-size", "64x64", "xc:" + (i == 0 ? "red" : "blue"), ppm.getPath());
            run("c44", ppm.getPath(), page.getPath());
            cmd.add(page.getPath());
        }
        run(cmd.toArray(new String[0]));
        return new File(dir, name);
    }

    static void run(String... command) throws Exception {
        // stderr is merged into stdout and fully read, so the tool cannot block on a full pipe. A
        // nonzero exit fails with the command line as the message.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(String.join(" ", command), 0, p.waitFor());
    }

    static File in(Context app) {
        File dir = new File(app.getCacheDir(), "in");
        dir.mkdirs();
        return dir;
    }

    /** Clicks a view of MainActivity that opens a screen for a result, and returns that result. */
    static void choose(Activity main, int view, Intent result) {
        main.findViewById(view).performClick();
        // The result goes back with RESULT_OK. MainActivity reads it according to the action that
        // the clicked view's handler stored.
        Intent screen = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(screen, Activity.RESULT_OK, result);
    }

    static void pick(Activity main, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        choose(main, R.id.fab_add, new Intent().putStringArrayListExtra("list_files", paths));
    }

    /** Presses Convert and runs the started service to its end. */
    static void convert(Activity main) throws Exception {
        main.findViewById(R.id.convert).performClick();
        finish(startService((ConverterApp) main.getApplication()));
    }

    static ConvertIntentService startService(ConverterApp app) {
        Intent start = shadowOf(app).getNextStartedService();
        // The service is built from the exact intent MainActivity started and given one start
        // command with startId 1.
        return Robolectric.buildService(ConvertIntentService.class, start).create().startCommand(0, 1).get();
    }

    /** Waits until the service has stopped itself, then delivers its broadcasts. */
    static void finish(ConvertIntentService service) throws Exception {
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Results posted to the main looper are delivered only once it is idled, after the service
        // has stopped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is polled every millisecond for up to two minutes, then the test fails
        // with "timed out".
        long deadline = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(1);
        }
    }

    static ListView results(ConverterApp app) {
        return (ListView) app.getResultFragment().getView().findViewById(android.R.id.list);
    }

    static List<String> rows(ConverterApp app) {
        ListView list = results(app);
        List<String> rows = new ArrayList<>();
        // Each row is built through the adapter and its R.id.output text is read. With no adapter
        // set, the list is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.output)).getText().toString());
        return rows;
    }

    /** The stored records of one status whose source is the given file name. */
    static List<Map<?, ?>> records(String status, String source) {
        // Records live under "143", then the app name with dots replaced by underscores, then the
        // status. Only those whose "source" equals the given file name are kept.
        Object all = FirebaseDatabase.getInstance().getReference().child("143")
                .child(ConverterApp.getAppName().replace('.', '_')).child(status).getValue();
        List<Map<?, ?>> found = new ArrayList<>();
        if (all instanceof Map)
            for (Object r : ((Map<?, ?>) all).values())
                if (source.equals(((Map<?, ?>) r).get("source"))) found.add((Map<?, ?>) r);
        return found;
    }

    static int pages(File pdf) throws Exception {
        // Each page object is counted by "/Type /Page" not followed by "s", which leaves out the
        // /Pages tree node. ISO-8859-1 maps every byte to one char, so binary streams cannot break
        // the decoding.
        Matcher m = Pattern.compile("/Type\\s*/Page(?!s)").matcher(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1));
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    // ---- jobs ----

    @Test
    public void twoDjvuFilesBecomeOnePagePdfsAndAreRecorded() throws Exception {
        serve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConverterApp app = (ConverterApp) main.getApplication();
        // Two files of two pages each, with page range "1" set below, so each output PDF must have
        // exactly one page.
        pick(main, djvu(in(app), "first.djvu", 2), djvu(in(app), "second.djvu", 2));
        ((CheckBox) main.findViewById(R.id.CheckPageRange)).setChecked(true);
        ((EditText) main.findViewById(R.id.TextPageRange)).setText("1");
        main.findViewById(R.id.convert).performClick();
        ConvertIntentService service = startService(app);
        finish(service);

        // Finishing the job empties the picked list. Result rows follow the pick order, each as
        // the result_r text plus the full output path.
        assertTrue(app.getPickedFiles().isEmpty());
        String dest = app.getDestination(), result = main.getString(R.string.result_r);
        assertEquals(List.of(result + dest + "/first.pdf", result + dest + "/second.pdf"), rows(app));
        assertEquals(1, pages(new File(dest, "first.pdf")));
        assertEquals(1, pages(new File(dest, "second.pdf")));
        // The screen stayed resumed, so no notification is posted.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        for (String source : List.of("first.djvu", "second.djvu")) {
            List<Map<?, ?>> done = records("success", source);
            assertEquals(1, done.size());
            assertEquals(app.getOutputFormat(), done.get(0).get("output_format"));
        }
        // After two successful files, the "Good" count in the "settings" preferences reads "2".
        assertEquals("2", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("Good", null));

        // a result whose file is gone drops from the list, and a tap opens the row shown there
        assertTrue(new File(dest, "first.pdf").delete());
        // After the refresh, the row of the deleted first.pdf is gone, so position 0 is
        // second.pdf, and tapping it starts a screen with that path in "filename".
        app.getResultFragment().refreshList();
        ListView list = results(app);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(new File(dest, "second.pdf").getPath(), shadowOf(main).getNextStartedActivity().getStringExtra("filename"));

        File photo = new File(in(app), "photo.png");
        run("convert", "-size", "64x48", "xc:green", photo.getPath());
        pick(main, photo);
        main.findViewById(R.id.convert).performClick();
        // The second job is handed to the same service instance as startId 2. The wait ends when
        // the service stops itself with that id.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2); // the same service takes it
        waitFor(() -> shadowOf(service).getStopSelfId() == 2);
        assertEquals("a picture becomes a one-page PDF", 1, pages(new File(dest, "photo.pdf")));
        String[] saved = new File(dest).list();
        java.util.Arrays.sort(saved);
        // The listing holds only photo.pdf and second.pdf, so first.pdf was not made again: the
        // new pick replaced the earlier selection.
        assertEquals("earlier files are converted once", List.of("photo.pdf", "second.pdf"), List.of(saved));
    }

    @Test
    public void serverAnswersAMissingFileAndOversizeShowOnTheirRows() throws Exception {
        // With subscribed false, the size limit from getFileLimit applies to this run.
        ReflectionHelpers.setStaticField(ConverterApp.class, "subscribed", false); // a free install
        serve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConverterApp app = (ConverterApp) main.getApplication();
        File big = new File(in(app), "big.djvu"), text = new File(in(app), "notes.txt"), broken = new File(in(app), "broken.djvu");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // The file is one byte over the limit in megabytes, so it is rejected as oversize.
            f.setLength(ConverterApp.getFileLimit() * 1024L * 1024L + 1);
        }
        Files.writeString(text.toPath(), "plain text");
        byte[] noise = new byte[4096];
        // The fixed seed makes the noise bytes the same on every run.
        new Random(4).nextBytes(noise);
        Files.write(broken.toPath(), noise);
        File gone = djvu(in(app), "gone.djvu", 1);
        pick(main, big, text, broken, gone);
        main.findViewById(R.id.convert).performClick();
        ConvertIntentService service = startService(app);
        // Once the service has queued all four tasks, gone.djvu is deleted before its upload comes
        // up.
        waitFor(() -> app.getTasks().size() == 4);
        assertTrue(gone.delete()); // queued, then gone before its turn to upload
        finish(service);

        List<String> rows = rows(app);
        // The oversize row only starts with the file_too_big text, while the other three rows must
        // match their messages exactly, in pick order.
        assertTrue(rows.get(0), rows.get(0).startsWith(main.getString(R.string.file_too_big)));
        assertEquals(ConvertFile.ConvertState.file_oversize, app.getTasks().get(0).getState());
        assertEquals(List.of(main.getString(R.string.not_support), main.getString(R.string.filecorrupt),
                main.getString(R.string.file_not_found)), rows.subList(1, 4));
        assertEquals(1, records("not_support", "notes.txt").size());
        assertEquals(1, records("filecorrupt", "broken.djvu").size());
        assertEquals(1, records("not_found", "gone.djvu").size());
    }

    @Test
    public void unreachableServerEndsEveryTaskWithoutRetry() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConverterApp app = (ConverterApp) main.getApplication();
        pick(main, djvu(in(app), "offline1.djvu", 1), djvu(in(app), "offline2.djvu", 1));
        convert(main);

        // No server was started, so every task ends failed and not retryable, and each row shows
        // the no_internet_conn text.
        for (ConvertFile task : app.getTasks()) {
            assertEquals(ConvertFile.ConvertState.end, task.getState());
            assertFalse(task.isSucceeded());
            assertFalse(task.isRetryable());
        }
        String offline = main.getString(R.string.no_internet_conn);
        assertEquals(List.of(offline, offline), rows(app));
    }

    @Test
    public void aNotificationOnlyWhileTheMainScreenIsPaused() throws Exception {
        serve();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ConverterApp app = (ConverterApp) main.getApplication();
        pick(main, djvu(in(app), "later.djvu", 1));
        // Pausing marks the app not visible before the job runs, so the service posts notification
        // 1. Its text reads success 1 of 1 files, and its content intent opens MainActivity.
        controller.pause();
        convert(main);

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(main.getString(R.string.notifi_success) + 1 + main.getString(R.string.notifi_of) + 1
                + main.getString(R.string.notofi_files), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aFailedDownloadIsFetchedAgainFromTheRow() throws Exception {
        serve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConverterApp app = (ConverterApp) main.getApplication();
        File blocker = new File(in(app), "not-a-folder");
        Files.writeString(blocker.toPath(), "x");
        // The chosen destination is a regular file, not a folder, so saving the converted PDF
        // there fails. The task then counts as succeeded but with a download requested, and its
        // row shows file_not_download.
        choose(main, R.id.destDir, new Intent().putExtra("dir", blocker.getPath()));
        pick(main, djvu(in(app), "fetch.djvu", 1));
        convert(main);
        ConvertFile task = app.getTasks().get(0);
        assertTrue(task.isSucceeded() && task.isDownloadRequested());
        assertEquals(List.of(main.getString(R.string.file_not_download)), rows(app));

        ListView list = results(app);
        // Tapping that row queues one DownloadManager request for fetch.pdf in the app's download
        // folder and starts the service with the external download action.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        File target = new File(app.getDownloadDir(), "fetch.pdf");
        assertEquals("file://" + target.getPath(), shadowOf(shadowOf(dm).getRequest(0)).getDestination().toString());
        assertEquals(".action.EXTERNAL_DOWNLOAD", shadowOf(app).peekNextStartedService().getAction());
        ConvertIntentService service = startService(app);
        // After 1.5 seconds the service is still running, because it waits for the target file to
        // appear.
        Thread.sleep(1500);
        assertFalse(shadowOf(service).isStoppedBySelf()); // waits for the file
        // what the DownloadManager would do: fetch the queued address into the destination
        okhttp3.Response got = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString()).build()).execute();
        // The body is written before the status is asserted, so the service can end even if the
        // fetch failed.
        Files.write(target.toPath(), got.body().bytes()); // written either way, so the service ends
        assertEquals(200, got.code());
        finish(service);
        // Once the file arrives, both download flags are cleared and the row shows the result text
        // with the downloaded path.
        assertFalse(task.isDownloading() || task.isDownloadRequested());
        assertEquals(List.of(main.getString(R.string.result_r) + target.getPath()), rows(app));
    }
}
