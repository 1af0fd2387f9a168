package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.ReplacementServer.Action;
import static stubs.server.ReplacementServer.Fail;
import static stubs.server.ReplacementServer.Req;
import static stubs.server.ReplacementServer.err;
import static stubs.server.ReplacementServer.ok;
import static stubs.server.Store.s;

/** Claims (report, photos, progress, detail, claim-form PDF), towing jobs with their tow truck, notifications and ratings. */
final class Claims {

    static final String[][] CLAIM_STEPS = {
            {"10", "Laporan klaim diterima", "Claim report received"},
            {"20", "Survei kerusakan", "Damage survey"},
            {"30", "Persetujuan perbaikan (SPK)", "Repair approved (SPK)"},
            {"40", "Perbaikan di bengkel", "Repair at the workshop"},
            {"99", "Klaim selesai", "Claim completed"}};
    static final String[] CLAIM_REJECTED = {"50", "Klaim ditolak", "Claim rejected"};
    static final String[][] TOWING_STEPS = {
            {"10", "Permintaan derek diterima", "Towing request received"},
            {"20", "Derek menuju lokasi", "The tow truck is on its way"},
            {"30", "Derek tiba di lokasi", "The tow truck has arrived"},
            {"40", "Kendaraan diantar ke bengkel", "The vehicle is being taken to the workshop"},
            {"99", "Derek selesai", "Towing completed"}};
    private static final int PAGE = 10;
    private static final double PANEL_COST = 3_500_000;

    private Claims() {
    }

