/*
 * Robolectric tests of the home hub, driven against a replacement server at Util.getBaseUrl. Most
 * tests first call signIn, which logs in on the server and stores the session and policies as the
 * login screen would. openHome then goes through the splash screen, openTab selects a tab and
 * idles the main looper before taking the fragment from the adapter, and confirm presses a
 * dialog's positive button. call posts form requests with the stored session, both to set server
 * state and to read replies; startedBy and waitFor then check the intents each screen starts and
 * conditions that arrive asynchronously.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.activity.AddPolicyActivity;
import com.selroren.raksaclaim2.activity.BannerDetailActivity;
import com.selroren.raksaclaim2.activity.BranchActivity;
import com.selroren.raksaclaim2.activity.ClaimAccidentDetailActivity;
import com.selroren.raksaclaim2.activity.FaqActivity;
import com.selroren.raksaclaim2.activity.HistoryClaimDetailActivity;
import com.selroren.raksaclaim2.activity.InfoPolicyDetailActivity;
import com.selroren.raksaclaim2.activity.LoginSignupActivity;
import com.selroren.raksaclaim2.activity.MyProfileMainMenuRevampActivity;
import com.selroren.raksaclaim2.activity.MyProfilePolicyDetailActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.NotificationActivity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.activity.TermAndConditionActivity;
import com.selroren.raksaclaim2.adapter.NewHomeAdapter;
import com.selroren.raksaclaim2.firebase.MyFirebaseMessagingService;
import com.selroren.raksaclaim2.fragment.NewHomeFragment;
import com.selroren.raksaclaim2.fragment.NewMyPolicyTabFragment;
import com.selroren.raksaclaim2.fragment.ProfileTabFragment;
import com.selroren.raksaclaim2.fragment.ProgressMainMenuClaimFragment;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorageDao;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import you.thiago.carouselview.CarouselView;

/** The home hub: tabs, home screen, banners, push-token upload, notification inbox and the account tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeHubTest extends AppTestSupport {

    /**
     * Used as the login name, as the key for reading the server's push token, and in the expected
     * greeting.
     */
    private static final String EMAIL = "demo@raksa.example";

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeGreetsShowsActiveCarCardsMenuAndOpensEveryTab() {
        // An empty push token means the server holds none for this account after login.
        signIn("");
        // A badge value of "1" is what makes the notification badge visible.
        user().setNotificationBadge("1");
        NewHomeActivity home = openHome();
        View root = openTab(home, 0, NewHomeFragment.class).getView();
        assertEquals("Hi, " + EMAIL, ((TextView) root.findViewById(R.id.tvHomeHeaderGreeting)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.notifBadge).getVisibility());

        // Of five policies only two are active car policies; the motorbike, fire and expired ones stay off.
        ViewPager cards = ((CarouselView) root.findViewById(R.id.cardPolisView)).getContainerViewPager();
        assertEquals(2, cards.getAdapter().getCount());
        // Tapping the first card must start the policy detail screen with that policy's id as a
        // long extra.
        cards.getChildAt(0).performClick();
        Intent detail = startedBy(home);
        assertEquals(MyProfilePolicyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001L, detail.getLongExtra("policy_id", 0));

        RecyclerView grid = root.findViewById(R.id.rvHomeButtonHolder);
        // Six menu items while the workshop setting is on; the rules test below turns it off and
        // expects five.
        assertEquals(6, grid.getAdapter().getItemCount());
        // Position 0 of the grid is the claim menu, which here opens the accident claim screen
        // directly because the profile is complete.
        tapMenu(root, 0);
        assertEquals(ClaimAccidentDetailActivity.class.getName(), startedBy(home).getComponent().getClassName());
        root.findViewById(R.id.home_notif).performClick();
        assertEquals(NotificationActivity.class.getName(), startedBy(home).getComponent().getClassName());

        // The other three tabs need only build their views without failing.
        assertNotNull(openTab(home, 1, NewMyPolicyTabFragment.class).getView());
        assertNotNull(openTab(home, 2, ProgressMainMenuClaimFragment.class).getView());
        assertNotNull(openTab(home, 3, ProfileTabFragment.class).getView());
    }

    @Test
    public void bannersPageOnHomeAndOpenTheirPictureAndText() {
        signIn("");
        NewHomeActivity home = openHome();
        ViewPager pages = ((CarouselView) openTab(home, 0, NewHomeFragment.class).getView()
                .findViewById(R.id.carouselView)).getContainerViewPager();
        // Banners arrive from the server after the screen starts, so the test polls until the
        // pager holds three pages.
        assertTrue(waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3));
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After moving to page 1 and idling, the pager's third child is clicked; the detail title
        // checked below must match that child's banner.
        pages.getChildAt(2).performClick();
        Intent intent = startedBy(home);
        assertEquals(BannerDetailActivity.class.getName(), intent.getComponent().getClassName());

        // The detail screen is built from the exact intent the home screen started, so it sees the
        // same extras.
        BannerDetailActivity banner = Robolectric.buildActivity(BannerDetailActivity.class, intent).setup().get();
        assertEquals("Simulasi Premi", ((TextView) banner.findViewById(R.id.tvGenHeaderTitle)).getText().toString());
        ImageView picture = banner.findViewById(R.id.ivBannerDetailPic);
        // Picasso empties the view until the server's picture arrives, in timed batches: the clock has to move on.
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return picture.getDrawable() != null;
        }));
        WebView text = banner.findViewById(R.id.wvBannerDetailDesc);
        // The banner text is loaded with loadDataWithBaseURL, so the assertion reads that call's
        // data rather than a loaded URL.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Hitung premi asuransi kendaraan"));
        // A link in the text opens outside the app.
        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "https://raksa.example/produk");
        Intent chooser = startedBy(banner);
        assertEquals("https://raksa.example/produk",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void newPushTokenIsSentOnceFromTheNextScreenStart() {
        signIn("");
        // Android starts Firebase with the process, then hands the service a new token.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.selroren.raksaclaim2.firebaseinitprovider");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-1"));
        // FirebaseStorage holds the flags the upload sets: whether the token has been sent and
        // whether a send is in progress.
        FirebaseStorage firebase = FirebaseStorage.newInstance(app());
        openHome();
        // The token is uploaded only once a screen starts, so the flag turns true after openHome
        // and the server then holds "push-1".
        assertTrue(waitFor(() -> firebase.getIsSendToken()));
        assertEquals("push-1", server.pushToken(EMAIL));

        // Already sent: the next screen does not send it again.
        call("api", "update_push_token", "push_token", "other-device");
        Robolectric.buildActivity(NotificationActivity.class).setup();
        assertFalse(firebase.getIsSendingToken());
        assertEquals("other-device", server.pushToken(EMAIL));
    }

    @Test
    public void inboxPagesRefreshesAndOpensClaimsAndPolicyInfo() {
        signIn("");
        // Each add and delete cycle on the server creates inbox entries; together with the claim
        // below they fill more than one page of the inbox.
        for (int i = 0; i < 11; i++) {
            call("api", "add_polis", "is_add_polis", "1", "no_polis", "01-1-00007-001-07-2026", "verify_code", "AB12C");
            call("api", "delete_polis", "polis_id", "1007");
        }
        // The date of loss is today, in the server's dd-MM-yyyy form.
        String date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String regNo = call("api", "submit_claim", "no_polis", "01-1-00001-001-01-2026", "unit_no", "1",
                "date_of_loss", date, "chronology", "Tertabrak dari belakang").getAsJsonObject("data").get("NO_REG_CLAIM").getAsString();
        call("api", "update_claim_status", "claim_reg_no", regNo);

        NewHomeActivity home = openHome();
        openTab(home, 0, NewHomeFragment.class).getView().findViewById(R.id.home_notif).performClick();
        // The inbox is built from the intent the bell button started.
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class, startedBy(home)).setup().get();
        RecyclerView list = inbox.findViewById(R.id.rvNotification);
        // The first page holds ten entries; scrolling to its last item loads the next page,
        // bringing the list to twelve.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 10));
        list.scrollToPosition(9);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 12));
        // A refresh drops the loaded pages and starts again from page one, so the count goes back
        // to ten.
        inbox.onRefresh();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 10));
        list.scrollToPosition(0);
        // Idling after the scroll lets the list lay out its top rows;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        shadowOf(Looper.getMainLooper()).idle();

        // The newest entry, from the claim status update, opens the claim history detail with its
        // registration number.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent claim = startedBy(inbox);
        assertEquals(HistoryClaimDetailActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals(regNo, claim.getStringExtra("registration_number"));

        // The second entry is a policy entry and opens the policy info screen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent info = startedBy(inbox);
        assertEquals(InfoPolicyDetailActivity.class.getName(), info.getComponent().getClassName());
        InfoPolicyDetailActivity infoScreen = Robolectric.buildActivity(InfoPolicyDetailActivity.class, info).setup().get();
        assertTrue(((TextView) infoScreen.findViewById(R.id.infoPolis)).getText().toString().contains("Andi Wijaya"));
        infoScreen.findViewById(R.id.seePolicy).performClick();
        // The see-policy button passes the policy number in the "no_policy" extra.
        assertEquals("01-1-00007-001-07-2026", startedBy(infoScreen).getStringExtra("no_policy"));
    }

    @Test
    public void syncDownloadsMasterDataAndShowsItsTime() {
        signIn("");
        NewHomeActivity home = openHome();
        // Removing provinces and the towing text, and zeroing the last-update time, makes every
        // effect of the sync visible below.
        dao().getProvincesStorageDao().deleteAll();
        dao().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("TEXTTOWING"))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        user().setLastUpdate(0);
        View account = openTab(home, 3, ProfileTabFragment.class).getView();

        account.findViewById(R.id.btnSync).performClick();
        // The first confirm answers the sync question; the second closes the success dialog.
        confirm(home);
        assertTrue(dialogText(home).contains(home.getString(R.string.your_data_success_renewed)));
        confirm(home);
        long synced = user().getLastUpdate();
        assertTrue(synced > 0);
        // The last-update time is stored in seconds, hence the multiplication by 1000 before
        // formatting it as the screen does.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(synced * 1000L)),
                ((TextView) account.findViewById(R.id.tvSettingSyncDate)).getText().toString());
        assertEquals(1, dao().getRaksaSetupStorageDao().queryBuilder()
                .where(RaksaSetupStorageDao.Properties.Label.eq("TEXTTOWING")).count());
        // Provinces are written after the success dialog, so the test polls for them.
        assertTrue(waitFor(() -> dao().getProvincesStorageDao().count() > 0));
    }

    @Test
    public void logOutClearsTheTokenOnTheServerThenTheLocalData() {
        // A non-empty push token lets the test see the server's copy cleared on logout.
        signIn("push-9");
        NewHomeActivity home = openHome();
        openTab(home, 3, ProfileTabFragment.class).getView().findViewById(R.id.btnLogout).performClick();
        confirm(home);
        assertEquals(LoginSignupActivity.class.getName(), startedBy(home).getComponent().getClassName());
        assertEquals("", server.pushToken(EMAIL));
        assertEquals(0, dao().getPolicyStorageDao().count());
        assertEquals("login", user().getActivityState());
        assertEquals("", user().getToken());
        // Logout keeps the master-data flag and the last-update time, so the next sign-in need not
        // download master data again.
        assertTrue(user().getIsMasterData());
        assertTrue(user().getLastUpdate() > 0);
    }

    @Test
    public void accountTabOpensFaqShareContactTermsAndSwitchesLanguage() {
        signIn("");
        NewHomeActivity home = openHome();
        View account = openTab(home, 3, ProfileTabFragment.class).getView();

        account.findViewById(R.id.tvSettingFaq).performClick();
        Intent faq = startedBy(home);
        String url = faq.getStringExtra("faq_extra");
        // The FAQ address follows the app language: Indonesian by default, and faq_en after
        // switching to English.
        assertTrue(url, url.endsWith("/static/faq_id.html"));
        FaqActivity faqScreen = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        // The FAQ screen loads exactly the address it received in its extra.
        assertEquals(url, shadowOf((WebView) faqScreen.findViewById(R.id.wvFaq)).getLastLoadedUrl());

        account.findViewById(R.id.ibtnSettingShare).performClick();
        // Share and contact both start choosers, so the real intent is read from EXTRA_INTENT.
        Intent share = startedBy(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.selroren.raksaclaim2"));

        account.findViewById(R.id.tvSettingContactDev).performClick();
        Intent mail = startedBy(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"cs@raksa.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Masukan Aplikasi Raksa Claim", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Dikirim dari aplikasi Raksa Claim"));

        account.findViewById(R.id.tocRuleProfile).performClick();
        TermAndConditionActivity terms = Robolectric.buildActivity(TermAndConditionActivity.class, startedBy(home)).setup().get();
        // Opened from the account tab, the terms screen hides its agree button.
        assertEquals(View.GONE, terms.findViewById(R.id.btnTermAgree).getVisibility());

        account.findViewById(R.id.btnSettingEnglish).performClick();
        assertEquals("en", Util.getLanguage(app()));
        // The tab is fetched again from the adapter so the click reaches its current view after
        // the language switch.
        openTab(home, 3, ProfileTabFragment.class).getView().findViewById(R.id.tvSettingFaq).performClick();
        assertTrue(startedBy(home).getStringExtra("faq_extra").endsWith("/static/faq_en.html"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void addPolicyCardAndMenuAskForAProfileThenForASyncAndShowWorkshopsOnlyWhenSetUp() {
        signIn("");
        // An empty mobile number counts as an incomplete profile; with no policies stored the home
        // screen shows the add-policy card.
        user().setMobileNum1("");
        dao().getPolicyStorageDao().deleteAll();
        NewHomeActivity home = openHome();
        View root = openTab(home, 0, NewHomeFragment.class).getView();

        // No policy yet: the add-policy card leads to the policy tab, which first wants a mobile number.
        root.findViewById(R.id.addPolicyCardBtn).performClick();
        // The card switches the pager to the policy tab (index 1), which shows the dialog asking
        // for the profile.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vpHistory)).getCurrentItem());
        assertTrue(dialogText(home).contains(home.getString(R.string.cannot_go_to_claim_menu)));
        confirm(home);
        // So do claims and towing, offering the profile screen.
        tapMenu(root, 2);
        assertTrue(dialogText(home).contains(home.getString(R.string.cannot_go_to_claim_menu)));
        confirm(home);
        Intent profile = startedBy(home);
        assertEquals(MyProfileMainMenuRevampActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is started with MY_POLICY_ACTIVITY set to 2.
        assertEquals(2, profile.getIntExtra("MY_POLICY_ACTIVITY", 0));

        // Profile complete but no towing text stored: towing asks for a sync; the branches need nothing.
        user().setMobileNum1("081234567890");
        root.findViewById(R.id.addPolicyCardBtn).performClick();
        assertEquals(AddPolicyActivity.class.getName(), startedBy(home).getComponent().getClassName());
        dao().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("TEXTTOWING"))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        tapMenu(root, 2);
        // Without the towing text the menu asks for a sync and starts nothing.
        assertTrue(dialogText(home).contains(home.getString(R.string.press_sync_in_general_menu)));
        assertNull(shadowOf(home).getNextStartedActivity());
        // Position 4, the branch list, opens even without the towing text.
        tapMenu(root, 4);
        assertEquals(BranchActivity.class.getName(), startedBy(home).getComponent().getClassName());

        // The closest-workshop button shows only while ECSETUP/SHOWWRK is "Y".
        GeneralTableStorage showWorkshop = dao().getGeneralTableStorageDao().queryBuilder().where(
                GeneralTableStorageDao.Properties.GtCode.eq("ECSETUP"), GeneralTableStorageDao.Properties.GtKey.eq("SHOWWRK")).unique();
        showWorkshop.setGtDesc1("N");
        dao().getGeneralTableStorageDao().update(showWorkshop);
        // The grid is built when the screen is created, so a new home screen is needed to see the
        // changed setting.
        NewHomeActivity again = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        RecyclerView grid = openTab(again, 0, NewHomeFragment.class).getView().findViewById(R.id.rvHomeButtonHolder);
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    @Test
    public void logOutThatFailsOnTheServerClearsNothing() {
        signIn("push-9");
        NewHomeActivity home = openHome();
        String token = user().getToken();
        openTab(home, 3, ProfileTabFragment.class).getView().findViewById(R.id.btnLogout).performClick();
        // Stopping the server before confirming makes the logout request fail.
        server.stop();
        confirm(home);
        assertTrue(dialogText(home).contains(home.getString(R.string.check_your_internet_connection)));
        assertNull(shadowOf(home).getNextStartedActivity());
        // After the failure all five policies, the home state and the session token remain as they
        // were.
        assertEquals(5, dao().getPolicyStorageDao().count());
        assertEquals("home", user().getActivityState());
        assertEquals(token, user().getToken());
    }

    // ------------------------------------------------------------------ helpers

    private static UserStorage user() {
        return UserStorage.getUserStorage(app());
    }

    /** Signs the demo account in on the server and stores what the login screen stores: session, profile, policies. */
    private void signIn(String pushToken) {
        // The password is sent as its md5 digest, as the login screen sends it; the reply's TOKEN
        // and USER_ID become the stored session.
        JsonObject d = call("api", "login", "username", EMAIL, "password", Util.md5("Demo1234"), "push_token", pushToken)
                .getAsJsonObject("data");
        user().setToken(d.get("TOKEN").getAsString());
        user().setUserId(d.get("USER_ID").getAsString());
        user().setUsername(EMAIL);
        user().setName("Budi Santoso");
        user().setMobileNum1("081234567890");
        user().setActivityState("home");
        // Only page 1 of the policy list is stored; each entry's INFO_POLIS object becomes one
        // PolicyStorage row.
        for (JsonElement e : call("api", "get_polis", "page", "1").getAsJsonObject("data").getAsJsonArray("LIST_POLIS")) {
            PolicyStorage policy = new PolicyStorage();
            policy.policyParse(e.getAsJsonObject().getAsJsonObject("INFO_POLIS"));
            dao().getPolicyStorageDao().insertOrReplace(policy);
        }
    }

    /** Starts the app from its launcher; a signed-in user lands on NewHomeActivity. */
    private static NewHomeActivity openHome() {
        // Start permissions are granted first; the splash screen must then start NewHomeActivity,
        // which is built from that exact intent.
        grantStartPermissions();
        Intent next = startedBy(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewHomeActivity.class, next).setup().get();
    }

    private static <T extends Fragment> T openTab(NewHomeActivity home, int position, Class<T> type) {
        ((TabLayout) home.findViewById(R.id.tlHistory)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.vpHistory);
        return type.cast(((NewHomeAdapter) pager.getAdapter()).getRegisteredFragment(position));
    }

    private static void tapMenu(View homeRoot, int position) {
        RecyclerView grid = homeRoot.findViewById(R.id.rvHomeButtonHolder);
        // The click goes to the item's inner image button, which holds the listener; the item must
        // already be laid out or the view holder is null.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ibtnItemHomeButton).performClick();
    }

    /** Presses the positive button of the "genDialog" dialog. */
    private static void confirm(FragmentActivity activity) {
        // dialogText is asserted non-null so a missing dialog fails here rather than with a null
        // fragment below.
        assertNotNull(dialogText(activity));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("genDialog");
        dialog.getDialog().findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        // Idling runs the work the button posts, such as starting the next screen or the next
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One request to the replacement server, with the stored session, as the app's transports send it. */
    private static JsonObject call(String... parts) {
        // The stored session goes first; parts are read as name and value pairs, and only the
        // values are URL-encoded.
        StringBuilder body = new StringBuilder("token=" + user().getToken() + "&userid=" + user().getUserId());
        for (int i = 0; i < parts.length; i += 2) {
            body.append('&').append(parts[i]).append('=').append(URLEncoder.encode(parts[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Util.getBaseUrl()).openConnection();
            // Enabling output makes HttpURLConnection send the request as a POST with the form
            // body.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Every reply must have status 1; the whole reply is the failure message, so a refused
            // request shows the server's answer.
            assertEquals(reply.toString(), 1, reply.get("status").getAsInt());
            return reply;
        } catch (IOException e) {
            // An I/O failure, such as a stopped server, is rethrown unchecked so helpers and tests
            // need no throws clause.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void inboxOpenedOfflineLetsGoOfItsWaitDialog() {
        signIn("");
        // With the connection offline the inbox request fails, and the wait dialog shown for it
        // must be closed again.
        offline();
        Robolectric.buildActivity(NotificationActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void faqPageStaysUpWhenALinkInItIsTapped() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, new Intent(app(), FaqActivity.class)
                .putExtra(FaqActivity.FAQ_INTENT_EXTRA, System.getProperty("raksa.server") + "/static/faq_id.html")).setup().get();
        WebView page = faq.findViewById(R.id.wvFaq);
        // The page first finishes loading, so the check below concerns only what the link tap
        // changes.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // A link in the page is not followed, so the page stays and no spinner replaces it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://raksa.example/klaim");
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.pbFaq).getVisibility());
    }

    @Test
    public void faqLoadThatFailsKeepsItsRetryButton() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, new Intent(app(), FaqActivity.class)
                .putExtra(FaqActivity.FAQ_INTENT_EXTRA, System.getProperty("raksa.server") + "/static/faq_id.html")).setup().get();
        WebView page = faq.findViewById(R.id.wvFaq);
        // The page itself fails (its request answers isForMainFrame true); the WebView then finishes its error page.
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> true);
        shadowOf(page).getWebViewClient().onReceivedError(page, mainFrame, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, faq.findViewById(R.id.ibtnErrorViewRetry).getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        // Retry loads again, and a load that succeeds shows the page.
        faq.findViewById(R.id.ibtnErrorViewRetry).performClick();
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void anEmptyNextPageOfPoliciesKeepsTheStoredCarCardsShown() {
        signIn("");
        NewHomeActivity home = openHome();
        NewHomeFragment f = openTab(home, 0, NewHomeFragment.class);
        // Page 1 brought all five policies; the next page comes back empty.
        f.setupCard(2);
        assertTrue(waitFor(() -> Ion.getDefault(home).getPendingRequestCount(home) == 0));
        CarouselView cards = f.getView().findViewById(R.id.cardPolisView);
        // The empty page must not hide or empty the carousel: the two active car cards stored
        // earlier stay shown.
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(2, cards.getContainerViewPager().getAdapter().getCount());
    }
}
