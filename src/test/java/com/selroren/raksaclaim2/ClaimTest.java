/*
 * Robolectric tests of claim steps 1 to 4: the accident form, the map, the reporter form and the
 * driver form. Each test either reaches step 1 through the launcher and the home menu, or starts a
 * later step directly with intents built by accident and located. It then fills views, taps the
 * step's next button and checks the intent started next and its parcelable extras. Server-side
 * refusals are provoked through api calls that change the account after the screen has loaded its
 * data. Some tests rebuild an activity to check what survives recreation.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;


import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.selroren.raksaclaim2.activity.ClaimAccidentDetailActivity;
import com.selroren.raksaclaim2.activity.ClaimMapActivity;
import com.selroren.raksaclaim2.activity.ClaimNewStepFiveActivity;
import com.selroren.raksaclaim2.activity.ClaimNewStepFourActivity;
import com.selroren.raksaclaim2.activity.ClaimNewStepThreeActivity;
import com.selroren.raksaclaim2.activity.MyProfileMainMenuRevampActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.storage.LiabilityStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimBasicInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDriverInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimPelaporInfoStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The claim, steps 1 to 4: accident details, location on the map, reporter and driver. */
@RunWith(RobolectricTestRunner.class)
public class ClaimTest extends ClaimSupport {

    /**
     * Chains the launcher, the home menu tap and step 1. The vehicle spinner is filled after
     * start, so the wait is asserted and a list that never loads fails here rather than later.
     */
    private ClaimAccidentDetailActivity openClaim() throws Exception {
        ClaimAccidentDetailActivity step1 = start(ClaimAccidentDetailActivity.class, startedBy(tapHomeClaim()));
        Spinner vehicles = step1.findViewById(R.id.claimAccidentDetailVehicleSpinner);
        assertTrue(waitFor(() -> vehicles.getCount() > 0));
        return step1;
    }

    /** Picks the loss date (days before today) and the time now with the screen's date and time dialogs. */
    private static void pickLossDate(ClaimAccidentDetailActivity step1, int daysAgo) {
        // The date and time dialogs share the tag "dialog". idle() after each OK lets the
        // dismissal run before the same tag is looked up again.
        step1.findViewById(R.id.ibtnClaimAccidentDetailDate).performClick();
        Dialog date = dialog(step1, "dialog");
        Calendar day = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is also what DatePicker.updateDate takes, so the
        // value passes straight through.
        day.add(Calendar.DATE, -daysAgo);
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        date.findViewById(R.id.btnDialogueOk).performClick();
        idle();
        step1.findViewById(R.id.ibtnClaimAccidentDetailTime).performClick();
        // The time dialog is confirmed as it opens, so the time is whatever it preselects. The
        // tests therefore only check that the time is not empty.
        dialog(step1, "dialog").findViewById(R.id.btnDialogueOk).performClick();
        idle();
    }

    /**
     * Chooses the liability type at position 1 before opening the dialog. The step-1 test expects
     * that entry back named "Kendaraan", with the typed name and remarks uppercased.
     */
    private static void addLiability(ClaimAccidentDetailActivity step1) {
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
    }

