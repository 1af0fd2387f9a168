/*
 * Runs the app's main screen: a four-tab bottom navigation bound to a ViewPager, plus the dialogs,
 * server calls and database work that the tab fragments hand over to it. Fragments and adapters
 * report actions through the implemented callback interfaces. The activity stores the target in a
 * field such as policyId or deletedStorage, shows a GeneralDialog carrying a tag, and acts once
 * positiveBtnClicked or negativeBtnClicked returns that tag. Server replies arrive through
 * IonMaster.IonCallback, where a null message means success. Results are written through the
 * greenDAO session held by BaseApplication, and the affected fragment is looked up in the
 * FragmentManager's list and told to reload.
 */
package com.selroren.raksaclaim2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.NewHomeAdapter;
import com.selroren.raksaclaim2.adapter.PolicyListAdapter;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.RatingDialog;
import com.selroren.raksaclaim2.fragment.MyPolicyTabFragment;
import com.selroren.raksaclaim2.fragment.NewHomeFragment;
import com.selroren.raksaclaim2.fragment.NewMyPolicyTabFragment;
import com.selroren.raksaclaim2.fragment.ProfileTabFragment;
import com.selroren.raksaclaim2.fragment.ProgressMainMenuClaimFragment;
import com.selroren.raksaclaim2.iontransport.FirebaseTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.LoginSignupTransport;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.iontransport.ProgressHistoryTransport;
import com.selroren.raksaclaim2.iontransport.RatingTransport;
import com.selroren.raksaclaim2.iontransport.WorkshopTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.CallMeCallTimeStorage;
import com.selroren.raksaclaim2.storage.CallMeQuestionsStorage;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorageDao;
import com.selroren.raksaclaim2.storage.PerilStorage;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.PolicyStorageDao;
import com.selroren.raksaclaim2.storage.ProgressHistoryStorage;
import com.selroren.raksaclaim2.storage.ProvincesStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorage;
import com.selroren.raksaclaim2.storage.RatingStorage;
import com.selroren.raksaclaim2.storage.TplMasterStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleAccidentCauseStorage;
import com.selroren.raksaclaim2.storage.VehicleConditionStorage;
import com.selroren.raksaclaim2.storage.VehicleDamagePanelStorage;
import com.selroren.raksaclaim2.storage.VehicleStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.greendao.query.Query;

/**
 * Each implemented interface is a channel through which a dialog, adapter or fragment calls back
 * into this activity. The two GeneralDialog callbacks receive whatever tag was passed to
 * showGeneralDialog.
 */
