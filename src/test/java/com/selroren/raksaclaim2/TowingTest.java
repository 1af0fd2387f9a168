/*
 * Drives the towing screens under Robolectric for a signed-in user and checks what they show
 * against the test server. The helpers start the splash screen and follow each intent it and the
 * home screen fire, then tap through the form, its map fragment and the region search dialog. Each
 * test asserts on the toasts, dialogs, views and finishing state that result. The tracking tests
 * first post a towing request straight to the server and move the job on with
 * server.advanceTowing. They then advance the main looper's clock so that the detail screen's
 * timed refreshes run.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.selroren.raksaclaim2.activity.HistoryTowingDetailActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.activity.TowingActivity;
import com.selroren.raksaclaim2.firebase.FirebaseHandler;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** Towing: the request from the home menu, tracking the tow truck, and the region look-up. */
@RunWith(RobolectricTestRunner.class)
public class TowingTest extends SignedInTestSupport {

    /** A towing request for the car of policy 1001 at Jl. Sudirman, as the towing screen sends it; returns its number. */
    private String requestTowing() throws Exception {
        // The loss date is today, formatted with Locale.US so the month is always a three-letter
        // English abbreviation whatever the default locale is. The reply's data.NO_REG_TOWING is
        // the number that openDetail and server.advanceTowing take.
        return post("submit_towing", "no_polis", "01-1-00001-001-01-2026", "unit_no", "1", "date_of_loss",
                new SimpleDateFormat("dd-MMM-yy", Locale.US).format(new Date()), "time_of_loss", "09:00", "lat", "-6.2250",
                "long", "106.8020", "address", "Jl. Sudirman 1", "condition_of_vehicle_id", "01", "location_flag", "G")
                .getAsJsonObject("data").get("NO_REG_TOWING").getAsString();
    }

    /** From the launcher to the home screen, then a tap on the home menu's "Towing". */
    private TowingActivity openTowing(boolean gps) throws Exception {
        // Permissions and the GPS state are set before any activity is built, so every screen
        // started below sees them from its first lifecycle call.
        grantStartPermissions();
        device(gps);
        // The splash screen is set up fully, and the intent it fired starts the home screen, so
        // the home screen gets the same extras as in the launcher flow.
        NewHomeActivity home = start(NewHomeActivity.class, startedBy(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()));
        RecyclerView menu = home.findViewById(R.id.rvHomeButtonHolder);
        // The menu fills in asynchronously, and getChildAt(2) below needs at least three laid-out
        // children to be there.
        waitFor(() -> menu.getChildCount() > 2);
        menu.getChildAt(2).findViewById(R.id.ibtnItemHomeButton).performClick();
        // The activity is built from the intent that the menu tap fired, so it gets that intent's
        // extras.
        return start(TowingActivity.class, startedBy(home));
    }

    /** The towing screen once the user's cars are listed. */
    private TowingActivity towing(boolean gps) throws Exception {
        // signIn comes first because the vehicle spinner is filled from the signed-in account.
        signIn();
        TowingActivity towing = openTowing(gps);
        Spinner vehicles = towing.findViewById(R.id.sTowingVehicleSpinner);
        // The spinner fills asynchronously, and an empty spinner at the end of the wait fails the
        // test here.
        assertTrue(waitFor(() -> vehicles.getCount() > 0));
        return towing;
    }

    /** From the launcher to the home screen, then the History tab's tap on the towing job's row. */
    private HistoryTowingDetailActivity openDetail(String reg) {
        // Unlike openTowing, this does not call device(), so the location state is whatever the
        // test left.
        grantStartPermissions();
        NewHomeActivity home = start(NewHomeActivity.class, startedBy(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()));
        // The detail is opened through goToDetail directly, with the same arguments a History row
        // would pass, instead of laying out the History list.
        home.goToDetail(reg, "Derek", "");
        return start(HistoryTowingDetailActivity.class, startedBy(home));
    }

