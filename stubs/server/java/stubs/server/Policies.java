/*
 * Serves the policy API actions. Each handler except get_polis_detail with a policy_no resolves
 * the user through Store.auth and works on that user's POLICIES id array and on the store's
 * policies and upgrades. get_polis filters the linked policies by the auto-only and expired flags
 * and pages them five at a time. add_polis picks a lookup according to is_add_polis and checks the
 * entered data through matching before linking the policy and sending a notification. renew_polis
 * copies an eligible policy under an id one above the highest one present, with a derived number
 * and dates moved on by one year, and marks the old policy with RENEWED_BY.
 * submit_4upgrade_or_renewal refuses a unit that already has a request with the same flag in
 * status 01 and puts new requests first. generate_schedule_pdf stores a PDF built by Pdf.schedule
 * and returns its URL.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.ReplacementServer.Action;
import static stubs.server.ReplacementServer.Fail;
import static stubs.server.ReplacementServer.Req;
import static stubs.server.ReplacementServer.ok;
import static stubs.server.ReplacementServer.warn;
import static stubs.server.Store.s;

/** Linking, listing, detail, deleting and renewing policies, upgrade/renewal requests of leasing units, schedule PDFs. */
final class Policies {

    private static final int PAGE = 5;

    private Policies() {
    }

