/*
 * Exercises the claim progress and history lists, the claim detail with its PDF, the rating dialog
 * and simulation follow-ups, against the server from SignedInTestSupport. Data is first created
 * through the server (claim, towing, post, and server.advanceClaim, rejectClaim and
 * ageSimulation). The app is then launched from its splash screen into the home hub, whose
 * controller is kept so tests can pause, stop and resume it. List contents are checked through
 * rows, which gives the shown rows as text, and the helpers wait with waitFor because pages load
 * asynchronously. Rating rows are inserted straight into the local database through dao(), the way
 * a push would queue them.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.activity.HistoryClaimDetailActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.adapter.SimulationProgressAdapter;
import com.selroren.raksaclaim2.fragment.ProgressMainMenuClaimFragment;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.ProgressSimulationStorage;
import com.selroren.raksaclaim2.storage.RatingStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Progress and history lists, the claim detail with its PDF, rating and the simulation follow-up. */
@RunWith(RobolectricTestRunner.class)
public class ProgressHistoryTest extends SignedInTestSupport {

    /**
     * Set by home(); tests that pause or resume the hub must call home() first.
     */
    private ActivityController<NewHomeActivity> hub;

    /** Starts the app from its launcher as a signed-in user (in English) and returns the home hub it opens. */
    private NewHomeActivity home() {
        // Forces English so the asserted English texts match; commit writes synchronously, before
        // the splash screen reads the setting.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("language", "en").commit();
        grantStartPermissions();
        // Follows the splash screen's started intent, so the hub gets the same extras it would get
        // from a real launch.
        Intent next = startedBy(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        hub = Robolectric.buildActivity(NewHomeActivity.class, next).setup();
        return hub.get();
    }

    /** Taps the History tab of the hub and returns its list fragment once it shows. */
    private static ProgressMainMenuClaimFragment historyTab(NewHomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tlHistory)).getTabAt(2).select();
        // A one-element array, because the lambda can only capture effectively final locals.
        ProgressMainMenuClaimFragment[] f = new ProgressMainMenuClaimFragment[1];
        waitFor(() -> {
            // Takes the claim-list fragment only once its view exists; if several match, the last
            // one in the manager's list wins.
            for (Fragment x : home.getSupportFragmentManager().getFragments()) {
                if (x instanceof ProgressMainMenuClaimFragment && x.getView() != null) f[0] = (ProgressMainMenuClaimFragment) x;
            }
            return f[0] != null;
        });
        return f[0];
    }

    private static RecyclerView list(ProgressMainMenuClaimFragment f) {
        // laidOut forces a layout pass, so getChildAt reflects the adapter's current rows.
        return laidOut(f.getView().findViewById(R.id.rvProgressMainMenuClaimList));
    }

    private static String rows(ProgressMainMenuClaimFragment f) {
        return rows((RecyclerView) f.getView().findViewById(R.id.rvProgressMainMenuClaimList));
    }

    /** Waits until the list shows the text and tells whether it does. */
    private static boolean shows(ProgressMainMenuClaimFragment f, String text) {
        // The result is returned and not asserted, so callers can assert it or, as shows is used
        // here, fail with their own assertTrue.
        return waitFor(() -> rows(f).contains(text));
    }

    private static void tap(ProgressMainMenuClaimFragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    @Test
    public void listsShowActiveAndCompletedItemsAndOpenTheirDetail() throws Exception {
        // A claim starts at step 1 and each advanceClaim moves it one step, so four calls take the
        // second claim to step 5 of 5, "Claim completed".
        signIn();
        String active = claim(0), done = claim(1);
        for (int i = 0; i < 4; i++) server.advanceClaim(done);
        String towing = towing();
        // Adds an upgrade request, without renewal, so that the Upgrade filter has a row to show.
        post("submit_4upgrade_or_renewal", "corp_id", "02", "line_of_business", "1", "serial_number", "00002",
                "serial_suffix", "002", "effective_month", "03", "effective_year", "2026", "unit_no", "1", "renewal_flag", "N");

        NewHomeActivity home = home();
        ProgressMainMenuClaimFragment f = historyTab(home);
        assertTrue(shows(f, active + " "));
        // The active tab lists only claims still in progress, so the completed one must be absent.
        assertFalse(rows(f).contains(done));
        // The category buttons filter the same list; Towing swaps the claim rows for towing
        // requests.
        tap(f, R.id.btnTowing);
        assertTrue(shows(f, towing));
        ((TabLayout) f.getView().findViewById(R.id.tlMyPolicy)).getTabAt(1).select();
        assertTrue(shows(f, done + " "));
        assertTrue(rows(f).contains("Claim completed"));
        tap(f, R.id.btnUpgrade);
        assertTrue(shows(f, "Upgrade HONDA"));
        tap(f, R.id.btnClaim);
        assertTrue(shows(f, done));
        // The list shows the finished claim in row 0; tapping its registration number starts the
        // detail with that number as registration_number.
        list(f).getChildAt(0).findViewById(R.id.tvItemProgressHistoryregNum).performClick();
        Intent open = startedBy(home);
        assertEquals(HistoryClaimDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(done, open.getStringExtra("registration_number"));
    }

    /** Opens the claim detail as the lists do and waits for it to show the claim. */
    private HistoryClaimDetailActivity claimDetail(String reg) throws Exception {
        // Forces English, as home() does, so that the status texts match the English strings
        // asserted.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("language", "en").commit();
        // The detail needs both extras; claim_no comes from the server's own detail for the
        // registration.
        Intent open = new Intent(app(), HistoryClaimDetailActivity.class).putExtra("registration_number", reg)
                .putExtra("claim_no", detail(reg).get("NO_CLAIM").getAsString());
        HistoryClaimDetailActivity a = Robolectric.buildActivity(HistoryClaimDetailActivity.class, open).setup().get();
        // Waits until the registration number is shown, which signals that the detail has loaded.
        waitFor(() -> reg.contentEquals(((TextView) a.findViewById(R.id.tvHistoryDetailregNum)).getText()));
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rowCount(android.app.Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // A list with no adapter yet counts as having zero rows, so an unloaded section reads as 0
        // instead of throwing.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void claimDetailShowsStepsDocumentsAndFollowUpOpensTheClaimFormAndRefreshesOnBroadcast() throws Exception {
        signIn();
        String reg = claim(0);
        // Two uploads with different image types; the screen sorts them into separate lists, one
        // row each, as the asserts below check.
        post("upload_image_claim", "claim_reg_no", reg, "image_type", "4", "remarks", "Front bumper", "image", "bumper.jpg");
        post("upload_image_claim", "claim_reg_no", reg, "image_type", "5", "remarks", "Police report", "image", "report.pdf");
        // Two advances from step 1 give "Step 3 of 5:" with the status "Repair approved (SPK)".
        server.advanceClaim(reg);
        server.advanceClaim(reg);
        HistoryClaimDetailActivity a = claimDetail(reg);
        assertEquals("Step 3 of 5:", text(a, R.id.tvClaimDetailStep));
        assertEquals("Repair approved (SPK)", text(a, R.id.tvHistoryDetailStatus));
        // The first step's button is shown as activated.
        assertTrue(a.findViewById(R.id.ibtnHistoryDetailP1).isActivated());
        assertEquals(1, rowCount(a, R.id.rvHistoryDetailFua));
        assertEquals(1, rowCount(a, R.id.rvHistoryDetailSuppSPK));
        assertEquals(1, rowCount(a, R.id.rvHistoryDetailDamagePicList));
        assertEquals(1, rowCount(a, R.id.rvHistoryDetailSuppDoc));

        // Download writes the claim form into the files directory, then starts a chooser that
        // wraps an application/pdf view intent.
        a.findViewById(R.id.flGenHeaderDownload).performClick();
        Intent chooser = startedBy(a);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // The file is named registration + "_ClaimForm_" + registration + ".pdf".
        File pdf = new File(a.getFilesDir(), reg + "_ClaimForm_" + reg + ".pdf");
        // ISO-8859-1 maps each byte to one character, so the "%PDF" check compares the file's
        // first four bytes exactly.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // After a third advance on the server, a local broadcast of "broadcast_prog_hist",
        // carrying claim_no in "broadcast_bundle", makes the open detail reload to step 4.
        server.advanceClaim(reg);
        Bundle pushed = new Bundle();
        pushed.putString("claim_no", detail(reg).get("NO_CLAIM").getAsString());
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("broadcast_prog_hist").putExtra("broadcast_bundle", pushed));
        assertTrue(waitFor(() -> text(a, R.id.tvClaimDetailStep).equals("Step 4 of 5:")));
    }

    @Test
    public void finishedAndRejectedClaimsShowTheirStatusSteps() throws Exception {
        signIn();
        String finished = claim(0), rejected = claim(1);
        // Four advances finish the first claim; the second is rejected instead.
        for (int i = 0; i < 4; i++) server.advanceClaim(finished);
        server.rejectClaim(rejected);
        HistoryClaimDetailActivity a = claimDetail(finished);
        assertEquals("Step 5 of 5:", text(a, R.id.tvClaimDetailStep));
        assertEquals("Claim completed", text(a, R.id.tvHistoryDetailStatus));
        a = claimDetail(rejected);
        // A rejected claim still shows the status card, but with an empty step text.
        assertEquals(View.VISIBLE, a.findViewById(R.id.cvHistoryDetailStatusHolder).getVisibility());
        assertEquals("", text(a, R.id.tvClaimDetailStep));
        assertEquals("Claim rejected", text(a, R.id.tvHistoryDetailStatus));
    }

    /** Queues a rating row for the claim as the type-3 push does. */
    private void pendingRating(String reg) throws Exception {
        // The claim number and company codes come from the server's detail; the phone and vehicle
        // texts are fixed.
        JsonObject d = detail(reg);
        dao().getRatingStorageDao().insert(new RatingStorage(null, d.get("NO_CLAIM").getAsString(), "081234567890",
                "TOYOTA AVANZA", d.get("COMPANY_CODE").getAsString(), d.get("COMPANY_CODE_FOR_SPAREPART").getAsString(), ""));
    }

    @Test
    public void pendingRatingIsAskedForSubmittedAndThenNoLongerPending() throws Exception {
        signIn();
        String reg = claim(0);
        // ratedDialog finishes the claim and queues its rating, so submitting answers a real
        // pending rating.
        ratedDialog(reg).findViewById(R.id.btnDialogRatingSubmit).performClick();
        // A successful submit removes the queued local row.
        assertTrue(waitFor(() -> dao().getRatingStorageDao().count() == 0));
        // Afterwards the server answers check_rating_available for this claim with status 1.
        assertEquals(1, post("check_rating_available", "claim_reg", detail(reg).get("NO_CLAIM").getAsString()).get("status").getAsInt());
    }

    @Test
    public void ratingRowOfAClaimWithNoPendingRatingIsDroppedWithoutAsking() throws Exception {
        signIn();
        // The claim is queued for rating but not finished, so the server has no pending rating for
        // it.
        pendingRating(claim(0));
        NewHomeActivity home = home();
        // On start the hub drops such a row without ever showing "rating_dialog".
        assertTrue(waitFor(() -> dao().getRatingStorageDao().count() == 0));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("rating_dialog"));
    }

    @Test
    public void answeringASimulationFollowUpMovesItToTheHistory() throws Exception {
        signIn();
        // NO_REG from the submit reply identifies the simulation in the lists.
        String sim = post("submit_simulation_4auto_or_motor", "uw_class", "FIRE", "address", "Jl. Kenanga 3",
                "state_province", "DKI Jakarta", "postal_code", "12150", "price", "800000000")
                .getAsJsonObject("data").get("NO_REG").getAsString();
        // server.ageSimulation moves the simulation's age forward by 7 before the app loads the
        // list.
        server.ageSimulation(sim, 7);
        ProgressMainMenuClaimFragment f = historyTab(home());
        tap(f, R.id.btnSimulation);
        assertTrue(shows(f, sim));
        // Answering Yes in its row takes the simulation off the active list, which is then empty
        // and shows errorDataNotFound.
        list(f).getChildAt(0).findViewById(R.id.simulationBtnYes).performClick();
        assertTrue(waitFor(() -> f.getView().findViewById(R.id.errorDataNotFound).getVisibility() == View.VISIBLE));
        assertFalse(rows(f).contains(sim));
        ((TabLayout) f.getView().findViewById(R.id.tlMyPolicy)).getTabAt(1).select();
        tap(f, R.id.btnSimulation);
        assertTrue(shows(f, sim));
        assertTrue(rows(f).contains("Our agent will contact you"));
    }

    @Test
    public void claimListLoadsItsNextPageOnScrollUntilTheServerSendsNoNext() throws Exception {
        signIn();
        String first = claim(0);
        // Eleven claims in total; the first page shows ten of them, newest first.
        for (int i = 1; i < 11; i++) claim(i);
        ProgressMainMenuClaimFragment f = historyTab(home());
        assertTrue(waitFor(() -> list(f).getChildCount() == 10));
        // Scrolling to row 9 reaches the end of the first page and triggers loading the next page.
        list(f).scrollToPosition(9);
        assertTrue(shows(f, first)); // the second page, with the oldest claim, has taken the loading row's place
        // Ten rows from the first page plus the one claim on the second page gives 11.
        assertEquals(11, list(f).getChildCount());
        // A twelfth claim is added on the server only after the last page has loaded.
        claim(11);
        list(f).scrollToPosition(10);
        // An always-true condition just lets queued work run once before counting.
        waitFor(() -> true);
        // Still 11 rows, although the server now holds 12: the last reply said there is no next
        // page, so no further page is requested.
        assertEquals(11, list(f).getChildCount()); // no loading row: no request for a page after the last
    }

    @Test
    public void deletingAnActiveClaimAsksFirstAndRemovesItOnTheServer() throws Exception {
        signIn();
        // The list is newest first, so row 0 is the later claim, which the test deletes.
        String kept = claim(0), deleted = claim(1);
        NewHomeActivity home = home();
        ProgressMainMenuClaimFragment f = historyTab(home);
        assertTrue(shows(f, kept));
        list(f).getChildAt(0).findViewById(R.id.ibtnItemProgressHistoryDelete).performClick();
        // Delete first asks for confirmation in a genDialog; nothing is removed until its positive
        // button is clicked.
        assertTrue(dialogText(home).contains(home.getString(R.string.do_you_want_to_delete_progress)));
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("genDialog")).getDialog()
                .findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        assertTrue(waitFor(() -> rows(f).contains(kept) && !rows(f).contains(deleted)));
        // The server's own first progress page no longer lists the deleted claim.
        assertFalse(post("get_claim_progres", "page", "1").toString().contains(deleted));
    }

    @Test
    public void towingPushReloadsTheShownTowingListOnResume() throws Exception {
        signIn();
        ProgressMainMenuClaimFragment f = historyTab(home());
        tap(f, R.id.btnTowing);
        // The towing list is empty at first and shows errorDataNotFound.
        assertTrue(waitFor(() -> f.getView().findViewById(R.id.errorDataNotFound).getVisibility() == View.VISIBLE));
        String towing = towing();
        // The flag in FirebaseStorage marks the towing list for refresh, as a towing push would;
        // the list reloads only on resume.
        FirebaseStorage.newInstance(app()).setIsRefreshTowingProgList(true);
        // A pause and resume of the hub makes the shown list reload and pick up the new request.
        hub.pause().resume();
        assertTrue(shows(f, towing));
    }

    /** The rating dialog asking for the finished claim, with all three ratings given. */
    private Dialog ratedDialog(String reg) throws Exception {
        // Four advances finish the claim before its rating row is queued, so the server has a
        // pending rating to ask for.
        for (int i = 0; i < 4; i++) server.advanceClaim(reg);
        pendingRating(reg);
        NewHomeActivity home = home();
        // The hub looks up the queued row on start and shows "rating_dialog".
        assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("rating_dialog") != null));
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("rating_dialog")).getDialog();
        // All three bars are set to 4, so no rating is left empty when submit is clicked.
        for (int id : new int[]{R.id.rbDialogRatingClaim, R.id.rbDialogRatingWorkshop, R.id.rbDialogRatingSparePart}) {
            ((RatingBar) dialog.findViewById(id)).setRating(4);
        }
        return dialog;
    }

    @Test
    public void ratingRefusedByTheServerShowsTheFormAgainReadyToRetry() throws Exception {
        signIn();
        String reg = claim(0);
        Dialog dialog = ratedDialog(reg);
        // Rated meanwhile from another device: the server refuses this submit.
        post("submit_rating", "claim_reg", detail(reg).get("NO_CLAIM").getAsString(), "rating_clm", "5");
        dialog.findViewById(R.id.btnDialogRatingSubmit).performClick();
        // The refusal reason from the server is shown in the dialog's message view.
        assertTrue(waitFor(() -> ((TextView) dialog.findViewById(R.id.tvDialogRatingReqMessage)).getText().toString().contains("already rated")));
        // Idles two seconds so the message phase ends; the form then returns with submit enabled
        // for a retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.svDialogRating).getVisibility());
        assertTrue(dialog.findViewById(R.id.btnDialogRatingSubmit).isEnabled());
    }

    @Test
    public void ratingSubmittedOfflineLeavesTheFormReadyToRetry() throws Exception {
        signIn();
        Dialog dialog = ratedDialog(claim(0));
        // Going offline after the dialog is shown means only the submit fails.
        offline();
        dialog.findViewById(R.id.btnDialogRatingSubmit).performClick();
        idle();
        // The failed submit leaves the form visible and submit enabled, so the rating can be
        // retried.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.svDialogRating).getVisibility());
        assertTrue(dialog.findViewById(R.id.btnDialogRatingSubmit).isEnabled());
    }

    @Test
    public void simulationFollowUpInARowMovedUpByARemovalSendsTheSimulationTheRowShows() {
        List<ProgressSimulationStorage> items = new ArrayList<>();
        // Three simulations marked IS_TO_EXPIRED "1", which gives each row its follow-up buttons.
        for (String reg : new String[]{"SIM-A", "SIM-B", "SIM-C"}) {
            JsonObject o = new JsonObject();
            o.addProperty("NO_REG", reg);
            o.addProperty("IS_TO_EXPIRED", "1");
            ProgressSimulationStorage item = new ProgressSimulationStorage("Simulation", 1, false);
            item.simulationProgressMainListParse(o, "en");
            items.add(item);
        }
        String[] sent = new String[1];
        // The listener records the position and registration number that a click reports.
        SimulationProgressAdapter adapter = new SimulationProgressAdapter(app(), items, new SimulationProgressAdapter.ButtonListener() {
            @Override
            public void lastItemSimulationProgress(int click) {
            }

            @Override
            public void buttonPressed(int id, String btnID, String regNum, String uwClass) {
                sent[0] = id + " " + regNum;
            }
        });
        RecyclerView rv = new RecyclerView(app());
        rv.setLayoutManager(new LinearLayoutManager(app()));
        // Without an item animator the removal takes effect on the next layout, with no animation
        // still in progress.
        rv.setItemAnimator(null);
        rv.setAdapter(adapter);
        laidOut(rv);
        items.remove(0);
        adapter.removeItem(0);
        // After the first row is removed, row 0 shows SIM-B, which was bound at position 1; the
        // click must report the current position 0 and SIM-B, so the expected value is "0 SIM-B".
        laidOut(rv).getChildAt(0).findViewById(R.id.simulationBtnYes).performClick();
        assertEquals("0 SIM-B", sent[0]);
    }

    @Test
    public void ratingSentAsTheAppGoesToTheBackgroundWithAClaimLeftAsksForItOnReturn() throws Exception {
        signIn();
        String first = claim(1);
        // The earlier claim is finished and queued first; ratedDialog then finishes and queues the
        // second, leaving two rows.
        for (int i = 0; i < 4; i++) server.advanceClaim(first);
        pendingRating(first);
        String left = claim(0);
        ratedDialog(left).findViewById(R.id.btnDialogRatingSubmit).performClick();
        // After the submit, one row of the two remains.
        assertTrue(waitFor(() -> dao().getRatingStorageDao().count() == 1));
        // The app goes to the background during the two-second success message.
        hub.pause().saveInstanceState(new Bundle()).stop();
        // The two-second message runs out while the hub is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        hub.start().resume();
        // The remaining row is left's claim; on return the rating dialog must be showing again,
        // with left's claim number.
        String no = detail(left).get("NO_CLAIM").getAsString();
        assertTrue(waitFor(() -> {
            DialogFragment f = (DialogFragment) hub.get().getSupportFragmentManager().findFragmentByTag("rating_dialog");
            return f != null && f.getDialog() != null && f.getDialog().isShowing()
                    && no.contentEquals(((TextView) f.getDialog().findViewById(R.id.tvDialogRatingClaimNum)).getText());
        }));
    }
}