    private static Dialog dialog(FragmentActivity a, String tag) {
        // If the wait runs out, findFragmentByTag returns null and getDialog throws a
        // NullPointerException, which fails the test at this helper.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Types a keyword in the region dialog's search box and presses the keyboard's search key. */
    private static Dialog search(FragmentActivity a, String keyword) {
        Dialog d = dialog(a, "searchDialog");
        EditText et = d.findViewById(R.id.etDialogSearchKeyword);
        et.setText(keyword);
        // This fires the field's editor action with the search action, which is what a press of
        // the keyboard's search key delivers.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The dialog is returned so that callers can check its error and message views after the
        // search.
        return d;
    }

    /** Waits for the region dialog's list and taps the row with that name. */
    private static void pick(FragmentActivity a, String name) {
        RecyclerView list = dialog(a, "searchDialog").findViewById(R.id.rvDialogSearchItemOption);
        // The result rows arrive asynchronously, so both visibility and a first child are awaited
        // before the rows are read.
        assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tvItemSearchItemResult);
            // The loop does not stop at a match, and the match must be exact; a name that matches
            // no row leads to no click at all.
            if (row.getText().toString().equals(name)) row.performClick();
        }
        // Runs the work the click posted, such as closing the dialog and filling the field.
        idle();
    }

    private static String toast() {
        // Toasts shown through posted work appear only once the main looper has run.
        idle();
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private static void tapMap(FragmentActivity a, int id) {
        View map = a.getSupportFragmentManager().findFragmentById(id).getView();
        // A lone ACTION_UP lands 30 px right of the map view's centre. For a view 480 px by 800
        // px, the point is (270, 400).
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f + 30, map.getHeight() / 2f, 0));
        idle();
    }

    @Test
    public void towingIsRequestedFromTheHomeMenu() throws Exception {
        TowingActivity towing = towing(true);
        // Opens the map panel, taps a point and confirms it as the pickup location.
        towing.findViewById(R.id.btnTowingChangeGpsLoc).performClick();
        tapMap(towing, R.id.mapFragment);
        towing.findViewById(R.id.btnSubmitLoc).performClick();
        // Choosing a new address makes the province and city fields the source of the destination.
        towing.findViewById(R.id.rbTowingNewAddress).performClick();
        ((EditText) towing.findViewById(R.id.etTowingNewAddress)).setText("Jl. Kenanga 2");
        towing.findViewById(R.id.etTowingProvince).performClick();
        search(towing, "jakarta");
        pick(towing, "DKI Jakarta");
        // The city dialog is not searched; pick waits for the list it shows for the chosen
        // province.
        towing.findViewById(R.id.etTowingCity).performClick();
        pick(towing, "Kota Jakarta Selatan");
        // The field holds the picked name in upper case.
        assertEquals("KOTA JAKARTA SELATAN", ((EditText) towing.findViewById(R.id.etTowingCity)).getText().toString());
        ((Spinner) towing.findViewById(R.id.sTowingCarCondition)).setSelection(2);
        idle();
        towing.findViewById(R.id.btnTowingPosBtn).performClick();
        // The confirmation dialog's text must name "RT" and the street; the text goes into the
        // failure message.
        String text = dialogText(towing);
        assertTrue(text, text.contains("RT") && text.contains("Slamet Riyadi"));
        // The positive button of "genDialog" sends the request, after which the screen finishes.
        dialog(towing, "genDialog").findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        idle();
        assertTrue(towing.isFinishing());
    }

    @Test
    public void towingDetailFollowsTheTruckToThePickupPoint() throws Exception {
        signIn();
        String reg = requestTowing();
        HistoryTowingDetailActivity detail = openDetail(reg);
        TextView eta = detail.findViewById(R.id.tvTowDetailMapEta);
        assertTrue(waitFor(() -> eta.getVisibility() == View.VISIBLE));
        String first = eta.getText().toString();
        // Moves the main looper's clock 15 s on, so that the detail's timed refresh can change the
        // ETA.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(waitFor(() -> !eta.getText().toString().equals(first)));
        // This is a String comparison, character by character, not a numeric one, so "10" sorts
        // before "9". The check holds while both texts have the same shape and the later value is
        // smaller.
        assertTrue(first + " / " + eta.getText(), eta.getText().toString().compareTo(first) < 0);
        detail.findViewById(R.id.btnTowingDetailHistoryCallDriver).performClick();
        assertEquals("081311112222", ((TextView) dialog(detail, "hotline_dialog").findViewById(R.id.tvHotlinePhoneNum)).getText().toString());

        server.advanceTowing(reg);
        // After the server moves the job one step, a push message of type "50" for this job goes
        // through FirebaseHandler.Handle, and the detail is expected to reload to three info rows.
        FirebaseHandler.Handle(Map.of("type", "50", "towing_no", reg), app(), false);
        RecyclerView info = detail.findViewById(R.id.rvTowingDetailInfo);
        assertTrue(waitFor(() -> info.getAdapter().getItemCount() == 3));
    }

    @Test
    public void theFormAsksForALocationAndForRemarksOnOtherCondition() throws Exception {
        // GPS is off here, so no pickup point comes from the device.
        TowingActivity towing = towing(false);
        // With nothing filled in, the submit button is refused with a toast.
        towing.findViewById(R.id.btnTowingPosBtn).performClick();
        assertEquals(towing.getString(R.string.insert_all_data_to_proceed_text), toast());
        towing.findViewById(R.id.btnTowingChangeGpsLoc).performClick();
        // Confirming the map panel without a chosen point is refused with its own toast.
        towing.findViewById(R.id.btnSubmitLoc).performClick();
        assertEquals(towing.getString(R.string.choose_loc_before_continue), toast());

        // Back closes the map panel and leaves the form.
        towing.onBackPressed();
        towing.findViewById(R.id.rbTowingInsuredAddress).performClick();
        ((Spinner) towing.findViewById(R.id.sTowingCarCondition)).setSelection(8);
        idle();
        EditText remarks = towing.findViewById(R.id.etTowingRemarks);
        assertEquals(View.VISIBLE, remarks.getVisibility());
        towing.findViewById(R.id.btnTowingPosBtn).performClick();
        assertEquals(towing.getString(R.string.insert_all_data_to_proceed_text), toast());
        remarks.setText("Mesin berasap");
        towing.findViewById(R.id.btnTowingPosBtn).performClick();
        assertTrue(dialogText(towing).contains("RT"));
    }

    @Test
    public void withoutACarPolicyTheScreenSendsTheUserBack() throws Exception {
        signIn();
        // Deleting these three policies leaves the account with no car policy.
        for (String id : new String[]{"1001", "1002", "1004"}) post("delete_polis", "polis_id", id);
        TowingActivity towing = openTowing(true);
        // The screen opens to a dialog pointing to the profile, and its positive button finishes
        // the screen.
        assertTrue(dialogText(towing).contains(towing.getString(R.string.no_policy_detected_go_to_profile)));
        dialog(towing, "genDialog").findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        idle();
        assertTrue(towing.isFinishing());
    }

    @Test
    public void regionSearchNeedsThreeLettersAndTellsWhenNothingMatches() throws Exception {
        TowingActivity towing = towing(true);
        towing.findViewById(R.id.rbTowingNewAddress).performClick();
        towing.findViewById(R.id.etTowingProvince).performClick();
        // Two letters are below the three-letter minimum, so the error view shows.
        Dialog d = search(towing, "ja");
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvDialogSearchErrorInput).getVisibility());
        // The second search reuses the dialog d from the first, so its message view is read below.
        search(towing, "atlantis");
        TextView message = d.findViewById(R.id.tvDialogSearchMessage);
        assertTrue(waitFor(() -> message.getText().toString().equals(towing.getString(R.string.no_result_found))));
    }

    @Test
    public void aClosedJobIsNoLongerTracked() throws Exception {
        signIn();
        String reg = requestTowing();
        // Three steps close the job, and the detail then lists five info rows, against three rows
        // after one step in the tracking test.
        for (int i = 0; i < 3; i++) server.advanceTowing(reg);
        HistoryTowingDetailActivity detail = openDetail(reg);
        RecyclerView info = detail.findViewById(R.id.rvTowingDetailInfo);
        assertTrue(waitFor(() -> info.getAdapter() != null && info.getAdapter().getItemCount() == 5));
        // Even after 20 s of looper time, the closed job's detail keeps the call button disabled
        // and the ETA hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        idle();
        assertFalse(detail.findViewById(R.id.btnTowingDetailHistoryCallDriver).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.tvTowDetailMapEta).getVisibility());
    }

    @Test
    public void thePickupPointComesFromTheDeviceOrThePlaceSearch() throws Exception {
        TowingActivity towing = towing(true);
        TextView suggestion = towing.findViewById(R.id.tvMapSuggestion);
        // The suggestion comes first from the device's last fix.
        assertTrue(waitFor(() -> suggestion.getText().toString().startsWith("Jl. Jend. Sudirman")));
        towing.findViewById(R.id.btnTowingChangeGpsLoc).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the button ignores taps within 2 s of the last
        towing.findViewById(R.id.ibtnChooseLocation).performClick();
        // The intent the choose-location button fired both starts the places screen and matches
        // the result handed back below.
        Intent search = startedBy(towing);
        AutocompleteActivity places = start(AutocompleteActivity.class, search);
        ((EditText) places.findViewById(android.R.id.edit)).setText("monas");
        places.findViewById(android.R.id.button1).performClick();
        idle();
        // The places screen's result code and data go back to the towing screen as its activity
        // result.
        shadowOf(towing).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("Jl. Medan Merdeka, Gambir, Jakarta Pusat, DKI Jakarta", suggestion.getText().toString());
        towing.findViewById(R.id.btnSubmitLoc).performClick();
        // Confirming copies the suggestion into the GPS address field in upper case.
        assertEquals("JL. MEDAN MERDEKA, GAMBIR, JAKARTA PUSAT, DKI JAKARTA", ((EditText) towing.findViewById(R.id.etTowingGpsAddress)).getText().toString());
        towing.findViewById(R.id.btnTowingPosBtn).performClick();
        assertTrue(dialogText(towing).contains("RT"));
    }
}
