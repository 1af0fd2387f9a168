/*
 * Searches workshops by text and pages the results into a list held across scrolls. Pressing
 * search with at least three characters resets the list and page, then beginSearch sends
 * WorkshopTransport.searchWorkshop. While a page loads, a trailing placeholder entry sits at the
 * end of the list. The reply removes it and either appends the parsed workshops or adds a failure
 * entry. Three fields keep one request in flight at a time: searchRequest, the ableToGetData gate
 * and pagerPage. Further pages are fetched by scrolling past the list's middle or by the adapter's
 * loadMore.
 */
package com.selroren.raksaclaim2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.WorkshopAdapter;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.WorkshopTransport;
import com.selroren.raksaclaim2.storage.WorkshopStorage;

import java.util.ArrayList;
import java.util.List;

public class WorkshopSearchFragment extends Fragment implements WorkshopAdapter.WorkshopAdapterCallback{
    private FragmentCallback callback;
    private View rootView;
    private EditText etSearch;
    private RecyclerView rvResultList;
    private TextView tvErrorInput, tvMessage;

    private WorkshopAdapter workshopAdapter;
    private LinearLayoutManager linearLayoutManager;
    private List<WorkshopStorage> workshopStorageList;

    /**
     * This gate is cleared when a request starts. It is set again after a successful reply, a new
     * search or loadMore, so after a failure, scrolling alone does not retry.
     */
    private boolean ableToGetData;
    /**
     * Holds the page number sent with the next request: 1 for a fresh search, the server's NEXT
     * value after each page, and -1 when there are no more pages.
     */
    private int pagerPage;

    /**
     * Non-null exactly while a request is in flight. The reply callback sets it back to null.
     */
    private Future<JsonObject> searchRequest;

    /**
     * Set on each attach, so the first onResume clears the search box. Later resumes within the
     * same attach keep the typed text.
     */
    private boolean isClearSearchParam;

    @Override
    public void onResume() {
        super.onResume();
        if(isClearSearchParam){
            etSearch.getText().clear();
        }
        isClearSearchParam = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (FragmentCallback) context;
        // State is reset on every attach, so a re-attached fragment starts with page 1 and an
        // empty list.
        pagerPage = 1;
        ableToGetData = true;
        workshopStorageList = new ArrayList<>();
        searchRequest = null;
        isClearSearchParam = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A search still in flight is cancelled, so its reply never reaches the list that the next
        // attach starts afresh.
        if (searchRequest != null){
            searchRequest.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_workshop_search, container, false);
        initUi();
        initCntrl();
        return rootView;
    }

    private void initUi(){
        tvMessage = rootView.findViewById(R.id.tvWorkshopSearchMessage);
        tvErrorInput = rootView.findViewById(R.id.tvWorkshopSearchErrorInput);
        etSearch = rootView.findViewById(R.id.etWorkshopSearchParameter);
        rvResultList = rootView.findViewById(R.id.rvWorkshopSearchList);

        // This local variable shadows the field, which is filled from the RecyclerView further
        // down.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        workshopAdapter = new WorkshopAdapter(
                workshopStorageList,
                WorkshopSearchFragment.this);
        rvResultList.setLayoutManager(linearLayoutManager);
        rvResultList.setNestedScrollingEnabled(false);
        rvResultList.setItemAnimator(new DefaultItemAnimator());
        rvResultList.setAdapter(workshopAdapter);

        // The scroll listener reads the field, so it must be set before any scrolling happens.
        this.linearLayoutManager = (LinearLayoutManager) rvResultList.getLayoutManager();

