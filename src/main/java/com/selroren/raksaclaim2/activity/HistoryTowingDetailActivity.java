/*
 * Shows one towing request's detail screen: it loads the detail for the registration number passed
 * in the intent, fills in the driver and assistant views, builds a numbered information list, and
 * marks the tow location on a map. Once both the map and the parsed detail exist, whichever
 * arrives second calls setMap and trackDriver. That starts a polling loop: trackDriver fetches the
 * driver's position, putMarkers draws it and calls getDriverEta, and the ETA callback schedules
 * the next trackDriver through a one-shot timer. A local broadcast carrying the same towing number
 * reloads the data, and failures show retry dialogs tagged "fail_detail" or "fail_update".
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.FuaAdapter;
import com.selroren.raksaclaim2.dialogfragment.CallDialog;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.iontransport.GoogleDirectionApiTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.ProgressHistoryTransport;
import com.selroren.raksaclaim2.iontransport.TowingTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.ImageCircleTransformation;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.ClaimHistoryDetailStorage;
import com.selroren.raksaclaim2.storage.GoogleDirectionStorage;
import com.selroren.raksaclaim2.storage.ProgressHistoryStorage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Retry dialogs report their buttons back through positiveBtnClicked and negativeBtnClicked, keyed
 * by the dialog tag, and the map fragment reports readiness through onMapReady.
 */
public class HistoryTowingDetailActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback, OnMapReadyCallback {
    private ProgressDialog progressDialog;
    /**
     * Non-null only while a detail request is in flight, because both callback branches reset it
     * to null; the broadcast receiver reads it to decide whether a running load must be cancelled
     * first.
     */
    private Future<JsonObject> getTowingDetail;
    /**
     * trackDriver starts a new position request only while getDriverLocRequest is null. onDestroy
     * cancels both futures so that their callbacks stop scheduling further polls.
     */
    private Future<JsonObject> getDriverLocRequest, getDriverEtaRequest;
    private BroadcastReceiver broadcastReceiver;

    private FrameLayout btnBack;
    private Button btnCallDriver, btnPlateNumber;
    private TextView tvHeaderText;
    private TextView tvDriverName, tvAssistantName, tvEta;
    private RecyclerView rvInformation;
    private ImageView ivDriverPict, ivAssistantPict;
    private NestedScrollView scrollView;
    private CardView cvInformation;
    private ProgressBar pbInfo;

    private String regNumber;
    private CallDialog hotlineDialog;
    private GoogleMap gMap;
    /**
     * Keeps the tow-location marker from being added more than once per full load; initData(false)
     * resets it.
     */
    private boolean isMapSet;
    /**
     * Set on every full load and cleared by setDataToUi when the licence number or driver phone is
     * empty, in which case polling never starts.
     */
    private boolean isTrackingDriver;
    /**
     * Holds the one pending poll timer; it is set to null when the timer fires, so onDestroy only
     * has a live timer to cancel.
     */
    private CountDownTimer countDownTimer;
    /**
     * Only one driver marker exists at a time, because each new position removes the previous
     * marker.
     */
    private Marker driverMarker;
    /**
     * Selectors for putMarkers: MARKER_TOW_LOC draws the destination and MARKER_DRIVER draws the
     * driver and triggers an ETA lookup.
     */
    private final static int MARKER_DRIVER = 1, MARKER_TOW_LOC = 2;
    /**
     * Zoom 12 is used for the fallback view before the detail is known, and zoom 17 is used once
     * the tow location is available.
     */
    private final static float ZOOM_CITY_LEVEL = 12, ZOOM_STREET_LEVEL = 17;
    // storage
    private ProgressHistoryStorage progressHistoryStorage;

    // info
    private FuaAdapter fuaAdapter;
    /**
     * Filled in place by setInformation, so the FuaAdapter holding this same list sees refreshed
     * rows after notifyDataSetChanged.
     */
    private List<ClaimHistoryDetailStorage> infoList;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((BaseApplication) getApplication()).getDefaultTracker();
        infoList = new ArrayList<>();
        initUi();
        initCntrl();
        initMap();
        initData(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logScreen("Towing Detail Screen", getClass().getName());
        // The receiver is registered only while the activity is resumed, matching the unregister
        // call in onPause, so broadcasts sent while paused trigger no reload.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("broadcast_prog_hist"));
    }

