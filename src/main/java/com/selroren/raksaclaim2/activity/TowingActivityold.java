/*
 * Lets the user pick a towing location on a map and send a towing request for one of their insured
 * vehicles. On creation the activity downloads the user's policies page by page into local DAO
 * storage, then fills the vehicle spinner from stored policies that pass a class, expiry and
 * start-date filter. A location comes from a map tap, a place autocomplete screen or the device's
 * last known location; each path stores it in mapAddress, latitude and longitude, where "" and -1
 * mean no location yet. The continue button passes the address to TowingInputDataFragment, which
 * calls back into requestTowing, showSearchDialog and showMap. Dialog buttons are routed by string
 * tags in positiveBtnClicked and negativeBtnClicked.
 */
package com.selroren.raksaclaim2.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.VehicleSpinnerAdapter;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.SearchAndListDialog;
import com.selroren.raksaclaim2.fragment.TowingInputDataFragment;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.iontransport.TowingTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.PolicyStorageDao;
import com.selroren.raksaclaim2.storage.SearchDialogStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleStorage;
import com.selroren.raksaclaim2.storage.VehicleStorageDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TowingActivityold extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback , TowingInputDataFragment.FragmentCallback
        , GoogleMap.OnMapClickListener , LocationListener , SearchAndListDialog.DialogCallback {

    /**
     * Replaced in initMap by the map fragment declared in the layout, so the instance made in the
     * constructor is not the one that shows the map.
     */
    private SupportMapFragment supportMapFragment;
    /**
     * At most one marker is kept; placeMarker removes this one before adding a new one.
     */
    private Marker marker;
    /**
     * Null until the map-ready callback runs, so map-dependent code checks it or runs only after
     * that callback.
     */
    private GoogleMap gMap;
    private ImageButton ibtnChooseLoc;
    private ImageButton ibtnMyLocation;
    private Button btnContinueToAddressDetail;
    private TextView tvHeaderText;
    private FrameLayout btnBack;
    private TextView tvMapTitle;
    private TextView tvLocationSugg;
    private Animation slideIn;
    private Animation slideOut;
    private Geocoder geocoder;
    private RelativeLayout mapHolder;
    /**
     * Together with latitude and longitude, holds the chosen location; "" and -1 mark that nothing
     * usable is selected and are checked by several methods.
     */
    private String mapAddress;
    private FrameLayout fragmentHolder;
    private TowingInputDataFragment towingInputDataFragment;
    /**
     * Both are -1.0 until a location is resolved, and are reset to -1 whenever a lookup fails or a
     * selection is cleared.
     */
    private double latitude , longitude;
    /**
     * Stops the GPS prompt from being stacked while one is already showing.
     */
    private boolean isGpsDialogVisible;
    private ProgressDialog progressDialog;
    private Spinner sVehicleSpinner;
    private VehicleSpinnerAdapter vehicleAdapter;
    /**
     * Backing list of vehicleAdapter; it is only changed on the UI thread, followed by
     * notifyDataSetChanged.
     */
    private final List<VehicleStorage> vehicleStorageList = new ArrayList<>();
    private String policyNumber;
    private String vehNo;
    private PolicyStorage policyStorage;
    /**
     * Page number sent to the policy endpoint; page 1 also triggers wiping the local policy and
     * vehicle tables.
     */
    private int getPolicyPage;
    /**
     * Set once a geocoder lookup throws, so onLocationChanged stops retrying automatic lookups.
     */
    private boolean hasFailed;
    private String provinceCode , cityCode;
    /**
     * Remembers which search dialog was opened (1 for province, anything else for city), because
     * itemSelected receives no type.
     */
    private int dialogSearchType;
    /**
     * Uptime in milliseconds of the last accepted autocomplete click, used to ignore repeat clicks
     * within 2000 ms.
     */
    private long lastSetLocationClickTime = 0;
    /**
     * Gate for the GPS prompt; cleared while a towing request is sent and set again in onStart or
     * when a dialog's negative button is pressed.
     */
    private boolean isShowGps;

    private static final float ZOOM_CITY_LEVEL = 12f;
    private static final float ZOOM_STREET_LEVEL = 17f;
    private static final long UPDATE_INTERVAL = 10 * 1000, FASTEST_INTERVAL = 2000; /* 10 secs, 2 secs */

    /**
     * Both fragments are created early so the fields are non-null; only towingInputDataFragment is
     * used as created, being added to the holder in initUi.
     */
    public TowingActivityold() {
        supportMapFragment = new SupportMapFragment();
        towingInputDataFragment = new TowingInputDataFragment();
    }

    private DaoSession getDaoSession(){
        return ((BaseApplication)getApplication()).getDaoSession();
    }

    /**
     * While the map is in front (holder invisible), back brings the input form back instead of
     * leaving; otherwise the normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if ( fragmentHolder.getVisibility() == View.INVISIBLE){
            fragmentHolder.startAnimation(slideIn);
            fragmentHolder.setVisibility(View.VISIBLE);
            sVehicleSpinner.setEnabled(true);
            sVehicleSpinner.setAlpha(1f);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-enables the GPS prompt each time the activity becomes visible, for example after
        // returning from the location settings screen.
        isShowGps = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnimation();
        initData();
        initUi();
        initMap();
        initCntrl();
        getPolicyPage = 1;
        getPolicy();
        goToDeviceLocation(false);
    }

    /**
     * Fetches one page of policies and stores them, then calls itself with the next page number
     * until the response has no primitive NEXT value. Example: on page 1 the response has NEXT =
     * 2, so getPolicyPage becomes 2 and the method runs again without wiping tables; when NEXT is
     * null or absent, the hasGetPolicy flag is set and the spinner is filled. The progress dialog
     * is reused across pages.
     */
    private void getPolicy(){
        if ( progressDialog != null ){
            if ( !progressDialog.isShowing()){
                progressDialog.show();
            }
        } else {
            progressDialog = Util.getProgressDialog(this , getString(R.string.please_wait_text) , getString(R.string.getting_your_policy));
            progressDialog.show();
        }

        // Only the first page clears stored policies and vehicles and resets the policy-loaded
        // flag, so later pages add to page 1 instead of replacing it. Clearing the session drops
        // cached entities that point to deleted rows.
        if ( getPolicyPage == 1){
            getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    UserStorage.getUserStorage(TowingActivityold.this).setGetPolicy(false);
                    getDaoSession().getPolicyStorageDao().deleteAll();
                    getDaoSession().getVehicleStorageDao().deleteAll();
                    getDaoSession().clear();
                }
            });
        }

        if ( Util.isNetworkAvailable(this)){
            MyProfileTransport.getPolisTowing(this , String.valueOf(getPolicyPage) , "1" , new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String e, Object result) {
                    if ( e == null){
                        JsonObject resultObj = (JsonObject) result;
                        JsonObject dataObj = resultObj.get("data").getAsJsonObject();
                        final JsonArray jsonPolisArray = dataObj.get("LIST_POLIS").getAsJsonArray();
                        // An empty list ends loading with a dialog whose positive button leads
                        // back through onBackPressed.
                        if ( jsonPolisArray.size() > 0){

                            getDaoSession().runInTx(new Runnable() {
                                @Override
                                public void run() {
                                    for ( int i = 0; i < jsonPolisArray.size(); i++ ){
                                        JsonObject policyObj = jsonPolisArray.get(i).getAsJsonObject().get("INFO_POLIS").getAsJsonObject();
                                        PolicyStorage policyStorage1 = new PolicyStorage();
                                        policyStorage1.policyParse(policyObj);
                                        // insertOrReplace returns the row id, and that id links
                                        // the policy's vehicles to it below.
                                        Long policyId = getDaoSession().getPolicyStorageDao().insertOrReplace(policyStorage1);

                                        // Deleting the policy's old vehicles first means a
                                        // replaced policy does not keep duplicate vehicle rows.
                                        getDaoSession().getVehicleStorageDao().queryBuilder()
                                                .where(VehicleStorageDao.Properties.PolicyId.eq(policyId))
                                                .buildDelete()
                                                .executeDeleteWithoutDetachingEntities();

                                        JsonArray jsonVehArray = jsonPolisArray.get(i).getAsJsonObject().get("LIST_VEHICLE").getAsJsonArray();
                                        for ( int j = 0; j < jsonVehArray.size(); j++){
                                            JsonObject vehObj = jsonVehArray.get(j).getAsJsonObject();
                                            VehicleStorage vehicleStorage = new VehicleStorage();
                                            vehicleStorage.setPolicyId(policyId);
                                            vehicleStorage.jsonParse(vehObj);
                                            getDaoSession().getVehicleStorageDao().insert(vehicleStorage);
                                        }
                                    }
                                }
                            });

                            // A JSON null or missing NEXT is not a JsonPrimitive, so either one
                            // ends paging.
                            if ( dataObj.get("NEXT") instanceof JsonPrimitive){
                                getPolicyPage = dataObj.get("NEXT").getAsInt();
                                getPolicy();
                            } else {
                                UserStorage.getUserStorage(TowingActivityold.this).setGetPolicy(true);
                                initSpinnerData();

                                if ( progressDialog != null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            }
                        } else {
                            progressDialog.dismiss();
                            showGeneralDialog(getString(R.string.warning_text) , getString(R.string.no_policy_detected_go_to_profile) , "OK" , "" ,  "back_to_home" , false);
                        }
                    } else {
                        Log.d("GET POLICY" , "" + e);
                        progressDialog.dismiss();
                        // The retry tag calls getPolicy again with the current getPolicyPage, so
                        // loading resumes from the page that failed. Only a failure on page 1
                        // clears the tables again.
                        showGeneralDialog(getString(R.string.warning_text) , e , getString(R.string.retry) , getString(R.string.cancel_text) , "retry_get_policy" , false);
                    }
                }
            });
        } else {
            progressDialog.dismiss();
            showGeneralDialog(getString(R.string.warning_text) , getString(R.string.check_your_internet_connection) , getString(R.string.retry) , getString(R.string.cancel_text) , "retry_get_policy" , false);
        }
    }

    /**
     * Reads policies from the DAO on a background thread and keeps vehicles only from policies
     * whose class key equals "ECCLS001" (case ignored), that are not expired, and whose effective
     * date is not after now. Results are handed to the UI thread because the adapter's list must
     * only change there.
     */
    private void initSpinnerData(){
        new Thread(() -> {
            final List<VehicleStorage> vehStorageFilteredList = new ArrayList<>();
            List<PolicyStorage> policyStorageList = getDaoSession().getPolicyStorageDao().loadAll();
            if ( policyStorageList != null && !policyStorageList.isEmpty() ){
                for ( PolicyStorage policy : policyStorageList ){
                    if ( policy.getPolicyClassGtKey().equalsIgnoreCase("ECCLS001") && !policy.getIsExpired()){
                        Calendar date = Calendar.getInstance();
                        Calendar policyActiveDate = Util.getPolicyActiveDate(policy.getPoilicyEffectiveDate());
                        // A policy whose active date is in the future is skipped entirely, even
                        // though it is not expired.
                        if ( date.getTime().compareTo(policyActiveDate.getTime()) >= 0){
                            for (VehicleStorage v : policy.getVehicleStorageList()) {
                                // Copies the policy's expiry flag onto each vehicle; after the
                                // filter above this is always false.
                                v.setExpired(policy.getIsExpired());
                                vehStorageFilteredList.add(v);
                            }
                        }
                    }
                }

                // The list is cleared and refilled instead of replaced because vehicleAdapter
                // holds a reference to this same list.
                TowingActivityold.this.runOnUiThread(() -> {
                    vehicleStorageList.clear();
                    vehicleStorageList.addAll(vehStorageFilteredList);
                    if ( vehicleAdapter != null){
                        vehicleAdapter.notifyDataSetChanged();
                    }
                    if ( progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                });
            } else {
                // With no stored policies at all, the same back-to-home dialog as an empty server
                // list is shown.
                TowingActivityold.this.runOnUiThread(() -> {
                    if ( progressDialog != null){
                        progressDialog.dismiss();
                    }
                    showGeneralDialog(getString(R.string.warning_text) , getString(R.string.no_policy_detected_go_to_profile) , "OK" , "" ,  "back_to_home" , false);
                });
            }
        }).start();
    }

    private void initAnimation(){
        slideIn = AnimationUtils.loadAnimation(this , R.anim.enter);
        slideOut = AnimationUtils.loadAnimation(this , R.anim.exit_to_right);
    }

    /**
     * Sets the "no location" sentinels before the map callback or any location listener reads
     * them.
     */
    private void initData(){
        isGpsDialogVisible = false;
        hasFailed = false;
        latitude = -1.0;
        longitude = -1.0;
        mapAddress = "";
        provinceCode = "";
        cityCode = "";
    }

    private void initUi(){
        setContentView(R.layout.activity_towing);
        fragmentHolder = (FrameLayout) findViewById(R.id.towingFragHolder);
        mapHolder = (RelativeLayout) findViewById(R.id.flMapFragmentHolder);
        btnContinueToAddressDetail = (Button) findViewById(R.id.btnSubmitLoc);
        btnBack = (FrameLayout) findViewById(R.id.flGenHeaderBack);
        tvHeaderText = (TextView) findViewById(R.id.tvGenHeaderTitle);
        tvMapTitle = (TextView) findViewById(R.id.tvMapTitle);
        tvLocationSugg = (TextView) findViewById(R.id.tvMapSuggestion);
        ibtnMyLocation = (ImageButton) findViewById(R.id.ibtnMyLocation);
        ibtnChooseLoc = (ImageButton) findViewById(R.id.ibtnChooseLocation);
        sVehicleSpinner = (Spinner) findViewById(R.id.sTowingVehicleSpinner);

        tvMapTitle.setText(R.string.choose_towing_location);
        mapHolder.setVisibility(View.VISIBLE);
        tvHeaderText.setText(getString(R.string.towing_text));

        // The input fragment is added at once, so the form is visible first and the map is shown
        // only when the fragment calls showMap.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.towingFragHolder , towingInputDataFragment)
                .commit();

        vehicleAdapter = new VehicleSpinnerAdapter(this, R.layout.item_spinner_white_text, vehicleStorageList);
        sVehicleSpinner.setAdapter(vehicleAdapter);
    }

    /**
     * The map-ready callback turns off extra map controls and enables the blue location dot only
     * when a location permission is granted. It then either shows the default view with continue
     * disabled, or restores a location chosen before the map was ready. The click listener is
     * attached last, so taps cannot arrive before the map is set up.
     */
    private void initMap(){
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gMap = googleMap;
                gMap.getUiSettings().setCompassEnabled(false);
                gMap.getUiSettings().setMapToolbarEnabled(false);
                gMap.getUiSettings().setIndoorLevelPickerEnabled(false);
                if (ActivityCompat.checkSelfPermission(TowingActivityold.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(TowingActivityold.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    gMap.setMyLocationEnabled(true);
                    gMap.getUiSettings().setMyLocationButtonEnabled(false);
                }

                if ( mapAddress.equals("") && latitude == -1 && longitude == -1 ){
                    btnContinueToAddressDetail.setEnabled(false);
                    btnContinueToAddressDetail.setTextColor(getResources().getColor(R.color.genDivider));
                    // Fixed default coordinates at city zoom, shown until a real location is
                    // found.
                    moveCamera(-6.175405 , 106.827153 , ZOOM_CITY_LEVEL);
                    if ( latitude == -1 && longitude == -1){
                        goToDeviceLocation(false);
                    }
                } else {
                    tvLocationSugg.setText(mapAddress);
                    LatLng latLng = new LatLng(latitude , longitude);
                    // Looks the stored coordinates up again, which recentres the camera, places
                    // the marker and re-enables continue.
                    updateLocationUsingGeocoder(latLng);
                }
                gMap.setOnMapClickListener(TowingActivityold.this);
            }
        });
    }

    private void initCntrl(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ibtnChooseLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 2 seconds
                if (SystemClock.elapsedRealtime() - lastSetLocationClickTime < 2000) {
                    return;
                }
                lastSetLocationClickTime = SystemClock.elapsedRealtime();
                try {
                    // Autocomplete is asked for id, name, coordinates and address;
                    // onActivityResult reads the address and coordinates back. 900 is the request
                    // code checked there.
                    Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN , Arrays.asList(Place.Field.ID , Place.Field.NAME,  Place.Field.LAT_LNG , Place.Field.ADDRESS)).build(TowingActivityold.this);
                    startActivityForResult(intent , 900);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        ibtnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( gMap != null) {
                    // true makes an already chosen location give way to the device position when
                    // it is recentred.
                    goToDeviceLocation(true);
                }

            }
        });

        sVehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Selecting a vehicle fixes the policy and unit number sent later by
                // requestTowing, and loads its policy row to prefill the insured address.
                vehNo = vehicleStorageList.get(position).getUnitNo();
                policyNumber = vehicleStorageList.get(position).getPolicyNumber();
                policyStorage = getDaoSession().getPolicyStorageDao().queryBuilder()
                        .where(PolicyStorageDao.Properties.PolicyId.eq(vehicleStorageList.get(position).getPolicyId()))
                        .unique();
                towingInputDataFragment.setInsuredAddress(policyStorage.getAddress());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection these become empty and are sent as such if a request is made.
                vehNo = "";
                policyNumber = "";
                towingInputDataFragment.setInsuredAddress("");
            }
        });

        btnContinueToAddressDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suggestion text, not mapAddress, is the check here, so a "getting location"
                // placeholder text would also pass.
                if ( tvLocationSugg.getText().toString().isEmpty() ){
                    Toast.makeText(TowingActivityold.this , getString(R.string.choose_loc_before_continue) , Toast.LENGTH_LONG).show();
                    return;
                }
                // The address is passed upper-cased before the form slides back in and the spinner
                // is re-enabled.
                towingInputDataFragment.setGpsAddress(tvLocationSugg.getText().toString().toUpperCase());
                fragmentHolder.startAnimation(slideIn);
                fragmentHolder.setVisibility(View.VISIBLE);
                sVehicleSpinner.setEnabled(true);
                sVehicleSpinner.setAlpha(1f);
            }
        });
    }

    /**
     * Removes any previous marker so only the newest selection is marked; needs gMap to be
     * non-null.
     */
    private void placeMarker(double lat , double lng , String title){
        LatLng latLng = new LatLng(lat , lng);
        if ( marker != null ){
            marker.remove();
        }
        marker = gMap.addMarker(new MarkerOptions().position(latLng).title(title));
    }

    /**
     * Animates to the point with tilt 0 and bearing 0; needs gMap to be non-null.
     */
    private void moveCamera(double lat, double lng , float zoom){
        LatLng latLng = new LatLng(lat , lng);
        CameraPosition cameraPosition = new CameraPosition(latLng , zoom, 0 , 0);
        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Does nothing without a location permission. With GPS on, it takes the last known location.
     * If no location is chosen yet, that position is resolved through the geocoder; otherwise the
     * camera only moves, to the device position when the button was pressed, or back to the chosen
     * point when it was not. A null last location is ignored.
     */
    private void goToDeviceLocation(boolean isButtonMyLocClicked){
        if ( ActivityCompat.checkSelfPermission(this , Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this , Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            if ( Util.checkForGps(this) ){
                FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(final Location location) {
                                if ( location != null ) {
                                    final LatLng latLng = new LatLng(location.getLatitude() , location.getLongitude());

                                    if ( mapAddress.equals("") || latitude == -1 || longitude == -1 ){
                                        updateLocationUsingGeocoder(latLng);
                                    } else {
                                        if ( isButtonMyLocClicked){
                                            moveCamera(latLng.latitude , latLng.longitude , ZOOM_STREET_LEVEL);
                                        } else {
                                            moveCamera(latitude , longitude , ZOOM_STREET_LEVEL);
                                        }
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                            }
                        });
            } else {
                // The GPS prompt appears only after all policy pages have loaded, when no prompt
                // is already showing and isShowGps allows it.
                if ( !isGpsDialogVisible && UserStorage.getUserStorage(this).hasGetPolicy()){
                    if ( isShowGps ){
                        isGpsDialogVisible = true;
                        showGeneralDialog(getString(R.string.warning_text) , getString(R.string.turn_on_gps_confirmation) , getString(R.string.turn_on) , getString(R.string.cancel_text) , "gps_on_confirmation" , true);
                    }
                }
            }
        }
    }


    /**
     * Turns coordinates into an address using up to one result, joining its lines with two spaces.
     * Example: lines "A" and "B" give "A  B". It stores the address and coordinates, recentres,
     * marks the point and enables continue. Any exception, including an empty result list from
     * get(0), resets the selection to the sentinels, disables continue and sets hasFailed. Does
     * nothing before the map is ready.
     */
    private void updateLocationUsingGeocoder(LatLng latLng){
        if ( gMap != null ){
            try {
                geocoder = new Geocoder(this, Locale.ENGLISH);
                Address address = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1).get(0);
                if ( address != null ){
                    StringBuilder addressStrBuilder = new StringBuilder();
                    // When the address has no lines the maximum index is -1, the loop is skipped
                    // and the stored address is "".
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if ( i != address.getMaxAddressLineIndex()){
                            addressStrBuilder.append(address.getAddressLine(i) + "  ");
                        } else {
                            addressStrBuilder.append(address.getAddressLine(i));
                        }
                    }
                    mapAddress = addressStrBuilder.toString();
                    latitude = latLng.latitude;
                    longitude = latLng.longitude;
                    moveCamera(latLng.latitude , latLng.longitude , ZOOM_STREET_LEVEL);
                    placeMarker(latLng.latitude, latLng.longitude , "");
                    tvLocationSugg.setText(addressStrBuilder.toString());
                    btnContinueToAddressDetail.setEnabled(true);
                    btnContinueToAddressDetail.setTextColor(getResources().getColor(R.color.whiteColor));
                }
            } catch (Exception e){
                e.printStackTrace();
                tvLocationSugg.setText("");
                longitude = -1;
                latitude = -1;
                mapAddress = "";
                btnContinueToAddressDetail.setEnabled(false);
                btnContinueToAddressDetail.setTextColor(getResources().getColor(R.color.genDivider));
                Toast.makeText(this , R.string.error_getting_location_connection_problem , Toast.LENGTH_LONG).show();
                hasFailed = true;
            }

        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mapAddress = "";
        latitude = -1.0;
        longitude = -1.0;
        tvLocationSugg.setText(R.string.getting_your_choosen_location);
        updateLocationUsingGeocoder(latLng);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 900) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                tvLocationSugg.setText(place.getAddress());
                mapAddress = place.getAddress().toString();
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                moveCamera(place.getLatLng().latitude , place.getLatLng().longitude , ZOOM_STREET_LEVEL);
                placeMarker(place.getLatLng().latitude, place.getLatLng().longitude , "");
                btnContinueToAddressDetail.setEnabled(true);
                btnContinueToAddressDetail.setTextColor(getResources().getColor(R.color.whiteColor));

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.d("TOWING" , status.getStatusMessage());
                tvLocationSugg.setText("");
                btnContinueToAddressDetail.setEnabled(false);
                btnContinueToAddressDetail.setTextColor(getResources().getColor(R.color.genDivider));
                mapAddress = "";
                latitude = -1;
                longitude = -1;
                Toast.makeText(this , R.string.error_getting_location_connection_problem , Toast.LENGTH_LONG).show();
            } else {
                mapAddress = "";
                latitude = -1;
                longitude = -1;
                tvLocationSugg.setText("");
                btnContinueToAddressDetail.setEnabled(false);
                btnContinueToAddressDetail.setTextColor(getResources().getColor(R.color.genDivider));
            }
        }
    }

    @Override
    public void positiveBtnClicked(String tag) {
        switch (tag){
            case "back_to_home":
                onBackPressed();
                break;
            case "retry_get_policy":
                getPolicy();
                break;
            case "gps_on_confirmation":
                isGpsDialogVisible = false;
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);
                break;
            case "towing_submitted":
                this.finish();
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String tag) {
        switch (tag){
            case "retry_get_policy":
                this.finish();
                break;
            case "gps_on_confirmation":
                isShowGps = true;
                isGpsDialogVisible = false;
                break;
            default:
                isShowGps = true;
                break;
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if ( (mapAddress.equals("") || latitude == -1 || longitude == -1) && !hasFailed ) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            updateLocationUsingGeocoder(latLng);
        }
    }

    @Override
    public void requestTowing(String damagePoint, String destination, String senderName, String senderPhoneNo, boolean isCarDriver, String carColor, String additionalLocationInfo) {
        isShowGps = false;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy", Locale.US);
        int hourInt = calendar.get(Calendar.HOUR_OF_DAY);
        int minuteInt = calendar.get(Calendar.MINUTE);
        String hourStr = hourInt < 10 ? "0" + hourInt : "" + hourInt;
        String minuteStr = minuteInt < 10 ? "0" + minuteInt : "" + minuteInt;
        hourStr = hourStr + ":" + minuteStr;
        String locDate = sdf.format(calendar.getTime());

        String driverPresentFlag;
        if (isCarDriver) {
            driverPresentFlag = "Y";
        } else {
            driverPresentFlag = "N";
        }

        if (Util.isNetworkAvailable(this)) {
            progressDialog = Util.getProgressDialog(TowingActivityold.this, getString(R.string.please_wait_text), getString(R.string.requesting_towing));
            progressDialog.show();
            TowingTransport.requestTowing(this, policyNumber, vehNo, locDate, hourStr, String.valueOf(longitude), String.valueOf(latitude), damagePoint,
                    "", "", "", driverPresentFlag, senderPhoneNo, carColor, destination, senderName, additionalLocationInfo, new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String e, Object result) {
                            if (e == null) {
                                progressDialog.dismiss();
                                JsonObject jsonObject = (JsonObject) result;
                                // Success shows the server's trimmed message, and its
                                // "towing_submitted" tag closes the activity when OK is pressed.
                                showGeneralDialog(getString(R.string.success_text), jsonObject.get("message").getAsString().trim(), "OK", "", "towing_submitted", false);
                            } else {
                                progressDialog.dismiss();
                                showGeneralDialog(getString(R.string.warning_text), e, "Ok", "", "ok_dismiss", true);
                            }
                        }
                    });
        } else {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "Ok", "", "ok_dismiss", true);
        }
    }

    @Override
    public void showSearchDialog(int type) {
            showSearch(type , provinceCode , cityCode , null);
            dialogSearchType = type;
    }

    @Override
    public void showMap() {
        fragmentHolder.startAnimation(slideOut);
        fragmentHolder.setVisibility(View.INVISIBLE);
        sVehicleSpinner.setEnabled(false);
        sVehicleSpinner.setAlpha(0.5f);
    }

    @Override
    public void itemSelected(SearchDialogStorage item, int position) {
        if ( dialogSearchType == 1 ){
            provinceCode = item.getProvinceCode();
            towingInputDataFragment.setProvince(item);
        } else {
            cityCode = item.getRegencyCode();
            towingInputDataFragment.setCity(item);
        }
    }

    @Override
    protected void onDestroy() {
        if ( progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
