/*
 * Shows a map of workshops near the user's position and swaps list, detail, search and review
 * fragments in one holder, chosen by a string key in fragmentHandler. Location comes from a fused
 * location client connected in onStart. Once permission is granted, getLocation reads the last fix
 * and then does one of two things. It either fetches nearby workshops, adding a marker for each
 * and fitting the camera, or, while a detail screen is open, fetches a route to the chosen
 * workshop and draws it with ETA and distance. Fragments and dialogs call back into this activity
 * to change screens, focus a marker or retry loads. The isInDetail and isInReviewAll flags record
 * the visible screen so the back button can clear the route overlay.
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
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
import com.selroren.raksaclaim2.fragment.WorkshopDetailFragment;
import com.selroren.raksaclaim2.fragment.WorkshopMainMenuFragment;
import com.selroren.raksaclaim2.fragment.WorkshopSearchFragment;
import com.selroren.raksaclaim2.fragment.WorkshopSeeAllFragment;
import com.selroren.raksaclaim2.fragment.WorkshopSeeAllReviewFragment;
import com.selroren.raksaclaim2.iontransport.GoogleDirectionApiTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.WorkshopTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.GoogleDirectionStorage;
import com.selroren.raksaclaim2.storage.WorkshopStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interfaces of the main menu, see-all, detail and search fragments and of
 * the general dialog, so those screens drive the map and navigation directly through the methods
 * below.
 */
