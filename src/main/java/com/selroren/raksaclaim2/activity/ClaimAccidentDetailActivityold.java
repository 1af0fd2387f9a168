/*
 * Collects the accident details for a vehicle claim and hands them on to ClaimMapActivity. On
 * creation it downloads the user's policies page by page into the local database (checkPolicy).
 * After the last page, initData builds the liability, vehicle and cause option lists from that
 * database, and only then are the layout and listeners set up (initUi, initCntrl). The Next button
 * validates the form, runs a remote claim check and forwards basicInfoStorage and
 * liabilityStorageListToSend, the two objects most handlers write into and that survive recreation
 * through the saved instance state. Dialog results come back through the implemented callbacks,
 * with GeneralDialog buttons routed by a case string.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.LiabilityAdapter;
import com.selroren.raksaclaim2.adapter.VehicleSpinnerAdapter;
import com.selroren.raksaclaim2.dialogfragment.DateAndTimeDialog;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.LiabilityDialog;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.iontransport.SubmitClaimTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.LiabilityStorage;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimBasicInfoStorage;
import com.selroren.raksaclaim2.storage.TplMasterStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleAccidentCauseStorage;
import com.selroren.raksaclaim2.storage.VehicleStorage;
import com.selroren.raksaclaim2.storage.VehicleStorageDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the callback target for four collaborators: GeneralDialog buttons (dispatched on the
 * case string given to showGeneralDialog), LiabilityAdapter row removal, the date and time picker,
 * and the liability detail dialog.
 */
public class ClaimAccidentDetailActivityold extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback, LiabilityAdapter.LiabilityAdapterListener, DateAndTimeDialog.dialogCallback, LiabilityDialog.LiabilityDialogCallback {

    //Main UI
    private ImageButton ibtnDate, ibtnTime, ibtnSeeVehDetail;
    private Button btnAdd,btnNext;
    private FrameLayout btnBack;
    private Spinner sLiabilityOption,sVehicleOption,sAccidentCause;
    private EditText etDate,etTime,etChronology, etVehReplacementValue;
    private RecyclerView rvLiability;
    private NestedScrollView scrollView;
    private TextView tvHeaderText,thirdPartyLiaText, tvErrorQuestion;
    private RadioGroup rgVehQuestion1Cause, rgVehQuestion2Replacement;
    /**
     * Answer codes for the two radio questions: empty until a button is checked, then "01" or "02"
     * as set in initCntrl; the Next button tests these strings, not the radio groups.
     */
    private String valueVehQuestion1Cause = "", valueVehQuestion2Replacement = "";

    //Fragment Popup
    private DateAndTimeDialog dateAndTimeDialog = new DateAndTimeDialog();
    private LiabilityDialog liabilityDialog = new LiabilityDialog();

    //Progress Dialog
    private ProgressDialog progressDialog;

    //Adapter
    private LiabilityAdapter liabilityAdapter;

    //Variable
    private Bundle savedInstanceState;
    /**
     * Calendar handed back by updateDate; null until a date is chosen and reset on every vehicle
     * change, and the time button refuses to open while it is null.
     */
    private Calendar selectedDate;
    /**
     * Parallel to liabilityStringList: index 0 holds null for the prompt entry, so a spinner
     * position maps straight to an option.
     */
    private List<LiabilityStorage> liabilityOptions;
    private List<String> liabilityStringList;
    private List<VehicleStorage> vehicleStorageList;
    private List<VehicleAccidentCauseStorage> vehicleAccidentCauseStorageList;
    private List<String> causeStringList;
    private List<PolicyStorage> policyStorageList;
    /**
     * Currently chosen liability option from the spinner; null means the prompt or nothing is
     * selected, and the Add button then does nothing.
     */
    private LiabilityStorage liabilityStorage;
    /**
     * Liabilities the user has added; the same list is given to LiabilityAdapter, and additions
     * and removals here are followed by addItem or removeItem on the adapter.
     */
    private List<LiabilityStorage> liabilityStorageListToSend = new ArrayList<>();
    private SubmitClaimBasicInfoStorage basicInfoStorage = new SubmitClaimBasicInfoStorage();
    /**
     * Row index stored by removeItem while the delete confirmation is open, and consumed when the
     * "delete_tpl" positive button arrives.
     */
    private int deletedItemPosition;
    /**
     * Position in the vehicle spinner, -1 when nothing has been chosen; saved and restored across
     * recreation.
     */
    private int vehicleSpinnerSelection;
    /**
     * lossDate is set only by updateDate and sent to the claim check; vehNo is empty until a
     * vehicle is selected, which the Next and detail buttons test.
     */
    private String vehNo,policyNum,lossDate,chronology,causeKey;
    /**
     * Local database id of the selected vehicle's policy, used to load that policy for the
     * earliest allowed date and to open the policy detail screen.
     */
    private long choosenPolicyId;
    /**
     * 1-based page of the policy download; page 1 also wipes the local policy and vehicle tables,
     * and later pages come from the server's "NEXT" value.
     */
    private int getPolisPage;
    /**
     * Blocks a second download while one is in flight; cleared as soon as a response arrives so
     * the next page request can pass the guard.
     */
    private boolean isLoading = false;
    private SharedPreferences preferences;

