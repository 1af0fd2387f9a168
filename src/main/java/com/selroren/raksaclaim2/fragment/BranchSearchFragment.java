/*
 * Lets the user search branches by text and shows the matches as a paged list. A search action
 * with at least three characters clears the list, resets paging to page 1 and calls beginSearch.
 * Scrolling past half the list, or the adapter's loadMore, fetches the next page for the same
 * text. pagerPage, ableToGetData and searchRequest are shared by these paths: searchRequest is
 * non-null only while a request is out, so at most one runs at a time, and a pagerPage of -1 marks
 * the last page. Row actions go to the host activity through FragmentCallback.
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
import com.selroren.raksaclaim2.adapter.BranchAdapter;
import com.selroren.raksaclaim2.iontransport.BranchTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.storage.BranchStorage;

import java.util.ArrayList;
import java.util.List;

public class BranchSearchFragment extends Fragment implements BranchAdapter.BranchAdapterCallback{
    private View rootView;
    private TextView tvMessage, tvErrorInput;
    private EditText etSearch;
    private RecyclerView rvResultList;
    private LinearLayoutManager linearLayoutManager;
    private List<BranchStorage> branchStorageList;
    private BranchAdapter branchAdapter;
    private FragmentCallback callback;
    /**
     * Next page to request, starting at 1; set to -1 once the server sends a null NEXT.
     */
    private int pagerPage;
    /**
     * Gate for beginSearch. It is cleared when a request starts and set again on success, by a new
     * search or by loadMore.
     */
    private boolean ableToGetData;
    private Future<JsonObject> searchRequest;

    /**
     * True from attach until the first onResume, so text typed earlier is cleared once per attach
     * and not on every return to the foreground.
     */
    private boolean isClearSearchParam;

    public BranchSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isClearSearchParam){
            etSearch.getText().clear();
        }
        isClearSearchParam = false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity must implement FragmentCallback, or this cast throws
        // ClassCastException at attach.
        callback = (FragmentCallback) context;
        // Attach resets paging, the request handle and the list, so each attach starts a fresh
        // search session.
        pagerPage = 1;
        ableToGetData = true;
        branchStorageList = new ArrayList<>();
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
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_branch_search, container, false);

        initUi();

        initCntrl();

        return rootView;
    }

    private void initUi(){
        tvMessage = rootView.findViewById(R.id.tvBranchSearchMessage);
        tvErrorInput = rootView.findViewById(R.id.tvBranchSearchErrorInput);
        etSearch = rootView.findViewById(R.id.etBranchSearchParameter);
        rvResultList = rootView.findViewById(R.id.rvBranchSearchList);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        branchAdapter = new BranchAdapter(branchStorageList,this);
        rvResultList.setLayoutManager(llm);
        rvResultList.setNestedScrollingEnabled(false);
        rvResultList.setItemAnimator(new DefaultItemAnimator());
        rvResultList.setAdapter(branchAdapter);
        linearLayoutManager = (LinearLayoutManager)rvResultList.getLayoutManager();

        // A list kept across view recreation shows its rows, while an empty one shows the message
        // instead.
        if (branchStorageList.size() == 0){
            setMessageVisible(true);
        }else{
            setMessageVisible(false);
        }

        // AllCaps is appended to the filters already on the field rather than replacing them, so
        // any existing filter, such as a length limit, still applies.
        InputFilter currentFilter[] = etSearch.getFilters();
        InputFilter newFilter[] = new InputFilter[currentFilter.length + 1];
        System.arraycopy(currentFilter, 0, newFilter, 0, currentFilter.length);
        newFilter[currentFilter.length] = new InputFilter.AllCaps();
        etSearch.setFilters(newFilter);
    }

    private void initCntrl(){
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH){
                    // Fewer than three characters, e.g. "AB", shows the input error and sends no
                    // request.
                    if (etSearch.getText().length() < 3){
                        tvErrorInput.setVisibility(View.VISIBLE);
                        tvMessage.setText(R.string.please_enter_search_parameter);
                    }else{
                        // While a request is out the action is ignored, so a second search cannot
                        // overlap the first.
                        if (searchRequest == null){
                            if (branchStorageList.size() > 0){
                                branchStorageList.clear();
                                // The refresh is posted, so the adapter is notified after the
                                // current event finishes.
                                rvResultList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        branchAdapter.notifyDataSetChanged();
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
                    }

                }
                // Returning false leaves the action unconsumed, so its default handling still
                // runs.
                return false;
            }
        });

        rvResultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int lastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (ableToGetData && pagerPage != -1){
                    // Asks for the next page once the last fully visible row reaches half the
                    // list. With 20 rows, position 10 or beyond triggers it.
                    if (lastItem >= branchStorageList.size()/2){
                        beginSearch();
                    }
                }
            }
        });
    }

    private void setMessageVisible(boolean isTrue){
        if (isTrue){
            rvResultList.setVisibility(View.GONE);
            tvMessage.setVisibility(View.VISIBLE);
        }else{
            rvResultList.setVisibility(View.VISIBLE);
            tvMessage.setVisibility(View.GONE);
        }
    }

    private void beginSearch(){
        if (ableToGetData && searchRequest == null){
            // This stays false after a failed page, so scrolling will not retry. Only a successful
            // response, a new search or loadMore sets it back to true.
            ableToGetData = false;

            // If the last row has no name, it is dropped before the new loading row is added, so
            // footer rows do not pile up.
            if (branchStorageList.size() > 0){
                if (branchStorageList.get(branchStorageList.size() - 1).getName() == null){
                    rvResultList.post(new Runnable() {
                        @Override
                        public void run() {
                            branchStorageList.remove(branchStorageList.size() - 1);
                            branchAdapter.removeItem(branchStorageList.size());
                        }
                    });
                }
            }

            // Appends the row built with BranchStorage(2, true), shown while the page loads. Both
            // list changes are posted, so they run after the current scroll callback, in the order
            // they were posted.
            rvResultList.post(new Runnable() {
                @Override
                public void run() {
                    branchStorageList.add(new BranchStorage(2, true));
                    branchAdapter.addNewitem();
                }
            });

            // The trimmed text and the current page go to the request. The returned future is kept
            // so the guards above and onDetach can see it.
            searchRequest = BranchTransport.searchBranch(getContext(), etSearch.getText().toString().trim(), String.valueOf(pagerPage), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String error, Object response) {
                    // A search cancelled at detach leaves the list and the views alone.
                    if (searchRequest != null && searchRequest.isCancelled()){
                        return;
                    }
                    // Drops the last row, taken to be the loading row posted above. This relies on
                    // that post having run before the reply arrives.
                    branchStorageList.remove(branchStorageList.size() - 1);

                    if (error == null){
                        // Rows come from data.LIST_BRANCH, and each is parsed into a BranchStorage
                        // of type 1.
                        JsonObject responseJson = ((JsonObject) response).getAsJsonObject("data");
                        JsonArray jsonArray = responseJson.get("LIST_BRANCH").getAsJsonArray();
                        if (jsonArray.size() > 0){
                            setMessageVisible(false);
                            for (int i = 0; i < jsonArray.size(); i++){
                                BranchStorage branchStorage = new BranchStorage(1, true);
                                branchStorage.jsonParse(jsonArray.get(i).getAsJsonObject());
                                branchStorageList.add(branchStorage);
                            }

                            // Only the first page jumps back to the top, so later pages keep the
                            // user's scroll position.
                            if (pagerPage == 1){
                                linearLayoutManager.scrollToPositionWithOffset(0,0);
                            }
                            // NEXT gives the following page number: 3 makes the next request ask
                            // for page "3". A JSON null sets -1 and ends paging.
                            if (!responseJson.get("NEXT").isJsonNull()){
                                pagerPage = responseJson.get("NEXT").getAsInt();
                            }else{
                                pagerPage = -1;
                            }
                            rvResultList.post(new Runnable() {
                                @Override
                                public void run() {
                                    branchAdapter.addItemInBundle(jsonArray.size());
                                }
                            });
                        }else{
                            // An empty page shows the no-result message in place of the list, even
                            // when earlier pages had rows.
                            setMessageVisible(true);
                            tvMessage.setText(R.string.no_result_found);
                        }
                        ableToGetData = true;
                    }else{
                        // On error the message is toasted and a BranchStorage(2, false) row is
                        // appended. pagerPage is left as it was, so loadMore asks for the same
                        // page again.
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                        rvResultList.post(new Runnable() {
                            @Override
                            public void run() {
                                branchStorageList.add(new BranchStorage(2, false));
                                branchAdapter.addItemInBundle(1);
                            }
                        });
                    }

                    // Releases the one-request guard after both success and error.
                    searchRequest = null;
                }
            });
        }
    }

    @Override
    public void showHideMarker(BranchStorage branchStorage) {
        callback.putBranchMarker(branchStorage);
    }

    @Override
    public void call(BranchStorage branchStorage) {
        callback.showCallDialog(branchStorage.getPhone(), branchStorage.getName());
    }

    @Override
    public void goToDetail(BranchStorage branchStorage) {
        callback.goToDetailBranch(branchStorage);
    }

    @Override
    public void loadMore() {
        Log.d("BRANCH", "masuk_load_more");
        ableToGetData = true;
        beginSearch();
    }

    /**
     * Implemented by the host activity, which handles marker, call and detail actions.
     */
    public interface FragmentCallback{
        void putBranchMarker(BranchStorage branchStorage);
        void showCallDialog(String branchPhone, String branchName);
        void goToDetailBranch(BranchStorage branchStorage);
    }
}