    @Test
    public void accidentDetailsFromTheHomeMenuReachTheMapStep() throws Exception {
        signIn();
        // A sixth policy puts the list on two pages.
        api("api", "add_polis", "is_add_polis", "1", "no_polis", "01-1-00007-001-07-2026", "verify_code", "AB12C");
        ClaimAccidentDetailActivity step1 = openClaim();
        // Every motor vehicle of both pages: the expired policy's last.
        assertEquals(5, ((Spinner) step1.findViewById(R.id.claimAccidentDetailVehicleSpinner)).getCount());
        pickLossDate(step1, 2);
        ((Spinner) step1.findViewById(R.id.claimAccidentDetailAccidentSpinner)).setSelection(1);
        set(step1, R.id.etClaimAccidentChronology, "Hit from behind at a red light");
        // Cause "others" and replacement "yes" bring the replacement value into play. Without a
        // liability entry, Next would be refused, as the next test shows.
        step1.findViewById(R.id.rbVehOption1CauseOthers).performClick();
        step1.findViewById(R.id.rbVehOption1ReplacementYa).performClick();
        set(step1, R.id.etVehReplacementValue, "1500000");
        addLiability(step1);
        step1.findViewById(R.id.btnClaimAccidentNext).performClick();

        ClaimMapActivity map = start(ClaimMapActivity.class, startedBy(step1));
        // Step 1's output travels as the "basic_info" and "liability" extras of the intent that
        // started the map.
        SubmitClaimBasicInfoStorage info = map.getIntent().getParcelableExtra("basic_info");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        // The date comes from pickLossDate(step1, 2), so it is compared with the same dd-mm-yyyy
        // format two days back.
        assertEquals(String.format(Locale.US, "%1$td-%1$tm-%1$tY", day), info.getDate());
        // The slash-joined value lists policy, vehicle, cause, vehicle cause, replacement and
        // replacement value. The typed 1500000 comes back grouped as 1,500,000.
        assertEquals(POLICY + "/1/02/02/01/1,500,000", info.getPolicyNum() + "/" + info.getVehNo() + "/" + info.getCauseNo()
                + "/" + info.getVehCause() + "/" + info.getVehReplacement() + "/" + info.getVehReplacementValue());
        assertEquals("Hit from behind at a red light", info.getChronology());
        assertFalse(info.getTime().isEmpty());
        List<LiabilityStorage> tpl = map.getIntent().getParcelableArrayListExtra("liability");
        // Name and remarks typed in mixed case come back uppercased. The liability name comes from
        // the type chosen in addLiability.
        assertEquals("ANDI/Kendaraan/REAR BUMPER", tpl.get(0).getName() + "/" + tpl.get(0).getLiabilityName() + "/" + tpl.get(0).getRemarks());
    }