    //SaveInstance
    private static final String SAVE_LIABILITY_LIST = "saved_liability_list";
    private static final String SAVE_BASIC_INFO = "saved_basic_info";
    private static final String SAVE_CHRONOLOGY = "saved_chronology";
    private static final String SAVE_SPINNER_POS = "saved_position";
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((BaseApplication) getApplication()).getDefaultTracker();
        // No setContentView happens here; the layout is set in initUi only after policies are
        // loaded, so every view field is null until then.
        this.savedInstanceState = savedInstanceState;
        selectedDate = null;
        getPolisPage = 1;
        Log.d("CEK CALL ONCREATE", "onCreate: cek berapa x");
        checkPolicy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logScreen("Claim Accident Screen",this.getClass().getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast assumes the field holds an ArrayList, which is what initData and the restore
        // paths assign.
        outState.putParcelableArrayList(SAVE_LIABILITY_LIST, (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
        outState.putParcelable(SAVE_BASIC_INFO,basicInfoStorage);
        // etChronology is still null if the activity is saved before the policy download finished,
        // in which case the last known chronology text is saved instead.
        if (etChronology != null) {
            chronology = etChronology.getText().toString();
        }
        outState.putString(SAVE_CHRONOLOGY, chronology);
        outState.putInt(SAVE_SPINNER_POS, vehicleSpinnerSelection);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // recovering the instance state
        liabilityStorageListToSend = savedInstanceState.getParcelableArrayList(SAVE_LIABILITY_LIST);
        basicInfoStorage = savedInstanceState.getParcelable(SAVE_BASIC_INFO);
        chronology = savedInstanceState.getString(SAVE_CHRONOLOGY);
        vehicleSpinnerSelection = savedInstanceState.getInt(SAVE_SPINNER_POS);
    }

    private DaoSession getDaoSession(){
        return ((BaseApplication)getApplication()).getDaoSession();
    }

    /**
     * Fetches one page of policies, stores it, and calls itself for the next page until the server
     * stops returning "NEXT"; only after the last page does initData build the screen.
     */
    private void checkPolicy() {
        if (isLoading) return;
        isLoading = true;
        // Only the first page wipes the tables and the "policy fetched" flag, so later pages add
        // to what earlier pages stored; clear() also empties the session cache so old entities are
        // not served.
        if (getPolisPage == 1){
            UserStorage.getUserStorage(this).setGetPolicy(false);
            getDaoSession().getPolicyStorageDao().deleteAll();
            getDaoSession().getVehicleStorageDao().deleteAll();
            getDaoSession().clear();
        }
        // The same progress dialog is reused across pages, shown again only if something dismissed
        // it.
        if (progressDialog != null) {
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        } else {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.getting_your_policy));
            progressDialog.show();

        }

        if (Util.isNetworkAvailable(this)){
            MyProfileTransport.getPolis(this, String.valueOf(getPolisPage), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String error, Object response) {
                    isLoading = false;
                    if(error==null){
                        // Expected response: data.LIST_POLIS is an array whose entries hold an
                        // INFO_POLIS object and a LIST_VEHICLE array, and data.NEXT gives the
                        // following page number.
                        JsonObject data = ((JsonObject)response).get("data").getAsJsonObject();
                        final JsonArray jsonPolisArray = data.get("LIST_POLIS").getAsJsonArray();
                        // An empty LIST_POLIS on any page, the first or a later one, ends with the
                        // no-policy dialog instead of initData.
                        if (jsonPolisArray.size()>0){
                            // All policy and vehicle writes of one page run in a single
                            // transaction, so a page is stored as a whole or not at all.
                            getDaoSession().runInTx(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < jsonPolisArray.size(); i++){
                                        JsonObject policyJson = jsonPolisArray.get(i).getAsJsonObject();
                                        policyJson = policyJson.get("INFO_POLIS").getAsJsonObject();
                                        PolicyStorage policyStorage = new PolicyStorage();
                                        policyStorage.policyParse(policyJson);
                                        // insertOrReplace returns the row id, which becomes the
                                        // foreign key of every vehicle parsed below.
                                        Long policyId = getDaoSession().getPolicyStorageDao().insertOrReplace(policyStorage);

                                        // Vehicles already stored for this policy id are removed
                                        // first, so a policy replaced by a later page does not
                                        // keep its old vehicles next to the new ones.
                                        getDaoSession().getVehicleStorageDao().queryBuilder()
                                                .where(VehicleStorageDao.Properties.PolicyId.eq(policyId))
                                                .buildDelete()
                                                .executeDeleteWithoutDetachingEntities();

                                        JsonArray vehicleListJson = jsonPolisArray.get(i).getAsJsonObject().get("LIST_VEHICLE").getAsJsonArray();
                                        for (int y = 0; y < vehicleListJson.size(); y++){
                                            JsonObject vehicleJson;
                                            vehicleJson = vehicleListJson.get(y).getAsJsonObject();
                                            VehicleStorage vehicleStorage = new VehicleStorage();
                                            vehicleStorage.setPolicyId(policyId);
                                            vehicleStorage.jsonParse(vehicleJson);
                                            getDaoSession().getVehicleStorageDao().insert(vehicleStorage);
                                        }
                                    }
                                }
                            });
                            // A number in NEXT means more pages: for example NEXT = 2 sets
                            // getPolisPage to 2 and fetches again, passing the guard because
                            // isLoading was cleared on arrival. A missing NEXT or a JSON null is
                            // not a JsonPrimitive and ends the loop.
                            if (data.get("NEXT") instanceof JsonPrimitive){
                                getPolisPage = data.get("NEXT").getAsInt();
                                checkPolicy();
                            } else {
                                // The "policy fetched" flag is set true only once the final page
                                // has been stored.
                                UserStorage.getUserStorage(ClaimAccidentDetailActivityold.this).setGetPolicy(true);
                                dimissProgressDialog();
                                initData();
                            }
                        } else {
                            dimissProgressDialog();
                            showGeneralDialog(getString(R.string.warning_text), getString(R.string.no_policy_detected_go_to_profile), "OK", "","back_to_home", false);
                        }
                    } else  {
                        dimissProgressDialog();
                        Log.d("GET POLICY", error + "");
                        // The "retry_get_policy" case makes the positive button call checkPolicy
                        // again and the negative one leave the screen.
                        showGeneralDialog(getString(R.string.warning_text), error, getString(R.string.retry), getString(R.string.cancel_text),"retry_get_policy", false);
                    }
                }
            });
        } else {
            // Without a network the guard is cleared at once so the retry button can start a new
            // request.
            isLoading = false;
            dimissProgressDialog();
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), getString(R.string.retry), getString(R.string.cancel_text),"retry_get_policy", false);
        }


    }

    /**
     * Builds all option lists from the local database and, if any eligible vehicle exists, creates
     * the UI; otherwise it shows the dialog whose OK button goes back.
     */
    private void initData() {
        //Inisialisasi variable.
        getDaoSession().clear();
        // A fresh start resets the form; date and time become empty strings, and
        // vehicleSpinnerSelection becomes -1 for "none chosen".
        if (savedInstanceState == null) {
            liabilityStorageListToSend = new ArrayList<>();
            basicInfoStorage = new SubmitClaimBasicInfoStorage();
            basicInfoStorage.setTime("");
            basicInfoStorage.setDate("");
            chronology="";
            vehicleSpinnerSelection = -1;
        } else {
            // Only the list and basic info come back here; chronology and spinner position are
            // restored further down, once the views exist.
            liabilityStorageListToSend = savedInstanceState.getParcelableArrayList(SAVE_LIABILITY_LIST);
            basicInfoStorage = savedInstanceState.getParcelable(SAVE_BASIC_INFO);

        }
        liabilityOptions = new ArrayList<>();
        liabilityStringList = new ArrayList<>();
        vehicleStorageList = new ArrayList<>();
        vehicleAccidentCauseStorageList = new ArrayList<>();
        causeStringList = new ArrayList<>();
        vehNo = "";

//        Load all TPL master entries from local DB
        List<TplMasterStorage> tplStorageList = getDaoSession().getTplMasterStorageDao().queryBuilder().list();

        // The prompt is paired with null in liabilityOptions. Example: three TPL rows give two
        // lists of size 4, and spinner position 2 maps to the second TPL row.
        liabilityStringList.add(getString(R.string.please_choose_your_tpl));
        liabilityOptions.add(null);
        for (TplMasterStorage tplMasterStorageTemp : tplStorageList) {
            String optionTplStringTemp;
            // The spinner label follows the app language, but both language descriptions are
            // stored on each option whichever is shown.
            if (Util.getLanguage(this).equalsIgnoreCase("id")) {
                optionTplStringTemp = tplMasterStorageTemp.getIndonesia();
            } else {
                optionTplStringTemp = tplMasterStorageTemp.getEnglish();
            }
            liabilityStorage = new LiabilityStorage(tplMasterStorageTemp.getGtKey(),optionTplStringTemp);
            liabilityStorage.setGtdesc1(tplMasterStorageTemp.getIndonesia());
            liabilityStorage.setGtdesc2(tplMasterStorageTemp.getEnglish());
            liabilityOptions.add(liabilityStorage);
            liabilityStringList.add(optionTplStringTemp);
        }

//        Get list of vehicles from active policies, expired ones last
        liabilityStorage = new LiabilityStorage();
        policyStorageList = getDaoSession().getPolicyStorageDao().loadAll();
        if (policyStorageList.size()>0) {

            List<VehicleStorage> vehicleListSelectedTmp = new ArrayList<>();
            List<VehicleStorage> vehicleListExpired = new ArrayList<>();
            for (int i = 0; i < policyStorageList.size(); i++) {
                PolicyStorage policyStorageTemp = policyStorageList.get(i);
                // Vehicles are taken only from policies whose class key equals ECCLS001, the same
                // class key sent to the detail screen.
                if(policyStorageTemp.getPolicyClassGtKey().equalsIgnoreCase("ECCLS001")){
                    // tampilkan list Kendaraan
                    Calendar calendarNow = Calendar.getInstance();
                    Calendar policyActiveDate = Util.getPolicyActiveDate(policyStorageTemp.getPoilicyEffectiveDate());

                    // Policies whose active date is still in the future are skipped entirely; a
                    // date equal to now counts as active.
                    if (calendarNow.getTime().compareTo(policyActiveDate.getTime()) >= 0) {
                        for (VehicleStorage vehicleListTemp : policyStorageTemp.getVehicleStorageList()) {

                            // Each vehicle carries its policy's expired flag, because the vehicle
                            // list below mixes active and expired policies.
                            vehicleListTemp.setExpired(policyStorageTemp.getIsExpired());

                            // check expired vehicles
                            if (policyStorageTemp.getIsExpired()) {
                                vehicleListExpired.add(vehicleListTemp);
                            } else {
                                vehicleListSelectedTmp.add(vehicleListTemp);
                            }
                        }
                    }
                }
            }
            vehicleStorageList.clear();

            // Vehicles from active policies come first, then expired ones. Example: policy A
            // active with vehicles A1 and A2 and policy B expired with B1 give the order A1, A2,
            // B1.
            vehicleStorageList.addAll(vehicleListSelectedTmp);
            vehicleStorageList.addAll(vehicleListExpired);



            // Load all accident causes from local DB
            vehicleAccidentCauseStorageList = getDaoSession().getVehicleAccidentCauseStorageDao().loadAll();
            for (int i = 0; i < vehicleAccidentCauseStorageList.size(); i++) {
                if (Util.getLanguage(this).equals("id")) {
                    causeStringList.add(vehicleAccidentCauseStorageList.get(i).getDescIn());
                } else {
                    causeStringList.add(vehicleAccidentCauseStorageList.get(i).getDescEn());
                }
            }

            if (vehicleStorageList.size() == 0) {
                //Kendaraan kosong / Tidak ada kendaraan yang bisa dipilih
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.no_policy_detected_go_to_profile), "OK", "","back_to_home", false);
            } else {
//        INITIALIZING UI
                initUi();

//        INITIALIZING CONTROL
                initCntrl();
                // Restoration happens after the views exist, which is why it cannot happen in
                // onRestoreInstanceState.
                if (savedInstanceState != null) {
//                Restore EditText
                    etChronology.setText(savedInstanceState.getString(SAVE_CHRONOLOGY));
//                Restore Spinner state
                    if (savedInstanceState.getInt(SAVE_SPINNER_POS) != -1) {
                        vehicleSpinnerSelection = savedInstanceState.getInt(SAVE_SPINNER_POS);
                        // The vehicle listener runs for this selection and, as for any vehicle
                        // change, clears the date and time fields.
                        sVehicleOption.setSelection(vehicleSpinnerSelection);
                    }
                }

            }
        } else {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.no_policy_detected_go_to_profile), "OK", "","back_to_home", false);
        }


    }

    /**
     * Inflates the layout and binds the three spinners and the liability list to the data prepared
     * by initData; it must run only after those lists are filled.
     */
    private void initUi() {
        setContentView(R.layout.activity_claim_accident_detail);
        //MAIN UI
        ibtnDate = findViewById(R.id.ibtnClaimAccidentDetailDate);
        ibtnTime = findViewById(R.id.ibtnClaimAccidentDetailTime);
        btnBack = findViewById(R.id.flGenHeaderBack);
        ibtnSeeVehDetail = findViewById(R.id.ibtnClaimAccidentDetailSeeVehDetail);
        btnAdd = findViewById(R.id.btnClaimAccidentAddLiability);
        btnNext = findViewById(R.id.btnClaimAccidentNext);
        sLiabilityOption = findViewById(R.id.sClaimAccidentLiabilityType);
        sVehicleOption = findViewById(R.id.claimAccidentDetailVehicleSpinner);
        sAccidentCause = findViewById(R.id.claimAccidentDetailAccidentSpinner);
        etDate = findViewById(R.id.etClaimAccidentDetailDate);
        etTime = findViewById(R.id.etClaimAccidentDetaiTime);
        etChronology = findViewById(R.id.etClaimAccidentChronology);
        rvLiability = findViewById(R.id.rvClaimAccidentTPL);
        scrollView = findViewById(R.id.svAccidentDetail);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        thirdPartyLiaText = findViewById(R.id.thirdPartyLiaText);
        tvErrorQuestion = findViewById(R.id.tvErrorQuestion);
        rgVehQuestion1Cause = findViewById(R.id.rgVehQuestion1Cause);
        rgVehQuestion2Replacement = findViewById(R.id.rgVehQuestion2Replacement);
        etVehReplacementValue = findViewById(R.id.etVehReplacementValue);
        // Digits only, at most 15 characters in the field, a limit that also counts whatever
        // characters the price formatter inserts.
        etVehReplacementValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(15);
        etVehReplacementValue.setFilters(filterArray);
        etVehReplacementValue.addTextChangedListener(getTextWatcherHarga());

        //Set Header title text
        tvHeaderText.setText(getString(R.string.request_claim_text));
        // Dismisses the download dialog when it is still showing, now that the screen is ready.
        ibtnSeeVehDetail.setActivated(true);

        //SPINNERS
        //liabilitiy spinner
        ArrayAdapter<String> spinnerLiabilityAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_text, liabilityStringList);
        spinnerLiabilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sLiabilityOption.setAdapter(spinnerLiabilityAdapter);

        //vehicle spinner
        VehicleSpinnerAdapter spinnerVehicleAdapter = new VehicleSpinnerAdapter(this, R.layout.item_spinner_white_text, vehicleStorageList);
        sVehicleOption.setAdapter(spinnerVehicleAdapter);

        //spinner accident caseNo
        ArrayAdapter<String> spinnerAccidentCauseAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_text, causeStringList);
        spinnerAccidentCauseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sAccidentCause.setAdapter(spinnerAccidentCauseAdapter);

        //RECYCLERVIEW
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ClaimAccidentDetailActivityold.this);
        // The adapter receives the activity both as context and as its removal listener.
        liabilityAdapter = new LiabilityAdapter(liabilityStorageListToSend, this, this);
        rvLiability.setLayoutManager(mLayoutManager);
        rvLiability.setNestedScrollingEnabled(false);
        rvLiability.setItemAnimator(new DefaultItemAnimator());
        rvLiability.setAdapter(liabilityAdapter);

        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Attaches all listeners; the Next button is the only path to ClaimMapActivity.
     */
    private void initCntrl(){
        rgVehQuestion1Cause.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Option "01" and option "02" also switch the explanatory text about a replacement
                // vehicle.
                switch (checkedId) {
                    case R.id.rbVehOption1CauseDriver:
                        valueVehQuestion1Cause = "01";
                        thirdPartyLiaText.setText(getString(R.string.claim_form_1_vehicle_replacement));
                        break;
                    case R.id.rbVehOption1CauseOthers:
                        valueVehQuestion1Cause = "02";
                        thirdPartyLiaText.setText(getString(R.string.claim_form_1_vehicle_replacement_2));
                        break;
                }
            }
        });

        rgVehQuestion2Replacement.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbVehOption1ReplacementYa:
                        etVehReplacementValue.setVisibility(View.VISIBLE);
                        valueVehQuestion2Replacement = "01";
                        break;

                    // Answering No hides the amount field and empties it, so no stale amount is
                    // stored later.
                    case R.id.rbVehOption2ReplacementNo:
                        etVehReplacementValue.setVisibility(View.GONE);
                        valueVehQuestion2Replacement = "02";
                        etVehReplacementValue.setText("");
                        break;
                }
            }
        });

