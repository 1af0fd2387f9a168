/*
 * Shows the user's stored insurance policies in two tabs, one for active policies and one for
 * expired ones, both drawn from the local policy table. Rows are read sorted by category
 * description and split into two lists. A header row is inserted wherever the category changes,
 * and the list for the selected tab is then bound to a single recycler view through a new adapter.
 * Pull-to-refresh downloads the policies page by page from the server, stores each one, follows
 * each NEXT page number until none is left, and then rebuilds both lists from the table. The host
 * activity must implement deletePolicyInterface and onRefreshCard, and it must be a
 * NewHomeActivity, because the code casts to all three.
 */
package com.selroren.raksaclaim2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.AddPolicyActivity;
import com.selroren.raksaclaim2.activity.MyProfilePolicyDetailActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.NotificationActivity;
import com.selroren.raksaclaim2.adapter.PolicyListAdapter;
import com.selroren.raksaclaim2.adapter.VehicleListAdapter;
import com.selroren.raksaclaim2.customview.CustomRecyclerview;
import com.selroren.raksaclaim2.dialogfragment.AppPassConfDialog;
import com.selroren.raksaclaim2.dialogfragment.ChangeEmailNumber;
import com.selroren.raksaclaim2.dialogfragment.DateAndTimeDialog;
import com.selroren.raksaclaim2.dialogfragment.EnterVerCodeDialog;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.HelpWithImageDialog;
import com.selroren.raksaclaim2.dialogfragment.RenewPolicyDialog;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.PolicyStorageDao;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Of the many callbacks declared here, only the two policy adapter callbacks and changeLanguage
 * have bodies; every other override below is empty.
 */
public class NewMyPolicyTabFragment extends Fragment implements PolicyListAdapter.policyAdapterInterface, VehicleListAdapter.vehicleListInterface, GeneralDialog.GeneralDialogCallback, EnterVerCodeDialog.DialogCallback, ChangeEmailNumber.DialogCallback, RenewPolicyDialog.DialogCallback, AppPassConfDialog.AppPassConfDialogInterface, DateAndTimeDialog.dialogCallback, ProfileTabFragment.changeLanguageInterface{

    /**
     * Taken from the host in onAttach; polEraseClicked forwards the delete request to it before
     * the confirmation dialog is shown.
     */
    deletePolicyInterface listener;
    /**
     * Taken from the host in onAttach and called only after the last non-empty page of a server
     * refresh has been stored.
     */
    onRefreshCard listenerCardRefresh;
    /**
     * Set together with adapterPosition by polEraseClicked from the row the user chose to erase.
     */
    private Long policyId;
    private int adapterPosition;
    /**
     * Stays null until onCreateView runs, so the layout manager, click handlers and network calls
     * all depend on the view having been created first.
     */
    private FragmentActivity context;
    private ProgressBar myProfileRevampPolicyListHolderLoading;
    /**
     * These hold the category of the last row added to each list during a split, and both are
     * reset before every rebuild so the first row of each list gets a header.
     */
    private String previousPolicyDesc = "", previousExpiredPolicyDesc = "";
    /**
     * Both lists mix header rows with real policy rows, and they are created once and then cleared
     * in place on every rebuild.
     */
    private List<PolicyStorage> policyList;
    private List<PolicyStorage> expiredPolicyList;
    private PolicyListAdapter policyListAdapter;
    private PolicyListAdapter expListAdapter;
    /**
     * Scratch field that the split loop and the page parser overwrite for each row they handle.
     */
    private PolicyStorage policyStorage;
    private DaoSession daoSession;
    private SwipeRefreshLayout progressSwipeRefresh;
    private TabLayout myProfileTabLayout;
    private RecyclerView myProfileRevampPolicyListHolder;
    private RelativeLayout rlBackHeader, myProfileRevampPolicyListNoPolicy;
    private FrameLayout flGenHeaderBack;
    private ImageButton ibtnMyProfileRevampPolicyTips;
    private FloatingActionButton floatingButtonAddPolicy;
    private ImageView home_notif;
    private ImageView notifBadge;
    private TextView tvGenHeaderTitle;
    /**
     * Replaced with a fresh instance each time the tips button opens the help dialog.
     */
    private HelpWithImageDialog helpWithImageDialog = new HelpWithImageDialog();
    /**
     * Set to true when the view is created and to false once the help dialog is opened.
     */
    private boolean ableToPopRenewDlg;

