/*
 * Checks OnlineConverter's upload and download rules against a local HTTPS server. The server's
 * key is loaded from server.p12 in the folder named by the convert.server.dir system property.
 * Each POST body is recorded as a string so the multipart form fields and the uploaded file name
 * can be read back with regular expressions. The failing prefix lets a test turn chosen paths into
 * 500 replies. Every converter gets out/ as its output folder, "convert.php" as its upload path,
 * and a ConvertIntentService created by Robolectric.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * OnlineConverter's own rules, against a recording server on 127.0.0.1:443 that answers every
 * upload with a result id and serves RESULT for it, or answers 500 on paths starting with failing.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineConverterRulesTest {
    /**
     * 10,000 zero bytes; the tests only compare its length with what was downloaded and saved.
     */
    private static final byte[] RESULT = new byte[10_000];
    /**
     * The server handler runs on its own threads while the test thread reads uploads, so a
     * thread-safe list is used.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private HttpsServer server;
    private File dir;
    /**
     * Written by the test thread and read by server threads. Every request path starts with "/",
     * so "none" matches nothing and every reply is 200.
     */
    private volatile String failing = "none";

    @Before
    public void startRecorder() throws Exception {
        // This password has to match the one protecting server.p12, both for loading the store and
        // for opening its key.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("convert.server.dir"), "server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source select the defaults; the server only needs
        // its own key to present.
        ssl.init(kmf.getKeyManagers(), null, null);
        // A backlog of 0 selects the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The body depends only on the path and the status only on failing, so a failing
            // /upload/ request still sends RESULT, but with status 500.
            byte[] body = path.startsWith("/upload/") ? RESULT : "android7".getBytes(StandardCharsets.UTF_8);
            if (ex.getRequestMethod().equals("POST"))
                uploads.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // Passing the body length sends a fixed Content-Length that matches the bytes written
            // next.
            ex.sendResponseHeaders(path.startsWith(failing) ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rules");
        dir.mkdirs();
    }

    @After
    public void stopRecorder() {
        server.stop(0);
    }

    private OnlineConverter converter() {
        // "convert.php" is the server path uploads are posted to; the failing test refuses it by
        // setting failing to "/convert.php".
        OnlineConverter converter = new OnlineConverter(new File(dir, "out").getPath(), "convert.php");
        converter.setService(Robolectric.buildService(ConvertIntentService.class).create().get());
        return converter;
    }

    private ConvertFile task(String name, String format) throws Exception {
        File source = new File(dir, name);
        // Each source is a fresh 3-byte file; asking for the same name again overwrites it.
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        ConvertFile task = new ConvertFile(source.getPath());
        task.setOutputFormat(format);
        return task;
    }

    private String upload(String name, String format, String[][] options) throws Exception {
        ConvertFile task = task(name, format);
        String saved = converter().uploadFile(task, options);
        // A successful upload must report 100% progress and exactly RESULT.length bytes
        // downloaded.
        assertEquals(100, task.getDownloadProgress());
        assertEquals(RESULT.length, task.getDownloadedBytes());
        return saved;
    }

    /** The values of one form field of the last upload, in order. */
    private List<String> field(String name) {
        // Matches a part header line ending in name="X", skips any further header lines up to the
        // blank line, and captures the value line. For example, name="bpp" CRLF CRLF 32 CRLF gives
        // "32". Repeated fields such as sizes[] are collected in order.
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)\r\n")
                .matcher(uploads.get(uploads.size() - 1));
        List<String> values = new ArrayList<>();
        while (m.find()) values.add(m.group(1));
        return values;
    }

    private String uploadedName() {
        // Reads the filename attribute of the filedata part in the last upload, or null when there
        // is no such part.
        Matcher m = Pattern.compile("name=\"filedata\"; filename=\"([^\"]*)\"").matcher(uploads.get(uploads.size() - 1));
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void resultsAreFullyDownloadedUnderNumberedNames() throws Exception {
        String out = new File(dir, "out").getPath() + File.separator;
        // Each download is saved under a new numbered name instead of overwriting: book.pdf, then
        // book1.pdf, then book2.pdf.
        assertEquals(out + "book.pdf", upload("book.djvu", "PDF", null));
        assertEquals(out + "book1.pdf", upload("book.djvu", "PDF", null));
        assertEquals(out + "book2.pdf", upload("book.djvu", "PDF", null));
        assertEquals(RESULT.length, new File(out + "book2.pdf").length());
    }

    @Test
    public void onlyTheExtensionOfTheSourceNameIsUploaded() throws Exception {
        upload("book.djvu", "PDF", null);
        assertEquals("upload.djvu", uploadedName());
        // Even a source named vu.djvu is sent as "upload.djvu": only the extension of the source
        // name goes to the server.
        upload("vu.djvu", "PDF", null);
        assertEquals("upload.djvu", uploadedName());
    }

    @Test
    public void icoOptionsBecomeSizesAndColourDepth() throws Exception {
        // as the ICO options screen stores them: Color "32" or "8", each size "1" or "0"
        String[][] options = {{"Color", "32"}, {"16", "1"}, {"32", "0"}, {"48", "1"}, {"64", "0"}, {"128", "0"}, {"256", "1"}};
        // Sizes flagged "1" (16, 48 and 256) become sizes[] fields in their given order, and Color
        // is sent as bpp rather than under its own name.
        upload("logo.png", "ICO", options);
        assertEquals(List.of("16", "48", "256"), field("sizes[]"));
        assertEquals(List.of(), field("Color"));
        assertEquals(List.of("32"), field("bpp"));
        options[0][1] = "8";
        upload("logo.png", "ICO", options);
        assertEquals(List.of("8"), field("bpp"));
        // With null options the upload carries no sizes[] or bpp fields at all.
        upload("logo.png", "ICO", null);
        assertEquals(List.of(), field("sizes[]"));
        assertEquals(List.of(), field("bpp"));
    }

    @Test
    public void failedRepliesLeaveTheConverterIdle() throws Exception {
        OnlineConverter converter = converter();
        // The upload succeeds but the result fetch gets 500, so uploadFile returns "error"; then
        // the upload itself gets 500.
        failing = "/upload/"; // the result can't be fetched
        assertEquals("error", converter.uploadFile(task("book.djvu", "PDF"), null));
        failing = "/convert.php"; // the next upload is refused
        assertEquals("error", converter.uploadFile(task("next.djvu", "PDF"), null));
        // After both failures the same converter must not report itself busy.
        assertFalse("a later failed upload still counts as a download in progress", converter.isBusy());
    }
}