//        Button Back
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


//        Button date
        ibtnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected vehicle's policy active date is passed as the earliest date the
                // picker may offer.
                PolicyStorage  policyStorage = getDaoSession().getPolicyStorageDao().load(choosenPolicyId);
                Calendar policyActiveDate = Util.getPolicyActiveDate(policyStorage.getPoilicyEffectiveDate());

                fragmentHandler("dialogue","date", policyActiveDate,null);
            }
        });
//        Button Time
        ibtnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time picker needs the chosen date, so it opens only when both the text and
                // selectedDate are set.
                if(!(etDate.getText().toString().isEmpty()) && selectedDate != null){
                    fragmentHandler("dialogue","time",null, selectedDate);
                } else {
                    Toast.makeText(ClaimAccidentDetailActivityold.this, R.string.please_enter_date_before_time, Toast.LENGTH_LONG).show();
                }
            }
        });





//        LIABILITY SPINNER
        sLiabilityOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prompt; any other position maps to the option at the same
                // index.
                if(i!=0){
                    liabilityStorage = new LiabilityStorage();
                    liabilityStorage = liabilityOptions.get(i);
                }
                else {
                    liabilityStorage = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                liabilityStorage = null;
            }
        });

//        VEHICLE SPINNER
        sVehicleOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Changing vehicle changes the policy and therefore the allowed date range, so the
                // chosen date and time are cleared below.
                Log.d("SELECTION","Vehicle: "+vehicleStorageList.get(i).getUnitNo());
                vehicleSpinnerSelection = i;
                vehNo = vehicleStorageList.get(i).getUnitNo();
                policyNum = vehicleStorageList.get(i).getPolicyNumber();
                choosenPolicyId = vehicleStorageList.get(i).getPolicyId();
                ibtnDate.setEnabled(true);
                ibtnTime.setEnabled(true);
