/*
 * Drives the home menu's emergency-call dialog end to end under Robolectric: the hotline button
 * must start a phone call, and the call-me flow must post a request whose fields the test reads
 * back from the test server. Each test logs in the seed account, opens the menu's fourth entry and
 * clicks through the dialog's pages, using the next, picker and pick helpers for the wizard steps
 * and the date/time dialog. lastRequest polls the server's recorded call-me requests and returns
 * the newest, so it has to run after the final next. The field home is set by each test before any
 * picker lookup, because picker reads its fragment manager.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.dialogfragment.DateAndTimeDialog;
import com.selroren.raksaclaim2.storage.CallMeCallTimeStorage;
import com.selroren.raksaclaim2.storage.CallMeCallTimeStorageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The home menu's emergency call (J31): calling the hotline, or asking to be called back. */
@RunWith(RobolectricTestRunner.class)
public class HotlineTest extends AppTestSupport {

    /**
     * The activity under test; picker and pick read its fragment manager, so each test must assign
     * it before using them.
     */
    private NewHomeActivity home;

    /** Logs in the seed account and taps "Emergency call" on the home menu; returns the hotline dialog. */
    private Dialog openHotline() {
        // A fresh logged-in home screen; tapMenu index 3 is the menu entry that opens the hotline
        // dialog tagged "dialog".
        home = Robolectric.buildActivity(NewHomeActivity.class, ProfileTest.logIn("demo@raksa.example", "Demo1234"))
                .setup().get();
        ProfileTest.tapMenu(home, 3);
        return ProfileTest.dialog(home, "dialog");
    }