public class WorkshopActivity extends ApplicationMasterActivity implements OnMapReadyCallback,
        WorkshopMainMenuFragment.FragmentCallback,WorkshopSeeAllFragment.FragmentCallback,
        WorkshopDetailFragment.FragmentCallback,WorkshopSearchFragment.FragmentCallback,
        GeneralDialog.GeneralDialogCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{

    /**
     * Each fragment is created once and reused; fragmentHandler sets fresh arguments on the same
     * instance every time it is shown.
     */
    private WorkshopMainMenuFragment mainMenuFragment = new WorkshopMainMenuFragment();
    private WorkshopSeeAllFragment seeAllFragment = new WorkshopSeeAllFragment();
    private WorkshopDetailFragment detailFragment = new WorkshopDetailFragment();
    private WorkshopSearchFragment searchFragment = new WorkshopSearchFragment();
    private WorkshopSeeAllReviewFragment seeAllReviewFragment = new WorkshopSeeAllReviewFragment();

    /**
     * Filled asynchronously by getRegion and passed to the see-all screen; it stays empty if the
     * province request fails or has not answered yet.
     */
    private List<String> regionalOptionString;

    private FrameLayout btnBack;
    private TextView tvHeaderText, tvEta, tvDist;
    /**
     * Set by callbacks just before fragmentHandler runs, which reads them for the call dialog, the
     * detail screen and the review screen.
     */
    private String phoneNumber, placeName,workshopCode,showRatingUser,showCommentUser;

    private GoogleMap gMap;
    /**
     * marker is a single marker for a workshop picked from a list that has no marker of its own;
     * directionMarker marks the destination of the drawn route.
     */
    private Marker marker, directionMarker;
    private Location lastKnownLocation;
    private Polyline directionPolyline;

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private Tracker mTracker;

    /**
     * Each is non-null only while its request is in flight; getNearbyWorkshop uses null as its
     * "nothing pending" check, and the callbacks reset the fields to null.
     */
    private Future<JsonObject> nearbyWorkshopRequest, getDirectionRequest;

    /**
     * markerList keeps the markers from putMarkers so the next refresh can remove them.
     * nearbyWorkshopList holds the nearby search results. workshopStorageList is the list the
     * see-all fragment hands back through saveListInActivity.
     */
    private List<Marker> markerList;
    private List<WorkshopStorage> nearbyWorkshopList;
    private List<WorkshopStorage> workshopStorageList;

    /**
     * Remembered so getLocation can request the route again while the detail or review screen is
     * open.
     */
    private WorkshopStorage choosenDestinationWorkshop;
    /**
     * isGpsDialogVisible stops the GPS prompt from being shown again until one of its buttons
     * clears the flag.
     */
    private boolean isGpsDialogVisible, isInDetail, isInReviewAll;
    private int pagerPage;

    private static final float ZOOM_CITY_LEVEL = 12, ZOOM_STREET_LEVEL = 17;
    /**
     * 1000 * 60 * 3 = 180000 ms, so updates are wanted every 3 minutes and accepted at most every
     * 120000 ms (2 minutes).
     */
    private static final long UPDATE_INTERVAL = 1000 * 60 * 3,
            FASTEST_INTERVAL = 1000 * 60 * 2;

    @Override
    public void onBackPressed() {
        // Leaving the detail screen removes the route line, its marker and the ETA and distance
        // labels. The camera then refits to the nearby markers, or a fresh fix is requested if
        // there are none. Backing out of the review screen only clears its flag, so the route
        // stays for the detail screen below it.
        if (isInDetail&&!isInReviewAll){
            isInDetail=false;
            if (directionPolyline!=null){
                directionPolyline.remove();
            }
            if (directionMarker!=null){
                directionMarker.remove();
            }
            tvEta.setVisibility(View.GONE);
            tvDist.setVisibility(View.GONE);
            if (nearbyWorkshopList != null && nearbyWorkshopList.size() > 0) {
                moveCamShowAllMarker();
            } else {
                getLocation();
            }
        }
        if (isInReviewAll){
            isInReviewAll=false;
        }
        // Runs after the flags are updated, so it pops the back-stack entry only once the map
        // state matches the screen being returned to.
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here leads to onConnected, which starts location updates; onStop undoes this.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Updates are removed while the client is still connected, before the disconnect.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient,
                    this);
            googleApiClient.disconnect();
        }
        // Both in-flight requests are cancelled so they do not complete while the activity is
        // stopped.
        if (nearbyWorkshopRequest != null && !nearbyWorkshopRequest.isDone() && !nearbyWorkshopRequest.isCancelled()) {
            nearbyWorkshopRequest.cancel(true);
        }
        if (getDirectionRequest!= null && !getDirectionRequest.isCancelled() && !getDirectionRequest.isDone()){
            getDirectionRequest.cancel(true);
        }
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGpsDialogVisible = false;
        isInDetail=false;
        isInReviewAll = false;
        // enableAutoManage registers this activity as the connection-failure listener; only the
        // location API is added.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();

        mTracker = ((BaseApplication)getApplication()).getDefaultTracker();
        // Runs after the client is built; initData also sets the content view, so no view lookups
        // can happen before this call.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume; each call starts with a new empty province list before the
        // request returns.
        getRegion();
        logScreen("Workshop Screen", getClass().getName());
    }

    public void getRegion() {
        regionalOptionString = new ArrayList<>();
        WorkshopTransport.getAllProvinces(getBaseContext(), new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String error, Object json) {
                // On error the list is left empty and nothing is shown to the user.
                if (error == null) {
                    Log.d("SEMUA_PROVINSI", json.toString());
                    JsonArray provinceJsonArray = ((JsonObject) json).get("data").getAsJsonArray();
                    for (int i = 0; i < provinceJsonArray.size(); i++) {
                        // Takes PROVINCE_NAME from each element of the response's data array;
                        // index i equals the current size, so this appends in response order.
                        regionalOptionString.add(i, provinceJsonArray.get(i).getAsJsonObject().get("PROVINCE_NAME").getAsString());
                    }
                }
            }
        });
    }

    private DaoSession getDaoSession() {
        return ((BaseApplication) getApplication()).getDaoSession();
    }

    private void initData() {
        // The lists must exist before initUi, because fragmentHandler("main_menu") reads
        // nearbyWorkshopList.size(). pagerPage starts at 1.
        workshopStorageList = new ArrayList<>();
        nearbyWorkshopList = new ArrayList<>();
        markerList = new ArrayList<>();
        pagerPage = 1;
        initUi();
        initMap();
        initCntrl();
    }

    private void initUi() {
        // The layout is set here, so the view lookups below and the map fragment lookup in initMap
        // come after it.
        setContentView(R.layout.activity_workshop);
        btnBack = (FrameLayout) findViewById(R.id.flGenHeaderBack);
        tvHeaderText = (TextView) findViewById(R.id.tvGenHeaderTitle);
        tvEta = (TextView) findViewById(R.id.tvWorkshopMapEta);
        tvDist = (TextView) findViewById(R.id.tvWorkshopMapDist);
        tvHeaderText.setText(getString(R.string.title_activity_workshop));
        fragmentHandler("main_menu");
    }

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.workshopMap);
        // The map arrives later in onMapReady; until then gMap is null and moveCamera does
        // nothing.
        mapFragment.getMapAsync(this);
    }

    private void initCntrl() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Unknown keys fall through the switch with the transaction begun but never committed. Only
     * main_menu replaces without addToBackStack, so it stays the root that back navigation returns
     * to. The call case uses the transaction to show a dialog instead of replacing the holder.
     */
    private void fragmentHandler(String whichFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        Bundle bundle;
        switch (whichFragment){
            case "main_menu":
                bundle = new Bundle();
                // At startup both lists are empty, so the main menu is shown without any arguments
                // set.
                if (nearbyWorkshopList.size() > 0){
                    bundle.putParcelableArrayList("workshopList", (ArrayList<? extends Parcelable>) workshopStorageList);
                    mainMenuFragment.setArguments(bundle);
                }
                ft.replace(R.id.workshopFragmentHolder, mainMenuFragment).commit();
                break;
            case "see_all" :
                bundle = new Bundle();
                if (workshopStorageList.size() > 0){
                    bundle.putParcelableArrayList("workshopList", (ArrayList<? extends Parcelable>) workshopStorageList);
                }
                bundle.putSerializable("all_province", (Serializable) regionalOptionString);
                // The page saved by saveListInActivity lets the see-all screen reopen where it was
                // left.
                bundle.putInt("page",pagerPage);
                seeAllFragment.setArguments(bundle);
                ft.replace(R.id.workshopFragmentHolder, seeAllFragment).addToBackStack(null).commit();
                break;
            case "workshop_detail" :
                // Set before commit so onBackPressed knows to clear the route when leaving this
                // screen.
                isInDetail = true;
                bundle = new Bundle();
                bundle.putString("workshop_code", workshopCode);
                detailFragment.setArguments(bundle);
                ft.replace(R.id.workshopFragmentHolder, detailFragment).addToBackStack(null).commit();
                break;
            case "see_all_comment" :
                isInReviewAll = true;
                bundle = new Bundle();
                bundle.putString("workshop_code",workshopCode);
                bundle.putString("show_rating",showRatingUser);
                bundle.putString("show_comment",showCommentUser);
                seeAllReviewFragment.setArguments(bundle);
                ft.replace(R.id.workshopFragmentHolder,seeAllReviewFragment).addToBackStack(null).commit();
                break;
            case "call" :
                // A null number and an empty number both lead to the same "not available" toast.
                if (phoneNumber != null) {
                    if (!phoneNumber.isEmpty()) {
                        DialogFragment dialog = CallDialog.newInstance(phoneNumber, placeName);
                        dialog.show(ft, "dialog");
                    } else {
                        Toast.makeText(this, R.string.phone_num_not_available, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.phone_num_not_available, Toast.LENGTH_LONG).show();
                }
                break;
            case "search" :
                ft.replace(R.id.workshopFragmentHolder, searchFragment).addToBackStack(null).commit();
                break;
        }
    }

    /**
     * Removes the ad hoc marker and every marker from the previous refresh, then adds one pin per
     * nearby workshop. Each pin is stored on its workshop through setMarker, so putWorkshopMarker
     * can later open its info window.
     */
    private void putMarkers() {
        if (marker != null) {
            marker.remove();
        }
        if (markerList.size() > 0) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            markerList.clear();
        }
        for (int i = 0; i < nearbyWorkshopList.size(); i++) {
            LatLng workshopLocation = new LatLng(nearbyWorkshopList.get(i).getLatitude(), nearbyWorkshopList.get(i).getLongitude());
            marker = gMap.addMarker(new MarkerOptions()
                    .position(workshopLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_location))
                    .title(nearbyWorkshopList.get(i).getName()));
            markerList.add(marker);
            nearbyWorkshopList.get(i).setMarker(marker);
        }
        // The loop reused the marker field; clearing it stops the next call or putWorkshopMarker
        // from removing the last list pin as if it were the ad hoc marker.
        marker = null;
    }

    private void moveCamera(double latitude, double longitude, float zoom) {
        if (gMap == null) {
            return;
        }
        LatLng workshopLocation = new LatLng(latitude, longitude);
        // Tilt and bearing are fixed at 0; only the target and zoom change.
        CameraPosition cameraPosition = new CameraPosition(workshopLocation, zoom, 0, 0);
        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void moveCamShowAllMarker() {
        // The bounds cover every nearby workshop plus the user's fix with 0 padding, so
        // lastKnownLocation must already be set.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (WorkshopStorage workshopStorage : nearbyWorkshopList) {
            builder.include(new LatLng(workshopStorage.getLatitude(), workshopStorage.getLongitude()));
        }
        builder.include(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
        LatLngBounds bounds = builder.build();
        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
    }

    private void getLocation() {
        // Needs a connected client and either fine or coarse location permission; otherwise the
        // call does nothing.
        if (googleApiClient.isConnected() && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (Util.checkForGps(this)) {
                lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                // A fix is acted on only when no nearby request is pending. With a detail or
                // review screen open and a chosen workshop, it redraws the route; otherwise it
                // searches nearby workshops around the fix.
                if (lastKnownLocation != null && nearbyWorkshopRequest == null) {
                    moveCamera(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), ZOOM_STREET_LEVEL);
                    LatLng currentLatLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                    if ((isInDetail||isInReviewAll)&&choosenDestinationWorkshop != null){
                        getDirection(String.valueOf(choosenDestinationWorkshop.getLatitude()).trim(), String.valueOf(choosenDestinationWorkshop.getLongitude()).trim(),choosenDestinationWorkshop);
                    }else {
                        getNearbyWorkshop(currentLatLng);
                    }
                }
            } else {
                // With GPS off, the confirmation dialog is shown once, tagged
                // "gps_on_confirmation" so the button callbacks below can handle it.
                if (!isGpsDialogVisible) {
                    isGpsDialogVisible = true;
                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.turn_on_gps_confirmation), getString(R.string.turn_on), getString(R.string.cancel_text), "gps_on_confirmation", false);
                }
            }
        }
    }

    private void getNearbyWorkshop(LatLng location) {
        // The spinner is shown even when a request is already pending; in that case no second
        // request starts.
        mainMenuFragment.loadingSpinner();
        if (nearbyWorkshopRequest == null) {
            if (Util.isNetworkAvailable(this)) {
                nearbyWorkshopRequest = WorkshopTransport.getNearbyWorkshop(WorkshopActivity.this, location, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String error, Object json) {
                        if (error == null) {
                            // Old results are cleared before parsing, so a refresh replaces the
                            // list instead of adding to it.
                            if (nearbyWorkshopList != null && nearbyWorkshopList.size() > 0) {
                                nearbyWorkshopList.clear();
                            }
                            mainMenuFragment.showList();
                            // Expects the workshops under data.LIST_WORKSHOP; an empty array adds
                            // no markers and leaves the camera where it is.
                            JsonArray nearbyWorkshopJsonArray = ((JsonObject)json).getAsJsonObject("data").get("LIST_WORKSHOP").getAsJsonArray();
                            if (nearbyWorkshopJsonArray.size() > 0) {
                                for (int i = 0; i < nearbyWorkshopJsonArray.size(); i++) {
                                    WorkshopStorage workshopStorage = new WorkshopStorage(1, true);
                                    workshopStorage.jsonParse(nearbyWorkshopJsonArray.get(i).getAsJsonObject());
                                    nearbyWorkshopList.add(workshopStorage);
                                }
                                mainMenuFragment.addItemToList(nearbyWorkshopList);
                                putMarkers();
                                moveCamShowAllMarker();
                            }
                        } else {
                            mainMenuFragment.errorConnection(error);
                        }
                        // Reset on both success and error so the next getNearbyWorkshop call can
                        // start a request.
                        nearbyWorkshopRequest = null;
                    }
                });
            } else {
                // Offline, no request is made and the main menu shows the connectivity message
                // instead.
                mainMenuFragment.errorConnection(getString(R.string.check_your_internet_connection));
            }
        }
    }

    private void getDirection(String lat, String lng,WorkshopStorage workshop) {
        // Skipped when there is no fix, when the fix's longitude is exactly 0, or when either
        // destination coordinate string is null or empty.
        if (lastKnownLocation != null && lastKnownLocation.getLongitude() != 0 &&
                lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty()) {
            // Builds "lat,lng" text for both ends, e.g. a fix at -6.2, 106.8 gives origin
            // "-6.2,106.8".
            String origin = String.valueOf(lastKnownLocation.getLatitude()).trim() + "," +
                    String.valueOf(lastKnownLocation.getLongitude()).trim();
            String destination = lat + "," + lng;
            getDirectionRequest = GoogleDirectionApiTransport.getGoogleApiDirection(this, origin, destination,
                    Util.getLanguage(this), new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // Cleared first, so onStop no longer sees a pending request once this
                            // callback runs.
                            getDirectionRequest = null;
                            if (e == null) {
                                Log.d("GOOGLE_DIRECTION", "result: " + result.toString());
                                GoogleDirectionStorage googleDirectionStorage = new GoogleDirectionStorage();
                                // Only a response with a route is parsed and drawn; otherwise a
                                // toast says the destination is unreachable. Request errors are
                                // only logged.
                                if (googleDirectionStorage.isRouteAvailable(result)) {
                                    googleDirectionStorage.parseGoogleDirection(result);
                                    addPolyline(googleDirectionStorage,workshop);
                                } else{
                                    Toast.makeText(WorkshopActivity.this,R.string.destination_unreachable,Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Log.e("GOOGLE_DIRECTION", "error: " + e.toString());
                            }
                        }
                    });
        }
    }

    private void addPolyline(GoogleDirectionStorage directionStorage,WorkshopStorage workshopStorage) {
        Log.d("DIRECTION","size: " + directionStorage.getPolylinepointsList().size());
        List<LatLng> list = new ArrayList<>();
        // The previous route and its marker are removed first, so at most one route is on the map.
        if (directionPolyline != null) {
            directionPolyline.remove();
        }
        if (directionMarker!=null){
            directionMarker.remove();
        }
        // each entry is an encoded polyline segment of the route
        for (String latlng : directionStorage.getPolylinepointsList()) {
            List<LatLng> polyline = PolyUtil.decode(latlng);
            list.addAll(polyline);
        }
        directionPolyline = gMap.addPolyline(new PolylineOptions()
                .width(10)
                .color(ContextCompat.getColor(this,R.color.blue))
                .addAll(list)
                .geodesic(true));
        directionMarker = gMap.addMarker(new MarkerOptions()
                .position(new LatLng(workshopStorage.getLatitude(),workshopStorage.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_location))
                .title(workshopStorage.getName()));
        // The camera first heads to the destination, then is animated to the route's bounds built
        // from the parsed south-west and north-east corners with 0 padding.
        moveCamera(workshopStorage.getLatitude(),workshopStorage.getLongitude(),ZOOM_STREET_LEVEL);

        LatLngBounds bounds = new LatLngBounds(directionStorage.getSouthWestBound(),directionStorage.getNortheastBound());
        gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        tvEta.setVisibility(View.VISIBLE);
        // ETA and distance are shown as the label text followed by the parsed values;
        // onBackPressed hides them again.
        tvEta.setText(getString(R.string.estimated_time_arrival) + " " + directionStorage.getEta());
        tvDist.setVisibility(View.VISIBLE);
        tvDist.setText(getString(R.string.estimated_travel_distance) + " " + directionStorage.getDistance());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // Compass, map toolbar and indoor level picker are turned off. The blue my-location dot is
        // enabled only with a location permission, and its button stays hidden.
        gMap.getUiSettings().setCompassEnabled(false);
        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gMap.setMyLocationEnabled(true);
            gMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
        // With no fix yet, the camera goes to a fixed default position at city zoom 12; with a
        // fix, it goes there at street zoom 17.
        if (lastKnownLocation == null) {
            moveCamera(-6.175405, 106.827153, ZOOM_CITY_LEVEL);
        }else {
            moveCamera(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), ZOOM_STREET_LEVEL);
        }
        // getLocation is also called from onConnected, because the map and the client connection
        // may become ready in either order.
        getLocation();
    }

    @Override
    public void seeAllWorkshop() {
        fragmentHandler("see_all");
    }

    @Override
    public void getNearbyWorkshopLocation() {
        getLocation();
    }

    @Override
    public void saveListInActivity(List<WorkshopStorage> workshopStorageList,int pagerPage) {
        // Keeps the see-all list and its page so the next "see_all" transition restores them.
        this.pagerPage = pagerPage;
        this.workshopStorageList = workshopStorageList;
    }

    @Override
    public void putWorkshopMarker(WorkshopStorage workshopStorage) {
        // Workshops from the nearby search already have a pin, so only its info window opens.
        // Others get the single ad hoc marker, replacing any previous one.
        if (workshopStorage.getMarker() != null) {
            workshopStorage.getMarker().showInfoWindow();
            moveCamera(workshopStorage.getLatitude(), workshopStorage.getLongitude(), ZOOM_STREET_LEVEL);
        } else {
            LatLng selectedLocation = new LatLng(workshopStorage.getLatitude(), workshopStorage.getLongitude());
            if (marker != null) {
                marker.remove();
            }
            marker = gMap.addMarker(new MarkerOptions()
                    .position(selectedLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_location))
                    .title(workshopStorage.getName()));
            moveCamera(workshopStorage.getLatitude(), workshopStorage.getLongitude(), ZOOM_STREET_LEVEL);
        }
    }

    @Override
    public void goToDetailWorkshop(WorkshopStorage workshop) {
        // The workshop is kept for later route refreshes in getLocation. The route request starts
        // before the detail screen opens, and the workshop code becomes the detail fragment's
        // argument.
        choosenDestinationWorkshop = workshop;
        getDirection(String.valueOf(workshop.getLatitude()).trim(), String.valueOf(workshop.getLongitude()).trim(),workshop);
        workshopCode = workshop.getCode();
        fragmentHandler("workshop_detail");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without either location permission nothing happens. Otherwise the current fix is used at
        // once, then high-accuracy updates are requested at the 3-minute and 2-minute intervals.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        } else {
            getLocation();
            locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(UPDATE_INTERVAL)
                    .setFastestInterval(FASTEST_INTERVAL);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastKnownLocation = location;
        // Updates trigger a new nearby search only while the result list is empty; after that they
        // just refresh lastKnownLocation, which route origins and camera bounds read.
        if (nearbyWorkshopList.size() == 0) {
            moveCamera(location.getLatitude(), location.getLongitude(), ZOOM_STREET_LEVEL);
            if (nearbyWorkshopRequest != null && !nearbyWorkshopRequest.isDone()) {
                // A pending nearby request is cancelled before the search for the new position.
                nearbyWorkshopRequest.cancel();
            }
            LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            getNearbyWorkshop(currentLatLng);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void showCallDialog(String phoneNumber, String name) {
        // Stored for fragmentHandler("call"), which builds the call dialog from these two fields.
        this.phoneNumber = phoneNumber;
        this.placeName = name;
        fragmentHandler("call");
    }

    @Override
    public void goToSearch() {
        fragmentHandler("search");
    }

    @Override
    public void positiveBtnClicked(String source) {
        // Source tags match those given when the dialog was shown. The GPS prompt opens system
        // location settings, "detail_error" reloads the detail data and flag, and "comment_error"
        // reloads the comments.
        switch (source){
            case "gps_on_confirmation" :
                isGpsDialogVisible = false;
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case "detail_error" :
                detailFragment.initData();
                detailFragment.getFlag();
                break;
            case "comment_error" :
                detailFragment.getComment();
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String source) {
        // Declining the GPS prompt tells the main menu that GPS is unavailable; declining a detail
        // or comment retry leaves that screen through onBackPressed.
        switch (source){
            case "gps_on_confirmation" :
                isGpsDialogVisible = false;
                mainMenuFragment.gpsUnavailable();
                break;
            case "detail_error" :
                onBackPressed();
                break;
            case "comment_error" :
                onBackPressed();
                break;
        }
    }

    @Override
    public void seeAllComment(String ratingNum,String commentNum) {
        // Rating and comment counts are kept as strings and passed as arguments to the review
        // screen.
        showRatingUser = ratingNum;
        showCommentUser = commentNum;
        fragmentHandler("see_all_comment");
    }

    @Override
    public void showGeneralDlg(String title, String body, String positiveLabel, String negativeLabel, String source, boolean outsideTouch) {
        // Fragments open dialogs through here; the source tag they pass selects the case in
        // positiveBtnClicked or negativeBtnClicked.
        showGeneralDialog(title,body,positiveLabel,negativeLabel,source,outsideTouch);
    }
}
