/*
 * Robolectric tests that sign in through the inherited helper, build one of the older screens to
 * its resumed state, and drive it by clicking views or selecting tabs and navigation items. Each
 * test then checks which activity was launched, what storage holds, or what a list shows. started
 * reduces the next started intent to a class name, and confirm taps the positive button of the
 * dialog fragment tagged "genDialog". Work that finishes after a click is awaited with waitFor
 * instead of being checked right after the tap.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.selroren.raksaclaim2.activity.BranchActivity;
import com.selroren.raksaclaim2.activity.ClaimAccidentDetailActivity;
import com.selroren.raksaclaim2.activity.HomeActivity;
import com.selroren.raksaclaim2.activity.LoginSignupActivity;
import com.selroren.raksaclaim2.activity.MyPolicyActivity;
import com.selroren.raksaclaim2.activity.ProgressHistoryMainMenuActivity;
import com.selroren.raksaclaim2.activity.ProgressMainMenuActivity;
import com.selroren.raksaclaim2.activity.SettingActivity;
import com.selroren.raksaclaim2.fragment.TabExpiredMyPolicyFragment;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens the code holds beside the new hub: old home, settings, my policy, progress and history. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends SignedInTestSupport {

    /**
     * Null when nothing was started, so an assertEquals against a class name fails with a readable
     * message rather than a NullPointerException.
     */
    private static String started(Activity a) {
        Intent next = startedBy(a);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Taps the dialog's positive button. */
    private static void confirm(FragmentActivity a) {
        dialogText(a);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("genDialog")).getDialog()
                .findViewById(R.id.btnGeneralDialogPosBtn).performClick();
    }

    @Test
    public void oldHomeMenuAndBottomBarOpenTheirScreens() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Building the screen must start nothing by itself, so each later started call sees only
        // the intent that the preceding tap produced.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Item views are picked by child index once the grid is laid out: child 0 is the first
        // tile and child 4 the fifth.
        RecyclerView grid = laidOut(home.findViewById(R.id.rvHomeButtonHolder));
        grid.getChildAt(0).findViewById(R.id.ibtnItemHomeButton).performClick();
        assertEquals(ClaimAccidentDetailActivity.class.getName(), started(home));
        grid.getChildAt(4).findViewById(R.id.ibtnItemHomeButton).performClick();
        assertEquals(BranchActivity.class.getName(), started(home));
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        // Setting the selected item runs the bar's selection listener as a tap would, so the
        // launch can be read right after.
        nav.setSelectedItemId(R.id.history);
        assertEquals(ProgressHistoryMainMenuActivity.class.getName(), started(home));
        nav.setSelectedItemId(R.id.profile);
        assertEquals(SettingActivity.class.getName(), started(home));
    }

    @Test
    public void settingsSyncStoresTheMasterDataAndItsTime() throws Exception {
        signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btnSync).performClick();
        confirm(settings);
        // Sync finishes asynchronously, and the last update time only becomes positive once the
        // reply is stored, so the checks below wait on it first.
        assertTrue(waitFor(() -> UserStorage.getUserStorage(app()).getLastUpdate() > 0));
        assertTrue(dialogText(settings).contains(settings.getString(R.string.your_data_success_renewed)));
        // A count of exactly one also fails if the sync adds a second HOTLINE_NO setup row.
        assertEquals(1, dao().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("HOTLINE_NO")).count());
        // Provinces are awaited separately, since their rows may land after the success dialog has
        // been shown.
        assertTrue(waitFor(() -> dao().getProvincesStorageDao().count() > 0));
    }

    @Test
    public void settingsLogOutClearsTheSessionAndOpensLogin() throws Exception {
        signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btnLogout).performClick();
        confirm(settings);
        assertEquals(LoginSignupActivity.class.getName(), started(settings));
        // Logout sets the activity state to "login", empties the token and finishes the screen, so
        // back navigation cannot return to settings.
        assertEquals("login", UserStorage.getUserStorage(app()).getActivityState());
        assertEquals("", UserStorage.getUserStorage(app()).getToken());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void myPolicyTabsPageAndItsBottomBarOpensHistory() throws Exception {
        signIn();
        MyPolicyActivity policies = Robolectric.buildActivity(MyPolicyActivity.class).setup().get();
        ((TabLayout) policies.findViewById(R.id.tlMyPolicy)).getTabAt(1).select();
        ViewPager pager = policies.findViewById(R.id.vpMyPolicy);
        // Selecting the tab moves the pager at once, before the expired page's fragment has a
        // view.
        assertEquals(1, pager.getCurrentItem());
        // The expired tab's fragment builds its view later, so the test waits for one that has a
        // non-null view.
        assertTrue(waitFor(() -> policies.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TabExpiredMyPolicyFragment && f.getView() != null)));
        ((BottomNavigationView) policies.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.history);
        assertEquals(ProgressHistoryMainMenuActivity.class.getName(), started(policies));
    }

    @Test
    public void progressTabsShowClaimsAndTowingJobs() throws Exception {
        signIn();
        String claim = claim(0), towing = towing();
        // The screen follows the language preference, and fixing it to English before the build
        // keeps the towing header in the same language as the string resource it is compared with.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("language", "en").commit();
        ProgressMainMenuActivity progress = Robolectric.buildActivity(ProgressMainMenuActivity.class).setup().get();
        assertTrue(waitFor(() -> rows(progress.findViewById(R.id.rvProgressMainMenuClaimList)).contains(claim)));
        ((TabLayout) progress.findViewById(R.id.tlProgressMainMenu)).getTabAt(1).select();
        assertEquals(progress.getString(R.string.towing_status), ((TextView) progress.findViewById(R.id.tvGenHeaderTitle)).getText().toString());
        // The towing list can be absent until the second tab's page exists, so the null check
        // comes first in the same condition.
        assertTrue(waitFor(() -> progress.findViewById(R.id.rvProgressMainMenuTowingList) != null
                && rows(progress.findViewById(R.id.rvProgressMainMenuTowingList)).contains(towing)));
    }

    @Test
    public void historyScreenListsFinishedClaimsAndDeletesOne() throws Exception {
        signIn();
        String done = claim(0);
        // Four server-side advances move the claim to the stage at which the history screen lists
        // it.
        for (int i = 0; i < 4; i++) server.advanceClaim(done);
        ProgressHistoryMainMenuActivity history = Robolectric.buildActivity(ProgressHistoryMainMenuActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rvProgressHistoryList);
        assertTrue(waitFor(() -> rows(list).contains(done)));
        // The just-finished claim is taken to be the first row, so its delete button is tapped on
        // child 0.
        list.getChildAt(0).findViewById(R.id.ibtnItemProgressHistoryDelete).performClick();
        confirm(history);
        assertTrue(waitFor(() -> !rows(list).contains(done)));
        // The claim must also be gone from the server's history, not only from the list on screen.
        assertFalse(post("get_history").toString().contains(done));
    }
}
