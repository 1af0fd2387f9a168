/*
 * Drives the log-in screen through each social sign-in button and checks where the app lands and
 * what it stores. Facebook, Google and Twitter sign in with an identity taken from two system
 * properties; loginScreen sets them before building the activity and clearIdentity removes them
 * after each test. Apple goes through AppAuth instead, so installBrowser must run before the
 * click, and signInWithApple then acts as the browser: it fetches the authorize page from the
 * server and hands the redirect back. A successful log-in is judged by assertLoggedInAtHome, and
 * the linking test also asks the server directly through displayMyProfile.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.selroren.raksaclaim2.activity.LoginSignupActivity;
import com.selroren.raksaclaim2.activity.MyProfileMainMenuRevampActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.storage.UserStorage;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Log-in with Facebook, Google, Twitter and Apple (job J5) and linking a social account on the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends AppTestSupport {

    /**
     * The account each successful log-in here is expected to end up as; assertLoggedInAtHome
     * compares the stored username against it.
     */
    private static final String DEMO = "demo@raksa.example";

    /**
     * Runs after every test so that the identity one test set is not left in place for the next.
     */
    @After
    public void clearIdentity() {
        System.clearProperty("raksa.social.email");
        System.clearProperty("raksa.social.name");
    }

    /** The log-in screen, with the identity the Facebook, Google and Twitter stand-ins sign in. */
    private static LoginSignupActivity loginScreen(String email, String name) {
        // Set before the activity is built, so the identity is already in place during setup and
        // for any later click.
        System.setProperty("raksa.social.email", email);
        System.setProperty("raksa.social.name", name);
        return Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
    }

    /**
     * Checks the whole outcome of a successful log-in: the next started screen is home, the stored
     * state is "home", the stored username and name match the demo identity, and exactly five
     * policy rows were saved.
     */
    private static void assertLoggedInAtHome(LoginSignupActivity login) {
        assertEquals(NewHomeActivity.class.getName(), startedBy(login).getComponent().getClassName());
        UserStorage user = UserStorage.getUserStorage(app());
        assertEquals("home", user.getActivityState());
        assertEquals(DEMO, user.getUsername());
        assertEquals("Budi Santoso", user.getName());
        assertEquals(5, dao().getPolicyStorageDao().count());
    }

    @Test
    public void facebookLogInOpensHome() {
        LoginSignupActivity login = loginScreen(DEMO, "Budi Santoso");
        login.findViewById(R.id.btnLoginFacebookLogin).performClick();
        // Facebook and Google finish in an activity the app starts for a result, so the test
        // answers that started intent with RESULT_OK and an empty intent, as a completed sign-in
        // would.
        shadowOf(login).receiveResult(startedBy(login), Activity.RESULT_OK, new Intent());
        assertLoggedInAtHome(login);
    }

    @Test
    public void googleLogInOpensHome() {
        LoginSignupActivity login = loginScreen(DEMO, "Budi Santoso");
        login.findViewById(R.id.btnLoginGoogleLogin).performClick();
        shadowOf(login).receiveResult(startedBy(login), Activity.RESULT_OK, new Intent());
        assertLoggedInAtHome(login);
    }

    @Test
    public void twitterLogInOfAnUnknownEmailIsRefusedAndOpensSignUpWithIt() {
        // An address other than the demo account, so the app refuses the log-in and offers sign-up
        // instead of going home.
        LoginSignupActivity login = loginScreen("new.tw@example.com", "New User");
        login.findViewById(R.id.btnLoginTwitterLogin).performClick();
        // Unlike Facebook and Google, Twitter needs no result handed back; the click alone leads
        // to the refusal dialog.
        assertTrue(dialogText(login).contains("Silakan daftar"));
        ((GeneralDialog) login.getSupportFragmentManager().findFragmentByTag("genDialog")).getDialog()
                .findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        // The sign-up form appears only after the dialog's positive button is pressed, so the test
        // polls until its e-mail field exists and then checks that the refused address was carried
        // over.
        assertTrue(waitFor(() -> login.findViewById(R.id.etSignupEmail) != null));
        assertEquals("new.tw@example.com", ((EditText) login.findViewById(R.id.etSignupEmail)).getText().toString());
    }

    @Test
    public void appleLogInOpensHome() throws Exception {
        // Without a browser to resolve AppAuth's view intent, the authorize page could not be
        // opened.
        installBrowser();
        // Built directly rather than through loginScreen, because here the identity comes from the
        // e-mail the test sends to the authorize page.
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        login.findViewById(R.id.btnLoginWithIos).performClick();
        signInWithApple(login, DEMO);
        assertLoggedInAtHome(login);
    }

    @Test
    public void linkedTwitterAccountIsRecordedAndShownOnTheProfile() throws Exception {
        LoginSignupActivity login = loginScreen(DEMO, "Budi Santoso");
        // Same Twitter flow as the refused case, but with the demo address, so it logs in and no
        // result needs handing back.
        login.findViewById(R.id.btnLoginTwitterLogin).performClick();
        assertLoggedInAtHome(login);
        // Switching the property after log-in gives the profile's Twitter link an address
        // different from the logged-in one. The checks below then show the linked account, not the
        // log-in, being displayed and stored.
        System.setProperty("raksa.social.email", "budi.tw@example.com");
        Intent fromAccountTab = new Intent(app(), MyProfileMainMenuRevampActivity.class).putExtra("MY_POLICY_ACTIVITY", 2);
        MyProfileMainMenuRevampActivity profile = Robolectric.buildActivity(MyProfileMainMenuRevampActivity.class, fromAccountTab).setup().get();
        profile.findViewById(R.id.btnProfileTwitterLogin).performClick();
        assertTrue(dialogText(profile).contains(profile.getString(R.string.success_link_socmed_acc)));
        assertTrue(((TextView) profile.findViewById(R.id.tvTwHasConnected)).getText().toString().endsWith("budi.tw@example.com"));
        // Checked on the server's side too, so the link is known to be saved remotely and not only
        // displayed.
        assertTrue(displayMyProfile().contains("\"ACCOUNT_TW\":\"budi.tw@example.com\""));
    }

    /** The server's answer to display_my_profile for the signed-in user. */
    private static String displayMyProfile() throws Exception {
        // setDoOutput makes the request a POST; writing the form body and then reading the
        // response sends it.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("raksa.server") + "/api").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The token goes into the body as stored, without URL encoding.
        http.getOutputStream().write(("api=display_my_profile&token=" + UserStorage.getUserStorage(app()).getToken()).getBytes());
        // getInputStream throws IOException on an error status, which fails the calling test.
        return new String(http.getInputStream().readAllBytes());
    }

    /** A browser on the phone, which AppAuth needs for Apple's sign-in page. */
    private static void installBrowser() {
        // Registers a browsable activity for http and https VIEW intents and installs its package,
        // so the package manager can report a browser.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        browser.filter = new IntentFilter(Intent.ACTION_VIEW);
        browser.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.filter.addDataScheme("http");
        browser.filter.addDataScheme("https");
        // The resolve info is keyed to a VIEW intent for a bare http URI with the BROWSABLE
        // category.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.fromParts("http", "", null)).addCategory(Intent.CATEGORY_BROWSABLE), browser);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.browser";
        info.versionName = "1.0";
        info.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    private static void signInWithApple(Activity activity, String email) throws Exception {
        // Keeps the redirect's code unchanged.
        signInWithApple(activity, email, null);
    }

    /**
     * Plays the browser: opens AppAuth's authorize page, signs in there with the e-mail and hands the redirect back,
     * with its code replaced by the given one, if any.
     */
    private static void signInWithApple(Activity activity, String email, String code) throws Exception {
        // The intent the log-in screen started on the click, addressed to AppAuth's management
        // activity.
        Intent manage = startedBy(activity);
        ActivityController<AuthorizationManagementActivity> appAuth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, manage).setup();
        // Setting that activity up makes AppAuth start the browser; the data of the intent it
        // starts is the authorize URL.
        Uri page = shadowOf(appAuth.get()).getNextStartedActivity().getData();
        // The e-mail is appended as an extra query parameter for the server's page to sign in.
        // Redirects are not followed, so the Location header pointing back to the app can be read.
        HttpURLConnection http = (HttpURLConnection) new URL(page + "&email=" + email).openConnection();
        http.setInstanceFollowRedirects(false);
        String location = http.getHeaderField("Location");
        // For example, a Location of ...?code=abc&state=xyz with code "expired" becomes
        // ...?code=expired&state=xyz. Only the first code parameter is replaced.
        Uri redirect = Uri.parse(code == null ? location : location.replaceFirst("code=[^&]*", "code=" + code));
        // Paused, given the redirect as a new intent and resumed, as when the browser returns to
        // the app; AppAuth then finishes with a result code and intent.
        appAuth.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(activity, redirect)).resume();
        // That result is forwarded to the log-in screen as the answer to the intent it started, so
        // the screen handles AppAuth's outcome as it would after a real sign-in.
        shadowOf(activity).receiveResult(manage, shadowOf(appAuth.get()).getResultCode(),
                shadowOf(appAuth.get()).getResultIntent());
    }

    @Test
    public void appleLogInWhoseCodeTheServerRefusesSaysItFailed() throws Exception {
        installBrowser();
        LoginSignupActivity login = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        login.findViewById(R.id.btnLoginWithIos).performClick();
        // A code the token endpoint does not know (expired or already used): it answers 400 invalid_grant.
        signInWithApple(login, DEMO, "expired");
        // The failure shows up asynchronously, so the test polls for the toast; the empty token
        // shows that no session was stored.
        assertTrue(waitFor(() -> login.getString(R.string.fail_login_soc_med).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", UserStorage.getUserStorage(app()).getToken());
    }
}
