/*
 * Robolectric tests for the policy screens, run against a replacement server whose base URL is
 * read from the raksa.server system property. The test calls the server's /api itself through
 * api(): to sign in, and to check server state after each UI action. signIn copies the returned
 * token and user id into UserStorage, so the app's own requests use the same session. launch()
 * runs the splash screen to load master data and returns the intent it started; home() opens the
 * new home screen with it. Tests then reach their screen through refreshedPolicies, detail or
 * profile and read list contents through rows.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.selroren.raksaclaim2.activity.AddPolicyActivity;
import com.selroren.raksaclaim2.activity.MyProfileMainMenuRevampActivity;
import com.selroren.raksaclaim2.activity.MyProfilePolicyDetailActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.adapter.PolicyListAdapter;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.UpgradeRenewallDialog;
import com.selroren.raksaclaim2.storage.ExpiredPolicyStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

/** My policies, adding, deleting, detail, schedule PDF, upgrade/renewal and renewal of expired policies (J13-J19). */
@RunWith(RobolectricTestRunner.class)
public class PoliciesTest extends AppTestSupport {

    /**
     * Set by signIn and appended to every api form; it stays null until then, so a call before
     * sign-in sends "token=null".
     */
    private String token;

    /** One request to the replacement server's main API, as the app's transports send it. */
    private JsonObject api(String form) throws Exception {
        // The caller passes pairs already URL-encoded (the "@" of the username as %40), and the
        // token is appended as the last pair.
        HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(System.getProperty("raksa.server") + "/api"))
                        .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form + "&token=" + token)).build(),
                HttpResponse.BodyHandlers.ofString());
        // Every reply is parsed as a JSON object; a body that is not one throws and fails the
        // test.
        return JsonParser.parseString(reply.body()).getAsJsonObject();
    }

    /** Signs the seed account in on the server, as the login screen does, and keeps the session as the app does. */
    private void signIn() throws Exception {
        // Signs in directly on the server; the password value is sent exactly as written.
        JsonObject data = api("api=login&username=demo%40raksa.example&password=fd237cc337fda1c9ba2a8b8fd2b79d2d").getAsJsonObject("data");
        token = data.get("TOKEN").getAsString();
        UserStorage user = UserStorage.getUserStorage(app());
        user.setToken(token);
        user.setUserId(data.get("USER_ID").getAsString());
        user.setUsername("demo@raksa.example");
        user.setName("Budi Santoso");
        user.setMobileNum1("081234567890");
        // The "home" state marks the session as past login; the logout test in the other screens
        // file expects "login" after logging out.
        user.setActivityState("home");
    }

    /** Signed in, the launcher downloads the master data and opens the home screen. */
    private Intent launch() throws Exception {
        signIn();
        grantStartPermissions();
        // The splash screen's started intent is only returned here, not followed; home() starts
        // its target.
        return startedBy(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
    }

    private NewHomeActivity home() throws Exception {
        return start(NewHomeActivity.class, launch());
    }

    /** The My Policy tab after a pull to refresh (its page sits beside the home page in the pager). */
    private RecyclerView refreshedPolicies(NewHomeActivity home) throws Exception {
        SwipeRefreshLayout swipe = home.findViewById(R.id.progressSwipeRefresh);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and onRefresh is called directly, as a pull gesture would trigger it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        RecyclerView list = home.findViewById(R.id.myProfileRevampPolicyListHolder);
        // The loading view turning GONE marks the end of the reload, so the list is returned only
        // after that.
        assertTrue(waitFor(() -> home.findViewById(R.id.myProfileRevampPolicyListHolderLoading).getVisibility() == View.GONE));
        return list;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        PolicyListAdapter adapter = (PolicyListAdapter) list.getAdapter();
        // A list without an adapter yields an empty list instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Header rows are written in brackets, e.g. "[AUTO]", so one list shows both the
            // category order and the policies under each.
            rows.add(adapter.getCurrentItem(i).getIsHeader() ? "[" + adapter.getCurrentItem(i).getPolicyCategoryDesc() + "]"
                    : adapter.getCurrentItem(i).getPolicyNumber());
        }
        return rows;
    }

    /** Taps the row of the given policy number (long: the delete gesture). */
    private static void tapRow(RecyclerView list, String number, boolean longPress) {
        // A fixed 1000 by 4000 layout creates view holders for the rows;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, including
        // a number missing from the list (index -1).
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        int position = rows(list).indexOf(number);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        if (longPress) row.performLongClick(); else row.performClick();
    }

    /** Taps the positive button of the activity's "genDialog" dialog. */
    private static void confirm(FragmentActivity activity) {
        // Waits for the dialog fragment, which can be added only after an asynchronous reply.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("genDialog") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("genDialog")).getDialog()
                .findViewById(R.id.btnGeneralDialogPosBtn).performClick();
    }

    @Test
    public void myPoliciesListActiveAndExpiredByCategory() throws Exception {
        NewHomeActivity home = home();
        RecyclerView list = refreshedPolicies(home);
        // Active tab: each category header comes before its policies, in the order AUTO, BIKE,
        // FIRE.
        assertEquals(List.of("[AUTO]", "01-1-00001-001-01-2026", "02-1-00002-002-03-2026", "[BIKE]", "03-2-00003-003-06-2026",
                "[FIRE]", "04-3-00005-004-02-2026"), rows(list));
        ((TabLayout) home.findViewById(R.id.myProfileTabLayout)).getTabAt(1).select();
        // The expired tab reuses the same RecyclerView, so rows is read again from the same list.
        assertEquals(List.of("[AUTO]", "01-1-00004-001-11-2024"), rows(list));
        tapRow(list, "01-1-00004-001-11-2024", false);
        Intent detail = startedBy(home);
        assertEquals(MyProfilePolicyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped expired row passes its id, class key and class name to the detail screen.
        assertEquals(1004L, detail.getLongExtra("policy_id", 0));
        assertEquals("ECCLS001", detail.getStringExtra("classkey"));
        assertEquals("AUTO", detail.getStringExtra("classname"));
    }

    @Test
    public void addPolicyByNumberAndInsuredDateOfBirth() throws Exception {
        NewHomeActivity home = home();
        home.findViewById(R.id.floatingButtonAddPolicy).performClick();
        Intent request = startedBy(home);
        AddPolicyActivity add = start(AddPolicyActivity.class, request);
        ((Spinner) add.findViewById(R.id.spnirAddPolicyClass)).setSelection(5); // Kecelakaan Diri (ECCLS006)
        // Idling runs the spinner's selection listener, which switches the form to that class
        // before the fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.etAddPolicyClaimNumOrPolNum)).setText("06-4-00006-005-04-2026");
        add.findViewById(R.id.ibtnAddPolicyChooseDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1990, 8, 3);
        picker.findViewById(R.id.btnDialogueOk).performClick();
        assertEquals("03-SEP-1990", ((EditText) add.findViewById(R.id.etAddpolicyVerCodeOrRegNum)).getText().toString());
        add.findViewById(R.id.btnAddPolSubmit).performClick();
        assertTrue(dialogText(add).contains(add.getString(R.string.new_policy_succesfully_added)));
        confirm(add);
        assertTrue(waitFor(add::isFinishing));

        // Separately built activities don't exchange results, so the add screen's result code and
        // intent are handed back to home by hand.
        shadowOf(home).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView list = home.findViewById(R.id.myProfileRevampPolicyListHolder);
        // The full row list is the failure message, so a miss shows what the list held.
        assertTrue(rows(list).toString(), rows(list).containsAll(List.of("[PA]", "06-4-00006-005-04-2026")));
    }

    @Test
    public void deletePolicyRemovesItLocallyAndOnTheServer() throws Exception {
        NewHomeActivity home = home();
        RecyclerView list = refreshedPolicies(home);
        // Expired-policy and vehicle rows for policy 1003 are seeded, so the delete must also
        // clear these related tables.
        dao().getExpiredPolicyStorageDao().insert(new ExpiredPolicyStorage(1003L, "03-2-00003-003-06-2026"));
        VehicleStorage vehicle = new VehicleStorage();
        vehicle.setPolicyId(1003L);
        dao().getVehicleStorageDao().insert(vehicle);
        // A long press is the delete gesture and opens the confirmation dialog.
        tapRow(list, "03-2-00003-003-06-2026", true);
        confirm(home);
        assertTrue(waitFor(() -> dao().getPolicyStorageDao().load(1003L) == null));
        assertEquals(0, dao().getVehicleStorageDao().count());
        assertEquals(0, dao().getExpiredPolicyStorageDao().count());
        // BIKE held only this policy, so its header must go too.
        assertFalse(rows(list).contains("[BIKE]"));
        assertFalse(api("api=get_polis&page=1").toString().contains("03-2-00003-003-06-2026"));
    }

    /** The detail screen as a row of the My Policy list opens it (the list test follows that intent). */
    private MyProfilePolicyDetailActivity detail(Intent intent) throws Exception {
        signIn();
        // setClass changes the caller's intent, and every intent passed here gets classname AUTO
        // and classkey ECCLS001, as a list row sends them.
        MyProfilePolicyDetailActivity detail = Robolectric.buildActivity(MyProfilePolicyDetailActivity.class,
                intent.setClass(app(), MyProfilePolicyDetailActivity.class).putExtra("classname", "AUTO").putExtra("classkey", "ECCLS001")).setup().get();
        // The unit list's adapter is set only once the policy details have arrived, so its
        // presence marks the screen as loaded.
        assertTrue(waitFor(() -> ((RecyclerView) detail.findViewById(R.id.policyDetailVehDetailListHolder)).getAdapter() != null));
        return detail;
    }

    private MyProfilePolicyDetailActivity detail(long policyId) throws Exception {
        return detail(new Intent().putExtra("policy_id", policyId));
    }

    @Test
    public void policyDetailGroupsSumInsuredByYearAndShowsQq() throws Exception {
        MyProfilePolicyDetailActivity detail = detail(1002L);
        // unit 1 with years 1, 2, 3 and unit 2 with year 1: a row per unit, a header per year, a row per amount
        assertEquals(10, ((RecyclerView) detail.findViewById(R.id.policyDetailVehDetailListHolder)).getAdapter().getItemCount());
        RecyclerView qq = detail.findViewById(R.id.rvPolicyDetailQq);
        qq.measure(0, 0);
        // The QQ list needs a layout before child 0 exists.
        qq.layout(0, 0, 1000, 1000);
        assertEquals("PT Maju Finance", ((EditText) qq.getChildAt(0).findViewById(R.id.etItemQqName)).getText().toString());
        assertTrue(detail.findViewById(R.id.btnUpgrade).isEnabled());
        assertEquals("Budi Santoso", ((EditText) detail.findViewById(R.id.etPolicyDetailInsuredName)).getText().toString());

        // by number, as the policy notification opens it: asked with source=agent
        detail = detail(new Intent().putExtra("no_policy", "01-1-00001-001-01-2026"));
        assertEquals("01-1-00001-001-01-2026", ((EditText) detail.findViewById(R.id.etPolicyDetailPolicyNum)).getText().toString());
        // Opened by policy number rather than by id, the same screen disables the upgrade button.
        assertFalse(detail.findViewById(R.id.btnUpgrade).isEnabled());
    }

    @Test
    public void schedulePdfIsDownloadedAndOpenedThroughTheFileProvider() throws Exception {
        MyProfilePolicyDetailActivity detail = detail(1001L);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rlGenHeaderDownloadHolder).getVisibility());
        detail.findViewById(R.id.flGenHeaderDownload).performClick();
        Intent chooser = startedBy(detail);
        // The app wraps the view intent in a chooser, and the inner intent travels as
        // EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // The provider authority is the package name followed by the provider's class path.
        assertEquals(app().getPackageName() + ".com.selroren.raksaclaim2.misc.FileProvider", view.getData().getAuthority());
        // The file is looked up by the URI's last path segment directly under filesDir.
        File pdf = new File(app().getFilesDir(), view.getData().getLastPathSegment());
        // The schedule is opened with a password, and page 1's text must hold both expected
        // values.
        PdfReader reader = new PdfReader(pdf.getPath(), "120585".getBytes());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text, text.contains("01-1-00001-001-01-2026") && text.contains("MHKM1BA3JNK012345"));
    }

    @Test
    public void upgradeRequestIsRecordedForEachCheckedUnit() throws Exception {
        MyProfilePolicyDetailActivity detail = detail(1002L);
        detail.findViewById(R.id.btnUpgrade).performClick();
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("genDialog") != null);
        Dialog units = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("genDialog")).getDialog();
        LinearLayout boxes = units.findViewById(R.id.llCheckBox);
        // Each row is a ViewGroup whose first child is the CheckBox; checking every row asks for
        // an upgrade of each unit.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((CheckBox) ((ViewGroup) boxes.getChildAt(i)).getChildAt(0)).setChecked(true);
        }
        units.findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        // The unit picker and the result dialog share the "genDialog" tag, so the switch to a
        // GeneralDialog marks the request as done.
        assertTrue(waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("genDialog") instanceof GeneralDialog));
        JsonArray history = api("api=get_4upgrade_and_renewal_history&page=1").getAsJsonObject("data").getAsJsonArray("UnR_DATA");
        // Two checked units give two history entries, which must share one registration number
        // shown to the user.
        assertEquals(2, history.size());
        String regNo = history.get(0).getAsJsonObject().get("NO_REG").getAsString();
        for (JsonElement unit : history) {
            // the number went in six slices (corp_id ... effective_year) and came back whole
            assertEquals("02-1-00002-002-03-2026", unit.getAsJsonObject().get("NO_POLIS").getAsString());
            assertEquals("N", unit.getAsJsonObject().get("IS_RENEWAL").getAsString());
            assertEquals(regNo, unit.getAsJsonObject().get("NO_REG").getAsString());
        }
        assertTrue(dialogText(detail).contains(regNo));
    }

    @Test
    public void addPolicyShowsTheServersAnswerWhenDataDoesNotMatchOrIsAlreadyLinked() throws Exception {
        launch();
        AddPolicyActivity add = Robolectric.buildActivity(AddPolicyActivity.class).setup().get();
        add.findViewById(R.id.btnAddPolSubmit).performClick();
        // With both fields empty, the screen shows the fill-in message on its own error line
        // instead of a dialog.
        assertEquals(add.getString(R.string.please_fill_in_both_fields), ((TextView) add.findViewById(R.id.tvAddPolicyErrorMessage)).getText().toString());
        // first class Mobil (ECCLS001), first combination No. Polis + No. Rangka
        ((EditText) add.findViewById(R.id.etAddPolicyClaimNumOrPolNum)).setText("01-1-00001-001-01-2026");
        ((EditText) add.findViewById(R.id.etAddpolicyVerCodeOrRegNum)).setText("99999");
        add.findViewById(R.id.btnAddPolSubmit).performClick();
        // String.valueOf turns a missing dialog text into "null", so the wait keeps polling
        // instead of throwing.
        assertTrue(waitFor(() -> String.valueOf(dialogText(add)).contains("Polis tidak ditemukan")));
        ((EditText) add.findViewById(R.id.etAddpolicyVerCodeOrRegNum)).setText("12345");
        add.findViewById(R.id.btnAddPolSubmit).performClick();
        assertTrue(waitFor(() -> String.valueOf(dialogText(add)).contains("sudah terdaftar")));
        // A refused add keeps the screen open for another try.
        assertFalse(add.isFinishing());
    }

    /** The profile screen as the Account tab opens it; it loads the policies and offers renewal of newly expired ones. */
    private MyProfileMainMenuRevampActivity profile() {
        // The extra value 2 is what the Account tab passes when it opens this screen.
        return Robolectric.buildActivity(MyProfileMainMenuRevampActivity.class,
                new Intent(app(), MyProfileMainMenuRevampActivity.class).putExtra("MY_POLICY_ACTIVITY", 2)).setup().get();
    }

    private static Dialog renewOffer(FragmentActivity activity) {
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialogRenew") != null));
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogRenew")).getDialog();
    }

    @Test
    public void expiredPolicyIsRenewedAndTheRenewalLinked() throws Exception {
        signIn();
        MyProfileMainMenuRevampActivity profile = profile();
        Dialog offer = renewOffer(profile);
        // The offer lists each expired policy as a child of the holder; the first is policy 1004's
        // number.
        assertEquals("01-1-00004-001-11-2024", ((TextView) ((ViewGroup) offer.findViewById(R.id.renewDialogPolicyHolder)).getChildAt(0)).getText());
        offer.findViewById(R.id.btnRenewDialogPosBtn).performClick();
        assertTrue(waitFor(() -> String.valueOf(dialogText(profile)).contains(profile.getString(R.string.policy_successfull_renewed))));
        assertNotNull(dao().getExpiredPolicyStorageDao().load(1004L));
        // After renewal, the server's active list holds a policy with the same number prefix as
        // the expired one.
        assertTrue(api("api=get_polis&isExpired=0&page=1").toString().contains("\"01-1-00004-001-"));
    }

    @Test
    public void renewalTheServerRefusesSuggestsCallingRaksaAndIsNotOfferedAgain() throws Exception {
        signIn();
        api("api=renew_polis&polis_id=1004"); // already renewed at the branch: the server refuses it now
        MyProfileMainMenuRevampActivity profile = profile();
        renewOffer(profile).findViewById(R.id.btnRenewDialogPosBtn).performClick();
        assertTrue(waitFor(() -> String.valueOf(dialogText(profile)).contains(profile.getString(R.string.call_raksa_for_further_info))));
        MyProfileMainMenuRevampActivity again = profile();
        // Waiting for the policy load to complete ensures the missing offer is not just a screen
        // that has not finished loading.
        assertTrue(waitFor(() -> UserStorage.getUserStorage(app()).hasGetPolicy()));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialogRenew"));
    }

    @Test
    public void pullToRefreshOfflineKeepsTheStoredPolicies() throws Exception {
        NewHomeActivity home = home();
        List<String> online = rows(refreshedPolicies(home));
        offline();
        // Offline, the refresh must leave exactly the rows loaded while online.
        assertEquals(online, rows(refreshedPolicies(home)));
    }

    @Test
    public void addedPolicyWithTheNetworkGoneLeavesTheScreenUsable() throws Exception {
        launch();
        AddPolicyActivity add = Robolectric.buildActivity(AddPolicyActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etAddPolicyClaimNumOrPolNum)).setText("01-1-00007-001-07-2026");
        ((EditText) add.findViewById(R.id.etAddpolicyVerCodeOrRegNum)).setText("23456");
        add.findViewById(R.id.btnAddPolSubmit).performClick();
        assertTrue(dialogText(add).contains(add.getString(R.string.new_policy_succesfully_added)));
        offline();
        confirm(add);
        // Confirming while offline must still close the dialog instead of leaving it on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void upgradeTappedAfterAnOfflineStartDoesNotCrash() throws Exception {
        signIn();
        offline();
        MyProfilePolicyDetailActivity detail = Robolectric.buildActivity(MyProfilePolicyDetailActivity.class,
                new Intent(app(), MyProfilePolicyDetailActivity.class).putExtra("policy_id", 1002L).putExtra("classname", "AUTO")).setup().get();
        // An offline start shows the connection message; it is dismissed and the looper idled so
        // the fragment is removed before the tap.
        assertTrue(dialogText(detail).contains(detail.getString(R.string.check_your_internet_connection)));
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("genDialog")).dismiss();
        idle();
        detail.findViewById(R.id.btnUpgrade).performClick();
        idle();
        // With no policy data, the upgrade tap opens no dialog.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("genDialog"));
    }

    @Test
    public void upgradeWithNoUnitsLoadedIgnoresTheSubmitTap() throws Exception {
        signIn();
        api("api=delete_polis&polis_id=1002"); // removed on another device: the detail fails, so no unit list arrives
        MyProfilePolicyDetailActivity detail = Robolectric.buildActivity(MyProfilePolicyDetailActivity.class,
                new Intent(app(), MyProfilePolicyDetailActivity.class).putExtra("policy_id", 1002L).putExtra("classname", "AUTO")).setup().get();
        assertTrue(waitFor(() -> String.valueOf(dialogText(detail)).contains("Polis tidak ditemukan")));
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("genDialog")).dismiss();
        idle();
        detail.findViewById(R.id.btnUpgrade).performClick();
        assertTrue(waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("genDialog") instanceof UpgradeRenewallDialog));
        Dialog units = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("genDialog")).getDialog();
        units.findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        // Submitting with no units to check leaves the picker open.
        assertTrue(units.isShowing());
    }

    @Test
    public void deletingTheOnlyPolicyOfACategoryReportsItsHeaderRemoved() throws Exception {
        signIn();
        MyProfileMainMenuRevampActivity profile = profile();
        RecyclerView list = profile.findViewById(R.id.myProfileRevampPolicyListHolder);
        assertTrue(waitFor(() -> rows(list).contains("03-2-00003-003-06-2026")));
        List<Integer> removed = new ArrayList<>();
        // The observer records the start position of each removal, in order.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        tapRow(list, "03-2-00003-003-06-2026", true);
        confirm(profile);
        // Exactly two removals are expected: the policy row and its now-empty header.
        assertTrue(waitFor(() -> removed.size() == 2));
        // the BIKE row at 4 goes, then its header at 3, which has no policy left
        assertEquals(List.of(4, 3), removed);
    }

    @Test
    public void datePickerShownWhileTheScreenTurnsClosesOnOk() throws Exception {
        launch();
        ActivityController<AddPolicyActivity> screen = Robolectric.buildActivity(AddPolicyActivity.class).setup();
        ((Spinner) screen.get().findViewById(R.id.spnirAddPolicyClass)).setSelection(5); // Kecelakaan Diri (ECCLS006)
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.ibtnAddPolicyChooseDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen turns while the picker shows.
        screen.recreate();
        AddPolicyActivity add = screen.get();
        ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
                .findViewById(R.id.btnDialogueOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the restored picker must remove it from the new instance's fragment manager.
        assertNull(add.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
