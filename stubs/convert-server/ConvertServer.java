// Stand-in for the app's conversion server (www1/www2.convert-server.example), which can't be had here.
package convertserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server on 127.0.0.1 answering what OnlineConverter asks for:
 * GET /test.txt (reachability probe); POST /<script>.php (multipart upload, converted with ddjvu or
 * ImageMagick's convert, a picture to PDF through a c44 DjVu page; reply is a result id or an error
 * text); GET /upload/<id>/index.php (the converted bytes, fixed Content-Length). Each upload gets its own folder under a temp directory
 * that stop() deletes.
 */
public final class ConvertServer {
    static final String NOT_SUPPORT = "not support";
    static final String CORRUPT = "error;filecorrupt";
    static final long TOOL_TIMEOUT_SECONDS = 300;
    static final int MAX_UPLOAD_BYTES = 512 << 20;
    static final char[] PASSWORD = "changeit".toCharArray();

    static final Set<String> DJVU_IN = Set.of("djvu", "djv");
    static final Set<String> IMAGE_IN = Set.of("jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "webp", "ico");
    static final Set<String> IMAGE_OUT =
            Set.of("jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "webp", "ico", "dds", "pdf");
    /** Outputs that hold several frames; for the others (PDF too: one page) only the input's first frame is converted. */
    static final Set<String> MULTI_FRAME_OUT = Set.of("gif", "tif", "tiff");
    static final Set<String> ICO_SIZES = Set.of("16", "32", "48", "64", "128", "256");

    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path work;
    private final Map<String, Path> results = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** One part of a multipart/form-data body; filename is null for plain fields. */
    record Part(String name, String filename, byte[] data) {}

    private ConvertServer(int port) throws Exception {
        Path dir = Paths.get(System.getProperty("convert.server.dir", "stubs/convert-server"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // Binds only to the loopback address, so unlike the remote conversion server the app
        // normally reaches over the network, only clients on this same machine can connect to it.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        work = Files.createTempDirectory("convert-server-");
        server.start();
    }

    /** Binds 127.0.0.1:port with TLS from server.p12 and starts serving. */
    public static ConvertServer start(int port) throws Exception {
        return new ConvertServer(port);
    }

    /** Stops serving and deletes every upload's folder. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        results.clear();
        deleteTree(work);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        ConvertServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.err.println("ConvertServer listening on https://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/test.txt")) {
                reply(ex, 200, "ok");
            } else if (method.equals("GET") && path.startsWith("/upload/")) {
                // The app fetches /upload/<id>/index.php; a download it offers again asks for /upload/<id>.
                download(ex, path.substring("/upload/".length()).replaceFirst("/(index\\.php)?$", ""));
            } else if (method.equals("POST") && path.endsWith(".php") && !path.startsWith("/upload/")) {
                reply(ex, 200, upload(ex));
            } else {
                reply(ex, 404, "not found");
            }
        } catch (IllegalArgumentException e) {
            System.err.println("ConvertServer: bad request: " + e.getMessage());
            if (ex.getResponseCode() == -1) reply(ex, 400, "error");
        } catch (Exception e) {
            System.err.println("ConvertServer: " + e);
            if (ex.getResponseCode() == -1) reply(ex, 500, "error");
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private void download(HttpExchange ex, String id) throws IOException {
        Path file = results.get(id);
        if (file == null || !Files.isRegularFile(file)) {
            reply(ex, 404, "not found");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, Files.size(file)); // > 0, so a fixed-length body, not chunked
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    /** Converts the uploaded file; returns the result id, NOT_SUPPORT or CORRUPT. */
    private String upload(HttpExchange ex) throws IOException, InterruptedException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!b.find()) throw new IllegalArgumentException("not multipart/form-data: " + type);
        byte[] body = ex.getRequestBody().readNBytes(MAX_UPLOAD_BYTES + 1);
        if (body.length > MAX_UPLOAD_BYTES) throw new IllegalArgumentException("upload too large");

        Map<String, List<String>> fields = new LinkedHashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        for (Part p : parseMultipart(body, b.group(1))) {
            if (p.filename() != null) files.put(p.name(), p);
            else fields.computeIfAbsent(p.name(), k -> new ArrayList<>())
                    .add(new String(p.data(), StandardCharsets.UTF_8));
        }
        Part file = files.get("filedata");
        if (file == null) throw new IllegalArgumentException("no filedata part");
        String name = file.filename();
        String in = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String out = field(fields, "output_format").trim().toLowerCase(Locale.ROOT);
        boolean djvu = DJVU_IN.contains(in) && out.equals("pdf");
        if (!djvu && !(IMAGE_IN.contains(in) && IMAGE_OUT.contains(out))) {
            System.err.println("ConvertServer: " + in + " -> " + out + ": " + NOT_SUPPORT);
            return NOT_SUPPORT;
        }

        // The app reads a reply that starts with "android" as a result id, anything else as an error text.
        String id = "android" + HexFormat.of().formatHex(nextId());
        Path dir = Files.createDirectory(work.resolve(id));
        Path src = dir.resolve("in." + in);
        Path dst = dir.resolve("out." + out);
        Files.write(src, file.data());
        String failure = djvu ? run(ddjvuCommand(fields, src, dst), dir)
                : out.equals("pdf") ? pictureToPdf(fields, src, dst, dir) : run(convertCommand(fields, out, src, dst), dir);
        if (failure == null && Files.isRegularFile(dst) && Files.size(dst) > 0) {
            results.put(id, dst);
            System.err.println("ConvertServer: " + in + " -> " + out + ": " + id);
            return id;
        }
        deleteTree(dir);
        failure = failure == null ? CORRUPT : failure;
        System.err.println("ConvertServer: " + in + " -> " + out + ": " + failure);
        return failure;
    }

    private byte[] nextId() {
        byte[] id = new byte[16];
        random.nextBytes(id);
        return id;
    }

    static List<String> ddjvuCommand(Map<String, List<String>> f, Path src, Path dst) {
        List<String> cmd = new ArrayList<>(List.of("ddjvu", "-format=pdf"));
        String range = field(f, "page_range").replace(" ", "");
        if (!range.isEmpty()) cmd.add("-page=" + range);
        cmd.add(src.toString());
        cmd.add(dst.toString());
        return cmd;
    }

    /**
     * Debian's ImageMagick policy forbids writing PDF, so convert writes a PPM with the same options,
     * c44 makes a DjVu page of it at the asked density, and ddjvu makes the PDF.
     */
    static String pictureToPdf(Map<String, List<String>> f, Path src, Path dst, Path dir) throws IOException, InterruptedException {
        Path ppm = dir.resolve("page.ppm"), page = dir.resolve("page.djvu");
        List<String> c44 = new ArrayList<>(List.of("c44", ppm.toString(), page.toString()));
        if (number(f, "dpi") > 0) c44.addAll(1, List.of("-dpi", Integer.toString(number(f, "dpi"))));
        String failure = run(convertCommand(f, "ppm", src, ppm), dir);
        if (failure == null) failure = run(c44, dir);
        return failure != null ? failure : run(List.of("ddjvu", "-format=pdf", page.toString(), dst.toString()), dir);
    }

    static List<String> convertCommand(Map<String, List<String>> f, String out, Path src, Path dst) {
        List<String> cmd = new ArrayList<>(List.of("convert", src + (MULTI_FRAME_OUT.contains(out) ? "" : "[0]")));
        int width = number(f, "width"), height = number(f, "height"), dpi = number(f, "dpi");
        if (width > 0 || height > 0) {
            boolean stretch = width > 0 && height > 0 && field(f, "keep_prop").equals("off");
            cmd.addAll(List.of("-resize", (width > 0 ? width : "") + "x" + (height > 0 ? height : "")
                    + (stretch ? "!" : "")));
        }
        if (dpi > 0) cmd.addAll(List.of("-units", "PixelsPerInch", "-density", Integer.toString(dpi)));
        switch (out) {
            case "ppm" -> cmd.addAll(List.of("-background", "white", "-alpha", "remove"));
            case "jpg", "jpeg" -> {
                cmd.addAll(List.of("-background", "white", "-alpha", "remove"));
                if (!field(f, "quality").isEmpty()) {
                    int q = Math.max(25, Math.min(100, number(f, "quality")));
                    cmd.addAll(List.of("-quality", Integer.toString(q)));
                }
            }
            case "png" -> {
                if (!field(f, "compression").isEmpty()) {
                    int level = Math.max(0, Math.min(9, number(f, "compression")));
                    cmd.addAll(List.of("-define", "png:compression-level=" + level));
                }
            }
            case "gif" -> {
                int colors = number(f, "colors");
                if (colors > 0) cmd.addAll(List.of("-colors", Integer.toString(Math.max(2, Math.min(256, colors)))));
            }
            case "ico" -> {
                List<String> sizes = f.getOrDefault("sizes[]", List.of()).stream()
                        .map(String::trim).filter(ICO_SIZES::contains).distinct()
                        .sorted(Comparator.comparingInt((String s) -> Integer.parseInt(s)).reversed()).toList();
                cmd.addAll(List.of("-define", "icon:auto-resize="
                        + (sizes.isEmpty() ? "256,128,64,48,32,16" : String.join(",", sizes))));
            }
            default -> { }
        }
        cmd.add(dst.toString());
        return cmd;
    }

    /** Runs a tool; returns null on success, NOT_SUPPORT if it is missing or refuses the format, else CORRUPT. */
    static String run(List<String> cmd, Path dir) throws IOException, InterruptedException {
        Path log = dir.resolve("tool.log");
        Process p;
        try {
            p = new ProcessBuilder(cmd).directory(dir.toFile())
                    .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        } catch (IOException e) {
            System.err.println("ConvertServer: cannot run " + cmd.get(0) + ": " + e.getMessage());
            return NOT_SUPPORT;
        }
        if (!p.waitFor(TOOL_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            p.descendants().forEach(ProcessHandle::destroyForcibly);
            p.destroyForcibly();
            System.err.println("ConvertServer: " + cmd.get(0) + " timed out");
            return CORRUPT;
        }
        if (p.exitValue() == 0) return null;
        String msg = new String(Files.readAllBytes(log), StandardCharsets.ISO_8859_1);
        System.err.println("ConvertServer: " + String.join(" ", cmd) + " exited " + p.exitValue() + ": " + msg.trim());
        // 127: a shell wrapper did not find the tool. The other two are ImageMagick's words (newer, older)
        // for a format its security policy forbids (Debian's forbids PDF, hence pictureToPdf).
        if (p.exitValue() == 127 || msg.contains("not allowed by the security policy")
                || msg.contains("not authorized")) return NOT_SUPPORT;
        return CORRUPT;
    }

    static List<Part> parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) throw new IllegalArgumentException("boundary not found");
        pos += delim.length - 2;
        List<Part> parts = new ArrayList<>();
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStop = indexOf(body, headEnd, pos);
            if (headStop < 0) throw new IllegalArgumentException("part without header end");
            String head = new String(body, pos, headStop - pos, StandardCharsets.UTF_8);
            int start = headStop + headEnd.length, end = indexOf(body, delim, start);
            if (end < 0) throw new IllegalArgumentException("part without closing boundary");
            String name = param(head, "name");
            if (name == null) throw new IllegalArgumentException("part without name");
            parts.add(new Part(name, param(head, "filename"), Arrays.copyOfRange(body, start, end)));
            pos = end + delim.length;
        }
        return parts;
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String field(Map<String, List<String>> f, String key) {
        List<String> v = f.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0).trim();
    }

    /** The field as a number; 0 when absent or not a number (0 means "not set"). */
    private static int number(Map<String, List<String>> f, String key) {
        try {
            return Integer.parseInt(field(f, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void deleteTree(Path root) {
        if (!Files.exists(root)) return;
        try (Stream<Path> s = Files.walk(root)) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            System.err.println("ConvertServer: cannot delete " + root + ": " + e.getMessage());
        }
    }
}
