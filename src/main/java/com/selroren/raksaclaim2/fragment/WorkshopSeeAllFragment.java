/*
 * Shows a paged, region-filtered list of workshops in a RecyclerView and passes user actions back
 * to the host activity, which must implement FragmentCallback. The arguments supply the first
 * workshops, the next page number and the region names for the spinner. Picking a region clears
 * the list and restarts at page 1. Scrolling past the middle of the list, or the adapter's
 * load-more action, calls getData, which fetches the next page through WorkshopTransport.
 * workshopStorageList is shared with WorkshopAdapter and the activity, and its last entry may be a
 * footer (view type 2) whose flag is true while a page loads and false after a failed or offline
 * attempt.
 */
package com.selroren.raksaclaim2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.WorkshopActivity;
import com.selroren.raksaclaim2.adapter.WorkshopAdapter;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.WorkshopTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.ProvincesStorage;
import com.selroren.raksaclaim2.storage.ProvincesStorageDao;
import com.selroren.raksaclaim2.storage.WorkshopStorage;

import java.util.ArrayList;
import java.util.List;

public class WorkshopSeeAllFragment extends Fragment implements WorkshopAdapter.WorkshopAdapterCallback{

    // LAYOUT
    private View rootView;
    private RecyclerView rvWorkshopList;
    private TextView tvNoWorkshop;
    private Spinner sRegion;
    private Button btnSearch;

    // VAR
    private List<WorkshopStorage> workshopStorageList; // List to store the data
    private List<ProvincesStorage> provincesStorages; // List to store the data
    private WorkshopAdapter workshopAdapter; // Custom adapter for workshop

    private FragmentCallback callback; // Callback interface instance

    /**
     * Next page to request; -1 means no more pages, and getData then does nothing until a region
     * selection resets it to 1.
     */
    private int pagerPage; // Page of the data
    /**
     * Index of the last handled spinner selection; starting at -1 makes the first selection event
     * differ from it, so that event triggers the first load.
     */
    private int spinnerPosition;
    /**
     * Non-null only while a page request is in flight; getData and the scroll listener check it so
     * that only one request runs at a time.
     */
    private Future<JsonObject> workshopRequest; // Request handler instance

    /**
     * The same manager the RecyclerView uses, read back at the end of initUi; onResume and the
     * scroll listener query it.
     */
    private LinearLayoutManager linearLayoutManager;
    private List<String> regionalOptionString;
    /**
     * Region sent with each page request; it is the spinner's display string itself.
     */
    private String regionCodeSelection;
    /**
     * Set when getData finds no network. While it is true, scrolling no longer starts loads; only
     * a later getData call with network, from load-more or a region change, clears it.
     */
    private boolean isConnError;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host does not implement FragmentCallback.
        callback = (FragmentCallback) context; // Initialize the callback
        // Runs before onCreateView, so the lists that initUi wraps in adapters are already set.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_workshop_see_all, container, false);