    /**
     * Request code 200, sent with the add-policy activity so its result can be told apart.
     */
    private static final int ADD_POLICY_INTENT_CODE     = 0x000000C8;

    private List<PolicyStorage> hasToCallRaksaPolicy;

    /**
     * The host implements this to receive the id and adapter position of a policy the user asked
     * to erase.
     */
    public interface deletePolicyInterface{
        void deletePolicy(Long policyId, int adapterPosition);
    }

    /**
     * The host implements this to be told that a server refresh has finished storing every page.
     */
    public interface onRefreshCard{
        void cardRefresh();
    }

    private DaoSession getDaoSession(){
        return daoSession;
    }

    /**
     * Throws ClassCastException if the host activity does not implement both listener interfaces.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (deletePolicyInterface) context;
        listenerCardRefresh = (onRefreshCard) context;
    }


    /**
     * Logs the screen through the host, so the host must be a NewHomeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((NewHomeActivity) getActivity()).logScreen("My Policy Screen", getClass().getName());
    }


    @Override
    public void onPause() {
        super.onPause();

        // The swipe layout is null if the view was never created, which is why it is checked
        // before the spinner is stopped.
        if (progressSwipeRefresh != null) {
            dismissRefreshLoading();
        }

        NewMyPolicyTabFragment.super.onPause();
    }

    private void dismissRefreshLoading(){
        progressSwipeRefresh.setRefreshing(false);
    }


    /**
     * The order matters here. The DAO session and context must exist before initUi, because the
     * layout manager is built with context. The first split runs before any tab exists, so the
     * selected position is -1 and nothing is bound; initTabLayout then binds the active list
     * itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_mypolicy_tab, container, false);

        ableToPopRenewDlg = true;

        // Requires the application object to be a BaseApplication, which owns the shared DAO
        // session.
        daoSession = ((BaseApplication) getActivity().getApplicationContext()).getDaoSession();

        context = getActivity();

        initUi(view);

        initCntrl();

        List<PolicyStorage> localPolisList = getPolicyFromDB();

        separatePolicyAndExpiredData(localPolisList);

        initTabLayout();

        initBadge();

        return view;
    }

    /**
     * Returns every stored policy ordered ascending by category description, and the split relies
     * on this order so that each category sits together under a single header.
     */
    public List<PolicyStorage> getPolicyFromDB(){
        return getDaoSession().getPolicyStorageDao().queryBuilder().orderAsc(PolicyStorageDao.Properties.PolicyCategoryDesc).list();
    }

    private void initUi(View view) {

        home_notif = (ImageView)view.findViewById(R.id.home_notif);
        notifBadge = (ImageView)view.findViewById(R.id.notifBadge);

        rlBackHeader = (RelativeLayout) view.findViewById(R.id.rlBackHeader);
        tvGenHeaderTitle = (TextView) view.findViewById(R.id.tvGenHeaderTitle);
        myProfileTabLayout = (TabLayout) view.findViewById(R.id.myProfileTabLayout);
        progressSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.progressSwipeRefresh);
        floatingButtonAddPolicy = (FloatingActionButton) view.findViewById(R.id.floatingButtonAddPolicy);

        myProfileRevampPolicyListNoPolicy = (RelativeLayout) view.findViewById(R.id.myProfileRevampPolicyListNoPolicy);

        ibtnMyProfileRevampPolicyTips = (ImageButton) view.findViewById(R.id.ibtnMyProfileRevampPolicyTips);

