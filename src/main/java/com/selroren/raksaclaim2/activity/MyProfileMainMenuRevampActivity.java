/*
 * Loads, shows and edits the signed-in user's profile, and lists that user's policies in an active
 * tab and an expired tab. Profile JSON from MyProfileTransport is copied into UserStorage by
 * parseProfileData, and setTextForProfileData then renders it into the form. Policies are fetched
 * page by page, split into two lists with category header rows, and mirrored into local DAO
 * tables. After a load, initPolicyToCheck compares the expired policies with a local table and may
 * offer renewal, which then runs one policy at a time through network callbacks. Facebook, Google,
 * Twitter (via Firebase) and Apple (via AppAuth) accounts are linked by getting an email and
 * posting it to the server. The ableToPopRenewDlg flag keeps the renewal dialog from opening over
 * any other dialog this screen shows.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.PolicyListAdapter;
import com.selroren.raksaclaim2.adapter.VehicleListAdapter;
import com.selroren.raksaclaim2.customview.CustomRecyclerview;
import com.selroren.raksaclaim2.dialogfragment.AppPassConfDialog;
import com.selroren.raksaclaim2.dialogfragment.CallDialog;
import com.selroren.raksaclaim2.dialogfragment.ChangeEmailNumber;
import com.selroren.raksaclaim2.dialogfragment.ChangePassDialog;
import com.selroren.raksaclaim2.dialogfragment.DateAndTimeDialog;
import com.selroren.raksaclaim2.dialogfragment.EnterVerCodeDialog;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.HelpWithImageDialog;
import com.selroren.raksaclaim2.dialogfragment.RenewPolicyDialog;
import com.selroren.raksaclaim2.iontransport.AppleReqToken;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.listener.RecyclerScrollListener;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.JWTUtils;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.ExpiredPolicyStorage;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface is a callback that an adapter or dialog fragment invokes on this
 * activity, so list taps and dialog button presses all come back through the override methods near
 * the end of this class.
 */
