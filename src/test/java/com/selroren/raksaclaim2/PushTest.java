/*
 * Drives MyFirebaseMessagingService under Robolectric with intents shaped like the ones FCM
 * delivers, then checks what each push leaves behind: the notification's channel, title and text,
 * the activity stack its tap opens, the refresh flags in FirebaseStorage, the local broadcast and
 * the stored rating. push builds a RECEIVE intent from key/value pairs, hands it to a freshly
 * created service and returns the one notification it added. opens and screen turn that
 * notification's PendingIntent into the target class names. The last two tests take other routes:
 * the splash launch that carries the payload, and the new-token action.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.selroren.raksaclaim2.activity.HistoryClaimDetailActivity;
import com.selroren.raksaclaim2.activity.HistoryTowingDetailActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.NotificationActivity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.firebase.MyFirebaseMessagingService;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.RatingStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Push messages and new tokens, delivered as Android delivers them to MyFirebaseMessagingService (J11). */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    /**
     * Static, so message ids keep rising across every test in the run; a repeated
     * google.message_id would be dropped as already seen and would post nothing.
     */
    private static int messageId;
    /**
     * Counts the pushes made by this test instance, which is also how many notifications the
     * manager should hold; this assumes the manager starts each test empty.
     */
    private int posted;

    /**
     * Delivers a data message to the service as FCM's receiver hands it over (each with a new message id: the
     * library drops ids it has seen); returns the notification it posted.
     */
    private Notification push(String... kv) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Snapshot of the notifications already posted, so the new one can be told apart
        // afterwards.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        // The action is the one FCM's receiver uses for data messages; the id is "m" plus the
        // pre-incremented counter, so the first push of the run sends "m1" and the next sends
        // "m2".
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "m" + ++messageId);
        // Arguments are read as key, value pairs: push("type", "1") adds the extra type=1. An odd
        // count would index past the end and throw.
        for (int i = 0; i < kv.length; i += 2) intent.putExtra(kv[i], kv[i + 1]);
        // A new service is created for every push; FirebaseMessagingService.handleIntent
        // dispatches on the intent's action, which newTokenIsStoredToBeSent relies on too.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleIntent(intent);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Each push must add exactly one notification: on the second push of a test, posted
        // becomes 2 and the manager must hold 2.
        assertEquals(++posted, all.size());
        all.removeAll(before); // the shadow keeps them in no order
        // Once the earlier notifications are removed, the single remaining entry is the one this
        // push posted.
        return all.get(0);
    }

    /** The activities a tap on the notification starts, the back stack's root first. */
    private static List<Intent> opens(Notification n) {
        // A PendingIntent made for several activities stores an array; when none is stored, the
        // single saved intent becomes a one-element list.
        return shadowOf(n.contentIntent).getSavedIntents() == null ? List.of(shadowOf(n.contentIntent).getSavedIntent())
                : List.of(shadowOf(n.contentIntent).getSavedIntents());
    }

    /**
     * Returns null for an intent without a component, which is how
     * tapWhileAClaimUploadsOpensNothing recognises a tap that starts no screen.
     */
    private static String screen(Intent i) {
        return i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    /**
     * Builds a fresh FirebaseStorage over the application for each read, so the assertions see
     * what the service stored.
     */
    private static FirebaseStorage flags() {
        return FirebaseStorage.newInstance(app());
    }

    /**
     * Type 1 is a claim-progress message: the tap opens the claim detail above home's history tab,
     * only the claim-progress list is flagged for refresh, and a local broadcast carries the claim
     * number and type.
     */
    @Test
    public void claimProgressOpensTheClaimAboveTheHistoryTab() {
        // A one-slot array lets the anonymous receiver hand the bundle back, since a captured
        // local must be effectively final.
        Bundle[] broadcast = new Bundle[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = intent.getBundleExtra("broadcast_bundle");
            }
        }, new IntentFilter("broadcast_prog_hist"));

        Notification n = push("type", "1", "title", "Claim update", "message", "The surveyor is on the way",
                "claim_no", "CL-01", "claim_reg_no", "RC2612170001");
        // Channel ids follow the type: type 1 gives rmagentchannel1, and types 3, 51, 60 and 7
        // below do the same.
        assertEquals("rmagentchannel1", n.getChannelId());
        assertEquals("Claim update", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The surveyor is on the way", n.extras.getString(Notification.EXTRA_TEXT));
        List<Intent> stack = opens(n);
        assertEquals(NewHomeActivity.class.getName(), screen(stack.get(0)));
        assertTrue(stack.get(0).getBooleanExtra("set_tab_to_history", false));
        assertEquals(HistoryClaimDetailActivity.class.getName(), screen(stack.get(1)));
        assertEquals("RC2612170001", stack.get(1).getStringExtra("registration_number"));
        assertEquals("CL-01", stack.get(1).getStringExtra("claim_no"));
        assertTrue(flags().getIsRefreshClaimProgList());
        assertFalse(flags().getIsRefreshTowingProgList());
        // LocalBroadcastManager delivers sendBroadcast later on the main thread, so the test waits
        // for the receiver instead of reading the slot at once.
        assertTrue(waitFor(() -> broadcast[0] != null));
        assertEquals("CL-01", broadcast[0].getString("claim_no"));
        assertEquals("1", broadcast[0].getString("notif_type"));

        // A second claim notification (type 4) with its own registration number checks that its
        // pending intent carries its own extras and leaves the first one's unchanged.
        Notification other = push("type", "4", "title", "Claim info", "message", "Documents received", "claim_no", "CL-04",
                "claim_reg_no", "RC2612170004");
        assertEquals(HistoryClaimDetailActivity.class.getName(), screen(opens(other).get(1)));
        assertEquals("RC2612170004", opens(other).get(1).getStringExtra("registration_number"));
        // The older notification still opens its own claim.
        assertEquals("RC2612170001", opens(n).get(1).getStringExtra("registration_number"));
    }

    /**
     * Type 3 opens the finished-claims history tab, flags both claim lists, and stores a rating
     * row built from the payload.
     */
    @Test
    public void finishedClaimOpensTheDoneListAndType3LeavesARatingToGive() {
        Notification n = push("type", "3", "title", "Claim finished", "message", "Please rate us", "claim_no", "CL-02",
                "claim_reg_no", "RC2612170002", "vehicle_make", "TOYOTA", "vehicle_category", "AVANZA",
                "vehicle_model", "1.3 G", "license_no", "B 1234 XYZ", "company_code", "WS01",
                "company_code_for_sparepart", "SP01");
        assertEquals("rmagentchannel3", n.getChannelId());
        List<Intent> stack = opens(n);
        assertTrue(stack.get(0).getBooleanExtra("set_tab_to_history_done", false));
        assertEquals("RC2612170002", stack.get(1).getStringExtra("registration_number"));
        assertTrue(flags().getIsRefreshClaimProgList() && flags().getIsRefreshClaimHistList());
        RatingStorage rating = dao().getRatingStorageDao().loadAll().get(0);
        assertEquals("CL-02", rating.getClaimNum());
        // The vehicle text joins make, category and model with spaces, then adds the licence
        // number in parentheses.
        assertEquals("TOYOTA AVANZA 1.3 G (B 1234 XYZ)", rating.getVehicle());
        assertEquals("WS01", rating.getCompanyCode());
        assertEquals("SP01", rating.getCompanyCodeForSparepart());

        // A type with no case of its own (99) still opens the claim detail.
        n = push("type", "99", "title", "Claim closed", "message", "Closed", "claim_no", "CL-03", "claim_reg_no", "RC3");
        assertEquals(HistoryClaimDetailActivity.class.getName(), screen(opens(n).get(1)));
        // Still one rating row: only the type 3 push stored one.
        assertEquals(1, dao().getRatingStorageDao().count());
    }

    /**
     * Type 51 opens the towing detail over home's towing tab without flagging the towing list;
     * type 50 then flags both towing lists and leaves the claim list alone.
     */
    @Test
    public void towingOpensTheTowingJobAboveTheTowingListAnd50RefreshesIt() {
        Notification n = push("type", "51", "title", "Towing", "message", "The truck has arrived", "towing_no", "RT01");
        assertEquals("rmagentchannel51", n.getChannelId());
        List<Intent> stack = opens(n);
        assertEquals(NewHomeActivity.class.getName(), screen(stack.get(0)));
        assertTrue(stack.get(0).getBooleanExtra("set_tab_to_towing", false));
        assertEquals(HistoryTowingDetailActivity.class.getName(), screen(stack.get(1)));
        // The towing number travels under the same registration_number extra that the claim detail
        // uses.
        assertEquals("RT01", stack.get(1).getStringExtra("registration_number"));
        assertFalse(flags().getIsRefreshTowingProgList());

        push("type", "50", "title", "Towing", "message", "On the way", "towing_no", "RT01");
        assertTrue(flags().getIsRefreshTowingProgList() && flags().getIsRefreshTowingHistList());
        assertFalse(flags().getIsRefreshClaimProgList());
    }

    /**
     * Type 60 reads its record from the upper-case NO_REG and INFO_TYPE keys and passes them to
     * the inbox screen as no_reg and info_type, above home.
     */
    @Test
    public void policyInfoOpensTheInboxOnThatRecord() {
        Notification n = push("type", "60", "title", "Policy", "message", "Your policy expires soon",
                "NO_REG", "AA-B-CCCCC-DDD-MM-YYYY", "INFO_TYPE", "POLIS");
        assertEquals("rmagentchannel60", n.getChannelId());
        List<Intent> stack = opens(n);
        assertEquals(NewHomeActivity.class.getName(), screen(stack.get(0)));
        assertEquals(NotificationActivity.class.getName(), screen(stack.get(1)));
        assertEquals("AA-B-CCCCC-DDD-MM-YYYY", stack.get(1).getStringExtra("no_reg"));
        assertEquals("POLIS", stack.get(1).getStringExtra("info_type"));
    }

    /**
     * Type 7 falls outside the claim, towing and policy cases; it gives a single home intent and
     * flags all four lists.
     */
    @Test
    public void otherTypesOpenHomeAndRefreshEveryList() {
        Notification n = push("type", "7", "title", "Raksa", "message", "News");
        assertEquals("rmagentchannel7", n.getChannelId());
        List<Intent> stack = opens(n);
        assertEquals(1, stack.size());
        assertEquals(NewHomeActivity.class.getName(), screen(stack.get(0)));
        assertTrue(flags().getIsRefreshClaimProgList() && flags().getIsRefreshClaimHistList()
                && flags().getIsRefreshTowingProgList() && flags().getIsRefreshTowingHistList());
    }

    /**
     * While a claim upload is flagged in UserStorage, the notification is still posted, but its
     * one intent names no component, so a tap starts no screen.
     */
    @Test
    public void tapWhileAClaimUploadsOpensNothing() {
        UserStorage.getUserStorage(app()).setIsUploadingClaim(true);
        Notification n = push("type", "1", "title", "Claim update", "message", "Survey", "claim_no", "CL-01",
                "claim_reg_no", "RC1");
        List<Intent> stack = opens(n);
        assertEquals(1, stack.size());
        assertNull(stack.get(0).getComponent());
    }

    /**
     * When the system tray shows the message, the tap launches SplashScreenActivity with the data
     * as extras; the splash must build the same home-plus-detail stack, here for type 2.
     */
    @Test
    public void trayTapOnALaunchWithThePayloadOpensTheClaimStack() {
        grantStartPermissions();
        UserStorage.getUserStorage(app()).setActivityState("home");
        Intent launch = new Intent(app(), SplashScreenActivity.class).putExtra("type", "2").putExtra("claim_no", "CL-05")
                .putExtra("claim_reg_no", "RC5");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The splash starts two intents: the claim detail is read first, then the home root with
        // the history tab.
        Intent detail = startedBy(splash);
        assertEquals(HistoryClaimDetailActivity.class.getName(), screen(detail));
        assertEquals("RC5", detail.getStringExtra("registration_number"));
        Intent root = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewHomeActivity.class.getName(), screen(root));
        assertTrue(root.getBooleanExtra("set_tab_to_history", false));
    }

    /**
     * The NEW_TOKEN action reaches the token handler, which must store the token and leave the
     * send flag false.
     */
    @Test
    public void newTokenIsStoredToBeSent() {
        // Android starts Firebase's init provider with the process.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.selroren.raksaclaim2.firebaseinitprovider");
        // Set to true first, so that a false read at the end can only come from the token handler.
        flags().setIsSendToken(true);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-2"));
        assertEquals("fcm-token-2", flags().getToken());
        assertFalse(flags().getIsSendToken());
    }
}