        // The view is cast to the custom recycler class, but the field keeps the plain
        // RecyclerView type.
        myProfileRevampPolicyListHolder = (CustomRecyclerview) view.findViewById(R.id.myProfileRevampPolicyListHolder);

        // Swallows index errors the RecyclerView can hit while the list is being replaced
        RecyclerView.LayoutManager mPolicyRecyclerViewLayoutManager = new LinearLayoutManager(context){
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("TAG", "meet a IOOBE in RecyclerView");
                }
            }
        };
        myProfileRevampPolicyListHolder.setLayoutManager(mPolicyRecyclerViewLayoutManager);
        // DefaultItemAnimator animates item changes; every rebind below swaps in a whole new
        // adapter.
        myProfileRevampPolicyListHolder.setItemAnimator(new DefaultItemAnimator());

        myProfileRevampPolicyListHolderLoading = view.findViewById(R.id.myProfileRevampPolicyListHolderLoading);
    }

    private void initCntrl() {
        // The loading spinner stays hidden until a refresh or an activity push starts a load.
        myProfileRevampPolicyListHolderLoading.setVisibility(View.GONE);

        tvGenHeaderTitle.setText(R.string.tab_mypolicy);
        // The back header is hidden because this screen is shown as a tab rather than a pushed
        // screen.
        rlBackHeader.setVisibility(View.GONE);

        home_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNotif = new Intent(context, NotificationActivity.class);
                startActivity(intentNotif);
            }
        });

        floatingButtonAddPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The add screen only opens if the user's profile holds enough contact data.
                canAddPolicy();

            }
        });

        ibtnMyProfileRevampPolicyTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentHandler("policyHelp");
            }
        });

        // The swipe spinner is stopped at once, and the fragment's own progress bar reports the
        // refresh instead.
        progressSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                clearGetPolisData();
                progressSwipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Requires a non-empty username, a non-empty name and at least one non-empty mobile number.
     * For example, with mobileNum1 empty and mobileNum2 filled the add screen opens, but with both
     * empty the warning dialog is shown.
     */
    public void canAddPolicy(){

        String user = UserStorage.getUserStorage(getContext()).getUsername();
        String fullname = UserStorage.getUserStorage(getContext()).getName();
        String mobileNum1 = UserStorage.getUserStorage(getContext()).getMobileNum1();
        String mobileNum2 = UserStorage.getUserStorage(getContext()).getMobileNum2();
        if (user.equals("") || fullname.equals("") || (mobileNum1.equals("")&&mobileNum2.equals(""))){

            showGeneralDialog(getString(R.string.warning_text), getString(R.string.cannot_go_to_claim_menu), "OK", "",  "ok_dismiss", false);

        }else{

            Intent addPolicyIntent = new Intent(context, AddPolicyActivity.class);
            // Starting it from the fragment with ADD_POLICY_INTENT_CODE routes the result back to
            // this fragment's onActivityResult.
            startActivityForResult(addPolicyIntent, ADD_POLICY_INTENT_CODE);

        }
    }

    /**
     * Any dialog already registered as "genDialog" is removed in the same transaction, so at most
     * one such dialog exists. commitAllowingStateLoss lets it show after state is saved, and any
     * exception, such as a missing activity, is only printed.
     */
    public void showGeneralDialog(String title, String msg, String posBtn, String negBtn, String tag, boolean cancelable){
        GeneralDialog generalDialog = GeneralDialog.newInstance(title, msg, posBtn, negBtn, tag);
        generalDialog.setCancelable(cancelable);

        try {
            FragmentTransaction ft =getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("genDialog");
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            if ( fragment != null ) {
                ft.remove(fragment);
            }
            ft.add(generalDialog, "genDialog").commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the "policyHelp" tag opens anything; any other tag just clears ableToPopRenewDlg.
     */
    private void fragmentHandler(String fragmentTag) {
        ableToPopRenewDlg = false;

        FragmentTransaction ft =getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        switch (fragmentTag) {
            case "policyHelp" :
                helpWithImageDialog = HelpWithImageDialog.newInstance("policy");
                helpWithImageDialog.setCancelable(true);
                // show(ft, tag) adds the dialog and commits the transaction that carries the
                // custom animations.
                helpWithImageDialog.show(ft, "policyHelp");
                break;

        }
    }

    /**
     * Rebuilds both lists from rows that are already sorted, then binds whichever tab is selected.
     * For example, rows [A active, A expired, B active] give policyList = [header A, A row, header
     * B, B row] and expiredPolicyList = [header A, expired A row]. When no tab is selected yet,
     * nothing is bound.
     */
    public void separatePolicyAndExpiredData(List<PolicyStorage> resultList) {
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

        policyStorage = new PolicyStorage();

        previousPolicyDesc = "";
        previousExpiredPolicyDesc = "";

        for (int i = 0; i < resultList.size(); i++) {

            // A blank header is created for every row but added only when that row starts a new
            // category in its list; it carries just the category description and the header flag.
            PolicyStorage header = new PolicyStorage();
            policyStorage = resultList.get(i);

            if (policyStorage.getIsExpired()) {
                // The comparison ignores case, so consecutive rows in "Motor" and "MOTOR" share
                // one header.
                if (!policyStorage.getPolicyCategoryDesc().equalsIgnoreCase(previousExpiredPolicyDesc)) {
                    header.setPolicyCategoryDesc(policyStorage.getPolicyCategoryDesc());
                    header.setIsHeader(true);
                    expiredPolicyList.add(header);
                    previousExpiredPolicyDesc = policyStorage.getPolicyCategoryDesc();
                }
                expiredPolicyList.add(policyStorage);
            } else {
                if (!policyStorage.getPolicyCategoryDesc().equalsIgnoreCase(previousPolicyDesc)) {
                    header.setPolicyCategoryDesc(policyStorage.getPolicyCategoryDesc());
                    header.setIsHeader(true);
                    policyList.add(header);
                    previousPolicyDesc = policyStorage.getPolicyCategoryDesc();
                }
                policyList.add(policyStorage);
            }

        }

        // Tab 0 is the active list and tab 1 the expired list; position -1 means no tab is
        // selected, and then neither list is bound.
        if (myProfileTabLayout.getSelectedTabPosition() == 0) {
            getPolicyActive();
        } else if (myProfileTabLayout.getSelectedTabPosition() == 1) {
            getPolicyExpired();
        }
    }

    /**
     * Performs the same split and bind as separatePolicyAndExpiredData, step for step, so any
     * change to grouping has to be kept the same in both.
     */
    public void getPolicyData(List<PolicyStorage> resultList) {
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

        policyStorage = new PolicyStorage();

        previousPolicyDesc = "";
        previousExpiredPolicyDesc = "";

        for (int i = 0; i < resultList.size(); i++) {

            PolicyStorage header = new PolicyStorage();
            policyStorage = resultList.get(i);

            if (policyStorage.getIsExpired()) {
                if (!policyStorage.getPolicyCategoryDesc().equalsIgnoreCase(previousExpiredPolicyDesc)) {
                    header.setPolicyCategoryDesc(policyStorage.getPolicyCategoryDesc());
                    header.setIsHeader(true);
                    expiredPolicyList.add(header);
                    previousExpiredPolicyDesc = policyStorage.getPolicyCategoryDesc();
                }
                expiredPolicyList.add(policyStorage);
            } else {
                if (!policyStorage.getPolicyCategoryDesc().equalsIgnoreCase(previousPolicyDesc)) {
                    header.setPolicyCategoryDesc(policyStorage.getPolicyCategoryDesc());
                    header.setIsHeader(true);
                    policyList.add(header);
                    previousPolicyDesc = policyStorage.getPolicyCategoryDesc();
                }
                policyList.add(policyStorage);
            }

        }

        if (myProfileTabLayout.getSelectedTabPosition() == 0) {
            getPolicyActive();
        } else if (myProfileTabLayout.getSelectedTabPosition() == 1) {
            getPolicyExpired();
        }
    }

    /**
     * Binds the selected tab's list in the same way, but it only shows the empty-list view and
     * never hides it or changes the recycler's visibility.
     */
    private void setRecyclerViewList(){

        myProfileTabLayout.setVisibility(View.VISIBLE);
        myProfileRevampPolicyListHolderLoading.setVisibility(View.GONE);

        if (myProfileTabLayout.getSelectedTabPosition() == 0) {

            if (policyList.size() > 0) {

                policyListAdapter = new PolicyListAdapter(policyList, this, context);
                myProfileRevampPolicyListHolder.setAdapter(policyListAdapter);
            } else {
                myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
            }
        } else if (myProfileTabLayout.getSelectedTabPosition() == 1) {
            if (expiredPolicyList.size() > 0) {

                expListAdapter = new PolicyListAdapter(expiredPolicyList, this, context);
                myProfileRevampPolicyListHolder.setAdapter(expListAdapter);

            } else {
                myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both tabs use the same text color whether selected or not, so only the tab indicator shows
     * which one is selected.
     */
    private void initTabLayout() {
        myProfileTabLayout.addTab(myProfileTabLayout.newTab().setText(getResources().getString(R.string.my_policy_list_tab1)));
        myProfileTabLayout.addTab(myProfileTabLayout.newTab().setText(getResources().getString(R.string.my_policy_list_tab2)));

        myProfileTabLayout.setTabTextColors(getResources().getColor(R.color.text_color), getResources().getColor(R.color.text_color));

        //set default tab to active
        getPolicyActive();

        // TabLayout auto-selects the first tab added, and this happens before the listener exists,
        // so that first selection never reaches onTabSelected; that is why the active list is
        // bound directly just above.
        myProfileTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                switch (tabPosition) {
                    case 0:
                        // The add button is shown only on the active tab, because new policies
                        // cannot be added from the expired list.
                        floatingButtonAddPolicy.setVisibility(View.VISIBLE);

                        getPolicyActive();
                        break;
                    case 1:
                        floatingButtonAddPolicy.setVisibility(View.GONE);

                        getPolicyExpired();

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // TabLayout reports the unselected tab before the newly selected one, so the
                // visibility set here is then overridden by onTabSelected for the new tab.
                int tabPosition = tab.getPosition();
                switch (tabPosition) {
                    case 0:
                        floatingButtonAddPolicy.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        floatingButtonAddPolicy.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }


            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                switch (tabPosition) {
                    case 0:
                        floatingButtonAddPolicy.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        floatingButtonAddPolicy.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * The local table is emptied before the first page is requested, so after the refresh it holds
     * only what the server sends. Offline, the table is kept and its policies are shown again with a toast.
     */
    public void clearGetPolisData(){

        // The tabs stay hidden and the spinner stays visible until the paged load rebinds a list.
        myProfileTabLayout.setVisibility(View.GONE);
        myProfileRevampPolicyListHolderLoading.setVisibility(View.VISIBLE);
        myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);

        if (Util.isNetworkAvailable(context)) {
            getDaoSession().getPolicyStorageDao().deleteAll();
        }
        // The in-memory lists are emptied whether or not the network is available; they are
        // refilled from the table when the load ends.
        policyList.clear();
        expiredPolicyList.clear();

        // Paging always starts from page 1, and each response then names the next page to fetch.
        getPolisOnRefresh(1);

    }

    /**
     * Lets the host push a ready list of rows. The spinner shown here is hidden again almost at
     * once, because the split binds the selected tab and that restores the tabs and hides the
     * spinner.
     */
    public void policyDataFromActivity(List<PolicyStorage> resultList){

        myProfileTabLayout.setVisibility(View.GONE);
        myProfileRevampPolicyListHolderLoading.setVisibility(View.VISIBLE);
        myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);

        separatePolicyAndExpiredData(resultList);

    }

    /**
     * Fetches one page and calls itself for the next one. The response must hold data.LIST_POLIS,
     * and each item must have an INFO_POLIS object. For example, page 1 with NEXT=2 and page 2
     * with NEXT=0 make two requests, then the host is notified and the lists are rebuilt from the
     * table.
     */
    private void getPolisOnRefresh(int page) {

        myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);
        myProfileRevampPolicyListHolderLoading.setVisibility(View.VISIBLE);

        if (Util.isNetworkAvailable(context)) {
            MyProfileTransport.getPolis(context, String.valueOf(page), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String error, Object response) {
                    Log.i("get_policy", "onReadyCallback: " + response);

                    if (error == null) {
                        JsonObject jsonResponse = ((JsonObject) response).get("data").getAsJsonObject();

                        JsonArray listPolis = jsonResponse.get("LIST_POLIS").getAsJsonArray();
                        int next = 0;

                        // When NEXT is absent or not a primitive, such as a JSON null, it stays 0
                        // and paging stops after this page.
                        if (jsonResponse.get("NEXT") != null && jsonResponse.get("NEXT") instanceof JsonPrimitive) {
                            next = jsonResponse.get("NEXT").getAsInt();
                        }


                        if (listPolis.size() > 0) {
                            for (int i = 0; i < listPolis.size(); i++) {
                                JsonObject infoPolis = listPolis.get(i).getAsJsonObject().get("INFO_POLIS").getAsJsonObject();

                                policyStorage = new PolicyStorage();
                                policyStorage.policyParse(infoPolis);

                                // insertOrReplace writes each parsed policy by its key, so a
                                // policy that comes again overwrites its row instead of adding a
                                // second one.
                                getDaoSession().getPolicyStorageDao().insertOrReplace(policyStorage);
                            }

                            // A non-zero NEXT means another page has to be fetched
                            if (next != 0) {
                                // The tabs stay hidden while more pages remain, so the user cannot
                                // switch to a half-filled list.
                                myProfileTabLayout.setVisibility(View.GONE);

                                getPolisOnRefresh(next);
                            } else {

                                // The host is notified only here. A page that comes back empty
                                // ends paging without this call, even when NEXT is non-zero.
                                listenerCardRefresh.cardRefresh();

                                myProfileRevampPolicyListHolderLoading.setVisibility(View.GONE);
                                myProfileTabLayout.setVisibility(View.VISIBLE);

                                // The lists are rebuilt from the table rather than from the
                                // response, so the sort and the category grouping apply to every
                                // stored page.
                                separatePolicyAndExpiredData(getPolicyFromDB());
                            }

                        } else {
                            separatePolicyAndExpiredData(getPolicyFromDB());
                        }
                    } else {
                        Toast.makeText(context, "Error Web Service", Toast.LENGTH_SHORT).show();
                        // The table is shown as it stands, which after a refresh can hold the
                        // pages stored before the error.
                        separatePolicyAndExpiredData(getPolicyFromDB());
                    }


                }
            });
        } else {
            Toast.makeText(context, "Error Web Service", Toast.LENGTH_SHORT).show();
            separatePolicyAndExpiredData(getPolicyFromDB());
        }
    }

    /**
     * Every call builds a new adapter over the expired list. When the list is empty, the no-policy
     * view replaces the recycler, and since a non-empty list always starts with a header, a
     * non-zero size always includes at least one real row.
     */
    private void getPolicyExpired() {
        myProfileTabLayout.setVisibility(View.VISIBLE);
        myProfileRevampPolicyListHolderLoading.setVisibility(View.GONE);

        if (expiredPolicyList.size() > 0) {

            myProfileRevampPolicyListHolder.setVisibility(View.VISIBLE);
            myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);

            expListAdapter = new PolicyListAdapter(expiredPolicyList, this, context);
            myProfileRevampPolicyListHolder.setAdapter(expListAdapter);

        } else {
            myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
            myProfileRevampPolicyListHolder.setVisibility(View.GONE);

        }
    }

    /**
     * This mirrors getPolicyExpired for the active list and leaves the add button's visibility to
     * the tab listener.
     */
    private void getPolicyActive() {
        myProfileTabLayout.setVisibility(View.VISIBLE);
        myProfileRevampPolicyListHolderLoading.setVisibility(View.GONE);

        if (policyList.size() > 0) {
            myProfileRevampPolicyListHolder.setVisibility(View.VISIBLE);
            myProfileRevampPolicyListNoPolicy.setVisibility(View.GONE);

            policyListAdapter = new PolicyListAdapter(policyList, this, context);
            myProfileRevampPolicyListHolder.setAdapter(policyListAdapter);

        } else {
            myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);

            myProfileRevampPolicyListHolder.setVisibility(View.GONE);

        }
    }

    /**
     * The badge is shown only when the stored flag equals "1", ignoring case, and any other value
     * hides it.
     */
    private void initBadge() {
        if (UserStorage.getUserStorage(getContext()).getNotificationBadge().equalsIgnoreCase("1")) {
            notifBadge.setVisibility(View.VISIBLE);
        } else{
            notifBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void polDetailClicked(Long policyId, int adapterPosition) {
        // The row is looked up again in the table by id rather than taken from the adapter, so a
        // policy erased since the list was bound shows the toast instead of the detail screen.
        PolicyStorage detail = getDaoSession().getPolicyStorageDao().queryBuilder().where(PolicyStorageDao.Properties.PolicyId.eq(policyId)).limit(1).unique();

        if (detail != null) {
            String classKey = detail.getPolicyClassGtKey();
            String className = detail.getPolicyCategoryDesc();

            // The detail screen receives the policy id together with its class key and category
            // description.
            Intent policyDetailIntent = new Intent(context, MyProfilePolicyDetailActivity.class);
            policyDetailIntent.putExtra("policy_id", policyId);
            policyDetailIntent.putExtra("classkey", classKey);
            policyDetailIntent.putExtra("classname", className);
            startActivity(policyDetailIntent);
        }else {
            Toast.makeText(context, "Policy ID tidak ditemukan", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void polEraseClicked(Long PolicyId, int adapterPosition) {

        this.policyId = PolicyId;
        this.adapterPosition = adapterPosition;

        // The host gets the delete request before the confirmation dialog appears, and that dialog
        // is shown through the host with the tag "delete_policy_confirmation".
        listener.deletePolicy(PolicyId, adapterPosition);

        ((NewHomeActivity) getActivity()).showGeneralDialog(getString(R.string.warning_text), getString(R.string.delete_policy_confirmation), "Ok", getString(R.string.cancel_text),   "delete_policy_confirmation", false);
    }



    @Override
    public void vehDetailClicked(int position) {

    }

    @Override
    public void positiveBtnClicked(String tag) {

    }

    @Override
    public void negativeBtnClicked(String tag) {

    }

    @Override
    public void requestVerCode(String countryCode, String mobile, boolean isChangeEmail) {

    }

    @Override
    public void resendVerCode(String email) {

    }

    @Override
    public void sendVerCode(String email, String verCode) {

    }

    @Override
    public void renewPolicy() {

    }

    @Override
    public void renewPolicyRejected() {

    }

    @Override
    public void downloadPdf() {

    }

    @Override
    public void showPdfPassword() {

    }

    @Override
    public void dialogueCancel() {

    }


    @Override
    public void updateDate(String className, Calendar date) {

    }

    @Override
    public void updateTime(String className, String Time) {

    }

    /**
     * Only the header title is set again in the new language; the tab labels keep the text they
     * were given in initTabLayout.
     */
    @Override
    public void changeLanguage() {
        tvGenHeaderTitle.setText(R.string.tab_mypolicy);
    }


}
