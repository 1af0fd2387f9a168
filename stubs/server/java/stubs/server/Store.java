package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/** The server's data: the seed read from the data directory plus everything users create, in memory. */
final class Store {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm", Locale.US);

    static final class StoredFile {
        final String type;
        final byte[] data;

        StoredFile(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    final Path dir;
    final ReplacementServer server;

    final JsonArray generalTable = new JsonArray();
    final JsonArray peril = new JsonArray();
    final JsonArray plates = new JsonArray();
    final JsonArray provinces;
    final Map<Long, JsonObject> policies = new LinkedHashMap<>();
    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new LinkedHashMap<>();
    final Map<String, JsonObject> workshops = new LinkedHashMap<>();
    final Map<String, JsonObject> branches = new LinkedHashMap<>();
    final JsonArray banners;
    final JsonObject vehicles;
    final JsonObject rates;
    final JsonArray drivers;
    final double driverStartKm;

    final Map<String, JsonObject> claims = new LinkedHashMap<>();
    final Map<String, JsonObject> towings = new LinkedHashMap<>();
    final Map<String, JsonObject> simulations = new LinkedHashMap<>();
    final List<JsonObject> upgrades = new ArrayList<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonObject> callMeRequests = new ArrayList<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();

    private int nextUserId = 1;
    private int sequence = 0;

    Store(Path dir, ReplacementServer server) {
        this.dir = dir;
        this.server = server;
        JsonObject setup = read("setup.json");
        for (Entry<String, JsonElement> code : setup.getAsJsonObject("GENERAL_TABLE").entrySet()) {
            for (JsonElement row : code.getValue().getAsJsonArray()) {
                generalTable.add(gtRow(code.getKey(), row.getAsJsonArray()));
            }
        }
        for (JsonElement e : setup.getAsJsonArray("PERIL")) {
            JsonArray a = e.getAsJsonArray();
            JsonObject p = gtRow("LPRSCLTP", new JsonArray());
            p.addProperty("GT_KEY", a.get(1).getAsString());
            p.addProperty("GT_DESC_1", a.get(4).getAsString());
            p.addProperty("GT_DESC_2", a.get(5).getAsString());
            p.addProperty("GT_DESC_3", a.get(4).getAsString());
            p.addProperty("GT_DESC_4", a.get(5).getAsString());
            p.addProperty("PERIL_KEY", a.get(3).getAsString());
            p.addProperty("PERIL_SHOW_IN_LOOKUP", "Y");
            p.addProperty("PERIL_DISCONTINUE", "N");
            p.addProperty("UW_CLASS", a.get(0).getAsString());
            p.addProperty("UW_COVERAGE_MAJOR_CODE", a.get(2).getAsString());
            p.addProperty("UW_COVERAGE_MINOR_CODE", a.get(3).getAsString());
            p.addProperty("UW_COVERAGE_DESC_1", a.get(4).getAsString());
            p.addProperty("UW_COVERAGE_DESC_2", a.get(5).getAsString());
            p.addProperty("UC_DISCONTINUE_FLAG", "N");
            peril.add(p);
        }
        for (JsonElement e : setup.getAsJsonArray("VEHICLE_PLATE")) {
            JsonObject p = new JsonObject();
            p.addProperty("VEHICLE_PLATE", e.getAsString());
            plates.add(p);
        }
        provinces = read("regions.json").getAsJsonArray("PROVINCES");
        LocalDate today = LocalDate.now();
        for (JsonElement e : read("policies.json").getAsJsonArray("POLICIES")) {
            JsonObject p = e.getAsJsonObject();
            LocalDate start = today.plusDays(p.get("EFFECTIVE_IN_DAYS").getAsInt());
            p.addProperty("EFFECTIVE_DATE", start.format(DATE));
            p.addProperty("EXPIRED_DATE", start.plusDays(p.get("DAYS").getAsInt()).format(DATE));
            policies.put(p.get("POLIS_ID").getAsLong(), p);
        }
        for (JsonElement e : read("users.json").getAsJsonArray("USERS")) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("USER_ID").getAsInt(), u);
            nextUserId = Math.max(nextUserId, u.get("USER_ID").getAsInt() + 1);
        }
        for (JsonElement e : read("workshops.json").getAsJsonArray("WORKSHOPS")) {
            workshops.put(s(e.getAsJsonObject(), "COMPANY_CODE"), e.getAsJsonObject());
        }
        for (JsonElement e : read("branches.json").getAsJsonArray("BRANCHES")) {
            branches.put(s(e.getAsJsonObject(), "BRANCH_CODE"), e.getAsJsonObject());
        }
        banners = read("banners.json").getAsJsonArray("BANNERS");
        vehicles = read("vehicles.json");
        rates = read("rates.json");
        JsonObject d = read("drivers.json");
        drivers = d.getAsJsonArray("DRIVERS");
        driverStartKm = d.get("START_KM").getAsDouble();
    }

