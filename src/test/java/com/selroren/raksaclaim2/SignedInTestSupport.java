package com.selroren.raksaclaim2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A signed-in demo user, and the claims and towing jobs it reports on the replacement server as the app's own steps would. */
public abstract class SignedInTestSupport extends AppTestSupport {

    private String token, userId;

    /** Posts one action to the replacement server as the app does (a part named "image" goes as a file); returns the reply. */
    protected JsonObject post(String api, String... parts) throws Exception {
        StringBuilder body = new StringBuilder();
        String[] session = {"api", api, "language", "en", "token", token, "userid", userId};
        for (String[] list : new String[][]{session, parts}) {
            for (int i = 0; i < list.length; i += 2) {
                body.append("--B\r\nContent-Disposition: form-data; name=\"").append(list[i])
                        .append(list[i].equals("image") ? "\"; filename=\"" + list[i + 1] : "").append("\"\r\n\r\n").append(list[i + 1]).append("\r\n");
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        try (OutputStream out = c.getOutputStream()) {
            out.write((body + "--B--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Logs the demo user in on the server and keeps the session as the app's log-in does. */
    protected void signIn() throws Exception {
        JsonObject d = post("login", "username", "demo@raksa.example", "password", Util.md5("Demo1234")).getAsJsonObject("data");
        token = d.get("TOKEN").getAsString();
        userId = d.get("USER_ID").getAsString();
        UserStorage u = UserStorage.getUserStorage(app());
        u.setToken(token);
        u.setUserId(userId);
        u.setUsername("demo@raksa.example");
        u.setName("Budi Santoso");
        u.setMobileNum1("081234567890");
        u.setActivityState("home");
    }

    /** Reports a claim on policy 1001 lost the given days ago and sends it, as the claim steps do; returns its registration number. */
    protected String claim(int daysAgo) throws Exception {
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        String reg = post("submit_claim", "no_polis", "01-1-00001-001-01-2026", "unit_no", "1", "date_of_loss", date,
                "time_of_loss", "10:00", "chronology", "Hit from behind", "address", "Jl. Sudirman 1",
                "damage", "{\"DAMAGE\":[\"Front\"]}").getAsJsonObject("data").get("NO_REG_CLAIM").getAsString();
        post("update_claim_status", "claim_reg_no", reg);
        return reg;
    }

    /** Asks for towing with policy 1002's first car; returns the job's registration number. */
    protected String towing() throws Exception {
        return post("submit_towing", "no_polis", "02-1-00002-002-03-2026", "unit_no", "1", "date_of_loss",
                new SimpleDateFormat("dd-MMM-yy", Locale.US).format(new Date()), "time_of_loss", "09:00", "lat", "-6.2", "long", "106.8",
                "address", "Jl. Thamrin 2", "condition_of_vehicle_id", "01", "location_flag", "G")
                .getAsJsonObject("data").get("NO_REG_TOWING").getAsString();
    }

    protected JsonObject detail(String reg) throws Exception {
        return post("get_detail_claim", "no_reg", reg).getAsJsonObject("data");
    }

    /** The list laid out tall enough for every row to be bound. */
    protected static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        return rv;
    }

    /** The shown texts of the list's rows, a line a row. */
    protected static String rows(RecyclerView rv) {
        laidOut(rv);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) sb.append(texts(rv.getChildAt(i))).append('\n');
        return sb.toString();
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
