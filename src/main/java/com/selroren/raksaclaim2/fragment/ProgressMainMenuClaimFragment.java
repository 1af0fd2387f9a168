/*
 * Shows claim, towing, upgrade and simulation records in one RecyclerView. A two-tab bar splits
 * them into in-progress and completed lists, and buttons choose the category. When the view is
 * created, seven paged lists are fetched at once through ProgressHistoryTransport. Each fetch
 * appends a footer row and sends its page number; its callback drops the footer, appends the
 * parsed rows and stores the next page or -1. currentListType records which list is bound, and
 * setListSelectorTypeUi wraps adapters around the same list objects the fetches fill. Scrolling,
 * the adapters' load-more, pull-to-refresh, onResume flags and deletions all lead back into these
 * fetch and reset methods.
 */
package com.selroren.raksaclaim2.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.NotificationActivity;
import com.selroren.raksaclaim2.adapter.ProgressHistoryAdapter;
import com.selroren.raksaclaim2.adapter.SimulationHistoryAdapter2;
import com.selroren.raksaclaim2.adapter.SimulationProgressAdapter2;
import com.selroren.raksaclaim2.adapter.UpgradeHistoryAdapter2;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.ProgressHistoryTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.HistorySimulationStorage;
import com.selroren.raksaclaim2.storage.ProgressHistoryStorage;
import com.selroren.raksaclaim2.storage.ProgressSimulationStorage;
import com.selroren.raksaclaim2.storage.UpgradeRenewalStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements the adapters' listener interfaces so rows can ask it to delete, open details, load
 * more or act on a simulation. It also serves as the swipe layout's refresh listener. The host
 * activity must implement FragmentCallback, which onAttach enforces by casting.
 */
public class ProgressMainMenuClaimFragment extends Fragment implements ProgressHistoryAdapter.AdapterCallback, SwipeRefreshLayout.OnRefreshListener, SimulationProgressAdapter2.ButtonListener,SimulationHistoryAdapter2.SimulationHistoryListener, UpgradeHistoryAdapter2.UpgradeHistoryListener, ProfileTabFragment.changeLanguageInterface {
    /**
     * Empty until a simulation follow-up request succeeds in buttonPressed, then "1"; nothing here
     * sets it back. While it is "1", resetProgressListSimulation hides the loading bar and list. A
     * non-empty simulation page then hides pbLoading and shows the list.
     */
    private String cekLoadng = "";
    /**
     * These codes are the values currentListType can hold; before the first selection it is -1.
     */
    private static final int COMPLETED_LIST = 1, ON_PROGRESS_LIST = 2, COMPLETED_LIST_TOWING = 3,ON_PROGRESS_LIST_TOWING=4,COMPLETED_LIST_UPGRADE=5,ON_PROGRESS_LIST_SIMULATION=6,COMPLETED_LIST_SIMULATION=7;

    private View rootView;

    private TabLayout tlMyPolicy;
    /**
     * One button per category. The tab listener swaps their click listeners, so the same button
     * opens the active or the completed list depending on the selected tab. The button for the
     * list being opened is disabled and the others enabled.
     */
    private Button btnClaim,btnTowing,btnSimulation,btnUpgrade;
    /**
     * tvProgCount shows counts for the active claim and towing lists. tvCompCount is shared by
     * completed claim, completed towing, upgrade and both simulation lists, so it shows whichever
     * of those fetches updated it last.
     */
    private TextView tvCompCount,tvProgCount, txtGif;
    private RecyclerView rvClaimHistory;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Spinner shown while a page request runs and hidden at the start of each callback.
     * setListSelectorTypeUi also shows it for a list whose first reply has not arrived.
     */
    private ProgressBar rvLoading;
    /**
     * Only touched by the simulation reload path, which hides it once rows come back.
     */
    private LinearLayout pbLoading;
    private GifImageView gifAllHistoryProgress;
    /**
     * One adapter field serves the four claim and towing lists. setListSelectorTypeUi creates a
     * new one around whichever list is bound, so the fetch methods notify it only when
     * currentListType names their own list.
     */
    private ProgressHistoryAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout errorDataNotFound;

    /**
     * Next page to request for each list. Each starts at 1 and is replaced by the server's
     * next-page value. -1 means no further pages, which stops scroll-triggered and retry loads.
     */
    private int progressPage,historyPage,upgradePage,simulationPage,simulationHistoryPage;
    private int progressPageTowing,historyPageTowing;

    /**
     * currentListType holds one of the list codes above, or -1 before the first binding.
     * deletedItemPosition is saved by deleteItem and read when the host later calls
     * deleteItemFromList, so the bound list must not change in between.
     */
    private int currentListType,deletedItemPosition;
    private ProgressDialog progressDialog;
    /**
     * These lists are handed directly to the adapters. The fetch and reset methods mutate them in
     * place (add, set, remove, clear) rather than replacing them, so an adapter built over a list
     * sees later changes once it is notified.
     */
    private List<ProgressHistoryStorage> historyStorageList,historyStorageListTowing;
    private List<ProgressHistoryStorage> progressStorageList,progressStorageListTowing;
    private List<UpgradeRenewalStorage> historyUpgradeRenewalList;
    private List<ProgressSimulationStorage> progressSimulationStorageList;
    private List<HistorySimulationStorage> historySimulationStorageList;
    /**
     * Each flag is set true by its list's first callback, success or failure.
     * setListSelectorTypeUi uses them to choose between showing the loading bar and showing the
     * empty-data view.
     */
    private Boolean isProgressListCompleted,isProgressTowingCompleted,isProgressSimulationCompleted;
    private Boolean isHistoryListCompleted,isHistoryTowingCompleted,isHistoryUpgradeCompleted,isHistorySimulationCompleted;

    /**
     * Each future is non-null while a page request for its list is in flight and is reset to null
     * at the end of that request's callback. filterBeforeRequest, loadMoreClicked and onRefresh
     * treat non-null as busy, and onDestroy cancels any still set.
     */
    private Future<JsonObject> progressListRequest,historyListRequest,progressListRequestTowing,
            historyListRequestTowing,upgradeListRequest,simulationProgressListRequest,simulationHistoryListRequest;
    private SimulationProgressAdapter2 simulationProgressAdapter;
    private SimulationHistoryAdapter2 simulationHistoryAdapter;
    private UpgradeHistoryAdapter2 upgradeHistoryAdapter;
    private ImageButton ibtnRetryConnection, btnBackImage;
    private TextView tvConnError, tvGenHeaderTitle;
    private RelativeLayout rlBackHeader;
    private ImageView home_notif, notifBadge;