        initUi();
        initCntrl();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Jumps back to the first row on each resume when the list has entries.
        if (workshopStorageList != null && workshopStorageList.size() > 0)
            linearLayoutManager.scrollToPositionWithOffset(0,0);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops a page load that is still pending when the fragment stops.
        if (workshopRequest != null) // Cancel the request
            workshopRequest.cancel();
    }

    /**
     *
     * PRIVATE METHOD
     *
     */

    private DaoSession getDaoSession() {
        BaseApplication application = (BaseApplication) getActivity().getApplication();
        return application.getDaoSession();
    }

    private void initData() {
        ((WorkshopActivity)getActivity()).getRegion();
        // Starts from the workshops and the next page held in the arguments; a missing list
        // becomes an empty one below.
        workshopStorageList = getArguments().getParcelableArrayList("workshopList"); // Init the list
        pagerPage = getArguments().getInt("page");
        provincesStorages = getDaoSession().getProvincesStorageDao().queryBuilder().orderAsc(ProvincesStorageDao.Properties.Id).list();
        spinnerPosition = -1;
        regionalOptionString = new ArrayList<>();
        regionalOptionString = (ArrayList) getArguments().getSerializable("all_province");
        if (workshopStorageList == null)
            workshopStorageList = new ArrayList<>();
        isConnError = false;
    }

    private void initUi() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()); // Create new linear layout manager

        rvWorkshopList = rootView.findViewById(R.id.rvWorkshopWorkshopList);
        btnSearch = rootView.findViewById(R.id.btnWorkshopSearch);
        sRegion = rootView.findViewById(R.id.sWorkshopSeeAllSpinner);
        tvNoWorkshop = rootView.findViewById(R.id.tvWorkshopSeeAllNoWorkshop);

        workshopAdapter = new WorkshopAdapter(workshopStorageList, this); // Create new custom adapter instance and parse the list

        rvWorkshopList.setLayoutManager(linearLayoutManager);
        rvWorkshopList.setNestedScrollingEnabled(false);
        rvWorkshopList.setItemAnimator(new DefaultItemAnimator());
        rvWorkshopList.setAdapter(workshopAdapter);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_text, regionalOptionString);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sRegion.setAdapter(spinnerArrayAdapter);
        // Stores the manager in the field, because the one created above is only a local variable.
        this.linearLayoutManager = (LinearLayoutManager) rvWorkshopList.getLayoutManager();
    }

    private void getData() {
        // Does nothing while a request is in flight or once pagerPage is -1.
        if (workshopRequest == null && pagerPage != -1) {
            // Puts the loading footer last. An existing footer is replaced so the list never holds
            // two; otherwise a new one is appended.
            if (workshopStorageList.size() > 0 && workshopStorageList.get(workshopStorageList.size() - 1).getViewType() == 2) {
                workshopStorageList.set(workshopStorageList.size() - 1, new WorkshopStorage(2, true));
                workshopAdapter.notifyDataSetChanged();
            }
            else {
                workshopStorageList.add(new WorkshopStorage(2, true));
                workshopAdapter.addNewitem();
            }

            if (Util.isNetworkAvailable(getContext())) {
                isConnError = false;
                workshopRequest = WorkshopTransport.getWorkshopByProvince(getContext(), String.valueOf(pagerPage), regionCodeSelection, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String errorMessage, Object result) {
                        // The footer is always the last entry, so removing the last item drops it
                        // before the new rows are appended.
                        workshopStorageList.remove(workshopStorageList.size() - 1); // Remove the loading item
                        if (errorMessage == null) {
                            JsonObject jsonObject = ((JsonObject) result).getAsJsonObject("data"); // Get the main data object
                            JsonArray jsonArray = jsonObject.get("LIST_WORKSHOP").getAsJsonArray(); // Get the workshop array

                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    WorkshopStorage tempWorkshopStorage = new WorkshopStorage(1, true); // Create new workshop storage to store into the list
                                    tempWorkshopStorage.jsonParse(jsonArray.get(i).getAsJsonObject()); // Parse the json data
                                    workshopStorageList.add(tempWorkshopStorage); // Add the class to list
                                }

                                // A primitive NEXT gives the next page. A missing or non-primitive
                                // NEXT, such as JSON null, ends paging with -1.
                                if(jsonObject.get("NEXT") != null) {
                                    if (jsonObject.get("NEXT") instanceof JsonPrimitive) {
                                        pagerPage = jsonObject.get("NEXT").getAsInt(); // Set the new next page
                                    }
                                    else
                                        pagerPage = -1;
                                }
                                else
                                    pagerPage = -1;

                                // Tells the adapter how many rows were added, then hands the whole
                                // list and the next page to the activity.
                                workshopAdapter.addItemInBundle(jsonArray.size());
                                callback.saveListInActivity(workshopStorageList, pagerPage);
                            }
                            else {
                                // On an empty page the footer has already been removed, so the
                                // adapter is told about its old index, which now equals the size.
                                // For example, with 5 workshops the footer sat at index 5 and the
                                // size is now 5.
                                workshopAdapter.removeItem(workshopStorageList.size());
                                pagerPage = -1;
                                // With nothing loaded at all, the list is hidden and the
                                // no-workshop text is shown.
                                if (workshopStorageList.isEmpty())
                                    setListVisibility(false);
                            }
                        }
                        else {
                            // The toast appears only when cancel() returns false. A failed footer
                            // is appended in either case.
                            if (!workshopRequest.cancel())
                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show(); // Show the error

                            workshopStorageList.add(new WorkshopStorage(2, false));
                            workshopAdapter.notifyDataSetChanged();
                        }

                        // Clearing the handle lets the next scroll or load-more start a new
                        // request.
                        workshopRequest = null;
                    }
                });
            }
            else {
                // Marks the connection error so that scrolling stops starting loads, and turns the
                // footer just placed into its failed state.
                isConnError = true;
                Toast.makeText(getContext(), getString(R.string.check_your_internet_connection), Toast.LENGTH_SHORT).show();
                workshopStorageList.set(workshopStorageList.size() - 1, new WorkshopStorage(2, false));
                workshopAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initCntrl(){
        rvWorkshopList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads more once the last fully visible row reaches half the list size, using
                // integer division. With 11 entries, position 5 or beyond calls getData.
                int position = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                if (workshopRequest == null && !isConnError)
                    if (position >= (workshopStorageList.size() / 2))
                        getData();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.goToSearch();
            }
        });

        sRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long arg3) {
                // Ignores a re-selection of the same entry, so only a real region change restarts
                // the list.
                if(position != spinnerPosition) {
                    spinnerPosition = position;
                    regionCodeSelection = regionalOptionString.get(position);

                    // Cancels a page still loading for the previous region.
                    if (workshopRequest != null)
                        workshopRequest.cancel();


                    // Clears every row, including any footer, before loading page 1 of the new
                    // region.
                    if(workshopAdapter != null && workshopStorageList != null && workshopStorageList.size() > 0){
                        workshopStorageList.clear();
                        workshopAdapter.notifyDataSetChanged();
                    }

                    // Brings the list back in case an earlier empty result had hidden it.
                    setListVisibility(true);
                    pagerPage = 1;

                    getData();
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Resetting to -1 makes the next pick of any entry, even the same one, reload the
                // list.
                spinnerPosition = -1;
                regionCodeSelection = "";
            }
        });
    }

    /**
     * Switches between the RecyclerView and the no-workshop text so that exactly one of them is
     * visible.
     */
    private void setListVisibility(boolean showList){
        if(showList){
            rvWorkshopList.setVisibility(View.VISIBLE);
            tvNoWorkshop.setVisibility(View.GONE);
        }
        else{
            rvWorkshopList.setVisibility(View.GONE);
            tvNoWorkshop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This and the adapter callbacks below forward to the host activity through FragmentCallback.
     */
    @Override
    public void showHideMarker(WorkshopStorage workshopStorage) {
        callback.putWorkshopMarker(workshopStorage);
    }

    @Override
    public void call(WorkshopStorage storage) {
        callback.showCallDialog(storage.getPhone(), storage.getName());
    }

    @Override
    public void goToDetail(WorkshopStorage storage) {
        callback.goToDetailWorkshop(storage);
    }

    /**
     * The adapter's load-more action passes the same guards in getData as scrolling, but
     * isConnError does not block it.
     */
    @Override
    public void loadMore() {
        getData();
    }

    /**
     *
     * INTERFACE
     *
     */

    public interface FragmentCallback {
        /**
         * Called after each non-empty page with the full list and the next page, which is -1 when
         * no pages remain.
         */
        void saveListInActivity(List<WorkshopStorage> workshopStorageList, int nextPage); // Save the list to activity
        void putWorkshopMarker(WorkshopStorage workshopStorage); // Show the workshop marker
        void goToDetailWorkshop(WorkshopStorage workshopStorage); // Go to detail workshop
        void showCallDialog(String phoneNum, String name);
        void goToSearch();
    }
}