    static void register(Map<String, Action> api, ReplacementServer server) {
        Store st = server.store;
        api.put("get_polis", r -> {
            JsonObject u = st.auth(r);
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject p : st.linkedPolicies(u)) {
                boolean expired = st.isExpired(p);
                if (r.p("isAutoOnly").equals("1") && !s(p, "POLIS_CATEGORY_DESC").equals("AUTO")
                        || r.p("isExpired").equals("1") && !expired || r.p("isExpired").equals("0") && expired) {
                    continue;
                }
                all.add(listed(p));
            }
            boolean[] more = new boolean[1];
            JsonObject d = Places.wrap("LIST_POLIS", Store.array(Store.page(all, r.page(), PAGE, more)));
            if (more[0]) {
                d.addProperty("NEXT", r.page() + 1);
            }
            return ok("OK", d);
        });
        api.put("get_polis_detail", r -> {
            JsonObject p;
            if (!r.p("policy_no").isEmpty()) {
                p = st.policyByNumber(r.p("policy_no"));
            } else {
                p = owned(st, st.auth(r), r);
            }
            if (p == null) {
                throw new Fail(r.t("Polis tidak ditemukan", "Policy not found"));
            }
            return ok("OK", listed(p));
        });
        api.put("delete_polis", r -> {
            JsonObject u = st.auth(r);
            JsonObject p = owned(st, u, r);
            JsonArray kept = new JsonArray();
            for (JsonElement id : u.getAsJsonArray("POLICIES")) {
                if (id.getAsLong() != p.get("POLIS_ID").getAsLong()) {
                    kept.add(id);
                }
            }
            u.add("POLICIES", kept);
            return ok(r.t("Polis berhasil dihapus", "The policy was removed"), null);
        });
        api.put("add_polis", r -> addPolicy(st, r));
        api.put("renew_polis", r -> {
            JsonObject u = st.auth(r);
            JsonObject p = owned(st, u, r);
            LocalDate end = Store.parseDate(s(p, "EXPIRED_DATE"));
            if (p.has("RENEWED_BY") || s(p, "SOURCE_OF_BUSINESS").equals("LEASING") || end == null
                    || end.isAfter(LocalDate.now().plusDays(60)) || !s(p, "POLIS_CATEGORY_DESC").matches("AUTO|BIKE")) {
                return warn(r.t("Polis ini tidak dapat diperpanjang lewat aplikasi. Silakan hubungi Raksa.",
                        "This policy can't be renewed in the app. Please call Raksa."), null);
            }
            JsonObject renewal = p.deepCopy();
            long id = st.policies.keySet().stream().mapToLong(Long::longValue).max().orElse(1000) + 1;
            String number = s(p, "NO_POLIS");
            renewal.addProperty("POLIS_ID", id);
            renewal.addProperty("NO_POLIS", number.substring(0, 15) + String.format(Locale.US, "%02d-%04d", end.getMonthValue(), end.getYear()));
            renewal.addProperty("EFFECTIVE_DATE", end.format(Store.DATE));
            renewal.addProperty("EXPIRED_DATE", end.plusYears(1).format(Store.DATE));
            renewal.addProperty("VERIFY_CODE", st.code5());
            renewal.addProperty("RENEWED_FOR", s(u, "USER_ID"));
            for (JsonElement v : renewal.getAsJsonArray("LIST_VEHICLE")) {
                v.getAsJsonObject().addProperty("NO_POLIS", s(renewal, "NO_POLIS"));
            }
            st.policies.put(id, renewal);
            p.addProperty("RENEWED_BY", s(renewal, "NO_POLIS"));
            JsonObject d = new JsonObject();
            d.addProperty("POLICY_NO", s(renewal, "NO_POLIS"));
            return ok(r.t("Polis berhasil diperpanjang", "The policy was renewed"), d);
        });
        api.put("submit_4upgrade_or_renewal", r -> {
            JsonObject u = st.auth(r);
            String number = String.join("-", r.p("corp_id"), r.p("line_of_business"), r.p("serial_number"), r.p("serial_suffix"),
                    r.p("effective_month"), r.p("effective_year"));
            JsonObject p = st.policyByNumber(number);
            if (p == null || !st.linkedPolicies(u).contains(p)) {
                throw new Fail(r.t("Polis tidak ditemukan", "Policy not found"));
            }
            if (!s(p, "SOURCE_OF_BUSINESS").equals("LEASING")) {
                throw new Fail(r.t("Upgrade dan perpanjangan hanya untuk polis leasing", "Upgrades and renewals are only for leasing policies"));
            }
            JsonObject unit = Store.unit(p, r.p("unit_no"));
            if (unit == null) {
                throw new Fail(r.t("Unit tidak ditemukan", "Unit not found"));
            }
            String flag = r.p("renewal_flag").equalsIgnoreCase("Y") ? "Y" : "N";
            for (JsonObject x : st.upgrades) {
                if (s(x, "NO_POLIS").equals(number) && s(x, "NO_UNIT").equals(r.p("unit_no")) && s(x, "IS_RENEWAL").equals(flag)
                        && s(x, "STATUS").equals("01")) {
                    throw new Fail(r.t("Unit " + r.p("unit_no") + " sudah diajukan dan sedang diproses",
                            "Unit " + r.p("unit_no") + " was already requested and is being processed"));
                }
            }
            String reg = r.p("reg_no").isEmpty() ? st.newRegNo("UR") : r.p("reg_no");
            JsonObject x = new JsonObject();
            x.addProperty("NO_REG", reg);
            x.addProperty("USER_ID", s(u, "USER_ID"));
            x.addProperty("NO_POLIS", number);
            x.addProperty("NO_UNIT", r.p("unit_no"));
            x.addProperty("VEHICLE_MAKE", s(unit, "VEHICLE_MAKE"));
            x.addProperty("VEHICLE_CATEGORY", s(unit, "VEHICLE_CATEGORY"));
            x.addProperty("VEHICLE_MODEL", s(unit, "VEHICLE_MODEL"));
            x.addProperty("VEHICLE_PLATE", s(unit, "NO_POLISI").isEmpty() ? "-" : s(unit, "NO_POLISI"));
            x.addProperty("IS_RENEWAL", flag);
            x.addProperty("STATUS", "01");
            x.addProperty("STATUS_DESC_ID", "Dalam proses");
            x.addProperty("STATUS_DESC_EN", "In process");
            x.addProperty("MOD_DATE", Store.now());
            st.upgrades.add(0, x);
            String what = flag.equals("Y") ? r.t("perpanjangan", "renewal") : r.t("upgrade", "upgrade");
            JsonObject reply = ok(r.t("Permintaan " + what + " Anda telah kami terima dengan nomor " + reg + ". Petugas kami akan menghubungi Anda.",
                    "We have received your " + what + " request number " + reg + ". Our officer will contact you."), null);
            reply.addProperty("data", reg);
            return reply;
        });
        api.put("get_4upgrade_and_renewal_history", r -> {
            JsonObject u = st.auth(r);
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject x : st.upgrades) {
                if (s(x, "USER_ID").equals(s(u, "USER_ID"))) {
                    JsonObject o = x.deepCopy();
                    o.remove("USER_ID");
                    o.addProperty("STATUS_DESC", r.en() ? s(x, "STATUS_DESC_EN") : s(x, "STATUS_DESC_ID"));
                    all.add(o);
                }
            }
            boolean[] more = new boolean[1];
            JsonObject d = Places.wrap("UnR_DATA", Store.array(Store.page(all, r.page(), 10, more)));
            if (more[0]) {
                d.addProperty("NEXT_PAGE", r.page() + 1);
            }
            return ok("OK", d);
        });
        api.put("generate_schedule_pdf", r -> {
            JsonObject u = st.auth(r);
            JsonObject p = st.policyByNumber(r.p("policy_no"));
            if (p == null || !st.linkedPolicies(u).contains(p)) {
                throw new Fail(r.t("Polis tidak ditemukan", "Policy not found"));
            }
            List<JsonObject> units = new ArrayList<>();
            for (JsonElement v : p.getAsJsonArray("LIST_VEHICLE")) {
                if (r.p("unit_no").equals("multi_unit") || s(v.getAsJsonObject(), "NO_UNIT").equals(r.p("unit_no"))) {
                    units.add(v.getAsJsonObject());
                }
            }
            if (units.isEmpty()) {
                throw new Fail(r.t("Unit tidak ditemukan", "Unit not found"));
            }
            byte[] pdf = Pdf.schedule(p, units, s(u, "PDF_PASSWORD"));
            String name = "Schedule_" + s(p, "NO_POLIS").replace("-", "") + "_" + r.p("unit_no") + ".pdf";
            JsonObject d = new JsonObject();
            d.addProperty("url_pdf", st.putFile(name, "application/pdf", pdf));
            return ok("OK", d);
        });
    }

    /** A policy of the user's, by polis_id. */
    private static JsonObject owned(Store st, JsonObject u, Req r) {
        for (JsonObject p : st.linkedPolicies(u)) {
            if (s(p, "POLIS_ID").equals(r.p("polis_id"))) {
                return p;
            }
        }
        throw new Fail(r.t("Polis tidak ditemukan", "Policy not found"));
    }

    /** {INFO_POLIS, LIST_VEHICLE} of get_polis and get_polis_detail. */
    static JsonObject listed(JsonObject p) {
        JsonObject info = new JsonObject();
        info.addProperty("POLIS_ID", p.get("POLIS_ID").getAsLong());
        for (String k : new String[]{"NO_POLIS", "NAMA_TERTANGGUNG", "EFFECTIVE_DATE", "EXPIRED_DATE", "POLIS_CATEGORY_DESC", "SHOW_PDF",
                "GT_KEY_CLASS", "ADDRESS", "SOURCE_OF_BUSINESS"}) {
            info.addProperty(k, s(p, k));
        }
        info.addProperty("RELATION_INSURED", "");
        info.add("QQ", p.get("QQ") == null ? new JsonArray() : p.get("QQ").deepCopy());
        JsonArray vehicles = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("LIST_VEHICLE")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.addProperty("NO_POLIS", s(p, "NO_POLIS"));
            v.addProperty("UNIT_NO", s(v, "NO_UNIT"));
            vehicles.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("INFO_POLIS", info);
        o.add("LIST_VEHICLE", vehicles);
        return o;
    }

    private static JsonObject addPolicy(Store st, Req r) {
        JsonObject u = st.auth(r);
        String mode = r.p("is_add_polis");
        JsonObject p;
        switch (mode) {
            case "1":
                p = st.policyByNumber(r.p("no_polis"));
                if (p != null && !(r.p("verify_code").equalsIgnoreCase(s(p, "VERIFY_CODE"))
                        || r.p("verify_code").equals("from_renew") && s(p, "RENEWED_FOR").equals(s(u, "USER_ID")))) {
                    throw new Fail(r.t("Kode verifikasi polis salah", "The policy verification code is wrong"));
                }
                break;
            case "0":
                p = null;
                for (JsonObject c : st.claims.values()) {
                    JsonObject cp = st.policyByNumber(s(c, "NO_POLIS"));
                    if (s(c, "NO_CLAIM").equalsIgnoreCase(r.p("no_claim")) && cp != null && plateMatches(cp, r.p("no_polisi"))) {
                        p = cp;
                    }
                }
                break;
            case "2":
                p = matching(st.policyByNumber(r.p("no_polis")), "CMB01", r.p("no_chasis"), r);
                break;
            case "3":
                p = null;
                for (JsonObject x : st.policies.values()) {
                    if (!s(x, "CONTRACT_NO").isEmpty() && s(x, "CONTRACT_NO").equalsIgnoreCase(r.p("no_contract"))) {
                        p = matching(x, "CMB01", r.p("no_chasis"), r);
                    }
                }
                break;
            default:
                p = st.policyByNumber(r.p("param1").isEmpty() ? r.p("no_polis") : r.p("param1"));
                if (p != null && !s(p, "GT_KEY_CLASS").equals(r.p("gt_key_class"))) {
                    p = null;
                }
                p = matching(p, mode, r.p("param2"), r);
        }
        if (p == null) {
            return warn(r.t("Polis tidak ditemukan. Periksa kembali data yang Anda masukkan.",
                    "Policy not found. Please check the data you entered."), null);
        }
        for (JsonElement id : u.getAsJsonArray("POLICIES")) {
            if (id.getAsLong() == p.get("POLIS_ID").getAsLong()) {
                return warn(r.t("Polis " + s(p, "NO_POLIS") + " sudah terdaftar di akun Anda",
                        "Policy " + s(p, "NO_POLIS") + " is already in your account"), null);
            }
        }
        u.getAsJsonArray("POLICIES").add(p.get("POLIS_ID").getAsLong());
        st.notify(u, "POLIS", infoNumber(s(p, "NO_POLIS")), "",
                r.t("Polis " + s(p, "NO_POLIS") + " atas nama " + s(p, "NAMA_TERTANGGUNG") + " telah ditambahkan ke akun Anda. Masa berlaku "
                                + s(p, "EFFECTIVE_DATE") + " s/d " + s(p, "EXPIRED_DATE") + ".",
                        "Policy " + s(p, "NO_POLIS") + " of " + s(p, "NAMA_TERTANGGUNG") + " was added to your account. Valid from "
                                + s(p, "EFFECTIVE_DATE") + " to " + s(p, "EXPIRED_DATE") + "."));
        return ok(r.t("Polis berhasil ditambahkan", "The policy was added"), listed(p));
    }

    /** The policy when its data fits the combination's second field, else null (Fail for a value in the wrong form). */
    private static JsonObject matching(JsonObject p, String combination, String value, Req r) {
        if (p == null) {
            return null;
        }
        String v = value.replace(" ", "").toUpperCase(Locale.ROOT);
        switch (combination) {
            case "CMB01":
            case "CMB02": {
                if (v.length() < 5) {
                    throw new Fail(r.t("Masukkan minimal 5 digit terakhir", "Enter at least the last 5 characters"));
                }
                String[] keys = combination.equals("CMB01") ? new String[]{"CHASSIS_NUMBER", "NO_RANGKA"} : new String[]{"VEHICLE_NUMBER", "NO_MESIN"};
                for (JsonElement e : p.getAsJsonArray("LIST_VEHICLE")) {
                    for (String k : keys) {
                        String own = s(e.getAsJsonObject(), k).replace(" ", "").toUpperCase(Locale.ROOT);
                        if (!own.isEmpty() && own.endsWith(v)) {
                            return p;
                        }
                    }
                }
                return null;
            }
            case "CMB03":
                return plateMatches(p, value) ? p : null;
            case "CMB04": {
                LocalDate given = Store.parseDate(value);
                return given != null && given.equals(Store.parseDate(s(p, "INSURED_DOB"))) ? p : null;
            }
            case "CMB05":
                for (JsonElement e : p.getAsJsonArray("LIST_VEHICLE")) {
                    if (!v.isEmpty() && s(e.getAsJsonObject(), "KODE_POS").equals(v)) {
                        return p;
                    }
                }
                return null;
            default:
                throw new Fail(r.t("Kombinasi data tidak dikenal", "Unknown data combination"));
        }
    }

    private static boolean plateMatches(JsonObject p, String plate) {
        String v = plate.replace(" ", "").toUpperCase(Locale.ROOT);
        for (JsonElement e : p.getAsJsonArray("LIST_VEHICLE")) {
            if (!v.isEmpty() && s(e.getAsJsonObject(), "NO_POLISI").replace(" ", "").equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    /** NO_DATA of a policy notification: the number with year before month (AA-B-CCCCC-DDD-YYYY-MM); the app turns it back. */
    static String infoNumber(String policyNo) {
        if (policyNo.length() < 22) {
            return policyNo;
        }
        return policyNo.substring(0, 14) + policyNo.substring(17, 22) + policyNo.substring(14, 17);
    }
}