    @Test
    public void accidentDetailsAreCheckedHereAndByTheServer() throws Exception {
        signIn();
        ClaimAccidentDetailActivity step1 = openClaim();
        // With nothing filled in, Next is refused with the general input error in a dialog.
        step1.findViewById(R.id.btnClaimAccidentNext).performClick();
        shows(step1, step1.getString(R.string.claim_input_error));

        pickLossDate(step1, 2);
        set(step1, R.id.etClaimAccidentChronology, "Hit");
        step1.findViewById(R.id.btnClaimAccidentNext).performClick();
        // Date and chronology are filled but the cause and replacement questions are not, so the
        // error line under the questions appears.
        assertEquals(View.VISIBLE, step1.findViewById(R.id.tvErrorQuestion).getVisibility());
        step1.findViewById(R.id.rbVehOption1CauseOthers).performClick();
        step1.findViewById(R.id.rbVehOption2ReplacementNo).performClick();
        step1.findViewById(R.id.btnClaimAccidentNext).performClick();
        // Cause "others" with no liability entry replaces that line's text with the third-party
        // error.
        assertEquals(step1.getString(R.string.claim_form_1_error_tjh_notfound), text(step1, R.id.tvErrorQuestion));

        // The expired policy's vehicle, on a day after the policy ended.
        step1.findViewById(R.id.rbVehOption1CauseDriver).performClick();
        Spinner vehicles = step1.findViewById(R.id.claimAccidentDetailVehicleSpinner);
        // The last position holds the expired policy's vehicle, following the list order checked
        // in the first test.
        vehicles.setSelection(vehicles.getCount() - 1);
        idle();
        pickLossDate(step1, 2);
        step1.findViewById(R.id.btnClaimAccidentNext).performClick();
        // The check of the date against the policy period is the server's, so the refusal is
        // matched by part of its message.
        shows(step1, "di luar masa berlaku polis");

        // A policy taken off the account since the list was loaded.
        vehicles.setSelection(0);
        idle();
        pickLossDate(step1, 2);
        // The policy is removed through api after the vehicle list loaded, so only the check made
        // when Next is tapped can see it.
        api("api", "delete_polis", "polis_id", "1001");
        step1.findViewById(R.id.btnClaimAccidentNext).performClick();
        shows(step1, "Polis tidak ditemukan");
        // None of the refused attempts started another screen.
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void homeClaimMenuNeedsAFullProfileAndAsksAboutAPendingClaim() throws Exception {
        signIn();
        // The pending flag is set only in local storage, and the home menu refuses the claim
        // without opening a screen.
        UserStorage.getUserStorage(app()).setIsPendingClaim(true);
        NewHomeActivity home = tapHomeClaim();
        shows(home, home.getString(R.string.cannot_claim_pending_claim_exist));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Clearing the stored mobile number leaves the profile incomplete for the second tap.
        UserStorage.getUserStorage(app()).setMobileNum1("");
        // findViewById on the menu returns the first matching button in the tree, which is the
        // same first row tapped by tapHomeClaim.
        home.findViewById(R.id.rvHomeButtonHolder).findViewById(R.id.ibtnItemHomeButton).performClick();
        shows(home, home.getString(R.string.cannot_go_to_claim_menu));
        // The dialog's positive button leads to the profile screen.
        dialog(home, "genDialog").findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        assertEquals(MyProfileMainMenuRevampActivity.class.getName(), startedBy(home).getComponent().getClassName());
    }

    private static void tapMap(ClaimMapActivity map) {
        // The touch goes to the map fragment's own view, not to the activity's root.
        View view = map.getSupportFragmentManager().findFragmentById(R.id.mapFragment).getView();
        // A single ACTION_UP at the view's centre, with zero down and event times, serves as the
        // tap. Its effect is only awaited here, and the caller asserts the address.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // The address is looked up off the main thread.
        waitFor(() -> map.findViewById(R.id.btnSubmitLoc).isEnabled());
    }

    @Test
    public void aTapOnTheMapChoosesTheAddressForTheReporterStep() {
        // There is no sign-in: the map step is started straight from accident's intent.
        ClaimMapActivity map = start(ClaimMapActivity.class, accident(ClaimMapActivity.class));
        idle();
        // Submit stays disabled until a place is chosen.
        assertFalse(map.findViewById(R.id.btnSubmitLoc).isEnabled());
        tapMap(map);
        assertEquals("Jl. Medan Merdeka, Gambir, Jakarta Pusat, DKI Jakarta", text(map, R.id.tvMapSuggestion));
        map.findViewById(R.id.btnSubmitLoc).performClick();

        Intent next = startedBy(map);
        // Step 2 hands on to step 3 with the address, latitude and longitude added to basic_info.
        assertEquals(ClaimNewStepThreeActivity.class.getName(), next.getComponent().getClassName());
        SubmitClaimBasicInfoStorage info = next.getParcelableExtra("basic_info");
        // The map opens on central Jakarta, where the tap was.
        assertEquals("Jl. Medan Merdeka, Gambir, Jakarta Pusat, DKI Jakarta/-6.175405/106.827153", info.getAddress() + "/" + info.getLatitude()
                + "/" + info.getLongitude());
        // The policy and the single liability entry from accident pass through the map unchanged.
        assertEquals(POLICY, info.getPolicyNum());
        assertEquals(1, next.getParcelableArrayListExtra("liability").size());
    }

    /** Taps the place search and looks the text up on its screen; the map step gets its result. */
    private static void searchPlace(ClaimMapActivity map, String place) {
        // The button ignores taps in the first two seconds after the last (of start-up here).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // The place search is launched for a result, and its intent is kept so the answer can be
        // routed back.
        map.findViewById(R.id.ibtnChooseLocation).performClick();
        Intent search = shadowOf(map).getNextStartedActivityForResult().intent;
        // The places screen is built for real with that intent, and its text field and search
        // button are driven as a user would.
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        ((EditText) places.findViewById(android.R.id.edit)).setText(place);
        places.findViewById(android.R.id.button1).performClick();
        idle();
        // Passing the same intent back lets Robolectric match the original request code, so the
        // map's result handling runs as after a real search.
        shadowOf(map).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
    }

    @Test
    public void deviceLocationAndPlaceSearchChooseTheAddressAndAFailedLookupBlocksSubmit() {
        // Location permission is granted so the my-location button can use the device position.
        grantStartPermissions();
        ClaimMapActivity map = start(ClaimMapActivity.class, accident(ClaimMapActivity.class));
        idle();
        map.findViewById(R.id.btnSubmitLoc).performClick();
        // Submit with no place chosen only shows a toast and starts nothing.
        assertEquals(map.getString(R.string.choose_loc_before_continue), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(map).getNextStartedActivity());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.3);
        here.setLongitude(106.9);
        here.setTime(System.currentTimeMillis());
        // The shadow LocationManager delivers the fix at -6.3, 106.9, stamped with the current
        // time, before my-location is tapped.
        shadowOf(map.getSystemService(LocationManager.class)).simulateLocation(here);
        map.findViewById(R.id.ibtnMyLocation).performClick();
        // Submit turns enabled once the address for that fix has been looked up.
        assertTrue(waitFor(() -> map.findViewById(R.id.btnSubmitLoc).isEnabled()));

        searchPlace(map, "Monas");
        // A found place replaces the device location's address in the suggestion line.
        assertEquals("Jl. Medan Merdeka, Gambir, Jakarta Pusat, DKI Jakarta", text(map, R.id.tvMapSuggestion));

        // A place the search can't find: the step stays on screen with no place chosen.
        searchPlace(map, "Kampung Atlantis");
        // A place with no result shows the connection-problem toast.
        assertEquals(map.getString(R.string.error_getting_location_connection_problem), ShadowToast.getTextOfLatestToast());
        // The earlier choice is cleared rather than kept: submit is disabled again and the
        // suggestion line is empty.
        assertFalse(map.findViewById(R.id.btnSubmitLoc).isEnabled());
        assertEquals("", text(map, R.id.tvMapSuggestion));
        map.findViewById(R.id.btnSubmitLoc).performClick();
        assertEquals(map.getString(R.string.choose_loc_before_continue), ShadowToast.getTextOfLatestToast());
        // The refused submit leaves the step open.
        assertFalse(map.isFinishing());
    }

