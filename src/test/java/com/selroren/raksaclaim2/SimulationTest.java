/*
 * Runs the premium simulation screens under Robolectric against the test server: the car,
 * motorbike and fire forms, and the four-step flow that ends in an application. Tests fill fields,
 * choose values in the server-fed picker and region dialogs through pick and search, press submit
 * or count, then read the result dialog's text, the started intent, or what the server reports
 * through call. Several tests first sign in through the splash and login screens, which sets
 * system properties that clearIdentity removes after each test. Later tests remove general-table
 * rows or stop the server and check that the screens still open and warn.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selroren.raksaclaim2.activity.BikeSimulationActivity;
import com.selroren.raksaclaim2.activity.CarSimulationActivity;
import com.selroren.raksaclaim2.activity.FireSimulationActivity;
import com.selroren.raksaclaim2.activity.LoginSignupActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.SimulationRevampMenu;
import com.selroren.raksaclaim2.activity.SimulationStep1Activity;
import com.selroren.raksaclaim2.activity.SimulationStep2Activity;
import com.selroren.raksaclaim2.activity.SimulationStep3Activity;
import com.selroren.raksaclaim2.activity.SimulationStep4Activity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.dialogfragment.SimulationDialog;
import com.selroren.raksaclaim2.iontransport.LoginSignupTransport;
import com.selroren.raksaclaim2.iontransport.SimulationTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorageDao;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Premium simulations (J29): car and motorbike, fire, and the four-step simulation. */
@RunWith(RobolectricTestRunner.class)
public class SimulationTest extends AppTestSupport {

