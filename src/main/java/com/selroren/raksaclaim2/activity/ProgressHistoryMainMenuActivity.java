/*
 * Shows the user's claim and towing progress history in a swipe-to-refresh list and lets rows be
 * deleted after confirmation. onCreate builds an empty backing list, passes that same list to
 * ProgressHistoryAdapter, then fetches. getHistoryList appends a loading row, requests the history
 * through ProgressHistoryTransport and, on success, appends claim rows before towing rows.
 * Deletion takes two steps: the adapter callback deleteItem stores the position and opens a
 * dialog, and the dialog's positive button runs deleteItemFromList, which calls the server and
 * removes the row only after success. A pull-to-refresh cancels any pending fetch, clears the list
 * and fetches again.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.ProgressHistoryAdapter;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.ProgressHistoryTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.ProgressHistoryStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements three callbacks: the adapter reports delete and detail taps, GeneralDialog reports
 * button presses by tag, and the swipe layout reports pulls.
 */
public class ProgressHistoryMainMenuActivity extends ApplicationMasterActivity implements ProgressHistoryAdapter.AdapterCallback,
        GeneralDialog.GeneralDialogCallback, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView rvHistory;
    private RelativeLayout connProblemHolder;
    private FrameLayout btnBack;
    private ImageButton ibtnRetryConn;
    private TextView tvHeaderText;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ProgressDialog progressDialog;

    /**
     * Row index saved by deleteItem and read by deleteItemFromList. It stays set after a failed
     * delete, so the retry dialog targets the same row.
     */
    private int deletedItemPosition;

    /**
     * Holds the running history fetch. It is set when a fetch starts and cleared by that fetch's
     * callback.
     */
    private Future<JsonObject> historyListRequest;

    /**
     * Backing list shared with the adapter by reference, so each add or remove here is paired with
     * a matching adapter notification.
     */
    private List<ProgressHistoryStorage> historyStorageList;
    private ProgressHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_history_main_menu);
        // initData must run before initUi because the adapter is built around historyStorageList.
        // initUi must run before getHistoryList, which uses the views and the adapter.
        initData();
        initUi();
        initCntrl();
        getHistoryList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a fetch that is still running when the activity goes away.
        if (historyListRequest != null) {
            historyListRequest.cancel();
        }
    }

    private void initData() {
        historyStorageList = new ArrayList<>();
    }

    private void initUi() {
        rvHistory = findViewById(R.id.rvProgressHistoryList);
        btnBack = findViewById(R.id.flGenHeaderBack);
        ibtnRetryConn = findViewById(R.id.ibtnGeneralNoSignal);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        connProblemHolder = findViewById(R.id.rlProgressHistoryNoConnectionHolder);
        swipeRefreshLayout = findViewById(R.id.srlHistoryMainMenu);

        tvHeaderText.setText(R.string.claim_tow_progress);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        adapter = new ProgressHistoryAdapter(historyStorageList, this);

        rvHistory.setLayoutManager(linearLayoutManager);
        rvHistory.setNestedScrollingEnabled(true);
        rvHistory.setItemAnimator(new DefaultItemAnimator());
        rvHistory.setAdapter(adapter);
    }

    private void initCntrl() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ibtnRetryConn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHistoryList();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Switches back to list mode before every attempt, so a retry from the no-connection button
     * hides that panel again.
     */
    private void getHistoryList() {
        rvHistory.setVisibility(View.VISIBLE);
        connProblemHolder.setVisibility(View.GONE);
        // loading placeholder row, removed again when the request returns
        historyStorageList.add(new ProgressHistoryStorage(null, 2, true));
        adapter.addNewitem();
        // The future is kept so onDestroy and onRefresh can cancel it; the callback sets it back to
        // null once it has run.
        historyListRequest = ProgressHistoryTransport.getAllHistory(this, new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String error, Object result) {
                // Drops the loading row that was added before the request.
                historyStorageList.remove(historyStorageList.size() - 1);
                adapter.removeItem(0);
                if (error == null) {
                    // Expects data.HISTORY to hold CLAIM and TOWING arrays. A missing key or a
                    // value that is not an object throws here.
                    JsonObject realObject = ((JsonObject) result).get("data")
                            .getAsJsonObject().get("HISTORY").getAsJsonObject();
                    JsonArray claimArray = realObject.get("CLAIM").getAsJsonArray();

                    if (claimArray.size() > 0) {
                        for (JsonElement element : claimArray) {
                            ProgressHistoryStorage progressHistoryStorage =
                                    new ProgressHistoryStorage(getString(R.string.claim_text), 1, false);
                            // Fills the row's fields from the JSON element, using the app language
                            // returned by Util.getLanguage.
                            progressHistoryStorage.claimAndMainListParse(element.getAsJsonObject(), Util.getLanguage(ProgressHistoryMainMenuActivity.this));
                            historyStorageList.add(progressHistoryStorage);
                        }
                    }

                    JsonArray towingArray = realObject.get("TOWING").getAsJsonArray();
                    if (towingArray.size() > 0) {
                        for (JsonElement element : towingArray) {
                            ProgressHistoryStorage progressHistoryStorage =
                                    new ProgressHistoryStorage(getString(R.string.towing_text), 1, false);
                            progressHistoryStorage.claimAndMainListParse(element.getAsJsonObject(), Util.getLanguage(ProgressHistoryMainMenuActivity.this));
                            historyStorageList.add(progressHistoryStorage);
                        }
                    }

                    if (towingArray.size() > 0 || claimArray.size() > 0) {
                        // Sends one bulk notification for all new rows. For example, 3 claims and
                        // 2 towings give addItemInBundle(5). When both arrays are empty nothing is
                        // notified and the list stays empty.
                        adapter.addItemInBundle(towingArray.size() + claimArray.size());
                    }

                } else if (!historyListRequest.isCancelled()) {
                    connProblemHolder.setVisibility(View.VISIBLE);
                    rvHistory.setVisibility(View.GONE);
                }

                historyListRequest = null;
                // Runs in every outcome (success, error or cancel), so the pull-to-refresh spinner
                // always stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void deleteItem(int position) {
        showGeneralDialog(getString(R.string.warning_text), getString(R.string.do_you_want_to_delete_history), getString(R.string.delete), getString(R.string.cancel_text), "delete_history", false);
        // The position is stored right after the dialog opens. Nothing reads it until the user
        // confirms through positiveBtnClicked.
        deletedItemPosition = position;
    }

    @Override
    public void goToDetail(String regNumber, String dataType, String claimCompNumber) {

    }

    @Override
    public void loadMoreClicked() {
    }

    @Override
    public void positiveBtnClicked(String tag) {
        // Both the first confirmation and the retry after a failure resend the delete for the
        // stored position.
        switch (tag) {
            case "delete_history":
                deleteItemFromList();
                break;
            case "fail_delete_history":
                deleteItemFromList();
                break;
            default:
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String tag) {
    }

    public void deleteItemFromList() {

        // The data type is the localized label set when the row was parsed. It is converted to the
        // "claim" or "towing" key that the server call takes; any other value passes through
        // unchanged.
        String dataType = historyStorageList.get(deletedItemPosition).getDataType();

        progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.deleteing_history));
        progressDialog.show();
        if (dataType.equals(getString(R.string.claim_text))) {
            dataType = "claim";
        } else if (dataType.equals(getString(R.string.towing_text))) {
            dataType = "towing";
        }
        ProgressHistoryTransport.deleteTowingHistory(this,
                historyStorageList.get(deletedItemPosition).getRegNum(), dataType, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String error, Object result) {
                        // On success the row is removed from both the list and the adapter at the
                        // stored index. On failure the error text appears in a retry dialog tagged
                        // fail_delete_history.
                        if (error == null) {
                            progressDialog.dismiss();
                            historyStorageList.remove(deletedItemPosition);
                            adapter.removeItem(deletedItemPosition);
                        } else {
                            progressDialog.dismiss();
                            showGeneralDialog(getString(R.string.warning_text), error, getString(R.string.retry), getString(R.string.cancel_text), "fail_delete_history", false);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        if (historyListRequest != null) {
            historyListRequest.cancel();
        }
        // Clearing and notifying before refetching means the loading row is the only row while the
        // new request runs.
        historyStorageList.clear();
        adapter.notifyDataSetChanged();
        getHistoryList();
    }
}