    @Test
    public void theInsuredAsReporterIsFilledFromTheProfileForTheDriverStep() throws Exception {
        signIn();
        // launch() stores the master data that the step-3 spinners read.
        launch();
        // Step 3 starts from the intent that steps 1 and 2 would hand on, without passing through
        // them.
        ClaimNewStepThreeActivity step3 = start(ClaimNewStepThreeActivity.class, located(accident(ClaimNewStepThreeActivity.class)));
        select(step3, R.id.spinnerRelationInsured, "Tertanggung");
        // Choosing the insured relation fills the form from the stored profile after the
        // selection, hence the wait on the email field.
        assertTrue(waitFor(() -> text(step3, R.id.etEmailClaimForm).equals("demo@raksa.example")));
        step3.findViewById(R.id.btnNextStep3ClaimForm).performClick();

        Intent next = startedBy(step3);
        assertEquals(ClaimNewStepFourActivity.class.getName(), next.getComponent().getClassName());
        SubmitClaimPelaporInfoStorage reporter = next.getParcelableExtra("pelapor_info");
        // Reporter fields come back uppercased. "Y" marks the insured as reporter, and the
        // relation is stored as INSURED.
        assertEquals("Y/INSURED/BUDI SANTOSO/081234567890/JL. MELATI NO. 5, KEBAYORAN BARU, JAKARTA SELATAN",
                reporter.getPelaporIsInsured() + "/" + reporter.getRelationInsuredPelapor() + "/" + reporter.getNamepelapor()
                        + "/" + reporter.getNoHpPelapor() + "/" + reporter.getAddressPelapor());
        // The address from located, double space included, passes through step 3 untouched.
        assertEquals("Jl. Jend. Sudirman  Jakarta", ((SubmitClaimBasicInfoStorage) next.getParcelableExtra("basic_info")).getAddress());
        assertEquals(1, next.getParcelableArrayListExtra("liability").size());
    }

