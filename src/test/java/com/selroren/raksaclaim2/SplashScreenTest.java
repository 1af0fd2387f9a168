/*
 * Launches the splash screen against the test server and checks where it routes. On a fresh
 * install it saves the master data and opens the terms, and otherwise it opens the screen named by
 * the stored activity state. It stops at a dialog when permissions are refused, the master data
 * download fails or the server reports a newer version. launch grants the start permissions before
 * building the activity; the test that needs them refused builds it directly.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selroren.raksaclaim2.activity.LoginSignupActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.activity.TermAndConditionActivity;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.UserStorage;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stubs.server.ReplacementServer;

/** The start: version check, master data download and routing by the stored state. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends AppTestSupport {

    private SplashScreenActivity launch() {
        grantStartPermissions();
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /**
     * Class name of a started activity, or null when nothing was started, so assertions can
     * compare against null directly.
     */
    private static String target(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void freshInstallStoresMasterDataAndOpensTheTerms() {
        SplashScreenActivity splash = launch();
        assertEquals(TermAndConditionActivity.class.getName(), target(startedBy(splash)));
        // A fresh install stores the master data and marks it done; setup entries and the seven
        // damage panels are checked as evidence.
        assertTrue(UserStorage.getUserStorage(app()).getIsMasterData());
        assertNotNull(dao().getRaksaSetupStorageDao().queryBuilder()
                .where(RaksaSetupStorageDao.Properties.Label.eq("URLTOC_EN")).unique());
        assertEquals(7, dao().getVehicleDamagePanelStorageDao().count());
        // Provinces arrive later than the rest, so the test polls instead of checking at once.
        assertTrue(waitFor(() -> dao().getProvincesStorageDao().count() > 0));
    }

    @Test
    public void startWithoutPermissionsAsksAgainUntilGranted() {
        // Built without granting permissions, so the splash asks for them.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A cancelled request is answered empty.
        splash.onRequestPermissionsResult(230, new String[0], new int[0]);
        // After an empty result, as for a cancelled request, the dialog insists every permission
        // be accepted; the loop below drains the started intents and finds only implicit ones.
        assertTrue(dialogText(splash).contains(splash.getString(R.string.all_permission_must_be_accepted)));
        // Only the system's permission screens were started, no next screen.
        for (Intent i; (i = shadowNext(splash)) != null; ) assertNull(i.getComponent());

        // Once permissions are granted, pressing the dialog's positive button lets the app move on
        // to the terms.
        grantStartPermissions();
        ((androidx.fragment.app.DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("genDialog"))
                .getDialog().findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        assertEquals(TermAndConditionActivity.class.getName(), target(startedBy(splash)));
    }

    @Test
    public void storedStateChoosesTheNextScreen() {
        UserStorage.getUserStorage(app()).setActivityState("login");
        // Each launch builds a new splash activity, so it reads the state just stored.
        assertEquals(LoginSignupActivity.class.getName(), target(startedBy(launch())));
        UserStorage.getUserStorage(app()).setActivityState("home");
        assertEquals(NewHomeActivity.class.getName(), target(startedBy(launch())));
    }

    @Test
    public void failedDownloadShowsRetryUntilMasterDataIsStored() throws IOException {
        // A server that passes the version check and refuses every download.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets status 200, and only the JSON status field tells success from
        // failure. The body is decoded as ISO-8859-1 just to look for the check_version text.
        failing.createContext("/", exchange -> {
            byte[] body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)
                    .contains("check_version")
                    ? "{\"status\":1,\"data\":{\"VERSION\":47,\"URL\":\"\"}}".getBytes()
                    : "{\"status\":0,\"message\":\"Setup unavailable\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // Port 0 lets the system pick a free port, which is read back here to point the app at
        // this server.
        System.setProperty("raksa.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            SplashScreenActivity splash = launch();
            assertTrue(dialogText(splash).contains("Setup unavailable"));
            // No next screen was started while the download failed.
            assertNull(target(shadowNext(splash)));

            // With the master data flag set, a relaunch against the same failing server still goes
            // to the terms, so the flag alone unblocks the start.
            UserStorage.getUserStorage(app()).setIsMasterData(true);
            assertEquals(TermAndConditionActivity.class.getName(), target(startedBy(launch())));
        } finally {
            // Stopped at once, even when an assertion fails.
            failing.stop(0);
        }
    }

    @Test
    public void newerServerVersionBlocksWithTheUpdateDialog() {
        // 48 is above the 47 that the failing-server test passes the check with, so the server now
        // reports a newer version.
        ReplacementServer.setAppVersion(48);
        SplashScreenActivity splash = launch();
        String text = dialogText(splash);
        assertTrue(text, text.contains(splash.getString(R.string.app_new_update)));
        assertNull(target(shadowNext(splash)));
    }

    /**
     * Takes the next intent the splash started, or null once none are left.
     */
    private static Intent shadowNext(SplashScreenActivity splash) {
        return org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
    }
}
