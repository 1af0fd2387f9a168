/*
 * Checks the workshop and branch screens under Robolectric against the test server, reached from
 * the home menu. The user data is written straight into UserStorage instead of going through a
 * log-in. Robolectric does not lay the lists out, so the helpers measure and lay each RecyclerView
 * out before counting or reading its rows. names, tapRow and rows find a list by id each time,
 * because the screens swap the visible list between nearby, all, search and detail views. The last
 * tests take the network offline, stop the server or hold requests back with holdNetwork to check
 * how detail requests and searches end.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.activity.BranchActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.activity.WorkshopActivity;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CompletableFuture;

/** Workshops and branches: nearby on the map, by province or all, search, detail with the route, reviews. */
@RunWith(RobolectricTestRunner.class)
public class WorkshopBranchTest extends AppTestSupport {

    /** A user past the log-in, whose device has GPS on and its last fix on Jakarta's Sudirman street. */
    private static void device() {
        // Writing a username, a name and the "home" activity state lets the launcher flow reach
        // the home screen without a log-in.
        UserStorage u = UserStorage.getUserStorage(app());
        u.setUsername("demo@raksa.example");
        u.setName("Budi Santoso");
        u.setActivityState("home");
        grantStartPermissions();
        // GPS is on, so the nearby lists are ordered from the device's last fix.
        device(true);
    }

    /** From the launcher to the home screen, then a tap on the home menu item at that position. */
    private static <T extends Activity> T openFromMenu(Class<T> type, int position) {
        device();
        NewHomeActivity home = start(NewHomeActivity.class, startedBy(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()));
        RecyclerView menu = home.findViewById(R.id.rvHomeButtonHolder);
        // Each poll lays the menu out again, since getChildCount counts only laid-out rows and the
        // tap below needs the one at position.
        assertTrue(waitFor(() -> layout(menu).getChildCount() > position));
        // Position 5 is the workshop entry and position 4 the branch entry, as the tests pass
        // them.
        menu.getChildAt(position).findViewById(R.id.ibtnItemHomeButton).performClick();
        return start(type, startedBy(home));
    }