//                Reset Date
                etDate.getText().clear();
                basicInfoStorage.setDate("");
                selectedDate=null;

//                Reset Time
                etTime.getText().clear();
                basicInfoStorage.setTime("");

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                vehNo = "";
                ibtnDate.setEnabled(false);
                ibtnTime.setEnabled(false);
            }
        });


//        CAUSE SPINNER
        sAccidentCause.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Cause positions map one to one onto the loaded cause rows, since no prompt entry
                // was added.
                Log.d("SELECTION","Cause: "+vehicleAccidentCauseStorageList.get(i).getGtCode());
                causeKey = vehicleAccidentCauseStorageList.get(i).getGtCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                causeKey = "";
            }
        });

//        ADD LIABILITY BUTTON
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the prompt or nothing selected the button does nothing; otherwise the
                // selected option opens the liability dialog.
                if(liabilityStorage!=null){
                    fragmentHandler("add_liability","",null,null);
                }

            }
        });

//        NEXT BUTTON
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First check: vehicle, date, time and chronology must all be filled, otherwise
                // the generic input error dialog is shown.
                if(!vehNo.equals("") && etDate.getText().length() >0 && etTime.getText().length() >0 && !etChronology.getText().toString().isEmpty()){

                    // Second check: both questions answered, and an amount is required only when
                    // the replacement answer is "01". Example: answers "02" and "02" pass with the
                    // amount field empty.
                    if (!valueVehQuestion1Cause.equals("") && !valueVehQuestion2Replacement.equals("") && (!valueVehQuestion2Replacement.equals("01") || !etVehReplacementValue.getText().toString().trim().equals(""))) {

                        // When the answer to the first question is "02", at least one third-party
                        // liability must have been added before moving on.
                        if (valueVehQuestion1Cause.equals("02") && liabilityStorageListToSend.size() == 0) {
                            tvErrorQuestion.setText(R.string.claim_form_1_error_tjh_notfound);
                            tvErrorQuestion.setVisibility(View.VISIBLE);
                        } else {
                            tvErrorQuestion.setVisibility(View.GONE);
                            Log.d("TEST1","causeKey: "+causeKey);
                            Log.d("TEST1","liability size: "+liabilityStorageListToSend.size());
                            Log.d("TEST1","chronology: "+etChronology.getText().toString().trim());
                            Log.d("TEST1","vehNo: "+vehNo);
                            Log.d("TEST1","policyNum: "+policyNum);
//                        MASUKIN DATA SUBMIT KE BASICINFOSTORAGE
                            basicInfoStorage.setChronology(etChronology.getText().toString().trim());
                            basicInfoStorage.setVehNo(vehNo);
                            basicInfoStorage.setPolicyNum(policyNum);
                            // The chosen policy number is also kept in default shared preferences
                            // under "noPolicy" for use outside this screen.
                            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putString("noPolicy", policyNum);
                            edit.apply();
                            basicInfoStorage.setCauseNo(causeKey);

                            if (Util.isNetworkAvailable(ClaimAccidentDetailActivityold.this)) {
                                progressDialog = Util.getProgressDialog(ClaimAccidentDetailActivityold.this, getString(R.string.please_wait_text), getString(R.string.checking_your_policy));
                                progressDialog.show();
                                // The remote check uses the policy number, lossDate from the date
                                // picker, the vehicle number and the time text.
                                SubmitClaimTransport.checkClaim(ClaimAccidentDetailActivityold.this, policyNum, lossDate, vehNo, etTime.getText().toString().trim(), new IonMaster.IonCallback() {
                                    @Override
                                    public void onReadyCallback(String error, Object response) {
                                        if (error == null) {
                                            dimissProgressDialog();
                                            Log.d("TEST", "causeKey: " + causeKey);
                                            Log.d("TEST", "liability size: " + liabilityStorageListToSend.size());
                                            Log.d("TEST", "chronology: " + etChronology.getText().toString().trim());
                                            // Fields are copied again when the check succeeds, and
                                            // the two answers and the amount are stored only on
                                            // this path.
                                            basicInfoStorage.setChronology(etChronology.getText().toString().trim());
                                            basicInfoStorage.setVehNo(vehNo);
                                            basicInfoStorage.setPolicyNum(policyNum);
                                            basicInfoStorage.setCauseNo(causeKey);

                                            basicInfoStorage.setVehCause(valueVehQuestion1Cause);
                                            basicInfoStorage.setVehReplacement(valueVehQuestion2Replacement);
                                            basicInfoStorage.setVehReplacementValue(etVehReplacementValue.getText().toString().trim());

                                            // The liability list and basic info travel to the map
                                            // screen as parcelable extras.
                                            Intent intentToMap = new Intent(getBaseContext(), ClaimMapActivity.class);
                                            intentToMap.putParcelableArrayListExtra("liability", (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
                                            intentToMap.putExtra("basic_info", basicInfoStorage);
                                            startActivity(intentToMap);
                                        } else {
                                            dimissProgressDialog();
                                            showGeneralDialog(getString(R.string.warning_text), error, "OK", "", "ok_dismiss", true);
                                        }
                                    }
                                });
                            } else {
                                showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "OK", "", "ok_dismiss", true);
                            }
                        }
                    } else {
                        // Unanswered questions, or Yes without an amount, show the error text
                        // without changing its message.
                        tvErrorQuestion.setVisibility(View.VISIBLE);
                    }
                } else {
                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.claim_input_error), "Ok", "", "ok_dismiss",true);
                }

            }
        });

        // Stops the scroll view from taking touch gestures inside the chronology field, so that
        // field can scroll its own text; returning false leaves normal handling to the EditText.
        etChronology.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        ibtnSeeVehDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!vehNo.isEmpty() && vehNo!=null){
                    Intent goToVehDetail = new Intent(getApplicationContext(),MyProfilePolicyDetailActivity.class);
                    goToVehDetail.putExtra("policy_id",choosenPolicyId);
                    goToVehDetail.putExtra("unit_no",vehNo);
                    goToVehDetail.putExtra("setting_layout", 1);
                    goToVehDetail.putExtra("classkey", "ECCLS001" );
                    goToVehDetail.putExtra("classname", "AUTO" );
                    startActivity(goToVehDetail);
                }
            }
        });
    }

    /**
     * Reformats the replacement amount with Util.priceFormatter after every change and moves the
     * cursor to the end.
     */
    private TextWatcher getTextWatcherHarga() {
        return new TextWatcher() {
            int start = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.start = after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable editable = s;
                String ss = editable.toString();
                // An empty field is left as it is, so clearing the amount does not produce a
                // formatted value.
                if (!ss.equalsIgnoreCase("")) {
                    // The watcher is detached while it writes the formatted text, otherwise
                    // setText would call it again.
                    etVehReplacementValue.removeTextChangedListener(this);
                    String formattedValue = Util.priceFormatter(ss);
                    etVehReplacementValue.setText(formattedValue);
                    etVehReplacementValue.setSelection(formattedValue.length());
                    etVehReplacementValue.addTextChangedListener(this);
                }
            }
        };
    }

    /**
     * Shows either the date/time picker ("dialogue") or the liability dialog ("add_liability") in
     * a new fragment transaction with the shared animations.
     */
    private void fragmentHandler(String action,String value,Calendar unlockDate,Calendar selectedDateFromBtn){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        switch (action){
            case "dialogue":
                 dateAndTimeDialog = new DateAndTimeDialog();
                // For a date, unlockDate is the policy active date; for a time, the chosen date is
                // passed instead, and value says which picker to open.
                dateAndTimeDialog.setInitData(selectedDateFromBtn,unlockDate,value);
                dateAndTimeDialog.show(ft, "dialog");
                break;
            case "add_liability":
                // The dialog is built from the currently selected liability option and reports
                // back through addLiabilityBtnPressed.
                liabilityDialog = LiabilityDialog.newInstance(liabilityStorage);
                liabilityDialog.show(ft, "dialog_liability");
                break;

        }
    }



    @Override
    public void positiveBtnClicked(String caseString) {
        // Case strings are the ones passed to showGeneralDialog in this activity; any other case,
        // such as "ok_dismiss", has no action here.
        switch (caseString) {
            case "delete_tpl":
                deleteItemFromList();
                break;
            case "retry_get_policy":
                checkPolicy();
                break;
            case "back_to_home":
                onBackPressed();
                break;
        }
    }

    private void deleteItemFromList() {
        // The item is removed from the shared list and the adapter is then told which position
        // went away.
        liabilityStorageListToSend.remove(deletedItemPosition);
        liabilityAdapter.removeItem(deletedItemPosition);
    }

    @Override
    public void negativeBtnClicked(String caseString) {
        // Cancelling the policy retry leaves the screen, since the form cannot work without
        // policies.
        switch (caseString) {
            case "retry_get_policy":
                onBackPressed();
                break;
        }
    }

