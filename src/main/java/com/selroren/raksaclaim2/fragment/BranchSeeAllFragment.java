/*
 * Shows every branch as an endless list, paged from the server and seeded from the "branchList"
 * and "page" arguments. getData runs once when the view is built, then again when scrolling passes
 * half the list or the adapter calls loadMore. branchRequest is non-null while a page loads, so
 * only one request runs at a time, and a pagerPage of -1 ends paging. After each non-empty page,
 * the list and the next page go to the host through saveListInActivity, and the request is
 * cancelled in onStop.
 */
package com.selroren.raksaclaim2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.BranchAdapter;
import com.selroren.raksaclaim2.iontransport.BranchTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.BranchStorage;

import java.util.ArrayList;
import java.util.List;

public class BranchSeeAllFragment extends Fragment implements BranchAdapter.BranchAdapterCallback{
    private View rootView;
    private RecyclerView rvBranchList;
    private LinearLayoutManager linearLayoutManager;
    private List<BranchStorage> branchStorageList;
    private BranchAdapter branchAdapter;
    private FragmentCallback callback;
    private int pagerPage;
    /**
     * Set when no network was found before a request. It stops scroll-triggered loading until
     * getData runs again through loadMore and finds the network.
     */
    private boolean isConnError;
    private Button btnSearch;
    private Future<JsonObject> branchRequest;

    public BranchSeeAllFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must implement FragmentCallback, or this cast throws ClassCastException.
        callback = (FragmentCallback) context;
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_branch_see_all, container, false);

        initUi();

        initCntrl();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (branchStorageList != null){
            if (branchStorageList.size() > 0){
                // A non-empty list is scrolled back to its first row each time the fragment
                // resumes.
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the callback still fires after the cancel, its isCancelled check skips the toast, but
        // the row changes still run.
        if (branchRequest != null){
            branchRequest.cancel();
        }
    }

    private void initData(){
        // getArguments() is read without a null check, so arguments must be set. A missing "page"
        // key reads as 0, and a missing list becomes an empty one.
        branchStorageList = getArguments().getParcelableArrayList("branchList");
        pagerPage = getArguments().getInt("page");
        if (branchStorageList == null){
            branchStorageList = new ArrayList<>();
        }

        isConnError = false;
    }

    private void initUi(){
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvBranchList = rootView.findViewById(R.id.rvBranchBranchList);
        btnSearch = rootView.findViewById(R.id.btnBranchSearch);
        branchAdapter = new BranchAdapter(branchStorageList, this);

        rvBranchList.setLayoutManager(llm);
        rvBranchList.setNestedScrollingEnabled(false);
        rvBranchList.setItemAnimator(new DefaultItemAnimator());
        rvBranchList.setAdapter(branchAdapter);
        linearLayoutManager =  (LinearLayoutManager) rvBranchList.getLayoutManager();

        // The page after the restored list, or the first page, is requested as soon as the view
        // exists.
        getData();
    }

    private void getData(){
        if (branchRequest == null && pagerPage != -1){
            // If the list already ends in a type-2 row, such as a failed footer, it is swapped in
            // place for the loading row; otherwise the loading row is appended. Either way exactly
            // one footer ends the list.
            if (branchStorageList.size() > 0 && branchStorageList.get(branchStorageList.size()-1).getViewType() == 2){
                branchStorageList.set(branchStorageList.size()-1, new BranchStorage(2, true));
                branchAdapter.notifyDataSetChanged();
            }else{
                branchStorageList.add(new BranchStorage(2, true));
                branchAdapter.addNewitem();
            }
            if (Util.isNetworkAvailable(getContext())){
                isConnError = false;
                branchRequest = BranchTransport.getAllBranch(getContext(), String.valueOf(pagerPage), new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String error, Object response) {
                        // The footer is the last row while the request runs, so removing the last
                        // row takes it away.
                        branchStorageList.remove(branchStorageList.size() - 1);
                        if (error == null){
                            JsonObject responseJson = ((JsonObject) response).getAsJsonObject("data");
                            JsonArray jsonArray = responseJson.get("LIST_BRANCH").getAsJsonArray();
                            if (jsonArray.size() > 0){
                                for (int i = 0; i < jsonArray.size(); i++){
                                    BranchStorage branchStorage = new BranchStorage(1, true);
                                    branchStorage.jsonParse(jsonArray.get(i).getAsJsonObject());
                                    branchStorageList.add(branchStorage);
                                }

                                // A missing NEXT, or one that is not a primitive (JSON null
                                // included), sets -1. A number such as 4 makes the next request
                                // ask for page "4".
                                if (responseJson.get("NEXT") != null){
                                    if (responseJson.get("NEXT") instanceof JsonPrimitive){
                                        pagerPage = responseJson.get("NEXT").getAsInt();
                                    }else{
                                        pagerPage = -1;
                                    }
                                }else{
                                    pagerPage = -1;
                                }
                                branchAdapter.addItemInBundle(jsonArray.size());
                                // The host gets the whole list and the next page after each
                                // non-empty page.
                                callback.saveListInActivity(branchStorageList, pagerPage);
                            }else{
                                // An empty page notifies removal at the old footer's index, which
                                // equals the new size, and ends paging.
                                branchAdapter.removeItem(branchStorageList.size());
                                pagerPage = -1;
                            }
                        }else{
                            if (branchRequest != null && !branchRequest.isCancelled()){
                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                            }
                            // On error the footer returns as a BranchStorage(2, false) row. A
                            // server error does not set isConnError, so a later scroll can retry
                            // the same page.
                            branchStorageList.add(new BranchStorage(2, false));
                            branchAdapter.notifyDataSetChanged();
                        }

                        branchRequest = null;
                    }
                });
            }else{

                // Offline, no request is made and the loading footer just added becomes the (2,
                // false) row. Scroll loading then stays off until loadMore calls getData.
                isConnError = true;
                Toast.makeText(getContext(), getString(R.string.check_your_internet_connection), Toast.LENGTH_LONG).show();
                branchStorageList.set(branchStorageList.size()-1, new BranchStorage(2, false));
                branchAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initCntrl(){
        rvBranchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int lastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Loads the next page when the last fully visible row reaches half the list, e.g.
                // position 15 of 30 rows.
                if (branchRequest == null && !isConnError){
                    if (lastItem >= branchStorageList.size()/2){
                        getData();
                    }
                }
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search button only asks the host to open the search.
                callback.goToSearch();
            }
        });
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
        getData();
    }

    public interface FragmentCallback{
        void putBranchMarker(BranchStorage branchStorage);
        void showCallDialog(String branchPhone, String branchName);
        void goToDetailBranch(BranchStorage branchStorage);
        void saveListInActivity(List<BranchStorage> branchStorageList, int pagerPage);
        void goToSearch();
    }
}
