/*
 * Shows a towing claim screen with two paged lists, in-progress and completed, in one
 * RecyclerView, and loads each list page by page from the server. Each list has its own backing
 * list, page number and request future. Both loads start when the view is created, and the header
 * taps swap which list the adapter shows. A trailing footer entry with view type 2 marks a running
 * or failed load, and it is swapped in and out around each request. Deletes go through the host
 * activity, which first receives the item through FragmentCallback.deleteItem and later calls
 * deleteItemFromList, so the two calls must come in that order.
 */
package com.selroren.raksaclaim2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.ProgressHistoryAdapter;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.ProgressHistoryTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.ProgressHistoryStorage;

import java.util.ArrayList;
import java.util.List;

public class ProgressMainMenuTowingFragment extends Fragment implements ProgressHistoryAdapter.AdapterCallback,SwipeRefreshLayout.OnRefreshListener {
    /**
     * Values for currentListType, which records which list the adapter is bound to; -1 means none
     * is bound yet.
     */
    private static final int COMPLETED_LIST = 1;
    private static final int ON_PROGRESS_LIST = 2;

    /**
     * Set in onAttach from the hosting context, which must implement FragmentCallback.
     */
    private FragmentCallback callback;

    private LinearLayoutManager linearLayoutManager;
    private ProgressHistoryAdapter adapter;

    private View rootView;
    private RecyclerView rvTowingHistory;
    private LinearLayout llComplete, llProgress;
    private TextView tvProgCount, tvCompCount, tvConnError;
    private ImageButton ibtnRetryConnection;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * A non-null future means a request for that list is in flight, and a second request is not
     * started; the response callback sets it back to null.
     */
    private Future<JsonObject> historyListRequest;
    private Future<JsonObject> progressListRequest;
    /**
     * The page fields hold the next page to request, starting at 1; -1 means the server reported
     * no further page.
     */
    private int currentListType, historyPage, progressPage;
    /**
     * Position saved by deleteItem and read later by deleteItemFromList, after the host has
     * confirmed the delete.
     */
    private int deletedItemPosition;

    /**
     * Each list holds parsed items plus at most one trailing footer entry, so list size and item
     * count can differ by one.
     */
    private List<ProgressHistoryStorage> historyStorageList, progressStorageList;

    public interface FragmentCallback {
        void showToast(String message);

        void deleteItem(ProgressHistoryStorage historyStorage, int recyclerViewFrom);

        void goToDetail(String historyTransId, String historyTransNo, String title);
    }

    public ProgressMainMenuTowingFragment() {//constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: the lists must exist before initUi binds an adapter to one of
        // them, and the views and adapter must exist before the two loads touch them.
        rootView = inflater.inflate(R.layout.fragment_progress_main_menu_towing, container, false);

        initVariable();
        initUi();
        getProgressList();
        getHistoryList();
        initCntrl();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement FragmentCallback.
        callback = (FragmentCallback) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Another component can set these stored flags to ask for a reload; each flag is cleared
        // before the reset so the reload happens only once per request.
        if (FirebaseStorage.newInstance(getContext()).getIsRefreshTowingProgList()) {
            FirebaseStorage.newInstance(getContext()).setIsRefreshTowingProgList(false);

            resetProgressList();
        }

        if (FirebaseStorage.newInstance(getContext()).getIsRefreshTowingHistList()) {
            FirebaseStorage.newInstance(getContext()).setIsRefreshTowingHistList(false);

            resetHistoryList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels pending loads so their callbacks do not write to views of a destroyed fragment.
        if (historyListRequest != null) {
            historyListRequest.cancel();
        }
        if (progressListRequest != null) {
            progressListRequest.cancel();
        }
    }

    private void initVariable() {
        historyStorageList = new ArrayList<>();
        progressStorageList = new ArrayList<>();

        // Starting at -1 guarantees that the first setListSelectorTypeUi(false) in initUi sees a
        // change and binds the progress adapter.
        currentListType = -1;
        progressPage = 1;
        historyPage = 1;
    }

    private void initUi() {
        rvTowingHistory = (RecyclerView) rootView.findViewById(R.id.rvProgressMainMenuTowingList);
        llComplete = (LinearLayout) rootView.findViewById(R.id.llProgMainMenuHeaderCompleted);
        llProgress = (LinearLayout) rootView.findViewById(R.id.llProgMainMenuHeaderProgress);
        tvCompCount = (TextView) rootView.findViewById(R.id.tvProgMainMenuHeaderCompCount);
        tvProgCount = (TextView) rootView.findViewById(R.id.tvProgMainMenuHeaderProgCount);
        tvConnError = (TextView) rootView.findViewById(R.id.tvGenErrorMessage);
        ibtnRetryConnection = (ImageButton) rootView.findViewById(R.id.ibtnGeneralNoSignal);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srlTowingMainMenu);

        linearLayoutManager = new LinearLayoutManager(getContext());

        rvTowingHistory.setLayoutManager(linearLayoutManager);
        rvTowingHistory.setNestedScrollingEnabled(true);
        rvTowingHistory.setItemAnimator(new DefaultItemAnimator());

        // Binds the in-progress list first; the completed list is only bound once its header is
        // tapped.
        setListSelectorTypeUi(false);
    }