    @Override
    protected void onDestroy() {
        // Cancelling the futures makes their callbacks see isCancelled() and skip rescheduling,
        // which ends the polling loop together with the cancelled timer.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (getDriverLocRequest != null) {
            getDriverLocRequest.cancel(true);
        }
        if (getDriverEtaRequest != null) {
            getDriverEtaRequest.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * With isLiveInfoUpdate false, this runs a full load behind a blocking progress dialog and
     * rebuilds the header, map and tracking. With true, it only refreshes the information card
     * while its spinner shows.
     */
    private void initData(final boolean isLiveInfoUpdate) {
        if (Util.isNetworkAvailable(this)) {
            if (!isLiveInfoUpdate) {
                // A full load restarts tracking and allows setMap to place the tow marker again.
                isTrackingDriver = true;
                isMapSet = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.getting_your_towing_detail));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The registration number is read only on a full load; live updates reuse the
                // stored value.
                regNumber = getIntent().getStringExtra("registration_number");
            } else {
                cvInformation.setVisibility(View.VISIBLE);
                pbInfo.setVisibility(View.VISIBLE);
                rvInformation.setVisibility(View.GONE);
            }
            // The future is kept so that the broadcast receiver can cancel an in-flight load
            // before starting another one.
            getTowingDetail = ProgressHistoryTransport.getTowingHistoryDetail(this, regNumber, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object result) {
                    if (errorMessage == null) {
                        JsonObject jsonObject = ((JsonObject) result).get("data").getAsJsonObject();
                        if (!isLiveInfoUpdate) {
                            progressDialog.dismiss();
                            // The storage object is replaced only on a full load, so live updates
                            // leave the driver views and map untouched and only rebuild the list.
                            progressHistoryStorage = new ProgressHistoryStorage("", -1, false);
                            progressHistoryStorage.towingDetailParse(jsonObject);
                            setDataToUi();
                            // If the map is not ready yet, onMapReady performs setMap and
                            // trackDriver later, because progressHistoryStorage is now set.
                            if (gMap != null) {
                                setMap();
                                // setDataToUi has already run at this point, so an empty licence
                                // number or phone has already turned tracking off.
                                if (isTrackingDriver) {
                                    trackDriver();
                                }
                            }
                        }
                        // Both modes rebuild the information list from the same "data" object.
                        setInformation(jsonObject);
                        getTowingDetail = null;
                    } else {
                        // A cancelled load, which happens when the receiver restarts it, must not
                        // raise a retry dialog. A failed live update shows its retry
                        // dialog only once the information list has been built at least once.
                        if (!isLiveInfoUpdate && !getTowingDetail.isCancelled()) {
                            progressDialog.dismiss();
                            showGeneralDialog(getString(R.string.warning_text), errorMessage, getString(R.string.retry), getString(R.string.cancel_text), "fail_detail", false);
                        } else if (fuaAdapter != null && !getTowingDetail.isCancelled()) {
                            pbInfo.setVisibility(View.VISIBLE);
                            rvInformation.setVisibility(View.GONE);
                            showGeneralDialog(getString(R.string.warning_text), errorMessage, getString(R.string.retry), getString(R.string.cancel_text), "fail_update", false);
                        }
                        getTowingDetail = null;
                    }
                }
            });
        } else {
            // Offline failures reuse the same tags as request failures, so Retry repeats the same
            // kind of load.
            if (!isLiveInfoUpdate) {
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), getString(R.string.retry), getString(R.string.cancel_text), "fail_detail", false);
            } else {
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), getString(R.string.retry), getString(R.string.cancel_text), "fail_update", false);
            }
        }
    }

    private void initMap() {
        // getMapAsync delivers the map to onMapReady on this activity.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.historyTowDetailMap);
        supportMapFragment.getMapAsync(this);
    }

    private void initUi() {
        setContentView(R.layout.activity_history_towing_detail);
        btnCallDriver = findViewById(R.id.btnTowingDetailHistoryCallDriver);
        btnPlateNumber = findViewById(R.id.btnTowingDetailHistoryPlateNum);
        ivDriverPict = findViewById(R.id.ivTowingDetailHistoryDriverPict);
        ivAssistantPict = findViewById(R.id.ivTowingDetailHistoryAssistPict);
        tvAssistantName = findViewById(R.id.tvTowingDetailHistoryAssistName);
        tvDriverName = findViewById(R.id.tvTowingDetailHistoryDriverName);
        tvEta = findViewById(R.id.tvTowDetailMapEta);
        btnBack = findViewById(R.id.flGenHeaderBack);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        rvInformation = findViewById(R.id.rvTowingDetailInfo);
        cvInformation = findViewById(R.id.cvTowingDetailInfo);
        pbInfo = findViewById(R.id.pbTowingDetailInfo);
        scrollView = findViewById(R.id.svTowingDetail);
        tvHeaderText.setText(getString(R.string.towing_status));
    }

    private void initCntrl() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnCallDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the call dialog is showing does nothing, so two dialogs never
                // stack.
                if (hotlineDialog != null && hotlineDialog.getDialog() != null && hotlineDialog.getDialog().isShowing()) {
                    return;
                }
                // The number comes from the parsed detail; setDataToUi disables this button when
                // that number is empty.
                hotlineDialog = CallDialog.newInstance(progressHistoryStorage.getTowDriverPhone(), getString(R.string.call_driver));
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                // Any leftover fragment under the same tag is removed in the same transaction that
                // adds the new dialog.
                if (getSupportFragmentManager().findFragmentByTag("hotline_dialog") != null) {
                    fragmentTransaction.remove(getSupportFragmentManager().findFragmentByTag("hotline_dialog"));
                }
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // state has been saved.
                fragmentTransaction.add(hotlineDialog, "hotline_dialog").commitAllowingStateLoss();
            }
        });
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getExtras() != null && intent.getExtras().getBundle("broadcast_bundle") != null) {
                    Bundle bundle = intent.getExtras().getBundle("broadcast_bundle");
                    // Only broadcasts whose "towing_no" equals this screen's registration number
                    // trigger a reload; all others are ignored.
                    if (bundle != null && bundle.getString("towing_no") != null && bundle.getString("towing_no").equals(regNumber)) {
                        // A load in flight is cancelled first, and the existing comment explains
                        // why its error path stays silent. If the blocking dialog is still
                        // showing, the cancelled load was a full one, so a full load starts again.
                        // Otherwise a live update follows.
                        if (getTowingDetail != null) {
                            getTowingDetail.cancel();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();

                                progressDialog = Util.getProgressDialog(HistoryTowingDetailActivity.this, getString(R.string.please_wait_text), getString(R.string.getting_your_towing_detail));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                initData(false);
                            } else {
                                initData(true);
                            }
                        } else {
                            initData(true);
                        }
                    }
                }
            }
        };
    }

    /**
     * Copies the parsed names, licence number, phone and photos into the header views. An empty
     * licence number or phone turns isTrackingDriver off before the caller checks it.
     */
    private void setDataToUi() {
        tvAssistantName.setText(progressHistoryStorage.getTowAsstName());
        tvDriverName.setText(progressHistoryStorage.getTowDriverName());
        if (progressHistoryStorage.getTowLicenseNum().isEmpty()) {
            isTrackingDriver = false;
            btnPlateNumber.setVisibility(View.INVISIBLE);
        } else {
            btnPlateNumber.setVisibility(View.VISIBLE);
            btnPlateNumber.setText(progressHistoryStorage.getTowLicenseNum());
        }
        if (progressHistoryStorage.getTowDriverPhone().isEmpty()) {
            isTrackingDriver = false;
            btnCallDriver.setEnabled(false);
        } else {
            btnCallDriver.setEnabled(true);
        }
        // A photo is requested only for a non-empty URL. Each photo is cropped to a circle by
        // ImageCircleTransformation, with the shared placeholder shown while it loads.
        if (!progressHistoryStorage.getTowDriverUrl().isEmpty())
            Picasso.with(this).load(progressHistoryStorage.getTowDriverUrl()).placeholder(R.drawable.icon_supir_asisten).fit().centerCrop().transform(new ImageCircleTransformation()).into(ivDriverPict);
        if (!progressHistoryStorage.getTowAsstUrl().isEmpty())
            Picasso.with(this).load(progressHistoryStorage.getTowAsstUrl()).placeholder(R.drawable.icon_supir_asisten).fit().centerCrop().transform(new ImageCircleTransformation()).into(ivAssistantPict);
    }

    /**
     * The card is shown only when "INFORMATION" is a JSON array with at least one element; a
     * missing key, a non-array value or an empty array all hide it.
     */
    private void setInformation(JsonObject jsonObject) {
        if (jsonObject.get("INFORMATION") != null) {
            if (jsonObject.get("INFORMATION") instanceof JsonArray) {
                JsonArray array = jsonObject.get("INFORMATION").getAsJsonArray();
                if (array.size() > 0) {
                    // The list is cleared only after the array is known to be non-empty, so an
                    // empty array hides the card but leaves the previous rows in the list.
                    infoList.clear();
                    for (int i = 0; i < array.size(); i++) {
                        jsonObject = array.get(i).getAsJsonObject();
                        ClaimHistoryDetailStorage storage = new ClaimHistoryDetailStorage();
                        storage.parseTowingInfo(jsonObject);
                        // Rows are numbered from one, so a three-element array gives "1.", "2."
                        // and "3.".
                        storage.setFuaNum(String.valueOf(i + 1) + ".");
                        infoList.add(storage);
                    }
                    // The adapter and layout manager are attached once. Later refreshes only
                    // notify the adapter and scroll the page to the bottom.
                    if (fuaAdapter == null) {
                        fuaAdapter = new FuaAdapter(infoList);
                        rvInformation.setLayoutManager(new LinearLayoutManager(this));
                        rvInformation.setAdapter(fuaAdapter);
                        rvInformation.setItemAnimator(new DefaultItemAnimator());
                        // With nested scrolling off, the list scrolls together with the
                        // surrounding NestedScrollView.
                        rvInformation.setNestedScrollingEnabled(false);
                    } else {
                        fuaAdapter.notifyDataSetChanged();
                        // The scroll is posted so that it runs after the refreshed rows have been
                        // laid out.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                    cvInformation.setVisibility(View.VISIBLE);
                    pbInfo.setVisibility(View.GONE);
                    rvInformation.setVisibility(View.VISIBLE);
                } else {
                    cvInformation.setVisibility(View.GONE);
                }
            } else {
                cvInformation.setVisibility(View.GONE);
            }
        } else {
            cvInformation.setVisibility(View.GONE);
        }
    }

    /**
     * Callers check gMap before calling this method. Without parsed detail, the camera moves to
     * fixed fallback coordinates at city zoom and isMapSet stays false, so a later call still
     * places the tow marker and zooms to street level.
     */
    private void setMap() {
        if (!isMapSet) {
            if (progressHistoryStorage != null) {
                isMapSet = true;
                putMarkers(MARKER_TOW_LOC, null);
                moveCamera(progressHistoryStorage.getLatTow(), progressHistoryStorage.getLongTow(), ZOOM_STREET_LEVEL);
            } else {
                moveCamera(-6.175405, 106.827153, ZOOM_CITY_LEVEL);
            }
        }
    }

    /**
     * MARKER_TOW_LOC reads its position from progressHistoryStorage and ignores latLng.
     * MARKER_DRIVER needs a non-null latLng, replaces the old driver marker and continues the loop
     * through getDriverEta.
     */
    private void putMarkers(int type, LatLng latLng) {
        switch (type) {
            case MARKER_TOW_LOC:
                LatLng towLoc = new LatLng(progressHistoryStorage.getLatTow(), progressHistoryStorage.getLongTow());
                gMap.addMarker(new MarkerOptions().position(towLoc));
                break;
            case MARKER_DRIVER:
                Log.d("TOWING_POSITION2", "lat: " + latLng.latitude + ", lon: " + latLng.longitude);
                if (driverMarker != null) {
                    driverMarker.remove();
                }
                driverMarker = gMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_driver)));
                Log.d("TOWING_POSITION2", "coordinate: " + latLng.toString());
                // The origin is sent as "lat,lng", for example "-6.2,106.8".
                getDriverEta(String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude));
                break;
        }
    }

    private void moveCamera(double lat, double lng, float zoom) {
        LatLng latLng = new LatLng(lat, lng);
        // The two zeros are tilt and bearing, which gives a flat, north-up view.
        CameraPosition position = new CameraPosition(latLng, zoom, 0, 0);
        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * The tick interval equals the total duration, so only onFinish matters: the timer acts as a
     * single delay before the next poll. Each call overwrites countDownTimer with the new timer.
     */
    private void startTimerForGetDriverPos(int milliMillis) {
        Log.d("TOWING_POSITION2", "timer start: " + milliMillis);
        countDownTimer = new CountDownTimer(milliMillis, milliMillis) {
            @Override
            public void onTick(long milliMillis) {
            }

            @Override
            public void onFinish() {
                // The field is cleared before polling again, so onDestroy never cancels a timer
                // that has already finished.
                countDownTimer = null;
                trackDriver();
            }
        };
        countDownTimer.start();
    }

    /**
     * A successful position request leads to putMarkers and getDriverEta, whose callback waits 15
     * seconds before the next poll. Any missing or invalid position, network error or offline
     * state waits 20 seconds instead. If a position request is still pending, the method also just
     * waits 20 seconds.
     */
    private void trackDriver() {
        if (Util.isNetworkAvailable(this) && getDriverLocRequest == null) {
            getDriverLocRequest = TowingTransport.getDriverPosition(this, progressHistoryStorage.getDriverId(), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object result) {
                    if (errorMessage == null) {
                        JsonObject jsonObject = ((JsonObject) result);
                        if (jsonObject.get("status") != null) {
                            if (jsonObject.get("status") instanceof JsonPrimitive) {
                                // Only a status of 1 is treated as carrying a position; any other
                                // value, or a non-primitive status, falls through to the 20-second
                                // retry.
                                int status = jsonObject.get("status").getAsInt();
                                if (status == 1) {
                                    JsonObject data = jsonObject.get("data").getAsJsonObject();
                                    // Each coordinate arrives as a trimmed string. Both must be
                                    // non-empty before any marker is drawn.
                                    String latDriver = "", lonDriver = "";
                                    if (data.get("LONGITUDE") != null && data.get("LONGITUDE") instanceof JsonPrimitive) {
                                        lonDriver = data.get("LONGITUDE").getAsString().trim();
                                    }
                                    if (data.get("LATITUDE") != null && data.get("LATITUDE") instanceof JsonPrimitive) {
                                        latDriver = data.get("LATITUDE").getAsString().trim();
                                    }
                                    Log.d("TOWING_POSITION", "lat: " + latDriver + ", lon: " + lonDriver);
                                    if (!latDriver.isEmpty() && !lonDriver.isEmpty()) {
                                        // The strings are parsed with Double.valueOf, so "-6.2"
                                        // becomes -6.2.
                                        putMarkers(MARKER_DRIVER, new LatLng(Double.valueOf(latDriver), Double.valueOf(lonDriver)));
                                    } else {
                                        startTimerForGetDriverPos(20000);
                                    }
                                } else {
                                    startTimerForGetDriverPos(20000);
                                }
                            } else {
                                startTimerForGetDriverPos(20000);
                            }
                        } else {
                            startTimerForGetDriverPos(20000);
                        }
                    } else {
                        // A request cancelled in onDestroy schedules nothing, which ends the loop.
                        if (!getDriverLocRequest.isCancelled()) {
                            startTimerForGetDriverPos(20000);
                        }
                    }
                    // Clearing the field lets the next trackDriver call start a fresh request.
                    getDriverLocRequest = null;
                }
            });
        } else {
            startTimerForGetDriverPos(20000);
        }
    }

    private void getDriverEta(String dLatLon) {
        // The route runs from the driver's "lat,lng" to the tow location, and the app language is
        // passed along with the request.
        getDriverEtaRequest = GoogleDirectionApiTransport.getGoogleApiDirection(this, dLatLon, progressHistoryStorage.getLatTow() + "," + progressHistoryStorage.getLongTow(), Util.getLanguage(this), new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                getDriverLocRequest = null;
                if (e == null) {
                    GoogleDirectionStorage storage = new GoogleDirectionStorage();
                    // The ETA label is updated only when a route is present; otherwise it keeps
                    // its previous text, or stays in its layout state if no ETA has been shown
                    // yet.
                    if (storage.isRouteAvailable(result)) {
                        storage.parseGoogleDirection(result);
                        tvEta.setVisibility(View.VISIBLE);
                        tvEta.setText(getString(R.string.estimated_time_arrival) + " " + storage.getEta());
                    }
                }
                // Unless the lookup was cancelled, the next poll is scheduled whether or not it
                // succeeded, which keeps the tracking loop alive.
                if (!getDriverEtaRequest.isCancelled()) {
                    startTimerForGetDriverPos(15000);
                }
            }
        });
    }

    @Override
    public void positiveBtnClicked(String tag) {
        switch (tag) {
            case "fail_update":
                initData(true);
                break;
            case "fail_detail":
                initData(false);
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String tag) {
        // Cancelling a failed full load leaves the screen. Cancelling a failed live update only
        // closes the dialog and keeps the old information.
        switch (tag) {
            case "fail_detail":
                onBackPressed();
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        setMap();
        if (progressHistoryStorage != null && isTrackingDriver) {
            trackDriver();
        }
    }
}
