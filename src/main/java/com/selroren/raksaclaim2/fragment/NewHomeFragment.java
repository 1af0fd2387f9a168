/*
 * Builds the home screen: a greeting, a grid of shortcut buttons, a carousel of stored unexpired
 * AUTO policy cards and a carousel of promotional banners fetched from the server. onCreateView
 * first runs initUI, which finds the views, builds the button grid and fills the policy carousel
 * from the local database. It then runs initCntrl, which wires the click handlers and the banner
 * image loader, and then initData, which sets the notification badge and starts a banner fetch.
 * Banners are fetched again whenever the stored update-banner flag is set, and a successful fetch
 * clears that flag. Button taps come back through buttonPressed, which checks the stored profile
 * and setup records before opening a screen or dialog, while setupCard pages through the remote
 * policy list and saves each page locally before refreshing the cards.
 */
package com.selroren.raksaclaim2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.BannerDetailActivity;
import com.selroren.raksaclaim2.activity.BranchActivity;
import com.selroren.raksaclaim2.activity.ClaimAccidentDetailActivity;
import com.selroren.raksaclaim2.activity.MyProfilePolicyDetailActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.NotificationActivity;
import com.selroren.raksaclaim2.activity.SimulationRevampMenu;
import com.selroren.raksaclaim2.activity.TowingActivity;
import com.selroren.raksaclaim2.activity.WorkshopActivity;
import com.selroren.raksaclaim2.adapter.CardHomeAdapter;
import com.selroren.raksaclaim2.adapter.HomeAdapter;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.HotlineDialog;
import com.selroren.raksaclaim2.iontransport.BannerTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.BannerStorage;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorageDao;
import com.selroren.raksaclaim2.storage.HomeStorage;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.PolicyStorageDao;
import com.selroren.raksaclaim2.storage.RaksaSetupStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import you.thiago.carouselview.CarouselView;
import you.thiago.carouselview.CirclePageIndicator;
import you.thiago.carouselview.ImageClickListener;
import you.thiago.carouselview.ImageListener;
import you.thiago.carouselview.ViewListener;

/**
 * Acts as the HomeAdapter.HomeListener for its own button grid, so each tap on a shortcut arrives
 * in buttonPressed with that button's intent and code.
 */
public class NewHomeFragment extends Fragment implements HomeAdapter.HomeListener{

    private LinearLayout llCard;
    private LinearLayout llCardNull;
    private RelativeLayout addPolicyCardBtn;
    private ProgressBar progressBarBanner;
    /**
     * rvCardHolder only gets a layout manager and adapter inside setupCard; rvButtonHolder is set
     * up in setupIconButton.
     */
    private RecyclerView rvCardHolder, rvButtonHolder;
    private CarouselView carouselView;
    private ImageView home_notif;
    private TextView tag_banner_home, tvGreeting;
    private RelativeLayout rlPromo;
    /**
     * Rows of the ECSETUP/SHOWWRK setup entry; the first row decides whether the workshop button
     * is added.
     */
    private List<GeneralTableStorage> showHideWorkshopTable;
    private ImageView notifBadge;

    private HomeAdapter homeAdapter;
    private CardHomeAdapter cardHomeAdapter;
    private List<HomeStorage> homeStorageList;
    /**
     * Created empty in setupIconButton and refilled by each successful banner fetch; the banner
     * image and click listeners index it by page position, so its size must match the page count
     * set in setImagePagerUi.
     */
    private List<BannerStorage> bannerStorageList;
    private CirclePageIndicator indicatorCardPolicyView;
    private CirclePageIndicator indicatorCarouselView;

    private ImageListener imageListener;
    /**
     * Non-null only while a banner fetch is running: getBanner cancels it before starting another
     * one, and the callback resets it to null.
     */
    private Future<JsonObject> bannerRequest;
    private Future<JsonObject> policyReq;
    private Toast exitToast;
    /**
     * Built fresh by each setupCard call and filled by the network callback; it backs
     * cardHomeAdapter.
     */
    private List<PolicyStorage> cardStorageList;
    private PolicyStorage policyStorage;
    private CarouselView cardPolisView;