    /**
     * Next on step 4 starts step 5, which is then built from that intent.
     */
    private ClaimNewStepFiveActivity driverToStepFive(ClaimNewStepFourActivity step4) {
        step4.findViewById(R.id.btnNextStep4ClaimForm).performClick();
        return start(ClaimNewStepFiveActivity.class, startedBy(step4));
    }

    @Test
    public void theDriverGoesWithTheReporterToTheDocumentsStep() throws Exception {
        signIn();
        launch();
        // The reporter is not the insured, so the driver form's own relation choice decides the
        // driver's data.
        SubmitClaimPelaporInfoStorage reporter = new SubmitClaimPelaporInfoStorage();
        reporter.setNamepelapor("SITI");
        reporter.setPelaporIsInsured("N");
        ClaimNewStepFourActivity step4 = start(ClaimNewStepFourActivity.class,
                located(accident(ClaimNewStepFourActivity.class)).putExtra("pelapor_info", reporter));
        select(step4, R.id.spinnerRelationInsured, "Tertanggung");
        assertTrue(waitFor(() -> text(step4, R.id.etNameClaimForm).equals("BUDI SANTOSO")));
        // Choosing the insured filled the driver's name from the profile. The licence label "SIM
        // B1" is stored as the code B1.
        select(step4, R.id.spinnerTypeSim, "SIM B1");
        ClaimNewStepFiveActivity step5 = driverToStepFive(step4);

        SubmitClaimDriverInfoStorage driver = step5.getIntent().getParcelableExtra("driver_info");
        assertEquals("Y/INSURED/B1/BUDI SANTOSO/081234567890", driver.getDriverIsReported() + "/" + driver.getRelationInsuredDriver()
                + "/" + driver.getTypeSimDriver() + "/" + driver.getNameDriver() + "/" + driver.getNoHpDriver());
        // An effective date is present although the test never sets one, so the form fills it
        // itself.
        assertFalse(driver.getEffectiveDateDriver().isEmpty());
        // The reporter from step 3 rides along to step 5 unchanged.
        assertEquals("SITI", ((SubmitClaimPelaporInfoStorage) step5.getIntent().getParcelableExtra("pelapor_info")).getNamepelapor());
        // Step 5 marks the driver as the insured from the driver data it received.
        assertTrue(((CheckBox) step5.findViewById(R.id.cbDriverIsInsuredClaimForm)).isChecked());
    }

    @Test
    public void reporterAndDriverFormsRefuseMissingFields() throws Exception {
        signIn();
        launch();
        ClaimNewStepThreeActivity step3 = start(ClaimNewStepThreeActivity.class, located(accident(ClaimNewStepThreeActivity.class)));
        // With a relation other than the insured, nothing is prefilled. Each Next below follows
        // one more filled field and shows the next error: name, phone, address, then a malformed
        // email.
        select(step3, R.id.spinnerRelationInsured, "Anak");
        step3.findViewById(R.id.btnNextStep3ClaimForm).performClick();
        shows(step3, step3.getString(R.string.name_cannot_empty_text));
        set(step3, R.id.etNameClaimForm, "Siti");
        step3.findViewById(R.id.btnNextStep3ClaimForm).performClick();
        shows(step3, step3.getString(R.string.phone_number_cant_empty));
        set(step3, R.id.etNoHpClaimForm, "0813");
        step3.findViewById(R.id.btnNextStep3ClaimForm).performClick();
        shows(step3, step3.getString(R.string.address_cannot_be_empty));
        set(step3, R.id.etAddressClaimForm, "Jl. Anggrek 3");
        set(step3, R.id.etEmailClaimForm, "siti@");
        step3.findViewById(R.id.btnNextStep3ClaimForm).performClick();
        shows(step3, step3.getString(R.string.email_must_be_valid));
        // None of the refused taps started step 4.
        assertNull(shadowOf(step3).getNextStartedActivity());

        ClaimNewStepFourActivity step4 = start(ClaimNewStepFourActivity.class, located(accident(ClaimNewStepFourActivity.class)));
        // For step 4 the driver relation is chosen with name and address typed but the phone left
        // empty.
        select(step4, R.id.spinnerRelationInsured, "Supir");
        set(step4, R.id.etNameClaimForm, "Joko");
        set(step4, R.id.etAddressClaimForm, "Jl. Kenanga 2");
        step4.findViewById(R.id.btnNextStep4ClaimForm).performClick();
        shows(step4, step4.getString(R.string.phone_number_cant_empty));
        set(step4, R.id.etEndDateClaimForm, "");
        step4.findViewById(R.id.btnNextStep4ClaimForm).performClick();
        shows(step4, step4.getString(R.string.date_cannot_empty_text));
        assertNull(shadowOf(step4).getNextStartedActivity());
    }

