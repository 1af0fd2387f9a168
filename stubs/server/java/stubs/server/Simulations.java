/*
 * Answers the simulation-related actions from the seed data in the shared Store: agent look-ups
 * page through vehicle makes, categories and models ten at a time, and a premium simulation builds
 * its total from a rate band chosen by price and plate zone, age and usage loading, extra covers
 * and the admin fee. Each simulation it makes, whether from the app action or from
 * completeSimulation's JSON body, is kept in store.simulations under a new "SM" registration with
 * status "01". The progress and history lists and the follow-up answer work only on those records,
 * and the follow-up moves a record from "01" to "99" or "02". The four /api-services steps are
 * answered by service with an error_code instead of the status envelope.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import static stubs.server.ReplacementServer.Action;
import static stubs.server.ReplacementServer.Fail;
import static stubs.server.ReplacementServer.Req;
import static stubs.server.ReplacementServer.ok;
import static stubs.server.Store.s;

/** Vehicle look-ups (agent), premium simulations from the seed rates with their follow-up, the simulation service, call-me requests. */
final class Simulations {

    private static final int PAGE = 10;

    private Simulations() {
    }

    static void register(Map<String, Action> api, Map<String, Action> agent, ReplacementServer server) {
        Store st = server.store;
        agent.put("getVehicleMake", r -> lookup(r, "VEHICLE_MAKE", makes(st, r).keySet(), r.p("vehicle_make")));
        agent.put("getVehicleCategory", r -> lookup(r, "VEHICLE_CATEGORY", child(makes(st, r), r.p("vehicle_make")).keySet(), r.p("vehicle_category")));
        agent.put("getVehicleModel", r -> {
            List<String> names = new ArrayList<>();
            JsonObject category = child(makes(st, r), r.p("vehicle_make"));
            JsonElement list = category.get(key(category, r.p("vehicle_category")));
            if (list != null && list.isJsonArray()) {
                list.getAsJsonArray().forEach(e -> names.add(e.getAsString()));
            }
            return lookup(r, "VEHICLE_MODEL", names, r.p("vehicle_model"));
        });
        agent.put("getsetup", r -> api.get("get_setup").run(r));

        api.put("submit_simulation_4auto_or_motor", r -> simulate(st, r));
        api.put("get_simulation_progress", r -> simulationList(st, r, true));
        api.put("get_simulation_history", r -> simulationList(st, r, false));
        api.put("update_simulation_fua", r -> {
            JsonObject u = st.auth(r);
            JsonObject x = st.simulations.get(r.p("no_reg"));
            if (x == null || !s(x, "USER_ID").equals(s(u, "USER_ID"))) {
                throw new Fail(r.t("Simulasi tidak ditemukan", "Simulation not found"));
            }
            if (!s(x, "STATUS").equals("01")) {
                throw new Fail(r.t("Simulasi ini sudah dijawab", "This simulation was already answered"));
            }
            if (r.p("status").equals("99")) {
                status(x, "99", "Agen kami akan menghubungi Anda", "Our agent will contact you");
                ReplacementServer.log("simulation " + s(x, "NO_REG") + ": customer wants an offer, call " + s(u, "NO_TELP_HP_1"));
            } else if (r.p("status").equals("02")) {
                status(x, "02", "Belum berminat", "Not interested yet");
            } else {
                throw new Fail(r.t("Jawaban tidak dikenal", "Unknown answer"));
            }
            return ok(r.t("Sukses", "Success"), null);
        });
        api.put("call_me", r -> {
            JsonObject u = st.userOf(r);
            if (!r.p("phone_number").replaceAll("[\\s-]", "").matches("\\+?[0-9]{8,15}")) {
                throw new Fail(r.t("Nomor telepon tidak valid", "Invalid phone number"));
            }
            if (!gtKey(st, "ECCMRQTY", r.p("question")) || !gtKey(st, "ECCMRQTM", r.p("call_time")) && !r.p("call_time").isEmpty()) {
                throw new Fail(r.t("Pilih pertanyaan dan waktu", "Please choose a question and a time"));
            }
            String when = r.p("date_time");
            if (r.p("call_time").equals("09") || r.p("call_time").isEmpty()) {
                LocalDateTime at = null;
                for (Locale locale : new Locale[]{Locale.US, Locale.forLanguageTag("id-ID")}) {
                    try {
                        at = LocalDateTime.parse(when, java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy H:m", locale));
                    } catch (RuntimeException ignored) {
                        // other locale
                    }
                }
                if (at == null) {
                    throw new Fail(r.t("Pilih tanggal dan jam", "Please choose a date and time"));
                }
                if (at.isBefore(LocalDateTime.now().minusMinutes(5))) {
                    throw new Fail(r.t("Waktu yang dipilih sudah lewat", "The chosen time has passed"));
                }
            }
            JsonObject x = new JsonObject();
            x.addProperty("USER_ID", u == null ? "" : s(u, "USER_ID"));
            x.addProperty("PHONE_NUMBER", r.p("phone_number"));
            x.addProperty("QUESTION", r.p("question"));
            x.addProperty("CALL_TIME", r.p("call_time"));
            x.addProperty("DATE_TIME", when);
            x.addProperty("MOD_DATE", Store.now());
            st.callMeRequests.add(x);
            ReplacementServer.log("CALL-ME request: " + x);
            return ok(r.t("Permintaan Anda telah kami terima. Petugas kami akan menghubungi Anda.",
                    "We have received your request. Our officer will call you."), null);
        });
    }

    // ------------------------------------------------------------------ look-ups

    private static JsonObject makes(Store st, Req r) {
        return st.vehicles.getAsJsonObject(r.p("is_auto").equals("0") ? "BIKE" : "AUTO");
    }

    private static JsonObject child(JsonObject parent, String name) {
        String k = key(parent, name);
        JsonElement e = k == null ? null : parent.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String key(JsonObject parent, String name) {
        for (String k : parent.keySet()) {
            if (k.equalsIgnoreCase(name.trim())) {
                return k;
            }
        }
        return null;
    }

    /** One page (next_page, 10 a page) of the names containing the query, each as {key: name}. */
    private static JsonObject lookup(Req r, String key, Iterable<String> names, String query) {
        List<JsonObject> all = new ArrayList<>();
        for (String n : names) {
            if (n.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT))) {
                all.add(Places.wrap(key, new com.google.gson.JsonPrimitive(n)));
            }
        }
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.p("next_page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        boolean[] more = new boolean[1];
        JsonObject d = Places.wrap(key, Store.array(Store.page(all, page, PAGE, more)));
        if (more[0]) {
            d.addProperty("NEXT_PAGE", page + 1);
        }
        return ok("OK", d);
    }

    // ------------------------------------------------------------------ premium

    private static JsonObject simulate(Store st, Req r) {
        JsonObject u = st.auth(r);
        String uwClass = r.p("uw_class").toUpperCase(Locale.ROOT);
        if (uwClass.equals("FIRE")) {
            return fire(st, r, u);
        }
        JsonObject classRates = st.rates.getAsJsonObject(uwClass);
        if (classRates == null) {
            throw new Fail(r.t("Jenis kendaraan tidak dikenal", "Unknown vehicle type"));
        }
        if (key(child(st.vehicles.getAsJsonObject(uwClass), r.p("vehicle_make")), r.p("vehicle_category")) == null) {
            throw new Fail(r.t("Merek/tipe kendaraan tidak dikenal", "Unknown vehicle make or type"));
        }
        long price = price(r);
        if (price <= 0) {
            throw new Fail(r.t("Harga kendaraan wajib diisi", "Please enter the vehicle price"));
        }
        String cover = r.p("coverage_type").isEmpty() ? "COMP" : r.p("coverage_type").toUpperCase(Locale.ROOT);
        JsonArray bands = classRates.getAsJsonArray(cover);
        if (bands == null) {
            throw new Fail(r.t("Jenis pertanggungan tidak dikenal", "Unknown type of cover"));
        }
        String zone = zone(st, r.p("license_plate"));
        double rate = rate(bands, price, zone);
        long basic = Math.round(price * rate / 100);
        long loading = ageLoading(st, basic, r.p("year"));
        JsonElement usage = st.rates.getAsJsonObject("USAGE_LOADING").get(r.p("usage"));
        loading += usage == null ? 0 : Math.round(basic * usage.getAsDouble() / 100);

        StringBuilder extras = new StringBuilder();
        long extraTotal = 0;
        JsonArray coverages = new JsonArray();
        try {
            JsonElement parsed = JsonParser.parseString(r.p("uw_coverage").isEmpty() ? "[]" : r.p("uw_coverage"));
            coverages = parsed.isJsonArray() ? parsed.getAsJsonArray() : coverages;
        } catch (RuntimeException e) {
            throw new Fail(r.t("Data perluasan tidak valid", "Invalid extra coverage data"));
        }
        for (JsonElement e : coverages) {
            String code = s(e.getAsJsonObject(), "COVERAGE_CODE");
            long premium;
            if (code.equals("PERIL002")) {
                long amount;
                try {
                    amount = Long.parseLong(s(e.getAsJsonObject(), "COVERAGE_AMOUNT").replaceAll("[^0-9]", ""));
                } catch (NumberFormatException ex) {
                    throw new Fail(r.t("Nilai tanggung jawab pihak ketiga wajib diisi", "Please enter the third party amount"));
                }
                premium = Math.round(amount * st.rates.get("TPL_RATE").getAsDouble() / 100);
            } else {
                JsonElement extraRate = st.rates.getAsJsonObject("EXTRAS").get(code);
                if (extraRate == null) {
                    continue;
                }
                premium = Math.round(price * extraRate.getAsDouble() / 100);
            }
            extraTotal += premium;
            extras.append("\n").append(perilName(st, code, uwClass, r)).append(": ").append(idr(premium));
        }
        long admin = st.rates.get("ADMIN_FEE").getAsLong();
        long total = basic + loading + extraTotal + admin;

        JsonObject x = new JsonObject();
        String reg = st.newRegNo("SM");
        x.addProperty("NO_REG", reg);
        x.addProperty("USER_ID", s(u, "USER_ID"));
        x.addProperty("UW_CLASS", uwClass);
        x.addProperty("VEHICLE_MAKE", r.p("vehicle_make"));
        x.addProperty("VEHICLE_CATEGORY", r.p("vehicle_category"));
        x.addProperty("VEHICLE_MODEL", r.p("vehicle_model"));
        x.addProperty("VEHICLE_PLATE", (r.p("license_plate") + " " + r.p("vehicle_reg_no")).trim());
        x.addProperty("YEAR", r.p("year"));
        x.addProperty("PRICE", price);
        x.addProperty("PREMIUM", total);
        x.addProperty("CREATED", LocalDate.now().toString());
        status(x, "01", "Menunggu jawaban Anda", "Waiting for your answer");
        st.simulations.put(reg, x);

        String coverName = r.p("coverage_desc").isEmpty() ? cover : r.p("coverage_desc");
        String text = r.t("Estimasi premi tahunan", "Estimated yearly premium")
                + "\n" + r.t("No. simulasi", "Simulation no.") + ": " + reg
                + "\n" + r.t("Kendaraan", "Vehicle") + ": " + (r.p("vehicle_make") + " " + r.p("vehicle_category") + " " + r.p("vehicle_model")).trim()
                + " (" + r.p("year") + ")"
                + "\n" + r.t("Harga kendaraan", "Vehicle price") + ": " + idr(price)
                + "\n" + r.t("Jaminan", "Cover") + ": " + coverName + ", " + r.t("wilayah ", "zone ") + zone
                + " (" + String.format(Locale.US, "%.2f", rate) + "%)"
                + "\n" + r.t("Premi dasar", "Basic premium") + ": " + idr(basic)
                + (loading > 0 ? "\n" + r.t("Loading usia/penggunaan", "Age/usage loading") + ": " + idr(loading) : "")
                + extras
                + "\n" + r.t("Biaya administrasi", "Administration fee") + ": " + idr(admin)
                + "\n" + r.t("Total premi", "Total premium") + ": " + idr(total);
        JsonObject d = new JsonObject();
        d.addProperty("NO_REG", reg);
        d.addProperty("BASIC_PREMIUM", basic);
        d.addProperty("LOADING", loading);
        d.addProperty("EXTRA_PREMIUM", extraTotal);
        d.addProperty("ADMIN_FEE", admin);
        d.addProperty("TOTAL_PREMIUM", total);
        return ok(text, d);
    }

    private static double rate(JsonArray bands, long price, String zone) {
        for (JsonElement b : bands) {
            long upTo = b.getAsJsonObject().get("UP_TO").getAsLong();
            if (upTo == 0 || price <= upTo) {
                return b.getAsJsonObject().getAsJsonObject("RATE").get(zone).getAsDouble();
            }
        }
        return 0;
    }

    /** Older vehicles: LOADING_PER_YEAR percent of the basic premium for each year past LOADING_AFTER_YEARS. */
    private static long ageLoading(Store st, long basic, String yearText) {
        int year;
        try {
            year = Integer.parseInt(yearText);
        } catch (NumberFormatException e) {
            year = LocalDate.now().getYear();
        }
        int age = LocalDate.now().getYear() - year;
        int after = st.rates.get("LOADING_AFTER_YEARS").getAsInt();
        return age > after ? Math.round(basic * (age - after) * st.rates.get("LOADING_PER_YEAR").getAsDouble() / 100) : 0;
    }

    private static long price(Req r) {
        try {
            return Long.parseLong(r.p("price").replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A fire quote: FIRE_RATE percent a year of the building's sum insured plus the admin fee, recorded with its address. */
    private static JsonObject fire(Store st, Req r, JsonObject u) {
        if (r.p("address").isEmpty() || r.p("state_province").isEmpty()) {
            throw new Fail(r.t("Alamat dan provinsi wajib diisi", "Please enter the address and province"));
        }
        if (!r.p("postal_code").matches("[0-9]{5}")) {
            throw new Fail(r.t("Kode pos harus 5 angka", "The postal code must have 5 digits"));
        }
        long price = price(r);
        if (price <= 0) {
            throw new Fail(r.t("Nilai bangunan wajib diisi", "Please enter the building value"));
        }
        double rate = st.rates.get("FIRE_RATE").getAsDouble();
        long basic = Math.round(price * rate / 100);
        long admin = st.rates.get("ADMIN_FEE").getAsLong();
        long total = basic + admin;

        JsonObject x = new JsonObject();
        String reg = st.newRegNo("SM");
        x.addProperty("NO_REG", reg);
        x.addProperty("USER_ID", s(u, "USER_ID"));
        x.addProperty("UW_CLASS", "FIRE");
        x.addProperty("ADDRESS", r.p("address"));
        x.addProperty("STATE_PROVINCE", r.p("state_province"));
        x.addProperty("POSTAL_CODE", r.p("postal_code"));
        x.addProperty("PRICE", price);
        x.addProperty("PREMIUM", total);
        x.addProperty("CREATED", LocalDate.now().toString());
        status(x, "01", "Menunggu jawaban Anda", "Waiting for your answer");
        st.simulations.put(reg, x);

        String text = r.t("Estimasi premi tahunan", "Estimated yearly premium")
                + "\n" + r.t("No. simulasi", "Simulation no.") + ": " + reg
                + "\n" + r.t("Alamat", "Address") + ": " + r.p("address") + ", " + r.p("state_province") + ", " + r.p("postal_code")
                + "\n" + r.t("Nilai bangunan", "Building value") + ": " + idr(price)
                + "\n" + r.t("Premi dasar", "Basic premium") + " (" + String.format(Locale.US, "%.3f", rate) + "%): " + idr(basic)
                + "\n" + r.t("Biaya administrasi", "Administration fee") + ": " + idr(admin)
                + "\n" + r.t("Total premi", "Total premium") + ": " + idr(total);
        JsonObject d = new JsonObject();
        d.addProperty("NO_REG", reg);
        d.addProperty("BASIC_PREMIUM", basic);
        d.addProperty("ADMIN_FEE", admin);
        d.addProperty("TOTAL_PREMIUM", total);
        return ok(text, d);
    }

    private static String zone(Store st, String plate) {
        String prefix = plate.trim().toUpperCase(Locale.ROOT);
        for (Entry<String, JsonElement> z : st.rates.getAsJsonObject("ZONES").entrySet()) {
            for (JsonElement p : z.getValue().getAsJsonArray()) {
                if (p.getAsString().equals(prefix)) {
                    return z.getKey();
                }
            }
        }
        return "3";
    }

    private static String perilName(Store st, String code, String uwClass, Req r) {
        for (JsonElement e : st.peril) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "PERIL_KEY").equals(code) && s(p, "UW_CLASS").equals(uwClass)) {
                return r.en() ? s(p, "GT_DESC_4") : s(p, "GT_DESC_3");
            }
        }
        return code;
    }

    static String idr(long amount) {
        return "IDR " + String.format(Locale.US, "%,d", amount).replace(',', '.');
    }

    private static boolean gtKey(Store st, String code, String key) {
        for (JsonElement e : st.generalTable) {
            if (s(e.getAsJsonObject(), "GT_CODE").equals(code) && s(e.getAsJsonObject(), "GT_KEY").equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static void status(JsonObject x, String code, String id, String en) {
        x.addProperty("STATUS", code);
        x.addProperty("STATUS_DESC_ID", id);
        x.addProperty("STATUS_DESC_EN", en);
    }

    /** The user's simulations waiting for an answer (progress) or answered (history); NEXT_PAGE while more follow. */
    private static JsonObject simulationList(Store st, Req r, boolean progress) {
        JsonObject u = st.auth(r);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject x : st.simulations.values()) {
            if (s(x, "USER_ID").equals(s(u, "USER_ID")) && s(x, "STATUS").equals("01") == progress) {
                JsonObject o = x.deepCopy();
                o.remove("USER_ID");
                o.addProperty("IS_TO_EXPIRED", LocalDate.parse(s(x, "CREATED")).isBefore(LocalDate.now().minusDays(6)) ? "1" : "0");
                o.addProperty("QUESTION_ID", "Apakah Anda ingin dihubungi agen kami untuk penawaran ini?");
                o.addProperty("QUESTION_EN", "Would you like our agent to contact you about this offer?");
                all.add(0, o);
            }
        }
        boolean[] more = new boolean[1];
        JsonObject d = Places.wrap(progress ? "PROGRESS_LIST" : "HISTORY_LIST", Store.array(Store.page(all, r.page(), PAGE, more)));
        if (more[0]) {
            d.addProperty("NEXT_PAGE", r.page() + 1);
        }
        return ok("OK", d);
    }

    // ------------------------------------------------------------------ four-step simulation service (/api-services/...)

    private static final String[] COVERS = {"COMP", "TLO"};

    /** The car simulation steps' service: error_code "0000" with the asked values, another code with a reason. */
    static JsonObject service(Store st, String action, Req r) {
        JsonObject x = new JsonObject();
        if (r.p("api_key").isEmpty()) {
            return serviceError(x, "0401", "api_key is required");
        }
        JsonObject auto = st.rates.getAsJsonObject("AUTO");
        JsonArray tplOptions = st.rates.getAsJsonArray("TPL_OPTIONS");
        switch (action) {
            case "global-variables": {
                JsonObject types = new JsonObject();
                types.addProperty("1", "Comprehensive");
                types.addProperty("2", "Total Loss Only");
                JsonObject plates = new JsonObject();
                for (Map.Entry<String, JsonElement> zone : st.rates.getAsJsonObject("ZONES").entrySet()) {
                    zone.getValue().getAsJsonArray().forEach(p -> plates.addProperty(p.getAsString(), p.getAsString()));
                }
                x.add("jenis_asuransi", types);
                x.add("plat_mobil", plates);
                break;
            }
            case "change-form-by-jenis-asuransi": {
                int type = coverIndex(r.p("jenis_asuransi"));
                if (type < 0 || r.p("kode_plat").isEmpty()) {
                    return serviceError(x, "0002", "jenis_asuransi and kode_plat are required");
                }
                JsonArray years = new JsonArray();
                int now = LocalDate.now().getYear();
                for (int y = now; y > now - 15; y--) {
                    years.add(String.valueOf(y));
                }
                x.add("tahun_pembuatan", years);
                x.addProperty("chk_tpl", 1);
                x.addProperty("chk_gempa", 1);
                x.addProperty("chk_banjir", 1);
                // Strike and riot cover is sold with comprehensive cover only.
                x.addProperty("chk_strike", type == 0 ? 1 : 0);
                break;
            }
            case "biaya-tjh":
                if (digits(r.p("harga_mobil")) <= 0) {
                    return serviceError(x, "0002", "harga_mobil is required");
                }
                x.add("biaya_tjh", tplOptions);
                break;
            case "perhitungan-premi": {
                long price = digits(r.p("harga_mobil"));
                int type = coverIndex(r.p("jenis_asuransi"));
                if (price <= 0 || type < 0 || r.p("tahun_pembuatan").isEmpty() || r.p("kode_plat").isEmpty()) {
                    return serviceError(x, "0002", "harga_mobil, jenis_asuransi, tahun_pembuatan and kode_plat are required");
                }
                long basic = Math.round(price * rate(auto.getAsJsonArray(COVERS[type]), price, zone(st, r.p("kode_plat"))) / 100);
                long loading = ageLoading(st, basic, r.p("tahun_pembuatan"));
                JsonObject extras = st.rates.getAsJsonObject("EXTRAS");
                long quake = r.p("chk_gempa").equals("1") ? Math.round(price * extras.get("PERIL004").getAsDouble() / 100) : 0;
                long flood = r.p("chk_banjir").equals("1") ? Math.round(price * extras.get("PERIL003").getAsDouble() / 100) : 0;
                long strike = r.p("chk_strike").equals("1") ? Math.round(price * extras.get("PERIL005").getAsDouble() / 100) : 0;
                long tpl = 0;
                if (r.p("chk_tpl").equals("1")) {
                    int option = (int) digits(r.p("opt_tpl"));
                    if (option <= 0 || option >= tplOptions.size()) {
                        return serviceError(x, "0003", "opt_tpl is not an option of biaya-tjh");
                    }
                    tpl = Math.round(tplOptions.get(option).getAsLong() * st.rates.get("TPL_RATE").getAsDouble() / 100);
                }
                long admin = st.rates.get("ADMIN_FEE").getAsLong();
                long afterExpansion = basic + loading + quake + flood + strike + tpl;
                x.addProperty("biaya_premi", idr(basic));
                x.addProperty("biaya_loading", idr(loading));
                x.addProperty("biaya_gempa", idr(quake));
                x.addProperty("biaya_banjir", idr(flood));
                x.addProperty("biaya_strike", idr(strike));
                x.addProperty("biaya_tpl", idr(tpl));
                x.addProperty("premi_pertanggungan", idr(afterExpansion));
                x.addProperty("persentase_diskon", "0");
                x.addProperty("jumlah_diskon", idr(0));
                x.addProperty("biaya_administrasi", idr(admin));
                x.addProperty("premi", idr(afterExpansion + admin));
                break;
            }
            default:
                return serviceError(x, "0404", "unknown service " + action);
        }
        x.addProperty("error_code", "0000");
        return x;
    }

    private static int coverIndex(String type) {
        return type.equals("1") ? 0 : type.equals("2") ? 1 : -1;
    }

    private static long digits(String text) {
        String d = text.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    private static JsonObject serviceError(JsonObject x, String code, String message) {
        x.addProperty("error_code", code);
        x.addProperty("message", message);
        return x;
    }

    // ------------------------------------------------------------------ simulation service (JSON body)

    /** The simulation service: StatusCode 1 with the new registration, StatusCode 0 with a reason. */
    static JsonObject completeSimulation(ReplacementServer server, Req r) {
        Store st = server.store;
        JsonObject reply = new JsonObject();
        JsonObject body = r.body;
        if (body == null || !"raksa_apps".equals(s(body, "Username")) || !"raksa_apps".equals(s(body, "Password"))) {
            reply.addProperty("StatusCode", 0);
            reply.addProperty("StatusDesc", "Invalid credentials");
            return reply;
        }
        JsonObject data = body.get("Data") instanceof JsonObject ? body.getAsJsonObject("Data") : new JsonObject();
        for (String k : new String[]{"InsuredName", "InsuredEmail", "InsuredMobilePhone", "CoverageSiAmount"}) {
            if (s(data, k).isEmpty()) {
                reply.addProperty("StatusCode", 0);
                reply.addProperty("StatusDesc", k + " is required");
                return reply;
            }
        }
        String reference = s(data, "ReferenceNo");
        JsonObject u = st.userByEmail(reference.startsWith("APPS:") ? reference.substring(5) : s(data, "InsuredEmail"));
        String reg = st.newRegNo("SM");
        JsonObject x = new JsonObject();
        x.addProperty("NO_REG", reg);
        x.addProperty("USER_ID", u == null ? "" : s(u, "USER_ID"));
        x.addProperty("UW_CLASS", s(data, "VehicleMake").isEmpty() ? "FIRE" : "AUTO");
        x.addProperty("VEHICLE_MAKE", s(data, "VehicleMake"));
        x.addProperty("VEHICLE_CATEGORY", s(data, "VehicleCategory"));
        x.addProperty("VEHICLE_MODEL", s(data, "VehicleModel"));
        x.addProperty("VEHICLE_PLATE", "-");
        x.addProperty("ADDRESS", s(data, "Address"));
        x.addProperty("STATE_PROVINCE", s(data, "city"));
        x.addProperty("POSTAL_CODE", s(data, "SubDistrictVillage"));
        x.addProperty("YEAR", s(data, "VehicleYear"));
        x.addProperty("PRICE", s(data, "CoverageSiAmount"));
        x.addProperty("CREATED", LocalDate.now().toString());
        x.add("DATA", data.deepCopy());
        status(x, "01", "Menunggu jawaban Anda", "Waiting for your answer");
        st.simulations.put(reg, x);
        ReplacementServer.log("simulation service: " + reg + " for " + s(data, "InsuredEmail"));
        reply.addProperty("StatusCode", 1);
        reply.addProperty("StatusDesc", "Success");
        reply.addProperty("RegNo", reg);
        return reply;
    }
}
