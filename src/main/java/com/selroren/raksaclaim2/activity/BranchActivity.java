/*
 * Runs the branch-locator screen: a Google map sits under a swappable fragment panel that lists
 * nearby branches, shows all branches, searches, and shows one branch's detail. A GoogleApiClient
 * with the fused location API supplies the last known position and periodic updates. Each fix
 * leads, through getLocation or onLocationChanged, to a nearby-branch request whose results become
 * the list, one marker per branch, and a camera framing them together with the user. Opening a
 * branch's detail asks the Directions transport for a route, which is drawn as a polyline with ETA
 * and distance labels and cleared again by onBackPressed. The fragments call back through the
 * interface methods, and fragmentHandler performs every panel swap or call dialog by a string key.
 */
package com.selroren.raksaclaim2.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.CallDialog;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.fragment.BranchDetailFragment;
import com.selroren.raksaclaim2.fragment.BranchMainMenuFragment;
import com.selroren.raksaclaim2.fragment.BranchSearchFragment;
import com.selroren.raksaclaim2.fragment.BranchSeeAllFragment;
import com.selroren.raksaclaim2.iontransport.BranchTransport;
import com.selroren.raksaclaim2.iontransport.GoogleDirectionApiTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.BranchStorage;
import com.selroren.raksaclaim2.storage.GoogleDirectionStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback target for the map, the fragment interfaces, the general dialog, the API
 * client connection and location updates, so all those callbacks share the fields below.
 */