public class MyProfileMainMenuRevampActivity extends ApplicationMasterActivity
        implements PolicyListAdapter.policyAdapterInterface,
        VehicleListAdapter.vehicleListInterface,
        GeneralDialog.GeneralDialogCallback,
        EnterVerCodeDialog.DialogCallback,
        ChangeEmailNumber.DialogCallback,
        RenewPolicyDialog.DialogCallback,
        AppPassConfDialog.AppPassConfDialogInterface,
        DateAndTimeDialog.dialogCallback {

    /**
     * Request codes. The Facebook and Google values pick a branch in getEmailFromSocialMedia. The
     * Google API and add-policy codes are routed in onActivityResult, and any other code falls
     * through to the Facebook callbackManager there.
     */
    private static final int EMAIL_FROM_FACEBOOK = 55;
    private static final int EMAIL_FROM_TWITTER = 66;
    private static final int EMAIL_FROM_GOOGLE = 77;
    private static final int INTENT_GOOGLE_API_CODE = 234;
    private static final int ADD_POLICY_INTENT_CODE = 200;
    /**
     * Option values accepted by setProfileInfoView and setPolicyInfoView, which switch on them to
     * decide which of the content, spinner and error views are visible.
     */
    private static final int SET_MAIN_UI_VISIBLE = 1;
    private static final int SET_LOADING_VISIBLE = 2;
    private static final int SET_ERROR_VIEW_VISIBLE = 3;
    private static final int SET_MAIN_UI_VISIBLE_POFILE = 11;
    private ImageButton ibtnRetryConnProfile, ibtnRetryConnPolicy, ibtnPolicyGuide, ibtnShowPdfpass, ibtnSelectDate, ibtnChangeEmail, ibtnChangeMobile1, ibtnChangeMobile2;
    private Button btnFacebook, btnGoogle, btnTwitter, btnSaveProfile, btnAddPolicy,btnProfileIosLogin;
    private TextView tvNameError, tvPhoneError, tvConnErrorPofileInfo, tvConnErrorPolicyList, tvGoogleHasConnected, tvTwHasConnected, tvFbHasConnected,myProfileRevampPolicyListNoPolicy,tvIosHasConnected;
    private TextView tvPdfText;
    private RelativeLayout rlPolicyListHolder,rl_policy;
    private ProgressBar pbPolicyList, myProfileRevampPolicyListHolderLoading;
    private LinearLayout llChangePass, pbProfileInfo, rlPersonInfoHolder, llFbHasConnected, llTwHasConnected, llGoogleHasConnected, llIosHasConnected;
    private FrameLayout btnBack;
    private ImageButton btnBackImage;
    private TextView tvHeaderText;
    private CardView cvSocialMedia, cvMyProfileMainMenuRevampPersonalInfo, cvMyProfileMainMenuRevampAddPolicy,myProfileTabLayoutCardView;
    private TabLayout myProfileTabLayout;

    private ProgressBar pbLoad;
    /**
     * Both lists hold header rows as well as policy rows. They are cleared in place rather than
     * replaced when page 1 is requested, so an adapter built over them sees the change on
     * notifyDataSetChanged.
     */
    private List<PolicyStorage> policyList, expiredPolicyList;
    /**
     * Policy numbers of the non-header expired rows, rebuilt by initPolicyToCheck and handed to
     * RenewPolicyDialog.
     */
    private List<String> expiredPolicyNameList;
    /**
     * Policies whose renew call answered with a status other than 1. If this list is non-empty
     * when the renewal run ends, a dialog offering a call is shown and the list is cleared.
     */
    private List<PolicyStorage> hasToCallRaksaPolicy;
    private NestedScrollView scrollView;

    private PolicyListAdapter policyListAdapter;
    private CustomRecyclerview policyRecView;
    private RadioButton rbMale, rbFemale;
    private RadioGroup rgGender;
    /**
     * verCode is the code returned by the server and compared locally in sendVerCode. newData is
     * the new email or phone value waiting for verification. renewedPolicyNumber is kept so that a
     * retry of addRenewedPolisToServer reuses it without renewing again.
     */
    private String verCode, newData, renewedPolicyNumber;
    /**
     * False means the next initPolicyToCheck call syncs the expired table and may open the renewal
     * dialog. True means later calls step through the renewals instead.
     */
    private boolean hasCheckedPolicy;
    /**
     * Set by polEraseClicked and read by deletePolicy once the user confirms the deletion dialog.
     */
    private Long policyId;
    /**
     * policyRenewCounter indexes expiredPolicyList during a renewal run. getPolicyPage is the page
     * requested next, and a value of 1 restarts the list from empty.
     */
    private int adapterPosition, policyRenewCounter, getPolicyPage;

    private Tracker mTracker;
    /**
     * dlgType is "email", "phone1" or "phone2", set by the change buttons and read later by the
     * verification retry and by resendVerCode.
     */
    private String dlgMessage, dlgType;
    /**
     * showRenewDialog is raised when a new expired policy is found. failRenewPolicy is raised by a
     * failed renew or add call so the dialog is offered again on the next check. ableToPopRenewDlg
     * is cleared by fragmentHandler and set again by dialog callbacks.
     */
    private boolean showRenewDialog, failRenewPolicy, isShowSuccessRenew, ableToPopRenewDlg;

    //Dialog Fragments
    private EnterVerCodeDialog verCodeDialog = new EnterVerCodeDialog();
    /**
     * fragmentHandler replaces each of these with a new instance before showing it, and the
     * callbacks dismiss whatever instance the field holds at that moment.
     */
    private ChangeEmailNumber changeEmailNumber = new ChangeEmailNumber();
    private RenewPolicyDialog renewPolicyDialog = new RenewPolicyDialog();
    private HelpWithImageDialog helpWithImageDialog = new HelpWithImageDialog();
    private CallDialog hotlineDialog = new CallDialog();
    private AppPassConfDialog appPassConfDialog = new AppPassConfDialog();
    private DateAndTimeDialog dateAndTimeDialog = new DateAndTimeDialog();
    private ChangePassDialog changePassDialog = new ChangePassDialog();

    /**
     * Kept so onPause and onStop can cancel the requests in flight. Each callback sets its field
     * back to null when it finishes.
     */
    private Future<JsonObject> policyReq, profileInfoReq;
    private EditText etName, etPdfPass, etHomeNum, etWorkNum, etDateOfBirth, etEmail, etMobileNum1, etMobileNum2, etAddress;
    private ProgressDialog progressDialog;
    private GoogleSignInClient googleSignInClient;
    /**
     * Current value of the email or phone being changed, passed to ChangeEmailNumber.newInstance.
     */
    private String oldData;

    /**
     * Scratch objects reused on each pass of the policy parsing loop in getPolicyData.
     */
    private PolicyStorage policyStorage;
    private VehicleStorage vehicleStorage;
    /**
     * Category of the last row added to each list. These persist across pages, so a category that
     * continues onto the next page gets no second header. They are reset to empty only when the
     * last page arrives.
     */
    private String previousPolicyDesc = "";
    private String previousExpiredPolicyDesc = "";
    /**
     * Only the first policy load swaps the whole list holder for the large spinner. Later loads
     * keep the list visible and show the small loader instead.
     */
    private boolean isFirstTimeLoading = true;
    private int pointerActivity=2;
    /**
     * Set when onPause cancels a policy request, so that onResume fetches the same page again.
     */
    private boolean policyReqPaused;
    /**
     * Created once in initCntrl. A bottom-of-list event fetches the page held in getPolicyPage.
     */
    private RecyclerScrollListener scrollListener;
    /**
     * Receives Facebook login results, which onActivityResult forwards to it through its default
     * branch.
     */
    private CallbackManager callbackManager;

    /**
     * AppAuth service used for the Apple sign-in. It is disposed before being replaced and again
     * in onDestroy.
     */
    private AuthorizationService authService = null;
    /**
     * Launcher for the Apple authorization intent. It is registered once in onStart and launched
     * by appAuthLoginApple.
     */
    private ActivityResultLauncher<Intent> actRes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker shown before recreation is restored by the fragment manager; the callbacks
        // dismiss that one, not the field's new instance.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentByTag("dialog") instanceof DateAndTimeDialog) {
            dateAndTimeDialog = (DateAndTimeDialog) getSupportFragmentManager().findFragmentByTag("dialog");
        }
        // Paging and renewal state is reset here, before initCntrl hands getPolicyPage to the
        // scroll listener and before the first fetch reads it.
        getPolicyPage = 1;
        failRenewPolicy = false;
        isShowSuccessRenew = false;
        ableToPopRenewDlg = true;
        hasToCallRaksaPolicy = new ArrayList<>();
        mTracker = ((BaseApplication) getApplication()).getDefaultTracker();
        // The Facebook callback and the Google client must exist before initCntrl wires the
        // buttons that use them.
        setupSocialMedia();
        initUi();
        initCntrl();
        // Must follow initUi. It touches the views and creates the progressDialog that
        // setProfileInfoView later dismisses.
        getProfileData();
        // getPolicyData creates both policy lists on page 1, so the tab listener added next can
        // rely on them being non-null.
        getPolicyData();
        // Tabs are added after the first policy request has started, which is why the policy
        // callback checks getTabCount before using them.
        initTabLayout();
    }
    @Override
    protected void onDestroy() {
        // Releases the AppAuth service when the screen goes away. The same service is also
        // disposed before a new sign-in creates another.
        if (authService != null) authService.dispose();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both requests are cancelled when the screen stops. The policy callback treats a
        // CancellationException result by redrawing the list instead of showing the error view.
        if (policyReq!= null) {
            policyReq.cancel();
        }
        if (profileInfoReq!=null) {
            profileInfoReq.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
            // Marks the cancelled request as paused, so onResume re-requests the same page number.
            if (policyReq!=null){
                policyReqPaused = true;
                policyReq.cancel();
            }

    }

    @Override
    protected void onResume() {
        super.onResume();
        logScreen("My Profile Screen", getClass().getName());
        // Only a fetch cut off by onPause is repeated. A finished fetch leaves policyReqPaused
        // false.
        if (policyReqPaused) {
            getPolicyData();
        }

        // If a PDF download was flagged and the PDF field is hidden (INVISIBLE means no password
        // was stored), the profile is reloaded so the field can appear. Otherwise the password is
        // re-masked.
        if (UserStorage.getUserStorage(this).isDownloadPdf() && tvPdfText.getVisibility() == View.INVISIBLE) {
            getProfileData();
        } else {
            setPdfPasTransformation(false);

        }
        // The download flag is consumed here, so the reload above happens at most once per flag.
        UserStorage.getUserStorage(this).setIsDownloadPdf(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps the launcher from being registered again on every onStart.
        if (actRes == null) actRes = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled browser flow goes straight to dialogDismiss below.
                        if (result.getResultCode() != RESULT_CANCELED) {
                            //do this when the activity was not cancelled
                            AuthorizationResponse resp = AuthorizationResponse.fromIntent(result.getData());
                            AuthorizationException.fromIntent(result.getData());

                            if (authService != null && resp != null) {
                                //get client secret to build request
                                Map<String,String> map = resp.additionalParameters;
                                String clientSecret = map.get("client_secret");

                                //send request to access token
                                AppleReqToken appleReqToken = new AppleReqToken();
                                // Exchanges the authorization code for tokens. Only the id_token
                                // in the reply is used.
                                appleReqToken.requestForAccessToken(resp.authorizationCode, clientSecret,
                                        new IonMaster.IonCallback() {
                                            @Override
                                            public void onReadyCallback(String e, Object r) {
                                                // Each failure path in this chain calls
                                                // dialogDismiss, which hides the progress dialog and
                                                // shows the failure toast.
                                                if (e != null || r == null) {
                                                    dialogDismiss();
                                                    return;
                                                }
                                                JsonParser parser = new JsonParser();
                                                JsonObject data = (JsonObject) parser.parse(r.toString());
                                                if (data != null && data.get("id_token") != null) {
                                                    // JWTUtils.decoded turns the id_token into its JSON
                                                    // claims. Only the email claim is used.
                                                    JsonObject jsonJwt = JWTUtils.decoded(data.get("id_token").getAsString());

                                                    if (jsonJwt != null) {
                                                        if (jsonJwt.get("email") != null) {
                                                            Log.d("auth jwt ", "jsonJwt email " + jsonJwt.get("email").getAsString());
                                                            // The "IOS" type makes linkWithSocialMedia reuse the
                                                            // progress dialog opened by appAuthLoginApple
                                                            // instead of opening its own.
                                                            linkWithSocialMedia("IOS", jsonJwt.get("email").getAsString());
                                                        } else {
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
                        } else {
                            dialogDismiss();
                        }
                    }
                });
    }
    /**
     * Common failure exit for the Apple flow. The toast is posted to the main looper so this can
     * be called from whatever thread runs the callback.
     */
    private void dialogDismiss() {
        progressDialog.dismiss();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyProfileMainMenuRevampActivity.this, R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the session held by the application object, so every DAO call in this screen goes
     * through one shared session.
     */
    private DaoSession getDaoSession() {
        DaoSession session;
        session = ((BaseApplication) getApplication()).getDaoSession();
        return session;
    }

    private void setupSocialMedia() {
        // The SDK is initialised before the CallbackManager is created and the login callback is
        // registered on it.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("LOGIN FB", "facebook:onSuccess:" + loginResult.getAccessToken());
                // The SDK session and WebView cookies are cleared straight away. The email is then
                // fetched with the token carried in loginResult.
                LoginManager.getInstance().logOut();
                clearCookies();
                getEmailFromSocialMedia(EMAIL_FROM_FACEBOOK, loginResult);
            }

            @Override
            public void onCancel() {
                Log.d("LOGIN FB", "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("LOGIN FB", "facebook:onError", error);
                Toast.makeText(MyProfileMainMenuRevampActivity.this, R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();
            }
        });
        // The client asks for the email scope. onActivityResult reads the email, or falls back to
        // the given name, from the returned account.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
    }

    private void initUi() {

        // The content view has to be set before any findViewById below can find the views.
        setContentView(R.layout.activity_my_profile_main_menu_revamp);
        cvSocialMedia = findViewById(R.id.cvMyProfileMainMenuRevampLinkSocmed);
        cvMyProfileMainMenuRevampPersonalInfo = findViewById(R.id.cvMyProfileMainMenuRevampPersonalInfo);
        cvMyProfileMainMenuRevampAddPolicy = findViewById(R.id.cvMyProfileMainMenuRevampAddPolicy);
        myProfileTabLayoutCardView=findViewById(R.id.myProfileTabLayoutCardView);
        pbProfileInfo = findViewById(R.id.llLoading);
        pbLoad = findViewById(R.id.pbLoading);
        pbPolicyList = findViewById(R.id.pbMyProfileMainMenuRevampErrorPolicyList);
        btnBack = findViewById(R.id.flGenHeaderBack);
        btnBackImage=findViewById(R.id.btnBackImage);
        // The back controls start hidden. initCntrl shows them only for key page 2.
        btnBackImage.setVisibility(View.GONE);
        btnBack.setVisibility(View.GONE);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        policyRecView = findViewById(R.id.myProfileRevampPolicyListHolder);
        btnFacebook = findViewById(R.id.btnProfileFacebookLogin);
        btnGoogle = findViewById(R.id.btnProfileGoogleLogin);
        btnTwitter = findViewById(R.id.btnProfileTwitterLogin);
        btnAddPolicy = findViewById(R.id.btnMainMenuRevampAddPol);
        btnSaveProfile = findViewById(R.id.btnMyProfileRevampSave);
        ibtnSelectDate = findViewById(R.id.ibtnMyProfileRevampChangeBirthday);
        ibtnChangeEmail = findViewById(R.id.ibtnMyProfileRevampChangeEmail);
        ibtnChangeMobile1 = findViewById(R.id.ibtnMyProfileRevampChangeMobile1);
        ibtnChangeMobile2 = findViewById(R.id.ibtnMyProfileRevampChangeMobile2);
        ibtnPolicyGuide = findViewById(R.id.ibtnMyProfileRevampPolicyTips);
        ibtnRetryConnProfile = findViewById(R.id.ibtnMyProfileMainMenuRevampErrorProfileInfo);
        ibtnRetryConnPolicy = findViewById(R.id.ibtnMyProfileMainMenuRevampErrorPolicyList);
        ibtnShowPdfpass = findViewById(R.id.ibtnMyProfileRevampShowPdfPass);
        etDateOfBirth = findViewById(R.id.etMyProfileRevampBirthday);
        etName = findViewById(R.id.etMyProfileRevampName);
        etAddress = findViewById(R.id.etMyProfileRevampAddress);
        etEmail = findViewById(R.id.etMyProfileRevampEmail);
        etHomeNum = findViewById(R.id.etMyProfileRevampHomePhone);
        etWorkNum = findViewById(R.id.etMyProfileRevampOfficePhone);
        etPdfPass = findViewById(R.id.etMyProfileRevampPdfPass);
        etMobileNum1 = findViewById(R.id.etMyProfileRevampMobilePhone1);
        etMobileNum2 = findViewById(R.id.etMyProfileRevampMobilePhone2);
        tvPhoneError = findViewById(R.id.tvMyProfileRevampMobileError);
        tvGoogleHasConnected = findViewById(R.id.tvGoogleHasConnected);
        tvTwHasConnected = findViewById(R.id.tvTwHasConnected);
        tvFbHasConnected = findViewById(R.id.tvFbHasConnected);
        tvNameError = findViewById(R.id.tvMyProfileRevampNameError);
        tvConnErrorPofileInfo = findViewById(R.id.tvMyProfileMainMenuRevampErrorProfileInfo);
        tvConnErrorPolicyList = findViewById(R.id.tvMyProfileMainMenuRevampErrorPolicyList);
        tvPdfText = findViewById(R.id.tvMyProfileMainMenuRevampPdfPass);
        scrollView = findViewById(R.id.svMyProfileMainMenuRevamp);
        rlPersonInfoHolder = findViewById(R.id.llMyProfileMainMenuPersonInfoHolder);
        llFbHasConnected = findViewById(R.id.llFbHasConnected);
        llTwHasConnected = findViewById(R.id.llTwHasConnected);
        llGoogleHasConnected = findViewById(R.id.llGoogleHasConnected);
        rlPolicyListHolder = findViewById(R.id.rlMyProfileMainMenuPolicyListHolder);
        rl_policy=findViewById(R.id.rl_policy);
        myProfileRevampPolicyListHolderLoading = findViewById(R.id.myProfileRevampPolicyListHolderLoading);
        rgGender = findViewById(R.id.rgMyProfileMainMenuRevampGender);
        rbFemale = findViewById(R.id.rbMyProfileMainMenuRevampFemale);
        rbMale = findViewById(R.id.rbMyProfileMainMenuRevampMale);
        llChangePass = findViewById(R.id.llMyProfileMainMenuChangePass);
        myProfileTabLayout=findViewById(R.id.myProfileTabLayout);
        myProfileTabLayoutCardView=findViewById(R.id.myProfileTabLayoutCardView);
        myProfileRevampPolicyListNoPolicy=findViewById(R.id.myProfileRevampPolicyListNoPolicy);
        llIosHasConnected = findViewById(R.id.llIosHasConnected);
        btnProfileIosLogin = findViewById(R.id.btnProfileIosLogin);
        tvIosHasConnected = findViewById(R.id.tvIosHasConnected);
        // Layout manager that logs an IndexOutOfBoundsException thrown during layout instead of
        // crashing. The lists behind the adapter are cleared and refilled while it may still be
        // bound to them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("TAG", "meet a IOOBE in RecyclerView");
                }
            }
        };
        policyRecView.setLayoutManager(layoutManager);
        policyRecView.setItemAnimator(new DefaultItemAnimator());
        tvHeaderText.setText(R.string.tab_mypolicy);

        // PUT ALL CAPS EDITTEXT
        InputFilter[] editFilters = etName.getFilters();
        InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new InputFilter.AllCaps();
        etName.setFilters(newFilters);

        // Same filter append as above, applied to the address field.
        InputFilter[] editFilters2 = etAddress.getFilters();
        InputFilter[] newFilters2 = new InputFilter[editFilters2.length + 1];
        System.arraycopy(editFilters2, 0, newFilters2, 0, editFilters2.length);
        newFilters2[editFilters2.length] = new InputFilter.AllCaps();
        etAddress.setFilters(newFilters2);
    }

    private void initTabLayout() {
        // Tab 0 shows policyList (active policies) and tab 1 shows expiredPolicyList.
        // setRecyclerViewList relies on this order.
        myProfileTabLayout.addTab(myProfileTabLayout.newTab().setText(getResources().getString(R.string.my_policy_list_tab1)));
        myProfileTabLayout.addTab(myProfileTabLayout.newTab().setText(getResources().getString(R.string.my_policy_list_tab2)));

        // The listener is attached after both tabs are added, so the automatic selection of the
        // first tab does not trigger it.
        myProfileTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        setPolicyInfoView(SET_MAIN_UI_VISIBLE);
                        if (policyList.size() > 0) {
                            policyRecView.setVisibility(View.VISIBLE);
                            myProfileTabLayoutCardView.setVisibility(View.VISIBLE);
                            // A new adapter is built over the chosen list on each switch. That is
                            // how later notifyDataSetChanged calls in setRecyclerViewList refresh
                            // the list of the tab that is showing.
                            policyListAdapter = new PolicyListAdapter(policyList, MyProfileMainMenuRevampActivity.this, MyProfileMainMenuRevampActivity.this);
                            policyRecView.setAdapter(policyListAdapter);
                            myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);
                        } else {
                            policyRecView.setVisibility(View.INVISIBLE);
                            myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);

                        }

                        break;
                    case 1:
                        // The expired tab binds its adapter before checking size, so an empty
                        // expired list is bound but hidden behind the no-policy text.
                        policyListAdapter = new PolicyListAdapter(expiredPolicyList, MyProfileMainMenuRevampActivity.this, MyProfileMainMenuRevampActivity.this);
                        policyRecView.setAdapter(policyListAdapter);

                        if (expiredPolicyList.size() > 0) {
                            policyRecView.setVisibility(View.VISIBLE);
                            myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);
                        } else {
                            policyRecView.setVisibility(View.INVISIBLE);
                            myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
                        }
                        break;
                    default: return;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initCntrl() {
        try {
            // getInt returns 0 when the key is absent, which selects the full layout in the else
            // branch. If there are no extras at all, getExtras is null and the exception is
            // caught, leaving the layout's own visibility unchanged.
            int keyPage = getIntent().getExtras().getInt("MY_POLICY_ACTIVITY");
            Log.i("KEYPAGE", "initCntrl: "+keyPage);
            // Key 1 shows only the policy tabs. Key 2 shows the profile form with a back button.
            // Key 3 shows the form without one. Any other value shows every card.
            if(keyPage==1) {
                cvMyProfileMainMenuRevampPersonalInfo.setVisibility(View.GONE);
                cvSocialMedia.setVisibility(View.GONE);
                cvMyProfileMainMenuRevampAddPolicy.setVisibility(View.GONE);
                myProfileTabLayoutCardView.setVisibility(View.VISIBLE);

            }else if (keyPage==2){
                cvMyProfileMainMenuRevampPersonalInfo.setVisibility(View.VISIBLE);
                cvSocialMedia.setVisibility(View.GONE);
                cvMyProfileMainMenuRevampAddPolicy.setVisibility(View.GONE);
                myProfileTabLayoutCardView.setVisibility(View.GONE);
                tvHeaderText.setText(R.string.edit_profile);
                btnBackImage.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.VISIBLE);
                rl_policy.setVisibility(View.GONE);



            }else if (keyPage==3){
                cvMyProfileMainMenuRevampPersonalInfo.setVisibility(View.VISIBLE);
                cvSocialMedia.setVisibility(View.GONE);
                cvMyProfileMainMenuRevampAddPolicy.setVisibility(View.GONE);
                myProfileTabLayoutCardView.setVisibility(View.GONE);
                tvHeaderText.setText(R.string.edit_profile);
                btnBackImage.setVisibility(View.GONE);
                btnBack.setVisibility(View.GONE);
                rl_policy.setVisibility(View.GONE);


            }else {
                cvMyProfileMainMenuRevampPersonalInfo.setVisibility(View.VISIBLE);
                cvSocialMedia.setVisibility(View.VISIBLE);
                cvMyProfileMainMenuRevampAddPolicy.setVisibility(View.VISIBLE);
                myProfileTabLayoutCardView.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnAddPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A policy can be added only once a name and the first mobile number are filled.
                // The result comes back under ADD_POLICY_INTENT_CODE.
                if (!checkFieldIsEmpty()) {
                    Intent intent = new Intent(getBaseContext(), AddPolicyActivity.class);
                    startActivityForResult(intent,ADD_POLICY_INTENT_CODE);
                }
            }
        });

        btnSaveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isValidate = true;

                // Both checks run before deciding, so one tap updates both error labels at once.
                if (etMobileNum1.getText().toString().equalsIgnoreCase("")) {
                    isValidate = false;
                    tvPhoneError.setVisibility(View.VISIBLE);
                } else {
                    tvPhoneError.setVisibility(View.GONE);
                }

                if (etName.getText().toString().trim().equals("")) {
                    isValidate = false;
                    tvNameError.setVisibility(View.VISIBLE);
                    tvNameError.setText(R.string.please_insert_your_name);
                } else {
                    tvNameError.setVisibility(View.GONE);
                }

                if (isValidate) {
                    if (Util.isNetworkAvailable(MyProfileMainMenuRevampActivity.this)) {
                        // The email and mobile numbers come from storage, not from the form. Those
                        // values change only through the verification flow, and a plain save sends
                        // them as stored.
                        updateProfile(0, false, UserStorage.getUserStorage(MyProfileMainMenuRevampActivity.this).getUsername(), UserStorage.getUserStorage(MyProfileMainMenuRevampActivity.this).getMobileNum1(), UserStorage.getUserStorage(MyProfileMainMenuRevampActivity.this).getMobileNum2());
                    } else {
                        showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "Ok", "", "profile_fail_update", true);
                    }
                }
            }
        });

        ibtnChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dlgType and oldData must be set before fragmentHandler, because the change
                // dialog is built from them.
                dlgType = "email";
                oldData = UserStorage.getUserStorage(MyProfileMainMenuRevampActivity.this).getUsername();
                fragmentHandler("ChangeDataDlg");
            }
        });

        ibtnChangeMobile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgType = "phone1";
                oldData = UserStorage.getUserStorage(MyProfileMainMenuRevampActivity.this).getMobileNum1();
                fragmentHandler("ChangeDataDlg");
            }
        });

        ibtnChangeMobile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgType = "phone2";
                oldData = UserStorage.getUserStorage(MyProfileMainMenuRevampActivity.this).getMobileNum2();
                fragmentHandler("ChangeDataDlg");
            }
        });

        // Keeps the scroll view from stealing the gesture, so the field can scroll its own text.
        // Returning false still lets the field handle the touch.
        etAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        etEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        ibtnPolicyGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentHandler("policyHelp");
            }
        });

        ibtnRetryConnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual retry allows the renewal dialog again once the reload finishes.
                ableToPopRenewDlg = true;
                getPolicyData();
            }
        });

        ibtnRetryConnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProfileData();
            }
        });

        ibtnShowPdfpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's activated state records whether the real password is showing.
                // Revealing goes through a confirmation dialog whose showPdfPassword callback sets
                // the state.
                if (ibtnShowPdfpass.isActivated()) {
                    setPdfPasTransformation(false);
                } else {
                    setPdfPasTransformation(true);
                }
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginIosNTwitterFirebase("TW");
            }
        });

        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEmailFromSocialMedia(EMAIL_FROM_GOOGLE, null);
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result reaches the callback registered in setupSocialMedia by way of
                // callbackManager in onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(MyProfileMainMenuRevampActivity.this, Arrays.asList("email", "public_profile"));
            }
        });

        ibtnSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentHandler("date_dialog");
            }
        });

        llChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentHandler("change_pass");
            }
        });
        if (scrollListener == null) {
            // The listener is created only once, starting from the current page. getPolicyData
            // raises the loading flag, and these callbacks or the fetch result lower it again.
            scrollListener = new RecyclerScrollListener(policyRecView, getPolicyPage, new RecyclerScrollListener.RecyclerScrollListenerInterface() {
                @Override
                public void onScrolled() {
                }

                @Override
                public void onScrollTop() {
                    if (scrollListener != null) {
                        scrollListener.setLoadingFlagToFalse();
                    }
                }

                @Override
                public void onScrollMiddle() {

                }

                @Override
                public void onScrollBottom() {
                    // Reaching the bottom requests the page stored from the last response's NEXT
                    // value.
                    getPolicyData();
                }

            });
        }

        // Attached each time initCntrl runs, which onCreate does once.
        policyRecView.addOnScrollListener(scrollListener);

            btnProfileIosLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginIosNTwitterFirebase("IOS");
                }
            });

    }

    private void getEmailFromSocialMedia(int requestCode, final LoginResult loginResult) {
        switch (requestCode) {
            case EMAIL_FROM_FACEBOOK:
                // A new progress dialog is created only when none is showing, so an existing one
                // is reused.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = Util.getProgressDialog(this, getString(R.string.getting_your_data), getString(R.string.please_wait_text));
                    progressDialog.show();
                }
                // Asks the Graph API for the logged-in user's id, name and email, using the
                // parameters set below.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.d("FB LOGIN", "Graph response: " + response.toString());
                        // The dialog is closed before the reply is inspected, so every exit below
                        // leaves it dismissed.
                        progressDialog.dismiss();
                        if (object == null) {
                            Toast.makeText(MyProfileMainMenuRevampActivity.this, R.string.fail_to_connect_with_raksa, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // getString throws JSONException when a key is missing, so a reply
                            // without email or name ends in the catch block's toast.
                            if (object.getString("email") != null && object.getString("name") != null) {
                                String email = object.getString("email");
                                String name = object.getString("name");
                                Log.d("FB LOGIN", "Graph Response name: " + object.getString("name"));
                                Log.d("FB LOGIN", "Graph Response email: " + object.getString("email"));

                                // Linking proceeds if either value is non-empty, so a reply with a
                                // name but an empty email still sends the empty email.
                                if ((email != null && !email.isEmpty()) || (name != null && !name.isEmpty())) {
                                    linkWithSocialMedia("FB", email);
                                } else {
                                    Toast.makeText(MyProfileMainMenuRevampActivity.this, R.string.fail_to_connect_with_raksa, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(MyProfileMainMenuRevampActivity.this, R.string.fail_to_connect_with_raksa, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(MyProfileMainMenuRevampActivity.this, R.string.fail_to_connect_with_raksa, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, name, email");
                request.setParameters(parameters);
                request.executeAsync();
                break;
            case EMAIL_FROM_GOOGLE:
                // Signing out first makes the sign-in intent ask for an account again instead of
                // reusing the last one. The result returns under INTENT_GOOGLE_API_CODE.
                googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Intent signIntent = googleSignInClient.getSignInIntent();
                        startActivityForResult(signIntent, INTENT_GOOGLE_API_CODE);
                    }
                });
                break;
            default:
                break;
        }

    }

    private void clearCookies() {
        // Removes every WebView cookie, and flush writes the removal to storage.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    private boolean checkFieldIsEmpty() {
        // Returns true after showing a dialog for the first empty field, checking the name before
        // the phone. For example, with both empty only the name message appears.
        String fullName = etName.getText().toString().trim();
        String phoneNum = etMobileNum1.getText().toString().trim();

        if (fullName.equalsIgnoreCase("")) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.name_cannot_empty_text), "Ok", "", "ok_dismiss", true);
            return true;
        } else if (phoneNum.equalsIgnoreCase("")) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.phone_number_cant_empty), "Ok", "", "ok_dismiss", true);
            return true;
        }
        return false;
    }

    private void linkWithSocialMedia(final String connectWith, final String email) {

        if (Util.isNetworkAvailable(this)) {
            // For every provider other than "IOS", a progress dialog that is still showing makes
            // this call dismiss it and return without linking.
            if (!connectWith.equals("IOS")) {
                if (progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    return;
                }
            }
            // The Apple flow keeps the dialog it opened in appAuthLoginApple, so no new one is
            // created for it.
            if (!connectWith.equals("IOS")) {
                progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.please_wait_text));
                progressDialog.show();
            }

            MyProfileTransport.linkSocialMedia(this, connectWith, email, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String e, Object r) {
                    if (e == null) {
                        // The email is stored under the matching provider. setTextForProfileData
                        // then swaps that provider's connect button for the connected label.
                        switch (connectWith) {
                            case "FB":
                                UserStorage.getUserStorage(MyProfileMainMenuRevampActivity.this).setFbEmail(email);
                                break;
                            case "TW":
                                UserStorage.getUserStorage(MyProfileMainMenuRevampActivity.this).setTwitterEmail(email);
                                break;
                            case "GG":
                                UserStorage.getUserStorage(MyProfileMainMenuRevampActivity.this).setGoogleEmail(email);
                                break;
                            case "IOS" :
                                UserStorage.getUserStorage(MyProfileMainMenuRevampActivity.this).setIosEmail(email);
                                break;
                        }
                        setTextForProfileData();
                        progressDialog.dismiss();
                        showGeneralDialog(getString(R.string.success_text), getString(R.string.success_link_socmed_acc), "Ok", "", "ok_dismiss", true);
                    } else {
                        progressDialog.dismiss();
                        showGeneralDialog(getString(R.string.warning_text), e, "Ok", "", "ok_dismiss", true);
                    }
                }
            });
        } else {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "Ok", "", "ok_dismiss", true);
        }
    }

    private void setPdfPasTransformation(boolean isShow) {
        // Revealing the password is deferred to the confirmation dialog. Only the masking path
        // acts here.
        if (isShow) {
            //Do pop up
            fragmentHandler("pass_confirmation");
        } else {
            //Mask the password with placeholder text
            etPdfPass.setText("123456");
            etPdfPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ibtnShowPdfpass.setActivated(false);
        }
    }

    private void getProfileData() {
        // The loading state creates and shows progressDialog, which the success or error state
        // later dismisses.
        setProfileInfoView(SET_LOADING_VISIBLE);
        if (Util.isNetworkAvailable(this)) {
            profileInfoReq = MyProfileTransport.getProfileData(this, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String e, Object r) {
                    if (e == null) {
                        Log.d("GET PROFILE", "" + r.toString());
                        // The view is switched before parsing, because parsing toggles the PDF
                        // form inside it.
                        setProfileInfoView(SET_MAIN_UI_VISIBLE);
                        parseProfileData((JsonObject) r);
                        setTextForProfileData();
                    } else {
                        setProfileInfoView(SET_ERROR_VIEW_VISIBLE);
                        tvConnErrorPofileInfo.setText(e);
                    }
                    // Cleared on both outcomes, so onStop does not cancel a finished request.
                    profileInfoReq = null;
                }
            });
        } else {
            setProfileInfoView(SET_ERROR_VIEW_VISIBLE);
            tvConnErrorPofileInfo.setText(getString(R.string.check_your_internet_connection));
        }
    }

    private void parseProfileData(JsonObject jDataAll) {
        // Every field below follows one rule. A missing key or a non-primitive value stores an
        // empty string, and anything else stores the trimmed text. For example, "NAME": null
        // parses as JsonNull, which is not a JsonPrimitive, so the name becomes empty.
        JsonObject jProfileData = jDataAll.get("data").getAsJsonObject();

        if (jProfileData.get("NAME") != null) {
            if (jProfileData.get("NAME") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setName(jProfileData.get("NAME").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setName("");
            }
        } else {
            UserStorage.getUserStorage(this).setName("");
        }

        if (jProfileData.get("ADDRESS") != null) {
            if (jProfileData.get("ADDRESS") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setAddress(jProfileData.get("ADDRESS").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setAddress("");
            }
        } else {
            UserStorage.getUserStorage(this).setAddress("");
        }

        if (jProfileData.get("EMAIL") != null) {
            if (jProfileData.get("EMAIL") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setUsername(jProfileData.get("EMAIL").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setUsername("");
            }
        } else {
            UserStorage.getUserStorage(this).setUsername("");
        }

        if (jProfileData.get("NO_TELP_PHONE") != null) {
            if (jProfileData.get("NO_TELP_PHONE") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setHomeNum(jProfileData.get("NO_TELP_PHONE").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setHomeNum("");
            }
        } else {
            UserStorage.getUserStorage(this).setHomeNum("");
        }

        if (jProfileData.get("NO_TELP_OFFICE") != null) {
            if (jProfileData.get("NO_TELP_OFFICE") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setWorkNum(jProfileData.get("NO_TELP_OFFICE").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setWorkNum("");
            }
        } else {
            UserStorage.getUserStorage(this).setWorkNum("");
        }

        if (jProfileData.get("NO_TELP_HP_1") != null) {
            if (jProfileData.get("NO_TELP_HP_1") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setMobileNum1(jProfileData.get("NO_TELP_HP_1").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setMobileNum1("");
            }
        } else {
            UserStorage.getUserStorage(this).setMobileNum1("");
        }

        if (jProfileData.get("NO_TELP_HP_2") != null) {
            if (jProfileData.get("NO_TELP_HP_2") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setMobileNum2(jProfileData.get("NO_TELP_HP_2").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setMobileNum2("");
            }
        } else {
            UserStorage.getUserStorage(this).setMobileNum2("");
        }

        // Whether a password is present decides if the PDF password form is shown. When it is
        // shown, the field starts masked.
        if (jProfileData.get("PDF_PASSWORD") != null) {
            if (jProfileData.get("PDF_PASSWORD") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setPdfPassword(jProfileData.get("PDF_PASSWORD").getAsString().trim());
                setPdfFormVisibility(true);
                setPdfPasTransformation(false);
            } else {
                UserStorage.getUserStorage(this).setPdfPassword("");
                setPdfFormVisibility(false);
            }
        } else {
            UserStorage.getUserStorage(this).setPdfPassword("");
            setPdfFormVisibility(false);
        }

        // setTextForProfileData reads "L" and "P" from this value to check the gender radio
        // buttons.
        if (jProfileData.get("GENDER") != null) {
            if (jProfileData.get("GENDER") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setGender(jProfileData.get("GENDER").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setGender("");
            }
        } else {
            UserStorage.getUserStorage(this).setGender("");
        }

        if (jProfileData.get("DATE_OF_BIRTH") != null) {
            if (jProfileData.get("DATE_OF_BIRTH") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setDateOfBirth(jProfileData.get("DATE_OF_BIRTH").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setDateOfBirth("");
            }
        } else {
            UserStorage.getUserStorage(this).setDateOfBirth("");
        }

        // A non-empty stored account email is what setTextForProfileData treats as a linked
        // account.
        if (jProfileData.get("ACCOUNT_FB") != null) {
            if (jProfileData.get("ACCOUNT_FB") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setFbEmail(jProfileData.get("ACCOUNT_FB").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setFbEmail("");
            }
        } else {
            UserStorage.getUserStorage(this).setFbEmail("");
        }

        if (jProfileData.get("ACCOUNT_TW") != null) {
            if (jProfileData.get("ACCOUNT_TW") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setTwitterEmail(jProfileData.get("ACCOUNT_TW").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setTwitterEmail("");
            }
        } else {
            UserStorage.getUserStorage(this).setTwitterEmail("");
        }

        if (jProfileData.get("ACCOUNT_GG") != null) {
            if (jProfileData.get("ACCOUNT_GG") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setGoogleEmail(jProfileData.get("ACCOUNT_GG").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setGoogleEmail("");
            }
        } else {
            UserStorage.getUserStorage(this).setGoogleEmail("");
        }

        if (jProfileData.get("ACCOUNT_IOS") != null) {
            if (jProfileData.get("ACCOUNT_IOS") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(this).setIosEmail(jProfileData.get("ACCOUNT_IOS").getAsString().trim());
            } else {
                UserStorage.getUserStorage(this).setIosEmail("");
            }
        } else {
            UserStorage.getUserStorage(this).setIosEmail("");
        }
    }

    private void getPolicyData() {
        // Cleared at the start, so onResume repeats only a fetch that onPause cut off.
        policyReqPaused = false;

        setPolicyInfoView(SET_LOADING_VISIBLE);
        // Scrolling stays off until the response arrives, and the callback turns it back on for
        // any outcome.
        policyRecView.setScrollable(false);
        if (scrollListener != null) {
            scrollListener.setLoadingFlagToTrue();
        }

        // Page 1 restarts the lists. Clearing them in place keeps the adapters pointed at the same
        // objects, and setGetPolicy(false) marks the list incomplete until the last page arrives.
        if (getPolicyPage == 1) {
            UserStorage.getUserStorage(this).setGetPolicy(false);
            if (policyList == null) {
                policyList = new ArrayList<>();
            } else {
                policyList.clear();
            }
            if (expiredPolicyList == null) {
                expiredPolicyList = new ArrayList<>();
            } else {
                expiredPolicyList.clear();
            }

        }

        if (Util.isNetworkAvailable(this)) {
            policyReq = MyProfileTransport.getPolis(this, String.valueOf(getPolicyPage), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String e, Object r) {
                    policyRecView.setScrollable(true);
                    if (e == null) {
                        // The local policy and vehicle tables are wiped only after page 1
                        // succeeds, so a failed refresh keeps the previous rows.
                        if (getPolicyPage == 1) {
                            getDaoSession().getPolicyStorageDao().deleteAll();
                            getDaoSession().getVehicleStorageDao().deleteAll();
                            getDaoSession().clear();
                        }
                        if (myProfileTabLayout.getTabCount() > 0) {
                            TabLayout.Tab tabTujuan = myProfileTabLayout.getTabAt(myProfileTabLayout.getSelectedTabPosition());
                            if (tabTujuan != null) {
                                tabTujuan.select();
                            }
                        }
                        Log.d("GET POLICY", "" + r.toString());
                        JsonObject jDataAll = (JsonObject) r;
                        JsonObject jPolisDataAll = jDataAll.get("data").getAsJsonObject();
                        JsonArray policyArray = jPolisDataAll.get("LIST_POLIS").getAsJsonArray();

                        // An empty page only redraws and leaves getPolicyPage as it was.
                        if (policyArray.size() > 0) {

                            for (int i = 0; i < policyArray.size(); i++) {
                                JsonObject jSinglePolicy = policyArray.get(i).getAsJsonObject();
                                JsonObject jPolicyPersInfo = jSinglePolicy.get("INFO_POLIS").getAsJsonObject();

                                // Each entry is parsed twice, into a row and a possible header. A
                                // header is added only when the category changes, compared without
                                // case. For example, categories A, A, B give: header A, p1, p2,
                                // header B, p3.
                                policyStorage = new PolicyStorage();
                                PolicyStorage headerStroage = new PolicyStorage();
                                policyStorage.policyParse(jPolicyPersInfo);
                                headerStroage.policyParse(jPolicyPersInfo);



                                if (policyStorage.getIsExpired()) {
                                    //If expired

                                    if (!policyStorage.getPolicyCategoryDesc().equalsIgnoreCase(previousExpiredPolicyDesc)) {
                                        //Category changed, add a header item
                                        headerStroage.setIsHeader(true);
                                        expiredPolicyList.add(headerStroage);
                                        previousExpiredPolicyDesc = policyStorage.getPolicyCategoryDesc();
                                    }
                                    expiredPolicyList.add(policyStorage);
                                } else {
                                    //If it's not expired yet
                                    if (!policyStorage.getPolicyCategoryDesc().equalsIgnoreCase(previousPolicyDesc)) {
                                        //Category changed, add a header item
                                        headerStroage.setIsHeader(true);
                                        policyList.add(headerStroage);
                                        previousPolicyDesc = policyStorage.getPolicyCategoryDesc();
                                    }
                                    policyList.add(policyStorage);
                                }

                                // Only the policy row is saved, not the header. The returned row
                                // id becomes the foreign key of each vehicle inserted below.
                                Long policyRowId = getDaoSession().getPolicyStorageDao().insertOrReplace(policyStorage);

                                JsonArray vehicleArray = jSinglePolicy.get("LIST_VEHICLE").getAsJsonArray();

                                if (vehicleArray != null && vehicleArray.size() > 0) {
                                    for (int j = 0; j < vehicleArray.size(); j++) {
                                        JsonObject jSingleVehicle = vehicleArray.get(j).getAsJsonObject();

                                        vehicleStorage = new VehicleStorage();
                                        vehicleStorage.setPolicyId(policyRowId);
                                        vehicleStorage.jsonParse(jSingleVehicle);
                                        getDaoSession().getVehicleStorageDao().insert(vehicleStorage);
                                    }
                                }
                            }

                            // A primitive NEXT means more pages remain. Its value, say 2, is what
                            // the next bottom-scroll requests, and the renewal check runs once on
                            // what has loaded so far.
                            if (jPolisDataAll.get("NEXT") instanceof JsonPrimitive) {
                                getPolicyPage = jPolisDataAll.get("NEXT").getAsInt();
                                if (!hasCheckedPolicy) {
                                    initPolicyToCheck();
                                }
                                if (scrollListener != null) {
                                    scrollListener.setLoadingFlagToFalse();
                                }
                            } else {
                                // No NEXT means this was the last page. Paging, category tracking
                                // and renewal state are reset, and the check runs again on the
                                // full expired list.
                                getPolicyPage = 1;
                                UserStorage.getUserStorage(MyProfileMainMenuRevampActivity.this).setGetPolicy(true);
                                previousPolicyDesc = "";
                                previousExpiredPolicyDesc = "";
                                hasCheckedPolicy = false;
                                showRenewDialog = false;
                                policyRenewCounter = 0;
                                initPolicyToCheck();
                            }

                            setRecyclerViewList();

                        } else {
                            setRecyclerViewList();
                        }
                    } else {
                        // A cancelled request redraws what has already loaded and releases the
                        // loading flag, without showing the error view.
                        if (r instanceof CancellationException) {
                            setRecyclerViewList();
                            if (scrollListener != null) {
                                scrollListener.setLoadingFlagToFalse();
                            }
                        } else {
                            setPolicyInfoView(SET_ERROR_VIEW_VISIBLE);
                            tvConnErrorPolicyList.setText(e);
                        }
                    }
                    policyReq = null;
                }
            });

        } else {
            setPolicyInfoView(SET_ERROR_VIEW_VISIBLE);
            tvConnErrorPolicyList.setText(getString(R.string.check_your_internet_connection));
        }



    }

    private void initPolicyToCheck() {

        // First mode: rebuild the expired number list and sync the local expired table with
        // expiredPolicyList, then maybe open the renewal dialog.
        if (!hasCheckedPolicy) {
            expiredPolicyNameList = new ArrayList<>();
            List<ExpiredPolicyStorage> expiredPolicyStorageList = getDaoSession().getExpiredPolicyStorageDao().loadAll();
            // An empty table means every expired policy counts as new, so each one is inserted and
            // the dialog is requested.
            boolean isAllInsert = expiredPolicyStorageList.size() <= 0;

            for (int i = 0; i < expiredPolicyList.size(); i++) {
                PolicyStorage policyStorage = expiredPolicyList.get(i);
                // Header rows are skipped, so only real policies are counted and stored.
                if (policyStorage.getIsExpired() && !policyStorage.getIsHeader()) {
                    expiredPolicyNameList.add(policyStorage.getPolicyNumber());

                    /**
                     * Condition 1 is for initial process when there is no expired polis in local database.
                     *
                     * Condition 2 is for checking whether there is new expired polis or not
                     * If new expired polis exists
                     *
                     * ---> add to local db
                     *
                     * else
                     * polis has to be renewed
                     * but polis renewed is already in local db
                     * ---> do nothing
                     *
                     * */

                    if (isAllInsert) {
                        ExpiredPolicyStorage policyExpStorage = new ExpiredPolicyStorage();
                        policyExpStorage.setId(policyStorage.getPolicyId());
                        policyExpStorage.setPolicyNumber(policyStorage.getPolicyNumber());
                        getDaoSession().getExpiredPolicyStorageDao().insert(policyExpStorage);
                        showRenewDialog = true;
                    } else {
                        boolean isNewInsert = true;

                        // Matches by policy id with a linear scan over the rows loaded before this
                        // pass.
                        for (ExpiredPolicyStorage expPData : expiredPolicyStorageList) {
                            if (policyStorage.getPolicyId().equals(expPData.getId())) {
                                isNewInsert = false;
                            }
                        }
                        if (isNewInsert) {
                            ExpiredPolicyStorage policyExpStorage = new ExpiredPolicyStorage();
                            policyExpStorage.setId(policyStorage.getPolicyId());
                            policyExpStorage.setPolicyNumber(policyStorage.getPolicyNumber());
                            getDaoSession().getExpiredPolicyStorageDao().insert(policyExpStorage);
                            showRenewDialog = true;
                        }


                    }

                }
            }
            //Condition for renewed polis by checking it in local db



            for (ExpiredPolicyStorage expPData : expiredPolicyStorageList) {
                // A table row is deleted when no entry in expiredPolicyList has its id any more.
                boolean isDbDataUpToDate = true;

                for (PolicyStorage policyStorage : expiredPolicyList) {
                    if (expPData.getId().equals(policyStorage.getPolicyId())) {
                        isDbDataUpToDate = false;
                    }
                }

                if (isDbDataUpToDate) {
                    getDaoSession().getExpiredPolicyStorageDao().deleteByKey(expPData.getId());
                }
            }

            // A run that failed before forces the dialog, so the user is offered the renewal
            // again.
            if (failRenewPolicy) {
                showRenewDialog = true;
            }

            hasCheckedPolicy = true;
            setRecyclerViewList();
            // The dialog opens only if there is something to renew and no other dialog from
            // fragmentHandler is waiting.
            if (showRenewDialog && ableToPopRenewDlg) {
                //Show Dialog for choose renew for each polis
                fragmentHandler("RenewPolicyDlg");
            }

        } else {
            // Second mode: one renewal step. For example, with the list [header, p1, p2], counter
            // 0 skips the header, 1 and 2 renew the policies, and at 3 the count equals the size
            // and the run finishes.
            if (policyRenewCounter == expiredPolicyList.size()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                /*---------------------- ALL POLICY HAS BEEN COMPLETED PROCESS --------------------*/

                if (hasToCallRaksaPolicy.size() > 0) {
                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.call_raksa_for_further_info), getString(R.string.call_text), getString(R.string.cancel_text), "renew_call_raksa", true);
                    hasToCallRaksaPolicy.clear();
                }

                if (isShowSuccessRenew) {
                    showGeneralDialog(getString(R.string.success_text), getString(R.string.policy_successfull_renewed), "Ok", "", "success_renew", true);
                    isShowSuccessRenew = false;
                }
                // The run is over, so the renewal dialog may open again on the next check.
                ableToPopRenewDlg = true;
            } else {
                renewPolicy(expiredPolicyList.get(policyRenewCounter));
            }
        }
    }

    private void renewPolicy(PolicyStorage policyStorage) {

        // Reuses a dialog that is already showing. Otherwise a renewing message is shown for the
        // whole step.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.renewing_your_policy));
                progressDialog.show();
            }
        } else {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.renewing_your_policy));
            progressDialog.show();
        }

        // Header rows and non-expired rows only advance the counter, by way of the else branch at
        // the bottom.
        if (policyStorage.getIsExpired() && !policyStorage.getIsHeader()) {

            if (Util.isNetworkAvailable(this)) {
                //Hit to Raksa Renew Server
                MyProfileTransport.renewPolicy(MyProfileMainMenuRevampActivity.this, policyStorage.getPolicyNumber(), String.valueOf(policyStorage.getPolicyId()), new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String e, Object r) {

                        if (e == null) {

                            /*-------------------- Success hits Raksa renew server -------------------*/

                            JsonObject jData = (JsonObject) r;
                            // Status 1 means renewed. The new policy number is then registered
                            // through addRenewedPolisToServer before the counter moves.
                            if (jData.get("status").getAsInt() == 1) {
                                JsonObject jParseData = jData.get("data").getAsJsonObject();

                                /*---------------- Success to renew polis ---------------*/
                                renewedPolicyNumber = jParseData.get("POLICY_NO").getAsString().trim();
                                addRenewedPolisToServer();

                            } else {
                                /*---------------- Fail to renew polis ---------------*/
                                hasToCallRaksaPolicy.add(policyStorage);
                                // A refused renewal is recorded for the call dialog, and the run
                                // moves on to the next policy.
                                policyRenewCounter++;
                                initPolicyToCheck();
                            }
                        } else {

                            /*-------------------- Fail hits Raksa renew server -------------------*/
                            failRenewPolicy = true;

                            progressDialog.dismiss();
                            // The "renew_policy" retry calls initPolicyToCheck with the counter
                            // unchanged, so the same policy is tried again.
                            showGeneralDialog(getString(R.string.warning_text), e, getString(R.string.retry), getString(R.string.cancel_text), "renew_policy", true);
                        }
                    }
                });


            } else {

                /*-------------------- No network connection -------------------*/
                progressDialog.dismiss();
                failRenewPolicy = true;
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), getString(R.string.retry), getString(R.string.cancel_text), "renew_policy", true);
            }


        } else {

            /*---------------- Not expired, move on to the next polis ---------------*/
            policyRenewCounter++;
            initPolicyToCheck();

        }
    }

    /**
     * Registers the policy number from the renew reply with the "from_renew" marker. The counter
     * advances only when this succeeds, so a retry repeats only this step.
     */
    private void addRenewedPolisToServer() {

        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.renewing_your_policy));
                progressDialog.show();
            }
        } else {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.renewing_your_policy));
            progressDialog.show();
        }

        if (Util.isNetworkAvailable(this)) {
            MyProfileTransport.addPolicyByPolicy(this, renewedPolicyNumber, "from_renew", new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String e, Object r) {
                    if (e == null) {

                        /*--------------- Success add renewed polis to server ---------------*/
                        policyRenewCounter++;
                        isShowSuccessRenew = true;
                        initPolicyToCheck();
                    } else {

                        /*--------------- Fail add renewed polis to server ---------------*/
                        failRenewPolicy = true;
                        progressDialog.dismiss();
                        // The retry for "fail_add_renewed_policy" calls this method again with the
                        // stored renewedPolicyNumber.
                        showGeneralDialog(getString(R.string.warning_text), e, getString(R.string.retry), getString(R.string.cancel_text), "fail_add_renewed_policy", true);
                    }
                }
            });

        } else {

            /*-------------------- No network connection -------------------*/
            failRenewPolicy = true;
            progressDialog.dismiss();
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), getString(R.string.retry), getString(R.string.cancel_text), "fail_add_renewed_policy", true);
        }


    }

    private void setRecyclerViewList() {
        setPolicyInfoView(SET_MAIN_UI_VISIBLE);
        // The selected tab decides which list is shown: 0 is active policies and 1 is expired.
        if (myProfileTabLayout.getSelectedTabPosition()==0){
            if (policyList.size()>0){
                policyRecView.setVisibility(View.VISIBLE);
                myProfileTabLayout.setVisibility(View.VISIBLE);
                myProfileTabLayoutCardView.setVisibility(View.VISIBLE);
                myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);
                // An adapter is built only if none exists yet. Otherwise the existing one is
                // notified, which works because it holds the same list object that was refilled.
                if (policyListAdapter == null) {
                    policyListAdapter = new PolicyListAdapter(policyList, MyProfileMainMenuRevampActivity.this, MyProfileMainMenuRevampActivity.this);
                    policyRecView.setAdapter(policyListAdapter);
                } else {
                    policyListAdapter.notifyDataSetChanged();
                }
            }else {
                // If this tab is empty but the other has rows, the tabs stay visible so the user
                // can switch, and INVISIBLE keeps the list's space. When both are empty, the tab
                // card is hidden as well.
                if (policyList.size()<=0 && expiredPolicyList.size()>0){
                    myProfileTabLayout.setVisibility(View.VISIBLE);
                    policyRecView.setVisibility(View.INVISIBLE);
                    myProfileTabLayoutCardView.setVisibility(View.VISIBLE);
                    myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
                }else {
                    policyRecView.setVisibility(View.GONE);
                    myProfileTabLayoutCardView.setVisibility(View.GONE);
                    myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
                }

            }

        } else {
            if (expiredPolicyList.size()>0){
                policyRecView.setVisibility(View.VISIBLE);
                myProfileTabLayoutCardView.setVisibility(View.VISIBLE);
                myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);
                if (policyListAdapter == null) {
                    policyListAdapter = new PolicyListAdapter(expiredPolicyList, MyProfileMainMenuRevampActivity.this, MyProfileMainMenuRevampActivity.this);
                    policyRecView.setAdapter(policyListAdapter);
                } else {
                    policyListAdapter.notifyDataSetChanged();
                }
            }else {
                if (expiredPolicyList.size()<=0 && policyList.size()>0) {
                    myProfileTabLayout.setVisibility(View.VISIBLE);
                    policyRecView.setVisibility(View.INVISIBLE);
                    myProfileTabLayoutCardView.setVisibility(View.VISIBLE);
                    myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
                }else {
                    policyRecView.setVisibility(View.GONE);
                    myProfileTabLayoutCardView.setVisibility(View.GONE);
                    myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
                }

            }

        }

    }

    private void updateProfile(final int isUseEmail, final boolean isUpdateWithVerCode, final String tmpEmail, final String tmpPhoneNum1, final String tmpPhoneNum2) {

        final String tmpFullName, tmpHomeNum, tmpWorkNum, tmpGender, tmpDob, tmpAddress;

        // Reuses a dialog that is already showing, or creates one with the updating message.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.updating_your_profile_text));
                progressDialog.show();
            }
        } else {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.updating_your_profile_text));
            progressDialog.show();
        }



        // For a verified email or phone change, the other fields come from storage, so unsaved
        // form edits are not sent along. A plain save reads them from the form.
        if (isUpdateWithVerCode) {

            tmpFullName = UserStorage.getUserStorage(this).getName();
            tmpAddress = UserStorage.getUserStorage(this).getAddress();
            tmpHomeNum = UserStorage.getUserStorage(this).getHomeNum();
            tmpWorkNum = UserStorage.getUserStorage(this).getWorkNum();
            tmpGender = UserStorage.getUserStorage(this).getGender();
            tmpDob = UserStorage.getUserStorage(this).getDateOfBirth();

        } else {

            tmpFullName = etName.getText().toString().trim();
            tmpAddress = etAddress.getText().toString().trim();
            tmpHomeNum = etHomeNum.getText().toString().trim();
            tmpWorkNum = etWorkNum.getText().toString().trim();
            tmpDob = etDateOfBirth.getText().toString().trim();

            // The checked radio button maps to "L" or "P". With neither checked, an empty gender
            // is sent.
            if (rgGender.getCheckedRadioButtonId() == rbMale.getId()) {
                tmpGender = "L";
            } else if (rgGender.getCheckedRadioButtonId() == rbFemale.getId()) {
                tmpGender = "P";
            } else {
                tmpGender = "";
            }
        }
        MyProfileTransport.submitProfile(MyProfileMainMenuRevampActivity.this, tmpFullName, tmpAddress,
                tmpEmail, tmpHomeNum, tmpWorkNum, tmpPhoneNum1, tmpPhoneNum2, isUseEmail, tmpGender, tmpDob, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String e, Object r) {
                        progressDialog.dismiss();
                        if (e == null) {
                            Log.d("GET PROFILE", "" + r.toString());
                            // The reply is parsed the same way as a profile fetch, so storage
                            // reflects the server. The submitted name is then written over the
                            // stored name.
                            parseProfileData((JsonObject) r);

                            UserStorage.getUserStorage(getBaseContext()).setName(tmpFullName);

                            // A verified change redraws the form and clears error labels that no
                            // longer apply. Its dialog flag makes the positive button dismiss the
                            // verification dialog too.
                            if (isUpdateWithVerCode) {
                                setTextForProfileData();

                                if (tvPhoneError != null && tvPhoneError.getVisibility() == View.VISIBLE) {
                                    if (etMobileNum1.getText().length() > 0 || etMobileNum2.getText().length() > 0) {
                                        tvPhoneError.setVisibility(View.GONE);
                                    }
                                }

                                if (tvNameError != null && tvNameError.getVisibility() == View.VISIBLE) {
                                    if (tvNameError.getText().length() > 0) {
                                        tvNameError.setVisibility(View.GONE);
                                    }
                                }
                                showGeneralDialog(getString(R.string.success_text), getString(R.string.profile_successfully_updated), "Ok", "", "success_update_with_ver", false);
                            } else {
                                showGeneralDialog(getString(R.string.success_text), getString(R.string.profile_successfully_updated), "Ok", "", "ok_dismiss", true);
                            }
                        } else {
                            Log.d("RegisterCallback", "onReadyCallback: " + e);
                            if (isUpdateWithVerCode) {
                                // Failure after verification offers a retry that repeats the
                                // update chosen by dlgType.
                                showGeneralDialog(getString(R.string.warning_text), e, getString(R.string.try_again_text), getString(R.string.cancel_text), "profile_fail_update_with_ver", false);
                            } else {
                                showGeneralDialog(getString(R.string.warning_text), e, "Ok", "", "profile_fail_update", true);
                            }
                        }
                    }
                });
    }

    private void deletePolicy() {
        if (Util.isNetworkAvailable(this)) {

            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.deleteing_your_polis_text));
                    progressDialog.show();
                }
            } else {
                progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.deleteing_your_polis_text));
                progressDialog.show();
            }
            // Deletes the policy saved by polEraseClicked. The row position was stored alongside
            // it.
            MyProfileTransport.deletePolis(MyProfileMainMenuRevampActivity.this, String.valueOf(policyId), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String e, Object r) {
                    progressDialog.dismiss();
                    if (e == null) {
                        Log.d("DELETE POLIS", "JSON: " + r.toString());
                        // On success the row is removed from the adapter, then the policy's
                        // vehicles are deleted through its DAO relation, then the policy row and
                        // its expired-table row, which share the same key.
                        policyListAdapter.removeItem(adapterPosition);
                        PolicyStorage profileStorage = getDaoSession().getPolicyStorageDao().load(policyId);
                        for (VehicleStorage vS : profileStorage.getVehicleStorageList()) {
                            getDaoSession().getVehicleStorageDao().delete(vS);
                        }
                        getDaoSession().getPolicyStorageDao().deleteByKey(policyId);
                        getDaoSession().getExpiredPolicyStorageDao().deleteByKey(policyId);

                        showGeneralDialog(getString(R.string.success_text), getString(R.string.your_policy_has_been_removed_text), "Ok", "", "ok_dismiss", true);
                        setRecyclerViewList();
                    } else {
                        Log.d("DELETE POLIS", "Error message: " + e);

                        showGeneralDialog(getString(R.string.warning_text), e, "Ok", "", "policy_fail_delete", true);
                    }
                }
            });

        } else {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "Ok", "", "policy_fail_delete", true);
        }
    }

    private void fragmentHandler(String fragmentName) {

        // Any dialog opened here blocks the renewal dialog until a callback sets ableToPopRenewDlg
        // true again.
        ableToPopRenewDlg = false;
        FragmentTransaction fragTransc = getSupportFragmentManager().beginTransaction();
        fragTransc.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        switch (fragmentName) {
            case "VerCodePopup":
                // Uses newData, dlgMessage and dlgType, which requestVerCode sets just before
                // calling this.
                verCodeDialog = EnterVerCodeDialog.newInstance(newData, dlgMessage, dlgType);
                verCodeDialog.setCancelable(false);
                verCodeDialog.show(fragTransc, "dialogVer");
                break;
            case "call_raksa":
                // The hotline number is looked up in the setup table by the label HOTLINE_NO.
                RaksaSetupStorage raksaSetupStorageHotline = getDaoSession().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("HOTLINE_NO")).unique();
                hotlineDialog = CallDialog.newInstance(raksaSetupStorageHotline.getUrl(), getString(R.string.call_raksa));
                hotlineDialog.show(fragTransc, "dialogHotlineProfile");
                break;
            case "RenewPolicyDlg":
                // Uses the number list built by the most recent initPolicyToCheck pass.
                renewPolicyDialog = RenewPolicyDialog.newInstance(expiredPolicyNameList);
                renewPolicyDialog.setCancelable(false);
                renewPolicyDialog.show(fragTransc, "dialogRenew");
                break;
            case "pass_confirmation":
                appPassConfDialog = AppPassConfDialog.newInstance(AppPassConfDialog.APP_PASSWORD_CONF);
                appPassConfDialog.show(fragTransc, "dialogPassConf");
                break;
            case "change_pass":
                changePassDialog = ChangePassDialog.newInstance();
                changePassDialog.setCancelable(false);
                changePassDialog.show(fragTransc, "change_pass_dlg");
                break;
            case "date_dialog":

                dateAndTimeDialog = new DateAndTimeDialog();
                dateAndTimeDialog.setInitData(null, null, "date");
                // The "dialog" tag is the one onCreate looks up to recover this picker after
                // recreation.
                dateAndTimeDialog.show(fragTransc, "dialog");

                break;
            case "ChangeDataDlg":
                changeEmailNumber = ChangeEmailNumber.newInstance(oldData, dlgType);
                changeEmailNumber.setCancelable(false);
                changeEmailNumber.show(fragTransc, "dialogData");
                break;
            case "policyHelp":
                helpWithImageDialog = HelpWithImageDialog.newInstance("policy");
                helpWithImageDialog.setCancelable(true);
                helpWithImageDialog.show(fragTransc, "policyHelp");
                break;
            default:
                break;
        }
    }

    private void setTextForProfileData() {
        // The same rule holds for each text field. A stored value fills the field and clears the
        // hint, and an empty one leaves the text alone and shows the not-found hint. Name and
        // address are upper-cased to match their AllCaps filters.
        if (!UserStorage.getUserStorage(this).getName().equalsIgnoreCase("")) {
            etName.setText(UserStorage.getUserStorage(this).getName().toUpperCase());
            etName.setHint("");
        } else {
            etName.setHint(getString(R.string.data_not_found_text));
        }

        if (!UserStorage.getUserStorage(this).getAddress().equalsIgnoreCase("")) {
            etAddress.setText(UserStorage.getUserStorage(this).getAddress().toUpperCase());
            etAddress.setHint("");
        } else {
            etAddress.setHint(getString(R.string.data_not_found_text));
        }

        if (!UserStorage.getUserStorage(this).getUsername().equalsIgnoreCase("")) {
            etEmail.setText(UserStorage.getUserStorage(this).getUsername());
            etEmail.setHint("");
        } else {
            etEmail.setHint(getString(R.string.data_not_found_text));
        }

        if (!UserStorage.getUserStorage(this).getHomeNum().equalsIgnoreCase("")) {
            etHomeNum.setText(UserStorage.getUserStorage(this).getHomeNum());
            etHomeNum.setHint("");
        } else {
            etHomeNum.setHint(getString(R.string.data_not_found_text));
        }

        if (!UserStorage.getUserStorage(this).getWorkNum().equalsIgnoreCase("")) {
            etWorkNum.setText(UserStorage.getUserStorage(this).getWorkNum());
            etWorkNum.setHint("");
        } else {
            etWorkNum.setHint(getString(R.string.data_not_found_text));
        }

        if (!UserStorage.getUserStorage(this).getMobileNum1().equals("")) {
            etMobileNum1.setText(UserStorage.getUserStorage(this).getMobileNum1());
            etMobileNum1.setHint("");
        } else {
            etMobileNum1.setHint(getString(R.string.data_not_found_text));
        }

        if (!UserStorage.getUserStorage(this).getMobileNum2().equals("")) {
            etMobileNum2.setText(UserStorage.getUserStorage(this).getMobileNum2());
            etMobileNum2.setHint("");
        } else {
            etMobileNum2.setHint(getString(R.string.data_not_found_text));
        }

        // "L" checks male and "P" checks female. Any other value clears both buttons.
        if (UserStorage.getUserStorage(this).getGender().equals("L")) {
            rbFemale.setChecked(false);
            rbMale.setChecked(true);
        } else if (UserStorage.getUserStorage(this).getGender().equals("P")) {
            rbFemale.setChecked(true);
            rbMale.setChecked(false);
        } else {
            rbFemale.setChecked(false);
            rbMale.setChecked(false);
        }

        if (!UserStorage.getUserStorage(this).getDateOfBirth().equals("")) {
            etDateOfBirth.setText(UserStorage.getUserStorage(this).getDateOfBirth());
            etDateOfBirth.setHint("");
        } else {
            etDateOfBirth.setHint(getString(R.string.data_not_found_text));
        }

        // An empty stored email shows the enabled connect button. Otherwise the button is hidden
        // and the connected label shows the email. The same pattern repeats for each provider
        // below.
        if (UserStorage.getUserStorage(this).getFbEmail().equals("")) {
            llFbHasConnected.setVisibility(View.GONE);
            btnFacebook.setVisibility(View.VISIBLE);
            btnFacebook.setText(getString(R.string.connect_with_fb));
            btnFacebook.setEnabled(true);
        } else {
            btnFacebook.setVisibility(View.GONE);
            llFbHasConnected.setVisibility(View.VISIBLE);
            tvFbHasConnected.setText(getString(R.string.connected_with) + " " + UserStorage.getUserStorage(this).getFbEmail());
        }

        if (UserStorage.getUserStorage(this).getGoogleEmail().equals("")) {
            llGoogleHasConnected.setVisibility(View.GONE);
            btnGoogle.setVisibility(View.VISIBLE);
            btnGoogle.setText(getString(R.string.connect_with_google));
            btnGoogle.setEnabled(true);
        } else {
            btnGoogle.setVisibility(View.GONE);
            llGoogleHasConnected.setVisibility(View.VISIBLE);
            tvGoogleHasConnected.setText(getString(R.string.connected_with) + " " + UserStorage.getUserStorage(this).getGoogleEmail());
        }

        if (UserStorage.getUserStorage(this).getTwitterEmail().equals("")) {
            llTwHasConnected.setVisibility(View.GONE);
            btnTwitter.setVisibility(View.VISIBLE);
            btnTwitter.setText(getString(R.string.connect_with_teitter));
            btnTwitter.setEnabled(true);
        } else {
            btnTwitter.setVisibility(View.GONE);
            llTwHasConnected.setVisibility(View.VISIBLE);
            tvTwHasConnected.setText(getString(R.string.connected_with) + " " + UserStorage.getUserStorage(this).getTwitterEmail());
        }

        if (UserStorage.getUserStorage(this).getIosEmail().equals("")) {
            llIosHasConnected.setVisibility(View.GONE);
            btnProfileIosLogin.setVisibility(View.VISIBLE);
            btnProfileIosLogin.setText(getString(R.string.connect_with_apple));
            btnProfileIosLogin.setEnabled(true);
        } else {
            btnProfileIosLogin.setVisibility(View.GONE);
            llIosHasConnected.setVisibility(View.VISIBLE);
            tvIosHasConnected.setText(getString(R.string.connected_with) + " " + UserStorage.getUserStorage(this).getIosEmail());
        }

    }

    private void setProfileInfoView(int option) {

        /**
         * param option
         * 1 = Success to retrieve data
         * 2 = Still loading
         * 3 = Failed to retrieve data
         ************************/

        switch (option) {
            case SET_MAIN_UI_VISIBLE:
                // Every option hides the social media card, whatever initCntrl set for it.
                cvSocialMedia.setVisibility(View.GONE);
                rlPersonInfoHolder.setVisibility(View.VISIBLE);
                pbProfileInfo.setVisibility(View.GONE);
                // This path dismisses without a null check, so it must follow a
                // SET_LOADING_VISIBLE call that created the dialog.
                progressDialog.dismiss();
                tvConnErrorPofileInfo.setVisibility(View.GONE);
                ibtnRetryConnProfile.setVisibility(View.GONE);
                break;
            case SET_LOADING_VISIBLE:
                cvSocialMedia.setVisibility(View.GONE);
                rlPersonInfoHolder.setVisibility(View.GONE);
                pbProfileInfo.setVisibility(View.VISIBLE);
                // A new dialog is created on every loading call.
                progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.getting_your_profile_data));
                progressDialog.show();
                tvConnErrorPofileInfo.setVisibility(View.GONE);
                ibtnRetryConnProfile.setVisibility(View.GONE);
                break;
            case SET_ERROR_VIEW_VISIBLE:
                cvSocialMedia.setVisibility(View.GONE);
                rlPersonInfoHolder.setVisibility(View.GONE);
                pbProfileInfo.setVisibility(View.GONE);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                tvConnErrorPofileInfo.setVisibility(View.VISIBLE);
                ibtnRetryConnProfile.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setPolicyInfoView(int option) {
        switch (option) {
            case SET_MAIN_UI_VISIBLE:
                rlPolicyListHolder.setVisibility(View.VISIBLE);
                pbPolicyList.setVisibility(View.GONE);
                tvConnErrorPolicyList.setVisibility(View.GONE);
                ibtnRetryConnPolicy.setVisibility(View.GONE);
                btnAddPolicy.setEnabled(true);
                myProfileRevampPolicyListHolderLoading.setVisibility(View.GONE);
                break;
            case SET_LOADING_VISIBLE:
                // Only the first load hides the holder and the tabs behind the full spinner. Later
                // page loads leave the list in place and show the bottom loader.
                if (isFirstTimeLoading) {
                    isFirstTimeLoading = false;
                    rlPolicyListHolder.setVisibility(View.GONE);
                    pbPolicyList.setVisibility(View.VISIBLE);
                    tvConnErrorPolicyList.setVisibility(View.GONE);
                    ibtnRetryConnPolicy.setVisibility(View.GONE);
                    myProfileTabLayout.setVisibility(View.INVISIBLE);
                }

                // Adding a policy is disabled while a page loads and enabled again by
                // SET_MAIN_UI_VISIBLE.
                btnAddPolicy.setEnabled(false);
                policyRecView.setVisibility(View.VISIBLE);
                myProfileTabLayoutCardView.setVisibility(View.VISIBLE);
                myProfileRevampPolicyListHolderLoading.setVisibility(View.VISIBLE);
                break;
            case SET_ERROR_VIEW_VISIBLE:
                rlPolicyListHolder.setVisibility(View.GONE);
                pbPolicyList.setVisibility(View.GONE);
                tvConnErrorPolicyList.setVisibility(View.VISIBLE);
                ibtnRetryConnPolicy.setVisibility(View.VISIBLE);
                policyRecView.setVisibility(View.GONE);
                myProfileTabLayoutCardView.setVisibility(View.GONE);
                break;
        }
    }

    private void setPdfFormVisibility(boolean status) {
        if (status) {
            tvPdfText.setVisibility(View.VISIBLE);
            etPdfPass.setVisibility(View.VISIBLE);
            ibtnShowPdfpass.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the layout space, and onResume tests for INVISIBLE
            // to tell that no password is stored.
            tvPdfText.setVisibility(View.INVISIBLE);
            etPdfPass.setVisibility(View.INVISIBLE);
            ibtnShowPdfpass.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case INTENT_GOOGLE_API_CODE:
                // getResult throws ApiException when sign-in failed or was cancelled, and the
                // catch block toasts in that case.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    Log.d("PROFILE", "onActivityResult: " + account.getDisplayName());
                    Log.d("PROFILE", "onActivityResult: " + account.getEmail());
                    Log.d("PROFILE", "onActivityResult: " + account.getGivenName());

                    String email = account.getEmail();
                    String name = account.getGivenName();

                    // Linking proceeds if the email or the given name is non-empty. The provider
                    // type "GG" stores the result as the Google email.
                    if ((email != null && !email.isEmpty()) || (name != null && !name.isEmpty())) {
                        linkWithSocialMedia("GG", email);
                    } else {
                        Toast.makeText(this, R.string.fail_to_connect_with_raksa, Toast.LENGTH_LONG).show();
                    }

                } catch (ApiException e) {
                    Log.e("PROFILE", "Google sign in failed", e);
                    Toast.makeText(this, R.string.fail_to_connect_with_raksa, Toast.LENGTH_SHORT).show();
                }
                break;
            case ADD_POLICY_INTENT_CODE:
                // A newly added policy restarts paging at page 1 with an empty adapter and allows
                // the renewal dialog again.
                if (resultCode == RESULT_OK) {
                    ableToPopRenewDlg = true;
                    getPolicyPage = 1;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (policyListAdapter != null) {
                        policyListAdapter.clearItem();
                    }
                    getPolicyData();
                }
                break;
            default:
                // Any other request code belongs to the Facebook SDK.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void positiveBtnClicked(String flag) {
        // The flag is the string passed to showGeneralDialog, which tells this method which
        // dialog's positive button was pressed. Flags with no case of their own only allow the
        // renewal dialog again.
        switch (flag) {
            case "policy_fail_delete":
                ableToPopRenewDlg = true;
                break;
            case "ok_dismiss":
                ableToPopRenewDlg = true;
                break;
            case "renew_call_raksa":
                fragmentHandler("call_raksa");
                break;
            case "renew_policy":
                // Retry of a failed renewal. Clearing the failure flag and calling
                // initPolicyToCheck with the same counter repeats the current policy.
                failRenewPolicy = false;
                initPolicyToCheck();
                break;
            case "fail_add_renewed_policy":
                failRenewPolicy = false;
                addRenewedPolisToServer();
                break;
            case "delete_policy_confirmation":
                deletePolicy();
                break;
            case "success_update_with_ver":
                verCodeDialog.dismiss();
                ableToPopRenewDlg = true;
                break;
            case "profile_fail_update_with_ver":
                // Retries the verified update for the field named by dlgType, with newData placed
                // in the matching slot, then closes the verification dialog.
                switch (dlgType) {
                    case "email":
                        updateProfile(1, true, newData, UserStorage.getUserStorage(this).getMobileNum1(), UserStorage.getUserStorage(this).getMobileNum2());
                        verCodeDialog.dismiss();
                        ableToPopRenewDlg = true;
                        break;
                    case "phone1":
                        updateProfile(0, true, UserStorage.getUserStorage(this).getUsername(), newData, UserStorage.getUserStorage(this).getMobileNum2());
                        verCodeDialog.dismiss();
                        ableToPopRenewDlg = true;
                        break;
                    case "phone2":
                        updateProfile(0, true, UserStorage.getUserStorage(this).getUsername(), UserStorage.getUserStorage(this).getMobileNum1(), newData);
                        verCodeDialog.dismiss();
                        ableToPopRenewDlg = true;
                        break;
                    default:
                        verCodeDialog.dismiss();
                        ableToPopRenewDlg = true;
                        break;
                }
                break;
            default:
                ableToPopRenewDlg = true;
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String flag) {
        // Every negative button allows the renewal dialog again. Cancelling a renewal retry
        // redraws the list and leaves the counter where it stopped.
        ableToPopRenewDlg = true;
        switch (flag) {
            case "fail_add_renewed_policy":
                setRecyclerViewList();
                break;
            case "renew_policy":
                setRecyclerViewList();
                break;
            default://do nothing
                break;
        }
    }

    @Override
    public void polDetailClicked(Long polisID, int position) {
        Intent myProfileIntent = new Intent(getBaseContext(), MyProfilePolicyDetailActivity.class);
        myProfileIntent.putExtra("policy_id", polisID);
        // Class key and category come from the row at this position in the adapter currently
        // bound, whichever tab that is.
        myProfileIntent.putExtra("classkey",policyListAdapter.getCurrentItem(position).getPolicyClassGtKey());
        myProfileIntent.putExtra("classname",policyListAdapter.getCurrentItem(position).getPolicyCategoryDesc());
        startActivity(myProfileIntent);
    }

    @Override
    public void polEraseClicked(Long polisID, int position) {
        // Stored for deletePolicy, which runs only if the confirmation dialog's positive button is
        // pressed.
        policyId = polisID;
        adapterPosition = position;
        showGeneralDialog(getString(R.string.warning_text), getString(R.string.delete_policy_confirmation), "Ok", getString(R.string.cancel_text), "delete_policy_confirmation", false);
    }

    @Override
    public void vehDetailClicked(int position) {

    }


    @Override
    public void renewPolicy() {
        // Accepting the renewal dialog arrives here. hasCheckedPolicy is already true, so
        // initPolicyToCheck renews starting from policyRenewCounter.
        initPolicyToCheck();
    }

    @Override
    public void renewPolicyRejected() {
        renewPolicyDialog.dismiss();
    }

    @Override
    public void requestVerCode(String data, String code, boolean isEmail) {
        // Called by the change dialog with the new value and the code the server returned. Both
        // are kept for sendVerCode and the verification dialog.
        newData = data;
        verCode = code;
        // Only the message resource differs between email and the other channel. The same
        // verification dialog opens either way.
        if (isEmail) {
            dlgMessage = getString(R.string.enter_ver_code_from_email_text);
            fragmentHandler("VerCodePopup");
        } else {
            dlgMessage = getString(R.string.enter_ver_code_from_wa);
            fragmentHandler("VerCodePopup");
        }
    }

    @Override
    public void sendVerCode(String code, String type) {
        // The code is compared locally with the stored verCode. On a match, the new value replaces
        // the email or the matching mobile slot, and only the email case passes 1 for isUseEmail.
        if (verCode.equals(code)) {
            switch (type) {
                case "email":
                    updateProfile(1, true, newData, UserStorage.getUserStorage(this).getMobileNum1(), UserStorage.getUserStorage(this).getMobileNum2());
                    break;
                case "phone1":
                    updateProfile(0, true, UserStorage.getUserStorage(this).getUsername(), newData, UserStorage.getUserStorage(this).getMobileNum2());
                    break;
                case "phone2":
                    updateProfile(0, true, UserStorage.getUserStorage(this).getUsername(), UserStorage.getUserStorage(this).getMobileNum1(), newData);
                    break;
            }

        } else {
            // The "wrong_ver_code" flag falls to the default branch of positiveBtnClicked, which
            // only allows the renewal dialog again.
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.wrong_ver_code), "Ok", "", "wrong_ver_code", false);
        }
    }

    @Override
    public void resendVerCode(final String dialogType) {

        String data_type, category_type;

        // Request type and category depend on the dlgType field, while dialogType is passed
        // through unchanged.
        if (dlgType.equals("email")) {
            data_type = "new_email";
            category_type = "verify_profile_email";
        } else {
            data_type = "new_phone";
            category_type = "verify_profile_phone";
        }

        MyProfileTransport.reqVerifyCodeChangeData(MyProfileMainMenuRevampActivity.this, newData, data_type, dialogType, category_type, new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String e, Object r) {
                if (e == null) {
                    JsonObject jParsedData = ((JsonObject) r).get("data").getAsJsonObject();
                    // A resent code replaces verCode, so only the newest code passes sendVerCode.
                    verCode = jParsedData.get("verification_code").getAsString().trim();
                    verCodeDialog.setBigMessageVisibility(false);
                } else {
                    verCodeDialog.setBigMessageErrorVerCode(e);
                }
            }
        });
    }

    @Override
    public void downloadPdf() {

    }

    @Override
    public void showPdfPassword() {
        // The stored password replaces the masking text, and HideReturnsTransformationMethod shows
        // it in plain text.
        etPdfPass.setText(UserStorage.getUserStorage(this).getPdfPassword());
        etPdfPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // Activated means the next tap on the eye button masks the password again.
        ibtnShowPdfpass.setActivated(true);
    }

    @Override
    public void updateDate(String date, Calendar cal) {
        // The picker's formatted date string goes into the field unchanged. updateProfile later
        // sends it trimmed.
        etDateOfBirth.setText(date);
        // dateAndTimeDialog points at the restored picker after recreation, which onCreate
        // arranges, so this dismisses the one on screen.
        dateAndTimeDialog.dismiss();
    }

    @Override
    public void updateTime(String time, String fullTime) {

    }

    @Override
    public void dialogueCancel() {
        dateAndTimeDialog.dismiss();
    }

    private void loginIosNTwitterFirebase(final String typeLogin) {

        // "IOS" goes to the AppAuth flow. Any other value runs the Twitter sign-in through
        // Firebase.
        if (typeLogin.equals("IOS")) {
            appAuthLoginApple();
        } else {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = Util.getProgressDialog(this, getString(R.string.getting_your_data), getString(R.string.please_wait_text));
                progressDialog.show();
            }

            OAuthProvider.Builder provider = OAuthProvider.newBuilder("twitter.com");
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            //callback twitter
            Task<AuthResult> pending = firebaseAuth.getPendingAuthResult();
            if (pending != null) {
                pending.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            } else {
                Log.d("TAG", "pending: " + "null");
            }

            // Firebase opens the provider's sign-in. On success, email and name are read from the
            // provider profile map in the additional user info.
            firebaseAuth.startActivityForSignInWithProvider(this, provider.build())
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            authResult.getUser();
                            progressDialog.dismiss();
                            String accountEmail = (String) authResult.getAdditionalUserInfo().getProfile().get("email");
                            String accountName = (String) authResult.getAdditionalUserInfo().getProfile().get("name");
                            // Both values must be present. An empty email is replaced by the name
                            // before linking with type "TW".
                            if (accountEmail != null && accountName != null) {
                                Log.d("TAG", "activitySignIn:onSuccess twitter : FirebaseUser email " + accountEmail);
                                Log.d("TAG", "activitySignIn:onSuccess twitter : FirebaseUser name " + accountName);
                                if (accountEmail.equals(""))
                                    accountEmail = accountName;
                                linkWithSocialMedia("TW", accountEmail);
                            } else {
                                Toast.makeText(MyProfileMainMenuRevampActivity.this, R.string.fail_login_soc_med_tw, Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            progressDialog.dismiss();
                            Log.w("TAG", "activitySignIn twitter :onFailure", e);
                            Toast.makeText(MyProfileMainMenuRevampActivity.this, R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    //Start Apple Authorization login
    private void appAuthLoginApple() {
        // This dialog stays open through the browser step and the token exchange. The launcher
        // callback or linkWithSocialMedia closes it later.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.logging_into_app), getString(R.string.please_wait_text));
            progressDialog.show();
        }

        // Both endpoints are built from Util.getServerUrl, so authorization and token requests go
        // to the app's own server.
        Uri authEndpoint = Uri.parse(Util.getServerUrl() + "/apple/auth/authorize");
        Uri tokenEndpoint = Uri.parse(Util.getServerUrl() + "/apple/auth/token");
        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(authEndpoint, tokenEndpoint);

        //create authorization request
        String clientId = "YOUR_APPLE_SERVICES_ID";
        // The "code" response type returns an authorization code, which the launcher callback in
        // onStart exchanges for tokens.
        String responseType = "code";
        Uri redirectUri = Uri.parse("https://app-backend.example/index.php/apple/login/");

        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                serviceConfiguration,
                clientId,
                responseType,
                redirectUri
        );

        String scopes = "name email";
        builder.setScope(scopes);
        // With form_post, the provider posts its result to the redirect URI instead of adding it
        // to the query string.
        builder.setResponseMode("form_post");

        AuthorizationRequest request = builder.build();
        // Any earlier service is disposed before a new one is made, so only one exists at a time.
        if (authService != null) authService.dispose();
        authService = new AuthorizationService(this);
        Intent authRequest = authService.getAuthorizationRequestIntent(request);
        // The launcher exists only after onStart has run. Before that, the intent is not launched
        // and the progress dialog stays open.
        if (actRes != null) {
            actRes.launch(authRequest);
        }

    }
}
