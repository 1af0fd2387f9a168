/*
 * Shared helpers for the claim tests. They post form-encoded actions to the server with the stored
 * session token, drive the app from the launcher to the home menu's first button, and wait for
 * dialogs by fragment tag. They also fill and read views and build the intents that steps 1 and 2
 * of the claim hand on. api reads the token on each call, so it expects a signed-in user. located
 * edits the "basic_info" extra that accident put in, so it takes an intent built by accident.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.LiabilityStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimBasicInfoStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** What the claim tests share: the signed-in user, the launcher, the home menu and the screens' controls. */
public abstract class ClaimSupport extends SignedInTestSupport {

    protected static final String POLICY = "01-1-00001-001-01-2026";

    /** Posts one action to the replacement server with the stored session, as another device of the user would. */
    protected JsonObject api(String... parts) throws Exception {
        // The token is read on every call, so a test that stores another token changes what the
        // next call sends.
        StringBuilder body = new StringBuilder("token=" + UserStorage.getUserStorage(app()).getToken());
        // parts holds name/value pairs, so api("api", "get_claim_progres") appends
        // "&api=get_claim_progres". Only values are URL-encoded, and an odd count throws at
        // parts[i + 1].
        for (int i = 0; i < parts.length; i += 2) {
            body.append('&').append(parts[i]).append('=').append(URLEncoder.encode(parts[i + 1], "UTF-8"));
        }
        // setDoOutput(true) followed by writing the body makes HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(Util.getBaseUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an HTTP error status, and a body that is not a JSON object
        // makes getAsJsonObject throw, so either one fails the calling test.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The launcher, which stores the master data and opens the home screen. */
    protected static Intent launch() {
        grantStartPermissions();
        return startedBy(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
    }

    /** From the launcher to the home screen, then a tap on the home menu's "Claim". */
    protected static NewHomeActivity tapHomeClaim() {
        NewHomeActivity home = start(NewHomeActivity.class, launch());
        RecyclerView menu = home.findViewById(R.id.rvHomeButtonHolder);
        // The menu's rows are bound after start, so the first child is tapped only once one
        // exists.
        waitFor(() -> menu.getChildCount() > 0);
        menu.getChildAt(0).findViewById(R.id.ibtnItemHomeButton).performClick();
        return home;
    }

    protected static Dialog dialog(FragmentActivity a, String tag) {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    protected static void shows(FragmentActivity a, String message) {
        // String.valueOf turns a null dialog text into "null" instead of throwing, so the wait
        // just keeps failing until the message appears or time runs out.
        assertTrue(message, waitFor(() -> String.valueOf(dialogText(a)).contains(message)));
    }

    protected static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void select(Activity a, int spinnerId, String label) {
        Spinner spinner = a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared with equals to the label, so they must be those exact strings.
            // With several matches the last one wins, and with none the selection stays as it was.
            if (label.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        idle();
    }

    /** What step 1 hands on for policy POLICY: the accident, and one third party. */
    protected static Intent accident(Class<?> to) {
        SubmitClaimBasicInfoStorage info = new SubmitClaimBasicInfoStorage();
        info.setPolicyNum(POLICY);
        info.setVehNo("1");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        // The one argument is reused for day, month and four-digit year, giving dd-mm-yyyy for two
        // days before today. Locale.US keeps the digits plain.
        info.setDate(String.format(Locale.US, "%1$td-%1$tm-%1$tY", day));
        info.setTime("10:30");
        info.setCauseNo("01");
        info.setVehCause("01");
        info.setVehReplacement("02");
        info.setChronology("Hit from behind");
        ArrayList<LiabilityStorage> tpl = new ArrayList<>();
        tpl.add(new LiabilityStorage("02", "Orang"));
        return new Intent(app(), to).putExtra("basic_info", info).putParcelableArrayListExtra("liability", tpl);
    }

    /** The same after step 2 chose the address. */
    protected static Intent located(Intent intent) {
        // The updated object is put back under the same key, so the next screen reads it with the
        // address.
        SubmitClaimBasicInfoStorage info = intent.getParcelableExtra("basic_info");
        info.setAddress("Jl. Jend. Sudirman  Jakarta");
        info.setLatitude("-6.2");
        info.setLongitude("106.8");
        return intent.putExtra("basic_info", info);
    }
}