        if (workshopStorageList.size() == 0){
            setMessageVisible(true);
        }else {
            setMessageVisible(false);
        }
        // Adds AllCaps to the filters already on the EditText instead of replacing them, so
        // filters from the layout, such as a maximum length, still apply.
        InputFilter[] editFilters = etSearch.getFilters();
        InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new InputFilter.AllCaps();
        etSearch.setFilters(newFilters);
    }

    private void initCntrl(){
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // For example, "AB" shows the input error and sends nothing.
                    if (etSearch.getText().length() < 3){
                        tvErrorInput.setVisibility(View.VISIBLE);
                        tvMessage.setText(R.string.please_enter_search_parameter);
                    }else if (searchRequest == null){
                        if (workshopStorageList.size() > 0){
                            workshopStorageList.clear();
                            // Clearing happens at once. The adapter refresh is queued on the
                            // view's message queue.
                            rvResultList.post(new Runnable() {
                                @Override
                                public void run() {
                                    workshopAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        setMessageVisible(true);
                        tvMessage.setText(R.string.searching);
                        tvErrorInput.setVisibility(View.GONE);
                        pagerPage = 1;
                        ableToGetData = true;
                        beginSearch();
                    }
                    // Returning false leaves the editor action to its default handling even after
                    // a search has started.
                    handled = false;
                }
                return handled;
            }
        });

        rvResultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fetch the next page once the list is scrolled past its middle
                int endChecker = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Example: with 10 entries, when the last fully visible position reaches 5 (10/2),
                // the next page is requested. The gate and the -1 page stop repeat or finished
                // requests.
                if (ableToGetData && pagerPage != -1 && endChecker >= workshopStorageList.size()/2){
                    beginSearch();
                }
            }
        });
    }

    private void setMessageVisible(boolean state){
        if (state){
            rvResultList.setVisibility(View.GONE);
            tvMessage.setVisibility(View.VISIBLE);
        }else {
            rvResultList.setVisibility(View.VISIBLE);
            tvMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Only one request at a time. ableToGetData is cleared here and restored only after a
     * successful page, by a new search or by loadMore.
     */
    private void beginSearch(){
        if (ableToGetData && searchRequest == null){
            ableToGetData = false;

            // If the last entry has a null name, it is the failure entry left by a failed page.
            // Its removal is queued before the new loading entry is added, so both run in order.
            // Example: 11 entries, the placeholder at index 10 is removed, and then removeItem(10)
            // is called.
            if (workshopStorageList.size() > 0){
                if (workshopStorageList.get(workshopStorageList.size()-1).getName() == null){
                    rvResultList.post(new Runnable() {
                        @Override
                        public void run() {
                            workshopStorageList.remove(workshopStorageList.size()-1);
                            workshopAdapter.removeItem(workshopStorageList.size());
                        }
                    });
                }
            }
            rvResultList.post(new Runnable() {
                @Override
                public void run() {
                    // Adds the loading entry at the end of the list. The reply callback later
                    // removes the last entry, assuming it is this one.
                    workshopStorageList.add(new WorkshopStorage(2, true));
                    workshopAdapter.addNewitem();
                }
            });

            // Sends the trimmed search text and the current page number as a string.
            searchRequest = WorkshopTransport.searchWorkshop(
                    getContext(),
                    etSearch.getText().toString().trim(),
                    String.valueOf(pagerPage),
                    new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String error, Object result) {
                            // A search cancelled at detach leaves the list and the views alone.
                            if (searchRequest != null && searchRequest.isCancelled()){
                                return;
                            }
                            workshopStorageList.remove(workshopStorageList.size()-1);

                            if (error == null){
                                // The response holds data.LIST_WORKSHOP as an array of workshops
                                // and data.NEXT as the next page number or JSON null.
                                JsonObject data = ((JsonObject)result).getAsJsonObject("data");
                                final JsonArray listWorkShop = data.get("LIST_WORKSHOP").getAsJsonArray();
                                if (listWorkShop.size() > 0){
                                    setMessageVisible(false);
                                    for (int i = 0; i < listWorkShop.size(); i++){
                                        // Each element is parsed into its own WorkshopStorage and
                                        // appended after the existing results.
                                        WorkshopStorage workshopStorage = new WorkshopStorage(1, true);
                                        workshopStorage.jsonParse(listWorkShop.get(i).getAsJsonObject());
                                        workshopStorageList.add(workshopStorage);
                                    }
                                    // Only the first page of a search scrolls back to the top, so
                                    // later pages do not move the user's position.
                                    if (pagerPage == 1){
                                        linearLayoutManager.scrollToPositionWithOffset(0,0);
                                    }
                                    if (!data.get("NEXT").isJsonNull()){
                                        pagerPage = data.get("NEXT").getAsInt();
                                    }else {
                                        // A null NEXT means there are no more pages, which stops
                                        // the scroll listener from fetching.
                                        pagerPage = -1;
                                    }
                                    rvResultList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The adapter is told how many entries were appended.
                                            // This is queued like the other list changes.
                                            workshopAdapter.addItemInBundle(listWorkShop.size());
                                        }
                                    });
                                }else {
                                    // An empty page replaces the list with the no-result message
                                    // and leaves pagerPage unchanged.
                                    setMessageVisible(true);
                                    tvMessage.setText(R.string.no_result_found);
                                }
                                // The gate reopens only on success. After an error it stays closed
                                // until a new search or loadMore.
                                ableToGetData = true;
                            }else {
                                // On failure the error text is shown as a toast, and a failure
                                // entry takes the loading entry's place at the end.
                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                                rvResultList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        workshopStorageList.add(new WorkshopStorage(2, false));
                                        workshopAdapter.addItemInBundle(1);
                                    }
                                });
                            }
                            // Cleared last, so a new search or page can start only after this
                            // reply has been fully handled.
                            searchRequest = null;
                        }
                    }
            );
        }
    }

    @Override
    public void showHideMarker(WorkshopStorage workshopStorage) {
        callback.putWorkshopMarker(workshopStorage);

    }

    @Override
    public void call(WorkshopStorage workshopStorage) {
        callback.showCallDialog(workshopStorage.getPhone(), workshopStorage.getName());
    }

    @Override
    public void goToDetail(WorkshopStorage workshopStorage) {
        callback.goToDetailWorkshop(workshopStorage);
    }

    @Override
    public void loadMore() {
        Log.d("BRANCH","masuk_load_more");
        // Reopens the gate and asks again for the same pagerPage. Any failure entry at the end is
        // removed by beginSearch.
        ableToGetData = true;
        beginSearch();
    }

    /**
     * The host activity must implement this contract for map markers, the call dialog and workshop
     * details.
     */
    public interface FragmentCallback{
        void putWorkshopMarker(WorkshopStorage workshopStorage);
        void showCallDialog(String number, String name);
        void goToDetailWorkshop(WorkshopStorage workshopStorage);
    }
}