    private static RecyclerView layout(RecyclerView list) {
        // A fixed 480 by 4000 px bound gives the list room for many rows. Before any layout pass,
        // getChildCount is zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The names shown in a list of workshops or branches, a line a row, once it shows any. */
    private static String names(FragmentActivity a, int listId) {
        // A one-element array lets the lambda hand its last text back out, since a captured local
        // cannot be reassigned.
        String[] text = new String[1];
        waitFor(() -> {
            // The list is looked up on each poll because it may not exist yet in the current view;
            // a null list yields an empty text and another poll.
            RecyclerView list = a.findViewById(listId);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; list != null && i < layout(list).getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tvItemBranchName);
                // Rows with no name view are skipped. Each name found adds a line, so "A" and "B"
                // give "A\nB\n".
                if (name != null) sb.append(name.getText()).append('\n');
            }
            text[0] = sb.toString();
            return !text[0].isEmpty();
        });
        // If the wait runs out, this is the text from the last poll, and it is empty when no name
        // showed.
        return text[0];
    }

    /** Taps the row of the list showing that name. */
    private static void tapRow(FragmentActivity a, int listId, String name) {
        // The names go into the failure message, so a missing row shows what the list held
        // instead.
        assertTrue(names(a, listId), names(a, listId).contains(name));
        RecyclerView list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tvItemBranchName);
            if (row != null && row.getText().toString().equals(name)) {
                // The whole row is clicked, not just its name, and only the first row with that
                // exact name.
                list.getChildAt(i).performClick();
                return;
            }
        }
    }

    private static int rows(FragmentActivity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        // A return of -1 for a missing list or adapter keeps a check against an expected count
        // from passing before the list exists.
        return list == null || list.getAdapter() == null ? -1 : layout(list).getChildCount();
    }

    private static Dialog dialog(FragmentActivity a, String tag) {
        // If no fragment with the tag appears in time, the cast yields null and getDialog throws a
        // NullPointerException, which fails the test.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void search(FragmentActivity a, int fieldId, String keyword) {
        EditText field = a.findViewById(fieldId);
        field.setText(keyword);
        // The search runs on the keyboard's search action, not on the text change.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void workshopsNearbyOpenTheirDetailWithRouteAndReviews() {
        WorkshopActivity workshops = openFromMenu(WorkshopActivity.class, 5);
        // The nearby list is ordered by distance from the device's fix, so only its first rows are
        // checked.
        assertTrue(names(workshops, R.id.rvWorkshopNearList).startsWith("Bengkel Auto Prima Kebayoran\nMitra Motor Menteng\n"));
        tapRow(workshops, R.id.rvWorkshopNearList, "Bengkel Sinar Jaya Tebet");
        TextView eta = workshops.findViewById(R.id.tvWorkshopMapEta);
        assertTrue(waitFor(() -> eta.getVisibility() == View.VISIBLE));
        // The distance text is the resource string followed by the route's length in km.
        assertEquals(workshops.getString(R.string.estimated_travel_distance) + " 5.6 km", ((TextView) workshops.findViewById(R.id.tvWorkshopMapDist)).getText().toString());
        // The detail lists ten comments, and the see-all view lists twelve.
        assertTrue(waitFor(() -> rows(workshops, R.id.rvWorkshopComment) == 10));
        assertEquals("0218295566", ((TextView) workshops.findViewById(R.id.tvWorkshopDetailPhone)).getText().toString());
        workshops.findViewById(R.id.tvWorkshopDetailSeeAll).performClick();
        assertTrue(waitFor(() -> rows(workshops, R.id.rvWorkshopSeeAllComment) == 12));
    }

    @Test
    public void workshopsByProvinceAndBySearch() {
        WorkshopActivity workshops = openFromMenu(WorkshopActivity.class, 5);
        // Waits for the nearby list to load before switching to the full list.
        names(workshops, R.id.rvWorkshopNearList);
        workshops.findViewById(R.id.btnWorkshopSeeAllWorkshop).performClick();
        idle();
        assertEquals("Bengkel Auto Prima Kebayoran\nBengkel Sinar Jaya Tebet\nMitra Motor Menteng\nCahaya Body Repair Jatinegara\n",
                names(workshops, R.id.rvWorkshopWorkshopList));
        Spinner provinces = workshops.findViewById(R.id.sWorkshopSeeAllSpinner);
        // The province is chosen by its label, so the test does not depend on its position in the
        // spinner.
        for (int i = 0; i < provinces.getCount(); i++) if ("Jawa Barat".equals(provinces.getItemAtPosition(i))) provinces.setSelection(i);
        // Changing the province reloads the full list asynchronously, so the list is polled until
        // it shows only the two in that province.
        assertTrue(waitFor(() -> names(workshops, R.id.rvWorkshopWorkshopList).equals("Bengkel Dago Motor\nBekasi Car Clinic\n")));

        workshops.findViewById(R.id.btnWorkshopSearch).performClick();
        idle();
        // An unmatched keyword fills the message view with the no-result text.
        search(workshops, R.id.etWorkshopSearchParameter, "atlantis");
        TextView message = workshops.findViewById(R.id.tvWorkshopSearchMessage);
        assertTrue(waitFor(() -> message.getText().toString().equals(workshops.getString(R.string.no_result_found))));
        search(workshops, R.id.etWorkshopSearchParameter, "bandung");
        assertEquals("Bengkel Dago Motor\n", names(workshops, R.id.rvWorkshopSearchList));
    }

    @Test
    public void theWorkshopDecidesWhichDetailsItShows() {
        WorkshopActivity workshops = openFromMenu(WorkshopActivity.class, 5);
        tapRow(workshops, R.id.rvWorkshopNearList, "Bekasi Car Clinic");
        assertTrue(waitFor(() -> ((TextView) workshops.findViewById(R.id.tvWorkshopDetailName)).getText().toString().equals("Bekasi Car Clinic")));
        // The first workshop's detail hides rating and comments and shows an email row, while the
        // next one shows the opposite, as the server's data for each decides.
        assertEquals(View.GONE, workshops.findViewById(R.id.ratingLayout).getVisibility());
        assertEquals(View.GONE, workshops.findViewById(R.id.commentLayout).getVisibility());
        assertEquals(View.VISIBLE, workshops.findViewById(R.id.showEmailLayout).getVisibility());
        // Back leaves the detail and returns to the nearby list.
        workshops.onBackPressed();
        tapRow(workshops, R.id.rvWorkshopNearList, "Mitra Motor Menteng");
        assertTrue(waitFor(() -> ((TextView) workshops.findViewById(R.id.tvWorkshopDetailName)).getText().toString().equals("Mitra Motor Menteng")));
        assertEquals(View.GONE, workshops.findViewById(R.id.showEmailLayout).getVisibility());
        assertEquals(View.VISIBLE, workshops.findViewById(R.id.ratingLayout).getVisibility());
        assertEquals(View.VISIBLE, workshops.findViewById(R.id.commentLayout).getVisibility());
    }

    @Test
    public void branchesNearbyOpenTheirDetailWithRoute() {
        BranchActivity branches = openFromMenu(BranchActivity.class, 4);
        assertTrue(names(branches, R.id.rvBranchNearList).startsWith("Kantor Pusat Jakarta\nCabang Jakarta Utara\nCabang Tangerang\n"));
        tapRow(branches, R.id.rvBranchNearList, "Cabang Tangerang");
        TextView distance = branches.findViewById(R.id.tvBranchMapDist);
        assertTrue(waitFor(() -> distance.getVisibility() == View.VISIBLE));
        assertEquals(branches.getString(R.string.estimated_travel_distance) + " 18.7 km", distance.getText().toString());
        TextView phone = branches.findViewById(R.id.tvBranchDetailPhone);
        assertTrue(waitFor(() -> phone.getText().toString().equals("0215570123")));
        branches.onBackPressed();
        // Leaving the detail hides the route distance.
        assertEquals(View.GONE, distance.getVisibility());
        assertTrue(names(branches, R.id.rvBranchNearList).startsWith("Kantor Pusat Jakarta\n"));
        ((RecyclerView) branches.findViewById(R.id.rvBranchNearList)).getChildAt(0).findViewById(R.id.ibtnItemBranchCall).performClick();
        assertEquals("0215150123", ((TextView) dialog(branches, "dialog").findViewById(R.id.tvHotlinePhoneNum)).getText().toString());
    }

    @Test
    public void allBranchesAndBranchSearch() {
        BranchActivity branches = openFromMenu(BranchActivity.class, 4);
        names(branches, R.id.rvBranchNearList);
        branches.findViewById(R.id.btnBranchSeeAllBranch).performClick();
        idle();
        // split drops trailing empty strings, so a text of eight names, each ending in "\n", gives
        // eight parts; "A\nB\n" splits into two.
        assertEquals(8, names(branches, R.id.rvBranchBranchList).split("\n").length);
        // The count of laid-out rows must match the eight names.
        assertEquals(8, rows(branches, R.id.rvBranchBranchList));
        branches.findViewById(R.id.btnBranchSearch).performClick();
        idle();
        search(branches, R.id.etBranchSearchParameter, "atlantis");
        TextView message = branches.findViewById(R.id.tvBranchSearchMessage);
        assertTrue(waitFor(() -> message.getText().toString().equals(branches.getString(R.string.no_result_found))));
        search(branches, R.id.etBranchSearchParameter, "bandung");
        assertEquals("Cabang Bandung\n", names(branches, R.id.rvBranchSearchList));
    }

    /** A workshop's detail opened while the device reports no network fills in when its requests go through, and offers a retry when they fail, which asks again. */
    @Test
    public void workshopDetailOpenedOfflineFillsInOrOffersARetry() {
        WorkshopActivity workshops = openFromMenu(WorkshopActivity.class, 5);
        names(workshops, R.id.rvWorkshopNearList);
        // The device reports no network while the server still answers, and the detail still fills
        // in.
        offline();
        tapRow(workshops, R.id.rvWorkshopNearList, "Mitra Motor Menteng");
        assertTrue(waitFor(() -> ((TextView) workshops.findViewById(R.id.tvWorkshopDetailName)).getText().toString().equals("Mitra Motor Menteng")));
        workshops.onBackPressed();
        // With the server stopped, the detail's requests fail and a retry dialog appears.
        server.stop();
        tapRow(workshops, R.id.rvWorkshopNearList, "Bekasi Car Clinic");
        assertTrue(dialogText(workshops).contains(workshops.getString(R.string.retry)));
        ((DialogFragment) workshops.getSupportFragmentManager().findFragmentByTag("genDialog")).getDialog().findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(waitFor(() -> !wait.isShowing()));
        assertTrue(dialogText(workshops).contains(workshops.getString(R.string.retry)));
    }

    /** A workshop's detail left through the cancel of its offline warning before its requests fail stays left. */
    @Test
    public void workshopDetailLeftBeforeItsReplyStaysLeft() {
        WorkshopActivity workshops = openFromMenu(WorkshopActivity.class, 5);
        names(workshops, R.id.rvWorkshopNearList);
        offline();
        server.stop();
        // Requests are held back until the returned future completes, so the cancel below happens
        // before any reply.
        CompletableFuture<Void> network = holdNetwork();
        tapRow(workshops, R.id.rvWorkshopNearList, "Mitra Motor Menteng");
        assertTrue(dialogText(workshops).contains(workshops.getString(R.string.retry)));
        // The negative button of the offline warning leaves the detail.
        dialog(workshops, "genDialog").findViewById(R.id.btnGeneralDialogNegBtn).performClick();
        idle();
        network.complete(null);
        // Completing the future lets the held requests end, and the test waits until Ion has none
        // pending for this activity.
        assertTrue(waitFor(() -> Ion.getDefault(workshops).getPendingRequestCount(workshops) == 0));
        idle();
        // No retry dialog may appear for the detail the user already left.
        assertNull(workshops.getSupportFragmentManager().findFragmentByTag("genDialog"));
    }

    /** A branch search still running when the user goes back and opens the search again leaves the new search working. */
    @Test
    public void branchSearchLeftWhileItRunsLeavesTheNextOneWorking() {
        BranchActivity branches = openFromMenu(BranchActivity.class, 4);
        names(branches, R.id.rvBranchNearList);
        branches.findViewById(R.id.btnBranchSeeAllBranch).performClick();
        idle();
        names(branches, R.id.rvBranchBranchList);
        branches.findViewById(R.id.btnBranchSearch).performClick();
        idle();
        // The first search is held back while the user goes back and reopens the search.
        CompletableFuture<Void> network = holdNetwork();
        search(branches, R.id.etBranchSearchParameter, "jakarta");
        idle();
        branches.onBackPressed();
        idle();
        branches.findViewById(R.id.btnBranchSearch).performClick();
        idle();
        // The first search's reply arrives only after the search view has been opened again.
        network.complete(null);
        assertTrue(waitFor(() -> Ion.getDefault(branches).getPendingRequestCount(branches) == 0));
        search(branches, R.id.etBranchSearchParameter, "bandung");
        // The new search must still show its own result.
        assertEquals("Cabang Bandung\n", names(branches, R.id.rvBranchSearchList));
    }
}