    private JsonObject read(String name) {
        try {
            return JsonParser.parseString(Files.readString(dir.resolve(name), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed file " + dir.resolve(name), e);
        }
    }

    private static JsonObject gtRow(String code, JsonArray values) {
        JsonObject o = new JsonObject();
        o.addProperty("GT_CODE", code);
        o.addProperty("GT_KEY", values.size() > 0 ? values.get(0).getAsString() : "");
        for (int i = 1; i <= 4; i++) {
            o.addProperty("GT_DESC_" + i, values.size() > i ? values.get(i).getAsString() : "");
        }
        o.addProperty("MOD_DATE", "01-01-2024 00:00");
        o.addProperty("USER_ID", "");
        o.addProperty("DISCONTINUE", "N");
        return o;
    }

    // ------------------------------------------------------------------ helpers

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    static String today() {
        return LocalDate.now().format(DATE);
    }

    /** Parses dd-MM-yyyy, dd-MMM-yyyy or dd-MMM-yy (the app's date formats, English or Indonesian months, any case); null if none fits. */
    static LocalDate parseDate(String text) {
        for (Locale locale : new Locale[]{Locale.US, Locale.forLanguageTag("id-ID")}) {
            for (String pattern : new String[]{"dd-MM-yyyy", "dd-MMM-yyyy", "dd-MMM-yy", "d-M-yyyy"}) {
                try {
                    return LocalDate.parse(text.trim(), new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).toFormatter(locale));
                } catch (RuntimeException ignored) {
                    // next pattern
                }
            }
        }
        return null;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    int newUserId() {
        return nextUserId++;
    }

    /** A registration number like RC2612170001: prefix, yyMMdd and a running number. */
    String newRegNo(String prefix) {
        sequence++;
        return prefix + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format(Locale.US, "%04d", sequence);
    }

    String code5() {
        return String.format(Locale.US, "%05d", (int) (Math.random() * 100000));
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (s(u, "EMAIL").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The signed-in user of the request's token; Fail when the token is unknown or belongs to another user id. */
    JsonObject auth(ReplacementServer.Req r) {
        Integer id = sessions.get(r.p("token"));
        JsonObject u = id == null ? null : users.get(id);
        if (u == null || (!r.p("userid").isEmpty() && !r.p("userid").equals(s(u, "USER_ID")))) {
            throw new ReplacementServer.Fail(r.t("Sesi Anda telah berakhir. Silakan masuk kembali.",
                    "Your session has expired. Please log in again."));
        }
        return u;
    }

    /** The user of the request's token if it is valid, else of its userid part, else null. */
    JsonObject userOf(ReplacementServer.Req r) {
        Integer id = sessions.get(r.p("token"));
        if (id == null) {
            try {
                id = Integer.valueOf(r.p("userid"));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return users.get(id);
    }

    List<JsonObject> linkedPolicies(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : user.getAsJsonArray("POLICIES")) {
            JsonObject p = policies.get(id.getAsLong());
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }

    JsonObject policyByNumber(String number) {
        String n = number.replace(" ", "").trim();
        for (JsonObject p : policies.values()) {
            if (s(p, "NO_POLIS").equalsIgnoreCase(n)) {
                return p;
            }
        }
        return null;
    }

    static JsonObject unit(JsonObject policy, String unitNo) {
        for (JsonElement v : policy.getAsJsonArray("LIST_VEHICLE")) {
            if (s(v.getAsJsonObject(), "NO_UNIT").equals(unitNo.trim())) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    boolean isExpired(JsonObject policy) {
        LocalDate end = parseDate(s(policy, "EXPIRED_DATE"));
        return end != null && end.isBefore(LocalDate.now());
    }

    void notify(JsonObject user, String infoType, String noData, String noClaim, String desc) {
        JsonObject n = new JsonObject();
        n.addProperty("USER_ID", s(user, "USER_ID"));
        n.addProperty("INFO_TYPE", infoType);
        n.addProperty("MOD_DATE", today());
        n.addProperty("NO_DATA", noData);
        n.addProperty("NO_CLAIM", noClaim);
        n.addProperty("DESC", desc);
        n.addProperty("READ", false);
        notifications.add(0, n);
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The items of one page (1-based) and whether another page follows. */
    static <T> List<T> page(List<T> all, int page, int size, boolean[] more) {
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        more[0] = to < all.size();
        return new ArrayList<>(all.subList(from, to));
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    String putFile(String name, String type, byte[] data) {
        files.put(name, new StoredFile(type, data));
        return "{BASE}/files/" + name;
    }

    /** Pages from data/pages, and pictures (banners, driver photos) drawn on request. */
    StoredFile staticFile(String name) {
        Path page = dir.resolve("pages").resolve(name).normalize();
        if (page.startsWith(dir.resolve("pages")) && Files.isRegularFile(page)) {
            try {
                return new StoredFile(name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", Files.readAllBytes(page));
            } catch (IOException e) {
                return null;
            }
        }
        if (name.endsWith(".png") && name.matches("[A-Za-z0-9_-]+\\.png")) {
            return new StoredFile("image/png", picture(name.substring(0, name.length() - 4).replace('_', ' ')));
        }
        return null;
    }

    static byte[] picture(String caption) {
        BufferedImage img = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((caption.hashCode() & 0xff) / 255f, 0.45f, 0.75f));
        g.fillRect(0, 0, 640, 320);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
        g.drawString(caption, 30, 170);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