    @Test
    public void reporterAndDriverSurviveLeavingAndResumingTheClaim() throws Exception {
        signIn();
        launch();
        SubmitClaimPelaporInfoStorage reporter = new SubmitClaimPelaporInfoStorage();
        reporter.setNamepelapor("SITI");
        reporter.setPelaporIsInsured("Y");
        ClaimNewStepFourActivity step4 = start(ClaimNewStepFourActivity.class,
                located(accident(ClaimNewStepFourActivity.class)).putExtra("pelapor_info", reporter));
        // The reporter is the insured, while the driver is someone else with a typed name, phone
        // and address.
        select(step4, R.id.spinnerRelationInsured, "Supir");
        set(step4, R.id.etNameClaimForm, "Joko");
        set(step4, R.id.etNoHpClaimForm, "0812");
        set(step4, R.id.etAddressClaimForm, "Jl. Kenanga 2");
        step4.findViewById(R.id.btnNextStep4ClaimForm).performClick();
        // Step 5 is built with a controller so it can be recreated.
        ActivityController<ClaimNewStepFiveActivity> step5 = Robolectric.buildActivity(ClaimNewStepFiveActivity.class, startedBy(step4)).setup();
        // Android ends the screen while the user is away and builds it again from what it saved.
        step5.recreate();
        ClaimNewStepFiveActivity again = step5.get();
        // The recreated screen restores which of reporter and driver is the insured.
        assertTrue(((CheckBox) again.findViewById(R.id.cbReportedIsInsuredClaimForm)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cbDriverIsInsuredClaimForm)).isChecked());
        // Both forms are kept as text in the "userData" preferences, with typed values uppercased.
        String saved = app().getSharedPreferences("userData", 0).getString("saved_driver_info", "");
        assertTrue(saved, saved.contains("JOKO") && saved.contains("JL. KENANGA 2"));
        assertTrue(app().getSharedPreferences("userData", 0).getString("saved_pelapor_info", "").contains("SITI"));
    }

    @Test
    public void theDatePickerShownWhileTheScreenTurnsStillSetsTheDriversDate() throws Exception {
        signIn();
        launch();
        // A controller is used so step 4 can be recreated while the date picker is open.
        ActivityController<ClaimNewStepFourActivity> step4 = Robolectric.buildActivity(ClaimNewStepFourActivity.class,
                located(accident(ClaimNewStepFourActivity.class))).setup();
        step4.get().findViewById(R.id.etEndDateClaimForm).performClick();
        // Waiting here makes sure the picker is attached before the rebuild.
        dialog(step4.get(), "dialog");
        // The screen turns while the picker shows; a date after today is still allowed.
        step4.recreate();
        ClaimNewStepFourActivity again = step4.get();
        // The picker comes back with the new activity under the same tag, and its OK must write
        // into the new activity's field.
        Dialog date = dialog(again, "dialog");
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2030, 0, 15);
        date.findViewById(R.id.btnDialogueOk).performClick();
        idle();
        // Month 0 in updateDate is January, so the field shows the chosen day as dd-mm-yyyy.
        assertEquals("15-01-2030", text(again, R.id.etEndDateClaimForm));
        // After OK the picker fragment is gone.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