    /**
     * Returns a new fragment on each call, with no arguments bundle.
     */
    public static NewHomeFragment getInstance() {
        return new NewHomeFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the update-banner flag was set, cancelling here leaves it set, because only a
        // successful parse clears it, so the next onResume starts the fetch again.
        if (bannerRequest!=null) bannerRequest.cancel(true);
        if (exitToast!=null && exitToast.getView()!=null && exitToast.getView().isShown()){
            exitToast.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NewHomeActivity) getActivity()).logScreen("Home Screen",getClass().getName());
        Log.d("Home","Update banner: "+UserStorage.getUserStorage(getContext()).getIsUpdateBanner());
        Log.d("Home","Address: "+UserStorage.getUserStorage(getContext()).getAddress());
        // A failed or cancelled fetch leaves the flag true, so each resume retries until one fetch
        // succeeds.
        if(UserStorage.getUserStorage(getContext()).getIsUpdateBanner()) getBanner();
        Log.i("BANNERGET", "onResume: "+UserStorage.getUserStorage(getContext()).getIsUpdateBanner());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_home, container, false);

        tvGreeting = (TextView) rootView.findViewById(R.id.tvHomeHeaderGreeting);

        // The greeting is set once per created view; a username changed later appears only when
        // the view is created again.
        String greeting = "Hi, "+UserStorage.getUserStorage(rootView.getContext()).getUsername();
        tvGreeting.setText(greeting);

        // Order matters: initUI must come first because setupIconButton inside it creates
        // bannerStorageList, which initData reads, and initCntrl attaches listeners to views that
        // initUI looks up.
        initUI(rootView);
        initCntrl(rootView);
        initData();

        return rootView;
    }

    /**
     * Starts as an empty list and is replaced by each onRefreshCard query; the card pages and the
     * card click handler read it when they run, so they see the latest query.
     */
    List<PolicyStorage> cardListCarousel = new ArrayList<PolicyStorage>();
    private void initData() {
        // The badge is shown only when the stored badge value is "1"; any other value hides it.
        if (UserStorage.getUserStorage(getContext()).getNotificationBadge().equalsIgnoreCase("1")) {
            notifBadge.setVisibility(View.VISIBLE);
        } else {
            notifBadge.setVisibility(View.GONE);
        }

        // A fresh view starts with an empty list, so this fetches unless banners are already
        // loaded; getBanner cancels any request already running, so a fetch begun in onRefreshCard
        // is replaced rather than doubled.
        if (bannerStorageList.isEmpty()) {
            getBanner();
        }
    }

    private void initCntrl(View rootView) {
        // Part of the empty-policy layout; asks the host activity to open its policy screen.
        addPolicyCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewHomeActivity)getActivity()).goToMyPolicy();
            }
        });

        // Loads the banner at a page position with a 10dp rounded mask and falls back to the
        // bundled banner drawable when loading fails; fit() scales the image to the ImageView's
        // size.
        imageListener = new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {

                Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(null)
                        .borderWidthDp(1)
                        .cornerRadiusDp(10)
                        .oval(false)
                        .build();
                Picasso.with(getContext())
                        .load(bannerStorageList.get(position).getPicPath())
                        .error(R.drawable.image_banner)
                        .fit()
                        .transform(transformation) //Mask image shape
                        .into(imageView);
            }
        };


        // Passes the tapped BannerStorage as a Parcelable extra, so the cast only works while
        // BannerStorage implements Parcelable.
        carouselView.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getContext(), BannerDetailActivity.class);
                intent.putExtra("banner_storage", (Parcelable) bannerStorageList.get(position));
                startActivity(intent);
            }
        });

        home_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(rootView.getContext(), NotificationActivity.class);
                startActivity(i);
            }
        });
    }
    private void initUI(View rootView) {
        rvCardHolder = (RecyclerView) rootView.findViewById(R.id.rvCardHolder);
        cardPolisView = (CarouselView) rootView.findViewById(R.id.cardPolisView);
        indicatorCardPolicyView = (CirclePageIndicator)  rootView.findViewById(R.id.indicator_cardPolisView);
        rlPromo = (RelativeLayout)  rootView.findViewById(R.id.rlPromo);
        rlPromo.setVisibility(View.VISIBLE);
        // Besides the button grid, this creates homeStorageList and bannerStorageList, which
        // initData and the banner listeners need non-null.
        setupIconButton(rootView);

        llCard = (LinearLayout) rootView.findViewById(R.id.llCard);
        llCardNull = (LinearLayout) rootView.findViewById(R.id.llCardNull);
        addPolicyCardBtn = (RelativeLayout) rootView.findViewById(R.id.addPolicyCardBtn);

        notifBadge = (ImageView) rootView.findViewById(R.id.notifBadge);
        tag_banner_home = (TextView) rootView.findViewById(R.id.tag_banner_home);
        progressBarBanner = (ProgressBar) rootView.findViewById(R.id.pbHomeBanner);
        carouselView = (CarouselView) rootView.findViewById(R.id.carouselView);
        indicatorCarouselView= (CirclePageIndicator)  rootView.findViewById(R.id.indicator_carouselView);
        home_notif = (ImageView) rootView.findViewById(R.id.home_notif);
        // onRefreshCard reads llCard, llCardNull and cardPolisView, so those must be found before
        // this call. It can also start getBanner, which needs progressBarBanner.
        onRefreshCard();
    }

    /**
     * The page count comes from the current banner list; for example, three parsed banners give
     * three pages, and imageListener loads them by index 0 to 2.
     */
    private void setImagePagerUi() {
        carouselView.setImageListener(imageListener);
        carouselView.setPageCount(bannerStorageList.size());
        setupIndicator();
    }

    /**
     * Hides the carousel's own indicator and drives the separate CirclePageIndicator from the
     * carousel's inner ViewPager instead.
     */
    private void setupIndicator() {
        carouselView.setIndicatorVisibility(View.GONE);
        indicatorCarouselView.setViewPager(carouselView.getContainerViewPager());
    }
    /**
     * Same as setupIndicator, but for the policy card carousel.
     */
    private void setupCardPolicyIndicator() {
        cardPolisView.setIndicatorVisibility(View.GONE);
        indicatorCardPolicyView.setViewPager(cardPolisView.getContainerViewPager());
    }

    /**
     * Cancels any running fetch before starting a new one, and shows the progress bar until the
     * callback runs, whatever the outcome.
     */
    public void getBanner(){
        if (bannerRequest!=null) bannerRequest.cancel(true);
        progressBarBanner.setVisibility(View.VISIBLE);
        bannerRequest = BannerTransport.getAllBanner(getContext(), new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String error, Object result) {
                // On an error or a non-object result, the current banners stay as they are and the
                // update flag stays set.
                if(error == null){
                    if(result instanceof JsonObject){
                        JsonObject jsonObject = (JsonObject) result;
                        // The response must carry "data" as a JSON array for getAsJsonArray to
                        // succeed.
                        JsonArray banners = jsonObject.get("data").getAsJsonArray();

                        // Clearing replaces the old banners instead of appending to them; a new
                        // list covers the case where setupIconButton has not created one.
                        if(bannerStorageList != null){
                            bannerStorageList.clear();
                        }else {
                            bannerStorageList = new ArrayList<>();
                        }

                        for (JsonElement element : banners) {
                            JsonObject bannerJson = element.getAsJsonObject();
                            BannerStorage bannerStorage = new BannerStorage();

                            // parseBanner fills each entry from its own JSON object; the list
                            // keeps the server order, which becomes the carousel page order.
                            bannerStorage.parseBanner(bannerJson);
                            bannerStorageList.add(bannerStorage);

                        }
                        // The pager is updated before the flag is cleared, so the flag turns false
                        // only after the new banners are bound.
                        setImagePagerUi();
                        UserStorage.getUserStorage(getContext()).setIsUpdateBanner(false);
                    }
                }

                // Runs for both error and success, hiding the progress bar and clearing
                // bannerRequest to mark that no fetch is running.
                progressBarBanner.setVisibility(View.GONE);
                bannerRequest = null;

            }
        });


    }

    /**
     * Builds the shortcut grid; the last constructor argument is the code that buttonPressed
     * switches on: 1 for claim, 2 for simulation and towing, 3 for the rest.
     */
    private void setupIconButton(View rootView) {
        homeStorageList = new ArrayList<>();
        bannerStorageList = new ArrayList<>();

        HomeStorage homeStorageButtonClaim = new HomeStorage(getString(R.string.claim_home_text),
                R.drawable.button_home_claim_revamp, new Intent(rootView.getContext(), ClaimAccidentDetailActivity.class),1);
        homeStorageList.add(homeStorageButtonClaim);

        HomeStorage homeStorageButtonSimulasi = new HomeStorage(getString(R.string.premi_simulation),
                R.drawable.button_home_simulation_revamp,
                new Intent(rootView.getContext(), SimulationRevampMenu.class), 2);
        homeStorageList.add(homeStorageButtonSimulasi);

        HomeStorage homeStorageButtonTowing = new HomeStorage(getString(R.string.towing_text),
                R.drawable.button_home_towing_revamp,
                new Intent(rootView.getContext(), TowingActivity.class), 2);
        homeStorageList.add(homeStorageButtonTowing);

        // The emergency-call button has no intent; a null intent is how buttonPressed recognises
        // it and shows the hotline dialog.
        HomeStorage homeStorageButtonEmergencyCall = new HomeStorage(getString(R.string.emergency_call),
                R.drawable.button_home_24hour_call_revamp, null, 3);
        homeStorageList.add(homeStorageButtonEmergencyCall);

        HomeStorage homeStorageButtonOurBranch = new HomeStorage(getString(R.string.our_branch),
                R.drawable.button_location_info_revamp_new,
                new Intent(rootView.getContext(),
                        BranchActivity.class),
                3);
        homeStorageList.add(homeStorageButtonOurBranch);

        // Reads only rows with code ECSETUP, key SHOWWRK and Discontinue N. The list must hold at
        // least one row, since get(0) throws on an empty result, and a first-row desc of Y in
        // either case adds the workshop button as the last grid item.
        showHideWorkshopTable = getDaoSession().getGeneralTableStorageDao().queryBuilder().where(
                GeneralTableStorageDao.Properties.GtCode.eq("ECSETUP"), GeneralTableStorageDao.Properties.GtKey.eq("SHOWWRK"),
                GeneralTableStorageDao.Properties.Discontinue.eq("N")).list();
        if(showHideWorkshopTable.get(0).getGtDesc1().equalsIgnoreCase("Y")){
            HomeStorage homeStorageButtonServiceLocation = new HomeStorage(getString(R.string.closest_workshop),
                    R.drawable.button_service_revamp, new Intent(rootView.getContext(), WorkshopActivity.class), 3);
            homeStorageList.add(homeStorageButtonServiceLocation);
        }

        // The column count comes from Util.getGridWidth; the adapter gets this fragment as its
        // listener, so taps return to buttonPressed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), Util.getGridWidth(getContext()));

        rvButtonHolder = (RecyclerView) rootView.findViewById(R.id.rvHomeButtonHolder);
        homeAdapter = new HomeAdapter(this, homeStorageList);
        rvButtonHolder.setLayoutManager(mLayoutManager);
        rvButtonHolder.setNestedScrollingEnabled(true);
        rvButtonHolder.setHasFixedSize(true);
        rvButtonHolder.setItemAnimator(new DefaultItemAnimator());
        rvButtonHolder.setAdapter(homeAdapter);

    }

    /**
     * Reloads the policy cards from the local database, keeping only unexpired policies in
     * category AUTO, sorted by policy number and then by expiry date. With two such policies the
     * carousel gets two pages, each inflated from item_card_home with that policy's number and
     * expiry date.
     */
    public void onRefreshCard() {

        try {

            cardListCarousel = ((BaseApplication)getActivity().getApplicationContext()).getDaoSession()
                    .getPolicyStorageDao().queryBuilder().where(PolicyStorageDao.Properties.IsExpired.eq(false))
                    .where(PolicyStorageDao.Properties.PolicyCategoryDesc.eq("AUTO"))
                    .orderAsc(PolicyStorageDao.Properties
                    .PolicyNumber).orderAsc(PolicyStorageDao.Properties
                    .PloticyExpiryDate).list();
            // An empty result swaps the card area for the add-policy layout; the carousel is still
            // given a page count of zero below.
            if (cardListCarousel.size() == 0) {
                llCard.setVisibility(View.GONE);
                llCardNull.setVisibility(View.VISIBLE);
            } else {
                llCardNull.setVisibility(View.GONE);
                llCard.setVisibility(View.VISIBLE);
            }

            // Banners are refetched here when the update flag is set.
            if(UserStorage.getUserStorage(getContext()).getIsUpdateBanner()) getBanner();

        } catch (Exception e) {

            // A failed query, or a call while detached when getActivity returns null, is only
            // logged and leaves cardListCarousel as it was, so the code below still has a list to
            // read.
            e.printStackTrace();
        }

        cardPolisView.setPageCount(cardListCarousel.size());
        // A new listener is created on each refresh; it reads cardListCarousel when a page is
        // built.
        viewListener = new ViewListener() {
            @Override
            public View setViewForPosition(int position) {
                View customView = getLayoutInflater().inflate(R.layout.item_card_home, null);
                //set view attributes here
                TextView noPolicy = (TextView) customView.findViewById(R.id.noPolicy);
                TextView dateExpired = (TextView) customView.findViewById(R.id.dateExpired);

                noPolicy.setText(cardListCarousel.get(position).getPolicyNumber());
                dateExpired.setText(cardListCarousel.get(position).getPloticyExpiryDate());

                return customView;
            }

        };

        cardPolisView.setViewListener(viewListener);
        // Opens the policy detail for the tapped card, with its id, class key and category as
        // extras, read from the same list the pages were built from.
        cardPolisView.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getContext(), MyProfilePolicyDetailActivity.class);
                intent.putExtra("policy_id", cardListCarousel.get(position).getPolicyId());
                intent.putExtra("classkey", cardListCarousel.get(position).getPolicyClassGtKey());
                intent.putExtra("classname", cardListCarousel.get(position).getPolicyCategoryDesc());
                getContext().startActivity(intent);
            }
        });
        setupCardPolicyIndicator();

    }

    ViewListener viewListener;

    /**
     * Fetches one page of the user's policies from the server and chains to the next page; the
     * first request uses pageNumber 1. Without a network it only shows a toast, but the adapter
     * setup and onRefreshCard below still run, so the stored policies are still shown.
     */
    public void setupCard(int pageNumber) {

        // Each call replaces this list and, further down, the adapter; the callback reads these
        // fields when it runs, so it adds to and notifies the list and adapter made by the latest
        // call.
        cardStorageList = new ArrayList<>();
        policyStorage = new PolicyStorage();

        if(Util.isNetworkAvailable(getContext())){
            MyProfileTransport.getPolis(getContext(), String.valueOf(pageNumber), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String error, Object result) {
                    Log.i("get_policy", "onReadyCallback: "+result);
                    // On an error the callback does nothing, so paging stops and the carousel
                    // keeps what the synchronous onRefreshCard below showed.
                    if(error == null){
                        PolicyStorage cardStorage = new PolicyStorage();
                        JsonObject content = (JsonObject) result;
                        JsonObject data = content.get("data").getAsJsonObject();
                        JsonArray listArray = data.get("LIST_POLIS").getAsJsonArray();
                        // NEXT is read as an int only when it is present and primitive; a missing,
                        // JSON null or object value leaves nextPage at 0, which ends paging.
                        JsonElement nextPageJson = data.get("NEXT");
                        int nextPage = 0;
                        if(nextPageJson != null && data.get("NEXT") instanceof JsonPrimitive){
                            nextPage = data.get("NEXT").getAsInt();

                        }
                        if(listArray.size() >0){
                            for(int i=0 ; i<listArray.size(); i++){
                                JsonObject listPolisObj = listArray.get(i).getAsJsonObject();
                                JsonObject polisObj = listPolisObj.get("INFO_POLIS").getAsJsonObject();
                                policyStorage = new PolicyStorage();
                                cardStorage = new PolicyStorage();

                                policyStorage.policyParse(polisObj);
                                cardStorage.policyParse(polisObj);


                                cardStorageList.add(policyStorage);
                                // insertOrReplace stores every fetched policy and replaces a row
                                // with the same key; onRefreshCard later shows only the unexpired
                                // AUTO ones.
                                getDaoSession().getPolicyStorageDao().insertOrReplace(policyStorage);
                                Log.i("get_policy_no", "loop : "+String.valueOf(listArray.size()));

                                Log.i("get_policy_no", "no policy : "+polisObj);
                                Log.i("get_policy_no", "cardList : "+String.valueOf(cardStorageList));
                                Log.i("get_policy_no", "cardListSize : "+String.valueOf(cardStorageList.size())+"\n");

                            }

                            // For example, page 1 with NEXT 2 stores its policies and calls
                            // setupCard(2); if page 2 has NEXT 0, the chain ends and onRefreshCard
                            // shows everything stored.
                            if(nextPage != 0){
                                setupCard(nextPage);
                            } else {
                                onRefreshCard();
                            }
                            Log.i("get_policy_no", "jkhkj : "+String.valueOf(cardStorageList));

                            // Runs after the recursive call or the refresh above, on whichever
                            // adapter the field holds at that point.
                            cardHomeAdapter.notifyDataSetChanged();

                        } else if (pageNumber == 1) {
                            // A first page with no policies hides both card views and stops paging,
                            // even if NEXT is set. An empty later page only ends paging: the carousel
                            // keeps the stored policies it was refreshed with when that page was asked.
                            cardPolisView.setVisibility(View.GONE);
                            rvCardHolder.setVisibility(View.GONE);
                        }

                    }
                }
            });
        } else {
            Toast.makeText(getContext(), "Error Web Service", Toast.LENGTH_SHORT).show();
        }

        cardHomeAdapter = new CardHomeAdapter(getContext(), cardStorageList);
        // This refresh runs right away, before the callback arrives, and shows the policies that
        // are already stored.
        onRefreshCard();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        // The card list scrolls horizontally; setHasFixedSize tells the RecyclerView that its size
        // does not change with the adapter contents.
        rvCardHolder.setLayoutManager(mLayoutManager);
        rvCardHolder.setNestedScrollingEnabled(true);
        rvCardHolder.setHasFixedSize(true);
        rvCardHolder.setItemAnimator(new DefaultItemAnimator());
        rvCardHolder.setAdapter(cardHomeAdapter);
    }

    /**
     * Reads the session from the application object, so the fragment must be attached; getContext
     * returns null otherwise.
     */
    private DaoSession getDaoSession() {
        return ((BaseApplication) (getContext().getApplicationContext())).getDaoSession();
    }

    @Override
    public void buttonPressed(Intent intent, int codeTransition) {

        if(intent==null){
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            // Only a user with a username but no name is sent toward the account screen; with an
            // empty username the hotline dialog opens.
            if (!UserStorage.getUserStorage(getContext()).getUsername().isEmpty() &&
                    UserStorage.getUserStorage(getContext()).getName().isEmpty()) {
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.cannot_go_to_claim_menu),
                        "OK", getString(R.string.cancel_text), "toAccountActivity", false);
            } else {
                // Without a HOTLINE_NO setup row, the hotline dialog gets an empty string.
                String url = "";
                RaksaSetupStorage storage = getDaoSession().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label
                        .eq("HOTLINE_NO")).unique();
                if (storage != null) {
                    url = storage.getUrl();
                }
                // The dialog is shown with the transaction prepared above, along with its
                // animations.
                HotlineDialog.newInstance(url, getString(R.string.emergency_call)).show(ft, "dialog");

            }
            return;
        }
        // code 2: simulation and towing
        if(codeTransition == 2){

            // Both username and name are required, and at least one of the two mobile numbers must
            // be non-empty.
            if(UserStorage.getUserStorage(getContext()).getUsername().equals("") || UserStorage.getUserStorage(getContext()).getName().equals("")){
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.cannot_go_to_claim_menu),
                        "OK", getString(R.string.cancel_text), "toAccountActivity",false);
            } else if(UserStorage.getUserStorage(getContext()).getMobileNum1().equals("") && UserStorage.getUserStorage(getContext()).getMobileNum2().equals("")){
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.cannot_go_to_claim_menu), "OK",
                        getString(R.string.cancel_text), "toAccountActivity",false);
            } else {
                try {
                    // Both code-2 buttons depend on the TEXTTOWING setup row; if it is missing,
                    // unique() returns null, getUrl throws, and the catch shows the same sync
                    // prompt as an empty URL.
                    RaksaSetupStorage storage = getDaoSession().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("TEXTTOWING")).unique();
                    if (!storage.getUrl().isEmpty()) {
                        startActivity(intent);
                    } else {
                        showGeneralDialog(getString(R.string.warning_text), getString(R.string.press_sync_in_general_menu), "OK",
                                "", "ok_dismiss",false);
                    }
                }catch (Exception e){
                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.press_sync_in_general_menu), "OK",
                            "", "ok_dismiss",false);
                }
            }

        } else if(codeTransition == 1){

            if(UserStorage.getUserStorage(getContext()).getUsername().equals("") || UserStorage.getUserStorage(getContext()).getName().equals("")){
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.cannot_go_to_claim_menu), "OK",
                        getString(R.string.cancel_text), "toAccountActivity",false);
            } else if(UserStorage.getUserStorage(getContext()).getMobileNum1().equals("") && UserStorage.getUserStorage(getContext()).getMobileNum2().equals("")){
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.cannot_go_to_claim_menu), "OK",
                        getString(R.string.cancel_text), "toAccountActivity",false);
            } else{
                // With a pending claim, the dialog is cancelable and offers to continue or start
                // over; the choice is carried by the unfinished_claim emitter.
                if(UserStorage.getUserStorage(getContext()).getIsPendingClaim()){
                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.cannot_claim_pending_claim_exist),
                            getString(R.string.continue_last_claim), getString(R.string.start_new), "unfinished_claim",true);
                }else{
                    // Stored damage and document entries are deleted before the claim screen
                    // starts, so a new claim begins with none.
                    getDaoSession().getSubmitClaimDamageStorageDao().deleteAll();
                    getDaoSession().getSubmitClaimDocumentStorageDao().deleteAll();
                    startActivity(intent);
                }
            }
        } else {
            // Code-3 buttons that have an intent, branch and workshop, open without any checks.
            startActivity(intent);
        }
    }

    /**
     * Shows a GeneralDialog under the tag genDialog, first removing any fragment already under
     * that tag in the same transaction, so at most one is attached. The emitter string is passed
     * to GeneralDialog unchanged; this file uses toAccountActivity, ok_dismiss and
     * unfinished_claim.
     */
    public void showGeneralDialog(String titleDialog, String msg, String positiveButton, String negativeButton, String emitter,
                                  boolean isCancelable) {
        GeneralDialog generalDialog = GeneralDialog.newInstance(titleDialog, msg, positiveButton, negativeButton, emitter);
        generalDialog.setCancelable(isCancelable);
        try {
            FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
            fm.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            Fragment previousDialog = getActivity().getSupportFragmentManager().findFragmentByTag("genDialog");
            if (previousDialog != null) {
                fm.remove(previousDialog);
            }
            // commitAllowingStateLoss lets the commit go through after the activity has saved its
            // state, though the dialog may then not be restored; any exception, such as having no
            // activity, is only logged.
            fm.add(generalDialog, "genDialog").commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