public class BranchActivity extends ApplicationMasterActivity implements OnMapReadyCallback,
        BranchMainMenuFragment.FragmentCallback, GeneralDialog.GeneralDialogCallback, BranchDetailFragment.FragmentCallback,
        BranchSeeAllFragment.FragmentCallback, BranchSearchFragment.FragmentCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    /**
     * Map zoom levels, where a larger value is closer: 17 centres on one place at street scale,
     * and 12 shows a whole city when no position is known yet.
     */
    private static final float ZOOM_STREET_LEVEL = 17;
    private static final float ZOOM_CITY_LEVEL = 12;

    private GoogleMap gMap;

    /**
     * Branch whose detail was opened last; while isInDetail is true, getLocation uses it to
     * re-request a route instead of nearby branches.
     */
    private BranchStorage choosenDirStorage;
    /**
     * Most recent fix, from getLastLocation or onLocationChanged; it is the route origin and is
     * part of the bounds in moveCamShowAllMarker, which therefore needs it set.
     */
    private Location lastKnownLocation;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Location update timing in milliseconds: 3 * 60 * 1000 = 180000 (three minutes) is the
     * requested interval, and 120000 (two minutes) is the fastest rate accepted.
     */
    private static final long UPDATE_INTERVAL = 3 * 60 * 1000;
    private static final long FASTEST_INTERVAL = 2 * 60 * 1000;

    // Create a Future to track our pending GET response
    private Future<JsonObject> nearbyBranchRequest;
    /**
     * Pending route request; its callback sets it back to null, and onStop cancels it if it is
     * still running.
     */
    private Future<JsonObject> getDirectionRequest;
    /**
     * Scratch marker: putMarkers uses it while adding list pins and nulls it afterwards, and
     * putBranchMarker keeps its single extra pin here for branches that have no list pin.
     */
    private Marker marker;
    /**
     * Route line and destination pin of the open detail; addPolyline replaces them and a back
     * press from the detail removes them.
     */
    private Polyline directionPolyline;
    private Marker directionMarker;

    private Tracker mTracker;
    /**
     * Prevents stacking several GPS prompts; it is set when the dialog is shown and cleared by
     * either of its buttons.
     */
    private boolean isGpsDialogVisible;
    /**
     * True between opening a branch detail and the next back press; decides whether back clears
     * the route and whether getLocation fetches a route or nearby branches.
     */
    private boolean isInDetail;
    private FrameLayout btnBack;
    private TextView tvHeaderText;
    private TextView tvEta;
    private TextView tvDist;
    /**
     * Fragments are created once and reused, so each fragmentHandler call puts the same instance
     * back into the panel with fresh arguments.
     */
    private BranchMainMenuFragment mainMenuFragment = new BranchMainMenuFragment();
    private BranchSeeAllFragment seeAllFragment = new BranchSeeAllFragment();
    private BranchDetailFragment detailFragment = new BranchDetailFragment();
    private BranchSearchFragment searchFragment = new BranchSearchFragment();
    private String branchCode;
    private String phoneNumber;
    private String placeName;
    /**
     * Page of the see-all list, starting at 1; saveListInActivity stores it and the "page"
     * argument passes it back so the list reopens on that page.
     */
    private int pagerPage;

    /**
     * nearbyBranchList holds the last nearby results and backs the pins; branchStorageList is the
     * list the see-all fragment last saved; markerList owns the pins so putMarkers can remove them
     * before redrawing.
     */
    private List<BranchStorage> nearbyBranchList;
    private List<BranchStorage> branchStorageList;
    private List<Marker> markerList;

    @Override
    public void onBackPressed() {
        // Leaving the detail removes the route and its pin and hides the ETA and distance labels;
        // the default back handling below still runs and pops the detail fragment.
        if (isInDetail) {
            isInDetail = false;
            if (directionPolyline != null)
                directionPolyline.remove();

            if (directionMarker != null)
                directionMarker.remove();

            tvEta.setVisibility(View.GONE);
            tvDist.setVisibility(View.GONE);

            // Reframes the nearby pins when there are results, or looks up the position again so
            // results can be loaded.
            if (nearbyBranchList != null && nearbyBranchList.size() > 0)
                moveCamShowAllMarker();
            else
                getLocation();
        }

        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the disconnect in onStop; once connected, onConnected reads the position and
        // starts updates.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Updates are removed only while connected, because the removal call goes through the
        // client.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }

        // The isDone and isCancelled checks skip futures that have already settled, so only
        // unfinished nearby and route requests are cancelled.
        if (nearbyBranchRequest != null && !nearbyBranchRequest.isDone() && !nearbyBranchRequest.isCancelled())
            nearbyBranchRequest.cancel(true);

        if (getDirectionRequest != null && !getDirectionRequest.isCancelled() && !getDirectionRequest.isDone())
            getDirectionRequest.cancel(true);

        super.onStop();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication application = (BaseApplication) getApplication();
        mTracker = application.getDefaultTracker();

        isGpsDialogVisible = false;
        isInDetail = false;

        // enableAutoManage ties the client to this activity's lifecycle and routes failures to
        // onConnectionFailed; addConnectionCallbacks leads to onConnected.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();

        // Runs after the client is built, because the map set up here later calls getLocation,
        // which reads googleApiClient.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logScreen("Branch Screen", getClass().getName());
    }

    private void initData(){
        // The lists and page are set before initUi, because fragmentHandler("main_menu") reads
        // nearbyBranchList.
        nearbyBranchList = new ArrayList<>();
        branchStorageList = new ArrayList<>();
        markerList = new ArrayList<>();
        pagerPage = 1;

        initUi();
        initMap();
        initCntrl();
    }

    private void initUi() {
        setContentView(R.layout.activity_branch);

        btnBack = findViewById(R.id.flGenHeaderBack);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        tvEta = findViewById(R.id.tvBranchMapEta);
        tvDist = findViewById(R.id.tvBranchMapDist);

        tvHeaderText.setText(getString(R.string.our_branch));
        fragmentHandler("main_menu");
    }

    private void initMap() {
        // Initialize the SupportMapFragment
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.branchMap);
        // The map arrives asynchronously in onMapReady; until then gMap is null and moveCamera
        // returns without effect.
        supportMapFragment.getMapAsync(this);
    }

    private void initCntrl() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Every panel change goes through here with custom enter, exit and pop animations. Search,
     * see-all and detail are added to the back stack so back returns to the previous panel. The
     * main menu replaces without a back-stack entry, and "call" only shows a dialog with this
     * transaction.
     */
    private void fragmentHandler(@NonNull String which) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        Bundle bundle = new Bundle();

        switch (which) {
            case "search":
                ft.replace(R.id.branchFragmentHolder, searchFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case "main_menu":
                if (nearbyBranchList.size() > 0) {
                    // The cast requires branchStorageList to be an ArrayList at runtime, since
                    // putParcelableArrayList takes that type.
                    bundle.putParcelableArrayList("branchList", (ArrayList<? extends Parcelable>) branchStorageList);
                    mainMenuFragment.setArguments(bundle);
                }
                ft.replace(R.id.branchFragmentHolder, mainMenuFragment)
                        .commit();
                break;
            case "see_all":
                if (branchStorageList.size() > 0)
                    bundle.putParcelableArrayList("branchList", (ArrayList<? extends Parcelable>) branchStorageList);
                // The page is passed even when no list is saved, so the see-all fragment always
                // receives its current page.
                bundle.putInt("page", pagerPage);
                seeAllFragment.setArguments(bundle);
                ft.replace(R.id.branchFragmentHolder, seeAllFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case "branch_detail":
                // Set before the commit so that a back press from the detail clears the route.
                isInDetail = true;
                bundle.putString("branch_code", branchCode);
                detailFragment.setArguments(bundle);
                ft.replace(R.id.branchFragmentHolder, detailFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            case "call":
                // A null or empty number shows the same toast instead of the dialog.
                if (phoneNumber != null) {
                    if (!phoneNumber.isEmpty()) {
                        CallDialog callDialog = CallDialog.newInstance(phoneNumber, placeName);
                        callDialog.show(ft, "dialog");
                    } else {
                        Toast.makeText(this, R.string.phone_num_not_available, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.phone_num_not_available, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * Redraws one pin per nearby branch. Old pins are removed first so repeated results do not
     * stack. Each new pin is stored on its BranchStorage so putBranchMarker can open its info
     * window instead of adding a duplicate.
     */
    private void putMarkers() {
        if (markerList.size() > 0) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            markerList.clear();
        }

        for (int i = 0; i < nearbyBranchList.size(); i++) {
            LatLng ne = new LatLng(nearbyBranchList.get(i).getLatitude(), nearbyBranchList.get(i).getLongitude());
            marker = gMap.addMarker(new MarkerOptions()
                    .position(ne)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_location))
                    .title(nearbyBranchList.get(i).getName())
            );
            markerList.add(marker);
            nearbyBranchList.get(i).setMarker(marker);
        }
        // Clearing the shared field stops putBranchMarker from removing the last list pin when it
        // drops its own extra pin.
        marker = null;
    }

    /**
     * The null check is needed because location callbacks can arrive before onMapReady sets gMap;
     * tilt and bearing are 0, so the view is flat and faces north.
     */
    private void moveCamera(double latitude, double longitude, float zoomLevel){
        if (gMap == null)
            return;
        LatLng latLng = new LatLng(latitude, longitude);
        CameraPosition cameraPosition = new CameraPosition(latLng, zoomLevel, 0, 0);
        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Fits the camera to every nearby branch plus the user with no padding; for example, two
     * branches and the user give a box spanning those three points. It reads lastKnownLocation and
     * gMap directly, so callers need both set.
     */
    private void moveCamShowAllMarker() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (BranchStorage storage : nearbyBranchList) {
            builder.include(new LatLng(storage.getLatitude(), storage.getLongitude()));
        }
        builder.include(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));

        LatLngBounds bounds = builder.build();
        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
    }

    /**
     * Reads the last fix and starts the matching request, doing nothing unless the client is
     * connected and at least one location permission is granted. With GPS off it offers a single
     * settings prompt. A request starts only when a fix exists and no nearby request is pending;
     * in the detail it re-fetches the route to choosenDirStorage, otherwise it loads nearby
     * branches.
     */
    private void getLocation() {
        if (!googleApiClient.isConnected())
            return;
        if (ActivityCompat.checkSelfPermission(BranchActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(BranchActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if (Util.checkForGps(this)) {
            lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(
                    googleApiClient);
            if (lastKnownLocation != null && nearbyBranchRequest == null) {
                moveCamera(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), ZOOM_STREET_LEVEL);

                LatLng latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());

                if (isInDetail && choosenDirStorage != null) {
                    getDirection(String.valueOf(choosenDirStorage.getLatitude()).trim(),
                            String.valueOf(choosenDirStorage.getLongitude()).trim(),
                            choosenDirStorage);
                } else {
                    getNearbyBranch(latLng);
                }
            }
        } else {
            if (!isGpsDialogVisible) {
                isGpsDialogVisible = true;
                showGeneralDialog(getString(R.string.warning_text),
                        getString(R.string.turn_on_gps_confirmation),
                        getString(R.string.turn_on),
                        getString(R.string.cancel_text),
                        "gps_on_confirmation",
                        false);
            }
        }
    }

    /**
     * Shows the spinner, then sends nothing while nearbyBranchRequest is still set; without
     * network the fragment shows an error instead.
     */
    private void getNearbyBranch(LatLng lastLatLng) {
        mainMenuFragment.loadingSpinner();
        if (nearbyBranchRequest == null) {
            if (Util.isNetworkAvailable(BranchActivity.this)) {
                nearbyBranchRequest = BranchTransport.getNearbyBranch(BranchActivity.this,
                        lastLatLng,
                        new IonMaster.IonCallback() {
                            @Override
                            public void onReadyCallback(@Nullable String strResponse, @Nullable Object objResponse) {
                                JsonObject result;
                                // A null strResponse marks success, with the parsed body in
                                // objResponse; otherwise strResponse carries the error text the
                                // fragment shows.
                                if (strResponse == null) {
                                    // Old results are dropped before parsing, so the list, pins
                                    // and camera reflect only this response.
                                    if (nearbyBranchList != null && nearbyBranchList.size() > 0)
                                        nearbyBranchList.clear();
                                    mainMenuFragment.showList();
                                    result = (JsonObject) objResponse;
                                    // Expects data.LIST_BRANCH to be an array; each element is
                                    // parsed into a new BranchStorage and appended.
                                    JsonArray listBranch = result.getAsJsonObject("data")
                                            .get("LIST_BRANCH")
                                            .getAsJsonArray();
                                    // With an empty array, the cleared list is not passed to the
                                    // fragment and the previous pins stay on the map.
                                    if (listBranch.size() > 0) {
                                        for (int i = 0; i < listBranch.size(); i++) {
                                            BranchStorage storage = new BranchStorage(1, true);
                                            JsonObject object = listBranch.get(i).getAsJsonObject();
                                            storage.jsonParse(object);
                                            nearbyBranchList.add(storage);
                                        }
                                        mainMenuFragment.addItemToList(nearbyBranchList);
                                        putMarkers();
                                        moveCamShowAllMarker();
                                    }
                                } else {
                                    // exception while fetching api
                                    mainMenuFragment.errorConnection(strResponse);
                                }
                                // Reset on both outcomes so the next getLocation or location
                                // change can start a fresh request.
                                nearbyBranchRequest = null;
                            }
                        });
            } else {
                mainMenuFragment.errorConnection(getString(R.string.check_your_internet_connection));
            }
        }
    }

    /**
     * Requests a route from the last fix to the given destination strings. Without a usable fix
     * (null, or longitude exactly 0) or with an empty destination, it falls back to
     * putBranchMarker, which centres on the branch with no route.
     */
    private void getDirection(String destLat, String destLng, BranchStorage storage) {
        if (lastKnownLocation != null &&
                lastKnownLocation.getLongitude() != 0 &&
                destLat != null &&
                !destLat.isEmpty() &&
                destLng != null &&
                !destLng.isEmpty()) {

            // Both ends are sent as "latitude,longitude" text, e.g. a fix at 1.5, 2.25 becomes
            // "1.5,2.25"; the language from Util goes with them.
            String etLogLat = destLat + "," + destLng;
            getDirectionRequest = GoogleDirectionApiTransport.getGoogleApiDirection(
                    BranchActivity.this,
                    String.valueOf(lastKnownLocation.getLatitude()).trim()
                            + "," + String.valueOf(lastKnownLocation.getLongitude()).trim(),
                    etLogLat,
                    Util.getLanguage(BranchActivity.this),
                    new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // Cleared first, on success and failure alike, so the field only ever
                            // holds an unfinished request.
                            getDirectionRequest = null;
                            if (e == null) {
                                Log.d("GOOGLE_DIRECTION", "result: " + result.toString());
                                GoogleDirectionStorage googleDirectionStorage = new GoogleDirectionStorage();
                                // A response without a route gives a toast and leaves the map
                                // unchanged; request errors are only logged.
                                if (googleDirectionStorage.isRouteAvailable(result)) {
                                    googleDirectionStorage.parseGoogleDirection(result);
                                    addPolyline(googleDirectionStorage, storage);
                                } else {
                                    Toast.makeText(BranchActivity.this, R.string.destination_unreachable,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Log.e("GOOGLE_DIRECTION", "error: " + e.toString());
                            }
                        }
                    });
        } else {
            putBranchMarker(storage);
        }
    }

    /**
     * Removes any earlier line and pin, decodes each encoded polyline string and joins the points
     * in order into one 10-pixel geodesic line. It then marks the destination, fits the camera to
     * the route and shows the ETA and distance labels.
     */
    private void addPolyline(GoogleDirectionStorage dataParser, BranchStorage storage) {
        Log.d("DIRECTION", "size: " + dataParser.getPolylinepointsList().size());
        List<LatLng> latLngs = new ArrayList<>();

        if (directionPolyline != null)
            directionPolyline.remove();

        if (directionMarker != null)
            directionMarker.remove();

        for (String pontLatLng : dataParser.getPolylinepointsList()) {
            latLngs.addAll(PolyUtil.decode(pontLatLng));
        }

        directionPolyline = gMap.addPolyline(new PolylineOptions()
                .width(10)
                .color(ContextCompat.getColor(BranchActivity.this, R.color.blue))
                .addAll(latLngs)
                .geodesic(true)
        );

        directionMarker = gMap.addMarker(new MarkerOptions()
                .position(new LatLng(storage.getLatitude(), storage.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_location))
                .title(storage.getName())
        );

        // Bounds come from the parsed southwest and northeast corners, so the whole route is
        // framed with no padding.
        LatLngBounds bounds = new LatLngBounds(dataParser.getSouthWestBound(), dataParser.getNortheastBound());
        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));

        tvEta.setVisibility(View.VISIBLE);
        tvEta.setText(getString(R.string.estimated_time_arrival) + " " + dataParser.getEta());

        tvDist.setVisibility(View.VISIBLE);
        tvDist.setText(getString(R.string.estimated_travel_distance) + " " + dataParser.getDistance());

    }

    /**
     * Hides the compass, toolbar and indoor picker once the map exists. It turns on the
     * my-location dot when either location permission is granted but hides its button. It then
     * centres on the last fix or a default city view and calls getLocation to start loading.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        gMap.getUiSettings().setCompassEnabled(false);
        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.getUiSettings().setIndoorLevelPickerEnabled(false);

        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gMap.setMyLocationEnabled(true);
            gMap.getUiSettings().setMyLocationButtonEnabled(false);
        }

        if (lastKnownLocation == null) {
            // set default location to jakarta
            moveCamera(-6.175405, 106.827153, ZOOM_CITY_LEVEL);
        } else {
            // set to last know location
            moveCamera(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), ZOOM_STREET_LEVEL);
        }
        getLocation();
    }

    @Override
    public void seeAllBranch() {
        fragmentHandler("see_all");
    }

    @Override
    public void getNearbyBranchLocation() {
        getLocation();
    }

    /**
     * Called by the see-all fragment so that fragmentHandler can pass its list and page back when
     * see-all opens again.
     */
    @Override
    public void saveListInActivity(List<BranchStorage> branchList, int page) {
        pagerPage = page;
        branchStorageList = branchList;
    }

    /**
     * A branch from the nearby list just opens its existing pin's info window. Any other branch
     * gets the single extra pin in marker, replacing the previous one. Either way the camera moves
     * to the branch at street zoom.
     */
    @Override
    public void putBranchMarker(BranchStorage storage) {
        if (storage.getMarker() != null) {
            storage.getMarker().showInfoWindow();
            moveCamera(storage.getLatitude(), storage.getLongitude(), ZOOM_STREET_LEVEL);
        } else {
            LatLng nearLatLng = new LatLng(storage.getLatitude(), storage.getLongitude());

            if (marker != null)
                marker.remove();

            marker = gMap.addMarker(new MarkerOptions()
                    .position(nearLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_location))
                    .title(storage.getName())
            );
            moveCamera(storage.getLatitude(), storage.getLongitude(), ZOOM_STREET_LEVEL);
        }
    }

    /**
     * Remembers the branch so later fixes can refresh its route, starts the route request, then
     * opens the detail with its code; with no fix yet, getDirection only centres on the branch.
     */
    @Override
    public void goToDetailBranch(BranchStorage directionStorage) {
        choosenDirStorage = directionStorage;

        getDirection(String.valueOf(choosenDirStorage.getLatitude()).trim(),
                String.valueOf(choosenDirStorage.getLongitude()).trim(),
                choosenDirStorage);
        branchCode = directionStorage.getCode();
        fragmentHandler("branch_detail");
    }

    @Override
    public void showCallDialog(String phone, String branchName) {
        // Number and name are kept in fields because fragmentHandler takes only the key.
        phoneNumber = phone;
        placeName = branchName;
        fragmentHandler("call");
    }

    @Override
    public void goToSearch() {
        fragmentHandler("search");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Returns early without any location permission, so no position is read and no updates are
        // requested.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(BranchActivity.this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        // The last fix is read first so results can load without waiting for an update;
        // afterwards, high-accuracy updates about every three minutes, and no faster than every
        // two, go to onLocationChanged.
        getLocation();
        // Begin polling for new location updates.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int connection) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix becomes the route origin, but the map moves and branches reload only while
        // the nearby list is still empty, so later fixes leave loaded results in place.
        lastKnownLocation = location;
        if (nearbyBranchList.size() == 0) {
            moveCamera(lastKnownLocation.getLatitude(),
                    lastKnownLocation.getLongitude(),
                    ZOOM_STREET_LEVEL);

            // A pending nearby request is cancelled before asking again; getNearbyBranch itself
            // sends nothing while nearbyBranchRequest is still set.
            Future<JsonObject> getNearbyBranchRequest = nearbyBranchRequest;

            if (getNearbyBranchRequest != null && !getNearbyBranchRequest.isDone())
                getNearbyBranchRequest.cancel();

            getNearbyBranch(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void positiveBtnClicked(@NonNull String tag) {
        // For the GPS prompt, opens the system location settings; for "detail_error", reloads the
        // detail fragment's data.
        switch (tag) {
            case "gps_on_confirmation":
                isGpsDialogVisible = false;
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case "detail_error":
                detailFragment.initData();
                break;
        }
    }

    @Override
    public void negativeBtnClicked(@NonNull String tag) {
        // Declining GPS tells the main menu that no position is available; declining a detail
        // error backs out of the detail, which also clears the route.
        switch (tag) {
            case "gps_on_confirmation":
                isGpsDialogVisible = false;
                mainMenuFragment.gpsUnavailable();
                break;
            case "detail_error":
                onBackPressed();
                break;
        }
    }

    /**
     * Lets fragments open the general dialog through the activity; positiveBtnClicked and
     * negativeBtnClicked handle the tags it is given.
     */
    @Override
    public void showGeneralDlg(@NonNull String title,
                               @NonNull String content,
                               @NonNull String positiveBtnTxt,
                               @NonNull String negativeBtnTxt,
                               @NonNull String tag,
                               boolean isCancelable) {
        showGeneralDialog(title, content, positiveBtnTxt, negativeBtnTxt, tag, isCancelable);
    }
}