//    DIALOG POPUP CALLBACKS
    @Override
    public void updateTime(String hour, String minute) {
        Log.d("timeTest", hour + " " + minute);
        // Stored and shown as hour and minute joined by a colon, exactly as the picker delivered
        // them.
        basicInfoStorage.setTime(hour+":"+minute);
        etTime.setText(hour+":"+minute);
        dateAndTimeDialog.dismiss();
    }

    @Override
    public void updateDate(String date, Calendar dateLockedAfter) {
        Log.d("dateTest", "" + date);
        basicInfoStorage.setDate(date);
        etDate.setText(date);

        // A new date invalidates the chosen time, because the time picker depends on the selected
        // date.
        basicInfoStorage.setTime("");
        etTime.getText().clear();
        dateAndTimeDialog.dismiss();
        lossDate = date;
        // The calendar returned by the picker is what the time button later hands to the time
        // picker.
        selectedDate = dateLockedAfter;
    }

    @Override
    public void dialogueCancel() {
        dateAndTimeDialog.dismiss();
    }

    private void dimissProgressDialog() {
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    //    FRAGMENT ADD LIABILITY CALLBACKS
    @Override
    public void addLiabilityBtnPressed(LiabilityStorage liabilitySelected) {
//        MASUKIN LIABILITY STATE PILIHAN KE ARRAY SAVER
        liabilityStorageListToSend.add(liabilitySelected);

//         update list
        liabilityAdapter.addItem();

//        Reset liability selected
        sLiabilityOption.setSelection(0);

    }
//    ADAPTER CALLBACKS
    @Override
    public void removeItem(int position) {

        // The position is only remembered here; the removal itself waits for the positive button
        // of the "delete_tpl" dialog.
        showGeneralDialog(getString(R.string.warning_text), getString(R.string.do_you_want_to_delete_tpl), getString(R.string.delete), getString(R.string.cancel_text),"delete_tpl",false);
        deletedItemPosition = position;
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the activity goes away, whether a request is
        // still running or not.
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }
}