    /**
     * Runs after every test, so properties set by signIn do not carry into the next test,
     * including tests that never sign in.
     */
    @After
    public void clearIdentity() {
        System.clearProperty("raksa.social.email");
        System.clearProperty("raksa.social.name");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void carSimulationFromTheHomeMenuShowsThePremiumAndIsRecorded() {
        // The menu route signs in first; the car card must pass veh_type AUTO to the car screen.
        SimulationRevampMenu menu = simulationMenu();
        menu.findViewById(R.id.carCardInsurance).performClick();
        Intent car = startedBy(menu);
        assertEquals("AUTO", car.getStringExtra("veh_type"));
        CarSimulationActivity screen = Robolectric.buildActivity(CarSimulationActivity.class, car).setup().get();
        // The three pickers are filled in order (make, then category, then model), and each waits
        // for its list from the server.
        pick(screen, R.id.spinnerBrand, "TOYOTA");
        pick(screen, R.id.spinnerType, "AVANZA");
        pick(screen, R.id.spinnerModel, "1.5 G CVT");
        ((EditText) screen.findViewById(R.id.edittextPrice)).setText("200000000");
        ((CheckBox) screen.findViewById(R.id.pihakKeTiga)).setChecked(true);
        ((CheckBox) ((LinearLayout) screen.findViewById(R.id.tplCheckbox)).getChildAt(0)).setChecked(true);
        // With third-party cover and the first extra-cover checkbox both checked, the summary must
        // price both covers.
        screen.findViewById(R.id.submitSimulation).performClick();

        String text = dialogText(screen);
        assertNotNull(text);
        assertTrue(text, text.contains("TOYOTA AVANZA 1.5 G CVT"));
        // A reply shown raw would contain a quoted message key; the summary must be formatted text
        // instead.
        assertFalse(text, text.contains("\"message\""));
        assertTrue(text, text.contains("Banjir & Angin Topan: IDR 150.000"));
        assertTrue(text, text.contains("Tanggung Jawab Hukum Pihak Ketiga: IDR 100.000"));
        // Confirming the summary returns to home, and the server's simulation progress must then
        // hold the chosen model.
        confirm(screen);
        assertEquals(NewHomeActivity.class.getName(), startedBy(screen).getComponent().getClassName());
        assertTrue(call("get_simulation_progress").toString().contains("\"VEHICLE_MODEL\":\"1.5 G CVT\""));
    }

    @Test
    public void fireSimulationFromTheMenuIsRecordedWithItsAddress() {
        // The fire form opens from the menu's fire card; its province comes from the region dialog
        // after a keyword search.
        SimulationRevampMenu menu = simulationMenu();
        menu.findViewById(R.id.fireCardInsurance).performClick();
        FireSimulationActivity fire = Robolectric.buildActivity(FireSimulationActivity.class, startedBy(menu)).setup().get();
        ((EditText) fire.findViewById(R.id.etFireAddress)).setText("Jl. Melati No. 5");
        fire.findViewById(R.id.tvFireProvince).performClick();
        search(fire, "JAK", "DKI Jakarta");
        ((EditText) fire.findViewById(R.id.etFirePostalCode)).setText("12160");
        ((EditText) fire.findViewById(R.id.edittextPrice)).setText("1000000000");
        fire.findViewById(R.id.submitSimulation).performClick();

        String text = dialogText(fire);
        assertTrue(text, text.contains("Jl. Melati No. 5, DKI Jakarta, 12160"));
        assertTrue(text, text.contains("Total premi: IDR 2.990.000"));
        confirm(fire);
        assertEquals(NewHomeActivity.class.getName(), startedBy(fire).getComponent().getClassName());
        // The recorded simulation is found by its postal code.
        assertTrue(call("get_simulation_progress").toString().contains("\"POSTAL_CODE\":\"12160\""));
    }

    @Test
    public void motorbikeScreenPicksItsMakeAndGetsABikePremium() {
        // Signs in without going through the menu, then builds the motorbike screen directly.
        signIn();
        BikeSimulationActivity bike = nmaxFilledIn();
        bike.findViewById(R.id.submitSimulation).performClick();

        String text = dialogText(bike);
        assertTrue(text, text.contains("YAMAHA NMAX 155 TURBO"));
        // This is the expected total for a sum of 25.000.000.
        assertTrue(text, text.contains("Total premi: IDR 845.000"));
        assertFalse(text, text.contains("\"message\""));
        confirm(bike);
        assertEquals(NewHomeActivity.class.getName(), startedBy(bike).getComponent().getClassName());
    }

    @Test
    public void fourStepSimulationCalculatesChoosesCoverAndSendsTheApplication() {
        // Step 1 needs count pressed before its premium field appears; the next button then starts
        // step 2, whose intent startedBy returns.
        SimulationStep1Activity step1 = step1("200000000");
        step1.findViewById(R.id.btnSimulation1Count).performClick();
        EditText premium = step1.findViewById(R.id.etSimulation1TaxPremium);
        assertTrue(waitFor(() -> premium.getVisibility() == View.VISIBLE));
        assertEquals("IDR 4.940.000", premium.getText().toString());
        step1.findViewById(R.id.btnSimulation1Next).performClick();

        SimulationStep2Activity step2 = Robolectric.buildActivity(SimulationStep2Activity.class, startedBy(step1)).setup().get();
        // Five entries in the third-party amount spinner mean its list has loaded; only then can
        // position 2 be chosen.
        assertTrue(waitFor(() -> ((Spinner) step2.findViewById(R.id.sSimulation2Tpl)).getAdapter().getCount() == 5));
        ((CheckBox) step2.findViewById(R.id.cbSimulation2Tpl)).setChecked(true);
        ((Spinner) step2.findViewById(R.id.sSimulation2Tpl)).setSelection(2);
        ((CheckBox) step2.findViewById(R.id.cbSimulation2Flood)).setChecked(true);
        // Runs the queued selection and checkbox callbacks before counting, so the request sees
        // both options.
        shadowOf(Looper.getMainLooper()).idle();
        step2.findViewById(R.id.btnSimulation2Count).performClick();
        EditText afterExpansion = step2.findViewById(R.id.etSimulation2PremiumAfterExpansion);
        assertTrue(waitFor(() -> afterExpansion.getVisibility() == View.VISIBLE));
        // This is 400.000 above step 1's 4.940.000 for the same car, after the two options are
        // added.
        assertEquals("IDR 5.340.000", afterExpansion.getText().toString());
        step2.findViewById(R.id.btnSimulation2Next).performClick();

        SimulationStep3Activity step3 = Robolectric.buildActivity(SimulationStep3Activity.class, startedBy(step2)).setup().get();
        // Step 3's total is 50.000 above step 2's premium.
        assertEquals("IDR 5.390.000", ((EditText) step3.findViewById(R.id.etSimulation3TotalCost)).getText().toString());
        step3.findViewById(R.id.btnSimulation3Next).performClick();

        SimulationStep4Activity step4 = Robolectric.buildActivity(SimulationStep4Activity.class, startedBy(step3)).setup().get();
        // fields and values are parallel arrays of eight; entry i of values goes into field i.
        int[] fields = {R.id.etSimulation4Name, R.id.etSimulation4EmailAddress, R.id.etSimulation4Phone, R.id.etSimulation4CarBrand,
                R.id.etSimulation4CarModel, R.id.etSimulation4Category, R.id.etSimulation4Address, R.id.etSimulation4RtRw};
        String[] values = {"Budi Santoso", "demo@raksa.example", "081234567890", "Toyota", "1.5 G CVT", "Avanza", "Jl. Melati 5", "001/002"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) step4.findViewById(fields[i])).setText(values[i]);
        }
        // The region choices cascade: only the province takes a typed keyword, and later picks
        // pass null, so search only waits for the list and taps the row.
        step4.findViewById(R.id.etSimulation4Province).performClick();
        search(step4, "JAK", "DKI Jakarta");
        step4.findViewById(R.id.etSimulation4City).performClick();
        search(step4, null, "Kota Jakarta Selatan");
        step4.findViewById(R.id.etSimulation4SubDistrict).performClick();
        search(step4, null, "Kebayoran Baru");
        step4.findViewById(R.id.etSimulation4Village).performClick();
        search(step4, null, "Senayan");
        step4.findViewById(R.id.btnSimulation4Next).performClick();

