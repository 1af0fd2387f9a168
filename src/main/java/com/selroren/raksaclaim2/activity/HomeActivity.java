/*
 * Runs the app's home screen: a greeting, a grid of feature buttons, a banner carousel, a
 * policy-card carousel and a bottom navigation bar. onCreate builds the button list, then the
 * views, then the listeners, in that order, because each step uses what the one before it created.
 * Every onResume refreshes the greeting, may show a pending rating dialog, and reloads banners
 * only while the user's stored banner flag is set. Button taps arrive in buttonPressed, which
 * checks the stored profile before opening claim or towing screens. Dialog answers come back
 * through positiveBtnClicked and negativeBtnClicked, keyed by the mode string each dialog was
 * shown with.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.FlavorsConstant;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.CardHomeAdapter;
import com.selroren.raksaclaim2.adapter.HomeAdapter;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.HotlineDialog;
import com.selroren.raksaclaim2.dialogfragment.RatingDialog;
import com.selroren.raksaclaim2.iontransport.BannerTransport;
import com.selroren.raksaclaim2.iontransport.FirebaseTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.ProgressHistoryTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.BannerStorage;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.HomeStorage;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.RatingStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import you.thiago.carouselview.CarouselView;
import you.thiago.carouselview.ImageClickListener;
import you.thiago.carouselview.ImageListener;

public class HomeActivity extends ApplicationMasterActivity implements
        HomeAdapter.HomeListener, GeneralDialog.GeneralDialogCallback {

    private RatingDialog ratingDialog;
    /**
     * Sent as the "MY_POLICY_ACTIVITY" extra when the policy tab opens
     * MyProfileMainMenuRevampActivity; it is final and always 1.
     */
    private final int pointerActivity = 1;
    private Tracker mTracker;
    private BottomNavigationView navView;
    private TextView tvGreeting;
    private RecyclerView rvButtonHolder, rvCardHolder;
    private List<HomeStorage> homeStorageList;
    private List<BannerStorage> bannerStorageList;
    private List<PolicyStorage> cardStorageList;
    private HomeAdapter homeAdapter;
    private CardHomeAdapter cardHomeAdapter;
    private ProgressDialog progressDialog;
    private FrameLayout flHomeHeaderNotification;
    private ImageListener imageListener;
    private ImageListener cardlistener;
    private ProgressBar progressBarBanner;
    /**
     * Holds the banner request while it is in flight so onStop can cancel it; the request's
     * callback sets it back to null.
     */
    private Future<JsonObject> bannerRequest;
    /**
     * The toast is created once and reused, so a second back press can test whether that same
     * toast is still on screen.
     */
    private Toast exitToast;
    /**
     * Fallback visibility flag for when the toast has no view to query. It is set on each show and
     * cleared by the hide callback registered on Android R and later.
     */
    private boolean exitToastShowing;
    private Button btnSetting, btnTOS, btnOurBranch;


    private CarouselView carouselView, cardPolisView;

    @Override
    public void onBackPressed() {
        // First back press: create and show the "press again" toast without leaving the screen.
        if (exitToast == null) {
            exitToast = Toast.makeText(this, R.string.press_one_more_to_exit, Toast.LENGTH_SHORT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                exitToast.addCallback(new Toast.Callback() {
                    @Override
                    public void onToastHidden() {
                        exitToastShowing = false;
                    }
                });
            }
            exitToastShowing = true;
            exitToast.show();
        } else if (exitToast != null && (exitToast.getView() != null
                ? !exitToast.getView().isShown() : !exitToastShowing)) {
            exitToastShowing = true;
            exitToast.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here keeps a late banner response from updating views of a stopped screen.
        if (bannerRequest!= null)
            bannerRequest.cancel(true);
        if (exitToast != null && exitToast.getView() != null && exitToast.getView().isShown())
            exitToast.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HomeActivity", "onCreate");
        // The tracker is fetched before anything else so it is ready before any screen is logged
        // in onResume.
        mTracker = ((BaseApplication) getApplication()).getDefaultTracker();
        initData();
        initUi();
        initCntrl();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-highlights the home tab when returning from the activities the other tabs open; only
        // checks the item, as selecting it would run the listener and open another home screen.
        navView.getMenu().findItem(R.id.home).setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String source = "Home Screen";
        logScreen(source, getClass().getName());

        // Re-read on each resume, so a name changed on another screen shows up when the user comes
        // back.
        tvGreeting.setText("hi, " + UserStorage.getUserStorage(this).getUsername());
        showRatingDialog();
        Log.d("Home", "Update banner: " + UserStorage.getUserStorage(this).getIsUpdateBanner());
        Log.d("Home", "Address: " + UserStorage.getUserStorage(this).getAddress());

        // initData sets this flag, so the first resume always loads banners. Only a successful
        // load clears it, so later resumes skip the reload and just hide the spinner. A failed
        // load leaves it set, so the next resume tries again.
        if (UserStorage.getUserStorage(this).getIsUpdateBanner()) {
            progressBarBanner.setVisibility(View.VISIBLE);
            getBanner();
        }else{
            progressBarBanner.setVisibility(View.GONE);
        }
    }

    private DaoSession getDaoSession() {
        return ((BaseApplication) getApplication()).getDaoSession();
    }

    /**
     * Shows the rating dialog whenever the rating table has at least one row. Nothing is shown
     * when the table is empty.
     */
    private void showRatingDialog() {
        List<RatingStorage> ratingStorages = getDaoSession().getRatingStorageDao().loadAll();
        if (ratingStorages.size() > 0) {
            // A new dialog is built only when none is currently showing, so repeated resumes do
            // not stack copies.
            if (ratingDialog == null || ratingDialog.getDialog() == null ||
                    !ratingDialog.getDialog().isShowing()) {
                ratingDialog = new RatingDialog();
                ratingDialog.setInitiatValue(ratingStorages);
                ratingDialog.setCancelable(false);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit,
                        R.anim.pop_enter, R.anim.pop_exit);
                // Any earlier fragment with the same tag is removed in the same transaction, so at
                // most one "rating_dialog" fragment stays attached.
                Fragment prev = getSupportFragmentManager().findFragmentByTag("rating_dialog");
                if (prev != null)
                    ft.remove(prev);
                // Allowing state loss stops the commit from throwing if the activity's state has
                // already been saved when onResume runs.
                ft.add(ratingDialog, "rating_dialog").commitAllowingStateLoss();
            }
        }
    }

    private void initData() {
        // Forces a banner fetch on the first onResume of each new instance, even if an earlier
        // session had cleared the flag.
        UserStorage.getUserStorage(this).setIsUpdateBanner(true);


        homeStorageList = new ArrayList<>();
        bannerStorageList = new ArrayList<>();

        // Each entry holds a label, an icon, a target intent and a mode number. The null intent
        // and the modes 1, 2 and 3 match the branches of buttonPressed: null opens the hotline
        // dialog, 1 runs the claim checks, 2 the towing checks, and any other value just starts
        // the intent.
        HomeStorage home1 = new HomeStorage(getString(R.string.claim_home_text),
                R.drawable.button_home_claim_revamp,
                new Intent(getBaseContext(), ClaimAccidentDetailActivity.class), 1);
        homeStorageList.add(home1);

        home1 = new HomeStorage(getString(R.string.premi_simulation),
                R.drawable.button_home_simulation_revamp,
                new Intent(getBaseContext(), SimulationRevampMenu.class), 3);
        homeStorageList.add(home1);

        home1 = new HomeStorage(getString(R.string.towing_text),
                R.drawable.button_home_towing_revamp,
                new Intent(getBaseContext(), TowingActivity.class), 2);
        homeStorageList.add(home1);

        home1 = new HomeStorage(getString(R.string.emergency_call),
                R.drawable.button_home_24hour_call_revamp,
                null,3);
        homeStorageList.add(home1);

        home1 = new HomeStorage(getString(R.string.our_branch),
                R.drawable.button_location_info_revamp,
                new Intent(getBaseContext(), BranchActivity.class),3);
        homeStorageList.add(home1);

        home1 = new HomeStorage(getString(R.string.closest_workshop),
                R.drawable.button_service_revamp,
                new Intent(getBaseContext(), WorkshopActivity.class),3);
        homeStorageList.add(home1);

        // Built here, before initUi attaches it to the card RecyclerView.
        cardHomeAdapter = new CardHomeAdapter(this,cardStorageList);


    }

    private void initUi() {
        // The layout is inflated here, so initCntrl, which looks up and wires views, has to run
        // after this method.
        setContentView(R.layout.activity_home);

        navView = findViewById(R.id.bottom_navigation);
        navView.setItemIconTintList(null);
        tvGreeting = findViewById(R.id.tvHomeHeaderGreeting);
        rvButtonHolder = findViewById(R.id.rvHomeButtonHolder);
        rvCardHolder = findViewById(R.id.rvCardHolder);
        flHomeHeaderNotification = findViewById(R.id.flHomeHeaderNotification);
        progressBarBanner = findViewById(R.id.pbHomeBanner);
        carouselView = findViewById(R.id.carouselView);
        cardPolisView = findViewById(R.id.cardPolisView);


        // The column count comes from Util.getGridWidth, so the number of buttons per row depends
        // on the device.
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, Util.getGridWidth(this));
        LinearLayoutManager cardLayoutManager =
                new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false);

        homeAdapter = new HomeAdapter(this, homeStorageList);
        rvButtonHolder.setLayoutManager(layoutManager);
        rvButtonHolder.setNestedScrollingEnabled(true);
        rvButtonHolder.setHasFixedSize(true);
        rvButtonHolder.setItemAnimator(new DefaultItemAnimator());
        rvButtonHolder.setAdapter(homeAdapter);

        rvCardHolder.setLayoutManager(cardLayoutManager);
        rvCardHolder.setNestedScrollingEnabled(true);
        rvCardHolder.setHasFixedSize(true);
        rvCardHolder.setItemAnimator(new DefaultItemAnimator());
        rvCardHolder.setAdapter(cardHomeAdapter);

    }

    private void initCntrl() {
        navbar();
        flHomeHeaderNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), NotificationActivity.class);
                startActivity(intent);
            }
        });



        // Pages map one-to-one to bannerStorageList. setImagePagerUi sets the page count to that
        // list's size, so every position stays a valid index. For example, 3 banners give pages 0
        // to 2. A failed image load falls back to the bundled banner drawable.
        imageListener = new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                Picasso.with(HomeActivity.this).
                        load(bannerStorageList.get(position).getPicPath()).
                        error(R.drawable.image_banner).fit().
                        into(imageView);
            }
        };


        // Every policy-card page loads the same local drawable; the position is ignored.
        cardlistener = new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                Picasso.with(HomeActivity.this).
                        load(R.drawable.card_home).
                        error(R.drawable.image_banner).fit().
                        into(imageView);
            }
        };

        cardPolisView.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int position) {
                Toast.makeText(HomeActivity.this, "Clicked Card Polis", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void navbar() {
        navView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Every branch starts a new activity, including the home item, which
                        // starts HomeActivity again. Returning true for every item makes the
                        // tapped tab show as selected.
                        switch (item.getItemId()) {
                            case R.id.home:
                                Intent home = new Intent(getBaseContext(), HomeActivity.class);
                                startActivity(home);
                                break;
                            case R.id.history:
                                Intent history = new Intent(getBaseContext(), ProgressHistoryMainMenuActivity.class);
                                startActivity(history);
                                break;
                            case R.id.myPolicy:
                                // Start activity for my policy
                                Intent myPolicy = new Intent(getBaseContext(), MyProfileMainMenuRevampActivity.class);
                                myPolicy.putExtra("MY_POLICY_ACTIVITY", pointerActivity);
                                startActivity(myPolicy);
                                break;
                            case R.id.profile:
                                // Start activity for profile
                                Intent profile = new Intent(getBaseContext(), SettingActivity.class);
                                startActivity(profile);
                                break;

                        }
                        return true;
                    }
                });
    }

    /**
     * Loads banners from the bundled asset in the demo flavor and from the server otherwise. Both
     * paths expect an object whose "data" array holds one banner object per element. With no
     * network nothing is requested: the spinner is hidden and the update flag stays set for the
     * next resume.
     */
    private void getBanner() {
        if (Util.isNetworkAvailable(this)) {
            if (FlavorsConstant.TYPE == FlavorsConstant.Type.DEMO){

                //if this application is flavor demo then use json file instead of request to the server
                BufferedReader bufferedReader = null;
                try {
                    // The asset is read line by line and joined without line breaks, which still
                    // gives valid JSON text for the parser.
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(getAssets().open("banner_hardcode.json")));

                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                        stringBuilder.append(line);

                    JsonObject json = JsonParser.parseString(stringBuilder.toString()).getAsJsonObject();

                    JsonArray bannerArray = json.get("data").getAsJsonArray();
                    // The list is emptied before refilling so repeated loads replace banners
                    // instead of appending duplicates. It is also recreated if it is null.
                    if (bannerStorageList != null)
                        bannerStorageList.clear();
                    else
                        bannerStorageList = new ArrayList<>();
                    for (JsonElement bannerElem : bannerArray) {
                        BannerStorage banner = new BannerStorage();
                        banner.parseBanner(bannerElem.getAsJsonObject());
                        bannerStorageList.add(banner);
                    }
                    // The flag is cleared only after the carousel is refreshed. An IOException
                    // skips both steps, so the flag stays set.
                    progressBarBanner.setVisibility(View.GONE);
                    setImagePagerUi();
                    UserStorage.getUserStorage(this).setIsUpdateBanner(false);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                // The request runs asynchronously and the result arrives in the callback below. A
                // null message together with a JsonObject payload is the only case treated as
                // success.
                bannerRequest = BannerTransport.getAllBanner(this, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String message, Object o) {
                        // The spinner is hidden on both success and failure. On failure the old
                        // banner list and the update flag are left as they were.
                        progressBarBanner.setVisibility(View.GONE);
                        if (message == null
                                && o instanceof JsonObject) {
                            JsonArray bannerArray = ((JsonObject) o).get("data").getAsJsonArray();
                            if (bannerStorageList != null) {
                                bannerStorageList.clear();
                            } else
                                bannerStorageList = new ArrayList<>();
                            for (JsonElement bannerElem : bannerArray) {
                                BannerStorage banner = new BannerStorage();
                                banner.parseBanner(bannerElem.getAsJsonObject());
                                bannerStorageList.add(banner);
                            }
                            setImagePagerUi();
                            UserStorage.getUserStorage(HomeActivity.this).setIsUpdateBanner(false);
                        }
                        // Clearing the handle marks the request as finished for onStop.
                        bannerRequest = null;
                    }
                });
            }
        } else {
            progressBarBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after bannerStorageList has been filled. Setting the page count after the
     * listener lets the carousel request each page's image through that listener.
     */
    private void setImagePagerUi() {
        carouselView.setImageListener(imageListener);
        carouselView.setPageCount(bannerStorageList.size());

        cardPolisView.setImageListener(cardlistener);
        // The card carousel always has two pages, whatever the banner count is.
        cardPolisView.setPageCount(2);


        Log.d("CAROUSEL VIEW", "setImagePagerUi: " + bannerStorageList.size());
    }

    /**
     * Deletes the pending claim on the server using the stored claim registration number and the
     * type "claim". Only after the server confirms are the local damage and document drafts wiped
     * and the pending flag cleared. Then a fresh claim form opens.
     */
    private void deletePendingClaim() {
        progressDialog = Util.getProgressDialog(this,
                getString(R.string.please_wait_text),
                getString(R.string.deleteing_history));
        progressDialog.show();
        ProgressHistoryTransport.deleteTowingHistory(this,
                UserStorage.getUserStorage(this).getClaimRegNum(), "claim",
                new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String message, Object o) {
                        if (message == null) {
                            progressDialog.dismiss();

                            getDaoSession().getSubmitClaimDamageStorageDao().deleteAll();
                            getDaoSession().getSubmitClaimDocumentStorageDao().deleteAll();
                            UserStorage.getUserStorage(HomeActivity.this).setIsPendingClaim(false);
                            Intent toAccident = new Intent(getBaseContext(), ClaimAccidentDetailActivity.class);
                            startActivity(toAccident);
                        } else {
                            progressDialog.dismiss();
                            // On failure the dialog's retry button sends "fail_delete_history" to
                            // positiveBtnClicked, which calls this method again. Cancel does
                            // nothing, so the pending claim and its local drafts stay in place.
                            showGeneralDialog(getString(R.string.warning_text),
                                    message, getString(R.string.retry),
                                    getString(R.string.cancel_text), "fail_delete_history",
                                    false);
                        }
                    }
                });
    }

    /**
     * Runs when a dialog answered with mode "log_out" gets its positive button. It unregisters the
     * device by sending an empty push token to the server, and only on success wipes local data
     * and returns to login.
     */
    private void logOut() {
        if (Util.isNetworkAvailable(getApplicationContext())) {
            progressDialog = Util.getProgressDialog(this,
                    getString(R.string.please_wait_text),
                    getString(R.string.logging_out));
            progressDialog.show();

            Log.d("FIREBASE_SEND", "Starting Request");
            // The sending flag is raised before the request and lowered in the callback whatever
            // the result, so it stays true only while the request is in flight.
            FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(true);
            FirebaseTransport.sendPushTokenToServer(getApplicationContext(), "", new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String message, Object o) {
                    progressDialog.dismiss();
                    FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(false);
                    if (message == null) {

                        Log.d("FIREBASE_SEND_SUCCESS", "Success");
                        FirebaseStorage.newInstance(getApplicationContext()).setIsSendToken(true);
                        // The last-update value is read before clearSpref wipes preferences and
                        // written back afterwards, so it survives logout. For example, a stored
                        // value of 1000 is still 1000 after logging out.
                        long currentLastUpdate = UserStorage.getUserStorage(HomeActivity.this).getLastUpdate();

                        // Claim drafts, expired policies and pending ratings are deleted so the
                        // next account does not see them.
                        getDaoSession().getSubmitClaimDamageStorageDao().deleteAll();
                        getDaoSession().getSubmitClaimDocumentStorageDao().deleteAll();
                        getDaoSession().getExpiredPolicyStorageDao().deleteAll();
                        getDaoSession().getRatingStorageDao().deleteAll();

                        UserStorage.getUserStorage(HomeActivity.this).clearSpref();
                        // After the wipe, the master-data flag is turned on and the activity state
                        // is set to "login".
                        UserStorage.getUserStorage(HomeActivity.this).setIsMasterData(true);
                        UserStorage.getUserStorage(HomeActivity.this).setActivityState("login");
                        UserStorage.getUserStorage(HomeActivity.this).setLastUpdate(currentLastUpdate);

                        FirebaseStorage.newInstance(getApplicationContext()).setIsSendToken(false);

                        Intent intent = new Intent(getBaseContext(), LoginSignupActivity.class);
                        startActivity(intent);
                        // Finishing removes the home screen from the back stack, so back from the
                        // login screen does not return here.
                        finish();
                    } else {
                        Log.e("FIREBASE_SEND_ERROR", "message: " + message);
                        // On failure nothing local is cleared and the user stays logged in.
                        showGeneralDialog(getString(R.string.warning_text),
                                message, "OK", "", "ok_dismiss", true);
                    }
                }
            });
        } else {
            Log.e("FIREBASE_SEND_ERROR", "No internet connection");
            FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(false);
            showGeneralDialog(getString(R.string.warning_text),
                    getString(R.string.check_your_internet_connection), "OK", "",
                    "ok_dismiss", true);
        }
    }

    @Override
    public void buttonPressed(Intent intent, int mode) {
        // A null intent marks the emergency-call button. Instead of starting an activity, it shows
        // a hotline dialog.
        if (intent == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit,
                    R.anim.pop_enter, R.anim.pop_exit);
            // The hotline number is the url field of the setup row labelled "HOTLINE_NO". If the
            // row is missing, an empty number is passed to the dialog.
            RaksaSetupStorage raksaSetupStorage =
                    getDaoSession().getRaksaSetupStorageDao().queryBuilder()
                            .where(RaksaSetupStorageDao.Properties.Label.eq("HOTLINE_NO"))
                            .unique();
            String phoneNumber = "";
            if (raksaSetupStorage != null)
                phoneNumber = raksaSetupStorage.getUrl();
            HotlineDialog hotlineDialog = HotlineDialog.newInstance(phoneNumber,
                    getString(R.string.emergency_call));
            hotlineDialog.show(ft, "dialog");
            return;
        }

        // Mode 1 (claim) needs a non-empty username and name, and at least one of the two mobile
        // numbers. Any missing field shows the same warning and the claim screen is not opened.
        if (mode == 1) {
            if (!UserStorage.getUserStorage(this).getUsername().equals("") &&
                    !UserStorage.getUserStorage(this).getName().equals("")) {

                if (!UserStorage.getUserStorage(this).getMobileNum1().equals("") ||
                        !UserStorage.getUserStorage(this).getMobileNum2().equals("")) {
                    // With no pending claim, old local damage and document drafts are cleared so
                    // the new claim starts empty.
                    if (!UserStorage.getUserStorage(this).getIsPendingClaim()) {
                        getDaoSession().getSubmitClaimDamageStorageDao().deleteAll();
                        getDaoSession().getSubmitClaimDocumentStorageDao().deleteAll();
                        startActivity(intent);
                    } else {
                        // With a pending claim, the user chooses between two answers with mode
                        // "unfinished_claim". Continue goes to the upload screen through
                        // positiveBtnClicked. Start new deletes the old claim through
                        // negativeBtnClicked.
                        showGeneralDialog(getString(R.string.warning_text),
                                getString(R.string.cannot_claim_pending_claim_exist),
                                getString(R.string.continue_last_claim),
                                getString(R.string.start_new),
                                "unfinished_claim", true);
                    }
                } else {
                    showGeneralDialog(getString(R.string.warning_text),
                            getString(R.string.cannot_go_to_claim_menu),
                            "OK", "", "ok_dismiss", false);
                }
            } else {
                showGeneralDialog(getString(R.string.warning_text),
                        getString(R.string.cannot_go_to_claim_menu),
                        "OK", "", "ok_dismiss", false);
            }
        } else if (mode == 2) {
            // Mode 2 (towing) runs the same profile checks as mode 1, and also needs setup data to
            // be present.
            if (!UserStorage.getUserStorage(this).getUsername().equals("") &&
                    !UserStorage.getUserStorage(this).getName().equals("")) {
                if (!UserStorage.getUserStorage(this).getMobileNum1().equals("") ||
                        !UserStorage.getUserStorage(this).getMobileNum2().equals("")) {
                    try{
                        // The towing screen opens only when the "TEXTTOWING" setup row exists and
                        // its url is not empty. A missing row makes getUrl throw, and the catch
                        // below shows the same prompt to sync.
                        RaksaSetupStorage raksaSetupStorage =
                                getDaoSession().getRaksaSetupStorageDao().queryBuilder()
                                        .where(RaksaSetupStorageDao.Properties.Label.eq("TEXTTOWING"))
                                        .unique();
                        if (!raksaSetupStorage.getUrl().isEmpty())
                            startActivity(intent);
                        else
                            showGeneralDialog(getString(R.string.warning_text),
                                    getString(R.string.press_sync_in_general_menu),
                                    "OK", "", "ok_dismiss", false);
                    }catch (Exception e){
                        showGeneralDialog(getString(R.string.warning_text),
                                getString(R.string.press_sync_in_general_menu),
                                "OK", "", "ok_dismiss", false);
                    }
                } else {
                    showGeneralDialog(getString(R.string.warning_text),
                            getString(R.string.cannot_go_to_claim_menu),
                            "OK", "", "ok_dismiss", false);
                }
            } else {
                showGeneralDialog(getString(R.string.warning_text),
                        getString(R.string.cannot_go_to_claim_menu),
                        "OK", "", "ok_dismiss", false);
            }
        } else {
            // Modes other than 1 and 2 open their screen directly, with no profile checks.
            startActivity(intent);
        }
    }

    @Override
    public void positiveBtnClicked(String mode) {
        // Modes not listed here, such as "ok_dismiss", do nothing beyond the dialog's own
        // dismissal.
        switch (mode) {
            case "unfinished_claim":
                Intent intent = new Intent(getBaseContext(), UploadClaimImageActivity.class);
                // The "hasSendClaim" extra tells the upload screen the user is resuming an
                // existing claim.
                intent.putExtra("hasSendClaim", true);
                startActivity(intent);
                break;
            case "fail_delete_history":
                deletePendingClaim();
                break;
            case "log_out":
                logOut();
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String mode) {
        // Only "unfinished_claim" has a negative action here. Choosing "start new" deletes the
        // pending claim first, and the new claim screen opens only if that deletion succeeds.
        switch (mode) {
            case "unfinished_claim":
                deletePendingClaim();
                break;
        }
    }
}
