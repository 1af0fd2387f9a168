/*
 * Drives the profile screen in Robolectric against the local HTTP server from AppTestSupport, and
 * checks both what the screen shows and what the server keeps. The server helpers (post, register,
 * serverProfile) call the /api endpoint directly with form-encoded POSTs. The screen helpers
 * (logIn, follow, requestCode, sendCode, answer) click through activities and dialog fragments,
 * which they find by tag. Most tests first register and verify an account, then log in through the
 * launcher and log-in screen, then build the profile activity with MY_POLICY_ACTIVITY set to 2, as
 * the home gate does. Codes that the app has sent by mail or SMS are read back through
 * ReplacementServer.sentCode.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selroren.raksaclaim2.activity.ClaimAccidentDetailActivity;
import com.selroren.raksaclaim2.activity.LoginSignupActivity;
import com.selroren.raksaclaim2.activity.MyProfileMainMenuRevampActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import stubs.server.ReplacementServer;

/** The profile (J20), reached from the home menu's profile gate: edit, codes for e-mail and phone, passwords. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    /**
     * The account that register creates and that serverProfile logs in with; the e-mail test later
     * replaces this address on the server.
     */
    private static final String EMAIL = "sari@raksa.example";
    /**
     * Plain text typed into the screens; every direct server call sends Util.md5 of it, which is
     * also the form UserStorage keeps, as changedPasswordIsTheOneLogInTakes asserts.
     */
    private static final String PASSWORD = "Secret12";

    // ------------------------------------------------------------------ server side

    private JsonObject post(String... kv) throws Exception {
        // Reads the varargs as alternating key and value, so an odd count throws on kv[i + 1].
        // Only values are URL-encoded; for example ("api", "login", "username", "a b") gives
        // api=login&username=a+b.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        // Every operation goes to the single /api path, and the "api" field selects it; the port
        // comes from the server that AppTestSupport started.
        HttpRequest req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + "/api"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(b.toString())).build();
        // Builds a new client for each call; a body that is not a JSON object makes
        // getAsJsonObject throw, which fails the test instead of returning null.
        return JsonParser.parseString(HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body())
                .getAsJsonObject();
    }

    /** A verified account with an empty profile, as sign-up leaves it. */
    private void register() throws Exception {
        // Register and verify, using the code the server recorded as sent, leaves a verified
        // account with an empty profile, with no mail involved.
        post("api", "register_user", "username", EMAIL, "password", Util.md5(PASSWORD));
        post("api", "verify_email", "username", EMAIL, "verify_code", ReplacementServer.sentCode(EMAIL));
    }

    /** The profile the server keeps for the account. */
    private JsonObject serverProfile(String email, String password) throws Exception {
        // display_my_profile needs a session token, so each call first logs in afresh and takes
        // TOKEN from the login reply's data object.
        JsonObject login = post("api", "login", "username", email, "password", Util.md5(password)).getAsJsonObject("data");
        return post("api", "display_my_profile", "token", login.get("TOKEN").getAsString()).getAsJsonObject("data");
    }

    // ------------------------------------------------------------------ screens

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // startedBy gives the intent the activity launched; the test asserts its target class and
        // then builds the next activity from that same intent, so its extras carry over.
        Intent i = startedBy(from);
        assertNotNull(i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Logs in on the log-in screen (reached from the launcher); returns the home screen's intent it starts. */
    static Intent logIn(String email, String password) {
        // Permissions are granted and the stored state is set to "login" before the splash screen
        // runs, so that the splash screen goes on to LoginSignupActivity, which follow asserts.
        grantStartPermissions();
        UserStorage.getUserStorage(app()).setActivityState("login");
        LoginSignupActivity login = follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(),
                LoginSignupActivity.class);
        ((EditText) login.findViewById(R.id.etLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etLoginPass)).setText(password);
        // The click must start NewHomeActivity; only its intent is returned, so each caller
        // decides whether and how to build the home screen.
        login.findViewById(R.id.btnLoginLogin).performClick();
        Intent home = startedBy(login);
        assertEquals(NewHomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** Taps a button of the home menu grid (0 Claim, 3 Emergency call). */
    static void tapMenu(NewHomeActivity home, int position) {
        // The grid binds its buttons asynchronously, so the test waits until it has more children
        // than the position; for position 0 that means at least one child.
        assertTrue(waitFor(() -> home.findViewById(R.id.rvHomeButtonHolder) != null
                && ((RecyclerView) home.findViewById(R.id.rvHomeButtonHolder)).getChildCount() > position));
        ((RecyclerView) home.findViewById(R.id.rvHomeButtonHolder)).getChildAt(position)
                .findViewById(R.id.ibtnItemHomeButton).performClick();
    }

    /** A new account logged in; its profile opened as the home menu's gate opens it. */
    private MyProfileMainMenuRevampActivity openProfile() throws Exception {
        // Logging in stores the session that the profile screen then loads with; the returned home
        // intent is not needed here.
        register();
        logIn(EMAIL, PASSWORD);
        return shown(Robolectric.buildActivity(MyProfileMainMenuRevampActivity.class,
                new Intent(app(), MyProfileMainMenuRevampActivity.class).putExtra("MY_POLICY_ACTIVITY", 2)).setup().get());
    }

    private static MyProfileMainMenuRevampActivity shown(MyProfileMainMenuRevampActivity profile) {
        // The person-info holder becomes visible only once the profile has loaded, so every caller
        // works on a filled screen.
        assertTrue(waitFor(() -> profile.findViewById(R.id.llMyProfileMainMenuPersonInfoHolder).getVisibility() == View.VISIBLE));
        return profile;
    }

    /**
     * The waitFor result is ignored on purpose; assertNotNull then fails with the tag as its
     * message, which names the dialog that never appeared.
     */
    static Dialog dialog(FragmentActivity a, String tag) {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f.getDialog();
    }

    /**
     * Overload for fields on the activity's own layout; the Dialog overload below does the same
     * for fields inside a dialog.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Asks for a code to change the e-mail (ibtn = its change button) or a phone; returns the code dialog. */
    private static Dialog requestCode(MyProfileMainMenuRevampActivity p, int changeButton, String newValue) {
        // A change goes through two dialogs in turn: "dialogData" takes the new value, and its
        // submit opens "dialogVer", which waits for the code.
        p.findViewById(changeButton).performClick();
        Dialog d = dialog(p, "dialogData");
        type(d, R.id.etProfileDlgNewData, newValue);
        d.findViewById(R.id.btnProfileDlgSubmit).performClick();
        return dialog(p, "dialogVer");
    }

    private static void sendCode(Dialog d, String code) {
        // The code is split over five boxes, one character each, so the code must have at least
        // five characters or substring throws.
        int[] boxes = {R.id.etVerCodeDlgFragVerCode1, R.id.etVerCodeDlgFragVerCode2, R.id.etVerCodeDlgFragVerCode3,
                R.id.etVerCodeDlgFragVerCode4, R.id.etVerCodeDlgFragVerCode5};
        for (int i = 0; i < 5; i++) type(d, boxes[i], code.substring(i, i + 1));
        d.findViewById(R.id.btnVerCodeDlgFragSend).performClick();
    }

    /** Closes the "genDialog" the activity shows after its text appeared; returns that text. */
    private static String answer(FragmentActivity a) {
        // The text is read before the positive button is clicked, because the click dismisses the
        // dialog that holds it.
        String text = dialogText(a);
        dialog(a, "genDialog").findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        return text;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void completedProfileIsKeptByTheServerAndOpensTheGate() throws Exception {
        // Starts from a fresh account, whose profile is empty, so that the home gate refuses the
        // claim menu.
        register();
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, logIn(EMAIL, PASSWORD)).setup().get();
        tapMenu(home, 0);
        // Position 0 is Claim; with the profile incomplete it shows the cannot_go_to_claim_menu
        // dialog, and that dialog's OK leads to the profile screen, which follow checks.
        assertTrue(dialogText(home).contains(home.getString(R.string.cannot_go_to_claim_menu)));
        dialog(home, "genDialog").findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        MyProfileMainMenuRevampActivity p = shown(follow(home, MyProfileMainMenuRevampActivity.class));
        // When the gate opens the profile, the header's back button shows; the end of this test
        // relies on it.
        assertEquals(View.VISIBLE, p.findViewById(R.id.flGenHeaderBack).getVisibility());

        // The mobile number is changed first, through the code flow, because a direct edit of the
        // mobile field is not how the number gets set.
        sendCode(requestCode(p, R.id.ibtnMyProfileRevampChangeMobile1, "081299998888"),
                ReplacementServer.sentCode("081299998888"));
        assertTrue(answer(p).contains(p.getString(R.string.profile_successfully_updated)));
        type(p, R.id.etMyProfileRevampName, "Sari Dewi");
        type(p, R.id.etMyProfileRevampAddress, "Jl. Kenanga 3, Bandung");
        // The width check proves the radio button is laid out before the click, so the click
        // reaches a visible control.
        assertTrue(p.findViewById(R.id.rbMyProfileMainMenuRevampFemale).getWidth() > 0);
        p.findViewById(R.id.rbMyProfileMainMenuRevampFemale).performClick();
        p.findViewById(R.id.ibtnMyProfileRevampChangeBirthday).performClick();
        // The date picker is a dialog fragment tagged simply "dialog".
        Dialog date = dialog(p, "dialog");
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(1990, 2, 4);
        // DatePicker months count from zero, so updateDate(1990, 2, 4) is 4 March 1990, which the
        // server keeps as "04-03-1990" (day-month-year).
        date.findViewById(R.id.btnDialogueOk).performClick();
        // Save sends the whole form, so the name, address, gender and birthday all reach the
        // server in this one request.
        p.findViewById(R.id.btnMyProfileRevampSave).performClick();
        assertTrue(answer(p).contains(p.getString(R.string.profile_successfully_updated)));

        JsonObject kept = serverProfile(EMAIL, PASSWORD);
        // The server keeps name and address in upper case, so "Jl. Kenanga 3, Bandung" comes back
        // as "JL. KENANGA 3, BANDUNG".
        assertEquals("SARI DEWI", kept.get("NAME").getAsString());
        assertEquals("JL. KENANGA 3, BANDUNG", kept.get("ADDRESS").getAsString());
        assertEquals("081299998888", kept.get("NO_TELP_HP_1").getAsString());
        assertEquals("04-03-1990", kept.get("DATE_OF_BIRTH").getAsString());
        // The female radio button is kept as "P".
        assertEquals("P", kept.get("GENDER").getAsString());

        // Back finishes the profile. With the profile now complete, the same Claim tap on the home
        // screen starts ClaimAccidentDetailActivity instead of the refusal dialog.
        p.findViewById(R.id.flGenHeaderBack).performClick();
        assertTrue(p.isFinishing());
        tapMenu(home, 0);
        assertEquals(ClaimAccidentDetailActivity.class.getName(), startedBy(home).getComponent().getClassName());
    }

    @Test
    public void newEmailIsSavedOnlyWithTheMailedCode() throws Exception {
        // The e-mail field starts with the address the account registered with.
        MyProfileMainMenuRevampActivity p = openProfile();
        assertEquals(EMAIL, text(p, R.id.etMyProfileRevampEmail));
        Dialog code = requestCode(p, R.id.ibtnMyProfileRevampChangeEmail, "sari.dewi@raksa.example");

        String sent = ReplacementServer.sentCode("sari.dewi@raksa.example");
        // Picks a code certain to differ from the one sent: "11111" if the sent code is "00000",
        // otherwise "00000".
        sendCode(code, sent.equals("00000") ? "11111" : "00000");
        assertTrue(answer(p).contains(p.getString(R.string.wrong_ver_code)));
        // A wrong code must leave the server's address unchanged, and the old address must still
        // log in.
        assertEquals(EMAIL, serverProfile(EMAIL, PASSWORD).get("EMAIL").getAsString());

        // The same verification dialog stays usable after the wrong-code answer, so the right code
        // is typed into it again.
        sendCode(code, sent);
        assertTrue(answer(p).contains(p.getString(R.string.profile_successfully_updated)));
        assertEquals("sari.dewi@raksa.example", text(p, R.id.etMyProfileRevampEmail));
        // Logging in with the new address proves that the server changed the account itself, not
        // just a display field.
        assertEquals("sari.dewi@raksa.example", serverProfile("sari.dewi@raksa.example", PASSWORD).get("EMAIL").getAsString());
    }

    @Test
    public void changedPasswordIsTheOneLogInTakes() throws Exception {
        MyProfileMainMenuRevampActivity p = openProfile();
        // The change-password dialog reports its outcome in its own message view rather than
        // through a genDialog.
        p.findViewById(R.id.llMyProfileMainMenuChangePass).performClick();
        Dialog d = dialog(p, "change_pass_dlg");
        type(d, R.id.etChangePassOldPass, PASSWORD);
        type(d, R.id.etChangePassnewPass, "Changed99");
        type(d, R.id.etChangePassConfPass, "Changed99");
        d.findViewById(R.id.btnChangePassDlgPositive).performClick();
        TextView message = d.findViewById(R.id.tvChangePassDlgMessage);
        // Success is awaited in the message text, because the server round trip finishes
        // asynchronously.
        assertTrue(waitFor(() -> message.getText().toString().equals(p.getString(R.string.password_succesfully_renewed))));

        // Clearing the stored preferences drops the session, so logIn has to go through the log-in
        // screen with the new password.
        UserStorage.getUserStorage(app()).clearSpref();
        logIn(EMAIL, "Changed99");
        // The app stores the MD5 of the password it logged in with, so this shows the new password
        // was accepted.
        assertEquals(Util.md5("Changed99"), UserStorage.getUserStorage(app()).getPassword());
    }

    @Test
    public void pdfPasswordShowsAfterTheAppPasswordIsEnteredAgain() throws Exception {
        MyProfileMainMenuRevampActivity p = openProfile();
        // Reads the server's PDF password first; the screen may reveal it only after the app
        // password is confirmed.
        String pdfPassword = serverProfile(EMAIL, PASSWORD).get("PDF_PASSWORD").getAsString();
        assertEquals("123456", text(p, R.id.etMyProfileRevampPdfPass));

        // The show button opens an app-password dialog, "dialogPassConf", instead of revealing the
        // value at once.
        p.findViewById(R.id.ibtnMyProfileRevampShowPdfPass).performClick();
        Dialog d = dialog(p, "dialogPassConf");
        type(d, R.id.etAppPasswordDlgPassword, "wrong-one");
        d.findViewById(R.id.btnAppPasswordDlgPositive).performClick();
        // After a wrong password the field keeps the text it had before.
        assertEquals("123456", text(p, R.id.etMyProfileRevampPdfPass));
        // The same dialog is reused: after the refusal it stays open and can take the right
        // password.
        type(d, R.id.etAppPasswordDlgPassword, PASSWORD);
        d.findViewById(R.id.btnAppPasswordDlgPositive).performClick();
        assertEquals(pdfPassword, text(p, R.id.etMyProfileRevampPdfPass));
    }

    @Test
    public void policyHelpPagesThroughItsPictures() throws Exception {
        register();
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, logIn(EMAIL, PASSWORD)).setup().get();
        // The policy-tips button is looked up on the home screen and may appear only after the
        // screen has loaded.
        assertTrue(waitFor(() -> home.findViewById(R.id.ibtnMyProfileRevampPolicyTips) != null));
        home.findViewById(R.id.ibtnMyProfileRevampPolicyTips).performClick();
        Dialog help = dialog(home, "policyHelp");
        ViewPager pages = help.findViewById(R.id.vpHelpSlideShow);
        // The help slideshow has exactly two pages; the second one explains holding a policy down
        // to delete it.
        assertEquals(2, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        assertEquals(home.getString(R.string.tap_and_hold_to_delete_policy),
                ((TextView) help.findViewById(R.id.tvDlgHelpExplanation)).getText().toString());
        help.findViewById(R.id.btnDlgHelpOk).performClick();
        // OK removes the help fragment, not just its dialog, so the lookup by tag finds nothing.
        assertTrue(waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("policyHelp") == null));
    }

    @Test
    public void renewalTheServerRefusesOffersTheHotline() throws Exception {
        // Uses an account the server already holds, and calls renew_polis for policy "1004" with
        // that session before the app logs in.
        JsonObject session = post("api", "login", "username", "demo@raksa.example", "password", Util.md5("Demo1234"));
        post("api", "renew_polis", "token", session.getAsJsonObject("data").get("TOKEN").getAsString(), "polis_id", "1004");
        logIn("demo@raksa.example", "Demo1234");
        MyProfileMainMenuRevampActivity p = Robolectric.buildActivity(MyProfileMainMenuRevampActivity.class,
                new Intent(app(), MyProfileMainMenuRevampActivity.class).putExtra("MY_POLICY_ACTIVITY", 2)).setup().get();
        // On loading, the profile screen shows "dialogRenew" for that policy; its positive button
        // sends the renewal from the app.
        dialog(p, "dialogRenew").findViewById(R.id.btnRenewDialogPosBtn).performClick();
        // The refusal tells the user to call for more information; closing it opens the hotline
        // dialog.
        assertTrue(answer(p).contains(p.getString(R.string.call_raksa_for_further_info)));
        Dialog call = dialog(p, "dialogHotlineProfile");
        assertEquals("1500123", ((TextView) call.findViewById(R.id.tvHotlinePhoneNum)).getText().toString());
        call.findViewById(R.id.ibtnHotlineCall).performClick();
        // The call button starts ACTION_CALL with a tel: URI built from the number the dialog
        // shows, and the intent is read from the Robolectric shadow.
        Intent dial = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:1500123", dial.getDataString());
    }

    // ------------------------------------------------------------------ the screens' checks

    @Test
    public void formAndDialogsRefuseWhatTheyCheck() throws Exception {
        MyProfileMainMenuRevampActivity p = openProfile();
        // Saving the empty profile flags both the name and the mobile number as missing.
        p.findViewById(R.id.btnMyProfileRevampSave).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.tvMyProfileRevampNameError).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.tvMyProfileRevampMobileError).getVisibility());

        p.findViewById(R.id.ibtnMyProfileRevampChangeEmail).performClick();
        Dialog email = dialog(p, "dialogData");
        // An address without "@" is refused inside the data dialog, with email_must_be_valid shown
        // under the field.
        type(email, R.id.etProfileDlgNewData, "sari-at-raksa");
        email.findViewById(R.id.btnProfileDlgSubmit).performClick();
        assertEquals(p.getString(R.string.email_must_be_valid),
                ((TextView) email.findViewById(R.id.tvProfileDlgErrorNew)).getText().toString());
        // Cancel closes the data dialog so that the password dialog can open next.
        email.findViewById(R.id.btnProfileDlgCancel).performClick();

        p.findViewById(R.id.llMyProfileMainMenuChangePass).performClick();
        Dialog pass = dialog(p, "change_pass_dlg");
        type(pass, R.id.etChangePassOldPass, "NotMine1");
        type(pass, R.id.etChangePassnewPass, "Changed99");
        type(pass, R.id.etChangePassConfPass, "Changed99");
        // A wrong old password is refused with password_wrong in the dialog's message view.
        pass.findViewById(R.id.btnChangePassDlgPositive).performClick();
        assertEquals(p.getString(R.string.password_wrong),
                ((TextView) pass.findViewById(R.id.tvChangePassDlgMessage)).getText().toString());
        // The original password still logs in, so the refused change did not reach the server.
        assertNotNull(serverProfile(EMAIL, PASSWORD));
    }

    @Test
    public void profileOpenedOfflineOffersARetryAndNoBlockingDialog() throws Exception {
        register();
        logIn(EMAIL, PASSWORD);
        // Goes offline only after logging in, so the session exists but the profile fetch fails.
        offline();
        MyProfileMainMenuRevampActivity p = Robolectric.buildActivity(MyProfileMainMenuRevampActivity.class,
                new Intent(app(), MyProfileMainMenuRevampActivity.class).putExtra("MY_POLICY_ACTIVITY", 2)).setup().get();
        // The failed load shows a retry button on the person-info area.
        assertEquals(View.VISIBLE, p.findViewById(R.id.ibtnMyProfileMainMenuRevampErrorProfileInfo).getVisibility());
        // No dialog is left showing over the screen, so the retry button stays reachable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void birthdayPickerShownWhileTheScreenTurnsStillSetsTheBirthday() throws Exception {
        register();
        logIn(EMAIL, PASSWORD);
        // The controller is kept so the activity can be recreated later; get() then returns the
        // new instance.
        ActivityController<MyProfileMainMenuRevampActivity> screen = Robolectric.buildActivity(MyProfileMainMenuRevampActivity.class,
                new Intent(app(), MyProfileMainMenuRevampActivity.class).putExtra("MY_POLICY_ACTIVITY", 2)).setup();
        shown(screen.get()).findViewById(R.id.ibtnMyProfileRevampChangeBirthday).performClick();
        // Waits for the picker fragment before recreating, so that the rotation happens while it
        // is attached.
        dialog(screen.get(), "dialog");
        // The screen turns while the picker shows.
        screen.recreate();
        MyProfileMainMenuRevampActivity p = shown(screen.get());
        // The fragment manager restores the picker under the same tag in the new activity; its OK
        // must write to that new activity's field.
        Dialog date = dialog(p, "dialog");
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(1990, 2, 4);
        date.findViewById(R.id.btnDialogueOk).performClick();
        // The date is applied asynchronously, so the looper runs before the field is read.
        idle();
        assertEquals("04-03-1990", text(p, R.id.etMyProfileRevampBirthday));
        // OK removes the restored picker fragment as well, leaving no dialog behind.
        assertNull(p.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
