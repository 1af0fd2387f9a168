/*
 * Presents a pick-one list of vehicle makes, categories or models, fetched page by page through
 * VehicleTransport, and hands the checked value back to the host through GeneralDialogCallback.
 * newInstance stores the arguments in static fields, then onCreateDialog starts the first request,
 * builds the view and wires the buttons, in that order. mType picks which of six fetch methods
 * runs, and for models mTypeVeh picks the car or bike variant. All fetches share listData, the
 * page counters, currentSize and requestGen. Page "1" replaces the list, later pages append, and a
 * raised requestGen makes responses from before a reset be dropped.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.SimulationAdapter;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.VehicleTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DataVehicleStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing the adapter's interface lets this dialog be passed to SimulationAdapter as its
 * listener, so lastItem and onClick are that interface's hooks.
 */
public class SimulationDialog extends DialogFragment implements SimulationAdapter.simulationAdapterInterface {

    private JsonObject jsonObject;
    private TextView tvTitle;
    private CheckBox checkBox;
    private Button btnNegative, btnPositive;
    private ImageButton btnSearch;
    /**
     * Static, so every instance reads whatever the latest newInstance call set;
     * onSaveInstanceState copies them into the bundle so onCreateDialog can restore them when they
     * are null again.
     */
    private static String mTitle, mMessage, mPosBtnText, mNegBtnText, mType,mTypeVeh;
    private AlertDialog.Builder builder;
    private ProgressBar progressBarCarSimulation,loadingCarSimulation;
    /**
     * Set in onAttach from the host context and used for the title-independent results:
     * setRecyclerView at build time and the button results later.
     */
    GeneralDialogCallback callback;
    private RecyclerView rvSimulation;
    /**
     * One-based page numbers per list kind; brand and brandBike share pageBrand, and type and
     * typeBike share pageType. lastItem raises a counter before requesting, and a failed later
     * page lowers it back.
     */
    private int pageBrand = 1;
    private int pageType = 1;
    private int pageModel = 1;
    /**
     * Handed to the adapter in initUi; the fetch handlers, search and the close listener mutate it
     * and then rely on notifyDataSetChanged to refresh the rows.
     */
    public ArrayList<DataVehicleStorage> listData = new ArrayList<>();
    public SimulationAdapter adapter;
    private SearchView searchView;
    private String makeComplete, typeComplete, modelComplete;
    /**
     * Size of the most recently received page, starting at 10 so the first lastItem can load more.
     * lastItem loads another page only while this equals 10; a page of 7 items sets it to 7 and
     * stops further loading until a new page-one response arrives.
     */
    private int currentSize = 10;
    /**
     * Kept so that later pages requested by lastItem use the same filter as the search that
     * produced page one; empty means no filter.
     */
    private String querySearch = "";
    DataVehicleStorage currentVehicle;
    private boolean AUTO = true;
    /**
     * Generation number captured by each request; resetPaging raises it, and any response whose
     * captured value no longer matches is ignored.
     */
    private int requestGen = 0;

