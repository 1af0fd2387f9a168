/*
 * Drives the policy tab of the home screen. It reads stored policies from the local database into
 * an active list and an expired list, shows them in one recycler view switched by a two-tab
 * layout, and downloads pages of policies from the server into that database. It also loads, edits
 * and saves the user's profile and links social accounts. A renewal loop walks expiredPolicyList
 * by policyRenewCounter through renewPolicy, addRenewedPolisToServer and initPolicyToCheck. Dialog
 * results come back through the implemented callback interfaces, keyed by string tags, and one
 * shared progressDialog is reused across the network flows.
 */
package com.selroren.raksaclaim2.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.AddPolicyActivity;
import com.selroren.raksaclaim2.activity.MyProfilePolicyDetailActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.NotificationActivity;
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
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.listener.RecyclerScrollListener;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.ExpiredPolicyStorage;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.PolicyStorageDao;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must implement deletePolicyInterface and onRefreshCard, which onAttach casts, and must
 * be a NewHomeActivity for the many showGeneralDialog calls. The tags passed to showGeneralDialog
 * are matched again in positiveBtnClicked and negativeBtnClicked, so a new tag needs a case there
 * or it falls into the default branch.
 */
public class MyPolicyTabFragment extends Fragment implements
        PolicyListAdapter.policyAdapterInterface,
        VehicleListAdapter.vehicleListInterface,
        GeneralDialog.GeneralDialogCallback,
        EnterVerCodeDialog.DialogCallback,
        ChangeEmailNumber.DialogCallback,
        RenewPolicyDialog.DialogCallback,
        AppPassConfDialog.AppPassConfDialogInterface,
        DateAndTimeDialog.dialogCallback {

    private static final int INTENT_GOOGLE_API_CODE = 234;

    /**
     * View-state codes shared by setPolicyInfoView and setProfileInfoView; both switch on these
     * same three values.
     */
    private static final int SET_MAIN_UI_VISIBLE = 1;
    private static final int SET_LOADING_VISIBLE = 2;
    private static final int SET_ERROR_VIEW_VISIBLE = 3;
    /**
     * Request code for AddPolicyActivity, which is started both from the floating button and from
     * btnAddPolicy.
     */
    private static final int ADD_POLICY_INTENT_CODE = 200;

    private TextView tvHeaderText, tvNameError, tvPdfText, tvGoogleHasConnected,
            tvTwHasConnected, tvFbHasConnected, tvPhoneError, tvConnErrorPofileInfo, tvConnErrorPolicyList,
            myProfileRevampPolicyListNoPolicy, tvIosHasConnected;
    private FrameLayout btnBack;
    private RelativeLayout rlBackHeader, rlPolicyListHolder;
    private ProgressBar myProfileRevampPolicyListHolderLoading;
    private LinearLayout rlPersonInfoHolder, llGoogleHasConnected, llTwHasConnected,
            llFbHasConnected, llChangePass, llIosHasConnected;
    private CustomRecyclerview policyRecView;
    private ProgressBar pbProfileInfo, pbPolicyList;
    private SwipeRefreshLayout progressSwipeRefresh;
    private Button btnGoogle, btnTwitter, btnFacebook, btnSaveProfile, btnAddPolicy, btnProfileIosLogin;

    private EditText etDateOfBirth, etAddress, etEmail, etHomeNum, etWorkNum, etName,
            etMobileNum1, etMobileNum2, etPdfPass;

    private ImageButton ibtnSelectDate, ibtnChangeEmail, ibtnChangeMobile1, ibtnChangeMobile2,
            ibtnPolicyGuide, ibtnRetryConnPolicy, ibtnRetryConnProfile, ibtnShowPdfpass;

    private CallbackManager callbackManager;
    private GoogleSignInClient googleSignInClient;

    private RadioButton rbMale, rbFemale;
    private RadioGroup rgGender;

    private FloatingActionButton floatingButtonAddPolicy;

    private CardView cvSocialMedia, cvMyProfileMainMenuRevampPersonalInfo,
            cvMyProfileMainMenuRevampAddPolicy;

    /**
     * Selectors passed to getEmailFromSocialMedia to choose which login result it reads.
     */
    private static final int EMAIL_FROM_FACEBOOK = 55;
    private static final int EMAIL_FROM_TWITTER = 66;
    private static final int EMAIL_FROM_GOOGLE = 77;

    /**
     * Holds the profile request while it is outstanding; getProfileData sets it and the request's
     * callback resets it to null.
     */
    private Future<JsonObject> profileInfoReq;
    private Future<JsonObject> policyReq;

    /**
     * Active policies (IsExpired false) and expired ones (IsExpired true), each ordered by policy
     * number and then by expiry date. getPolis and getPolicyData replace them with fresh query
     * results rather than editing them in place.
     */
    private List<PolicyStorage> policyList;
    private List<PolicyStorage> expiredPolicyList;
    /**
     * Policy numbers of the expired policies, rebuilt on each first pass of initPolicyToCheck and
     * handed to RenewPolicyDialog.
     */
    private List<String> expiredPolicyNameList;
    private PolicyStorage policyStorage;

    /**
     * Expired policies whose renewal call answered with a status other than 1. When the renewal
     * loop ends with this list non-empty, a call prompt tagged renew_call_raksa is shown and the
     * list is cleared.
     */
    private List<PolicyStorage> hasToCallRaksaPolicy;

    /**
     * Page counter. onCreateView sets it to 1, setView clears lists and stored vehicles only when
     * it is 1, and it seeds the RecyclerScrollListener when that listener is built.
     */
    private int getPolicyPage;

    private PolicyListAdapter policyListAdapter;
    private VehicleStorage vehicleStorage;
    private RecyclerScrollListener scrollListener;

    /**
     * Each dialog field starts with an instance but is replaced by a newInstance in
     * fragmentHandler each time its dialog opens, so later dismiss calls act on the instance shown
     * last.
     */
    private EnterVerCodeDialog verCodeDialog = new EnterVerCodeDialog();
    private ChangeEmailNumber changeEmailNumber = new ChangeEmailNumber();
    private RenewPolicyDialog renewPolicyDialog = new RenewPolicyDialog();
    private HelpWithImageDialog helpWithImageDialog = new HelpWithImageDialog();
    private CallDialog hotlineDialog = new CallDialog();
    private AppPassConfDialog appPassConfDialog = new AppPassConfDialog();
    private DateAndTimeDialog dateAndTimeDialog = new DateAndTimeDialog();
    private ChangePassDialog changePassDialog = new ChangePassDialog();

    /**
     * State for the change-contact flow. dlgType is email, phone1 or phone2, and oldData is the
     * stored value being changed. newData and verCode come from requestVerCode, and dlgMessage is
     * the prompt for EnterVerCodeDialog.
     */
    private String oldData, newData, verCode, dlgType, dlgMessage;

    private String previousPolicyDesc = "";
    private String previousExpiredPolicyDesc = "";
    private Tracker mTracker;

    /**
     * hasCheckedPolicy moves initPolicyToCheck from its sync pass to its renewal loop.
     * showRenewDialog records a newly expired policy, and failRenewPolicy forces the renewal
     * dialog after a failed call. isShowSuccessRenew asks for a success dialog at loop end.
     * ableToPopRenewDlg is cleared by every fragmentHandler call and set again when a dialog
     * button is handled.
     */
    private boolean
            hasCheckedPolicy,
            showRenewDialog,
            isFirstTimeLoading = true,
            failRenewPolicy,
            isShowSuccessRenew,
            ableToPopRenewDlg;

    /**
     * Index into expiredPolicyList of the policy to renew next. It advances after a policy is
     * renewed, skipped or refused, and stays put on a network or server error so a retry renews
     * the same entry.
     */
    private int policyRenewCounter;

    /**
     * Trimmed POLICY_NO from a successful renewal, kept so the fail_add_renewed_policy retry can
     * send the same number again.
     */
    private String renewedPolicyNumber;

    /**
     * authService is built for each Apple login, and appAuthLoginApple launches its intent only
     * through actRes when actRes is non-null.
     */
    private AuthorizationService authService = null;
    private ActivityResultLauncher<Intent> actRes = null;

    /**
     * Reaches the application's DAO session through getContext(), so it needs an attached
     * fragment; getContext() is null before onAttach and after detach.
     */
    private DaoSession getDaoSession() {
        return ((BaseApplication) getContext().getApplicationContext()).getDaoSession();
    }

    private ImageView home_notif;
    private ImageView notifBadge;

    /**
     * One progress dialog shared by the profile, renewal and social-link flows. The methods create
     * a new one only when none is showing, so a dialog already up keeps its original message.
     */
    private ProgressDialog progressDialog;

    private TabLayout myProfileTabLayout;

    // Handlers
    private SwipeRefreshLayout.OnRefreshListener swipeListener;

    /**
     * Implemented by the host activity, which receives the id and list position of a policy whose
     * erase button was tapped.
     */
    public interface deletePolicyInterface {
        void deletePolicy(Long policyId, int adapterPosition);
    }

    /**
     * Implemented by the host activity; getPolis calls it once the last page of a download has
     * been stored.
     */
    public interface onRefreshCard {
        void cardRefresh();
    }

    /**
     * Both are set in onAttach from the host context.
     */
    deletePolicyInterface listener;
    onRefreshCard listenerCardRefresh;

    /**
     * Both casts run on the same context, so a host that lacks either interface fails here with a
     * ClassCastException rather than at first use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (deletePolicyInterface) context;
        listenerCardRefresh = (onRefreshCard) context;

    }

    /**
     * Stops the pull-to-refresh spinner. The null check covers a pause that arrives before
     * onCreateView has bound progressSwipeRefresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressSwipeRefresh != null) {
            dismissRefreshLoading();
        }
        super.onPause();
    }

    private void dismissRefreshLoading() {
        progressSwipeRefresh.setRefreshing(false);
    }

    /**
     * The order matters. The flags and the hasToCallRaksaPolicy list are reset before any callback
     * can run, and initUi binds every view that initCntrl, getPolicyData and initTabLayout touch.
     * getPolicyData runs before any tab exists, so getSelectedTabPosition is -1 there and
     * setRecyclerViewList takes its active-list branch. The profile and badge loads are
     * asynchronous and fill the views in later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mypolicy_tab, container, false);
        getPolicyPage = 1;
        failRenewPolicy = false;
        isShowSuccessRenew = false;
        ableToPopRenewDlg = true;
        hasToCallRaksaPolicy = new ArrayList<>();
        mTracker = ((BaseApplication) this.getActivity().getApplicationContext()).getDefaultTracker();
        setupSocialMedia();
        initUi(view);
        initCntrl();
        getProfileData();
        getPolicyData();
        initTabLayout();
        initBadge();
        return view;
    }

    /**
     * Asks the server for the notification badge. notifBadge is shown only when data.notif_badge
     * equals 1, ignoring case; any other value hides it, and an error message is shown as a short
     * toast.
     */
    private void initBadge() {
        MyProfileTransport.get_all_badge(getContext(), new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String errorMessage, Object successObject) {
                if (errorMessage == null) {
                    JsonObject badgeResult = (JsonObject) successObject;
                    if (badgeResult.get("data").getAsJsonObject().get("notif_badge").getAsString().equalsIgnoreCase("1"))
                        notifBadge.setVisibility(View.VISIBLE);
                    else notifBadge.setVisibility(View.GONE);

                } else {
                    Toast.makeText(getContext(),""+errorMessage.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adds the active tab at position 0 and the expired tab at position 1. The first addTab on an
     * empty TabLayout selects that tab, and the listener is attached afterwards, so that first
     * selection runs no handler. From then on, selecting a tab rebuilds the adapter from the
     * matching list.
     */
    private void initTabLayout() {
        myProfileTabLayout.addTab(myProfileTabLayout.newTab().setText(getResources().getString(R.string.my_policy_list_tab1)));
        myProfileTabLayout.addTab(myProfileTabLayout.newTab().setText(getResources().getString(R.string.my_policy_list_tab2)));
        myProfileTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        getPolicyActive();
                        break;
                    case 1:
                        getPolicyExpired();
                        break;
                }
            }

            // Unselect and reselect only set the add button by the tab's position: shown for 0,
            // hidden for 1.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        floatingButtonAddPolicy.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        floatingButtonAddPolicy.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        floatingButtonAddPolicy.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        floatingButtonAddPolicy.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * Points the recycler view at a new adapter over expiredPolicyList and hides the add button.
     * With no expired entries the list becomes INVISIBLE, keeping its space, and the empty-state
     * text shows.
     */
    private void getPolicyExpired() {
        floatingButtonAddPolicy.setVisibility(View.GONE);
        policyListAdapter = new PolicyListAdapter(expiredPolicyList, MyPolicyTabFragment.this, getContext());
        policyRecView.setAdapter(policyListAdapter);
        if (expiredPolicyList.size() > 0) {
            policyRecView.setVisibility(View.VISIBLE);
            myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);
        } else {
            policyRecView.setVisibility(View.INVISIBLE);
            myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counterpart of getPolicyExpired for policyList. It also puts the policy area into its main
     * state and keeps the add button visible in both branches. A new adapter is set only when the
     * list has items, so with an empty list the previous adapter stays attached but hidden.
     */
    private void getPolicyActive() {
        floatingButtonAddPolicy.setVisibility(View.VISIBLE);
        setPolicyInfoView(SET_MAIN_UI_VISIBLE);
        if (policyList.size() > 0) {
            floatingButtonAddPolicy.setVisibility(View.VISIBLE);
            policyRecView.setVisibility(View.VISIBLE);

            policyListAdapter = new PolicyListAdapter(policyList, this, getContext());
            policyRecView.setAdapter(policyListAdapter);

            myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);
        } else {
            floatingButtonAddPolicy.setVisibility(View.VISIBLE);
            policyRecView.setVisibility(View.INVISIBLE);
            myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes every row from the policy table and empties the active list, then downloads from
     * page 1. The table is therefore rebuilt only from what the server returns.
     */
    public void clearGetPolisData() {
        getDaoSession().getPolicyStorageDao().deleteAll();
        policyList.clear();
        getPolis(1);
    }

    /**
     * Downloads one page of policies and stores each into the policy table, re-reading both lists
     * from the table. It then either fetches the page named by NEXT or, on the last page, redraws
     * the selected tab. Each page call first clears both in-memory lists; rows stored from earlier
     * pages stay in the table and come back with the re-query.
     */
    private void getPolis(final int nextPage) {
        policyList.clear();
        expiredPolicyList.clear();
        if (Util.isNetworkAvailable(getContext())) {
            MyProfileTransport.getPolis(getContext(), String.valueOf(nextPage), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object successObject) {
                    Log.i("get_policy", "onReadyCallback: " + successObject);
                    if (errorMessage == null) {
                        // next defaults to 0, which ends the paging. A missing NEXT, or one that
                        // is not a JSON primitive such as a JSON null, also leaves 0.
                        int next = 0;

                        JsonObject result = (JsonObject) successObject;
                        JsonObject data = result.get("data").getAsJsonObject();
                        JsonArray listPolis = data.get("LIST_POLIS").getAsJsonArray();

                        if (data.get("NEXT") != null) {
                            if (data.get("NEXT") instanceof JsonPrimitive)
                                next = data.get("NEXT").getAsInt();
                            else
                                next = 0;
                        }

                        // An empty LIST_POLIS leaves the views as they are and does not follow
                        // NEXT.
                        if (listPolis.size() > 0) {
                            for (int index = 0; index < listPolis.size(); index++) {

                                JsonObject infoPolis = listPolis.get(index).getAsJsonObject()
                                        .get("INFO_POLIS").getAsJsonObject();

                                policyStorage = new PolicyStorage();
                                PolicyStorage expiredPolis = new PolicyStorage();
                                policyStorage.policyParse(infoPolis);
                                expiredPolis.policyParse(infoPolis);
                                // insertOrReplace overwrites an existing row with the same key, so
                                // a policy seen again on a later download replaces its row instead
                                // of adding a second one.
                                getDaoSession().getPolicyStorageDao().insertOrReplace(policyStorage);
                                // Both lists are re-queried after every insert, so after the loop
                                // they hold every stored row, split by IsExpired and sorted by
                                // policy number and then by expiry date.
                                policyList = getDaoSession().getPolicyStorageDao().queryBuilder()
                                        .where(PolicyStorageDao.Properties.IsExpired.eq(false))
                                        .orderAsc(PolicyStorageDao.Properties.PolicyNumber)
                                        .orderAsc(PolicyStorageDao.Properties.PloticyExpiryDate)
                                        .list();
                                expiredPolicyList = getDaoSession().getPolicyStorageDao().queryBuilder()
                                        .where(PolicyStorageDao.Properties.IsExpired.eq(true))
                                        .orderAsc(PolicyStorageDao.Properties.PolicyNumber)
                                        .orderAsc(PolicyStorageDao.Properties.PloticyExpiryDate)
                                        .list();

                            }
                            // Example: page 1 answers NEXT 2, so the tab strip is hidden, the
                            // loading state is shown and page 2 is requested. Page 2 answers NEXT
                            // 0, so the selected tab is redrawn, the host's cardRefresh runs and
                            // the policy area returns to its main state.
                            if (next != 0) {
                                myProfileTabLayout.setVisibility(View.GONE);
                                setPolicyInfoView(SET_LOADING_VISIBLE);
                                getPolis(next);
                            } else {
                                if (myProfileTabLayout.getSelectedTabPosition() == 1) getPolicyExpired();
                                else getPolicyActive();

                                listenerCardRefresh.cardRefresh();
                                setPolicyInfoView(SET_MAIN_UI_VISIBLE);
                                setRecyclerViewList();
                            }
                        }
                    } else {
                        // A server error swaps the policy area for the error text and retry
                        // button, whose handler reloads from the local table, and also hides the
                        // inline spinner.
                        setPolicyInfoView(SET_ERROR_VIEW_VISIBLE);
                        myProfileRevampPolicyListHolderLoading.setVisibility(View.GONE);
                        tvConnErrorPolicyList.setText(errorMessage);
                    }
                }
            });
        } else {
            // Offline, only a toast is shown. Both lists were already cleared at the top, so they
            // stay empty in memory while the table keeps its rows.
            Toast.makeText(getContext(), "Error Web Service", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Rebuilds both lists from the local table alone, with no network call, then shows the active
     * list. It serves the first load, the retry button and the scroll-to-bottom callback.
     */
    public void getPolicyData() {
        policyList = ((BaseApplication) getActivity().getApplicationContext()).getDaoSession()
                .getPolicyStorageDao().queryBuilder()
                .where(PolicyStorageDao.Properties.IsExpired.eq(false))
                .orderAsc(PolicyStorageDao.Properties.PolicyNumber)
                .orderAsc(PolicyStorageDao.Properties.PloticyExpiryDate)
                .list();

        expiredPolicyList = ((BaseApplication) getActivity().getApplicationContext()).getDaoSession()
                .getPolicyStorageDao().queryBuilder()
                .where(PolicyStorageDao.Properties.IsExpired.eq(true))
                .orderAsc(PolicyStorageDao.Properties.PolicyNumber)
                .orderAsc(PolicyStorageDao.Properties.PloticyExpiryDate)
                .list();

        getPolicyActive();
        setRecyclerViewList();
    }

    /**
     * Puts the policy area into loading and stops list scrolling. On page 1 it also clears the
     * getPolicy flag in UserStorage, creates or empties both lists, deletes every stored vehicle
     * and clears the DAO session. It does not itself start a download.
     */
    public void setView() {
        setPolicyInfoView(SET_LOADING_VISIBLE);
        policyRecView.setScrollable(false);

        // setLoadingFlagToTrue is matched by setLoadingFlagToFalse in the listener's onScrollTop
        // callback.
        if (scrollListener != null) scrollListener.setLoadingFlagToTrue();
        if (getPolicyPage == 1) {
            UserStorage.getUserStorage(getContext()).setGetPolicy(false);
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
            getDaoSession().getVehicleStorageDao().deleteAll();
            getDaoSession().clear();
        }
    }

    /**
     * Has two modes, chosen by hasCheckedPolicy. The first call syncs the ExpiredPolicyStorage
     * table with expiredPolicyList, sets showRenewDialog when an expired policy is not yet in that
     * table, and offers RenewPolicyDlg. Later calls form the renewal loop: they renew
     * expiredPolicyList at policyRenewCounter until the counter reaches the list size, then show
     * the outcome dialogs.
     */
    private void initPolicyToCheck() {
        if (!hasCheckedPolicy) {
            List<ExpiredPolicyStorage> expiredPolis;
            expiredPolicyNameList = new ArrayList<>();
            expiredPolis = getDaoSession().getExpiredPolicyStorageDao().loadAll();

            boolean needToInsert = false;
            // An empty table means every expired policy is new, so each one is inserted without
            // the per-id search below.
            if (expiredPolis.size() > 0) {
                needToInsert = false;
            } else {
                needToInsert = true;
            }
            for (int index = 0; index < expiredPolicyList.size(); index++) {
                PolicyStorage currPolis = expiredPolicyList.get(index);
                if (currPolis.getIsExpired()) {
                    expiredPolicyNameList.add(currPolis.getPolicyNumber());

                    if (needToInsert) {
                        ExpiredPolicyStorage expiredEntry = new ExpiredPolicyStorage();
                        expiredEntry.setId(currPolis.getPolicyId());
                        expiredEntry.setPolicyNumber(currPolis.getPolicyNumber());
                        getDaoSession().getExpiredPolicyStorageDao().insert(expiredEntry);
                        showRenewDialog = true;
                    } else {
                        // Example: the table holds ids 5 and 7 and the expired list holds 5 and 9.
                        // Id 5 is found, and id 9 is inserted and sets showRenewDialog. The
                        // cleanup loop below then deletes 7.
                        boolean isNotExist = true;
                        for (ExpiredPolicyStorage expired : expiredPolis) {
                            if (currPolis.getPolicyId().equals(expired.getId())) {
                                isNotExist = false;
                            }
                        }
                        if (isNotExist) {
                            ExpiredPolicyStorage expiredEntry = new ExpiredPolicyStorage();
                            expiredEntry.setId(currPolis.getPolicyId());
                            expiredEntry.setPolicyNumber(currPolis.getPolicyNumber());
                            getDaoSession().getExpiredPolicyStorageDao().insert(expiredEntry);
                            showRenewDialog = true;
                        }
                    }
                }
            }

            // Removes table entries whose id is no longer in expiredPolicyList. If such a policy
            // shows up as expired again later, it is inserted as new and raises the dialog again.
            for (ExpiredPolicyStorage expired : expiredPolis) {
                boolean isNotExist = true;
                for (PolicyStorage policyStorage : expiredPolicyList) {
                    if (expired.getId().equals(policyStorage.getPolicyId())) {
                        isNotExist = false;
                    }
                }
                if (isNotExist) {
                    getDaoSession().getExpiredPolicyStorageDao().deleteByKey(expired.getId());
                }
            }

            // A failed earlier renewal keeps the dialog on offer even when nothing new has
            // expired.
            if (failRenewPolicy) showRenewDialog = true;

            hasCheckedPolicy = true;
            setRecyclerViewList();
            // The dialog opens only while no other dialog opened through fragmentHandler is
            // waiting for an answer; fragmentHandler then clears ableToPopRenewDlg again.
            if (showRenewDialog && ableToPopRenewDlg) {
                fragmentHandler("RenewPolicyDlg");
            }
        } else {
            // Example with three expired policies: at counters 0, 1 and 2 renewPolicy is called.
            // After the third finishes the counter is 3, equal to the size, so the progress dialog
            // closes and the call or success dialogs are shown.
            if (policyRenewCounter == expiredPolicyList.size()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (hasToCallRaksaPolicy.size() > 0) {
                    ((NewHomeActivity) getActivity()).showGeneralDialog(getString(R.string.warning_text),
                            getString(R.string.call_raksa_for_further_info),
                            getString(R.string.call_text),
                            getString(R.string.cancel_text),
                            "renew_call_raksa", true);
                    hasToCallRaksaPolicy.clear();
                }
                if (isShowSuccessRenew) {
                    ((NewHomeActivity) getActivity()).showGeneralDialog(getString(R.string.success_text),
                            getString(R.string.policy_successfull_renewed),
                            "Ok", "", "success_renew", true);
                    isShowSuccessRenew = false;
                }
                // Reopens the renewal dialog gate once the loop has reported its result.
                ableToPopRenewDlg = true;
            } else {
                renewPolicy(expiredPolicyList.get(policyRenewCounter));
            }
        }
    }

    /**
     * Renews one expired policy on the server. Status 1 hands the new POLICY_NO to
     * addRenewedPolisToServer. Any other status records the policy in hasToCallRaksaPolicy and
     * moves on to the next one. A transport error or no network sets failRenewPolicy and offers a
     * retry tagged renew_policy without advancing the counter. A policy not marked expired is
     * skipped by advancing the counter.
     */
    private void renewPolicy(final PolicyStorage renewedPolis) {
        // Keeps a progress dialog that is already showing, or creates one with the renewing
        // message.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog = Util.getProgressDialog(getContext(),
                        getString(R.string.please_wait_text),
                        getString(R.string.renewing_your_policy));
                progressDialog.show();
            }
        } else {
            progressDialog = Util.getProgressDialog(getContext(),
                    getString(R.string.please_wait_text),
                    getString(R.string.renewing_your_policy));
            progressDialog.show();
        }

        if (renewedPolis.getIsExpired()) {

            if (Util.isNetworkAvailable(getContext())) {

                MyProfileTransport.renewPolicy(getContext(), renewedPolis.getPolicyNumber(),
                        String.valueOf(renewedPolis.getPolicyId()), new IonMaster.IonCallback() {
                            @Override
                            public void onReadyCallback(String errorMessage, Object successObject) {
                                if (errorMessage == null) {
                                    JsonObject object = (JsonObject) successObject;
                                    // Only status 1 counts as renewed; any other value takes the
                                    // hasToCallRaksaPolicy path.
                                    int status = object.get("status").getAsInt();
                                    if (status == 1) {
                                        JsonObject data = object.get("data").getAsJsonObject();
                                        renewedPolicyNumber = data.get("POLICY_NO").getAsString().trim();
                                        addRenewedPolisToServer();
                                    } else {
                                        hasToCallRaksaPolicy.add(renewedPolis);
                                        policyRenewCounter++;
                                        initPolicyToCheck();
                                    }
                                } else {
                                    // The counter is not advanced here. The renew_policy retry in
                                    // positiveBtnClicked, which calls initPolicyToCheck, therefore
                                    // renews this same policy.
                                    failRenewPolicy = true;
                                    progressDialog.dismiss();
                                    ((NewHomeActivity) getActivity()).
                                            showGeneralDialog(getString(R.string.warning_text),
                                                    errorMessage, getString(R.string.retry),
                                                    getString(R.string.cancel_text),
                                                    "renew_policy", true);
                                }
                            }
                        });

            } else {
                progressDialog.dismiss();
                failRenewPolicy = true;
                ((NewHomeActivity) getActivity()).
                        showGeneralDialog(getString(R.string.warning_text),
                                getString(R.string.check_your_internet_connection),
                                getString(R.string.retry),
                                getString(R.string.cancel_text),
                                "renew_policy", true);
            }

        } else {
            policyRenewCounter++;
            initPolicyToCheck();
        }
    }

    /**
     * Redraws for the selected tab; any position other than 1, including -1 before tabs exist,
     * counts as the active tab. An existing adapter is only notified, and a missing one is created
     * on the matching list. The tab strip is set visible only in branches where a list has
     * entries. With both lists empty, the list is GONE and the empty-state text shows.
     */
    private void setRecyclerViewList() {
        setPolicyInfoView(SET_MAIN_UI_VISIBLE);

        if (myProfileTabLayout.getSelectedTabPosition() != 1) {
            if (policyList.size() > 0) {
                policyRecView.setVisibility(View.VISIBLE);
                myProfileTabLayout.setVisibility(View.VISIBLE);
                myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);
                if (policyListAdapter == null) {
                    policyListAdapter = new PolicyListAdapter(policyList, this, getContext());
                    policyRecView.setAdapter(policyListAdapter);
                } else {
                    policyListAdapter.notifyDataSetChanged();
                }
            } else if (policyList.size() <= 0 && expiredPolicyList.size() > 0) {
                myProfileTabLayout.setVisibility(View.VISIBLE);
                policyRecView.setVisibility(View.INVISIBLE);
                myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
            } else {
                policyRecView.setVisibility(View.GONE);
                myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
            }
        } else {
            if (expiredPolicyList.size() > 0) {
                policyRecView.setVisibility(View.VISIBLE);
                myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);

                if (policyListAdapter == null) {
                    policyListAdapter = new PolicyListAdapter(expiredPolicyList, this, getContext());
                    policyRecView.setAdapter(policyListAdapter);
                } else policyListAdapter.notifyDataSetChanged();
            } else if (expiredPolicyList.size() <= 0 && policyList.size() > 0) {
                myProfileTabLayout.setVisibility(View.VISIBLE);
                policyRecView.setVisibility(View.INVISIBLE);
                myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
            } else {
                policyRecView.setVisibility(View.GONE);
                myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * SET_LOADING_VISIBLE hides the whole policy holder and tab strip only on its first use,
     * tracked by isFirstTimeLoading. Later loads keep the holder up and only show the inline
     * spinner, hide the list and disable btnAddPolicy. SET_MAIN_UI_VISIBLE re-enables btnAddPolicy
     * and hides the spinners and error views, but leaves the list and the tab strip alone.
     */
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
                if (isFirstTimeLoading) {
                    isFirstTimeLoading = false;
                    rlPolicyListHolder.setVisibility(View.GONE);
                    pbPolicyList.setVisibility(View.VISIBLE);
                    tvConnErrorPolicyList.setVisibility(View.GONE);
                    ibtnRetryConnPolicy.setVisibility(View.GONE);
                    myProfileTabLayout.setVisibility(View.GONE);
                }
                btnAddPolicy.setEnabled(false);
                policyRecView.setVisibility(View.GONE);
                myProfileRevampPolicyListHolderLoading.setVisibility(View.VISIBLE);
                break;
            case SET_ERROR_VIEW_VISIBLE:
                rlPolicyListHolder.setVisibility(View.GONE);
                pbPolicyList.setVisibility(View.GONE);
                tvConnErrorPolicyList.setVisibility(View.VISIBLE);
                ibtnRetryConnPolicy.setVisibility(View.VISIBLE);
                policyRecView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Wires the click, touch, refresh and scroll handlers. It runs after initUi, since every view
     * it touches must already be bound.
     */
    private void initCntrl() {
        home_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), NotificationActivity.class);
                startActivity(i);
            }
        });
        floatingButtonAddPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addPolicyPage = new Intent(getContext(), AddPolicyActivity.class);
                startActivityForResult(addPolicyPage, ADD_POLICY_INTENT_CODE);
            }
        });

        // Pull-to-refresh reloads only the profile, not the policies, and stops the spinner at
        // once instead of waiting for the response.
        swipeListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProfileData();
                dismissRefreshLoading();
            }
        };

        progressSwipeRefresh.setOnRefreshListener(swipeListener);

        // Unlike the floating button, this path first requires a name and a first mobile number
        // through checkFieldIsEmpty.
        btnAddPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(checkFieldIsEmpty())) {
                    Intent addPolicyPage = new Intent(getContext(), AddPolicyActivity.class);
                    startActivityForResult(addPolicyPage, ADD_POLICY_INTENT_CODE);
                }
            }
        });

        // Both checks run, so a blank name and two empty mobile numbers show both errors at once.
        // The email and mobile numbers sent are the stored values, not the edit fields, so those
        // three change only through the verification flow. Type 0 with isUpdateWithVerCode false
        // makes updateProfile take the other fields from the form.
        btnSaveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean canUpdateProfile = true;

                if (etMobileNum1.getText().toString().equalsIgnoreCase("")
                        && etMobileNum2.getText().toString().equalsIgnoreCase("")) {
                    tvPhoneError.setVisibility(View.VISIBLE);
                    canUpdateProfile = false;
                } else tvPhoneError.setVisibility(View.GONE);
                if (etName.getText().toString().trim().equals("")) {
                    tvNameError.setVisibility(View.VISIBLE);
                    tvNameError.setText(R.string.please_insert_your_name);
                    canUpdateProfile = false;
                } else tvNameError.setVisibility(View.GONE);


                if (canUpdateProfile)
                    if (Util.isNetworkAvailable(getContext()))
                        updateProfile(0, false,
                                UserStorage.getUserStorage(getContext()).getUsername(),
                                UserStorage.getUserStorage(getContext()).getMobileNum1(),
                                UserStorage.getUserStorage(getContext()).getMobileNum2());
                    else
                        ((NewHomeActivity)getActivity()).showGeneralDialog(getString(R.string.warning_text),
                                getString(R.string.check_your_internet_connection), "Ok",
                                "", "profile_fail_update", true);
            }
        });

        // Each change button records which value is being changed and its stored value before
        // opening ChangeEmailNumber; positiveBtnClicked reads dlgType again on a retry.
        ibtnChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgType = "email";
                oldData = UserStorage.getUserStorage(getContext()).getUsername();
                fragmentHandler("ChangeDataDlg");
            }
        });

        ibtnChangeMobile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgType = "phone1";
                oldData = UserStorage.getUserStorage(getContext()).getMobileNum1();
                fragmentHandler("ChangeDataDlg");
            }
        });

        ibtnChangeMobile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgType = "phone2";
                oldData = UserStorage.getUserStorage(getContext()).getMobileNum2();
                fragmentHandler("ChangeDataDlg");
            }
        });

        // Returning false lets the touch event continue to the field's normal handling.
        etAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        etEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ibtnPolicyGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentHandler("policyHelp");
            }
        });

        // Retrying reopens the renewal dialog gate and reloads from the local table only.
        ibtnRetryConnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ableToPopRenewDlg = true;
                getPolicyData();
            }
        });

        ibtnRetryConnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getProfileData();
            }
        });

        // The button's activated state tracks whether the real password is shown. When it is
        // activated, a tap hides the password; otherwise a tap asks for confirmation first.
        ibtnShowPdfpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibtnShowPdfpass.isActivated()) {
                    setPdfPasTransformation(false);
                } else {
                    setPdfPasTransformation(true);
                }
            }
        });

        // Twitter goes through the Firebase OAuth flow, while Google goes through
        // getEmailFromSocialMedia with EMAIL_FROM_GOOGLE.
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

        // Built only when the field is still null and seeded with getPolicyPage. Reaching the
        // bottom re-reads the local table rather than requesting another page.
        if (scrollListener == null)
            scrollListener = new RecyclerScrollListener(policyRecView, getPolicyPage,
                    new RecyclerScrollListener.RecyclerScrollListenerInterface() {
                        @Override
                        public void onScrollTop() {
                            if (scrollListener != null) scrollListener.setLoadingFlagToFalse();
                        }

                        @Override
                        public void onScrolled() {

                        }

                        @Override
                        public void onScrollBottom() {
                            getPolicyData();
                        }

                        @Override
                        public void onScrollMiddle() {

                        }
                    });

        policyRecView.addOnScrollListener(scrollListener);

        btnProfileIosLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginIosNTwitterFirebase("IOS");
            }
        });
    }

    /**
     * Shows the profile spinner, fetches the profile, stores it into UserStorage through
     * parseProfileData, then fills the form with setTextForProfileData. The form reads back from
     * UserStorage, so parsing must come first. Offline, the error view shows the connectivity
     * message with a retry button.
     */
    private void getProfileData() {
        setProfileInfoView(SET_LOADING_VISIBLE);
        if (Util.isNetworkAvailable(getContext())) {
            profileInfoReq = MyProfileTransport.getProfileData(getContext(),
                    new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object successObject) {
                    if (errorMessage == null) {
                        Log.d("GET PROFILE", "profile data received");
                        setProfileInfoView(SET_MAIN_UI_VISIBLE);
                        parseProfileData((JsonObject) successObject);
                        setTextForProfileData();
                    } else {
                        setProfileInfoView(SET_ERROR_VIEW_VISIBLE);
                        tvConnErrorPofileInfo.setText(errorMessage);
                    }
                    profileInfoReq = null;
                }
            });
        } else {
            setProfileInfoView(SET_ERROR_VIEW_VISIBLE);
            tvConnErrorPofileInfo.setText(getString(R.string.check_your_internet_connection));
        }
    }

    /**
     * Switches the profile card among content, spinner, and error with retry. The social media
     * card is hidden in all three states.
     */
    private void setProfileInfoView(int action) {
        switch (action) {
            case SET_MAIN_UI_VISIBLE:
                cvSocialMedia.setVisibility(View.GONE);
                rlPersonInfoHolder.setVisibility(View.VISIBLE);
                pbProfileInfo.setVisibility(View.GONE);
                tvConnErrorPofileInfo.setVisibility(View.GONE);
                ibtnRetryConnProfile.setVisibility(View.GONE);
                break;
            case SET_LOADING_VISIBLE:
                cvSocialMedia.setVisibility(View.GONE);
                rlPersonInfoHolder.setVisibility(View.GONE);
                pbProfileInfo.setVisibility(View.VISIBLE);
                tvConnErrorPofileInfo.setVisibility(View.GONE);
                ibtnRetryConnProfile.setVisibility(View.GONE);
                break;
            case SET_ERROR_VIEW_VISIBLE:
                cvSocialMedia.setVisibility(View.GONE);
                rlPersonInfoHolder.setVisibility(View.GONE);
                pbProfileInfo.setVisibility(View.GONE);
                tvConnErrorPofileInfo.setVisibility(View.VISIBLE);
                ibtnRetryConnProfile.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * IOS starts the AppAuth Apple login. Any other type runs Firebase's twitter.com OAuth
     * provider behind a progress dialog that both outcomes dismiss.
     */
    private void loginIosNTwitterFirebase(String type) {
        if (type.equals("IOS")) {
            appAuthLoginApple();
        } else {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = Util.getProgressDialog(getContext(), getString(R.string.getting_your_data),
                        getString(R.string.please_wait_text));
                progressDialog.show();
            }

            OAuthProvider.Builder provider = OAuthProvider.newBuilder("twitter.com");
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            // A sign-in left pending from an earlier activity is read here, but its listeners take
            // no action; the new sign-in below starts either way.
            Task<AuthResult> pending = mAuth.getPendingAuthResult();
            if (pending != null) {
                pending.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {

                    }
                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
            } else {
                Log.d("TAG", "pending: null");
            }
            mAuth.startActivityForSignInWithProvider(getActivity(), provider.build())
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    // User is signed in.
                                    // IdP data available in
                                    // authResult.getAdditionalUserInfo().getProfile().
                                    authResult.getUser();
                                    progressDialog.dismiss();
                                    // The email and name come from the provider's profile map.
                                    // When both are present, an empty email falls back to the
                                    // name, so an empty email with a name links using the name. A
                                    // missing email or name ends in a failure toast.
                                    String email = (String) authResult.getAdditionalUserInfo().getProfile().get("email");
                                    String name = (String) authResult.getAdditionalUserInfo().getProfile().get("name");
                                    if (email != null && name != null) {
                                        Log.d("TAG", "activitySignIn:onSuccess twitter : FirebaseUser email " + email);
                                        Log.d("TAG", "activitySignIn:onSuccess twitter : FirebaseUser name " + name);
                                        String data = email;
                                        if (email.equals(""))
                                            data = name;
                                        linkWithSocialMedia("TW", data);
                                    } else
                                        Toast.makeText(getContext(), R.string.fail_login_soc_med_tw,
                                                Toast.LENGTH_LONG).show();
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    progressDialog.dismiss();
                                    Log.w("TAG", "activitySignIn twitter :onFailure", e);
                                    Toast.makeText(getContext(), R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();
                                }
                            });
        }
    }

    /**
     * Builds an authorization-code request to Apple's authorize and token endpoints with scope
     * name email and the form_post response mode, so the result is posted to the redirect URI. The
     * progress dialog opens first and is left for the later link step to close.
     */
    private void appAuthLoginApple() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = Util.getProgressDialog(getContext(), getString(R.string.logging_into_app),
                    getString(R.string.please_wait_text));
            progressDialog.show();
        }
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse("https://appleid.apple.com/auth/authorize"), // authorization endpoint
                Uri.parse("https://appleid.apple.com/auth/token")
        );

        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(
                        config,
                        "YOUR_APPLE_SERVICE_ID",
                        "code",
                        Uri.parse("https://claim-service.example/claim/index.php/apple/login/")
                ).setScope("name email")
                        .setResponseMode("form_post");


        AuthorizationRequest authRequest = authRequestBuilder.build();

        authService = new AuthorizationService(getContext());
        Intent authIntent = authService.getAuthorizationRequestIntent(authRequest);

        // The authorization intent is launched only through actRes; when actRes is null nothing is
        // started.
        if (actRes != null) actRes.launch(authIntent);
    }

    /**
     * Submits the whole profile. With isUpdateWithVerCode, the name, address, phones, gender and
     * birth date come from UserStorage, so only the verified email or mobile number changes;
     * otherwise they come from the form. type is passed through unchanged: the verified-email path
     * passes 1, the others 0. The reply is parsed back into UserStorage.
     */
    private void updateProfile(int type, final boolean isUpdateWithVerCode, String email,
                               String mobileNum1, String mobileNum2) {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog = Util.getProgressDialog(getContext(), getString(R.string.please_wait_text),
                        getString(R.string.updating_your_profile_text));
                progressDialog.show();
            }
        } else {
            progressDialog = Util.getProgressDialog(getContext(),
                    getString(R.string.please_wait_text),
                    getString(R.string.updating_your_profile_text)
            );
            progressDialog.show();
        }

        String gender;
        final String name, address, homeNum, workNum, dateOfBirth;
        if (isUpdateWithVerCode) {
            name = UserStorage.getUserStorage(getContext()).getName();
            address = UserStorage.getUserStorage(getContext()).getAddress();
            homeNum = UserStorage.getUserStorage(getContext()).getHomeNum();
            workNum = UserStorage.getUserStorage(getContext()).getWorkNum();
            gender = UserStorage.getUserStorage(getContext()).getGender();
            dateOfBirth = UserStorage.getUserStorage(getContext()).getDateOfBirth();
        } else {
            name = etName.getText().toString().trim();
            address = etAddress.getText().toString().trim();
            homeNum = etHomeNum.getText().toString().trim();
            workNum = etWorkNum.getText().toString().trim();
            dateOfBirth = etDateOfBirth.getText().toString().trim();
            // The radio selection maps male to L, female to P and no choice to an empty string;
            // setTextForProfileData reads the same codes.
            int selectedId = rgGender.getCheckedRadioButtonId();
            if (selectedId == rbMale.getId())
                gender = "L";
            else if (selectedId == rbFemale.getId())
                gender = "P";
            else
                gender = "";
        }
        MyProfileTransport.submitProfile(getContext(), name, address, email,
                homeNum, workNum, mobileNum1, mobileNum2, type, gender, dateOfBirth,
                new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String errorMessage, Object successObject) {
                        progressDialog.dismiss();

                        if (errorMessage == null) {
                            Log.d("GET PROFILE", "profile data received");
                            parseProfileData((JsonObject) successObject);
                            // Only the verified path redraws the form here. It then hides the
                            // phone error label if a mobile field now has text, and the name error
                            // label when that label has text, before showing the non-cancelable
                            // success dialog tagged success_update_with_ver.
                            if (isUpdateWithVerCode) {
                                setTextForProfileData();

                                if (tvPhoneError != null && tvPhoneError.getVisibility() == View.VISIBLE)
                                    if (etMobileNum1.getText().length() > 0 ||
                                            etMobileNum2.getText().length() > 0)
                                        tvPhoneError.setVisibility(View.GONE);
                                if (tvNameError != null && tvNameError.getVisibility() == View.VISIBLE)
                                    if (tvNameError.getText().length() > 0)
                                        tvNameError.setVisibility(View.GONE);
                                ((NewHomeActivity)getActivity()).showGeneralDialog(getString(R.string.success_text),
                                        getString(R.string.profile_successfully_updated), "Ok", "",
                                        "success_update_with_ver", false);
                            } else {
                                ((NewHomeActivity)getActivity()).showGeneralDialog(getString(R.string.success_text),
                                        getString(R.string.profile_successfully_updated), "Ok", "",
                                        "ok_dismiss", true);
                            }
                        } else {
                            Log.d("RegisterCallback", "onReadyCallback: " + errorMessage);
                            if (isUpdateWithVerCode)
                                ((NewHomeActivity)getActivity()).showGeneralDialog(getString(R.string.warning_text),
                                        errorMessage, getString(R.string.try_again_text),
                                        getString(R.string.cancel_text), "profile_fail_update_with_ver", false);
                            else
                                ((NewHomeActivity)getActivity()).showGeneralDialog(getString(R.string.warning_text),
                                        errorMessage, "Ok", "", "profile_fail_update", true);
                        }
                    }
                });
    }

    /**
     * Copies each field of data into UserStorage, trimmed. A key that is missing or not a JSON
     * primitive, such as a JSON null, is stored as an empty string, which the rest of the fragment
     * treats as no value. EMAIL is stored as the username.
     */
    private void parseProfileData(JsonObject successObject) {
        JsonObject data = successObject.get("data").getAsJsonObject();

        if (data.get("NAME") != null) {
            if (data.get("NAME") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setName(data.get("NAME").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setName("");
        } else
            UserStorage.getUserStorage(getContext()).setName("");

        if (data.get("ADDRESS") != null) {
            if (data.get("ADDRESS") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setAddress(data.get("ADDRESS").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setAddress("");
        } else
            UserStorage.getUserStorage(getContext()).setAddress("");

        if (data.get("EMAIL") != null) {
            if (data.get("EMAIL") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setUsername(data.get("EMAIL").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setUsername("");
        } else
            UserStorage.getUserStorage(getContext()).setUsername("");

        if (data.get("NO_TELP_PHONE") != null) {
            if (data.get("NO_TELP_PHONE") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setHomeNum(data.get("NO_TELP_PHONE").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setHomeNum("");
        } else
            UserStorage.getUserStorage(getContext()).setHomeNum("");

        if (data.get("NO_TELP_OFFICE") != null) {
            if (data.get("NO_TELP_OFFICE") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setWorkNum(data.get("NO_TELP_OFFICE").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setWorkNum("");
        } else
            UserStorage.getUserStorage(getContext()).setWorkNum("");

        if (data.get("NO_TELP_HP_1") != null) {
            if (data.get("NO_TELP_HP_1") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setMobileNum1(data.get("NO_TELP_HP_1").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setMobileNum1("");
        } else
            UserStorage.getUserStorage(getContext()).setMobileNum1("");

        if (data.get("NO_TELP_HP_2") != null) {
            if (data.get("NO_TELP_HP_2") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setMobileNum2(data.get("NO_TELP_HP_2").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setMobileNum2("");
        } else
            UserStorage.getUserStorage(getContext()).setMobileNum2("");

        // A PDF password shows the PDF row with the field masked; without one the row becomes
        // INVISIBLE, the state onResume checks when deciding whether to refetch.
        if (data.get("PDF_PASSWORD") != null) {
            if (data.get("PDF_PASSWORD") instanceof JsonPrimitive) {
                UserStorage.getUserStorage(getContext()).setPdfPassword(data.get("PDF_PASSWORD").getAsString().trim());
                setPdfFormVisibility(true);
                setPdfPasTransformation(false);
            } else
            {
                UserStorage.getUserStorage(getContext()).setPdfPassword("");
                setPdfFormVisibility(false);
            }
        } else {
            UserStorage.getUserStorage(getContext()).setPdfPassword("");
            setPdfFormVisibility(false);
        }

        if (data.get("GENDER") != null) {
            if (data.get("GENDER") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setGender(data.get("GENDER").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setGender("");
        } else
            UserStorage.getUserStorage(getContext()).setGender("");

        if (data.get("DATE_OF_BIRTH") != null) {
            if (data.get("DATE_OF_BIRTH") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setDateOfBirth(data.get("DATE_OF_BIRTH").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setDateOfBirth("");
        } else
            UserStorage.getUserStorage(getContext()).setDateOfBirth("");

        if (data.get("ACCOUNT_FB") != null) {
            if (data.get("ACCOUNT_FB") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setFbEmail(data.get("ACCOUNT_FB").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setFbEmail("");
        } else
            UserStorage.getUserStorage(getContext()).setFbEmail("");

        if (data.get("ACCOUNT_TW") != null) {
            if (data.get("ACCOUNT_TW") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setTwitterEmail(data.get("ACCOUNT_TW").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setTwitterEmail("");
        } else
            UserStorage.getUserStorage(getContext()).setTwitterEmail("");

        if (data.get("ACCOUNT_GG") != null) {
            if (data.get("ACCOUNT_GG") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setGoogleEmail(data.get("ACCOUNT_GG").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setGoogleEmail("");
        } else
            UserStorage.getUserStorage(getContext()).setGoogleEmail("");

        if (data.get("ACCOUNT_IOS") != null) {
            if (data.get("ACCOUNT_IOS") instanceof JsonPrimitive)
                UserStorage.getUserStorage(getContext()).setIosEmail(data.get("ACCOUNT_IOS").getAsString().trim());
            else
                UserStorage.getUserStorage(getContext()).setIosEmail("");
        } else
            UserStorage.getUserStorage(getContext()).setIosEmail("");
    }

    /**
     * Showing opens AppPassConfDialog and changes nothing in the field; the stored password
     * reaches the field only through showPdfPassword. Hiding puts fixed text under a password mask
     * and deactivates the toggle.
     */
    private void setPdfPasTransformation(boolean isShownPassword) {
        if (isShownPassword) {
            fragmentHandler("pass_confirmation");
        } else {
            etPdfPass.setText("123456");
            etPdfPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ibtnShowPdfpass.setActivated(false);
        }
    }

    /**
     * Opens one dialog chosen by tag, inside a fresh transaction with the enter and exit
     * animations. Every call, including one with an unknown tag, first clears ableToPopRenewDlg,
     * which holds back the renewal dialog until a dialog button resets it.
     */
    private void fragmentHandler(String tag) {
        ableToPopRenewDlg = false;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        switch (tag) {
            case "ChangeDataDlg":
                changeEmailNumber = ChangeEmailNumber.newInstance(oldData, dlgType);
                changeEmailNumber.setCancelable(false);
                changeEmailNumber.show(ft, "dialogData");
                break;
            case "VerCodePopup":
                verCodeDialog = EnterVerCodeDialog.newInstance(newData, dlgMessage, dlgType);
                verCodeDialog.setCancelable(false);
                verCodeDialog.show(ft, "dialogVer");
                break;
            case "pass_confirmation":
                appPassConfDialog = AppPassConfDialog.newInstance(AppPassConfDialog.APP_PASSWORD_CONF);
                appPassConfDialog.show(ft, "dialogPassConf");
                break;
            case "policyHelp":
                helpWithImageDialog = HelpWithImageDialog.newInstance("policy");
                helpWithImageDialog.setCancelable(true);
                helpWithImageDialog.show(ft, "policyHelp");
                break;
            case "date_dialog":
                // A new date dialog is built each time in date mode with no initial values;
                // updateDate later dismisses this instance.
                dateAndTimeDialog = new DateAndTimeDialog();
                dateAndTimeDialog.setInitData(null, null, "date");
                dateAndTimeDialog.show(ft, "dialog");
                break;
            case "change_pass":
                changePassDialog = ChangePassDialog.newInstance();
                changePassDialog.setCancelable(false);
                changePassDialog.show(ft, "change_pass_dlg");
                break;
            // Reads the hotline number from the RaksaSetupStorage row labelled HOTLINE_NO.
            // unique() returns null when no row matches, so that row must exist before this case
            // runs.
            case "call_raksa":
                String phone = getDaoSession().getRaksaSetupStorageDao().queryBuilder()
                        .where(RaksaSetupStorageDao.Properties.Label.eq("HOTLINE_NO"))
                        .unique().getUrl();
                hotlineDialog = CallDialog.newInstance(phone, getString(R.string.call_raksa));
                hotlineDialog.show(ft, "dialogHotlineProfile");
                break;
            // Lists the policy numbers that the sync pass of initPolicyToCheck collected in
            // expiredPolicyNameList; the dialog cannot be cancelled by touching outside.
            case "RenewPolicyDlg":
                renewPolicyDialog = RenewPolicyDialog.newInstance(expiredPolicyNameList);
                renewPolicyDialog.setCancelable(false);
                renewPolicyDialog.show(ft, "dialogRenew");
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the row's space in the layout, and it is the state onResume
     * tests.
     */
    private void setPdfFormVisibility(boolean isShown) {
        if (isShown) {
            tvPdfText.setVisibility(View.VISIBLE);
            etPdfPass.setVisibility(View.VISIBLE);
            ibtnShowPdfpass.setVisibility(View.VISIBLE);
        } else {
            tvPdfText.setVisibility(View.INVISIBLE);
            etPdfPass.setVisibility(View.INVISIBLE);
            ibtnShowPdfpass.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true and shows a warning when adding should be blocked. The name is checked before
     * the first mobile number, so with both empty only the name warning appears. The second mobile
     * number is not checked.
     */
    private boolean checkFieldIsEmpty() {
        String name = etName.getText().toString().trim();
        String phone = etMobileNum1.getText().toString().trim();

        if (name.equalsIgnoreCase("")) {
            ((NewHomeActivity) getActivity())
                    .showGeneralDialog(getString(R.string.warning_text),
                            getString(R.string.name_cannot_empty_text), "Ok",
                            "", "ok_dismiss", true);
            return true;
        } else if (phone.equalsIgnoreCase("")) {
            ((NewHomeActivity) getActivity())
                    .showGeneralDialog(getString(R.string.warning_text),
                            getString(R.string.phone_number_cant_empty),
                            "Ok", "", "ok_dismiss", true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Binds the views and sets fixed state. The back header and two cards are hidden, and the
     * header title ends as the policy tab title because the later setText replaces the earlier
     * one.
     */
    private void initUi(View v) {
        home_notif = v.findViewById(R.id.home_notif);
        notifBadge = v.findViewById(R.id.notifBadge);
        rlBackHeader = (RelativeLayout) v.findViewById(R.id.rlBackHeader);
        rlBackHeader.setVisibility(View.GONE);
        tvHeaderText = (TextView) v.findViewById(R.id.tvGenHeaderTitle);
        tvHeaderText.setText(R.string.tab_account);
        progressSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.progressSwipeRefresh);
        floatingButtonAddPolicy = (FloatingActionButton) v.findViewById(R.id.floatingButtonAddPolicy);

        cvMyProfileMainMenuRevampPersonalInfo = (CardView)
                v.findViewById(R.id.cvMyProfileMainMenuRevampPersonalInfo);
        cvMyProfileMainMenuRevampPersonalInfo.setVisibility(View.GONE);
        cvMyProfileMainMenuRevampAddPolicy = (CardView)
                v.findViewById(R.id.cvMyProfileMainMenuRevampAddPolicy);
        cvMyProfileMainMenuRevampAddPolicy.setVisibility(View.GONE);

        pbProfileInfo = (ProgressBar) v.findViewById(R.id.pbMyProfileMainMenuRevampErrorProfileInfo);

        pbPolicyList = (ProgressBar) v.findViewById(R.id.pbMyProfileMainMenuRevampErrorPolicyList);

        btnBack = (FrameLayout) v.findViewById(R.id.flGenHeaderBack);
        tvHeaderText = (TextView) v.findViewById(R.id.tvGenHeaderTitle);
        policyRecView = (CustomRecyclerview) v.findViewById(R.id.myProfileRevampPolicyListHolder);

        btnFacebook = (Button) v.findViewById(R.id.btnProfileFacebookLogin);

        btnGoogle = (Button) v.findViewById(R.id.btnProfileGoogleLogin);
        btnTwitter = (Button) v.findViewById(R.id.btnProfileTwitterLogin);

        btnAddPolicy = (Button) v.findViewById(R.id.btnMainMenuRevampAddPol);
        btnSaveProfile = (Button) v.findViewById(R.id.btnMyProfileRevampSave);

        ibtnSelectDate = (ImageButton) v.findViewById(R.id.ibtnMyProfileRevampChangeBirthday);
        ibtnChangeEmail = (ImageButton) v.findViewById(R.id.ibtnMyProfileRevampChangeEmail);
        ibtnChangeMobile1 = (ImageButton) v.findViewById(R.id.ibtnMyProfileRevampChangeMobile1);
        ibtnChangeMobile2 = (ImageButton) v.findViewById(R.id.ibtnMyProfileRevampChangeMobile2);
        ibtnPolicyGuide = (ImageButton) v.findViewById(R.id.ibtnMyProfileRevampPolicyTips);
        ibtnRetryConnProfile = (ImageButton) v.findViewById(R.id.ibtnMyProfileMainMenuRevampErrorProfileInfo);
        ibtnRetryConnPolicy = (ImageButton) v.findViewById(R.id.ibtnMyProfileMainMenuRevampErrorPolicyList);
        ibtnShowPdfpass = (ImageButton) v.findViewById(R.id.ibtnMyProfileRevampShowPdfPass);

        etDateOfBirth = (EditText) v.findViewById(R.id.etMyProfileRevampBirthday);
        etName = (EditText) v.findViewById(R.id.etMyProfileRevampName);
        etAddress = (EditText) v.findViewById(R.id.etMyProfileRevampAddress);
        etEmail = (EditText) v.findViewById(R.id.etMyProfileRevampEmail);
        etHomeNum = (EditText) v.findViewById(R.id.etMyProfileRevampHomePhone);
        etWorkNum = (EditText) v.findViewById(R.id.etMyProfileRevampOfficePhone);
        etPdfPass = (EditText) v.findViewById(R.id.etMyProfileRevampPdfPass);
        etMobileNum1 = (EditText) v.findViewById(R.id.etMyProfileRevampMobilePhone1);
        etMobileNum2 = (EditText) v.findViewById(R.id.etMyProfileRevampMobilePhone2);
        tvPhoneError = (TextView) v.findViewById(R.id.tvMyProfileRevampMobileError);

        tvGoogleHasConnected = (TextView) v.findViewById(R.id.tvGoogleHasConnected);
        tvTwHasConnected = (TextView) v.findViewById(R.id.tvTwHasConnected);
        tvFbHasConnected = (TextView) v.findViewById(R.id.tvFbHasConnected);

        tvNameError = (TextView) v.findViewById(R.id.tvMyProfileRevampNameError);
        tvConnErrorPofileInfo = (TextView) v.findViewById(R.id.tvMyProfileMainMenuRevampErrorProfileInfo);
        tvConnErrorPolicyList = (TextView) v.findViewById(R.id.tvMyProfileMainMenuRevampErrorPolicyList);

        tvPdfText = (TextView) v.findViewById(R.id.tvMyProfileMainMenuRevampPdfPass);

        rlPersonInfoHolder = (LinearLayout) v.findViewById(R.id.llMyProfileMainMenuPersonInfoHolder);
        llFbHasConnected = (LinearLayout) v.findViewById(R.id.llFbHasConnected);
        llTwHasConnected = (LinearLayout) v.findViewById(R.id.llTwHasConnected);
        llGoogleHasConnected = (LinearLayout) v.findViewById(R.id.llGoogleHasConnected);

        rlPolicyListHolder = (RelativeLayout) v.findViewById(R.id.rlMyProfileMainMenuPolicyListHolder);

        myProfileRevampPolicyListHolderLoading = (ProgressBar) v.findViewById(R.id.myProfileRevampPolicyListHolderLoading);

        cvSocialMedia = (CardView) v.findViewById(R.id.cvMyProfileMainMenuRevampLinkSocmed);

        rgGender = (RadioGroup) v.findViewById(R.id.rgMyProfileMainMenuRevampGender);
        rbFemale = (RadioButton) v.findViewById(R.id.rbMyProfileMainMenuRevampFemale);
        rbMale = (RadioButton) v.findViewById(R.id.rbMyProfileMainMenuRevampMale);

        llChangePass = (LinearLayout) v.findViewById(R.id.llMyProfileMainMenuChangePass);

        myProfileTabLayout = (TabLayout) v.findViewById(R.id.myProfileTabLayout);
        myProfileRevampPolicyListNoPolicy = (TextView) v.findViewById(R.id.myProfileRevampPolicyListNoPolicy);

        llIosHasConnected = v.findViewById(R.id.llIosHasConnected);
        btnProfileIosLogin = v.findViewById(R.id.btnProfileIosLogin);
        tvIosHasConnected = v.findViewById(R.id.tvIosHasConnected);

        // A layout pass that throws IndexOutOfBoundsException is logged and skipped instead of
        // propagating out of the RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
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

        //Change all character to capital
        InputFilter allCaps = new InputFilter.AllCaps();
        // AllCaps is appended after each field's existing filters rather than replacing them. With
        // one existing filter the new array has length 2, with AllCaps at index 1.
        InputFilter[] filters = etName.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = allCaps;
        etName.setFilters(newFilters);

        InputFilter[] filtersAdd = etAddress.getFilters();
        InputFilter[] newFiltersAdd = new InputFilter[filtersAdd.length + 1];
        System.arraycopy(filtersAdd, 0, newFiltersAdd, 0, filtersAdd.length);
        newFiltersAdd[filtersAdd.length] = allCaps;
        etAddress.setFilters(newFiltersAdd);
    }

    /**
     * Registers the Facebook login callback and builds the Google sign-in client, which requests
     * an ID token for the web client id and the email. On Facebook success it logs the SDK out and
     * clears WebView cookies, then reads the profile with the token carried in loginResult. Cancel
     * only logs, and an error shows a failure toast.
     */
    private void setupSocialMedia() {
        FacebookSdk.sdkInitialize(getContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("LOGIN FB", "facebook:onSuccess:" + loginResult.getAccessToken());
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
                        Toast.makeText(getContext(), R.string.fail_login_soc_med, Toast.LENGTH_LONG).show();
                    }
                });


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(getContext(), gso);
    }

    // Only the Facebook account is handled here; other sources are ignored.
    private void getEmailFromSocialMedia(int account, LoginResult result) {
        // The Graph me request asks for the id, name and email fields. A missing email or name key
        // makes getString throw JSONException, which lands in the catch and shows a failure toast.
        switch (account) {
            case EMAIL_FROM_FACEBOOK:
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = Util.getProgressDialog(getContext(), getString(R.string.getting_your_data),
                            getString(R.string.please_wait_text));
                    progressDialog.show();
                }

                //Get email
                GraphRequest request = GraphRequest.newMeRequest(
                        result.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.d("FB LOGIN", "Graph response: " + response.toString());
                                progressDialog.dismiss();
                                try {
                                    if ((object.getString("email") != null) && object.getString("name") != null) {
                                        String email = object.getString("email");
                                        String name = object.getString("name");
                                        Log.d("FB LOGIN", "Graph Response name: " + object.getString("name"));
                                        Log.d("FB LOGIN", "Graph Response email: " + object.getString("email"));
                                        // && binds tighter than ||, so linking runs when either
                                        // the email or the name is non-empty, and the email is the
                                        // value sent.
                                        if (email != null && !email.isEmpty() || name != null && !name.isEmpty()) {
                                            linkWithSocialMedia("FB", email);
                                        } else {
                                            Toast.makeText(getContext(), R.string.fail_to_connect_with_raksa,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(getContext(), R.string.fail_to_connect_with_raksa,
                                                Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getContext(), R.string.fail_to_connect_with_raksa, Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id, name, email");
                request.setParameters(parameters);
                request.executeAsync();
                break;
        }
    }

    /**
     * For every type except IOS, a progress dialog already showing is only dismissed and the
     * method returns. Both shown callers dismiss their own dialog before calling, so they pass
     * this check. On success the linked value is stored under the matching account and the form is
     * redrawn; on failure the server message is shown.
     */
    private void linkWithSocialMedia(final String typeAccount, final String email) {
        if (Util.isNetworkAvailable(getContext())) {
            if (!typeAccount.equals("IOS"))
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    return;
                }

            if (!typeAccount.equals("IOS")) {
                progressDialog = Util.getProgressDialog(getContext(), getString(R.string.please_wait_text),
                        getString(R.string.please_wait_text));
                progressDialog.show();
            }

            // The callback reuses typeAccount to pick the UserStorage setter: FB, TW, GG or IOS.
            // Any other code stores nothing but still shows success.
            MyProfileTransport.linkSocialMedia(getContext(), typeAccount, email, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object successObject) {
                    if (errorMessage == null) {
                        switch (typeAccount) {
                            case "FB":
                                UserStorage.getUserStorage(getContext()).setFbEmail(email);
                                break;
                            case "TW":
                                UserStorage.getUserStorage(getContext()).setTwitterEmail(email);
                                break;
                            case "GG":
                                UserStorage.getUserStorage(getContext()).setGoogleEmail(email);
                                break;
                            case "IOS":
                                UserStorage.getUserStorage(getContext()).setIosEmail(email);
                                break;
                        }
                        setTextForProfileData();
                        progressDialog.dismiss();
                        ((NewHomeActivity)getActivity()).showGeneralDialog(getString(R.string.success_text),
                                getString(R.string.success_link_socmed_acc), "Ok", "",
                                "ok_dismiss", true);
                    } else {
                        progressDialog.dismiss();
                        ((NewHomeActivity)getActivity()).showGeneralDialog(getString(R.string.warning_text),
                                errorMessage, "Ok", "", "ok_dismiss", true);
                    }
                }
            });
        } else
            ((NewHomeActivity)getActivity()).showGeneralDialog(getString(R.string.warning_text),
                    getString(R.string.check_your_internet_connection), "Ok",
                    "", "ok_dismiss", true);
    }

    /**
     * Copies UserStorage into the form. A non-empty value becomes the text with no hint, with name
     * and address upper-cased. An empty value only sets the data-not-found hint and leaves the
     * text as it was. Gender L or P checks one radio button, and anything else clears both. Each
     * social account with a stored value hides its connect button and shows its connected-with
     * label.
     */
    private void setTextForProfileData() {
        if (!UserStorage.getUserStorage(getContext()).getName().equalsIgnoreCase("")) {
            etName.setText(UserStorage.getUserStorage(getContext())
                    .getName().toUpperCase());
            etName.setHint("");
        } else etName.setHint(getString(R.string.data_not_found_text));

        if (!UserStorage.getUserStorage(getContext()).getAddress().equalsIgnoreCase("")) {
            etAddress.setText(UserStorage.getUserStorage(getContext())
                    .getAddress().toUpperCase());
            etAddress.setHint("");
        } else etAddress.setHint(getString(R.string.data_not_found_text));

        if (!UserStorage.getUserStorage(getContext()).getUsername().equalsIgnoreCase("")) {
            etEmail.setText(UserStorage.getUserStorage(getContext()).getUsername());
            etEmail.setHint("");
        } else etEmail.setHint(getString(R.string.data_not_found_text));

        if (!UserStorage.getUserStorage(getContext()).getHomeNum().equalsIgnoreCase("")) {
            etHomeNum.setText(UserStorage.getUserStorage(getContext()).getHomeNum());
            etHomeNum.setHint("");
        } else etHomeNum.setHint(getString(R.string.data_not_found_text));

        if (!UserStorage.getUserStorage(getContext()).getWorkNum().equalsIgnoreCase("")) {
            etWorkNum.setText(UserStorage.getUserStorage(getContext()).getWorkNum());
            etWorkNum.setHint("");
        } else etWorkNum.setHint(getString(R.string.data_not_found_text));

        if (!UserStorage.getUserStorage(getContext()).getMobileNum1().equals("")) {
            etMobileNum1.setText(UserStorage.getUserStorage(getContext()).getMobileNum1());
            etMobileNum1.setHint("");
        } else etMobileNum1.setHint(getString(R.string.data_not_found_text));

        if (!UserStorage.getUserStorage(getContext()).getMobileNum2().equals("")) {
            etMobileNum2.setText(UserStorage.getUserStorage(getContext()).getMobileNum2());
            etMobileNum2.setHint("");
        } else etMobileNum2.setHint(getString(R.string.data_not_found_text));

        if (UserStorage.getUserStorage(getContext()).getGender().equals("L")) {
            rbFemale.setChecked(false);
            rbMale.setChecked(true);
        } else if (UserStorage.getUserStorage(getContext()).getGender().equals("P")) {
            rbFemale.setChecked(true);
            rbMale.setChecked(false);
        } else {
            rbFemale.setChecked(false);
            rbMale.setChecked(false);
        }

        if (!UserStorage.getUserStorage(getContext()).getDateOfBirth().equals("")) {
            etDateOfBirth.setText(UserStorage.getUserStorage(getContext()).getDateOfBirth());
            etDateOfBirth.setHint("");
        } else
            etDateOfBirth.setHint(getString(R.string.data_not_found_text));

        if (UserStorage.getUserStorage(getContext()).getFbEmail().equals("")) {
            llFbHasConnected.setVisibility(View.GONE);
            btnFacebook.setVisibility(View.VISIBLE);
            btnFacebook.setText(getString(R.string.connect_with_fb));
            btnFacebook.setEnabled(true);
        } else {
            btnFacebook.setVisibility(View.GONE);
            llFbHasConnected.setVisibility(View.VISIBLE);
            tvFbHasConnected.setText(getString(R.string.connected_with) + " "
                    + UserStorage.getUserStorage(getContext()).getFbEmail());
        }

        if (UserStorage.getUserStorage(getContext()).getGoogleEmail().equals("")) {
            llGoogleHasConnected.setVisibility(View.GONE);
            btnGoogle.setVisibility(View.VISIBLE);
            btnGoogle.setText(getString(R.string.connect_with_google));
            btnGoogle.setEnabled(true);
        } else {
            btnGoogle.setVisibility(View.GONE);
            llGoogleHasConnected.setVisibility(View.VISIBLE);
            tvGoogleHasConnected.setText(getString(R.string.connected_with) + " "
                    + UserStorage.getUserStorage(getContext()).getGoogleEmail());
        }

        if (UserStorage.getUserStorage(getContext()).getTwitterEmail().equals("")) {
            llTwHasConnected.setVisibility(View.GONE);
            btnTwitter.setVisibility(View.VISIBLE);
            btnTwitter.setText(getString(R.string.connect_with_teitter));
            btnTwitter.setEnabled(true);
        } else {
            btnTwitter.setVisibility(View.GONE);
            llTwHasConnected.setVisibility(View.VISIBLE);
            tvTwHasConnected.setText(getString(R.string.connected_with) + " "
                    + UserStorage.getUserStorage(getContext()).getTwitterEmail());
        }

        if (UserStorage.getUserStorage(getContext()).getIosEmail().equals("")) {
            llIosHasConnected.setVisibility(View.GONE);
            btnProfileIosLogin.setVisibility(View.VISIBLE);
            btnProfileIosLogin.setText(getString(R.string.connect_with_apple));
            btnProfileIosLogin.setEnabled(true);
        } else {
            btnProfileIosLogin.setVisibility(View.GONE);
            llIosHasConnected.setVisibility(View.VISIBLE);
            tvIosHasConnected.setText(getString(R.string.connected_with) + " "
                    + UserStorage.getUserStorage(getContext()).getIosEmail());
        }
    }

    /**
     * removeAllCookies with a null callback runs without reporting completion; flush then writes
     * the cookie store to persistent storage.
     */
    private void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * Logs the screen, then checks the isDownloadPdf flag. If the flag is set while the PDF row is
     * INVISIBLE, the profile is fetched again; otherwise the PDF field is masked again. The flag
     * is cleared either way, so the refetch happens once for each time it is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((NewHomeActivity)getActivity()).logScreen("My Profile Screen", getClass().getName());
        if (UserStorage.getUserStorage(getContext()).isDownloadPdf() &&
                tvPdfText.getVisibility() == View.INVISIBLE) {
            getProfileData();
        } else
            setPdfPasTransformation(false);

        UserStorage.getUserStorage(getContext()).setIsDownloadPdf(false);
    }

    @Override
    public void vehDetailClicked(int position) {

    }

    private Long policyId;
    private int adapterPosition;

    /**
     * Reads the class key and category from the adapter's current item, so the position refers to
     * whichever list the adapter holds, active or expired.
     */
    @Override
    public void polDetailClicked(Long polId, int position) {
        Intent policy_detail = new Intent(getContext(), MyProfilePolicyDetailActivity.class);
        policy_detail.putExtra("policy_id", polId);

        policy_detail.putExtra("classkey", policyListAdapter.getCurrentItem(position).getPolicyClassGtKey());
        policy_detail.putExtra("classname", policyListAdapter.getCurrentItem(position).getPolicyCategoryDesc());

        startActivity(policy_detail);
    }

    /**
     * Stores the id and position and passes them to the host's deletePolicy, then opens a
     * confirmation tagged delete_policy_confirmation. positiveBtnClicked has no case for that tag,
     * so its positive button only reopens the renewal gate.
     */
    @Override
    public void polEraseClicked(Long polId, int position) {
        policyId = polId;
        adapterPosition = position;
        listener.deletePolicy(policyId, adapterPosition);
        ((NewHomeActivity) getActivity()).showGeneralDialog(getString(R.string.warning_text),
                getString(R.string.delete_policy_confirmation), "Ok", getString(R.string.cancel_text),
                "delete_policy_confirmation", false);
    }

    /**
     * Puts the stored PDF password in plain view and marks the toggle activated, so the next tap
     * hides it again.
     */
    @Override
    public void showPdfPassword() {
        etPdfPass.setText(UserStorage.getUserStorage(getContext()).getPdfPassword());
        etPdfPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        ibtnShowPdfpass.setActivated(true);
    }

    /**
     * Stores the new value and expected code. type true selects the email prompt and false the
     * phone prompt, and both open EnterVerCodeDialog with the dlgType field.
     */
    @Override
    public void requestVerCode(String newData, String verCode, boolean type) {
        this.newData = newData;
        this.verCode = verCode;
        if (type) {
            dlgMessage = getString(R.string.enter_ver_code_from_email_text);
            fragmentHandler("VerCodePopup");
        } else {
            dlgMessage = getString(R.string.enter_ver_code_from_phone);
            fragmentHandler("VerCodePopup");
        }
    }

    @Override
    public void resendVerCode(String dlgType) {

    }

    /**
     * Writes the picked date into the birth date field; it reaches the server only when the
     * profile is saved.
     */
    @Override
    public void updateDate(String date, Calendar calendar) {
        etDateOfBirth.setText(date);
        dateAndTimeDialog.dismiss();
    }

    @Override
    public void updateTime(String hour, String minute) {

    }

    @Override
    public void dialogueCancel() {

    }

    /**
     * Compares the typed code with verCode by exact string match. On a match, the dlgType argument
     * picks which of email, phone1 or phone2 gets newData, and the other two values come from
     * UserStorage; the email case uses type 1. A mismatch shows a warning and does not dismiss the
     * code dialog.
     */
    @Override
    public void sendVerCode(String input, String dlgType) {
        if (verCode.equals(input)) {
            switch (dlgType) {
                case "email":
                    updateProfile(1, true, newData,
                            UserStorage.getUserStorage(getContext()).getMobileNum1(),
                            UserStorage.getUserStorage(getContext()).getMobileNum2());
                    break;
                case "phone1":
                    updateProfile(0, true,
                            UserStorage.getUserStorage(getContext()).getUsername(),
                            newData,
                            UserStorage.getUserStorage(getContext()).getMobileNum2());
                    break;
                case "phone2":
                    updateProfile(0, true,
                            UserStorage.getUserStorage(getContext()).getUsername(),
                            UserStorage.getUserStorage(getContext()).getMobileNum1(),
                            newData);
                    break;
            }
        } else {
            ((NewHomeActivity)getActivity()).showGeneralDialog(getString(R.string.warning_text),
                    getString(R.string.wrong_ver_code), "Ok", "", "wrong_ver_code", false);
        }
    }

    @Override
    public void downloadPdf() {

    }

    /**
     * Handles the positive button by tag. profile_fail_update_with_ver retries the same update
     * using the dlgType field. renew_policy and fail_add_renewed_policy clear failRenewPolicy and
     * retry the step that failed. renew_call_raksa opens the hotline dialog, and unmatched tags
     * only reopen the renewal gate.
     */
    @Override
    public void positiveBtnClicked(String tag) {
        switch (tag) {
            case "profile_fail_update_with_ver":
                switch (dlgType) {
                    case "email":
                        updateProfile(1, true, newData,
                                UserStorage.getUserStorage(getContext()).getMobileNum1(),
                                UserStorage.getUserStorage(getContext()).getMobileNum2());
                        verCodeDialog.dismiss();
                        ableToPopRenewDlg = true;
                        break;
                    case "phone1":
                        updateProfile(0, true,
                                UserStorage.getUserStorage(getContext()).getUsername(),
                                newData,
                                UserStorage.getUserStorage(getContext()).getMobileNum2());
                        verCodeDialog.dismiss();
                        ableToPopRenewDlg = true;
                        break;
                    case "phone2":
                        updateProfile(0, true,
                                UserStorage.getUserStorage(getContext()).getUsername(),
                                UserStorage.getUserStorage(getContext()).getMobileNum1(),
                                newData);
                        verCodeDialog.dismiss();
                        ableToPopRenewDlg = true;
                        break;
                    default:
                        verCodeDialog.dismiss();
                        ableToPopRenewDlg = true;
                        break;
                }
                break;

            case "success_update_with_ver":
                verCodeDialog.dismiss();
                ableToPopRenewDlg = true;
                break;

            case "success_renew":
                ableToPopRenewDlg = true;
                break;

            // Retries the add with the kept renewedPolicyNumber; the counter was not advanced when
            // it failed.
            case "fail_add_renewed_policy":
                failRenewPolicy = false;
                addRenewedPolisToServer();
                break;

            // With hasCheckedPolicy set, this re-enters the renewal loop at the same counter.
            case "renew_policy":
                failRenewPolicy = false;
                initPolicyToCheck();
                break;

            case "renew_call_raksa":
                fragmentHandler("call_raksa");
                break;

            default:
                ableToPopRenewDlg = true;
        }
    }

    /**
     * Adds the renewed policy number to the account with the source from_renew. Success advances
     * policyRenewCounter, flags the success dialog and continues the loop. A failure or no network
     * sets failRenewPolicy and offers a retry tagged fail_add_renewed_policy.
     */
    private void addRenewedPolisToServer() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog = Util.getProgressDialog(getContext(),
                        getString(R.string.please_wait_text),
                        getString(R.string.renewing_your_policy));
                progressDialog.show();
            }
        } else {
            progressDialog = Util.getProgressDialog(getContext(),
                    getString(R.string.please_wait_text),
                    getString(R.string.renewing_your_policy));
            progressDialog.show();
        }
        if (Util.isNetworkAvailable(getContext())) {
            MyProfileTransport.addPolicyByPolicy(getContext(), renewedPolicyNumber,
                    "from_renew", new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String errorMessage, Object successObject) {
                            if (errorMessage == null) {
                                policyRenewCounter++;
                                isShowSuccessRenew = true;
                                initPolicyToCheck();
                            } else {
                                failRenewPolicy = true;
                                progressDialog.dismiss();
                                ((NewHomeActivity) getActivity()).
                                        showGeneralDialog(getString(R.string.warning_text),
                                                errorMessage,
                                                getString(R.string.retry),
                                                getString(R.string.cancel_text),
                                                "fail_add_renewed_policy", true);
                            }
                        }
                    });
        } else {
            failRenewPolicy = true;
            progressDialog.dismiss();
            ((NewHomeActivity) getActivity()).
                    showGeneralDialog(getString(R.string.warning_text),
                            getString(R.string.check_your_internet_connection),
                            getString(R.string.retry),
                            getString(R.string.cancel_text),
                            "fail_add_renewed_policy", true);
        }
    }

    /**
     * Every negative button reopens the renewal gate. Cancelling a renewal retry also redraws the
     * list, leaving failRenewPolicy set and policyRenewCounter where it stopped.
     */
    @Override
    public void negativeBtnClicked(String tag) {
        ableToPopRenewDlg = true;
        switch (tag) {
            case "fail_add_renewed_policy":
                setRecyclerViewList();
                break;

            case "renew_policy":
                setRecyclerViewList();
                break;
        }
    }

    /**
     * Called from RenewPolicyDialog. After the first sync pass this runs the renewal loop from
     * policyRenewCounter; before that pass, the call performs the sync instead.
     */
    @Override
    public void renewPolicy() {
        initPolicyToCheck();
    }

    /**
     * Dismisses the renewal dialog without renewing; failRenewPolicy and the counter are left as
     * they were.
     */
    @Override
    public void renewPolicyRejected() {
        renewPolicyDialog.dismiss();
    }
}