    static void register(Map<String, Action> api, ReplacementServer server) {
        Store st = server.store;
        api.put("check_polis", r -> {
            JsonObject u = st.auth(r);
            lossChecks(st, u, r, r.p("loss_date"), true);
            return ok(r.t("Polis dapat diklaim", "The policy can be claimed"), null);
        });
        api.put("submit_claim", r -> submitClaim(st, r));
        api.put("upload_image_claim", r -> {
            JsonObject u = st.auth(r);
            JsonObject c = own(st.claims, u, r.p("claim_reg_no"), r);
            ReplacementServer.Upload image = r.files.get("image");
            int type;
            try {
                type = Integer.parseInt(r.p("image_type"));
            } catch (NumberFormatException e) {
                type = 0;
            }
            if (image == null || image.data.length == 0 || type < 1 || type > 16) {
                throw new Fail(r.t("Gambar tidak valid", "Invalid image"));
            }
            JsonArray docs = c.getAsJsonArray("DOCUMENTS");
            String ext = image.fileName.contains(".") ? image.fileName.substring(image.fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
            String contentType = ext.equals(".png") ? "image/png" : ext.equals(".pdf") ? "application/pdf" : "image/jpeg";
            String link = st.putFile(s(c, "NO_REG_CLAIM") + "_" + (docs.size() + 1) + "_" + type + ext, contentType, image.data);
            JsonObject doc = new JsonObject();
            doc.addProperty("IMAGE_TYPE", shownType(type));
            doc.addProperty("UPLOAD_TYPE", type);
            doc.addProperty("IMAGE_LINK", link);
            doc.addProperty("REMARKS", r.p("remarks"));
            doc.addProperty("FILE_NAME", image.fileName);
            docs.add(doc);
            JsonObject d = new JsonObject();
            d.addProperty("IMAGE_LINK", link);
            return ok(r.t("Gambar berhasil diunggah", "The image was uploaded"), d);
        });
        api.put("update_claim_status", r -> {
            JsonObject u = st.auth(r);
            JsonObject c = own(st.claims, u, r.p("claim_reg_no"), r);
            if (c.get("DRAFT").getAsBoolean()) {
                c.addProperty("DRAFT", false);
                JsonObject p = st.policyByNumber(s(c, "NO_POLIS"));
                String no = s(p, "NO_POLIS");
                c.addProperty("NO_CLAIM", no.substring(0, Math.min(5, no.length())) + String.format(Locale.US, "%05d", st.claims.size())
                        + LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("-MM-yyyy")));
                step(st, c, CLAIM_STEPS[0], true);
            }
            JsonObject d = new JsonObject();
            d.addProperty("NO_REG_CLAIM", s(c, "NO_REG_CLAIM"));
            d.addProperty("NO_CLAIM", s(c, "NO_CLAIM"));
            return ok(r.t("Klaim Anda telah terkirim dengan nomor registrasi " + s(c, "NO_REG_CLAIM") + ".",
                    "Your claim was sent with registration number " + s(c, "NO_REG_CLAIM") + "."), d);
        });
        api.put("get_claim_progres", r -> list(st, r, st.claims, "claim", true));
        api.put("get_claim_history", r -> list(st, r, st.claims, "claim", false));
        api.put("get_towing_progress", r -> list(st, r, st.towings, "towing", true));
        api.put("get_towing_history", r -> list(st, r, st.towings, "towing", false));
        api.put("get_history", r -> {
            JsonObject u = st.auth(r);
            JsonObject h = new JsonObject();
            h.add("CLAIM", Store.array(items(st.claims, u, false, r)));
            h.add("TOWING", Store.array(items(st.towings, u, false, r)));
            return ok("OK", Places.wrap("HISTORY", h));
        });
        api.put("get_detail_claim", r -> {
            JsonObject c = own(st.claims, st.auth(r), r.p("no_reg"), r);
            JsonObject d = item(c, r);
            for (String k : new String[]{"DATE_OF_LOSS", "TIME_OF_LOSS", "ADDRESS", "CHRONOLOGY", "CAUSE_CODE", "COMPANY_CODE",
                    "COMPANY_CODE_FOR_SPAREPART", "LATITUDE", "LONGITUDE"}) {
                d.addProperty(k, s(c, k));
            }
            d.add("DOCUMENT_CLAIM", c.get("DOCUMENTS").deepCopy());
            d.add("FUA_LIST", c.get("FUA_LIST").deepCopy());
            JsonArray damage = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("DAMAGE")) {
                damage.add(Places.wrap("PANEL_CODE", e.deepCopy()));
            }
            d.add("DAMAGE", damage);
            return ok("OK", d);
        });
        api.put("get_detail_towing", r -> {
            JsonObject t = own(st.towings, st.auth(r), r.p("no_reg"), r);
            JsonObject d = item(t, r);
            for (String k : new String[]{"LATITUDE", "LONGITUDE", "ADDRESS", "DRIVER_ID", "DRIVER_NAME", "ASSITANCE_DRIVER_NAME",
                    "NO_POLISI_DRIVER", "NO_TELP_DRIVER", "URL_DRIVER", "URL_ASSISTANCE_DRIVER"}) {
                d.addProperty(k, s(t, k));
            }
            if (!inProgress(t)) {
                d.addProperty("NO_TELP_DRIVER", ""); // a closed job has released its tow truck: no call, no tracking
            }
            JsonArray info = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("INFORMATION")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("REMARKS", r.en() ? s(o, "REMARKS_EN") : s(o, "REMARKS"));
                o.remove("REMARKS_EN");
                info.add(o);
            }
            d.add("INFORMATION", info);
            return ok("OK", d);
        });
        api.put("delete_history", r -> {
            JsonObject u = st.auth(r);
            Map<String, JsonObject> map = r.p("history_type").equalsIgnoreCase("towing") ? st.towings : st.claims;
            JsonObject x = own(map, u, r.p("no_reg"), r);
            x.addProperty("HIDDEN", true);
            return ok(r.t("Data berhasil dihapus", "Deleted"), null);
        });
        api.put("submit_towing", r -> submitTowing(st, r));
        api.put("get_notification_list", r -> {
            JsonObject u = st.auth(r);
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject n : st.notifications) {
                if (s(n, "USER_ID").equals(s(u, "USER_ID"))
                        && (r.p("info_type").isEmpty() || s(n, "INFO_TYPE").equals(r.p("info_type")))
                        && (r.p("no_reg").isEmpty() || s(n, "NO_DATA").equals(r.p("no_reg")) || s(n, "NO_CLAIM").equals(r.p("no_reg")))) {
                    all.add(n);
                }
            }
            boolean[] more = new boolean[1];
            JsonArray a = new JsonArray();
            for (JsonObject n : Store.page(all, r.page(), PAGE, more)) {
                n.addProperty("READ", true);
                JsonObject o = n.deepCopy();
                o.remove("READ");
                o.remove("USER_ID");
                a.add(o);
            }
            JsonObject d = Places.wrap("LIST_NOTIF", a);
            d.addProperty("NEXT_PAGE", more[0] ? String.valueOf(r.page() + 1) : "");
            return ok("OK", d);
        });
        api.put("submit_rating", r -> {
            JsonObject u = st.auth(r);
            JsonObject c = byClaimNumber(st, u, r.p("claim_reg"));
            if (c == null) {
                throw new Fail(r.t("Klaim tidak ditemukan", "Claim not found"));
            }
            if (c.has("RATED")) {
                throw new Fail(r.t("Klaim ini sudah dinilai", "This claim was already rated"));
            }
            int claim = stars(r, "rating_clm");
            int workshop = stars(r, "rating_wrk");
            int parts = stars(r, "rating_sparepart");
            review(st, u, r.p("company_code"), workshop, r.p("comment_wrk"));
            review(st, u, r.p("company_code_for_sparepart"), parts, r.p("comment_sparepart"));
            c.addProperty("RATED", true);
            c.addProperty("RATING_CLAIM", claim);
            c.addProperty("COMMENT_CLAIM", r.p("comment_clm"));
            return ok(r.t("Terima kasih atas penilaian Anda", "Thank you for your rating"), null);
        });
        api.put("check_rating_available", r -> {
            JsonObject c = byClaimNumber(st, st.auth(r), r.p("claim_reg"));
            if (c != null && s(c, "STATUS_CODE").equals("99") && !c.has("RATED")) {
                // The app shows its rating dialog on an error reply and drops its pending row on success.
                return err(r.t("Klaim ini menunggu penilaian Anda", "This claim is waiting for your rating"));
            }
            return ok(r.t("Tidak ada penilaian yang tertunda", "No rating pending"), null);
        });
        api.put("generate_claim_form_pdf", r -> {
            JsonObject u = st.auth(r);
            JsonObject c = own(st.claims, u, r.p("claim_reg_no"), r);
            String name = "ClaimForm_" + s(c, "NO_REG_CLAIM") + ".pdf";
            JsonObject d = new JsonObject();
            d.addProperty("url_pdf", st.putFile(name, "application/pdf", Pdf.claimForm(c, s(u, "PDF_PASSWORD"))));
            return ok("OK", d);
        });
    }

    static boolean inProgress(JsonObject x) {
        return !x.has("HIDDEN") && !x.get("DRAFT").getAsBoolean() && !s(x, "STATUS_CODE").matches("99|50");
    }

    // ------------------------------------------------------------------ claims

    /** Checks a claim or towing date against the user's policy and unit (and, for a claim, earlier claims); returns the policy. */
    private static JsonObject lossChecks(Store st, JsonObject u, Req r, String date, boolean claim) {
        JsonObject p = st.policyByNumber(r.p("no_polis"));
        if (p == null || !st.linkedPolicies(u).contains(p)) {
            throw new Fail(r.t("Polis tidak ditemukan", "Policy not found"));
        }
        if (Store.unit(p, r.p("unit_no")) == null) {
            throw new Fail(r.t("Unit kendaraan tidak ditemukan pada polis ini", "The vehicle is not on this policy"));
        }
        LocalDate loss = Store.parseDate(date);
        if (loss == null) {
            throw new Fail(r.t("Tanggal kejadian tidak valid", "Invalid date of loss"));
        }
        if (loss.isAfter(LocalDate.now())) {
            throw new Fail(r.t("Tanggal kejadian tidak boleh melebihi hari ini", "The date of loss can't be after today"));
        }
        LocalDate start = Store.parseDate(s(p, "EFFECTIVE_DATE"));
        LocalDate end = Store.parseDate(s(p, "EXPIRED_DATE"));
        if (loss.isBefore(start) || loss.isAfter(end)) {
            throw new Fail(r.t("Tanggal kejadian di luar masa berlaku polis (" + s(p, "EFFECTIVE_DATE") + " s/d " + s(p, "EXPIRED_DATE") + ")",
                    "The date of loss is outside the policy period (" + s(p, "EFFECTIVE_DATE") + " to " + s(p, "EXPIRED_DATE") + ")"));
        }
        for (JsonObject c : claim ? st.claims.values() : List.<JsonObject>of()) {
            if (!c.get("DRAFT").getAsBoolean() && !c.has("HIDDEN") && s(c, "NO_POLIS").equals(s(p, "NO_POLIS"))
                    && s(c, "NO_UNIT").equals(r.p("unit_no")) && loss.equals(Store.parseDate(s(c, "DATE_OF_LOSS")))) {
                throw new Fail(r.t("Klaim untuk kendaraan dan tanggal ini sudah dilaporkan (" + s(c, "NO_REG_CLAIM") + ")",
                        "A claim for this vehicle and date was already reported (" + s(c, "NO_REG_CLAIM") + ")"));
            }
        }
        return p;
    }

    private static JsonObject submitClaim(Store st, Req r) {
        JsonObject u = st.auth(r);
        JsonObject p = lossChecks(st, u, r, r.p("date_of_loss"), true);
        if (r.p("chronology").isEmpty()) {
            throw new Fail(r.t("Kronologi kejadian wajib diisi", "Please describe what happened"));
        }
        JsonObject unit = Store.unit(p, r.p("unit_no"));
        JsonObject c = base(st, u, p, unit, "NO_REG_CLAIM", st.newRegNo("RC"));
        c.addProperty("DATE_OF_LOSS", r.p("date_of_loss"));
        c.addProperty("TIME_OF_LOSS", r.p("time_of_loss"));
        c.addProperty("LATITUDE", r.p("lat"));
        c.addProperty("LONGITUDE", r.p("long"));
        c.addProperty("ADDRESS", r.p("address"));
        c.addProperty("CHRONOLOGY", r.p("chronology"));
        c.addProperty("CAUSE_CODE", r.p("cause_code"));
        for (String k : new String[]{"other_insurance", "assets_insurance", "replacement", "cause", "replacement_value", "osName",
                "deviceName", "appVersion"}) {
            c.addProperty(k.toUpperCase(Locale.ROOT), r.p(k));
        }
        for (String k : new String[]{"list_tpl", "data_driver", "data_witnesses", "data_reporting"}) {
            c.add(k.toUpperCase(Locale.ROOT), json(r.p(k)));
        }
        JsonArray damage = new JsonArray();
        JsonElement d = json(r.p("damage"));
        if (d.isJsonObject() && d.getAsJsonObject().get("DAMAGE") instanceof JsonArray) {
            for (JsonElement panel : d.getAsJsonObject().getAsJsonArray("DAMAGE")) {
                damage.add(panelCode(st, panel.getAsString()));
            }
        }
        c.add("DAMAGE", damage);
        c.add("DOCUMENTS", new JsonArray());
        c.add("FUA_LIST", new JsonArray());
        st.claims.put(s(c, "NO_REG_CLAIM"), c);
        JsonObject data = new JsonObject();
        data.addProperty("NO_REG_CLAIM", s(c, "NO_REG_CLAIM"));
        data.addProperty("CLAIM_REG_NO", s(c, "NO_REG_CLAIM"));
        return ok(r.t("Laporan klaim tersimpan dengan nomor registrasi " + s(c, "NO_REG_CLAIM") + ". Silakan unggah dokumen.",
                "The claim report was saved with registration number " + s(c, "NO_REG_CLAIM") + ". Please upload the documents."), data);
    }

    /** A panel name from the app (code or description in either language) as its ECPDMG code. */
    private static String panelCode(Store st, String panel) {
        for (JsonElement e : st.generalTable) {
            JsonObject row = e.getAsJsonObject();
            if (s(row, "GT_CODE").equals("ECPDMG") && (s(row, "GT_KEY").equalsIgnoreCase(panel) || s(row, "GT_DESC_1").equalsIgnoreCase(panel)
                    || s(row, "GT_DESC_2").equalsIgnoreCase(panel))) {
                return s(row, "GT_KEY");
            }
        }
        return panel;
    }

    /** Claim-detail image types: 1 id card, 2 vehicle certificate, 3 licence, 4 damage, 5 supplemental, 6 SPK. */
    private static int shownType(int uploadType) {
        switch (uploadType) {
            case 1: case 7: case 10: return 1;
            case 2: case 8: case 11: case 16: return 2;
            case 3: case 9: case 12: return 3;
            case 4: case 13: return 4;
            case 6: return 6;
            default: return 5;
        }
    }

    /** Moves a claim one step on (survey, SPK with workshop, repair, completion). */
    static void advanceClaim(Store st, JsonObject c) {
        if (c.get("DRAFT").getAsBoolean() || !inProgress(c)) {
            return;
        }
        int next = c.getAsJsonArray("STATUS_HISTORY").size();
        if (next == 1) {
            JsonObject fua = new JsonObject();
            fua.addProperty("FUA_NUM", String.valueOf(c.getAsJsonArray("FUA_LIST").size() + 1));
            fua.addProperty("FUA_DATE", Store.now());
            fua.addProperty("REMARKS", "Surveyor akan memeriksa kendaraan di " + s(c, "ADDRESS") + ". Siapkan STNK dan SIM asli.");
            c.getAsJsonArray("FUA_LIST").add(fua);
        } else if (next == 2) {
            int panels = Math.max(1, c.getAsJsonArray("DAMAGE").size());
            c.addProperty("ORIG_CY_AMOUNT", String.valueOf((long) (panels * PANEL_COST)));
            JsonObject w = nearestWorkshop(st, c);
            c.addProperty("COMPANY_CODE", s(w, "COMPANY_CODE"));
            c.addProperty("COMPANY_CODE_FOR_SPAREPART", "PRT001");
            JsonObject doc = new JsonObject();
            doc.addProperty("IMAGE_TYPE", 6);
            doc.addProperty("UPLOAD_TYPE", 6);
            doc.addProperty("IMAGE_LINK", st.putFile("SPK_" + s(c, "NO_REG_CLAIM") + ".pdf", "application/pdf", Pdf.spk(c, w)));
            doc.addProperty("REMARKS", "SPK " + s(w, "WORKSHOP_NAME"));
            doc.addProperty("FILE_NAME", "SPK_" + s(c, "NO_REG_CLAIM") + ".pdf");
            c.getAsJsonArray("DOCUMENTS").add(doc);
        }
        step(st, c, CLAIM_STEPS[Math.min(next, CLAIM_STEPS.length - 1)], true);
    }

    static void rejectClaim(Store st, JsonObject c) {
        if (!c.get("DRAFT").getAsBoolean() && inProgress(c)) {
            step(st, c, CLAIM_REJECTED, true);
        }
    }

    private static JsonObject nearestWorkshop(Store st, JsonObject c) {
        double lat = number(s(c, "LATITUDE"), -6.2088);
        double lng = number(s(c, "LONGITUDE"), 106.8456);
        return st.workshops.values().stream().filter(w -> !w.has("PARTS_SUPPLIER"))
                .min(Comparator.comparingDouble(w -> Store.km(lat, lng, w.get("LATITUDE").getAsDouble(), w.get("LONGITUDE").getAsDouble())))
                .orElseThrow();
    }

    /** Records a status step and, for claims, tells the user. */
    private static void step(Store st, JsonObject x, String[] status, boolean claim) {
        JsonObject h = new JsonObject();
        h.addProperty("STATUS_CODE", status[0]);
        h.addProperty("STATUS_DESC_ID", status[1]);
        h.addProperty("STATUS_DESC_EN", status[2]);
        h.addProperty("DATE", Store.now());
        x.getAsJsonArray("STATUS_HISTORY").add(h);
        x.addProperty("STATUS_CODE", status[0]);
        x.addProperty("STATUS_DESC_ID", status[1]);
        x.addProperty("STATUS_DESC_EN", status[2]);
        x.addProperty("MOD_DATE", Store.now());
        JsonObject user = st.users.get(x.get("USER_ID").getAsInt());
        if (claim) {
            String type = status[0].equals("99") ? "3" : status[0].equals("50") ? "4" : "1";
            st.notify(user, type, s(x, "NO_REG_CLAIM"), s(x, "NO_CLAIM"),
                    "Klaim " + s(x, "NO_REG_CLAIM") + " (" + s(x, "NO_POLISI") + "): " + status[1] + ".");
        } else {
            JsonObject info = new JsonObject();
            info.addProperty("DATE", Store.now());
            info.addProperty("REMARKS", status[1]);
            info.addProperty("REMARKS_EN", status[2]);
            x.getAsJsonArray("INFORMATION").add(info);
        }
    }

    // ------------------------------------------------------------------ towing

    private static JsonObject submitTowing(Store st, Req r) {
        JsonObject u = st.auth(r);
        JsonObject p = lossChecks(st, u, r, r.p("date_of_loss"), false);
        if (!s(p, "POLIS_CATEGORY_DESC").equals("AUTO")) {
            throw new Fail(r.t("Layanan derek hanya untuk polis mobil", "Towing is only for car policies"));
        }
        String condition = r.p("condition_of_vehicle_id");
        boolean known = false;
        for (JsonElement e : st.generalTable) {
            known |= s(e.getAsJsonObject(), "GT_CODE").equals("ECVEHCON") && s(e.getAsJsonObject(), "GT_KEY").equals(condition);
        }
        if (!known) {
            throw new Fail(r.t("Pilih kondisi kendaraan", "Please choose the vehicle's condition"));
        }
        if (condition.equals("09") && r.p("remarks").isEmpty()) {
            throw new Fail(r.t("Keterangan wajib diisi", "Please add remarks"));
        }
        if (r.p("location_flag").equals("M") && (r.p("province").isEmpty() || r.p("city").isEmpty())) {
            throw new Fail(r.t("Pilih provinsi dan kota", "Please choose the province and city"));
        }
        if (r.p("address").isEmpty()) {
            throw new Fail(r.t("Alamat penjemputan wajib diisi", "Please enter the pickup address"));
        }
        for (JsonObject t : st.towings.values()) {
            if (inProgress(t) && s(t, "NO_POLIS").equals(s(p, "NO_POLIS")) && s(t, "NO_UNIT").equals(r.p("unit_no"))) {
                throw new Fail(r.t("Kendaraan ini masih dalam proses derek (" + s(t, "NO_REG_TOWING") + ")",
                        "This vehicle already has a towing job in progress (" + s(t, "NO_REG_TOWING") + ")"));
            }
        }
        double lat = number(r.p("lat"), -1);
        double lng = number(r.p("long"), -1);
        if (lat == -1 && lng == -1) {
            JsonObject province = null;
            for (JsonElement e : st.provinces) {
                if (s(e.getAsJsonObject(), "PROVINCE_NAME").equalsIgnoreCase(r.p("province"))) {
                    province = e.getAsJsonObject();
                }
            }
            province = province != null ? province : st.provinces.get(0).getAsJsonObject();
            lat = province.get("LATITUDE").getAsDouble();
            lng = province.get("LONGITUDE").getAsDouble();
        }
        JsonObject t = base(st, u, p, Store.unit(p, r.p("unit_no")), "NO_REG_TOWING", st.newRegNo("RT"));
        t.addProperty("LATITUDE", String.valueOf(lat));
        t.addProperty("LONGITUDE", String.valueOf(lng));
        t.addProperty("ADDRESS", r.p("address"));
        for (String k : new String[]{"date_of_loss", "time_of_loss", "is_wtc", "condition_of_vehicle_id", "location_flag", "province",
                "city", "remarks"}) {
            t.addProperty(k.toUpperCase(Locale.ROOT), r.p(k));
        }
        t.add("INFORMATION", new JsonArray());
        t.addProperty("DRAFT", false);
        st.towings.put(s(t, "NO_REG_TOWING"), t);
        step(st, t, TOWING_STEPS[0], false);
        for (JsonElement e : st.drivers) {
            JsonObject d = e.getAsJsonObject();
            boolean busy = st.towings.values().stream().anyMatch(x -> x != t && inProgress(x) && s(x, "DRIVER_ID").equals(s(d, "DRIVER_ID")));
            if (!busy) {
                for (String k : new String[]{"DRIVER_ID", "DRIVER_NAME", "ASSITANCE_DRIVER_NAME", "NO_POLISI_DRIVER", "NO_TELP_DRIVER"}) {
                    t.addProperty(k, s(d, k));
                }
                t.addProperty("URL_DRIVER", "{BASE}/static/driver_" + s(d, "DRIVER_ID") + ".png");
                t.addProperty("URL_ASSISTANCE_DRIVER", "{BASE}/static/assistant_" + s(d, "DRIVER_ID") + ".png");
                double offset = st.driverStartKm / 111.0 / Math.sqrt(2);
                t.addProperty("DRIVER_LAT", lat + offset);
                t.addProperty("DRIVER_LNG", lng + offset);
                step(st, t, TOWING_STEPS[1], false);
                break;
            }
        }
        String driver = s(t, "DRIVER_ID").isEmpty() ? r.t(" Petugas kami akan segera menugaskan derek.", " We will assign a tow truck shortly.")
                : r.t(" Derek " + s(t, "NO_POLISI_DRIVER") + " (" + s(t, "DRIVER_NAME") + ") sedang menuju lokasi Anda.",
                " Tow truck " + s(t, "NO_POLISI_DRIVER") + " (" + s(t, "DRIVER_NAME") + ") is on its way to you.");
        String claim = r.p("is_wtc").equals("Y") ? r.t(" Petugas klaim kami juga akan menghubungi Anda.", " Our claims officer will also call you.") : "";
        JsonObject d = new JsonObject();
        d.addProperty("NO_REG_TOWING", s(t, "NO_REG_TOWING"));
        return ok(r.t("Permintaan derek Anda telah diterima dengan nomor " + s(t, "NO_REG_TOWING") + ".",
                "Your towing request was received with number " + s(t, "NO_REG_TOWING") + ".") + driver + claim, d);
    }

    /** The tow truck's position; each poll moves it toward the pickup point, and it arrives within a few polls. */
    static JsonObject driverPosition(ReplacementServer server, Req r) {
        Store st = server.store;
        JsonObject job = null;
        for (JsonObject t : st.towings.values()) {
            if (s(t, "DRIVER_ID").equals(r.p("username")) && !r.p("username").isEmpty() && t.has("DRIVER_LAT")
                    && (job == null || inProgress(t))) {
                job = t;
            }
        }
        if (job == null) {
            return err(r.t("Posisi derek tidak ditemukan", "Tow truck position not found"));
        }
        double lat = job.get("DRIVER_LAT").getAsDouble();
        double lng = job.get("DRIVER_LNG").getAsDouble();
        if (s(job, "STATUS_CODE").equals("20")) {
            double toLat = Double.parseDouble(s(job, "LATITUDE"));
            double toLng = Double.parseDouble(s(job, "LONGITUDE"));
            double left = Store.km(lat, lng, toLat, toLng);
            double move = Math.max(0.3, left * 0.35);
            if (left <= move || left < 0.05) {
                lat = toLat;
                lng = toLng;
                step(st, job, TOWING_STEPS[2], false);
            } else {
                lat += (toLat - lat) * move / left;
                lng += (toLng - lng) * move / left;
            }
            job.addProperty("DRIVER_LAT", lat);
            job.addProperty("DRIVER_LNG", lng);
        }
        JsonObject d = new JsonObject();
        d.addProperty("LATITUDE", String.valueOf(lat));
        d.addProperty("LONGITUDE", String.valueOf(lng));
        return ok("OK", d);
    }

    /** Moves a towing job one step on (after arrival: to the workshop, then completed). */
    static void advanceTowing(Store st, JsonObject t) {
        if (!inProgress(t)) {
            return;
        }
        int next = t.getAsJsonArray("STATUS_HISTORY").size();
        if (next == 2) {
            t.addProperty("DRIVER_LAT", Double.parseDouble(s(t, "LATITUDE")));
            t.addProperty("DRIVER_LNG", Double.parseDouble(s(t, "LONGITUDE")));
        }
        step(st, t, TOWING_STEPS[Math.min(next, TOWING_STEPS.length - 1)], false);
    }

    // ------------------------------------------------------------------ shared

    private static JsonObject base(Store st, JsonObject u, JsonObject p, JsonObject unit, String regKey, String reg) {
        JsonObject c = new JsonObject();
        c.addProperty(regKey, reg);
        c.addProperty("USER_ID", u.get("USER_ID").getAsInt());
        c.addProperty("DRAFT", true);
        c.addProperty("NO_CLAIM", "");
        c.addProperty("NO_POLIS", s(p, "NO_POLIS"));
        c.addProperty("NO_UNIT", s(unit, "NO_UNIT"));
        c.addProperty("NO_POLISI", s(unit, "NO_POLISI").isEmpty() ? "-" : s(unit, "NO_POLISI"));
        c.addProperty("NAMA_TERTANGGUNG", s(p, "NAMA_TERTANGGUNG"));
        c.addProperty("VEHICLE_MAKE", s(unit, "VEHICLE_MAKE"));
        c.addProperty("VEHICLE_TYPE", (s(unit, "VEHICLE_CATEGORY") + " " + s(unit, "VEHICLE_MODEL")).trim());
        c.addProperty("ORIG_CURRENCY", "IDR");
        c.addProperty("ORIG_CY_AMOUNT", "0");
        c.addProperty("STATUS_CODE", "");
        c.add("STATUS_HISTORY", new JsonArray());
        c.addProperty("MOD_DATE", Store.now());
        return c;
    }

    private static JsonObject list(Store st, Req r, Map<String, JsonObject> map, String key, boolean progress) {
        JsonObject u = st.auth(r);
        boolean[] more = new boolean[1];
        JsonObject d = Places.wrap(key, Store.array(Store.page(items(map, u, progress, r), r.page(), PAGE, more)));
        if (more[0]) {
            d.addProperty("next", r.page() + 1);
        }
        return ok("OK", d);
    }

    private static List<JsonObject> items(Map<String, JsonObject> map, JsonObject u, boolean progress, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : map.values()) {
            if (x.get("USER_ID").getAsInt() == u.get("USER_ID").getAsInt() && !x.has("HIDDEN") && !x.get("DRAFT").getAsBoolean()
                    && inProgress(x) == progress) {
                list.add(0, item(x, r));
            }
        }
        return list;
    }

    /** The list-item fields of a claim or towing job. */
    private static JsonObject item(JsonObject x, Req r) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"NO_REG_CLAIM", "NO_REG_TOWING", "NO_CLAIM", "NO_POLIS", "NO_POLISI", "NAMA_TERTANGGUNG", "VEHICLE_TYPE",
                "VEHICLE_MAKE", "ORIG_CURRENCY", "ORIG_CY_AMOUNT", "STATUS_CODE", "STATUS_DESC_ID", "STATUS_DESC_EN", "MOD_DATE"}) {
            if (x.has(k)) {
                o.addProperty(k, s(x, k));
            }
        }
        o.add("STATUS_HISTORY", x.get("STATUS_HISTORY").deepCopy());
        o.addProperty("STATUS_COUNT", x.has("NO_REG_TOWING") ? TOWING_STEPS.length : CLAIM_STEPS.length);
        return o;
    }

    private static JsonObject own(Map<String, JsonObject> map, JsonObject u, String reg, Req r) {
        JsonObject x = map.get(reg.trim());
        if (x == null || x.get("USER_ID").getAsInt() != u.get("USER_ID").getAsInt() || x.has("HIDDEN")) {
            throw new Fail(r.t("Data tidak ditemukan", "Not found"));
        }
        return x;
    }

    private static JsonObject byClaimNumber(Store st, JsonObject u, String number) {
        for (JsonObject c : st.claims.values()) {
            if (c.get("USER_ID").getAsInt() == u.get("USER_ID").getAsInt() && !number.isEmpty()
                    && (s(c, "NO_CLAIM").equals(number.trim()) || s(c, "NO_REG_CLAIM").equals(number.trim()))) {
                return c;
            }
        }
        return null;
    }

    private static int stars(Req r, String part) {
        try {
            int v = r.p(part).isEmpty() ? 0 : Integer.parseInt(r.p(part));
            if (v >= 0 && v <= 5) {
                return v;
            }
        } catch (NumberFormatException ignored) {
            // below
        }
        throw new Fail(r.t("Nilai harus 0 sampai 5", "Ratings go from 0 to 5"));
    }

    private static void review(Store st, JsonObject u, String companyCode, int stars, String comment) {
        JsonObject w = st.workshops.get(companyCode);
        if (w == null || stars == 0) {
            return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("NAME", s(u, "NAME").isEmpty() ? s(u, "EMAIL") : s(u, "NAME"));
        c.addProperty("COMMENT", comment);
        c.addProperty("RATING", stars);
        c.addProperty("MOD_DATE", Store.today());
        JsonArray comments = new JsonArray();
        comments.add(c);
        comments.addAll(w.getAsJsonArray("COMMENTS"));
        w.add("COMMENTS", comments);
    }

    private static JsonElement json(String text) {
        try {
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return new com.google.gson.JsonPrimitive(text);
        }
    }

    private static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
