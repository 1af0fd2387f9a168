/*
 * Runs the login screen and hands every outcome to the host activity through FragmentCallback; the
 * cast in onAttach means the host must implement it. The login button checks the email and
 * password fields locally before calling login. The social buttons start Facebook (LoginManager
 * plus a Graph profile request), Google (GoogleSignInClient, with the result coming back in
 * onActivityResult) or Twitter (a Firebase OAuthProvider). Each successful social login ends in
 * loginWithSocMed with the type code "FB", "GG" or "TW". The Facebook and Twitter paths share one
 * progressDialog, and any activity result that is not Google's is forwarded to callbackManager so
 * the Facebook callback can fire.
 */
package com.selroren.raksaclaim2.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.misc.Util;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInFragment extends Fragment{

    /**
     * Contract with the host activity: the fragment does no account or network login itself, and
     * every action or login outcome leaves through one of these calls.
     */
    public interface FragmentCallback{
        void login(String email, String password);
        void forgotPassword();
        void changeLanguage(String languageId);
        void goToSignUp();
        void loginWithSocMed(String email, String name, String type);
        void appAuthLoginApple();
    }

    private TextView tvEmail,
            tvPassword,
            tvEmailError,
            tvPasswordError,
            tvForgotPass,
            tvOrLoginWIth;

    private EditText etEmail,
            etPassword;

    private Button btnLogin,
            btnSignup,
            btnEnglish,
            btnIndonesia;

    private ImageButton     ibtnSeePassword,
            btnGoogleSignIn,
            btnTwitterLogin,
            btnFacebookLogin,
            btnLoginWithIos;

    private View rootView;

    /**
     * True while the password is shown as plain text; onAttach resets it to false and the eye
     * button toggles it, keeping it in step with the button's activated state.
     */
    private boolean isPasswordVisible;

    private FragmentCallback callback;

    /**
     * Selector values for the switch in getEmailFromSocialMedia; Twitter sign-in reaches the host
     * through loginIosNTwitterFirebase rather than through that switch.
     */
    private static final int EMAIL_FROM_FACEBOOK = 1;
    private static final int EMAIL_FROM_TWITTER = 2;

    /**
     * Shared by the Facebook Graph fetch and the Twitter flow. A new dialog is built only when
     * none exists or the current one is not showing, so starting a second flow while one is
     * visible reuses the visible dialog.
     */
    private ProgressDialog progressDialog;
    private GoogleSignInClient googleSignInClient;

    /**
     * Request code that onActivityResult uses to recognise the Google sign-in result; results with
     * any other code go to callbackManager.
     */
    private static final int INTENT_GOOGLE_API_CODE = 234;
    /**
     * Created in setupSocialMedia; it only delivers Facebook results when onActivityResult passes
     * them on.
     */
    private CallbackManager callbackManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the attaching activity does not implement FragmentCallback,
        // so a wrong host fails at attach time instead of on the first click.
        callback = (FragmentCallback)context;
        isPasswordVisible = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        //clear password every time go to forget password screen or other screen.
        etPassword.getText().clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_log_in, container, false);

        // Order matters: initUi fills the view fields that initCntrl attaches listeners to, and
        // setupSocialMedia creates callbackManager and googleSignInClient, which the click
        // handlers and onActivityResult use later.
        initUi();

        setupSocialMedia();

        initCntrl();

        return rootView;
    }

    private void setupSocialMedia() {

        // The SDK is initialised before the CallbackManager and LoginManager calls below use it.
        FacebookSdk.sdkInitialize(getContext());

        callbackManager = CallbackManager.Factory.create();

        // The callback is registered on the LoginManager singleton, but it only runs once
        // onActivityResult forwards the Facebook result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        Log.d("LOGIN FB", "facebook:onSuccess");

                        //this method will logged out user from FB, then the email will be retrieved
                        LoginManager.getInstance().logOut();
                        // The Graph request that follows still uses the access token carried by
                        // loginResult, which was captured before the logout.
                        clearCookies(getContext());

                        getEmailFromSocialMedia(EMAIL_FROM_FACEBOOK, loginResult);
                    }

                    @Override
                    public void onCancel() {
                        Log.d("LOGIN FB", "facebook:onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("LOGIN FB", "facebook:onError", error);
                        // Only an error shows a toast; a cancelled login is just logged and leaves
                        // the screen unchanged.
                        Toast.makeText(getContext(),R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();
                    }
                });

        // Requesting the ID token with the web client id and the email scope is what lets
        // account.getEmail() in onActivityResult return an address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(getContext(), gso);


    }

    private void initCntrl() {

        // Both fields are checked on every click, so both error labels update together, and login
        // is called only when neither check failed. For example, "abc" with an empty password
        // shows the email-format error and the password error, and nothing is sent.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean isAllGood = true; //use for final validation

                //Validate email
                if (etEmail.getText().toString().equalsIgnoreCase("")){
                    isAllGood = false;
                    tvEmailError.setText(getString(R.string.please_insert_email_text));
                    tvEmailError.setVisibility(View.VISIBLE);
                }else {

                    // The empty check above uses the untrimmed text, so input made only of spaces
                    // passes it and is then rejected here as not a valid email.
                    if (Util.isValidEmaill(etEmail.getText().toString().trim())){
                        tvEmailError.setVisibility(View.GONE);
                    }else{
                        tvEmailError.setText(R.string.email_must_be_valid);
                        tvEmailError.setVisibility(View.VISIBLE);
                        isAllGood = false;
                    }

                }

                //Validate password
                if (etPassword.getText().toString().equalsIgnoreCase("")){
                    isAllGood = false;
                    tvPasswordError.setText(getString(R.string.insert_your_password_text));
                    tvPasswordError.setVisibility(View.VISIBLE);
                }else {
                    tvPasswordError.setVisibility(View.GONE);
                }

                if (isAllGood){
                    // Both values are trimmed before they reach the host.
                    callback.login(etEmail.getText().toString().trim(), etPassword.getText().toString().trim());

                }

            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callback.goToSignUp();

            }
        });

        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "en" and "id" are the same codes that setTextLanguage compares with
                // Util.getLanguage to highlight the chosen button.
                callback.changeLanguage("en");
            }
        });

        btnIndonesia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.changeLanguage("id");
            }
        });

        ibtnSeePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordVisible){
                    // PasswordTransformationMethod masks the text; HideReturnsTransformationMethod
                    // in the other branch shows it as plain text.
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isPasswordVisible = false;
                    ibtnSeePassword.setActivated(false);

                }else{
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isPasswordVisible = true;
                    ibtnSeePassword.setActivated(true);
                }
                // Puts the cursor back at the end of the text after the transformation is swapped.
                etPassword.setSelection(etPassword.getText().length());
            }
        });

        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callback.forgotPassword();
            }
        });

        btnGoogleSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SignIn Google
                googleSignIn();
            }
        });

        // The Twitter and "IOS" buttons share loginIosNTwitterFirebase, which branches on this
        // type string.
        btnTwitterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Login Twitter
                loginIosNTwitterFirebase("TW");
            }
        });
        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login Facebook
                LoginManager.getInstance().logInWithReadPermissions(LogInFragment.this.getActivity(),
                        Arrays.asList("email", "public_profile"));
            }
        });
        btnLoginWithIos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login Ios
                loginIosNTwitterFirebase("IOS");
            }
        });

    }

    /**
     * initiation of all ui.
     */
    private void initUi() {

        tvEmailError = rootView.findViewById(R.id.tvLoginErrorEmail);
        tvPasswordError = rootView.findViewById(R.id.tvLoginErrorPassword);
        tvEmail = rootView.findViewById(R.id.tvLoginEmailText);
        tvPassword = rootView.findViewById(R.id.tvLoginPasswordText);
        tvForgotPass = rootView.findViewById(R.id.tvLoginForgotPassword);
        tvOrLoginWIth = rootView.findViewById(R.id.tvLoginOrLoginWith);
        etEmail = rootView.findViewById(R.id.etLoginEmail);
        etPassword = rootView.findViewById(R.id.etLoginPass);
        btnLogin = rootView.findViewById(R.id.btnLoginLogin);
        btnSignup = rootView.findViewById(R.id.btnLoginSignup);
        btnEnglish = rootView.findViewById(R.id.btnLoginEnglish);
        btnIndonesia = rootView.findViewById(R.id.btnLoginIndonesia);
        ibtnSeePassword = rootView.findViewById(R.id.ibtnLoginPasswordViewChange);
        btnGoogleSignIn = rootView.findViewById(R.id.btnLoginGoogleLogin);
        btnTwitterLogin = rootView.findViewById(R.id.btnLoginTwitterLogin);
        btnFacebookLogin = rootView.findViewById(R.id.btnLoginFacebookLogin);
        btnLoginWithIos = rootView.findViewById(R.id.btnLoginWithIos);

        // Starts in the unactivated (masked) state to match isPasswordVisible being false.
        ibtnSeePassword.setActivated(false);

        //set all text using java code, not using xml.
        setTextLanguage();

    }

    /**
     * To set all text in this screen based on language and highlight the chosen language.
     */
    public void setTextLanguage(){
        // Labels are filled from string resources in code, so calling this again refreshes them in
        // the current locale.
        tvEmail.setText(getString(R.string.emailText));
        tvPassword.setText(getString(R.string.password_text));
        btnLogin.setText(getString(R.string.login_text));
        btnSignup.setText(getString(R.string.signup_text));
        tvForgotPass.setText(getString(R.string.forget_password));
        tvOrLoginWIth.setText(getString(R.string.or_login_with));

        //Highlight choosen language
        String language = Util.getLanguage(getContext());

        // A language code other than "id" or "en" leaves both buttons' activated state as it was.
        if (language.equalsIgnoreCase("id")){
            btnIndonesia.setActivated(true);
            btnEnglish.setActivated(false);
        }else if(language.equalsIgnoreCase("en")){
            btnIndonesia.setActivated(false);
            btnEnglish.setActivated(true);
        }
    }

    private void googleSignIn() {

        // Signing out first clears the previously chosen Google account so the sign-in intent
        // starts fresh. The intent is launched in onComplete whether or not signOut succeeded.
        googleSignInClient.signOut()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        Intent signInIntent = googleSignInClient.getSignInIntent();
                        // The result returns to this fragment's onActivityResult under
                        // INTENT_GOOGLE_API_CODE.
                        startActivityForResult(signInIntent, INTENT_GOOGLE_API_CODE);
                    }
                });

    }

    private void clearCookies(Context context) {
        // removeAllCookies runs asynchronously with no completion callback; flush then writes the
        // cookie store to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    private void getEmailFromSocialMedia(final int loginSource, LoginResult loginResult) {

        switch (loginSource){
            case EMAIL_FROM_FACEBOOK:

                // The dialog is shown before the request is queued and dismissed first thing in
                // onCompleted, whatever the outcome.
                if (progressDialog == null || !progressDialog.isShowing()){
                    progressDialog = Util.getProgressDialog
                            (getContext(), getString(R.string.getting_your_data), getString(R.string.please_wait_text));
                    progressDialog.show();
                }

                // newMeRequest fetches the profile of the user who owns the access token;
                // onCompleted runs when the response arrives.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                final String TAG = "FB LOGIN";

                                Log.d(TAG, "Graph response: " + response.toString());
                                progressDialog.dismiss();

                                try {
                                    // JSONObject.getString throws JSONException when a key is
                                    // absent, so a profile without an email field ends in the
                                    // catch block's toast rather than the else branch.
                                    if (object != null && object.getString("email") != null && object.getString("name") != null){

                                        final String email = object.getString("email");
                                        final String name = object.getString("name");

                                        Log.d(TAG, "Graph Response name: " + object.getString("name"));
                                        Log.d(TAG, "Graph Response email: " + object.getString("email"));


                                            //login user from soc med
                                            if ((email != null && !email.isEmpty())
                                                    || (name != null && !name.isEmpty())){

                                                // Either a non-empty email or a non-empty name is
                                                // enough to proceed, so the host may receive an
                                                // empty value for the other one.
                                                callback.loginWithSocMed(email, name, "FB");

                                            }else{
                                                Toast.makeText(getContext(),R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();
                                            }

                                    }else{
                                        Toast.makeText(getContext(),R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    Toast.makeText(getContext(),R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }


                            }
                        });
                // The fields parameter limits the Graph response to id, name and email; it must be
                // set before executeAsync sends the request.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, name, email");
                request.setParameters(parameters);
                request.executeAsync();
                break;

            case EMAIL_FROM_TWITTER:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only Google results are handled here; every other request code goes to the Facebook
        // callbackManager.
        if (requestCode == INTENT_GOOGLE_API_CODE){

            //Get data from the intent to be used on Google API service
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in failed or was cancelled; the catch
                // below only logs it, so the user sees no toast on that path.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d("LOGIN", "onActivityResult: " + account.getDisplayName());
                Log.d("LOGIN", "onActivityResult: " + account.getEmail());
                Log.d("LOGIN", "onActivityResult: " + account.getGivenName());

                //login user from soc med
                final String email = account.getEmail();
                // The given name, not the display name that is logged above, is what gets passed
                // as the name.
                final String name = account.getGivenName();
                // One non-empty value is enough. For example, a null email with a non-empty given
                // name still calls loginWithSocMed, with email null.
                if ((email != null && !email.isEmpty())
                        || (name != null && !name.isEmpty())){

                    callback.loginWithSocMed(email, name, "GG");

                }else{
                    Toast.makeText(getContext(),R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();
                }


            } catch (ApiException e) {
                Log.e("LOGIN", "Google sign in failed", e);
            }

        }else{
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    private void loginIosNTwitterFirebase(final String soc_med_type) {

        // "IOS" returns before any dialog or Firebase work; the host handles that whole flow
        // through appAuthLoginApple.
        if (soc_med_type.equals("IOS")){
            callback.appAuthLoginApple();
            return;
        }

        if (progressDialog == null || !progressDialog.isShowing()){
            progressDialog = Util.getProgressDialog
                    (getContext(), getString(R.string.getting_your_data), getString(R.string.please_wait_text));
            progressDialog.show();
        }


        // "twitter.com" is the Firebase provider id for Twitter sign-in.
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("twitter.com");

        FirebaseAuth auth = FirebaseAuth.getInstance();

// There's something already here! Finish the sign-in for your user.
        Task<AuthResult> pendingResultTask = auth.getPendingAuthResult();
        // Whether or not a pending result exists, a new provider sign-in is started below.
        if (pendingResultTask != null) {
            pendingResultTask
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                }
                            });
        } else {
            // There's no pending result so you need to start the sign-in flow.
            // See below.
            Log.d("TAG", "pending: null");

        }


        // Opens the provider's sign-in flow in the host activity. Both the success and failure
        // listeners dismiss the shared progressDialog.
        auth
                .startActivityForSignInWithProvider(/* activity= */ this.getActivity(), provider.build())
                .addOnSuccessListener(
                        new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                // User is signed in.
                                // IdP data available in
                                // authResult.getAdditionalUserInfo().getProfile().

                                authResult.getUser();

                                progressDialog.dismiss();

                                switch (soc_med_type){


                                    case "TW":

                                        // The email and name come from the provider's profile map
                                        // and are cast to String.
                                        String email  = (String)authResult.getAdditionalUserInfo().getProfile().get("email");
                                        String name  = (String)authResult.getAdditionalUserInfo().getProfile().get("name");

                                        // Both values must be non-null. An empty email is replaced
                                        // by the name as the identifier, so email "" with name "x"
                                        // calls loginWithSocMed("x", "x", "TW").
                                        if (email != null && name != null){

                                            Log.d("TAG", "activitySignIn:onSuccess twitter : FirebaseUser email " + email);
                                            Log.d("TAG", "activitySignIn:onSuccess twitter : FirebaseUser name " + name);

                                            //login user
                                            callback.loginWithSocMed(email.equals("") ? name : email,
                                                    name, "TW");
                                        }else{
                                            //display error
                                            Toast.makeText(getContext(),R.string.fail_login_soc_med_tw, Toast.LENGTH_LONG).show();
                                        }

                                        break;

                                }



                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // A failure shows the generic social-login toast; the
                                // Twitter-specific toast appears only when the profile lacks an
                                // email or a name.
                                progressDialog.dismiss();
                                Log.w("TAG", "activitySignIn twitter :onFailure", e);

                                Toast.makeText(getContext(),R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();

                            }
                        });

    }



}
