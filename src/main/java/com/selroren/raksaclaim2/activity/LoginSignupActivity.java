/*
 * Drives the sign-in screen: it swaps a login fragment and a sign-up fragment, shows the
 * verification-code and password-reset dialogs, stores the server's replies in UserStorage, and
 * then opens NewHomeActivity. Password and social-media logins that the server accepts reach
 * processLoginCallback. The AppAuth flow started by appAuthLoginApple feeds the email it decodes
 * into the social-media path. processLoginCallback then either loads the saved profile, badges and
 * every page of policies, or submits an empty profile, and both routes end in goToHome. The fields
 * email, isForgotPassword, verCodeType and the social-media fields carry one flow's state from one
 * callback to the next. A single progressDialog field is shown around each network call, and
 * GeneralDialog buttons are routed by their tag.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.EnterVerCodeDialog;
import com.selroren.raksaclaim2.dialogfragment.ForgotPasswordDialog;
import com.selroren.raksaclaim2.dialogfragment.ForgotPasswordNewPassword;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.fragment.LogInFragment;
import com.selroren.raksaclaim2.fragment.SignUpFragment;
import com.selroren.raksaclaim2.iontransport.AppleReqToken;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.LoginSignupTransport;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.JWTUtils;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.util.Map;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * Fragments and dialogs talk to this activity only through the callback interfaces below. The
 * activity runs every network call itself and decides which screen or dialog comes next.
 */
