/*
 * Exercises the launcher-driven account flows under Robolectric: terms, sign-up with the mailed
 * code, log-in, forgot password, language switching and field checks. launch stores an activity
 * state, runs the splash screen and follows the intent it starts, so every test begins on the
 * screen that state selects. Small helpers type into fields, click buttons and find dialog
 * fragments by tag, "dialog" for the flow dialogs and "genDialog" for server messages. Mailed
 * codes are read back from ReplacementServer, and holdNetwork delays answers so the last two tests
 * can close a dialog while its request is still running.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.activity.LoginSignupActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.SplashScreenActivity;
import com.selroren.raksaclaim2.activity.TermAndConditionActivity;
import com.selroren.raksaclaim2.dialogfragment.EnterVerCodeDialog;
import com.selroren.raksaclaim2.dialogfragment.ForgotPasswordDialog;
import com.selroren.raksaclaim2.dialogfragment.ForgotPasswordNewPassword;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.ResendCodeTimerStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;

import stubs.server.ReplacementServer;

/** Terms, sign-up, e-mail code, log-in, forgot password and language, driven from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginSignupTest extends AppTestSupport {

    /**
     * Asserts the intent targets the expected activity class before building it, so a wrong
     * navigation fails here with both class names.
     */
    private static <T extends Activity> T follow(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the same intent, so any extras the previous screen put on it
        // reach the new one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher with the stored state: splash stores the master data and opens the state's screen. */
    private static <T extends Activity> T launch(String state, Class<T> type) {
        // Start permissions are granted first so the splash screen is not blocked by a permission
        // request.
        grantStartPermissions();
        // The stored state decides which screen splash opens; for example "login" leads to
        // LoginSignupActivity.
        UserStorage.getUserStorage(app()).setActivityState(state);
        return follow(type, startedBy(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()));
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        // Fails when the view has no click listener, so a wrong id or missing handler shows up at
        // the click rather than later.
        assertTrue(root.findViewById(id).performClick());
        // A waitFor with a condition that holds at once follows each click, before the caller
        // inspects the result.
        waitFor(() -> true);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The content of the shown "dialog" fragment of the given class. */
    private static View dialog(FragmentActivity a, Class<? extends DialogFragment> type) {
        // Polls until the fragment tagged "dialog" is of the wanted class and its dialog is
        // showing; the class's simple name is the failure message.
        assertTrue(type.getSimpleName(), waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("dialog");
            return type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing();
        }));
        // Returns the dialog window's decor view so callers can find the dialog's fields by id
        // like on an activity.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
    }

    /** Taps the positive button of the "genDialog" message. */
    private static void confirm(FragmentActivity a) {
        // A missing message fails here instead of with a null fragment on the next line.
        assertNotNull(dialogText(a));
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("genDialog");
        click(f.getDialog().getWindow().getDecorView(), R.id.btnGeneralDialogPosBtn);
    }

    private static void enterCode(View codeDialog, String code) {
        // The code has exactly five digits, one per box; a shorter code makes substring throw.
        int[] boxes = {R.id.etVerCodeDlgFragVerCode1, R.id.etVerCodeDlgFragVerCode2, R.id.etVerCodeDlgFragVerCode3,
                R.id.etVerCodeDlgFragVerCode4, R.id.etVerCodeDlgFragVerCode5};
        for (int i = 0; i < 5; i++) {
            type(codeDialog, boxes[i], code.substring(i, i + 1));
        }
        click(codeDialog, R.id.btnVerCodeDlgFragSend);
    }

    private static void logIn(LoginSignupActivity login, String email, String password) {
        type(root(login), R.id.etLoginEmail, email);
        type(root(login), R.id.etLoginPass, password);
        click(root(login), R.id.btnLoginLogin);
    }

    /** Sign-up form filled and sent; the success message confirmed, which opens the code dialog. */
    private static View signUp(LoginSignupActivity login, String email, String password) {
        // The sign-up button on the log-in screen switches to the sign-up form, which must happen
        // before its fields exist to type into.
        click(root(login), R.id.btnLoginSignup);
        type(root(login), R.id.etSignupEmail, email);
        type(root(login), R.id.etSignupPass, password);
        type(root(login), R.id.etSignupRetypePass, password);
        click(root(login), R.id.btnSignupSignup);
        // The success message must be confirmed; that is what opens the verification code dialog
        // the method waits for.
        confirm(login);
        return dialog(login, EnterVerCodeDialog.class);
    }

    /** The mailed code with its first digit changed. */
    private static String wrong(String code) {
        // Adds one to the first digit modulo ten, so the result always differs from the mailed
        // code: "12345" becomes "22345" and "98765" becomes "08765".
        return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
    }

    private static UserStorage user() {
        return UserStorage.getUserStorage(app());
    }

    private static void assertOpensHome(LoginSignupActivity login) {
        // Home must be both started by the log-in screen and stored as the new activity state, so
        // a relaunch would land there.
        assertEquals(NewHomeActivity.class.getName(), startedBy(login).getComponent().getClassName());
        assertEquals("home", user().getActivityState());
    }

    private static boolean noMessage(FragmentActivity a) {
        // Work queued by the last action gets a turn first, so a message posted by it would be
        // caught.
        waitFor(() -> true);
        return a.getSupportFragmentManager().findFragmentByTag("genDialog") == null;
    }

    /**
     * Starts in Indonesian, then English; Agree stays disabled until the page reports a finished
     * load.
     */
    @Test
    public void termsShowTheSetupPageAndAcceptingOpensLogIn() {
        TermAndConditionActivity terms = launch("term_and_condition", TermAndConditionActivity.class);
        WebView page = terms.findViewById(R.id.wvTermAndCond);
        // The terms page comes from the local test server's port, so the URL is built from
        // server.port().
        assertEquals("http://127.0.0.1:" + server.port() + "/static/toc_id.html", shadowOf(page).getLastLoadedUrl());
        click(root(terms), R.id.btnTermEnglish);
        assertEquals("http://127.0.0.1:" + server.port() + "/static/toc_en.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(terms.findViewById(R.id.btnTermAgree).isEnabled());
        // Robolectric does not load pages, so the successful-load callbacks are fired by hand to
        // enable Agree.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        click(root(terms), R.id.btnTermAgree);
        LoginSignupActivity login = follow(LoginSignupActivity.class, startedBy(terms));
        // Accepting stores "login" as the state and finishes the terms screen, so back does not
        // return to it.
        assertEquals("login", user().getActivityState());
        assertTrue(terms.isFinishing());
        // The English label shows the language chosen on the terms screen carries over to log-in.
        assertEquals("Log in", text(root(login), R.id.btnLoginLogin));
    }

    @Test
    public void signUpRegistersTheAccountAndAsksForTheMailedCode() {
        LoginSignupActivity login = launch("login", LoginSignupActivity.class);
        View code = signUp(login, "sari@raksa.example", "Rahasia1");
        assertEquals("sari@raksa.example", text(code, R.id.tvVerCodeDlgFragUserData));
        assertNotNull(ReplacementServer.sentCode("sari@raksa.example"));
        // A user id is stored at sign-up, before the code is verified.
        assertFalse(user().getUserId().isEmpty());
    }

    @Test
    public void theMailedCodeVerifiesTheAccountAndOpensHome() {
        LoginSignupActivity login = launch("login", LoginSignupActivity.class);
        View code = signUp(login, "sari@raksa.example", "Rahasia1");
        enterCode(code, ReplacementServer.sentCode("sari@raksa.example"));
        assertOpensHome(login);
        assertEquals("sari@raksa.example", user().getUsername());
        // Verification stores the username and a non-empty token alongside the "home" state.
        assertFalse(user().getToken().isEmpty());
    }

    @Test
    public void logInStoresBadgesProfileAndEveryPageOfPolicies() {
        LoginSignupActivity login = launch("login", LoginSignupActivity.class);
        logIn(login, "fleet@raksa.example", "Fleet1234");
        assertOpensHome(login);
        assertEquals("Sari Wulandari", user().getName());
        assertEquals("081298765432", user().getMobileNum1());
        // The policy badge arrives after home opens, so it is polled, while the policy count is
        // read directly.
        assertTrue(waitFor(() -> "1".equals(user().getPolicyBadge())));
        // Eight stored policies show that every page of the account's policies was fetched, not
        // just the first.
        assertEquals(8, dao().getPolicyStorageDao().count());
    }

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() {
        LoginSignupActivity login = launch("login", LoginSignupActivity.class);
        View newPass = newPasswordTyped(login, "Baru5678");
        // The first positive click sends the new password; the same button is clicked again below
        // to close the dialog after the success text.
        click(newPass, R.id.btnNewPassDlgPositive);
        assertTrue(waitFor(() -> text(newPass, R.id.tvNewPassDlgMessage).equals(login.getString(R.string.password_succesfully_renewed))));
        click(newPass, R.id.btnNewPassDlgPositive);

        logIn(login, "demo@raksa.example", "Demo1234");
        // The old password is now refused, with the server's Indonesian text since no language was
        // chosen.
        assertTrue(dialogText(login).contains("Email atau kata sandi salah"));
        confirm(login);
        logIn(login, "demo@raksa.example", "Baru5678");
        assertOpensHome(login);
    }

    /**
     * The language button changes both the local labels and the language the server answers in.
     */
    @Test
    public void languageButtonsChangeTheTextsAndTheServersAnswers() {
        LoginSignupActivity login = launch("login", LoginSignupActivity.class);
        assertEquals("Masuk", text(root(login), R.id.btnLoginLogin));
        click(root(login), R.id.btnLoginEnglish);
        // The choice is stored, so screens and requests made after this read "en".
        assertEquals("en", Util.getLanguage(app()));
        assertEquals("Password", text(root(login), R.id.tvLoginPasswordText));
        logIn(login, "demo@raksa.example", "wrong");
        assertTrue(dialogText(login).contains("Wrong e-mail or password"));
        confirm(login);
        click(root(login), R.id.btnLoginSignup);
        assertEquals("Sign up", text(root(login), R.id.btnSignupSignup));
        click(root(login), R.id.btnSignupBack);
        // Back on the log-in form, Indonesian is chosen again and the server's refusal returns to
        // Indonesian.
        click(root(login), R.id.btnLoginIndonesia);
        assertEquals("Kata sandi", text(root(login), R.id.tvLoginPasswordText));
        logIn(login, "nobody@raksa.example", "whatever");
        assertTrue(dialogText(login).contains("Email atau kata sandi salah"));
    }

    /**
     * Local checks fill the error labels without a server message; only the already registered
     * e-mail reaches the server.
     */
    @Test
    public void formsCheckTheirFieldsBeforeAskingTheServer() {
        LoginSignupActivity login = launch("login", LoginSignupActivity.class);
        logIn(login, "", "");
        assertEquals(login.getString(R.string.please_insert_email_text), text(root(login), R.id.tvLoginErrorEmail));
        assertEquals(login.getString(R.string.insert_your_password_text), text(root(login), R.id.tvLoginErrorPassword));
        // An address without a dot in its domain fails the local e-mail check.
        logIn(login, "demo@raksa", "Demo1234");
        assertEquals(login.getString(R.string.email_must_be_valid), text(root(login), R.id.tvLoginErrorEmail));
        // No "genDialog" means the invalid form never produced a server answer.
        assertTrue(noMessage(login));

        click(root(login), R.id.btnLoginSignup);
        type(root(login), R.id.etSignupEmail, "baru@raksa.example");
        // Three characters fall below the five-character minimum the error text names.
        type(root(login), R.id.etSignupPass, "abc");
        click(root(login), R.id.btnSignupSignup);
        assertEquals(login.getString(R.string.password_minimum_5), text(root(login), R.id.tvSignupErrorPass));
        type(root(login), R.id.etSignupPass, "Rahasia1");
        type(root(login), R.id.etSignupRetypePass, "Rahasia2");
        click(root(login), R.id.btnSignupSignup);
        assertEquals(login.getString(R.string.not_equal_password_text), text(root(login), R.id.tvSignupErrorRetypePass));
        assertTrue(noMessage(login));
        // With valid, matching fields the request is sent and the server refuses an e-mail that
        // already has an account.
        type(root(login), R.id.etSignupEmail, "demo@raksa.example");
        type(root(login), R.id.etSignupRetypePass, "Rahasia1");
        click(root(login), R.id.btnSignupSignup);
        assertTrue(dialogText(login).contains("Email sudah terdaftar"));
    }

    /**
     * A wrong code is refused; a resend then blocks further resends for five minutes, and the
     * block survives closing the dialog and logging in again.
     */
    @Test
    public void wrongCodeIsRefusedAndResendWaitsFiveMinutesAcrossLogIns() {
        LoginSignupActivity login = launch("login", LoginSignupActivity.class);
        View code = signUp(login, "sari@raksa.example", "Rahasia1");
        enterCode(code, wrong(ReplacementServer.sentCode("sari@raksa.example")));
        assertTrue(dialogText(login).contains("Kode verifikasi salah"));
        confirm(login);
        assertTrue(code.findViewById(R.id.tvVerCodeDlgResendCode).isEnabled());
        click(code, R.id.tvVerCodeDlgResendCode);
        // The resend link disables itself at once and stays disabled while the wait lasts.
        assertFalse(code.findViewById(R.id.tvVerCodeDlgResendCode).isEnabled());
        assertTrue(waitFor(() -> code.findViewById(R.id.tvverCodeDlgBigMessage).getVisibility() == View.GONE));
        click(code, R.id.btnVerCodeDlgFragCancel);
        click(root(login), R.id.btnSignupBack);

        // Not yet verified: log-in asks for the code again, and the resend still waits.
        logIn(login, "sari@raksa.example", "Rahasia1");
        View again = dialog(login, EnterVerCodeDialog.class);
        assertFalse(again.findViewById(R.id.tvVerCodeDlgResendCode).isEnabled());
        click(again, R.id.btnVerCodeDlgFragCancel);
        // Backdating the stored timer by five minutes and one second, 301000 ms, makes the wait
        // already over without sleeping.
        ResendCodeTimerStorage.getResendCodeTimerStorage(app()).setRegistrationTimer(System.currentTimeMillis() - 5 * 60 * 1000 - 1000);
        logIn(login, "sari@raksa.example", "Rahasia1");
        View third = dialog(login, EnterVerCodeDialog.class);
        // With the wait over, the next log-in's code dialog offers resend again, and the newest
        // mailed code verifies the account.
        assertTrue(third.findViewById(R.id.tvVerCodeDlgResendCode).isEnabled());
        enterCode(third, ReplacementServer.sentCode("sari@raksa.example"));
        assertOpensHome(login);
    }

    @Test
    public void forgotPasswordRefusesUnknownEmailAndWrongCode() {
        LoginSignupActivity login = launch("login", LoginSignupActivity.class);
        click(root(login), R.id.tvLoginForgotPassword);
        View forgot = dialog(login, ForgotPasswordDialog.class);
        // Local validation rejects this address before any request, so the message is the local
        // string.
        type(forgot, R.id.etForgotPassDlgEmail, "demo@raksa");
        click(forgot, R.id.btnForgotPassDlgPositive);
        assertEquals(login.getString(R.string.email_must_be_valid), text(forgot, R.id.tvForgotPassDlgMessage));
        type(forgot, R.id.etForgotPassDlgEmail, "nobody@raksa.example");
        click(forgot, R.id.btnForgotPassDlgPositive);
        // The unknown address is refused by the server, whose text arrives later, hence the
        // polling.
        assertTrue(waitFor(() -> text(forgot, R.id.tvForgotPassDlgMessage).equals("Email tidak terdaftar")));
        type(forgot, R.id.etForgotPassDlgEmail, "demo@raksa.example");
        click(forgot, R.id.btnForgotPassDlgPositive);
        View code = dialog(login, EnterVerCodeDialog.class);
        enterCode(code, wrong(ReplacementServer.sentCode("demo@raksa.example")));
        // The forgot-password flow's wrong-code message differs from the sign-up flow's.
        assertTrue(dialogText(login).contains("Kode salah"));
    }

    @Test
    public void termsOpenedLaterAreViewOnlyAndDecliningCloses() {
        // Built directly, without launch, to stand for the first run.
        TermAndConditionActivity firstRun = Robolectric.buildActivity(TermAndConditionActivity.class).setup().get();
        click(root(firstRun), R.id.btnTermDisagree);
        // Disagreeing on the first run finishes the screen and leaves the state at
        // "term_and_condition", so the terms come back next launch.
        assertTrue(firstRun.isFinishing());
        assertEquals("term_and_condition", user().getActivityState());

        // With the "home" state the same screen is opened later only for reading.
        user().setActivityState("home");
        TermAndConditionActivity viewOnly = Robolectric.buildActivity(TermAndConditionActivity.class).setup().get();
        assertEquals(View.GONE, viewOnly.findViewById(R.id.btnTermAgree).getVisibility());
        // In view-only mode the disagree button reads "OK" and just closes the screen.
        assertEquals("OK", text(root(viewOnly), R.id.btnTermDisagree));
        click(root(viewOnly), R.id.btnTermDisagree);
        assertTrue(viewOnly.isFinishing());
    }

    @Test
    public void forgotPasswordDialogClosedByBackWhileItsRequestRunsStaysClosed() {
        LoginSignupActivity login = launch("login", LoginSignupActivity.class);
        click(root(login), R.id.tvLoginForgotPassword);
        View forgot = dialog(login, ForgotPasswordDialog.class);
        type(forgot, R.id.etForgotPassDlgEmail, "nobody@raksa.example");
        // A slow network: the request waits until the dialog has gone, then the unknown e-mail is refused.
        CompletableFuture<Void> network = holdNetwork();
        assertTrue(forgot.findViewById(R.id.btnForgotPassDlgPositive).performClick());
        ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().cancel();
        idle();
        network.complete(null);
        // Waiting for Ion's pending requests on this activity to reach zero ensures the late
        // answer was handled before checking no dialog came back.
        assertTrue(waitFor(() -> Ion.getDefault(login).getPendingRequestCount(login) == 0));
        assertNull(login.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void newPasswordDialogCancelledWhileItsRequestRunsStaysClosed() {
        LoginSignupActivity login = launch("login", LoginSignupActivity.class);
        View newPass = newPasswordTyped(login, "Baru5678");
        // A slow network: the update waits until the cancel button has closed the dialog.
        CompletableFuture<Void> network = holdNetwork();
        assertTrue(newPass.findViewById(R.id.btnNewPassDlgPositive).performClick());
        // The cancel button closes the dialog before the held update is released.
        click(newPass, R.id.btnNewPassDlgNegative);
        network.complete(null);
        assertTrue(waitFor(() -> Ion.getDefault(login).getPendingRequestCount(login) == 0));
        // The late answer must not reopen a dialog tagged "dialog".
        assertNull(login.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** Forgot password for the demo account, its e-mailed code entered, and the new one typed twice. */
    private View newPasswordTyped(LoginSignupActivity login, String password) {
        // Runs the forgot-password flow up to the new-password dialog, using the demo account's
        // freshly mailed code.
        click(root(login), R.id.tvLoginForgotPassword);
        View forgot = dialog(login, ForgotPasswordDialog.class);
        type(forgot, R.id.etForgotPassDlgEmail, "demo@raksa.example");
        click(forgot, R.id.btnForgotPassDlgPositive);
        enterCode(dialog(login, EnterVerCodeDialog.class), ReplacementServer.sentCode("demo@raksa.example"));
        View newPass = dialog(login, ForgotPasswordNewPassword.class);
        type(newPass, R.id.etNewPassDlgPass, password);
        type(newPass, R.id.etNewPassDlgRetypePass, password);
        // The new password is typed but not sent; callers decide when and whether to click the
        // positive button.
        return newPass;
    }
}