        // The final dialog holds the thank-you text; confirming it returns to home.
        assertTrue(dialogText(step4).contains(step4.getString(R.string.thank_you_for_simulation)));
        confirm(step4);
        assertEquals(NewHomeActivity.class.getName(), startedBy(step4).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void changingThePriceHidesThePremiumUntilItIsCalculatedAgainAtItsRate() {
        // The premium is tied to the price it was counted for: typing a new price hides it and
        // disables next until count runs again.
        SimulationStep1Activity step1 = step1("200000000");
        step1.findViewById(R.id.btnSimulation1Count).performClick();
        EditText premium = step1.findViewById(R.id.etSimulation1TaxPremium);
        assertTrue(waitFor(() -> premium.getVisibility() == View.VISIBLE));
        assertEquals("IDR 4.940.000", premium.getText().toString());

        // A dearer car falls in another rate band; the old premium is hidden until it is calculated again.
        ((EditText) step1.findViewById(R.id.etSimulation1CoverageValue)).setText("500000000");
        assertEquals(View.GONE, premium.getVisibility());
        assertFalse(step1.findViewById(R.id.btnSimulation1Next).isEnabled());
        step1.findViewById(R.id.btnSimulation1Count).performClick();
        assertTrue(waitFor(() -> premium.getVisibility() == View.VISIBLE));
        // A price of 500.000.000 gives 6.000.000, against 4.940.000 for 200.000.000.
        assertEquals("IDR 6.000.000", premium.getText().toString());
    }

    @Test
    public void missingInputsAreAskedForBeforeAnythingIsSent() {
        // The checks run in a fixed order, and each press reports only the first missing item:
        // make, then price, then the typed third-party amount.
        signIn();
        CarSimulationActivity car = Robolectric.buildActivity(CarSimulationActivity.class,
                new Intent().putExtra("veh_type", "AUTO")).setup().get();
        car.findViewById(R.id.submitSimulation).performClick();
        assertTrue(dialogText(car).contains(car.getString(R.string.add_merk)));
        pick(car, R.id.spinnerBrand, "HONDA");
        pick(car, R.id.spinnerType, "BRIO");
        pick(car, R.id.spinnerModel, "1.2 RS CVT");
        car.findViewById(R.id.submitSimulation).performClick();
        assertTrue(dialogText(car).contains(car.getString(R.string.add_price)));
        ((EditText) car.findViewById(R.id.edittextPrice)).setText("150000000");
        // The third-party amount "other" asks for a typed amount.
        ((CheckBox) car.findViewById(R.id.pihakKeTiga)).setChecked(true);
        ((Spinner) car.findViewById(R.id.spinnerPihakKeTiga)).setSelection(4);
        // Position 4 of the third-party spinner is the option that needs a typed amount; idling
        // lets its selection listener run before submit.
        shadowOf(Looper.getMainLooper()).idle();
        car.findViewById(R.id.submitSimulation).performClick();
        assertTrue(dialogText(car).contains(car.getString(R.string.add_si)));

        // The fire form with only an address filled in asks for the province.
        FireSimulationActivity fire = Robolectric.buildActivity(FireSimulationActivity.class).setup().get();
        ((EditText) fire.findViewById(R.id.etFireAddress)).setText("Jl. Melati No. 5");
        fire.findViewById(R.id.submitSimulation).performClick();
        assertTrue(dialogText(fire).contains(fire.getString(R.string.choose_your_province)));

        // An empty step 1 refuses to count, and pressing next before any count asks for the
        // simulation first.
        SimulationStep1Activity step1 = Robolectric.buildActivity(SimulationStep1Activity.class).setup().get();
        step1.findViewById(R.id.btnSimulation1Count).performClick();
        assertTrue(dialogText(step1).contains(step1.getString(R.string.insert_all_data_to_proceed_text)));
        step1.findViewById(R.id.btnSimulation1Next).performClick();
        assertTrue(dialogText(step1).contains(step1.getString(R.string.simlation_must_be_done_before_proceed)));
        // Nothing reached the server: the progress reply carries no NO_REG.
        assertFalse(call("get_simulation_progress").toString().contains("NO_REG"));
    }

    @Test
    public void stepFlowShowsTheServicesRefusals() {
        // error_code other than "0000": a third-party cover without a chosen amount is refused.
        SimulationStep1Activity step1 = step1("200000000");
        step1.findViewById(R.id.btnSimulation1Count).performClick();
        assertTrue(waitFor(() -> step1.findViewById(R.id.btnSimulation1Next).isEnabled()));
        step1.findViewById(R.id.btnSimulation1Next).performClick();
        SimulationStep2Activity step2 = Robolectric.buildActivity(SimulationStep2Activity.class, startedBy(step1)).setup().get();
        assertTrue(waitFor(() -> ((Spinner) step2.findViewById(R.id.sSimulation2Tpl)).getAdapter().getCount() == 5));
        ((CheckBox) step2.findViewById(R.id.cbSimulation2Tpl)).setChecked(true);
        // Third-party cover is checked without an amount chosen; after the refusal, the count
        // button is enabled and visible again and next stays disabled.
        step2.findViewById(R.id.btnSimulation2Count).performClick();
        assertTrue(waitFor(() -> step2.findViewById(R.id.btnSimulation2Count).isEnabled()));
        assertEquals(View.VISIBLE, step2.findViewById(R.id.btnSimulation2Count).getVisibility());
        assertFalse(step2.findViewById(R.id.btnSimulation2Next).isEnabled());

        // The application service passes StatusCode 1 only; a transport failure fails too.
        List<String> outcomes = new ArrayList<>();
        // Records each outcome in call order: the RegNo on success, the error text on failure.
        SimulationTransport.SimulationCallback record = new SimulationTransport.SimulationCallback() {
            @Override
            public void success(JsonObject result) {
                outcomes.add(result.get("RegNo").getAsString());
            }

            @Override
            public void fail(String error) {
                outcomes.add(error);
            }
        };
        // Gson's JsonParser reads leniently, so unquoted names and values parse; the empty
        // CoverageSiAmount makes the first send a refusal.
        JsonObject body = JsonParser.parseString("{Username:raksa_apps,Password:raksa_apps,Data:{InsuredName:BUDI,"
                + "InsuredEmail:'demo@raksa.example',InsuredMobilePhone:'0812',CoverageSiAmount:''}}").getAsJsonObject();
        SimulationTransport.sendCompleteSimulation(app(), body, record);
        assertTrue(waitFor(() -> outcomes.size() == 1));
        // With the amount filled in, the same body succeeds and returns a RegNo beginning with SM.
        body.getAsJsonObject("Data").addProperty("CoverageSiAmount", "200000000");
        SimulationTransport.sendCompleteSimulation(app(), body, record);
        assertTrue(waitFor(() -> outcomes.size() == 2));
        // With the server stopped, the third send fails in transport and must report the same
        // message as the refusal.
        server.stop();
        SimulationTransport.sendCompleteSimulation(app(), body, record);
        assertTrue(waitFor(() -> outcomes.size() == 3));
        String refused = app().getString(R.string.error_when_processing_your_data);
        assertEquals(refused, outcomes.get(0));
        assertTrue(outcomes.get(1), outcomes.get(1).startsWith("SM"));
        assertEquals(refused, outcomes.get(2));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app from its launcher (which loads the master data) and signs the demo user in; returns the home intent. */
    private static Intent signIn() {
        // The identity goes into system properties before the launch; clearIdentity removes them
        // after the test.
        System.setProperty("raksa.social.email", "demo@raksa.example");
        System.setProperty("raksa.social.name", "Budi Santoso");
        grantStartPermissions();
        // After permissions are granted, the splash starts the login screen, and its intent is
        // passed on.
        Intent next = startedBy(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class, next).setup().get();
        // The social login button signs in with that identity and starts home, whose intent is
        // returned.
        login.findViewById(R.id.btnLoginTwitterLogin).performClick();
        return startedBy(login);
    }

    /** Signs in and opens the home menu's premium simulation. */
    private static SimulationRevampMenu simulationMenu() {
        // Idling lets the home grid bind its rows; without it, the view holder at adapter position
        // 1 could be null.
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, signIn()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = home.findViewById(R.id.rvHomeButtonHolder);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ibtnItemHomeButton).performClick();
        return Robolectric.buildActivity(SimulationRevampMenu.class, startedBy(home)).setup().get();
    }

    /** The first step with comprehensive cover, plate B, this year's car and the given price. */
    private static SimulationStep1Activity step1(String price) {
        SimulationStep1Activity step1 = Robolectric.buildActivity(SimulationStep1Activity.class).setup().get();
        Spinner type = step1.findViewById(R.id.sSimulation1CarInsuranceType);
        Spinner plate = step1.findViewById(R.id.sSimulation1PlateNum);
        Spinner year = step1.findViewById(R.id.sSimulation1ProdYear);
        // Three entries in the type spinner mean the types have loaded; index 1 is then chosen.
        assertTrue(waitFor(() -> type.getAdapter().getCount() == 3));
        type.setSelection(1);
        // Selects the row equal to B; with no such row the selection stays as it was, and with
        // several the last one wins.
        for (int i = 0; i < plate.getAdapter().getCount(); i++) {
            if (plate.getAdapter().getItem(i).equals("B")) plate.setSelection(i);
        }
        // The year list fills after loading, so the test waits for more than one entry before
        // choosing index 1.
        assertTrue(waitFor(() -> year.getAdapter().getCount() > 1));
        year.setSelection(1);
        ((EditText) step1.findViewById(R.id.etSimulation1CoverageValue)).setText(price);
        // Flushes the listeners for the selections and the price text, so the step is ready to
        // count.
        shadowOf(Looper.getMainLooper()).idle();
        return step1;
    }

    /** In the region dialog: types the keyword (province search) or waits for the list, and taps the named row. */
    private static void search(FragmentActivity screen, String keyword, String name) {
        // The dialog may open only after a network reply, so the helper waits for it by its tag.
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("searchDialog") != null));
        Dialog d = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("searchDialog")).getDialog();
        if (keyword != null) {
            EditText et = d.findViewById(R.id.etDialogSearchKeyword);
            et.setText(keyword);
            // The search action on the keyword field starts the province search.
            et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        RecyclerView list = d.findViewById(R.id.rvDialogSearchItemOption);
        // Waits for the result list to be shown with at least one row bound.
        assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0));
        // Only bound rows are scanned and no break is taken, so every bound row with the exact
        // name is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tvItemSearchItemResult);
            if (row.getText().toString().equals(name)) row.performClick();
        }
        // Runs the choice's callbacks before the test moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The motorbike screen filled in for a Yamaha NMAX 155 Turbo worth IDR 25,000,000. */
    private static BikeSimulationActivity nmaxFilledIn() {
        BikeSimulationActivity bike = Robolectric.buildActivity(BikeSimulationActivity.class).setup().get();
        pick(bike, R.id.spinnerBrand, "YAMAHA");
        pick(bike, R.id.spinnerType, "NMAX");
        pick(bike, R.id.spinnerModel, "155 TURBO");
        ((EditText) bike.findViewById(R.id.edittextPrice)).setText("25000000");
        return bike;
    }

    /** Opens a make/category/model picker, waits for the server's list and chooses the named row. */
    private static void pick(FragmentActivity screen, int picker, String name) {
        screen.findViewById(picker).performClick();
        // The tag genDialog is shared with the general dialogs that confirm presses, so the wait
        // also requires a SimulationDialog with rows loaded.
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("genDialog") instanceof SimulationDialog
                && ((SimulationDialog) screen.getSupportFragmentManager().findFragmentByTag("genDialog")).listData.size() > 0));
        SimulationDialog dialog = (SimulationDialog) screen.getSupportFragmentManager().findFragmentByTag("genDialog");
        RecyclerView rows = dialog.getDialog().findViewById(R.id.rvSimulation);
        for (int i = 0; i < dialog.listData.size(); i++) {
            // Scrolling and then idling binds the row at position i, so its view holder can be
            // read.
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView row = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.itemVeh);
            // Stops at the first exact match; if none matches, the positive button is still
            // pressed with nothing chosen.
            if (row.getText().toString().equals(name)) {
                row.performClick();
                break;
            }
        }
        // The positive button accepts the chosen row.
        dialog.getDialog().findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the "genDialog" dialog. */
    private static void confirm(FragmentActivity activity) {
        // Throws if no dialog with that tag is showing.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("genDialog");
        dialog.getDialog().findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's answer to an action for the signed-in user. */
    private static JsonObject call(String action) {
        UserStorage user = UserStorage.getUserStorage(app());
        try {
            // Posts a form body straight to the app's base URL with the stored token and user id,
            // outside the app's own transport.
            HttpURLConnection c = (HttpURLConnection) new URL(Util.getBaseUrl()).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("api=" + action + "&token=" + user.getToken() + "&userid=" + user.getUserId()).getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw; the IOException is wrapped, so callers
            // need no throws clause.
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Twenty digits exceed Long.MAX_VALUE (9223372036854775807, nineteen digits); building the
     * screen and typing them must leave the text as typed.
     */
    @Test
    public void aCostOfTwentyDigitsKeepsTheFirstStepOpen() {
        SimulationStep1Activity step1 = Robolectric.buildActivity(SimulationStep1Activity.class).setup().get();
        EditText cost = step1.findViewById(R.id.etSimulation1CoverageValue);
        cost.setText("12345678901234567890");
        assertEquals("12345678901234567890", cost.getText().toString());
    }

    /**
     * Chooses cover 1, then the last year offered for it, then goes back to cover 0; the submit
     * must still reach the summary dialog with the chosen car.
     */
    @Test
    public void aShorterYearRangeForAnotherCoverStillSubmits() {
        signIn();
        CarSimulationActivity car = Robolectric.buildActivity(CarSimulationActivity.class,
                new Intent().putExtra("veh_type", "AUTO")).setup().get();
        pick(car, R.id.spinnerBrand, "HONDA");
        pick(car, R.id.spinnerType, "BRIO");
        pick(car, R.id.spinnerModel, "1.2 RS CVT");
        ((EditText) car.findViewById(R.id.edittextPrice)).setText("150000000");
        Spinner cover = car.findViewById(R.id.tocSpinner);
        Spinner year = car.findViewById(R.id.spinnerYear);
        cover.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        year.setSelection(year.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        cover.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        car.findViewById(R.id.submitSimulation).performClick();
        assertTrue(dialogText(car).contains("HONDA BRIO 1.2 RS CVT"));
    }

    @Test
    public void motorbikeScreenStaysOpenWhenThePlateListCannotBeFetched() {
        // With the server gone the setup call fails; the plate choice keeps its "B".
        signIn();
        // The server stops after sign-in, so the motorbike screen's setup call fails.
        server.stop();
        BikeSimulationActivity bike = Robolectric.buildActivity(BikeSimulationActivity.class).setup().get();
        List<String> replies = new ArrayList<>();
        // Makes a separate getSetup call and waits for its error reply; idle then settles queued
        // work before the plate spinner is counted.
        LoginSignupTransport.getSetup(bike, (error, data) -> replies.add(error));
        assertTrue(waitFor(() -> replies.size() == 1));
        idle();
        // One entry remains: the plate choice it kept.
        assertEquals(1, ((Spinner) bike.findViewById(R.id.plateSpinner)).getAdapter().getCount());
    }

    @Test
    public void simulationScreensOpenWithoutActiveTypesOfCover() {
        // No active LPRSCLTP rows: the type-of-cover spinner holds only its placeholder.
        signIn();
        // Deletes every general-table row with code LPRSCLTP; the test does not put them back.
        dao().getGeneralTableStorageDao().queryBuilder().where(GeneralTableStorageDao.Properties.GtCode.eq("LPRSCLTP"))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        BikeSimulationActivity bike = Robolectric.buildActivity(BikeSimulationActivity.class).setup().get();
        CarSimulationActivity car = Robolectric.buildActivity(CarSimulationActivity.class,
                new Intent().putExtra("veh_type", "AUTO")).setup().get();
        idle();
        // With no such rows, the extra-cover checkbox list on both screens is empty.
        assertEquals(0, ((LinearLayout) bike.findViewById(R.id.tplCheckbox)).getChildCount());
        assertEquals(0, ((LinearLayout) car.findViewById(R.id.tplCheckbox)).getChildCount());
    }

    @Test
    public void submittingWithAnEmptyListWarnsInsteadOfCrashing() {
        // Each list in turn without rows (usage, occupation, type of cover): its spinner shows only
        // the placeholder; without the year count (NYEAR) the year spinner is empty.
        signIn();
        GeneralTableStorageDao table = dao().getGeneralTableStorageDao();
        // Takes one code per pass: rows whose GtCode or GtKey equals it are deleted, both screens
        // are built and submitted, then the rows go back, so only one list is missing at a time.
        // The first pass removes only the VHDEP rows.
        for (String code : new String[] {"VHDEP", "AUOCP", "LPRSCLTP", "NYEAR"}) {
            List<GeneralTableStorage> rows = table.queryBuilder().whereOr(GeneralTableStorageDao.Properties.GtCode.eq(code),
                    GeneralTableStorageDao.Properties.GtKey.eq(code)).list();
            table.deleteInTx(rows);
            FragmentActivity[] screens = {Robolectric.buildActivity(BikeSimulationActivity.class).setup().get(),
                    Robolectric.buildActivity(CarSimulationActivity.class, new Intent().putExtra("veh_type", "AUTO")).setup().get()};
            idle();
            for (FragmentActivity screen : screens) {
                screen.findViewById(R.id.submitSimulation).performClick();
                // The code is the assertion message, naming the list whose absence made the check
                // fail.
                assertTrue(code, dialogText(screen).contains(screen.getString(R.string.data_not_found_text)));
            }
            table.insertInTx(rows);
        }
    }

    @Test
    public void thirdPartyCoverCheckedAgainIsSentWithAnAmount() {
        // Checked, unchecked and checked again without touching the amount spinner.
        signIn();
        BikeSimulationActivity bike = nmaxFilledIn();
        CheckBox thirdParty = bike.findViewById(R.id.pihakKeTiga);
        // Idling after the first check lets the amount spinner be set up; the uncheck and recheck
        // then follow with no idle between them.
        thirdParty.setChecked(true);
        idle();
        thirdParty.setChecked(false);
        thirdParty.setChecked(true);
        idle();
        bike.findViewById(R.id.submitSimulation).performClick();
        String text = dialogText(bike);
        // The null check makes a missing dialog fail the assertion instead of throwing.
        assertTrue(text, text != null && text.contains("Tanggung Jawab Hukum Pihak Ketiga: IDR 100.000"));
    }
}
