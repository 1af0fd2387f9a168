package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the insurer's server, which can't be had here: the main API (Util.getBaseUrl, "/api", the "api" part
 * picks the action), the agent look-ups ("/agent"), the towing driver service ("/towing"), the simulation service
 * ("/simulation", JSON body), the four-step simulation's service ("/api-services/...") and Google Directions ("/directions", a straight route). It also serves by GET the files
 * it hands out: uploaded images and generated PDFs ("/files/..."), terms/FAQ pages and pictures ("/static/...").
 * Seed data (master data, regions, the insurer's policies, workshops, branches, banners, vehicles, rates, tow trucks,
 * accounts) is read from JSON files in stubs/server/data (or the directory in the system property
 * "stubs.server.data"); what users create lives in memory. Codes it would send by mail or message are printed to
 * stdout and kept for tests ({@link #sentCode}).
 */
public class ReplacementServer {

    private static volatile int appVersion = 47;
    private static final Map<String, String> SENT_CODES = new ConcurrentHashMap<>();

    /** The version number the version check answers (47 by default; above 47 the app asks for an update). */
    public static void setAppVersion(int version) {
        appVersion = version;
    }

    static int appVersion() {
        return appVersion;
    }

    /** The last code "sent" to an e-mail address or phone number, or null. */
    public static String sentCode(String destination) {
        return destination == null ? null : SENT_CODES.get(destination.trim().toLowerCase());
    }

    interface Action {
        JsonObject run(Req r);
    }

    /** Thrown by an action to answer with an error status and this message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** One request: its text parts (or form/query fields), file parts and, for JSON posts, the body. */
    static final class Req {
        final Map<String, String> parts = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        JsonObject body;

        String p(String name) {
            String v = parts.get(name);
            return v == null ? "" : v.trim();
        }

        boolean en() {
            return p("language").equalsIgnoreCase("en");
        }

        String t(String id, String en) {
            return en() ? en : id;
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(p("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    final Store store;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastReply;
    private final Map<String, Action> api = new HashMap<>();
    private final Map<String, Action> agent = new HashMap<>();
    final String base;

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(dataDir(), this);
        Accounts.register(api, this);
        Policies.register(api, this);
        Claims.register(api, this);
        Places.register(api, this);
        Simulations.register(api, agent, this);
        Apple.register(http, this);
        http.createContext("/api", ex -> handle(ex, "api"));
        http.createContext("/agent", ex -> handle(ex, "agent"));
        http.createContext("/towing", ex -> handle(ex, "towing"));
        http.createContext("/simulation", ex -> handle(ex, "simulation"));
        http.createContext("/directions", ex -> handle(ex, "directions"));
        for (String step : new String[]{"global-variables", "biaya-tjh", "change-form-by-jenis-asuransi", "perhitungan-premi"}) {
            http.createContext("/api-services/" + step + "/", ex -> handle(ex, "api-services/" + step));
        }
        http.createContext("/files/", ex -> handle(ex, "files"));
        http.createContext("/static/", ex -> handle(ex, "static"));
        http.setExecutor(executor);
        http.start();
        log("listening on " + base + " with data from " + store.dir.toAbsolutePath());
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the replacement server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The call-me requests the server has recorded, as a JSON array. */
    public String callMeRequests() {
        synchronized (store) {
            return store.callMeRequests.toString();
        }
    }

    /** The push token the server holds for an account (by e-mail), or null for an unknown account. */
    public String pushToken(String email) {
        synchronized (store) {
            JsonObject u = store.userByEmail(email);
            return u == null ? null : Store.s(u, "PUSH_TOKEN");
        }
    }

    /** Moves a claim (by registration number) to its next step: survey, SPK with workshop, repair, completed. */
    public void advanceClaim(String regNo) {
        synchronized (store) {
            Claims.advanceClaim(store, require(store.claims.get(regNo), regNo));
        }
    }

    public void rejectClaim(String regNo) {
        synchronized (store) {
            Claims.rejectClaim(store, require(store.claims.get(regNo), regNo));
        }
    }

    /** Moves a towing job (by registration number) to its next step: arrived, to the workshop, completed. */
    public void advanceTowing(String regNo) {
        synchronized (store) {
            Claims.advanceTowing(store, require(store.towings.get(regNo), regNo));
        }
    }

    /** Dates a simulation (by registration number) the given number of days earlier; after 6 days it asks its follow-up. */
    public void ageSimulation(String regNo, int days) {
        synchronized (store) {
            JsonObject x = require(store.simulations.get(regNo), regNo);
            x.addProperty("CREATED", java.time.LocalDate.parse(Store.s(x, "CREATED")).minusDays(days).toString());
        }
    }

    private static JsonObject require(JsonObject record, String regNo) {
        if (record == null) {
            throw new IllegalArgumentException("no record " + regNo);
        }
        return record;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    private static Path dataDir() {
        String configured = System.getProperty("stubs.server.data");
        if (configured != null && !configured.isEmpty()) {
            return Path.of(configured);
        }
        Path p = Path.of("stubs/server/data");
        return Files.isDirectory(p) ? p : Path.of("data");
    }

    static void log(String line) {
        System.out.println("[replacement-server] " + line);
    }

    /** Records a code the real server would mail or text, and prints it. */
    void send(String destination, String code, String purpose) {
        SENT_CODES.put(destination.trim().toLowerCase(), code);
        log("MAIL to " + destination + ": " + purpose + " code " + code);
    }

    // ------------------------------------------------------------------ envelope

    static JsonObject ok(String message, JsonElement data) {
        return envelope(1, message, data);
    }

    static JsonObject warn(String message, JsonElement data) {
        return envelope(2, message, data);
    }

    static JsonObject err(String message) {
        return envelope(0, message, null);
    }

    private static JsonObject envelope(int status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex, String kind) throws IOException {
        busy.incrementAndGet();
        try {
            if (kind.equals("files") || kind.equals("static")) {
                serveFile(ex, kind);
                return;
            }
            Req r = parse(ex);
            JsonObject reply;
            synchronized (store) {
                reply = dispatch(kind, r);
            }
            String text = reply.toString().replace("{BASE}", base);
            send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log("error: " + e);
            e.printStackTrace(System.out);
            send(ex, 500, "application/json; charset=utf-8", err(String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            lastReply = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    /** True when no request is being handled and none has been for the given time. */
    public boolean quietFor(long millis) {
        return busy.get() == 0 && System.currentTimeMillis() - lastReply >= millis;
    }

    private JsonObject dispatch(String kind, Req r) {
        String name = r.p("api");
        try {
            switch (kind) {
                case "towing":
                    return Claims.driverPosition(this, r);
                case "simulation":
                    return Simulations.completeSimulation(this, r);
                case "directions":
                    return Places.directions(r);
                case "api-services/global-variables":
                case "api-services/biaya-tjh":
                case "api-services/change-form-by-jenis-asuransi":
                case "api-services/perhitungan-premi":
                    return Simulations.service(store, kind.substring("api-services/".length()), r);
                case "agent": {
                    Action a = agent.get(name);
                    return a != null ? a.run(r) : err("Unknown api: " + name);
                }
                default: {
                    Action a = api.get(name);
                    if (a == null && name.toLowerCase().contains("version")) {
                        a = api.get("check_version");
                    }
                    log("api " + name + (r.parts.containsKey("username") ? " username=" + r.p("username") : ""));
                    return a != null ? a.run(r) : err("Unknown api: " + name);
                }
            }
        } catch (Fail f) {
            return err(f.getMessage());
        }
    }

    private void serveFile(HttpExchange ex, String kind) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getPath().substring(kind.length() + 2), StandardCharsets.UTF_8);
        byte[] data;
        String type;
        synchronized (store) {
            Store.StoredFile f = kind.equals("files") ? store.files.get(name) : store.staticFile(name);
            data = f == null ? null : f.data;
            type = f == null ? null : f.type;
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, data);
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(r, query);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/form-data")) {
            multipart(r, body, type);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(r, new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                r.body = e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException ignored) {
                r.body = null;
            }
        }
        return r;
    }

    private static void form(Req r, String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            r.parts.put(k, v);
        }
    }

    /** Splits a multipart/form-data body into text parts and file parts (those with a filename). */
    private static void multipart(Req r, byte[] body, String type) {
        String boundary = null;
        for (String piece : type.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, dataStart, dataEnd - dataStart);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            String partType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    partType = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, new Upload(fileName, partType, content.toByteArray()));
                } else {
                    r.parts.put(name, content.toString(StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    String v = piece.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