    private JsonObject lastRequest() {
        // The recorded requests are a JSON array string, so a length above the two characters of
        // an empty "[]" means at least one request has arrived.
        assertTrue(waitFor(() -> server.callMeRequests().length() > 2));
        JsonArray all = JsonParser.parseString(server.callMeRequests()).getAsJsonArray();
        // Only the newest request is checked, so requests sent earlier in the same test are
        // ignored.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /**
     * Advances the call-me wizard one page; the final page's click is what sends the request.
     */
    private static void next(Dialog d) {
        d.findViewById(R.id.btnHotlineDlgNext).performClick();
    }

    /** The date or time picker the hotline dialog shows, or null. */
    private Dialog picker() {
        // If several date/time dialog fragments are showing, the last one in the manager's list
        // wins; a dismissed or not yet shown one is skipped, so null means none is on screen.
        Dialog shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DateAndTimeDialog && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                shown = ((DialogFragment) f).getDialog();
            }
        }
        return shown;
    }

    /** Sets the shown picker to the day and time and answers it with OK. */
    private void pick(Calendar day, int hour, int minute) {
        // The picker is opened asynchronously by the hotline dialog, so the test polls for it
        // before setting its fields.
        assertTrue(waitFor(() -> picker() != null));
        Dialog picker = picker();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DATE));
        ((TimePicker) picker.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(minute);
        picker.findViewById(R.id.btnDialogueOk).performClick();
        // Running the main looper's queued work lets the OK click's result reach the hotline
        // dialog before the caller's next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Covers both buttons: the direct call and the call-me request with the default phone number
     * and a chosen slot.
     */
    @Test
    public void hotlineIsCalledOrCallsTheUserBackInTheChosenSlot() {
        Dialog d = openHotline();
        d.findViewById(R.id.ibtnHotlineDlgRaksa24H).performClick();
        // The 24-hour button is expected to start an ACTION_CALL intent rather than a dialer, with
        // the hotline number as its tel: data.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1500123", call.getDataString());

        d.findViewById(R.id.ibtnHotlineDlgCallMe).performClick();
        // The send button becomes enabled asynchronously, so the test waits for it instead of
        // clicking at once.
        assertTrue(waitFor(() -> d.findViewById(R.id.ibtnHotlineDlgSendCallMe).isEnabled()));
        d.findViewById(R.id.ibtnHotlineDlgSendCallMe).performClick();
        ((RadioGroup) d.findViewById(R.id.callmeRGroup)).getChildAt(2).performClick();
        next(d);
        ((RadioGroup) d.findViewById(R.id.callmeRGroupTime)).getChildAt(1).performClick();
        next(d);

        JsonObject request = lastRequest();
        // The default spinner entry is the account's own mobile number, so no number is typed in
        // this test.
        assertEquals("081234567890", request.get("PHONE_NUMBER").getAsString());
        assertEquals("03", request.get("QUESTION").getAsString());
        assertEquals("02", request.get("CALL_TIME").getAsString());
        TextView message = d.findViewById(R.id.tvHotlineDialogMessage);
        // The confirmation text is set after the server answers, hence the polling.
        assertTrue(waitFor(() -> message.getText().toString().equals(home.getString(R.string.you_will_be_contacted_by_officer))));
    }

    /**
     * Covers the free-typed number and the free-choice call time with a date and time from the
     * picker.
     */
    @Test
    public void otherNumberMustBeTypedAndOtherTimeSendsTheChosenDateAndTime() {
        Dialog d = openHotline();
        d.findViewById(R.id.ibtnHotlineDlgCallMe).performClick();
        Spinner numbers = d.findViewById(R.id.sHotlineDlgPhoneNum);
        // The spinner's last entry is the one that asks for a typed number; with the field still
        // empty, send must turn disabled.
        numbers.setSelection(numbers.getCount() - 1);
        assertTrue(waitFor(() -> !d.findViewById(R.id.ibtnHotlineDlgSendCallMe).isEnabled()));
        ((EditText) d.findViewById(R.id.etHotlineDlgOtherNum)).setText("0811223344");
        // Checked at once after setText, so the button is expected to follow the text change
        // without waiting.
        assertTrue(d.findViewById(R.id.ibtnHotlineDlgSendCallMe).isEnabled());
        d.findViewById(R.id.ibtnHotlineDlgSendCallMe).performClick();
        next(d);

        // Tomorrow is used so the chosen slot lies in the future relative to the test's own clock.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        d.findViewById(R.id.ibtnClaimAccidentDetailDate).performClick();
        pick(tomorrow, 0, 0);
        // Two picker answers are given; the expected DATE_TIME below carries tomorrow's date and
        // the second answer's 10:30.
        pick(tomorrow, 10, 30);
        next(d);

        JsonObject request = lastRequest();
        assertEquals("0811223344", request.get("PHONE_NUMBER").getAsString());
        assertEquals("01", request.get("QUESTION").getAsString());
        // CALL_TIME "09" is the key of the stored other-time entry, the same key the next test
        // finds last in storage.
        assertEquals("09", request.get("CALL_TIME").getAsString());
        // For example a run whose tomorrow is the fifth of a month yields "05-" plus the
        // default-locale month abbreviation, the year and " 10:30".
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(tomorrow.getTime()) + " 10:30",
                request.get("DATE_TIME").getAsString());
    }

    /**
     * Moves the last stored call time, keyed "09", to second place and checks the dialog still
     * lists every other stored time as a radio button.
     */
    @Test
    public void otherTimeStoredBeforeTheLastTimeStillOpensTheCallMeTimes() {
        home = Robolectric.buildActivity(NewHomeActivity.class, ProfileTest.logIn("demo@raksa.example", "Demo1234"))
                .setup().get();
        CallMeCallTimeStorageDao dao = dao().getCallMeCallTimeStorageDao();
        List<CallMeCallTimeStorage> times = dao.loadAll();
        // The test relies on loadAll returning the "09" entry last, which the assertion below
        // enforces.
        CallMeCallTimeStorage other = times.remove(times.size() - 1);
        assertEquals("09", other.getGtKey());
        times.add(1, other);
        dao.deleteAll();
        for (CallMeCallTimeStorage time : times) {
            // Ids are cleared so every row is inserted afresh, in the list's new order, after
            // deleteAll emptied the table.
            time.setId(null);
            dao.insert(time);
        }
        ProfileTest.tapMenu(home, 3);
        Dialog d = ProfileTest.dialog(home, "dialog");
        // One button fewer than stored times: the "09" entry is expected not to appear as a radio
        // choice wherever it sits in storage.
        assertEquals(times.size() - 1, ((RadioGroup) d.findViewById(R.id.callmeRGroupTime)).getChildCount());
    }

    /**
     * Keeps the ActivityController so the screen can be recreated like a rotation while the picker
     * is open.
     */
    @Test
    public void aPickerShownWhileTheScreenTurnsClosesWithoutAnAnswer() {
        ActivityController<NewHomeActivity> screen = Robolectric.buildActivity(NewHomeActivity.class,
                ProfileTest.logIn("demo@raksa.example", "Demo1234")).setup();
        home = screen.get();
        ProfileTest.tapMenu(home, 3);
        Dialog d = ProfileTest.dialog(home, "dialog");
        d.findViewById(R.id.ibtnHotlineDlgCallMe).performClick();
        assertTrue(waitFor(() -> d.findViewById(R.id.ibtnHotlineDlgSendCallMe).isEnabled()));
        d.findViewById(R.id.ibtnHotlineDlgSendCallMe).performClick();
        next(d);
        d.findViewById(R.id.ibtnClaimAccidentDetailDate).performClick();
        assertTrue(waitFor(() -> picker() != null));
        // The rebuilt picker has lost the hotline dialog that asked for it, so OK only closes it.
        screen.recreate();
        home = screen.get();
        // After recreate the restored picker shows again in the new activity, so home is reread
        // before picker looks it up.
        assertTrue(waitFor(() -> picker() != null));
        picker().findViewById(R.id.btnDialogueOk).performClick();
        // Success means the picker simply disappears; the test does not expect a crash or any
        // change on the hotline dialog.
        assertTrue(waitFor(() -> picker() == null));
    }
}