    /**
     * Sends the simulation follow-up request for one row while a progress dialog is shown;
     * position is not used. The list is reloaded only when the reply carries no error string and
     * its message matches one of the success texts.
     */
    @Override
    public void buttonPressed(int position, String id, String code, String type) {
        progressDialog = Util.getProgressDialog(getContext(), getString(R.string.please_wait_text), getString(R.string.please_wait_text));
        progressDialog.show();

        ProgressHistoryTransport.update_simulation_fua(getContext(), code, type, id, new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String s, Object result) {
                // s carries the error text. When it is null, result is the reply object, which is
                // read for its message field.
                if (s == null) {
                    // The reply's message is one of these two texts on success. The active
                    // simulation list is then reloaded, and cekLoadng makes the reload hide the
                    // list until rows come back.
                    String message = ((JsonObject) result).get("message").getAsString();
                    if (message.equals("Sukses")||message.equals("Success")) {
                        Toast.makeText(getContext(), getString(R.string.success_req_send),Toast.LENGTH_SHORT).show();
                        cekLoadng = "1";
                        resetProgressListSimulation ();
                    }
                }
                // Placed outside the success check so a failed request also closes the dialog.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Only the header title is re-read here; button, tab and empty-state texts are refreshed by
     * changeBtnLanguage.
     */
    @Override
    public void changeLanguage() {
        tvGenHeaderTitle.setText(R.string.tab_history);
    }

    /**
     * Implemented by the host activity and obtained in onAttach. deleteItem receives the row plus
     * a request code from 1 to 4, chosen in deleteItem below. showToast receives either the
     * server's error text or the connectivity message.
     */
    public interface FragmentCallback
    {
        void deleteItem(ProgressHistoryStorage storage, int requestCode);
        void goToDetail(String id, String code, String type);
        void showToast(String message);
    }

    private FragmentCallback callback;

    /**
     * All seven completion flags start false. A list opened before its first reply therefore shows
     * the loading bar rather than the empty view.
     */
    public ProgressMainMenuClaimFragment() {
        isProgressListCompleted = isProgressTowingCompleted = isProgressSimulationCompleted = isHistoryListCompleted = isHistoryTowingCompleted = isHistoryUpgradeCompleted = isHistorySimulationCompleted = false;
    }

    /**
     * Order matters here. initVariable creates the lists and sets currentListType to -1 before
     * initUi binds the active claim adapter over progressStorageList. The views must exist before
     * the seven fetches start, because the fetches update them. Listeners and the badge are set up
     * last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_progress_main_menu_claim, container, false);
        initVariable();
        initUi();
        // All seven lists are requested together, each appending its own loading footer first.
        // Only the active claim list is bound at this point, so only its adapter is notified while
        // the others fill in the background.
        getProgressList();
        getProgressListTowing();
        getProgressListSimulation();
        getHistoryList();
        getHistoryListTowing();
        getHistoryUpgradeRenewal();
        getHistoryListSimulation();

        initCntrl();
        initBadge();


        return rootView;
    }

    /**
     * Shows the notification dot only when the stored badge value equals "1", ignoring case; any
     * other value hides it. It runs once per view creation from onCreateView.
     */
    private void initBadge() {
        String txt = UserStorage.getUserStorage(getContext()).getNotificationBadge();
        if (txt.equalsIgnoreCase("1")) {
            notifBadge.setVisibility(View.VISIBLE);
        } else {
            notifBadge.setVisibility(View.GONE);
        }
    }

    /**
     * The host context must implement FragmentCallback; otherwise the cast throws
     * ClassCastException during attach.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        callback = (FragmentCallback) context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //FA (the older ProgressMainMenuActivity host logs its own screen)
        if (getActivity() instanceof NewHomeActivity) ((NewHomeActivity)getActivity()).logScreen("History Screen",this.getClass().getName());
        // Each flag is cleared before its list is reset, so one stored request causes exactly one
        // reload. Only the active and completed claim and towing lists are driven by these flags.
        if(FirebaseStorage.newInstance(getContext()).getIsRefreshClaimProgList())
        {
            FirebaseStorage.newInstance(getContext()).setIsRefreshClaimProgList(false);
            resetProgressList();
        }

        if(FirebaseStorage.newInstance(getContext()).getIsRefreshClaimHistList())
        {
            FirebaseStorage.newInstance(getContext()).setIsRefreshClaimHistList(false);
            resetHistoryList();
        }

        if(FirebaseStorage.newInstance(getContext()).getIsRefreshTowingProgList())
        {
            FirebaseStorage.newInstance(getContext()).setIsRefreshTowingProgList(false);
            resetProgressListTowing();
        }

        if(FirebaseStorage.newInstance(getContext()).getIsRefreshTowingHistList())
        {
            FirebaseStorage.newInstance(getContext()).setIsRefreshTowingHistList(false);
            resetHistoryListTowing();
        }
    }

    /**
     * Cancels each request future that is still set. The error branches in the callbacks check
     * isCancelled before adding a retry row or showing a toast.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(historyListRequest != null) historyListRequest.cancel();
        if(progressListRequest != null) progressListRequest.cancel();

        if(historyListRequestTowing!=null)historyListRequestTowing.cancel();
        if(progressListRequestTowing != null)progressListRequestTowing.cancel();

        if(upgradeListRequest!=null)upgradeListRequest.cancel();
        if(simulationProgressListRequest!=null)simulationProgressListRequest.cancel();
        if(simulationHistoryListRequest!=null)simulationHistoryListRequest.cancel();
    }

    /**
     * Page counters start at 1, the first page. currentListType starts at -1, so no fetch notifies
     * an adapter until setListSelectorTypeUi binds one.
     */
    private void initVariable()
    {
        historyStorageList = new ArrayList<>();
        historyStorageListTowing = new ArrayList<>();
        progressStorageList = new ArrayList<>();
        progressStorageListTowing = new ArrayList<>();
        historyUpgradeRenewalList = new ArrayList<>();
        progressSimulationStorageList = new ArrayList<>();
        historySimulationStorageList = new ArrayList<>();

        currentListType = -1;
        progressPage = 1;
        historyPage = 1;
        upgradePage = 1;
        simulationPage = 1;
        simulationHistoryPage = 1;

        progressPageTowing = 1;
        historyPageTowing = 1;

    }

    private void initUi()
    {
        rvLoading = rootView.findViewById(R.id.rvLoading);
        pbLoading = rootView.findViewById(R.id.pbLoading);
        txtGif = rootView.findViewById(R.id.txtGif);
        gifAllHistoryProgress = rootView.findViewById(R.id.gifAllHistoryProgress);
        home_notif = rootView.findViewById(R.id.home_notif);
        notifBadge = rootView.findViewById(R.id.notifBadge);
        rlBackHeader = rootView.findViewById(R.id.rlBackHeader);
        // The back row of the shared header is hidden; initCntrl hides the back button too.
        rlBackHeader.setVisibility(View.GONE);
        tvGenHeaderTitle = rootView.findViewById(R.id.tvGenHeaderTitle);
        btnBackImage = rootView.findViewById(R.id.btnBackImage);
        errorDataNotFound = rootView.findViewById(R.id.errorDataNotFound);

        tlMyPolicy = rootView.findViewById(R.id.tlMyPolicy);

        // Tabs are added before the listener is attached. TabLayout automatically selects the
        // first tab added, and because the listener is not yet registered, that selection does not
        // run the handler, which uses buttons looked up further down.
        tlMyPolicy.addTab(tlMyPolicy.newTab().setText(getResources().getString(R.string.my_policy_list_tab1)));
        tlMyPolicy.addTab(tlMyPolicy.newTab().setText(getResources().getString(R.string.completed)));
        tlMyPolicy.setTabTextColors(getResources().getColor(R.color.text_color), getResources().getColor(R.color.text_color));
        tlMyPolicy.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the in-progress view and 1 the completed view. Each case first
                // rebinds the claim list for that view. It then replaces the button click
                // listeners with the variants for that tab, so later taps load lists from the
                // matching group.
                switch (tab.getPosition()) {
                    case 0:
                        claimGif();
                        btnClaim.setEnabled(false);
                        setListSelectorTypeUi(false, true, false,false,false);
                        btnTowing.setEnabled(true);
                        btnSimulation.setEnabled(true);
                        btnActiveClaimClick();
                        btnActiveTowingClick();
                        btnActiveSimulationClick();
                        break;
                    // The completed tab also wires the upgrade button, since upgrade has only a
                    // completed list.
                    case 1: claimGif();
                        btnClaim.setEnabled(false);
                        setListSelectorTypeUi(true, true, false,false,false);
                        btnTowing.setEnabled(true);
                        btnUpgrade.setEnabled(true);
                        btnSimulation.setEnabled(true);
                        btnCompleteClaimClick();
                        btnCompleteTowingClick();
                        btnUpgradeClick();
                        btnCompleteSimulationClick();
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Claim starts disabled because the active claim list is bound first, a few lines below.
        btnClaim = rootView.findViewById(R.id.btnClaim);
        btnClaim.setEnabled(false);
        btnTowing = rootView.findViewById(R.id.btnTowing);
        btnUpgrade = rootView.findViewById(R.id.btnUpgrade);
        btnSimulation = rootView.findViewById(R.id.btnSimulation);
        rvClaimHistory = rootView.findViewById(R.id.rvProgressMainMenuClaimList);
        tvCompCount = rootView.findViewById(R.id.tvProgMainMenuHeaderCompCount);
        tvProgCount = rootView.findViewById(R.id.tvProgMainMenuHeaderProgCount);

        tvConnError = rootView.findViewById(R.id.tvGenErrorMessage);
        ibtnRetryConnection = rootView.findViewById(R.id.ibtnGeneralNoSignal);

        swipeRefreshLayout = rootView.findViewById(R.id.srlClaimMainMenu);

        // Kept in a field because the scroll listener asks it for the last fully visible row.
        linearLayoutManager = new LinearLayoutManager(getContext());
        rvClaimHistory.setLayoutManager(linearLayoutManager);
        rvClaimHistory.setNestedScrollingEnabled(true);
        rvClaimHistory.setItemAnimator(new DefaultItemAnimator());
        // Binds the active claim list before any fetch runs, so getProgressList can notify this
        // adapter as rows arrive.
        setListSelectorTypeUi(false, true, false,false,false);
        errorDataNotFound.setVisibility(View.GONE);
        // The default wiring matches tab 0: each button opens its category's active list.
        btnActiveTowingClick();
        btnActiveClaimClick();
        claimGif();
        btnActiveSimulationClick();

        btnClaim.setText(getResources().getString(R.string.claim_tex_new));
        btnTowing.setText(getResources().getString(R.string.towing_text_new));
        btnSimulation.setText(getResources().getString(R.string.simulasi_n_premi));
    }

    /**
     * Reloads the list on screen so its rows are parsed again with the current language, then sets
     * the adapter field for that list on the RecyclerView. After that it rewrites the header,
     * button and tab texts. Any exception from the reload is printed and the text refresh still
     * runs. With currentListType at -1, no list is reloaded.
     */
    public void changeBtnLanguage() {
        try {
            if (currentListType==ON_PROGRESS_LIST) {
              txtGif.setText(R.string.claim_not_found);
                resetProgressList();
                rvClaimHistory.setAdapter(adapter);
            } else if (currentListType==ON_PROGRESS_LIST_TOWING) {
                txtGif.setText(getString(R.string.towing_not_found));
                resetProgressListTowing();
                rvClaimHistory.setAdapter(adapter);
            } else if (currentListType==ON_PROGRESS_LIST_SIMULATION) {
                txtGif.setText(R.string.simulation_not_found);
                resetProgressListSimulation();
                rvClaimHistory.setAdapter(simulationProgressAdapter);
            }

             else if (currentListType==COMPLETED_LIST) {
                txtGif.setText(R.string.claim_not_found);
                resetHistoryList();
                rvClaimHistory.setAdapter(adapter);
            } else if (currentListType==COMPLETED_LIST_TOWING) {
                txtGif.setText(getString(R.string.towing_not_found));
                resetHistoryListTowing();
                rvClaimHistory.setAdapter(adapter);
            } else if (currentListType==COMPLETED_LIST_UPGRADE) {
                txtGif.setText(R.string.upgrade_not_found);
                resetHistoryListUpgrade();
                rvClaimHistory.setAdapter(upgradeHistoryAdapter);
            } else if (currentListType==COMPLETED_LIST_SIMULATION) {
                txtGif.setText(R.string.simulation_not_found);
                resetHistoryListSimulation();
                rvClaimHistory.setAdapter(simulationHistoryAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        tvGenHeaderTitle.setText(getResources().getString(R.string.tab_history));
        btnClaim.setText(getResources().getString(R.string.claim_tex_new));
        btnTowing.setText(getResources().getString(R.string.towing_text_new));
        btnSimulation.setText(getResources().getString(R.string.simulasi_n_premi));

        // Tab texts are set by index: 0 gets the in-progress label and 1 the completed label.
        // initUi adds exactly these two tabs.
        int tabCount = tlMyPolicy.getTabCount();
        for (int i=0; i < tabCount; i++) {
            if (i==0) {
             tlMyPolicy.getTabAt(i).setText(getString(R.string.my_policy_list_tab1));
            } else if (i==1) {
                tlMyPolicy.getTabAt(i).setText(getString(R.string.completed));
            }
        }

    }

    /**
     * The reset runs while currentListType still names the previous list, so it notifies the
     * simulation adapter only if that list was already on screen. setListSelectorTypeUi then binds
     * a fresh adapter over the reloaded list, including its new loading footer.
     */
    private void btnActiveSimulationClick() {
        btnSimulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetProgressListSimulation();
                simulationGif();
                btnSimulation.setEnabled(false);
                btnClaim.setEnabled(true);
                btnTowing.setEnabled(true);
                btnUpgrade.setEnabled(true);
                setListSelectorTypeUi(false, false, false,false,true);
            }

        });
    }

    /**
     * The list view hidden here is made visible again by the simulation branch of
     * setListSelectorTypeUi at the end of the same click.
     */
    private void btnCompleteSimulationClick() {
        btnSimulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetHistoryListSimulation();
                simulationGif();
                rvClaimHistory.setVisibility(View.GONE);
                btnSimulation.setEnabled(false);
                btnClaim.setEnabled(true);
                btnTowing.setEnabled(true);
                btnUpgrade.setEnabled(true);
                setListSelectorTypeUi(true, false, false,false,true);
            }

        });
    }