public class NewHomeActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback,
        PolicyListAdapter.policyAdapterInterface, ProgressMainMenuClaimFragment.FragmentCallback, NewMyPolicyTabFragment.deletePolicyInterface, NewMyPolicyTabFragment.onRefreshCard, ProfileTabFragment.changeLanguageInterface, RatingDialog.RatingDialogCallback {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressDialog progressDialog;
    /**
     * This instance is created together with the activity. deleteItemFromList calls it directly,
     * and also resets the ProgressMainMenuClaimFragment it finds among the FragmentManager's
     * fragments.
     */
    private ProgressMainMenuClaimFragment progressMainMenuClaimFragment = new ProgressMainMenuClaimFragment();
    private PolicyListAdapter.policyAdapterInterface listener;
    /**
     * Written by deletePolicy before the user confirms. deletePolicyAPI later reads it as the
     * server id to delete and as the local key for the policy and expired-policy rows.
     */
    private long policyId;
    private int adapterPosition;
    /**
     * Starts true so that only the first onResume runs checkRating. It is cleared there and when
     * tabs 1 to 3 are selected, and nothing in this class sets it back to true.
     */
    private boolean onResumeStop = true;
    private boolean onRatingResume;
    /**
     * Scratch list that is reassigned from the FragmentManager before each fragment lookup, so it
     * never holds a stale snapshot between lookups.
     */
    List<Fragment> fragments;
    private ArrayList<String> listClaimNo;
    /**
     * Shared by the double-back exit prompt and by showToast. Any toast shown through showToast
     * therefore also counts as the first back press.
     */
    private Toast exitToast;
    /**
     * Visibility flag used when the toast has no view to query. It is set by trackExitToast and
     * cleared by the toast-hidden callback on API 30 and later.
     */
    private boolean exitToastShowing;
    /**
     * Set by deleteItem, values 1 to 4. It tells deleteItemFromList which list of the history
     * fragment to reset after the server confirms the deletion.
     */
    private int deletedListType;
    /**
     * The history item chosen by deleteItem. The item is held until the "delete_history" or
     * "fail_delete_history" tag comes back, so a retry deletes the same item.
     */
    private ProgressHistoryStorage deletedStorage;
    /**
     * These three lists hold the not-discontinued ECSETUP rows for three setup keys. checkRating
     * refills them on every call and reads only their first element.
     */
    List<GeneralTableStorage> listRating;
    List<GeneralTableStorage> listRatingBengkel;
    List<GeneralTableStorage> listRatingSukucadang;
    List<PolicyStorage> cardListCarousel;
    /**
     * The local rating records loaded by checkRating. ratingIndex selects the one to check, and
     * showRatingDialog passes the whole list to the dialog.
     */
    private List<RatingStorage> ratingStorageList;

    /**
     * Both colors are filled in by initData and read by initUi and the tab listener, so initData
     * must run first.
     */
    private int  selectedColor, unselectedColor;
    private RatingDialog ratingDialog;
    private List<PolicyStorage> allPolicy;

    TabLayout.Tab tab1, tab2, tab3, tab4;
    ImageButton iconBtn,iconBtn2,iconBtn3,iconBtn4;
    TextView tvItemHomeButtonTitle,tvItemHomeButtonTitle2,tvItemHomeButtonTitle3,tvItemHomeButtonTitle4;
    ImageView notifBadgeNavBot2, notifBadgeNavBot3;
    /**
     * Reset to 0 in initData and not changed anywhere in this class, so checkRating always checks
     * the first stored rating record.
     */
    int ratingIndex;
    String notifClaim;
    String notifMyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home);

        // The order matters. initData sets the colors that initUi paints the tab titles with, and
        // initBadge needs the badge views that initUi finds in the tab layouts; called before
        // initUi it would reach null views.
        initData();
        initUi();
        initBadge();
    }
    /**
     * A badge is shown only when its stored flag equals "1", ignoring case; any other value hides
     * it. The history flag drives the badge on tab 3 and the policy flag the badge on tab 2, which
     * are the only tabs whose badge views initUi captures.
     */
    private void initBadge(){
        if(UserStorage.getUserStorage(getBaseContext()).getHistoryBadge().equalsIgnoreCase("1")){
            notifBadgeNavBot3.setVisibility(View.VISIBLE);
        }else{
            notifBadgeNavBot3.setVisibility(View.GONE);
        }
        if(UserStorage.getUserStorage(getBaseContext()).getPolicyBadge().equalsIgnoreCase("1")){
            notifBadgeNavBot2.setVisibility(View.VISIBLE);
        }else{
            notifBadgeNavBot2.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. Only RESULT_OK refreshes the home card and reloads the
        // policy list, so a cancelled child activity leaves both screens unchanged.
        if(resultCode == Activity.RESULT_OK ) {
            onRefreshCard();
            goToPolicyFragmentToRefreshData();
        }
    }
    /**
     * A new dialog is built only when none exists or the previous one is hidden. When a dialog is
     * already visible, the title and text passed in are ignored and that dialog stays as it is.
     */
    private void loadingShow(String title, String text){
        if(progressDialog == null){
            progressDialog = Util.getProgressDialog(NewHomeActivity.this, title, text);
            progressDialog.show();
        }else{
            if(!progressDialog.isShowing()){
                try{
                    progressDialog = Util.getProgressDialog(NewHomeActivity.this, title, text);
                    progressDialog.show();
                }catch (Exception e){
                    // A failure to build or show the replacement dialog is only logged, so the
                    // caller carries on with its request without a progress indicator.
                    Log.i("get_policy", "loading " + e);
                }
            }
        }
    }
    /**
     * Dismisses only a dialog that is still showing. Any exception from the dismiss is logged and
     * not rethrown, so it can be called from the end of a network callback.
     */
    private void loadingDismiss(){
        try{
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }catch (Exception e){
            Log.i("get_policy", "loading " + e);
        }
    }
    /**
     * The policy table is queried only after a NewMyPolicyTabFragment is found. If that tab has
     * not been created yet, nothing is read and nothing is handed over; the fragment loads its own
     * data when it is built.
     */
    private void goToPolicyFragmentToRefreshData() {
        fragments = getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for(Fragment fragment : fragments) {
                if(fragment instanceof NewMyPolicyTabFragment) {
                    // All policy rows are read, sorted by category description in ascending order,
                    // and handed to the fragment as one list. The same list is also kept in
                    // allPolicy.
                    allPolicy = getDaoSession().getPolicyStorageDao().queryBuilder().orderAsc(PolicyStorageDao.Properties.PolicyCategoryDesc).list();
                    ((NewMyPolicyTabFragment) fragment).policyDataFromActivity(allPolicy);
                    break;
                }
            }
        }
    }

    /**
     * ratingIndex and allPolicy get their starting values here, before any callback can read them.
     */
    private void initData() {
        ratingIndex = 0;
        allPolicy = new ArrayList<>();
        //bottom nav
        unselectedColor = Color.parseColor("#FFFFFF");
        selectedColor = Color.parseColor("#714F2D");
    }

    /**
     * Downloads every province and writes each one with insertOrReplace. Rows with the same key
     * are overwritten, and rows missing from the reply stay in the table. A non-null message is
     * dropped without any dialog, so a sync still reports success when only this call fails.
     */
    private void getRegion(){
        WorkshopTransport.getAllProvinces(getBaseContext(), new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String message, Object result) {
                if(message == null) {
                    Log.d("SEMUA_PROVINSI", result.toString());
                    JsonObject obj = (JsonObject) result;
                    // The reply must carry a "data" array. An empty array inserts nothing and
                    // leaves the existing rows in place.
                    JsonArray data = obj.get("data").getAsJsonArray();
                    if(data.size() > 0) {
                        for (JsonElement jsonElements : data) {
                            JsonObject object = jsonElements.getAsJsonObject();

                            ProvincesStorage provinceStorage = new ProvincesStorage();
                            provinceStorage.provincesParse(object);

                            getDaoSession().getProvincesStorageDao().insertOrReplace(provinceStorage);
                        }
                    }
                }
            }
        });
    }

    /**
     * Double press to exit. The first press shows the toast, and a press while it is still visible
     * leaves. Once the toast has disappeared, the next press shows it again. When the toast has no
     * view to test, its hidden callback tells whether it is still visible.
     */
    @Override
    public void onBackPressed() {
        // First press: the toast is created, registered for visibility tracking and shown. The
        // activity stays open.
        if (exitToast == null) {
            exitToast = Toast.makeText(this, R.string.press_one_more_to_exit, Toast.LENGTH_SHORT);
            trackExitToast();
            exitToast.show();
        } else {
            // Worked path on API 30 or later, where getView() returns null. The first press shows
            // the toast with the flag true. A second press before it hides calls super and leaves.
            // After onToastHidden clears the flag, the next press shows the same toast again and
            // sets the flag.
            if(exitToast != null && exitToast.getView() != null) {
                if (!exitToast.getView().isShown()) {
                    exitToast.show();
                } else {
                    super.onBackPressed();
                }
            } else if (!exitToastShowing) {
                // The flag is raised again before showing, because the callback registered in
                // trackExitToast stays attached to this same toast and clears the flag each time
                // it hides.
                exitToastShowing = true;
                exitToast.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Marks the toast as visible before show is called. The hidden callback can only be registered
     * on API 30 (R) and later.
     */
    private void trackExitToast() {
        exitToastShowing = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Toast toast = exitToast;
            toast.addCallback(new Toast.Callback() {
                @Override
                public void onToastHidden() {
                    // The identity check keeps a hidden event from a toast that showToast has
                    // since replaced from clearing the flag of the newer toast.
                    if (exitToast == toast) exitToastShowing = false;
                }
            });
        }
    }


    /**
     * Logs a Firebase Analytics screen_view event with the given screen name and class, so
     * fragments can report their screens through the activity's analytics instance.
     */
    @Override
    public void logScreen(String screenName, String screenClass) {
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        b.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, b);
    }

    @Override
    public void showGeneralDialog(String title, String text, String positiveLabel, String negativeLabel, String tag, boolean isCancelable) {
        // The tag given to newInstance is the one passed back to positiveBtnClicked or
        // negativeBtnClicked, which is how every caller picks its follow-up action.
        GeneralDialog generalDialog = GeneralDialog.newInstance(title, text, positiveLabel, negativeLabel, tag);
        generalDialog.setCancelable(isCancelable);
        try{
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            // Only one general dialog exists at a time. Any earlier one under "genDialog" is
            // removed in the same transaction that adds the new one.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("genDialog");
            if (prev != null)
                ft.remove(prev);
            // commitAllowingStateLoss lets network callbacks show a dialog even after the state
            // has been saved, at the cost that such a dialog is not restored after recreation. Any
            // exception is printed and no dialog appears.
            ft.add(generalDialog, "genDialog").commitAllowingStateLoss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns true when the active network is connected or connecting, and false when there is no
     * active network at all.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void initUi() {
        tabLayout = (TabLayout) findViewById(R.id.tlHistory);
        viewPager = (ViewPager) findViewById(R.id.vpHistory);
        // Each tab gets its own inflated copy of the same badge layout, so the icon, title and
        // badge views must be looked up in each tab's custom view separately.
        tab1 = tabLayout.newTab().setCustomView(R.layout.item_home_badge);
        tab2 = tabLayout.newTab().setCustomView(R.layout.item_home_badge);
        tab3 = tabLayout.newTab().setCustomView(R.layout.item_home_badge);
        tab4 = tabLayout.newTab().setCustomView(R.layout.item_home_badge);

        // Tab 1 is painted in the selected style by hand. The tabs are added before the selection
        // listener is registered, so onTabSelected does not run for the tab that starts out
        // selected.
        iconBtn =tab1.getCustomView().findViewById(R.id.iconBtn);
        tvItemHomeButtonTitle =tab1.getCustomView().findViewById(R.id.tvItemHomeButtonTitle);
        iconBtn.setImageResource(R.drawable.home_buttom_nav_click);
        tvItemHomeButtonTitle.setText(getString(R.string.tab_home));
        tvItemHomeButtonTitle.setTextColor(selectedColor);

        iconBtn2 =tab2.getCustomView().findViewById(R.id.iconBtn);
        notifBadgeNavBot2 =tab2.getCustomView().findViewById(R.id.notifBadgeNavBot);
        tvItemHomeButtonTitle2 =tab2.getCustomView().findViewById(R.id.tvItemHomeButtonTitle);
        iconBtn2.setImageResource(R.drawable.mypolicy_buttom_nav);
        tvItemHomeButtonTitle2.setText(getString(R.string.tab_mypolicy));
        tvItemHomeButtonTitle2.setTextColor(unselectedColor);

        iconBtn3 =tab3.getCustomView().findViewById(R.id.iconBtn);
        notifBadgeNavBot3 =tab3.getCustomView().findViewById(R.id.notifBadgeNavBot);
        tvItemHomeButtonTitle3 =tab3.getCustomView().findViewById(R.id.tvItemHomeButtonTitle);
        iconBtn3.setImageResource(R.drawable.history_buttom_nav);
        tvItemHomeButtonTitle3.setText(getString(R.string.tab_history));
        tvItemHomeButtonTitle3.setTextColor(unselectedColor);

        iconBtn4 =tab4.getCustomView().findViewById(R.id.iconBtn);
        tvItemHomeButtonTitle4 =tab4.getCustomView().findViewById(R.id.tvItemHomeButtonTitle);
        iconBtn4.setImageResource(R.drawable.profile_buttom_nav);
        tvItemHomeButtonTitle4.setText(getString(R.string.tab_account));
        tvItemHomeButtonTitle4.setTextColor(unselectedColor);

        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);
        tabLayout.addTab(tab3);
        tabLayout.addTab(tab4);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter is created with the tab count, four, so each page index matches a tab
        // position from 0 to 3.
        final NewHomeAdapter adapter = new NewHomeAdapter(this, getSupportFragmentManager(),tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Two-way binding: page swipes move the tab indicator through this listener, and tab taps
        // move the page through setCurrentItem in onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Position 0 reruns checkRating each time Home is selected. Positions 1 to 3 only
                // restyle the tab and clear onResumeStop.
                switch (tab.getPosition()) {
                    case 0:
                        iconBtn.setImageResource(R.drawable.home_buttom_nav_click);
                        tvItemHomeButtonTitle.setText(getString(R.string.tab_home));
                        tvItemHomeButtonTitle.setTextColor(selectedColor);
                        checkRating();
                        break;
                    case 1:
                        iconBtn2.setImageResource(R.drawable.mypolicy_buttom_nav_click);
                        tvItemHomeButtonTitle2.setText(getString(R.string.tab_mypolicy));
                        tvItemHomeButtonTitle2.setTextColor(selectedColor);
                        onResumeStop = false;
                        break;
                    case 2:
                        iconBtn3.setImageResource(R.drawable.history_buttom_nav_click);
                        tvItemHomeButtonTitle3.setText(getString(R.string.tab_history));
                        tvItemHomeButtonTitle3.setTextColor(selectedColor);
                        onResumeStop = false;
                        break;
                    case 3:
                        iconBtn4.setImageResource(R.drawable.profile_buttom_nav_click);
                        tvItemHomeButtonTitle4.setText(getString(R.string.tab_account));
                        tvItemHomeButtonTitle4.setTextColor(selectedColor);

                        onResumeStop = false;
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the plain icon and the white title color. The title is also reset from
                // resources so that it follows the current language.
                switch (tab.getPosition()){
                    case 0:
                        iconBtn.setImageResource(R.drawable.home_buttom_nav);
                        tvItemHomeButtonTitle.setText(getString(R.string.tab_home));
                        tvItemHomeButtonTitle.setTextColor(unselectedColor);
                        break;
                    case 1:
                        iconBtn2.setImageResource(R.drawable.mypolicy_buttom_nav);
                        tvItemHomeButtonTitle2.setText(getString(R.string.tab_mypolicy));
                        tvItemHomeButtonTitle2.setTextColor(unselectedColor);
                        break;
                    case 2:
                        iconBtn3.setImageResource(R.drawable.history_buttom_nav);
                        tvItemHomeButtonTitle3.setText(getString(R.string.tab_history));
                        tvItemHomeButtonTitle3.setTextColor(unselectedColor);
                        break;
                    case 3:
                        iconBtn4.setImageResource(R.drawable.profile_buttom_nav);
                        tvItemHomeButtonTitle4.setText(getString(R.string.tab_account));
                        tvItemHomeButtonTitle4.setTextColor(unselectedColor);
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void positiveBtnClicked(String tag) {
        // The switch and the if chain below use disjoint tag strings, so each tag runs at most one
        // branch. A tag with no branch, such as "policy_fail_delete", leads to no further action
        // here.
        switch (tag) {
            case "toAccountActivity":
                Intent accountIntent = new Intent(this, MyProfileMainMenuRevampActivity.class);
                accountIntent.putExtra("MY_POLICY_ACTIVITY", 2);
                startActivity(accountIntent);
                break;

            case "delete_policy_confirmation":
                // policyId must already have been stored by deletePolicy before this confirmation
                // arrives.
                deletePolicyAPI();
                break;

            case "delete_history":
                deleteItemFromList();
                break;

            case "ok_dismiss":
                // "ok_dismiss" closes the result dialogs of sync, policy delete and logout. It
                // always refreshes both the home card and the profile tab's sync state.
                onRefreshCard();
                onRefreshSycn();
                break;

            case "fail_delete_history":
                // A retry after a failed history delete runs the same request again with the item
                // still held in deletedStorage.
                deleteItemFromList();
                break;
        }

        // Full refresh of the master data. Provinces and setup data are requested together, but
        // only the setup reply closes the progress dialog and shows the result.
        if (tag.equals("sync")) {
            if(Util.isNetworkAvailable(this)) {
                // A progress dialog is built only when none is visible, so repeated sync
                // confirmations do not stack dialogs.
                if(progressDialog == null) {
                    progressDialog = Util.getProgressDialog(NewHomeActivity.this, getString(R.string.please_wait_text), getString(R.string.updating_app_data));
                    progressDialog.show();
                }else if(!progressDialog.isShowing()){
                    progressDialog = Util.getProgressDialog(NewHomeActivity.this, getString(R.string.please_wait_text), getString(R.string.updating_app_data));
                    progressDialog.show();
                }
                // The provinces request runs at the same time as the setup request and is not
                // awaited. Its rows may arrive after the success dialog.
                getRegion();
                LoginSignupTransport.getSetup(NewHomeActivity.this, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String message, Object result) {
                        if(message == null) {
                            UserStorage.getUserStorage(NewHomeActivity.this).setIsUpdateBanner(true);

                            JsonObject datas = ((JsonObject) result).get("data").getAsJsonObject();
                            JsonArray dataGeneraltable = datas.get("GENERAL_TABLE").getAsJsonArray();
                            // The query is built once with placeholder values and rebound for each
                            // row through setParameter, with index 0 for the code, 1 for the key
                            // and 2 for the user id. This avoids building a new query per row.
                            Query<GeneralTableStorage> internalqry = getDaoSession().getGeneralTableStorageDao().queryBuilder().where(
                                    GeneralTableStorageDao.Properties.GtCode.eq("?"),
                                    GeneralTableStorageDao.Properties.GtKey.eq("?"),
                                    GeneralTableStorageDao.Properties.UserId.eq("?")
                            ).build();

                            // PERIL is replaced as a whole, but only when the reply holds a JSON
                            // array. An empty array empties the table, while a missing or
                            // non-array value keeps the existing perils.
                            if(datas.get("PERIL") != null && datas.get("PERIL") instanceof JsonArray ) {
                                JsonArray dataPeril = datas.get("PERIL").getAsJsonArray();
                                getDaoSession().getPerilStorageDao().deleteAll();
                                if(dataPeril.size() > 0){
                                    for( JsonElement json : dataPeril )
                                    {
                                        JsonObject object = json.getAsJsonObject();
                                        PerilStorage perilStorage = new PerilStorage();
                                        perilStorage.perilStorageParse(object);
                                        getDaoSession().getPerilStorageDao().insertOrReplace(perilStorage);
                                    }
                                }
                            }

                            // For each general-table row: insert it when no row with the same
                            // code, key and user exists, otherwise update every match. Then the
                            // row is routed by GT_CODE into its specialised table. For example, an
                            // "ECCAUSE" row lands in both the general table and the accident-cause
                            // table; codes outside the switch stay only in the general table.
                            for (int i=0; i<dataGeneraltable.size(); i++){
                                JsonObject object = dataGeneraltable.get(i).getAsJsonObject();

                                GeneralTableStorage generaltableStorage = new GeneralTableStorage();
                                generaltableStorage.generalTableParse(object);
                                internalqry.setParameter(0, generaltableStorage.getGtCode());
                                internalqry.setParameter(1, generaltableStorage.getGtKey());
                                internalqry.setParameter(2, generaltableStorage.getUserId());
                                List<GeneralTableStorage> generaltableList = internalqry.list();

                                // At this point the query is still bound to this row's code, key
                                // and user id, which updateGeneralTableRecord depends on.
                                if(generaltableList.size() <= 0)
                                    getDaoSession().getGeneralTableStorageDao().insert(generaltableStorage);
                                else
                                    updateGeneralTableRecord(internalqry, generaltableStorage);

                                switch (object.get("GT_CODE").getAsString()) {
                                    case "ECSETUP":
                                        RaksaSetupStorage setupStorage = new RaksaSetupStorage();
                                        setupStorage.jsonParse(object);
                                        long lastId = getDaoSession().getRaksaSetupStorageDao().insertOrReplace(setupStorage);
                                        Log.d("SETUP_INSERT", "id: "+lastId);
                                        break;
                                    case "ECCAUSE":
                                        VehicleAccidentCauseStorage vacStorage = new VehicleAccidentCauseStorage();
                                        vacStorage.jsonParse(object);
                                        long idStorageCause = getDaoSession().getVehicleAccidentCauseStorageDao().insertOrReplace(vacStorage);
                                        Log.d("CAUSE_INSERT", "id: "+idStorageCause);
                                        break;
                                    case "ECPDMG":
                                        VehicleDamagePanelStorage vdpStorage = new VehicleDamagePanelStorage();
                                        vdpStorage.jsonParse(object);
                                        long idStoragePanel = getDaoSession().getVehicleDamagePanelStorageDao().insertOrReplace(vdpStorage);
                                        Log.d("PANEL_INSERT", "id: "+idStoragePanel);
                                        break;
                                    case "ECVEHCON":
                                        VehicleConditionStorage vcdStorage = new VehicleConditionStorage();
                                        vcdStorage.jsonParse(object);
                                        long idStroregeCondition = getDaoSession().getVehicleConditionStorageDao().insertOrReplace(vcdStorage);
                                        Log.d("CON_INSERT", "id: "+idStroregeCondition);
                                        break;
                                    case "ECTPL":
                                        TplMasterStorage tplStorage = new TplMasterStorage();
                                        tplStorage.tplParse(object);
                                        getDaoSession().getTplMasterStorageDao().insertOrReplace(tplStorage);
                                        break;
                                    case "ECCMRQTM":
                                        CallMeCallTimeStorage callTimeStorage = new CallMeCallTimeStorage();
                                        callTimeStorage.callTimeParse(object);
                                        getDaoSession().getCallMeCallTimeStorageDao().insertOrReplace(callTimeStorage);
                                        break;
                                    case "ECCMRQTY":
                                        CallMeQuestionsStorage questionsStorage = new CallMeQuestionsStorage();
                                        questionsStorage.questionParse(object);
                                        getDaoSession().getCallMeQuestionsStorageDao().insertOrReplace(questionsStorage);
                                        break;
                                }
                            }
                            // The last-update time is stored in whole seconds since the epoch. For
                            // example, 1,700,000,000,123 ms becomes 1,700,000,000.
                            UserStorage.getUserStorage(NewHomeActivity.this).setLastUpdate(System.currentTimeMillis() / 1000L);
                            UserStorage.getUserStorage(NewHomeActivity.this).setGetPolicy(false);

                            progressDialog.dismiss();
                            // The success dialog is not cancelable and carries "ok_dismiss", so
                            // its OK button refreshes the home card and the profile sync view.
                            showGeneralDialog(getString(R.string.success_text), getString(R.string.your_data_success_renewed), "OK", "", "ok_dismiss", false);
                        }else{
                            Log.d("GET_MASTER", ""+message);
                            progressDialog.dismiss();
                            // The server message is shown as is, under the same "ok_dismiss" tag.
                            // Its OK therefore also triggers the refreshes, even though nothing
                            // was stored.
                            showGeneralDialog(getString(R.string.warning_text), message, "OK", "", "ok_dismiss", false);
                        }
                    }
                });
            }else{
                // When offline, no request is sent and no progress dialog is shown.
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "OK", "", "ok_dismiss", false);
            }
        }
        else if (tag.equals("validation_user")) {
            Intent i = new Intent(getBaseContext(), MyProfileMainMenuRevampActivity.class);
            i.putExtra("MY_POLICY_ACTIVITY", 3);
            startActivity(i);
        }
        else if (tag.equals("log_out")) {
            logOut();
        }
        else if (tag.equals("unfinished_claim")) {
            // The positive answer to the unfinished-claim prompt resumes the claim image upload
            // with hasSendClaim set. The negative answer, in negativeBtnClicked, deletes the
            // pending claim instead.
            Intent intent = new Intent(getBaseContext(), UploadClaimImageActivity.class);
            intent.putExtra("hasSendClaim", true);
            startActivity(intent);
        }
        else if (tag.equals("fail_delete_pending_claim")) {
            // The retry button of a failed pending-claim delete loops back here with the same
            // stored claim registration number.
            deletePendingClaim();
        }
    }

    /**
     * Asks the first attached ProfileTabFragment to refresh its sync display. If that tab has not
     * been created, nothing happens.
     */
    private void onRefreshSycn() {
        fragments = getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for(Fragment fragment : fragments) {
                if(fragment instanceof ProfileTabFragment) {
                    ((ProfileTabFragment) fragment).onRefreshSync();
                    break;
                }
            }
        }
    }
    /**
     * Asks the first attached NewHomeFragment to reload its card. It does nothing when the home
     * fragment is not among the added fragments.
     */
    private void onRefreshCard() {
        fragments = getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for(Fragment fragment : fragments) {
                if(fragment instanceof NewHomeFragment) {
                    ((NewHomeFragment) fragment).onRefreshCard();
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The rating check runs only on the first resume. Later resumes, for example after
        // returning from a child activity, skip it unless Home is selected or counterPlus reports
        // a count of 1.
        if(onResumeStop) {
            onResumeStop = false;

            checkRating();
        }

        // Runs on every resume, but goToTab removes its extras after reading them, so each
        // tab-jump request is applied only once.
        goToTab();
    }

    public void checkRating(){
        // Each query returns the ECSETUP rows for one key whose Discontinue flag is "N". Only
        // GtDesc1 of the first row is read, so each list needs at least one row, as left by the
        // setup sync.
        listRating = getDaoSession().getGeneralTableStorageDao().queryBuilder().where(
                GeneralTableStorageDao.Properties.GtCode.eq("ECSETUP"),
                GeneralTableStorageDao.Properties.GtKey.eq("SHORATECLM"),
                GeneralTableStorageDao.Properties.Discontinue.eq("N")
        ).list();

        listRatingBengkel = getDaoSession().getGeneralTableStorageDao().queryBuilder().where(
                GeneralTableStorageDao.Properties.GtCode.eq("ECSETUP"),
                GeneralTableStorageDao.Properties.GtKey.eq("SHORATEWRK"),
                GeneralTableStorageDao.Properties.Discontinue.eq("N")
        ).list();

        listRatingSukucadang = getDaoSession().getGeneralTableStorageDao().queryBuilder().where(
                GeneralTableStorageDao.Properties.GtCode.eq("ECSETUP"),
                GeneralTableStorageDao.Properties.GtKey.eq("SHORATEPRT"),
                GeneralTableStorageDao.Properties.Discontinue.eq("N")
        ).list();

        ratingStorageList = getDaoSession().getRatingStorageDao().loadAll();

        // The check goes ahead when at least one of the three flags is not "N". For example, "Y"
        // for the claim flag and "N" for the other two still queries the server.
        if(listRating.get(0).getGtDesc1().equals("N")&&
                listRatingBengkel.get(0).getGtDesc1().equals("N")&&
                listRatingSukucadang.get(0).getGtDesc1().equals("N")
        ){

        }else{
            // Offline, a long toast is shown and the check stops. Nothing is deleted and no dialog
            // opens.
            if(!Util.isNetworkAvailable(getBaseContext())){
                Toast.makeText(getBaseContext(), getString(R.string.check_your_internet_connection),Toast.LENGTH_LONG).show();
                return;
            }
            // With no stored rating records there is nothing to check, and no request is sent.
            if(!ratingStorageList.isEmpty()){
                RatingTransport.checkRatingAvailable(getBaseContext(),ratingStorageList.get(ratingIndex).getClaimNum(),new IonMaster.IonCallback(){
                    @Override
                    public void onReadyCallback(String message, Object result){
                        Log.d("Check Rating Av", "onReadyCallback: "+message);

                        // Here a non-null message opens the rating dialog. A null message deletes
                        // the checked record locally, so it will not be checked again.
                        if(message!=null){
                            showRatingDialog();
                        }else{
                            getDaoSession().getRatingStorageDao().delete(ratingStorageList.get(ratingIndex));
                        }

                    }
                });
            }
        }
    }

    private void showRatingDialog() {
        // The dialog opens only when records exist and no rating dialog is currently showing. That
        // way repeated checks from resume, tab selection and counterPlus do not stack dialogs.
        if(ratingStorageList.size() > 0) {
            if(ratingDialog == null || ratingDialog.getDialog() == null || !ratingDialog.getDialog().isShowing()) {
                ratingDialog = new RatingDialog();
                ratingDialog.setInitiatValue(ratingStorageList);
                // Not cancelable, so the dialog can only be closed through its own controls. Any
                // stale fragment under "rating_dialog" is removed in the same transaction.
                ratingDialog.setCancelable(false);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                Fragment prev = getSupportFragmentManager().findFragmentByTag("rating_dialog");
                if (prev != null)
                    ft.remove(prev);
                ft.add(ratingDialog, "rating_dialog").commitAllowingStateLoss();
            }
        }
    }



    private void deletePolicyAPI() {
        // Offline, no request is sent and the failure dialog uses "policy_fail_delete", which has
        // no follow-up branch.
        if(Util.isNetworkAvailable(NewHomeActivity.this)) {
            loadingShow(getString(R.string.please_wait_text), getString(R.string.deleteing_your_polis_text));
            MyProfileTransport.deletePolis(NewHomeActivity.this, String.valueOf(policyId), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String message, Object result) {
                    progressDialog.dismiss();
                    if(message == null) {
                        Log.d("DELETE POLIS", "JSON: " + result.toString());

                        // The local policy must still exist under policyId. Its vehicles are read
                        // through the policy's relation, so they are deleted before the policy row
                        // itself is removed.
                        PolicyStorage currentPolicy = getDaoSession().getPolicyStorageDao().load(policyId);
                        List<VehicleStorage> currentVehicle = currentPolicy.getVehicleStorageList();
                        for(VehicleStorage vehicleStorage : currentVehicle) {
                            getDaoSession().getVehicleStorageDao().delete(vehicleStorage);
                        }
                        getDaoSession().getPolicyStorageDao().deleteByKey(policyId);
                        // The expired-policy row shares the policy's key and is deleted by the
                        // same id, so no copy of the policy stays in either table.
                        getDaoSession().getExpiredPolicyStorageDao().deleteByKey(policyId);
                        showGeneralDialog(getString(R.string.success_text), getString(R.string.your_policy_has_been_removed_text), "Ok", "", "ok_dismiss", true);
                        // The policy tab is reloaded from the database after the local rows are
                        // gone, so the deleted card disappears from its list.
                        goToPolicyFragmentToRefreshData();
                        loadingDismiss();

                    } else {
                        Log.d("DELETE POLIS", "Error message: "+message);
                        loadingDismiss();
                        showGeneralDialog(getString(R.string.warning_text), message, "Ok", "", "policy_fail_delete", true);
                    }
                }
            });
        } else {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "Ok", "", "policy_fail_delete", true);
        }
    }

    /**
     * Asks an attached MyPolicyTabFragment to fetch its policy data again. It does nothing when
     * that fragment is not among the added fragments.
     */
    private void onRefreshPolicyList() {
        fragments = getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for(Fragment fragment : fragments) {
                if(fragment instanceof MyPolicyTabFragment) {
                    ((MyPolicyTabFragment) fragment).getPolicyData();
                    break;
                }
            }
        }
    }

    private void logOut() {
        // Logout needs the network, because the push token is first cleared on the server by
        // sending an empty token. Local data is wiped only after that request succeeds.
        if(Util.isNetworkAvailable(getApplicationContext())) {
            progressDialog = Util.getProgressDialog(NewHomeActivity.this, getString(R.string.please_wait_text), getString(R.string.logging_out));
            progressDialog.show();
            Log.d("FIREBASE_SEND", "Starting Request");
            // The sending flag stays true while the token request is in flight and is reset as
            // soon as the reply arrives, whether the request succeeded or failed.
            FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(true);
            FirebaseTransport.sendPushTokenToServer(getApplicationContext(), "", new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String message, Object result) {
                    progressDialog.dismiss();
                    FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(false);
                    if (message == null) {
                        Log.d("FIREBASE_SEND_SUCCESS", "Success");
                        FirebaseStorage.newInstance(getApplicationContext()).setIsSendToken(true);

                        // The last-update time is read before clearSpref wipes the preferences,
                        // then written back, so the master-data timestamp survives logout.
                        long lLastUpdate = UserStorage.getUserStorage(NewHomeActivity.this).getLastUpdate();

                        getDaoSession().getSubmitClaimDamageStorageDao().deleteAll();
                        getDaoSession().getSubmitClaimDocumentStorageDao().deleteAll();
                        getDaoSession().getExpiredPolicyStorageDao().deleteAll();
                        getDaoSession().getPolicyStorageDao().deleteAll();
                        getDaoSession().getRatingStorageDao().deleteAll();
                        getDaoSession().getProvincesStorageDao().deleteAll();

                        UserStorage.getUserStorage(NewHomeActivity.this).clearSpref();
                        // After clearing, the preferences are seeded for the next session:
                        // master-data flag on and activity state "login".
                        UserStorage.getUserStorage(NewHomeActivity.this).setIsMasterData(true);
                        UserStorage.getUserStorage(NewHomeActivity.this).setActivityState("login");
                        UserStorage.getUserStorage(NewHomeActivity.this).setLastUpdate(lLastUpdate);

                        FirebaseStorage.newInstance(getApplicationContext()).setIsSendToken(false);

                        // The login screen opens, and this activity finishes, only when the policy
                        // table is empty after the deletes. Otherwise a short toast appears and
                        // the user stays here.
                        if (getDaoSession().getPolicyStorageDao().loadAll().isEmpty()) {
                            Intent intent = new Intent(getBaseContext(), LoginSignupActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(NewHomeActivity.this, "Data Belum Terhapus", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.e("FIREBASE_SEND_ERROR", "message: " + message);
                        // On a server error nothing local is cleared and the user stays signed in;
                        // the dialog shows the server's message.
                        showGeneralDialog(getString(R.string.warning_text), message, "OK", "", "ok_dismiss", true);
                    }
                }
            });
        } else {
            Log.e("FIREBASE_SEND_ERROR", "No internet connection");
            // Offline, the sending flag is reset right away and nothing is cleared.
            FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(false);
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "OK", "", "ok_dismiss", true);
        }
    }

    /**
     * Deletes the pending claim on the server using the stored claim registration number. Only on
     * success are the local damage and document drafts cleared and the pending flag reset, before
     * a new claim is started. On failure the retry button carries the "fail_delete_pending_claim" tag.
     */
    private void deletePendingClaim() {
        progressDialog = Util.getProgressDialog(NewHomeActivity.this, getString(R.string.please_wait_text), getString(R.string.deleteing_history));
        progressDialog.show();

        // The pending claim is deleted with the type "claim" and the registration number kept in
        // UserStorage.
        ProgressHistoryTransport.deleteTowingHistory(NewHomeActivity.this, UserStorage.getUserStorage(NewHomeActivity.this).getClaimRegNum(), "claim", new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String message, Object result) {
                if (message == null) {
                    progressDialog.dismiss();

                    getDaoSession().getSubmitClaimDamageStorageDao().deleteAll();
                    getDaoSession().getSubmitClaimDocumentStorageDao().deleteAll();

                    UserStorage.getUserStorage(NewHomeActivity.this).setIsPendingClaim(false);
                    Intent intent = new Intent(getBaseContext(), ClaimAccidentDetailActivity.class);
                    startActivity(intent);
                }
                else{
                    progressDialog.dismiss();
                    // Retry comes back through positiveBtnClicked with "fail_delete_pending_claim"
                    // and runs this method again. Cancel does nothing further, because
                    // negativeBtnClicked handles only "unfinished_claim".
                    showGeneralDialog(getString(R.string.warning_text), message, getString(R.string.retry), getString(R.string.cancel_text), "fail_delete_pending_claim", false);
                }
            }
        });
    }

    private void deleteItemFromList() {
        try {
            // The item's data type is read here; an empty value returns before any dialog or
            // request.
            String registrationNum = deletedStorage.getDataType();
            if(registrationNum.isEmpty())
                return;
            progressDialog = Util.getProgressDialog(NewHomeActivity.this, getString(R.string.please_wait_text), getString(R.string.deleteing_history));
            progressDialog.show();

            // The stored label is compared with the current locale's claim and towing strings and
            // mapped to "claim" or "towing". For example, a label equal to
            // getString(R.string.claim_text) sends "claim"; any other label is sent unchanged.
            if(registrationNum.equals(getString(R.string.claim_text)))
                registrationNum = "claim";
            else if(registrationNum.equals(getString(R.string.towing_text)))
                registrationNum = "towing";

            ProgressHistoryTransport.deleteTowingHistory(NewHomeActivity.this, deletedStorage.getRegNum(), registrationNum, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String message, Object result) {
                    if (message == null) {
                        progressDialog.dismiss();
                        // Types 1 and 2 are the ones deleteItem confirms with the progress prompt,
                        // and 3 and 4 with the history prompt. Any other value only dismisses the
                        // dialog and resets no list.
                        switch(deletedListType) {
                            case 1:
                                progressMainMenuClaimFragment.deleteItemFromList();
                                fragments = getSupportFragmentManager().getFragments();
                                if(fragments != null) {
                                    for (Fragment fragment : fragments) {
                                        if (fragment instanceof ProgressMainMenuClaimFragment) {
                                            ((ProgressMainMenuClaimFragment) fragment).resetProgressList();
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 2:
                                progressMainMenuClaimFragment.deleteItemFromList();
                                progressMainMenuClaimFragment.deleteItemFromList();
                                fragments = getSupportFragmentManager().getFragments();
                                if(fragments != null) {
                                    for (Fragment fragment : fragments) {
                                        if (fragment instanceof ProgressMainMenuClaimFragment) {
                                            ((ProgressMainMenuClaimFragment) fragment).resetProgressListTowing();
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 3:
                                progressMainMenuClaimFragment.deleteItemFromList();
                                fragments = getSupportFragmentManager().getFragments();
                                if(fragments != null) {
                                    for (Fragment fragment : fragments) {
                                        if (fragment instanceof ProgressMainMenuClaimFragment) {
                                            ((ProgressMainMenuClaimFragment) fragment).resetHistoryList();
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 4:
                                progressMainMenuClaimFragment.deleteItemFromList();
                                fragments = getSupportFragmentManager().getFragments();
                                if(fragments != null) {
                                    for (Fragment fragment : fragments) {
                                        if (fragment instanceof ProgressMainMenuClaimFragment) {
                                            ((ProgressMainMenuClaimFragment) fragment).resetHistoryListTowing();
                                            break;
                                        }
                                    }
                                }
                                break;

                        }
                    }
                    else{
                        progressDialog.dismiss();
                        // A failure keeps deletedStorage and deletedListType. The retry tag
                        // "fail_delete_history" therefore repeats the same request.
                        showGeneralDialog(getString(R.string.warning_text), message, getString(R.string.retry), getString(R.string.cancel_text), "fail_delete_history", false);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while preparing the request, for example when no item has been stored,
            // is printed and not rethrown, and no dialog is shown.
            e.printStackTrace();
        }
    }


    /**
     * Expects a query already bound to the incoming row's code, key and user id. It copies the
     * four descriptions and the Discontinue flag into every matching row, keeping each row's own
     * id, and writes the row back.
     */
    private void updateGeneralTableRecord(Query query, GeneralTableStorage object) {
        List<GeneralTableStorage> generaltableList = query.list();
        for (GeneralTableStorage generalTableSTorage : generaltableList) {
            generalTableSTorage.setGtDesc1(object.getGtDesc1());
            generalTableSTorage.setGtDesc2(object.getGtDesc2());
            generalTableSTorage.setGtDesc3(object.getGtDesc3());
            generalTableSTorage.setGtDesc4(object.getGtDesc4());
            generalTableSTorage.setDiscontinue(object.getDiscontinue());

            getDaoSession().getGeneralTableStorageDao().insertOrReplace(generalTableSTorage);
        }
    }

    public void goToMyPolicy(){
        // The pager switches only when it has an adapter with more than one page. The
        // NewMyPolicyTabFragment is then looked up among the fragments already added and told that
        // a policy can be added.
        if(viewPager!=null && viewPager.getAdapter() != null){
            if(viewPager.getAdapter().getCount()>1){
                viewPager.setCurrentItem(1);
                fragments = getSupportFragmentManager().getFragments();
                for(Fragment fragment : fragments) {
                    if(fragment instanceof NewMyPolicyTabFragment) {
                        ((NewMyPolicyTabFragment) fragment).canAddPolicy();
                        break;
                    }
                }
            }
        }
    }
    /**
     * All table access in this activity goes through the one session held by BaseApplication.
     */
    private DaoSession getDaoSession(){
        return ((BaseApplication) getApplication()).getDaoSession();
    }

    @Override
    public void negativeBtnClicked(String tag) {
        // Only "unfinished_claim" has a negative action: discarding the pending claim on the
        // server. Every other tag's negative button does nothing here.
        switch (tag){
            case "unfinished_claim":
                deletePendingClaim();
                break;
        }
    }

    @Override
    public void polDetailClicked(Long policyId, int adapterPosition) {
        Toast.makeText(this, "A", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void polEraseClicked(Long policyId, int adapterPosition) {
        Toast.makeText(this, "B", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void deleteItem(ProgressHistoryStorage progressHistoryStorage, int listType) {
        // Types 1 and 2 get the progress prompt and types 3 and 4 the history prompt, both tagged
        // "delete_history". Other values store the item but show no dialog.
        if(listType == 1 || listType == 2) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.do_you_want_to_delete_progress), getString(R.string.delete), getString(R.string.cancel_text), "delete_history", false);
        } else if(listType == 3 || listType == 4) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.do_you_want_to_delete_history), getString(R.string.delete), getString(R.string.cancel_text), "delete_history", false);
        }

        // The dialog is asynchronous, so these fields are set before the user can confirm, even
        // though they are assigned after the dialog is shown.
        this.deletedListType = listType;
        this.deletedStorage = progressHistoryStorage;
    }

    @Override
    public void goToDetail(String registrationNum, String dataType, String claimNum) {
        Intent intent;
        // Only the literal labels "Klaim" and "Claim" open the claim detail screen; every other
        // data type opens the towing detail screen. Both screens receive the same registration and
        // claim numbers.
        if(dataType.equals("Klaim") || dataType.equals("Claim")) {
            intent = new Intent(getBaseContext(), HistoryClaimDetailActivity.class);
        }else {
            intent = new Intent(getBaseContext(), HistoryTowingDetailActivity.class);
        }

        intent.putExtra("registration_number", registrationNum);
        intent.putExtra("claim_no", claimNum);
        startActivity(intent);


    }


    private void goToTab() {
        if(viewPager != null ) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Missing flags read as false. If several are true, towing takes priority, then
                // history, then the finished-claims view.
                final boolean finalTowing = bundle.getBoolean("set_tab_to_towing");
                final boolean finalHistorytab = bundle.getBoolean("set_tab_to_history");
                final boolean finalHistorydone = bundle.getBoolean("set_tab_to_history_done");
                // The flags are removed from both the activity's intent and the bundle copy, so a
                // later onResume does not jump to the tab again.
                getIntent().removeExtra("set_tab_to_towing");
                getIntent().removeExtra("set_tab_to_history");
                getIntent().removeExtra("set_tab_to_history_done");
                bundle.remove("set_tab_to_towing");
                bundle.remove("set_tab_to_history");
                bundle.remove("set_tab_to_history_done");

                // Switch to the requested history tab once the pager has been laid out
                viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first layout pass, so the jump runs
                        // only once per request.
                        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if(viewPager.getAdapter() instanceof NewHomeAdapter) {
                            if(finalTowing) {
                                viewPager.setCurrentItem(2);
                                // getRegisteredFragment(2) can return a fragment that is not yet a
                                // ProgressMainMenuClaimFragment, or null; in that case the
                                // instanceof test fails and only the page switch happens.
                                final Fragment historyFragment = Objects.requireNonNull(((NewHomeAdapter) viewPager.getAdapter())).getRegisteredFragment(2);
                                if(historyFragment instanceof ProgressMainMenuClaimFragment) {
                                    // The nested switch to the towing view is posted 800 ms later
                                    // on the main thread, after the pager has moved to page 2.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ProgressMainMenuClaimFragment) historyFragment).goToTowing();
                                        }
                                    }, 800);
                                }
                            } else if(finalHistorytab) {
                                viewPager.setCurrentItem(2);
                            } else if(finalHistorydone) {
                                viewPager.setCurrentItem(2);
                                final Fragment historyFragment = Objects.requireNonNull(((NewHomeAdapter) viewPager.getAdapter())).getRegisteredFragment(2);
                                if(historyFragment instanceof ProgressMainMenuClaimFragment) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ProgressMainMenuClaimFragment) historyFragment).goToDoneClaim();
                                        }
                                    }, 800);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showToast(String toastText) {
        // Any visible toast, including the exit prompt, is cancelled and replaced. The new toast
        // is then tracked, so a back press while it is visible counts as the second press and
        // closes the activity.
        if (exitToast != null ) {
            exitToast.cancel();
        }

        exitToast = null;
        exitToast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
        trackExitToast();
        exitToast.show();
    }

    @Override
    public void deletePolicy(Long policyId, int adapterPosition) {
        // Only records the target. deletePolicyAPI reads policyId when the
        // "delete_policy_confirmation" tag is confirmed.
        this.policyId = policyId;
        this.adapterPosition = adapterPosition;
    }

    private void refreshFragment(){
        // Every added fragment, dialog fragments included, is detached and reattached in one
        // transaction. This rebuilds their views so they read their strings again.
        List<Fragment> fragments=  getSupportFragmentManager().getFragments();
        if(fragments!=null){

            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            for(int i=0;i<fragments.size();i++){
                tr.detach(fragments.get(i));
                tr.attach(fragments.get(i));
            }
            // commitNow applies the transaction synchronously, so the fragment lookup in
            // changeLanguage afterwards sees the rebuilt fragments.
            tr.commitNow();
        }

    }

    @Override
    public void changeLanguage() {

        // The fragments are rebuilt first, then the tab titles are rewritten. The titles belong to
        // the activity's own tab views, which reattaching fragments does not touch.
        refreshFragment();

        int i=0;
        // Walks every tab position and resets its title from resources. Positions above 3 have no
        // case and are skipped.
        while(i<tabLayout.getTabCount()){
            switch (i){
                case 0:
                    tvItemHomeButtonTitle.setText(getString(R.string.tab_home));
                    break;
                case 1:
                    tvItemHomeButtonTitle2.setText(getString(R.string.tab_mypolicy));
                    break;
                case 2:
                    tvItemHomeButtonTitle3.setText(getString(R.string.tab_history));
                    break;
                case 3:
                    tvItemHomeButtonTitle4.setText(getString(R.string.tab_account));
                    break;
            }
            i++;
        }

        // The history fragment's buttons are relabeled separately through changeBtnLanguage.
        fragments = getSupportFragmentManager().getFragments();
        if(fragments!=null){
            for(Fragment fragment : fragments){
                if(fragment instanceof ProgressMainMenuClaimFragment){
                ((ProgressMainMenuClaimFragment)fragment).changeBtnLanguage();
                break;
                }
            }
        }


    }

    @Override
    public void cardRefresh() {
        onRefreshCard();
    }

    @Override
    public void counterPlus(int count) {
        // The rating check runs only when the count is exactly 1; any other count, including 0,
        // does nothing.
        if(count == 1)
            checkRating();
    }

    private void initRating() {}
}
