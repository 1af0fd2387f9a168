/*
 * Serves the place-related API actions. It registers handlers in the action map that read the
 * shared store's provinces, workshops, branches and banners. Region lookups walk the tree from
 * province to regency, district and village, and filter by a case-insensitive substring of the
 * name. Workshop and branch lists leave out entries that have PARTS_SUPPLIER: the nearby lists are
 * sorted by distance and cut to ten, and the other lists are paged ten at a time through
 * Store.page and a one-element boolean flag. The directions helpers build a reply in the Google
 * Directions shape and encode its polyline.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static stubs.server.ReplacementServer.Action;
import static stubs.server.ReplacementServer.Fail;
import static stubs.server.ReplacementServer.Req;
import static stubs.server.ReplacementServer.ok;
import static stubs.server.Store.s;

/** Provinces and regions, workshops with reviews, branches, banners, and the straight-line stand-in for Google Directions. */
final class Places {

    private static final int PAGE = 10;

    private Places() {
    }

    static void register(Map<String, Action> api, ReplacementServer server) {
        Store st = server.store;
        api.put("get_all_provinces", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.provinces) {
                a.add(province(e.getAsJsonObject()));
            }
            return ok("OK", a);
        });
        api.put("search_province", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.provinces) {
                if (contains(s(e.getAsJsonObject(), "PROVINCE_NAME"), r.p("key"))) {
                    a.add(province(e.getAsJsonObject()));
                }
            }
            return ok("OK", wrap("LIST_PROVINSI", a));
        });
        api.put("get_regencies_by_province", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement p : st.provinces) {
                if (s(p.getAsJsonObject(), "PROVINCE_CODE").equals(r.p("province_code"))) {
                    for (JsonElement g : p.getAsJsonObject().getAsJsonArray("REGENCIES")) {
                        if (contains(s(g.getAsJsonObject(), "REGENCY_NAME"), r.p("key"))) {
                            a.add(region(g.getAsJsonObject(), "REGENCY_CODE", "REGENCY_NAME", "PROVINCE_CODE", r.p("province_code")));
                        }
                    }
                }
            }
            return ok("OK", wrap("LIST_REGENCIES", a));
        });
        api.put("get_districts_by_regency", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject g : children(st.provinces, "REGENCIES")) {
                if (s(g, "REGENCY_CODE").equals(r.p("regency_code"))) {
                    for (JsonElement d : g.getAsJsonArray("DISTRICTS")) {
                        if (contains(s(d.getAsJsonObject(), "DISTRICT_NAME"), r.p("key"))) {
                            a.add(region(d.getAsJsonObject(), "DISTRICT_CODE", "DISTRICT_NAME", "REGENCY_CODE", r.p("regency_code")));
                        }
                    }
                }
            }
            return ok("OK", wrap("LIST_DISTRICTS", a));
        });
        api.put("get_villages_by_district", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject d : children(children(st.provinces, "REGENCIES"), "DISTRICTS")) {
                if (s(d, "DISTRICT_CODE").equals(r.p("district_code"))) {
                    for (JsonElement v : d.getAsJsonArray("VILLAGES")) {
                        if (contains(s(v.getAsJsonObject(), "VILLAGE_NAME"), r.p("key"))) {
                            a.add(region(v.getAsJsonObject(), "VILLAGE_CODE", "VILLAGE_NAME", "DISTRICT_CODE", r.p("district_code")));
                        }
                    }
                }
            }
            return ok("OK", wrap("LIST_VILLAGES", a));
        });

        api.put("get_workshop_by_loc", r -> nearby(st.workshops.values(), r, "LIST_WORKSHOP", Places::workshopItem));
        api.put("get_workshop_by_province", r -> listed(st.workshops.values(), w -> s(w, "PROVINCE").equalsIgnoreCase(r.p("province")),
                r, "LIST_WORKSHOP", Places::workshopItem, false));
        api.put("get_workshop", r -> listed(st.workshops.values(), w -> regionMatches(st, w, r.p("regional_code")),
                r, "LIST_WORKSHOP", Places::workshopItem, false));
        api.put("search_workshop", r -> listed(st.workshops.values(), w -> keyword(w, r.p("keyword"), "WORKSHOP_NAME", "WORKSHOP_ADDRESS"),
                r, "LIST_WORKSHOP", Places::workshopItem, true));
        api.put("get_workshop_detail", r -> {
            JsonObject w = st.workshops.get(r.p("company_code"));
            if (w == null) {
                throw new Fail(r.t("Bengkel tidak ditemukan", "Workshop not found"));
            }
            JsonObject d = workshopItem(w);
            for (String k : new String[]{"SHOW_EMAIL_ADDRESS", "EMAIL_ADDRESS", "SHOW_PHONE", "FAX_NO", "WORK_HOURS",
                    "SHOW_RATING_SUMMARY", "SHOW_RATING", "SHOW_COMMENT"}) {
                d.addProperty(k, s(w, k));
            }
            d.addProperty("RATING_COUNT", w.getAsJsonArray("COMMENTS").size());
            return ok("OK", d);
        });
        api.put("get_comment_workshop", r -> {
            JsonObject w = st.workshops.get(r.p("company_code"));
            if (w == null) {
                throw new Fail(r.t("Bengkel tidak ditemukan", "Workshop not found"));
            }
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement c : w.getAsJsonArray("COMMENTS")) {
                if (!s(c.getAsJsonObject(), "COMMENT").isEmpty()) {
                    all.add(c.getAsJsonObject());
                }
            }
            boolean[] more = new boolean[1];
            JsonObject d = wrap("comment", Store.array(Store.page(all, r.page(), PAGE, more)));
            if (more[0]) {
                d.addProperty("next", r.page() + 1);
            }
            return ok("OK", d);
        });

        Action nearbyBranch = r -> nearby(st.branches.values(), r, "LIST_BRANCH", Places::branchItem);
        api.put("get_branch_by_loc", nearbyBranch);
        api.put("get_nearby_branch", nearbyBranch);
        api.put("get_all_branch", r -> listed(st.branches.values(), b -> true, r, "LIST_BRANCH", Places::branchItem, false));
        api.put("search_branch", r -> listed(st.branches.values(), b -> keyword(b, r.p("keyword"), "BRANCH_NAME", "BRANCH_ADDRESS"),
                r, "LIST_BRANCH", Places::branchItem, true));
        api.put("get_branch_detail", r -> {
            JsonObject b = st.branches.get(r.p("branch_code"));
            if (b == null) {
                throw new Fail(r.t("Cabang tidak ditemukan", "Branch not found"));
            }
            JsonObject d = branchItem(b);
            d.addProperty("EMAIL_ADDRESS", s(b, "EMAIL_ADDRESS"));
            d.addProperty("FAX_NO", s(b, "FAX_NO"));
            d.addProperty("WORK_HOURS", s(b, "WORK_HOURS"));
            return ok("OK", d);
        });

        Action banners = r -> ok("OK", st.banners.deepCopy());
        api.put("get_all_banner", banners);
        api.put("get_banner", banners);
    }

    // ------------------------------------------------------------------ lists

    interface Item {
        JsonObject of(JsonObject seed);
    }

    static JsonObject workshopItem(JsonObject w) {
        JsonObject o = new JsonObject();
        o.addProperty("COMPANY_CODE", s(w, "COMPANY_CODE"));
        o.addProperty("WORKSHOP_NAME", s(w, "WORKSHOP_NAME"));
        o.addProperty("WORKSHOP_ADDRESS", s(w, "WORKSHOP_ADDRESS"));
        o.addProperty("PROVINCE", s(w, "PROVINCE"));
        o.addProperty("PHONE", s(w, "PHONE"));
        o.addProperty("LATITUDE", w.get("LATITUDE").getAsDouble());
        o.addProperty("LONGITUDE", w.get("LONGITUDE").getAsDouble());
        o.addProperty("RATING", rating(w));
        return o;
    }

    static JsonObject branchItem(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("BRANCH_CODE", s(b, "BRANCH_CODE"));
        o.addProperty("BRANCH_NAME", s(b, "BRANCH_NAME"));
        o.addProperty("BRANCH_ADDRESS", s(b, "BRANCH_ADDRESS"));
        o.addProperty("PROVINCE", s(b, "PROVINCE"));
        o.addProperty("PHONE", s(b, "PHONE"));
        o.addProperty("LATITUDE", b.get("LATITUDE").getAsDouble());
        o.addProperty("LONGITUDE", b.get("LONGITUDE").getAsDouble());
        return o;
    }

    /** Average of the review ratings, one decimal; 0 with none. */
    static float rating(JsonObject w) {
        JsonArray comments = w.getAsJsonArray("COMMENTS");
        if (comments == null || comments.size() == 0) {
            return 0f;
        }
        double sum = 0;
        for (JsonElement c : comments) {
            sum += c.getAsJsonObject().get("RATING").getAsDouble();
        }
        return Math.round(sum / comments.size() * 10) / 10f;
    }

    /** The ten places nearest to lat/long, nearest first, each with its DISTANCE in km. */
    private static JsonObject nearby(Iterable<JsonObject> seeds, Req r, String key, Item item) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(r.p("lat"));
            lng = Double.parseDouble(r.p("long"));
        } catch (NumberFormatException e) {
            throw new Fail(r.t("Lokasi tidak valid", "Invalid location"));
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject seed : seeds) {
            if (seed.has("PARTS_SUPPLIER")) {
                continue;
            }
            JsonObject o = item.of(seed);
            o.addProperty("DISTANCE", Math.round(Store.km(lat, lng, seed.get("LATITUDE").getAsDouble(), seed.get("LONGITUDE").getAsDouble()) * 100) / 100.0);
            all.add(o);
        }
        all.sort(Comparator.comparingDouble(o -> o.get("DISTANCE").getAsDouble()));
        return ok("OK", wrap(key, Store.array(all.subList(0, Math.min(PAGE, all.size())))));
    }

    /** One page of the matching places; NEXT is the next page, or (when always) JSON null on the last page. */
    private static JsonObject listed(Iterable<JsonObject> seeds, Predicate<JsonObject> filter, Req r, String key, Item item, boolean always) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject seed : seeds) {
            if (!seed.has("PARTS_SUPPLIER") && filter.test(seed)) {
                all.add(item.of(seed));
            }
        }
        boolean[] more = new boolean[1];
        JsonObject d = wrap(key, Store.array(Store.page(all, r.page(), PAGE, more)));
        if (more[0]) {
            d.addProperty("NEXT", r.page() + 1);
        } else if (always) {
            d.add("NEXT", JsonNull.INSTANCE);
        }
        return ok("OK", d);
    }

    private static boolean keyword(JsonObject seed, String keyword, String... keys) {
        for (String k : keys) {
            if (contains(s(seed, k), keyword)) {
                return true;
            }
        }
        return contains(s(seed, "PROVINCE"), keyword);
    }

    private static boolean regionMatches(Store st, JsonObject seed, String code) {
        for (JsonElement p : st.provinces) {
            if (s(p.getAsJsonObject(), "PROVINCE_CODE").equals(code)) {
                return s(p.getAsJsonObject(), "PROVINCE_NAME").equalsIgnoreCase(s(seed, "PROVINCE"));
            }
        }
        return code.isEmpty();
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    private static JsonObject province(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("PROVINCE_CODE", s(p, "PROVINCE_CODE"));
        o.addProperty("PROVINCE_NAME", s(p, "PROVINCE_NAME"));
        return o;
    }

    private static JsonObject region(JsonObject seed, String codeKey, String nameKey, String parentKey, String parent) {
        JsonObject o = new JsonObject();
        o.addProperty(codeKey, s(seed, codeKey));
        o.addProperty(nameKey, s(seed, nameKey));
        o.addProperty(parentKey, parent);
        return o;
    }

    private static List<JsonObject> children(Iterable<? extends JsonElement> parents, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement p : parents) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray(key)) {
                list.add(c.getAsJsonObject());
            }
        }
        return list;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** Province of a position: the one whose centre is nearest. */
    static JsonObject provinceAt(Store st, double lat, double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : st.provinces) {
            JsonObject p = e.getAsJsonObject();
            double d = Store.km(lat, lng, p.get("LATITUDE").getAsDouble(), p.get("LONGITUDE").getAsDouble());
            if (d < bestKm) {
                bestKm = d;
                best = p;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ directions

    /** Google Directions shape for a straight route from origin to destination ("lat,lng"), at 30 km/h. */
    static JsonObject directions(Req r) {
        // Origin and destination must each be "lat,lng" numbers here. Google Directions also
        // accepts addresses and place IDs and geocodes them, but this stub answers any other text
        // with INVALID_REQUEST and an empty routes array.
        double[] from = latLng(r.p("origin"));
        double[] to = latLng(r.p("destination"));
        JsonObject reply = new JsonObject();
        JsonArray routes = new JsonArray();
        reply.add("routes", routes);
        if (from == null || to == null) {
            reply.addProperty("status", "INVALID_REQUEST");
            return reply;
        }
        // The distance is the straight line between the two points, and the time assumes 30 km/h
        // the whole way; Google Directions measures along roads instead. For example, 15 km gives
        // 15000 m and round(15 / 30 * 3600) = 1800 s, which is shown as "30 mins".
        double km = Store.km(from[0], from[1], to[0], to[1]);
        long meters = Math.round(km * 1000);
        long seconds = Math.round(km / 30.0 * 3600);
        // The language parameter only switches between Indonesian ("id") and English here, whereas
        // Google Directions supports many languages.
        boolean en = !r.p("language").equalsIgnoreCase("id");
        String points = polyline(from, to);

        JsonObject leg = new JsonObject();
        leg.add("distance", textValue(km < 1 ? meters + " m" : String.format(Locale.US, "%.1f km", km), meters));
        leg.add("duration", textValue(duration(seconds, en), seconds));
        leg.add("start_location", point(from));
        leg.add("end_location", point(to));
        JsonObject step = new JsonObject();
        step.add("distance", leg.get("distance"));
        step.add("duration", leg.get("duration"));
        step.add("start_location", point(from));
        step.add("end_location", point(to));
        step.add("polyline", wrapString("points", points));
        step.addProperty("travel_mode", "DRIVING");
        // Google Directions returns one step per manoeuvre, each with html_instructions, and a
        // summary naming the main roads. This stub gives one step with no instructions and sets
        // summary to an empty string.
        JsonArray steps = new JsonArray();
        steps.add(step);
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);

        JsonObject bounds = new JsonObject();
        bounds.add("northeast", point(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}));
        bounds.add("southwest", point(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])}));
        JsonObject route = new JsonObject();
        route.add("bounds", bounds);
        route.add("legs", legs);
        route.add("overview_polyline", wrapString("points", points));
        route.addProperty("summary", "");
        routes.add(route);
        reply.addProperty("status", "OK");
        return reply;
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String duration(long seconds, boolean en) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        if (minutes < 60) {
            return minutes + (en ? " mins" : " menit");
        }
        return minutes / 60 + (en ? " hours " : " jam ") + minutes % 60 + (en ? " mins" : " menit");
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject wrapString(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject point(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    /** Google's encoded polyline of the given points. */
    static String polyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
