package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selroren.raksaclaim2.activity.ClaimAccidentDetailActivity;
import com.selroren.raksaclaim2.activity.ClaimMapActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.storage.SubmitClaimBasicInfoStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/** The claim, steps 1 to 4: accident details, location, reporter and driver. */
@RunWith(RobolectricTestRunner.class)
public class ClaimTest extends AppTestSupport {

    /** Signs the seeded user in on the server and keeps the session as the log-in screen does. */
    private void signIn() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("api=login&username=demo%40raksa.example&password="
                + URLEncoder.encode(com.selroren.raksaclaim2.misc.Util.md5("Demo1234"), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        JsonObject data;
        try (InputStream in = c.getInputStream()) {
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
        UserStorage u = UserStorage.getUserStorage(app());
        u.setToken(data.get("TOKEN").getAsString());
        u.setUserId(data.get("USER_ID").getAsString());
        u.setUsername("demo@raksa.example");
        u.setName("Budi Santoso");
        u.setAddress("Jl. Melati No. 5");
        u.setMobileNum1("081234567890");
        u.setActivityState("home");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the launcher to the home screen, then a tap on the home menu's "Claim". */
    private ClaimAccidentDetailActivity openClaim() throws Exception {
        signIn();
        grantStartPermissions();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        NewHomeActivity home = start(NewHomeActivity.class, startedBy(splash));
        RecyclerView menu = home.findViewById(R.id.rvHomeButtonHolder);
        waitFor(() -> menu.getChildCount() > 0);
        menu.getChildAt(0).findViewById(R.id.ibtnItemHomeButton).performClick();
        ClaimAccidentDetailActivity step1 = start(ClaimAccidentDetailActivity.class, startedBy(home));
        Spinner vehicles = step1.findViewById(R.id.claimAccidentDetailVehicleSpinner);
        assertTrue(waitFor(() -> vehicles.getCount() > 0));
        return step1;
    }

    private static Dialog dialog(FragmentActivity a, String tag) {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void accidentDetailsReachTheMapStep() throws Exception {
        ClaimAccidentDetailActivity step1 = openClaim();
        ((Spinner) step1.findViewById(R.id.claimAccidentDetailVehicleSpinner)).setSelection(0);
        idle();
        step1.findViewById(R.id.ibtnClaimAccidentDetailDate).performClick();
        Dialog date = dialog(step1, "dialog");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.findViewById(R.id.btnDialogueOk).performClick();
        idle();
        step1.findViewById(R.id.ibtnClaimAccidentDetailTime).performClick();
        dialog(step1, "dialog").findViewById(R.id.btnDialogueOk).performClick();
        ((Spinner) step1.findViewById(R.id.claimAccidentDetailAccidentSpinner)).setSelection(1);
        set(step1, R.id.etClaimAccidentChronology, "Hit from behind at a red light");
        step1.findViewById(R.id.rbVehOption1CauseOthers).performClick();
        step1.findViewById(R.id.rbVehOption2ReplacementNo).performClick();
        ((Spinner) step1.findViewById(R.id.sClaimAccidentLiabilityType)).setSelection(1);
        idle();
        step1.findViewById(R.id.btnClaimAccidentAddLiability).performClick();
        Dialog tpl = dialog(step1, "dialog_liability");
        ((EditText) tpl.findViewById(R.id.etItemLiabUpdatedName)).setText("Andi");
        ((EditText) tpl.findViewById(R.id.etItemLiabUpdatedAddress)).setText("Jl. Mawar 1");
        ((EditText) tpl.findViewById(R.id.etItemLiabUpdatedTelephone)).setText("0811");
        ((EditText) tpl.findViewById(R.id.etLiabUpdatedChronology)).setText("Rear bumper");
        tpl.findViewById(R.id.btnLiabilityDialogAddBtn).performClick();
        idle();
        step1.findViewById(R.id.btnClaimAccidentNext).performClick();
        Intent next = startedBy(step1);
        System.out.println("DIALOG " + dialogText(step1));
        assertNotNull(next);
        assertEquals(ClaimMapActivity.class.getName(), next.getComponent().getClassName());
        SubmitClaimBasicInfoStorage info = next.getParcelableExtra("basic_info");
        assertEquals("01-1-00001-001-01-2026", info.getPolicyNum());
    }
}