    /**
     * Upgrade exists only in the completed group. As with completed simulation, the list view is
     * hidden and then shown again by setListSelectorTypeUi's upgrade branch.
     */
    private void btnUpgradeClick() {
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetHistoryListUpgrade();
                upgradeGif();
                rvClaimHistory.setVisibility(View.GONE);
                btnUpgrade.setEnabled(false);
                btnClaim.setEnabled(true);
                btnTowing.setEnabled(true);
                btnSimulation.setEnabled(true);
                setListSelectorTypeUi(true, false, false,true,false);
            }

        });
    }

    /**
     * Active-towing wiring, used at start-up and by tab 0. Reloading from page 1 on every tap
     * means switching back to towing always refetches.
     */
    private void btnActiveTowingClick()
    {
        btnTowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetProgressListTowing();
                towingGif();
                btnTowing.setEnabled(false);
                btnClaim.setEnabled(true);
                btnUpgrade.setEnabled(true);
                btnSimulation.setEnabled(true);
                setListSelectorTypeUi(false, false, true,false,false);
            }
        });
    }

    /**
     * Sets the empty-state image and caption for claims. The towing, simulation and upgrade
     * helpers below do the same for their categories and are called whenever a category is opened.
     */
    private void claimGif() {
        gifAllHistoryProgress.setImageResource(R.drawable.claim_not_found);
        txtGif.setText(getString(R.string.claim_not_found));
    }

    private void towingGif() {
        gifAllHistoryProgress.setImageResource(R.drawable.towing_not_found);
        txtGif.setText(getString(R.string.towing_not_found));
    }

    private void simulationGif() {
        gifAllHistoryProgress.setImageResource(R.drawable.simulation_not_found);
        txtGif.setText(R.string.simulation_not_found);
    }

    private void upgradeGif() {
        gifAllHistoryProgress.setImageResource(R.drawable.upgrade_not_found);
        txtGif.setText(R.string.upgrade_not_found);
    }

    /**
     * Completed-towing wiring, installed by tab 1. It replaces the active-towing listener on the
     * same button.
     */
    private void btnCompleteTowingClick() {
        btnTowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetHistoryListTowing();
                towingGif();
                btnTowing.setEnabled(false);
                btnClaim.setEnabled(true);
                btnUpgrade.setEnabled(true);
                btnSimulation.setEnabled(true);
                setListSelectorTypeUi(true, false, true,false,false);
            }
        });
    }

    /**
     * Active-claim wiring. The reset reloads page 1 before setListSelectorTypeUi checks whether
     * the claim list is already bound.
     */
    private void btnActiveClaimClick()
    {
        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetProgressList();
                claimGif();
                btnClaim.setEnabled(false);
                btnTowing.setEnabled(true);
                btnUpgrade.setEnabled(true);
                btnSimulation.setEnabled(true);
                setListSelectorTypeUi(false, true, false,false,false);
            }
        });
    }

    /**
     * Completed-claim wiring, installed by tab 1. It replaces the active-claim listener on the
     * same button.
     */
    private void btnCompleteClaimClick() {
        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetHistoryList();
                claimGif();
                btnClaim.setEnabled(false);
                btnTowing.setEnabled(true);
                btnUpgrade.setEnabled(true);
                btnSimulation.setEnabled(true);
                setListSelectorTypeUi(true, true, false,false,false);
            }
        });
    }

    /**
     * Sets up the header, navigation, refresh, retry and scroll listeners. It runs after the first
     * fetches have started.
     */
    private void initCntrl()
    {
        tvGenHeaderTitle.setText(R.string.tab_history);
        home_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), NotificationActivity.class);
                startActivity(i);
            }
        });
        btnBackImage.setVisibility(View.GONE);
        // The fragment itself handles pull-to-refresh; see onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);

        // Retry asks for the next page of the bound list, subject to the same busy and last-page
        // checks as scrolling.
        ibtnRetryConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBeforeRequest();
            }
        });

        rvClaimHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Starts loading the next page once the last fully visible row reaches half the
                // list size, using integer division. For example, with 10 rows and last fully
                // visible index 5, 5 >= 5, so a fetch starts; with 7 rows the threshold is 3. A -1
                // index (no row fully visible) never triggers a load.
                int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                switch (currentListType) {
                    case COMPLETED_LIST :
                        if (historyStorageList != null)
                        {
                            if (historyStorageList.size() > 0) {
                                // A last row with view type 2, the type given to the footers the
                                // fetch methods append, means a load is pending or awaiting retry.
                                // In that case scrolling does not start another load, and only
                                // loadMoreClicked or retry can.
                                if(historyStorageList.get(historyStorageList.size() - 1).getViewType() == 2) return;

                                if (lastVisibleItemPosition >= (historyStorageList.size() / 2)) {
                                    filterBeforeRequest();
                                }
                            }
                        }
                        break;
                    case ON_PROGRESS_LIST :
                        if (progressStorageList != null)
                        {
                            if (progressStorageList.size() > 0) {
                                if(progressStorageList.get(progressStorageList.size() - 1).getViewType() == 2) return;

                                if (lastVisibleItemPosition >= (progressStorageList.size() / 2)) {
                                    filterBeforeRequest();
                                }
                            }
                        }
                        break;

                    case COMPLETED_LIST_TOWING :
                        if (historyStorageListTowing != null)
                        {
                            if (historyStorageListTowing.size() > 0) {
                                if(historyStorageListTowing.get(historyStorageListTowing.size() - 1).getViewType() == 2) return;

                                if (lastVisibleItemPosition >= (historyStorageListTowing.size() / 2)) {
                                    filterBeforeRequest();
                                }
                            }
                        }
                        break;
                    case ON_PROGRESS_LIST_TOWING :
                        if (progressStorageListTowing != null)
                        {
                            if (progressStorageListTowing.size() > 0) {
                                if(progressStorageListTowing.get(progressStorageListTowing.size() - 1).getViewType() == 2) return;

                                if (lastVisibleItemPosition >= (progressStorageListTowing.size() / 2)) {
                                    filterBeforeRequest();
                                }
                            }
                        }
                        break;
                    case COMPLETED_LIST_UPGRADE :
                        if (historyUpgradeRenewalList != null)
                        {
                            if (historyUpgradeRenewalList.size() > 0) {
                                if(historyUpgradeRenewalList.get(historyUpgradeRenewalList.size() - 1).getViewType() == 2) return;

                                if (lastVisibleItemPosition >= (historyUpgradeRenewalList.size() / 2)) {
                                    filterBeforeRequest();
                                }
                            }
                        }
                        break;
                    case ON_PROGRESS_LIST_SIMULATION :
                        if (progressSimulationStorageList != null)
                        {
                            if (progressSimulationStorageList.size() > 0) {
                                if(progressSimulationStorageList.get(progressSimulationStorageList.size() - 1).getViewType() == 2) return;

                                if (lastVisibleItemPosition >= (progressSimulationStorageList.size() / 2)) {
                                    filterBeforeRequest();
                                }
                            }
                        }
                        break;
                    case COMPLETED_LIST_SIMULATION :
                        if (historySimulationStorageList != null)
                        {
                            if (historySimulationStorageList.size() > 0) {
                                if(historySimulationStorageList.get(historySimulationStorageList.size() - 1).getViewType() == 2) return;

                                if (lastVisibleItemPosition >= (historySimulationStorageList.size() / 2)) {
                                    filterBeforeRequest();
                                }
                            }
                        }
                        break;
                    }
            }
        });
    }

    /**
     * Starts the next page for the bound list only when no request for it is in flight and its
     * page is not -1. In every other case it just stops the refresh spinner. With currentListType
     * at -1, it does nothing.
     */
    private void filterBeforeRequest()
    {
        switch (currentListType)
        {
            case COMPLETED_LIST :
                if(historyListRequest == null)
                {
                    if(historyPage != -1) getHistoryList();
                    else swipeRefreshLayout.setRefreshing(false);
                }
                else swipeRefreshLayout.setRefreshing(false);
                break;
            case ON_PROGRESS_LIST :
                if(progressListRequest == null)
                {
                    if(progressPage != -1) getProgressList();
                    else swipeRefreshLayout.setRefreshing(false);
                }
                else swipeRefreshLayout.setRefreshing(false);
                break;
            case COMPLETED_LIST_TOWING:
                if(historyListRequestTowing == null)
                {
                    if(historyPageTowing != -1) getHistoryListTowing();
                    else swipeRefreshLayout.setRefreshing(false);
                }
                else swipeRefreshLayout.setRefreshing(false);
                break;
            case ON_PROGRESS_LIST_TOWING:
                if(progressListRequestTowing == null)
                {
                    if(progressPageTowing != -1) getProgressListTowing();
                    else swipeRefreshLayout.setRefreshing(false);
                }
                else swipeRefreshLayout.setRefreshing(false);
                break;
            case COMPLETED_LIST_UPGRADE:
                if(upgradeListRequest == null)
                {
                    if(upgradePage != -1) getHistoryUpgradeRenewal();
                    else swipeRefreshLayout.setRefreshing(false);
                }
                else swipeRefreshLayout.setRefreshing(false);
                break;
            case ON_PROGRESS_LIST_SIMULATION:
                if(simulationProgressListRequest == null)
                {
                    if(simulationPage != -1) getProgressListSimulation();
                    else swipeRefreshLayout.setRefreshing(false);
                }
                else swipeRefreshLayout.setRefreshing(false);
                break;
            case COMPLETED_LIST_SIMULATION:
                if(simulationHistoryListRequest == null)
                {
                    if(simulationHistoryPage != -1) getHistoryListSimulation();
                    else swipeRefreshLayout.setRefreshing(false);
                }
                else swipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    /**
     * Fetches one page of completed simulation records. It appends a loading footer, requests
     * simulationHistoryPage, and in the callback replaces the footer with parsed rows or a retry
     * footer, then advances or ends paging.
     */
    private void getHistoryListSimulation(){
        // Undoes the connection-error state: whenever the list is hidden, it is shown and the
        // error text and retry button are hidden.
        if (rvClaimHistory.getVisibility() == View.GONE) {
            rvClaimHistory.setVisibility(View.VISIBLE);
            tvConnError.setVisibility(View.GONE);
            ibtnRetryConnection.setVisibility(View.GONE);
        }

        // Adds a loading footer (view type 2, last argument true) at the end. If the last row
        // already reports a null data type, it is overwritten instead of appended, so an earlier
        // footer is reused rather than stacked. The adapter is told only when this list is the one
        // on screen.
        if(historySimulationStorageList.size() > 0)
        {
            if (historySimulationStorageList.get(historySimulationStorageList.size() - 1).getDataType() == null) {
                historySimulationStorageList.set(historySimulationStorageList.size() - 1, new HistorySimulationStorage(null, 2, true));
                if (currentListType == COMPLETED_LIST_SIMULATION) {
                    simulationHistoryAdapter.notifyDataSetChanged();

                }
            } else {
                historySimulationStorageList.add(new HistorySimulationStorage(null, 2, true));
                if (currentListType == COMPLETED_LIST_SIMULATION) {
                    simulationHistoryAdapter.addNewitem();
                }
            }
        } else
        {
            historySimulationStorageList.add(new HistorySimulationStorage(null, 2, true));
            if (currentListType == COMPLETED_LIST_SIMULATION) {
                simulationHistoryAdapter.addNewitem();
            }
        }

        // When offline, no request is sent and the else branch turns the footer into its retry
        // form.
        if(Util.isNetworkAvailable(getContext())) {
            tvCompCount.setText(getString(R.string.please_wait_text));
            rvLoading.setVisibility(View.VISIBLE);
            errorDataNotFound.setVisibility(View.GONE);

            // The page number is sent as a string. The returned future is stored so the busy
            // checks and onDestroy can see it.
            simulationHistoryListRequest = ProgressHistoryTransport.get_simulation_history(getContext(), String.valueOf(simulationHistoryPage), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String s, Object result) {
                    try
                    {
                        // Drops the last row, which is the footer added before the request. The
                        // footer's presence keeps the list non-empty here.
                        if(historySimulationStorageList.size() > 0) historySimulationStorageList.remove(historySimulationStorageList.size() - 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Marks the first load as finished whatever the outcome, for use by
                    // setListSelectorTypeUi.
                    isHistorySimulationCompleted = true;
                    rvLoading.setVisibility(View.GONE);
                    // A null s means success, and result holds the reply; its data object carries
                    // HISTORY_LIST and NEXT_PAGE.
                    if (s == null) {
                        JsonObject data = ((JsonObject) result).get("data").getAsJsonObject();

                        JsonArray array = data.get("HISTORY_LIST").getAsJsonArray();
                        // Parsed rows get view type 1 and the localized category label. The
                        // adapter receives the number of rows appended in one call.
                        if (array.size() > 0) {
                            for (JsonElement obj : array) {
                                HistorySimulationStorage storage = new HistorySimulationStorage(getString(R.string.simulation_text), 1, false);
                                storage.simulationProgressMainListParse(obj.getAsJsonObject(), Util.getLanguage(getContext()));
                                historySimulationStorageList.add(storage);
                            }

                            if (currentListType == COMPLETED_LIST_SIMULATION) {
                                simulationHistoryAdapter.addItemInBundle(array.size());
                            }
                        } else {
                            // An empty page ends paging. When this list is shown, it also calls
                            // removeItem with the current size and reveals the empty view, even if
                            // earlier pages had rows.
                            if (currentListType == COMPLETED_LIST_SIMULATION) {
                                simulationHistoryAdapter.removeItem(historySimulationStorageList.size());
                                errorDataNotFound.setVisibility(View.VISIBLE);
                            }
                            simulationHistoryPage = -1;

                        }
                        // NEXT_PAGE sets the page to request next, and this runs after the empty
                        // check, so a numeric value replaces the -1 set for an empty page. For
                        // example, a reply with NEXT_PAGE 3 leaves simulationHistoryPage at 3. A
                        // missing field, or a JSON null (which is not a JsonPrimitive), gives -1.
                        if (data.get("NEXT_PAGE") != null) {
                            if (data.get("NEXT_PAGE") instanceof JsonPrimitive) {
                                simulationHistoryPage = data.get("NEXT_PAGE").getAsInt();
                            } else simulationHistoryPage = -1;
                        } else simulationHistoryPage = -1;

                        // The footer has been removed by now, so size() is the real row count.
                        tvCompCount.setText(getString(R.string.you_have) + " " + historySimulationStorageList.size() + " " + getString(R.string.history_text));
                    }
                    else {
                        // A cancelled request gets no retry footer or toast. Otherwise a retry
                        // footer (last argument false) is appended and the server's message is
                        // shown through the host.
                        if (simulationHistoryListRequest != null && !simulationHistoryListRequest.isCancelled()) {
                            historySimulationStorageList.add(new HistorySimulationStorage(null, 2, false));
                            if (currentListType == COMPLETED_LIST_SIMULATION) {
                                simulationHistoryAdapter.notifyDataSetChanged();
                            }

                            // size() - 1 leaves out the retry footer. For example, 4 rows plus the
                            // footer gives size 5, so the text shows 4; with only the footer, the
                            // count text is cleared.
                            if (historySimulationStorageList.size() - 1 == 0 ) tvCompCount.setText("");
                            else tvCompCount.setText(getString(R.string.you_have) + " " + (historySimulationStorageList.size() - 1) + " " + getString(R.string.history_text));

                            callback.showToast(s);
                        }
                    }
                    // Cleared last, so the busy checks allow the next load or refresh only after
                    // this callback has done its list work.
                    simulationHistoryListRequest = null;
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

        } else
        {
            // Offline: the loading footer just added becomes a retry footer, the spinner stops and
            // a connectivity toast is shown. The count again leaves out the footer.
            swipeRefreshLayout.setRefreshing(false);
            try {
                historySimulationStorageList.set(historySimulationStorageList.size() - 1, new HistorySimulationStorage(null, 2, false));
                if (currentListType == COMPLETED_LIST_SIMULATION) {
                    simulationHistoryAdapter.notifyDataSetChanged();
                }

                if (historySimulationStorageList.size() - 1 == 0 ) tvCompCount.setText("");
                else tvCompCount.setText(getString(R.string.you_have) + " " + (historySimulationStorageList.size() - 1) + " " + getString(R.string.history_text));

                callback.showToast(getString(R.string.check_your_internet_connection));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same paging flow as getHistoryListSimulation, but it reads the PROGRESS_LIST array and uses
     * simulationPage as its cursor. The count still goes to tvCompCount with the history label.
     */
    private void getProgressListSimulation()
    {
        if (rvClaimHistory.getVisibility() == View.GONE) {
            rvClaimHistory.setVisibility(View.VISIBLE);
            tvConnError.setVisibility(View.GONE);
            ibtnRetryConnection.setVisibility(View.GONE);
        }

        if(progressSimulationStorageList.size() > 0)
        {
            // A null data type on the last row marks a footer from an earlier attempt, which is
            // replaced in place so at most one footer ends the list.
            if (progressSimulationStorageList.get(progressSimulationStorageList.size() - 1).getDataType() == null) {
                progressSimulationStorageList.set(progressSimulationStorageList.size() - 1, new ProgressSimulationStorage(null, 2, true));
                if (currentListType == ON_PROGRESS_LIST_SIMULATION) {
                    simulationProgressAdapter.notifyDataSetChanged();

                }
            } else {
                progressSimulationStorageList.add(new ProgressSimulationStorage(null, 2, true));
                if (currentListType == ON_PROGRESS_LIST_SIMULATION) {
                    simulationProgressAdapter.addNewitem();
                }
            }
        } else
        {
            progressSimulationStorageList.add(new ProgressSimulationStorage(null, 2, true));
            if (currentListType == ON_PROGRESS_LIST_SIMULATION) {
                simulationProgressAdapter.addNewitem();
            }
        }

        if(Util.isNetworkAvailable(getContext())) {
            tvCompCount.setText(getString(R.string.please_wait_text));
            rvLoading.setVisibility(View.VISIBLE);
            errorDataNotFound.setVisibility(View.GONE);

          simulationProgressListRequest = ProgressHistoryTransport.get_simulation_progress(getContext(), String.valueOf(simulationPage), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String s, Object result) {
                    try
                    {
                        // Removes the footer before new rows are added, so parsed rows follow the
                        // existing ones directly.
                        if(progressSimulationStorageList.size() > 0) progressSimulationStorageList.remove(progressSimulationStorageList.size() - 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    isProgressSimulationCompleted = true;
                    rvLoading.setVisibility(View.GONE);
                    if (s == null) {
                        JsonObject data = ((JsonObject) result).get("data").getAsJsonObject();

                        JsonArray array = data.get("PROGRESS_LIST").getAsJsonArray();
                        if (array.size() > 0) {
                            for (JsonElement obj : array) {
                                ProgressSimulationStorage storage = new ProgressSimulationStorage(getString(R.string.simulation_text), 1, false);
                                storage.simulationProgressMainListParse(obj.getAsJsonObject(), Util.getLanguage(getContext()));
                                progressSimulationStorageList.add(storage);
                            }
                            // After a follow-up reload (cekLoadng "1"), pbLoading is hidden and
                            // the list is shown once rows arrive. An empty page leaves them as
                            // they are.
                            if (cekLoadng.equals("1")) {
                                pbLoading.setVisibility(View.GONE);
                                rvClaimHistory.setVisibility(View.VISIBLE);
                            }
                            rvLoading.setVisibility(View.GONE);
                            if (currentListType == ON_PROGRESS_LIST_SIMULATION) {
                                simulationProgressAdapter.addItemInBundle(array.size());
                                // Unlike the history variant, a non-empty page also hides the
                                // empty view when this list is on screen.
                                errorDataNotFound.setVisibility(View.GONE);
                            }
                        } else {
                            if (currentListType == ON_PROGRESS_LIST_SIMULATION) {
                                simulationProgressAdapter.removeItem(progressSimulationStorageList.size());
                                errorDataNotFound.setVisibility(View.VISIBLE);
                            }
                            // An empty reply sets simulationPage to -1, but a numeric NEXT_PAGE
                            // just below still replaces it.
                            simulationPage = -1;
                        }
                        if (data.get("NEXT_PAGE") != null) {
                            if (data.get("NEXT_PAGE") instanceof JsonPrimitive) {
                                simulationPage = data.get("NEXT_PAGE").getAsInt();
                            } else simulationPage = -1;
                        } else simulationPage = -1;

                        tvCompCount.setText(getString(R.string.you_have) + " " + progressSimulationStorageList.size() + " " + getString(R.string.history_text));
                    }
                    else {
                        // The isCancelled check keeps a request cancelled by
                        // resetProgressListSimulation from appending a retry footer to the freshly
                        // cleared list.
                        if (simulationProgressListRequest != null && !simulationProgressListRequest.isCancelled()) {
                            progressSimulationStorageList.add(new ProgressSimulationStorage(null, 2, false));
                            if (currentListType == ON_PROGRESS_LIST_SIMULATION) {
                                simulationProgressAdapter.notifyDataSetChanged();
                            }

                            if (progressSimulationStorageList.size() - 1 == 0 ) tvCompCount.setText("");
                            else tvCompCount.setText(getString(R.string.you_have) + " " + (progressSimulationStorageList.size() - 1) + " " + getString(R.string.history_text));

                            callback.showToast(s);
                        }
                    }
                    simulationProgressListRequest = null;
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else
        {
            swipeRefreshLayout.setRefreshing(false);
            try {
                // Rewrites the footer added above into its retry form. The try block catches any
                // failure of this rewrite and prints it.
                progressSimulationStorageList.set(progressSimulationStorageList.size() - 1, new ProgressSimulationStorage(null, 2, false));
                if (currentListType == ON_PROGRESS_LIST_SIMULATION) {
                    simulationProgressAdapter.notifyDataSetChanged();
                }

                if (progressSimulationStorageList.size() - 1 == 0 ) tvCompCount.setText("");
                else tvCompCount.setText(getString(R.string.you_have) + " " + (progressSimulationStorageList.size() - 1) + " " + getString(R.string.history_text));

                callback.showToast(getString(R.string.check_your_internet_connection));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same flow for upgrade history. It reads the UnR_DATA array and NEXT_PAGE field, pages with
     * upgradePage, and notifies upgradeHistoryAdapter only while COMPLETED_LIST_UPGRADE is bound.
     */
    private void getHistoryUpgradeRenewal()
    {
        if (rvClaimHistory.getVisibility() == View.GONE) {
            rvClaimHistory.setVisibility(View.VISIBLE);
            tvConnError.setVisibility(View.GONE);
            ibtnRetryConnection.setVisibility(View.GONE);
        }

        if(historyUpgradeRenewalList.size() > 0)
        {
            // A reused footer keeps repeated load attempts from leaving several footers at the end
            // of the list.
            if (historyUpgradeRenewalList.get(historyUpgradeRenewalList.size() - 1).getDataType() == null) {
                historyUpgradeRenewalList.set(historyUpgradeRenewalList.size() - 1, new UpgradeRenewalStorage(null, 2, true));
                if (currentListType == COMPLETED_LIST_UPGRADE) {
                    upgradeHistoryAdapter.notifyDataSetChanged();
                }
            } else {
                historyUpgradeRenewalList.add(new UpgradeRenewalStorage(null, 2, true));
                if (currentListType == COMPLETED_LIST_UPGRADE) {
                    upgradeHistoryAdapter.addNewitem();
                }
            }
        } else
        {
            historyUpgradeRenewalList.add(new UpgradeRenewalStorage(null, 2, true));
            if (currentListType == COMPLETED_LIST_UPGRADE) {
                upgradeHistoryAdapter.addNewitem();
            }
        }

        if(Util.isNetworkAvailable(getContext())) {
            tvCompCount.setText(getString(R.string.please_wait_text));
            rvLoading.setVisibility(View.VISIBLE);
            errorDataNotFound.setVisibility(View.GONE);

            upgradeListRequest = ProgressHistoryTransport.get_4upgrade_and_renewal_history(getContext(), String.valueOf(upgradePage), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String s, Object result) {
                    try
                    {
                        if(historyUpgradeRenewalList.size() > 0) historyUpgradeRenewalList.remove(historyUpgradeRenewalList.size() - 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    isHistoryUpgradeCompleted = true;
                    rvLoading.setVisibility(View.GONE);
                    if (s == null) {
                        JsonObject data = ((JsonObject) result).get("data").getAsJsonObject();

                        JsonArray array = data.get("UnR_DATA").getAsJsonArray();
                        if (array.size() > 0) {
                            for (JsonElement obj : array) {

                                // Each row is labelled with the localized upgrade text and parsed
                                // with the current language.
                                UpgradeRenewalStorage storage = new UpgradeRenewalStorage(getString(R.string.upgrade_text), 1, false);
                                storage.upgradeMainListParse(obj.getAsJsonObject(), Util.getLanguage(getContext()));
                                historyUpgradeRenewalList.add(storage);
                            }
                            if (currentListType == COMPLETED_LIST_UPGRADE) {
                                upgradeHistoryAdapter.addItemInBundle(array.size());

                            }
                        } else {
                            if (currentListType == COMPLETED_LIST_UPGRADE) {
                                upgradeHistoryAdapter.removeItem(historyUpgradeRenewalList.size());
                                errorDataNotFound.setVisibility(View.VISIBLE);
                            }
                            upgradePage = -1;

                        }
                        // Numeric NEXT_PAGE continues paging from that page; anything else stops
                        // it with -1.
                        if (data.get("NEXT_PAGE") != null) {
                            if (data.get("NEXT_PAGE") instanceof JsonPrimitive) {
                                upgradePage = data.get("NEXT_PAGE").getAsInt();
                            } else upgradePage = -1;
                        } else upgradePage = -1;

                        tvCompCount.setText(getString(R.string.you_have) + " " + historyUpgradeRenewalList.size() + " " + getString(R.string.history_text));
                    }
                    else {
                        // Failure path: retry footer, count without the footer, then the server
                        // message.
                        if (upgradeListRequest != null && !upgradeListRequest.isCancelled()) {
                            historyUpgradeRenewalList.add(new UpgradeRenewalStorage(null, 2, false));
                            if (currentListType == COMPLETED_LIST_UPGRADE) {
                                upgradeHistoryAdapter.notifyDataSetChanged();
                            }

                            if (historyUpgradeRenewalList.size() - 1 == 0 ) tvCompCount.setText("");
                            else tvCompCount.setText(getString(R.string.you_have) + " " + (historyUpgradeRenewalList.size() - 1) + " " + getString(R.string.history_text));

                            callback.showToast(s);
                        }
                    }
                    upgradeListRequest = null;
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

        } else
        {
            swipeRefreshLayout.setRefreshing(false);
            try {
                historyUpgradeRenewalList.set(historyUpgradeRenewalList.size() - 1, new UpgradeRenewalStorage(null, 2, false));
                if (currentListType == COMPLETED_LIST_UPGRADE) {
                    upgradeHistoryAdapter.notifyDataSetChanged();
                }

                if (historyUpgradeRenewalList.size() - 1 == 0 ) tvCompCount.setText("");
                else tvCompCount.setText(getString(R.string.you_have) + " " + (historyUpgradeRenewalList.size() - 1) + " " + getString(R.string.history_text));

                callback.showToast(getString(R.string.check_your_internet_connection));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Active towing list. Rows come from the towing array and the cursor from the next field.
     * Counts go to tvProgCount with the progress label, and the shared adapter is notified only
     * while ON_PROGRESS_LIST_TOWING is bound.
     */
    private void getProgressListTowing()
    {
        if (rvClaimHistory.getVisibility() == View.GONE) {
            rvClaimHistory.setVisibility(View.VISIBLE);
            tvConnError.setVisibility(View.GONE);
            ibtnRetryConnection.setVisibility(View.GONE);
        }

        if(progressStorageListTowing.size() > 0)
        {
            // Reuses a trailing footer rather than adding another, so a retry after a failed page
            // leaves exactly one footer.
            if (progressStorageListTowing.get(progressStorageListTowing.size() - 1).getDataType() == null) {
                progressStorageListTowing.set(progressStorageListTowing.size() - 1, new ProgressHistoryStorage(null, 2, true));
                if (currentListType == ON_PROGRESS_LIST_TOWING) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                progressStorageListTowing.add(new ProgressHistoryStorage(null, 2, true));
                if (currentListType == ON_PROGRESS_LIST_TOWING) {
                    adapter.addNewitem();
                }
            }
        } else
        {
            progressStorageListTowing.add(new ProgressHistoryStorage(null, 2, true));
            if (currentListType == ON_PROGRESS_LIST_TOWING) {
                adapter.addNewitem();
            }
        }

        if(Util.isNetworkAvailable(getContext())) {
            tvProgCount.setText(getString(R.string.please_wait_text));
            rvLoading.setVisibility(View.VISIBLE);
            errorDataNotFound.setVisibility(View.GONE);

            progressListRequestTowing = ProgressHistoryTransport.getTowingProgress(getContext(), String.valueOf(progressPageTowing), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String s, Object result) {
                    try
                    {
                        // Removes the footer before the rows of this page are appended.
                        if(progressStorageListTowing.size() > 0) progressStorageListTowing.remove(progressStorageListTowing.size() - 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    isProgressTowingCompleted = true;
                    rvLoading.setVisibility(View.GONE);
                    if (s == null) {
                        JsonObject data = ((JsonObject) result).get("data").getAsJsonObject();

                        JsonArray array = data.get("towing").getAsJsonArray();
                        if (array.size() > 0) {
                            for (JsonElement obj : array) {
                                // Rows are built with the localized towing label and parsed by the
                                // same method the claim lists use.
                                ProgressHistoryStorage storage = new ProgressHistoryStorage(getString(R.string.towing_text), 1, false);
                                storage.claimAndMainListParse(obj.getAsJsonObject(), Util.getLanguage(getContext()));
                                progressStorageListTowing.add(storage);
                            }
                            if (currentListType == ON_PROGRESS_LIST_TOWING) {
                                adapter.addItemInBundle(array.size());
                            }
                        } else {
                            if (currentListType == ON_PROGRESS_LIST_TOWING) {
                                // On an empty page this calls removeItem with the list size, shows
                                // the empty view if this list is bound, and ends paging unless
                                // next says otherwise.
                                adapter.removeItem(progressStorageListTowing.size());
                                errorDataNotFound.setVisibility(View.VISIBLE);
                            }
                            progressPageTowing = -1;

                        }
                        if (data.get("next") != null) {
                            if (data.get("next") instanceof JsonPrimitive) {
                                progressPageTowing = data.get("next").getAsInt();
                            } else progressPageTowing = -1;
                        } else progressPageTowing = -1;

                        // Count after the footer is removed, so it equals the number of towing
                        // rows loaded so far.
                        tvProgCount.setText(getString(R.string.you_have) + " " + progressStorageListTowing.size() + " " + getString(R.string.progress_text));
                    }
                    else {
                        // Cancelled requests are skipped here, so a reset's cancel does not add a
                        // retry footer.
                        if (progressListRequestTowing != null && !progressListRequestTowing.isCancelled()) {
                            progressStorageListTowing.add(new ProgressHistoryStorage(null, 2, false));
                            if (currentListType == ON_PROGRESS_LIST_TOWING) {
                                adapter.notifyDataSetChanged();
                            }

                            if (progressStorageListTowing.size() - 1 == 0 ) tvProgCount.setText("");
                            else tvProgCount.setText(getString(R.string.you_have) + " " + (progressStorageListTowing.size() - 1) + " " + getString(R.string.progress_text));

                            callback.showToast(s);
                        }
                    }
                    progressListRequestTowing = null;
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else
        {
            swipeRefreshLayout.setRefreshing(false);
            try {
                // Offline: turns the new loading footer into a retry footer and reports the
                // missing connection.
                progressStorageListTowing.set(progressStorageListTowing.size() - 1, new ProgressHistoryStorage(null, 2, false));
                if (currentListType == ON_PROGRESS_LIST_TOWING) {
                    adapter.notifyDataSetChanged();
                }

                if (progressStorageListTowing.size() - 1 == 0 ) tvProgCount.setText("");
                else tvProgCount.setText(getString(R.string.you_have) + " " + (progressStorageListTowing.size() - 1) + " " + getString(R.string.progress_text));

                callback.showToast(getString(R.string.check_your_internet_connection));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Completed towing list. It follows the same steps as the active one but pages with
     * historyPageTowing and reports its count on tvCompCount with the history label.
     */
    private void getHistoryListTowing()
    {
        if (rvClaimHistory.getVisibility() == View.GONE) {
            rvClaimHistory.setVisibility(View.VISIBLE);
            tvConnError.setVisibility(View.GONE);
            ibtnRetryConnection.setVisibility(View.GONE);
        }

        if(historyStorageListTowing.size() > 0)
        {
            // A trailing row with a null data type is overwritten by the new loading footer
            // instead of a second footer being added.
            if (historyStorageListTowing.get(historyStorageListTowing.size() - 1).getDataType() == null) {
                historyStorageListTowing.set(historyStorageListTowing.size() - 1, new ProgressHistoryStorage(null, 2, true));
                if (currentListType == COMPLETED_LIST_TOWING) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                historyStorageListTowing.add(new ProgressHistoryStorage(null, 2, true));
                if (currentListType == COMPLETED_LIST_TOWING) {
                    adapter.addNewitem();
                }
            }
        } else
        {
            historyStorageListTowing.add(new ProgressHistoryStorage(null, 2, true));
            if (currentListType == COMPLETED_LIST_TOWING) {
                adapter.addNewitem();
            }
        }

        if(Util.isNetworkAvailable(getContext())) {
            tvCompCount.setText(getString(R.string.please_wait_text));
            rvLoading.setVisibility(View.VISIBLE);
            errorDataNotFound.setVisibility(View.GONE);

            historyListRequestTowing = ProgressHistoryTransport.getHistoryTowing(getContext(), String.valueOf(historyPageTowing), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String s, Object result) {
                    try
                    {
                        // The footer is removed first so the appended rows follow directly after
                        // the earlier pages.
                        if(historyStorageListTowing.size() > 0) historyStorageListTowing.remove(historyStorageListTowing.size() - 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    isHistoryTowingCompleted = true;
                    rvLoading.setVisibility(View.GONE);
                    if (s == null) {
                        JsonObject data = ((JsonObject) result).get("data").getAsJsonObject();

                        JsonArray array = data.get("towing").getAsJsonArray();
                        if (array.size() > 0) {
                            for (JsonElement obj : array) {
                                ProgressHistoryStorage storage = new ProgressHistoryStorage(getString(R.string.towing_text), 1, false);
                                storage.claimAndMainListParse(obj.getAsJsonObject(), Util.getLanguage(getContext()));
                                historyStorageListTowing.add(storage);
                            }
                            if (currentListType == COMPLETED_LIST_TOWING) {
                                // The adapter is passed the number of new rows when this list is
                                // bound; otherwise rows wait in the list until it is bound.
                                adapter.addItemInBundle(array.size());
                            }
                        } else {
                            if (currentListType == COMPLETED_LIST_TOWING) {
                                adapter.removeItem(historyStorageListTowing.size());
                                errorDataNotFound.setVisibility(View.VISIBLE);
                            }
                            historyPageTowing = -1;

                        }
                        // A numeric "next" continues paging; otherwise historyPageTowing becomes
                        // -1.
                        if (data.get("next") != null) {
                            if (data.get("next") instanceof JsonPrimitive) {
                                historyPageTowing = data.get("next").getAsInt();
                            } else historyPageTowing = -1;
                        } else historyPageTowing = -1;

                        tvCompCount.setText(getString(R.string.you_have) + " " + historyStorageListTowing.size() + " " + getString(R.string.history_text));
                    }
                    else {
                        // Retry footer and toast only for requests that were not cancelled.
                        if (historyListRequestTowing != null && !historyListRequestTowing.isCancelled()) {
                            historyStorageListTowing.add(new ProgressHistoryStorage(null, 2, false));
                            if (currentListType == COMPLETED_LIST_TOWING) {
                                adapter.notifyDataSetChanged();
                            }

                            if (historyStorageListTowing.size() - 1 == 0 ) tvCompCount.setText("");
                            else tvCompCount.setText(getString(R.string.you_have) + " " + (historyStorageListTowing.size() - 1) + " " + getString(R.string.history_text));

                            callback.showToast(s);
                        }
                    }
                    historyListRequestTowing = null;
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else
        {
            swipeRefreshLayout.setRefreshing(false);
            try {
                // Offline: the footer becomes its retry form and the count leaves it out.
                historyStorageListTowing.set(historyStorageListTowing.size() - 1, new ProgressHistoryStorage(null, 2, false));
                if (currentListType == COMPLETED_LIST_TOWING) {
                    adapter.notifyDataSetChanged();
                }

                if (historyStorageListTowing.size() - 1 == 0 ) tvCompCount.setText("");
                else tvCompCount.setText(getString(R.string.you_have) + " " + (historyStorageListTowing.size() - 1) + " " + getString(R.string.history_text));
                callback.showToast(getString(R.string.check_your_internet_connection));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Active claim list. onCreateView fetches it right after initUi has bound its adapter, so the
     * first notifications already reach a live adapter. It uses the claim array, the next field
     * and tvProgCount.
     */
    private void getProgressList()
    {
        if (rvClaimHistory.getVisibility() == View.GONE) {
            rvClaimHistory.setVisibility(View.VISIBLE);
            tvConnError.setVisibility(View.GONE);
            ibtnRetryConnection.setVisibility(View.GONE);
        }

        if(progressStorageList.size() > 0)
        {
            // Reuses a trailing footer so at most one footer ends the list.
            if (progressStorageList.get(progressStorageList.size() - 1).getDataType() == null) {
                progressStorageList.set(progressStorageList.size() - 1, new ProgressHistoryStorage(null, 2, true));
                if (currentListType == ON_PROGRESS_LIST) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                progressStorageList.add(new ProgressHistoryStorage(null, 2, true));
                if (currentListType == ON_PROGRESS_LIST) {
                    adapter.addNewitem();
                }
            }
        } else
        {
            progressStorageList.add(new ProgressHistoryStorage(null, 2, true));
            if (currentListType == ON_PROGRESS_LIST) {
                adapter.addNewitem();
            }
        }

        if(Util.isNetworkAvailable(getContext())) {
            tvProgCount.setText(getString(R.string.please_wait_text));
            rvLoading.setVisibility(View.VISIBLE);
            errorDataNotFound.setVisibility(View.GONE);

            progressListRequest = ProgressHistoryTransport.getProgressClaim(getContext(), String.valueOf(progressPage), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String s, Object result) {
                    try
                    {
                        // Removes the footer added before the request.
                        if(progressStorageList.size() > 0) progressStorageList.remove(progressStorageList.size() - 1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    isProgressListCompleted = true;
                    rvLoading.setVisibility(View.GONE);
                    if (s == null) {
                        JsonObject data = ((JsonObject) result).get("data").getAsJsonObject();

                        JsonArray array = data.get("claim").getAsJsonArray();
                        if (array.size() > 0) {
                            for (JsonElement obj : array) {
                                ProgressHistoryStorage storage = new ProgressHistoryStorage(getString(R.string.claim_text), 1, false);
                                storage.claimAndMainListParse(obj.getAsJsonObject(), Util.getLanguage(getContext()));
                                progressStorageList.add(storage);
                            }
                            if (currentListType == ON_PROGRESS_LIST) {
                                adapter.addItemInBundle(array.size());
                            }
                            // This hides the empty view after any non-empty page, whichever list
                            // is shown; the view is shared by all lists.
                            errorDataNotFound.setVisibility(View.GONE);
                        } else {
                            if (currentListType == ON_PROGRESS_LIST) {
                                adapter.removeItem(progressStorageList.size());
                                errorDataNotFound.setVisibility(View.VISIBLE);
                            }
                            progressPage = -1;

                        }
                        if (data.get("next") != null) {
                            if (data.get("next") instanceof JsonPrimitive) {
                                // A numeric next sets the following page; anything else ends
                                // paging with -1.
                                progressPage = data.get("next").getAsInt();
                            } else progressPage = -1;
                        } else progressPage = -1;

                        tvProgCount.setText(getString(R.string.you_have) + " " + progressStorageList.size() + " " + getString(R.string.progress_text));
                    }
                    else {
                        // A cancelled request gets no retry footer or toast.
                        if (progressListRequest != null && !progressListRequest.isCancelled()) {
                            progressStorageList.add(new ProgressHistoryStorage(null, 2, false));
                            if (currentListType == ON_PROGRESS_LIST) {
                                adapter.notifyDataSetChanged();
                            }

                            if (progressStorageList.size() - 1 == 0 ) tvProgCount.setText("");
                            else tvProgCount.setText(getString(R.string.you_have) + " " + (progressStorageList.size() - 1) + " " + getString(R.string.progress_text));

                            callback.showToast(s);
                        }
                    }
                    progressListRequest = null;
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else
        {
            swipeRefreshLayout.setRefreshing(false);
            try {
                // Offline: the footer becomes a retry footer and the spinner stops.
                progressStorageList.set(progressStorageList.size() - 1, new ProgressHistoryStorage(null, 2, false));
                if (currentListType == ON_PROGRESS_LIST) {
                    adapter.notifyDataSetChanged();
                }

                if (progressStorageList.size() - 1 == 0 ) tvProgCount.setText("");
                else tvProgCount.setText(getString(R.string.you_have) + " " + (progressStorageList.size() - 1) + " " + getString(R.string.progress_text));

                callback.showToast(getString(R.string.check_your_internet_connection));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Completed claim list. Unlike the other fetchers, its whole body, including the offline
     * branch, sits in one try block whose exceptions are printed.
     */
    private void getHistoryList()
    {
        try {
            if (rvClaimHistory.getVisibility() == View.GONE) {
                rvClaimHistory.setVisibility(View.VISIBLE);
                tvConnError.setVisibility(View.GONE);
                ibtnRetryConnection.setVisibility(View.GONE);
            }

            if (historyStorageList.size() > 0) {
                // Replaces a trailing footer rather than stacking another below it.
                if (historyStorageList.get(historyStorageList.size() - 1).getDataType() == null) {
                    historyStorageList.set(historyStorageList.size() - 1, new ProgressHistoryStorage(null, 2, true));
                    if (currentListType == COMPLETED_LIST) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    historyStorageList.add(new ProgressHistoryStorage(null, 2, true));
                    if (currentListType == COMPLETED_LIST) {
                        adapter.addNewitem();
                    }
                }
            } else {
                historyStorageList.add(new ProgressHistoryStorage(null, 2, true));
                if (currentListType == COMPLETED_LIST) {
                    adapter.addNewitem();
                }
            }

            if (Util.isNetworkAvailable(getContext())) {
                tvCompCount.setText(getString(R.string.please_wait_text));
                rvLoading.setVisibility(View.VISIBLE);
                errorDataNotFound.setVisibility(View.GONE);

                historyListRequest = ProgressHistoryTransport.getClaimHistory(getContext(), String.valueOf(historyPage), new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String s, Object result) {
                        try {
                            // Drops the footer before appending this page's rows.
                            if (historyStorageList.size() > 0)
                                historyStorageList.remove(historyStorageList.size() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isHistoryListCompleted = true;
                        rvLoading.setVisibility(View.GONE);
                        if (s == null) {
                            JsonObject data = ((JsonObject) result).get("data").getAsJsonObject();

                            JsonArray array = data.get("claim").getAsJsonArray();
                            if (array.size() > 0) {
                                for (JsonElement obj : array) {
                                    ProgressHistoryStorage storage = new ProgressHistoryStorage(getString(R.string.claim_text), 1, false);
                                    storage.claimAndMainListParse(obj.getAsJsonObject(), Util.getLanguage(getContext()));
                                    historyStorageList.add(storage);
                                }
                                if (currentListType == COMPLETED_LIST) {
                                    adapter.addItemInBundle(array.size());
                                }
                            } else {
                                if (currentListType == COMPLETED_LIST) {
                                    adapter.removeItem(historyStorageList.size());
                                    errorDataNotFound.setVisibility(View.VISIBLE);
                                }
                                historyPage = -1;

                            }
                            // A numeric next continues paging; a missing or non-primitive value
                            // ends it.
                            if (data.get("next") != null) {
                                if (data.get("next") instanceof JsonPrimitive) {
                                    historyPage = data.get("next").getAsInt();
                                } else historyPage = -1;
                            } else historyPage = -1;

                            tvCompCount.setText(getString(R.string.you_have) + " " + historyStorageList.size() + " " + getString(R.string.history_text));
                        } else {
                            if (historyListRequest != null && !historyListRequest.isCancelled()) {
                                historyStorageList.add(new ProgressHistoryStorage(null, 2, false));
                                if (currentListType == COMPLETED_LIST) {
                                    adapter.notifyDataSetChanged();
                                }

                                if (historyStorageList.size() - 1 == 0)
                                    tvCompCount.setText("");
                                else
                                    tvCompCount.setText(getString(R.string.you_have) + " " + (historyStorageList.size() - 1) + " " + getString(R.string.history_text));

                                callback.showToast(s);
                            }
                        }
                        historyListRequest = null;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            } else {
                swipeRefreshLayout.setRefreshing(false);
                // Offline: rewrites the loading footer as a retry footer and shows the
                // connectivity toast.
                historyStorageList.set(historyStorageList.size() - 1, new ProgressHistoryStorage(null, 2, false));
                if (currentListType == COMPLETED_LIST) {
                    adapter.notifyDataSetChanged();
                }

                if (historyStorageList.size() - 1 == 0)
                    tvCompCount.setText("");
                else
                    tvCompCount.setText(getString(R.string.you_have) + " " + (historyStorageList.size() - 1) + " " + getString(R.string.history_text));

                callback.showToast(getString(R.string.check_your_internet_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isCompleted picks the group. Within it, the first true flag picks the list: claim, towing,
     * upgrade, simulation for completed, and claim, towing, simulation for active. Claim and
     * towing are rebound only when not already shown, while upgrade and simulation always get a
     * new adapter. Each branch wraps the list object itself, so later fetches update it in place.
     */
    private void setListSelectorTypeUi(boolean isCompleted, boolean isClaim, boolean isTowing,boolean isUpgrade,boolean isSimulation)
    {
        if(isCompleted)
        {
            if(isClaim)
            {
                if(currentListType != COMPLETED_LIST)
                {
                    // The loading bar shows until the list's first reply; the empty view shows
                    // only when the list is empty after that reply.
                    if(isHistoryListCompleted) rvLoading.setVisibility(View.GONE);
                    else rvLoading.setVisibility(View.VISIBLE);
                    // The upgrade button is visible only in the completed group; the active claim
                    // and towing branches hide it.
                    btnUpgrade.setVisibility(View.VISIBLE);

                    if(historyStorageList.size() == 0 && isHistoryListCompleted) errorDataNotFound.setVisibility(View.VISIBLE);
                    else errorDataNotFound.setVisibility(View.GONE);

                    // The shared adapter is rebuilt around the completed claim list, and
                    // currentListType is updated last so later fetch callbacks notify this
                    // adapter.
                    adapter = new ProgressHistoryAdapter(historyStorageList, this);
                    rvClaimHistory.setAdapter(adapter);
                    currentListType = COMPLETED_LIST;
                }
            }
            else if (isTowing) {
                if (currentListType != COMPLETED_LIST_TOWING) {
                    if (isHistoryTowingCompleted) rvLoading.setVisibility(View.GONE);
                    else rvLoading.setVisibility(View.VISIBLE);
                    btnUpgrade.setVisibility(View.VISIBLE);

                    if (historyStorageListTowing.size() == 0 && isHistoryTowingCompleted)
                        errorDataNotFound.setVisibility(View.VISIBLE);
                    else errorDataNotFound.setVisibility(View.GONE);

                    adapter = new ProgressHistoryAdapter(historyStorageListTowing, this);
                    rvClaimHistory.setAdapter(adapter);
                    currentListType = COMPLETED_LIST_TOWING;
                }
            }else if (isUpgrade) {
                // Has no already-bound guard, so reopening upgrade always builds a new adapter
                // over the same list.
                if (isHistoryUpgradeCompleted) rvLoading.setVisibility(View.GONE);
                else rvLoading.setVisibility(View.VISIBLE);

                if (historyUpgradeRenewalList.size() == 0 && isHistoryUpgradeCompleted)
                    errorDataNotFound.setVisibility(View.VISIBLE);
                else errorDataNotFound.setVisibility(View.GONE);

                upgradeHistoryAdapter = new UpgradeHistoryAdapter2 (getContext(),historyUpgradeRenewalList, this);
                rvClaimHistory.setAdapter(upgradeHistoryAdapter);
                rvClaimHistory.setVisibility(View.VISIBLE);

                currentListType = COMPLETED_LIST_UPGRADE;
            }
            else if (isSimulation) {
                if (isHistorySimulationCompleted) rvLoading.setVisibility(View.GONE);
                else rvLoading.setVisibility(View.VISIBLE);

                if (historySimulationStorageList.size() == 0 && isHistorySimulationCompleted)
                    errorDataNotFound.setVisibility(View.VISIBLE);
                else errorDataNotFound.setVisibility(View.GONE);

                simulationHistoryAdapter = new SimulationHistoryAdapter2(getContext(), historySimulationStorageList, this);
                rvClaimHistory.setAdapter(simulationHistoryAdapter);
                rvClaimHistory.setVisibility(View.VISIBLE);

                currentListType = COMPLETED_LIST_SIMULATION;
            }
            else
            {
                // No category flag set: only a toast is shown, and the current binding is left as
                // it was.
                Toast.makeText(getContext(), "Error Complete", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            if (isClaim) {
                if (currentListType != ON_PROGRESS_LIST) {
                    if (isProgressListCompleted) rvLoading.setVisibility(View.GONE);
                    else rvLoading.setVisibility(View.VISIBLE);
                    // Hides the upgrade button for the active claim list.
                    btnUpgrade.setVisibility(View.GONE);

                    if (progressStorageList.size() == 0 && isProgressListCompleted)
                        errorDataNotFound.setVisibility(View.VISIBLE);
                    else errorDataNotFound.setVisibility(View.GONE);

                    adapter = new ProgressHistoryAdapter(progressStorageList, this);
                    rvClaimHistory.setAdapter(adapter);
                    currentListType = ON_PROGRESS_LIST;
                }
            }else if (isTowing) {
                if (currentListType != ON_PROGRESS_LIST_TOWING) {
                    if (isProgressTowingCompleted) rvLoading.setVisibility(View.GONE);
                    else rvLoading.setVisibility(View.VISIBLE);
                    btnUpgrade.setVisibility(View.GONE);

                    if (progressStorageListTowing.size() == 0 && isProgressTowingCompleted)
                        errorDataNotFound.setVisibility(View.VISIBLE);
                    else errorDataNotFound.setVisibility(View.GONE);

                    adapter = new ProgressHistoryAdapter(progressStorageListTowing, this);
                    rvClaimHistory.setAdapter(adapter);
                    currentListType = ON_PROGRESS_LIST_TOWING;
                }
            }
            else if (isSimulation) {
                // Active simulation is rebuilt on every call, like the upgrade and completed
                // simulation branches.
                if (isProgressSimulationCompleted) rvLoading.setVisibility(View.GONE);
                else rvLoading.setVisibility(View.VISIBLE);

                if (progressSimulationStorageList.size() == 0 && isProgressSimulationCompleted)
                    errorDataNotFound.setVisibility(View.VISIBLE);
                else errorDataNotFound.setVisibility(View.GONE);

                simulationProgressAdapter = new SimulationProgressAdapter2(getContext(), progressSimulationStorageList, this);
                rvClaimHistory.setAdapter(simulationProgressAdapter);
                currentListType = ON_PROGRESS_LIST_SIMULATION;
            }
            else
            {
                // No category flag set in the active group: only a toast is shown.
                Toast.makeText(getContext(), "Error Active", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes the row saved by deleteItem from the bound list. If 5 or fewer rows remain and more
     * pages exist, the list is reloaded from page 1 instead of removing the row from the adapter.
     * For example, with 6 rows and historyPage 2, deleting one leaves 5, so resetHistoryList runs.
     * With historyPage -1, the row is removed from the adapter and the count updated.
     */
    public void deleteItemFromList()
    {
        if (currentListType==COMPLETED_LIST) {
            historyStorageList.remove(deletedItemPosition);

            if (historyStorageList.size() <= 5) {
                if (historyPage != -1) {
                    resetHistoryList();
                    return;
                }
            }
            adapter.removeItem(deletedItemPosition);
            tvCompCount.setText(getString(R.string.you_have) + " " + historyStorageList.size() + " " + getString(R.string.history_text));
        }  else if (currentListType == ON_PROGRESS_LIST) {
            // Same rule for the active claim list, whose count goes to tvProgCount.
            progressStorageList.remove(deletedItemPosition);

            if (progressStorageList.size() <= 5)
            {
                if(progressPage != -1)
                {
                    resetProgressList();
                    return;
                }
            }
            adapter.removeItem(deletedItemPosition);
            tvProgCount.setText(getString(R.string.you_have) + " " + progressStorageList.size() + " " + getString(R.string.progress_text));
        }  else if (currentListType==COMPLETED_LIST_TOWING) {
            // Completed towing uses the same five-row rule with historyPageTowing.
            historyStorageListTowing.remove(deletedItemPosition);

            if (historyStorageListTowing.size() <= 5) {
                if (historyPageTowing != -1) {
                    resetHistoryListTowing();
                    return;
                }
            }
            adapter.removeItem(deletedItemPosition);
            tvCompCount.setText(getString(R.string.you_have) + " " + historyStorageListTowing.size() + " " + getString(R.string.history_text));
        }  else if (currentListType == ON_PROGRESS_LIST_TOWING) {
            // Active towing uses the same five-row rule with progressPageTowing.
            progressStorageListTowing.remove(deletedItemPosition);

            if (progressStorageListTowing.size() <= 5)
            {
                if(progressPageTowing != -1)
                {
                    resetProgressListTowing();
                    return;
                }
            }
            adapter.removeItem(deletedItemPosition);
            tvProgCount.setText(getString(R.string.you_have) + " " + progressStorageListTowing.size() + " " + getString(R.string.progress_text));
        } else if( currentListType == COMPLETED_LIST_UPGRADE) {
            historyUpgradeRenewalList.remove(deletedItemPosition);
        }
    }

    /**
     * Both branches cancel any pending request, set the page to 1 and fetch again. A non-empty
     * list is first cleared and, if shown, its adapter notified. The fetch then adds a fresh
     * loading footer to the empty list.
     */
    public void resetProgressListTowing()
    {
        if (progressStorageListTowing.size() > 0)
        {
            if(progressListRequestTowing != null) progressListRequestTowing.cancel(true);
            progressStorageListTowing.clear();
            if (currentListType == ON_PROGRESS_LIST_TOWING) {
                adapter.notifyDataSetChanged();
            }
            progressPageTowing = 1;
            getProgressListTowing();
            return;
        }
        progressPageTowing = 1;
        if(progressListRequestTowing != null) progressListRequestTowing.cancel(true);
        getProgressListTowing();
    }

    /**
     * Restarts the active claim list from page 1; used by the claim button, onResume, onRefresh,
     * deleteItemFromList and changeBtnLanguage.
     */
    public void resetProgressList()
    {
        if (progressStorageList.size() > 0)
        {
            if(progressListRequest != null) progressListRequest.cancel(true);
            progressStorageList.clear();
            if (currentListType == ON_PROGRESS_LIST) {
                adapter.notifyDataSetChanged();
            }
            progressPage = 1;
            getProgressList();
            return;
        }
        progressPage = 1;
        if(progressListRequest != null) progressListRequest.cancel(true);
        getProgressList();
    }

    /**
     * Restarts completed towing from page 1, cancelling any page still in flight so its callback
     * will not append a retry footer.
     */
    public void resetHistoryListTowing()
    {
        if(historyStorageListTowing.size() > 0)
        {
            if(historyListRequestTowing != null) historyListRequestTowing.cancel(true);
            historyStorageListTowing.clear();
            if (currentListType == COMPLETED_LIST_TOWING) {
                adapter.notifyDataSetChanged();
            }
            historyPageTowing = 1;
            getHistoryListTowing();
            return;
        }
        historyPageTowing = 1;
        if(historyListRequestTowing != null) historyListRequestTowing.cancel(true);
        getHistoryListTowing();
    }

    /**
     * Restarts completed claims from page 1 after clearing the rows and notifying the adapter if
     * shown.
     */
    public void resetHistoryList()
    {
        if(historyStorageList.size() > 0)
        {
            if(historyListRequest != null) historyListRequest.cancel(true);
            historyStorageList.clear();
            if (currentListType == COMPLETED_LIST) {
                adapter.notifyDataSetChanged();
            }
            historyPage = 1;
            getHistoryList();
            return;
        }
        historyPage = 1;
        if(historyListRequest != null) historyListRequest.cancel(true);
        getHistoryList();
    }

    /**
     * Restarts the upgrade history from page 1 with the same cancel, clear and refetch steps.
     */
    public void resetHistoryListUpgrade()
    {
        if(historyUpgradeRenewalList.size() > 0)
        {
            if(upgradeListRequest != null) upgradeListRequest.cancel(true);
            historyUpgradeRenewalList.clear();
            if (currentListType == COMPLETED_LIST_UPGRADE) {
                upgradeHistoryAdapter.notifyDataSetChanged();
            }
            upgradePage = 1;
            getHistoryUpgradeRenewal();
            return;
        }
        upgradePage = 1;
        if(upgradeListRequest != null) upgradeListRequest.cancel(true);
        getHistoryUpgradeRenewal();
    }
    /**
     * Restarts completed simulations from page 1 with the same cancel, clear and refetch steps.
     */
    public void resetHistoryListSimulation()
    {
        if(historySimulationStorageList.size() > 0)
        {
            if(simulationHistoryListRequest != null) simulationHistoryListRequest.cancel(true);
            historySimulationStorageList.clear();
            if (currentListType == COMPLETED_LIST_SIMULATION) {
                simulationHistoryAdapter.notifyDataSetChanged();
            }
            simulationHistoryPage = 1;
            getHistoryListSimulation();
            return;
        }
        simulationHistoryPage = 1;
        if(simulationHistoryListRequest != null) simulationHistoryListRequest.cancel(true);
        getHistoryListSimulation();
    }

    /**
     * Before the usual cancel, clear and refetch, the loader state depends on cekLoadng. Once a
     * follow-up request has succeeded, the loading bar and list are hidden; otherwise the loading
     * bar is shown. getProgressListSimulation then makes the list visible again if it was hidden.
     */
    public void resetProgressListSimulation()
    {
        if (cekLoadng.equals("1")) {
            rvLoading.setVisibility(View.GONE);
            rvClaimHistory.setVisibility(View.GONE);
        } else {
            rvLoading.setVisibility(View.VISIBLE);
        }
        if(progressSimulationStorageList.size() > 0)
        {
            if(simulationProgressListRequest != null) simulationProgressListRequest.cancel(true);
            progressSimulationStorageList.clear();
            if (currentListType == ON_PROGRESS_LIST_SIMULATION) {
                simulationProgressAdapter.notifyDataSetChanged();
            }
            simulationPage = 1;
            getProgressListSimulation();
            return;
        }
        simulationPage = 1;
        if(simulationProgressListRequest != null) simulationProgressListRequest.cancel(true);
        getProgressListSimulation();
    }

    /**
     * Stores the position for deleteItemFromList and passes the row to the host with a request
     * code naming its list: 1 active claim, 2 active towing, 3 completed claim, 4 completed
     * towing. For upgrade and simulation lists, nothing is sent.
     */
    @Override
    public void deleteItem(int position) {
        deletedItemPosition = position;
        if(currentListType == COMPLETED_LIST)
        {
            callback.deleteItem(historyStorageList.get(position), 3);
        }else if (currentListType == ON_PROGRESS_LIST)
        {
            callback.deleteItem(progressStorageList.get(position), 1);
        }
        else if(currentListType == COMPLETED_LIST_TOWING)
        {
            callback.deleteItem(historyStorageListTowing.get(position), 4);
        }else if (currentListType == ON_PROGRESS_LIST_TOWING)
        {
            callback.deleteItem(progressStorageListTowing.get(position), 2);
        }
    }

    /**
     * Adapter row tap; forwarded to the host unchanged.
     */
    @Override
    public void goToDetail(String id, String code, String type)
    {
        callback.goToDetail(id, code, type);
    }

    /**
     * Simulates a tap, so it opens whichever towing list the current tab has wired. Before the
     * view exists, btnTowing is null and the call is skipped.
     */
    public void goToTowing()
    {
        if (btnTowing != null)
        {
            btnTowing.performClick();
        }
    }

    /**
     * Selects the completed tab when the tab bar and its second tab exist; the tab listener then
     * shows the completed claim list. If that tab is already selected, the reselect handler is
     * empty and nothing changes.
     */
    public void goToDoneClaim()
    {
        if (tlMyPolicy != null? tlMyPolicy.getTabAt(1) != null : false)
        {
            tlMyPolicy.getTabAt(1).select();
        }
    }

    /**
     * Adapter callback that fetches the next page when no request is in flight. Unlike
     * filterBeforeRequest, it does not check for page -1 and leaves the refresh spinner alone.
     */
    @Override
    public void loadMoreClicked()
    {
        switch (currentListType)
        {
            case COMPLETED_LIST :
                if(historyListRequest == null) getHistoryList();
                break;
            case ON_PROGRESS_LIST :
                if(progressListRequest == null) getProgressList();
                break;
            case COMPLETED_LIST_TOWING :
                if(historyListRequestTowing == null) getHistoryListTowing();
                break;
            case ON_PROGRESS_LIST_TOWING :
                if(progressListRequestTowing == null) getProgressListTowing();
                break;
            case COMPLETED_LIST_UPGRADE:
                if(upgradeListRequest == null) getHistoryUpgradeRenewal();
                break;
            case ON_PROGRESS_LIST_SIMULATION:
                if(simulationProgressListRequest == null) getProgressListSimulation();
                break;
            case COMPLETED_LIST_SIMULATION:
                if(simulationHistoryListRequest == null) getHistoryListSimulation();
                break;
        }
    }

    /**
     * Restarts the bound list from page 1 when it is idle; if a page request is in flight, the
     * spinner is simply stopped. Otherwise the fetch's callback or offline branch stops it. With
     * currentListType at -1, no case matches and the spinner stays on.
     */
    @Override
    public void onRefresh()
    {
        swipeRefreshLayout.setRefreshing(true);
        switch (currentListType)
        {
            case COMPLETED_LIST :
                if(historyListRequest == null) resetHistoryList();
                else swipeRefreshLayout.setRefreshing(false);
                break;
            case ON_PROGRESS_LIST :
                if(progressListRequest == null) resetProgressList();
                else swipeRefreshLayout.setRefreshing(false);
                break;
             case COMPLETED_LIST_TOWING :
                if(historyListRequestTowing == null) resetHistoryListTowing();
                else swipeRefreshLayout.setRefreshing(false);
                break;
            case ON_PROGRESS_LIST_TOWING :
                if(progressListRequestTowing == null) resetProgressListTowing();
                else swipeRefreshLayout.setRefreshing(false);
                break;
            case COMPLETED_LIST_UPGRADE:
                if(upgradeListRequest == null) resetHistoryListUpgrade();
                else swipeRefreshLayout.setRefreshing(false);
                break;
            case ON_PROGRESS_LIST_SIMULATION:
                if(simulationProgressListRequest == null) resetProgressListSimulation();
                else swipeRefreshLayout.setRefreshing(false);
                break;
            case COMPLETED_LIST_SIMULATION:
                if(simulationHistoryListRequest == null) resetHistoryListSimulation();
                else swipeRefreshLayout.setRefreshing(false);
                break;
        }
    }
}
