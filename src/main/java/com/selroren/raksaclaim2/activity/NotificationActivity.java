/*
 * Lists the user's notifications page by page from the server, with pull-to-refresh and links to
 * policy info and claim detail screens. onCreate reads an optional registration number and info
 * type from the intent, builds the list, and loads page 1 through setupNotif, which appends parsed
 * NotificationStorage items to the listData it shares with NotificationAdapter. The adapter calls
 * back into lastItem to fetch the next page, and into the two navigation methods when an item is
 * tapped. When the intent carried both filter values, the first result is opened at once and the
 * list reloads from page 1 when the user returns.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.NotificationAdapter;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.NotificationTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.NotificationStorage;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends ApplicationMasterActivity implements NotificationAdapter.notificationAdapterInterface,SwipeRefreshLayout.OnRefreshListener{

    private List<NotificationStorage> listData;
    private NotificationAdapter adapterNotification;
    private SwipeRefreshLayout swipeRefreshNotification;
    private RecyclerView rvNotification;
    private RelativeLayout rlDataNotFound;
    private ProgressDialog progressDialog;
    private FrameLayout btnBack;
    private TextView tvHeaderText;

    private LinearLayoutManager linearLayoutManager;
    private String type = "";
    private String noReg = "";
    /**
     * Page number string from the last response; lastItem parses it for the next request. It keeps
     * its last value once END_PAGE is set.
     */
    private String NEXT_PAGE;
    /**
     * Set when a response has no usable NEXT_PAGE; reset by onRefresh and after an automatic open.
     */
    private boolean END_PAGE = false;
    /**
     * Set after the first result is opened automatically, so that onResume empties the list and
     * reloads page 1 when the user comes back.
     */
    private boolean clearAndRetreive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        checkBundle();
        initData();
        initUi();
        initCntrl();

        setupNotif(1);
    }

    @Override
    protected void onResume(){
        super.onResume();
        logScreen("Notifications Screen", getClass().getName());
        // onResume also runs right after onCreate, but the flag is still false then, so only the
        // return from the opened info screen triggers a reload.
        if(clearAndRetreive){
            if(listData != null){
                listData.clear();
            }

            if(adapterNotification != null){
                adapterNotification.notifyDataSetChanged();
            }

            clearAndRetreive = false;
            setupNotif(1);
        }
    }

    private void checkBundle(){
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // Missing keys default to empty strings, which setupNotif treats as no filter for the
            // automatic open.
            noReg = extras.getString("no_reg", "");
            type = extras.getString("info_type", "");
        }
    }

    private void initCntrl() {
        swipeRefreshNotification.setOnRefreshListener(this);

        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });
        tvHeaderText.setText(R.string.notification);
    }

    private void initUi() {
        swipeRefreshNotification = findViewById(R.id.swipeRefreshNotification);
        rvNotification = findViewById(R.id.rvNotification);

        // The adapter gets the same listData instance that setupNotif fills, so
        // notifyDataSetChanged is enough to show new items.
        linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        rvNotification.setLayoutManager(linearLayoutManager);
        listData = new ArrayList<>();
        adapterNotification = new NotificationAdapter(getApplicationContext(), listData, this);
        rvNotification.setAdapter(adapterNotification);
        rvNotification.setNestedScrollingEnabled(true);
        rvNotification.setHasFixedSize(true);
        rvNotification.setItemAnimator(new DefaultItemAnimator());
        rvNotification.setAdapter(adapterNotification);

        btnBack = findViewById(R.id.flGenHeaderBack);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        rvNotification = findViewById(R.id.rvNotification);
        rlDataNotFound = findViewById(R.id.rlDataNotFound);
    }

    private void initData() {
    }

    private void setupNotif(final int page){
        //loading popup
        if(progressDialog != null){
            // The dialog is created once and reused; later loads only show it again if it is
            // hidden.
            if(progressDialog.isShowing() == false){
                progressDialog.show();
            }
        }else{
            progressDialog = Util.getProgressDialog(this,
                    getString(R.string.please_wait_text),
                    getString(R.string.getting_your_notification));
            progressDialog.show();
        }

        if(Util.isNetworkAvailable(this)){
            NotificationTransport.get_notification_list(this, type, noReg, String.valueOf(page), new IonMaster.IonCallback(){
                @Override
                public void onReadyCallback(String err, Object data){
                    if(err == null){
                        try{
                            // Expects data.LIST_NOTIF to be an array; a missing key or wrong type
                            // throws and lands in the catch below. Items are appended, so earlier
                            // pages stay in the list.
                            JsonObject dataObj = ((JsonObject)data).get("data").getAsJsonObject();
                            JsonArray listNotifArr = dataObj.get("LIST_NOTIF").getAsJsonArray();
                            for(int i = 0; i < listNotifArr.size(); i++) {
                                JsonObject listNotifObj = listNotifArr.get(i).getAsJsonObject();
                                NotificationStorage listNotif = new NotificationStorage();
                                listNotif.parse(listNotifObj);
                                listData.add(listNotif);
                            }

                            // The empty view appears only when no page loaded so far has returned
                            // any item.
                            if(listData.size() == 0){
                                rvNotification.setVisibility(View.GONE);
                                rlDataNotFound.setVisibility(View.VISIBLE);
                            }else{
                                rvNotification.setVisibility(View.VISIBLE);
                                rlDataNotFound.setVisibility(View.GONE);
                            }

                            // NEXT_PAGE must be a non-null primitive to continue. A response with
                            // NEXT_PAGE 2 stores the string 2, and lastItem then requests page 2;
                            // a null, missing, array or object value sets END_PAGE instead.
                            if(dataObj.get("NEXT_PAGE") != null && !dataObj.get("NEXT_PAGE").isJsonNull()){
                                if(dataObj.get("NEXT_PAGE") instanceof JsonPrimitive){
                                    NEXT_PAGE = dataObj.get("NEXT_PAGE").getAsString();
                                }else{
                                    END_PAGE = true;
                                }
                            }else{
                                END_PAGE = true;
                            }

                            adapterNotification.notifyDataSetChanged();
                            progressDialog.dismiss();
                            swipeRefreshNotification.setRefreshing(false);

                            // The first item is opened only when the intent supplied both type and
                            // noReg and at least one item came back. END_PAGE is cleared so the
                            // reload after returning can page again.
                            if(!type.equalsIgnoreCase("") && !noReg.equalsIgnoreCase("") && listData.size() > 0){
                                toActivityInfo(listData.get(0).getNO_DATA(),listData.get(0).getDESC());
                                clearAndRetreive = true;
                                END_PAGE = false;
                            }
                            // Clearing the filter here means the automatic open happens at most
                            // once, and every later page or refresh sends an empty type and noReg.
                            type = noReg = "";
                        }catch(Exception e){
                            e.printStackTrace();
                            progressDialog.dismiss();
                            swipeRefreshNotification.setRefreshing(false);
                            Toast.makeText(NotificationActivity.this, getString(R.string.error_when_processing_your_data), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        progressDialog.dismiss();
                        swipeRefreshNotification.setRefreshing(false);
                        Toast.makeText(NotificationActivity.this, err, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            // progressDialog is non-null here, because the branch above has just created or reused
            // it.
            Toast.makeText(this, getResources().getString(R.string.check_your_internet_connection), Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            swipeRefreshNotification.setRefreshing(false);
        }
    }

    @Override
    public void toActivityInfo(String no_data, String desc) {
        Intent i = new Intent(this, InfoPolicyDetailActivity.class);
        i.putExtra("NO_DATA", no_data);
        i.putExtra("DESC", desc);
        startActivity(i);
    }

    @Override
    public void toActivityDetailClaim(String plate_no, String claim_no) {
            Intent i = new Intent(this, HistoryClaimDetailActivity.class);
            i.putExtra("registration_number",plate_no);
            i.putExtra("claim_no",claim_no);
            startActivity(i);
    }

    @Override
    public void lastItem() {
        try{
            if(NEXT_PAGE != null && !NEXT_PAGE.isEmpty()){
                if(END_PAGE){
                    Toast.makeText(this, getResources().getString(R.string.data_successfully_load), Toast.LENGTH_SHORT).show();
                }else{
                    setupNotif(Integer.parseInt(NEXT_PAGE));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // The items and END_PAGE are cleared before asking for page 1, so the new first page does
        // not stack onto old data; the response overwrites NEXT_PAGE.
        swipeRefreshNotification.setRefreshing(true);
        listData.clear();
        END_PAGE = false;
        adapterNotification.notifyDataSetChanged();
        setupNotif(1);
    }

    @Override
    protected void onDestroy(){
        // Dismissing a dialog that is still showing before the activity is destroyed avoids a
        // leaked-window error.
        if(progressDialog != null && progressDialog.isShowing() == true){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