    private void initCntrl() {
        llProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListSelectorTypeUi(false);
            }
        });

        llComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListSelectorTypeUi(true);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);

        ibtnRetryConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the load of whichever list is currently shown, subject to the same
                // guards as scrolling.
                filterBeforeRequest();
            }
        });

        rvTowingHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page once the last fully visible position reaches half the list
                // size; with 10 entries, positions 5 and higher trigger it.
                int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                switch (currentListType) {
                    case COMPLETED_LIST:
                        //check if the list created, have at least 1 data and last list before it doesnt loading type and user has scroll to 50%
                        if (historyStorageList != null && historyStorageList.size() > 0 && historyStorageList.get(historyStorageList.size() - 1).getViewType() != 2 && lastVisibleItem >= historyStorageList.size() / 2) {
                            filterBeforeRequest();
                        }
                        break;
                    case ON_PROGRESS_LIST:
                        //check if the list created, have at least 1 data and last list before it doesnt loading type and user has scroll to 50%
                        if (progressStorageList != null && progressStorageList.size() > 0 && progressStorageList.get(progressStorageList.size() - 1).getViewType() != 2 && lastVisibleItem >= progressStorageList.size() / 2) {
                            filterBeforeRequest();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Starts the next page of the shown list only when no request for it is in flight and its page
     * is not -1; in every other case it just stops the refresh spinner.
     */
    private void filterBeforeRequest() {
        switch (currentListType) {
            case COMPLETED_LIST:
                if (historyListRequest == null) {
                    if (historyPage != -1) {
                        getHistoryList();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;
            case ON_PROGRESS_LIST:
                if (progressListRequest == null) {
                    if (progressPage != -1) {
                        getProgressList();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;
        }
    }

    /**
     * Rebuilds and binds the adapter only when the selection actually changes. The selected header
     * gets full opacity and the other is dimmed to 0.4.
     */
    private void setListSelectorTypeUi(boolean completed) {
        if (completed) {
            if (currentListType != COMPLETED_LIST) {
                llProgress.setAlpha(0.4f);
                llComplete.setAlpha(1f);

                adapter = new ProgressHistoryAdapter(historyStorageList, this);

                rvTowingHistory.setAdapter(adapter);

                currentListType = COMPLETED_LIST;
            }
        } else {
            if (currentListType != ON_PROGRESS_LIST) {
                llProgress.setAlpha(1f);
                llComplete.setAlpha(0.4f);

                adapter = new ProgressHistoryAdapter(progressStorageList, this);

                rvTowingHistory.setAdapter(adapter);

                currentListType = ON_PROGRESS_LIST;
            }
        }
    }

    /**
     * Loads the page held in progressPage into progressStorageList. It adds the footer first, then
     * either sends the request or, when offline, turns the footer into a non-loading footer and
     * shows a toast.
     */
    private void getProgressList() {
        //check if the textview error was showing
        if (rvTowingHistory.getVisibility() == View.GONE) {
            rvTowingHistory.setVisibility(View.VISIBLE);
            tvConnError.setVisibility(View.GONE);
            ibtnRetryConnection.setVisibility(View.GONE);
        }

        //start to add list load more if its bottom of scroll (swipe refresh list will not add list load more)
        if (progressStorageList.size() > 0 && progressStorageList.get(progressStorageList.size() - 1).getDataType() == null) {
            progressStorageList.set(progressStorageList.size() - 1, new ProgressHistoryStorage(null, 2, true));

            if (currentListType == ON_PROGRESS_LIST) {
                adapter.notifyDataSetChanged();
            }
        } else {
            progressStorageList.add(new ProgressHistoryStorage(null, 2, true));

            if (currentListType == ON_PROGRESS_LIST) {
                // The adapter is only told about changes when it is bound to this list; otherwise
                // the change is seen when the list is bound again.
                adapter.addNewitem();
            }
        }
        //end to add list load more

        if (Util.isNetworkAvailable(getContext())) {
            tvProgCount.setText(getString(R.string.please_wait_text));

            //request get progress data
            progressListRequest = ProgressHistoryTransport.getTowingProgress(getContext(), String.valueOf(progressPage), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String error, Object response) {
                    //remove load more item after request has completed
                    progressStorageList.remove(progressStorageList.size() - 1);

                    if (error == null) {
                        JsonObject respObject = (JsonObject) response;
                        // Expects a response shaped as data.towing (an array) plus an optional
                        // data.next.
                        JsonObject jsonData = respObject.get("data").getAsJsonObject();
                        JsonArray jsonArrayTowingProgress = jsonData.get("towing").getAsJsonArray();

                        //if response has array
                        if (jsonArrayTowingProgress.size() > 0) {
                            //parse the array
                            for (JsonElement jsonElement : jsonArrayTowingProgress) {
                                ProgressHistoryStorage currentItem = new ProgressHistoryStorage(getString(R.string.towing_text), 1, false);
                                currentItem.claimAndMainListParse(jsonElement.getAsJsonObject(), Util.getLanguage(getContext()));

                                progressStorageList.add(currentItem);
                            }

                            //update adapter incase users swipes currently on this list
                            if (currentListType == ON_PROGRESS_LIST) {
                                // Notifies the adapter of the new entries as one batch.
                                adapter.addItemInBundle(jsonArrayTowingProgress.size());
                            }
                        } else {
                            //update adapter incase users swipes currently on this list
                            if (currentListType == ON_PROGRESS_LIST) {
                                // After the footer was removed, the size equals the footer's old
                                // position. With 11 entries including the footer, removing leaves
                                // 10, and position 10 is the removed row.
                                adapter.removeItem(progressStorageList.size());
                            }

                            // This -1 can be overwritten by the next check below. An empty page
                            // whose next is 4 still leaves progressPage at 4.
                            progressPage = -1;
                        }

                        //if next is not null and exist
                        if (jsonData.get("next") != null) {
                            //if its a primitive (integer)
                            if (jsonData.get("next") instanceof JsonPrimitive) {
                                progressPage = jsonData.get("next").getAsInt();
                            } else {
                                progressPage = -1;
                            }
                        } else {
                            progressPage = -1;
                        }

                        // The footer is already gone, so the full size is the item count.
                        tvProgCount.setText(getString(R.string.you_have) + " " + progressStorageList.size() + " " + getString(R.string.progress_text));
                    } else if (progressListRequest != null && !progressListRequest.isCancelled()) {
                        //add again load more, but not loading anymore
                        progressStorageList.add(new ProgressHistoryStorage(null, 2, false));

                        //update adapter incase users swipes currently on this list
                        if (currentListType == ON_PROGRESS_LIST) {
                            adapter.notifyDataSetChanged();
                        }

                        // The count leaves out the trailing footer. A list holding only the footer
                        // shows an empty count text.
                        if ((progressStorageList.size() - 1) == 0) {
                            tvProgCount.setText("");
                        } else {
                            tvProgCount.setText(getString(R.string.you_have) + " " + (progressStorageList.size() - 1) + " " + getString(R.string.progress_text));
                        }

                        callback.showToast(error);
                    }

                    // Clearing the future allows the next load for this list.
                    progressListRequest = null;

                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            swipeRefreshLayout.setRefreshing(false);

            //delete the load if users don't have any internet connections
            progressStorageList.set(progressStorageList.size() - 1, new ProgressHistoryStorage(null, 2, false));

            //update adapter incase users swipes currently on this list
            if (currentListType == ON_PROGRESS_LIST) {
                adapter.notifyDataSetChanged();
            }

            if ((progressStorageList.size() - 1) == 0) {
                tvProgCount.setText("");
            } else {
                tvProgCount.setText(getString(R.string.you_have) + " " + (progressStorageList.size() - 1) + " " + getString(R.string.progress_text));
            }

            callback.showToast(getString(R.string.check_your_internet_connection));
        }
    }

    /**
     * Mirrors getProgressList for the completed list, using historyStorageList, historyPage,
     * historyListRequest and tvCompCount.
     */
    private void getHistoryList() {
        //check if the textview error was showing    (together with icon button retry)
        if (rvTowingHistory.getVisibility() == View.GONE) {
            rvTowingHistory.setVisibility(View.VISIBLE);
            tvConnError.setVisibility(View.GONE);
            ibtnRetryConnection.setVisibility(View.GONE);
        }

        //start to add list load more if its bottom of scroll (swipe refresh list will not add list load more)
        if (historyStorageList.size()>0 && historyStorageList.get(historyStorageList.size()-1).getDataType()==null){
            historyStorageList.set(historyStorageList.size()-1,new ProgressHistoryStorage(null, 2, true));

            if(currentListType==COMPLETED_LIST){
                adapter.notifyDataSetChanged();
            }
        }else {
            historyStorageList.add(new ProgressHistoryStorage(null, 2, true));

            if(currentListType==COMPLETED_LIST){
                // Only a footer is added here, so the adapter is notified of one new entry.
                adapter.addNewitem();
            }
        }
        //end to add list load more

        if (Util.isNetworkAvailable(getContext())) {
            tvCompCount.setText(getString(R.string.please_wait_text));

            //request get history data
            historyListRequest=ProgressHistoryTransport.getHistoryTowing(getContext(), String.valueOf(historyPage), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String error, Object response) {
                    //remove load more item after request has completed
                    historyStorageList.remove(historyStorageList.size()-1);

                    if(error==null){
                        JsonObject respObject=(JsonObject)response;
                        JsonObject jsonData=respObject.get("data").getAsJsonObject();
                        JsonArray jsonArrayTowingHist=jsonData.get("towing").getAsJsonArray();

                        //if response has array
                        if(jsonArrayTowingHist.size()>0){
                            //parse the array
                            for(JsonElement jsonElement : jsonArrayTowingHist){
                                ProgressHistoryStorage currentItem=new ProgressHistoryStorage(getString(R.string.towing_text), 1, false);
                                currentItem.claimAndMainListParse(jsonElement.getAsJsonObject(),Util.getLanguage(getContext()));

                                historyStorageList.add(currentItem);
                            }

                            //update adapter incase users swipes currently on this list
                            if(currentListType==COMPLETED_LIST){
                                adapter.addItemInBundle(jsonArrayTowingHist.size());
                            }
                        }else{
                            //update adapter incase users swipes currently on this list
                            if(currentListType==COMPLETED_LIST){
                                // Uses the same index as the progress list: after removal, the
                                // size is the old footer position.
                                adapter.removeItem(historyStorageList.size());
                            }

                            historyPage=-1;
                        }

                        //if next is not null and exist
                        if(jsonData.get("next")!=null){
                            //if its a primitive (integer)
                            if(jsonData.get("next") instanceof JsonPrimitive){
                                // The numeric next page is stored for the next scroll-triggered or
                                // refresh-triggered request.
                                historyPage=jsonData.get("next").getAsInt();
                            }else{
                                historyPage=-1;
                            }
                        }else{
                            historyPage=-1;
                        }

                        tvCompCount.setText(getString(R.string.you_have)+" "+historyStorageList.size()+" "+getString(R.string.history_text));
                    }else if(historyListRequest!=null && !historyListRequest.isCancelled()){
                        //add again load more, but not loading anymore
                        historyStorageList.add(new ProgressHistoryStorage(null, 2, false));

                        //update adapter incase users swipes currently on this list
                        if(currentListType==COMPLETED_LIST){
                            adapter.notifyDataSetChanged();
                        }

                        if((historyStorageList.size()-1)==0){
                            tvCompCount.setText("");
                        }else{
                            // Subtracts one for the non-loading footer that was just added back.
                            tvCompCount.setText(getString(R.string.you_have)+" "+(historyStorageList.size()-1)+" "+getString(R.string.history_text));
                        }

                        callback.showToast(error);
                    }

                    historyListRequest=null;

                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }else{
            swipeRefreshLayout.setRefreshing(false);

            //delete the load if users don't have any internet connections
            historyStorageList.set(historyStorageList.size()-1,new ProgressHistoryStorage(null, 2, false));

            //update adapter incase users swipes currently on this list
            if(currentListType==COMPLETED_LIST){
                adapter.notifyDataSetChanged();
            }

            if((historyStorageList.size()-1)==0){
                tvCompCount.setText("");
            }else{
                tvCompCount.setText(getString(R.string.you_have)+" "+(historyStorageList.size()-1)+" "+getString(R.string.history_text));
            }

            callback.showToast(getString(R.string.check_your_internet_connection));
        }
    }

    /**
     * Called by the host after it has handled the delete passed to FragmentCallback.deleteItem. It
     * acts on the list that is shown now and on deletedItemPosition. If five or fewer entries
     * remain and more pages exist, the whole list is reloaded from page 1 so the screen fills
     * again. Otherwise only the one row is removed and the count is updated.
     */
    public void deleteItemFromList() {
        if (currentListType == COMPLETED_LIST) {
            //delete data (item) in historyStorageList
            historyStorageList.remove(deletedItemPosition);

            //if the history storage also has more count and aren't on last
            if (historyStorageList.size() <= 5 && historyPage != -1) {
                resetHistoryList();
            } else {
                adapter.removeItem(deletedItemPosition);

                tvCompCount.setText(getString(R.string.you_have) + " " + historyStorageList.size() + " " + getString(R.string.history_text));
            }
        } else {
            //delete data (item) in progressStorageList
            progressStorageList.remove(deletedItemPosition);

            //if the progress storage also has more count and aren't on last
            if (progressStorageList.size() <= 5 && progressPage != -1) {
                resetProgressList();
            } else {
                adapter.removeItem(deletedItemPosition);

                tvProgCount.setText(getString(R.string.you_have) + " " + progressStorageList.size() + " " + getString(R.string.progress_text));
            }
        }
    }

    /**
     * Cancels any running load, empties the list, and fetches page 1 again. The clear and the
     * adapter notify are skipped when the list is already empty, because there is nothing to
     * remove.
     */
    public void resetProgressList() {
        if (progressStorageList.size() > 0) {
            if (progressListRequest != null) {
                // Cancelling first keeps an old response from adding items to the list that was
                // just cleared.
                progressListRequest.cancel(true);
            }

            progressStorageList.clear();

            //update adapter incase users swipes currently on this list
            if (currentListType == ON_PROGRESS_LIST) {
                adapter.notifyDataSetChanged();
            }

            progressPage = 1;

            getProgressList();
        } else {
            progressPage = 1;

            if (progressListRequest != null) {
                progressListRequest.cancel(true);
            }

            getProgressList();
        }
    }

    /**
     * Same reset as resetProgressList, applied to the completed list and its request and page.
     */
    public void resetHistoryList() {
        if (historyStorageList.size() > 0) {
            if (historyListRequest != null) {
                historyListRequest.cancel(true);
            }

            historyStorageList.clear();

            //update adapter incase users swipes currently on this list
            if (currentListType == COMPLETED_LIST) {
                adapter.notifyDataSetChanged();
            }

            historyPage = 1;

            getHistoryList();
        } else {
            historyPage = 1;

            if (historyListRequest != null) {
                historyListRequest.cancel(true);
            }

            getHistoryList();
        }
    }

    /**
     * Adapter callback for a delete request. It saves the position for deleteItemFromList and
     * passes the chosen item to the host, always with 2 as recyclerViewFrom.
     */
    @Override
    public void deleteItem(int position) {
        deletedItemPosition = position;

        if (currentListType == COMPLETED_LIST) {
            callback.deleteItem(historyStorageList.get(position), 2);
        } else {
            callback.deleteItem(progressStorageList.get(position), 2);
        }
    }

    @Override
    public void goToDetail(String historyTransId, String historyTransNo, String typeUrl) {
        callback.goToDetail(historyTransId, historyTransNo, typeUrl);
    }

    /**
     * Called from the footer's load more action. It reloads the shown list's current page unless a
     * request for it is already running.
     */
    @Override
    public void loadMoreClicked() {
        switch (currentListType) {
            case COMPLETED_LIST:
                if (historyListRequest == null) {
                    getHistoryList();
                }
                break;
            case ON_PROGRESS_LIST:
                if (progressListRequest == null) {
                    getProgressList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull reloads the shown list from page 1. If a load for that list is still running, the
        // pull is ignored and the spinner is stopped at once.
        swipeRefreshLayout.setRefreshing(true);

        switch (currentListType) {
            case COMPLETED_LIST:
                if (historyListRequest == null) {
                    resetHistoryList();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;
            case ON_PROGRESS_LIST:
                if (progressListRequest == null) {
                    resetProgressList();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;
            default:
                break;
        }
    }
}
