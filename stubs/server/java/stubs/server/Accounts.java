package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

import static stubs.server.ReplacementServer.Action;
import static stubs.server.ReplacementServer.Fail;
import static stubs.server.ReplacementServer.Req;
import static stubs.server.ReplacementServer.ok;
import static stubs.server.ReplacementServer.warn;
import static stubs.server.Store.s;

/** The start's actions (version check, master data) and the account actions: sign-up, log-in, codes, profile. */
final class Accounts {

    private static final String[] PROFILE_KEYS = {"NAME", "ADDRESS", "EMAIL", "NO_TELP_PHONE", "NO_TELP_OFFICE", "NO_TELP_HP_1",
            "NO_TELP_HP_2", "PDF_PASSWORD", "GENDER", "DATE_OF_BIRTH", "ACCOUNT_FB", "ACCOUNT_TW", "ACCOUNT_GG", "ACCOUNT_IOS"};

    private Accounts() {
    }

    static void register(Map<String, Action> api, ReplacementServer server) {
        Store st = server.store;
        api.put("check_version", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("VERSION", ReplacementServer.appVersion());
            d.addProperty("VERSION_CODE", ReplacementServer.appVersion());
            d.addProperty("URL", "https://play.google.com/store/apps/details?id=com.selroren.raksaclaim2");
            return ok("OK", d);
        });
        api.put("get_setup", r -> {
            JsonObject d = new JsonObject();
            d.add("GENERAL_TABLE", st.generalTable.deepCopy());
            d.add("PERIL", st.peril.deepCopy());
            d.add("VEHICLE_PLATE", st.plates.deepCopy());
            d.addProperty("LAST_UPDATE", System.currentTimeMillis() / 1000);
            return ok("OK", d);
        });
        api.put("register_user", r -> registerUser(server, r));
        api.put("verify_email", r -> {
            JsonObject u = existing(st, r);
            if (!s(u, "VERIFY_CODE").isEmpty() && s(u, "VERIFY_CODE").equals(r.p("verify_code"))) {
                u.addProperty("VERIFIED", true);
                u.remove("VERIFY_CODE");
                return ok(r.t("Email berhasil diverifikasi", "E-mail verified"), session(st, u));
            }
            throw new Fail(r.t("Kode verifikasi salah", "The verification code is wrong"));
        });
        api.put("resend_verification", r -> {
            JsonObject u = existing(st, r);
            if (u.get("VERIFIED").getAsBoolean()) {
                throw new Fail(r.t("Email sudah terverifikasi", "This e-mail is already verified"));
            }
            u.addProperty("VERIFY_CODE", st.code5());
            server.send(s(u, "EMAIL"), s(u, "VERIFY_CODE"), "verification");
            return ok(r.t("Kode verifikasi telah dikirim ke email Anda", "The verification code was sent to your e-mail"), null);
        });
        api.put("login", r -> {
            JsonObject u = st.userByEmail(r.p("username"));
            if (u == null || !s(u, "PASSWORD").equalsIgnoreCase(r.p("password"))) {
                throw new Fail(r.t("Email atau kata sandi salah", "Wrong e-mail or password"));
            }
            if (!u.get("VERIFIED").getAsBoolean()) {
                if (s(u, "VERIFY_CODE").isEmpty()) {
                    u.addProperty("VERIFY_CODE", st.code5());
                    server.send(s(u, "EMAIL"), s(u, "VERIFY_CODE"), "verification");
                }
                JsonObject d = new JsonObject();
                d.addProperty("user_id", u.get("USER_ID").getAsInt());
                return warn(r.t("Email Anda belum diverifikasi", "Your e-mail is not verified yet"), d);
            }
            u.addProperty("PUSH_TOKEN", r.p("push_token"));
            return ok(r.t("Berhasil masuk", "Logged in"), session(st, u));
        });
        api.put("login_via_sosmed", r -> {
            String type = r.p("type").toUpperCase();
            JsonObject found = null;
            for (JsonObject u : st.users.values()) {
                if (s(u, "ACCOUNT_" + type).equalsIgnoreCase(r.p("username")) && !r.p("username").isEmpty()) {
                    found = u;
                }
            }
            if (found == null) {
                found = st.userByEmail(r.p("username"));
            }
            if (found == null || r.p("username").isEmpty()) {
                return warn(r.t("Akun belum terdaftar. Silakan daftar terlebih dahulu.",
                        "This account is not registered yet. Please sign up first."), null);
            }
            found.addProperty("VERIFIED", true);
            found.addProperty("ACCOUNT_" + type, r.p("username"));
            if (s(found, "NAME").isEmpty()) {
                found.addProperty("NAME", r.p("name"));
            }
            found.addProperty("PUSH_TOKEN", r.p("push_token"));
            return ok(r.t("Berhasil masuk", "Logged in"), session(st, found));
        });
        api.put("get_forgotpass_code", r -> {
            JsonObject u = existing(st, r);
            u.addProperty("FORGOT_CODE", st.code5());
            server.send(s(u, "EMAIL"), s(u, "FORGOT_CODE"), "password reset");
            return ok(r.t("Kode telah dikirim ke email Anda", "The code was sent to your e-mail"), null);
        });
        api.put("validate_forgotpass_code", r -> {
            JsonObject u = existing(st, r);
            if (s(u, "FORGOT_CODE").isEmpty() || !s(u, "FORGOT_CODE").equals(r.p("code"))) {
                throw new Fail(r.t("Kode salah", "The code is wrong"));
            }
            u.remove("FORGOT_CODE");
            return ok(r.t("Kode benar", "Code accepted"), null);
        });
        api.put("update_password", r -> {
            JsonObject u = existing(st, r);
            if (!r.p("new_password").matches("[0-9a-fA-F]{32}")) {
                throw new Fail(r.t("Kata sandi tidak valid", "Invalid password"));
            }
            u.addProperty("PASSWORD", r.p("new_password").toLowerCase());
            return ok(r.t("Kata sandi berhasil diubah", "Your password was changed"), null);
        });
        api.put("get_all_badge", r -> {
            JsonObject u = st.auth(r);
            JsonObject d = new JsonObject();
            boolean unread = st.notifications.stream().anyMatch(n -> s(n, "USER_ID").equals(s(u, "USER_ID")) && !n.get("READ").getAsBoolean());
            boolean expiring = st.linkedPolicies(u).stream().anyMatch(p -> {
                LocalDate end = Store.parseDate(s(p, "EXPIRED_DATE"));
                return end != null && !end.isBefore(LocalDate.now()) && end.isBefore(LocalDate.now().plusDays(31));
            });
            boolean running = st.claims.values().stream().anyMatch(c -> s(c, "USER_ID").equals(s(u, "USER_ID")) && Claims.inProgress(c))
                    || st.towings.values().stream().anyMatch(c -> s(c, "USER_ID").equals(s(u, "USER_ID")) && Claims.inProgress(c));
            d.addProperty("notif_badge", unread ? "1" : "0");
            d.addProperty("my_policy_badge", expiring ? "1" : "0");
            d.addProperty("claim_badge", running ? "1" : "0");
            return ok("OK", d);
        });
        api.put("display_my_profile", r -> ok("OK", profile(st.auth(r))));
        api.put("save_my_profile", r -> {
            JsonObject u = st.auth(r);
            if (r.p("is_change_email").equals("1") && !r.p("email").isEmpty() && !r.p("email").equalsIgnoreCase(s(u, "EMAIL"))) {
                if (st.userByEmail(r.p("email")) != null) {
                    throw new Fail(r.t("Email sudah digunakan akun lain", "This e-mail is used by another account"));
                }
                u.addProperty("EMAIL", r.p("email"));
            }
            String[][] fields = {{"name", "NAME"}, {"address", "ADDRESS"}, {"no_telp_home", "NO_TELP_PHONE"}, {"no_telp_office", "NO_TELP_OFFICE"},
                    {"no_telp_hp_1", "NO_TELP_HP_1"}, {"no_telp_hp_2", "NO_TELP_HP_2"}, {"gender", "GENDER"}, {"date_of_birth", "DATE_OF_BIRTH"}};
            for (String[] f : fields) {
                if (r.parts.containsKey(f[0])) {
                    u.addProperty(f[1], r.p(f[0]));
                }
            }
            return ok(r.t("Profil berhasil disimpan", "Your profile was saved"), profile(u));
        });
        Action verifyProfile = r -> {
            JsonObject u = st.auth(r);
            boolean email = r.p("api").equals("verify_profile_email");
            String value = email ? r.p("new_email") : r.p("new_phone");
            if (email ? !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !value.matches("\\+?[0-9]{8,15}")) {
                throw new Fail(r.t("Data tidak valid", "Invalid data"));
            }
            if (email && st.userByEmail(value) != null && st.userByEmail(value) != u) {
                throw new Fail(r.t("Email sudah digunakan akun lain", "This e-mail is used by another account"));
            }
            String code = st.code5();
            server.send(value, code, email ? "e-mail change" : (r.p("is_by_wa_verification").equals("1") ? "WhatsApp" : "SMS") + " phone change");
            JsonObject d = new JsonObject();
            d.addProperty("verification_code", code);
            return ok(r.t("Kode verifikasi telah dikirim", "The verification code was sent"), d);
        };
        api.put("verify_profile_email", verifyProfile);
        api.put("verify_profile_phone", verifyProfile);
        api.put("update_account_sosmed", r -> {
            JsonObject u = st.auth(r);
            String type = r.p("type").toUpperCase();
            if (!type.matches("FB|TW|GG|IOS")) {
                throw new Fail(r.t("Jenis akun tidak dikenal", "Unknown account type"));
            }
            for (JsonObject other : st.users.values()) {
                if (other != u && !r.p("email_sosmed").isEmpty() && s(other, "ACCOUNT_" + type).equalsIgnoreCase(r.p("email_sosmed"))) {
                    throw new Fail(r.t("Akun ini sudah terhubung dengan pengguna lain", "This account is linked to another user"));
                }
            }
            u.addProperty("ACCOUNT_" + type, r.p("email_sosmed"));
            return ok(r.t("Akun berhasil dihubungkan", "Account linked"), profile(u));
        });
        Action pushToken = r -> {
            JsonObject u = st.userOf(r);
            if (u == null) {
                throw new Fail(r.t("Pengguna tidak ditemukan", "User not found"));
            }
            String token = r.parts.containsKey("push_token") ? r.p("push_token") : r.p("firebase_token");
            u.addProperty("PUSH_TOKEN", token);
            return ok(token.isEmpty() ? "Push token removed" : "Push token saved", null);
        };
        api.put("update_push_token", pushToken);
        api.put("send_push_token", pushToken);
    }

    private static JsonObject registerUser(ReplacementServer server, Req r) {
        Store st = server.store;
        String email = r.p("username");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(r.t("Format email salah", "Invalid e-mail address"));
        }
        if (!r.p("password").matches("[0-9a-fA-F]{32}")) {
            throw new Fail(r.t("Kata sandi tidak valid", "Invalid password"));
        }
        JsonObject u = st.userByEmail(email);
        if (u != null && u.get("VERIFIED").getAsBoolean()) {
            throw new Fail(r.t("Email sudah terdaftar", "This e-mail is already registered"));
        }
        if (u == null) {
            u = new JsonObject();
            int id = st.newUserId();
            u.addProperty("USER_ID", id);
            for (String k : PROFILE_KEYS) {
                u.addProperty(k, "");
            }
            u.addProperty("EMAIL", email);
            u.addProperty("PDF_PASSWORD", String.format("%06d", (int) (Math.random() * 1_000_000)));
            u.addProperty("VERIFIED", false);
            u.add("POLICIES", new JsonArray());
            st.users.put(id, u);
        }
        u.addProperty("PASSWORD", r.p("password").toLowerCase());
        u.addProperty("PUSH_TOKEN", r.p("push_token"));
        u.addProperty("VERIFY_CODE", st.code5());
        server.send(email, s(u, "VERIFY_CODE"), "verification");
        JsonObject d = new JsonObject();
        d.addProperty("user_id", u.get("USER_ID").getAsInt());
        return ok(r.t("Pendaftaran berhasil. Kode verifikasi telah dikirim ke email Anda.",
                "Registered. The verification code was sent to your e-mail."), d);
    }

    private static JsonObject existing(Store st, Req r) {
        JsonObject u = st.userByEmail(r.p("username"));
        if (u == null) {
            throw new Fail(r.t("Email tidak terdaftar", "This e-mail is not registered"));
        }
        return u;
    }

    /** A new session: TOKEN, the account's USER_DETAIL and, for verify_email, PASSWORD. */
    private static JsonObject session(Store st, JsonObject u) {
        String token = st.newToken();
        st.sessions.put(token, u.get("USER_ID").getAsInt());
        JsonObject detail = new JsonObject();
        detail.addProperty("USER_ID", s(u, "USER_ID"));
        detail.addProperty("EMAIL", s(u, "EMAIL"));
        detail.addProperty("NAME", s(u, "NAME"));
        detail.addProperty("PASSWORD", s(u, "PASSWORD"));
        detail.addProperty("IS_SAVED", !s(u, "NAME").isEmpty());
        JsonObject d = new JsonObject();
        d.addProperty("TOKEN", token);
        d.addProperty("USER_ID", s(u, "USER_ID"));
        d.addProperty("PASSWORD", s(u, "PASSWORD"));
        d.add("USER_DETAIL", detail);
        return d;
    }

    static JsonObject profile(JsonObject u) {
        JsonObject d = new JsonObject();
        for (String k : PROFILE_KEYS) {
            JsonElement e = u.get(k);
            d.addProperty(k, e == null || e.isJsonNull() ? "" : e.getAsString());
        }
        return d;
    }
}