    @Override
    public void lastItem() {
        // Only a full page of 10 suggests more data; any smaller last page ends paging and just
        // logs.
        if (currentSize == 10) {
            // Checked before any counter is raised, so an offline attempt leaves the page number
            // unchanged and can be retried later.
            if (!Util.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), getString(R.string.check_your_internet_connection_if_api_dc), Toast.LENGTH_SHORT).show();
                return;
            }
            // Shown here and hidden by the fetch handler once the response arrives.
            progressBarCarSimulation.setVisibility(View.VISIBLE);
            if (mType.equals("brand")) {
                ++pageBrand;
                getMake(String.valueOf(pageBrand), querySearch);
            }else if (mType.equals("type")){
                    ++pageType;
                    getCat(String.valueOf(pageType), querySearch, mMessage);
            }else if (mType.equals("brandBike")) {
                ++pageBrand;
                getMakeBike(String.valueOf(pageBrand), querySearch);
            }else if (mType.equals("typeBike")){
                ++pageType;
                getCatBike(String.valueOf(pageType), querySearch, mMessage);
            }else {
                // Any mType other than the four list kinds is a model request, with mType itself
                // sent as the type argument; if mTypeVeh is neither "AUTO" nor "BIKE" nothing is
                // fetched, though the progress bar has already been shown.
                if (mTypeVeh.equals("AUTO")){
                    ++pageModel;
                    getModel(String.valueOf(pageModel), mMessage, mType, querySearch);
                }else if (mTypeVeh.equals("BIKE")){
                    ++pageModel;
                    getModelBike(String.valueOf(pageModel), mMessage, mType, querySearch);
                }
            }
        } else {
            Log.i("LASTITEMEND", "lastItem: " + getString(R.string.data_successfully_load));
        }
    }

    @Override
    public void onClick(List<DataVehicleStorage> vehicleList, int position) {
        // Enforces a single selection: every flag is cleared, then only the tapped position is
        // set, so the positive button finds at most one checked item from a single tap.
        for (int i = 0; i < vehicleList.size(); i++) {
            vehicleList.get(i).setCeklis(false);
        }
        vehicleList.get(position).setCeklis(true);
        // A full refresh is used because every row's check state may have changed, not just the
        // tapped one.
        adapter.notifyDataSetChanged();
    }


    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so
     * arguments come from the static fields rather than constructor parameters.
     */
    public SimulationDialog() {
    }


    /**
     * Implemented by the host activity; onAttach casts the context to it.
     */
    public interface GeneralDialogCallback {
        void negativeBtnClicked(String type);

        /**
         * Receives the dialog's mType and the text of the checked item.
         */
        void positiveBtnClicked(String type, String valueType);

        void setRecyclerView(String type);
    }

    /**
     * Stores the arguments in the static fields before creating the fragment, so a second call
     * before the first dialog is built overwrites the values it will read.
     */
    public static SimulationDialog newInstance(String title, String message, String posBtnText,
                                               String negBtnText, String type, String typeVeh) {
        mTitle = title;
        mMessage = message;
        mPosBtnText = posBtnText;
        mNegBtnText = negBtnText;
        mType = type;
        mTypeVeh = typeVeh;

        return new SimulationDialog();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement GeneralDialogCallback, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        callback = (GeneralDialogCallback) context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTitle", mTitle);
        outState.putString("mMessage", mMessage);
        outState.putString("mPosBtnText", mPosBtnText);
        outState.putString("mNegBtnText", mNegBtnText);
        outState.putString("mType", mType);
        outState.putString("mTypeVeh", mTypeVeh);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores from the bundle only when the static fields have been lost (mType null); if
        // they are still set, the bundle is ignored.
        if (savedInstanceState != null && mType == null) {
            mTitle = savedInstanceState.getString("mTitle");
            mMessage = savedInstanceState.getString("mMessage");
            mPosBtnText = savedInstanceState.getString("mPosBtnText");
            mNegBtnText = savedInstanceState.getString("mNegBtnText");
            mType = savedInstanceState.getString("mType");
            mTypeVeh = savedInstanceState.getString("mTypeVeh");
        }
        // initData starts the request before initUi creates the adapter and progress bar that the
        // response handler touches, so the handler depends on running after initUi has returned;
        // initCntrl needs the buttons initUi finds.
        initData();
        initUi();
        initCntrl();
        return builder.create();
    }

    /**
     * Fetches one page of makes. Page "1" replaces the list and later pages append to it. On error
     * the list is kept, the page counter steps back and the progress bar is hidden. When offline, no request is made and
     * only a toast is shown.
     */
    private void getMake(final String page, String query) {
        if (Util.isNetworkAvailable(getContext())) {
            // Captures the generation at request time so a response that arrives after a search or
            // close can be recognised as stale.
            final int gen = requestGen;
            VehicleTransport.getVehicleMake(this.getContext(), query,
                    String.valueOf(page),
                    "1",
                    new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String error, Object result) {
                            // Example: a search with gen 0 is in flight, the user closes the
                            // search (requestGen becomes 1), and the old result then arrives; 0 !=
                            // 1, so it is dropped instead of mixing into the fresh list.
                            if (gen != requestGen) {
                                return;
                            }
                            // Steps the counter back so the next lastItem asks for the same page
                            // again: page 3 fails, pageBrand goes back to 2, and the next scroll
                            // requests 3 once more. Page one is never decremented, so the counter
                            // cannot fall below 1.
                            if (error != null && !page.equals("1")) {
                                --pageBrand;
                            }
                            if (error == null) { // apibisa di get
                                // Clearing on arrival rather than only at request time means the
                                // list is replaced in one step when page one succeeds, even if
                                // items were added since the request.
                                if (page.equals("1")){
                                    listData.clear();
                                }
                                JsonObject resultJson = (JsonObject) result;
                                // Reads data.VEHICLE_MAKE as an array of objects, each carrying
                                // its own VEHICLE_MAKE string; a response missing either key makes
                                // Gson's get return null and the chained call throws inside the
                                // callback.
                                JsonArray variant = resultJson.get("data").getAsJsonObject().get("VEHICLE_MAKE").getAsJsonArray();
                                // Records this page's size for lastItem's full-page test.
                                currentSize = variant.size();
                                for (int i = 0; i < variant.size(); i++) {
                                    String isidata = variant.get(i).getAsJsonObject().get("VEHICLE_MAKE").getAsString();
                                    currentVehicle = new DataVehicleStorage();
                                    currentVehicle.setVeh(isidata);
                                    currentVehicle.setCeklis(false);
                                    listData.add(currentVehicle);
                                }
                                // The bar is hidden only when the list holds something, so a first
                                // page with zero items leaves it in whatever state it had.
                                if (!listData.isEmpty()) {
                                    progressBarCarSimulation.setVisibility(View.INVISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                                progressBarCarSimulation.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        } else {
            // Offline: no request is made, the counter is not changed, and the progress bar is
            // left as is.
            Toast.makeText(getContext(), getString(R.string.check_your_internet_connection_if_api_dc), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as getMake, including the shared pageBrand counter, but passes "0" instead of "1"
     * as the third request argument.
     */
    private void getMakeBike(final String page, String query) {
        if (Util.isNetworkAvailable(this.getContext())) {
            final int gen = requestGen;
            VehicleTransport.getVehicleMake(this.getContext(), query,
                    String.valueOf(page),
                    "0",
                    new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String error, Object result) {
                            if (gen != requestGen) {
                                return;
                            }
                            if (error != null && !page.equals("1")) {
                                --pageBrand;
                            }
                            if (error == null) { // apibisa di get
                                if (page.equals("1")){
                                    listData.clear();
                                }
                                JsonObject resultJson = (JsonObject) result;
                                JsonArray variant = resultJson.get("data").getAsJsonObject().get("VEHICLE_MAKE").getAsJsonArray();
                                currentSize = variant.size();
                                for (int i = 0; i < variant.size(); i++) {
                                    String isidata = variant.get(i).getAsJsonObject().get("VEHICLE_MAKE").getAsString();
                                    currentVehicle = new DataVehicleStorage();
                                    currentVehicle.setVeh(isidata);
                                    currentVehicle.setCeklis(false);
                                    listData.add(currentVehicle);
                                }
                                if (!listData.isEmpty()) {
                                    progressBarCarSimulation.setVisibility(View.INVISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                                progressBarCarSimulation.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        } else {
            Toast.makeText(this.getContext(), getString(R.string.check_your_internet_connection_if_api_dc), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads categories for the value passed as make, which callers take from mMessage; paging uses
     * pageType and the list entries come from data.VEHICLE_CATEGORY.
     */
    private void getCat(final String page, String query, String make) {
        if (Util.isNetworkAvailable(this.getContext())) {
            final int gen = requestGen;
            VehicleTransport.getVehicleCategory(getContext(), query,
                    String.valueOf(page),
                    "1",
                    make,
                    new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String error, Object result) {
                            if (gen != requestGen) {
                                return;
                            }
                            if (error != null && !page.equals("1")) {
                                --pageType;
                            }
                            if (error == null) { // apibisa di get
                                if (page.equals("1")){
                                    listData.clear();
                                }
                                JsonObject resultJson = (JsonObject) result;
                                // Each array element is an object whose VEHICLE_CATEGORY string
                                // becomes one list entry.
                                JsonArray variant = resultJson.get("data").getAsJsonObject().get("VEHICLE_CATEGORY").getAsJsonArray();
                                currentSize = variant.size();
                                for (int i = 0; i < variant.size(); i++) {
                                    String isidata = variant.get(i).getAsJsonObject().get("VEHICLE_CATEGORY").getAsString();
                                    DataVehicleStorage data = new DataVehicleStorage();
                                    data.setVeh(isidata);
                                    data.setCeklis(false);
                                    listData.add(data);
                                }
                                if (!listData.isEmpty()) {
                                    progressBarCarSimulation.setVisibility(View.INVISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                                progressBarCarSimulation.setVisibility(View.INVISIBLE);
                            }

                        }
                    });
        } else {
            Toast.makeText(this.getContext(), getString(R.string.check_your_internet_connection_if_api_dc), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as getCat with "0" as the third request argument; value is the mMessage string
     * passed by callers.
     */
    private void getCatBike(final String page, String query, String value) {
        if (Util.isNetworkAvailable(this.getContext())) {
            final int gen = requestGen;
            VehicleTransport.getVehicleCategory(this.getContext(), query,
                    String.valueOf(page),
                    "0",
                    value,
                    new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String error, Object result) {
                            if (gen != requestGen) {
                                return;
                            }
                            if (error != null && !page.equals("1")) {
                                --pageType;
                            }
                            if (error == null) { // apibisa di get
                                if (page.equals("1")){
                                    listData.clear();
                                }
                                JsonObject resultJson = (JsonObject) result;
                                JsonArray variant = resultJson.get("data").getAsJsonObject().get("VEHICLE_CATEGORY").getAsJsonArray();
                                currentSize = variant.size();
                                for (int i = 0; i < variant.size(); i++) {
                                    String isidata = variant.get(i).getAsJsonObject().get("VEHICLE_CATEGORY").getAsString();
                                    DataVehicleStorage data = new DataVehicleStorage();
                                    data.setVeh(isidata);
                                    data.setCeklis(false);
                                    listData.add(data);
                                }
                                if (!listData.isEmpty()) {
                                    progressBarCarSimulation.setVisibility(View.INVISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                                progressBarCarSimulation.setVisibility(View.INVISIBLE);
                            }

                        }
                    });
        } else {
            Toast.makeText(this.getContext(), getString(R.string.check_your_internet_connection_if_api_dc), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads models using mMessage as message and mType as type; paging uses pageModel and entries
     * come from data.VEHICLE_MODEL.
     */
    private void getModel(final String page,String message, String type, String query) {
        if (Util.isNetworkAvailable(this.getContext())) {
            final int gen = requestGen;
            VehicleTransport.getVehicleModel(this.getContext(), message, String.valueOf(page),
                    "1", type, query, new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String error, Object result) {
                            if (gen != requestGen) {
                                return;
                            }
                            if (error != null && !page.equals("1")) {
                                --pageModel;
                            }
                            if (error == null) { // apibisa di get
                                if (page.equals("1")){
                                    listData.clear();
                                }
                                JsonObject resultJson = (JsonObject) result;
                                // Each element's VEHICLE_MODEL string becomes one row; missing
                                // keys throw as in the other handlers.
                                JsonArray variant = resultJson.get("data").getAsJsonObject().get("VEHICLE_MODEL").getAsJsonArray();
                                currentSize = variant.size();
                                for (int i = 0; i < variant.size(); i++) {
                                    String isidata = variant.get(i).getAsJsonObject().get("VEHICLE_MODEL").getAsString();
                                    DataVehicleStorage data = new DataVehicleStorage();
                                    data.setVeh(isidata);
                                    data.setCeklis(false);
                                    listData.add(data);
                                }
                                if (!listData.isEmpty()) {
                                    progressBarCarSimulation.setVisibility(View.INVISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                                progressBarCarSimulation.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        } else {
            Toast.makeText(this.getContext(), getString(R.string.check_your_internet_connection_if_api_dc), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as getModel with "0" as the third request argument, chosen when mTypeVeh is
     * "BIKE".
     */
    private void getModelBike(final String page, String message, String type, String query) {
        if (Util.isNetworkAvailable(this.getContext())) {
            final int gen = requestGen;
            VehicleTransport.getVehicleModel(this.getContext(), message, String.valueOf(page),
                    "0", type, query, new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String error, Object result) {
                            if (gen != requestGen) {
                                return;
                            }
                            if (error != null && !page.equals("1")) {
                                --pageModel;
                            }
                            if (error == null) { // apibisa di get
                                if (page.equals("1")){
                                    listData.clear();
                                }
                                JsonObject resultJson = (JsonObject) result;
                                JsonArray variant = resultJson.get("data").getAsJsonObject().get("VEHICLE_MODEL").getAsJsonArray();
                                currentSize = variant.size();
                                for (int i = 0; i < variant.size(); i++) {
                                    String isidata = variant.get(i).getAsJsonObject().get("VEHICLE_MODEL").getAsString();
                                    DataVehicleStorage data = new DataVehicleStorage();
                                    data.setVeh(isidata);
                                    data.setCeklis(false);
                                    listData.add(data);
                                }
                                if (!listData.isEmpty()) {
                                    progressBarCarSimulation.setVisibility(View.INVISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                                progressBarCarSimulation.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        } else {
            Toast.makeText(this.getContext(), getString(R.string.check_your_internet_connection_if_api_dc), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the current page of each counter, which is 1 for a newly created fragment since the
     * counters are instance fields.
     */
    private void initData() {
        if (mType.equals("brand")) {
            getMake(String.valueOf(pageBrand), "");
        } else if (mType.equals("type")) {
            getCat(String.valueOf(pageType), "",mMessage);
        } else if (mType.equals("brandBike")) {
            getMakeBike(String.valueOf(pageBrand), "");
        } else if (mType.equals("typeBike")) {
            getCatBike(String.valueOf(pageType), "",mMessage);
        } else {
            if (mTypeVeh.equals("AUTO")){
                getModel(String.valueOf(pageModel), mMessage, mType, "");
            }else if (mTypeVeh.equals("BIKE")){
                getModelBike(String.valueOf(pageModel), mMessage, mType, "");
            }
        }
    }

    private void initUi() {
        // Inflated with a null root because the view is handed to AlertDialog.Builder rather than
        // attached to a parent here.
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_simulation_dialog,
                null);
        progressBarCarSimulation = view.findViewById(R.id.progressBarCarSimulation);
        // The bar is shown only when a request can actually be made; offline, initData shows a
        // toast and no response will ever hide it.
        if (Util.isNetworkAvailable(getContext())){
            progressBarCarSimulation.setVisibility(View.VISIBLE);
        }

        btnSearch = view.findViewById(R.id.btn_search);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() { //intinya kalau text berubah di search
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query); //dipanggil untuk search


                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any text change re-enables the search button that its own click disables, so the
                // same query is not re-sent until the text is edited.
                btnSearch.setEnabled(true); //kalau berubah tombolnya enabled
                return true;
            }
        });
        // Clearing the search view drops the stored filter, starts a new generation and reloads
        // page one unfiltered.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() { //ini fungsi tombol x
            @Override
            public boolean onClose() {
                querySearch = "";
                resetPaging();
                listData.clear();
                if (mType.equals("brand")) {
                    getMake("1","");
                } else if (mType.equals("type")) {
                    getCat("1", "",mMessage);
                } else if (mType.equals("brandBike")) {
                    getMakeBike("1", "");
                } else if (mType.equals("typeBike")) {
                    getCatBike("1", "",mMessage);
                }else {
                    if (mTypeVeh.equals("AUTO")) {
                        getModel("1",mMessage, mType, "");
                    } else if (mTypeVeh.equals("BIKE")) {
                        getModelBike("1",mMessage, mType, "");
                    }
                }
                // Notifies right away so the emptied list is drawn while the page-one request is
                // still pending.
                adapter.notifyDataSetChanged();
                return true;
            }
        });


        tvTitle = view.findViewById(R.id.tvDialogFramgneGeneralTitle);
        btnNegative = view.findViewById(R.id.btnGeneralDialogNegBtn);
        btnPositive = view.findViewById(R.id.btnGeneralDialogPosBtn);
        rvSimulation = view.findViewById(R.id.rvSimulation);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        rvSimulation.setLayoutManager(layoutManager);
        rvSimulation.setNestedScrollingEnabled(true);
        // The item count changes on every fetch, but fixed size only concerns the RecyclerView's
        // own bounds, not the adapter's contents.
        rvSimulation.setHasFixedSize(true);
        rvSimulation.setItemAnimator(new DefaultItemAnimator());
        // listData is passed in; later changes to it are announced with notifyDataSetChanged.
        adapter = new SimulationAdapter(getContext(), listData, this);
        rvSimulation.setAdapter(adapter);

        // Lets the host react to the dialog's type once the list view and adapter exist.
        callback.setRecyclerView(mType);

        // Null negative text hides the button; empty text also hides it and gives the positive
        // button width 0 with weight 1 so it fills the row, which assumes its parent is a
        // LinearLayout.
        if (mNegBtnText != null) {
            if (mNegBtnText.equalsIgnoreCase("")) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f);
                btnNegative.setVisibility(View.GONE);
                btnNegative.setClickable(false);
                btnPositive.setLayoutParams(params);
            } else {
                btnNegative.setVisibility(View.VISIBLE);
                btnNegative.setClickable(true);
            }
        } else {
            btnNegative.setVisibility(View.GONE);
            btnNegative.setClickable(false);
        }
        tvTitle.setText(mTitle);
        btnNegative.setText(mNegBtnText);
        btnPositive.setText(mPosBtnText);

        // The builder is kept as a field because onCreateDialog calls create on it after initCntrl
        // has wired the buttons.
        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);
    }

    /**
     * Raising requestGen first makes every in-flight response stale before the counters return to
     * page 1.
     */
    private void resetPaging() {
        ++requestGen;
        pageBrand = 1;
        pageType = 1;
        pageModel = 1;
    }

    /**
     * Stores the query for later pages and restarts from page "1". The list is cleared first, so
     * the view empties before results arrive. The page counters are reset to 1.
     */
    private void search(String query) {
        querySearch = query;
        resetPaging();
        // The list is emptied here and again when page one arrives, so stale rows never mix with
        // the new results.
        listData.clear();
        if (mType.equals("brand")) {
            getMake("1",query);
        } else if (mType.equals("type")) {
            getCat("1", query,mMessage);
        } else if (mType.equals("brandBike")) {
            getMakeBike("1", query);
        } else if (mType.equals("typeBike")) {
            getCatBike("1", query,mMessage);
        } else {
            if (mTypeVeh.equals("AUTO")) {
                getModel("1",mMessage, mType, query);
            } else if (mTypeVeh.equals("BIKE")) {
                getModelBike("1",mMessage, mType, query);
            }
        }

    }

    private void initCntrl() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the current text from the search view, so the button and the keyboard
                // submit both go through search.
                String query = searchView.getQuery().toString();
                search(query);
                // Disabled until onQueryTextChange sees the text edited again.
                btnSearch.setEnabled(false);
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying the host, passing only mType since no item is
                // returned.
                dismiss();
                callback.negativeBtnClicked(mType);
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans for any checked row; with none checked the click does nothing and the
                // dialog stays open.
                boolean checked = false;
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i).isCeklis()) {
                        checked = true;
                    }
                }

                if (checked) {
                    // The "brand" and "type" branches differ only in which field keeps the value;
                    // each checked row triggers one positiveBtnClicked call.
                    if (mType.equals("brand")) {
                        for (int i = 0; i < listData.size(); i++) {
                            if (listData.get(i).isCeklis()) {
                                makeComplete = listData.get(i).getVeh();
                                callback.positiveBtnClicked(mType, makeComplete);
                            }
                        }
                        dismiss();
                    }else if (mType.equals("type")) {
                        for (int i = 0; i < listData.size(); i++) {
                            if (listData.get(i).isCeklis()) {

                                typeComplete = listData.get(i).getVeh();
                                callback.positiveBtnClicked(mType, typeComplete);
                            }
                        }
                        dismiss();
                    } else {
                        for (int i = 0; i < listData.size(); i++) {
                            if (listData.get(i).isCeklis()) {

                                modelComplete = listData.get(i).getVeh();
                                callback.positiveBtnClicked(mType, modelComplete);
                            }
                        }
                        dismiss();
                    }
                }
            }

        });


    }

}
