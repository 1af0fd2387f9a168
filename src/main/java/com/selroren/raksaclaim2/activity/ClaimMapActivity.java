/*
 * Lets the user pick a claim location on a map by tapping it, by searching through the Places
 * autocomplete screen, or by jumping to the device's last known position, then forwards that
 * address with the claim data to the next step. The claim data arrives in intent extras on first
 * launch, or in the saved state bundle after recreation. Its basic-info object is the shared
 * state: every path writes its address, latitude and longitude, and the submit button reads them.
 * onCreate finds the map fragment and onResume requests the map, so onMapReady sets the camera and
 * may start a device-location lookup. A null address means nothing is chosen, and each path that
 * clears it also disables submit.
 */
package com.selroren.raksaclaim2.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.LiabilityStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimBasicInfoStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * It shows the map to pick location/address
 */

public class ClaimMapActivity extends ApplicationMasterActivity implements
        GoogleMap.OnMapClickListener,
        LocationListener,
        OnMapReadyCallback, GeneralDialog.GeneralDialogCallback {


    //region Globals Variables
    private static final float ZOOM_CITY_LEVEL = 12;
    /**
     * Used for every move to a specific chosen or stored point; the city level is used only for
     * the fixed default point in onMapReady.
     */
    private static final float ZOOM_STREET_LEVEL = 17;
    private RelativeLayout fMapHolder;
    private SupportMapFragment supportMapFragment;

    private ImageButton ibtnMyLocation;
    private ImageButton ibtnChooseLoc;
    private TextView tvHeaderText;
    private TextView tvMapTitle;
    private TextView tvLocationSugg;
    private Button btnSbmtiLoc;
    private FrameLayout btnBack;

    private GoogleMap gMap;
    private static final long UPDATE_INTERVAL = 1000 * 60;  /* 60 secs */
    private static final long FASTEST_INTERVAL = 1000 * 10; /* 10 secs */
    private LocationRequest locationRequest;
    private Geocoder geocoder;
    /**
     * Holds at most one marker: placeMarker removes the previous one before adding, and a failed
     * geocode removes it and sets this to null.
     */
    private Marker marker;

    /**
     * Not read or changed here; it is only carried from the incoming intent or saved state to the
     * next activity.
     */
    private List<LiabilityStorage> liabilityStorageListToSend;
    /**
     * Holds address, latitude and longitude, with the coordinates stored as strings. A null
     * address is the "nothing picked" state that the submit button and the location callbacks
     * check.
     */
    private SubmitClaimBasicInfoStorage basicInfoStorage;
    /**
     * Stops goToDeviceLocation from stacking GPS dialogs when it runs repeatedly, for example on
     * each map-ready and each My Location tap. Either dialog button resets it.
     */
    private boolean isGpsDialogVisible;
    /**
     * Kept so a new error toast can replace the previous one and onPause can cancel it.
     */
    private Toast errorMapToast;

    private static final String SAVE_LIABILITY_LIST = "saved_liability_list";
    private static final String SAVE_BASIC_INFO = "saved_basic_info";
    private Tracker mTracker;

    /**
     * elapsedRealtime of the last accepted autocomplete click; it starts at 0, so the first click
     * passes unless the device booted under two seconds earlier.
     */
    private long lastSetLocationClickTime = 0;
    //endregion

    //region Lifecycle
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logScreen("Claim Map Screen",getClass().getName());

        // start fetch the state
        supportMapFragment.getMapAsync(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the error toast so it does not stay on screen after this activity leaves the
        // foreground.
        if (errorMapToast != null) errorMapToast.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Obtain the shared Tracker instance.
        BaseApplication application = (BaseApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // initUi must run first because initCntrl and the map callbacks use the views it finds.
        // initMap must run before onResume calls getMapAsync on the fragment.
        initUi();
        initData(savedInstanceState);
        initMap();
        initCntrl();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saving both objects lets an address picked before rotation or process death survive
        // recreation.
        outState.putParcelableArrayList(SAVE_LIABILITY_LIST, (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
        outState.putParcelable(SAVE_BASIC_INFO, basicInfoStorage);
        Log.i("SAVE INSTANCE", "onSaveInstanceState: ");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // initData already read these same keys during onCreate; this runs after onStart and
        // assigns the same bundle values again.
        liabilityStorageListToSend = savedInstanceState.getParcelableArrayList(SAVE_LIABILITY_LIST);
        basicInfoStorage= savedInstanceState.getParcelable(SAVE_BASIC_INFO);
        Log.d("RESTORE", "basicInfoStorage: " + basicInfoStorage);
        super.onRestoreInstanceState(savedInstanceState);
    }

    //endregion

    //region Init Method
    private void initData(Bundle savedInstanceState){

        // Reset on each creation, so a dialog flag from before recreation does not block a new
        // dialog.
        isGpsDialogVisible = false;

        // did we receive intent ?
        if(getIntent()!=null && savedInstanceState == null){

            if(getIntent().getParcelableExtra("basic_info")!=null) {
                basicInfoStorage = getIntent().getExtras().getParcelable("basic_info");
                if(basicInfoStorage!=null){
                    Log.d("TEST2","causeKey: " + basicInfoStorage.getCauseNo());
                    Log.d("TEST2","chronology: " + basicInfoStorage.getChronology());
                    Log.d("TEST2","vehNo: " + basicInfoStorage.getVehNo());
                    Log.d("TEST2","policyNum: " + basicInfoStorage.getPolicyNum());
                }

            }

            if (getIntent().getParcelableArrayListExtra("liability") != null){
                liabilityStorageListToSend = getIntent().getParcelableArrayListExtra("liability");
            }

        }else if(savedInstanceState !=null){
            liabilityStorageListToSend = savedInstanceState.getParcelableArrayList(SAVE_LIABILITY_LIST);
            basicInfoStorage= savedInstanceState.getParcelable(SAVE_BASIC_INFO);
        }else{
            finish();
        }
    }

    private void initUi(){
        setContentView(R.layout.activity_claim_map_activity);

        btnSbmtiLoc = findViewById(R.id.btnSubmitLoc);
        btnBack = findViewById(R.id.flGenHeaderBack);
        ibtnChooseLoc = findViewById(R.id.ibtnChooseLocation);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        tvLocationSugg = findViewById(R.id.tvMapSuggestion);
        tvMapTitle = findViewById(R.id.tvMapTitle);
        ibtnMyLocation = findViewById(R.id.ibtnMyLocation);
        fMapHolder = findViewById(R.id.flMapFragmentHolder);


        tvMapTitle.setText(R.string.choose_accident_location);
        tvHeaderText.setText(getResources().getText(R.string.request_claim_text));
        fMapHolder.setVisibility(View.VISIBLE);
    }

    private void initCntrl() {

        //If user tap on My Location
        ibtnMyLocation.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                // Move Camera to Current Location
                if (gMap != null) {
                    goToDeviceLocation();
                }
            }
        });

        //If user tap on Back
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //If user tap on Submit Location
        btnSbmtiLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check last state address
                if (basicInfoStorage.getAddress() == null || basicInfoStorage.getAddress().equals("")) {
                    Toast.makeText(ClaimMapActivity.this, R.string.choose_loc_before_continue, Toast.LENGTH_LONG).show();

                } else {
                    // The same basic-info and liability objects are forwarded under the keys that
                    // initData reads.
                    Intent intent = new Intent(getBaseContext(), ClaimNewStepThreeActivity.class);
                    //Liability
                    intent.putParcelableArrayListExtra("liability", (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
                    //Send Basic info storage
                    intent.putExtra("basic_info", basicInfoStorage);
                    startActivity(intent);
                }
            }
        });

        //Pick a Location Using autocomplete
        ibtnChooseLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 2000 ms
                if (SystemClock.elapsedRealtime() - lastSetLocationClickTime < 2000){
                    return;
                }
                lastSetLocationClickTime = SystemClock.elapsedRealtime();

                try {
                    // API 33 and below opens autocomplete full screen, and newer versions use the
                    // overlay. Both ask for the same four fields and use request code 900.
                    if(Build.VERSION.SDK_INT <= 33) {
                        // Set the fields to specify which types of place data to return after the
                        // user has made a selection.
                        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

                        // Start the autocomplete intent.

                        Intent intent = new Autocomplete.IntentBuilder(
                                AutocompleteActivityMode.FULLSCREEN, fields)
                                .build(ClaimMapActivity.this);

                        startActivityForResult(intent, 900);
                    }else{
                        // Set the fields to specify which types of place data to return after the
                        // user has made a selection.
                        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

                        // Start the autocomplete intent.

                        Intent intent = new Autocomplete.IntentBuilder(
                                AutocompleteActivityMode.OVERLAY, fields)
                                .build(ClaimMapActivity.this);

                        startActivityForResult(intent, 900);
                    }
                } catch (Exception e) {
                    // A failure to build or start the intent is only logged. The click timestamp
                    // is already updated, so a retry is ignored for two seconds.
                    e.printStackTrace();
                }
            }
        });
    }

    private void initMap() {
        //initialize fragment themselves first
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
    }

    //endregion

    //region Utiilty
    private void placeMarker(double lat, double lng, String address) {
        LatLng latLng = new LatLng(lat, lng);

        if (marker != null) {
            marker.remove();
        }

        //Add amrker
        marker = gMap.addMarker(new MarkerOptions().position(latLng).title(address));
    }

    private void moveCamera(double lat, double lng, float level) {
        LatLng latLng = new LatLng(lat, lng);

        // Tilt and bearing are both 0, so every move also resets any tilt or rotation the user
        // applied.
        CameraPosition cameraPosition = new CameraPosition(
                latLng, level, 0, 0
        );

        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


    }

    /**
     * Does nothing unless fine or coarse location permission is granted. Util.checkForGps decides
     * between reading the last location and offering the GPS dialog.
     */
    private void goToDeviceLocation(){
        //Requesting the permission
        // see if we have the proper permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            //refresh the state of GPS
            if (Util.checkForGps(this)) {

                //you get last location
                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

                // Registered with the activity, so the Tasks library drops the listener when the
                // activity stops.
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // The last location can be null when no fix is cached; then the camera
                        // stays where it is.
                        if (location != null) {
                            // With no address yet, the device position is geocoded and becomes the
                            // selection. Otherwise the camera returns to the stored point and the
                            // selection stays unchanged.
                            if (basicInfoStorage.getAddress() == null) {
                                //Get LatLng from location
                                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                updateLocationUsingGeocoder(currentLatLng);
                            } else {
                                // The stored strings are parsed back to doubles, reversing the
                                // String.valueOf used when they were saved.
                                LatLng lastLocationLatLng = new LatLng(Double.valueOf(basicInfoStorage.getLatitude()), Double.valueOf(basicInfoStorage.getLongitude()));
                                moveCamera(lastLocationLatLng.latitude, lastLocationLatLng.longitude, ZOOM_STREET_LEVEL);

                            }

                        }
                    }

                });

            } else if (!isGpsDialogVisible) {

                // Set before showing, so further calls skip the dialog until a button clears the
                // flag.
                isGpsDialogVisible = true;
                //If not turn GPS on ask user to turn it on
                showGeneralDialog(
                        getString(R.string.warning_text),
                        getString(R.string.turn_on_gps_confirmation),
                        getString(R.string.turn_on),
                        getString(R.string.cancel_text),
                        ("gps_on_confirmation"),
                        true);
            }
        }
    }

    /**
     * Geocodes on a background thread and asks for one result; the outcome is applied on the UI
     * thread, unless a later lookup or a place search has started since.
     */
    private void updateLocationUsingGeocoder(LatLng latLng) {
        if (gMap != null) {
            // A new geocoder is built on each call with an English locale, so the address lines
            // come back in English.
            geocoder = new Geocoder(this, Locale.ENGLISH);
            lookUpAddress(geocoder, latLng, addresses -> applyGeocoderResult(latLng, addresses));
        }
    }

    private void applyGeocoderResult(LatLng latLng, List<Address> addresses) {
        String title = "";
        if (gMap != null) {
            try {
                //Add address title
                // Only one result is asked for. An empty or missing result list makes get(0)
                // throw, which lands in the catch below, the same as a network or geocoder failure.
                Address address = addresses.get(0);

                if (address != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {

                        // separate every address line except the last one
                        if (i != address.getMaxAddressLineIndex()) {
                            sb.append(address.getAddressLine(i) + "  ");
                        } else {
                            sb.append(address.getAddressLine(i));
                        }
                    }
                    title = sb.toString();
                    // Address and coordinates are written together from the same latLng, so the
                    // stored point always matches the shown address on this path.
                    basicInfoStorage.setAddress(title);
                    basicInfoStorage.setLatitude(String.valueOf(latLng.latitude));
                    basicInfoStorage.setLongitude(String.valueOf(latLng.longitude));

                    //Move Camera to current location
                    moveCamera(latLng.latitude, latLng.longitude, ZOOM_STREET_LEVEL);
                    //Placemarker
                    placeMarker(latLng.latitude, latLng.longitude, "");
                    tvLocationSugg.setText(title);
                    btnSbmtiLoc.setEnabled(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Clears the whole selection so the submit check fails and no stale marker stays
                // on the map.
                basicInfoStorage.setAddress(null);
                basicInfoStorage.setLatitude("");
                basicInfoStorage.setLongitude("");
                if (marker != null) {
                    marker.remove();
                    marker = null;
                }
                tvLocationSugg.setText("");
                btnSbmtiLoc.setEnabled(false);

                showErrorMapToast();

            }

        }
    }

    private void showErrorMapToast() {
        // Cancels any toast still showing so repeated errors replace one another instead of
        // queueing.
        if (errorMapToast != null) {
            errorMapToast.cancel();
        }

        errorMapToast = null;
        //Display Toast
        errorMapToast = Toast.makeText(this,
                R.string.error_getting_location_connection_problem,
                Toast.LENGTH_LONG);

        errorMapToast.show();
    }
    //endregion


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including a cancel, so a geocode started before the search cannot
        // overwrite what follows.
        dropAddressLookup();

        //Handle select Place from Google Places API
        if (resultCode == RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);

            tvLocationSugg.setText(place.getAddress());
            // Sets address, coordinates, camera and marker from the chosen place, the same way a
            // successful geocode does.
            basicInfoStorage.setAddress(place.getAddress().toString());
            basicInfoStorage.setLatitude(String.valueOf(place.getLatLng().latitude));
            basicInfoStorage.setLongitude(String.valueOf(place.getLatLng().longitude));
            moveCamera(place.getLatLng().latitude, place.getLatLng().longitude, ZOOM_STREET_LEVEL);
            placeMarker(place.getLatLng().latitude, place.getLatLng().longitude, "");
            btnSbmtiLoc.setEnabled(true);
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            Status status = PlaceAutocomplete.getStatus(this, data);

            if (status != null)
                Log.d("CLAIM_MAP", status.getStatusMessage());

            tvLocationSugg.setText("");
            btnSbmtiLoc.setEnabled(false);
            basicInfoStorage.setAddress(null);

            showErrorMapToast();
        } else if (basicInfoStorage.getAddress() == null) {
            basicInfoStorage.setAddress(null);
            tvLocationSugg.setText("");
            btnSbmtiLoc.setEnabled(false);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Reacts only while nothing is picked, so later position updates never overwrite a
        // location the user chose.
        if (basicInfoStorage.getAddress() == null)
            updateLocationUsingGeocoder(new LatLng(location.getLatitude(), location.getLongitude()));
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // The address is cleared at once, so submit stays disabled and the progress text shows
        // until the geocode result arrives.
        basicInfoStorage.setAddress(null);
        btnSbmtiLoc.setEnabled(false);
        tvLocationSugg.setText(R.string.getting_your_choosen_location);
        updateLocationUsingGeocoder(latLng);
    }

    @Override
    public void positiveBtnClicked(String dialogTag) {
        // Matches the tag that goToDeviceLocation passes when it shows the GPS dialog.
        switch (dialogTag) {
            case "gps_on_confirmation":

                // Reset before opening settings so the dialog can appear again after the user
                // returns.
                isGpsDialogVisible = false;
                //Turn the gps
                Intent enableLocationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings; on resume, onMapReady can run the device
                // lookup again.
                startActivity(enableLocationIntent);

                break;

        }
    }

    @Override
    public void negativeBtnClicked(String dialogTag) {
        switch (dialogTag) {

            case "gps_on_confirmation":

                isGpsDialogVisible = false;

                break;
        }
    }




    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // Map taps feed onMapClick, which starts a fresh geocode for the tapped point.
        gMap.setOnMapClickListener(this);
        gMap.getUiSettings().setCompassEnabled(false);
        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.getUiSettings().setIndoorLevelPickerEnabled(false);


        //Requesting the permission
        // see if we have the proper permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            gMap.setMyLocationEnabled(true);
            // Shows the device position dot but hides the map's own button; the layout's
            // ibtnMyLocation is wired to goToDeviceLocation instead.
            gMap.getUiSettings().setMyLocationButtonEnabled(false);

        }

        //If last location available move to last location
        if (basicInfoStorage != null) {
            // A restored or passed-in address re-enables submit and recenters on the stored
            // coordinates without geocoding again.
            if (basicInfoStorage.getAddress() != null) {
                btnSbmtiLoc.setEnabled(true);
                //Go Directly to your location
                tvLocationSugg.setText(basicInfoStorage.getAddress());
                moveCamera(Double.valueOf(basicInfoStorage.getLatitude()), Double.valueOf(basicInfoStorage.getLongitude()), ZOOM_STREET_LEVEL);

            } else {
                btnSbmtiLoc.setEnabled(false);
                // With no address, the camera first goes to a fixed default point at city zoom.
                // goToDeviceLocation may then move it to the device position.
                moveCamera(-6.175405, 106.827153, ZOOM_CITY_LEVEL);
                //Go to devices location
                goToDeviceLocation();
            }
        } else {
            btnSbmtiLoc.setEnabled(false);
            // The same fallback is used when no basic info exists at all.
            moveCamera(-6.175405, 106.827153, ZOOM_CITY_LEVEL);
            //Go to devices location
            goToDeviceLocation();
        }


    }

}
