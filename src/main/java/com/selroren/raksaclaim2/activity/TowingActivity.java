/*
 * Lets the user pick a towing pickup point on a Google map and send a towing request for one of
 * their insured vehicles. On create it pages through the policy endpoint and rewrites the local
 * policy and vehicle tables. A worker thread then fills the vehicle spinner from the active
 * policies. The chosen location is held in mapAddress, latitude and longitude, where "" and -1
 * mean nothing is chosen. Map taps, device location, reverse geocoding and the place-autocomplete
 * result all write that state and enable or disable Continue. Continue slides in the input
 * fragment, which calls back through showMap, showSearchDialog and requestTowing, and
 * GeneralDialog button presses are routed by their tag strings.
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

/**
 * Acts as the callback target for the input fragment, the general and search dialogs, map taps and
 * location updates, so all selection state lives here and the fragment only receives values pushed
 * into it.
 */
public class TowingActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback, TowingInputDataFragment.FragmentCallback
        , GoogleMap.OnMapClickListener, LocationListener, SearchAndListDialog.DialogCallback {

    /**
     * Zoom used whenever a concrete point is shown; the city level is used only for the default
     * camera before any location is known.
     */
    private static final float ZOOM_STREET_LEVEL = 17;
    private static final float ZOOM_CITY_LEVEL = 12;
    private static final long UPDATE_INTERVAL = 10 * 1000;
    private static final long FASTEST_INTERVAL = 2 * 1000;

    private Button btnContinueToAddressDetail;
    private FrameLayout btnBack;

    private RelativeLayout mapHolder;
    private TextView tvHeaderText;
    private TextView tvMapTitle;
    private TextView tvLocationSugg;
    private ImageButton ibtnMyLocation;
    private ImageButton ibtnChooseLoc;
    private FrameLayout fragmentHolder;
    private Spinner sVehicleSpinner;

    private GoogleMap gMap;
    private Marker marker;
    private String mapAddress;
    private Geocoder geocoder;
    /**
     * Keeps the GPS prompt from stacking: it is set when the prompt is shown and cleared by either
     * of its buttons.
     */
    private boolean isGpsDialogVisible;

    private ProgressDialog progressDialog;
    private VehicleSpinnerAdapter vehicleAdapter;

    private final List<VehicleStorage> vehicleStorageList = new ArrayList<>();
    /**
     * Page number sent to the policy endpoint; the value 1 also makes getPolicy wipe the local
     * tables, and later values come from the response's NEXT field.
     */
    private int getPolicyPage;
    /**
     * Together with longitude and mapAddress, -1 marks "no location chosen"; these coordinates are
     * what requestTowing sends.
     */
    private double latitude;
    private double longitude;
    /**
     * Time since boot of the last autocomplete launch, used to ignore repeated taps within 2000
     * ms.
     */
    private long lastSetLocationClickTime = 0;
    /**
     * Set when a geocoder lookup throws; after that onLocationChanged stops geocoding
     * automatically, and only initData clears it.
     */
    private boolean hasFailed;
    /**
     * Gates the GPS prompt: onStart and the negative buttons re-arm it, and requestTowing turns it
     * off so the prompt does not appear after a request has been sent.
     */
    private boolean isShowGps;
    private TowingInputDataFragment towingInputDataFragment;
    private SupportMapFragment supportMapFragment;
    private String vehNo;
    private String policyNumber;
    private PolicyStorage policyStorage;
    private String provinceCode;
    private String cityCode;
    /**
     * Remembers which search was opened so itemSelected knows whether the pick is a province (1)
     * or a city (any other value).
     */
    private int dialogSearchType;
    private Animation slideIn;
    private Animation slideOut;

    /**
     * Both fragments are created up front; initUi adds the input fragment, and initMap replaces
     * the map fragment field with the one declared in the layout.
     */
    public TowingActivity() {
        supportMapFragment = new SupportMapFragment();
        towingInputDataFragment = new TowingInputDataFragment();
    }

    private DaoSession getDaoSession() {
        return ((BaseApplication) this.getApplication()).getDaoSession();
    }

    @Override
    public void onBackPressed() {
        // While the map is in front (input fragment hidden by showMap), back restores the fragment
        // and re-enables the spinner instead of leaving the activity.
        if (fragmentHolder.getVisibility() == View.INVISIBLE) {
            fragmentHolder.startAnimation(slideIn);
            fragmentHolder.setVisibility(View.VISIBLE);
            sVehicleSpinner.setEnabled(true);
            sVehicleSpinner.setAlpha(1.0f);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-arms the GPS prompt each time the activity becomes visible, for example on return
        // from the location settings screen.
        isShowGps = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData sets the sentinel state that onMapReady reads, and initUi finds
        // the views that initMap and initCntrl use. getPolicyPage is set to 1 before getPolicy so
        // the first call clears the stale tables.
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
     * Fetches one page of policies and calls itself for the next page. The progress dialog is
     * reused across these recursive calls so only one is on screen. For example, if page 1 returns
     * NEXT=2, page 2 is requested without clearing the tables; if page 2 returns a null or missing
     * NEXT, paging ends and the spinner is built.
     */
    private void getPolicy() {
        if (progressDialog == null) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.getting_your_policy));
            progressDialog.show();
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        // Only the first page clears the tables. Setting the get-policy flag to false keeps
        // hasGetPolicy false until every page has arrived, which also holds back the GPS prompt in
        // goToDeviceLocation during that time.
        if (getPolicyPage == 1) {
            getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    UserStorage userStorageServer = UserStorage.getUserStorage(TowingActivity.this);
                    userStorageServer.setGetPolicy(false);
                    getDaoSession().getPolicyStorageDao().deleteAll();
                    getDaoSession().getVehicleStorageDao().deleteAll();
                    // Clears the DAO session's identity cache so entities from the deleted rows
                    // are not handed back by later queries.
                    getDaoSession().clear();
                }
            });
        }

        if (Util.isNetworkAvailable(this)) {
            MyProfileTransport.getPolisTowing(this, String.valueOf(getPolicyPage), "1", new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String e, Object result) {
                    // The network callback can arrive after the activity has closed; returning
                    // here avoids touching its views and dialogs.
                    if (isFinishing() || isDestroyed()) return;
                    if (e == null) {
                        JsonObject json = (JsonObject) result;
                        JsonObject data = json.get("data").getAsJsonObject();

                        final JsonArray jArray = data.get("LIST_POLIS").getAsJsonArray();

                        //if policy not found on getPolicy call response, show general dialog and back to home
                        if (jArray.size() <= 0) {
                            progressDialog.dismiss();
                            showGeneralDialog(getString(R.string.warning_text), getString(R.string.no_policy_detected_go_to_profile), "OK", "", "back_to_home", false);
                            return;
                        }

                        //if policy found, store it in local database
                        getDaoSession().runInTx(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < jArray.size(); i++) {
                                    // Each list entry holds an INFO_POLIS object and a
                                    // LIST_VEHICLE array. insertOrReplace returns the row id,
                                    // which becomes the foreign key of that policy's vehicles.
                                    JsonObject infoPolis = jArray.get(i).getAsJsonObject().get("INFO_POLIS").getAsJsonObject();
                                    PolicyStorage policyStor = new PolicyStorage();
                                    policyStor.policyParse(infoPolis);
                                    Long idPolis = getDaoSession().getPolicyStorageDao().insertOrReplace(policyStor);

                                    // The old vehicles of this policy are deleted before its
                                    // current ones are inserted, so a replaced policy does not end
                                    // up with duplicate vehicles.
                                    getDaoSession().getVehicleStorageDao().queryBuilder()
                                            .where(VehicleStorageDao.Properties.PolicyId.eq(idPolis))
                                            .buildDelete()
                                            .executeDeleteWithoutDetachingEntities();
                                    JsonArray vList = jArray.get(i).getAsJsonObject().get("LIST_VEHICLE").getAsJsonArray();
                                    for (int x = 0; x < vList.size(); x++) {
                                        JsonObject vInfo = vList.get(x).getAsJsonObject();
                                        VehicleStorage dataStorage = new VehicleStorage();
                                        dataStorage.setPolicyId(idPolis);
                                        dataStorage.jsonParse(vInfo);
                                        getDaoSession().getVehicleStorageDao().insert(dataStorage);
                                    }
                                }
                            }
                        });

                        //if there is still policy to get, call getPolicy again
                        if (data.get("NEXT") instanceof JsonPrimitive) {
                            // Only a JSON primitive counts as a next page; a missing field or JSON
                            // null falls to the else branch and ends paging.
                            getPolicyPage = data.get("NEXT").getAsInt();
                            getPolicy();
                        } else {
                            UserStorage userS = UserStorage.getUserStorage(TowingActivity.this);
                            // Marks the policy download as complete only after the last page, then
                            // rebuilds the spinner from the database.
                            userS.setGetPolicy(true);
                            initSpinnerData();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } else {
                        Log.d("GET POLICY", "" + e);
                        // The retry button leads back to getPolicy with getPolicyPage unchanged,
                        // so a retry resumes from the page that failed instead of starting over.
                        progressDialog.dismiss();
                        showGeneralDialog(getString(R.string.warning_text), e, getString(R.string.retry), getString(R.string.cancel_text), "retry_get_policy", false);
                    }
                }
            });
        } else {
            // Offline: the same retry or cancel dialog as a network error, where cancel finishes
            // the activity.
            progressDialog.dismiss();
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), getString(R.string.retry), getString(R.string.cancel_text), "retry_get_policy", false);
        }
    }

    /**
     * Reads the database on a worker thread and touches the shared list only on the UI thread. The
     * adapter wraps that same list, so the list is refilled in place and the adapter is notified
     * there.
     */
    private void initSpinnerData() {
        Thread thrd = new Thread(() -> {
            List<VehicleStorage> vehicleStorages = new ArrayList<>();

            List<PolicyStorage> policyStorages = getDaoSession().getPolicyStorageDao().loadAll();

            // No stored policies at all sends the user back through the back_to_home dialog.
            if (policyStorages == null || policyStorages.isEmpty()) {
                runOnUiThread(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.no_policy_detected_go_to_profile), "OK", "", "back_to_home", false);
                });
                return;
            }

            for (PolicyStorage policyStor : policyStorages) {
                // Keeps vehicles only from policies that have this class key, are not expired, and
                // whose effective date from Util.getPolicyActiveDate is at or before now. Because
                // expired policies are skipped, the expired flag copied onto each vehicle is false
                // here.
                if (policyStor.getPolicyClassGtKey().equalsIgnoreCase("ECCLS001")) {
                    if (!policyStor.getIsExpired()) {
                        //cek active date
                        Calendar today = Calendar.getInstance();
                        Calendar policyActiveDate = Util.getPolicyActiveDate(policyStor.getPoilicyEffectiveDate());
                        if (today.getTime().compareTo(policyActiveDate.getTime()) >= 0) {
                            for (VehicleStorage vehStor : policyStor.getVehicleStorageList()) {
                                vehStor.setExpired(policyStor.getIsExpired());
                                vehicleStorages.add(vehStor);
                            }
                        }
                    }
                }
            }

            runOnUiThread(() -> {
                vehicleStorageList.clear();
                vehicleStorageList.addAll(vehicleStorages);
                if (vehicleAdapter != null) {
                    vehicleAdapter.notifyDataSetChanged();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            });
        });
        thrd.start();

    }

    /**
     * Loaded once and reused by onBackPressed, the Continue button and showMap.
     */
    private void initAnimation() {
        slideIn = AnimationUtils.loadAnimation(this, R.anim.enter);
        slideOut = AnimationUtils.loadAnimation(this, R.anim.exit_to_right);
    }

    /**
     * Sets the "nothing chosen" state: an empty address, -1 coordinates and empty province and
     * city codes.
     */
    private void initData() {
        isGpsDialogVisible = false;
        hasFailed = false;
        latitude = -1;
        longitude = -1;
        mapAddress = "";
        provinceCode = "";
        cityCode = "";
    }

    private void initUi() {
        setContentView(R.layout.activity_towing);

        fragmentHolder = findViewById(R.id.towingFragHolder);
        mapHolder = findViewById(R.id.flMapFragmentHolder);
        btnContinueToAddressDetail = findViewById(R.id.btnSubmitLoc);
        btnBack = findViewById(R.id.flGenHeaderBack);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        tvMapTitle = findViewById(R.id.tvMapTitle);
        tvLocationSugg = findViewById(R.id.tvMapSuggestion);
        ibtnMyLocation = findViewById(R.id.ibtnMyLocation);
        ibtnChooseLoc = findViewById(R.id.ibtnChooseLocation);
        sVehicleSpinner = findViewById(R.id.sTowingVehicleSpinner);

        tvMapTitle.setText(R.string.choose_towing_location);
        mapHolder.setVisibility(View.VISIBLE);
        tvHeaderText.setText(getString(R.string.towing_text));

        getSupportFragmentManager().beginTransaction().add(R.id.towingFragHolder, towingInputDataFragment).commit();

        // The adapter is built over vehicleStorageList itself, which is why initSpinnerData must
        // mutate that list rather than assign a new one.
        vehicleAdapter = new VehicleSpinnerAdapter(this, R.layout.item_spinner_white_text, vehicleStorageList);
        sVehicleSpinner.setAdapter(vehicleAdapter);
    }

    /**
     * The map arrives asynchronously; gMap stays null until onMapReady, and the location button
     * and geocoder path check for that.
     */
    private void initMap() {
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gMap = googleMap;
                gMap.getUiSettings().setCompassEnabled(false);
                gMap.getUiSettings().setMapToolbarEnabled(false);
                gMap.getUiSettings().setIndoorLevelPickerEnabled(false);

                // The blue location dot is turned on only when a location permission is granted;
                // the built-in button is hidden because ibtnMyLocation provides that action.
                if (ActivityCompat.checkSelfPermission(TowingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(TowingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    gMap.setMyLocationEnabled(true);
                    gMap.getUiSettings().setMyLocationButtonEnabled(false);
                }

                // With no location yet, Continue is disabled, the camera shows fixed default
                // coordinates at city zoom, and device location is tried. Otherwise the stored
                // coordinates are geocoded again to redraw the marker and address.
                if (mapAddress.equals("") && latitude == -1 && longitude == -1) {
                    btnContinueToAddressDetail.setEnabled(false);
                    btnContinueToAddressDetail.setTextColor(getResources().getColor(R.color.genDivider));
                    moveCamera(-6.175405, 106.827153, ZOOM_CITY_LEVEL);
                    goToDeviceLocation(false);
                } else {
                    tvLocationSugg.setText(mapAddress);
                    LatLng l = new LatLng(latitude, longitude);
                    updateLocationUsingGeocoder(l);
                }

                gMap.setOnMapClickListener(TowingActivity.this);
            }
        });
    }

    private void initCntrl() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ibtnChooseLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 2000 ms
                if (SystemClock.elapsedRealtime() - lastSetLocationClickTime < 2000) {
                    return;
                }
                // The timestamp is recorded before launching, so a second tap within 2000 ms is
                // ignored even if the launch throws.
                lastSetLocationClickTime = SystemClock.elapsedRealtime();
                try {
                    // Set the fields to specify which types of place data to return.
                    List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
                    // Start the autocomplete intent.
                    Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                            .build(TowingActivity.this);
                    // Request code 900 is the one onActivityResult handles.
                    startActivityForResult(intent, 900);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ibtnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gMap != null) {
                    // Ignored until the map is ready; passing true lets the camera move to the
                    // device even when a location is already chosen.
                    goToDeviceLocation(true);
                }
            }
        });

        sVehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes vehicleStorageList, the same list the adapter shows. The
                // owning policy is looked up by id to push its address into the input fragment.
                vehNo = vehicleStorageList.get(i).getUnitNo();
                policyNumber = vehicleStorageList.get(i).getPolicyNumber();
                policyStorage = getDaoSession().getPolicyStorageDao().queryBuilder().where(PolicyStorageDao.Properties.PolicyId.eq(vehicleStorageList.get(i).getPolicyId()))
                        .unique();
                towingInputDataFragment.setInsuredAddress(policyStorage.getAddress());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no vehicle selected, empty policy and vehicle numbers are what
                // requestTowing would send.
                vehNo = "";
                policyNumber = "";
                towingInputDataFragment.setInsuredAddress("");
            }
        });

        btnContinueToAddressDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue requires a non-empty suggestion text, and that text is passed to the
                // fragment in upper case as the GPS address.
                if (tvLocationSugg.getText().toString().isEmpty()) {
                    Toast.makeText(TowingActivity.this, getString(R.string.choose_loc_before_continue), Toast.LENGTH_LONG).show();
                } else {
                    towingInputDataFragment.setGpsAddress(tvLocationSugg.getText().toString().toUpperCase());
                    fragmentHolder.startAnimation(slideIn);
                    fragmentHolder.setVisibility(View.VISIBLE);
                    sVehicleSpinner.setEnabled(true);
                    sVehicleSpinner.setAlpha(1.0f);
                }
            }
        });
    }

    /**
     * Keeps at most one marker: the previous one is removed before the new one is added.
     */
    private void placeMarker(double latitude, double longitude, String title) {
        LatLng latLng = new LatLng(latitude, longitude);

        if (marker != null) marker.remove();

        marker = gMap.addMarker(new MarkerOptions().position(latLng).title(title));
    }

    /**
     * Animated move with bearing and tilt of 0; it needs gMap to be set.
     */
    private void moveCamera(double latitude, double longitude, float zoom) {
        LatLng latLng = new LatLng(latitude, longitude);
        CameraPosition cameraPosition = new CameraPosition(latLng, zoom, 0, 0);
        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Does nothing without a location permission; no permission request is made here. When GPS is
     * off, the prompt appears only if no prompt is already visible, policies have been fully
     * fetched, and isShowGps is set. A null last-known location is ignored. If nothing is chosen
     * yet, the device location is geocoded and becomes the selection; otherwise only the camera
     * moves. The button moves the camera to the device, while the automatic call re-centres on the
     * chosen point, so with point A chosen a tap on the button leaves A selected.
     */
    private void goToDeviceLocation(boolean isButtonMyLocClicked) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (Util.checkForGps(this)) {
                FusedLocationProviderClient fc = LocationServices.getFusedLocationProviderClient(this);
                fc.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    LatLng l = new LatLng(location.getLatitude(), location.getLongitude());
                                    if (mapAddress.equals("") || latitude == -1 || longitude == -1)
                                        updateLocationUsingGeocoder(l);
                                    else {
                                        if (isButtonMyLocClicked) {
                                            moveCamera(l.latitude, l.longitude, ZOOM_STREET_LEVEL);
                                        } else moveCamera(latitude, longitude, ZOOM_STREET_LEVEL);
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
                if (!isGpsDialogVisible) {
                    UserStorage userStorageServer = UserStorage.getUserStorage(this);
                    if (userStorageServer.hasGetPolicy()) {
                        if (isShowGps) {
                            isGpsDialogVisible = true;
                            showGeneralDialog(getString(R.string.warning_text), getString(R.string.turn_on_gps_confirmation), getString(R.string.turn_on), getString(R.string.cancel_text), "gps_on_confirmation", true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Geocodes on a background thread and asks for one result; the outcome is applied on the UI
     * thread, unless a later lookup or a place search has started since. Any exception, including
     * an empty result list at get(0), resets the selection to the sentinel state and disables
     * Continue. Without a map nothing happens at all.
     */
    private void updateLocationUsingGeocoder(LatLng l) {
        if (gMap != null) {
            geocoder = new Geocoder(TowingActivity.this, Locale.ENGLISH);
            lookUpAddress(geocoder, l, addresses -> applyGeocoderResult(l, addresses));
        }
    }

    /**
     * Joins all address lines with two spaces; for example, lines "X" and "Y" become "X  Y".
     * Success commits the coordinates and address, moves the camera, places the marker and enables
     * Continue. A null first element leaves the state untouched.
     */
    private void applyGeocoderResult(LatLng l, List<Address> addresses) {
        if (gMap != null) {
            try {
                Address address = addresses.get(0);

                if (address != null) {
                    StringBuilder sb = new StringBuilder();

                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (i != address.getMaxAddressLineIndex())
                            sb.append(address.getAddressLine(i) + "  ");
                        else sb.append(address.getAddressLine(i));
                    }

                    mapAddress = sb.toString();
                    latitude = l.latitude;
                    longitude = l.longitude;

                    moveCamera(l.latitude, l.longitude, ZOOM_STREET_LEVEL);
                    placeMarker(l.latitude, l.longitude, "");
                    tvLocationSugg.setText(sb.toString());
                    btnContinueToAddressDetail.setEnabled(true);
                    btnContinueToAddressDetail.setTextColor(getResources().getColor(R.color.whiteColor));
                }
            } catch (Exception e) {
                // Failure puts the selection back into the sentinel state. It also sets hasFailed,
                // which stops further automatic geocoding from location updates.
                e.printStackTrace();
                tvLocationSugg.setText("");
                longitude = -1;
                latitude = -1;
                mapAddress = "";
                btnContinueToAddressDetail.setEnabled(false);
                btnContinueToAddressDetail.setTextColor(getResources().getColor(R.color.genDivider));
                Toast.makeText(TowingActivity.this, R.string.error_getting_location_connection_problem, Toast.LENGTH_LONG).show();
                hasFailed = true;
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The selection is cleared before the lookup, so if geocoding fails the state is already
        // the sentinel. The placeholder text shows while the lookup runs.
        mapAddress = "";
        latitude = -1;
        longitude = -1;
        tvLocationSugg.setText(R.string.getting_your_choosen_location);
        updateLocationUsingGeocoder(latLng);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 900) {
            dropAddressLookup();
            // Three outcomes: OK commits the chosen place directly without geocoding, an error
            // resets the selection and shows a toast, and a cancel also resets it silently. In
            // both of the last two cases any earlier choice is lost.
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                tvLocationSugg.setText(place.getAddress());
                mapAddress = place.getAddress().toString();
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;

                moveCamera(place.getLatLng().latitude, place.getLatLng().longitude, ZOOM_STREET_LEVEL);
                placeMarker(place.getLatLng().latitude, place.getLatLng().longitude, "");

                btnContinueToAddressDetail.setEnabled(true);
                btnContinueToAddressDetail.setTextColor(getResources().getColor(R.color.whiteColor));
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.d("TOWING", status.getStatusMessage());
                tvLocationSugg.setText("");
                btnContinueToAddressDetail.setEnabled(false);
                btnContinueToAddressDetail.setTextColor(getResources().getColor(R.color.genDivider));
                mapAddress = "";
                latitude = -1;
                longitude = -1;
                Toast.makeText(this, R.string.error_getting_location_connection_problem, Toast.LENGTH_LONG).show();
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
        // Routes dialog results by the tag given to showGeneralDialog. back_to_home goes through
        // onBackPressed, so it leaves the activity only when the input fragment is visible.
        // towing_submitted finishes the activity.
        switch (tag) {
            case "gps_on_confirmation":
                isGpsDialogVisible = false;
                // The flag is cleared so the prompt can appear again when goToDeviceLocation next
                // runs with GPS still off.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case "retry_get_policy":
                getPolicy();
                break;
            case "back_to_home":
                onBackPressed();
                break;
            case "towing_submitted":
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String tag) {
        // Cancelling a policy retry finishes the activity, since the screen cannot work without
        // vehicles. Every other negative press re-arms the GPS prompt.
        switch (tag) {
            case "gps_on_confirmation":
                isShowGps = true;
                isGpsDialogVisible = false;
                break;
            case "retry_get_policy":
                finish();
                break;
            default:
                isShowGps = true;
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Geocodes only while nothing is chosen and no lookup has failed, so repeated updates
        // neither overwrite the user's pick nor repeat failing lookups.
        if (mapAddress.equals("") || latitude == -1 || longitude == -1) {
            if (!hasFailed)
                updateLocationUsingGeocoder(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void requestTowing(String currentLoc, String destLoc, String contactName, String contactNumber,
                              boolean needDriver, String driverMapsUrl, String gpsAddress) {
        // Stops the GPS prompt from appearing once a request is under way. The time is sent as
        // zero-padded HH:mm, for example hour 7 and minute 5 give "07:05", and the date as
        // dd-MMM-yy with English month names. The driver flag is sent as "Y" or "N".
        isShowGps = false;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dfDate = new SimpleDateFormat("dd-MMM-yy", Locale.US);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String hourText = "";
        String minuteText = "";

        if (hour < 10) hourText = "0" + hour;
        else hourText = hour + "";
        if (minute < 10) minuteText = "0" + minute;
        else minuteText = minute + "";

        String accidentTime = hourText + ":" + minuteText;
        String strDate = dfDate.format(c.getTime());
        String comDriver = "N";

        if (needDriver) comDriver = "Y";
        if (Util.isNetworkAvailable(this)) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.requesting_towing));
            progressDialog.show();
            // The coordinates are sent as String.valueOf of the doubles, so an unchosen location
            // would be sent as "-1.0". Several fixed empty strings fill fields the form does not
            // collect.
            TowingTransport.requestTowing(this, policyNumber, vehNo, strDate, accidentTime, String.valueOf(longitude),
                    String.valueOf(latitude), currentLoc, "", "", "", comDriver, contactNumber, driverMapsUrl, destLoc,
                    contactName, gpsAddress, new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String e, Object result) {
                            if (e == null) {
                                progressDialog.dismiss();
                                JsonObject json = (JsonObject) result;
                                String msg = json.get("message").getAsString().trim();
                                // The server message is shown under the towing_submitted tag, and
                                // OK then finishes the activity; the ok_dismiss tag used on errors
                                // has no case and does nothing.
                                showGeneralDialog(getString(R.string.success_text), msg, "OK", "", "towing_submitted", false);
                            } else {
                                progressDialog.dismiss();
                                showGeneralDialog(getString(R.string.warning_text), e, "Ok", "", "ok_dismiss", true);
                            }
                        }
                    });
        } else {
            // Offline: no progress dialog is created and nothing is sent.
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "Ok", "", "ok_dismiss", true);
        }
    }

    @Override
    public void showSearchDialog(int type) {
        // The current province and city codes are passed to the search dialog, and the type is
        // stored so itemSelected can tell which field was picked.
        showSearch(type, provinceCode, cityCode, null);
        dialogSearchType = type;
    }

    @Override
    public void showMap() {
        // Hides the input fragment to expose the map and dims and locks the spinner so the vehicle
        // cannot change while a location is picked; onBackPressed and Continue undo this.
        fragmentHolder.startAnimation(slideOut);
        fragmentHolder.setVisibility(View.INVISIBLE);
        sVehicleSpinner.setEnabled(false);
        sVehicleSpinner.setAlpha(0.5f);
    }

    @Override
    public void itemSelected(SearchDialogStorage item, int position) {
        // Type 1 sets the province; every other type sets the city. The code is kept here for the
        // next search, and the item is pushed into the fragment.
        if (dialogSearchType == 1) {
            provinceCode = item.getProvinceCode();
            towingInputDataFragment.setProvince(item);
        } else {
            cityCode = item.getRegencyCode();
            towingInputDataFragment.setCity(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing progress dialog before the activity's window goes away.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }
}