public class LoginSignupActivity extends ApplicationMasterActivity
    implements LogInFragment.FragmentCallback,
        SignUpFragment.FragmentCallback,
        EnterVerCodeDialog.DialogCallback,
        GeneralDialog.GeneralDialogCallback,
        ForgotPasswordDialog.DialogCallback
{
    /**
     * The two fragments are created once and reused, so identity checks against currentFragment
     * work. The three dialog fields are overwritten with fresh instances each time fragmentHandler
     * shows them.
     */
    private SignUpFragment signupFragment = new SignUpFragment();
    private LogInFragment  logInFragment  = new LogInFragment();
    private EnterVerCodeDialog verCodeDialog = new EnterVerCodeDialog();
    private ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog();
    private ForgotPasswordNewPassword forgotPasswordNewPassword = new ForgotPasswordNewPassword();

    /**
     * Holds either logInFragment or signupFragment. It is read by onBackPressed and by
     * positiveBtnClicked, which acts on "success_register" only while sign-up is showing.
     */
    private Fragment currentFragment;
    private TextView tvVersion;

    /**
     * Either "registration" or "forgot_password". It is handed to EnterVerCodeDialog when the code
     * popup opens.
     */
    private String verCodeType;
    /**
     * Address of the flow in progress, set by login, signUpNewUser and requestForgetPassVerCode.
     * sendVerCode and resendVerCode use this field instead of their own email parameter.
     */
    private String email;
    /**
     * Kept so a retry of "fail_login_socmed" can replay loginWithSocMed with the same arguments.
     * socmedEmail also pre-fills the sign-up fragment.
     */
    private String socmedEmail;
    private String socmedName;
    private String loginType;

    /**
     * Shared by every flow; each request's callback dismisses whichever dialog is held here at
     * that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Handle of an in-flight resend request, so negativeBtnClicked can cancel it. Callbacks reset
     * it to null once the reply arrives.
     */
    private Future<JsonObject> getVerCodeRequest;

    /**
     * Routes sendVerCode and resendVerCode to the password-reset endpoints when true.
     * forgotPassword sets it and login and "success_register" clear it.
     */
    private boolean isForgotPassword;

    /**
     * Request code whose results are forwarded to logInFragment in onActivityResult.
     */
    private static final int INTENT_GOOGLE_API_CODE = 234;

    private Tracker mTracker;
    private static final String TAG_LOGIN_PROFILE2 = "LOGIPROFILE2";
    /**
     * Owned by this activity: it is disposed before a replacement is created in appAuthLoginApple
     * and again in onDestroy. The result callback also needs it non-null to accept a response.
     */
    private AuthorizationService authService = null;
    /**
     * Launcher for the AppAuth browser intent; it stays null until onStart registers it, and
     * appAuthLoginApple launches nothing before then.
     */
    private ActivityResultLauncher<Intent> actRes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getVerCodeRequest starts empty so negativeBtnClicked has nothing to cancel until a
        // resend is issued.
        mTracker = ((BaseApplication)getApplication()).getDefaultTracker();
        getVerCodeRequest = null;
        initUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logScreen("Login/Signup Screen", getClass().getName());
    }

    @Override
    protected void onDestroy() {
        // Releases the AppAuth service bound by the last appAuthLoginApple call, if any.
        if (authService != null) authService.dispose();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps onStart, which runs on every return to the foreground, from
        // registering a second launcher.
        if (actRes == null) actRes = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // 0 is RESULT_CANCELED, so a cancelled or closed authorization page goes
                        // straight to the failure toast.
                        if(result.getResultCode() != 0){
                            final AuthorizationResponse resp = AuthorizationResponse.fromIntent(result.getData());
                            AuthorizationException.fromIntent(result.getData());

                            if (authService != null && resp != null) {
                                // The authorization response's extra parameters must contain
                                // "client_secret", which is sent with the authorization code to
                                // exchange it for tokens.
                                Map<String, String> addParam = resp.additionalParameters;
                                AppleReqToken iosToken = new AppleReqToken();
                                iosToken.requestForAccessToken(resp.authorizationCode, addParam.get("client_secret"), new IonMaster.IonCallback() {
                                    @Override
                                    public void onReadyCallback(String errorMessage, Object callbackData) {
                                        // Any error, or an empty token reply, ends the flow with
                                        // the failure toast and closes the progress dialog.
                                        if (errorMessage != null || callbackData == null) {
                                            dialogDismiss();
                                            return;
                                        }
                                        Log.d("auth jwt ", "Object " + callbackData.toString());
                                        // The token reply is re-parsed from its string form into a
                                        // JsonObject, which must hold an "id_token" JWT.
                                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(callbackData.toString());
                                        if (jsonObject != null && jsonObject.get("id_token") != null) {
                                            Log.d("auth jwt ", "email " + jsonObject.get("id_token").getAsString());
                                            // JWTUtils.decoded yields the token's claims as JSON.
                                            // Only the "email" claim is used, and it enters the
                                            // social-media login with an empty name and type
                                            // "IOS".
                                            JsonObject jsonJwt = JWTUtils.decoded(jsonObject.get("id_token").getAsString());
                                            if (jsonJwt != null) {
                                                if(jsonJwt.get("email") != null) {
                                                    Log.d("auth jwt ", "jsonJwt email " + jsonJwt.get("email").getAsString());
                                                    // Type "IOS" tells loginWithSocMed to keep the
                                                    // progress dialog opened by appAuthLoginApple
                                                    // instead of creating a new one.
                                                    loginWithSocMed(jsonJwt.get("email").getAsString(), "", "IOS");
                                                }else {
                                                    dialogDismiss();
                                                }
                                            } else {
                                                dialogDismiss();
                                            }
                                        } else {
                                            dialogDismiss();
                                        }
                                    }
                                });

                            } else {
                                dialogDismiss();
                            }
                        }else {
                            dialogDismiss();
                        }

                    }
                });
    }

    /**
     * Common failure exit of the AppAuth flow. It assumes progressDialog was created by
     * appAuthLoginApple, then posts the failure toast onto the main looper's queue.
     */
    private void dialogDismiss(){
        progressDialog.dismiss();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginSignupActivity.this, R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Sign-up was pushed with addToBackStack, so the back press pops it and login shows again.
        // Resetting currentFragment first keeps positiveBtnClicked's check in line with the
        // screen.
        if(currentFragment == signupFragment){
            currentFragment = logInFragment;
        }
        super.onBackPressed();
    }

    private void initUi(){

        setContentView(R.layout.activity_login_signup);
        tvVersion = (TextView) findViewById(R.id.tvLogSignupVersion);
        // The label is the localized "version" string joined to a fixed number, not one read from
        // the package.
        String oldVersion = getString(R.string.version) + ": 1.5.100";
        tvVersion.setText(oldVersion);
        // Login is committed without a back-stack entry, so pressing back from it leaves the
        // activity.
        fragmentHandler("login");
    }

    /**
     * Maps a tag to a screen change. "login" and "signup" replace the fragment holder, and only
     * "signup" can be popped back. The three popup tags show a new non-cancelable dialog under the
     * shared tag "dialog". Any other tag builds a transaction and never commits it.
     */
    private void fragmentHandler(String fragmentTag){

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        switch(fragmentTag){
            case "login":
                currentFragment = logInFragment;
                ft.replace(R.id.flLogSignupFragmentHolder, logInFragment);
                ft.commit();
                break;
            case "signup":
                currentFragment = signupFragment;
                // The sign-up fragment's arguments carry socmedEmail. That value is null unless a
                // social-media login has run, for example after a "go_to_signup" reply.
                ft.replace(R.id.flLogSignupFragmentHolder, signupFragment).addToBackStack(null);
                ft.commit();
                Bundle emailArgs = new Bundle();
                emailArgs.putString("email", socmedEmail);
                currentFragment.setArguments(emailArgs);
                break;
            case "ForgotPassPopup":
                forgotPasswordDialog = ForgotPasswordDialog.newInstance();
                forgotPasswordDialog.setCancelable(false);
                forgotPasswordDialog.show(ft, "dialog");
                break;
            case "VerCodePopup":
                // Uses the email and verCodeType fields as they stand, so callers set both before
                // asking for "VerCodePopup".
                verCodeDialog = EnterVerCodeDialog.newInstance(email, getString(R.string.enter_ver_code_from_email_text), verCodeType);
                verCodeDialog.setCancelable(false);
                verCodeDialog.show(ft, "dialog");
                break;
            case "ForgotPassNewPassPopup":
                // The new-password dialog gets the same email the code was verified for.
                forgotPasswordNewPassword = ForgotPasswordNewPassword.newInstance(email);
                forgotPasswordNewPassword.setCancelable(false);
                forgotPasswordNewPassword.show(ft, "dialog");
                break;

        }
    }

    /**
     * Submits a profile built from the UserStorage values plus the given email and mobile numbers.
     * It reuses the current progress dialog, relabelling it and showing it if hidden, or makes a
     * new one. Success opens home. Failure shows a retry dialog tagged "profile_fail_initialize",
     * which positiveBtnClicked answers by calling this again with type 0.
     */
    private void sendEmtpyProfileToServer(final int profileType, final boolean isNew, final String email, final String mobileNum1, final String mobileNum2) {

        if(progressDialog!= null) {
            progressDialog.setMessage(getString(R.string.setting_up_your_profile_text));
            if (!progressDialog.isShowing())
                progressDialog.show();
        }else{
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.setting_up_your_profile_text));
            progressDialog.show();
        }
        MyProfileTransport.submitProfile(this,
                UserStorage.getUserStorage(this).getName(),
                UserStorage.getUserStorage(this).getAddress(),
                email,
                UserStorage.getUserStorage(this).getHomeNum(),
                UserStorage.getUserStorage(this).getWorkNum(),
                mobileNum1,
                mobileNum2,
                profileType,
                UserStorage.getUserStorage(this).getGender(),
                UserStorage.getUserStorage(this).getDateOfBirth(),
                new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String errorMessage, Object callbackData) {
                        progressDialog.dismiss();
                        if(errorMessage == null){
                            goToHome();
                        }else{
                            showGeneralDialog(getString(R.string.warning_text),
                                    errorMessage,
                                    getString(R.string.retry),
                                    getString(R.string.cancel_text),
                                    "profile_fail_initialize", false);
                        }
                    }
                });
    }


    /**
     * Path taken when the server says the profile is already saved. Badges are requested in
     * parallel and not awaited. On success the profile is parsed into UserStorage and policy
     * paging starts at page 1, which ends in goToHome. On error a "fail_login" dialog appears and
     * the user stays on this screen.
     */
    private void getUserProfile(){
        initBadge();
        progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.please_wait_text));
        progressDialog.show();
        MyProfileTransport.getProfileData(this, new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String errorMessage, Object callbackData) {
                if(errorMessage == null){
                    progressDialog.dismiss();
                    Log.d("GET PROFILE", ""+callbackData.toString());
                    parseProfileData((JsonObject) callbackData);
                    getPolis(1);
                }else{
                    progressDialog.dismiss();
                    Log.d("GET PROFILE", ""+errorMessage);
                    showGeneralDialog(getString(R.string.warning_text),
                            errorMessage,
                            "Ok",
                            "",
                            "fail_login", true);
                }
            }
        });
    }

    /**
     * Issues the same badge request twice. The first reply stores the notification badge, and the
     * second stores the policy and claim badges. Each reply expects "data" to be an object with
     * string-valued badge fields.
     */
    private void initBadge() {

        MyProfileTransport.get_all_badge(LoginSignupActivity.this, new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String errorMessage, Object callbackData) {
                if (errorMessage == null) {
                    JsonObject jsonObject = (JsonObject) callbackData;
                    JsonObject dataArray = jsonObject.get("data").getAsJsonObject();

                    String notificationBadgeString = dataArray.get("notif_badge").getAsString();
                    UserStorage.getUserStorage(getBaseContext()).setNotificationBadge(notificationBadgeString);
                } else {
                    Toast.makeText(getBaseContext(), errorMessage.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        MyProfileTransport.get_all_badge(LoginSignupActivity.this, new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String errorMessage, Object callbackData) {
                if (errorMessage == null) {
                    JsonObject jsonObject = (JsonObject) callbackData;
                    JsonObject dataArray = jsonObject.get("data").getAsJsonObject();
                    String policyBadgeString = dataArray.get("my_policy_badge").getAsString();
                    UserStorage.getUserStorage(getBaseContext()).setPolicyBadge(policyBadgeString);

                    String historyBadgeString = dataArray.get("claim_badge").getAsString();
                    UserStorage.getUserStorage(getBaseContext()).setHistoryBadge(historyBadgeString);
                } else {
                    Toast.makeText(getBaseContext(), errorMessage.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Copies seven profile fields from "data" into UserStorage, and every field follows one rule.
     * A JSON primitive is stored trimmed; an absent value or any other JSON type is stored as "".
     * For example, "NAME": "  abc " is stored as "abc", while "NAME": null parses to JsonNull,
     * which is not a JsonPrimitive, and is stored as "".
     */
    private void parseProfileData(JsonObject callbackData) {

        JsonObject data = callbackData.get("data").getAsJsonObject();

        // Parse name
        if(data.get("NAME") != null){
            if(data.get("NAME") instanceof JsonPrimitive){
                UserStorage.getUserStorage(this).setName(data.get("NAME").getAsString().trim());
            }else{
                UserStorage.getUserStorage(this).setName("");
            }
        }else{
            UserStorage.getUserStorage(this).setName("");
        }

        // Parse address
        if(data.get("ADDRESS") != null){
            if(data.get("ADDRESS") instanceof JsonPrimitive){
                UserStorage.getUserStorage(this).setAddress(data.get("ADDRESS").getAsString().trim());
            }else{
                UserStorage.getUserStorage(this).setAddress("");
            }
        }else{
            UserStorage.getUserStorage(this).setAddress("");
        }

        // Parse email
        if(data.get("EMAIL") != null){
            if(data.get("EMAIL") instanceof JsonPrimitive){
                // The profile's email is saved as the username, overwriting the one
                // processLoginCallback stored.
                UserStorage.getUserStorage(this).setUsername(data.get("EMAIL").getAsString().trim());
            }else{
                UserStorage.getUserStorage(this).setUsername("");
            }
        }else{
            UserStorage.getUserStorage(this).setUsername("");
        }

        // Parse home number
        if(data.get("NO_TELP_PHONE") != null){
            if(data.get("NO_TELP_PHONE") instanceof JsonPrimitive){
                UserStorage.getUserStorage(this).setHomeNum(data.get("NO_TELP_PHONE").getAsString().trim());
            }else{
                UserStorage.getUserStorage(this).setHomeNum("");
            }
        }else{
            UserStorage.getUserStorage(this).setHomeNum("");
        }

        // Parse work number
        if(data.get("NO_TELP_OFFICE") != null){
            if(data.get("NO_TELP_OFFICE") instanceof JsonPrimitive){
                UserStorage.getUserStorage(this).setWorkNum(data.get("NO_TELP_OFFICE").getAsString().trim());
            }else{
                UserStorage.getUserStorage(this).setWorkNum("");
            }
        }else{
            UserStorage.getUserStorage(this).setWorkNum("");
        }

        // Parse mobile number 1
        if(data.get("NO_TELP_HP_1") != null){
            if(data.get("NO_TELP_HP_1") instanceof JsonPrimitive){
                UserStorage.getUserStorage(this).setMobileNum1(data.get("NO_TELP_HP_1").getAsString().trim());
            }else{
                UserStorage.getUserStorage(this).setMobileNum1("");
            }
        }else{
            UserStorage.getUserStorage(this).setMobileNum1("");
        }

        // Parse mobile number 2
        if(data.get("NO_TELP_HP_2") != null){
            if(data.get("NO_TELP_HP_2") instanceof JsonPrimitive){
                UserStorage.getUserStorage(this).setMobileNum2(data.get("NO_TELP_HP_2").getAsString().trim());
            }else{
                UserStorage.getUserStorage(this).setMobileNum2("");
            }
        }else{
            UserStorage.getUserStorage(this).setMobileNum2("");
        }
    }


    /**
     * Marks the stored activity state as "home" and finishes this activity, so back from the home
     * screen does not return here.
     */
    private void goToHome(){
        startActivity(new Intent(getApplicationContext(), NewHomeActivity.class));
        UserStorage.getUserStorage(this).setActivityState("home");
        finish();
        progressDialog.dismiss();
    }

    /**
     * Reassigned for each policy parsed; only the latest instance remains in the field.
     */
    private PolicyStorage policyStorage;
    private Future<JsonObject> policyReq;
    /**
     * Loads every page of policies, starting from the given page number and following the server's
     * "NEXT" value. For example, page 1 answers NEXT=3, so page 3 is requested; if page 3 answers
     * NEXT=0, or a page has an empty list, goToHome runs. With no network only a toast is shown
     * and nothing navigates.
     */
    private void getPolis(final int page) {

        if(Util.isNetworkAvailable(this)) {

            MyProfileTransport.getPolis(this, String.valueOf(page),
                    new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String errorMessage, Object callbackData) {
                            Log.i("get_policy", "onReadyCallback: " + callbackData);
                            if(errorMessage == null){
                                // NEXT defaults to 0, meaning no further page, when the field is
                                // missing or is not a primitive.
                                int next = 0;
                                JsonObject dataJson = ((JsonObject) callbackData).get("data").getAsJsonObject();
                                JsonArray listPolis = dataJson.get("LIST_POLIS").getAsJsonArray();
                                JsonElement nextElement = dataJson.get("NEXT");

                                if(nextElement != null && dataJson.get("NEXT") instanceof JsonPrimitive)
                                    next = dataJson.get("NEXT").getAsInt();

                                if(listPolis.size() > 0) {

                                    for(int i = 0; i < listPolis.size(); i++){

                                        // Each list entry must wrap its policy in an "INFO_POLIS"
                                        // object, which PolicyStorage.policyParse reads.
                                        JsonObject jsonPolis = listPolis.get(i).getAsJsonObject().get("INFO_POLIS").getAsJsonObject();
                                        policyStorage = new PolicyStorage();
                                        PolicyStorage jsonDetectModel = new PolicyStorage();
                                        policyStorage.policyParse(jsonPolis);
                                        jsonDetectModel.policyParse(jsonPolis);

                                        // insertOrReplace overwrites any stored policy with the
                                        // same key, so reloading the same pages after another
                                        // login leaves no duplicates.
                                        Long id = getDaoSession().getPolicyStorageDao().insertOrReplace(policyStorage);
                                    }

                                    if( next != 0){
                                        getPolis(next);
                                    } else {

                                        goToHome();
                                    }
                                }else{
                                    goToHome();
                                }
                            }else{
                                showGeneralDialog(getString(R.string.warning_text),
                                        errorMessage,
                                        "Ok",
                                        "",
                                        "fail_login", true);
                            }

                        }
                    });

        }else{

            Toast.makeText(this,
                    "Error Web Service",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The DAO session is owned by the application object and shared across activities.
     */
    private DaoSession getDaoSession() {
        return ((BaseApplication)this.getApplication()).getDaoSession();
    }
    /**
     * Stores the session token, the current email as username and the given password, which is the
     * MD5 hash for password login and "" for social login. If "USER_DETAIL" is an object, its
     * USER_ID and PASSWORD override the stored values. IS_SAVED, which must be present, then
     * chooses between loading the profile and creating an empty one.
     */
    private void processLoginCallback(final JsonObject data, String password) {

        UserStorage.getUserStorage(this).setToken(data.get("TOKEN").getAsString());
        UserStorage.getUserStorage(this).setUsername(email);
        UserStorage.getUserStorage(this).setPassword(password);
        if(data.get("USER_DETAIL") != null && data.get("USER_DETAIL") instanceof JsonObject){

            JsonObject userDetail = data.get("USER_DETAIL").getAsJsonObject();

            if(userDetail.get("USER_ID") != null && userDetail.get("USER_ID") instanceof JsonPrimitive)
                UserStorage.getUserStorage(this).setUserId(userDetail.get("USER_ID").getAsString().trim());

            if(userDetail.get("PASSWORD") != null && userDetail.get("PASSWORD") instanceof JsonPrimitive)
                UserStorage.getUserStorage(this).setPassword(userDetail.get("PASSWORD").getAsString().trim());

            // A saved profile is downloaded by getUserProfile; otherwise sendEmtpyProfileToServer
            // creates one with the mobile numbers already in UserStorage.
            if(userDetail.get("IS_SAVED").getAsBoolean()){
                getUserProfile();
            }else{

                sendEmtpyProfileToServer(0, false, UserStorage.getUserStorage(this).getUsername(), UserStorage.getUserStorage(this).getMobileNum1(), UserStorage.getUserStorage(this).getMobileNum2());
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for the login fragment's own request are forwarded to it, as are results for
        // every other code except 12. Results for 12 are dropped here.
        if(requestCode == INTENT_GOOGLE_API_CODE) {

            if(logInFragment != null){

                logInFragment.onActivityResult(requestCode, resultCode, data);
            }else{
                Toast.makeText(this, R.string.fail_login_soc_med, Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode != 12){
            if(logInFragment != null)
                logInFragment.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void goToSignUp() {
        fragmentHandler("signup");
    }

    /**
     * Only the MD5 hash of the password is sent to the server and stored. Status 2 means the
     * account still needs its email verified: the user id is saved and the registration code popup
     * opens. Any other status goes to processLoginCallback. A transport error shows a "fail_login"
     * dialog.
     */
    @Override
    public void login(final String email, final String password) {

        progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.please_wait_text));
        progressDialog.show();
        this.email = email;
        // Clearing this here makes a later sendVerCode use the registration check even after an
        // earlier reset attempt.
        isForgotPassword = false;
        final String md5Pass = Util.md5(password);
        LoginSignupTransport.login(this, email, md5Pass, new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String errorMessage, Object callbackData) {
                if(errorMessage == null){
                    progressDialog.dismiss();

                    JsonObject loginDataObj = (JsonObject) callbackData;
                    if(loginDataObj.get("status").getAsInt() == 2) {

                        JsonObject data = loginDataObj.get("data").getAsJsonObject();
                        UserStorage.getUserStorage(LoginSignupActivity.this).setUserId(data.get("user_id").getAsString().trim());
                        verCodeType = "registration";
                        fragmentHandler("VerCodePopup");
                        Log.i(TAG_LOGIN_PROFILE2, "onReadyCallback: " + "LOGIN SELESAI");

                    }else{
                        Log.d("LOGINCALLBACK", "onReadyCallback: " + callbackData.toString());
                        Log.i(TAG_LOGIN_PROFILE2, "onReadyCallback: " + "LOGIN SELESAI");
                        JsonObject data = loginDataObj.get("data").getAsJsonObject();
                        processLoginCallback(data, md5Pass);

                    }

                }else{

                    progressDialog.dismiss();
                    showGeneralDialog(getString(R.string.warning_text),
                            errorMessage,
                            "Ok",
                            "",
                            "fail_login",  true);
                }
            }
        });

    }

    @Override
    public void changeLanguage(String lang) {

        // Applies the locale through the inherited changeLanguage and then makes the login
        // fragment reload its texts, since it is already on screen.
        changeLanguage(this, lang);
        logInFragment.setTextLanguage();

    }

    @Override
    public void forgotPassword() {

        // Set before the popup opens, so every code sent or resent from this point uses the
        // password-reset endpoints.
        isForgotPassword = true;
        fragmentHandler("ForgotPassPopup");

    }

    /**
     * Stores the arguments first so a "fail_login_socmed" retry can replay them. Status 1 logs in
     * with an empty password. Status 2 shows the server's message under "go_to_signup", which
     * opens sign-up pre-filled with the email. Errors and any other status show a retry dialog.
     */
    @Override
    public void loginWithSocMed(String email, String name, String type) {
        socmedEmail = email;
        socmedName = name;
        loginType = type;
        // The "IOS" path arrives from the AppAuth callback, where appAuthLoginApple already shows
        // a dialog, so only other types open a fresh one.
        if(!type.equals("IOS")){
            if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = Util.getProgressDialog(this, getString(R.string.logging_into_app), getString(R.string.please_wait_text));
            progressDialog.show();
        }

        if(Util.isNetworkAvailable(this)){
            LoginSignupTransport.socialMediaLogin(this, socmedEmail, socmedName, type, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object callbackData) {

                    progressDialog.dismiss();
                    JsonObject loginDataObj = (JsonObject) callbackData;
                    // errorMessage is tested before loginDataObj is read; the && stops evaluation
                    // when an error is present.
                    if(errorMessage == null && (loginDataObj.get("status").getAsInt() == 1) ) {


                        Log.d("LOGIN_SOCMED", "onReadyCallback: " + callbackData.toString());
                        JsonObject data = loginDataObj.get("data").getAsJsonObject();
                        processLoginCallback(data, "");

                    }else if(errorMessage == null && (loginDataObj.get("status").getAsInt() == 2)){

                        Log.d("LOGIN_SOCMED", "onReadyCallback: " + callbackData.toString());
                        showGeneralDlg(getString(R.string.warning_text),
                                loginDataObj.get("message").getAsString(),
                                "Ok",
                                "",
                                "go_to_signup", true);
                    }else{
                        showGeneralDialog(getString(R.string.warning_text),
                                errorMessage != null ? errorMessage : getString(R.string.fail_login_soc_med),
                                getString(R.string.retry),
                                getString(R.string.cancel_text),
                                "fail_login_socmed", false);
                    }
                }
            });
        }else{
            // Without a network no request is made and the same retry dialog as a failed reply
            // appears.
            progressDialog.dismiss();
            showGeneralDialog(getString(R.string.warning_text),
                    getString(R.string.check_your_internet_connection),
                    getString(R.string.retry),
                    getString(R.string.cancel_text),
                    "fail_login_socmed", false);
        }



    }

    /**
     * Verifies a code against the email field, not the parameter. For registration, success stores
     * the returned token and password and creates an empty profile, which leads home. For a
     * password reset, success closes the code dialog and opens the new-password dialog. A wrong
     * code shows "wrong_ver_code", and the code dialog stays open.
     */
    @Override
    public void sendVerCode(String verCode, String email) {

        progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.please_wait_text));
        progressDialog.show();

        if(!isForgotPassword){
            LoginSignupTransport.verifyEmail(this, verCode, this.email, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object callbackData) {
                    if(errorMessage == null){
                        progressDialog.dismiss();
                        JsonObject data = ((JsonObject) callbackData).get("data").getAsJsonObject();
                        UserStorage.getUserStorage(LoginSignupActivity.this).setToken(data.get("TOKEN").getAsString().trim());
                        UserStorage.getUserStorage(LoginSignupActivity.this).setUsername(LoginSignupActivity.this.email);
                        UserStorage.getUserStorage(LoginSignupActivity.this).setPassword(data.get("PASSWORD").getAsString().trim());

                        sendEmtpyProfileToServer(0, false, UserStorage.getUserStorage(LoginSignupActivity.this).getUsername(), UserStorage.getUserStorage(LoginSignupActivity.this).getMobileNum1(), UserStorage.getUserStorage(LoginSignupActivity.this).getMobileNum2());
                    }else{
                        progressDialog.dismiss();
                        showGeneralDialog(getString(R.string.warning_text),
                                errorMessage,
                                "Ok",
                                "",
                                "wrong_ver_code", false);
                    }
                }
            });
        }else{

            LoginSignupTransport.forgotPasswordVerifyVerCode(this, this.email, verCode, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object callbackData) {
                    progressDialog.dismiss();

                    if(errorMessage == null){

                        verCodeDialog.dismiss();
                        fragmentHandler("ForgotPassNewPassPopup");

                    }else{

                        showGeneralDialog(getString(R.string.warning_text),
                                errorMessage,
                                "Ok",
                                "",
                                "wrong_ver_code", false);
                    }

                }
            });
        }


    }

    /**
     * Requests a new code on the reset or registration endpoint chosen by isForgotPassword. The
     * reply only updates the code dialog's message area, hiding it on success or showing the
     * error. The returned future is kept so a negative dialog button can cancel it.
     */
    @Override
    public void resendVerCode(String email) {

        if(isForgotPassword){
            getVerCodeRequest = LoginSignupTransport.forgotPasswordReqVerCode(this, this.email, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object callbackData) {

                    getVerCodeRequest = null;

                    if(errorMessage == null) {
                        verCodeDialog.setBigMessageVisibility(false);
                    }else{
                        verCodeDialog.setBigMessageErrorVerCode(errorMessage);
                    }
                }
            });
        }else{
            getVerCodeRequest = LoginSignupTransport.resendVerCode(this, this.email, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object callbackData) {

                    getVerCodeRequest = null;

                    if(errorMessage == null) {
                        verCodeDialog.setBigMessageVisibility(false);
                    }else{
                        verCodeDialog.setBigMessageErrorVerCode(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Registers with the MD5 hash of the password. The returned numeric user_id is saved as its
     * decimal string, so 42 is stored as "42". Success shows a "success_register" dialog, whose
     * positive button opens the registration code popup; failure shows "fail_signup".
     */
    @Override
    public void signUpNewUser(final String email, final String password) {
        progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.registrating_text));
        progressDialog.show();
        this.email = email;
        LoginSignupTransport.register(this, email, Util.md5(password), new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String errorMessage, Object callbackData) {

                if(errorMessage == null){
                    progressDialog.dismiss();
                    Log.d("LoginCallback", "onReadyCallback: " + callbackData.toString());
                    JsonObject data = ((JsonObject) callbackData).get("data").getAsJsonObject();
                    UserStorage.getUserStorage(LoginSignupActivity.this).setUserId(String.valueOf(data.get("user_id").getAsInt()));

                    showGeneralDialog(getString(R.string.success_text),
                            getString(R.string.data_successfully_added),
                            "Ok",
                            "",
                            "success_register", false);
                }else{

                    progressDialog.dismiss();
                    Log.d("RegisterCallback", "onReadyCallback: " + errorMessage);
                    showGeneralDialog(getString(R.string.warning_text),
                            errorMessage,
                            "Ok",
                            "",
                            "fail_signup",  true);
                }
            }
        });
    }

    @Override
    public void showGeneralDlg(String title, String message, String positiveText, String negativeText, String dialogTag, boolean showNegativeButton) {
        showGeneralDialog(title, message, positiveText, negativeText, dialogTag, showNegativeButton);
    }

    @Override
    public void backToLogin() {
        // Routed through onBackPressed so currentFragment is reset along with the back-stack pop.
        onBackPressed();
    }

    /**
     * Routes a dialog's positive button by its tag, ignoring case. Only four tags trigger an
     * action; "fail_login", "wrong_ver_code", "fail_signup" and others just close the dialog.
     */
    @Override
    public void positiveBtnClicked(String mTag) {
        Log.d("DIALOG", "positivebutton: " + mTag);

        // The registration code popup opens only while sign-up is the current fragment.
        // isForgotPassword is cleared so sendVerCode takes the registration path.
        if((currentFragment == signupFragment) && mTag.equalsIgnoreCase("success_register")){
            isForgotPassword = false;
            verCodeType = "registration";
            fragmentHandler("VerCodePopup");



        }else if(mTag.equalsIgnoreCase("profile_fail_initialize")){
            sendEmtpyProfileToServer(0, false, UserStorage.getUserStorage(this).getUsername(), UserStorage.getUserStorage(this).getMobileNum1(), UserStorage.getUserStorage(this).getMobileNum2());
        }else if(mTag.equalsIgnoreCase("fail_login_socmed")){
            loginWithSocMed(socmedEmail, socmedName, loginType);
        }else if(mTag.equalsIgnoreCase("go_to_signup")){
            fragmentHandler("signup");
        }
    }

    @Override
    public void negativeBtnClicked(String mTag) {
        // A pending resend is cancelled by any negative button except the profile retry. That
        // dialog belongs to the login flow, not to the code popup.
        if(getVerCodeRequest != null && !mTag.equalsIgnoreCase("profile_fail_initialize")){
            getVerCodeRequest.cancel();
        }
    }

    /**
     * Called by the reset dialog with the address to reset. The code popup then opens in
     * "forgot_password" mode; isForgotPassword was already set by forgotPassword.
     */
    @Override
    public void requestForgetPassVerCode(String email) {
        this.email = email;
        verCodeType = "forgot_password";
        fragmentHandler("VerCodePopup");
    }

    /**
     * Opens an authorization-code request in the browser through AppAuth, with both endpoints
     * built from Util.getServerUrl(). The "name email" scope is requested with form_post response
     * mode. The reply comes back to the launcher registered in onStart, which exchanges the code
     * and logs in with the token's email. The progress dialog is reused if already showing, since
     * that callback closes it.
     */
    @Override
    public void appAuthLoginApple() {
        if(progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.logging_into_app), getString(R.string.please_wait_text));
            progressDialog.show();
        }
        Uri appleAuthEndpoint =
                Uri.parse(Util.getServerUrl() + "/apple/auth/authorize");
        Uri tokenEndpoint = Uri.parse(Util.getServerUrl() + "/apple/auth/token");
        AuthorizationServiceConfiguration serviceConfiguration =
                new AuthorizationServiceConfiguration(
                        appleAuthEndpoint,
                        tokenEndpoint);
        Uri redirectUri = Uri.parse("https://claims-portal.example/claim/index.php/apple/login/");
        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(
                        serviceConfiguration,
                        "YOUR_APPLE_SERVICE_ID", // = client_id
                        "code",
                        redirectUri
                );
        AuthorizationRequest req =
                authRequestBuilder
                        .setScope("name email")
                        .setResponseMode("form_post")
                        .build();
        // Each call replaces the service, disposing the previous one first, so only one AppAuth
        // service is held at a time.
        if (authService != null) authService.dispose();
        authService = new AuthorizationService(this);
        Intent authIntent = authService.getAuthorizationRequestIntent(req);
        if(actRes != null)
            actRes.launch(authIntent);
    }


}
