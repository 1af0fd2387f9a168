/*
 * Collects the accident details of a vehicle claim and hands them to ClaimMapActivity once a
 * server check passes. The details are the insured vehicle, the loss date and time, the cause, a
 * chronology, two answered questions and a list of third-party liabilities. On a fresh start
 * checkPolicy downloads the user's policies page by page into the local DAO tables, and then
 * initData rebuilds the spinner lists from that database. On recreation the saved bundle restores
 * the liability list, basic info, chronology and vehicle position instead. Spinner listeners,
 * radio groups and dialog callbacks write shared fields that the Next button reads, and dialog
 * results are routed by a caller tag string.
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
import androidx.fragment.app.FragmentTransaction;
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
 * Receives dialog and adapter results through the four implemented callback interfaces.
 * GeneralDialog buttons arrive with the caller tag given to showGeneralDialog, and date/time,
 * liability and row-removal events arrive from the other three.
 */
public class ClaimAccidentDetailActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback, LiabilityAdapter.LiabilityAdapterListener, DateAndTimeDialog.dialogCallback, LiabilityDialog.LiabilityDialogCallback{

    FrameLayout btnBack;
    Button btnAdd, btnNext;
    ImageButton ibtnDate, ibtnTime, ibtnSeeVehDetail;
    TextView thirdPartyLiaText, tvErrorQuestion;
    RecyclerView rvLiability;
    Spinner sLiabilityOption, sVehicleOption, sAccidentCause;
    EditText etDate, etTime, etChronology, etVehReplacementValue;
    NestedScrollView scrollView;
    TextView tvHeaderText;
    RadioGroup rgVehQuestion1Cause, rgVehQuestion2Replacement;
    /**
     * Answer codes of the two radio questions, "01" or "02". An empty string means the question is
     * still unanswered, and the Next button rejects that.
     */
    String valueVehQuestion1Cause = "", valueVehQuestion2Replacement = "";

    private List<PolicyStorage> policyStorageList;
    private List<String> liabilityStringList;
    List<LiabilityStorage> liabilityOptions;
    LiabilityStorage liabilityStorage;
    /**
     * Liabilities the user has added; this is the list given to liabilityAdapter and sent to the
     * next screen. Every add or remove here is paired with the matching adapter call.
     */
    List<LiabilityStorage> liabilityStorageListToSend = new ArrayList<>();
    /**
     * Carries date, time, chronology, vehicle, policy, cause and the question answers to
     * ClaimMapActivity.
     */
    SubmitClaimBasicInfoStorage basicInfoStorage = new SubmitClaimBasicInfoStorage();
    private List<VehicleStorage> vehicleStorageList;
    private PolicyStorage policyStorage;
    private List<VehicleAccidentCauseStorage> vehicleAccidentCauseStorageList;
    private List<String> causeStringList;

    /**
     * lossDate is set only by updateDate and is the date string sent to checkClaim. causeKey holds
     * the gtCode of the selected accident cause.
     */
    String vehNo, policyNum, causeKey, chronology, lossDate;
    /**
     * Row index held between removeItem and the user's confirmation in the "delete_tpl" dialog.
     */
    int deletedItemPosition;
    /**
     * Index into vehicleStorageList; -1 means no position to restore.
     */
    int vehicleSpinnerSelection;

    LiabilityAdapter liabilityAdapter;

    /**
     * Both dialogs are replaced by new instances each time fragmentHandler shows one. The
     * callbacks dismiss whatever instance these fields hold.
     */
    DateAndTimeDialog dateAndTimeDialog = new DateAndTimeDialog();
    LiabilityDialog liabilityDialog = new LiabilityDialog();

    // Variable to save Activity's state
    private static final String SAVE_LIABILITY_LIST = "saved_liability_list";
    private static final String SAVE_BASIC_INFO = "saved_basic_info";
    private static final String SAVE_CHRONOLOGY = "saved_chronology";
    private static final String SAVE_SPINNER_POS = "saved_position";
    private Bundle savedInstanceState;

    private ProgressDialog progressDialog;
    /**
     * Calendar of the picked loss date, null until a date is chosen and reset whenever the vehicle
     * changes. The time button refuses to open without it.
     */
    Calendar selectedDate;
    /**
     * Guards checkPolicy so only one policy request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * Page number for the next policy request. Page 1 also wipes the local policy and vehicle
     * tables before fetching.
     */
    private int getPolisPage;
    /**
     * Database id of the policy owning the selected vehicle, used to look up the date picker's
     * minimum date and for the vehicle detail screen.
     */
    private long choosenPolicyId;
    private SharedPreferences preferences;
    private Tracker mTracker;
    /**
     * Original error text from the layout, captured in initUi so it can be shown again after the
     * missing-liability message has replaced it.
     */
    private CharSequence questionErrorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_accident_detail);

        // After recreation, adopts the date/time dialog the fragment manager restored under tag
        // "dialog". This makes updateDate, updateTime and dialogueCancel dismiss the dialog that
        // is actually showing.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentByTag("dialog") instanceof DateAndTimeDialog) {
            dateAndTimeDialog = (DateAndTimeDialog) getSupportFragmentManager().findFragmentByTag("dialog");
        }

        mTracker = ((BaseApplication) getApplication()).getDefaultTracker();

        this.savedInstanceState = savedInstanceState;
        selectedDate = null;
        getPolisPage = 1;

        // initUi must run first because initData and initCntrl both use the views it looks up.
        initUi();
        initData(savedInstanceState);
        initCntrl();

        // Only a fresh start downloads policies; a recreated activity rebuilds its lists from the
        // tables filled earlier.
        if (savedInstanceState == null){
            checkPolicy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logScreen("Claim Accident Screen",this.getClass().getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save important info
        outState.putParcelableArrayList(SAVE_LIABILITY_LIST, (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
        outState.putParcelable(SAVE_BASIC_INFO, basicInfoStorage);
        outState.putString(SAVE_CHRONOLOGY, etChronology.getText().toString());
        // The vehicle position is saved so initData can reselect the same vehicle when the
        // activity is recreated.
        outState.putInt(SAVE_SPINNER_POS, sVehicleOption.getSelectedItemPosition());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore important info
        liabilityStorageListToSend = savedInstanceState.getParcelableArrayList(SAVE_LIABILITY_LIST);
        basicInfoStorage = savedInstanceState.getParcelable(SAVE_BASIC_INFO);
        chronology = savedInstanceState.getString(SAVE_CHRONOLOGY);
        vehicleSpinnerSelection = savedInstanceState.getInt(SAVE_SPINNER_POS);
    }

    private DaoSession getDaoSession(){
        BaseApplication baseApplication = (BaseApplication) getApplication();
        return baseApplication.getDaoSession();
    }

    /**
     * Fetches one page of policies, stores it, and calls itself for the next page until the
     * response has no NEXT value; it finishes by calling initData(null).
     */
    private void checkPolicy() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        // Starting from page 1 clears the "got policy" flag, deletes every stored policy and
        // vehicle, and clears the session cache so no stale cached entities are returned.
        if (getPolisPage == 1) {
            UserStorage.getUserStorage(this).setGetPolicy(false);
            getDaoSession().getPolicyStorageDao().deleteAll();
            getDaoSession().getVehicleStorageDao().deleteAll();
            getDaoSession().clear();
        }

        // A single ProgressDialog is created lazily and reused across pages. It is not shown while
        // the activity is finishing.
        if (!this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.getting_your_policy));
            }
            progressDialog.show();
        }

        if (Util.isNetworkAvailable(this)) {
            MyProfileTransport.getPolis(this, String.valueOf(getPolisPage), (e, result) -> {
                // isLoading is reset before anything else, so the recursive call that fetches the
                // next page is not blocked by the guard.
                isLoading = false;
                if (e == null) {
                    JsonObject jsonObject = (JsonObject) result;
                    final JsonObject dataScreen = jsonObject.get("data").getAsJsonObject();
                    final JsonArray listPolis = dataScreen.get("LIST_POLIS").getAsJsonArray();

                    if (listPolis.size() > 0) {
                        // Each page is written in one transaction: each policy is inserted, then
                        // its vehicles are replaced.
                        getDaoSession().runInTx(() -> {
                            for (int i = 0; i < listPolis.size(); i++) {
                                JsonObject objectInfoPolis = listPolis.get(i).getAsJsonObject().get("INFO_POLIS").getAsJsonObject();
                                PolicyStorage policyRealm = new PolicyStorage();
                                policyRealm.policyParse(objectInfoPolis);

                                // insert to db
                                Long id = getDaoSession().getPolicyStorageDao().insertOrReplace(policyRealm);
                                getDaoSession().getVehicleStorageDao()
                                        .queryBuilder()
                                        .where(VehicleStorageDao.Properties.PolicyId.eq(id))
                                        .buildDelete()
                                        .executeDeleteWithoutDetachingEntities();
                                JsonArray listVehicle = listPolis.get(i).getAsJsonObject().get("LIST_VEHICLE").getAsJsonArray();
                                for (int j = 0; j < listVehicle.size(); j++) {
                                    VehicleStorage vehicleStorage = new VehicleStorage();
                                    vehicleStorage.setPolicyId(id);
                                    vehicleStorage.jsonParse(listVehicle.get(j).getAsJsonObject());
                                    getDaoSession().getVehicleStorageDao().insert(vehicleStorage);
                                }
                            }
                        });
    
                        // A primitive NEXT value means more pages; for example NEXT 2 sets
                        // getPolisPage to 2 and recurses without wiping the tables. A missing or
                        // JSON-null NEXT ends paging, marks policies as fetched, and reloads the
                        // screen data.
                        if (dataScreen.get("NEXT") instanceof JsonPrimitive) {
                            getPolisPage = dataScreen.get("NEXT").getAsInt();
                            checkPolicy();

                        } else {
                            UserStorage.getUserStorage(this).setGetPolicy(true);
                            dimissProgressDialog();
                            initData(null);
                        }
                    } else {
                        // An empty LIST_POLIS, on any page, shows a warning whose OK button leaves
                        // the screen through "back_to_home".
                        dimissProgressDialog();
                        showGeneralDialog(getString(R.string.warning_text), getString(R.string.no_policy_detected_go_to_profile), "OK", "", "back_to_home", false);
                    }

                } else {
                    dimissProgressDialog();
                    // The transport's error string is shown with Retry, which calls checkPolicy
                    // again, and Cancel, which leaves the screen.
                    showGeneralDialog(getString(R.string.warning_text), e, getString(R.string.retry), getString(R.string.cancel_text), "retry_get_policy", false);
                }
            });

        } else {
            // Without network, the loading flag is released so that Retry can call checkPolicy
            // again.
            isLoading = false;
            dimissProgressDialog();
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), getString(R.string.retry), getString(R.string.cancel_text), "retry_get_policy", false);
        }
    }

    /**
     * Rebuilds every spinner list and the liability list from the local database. The saved bundle
     * is used when one is given, otherwise the state starts empty. Clearing the DAO session first
     * makes the queries read the current rows rather than cached entities.
     */
    private void initData(Bundle savedInstanceState) {
        getDaoSession().clear();
        liabilityOptions = new ArrayList<>();
        liabilityStringList = new ArrayList<>();
        vehicleStorageList = new ArrayList<>();
        vehicleAccidentCauseStorageList = new ArrayList<>();
        causeStringList = new ArrayList<>();
        vehNo = "";

        if (savedInstanceState != null) {
            liabilityStorageListToSend = savedInstanceState.getParcelableArrayList(SAVE_LIABILITY_LIST);
            basicInfoStorage = savedInstanceState.getParcelable(SAVE_BASIC_INFO);
            // The chronology falls back to an empty string when the bundle has no such key.
            String savedChronology = savedInstanceState.getString(SAVE_CHRONOLOGY, "");
            etChronology.setText(savedChronology);
            vehicleSpinnerSelection = savedInstanceState.getInt(SAVE_SPINNER_POS, -1);
        } else {
            liabilityStorageListToSend = new ArrayList<>();
            basicInfoStorage = new SubmitClaimBasicInfoStorage();
            basicInfoStorage.setTime("");
            basicInfoStorage.setDate("");
            // -1 tells the check below not to force a vehicle selection.
            vehicleSpinnerSelection = -1;
        }

        loadLocalDatabaseResources();
        setupAdapters();

        // Skips a saved position that no longer fits the list; for example a saved position 3 with
        // only 2 vehicles loaded leaves the spinner at its default.
        if (vehicleSpinnerSelection == -1 || vehicleStorageList.size() <= vehicleSpinnerSelection) {
            return;
        }

        sVehicleOption.setSelection(vehicleSpinnerSelection);
    }

    /**
     * Fills the liability options, the vehicle list and the accident cause list. Each list is kept
     * index-aligned with the strings its spinner displays.
     */
    private void loadLocalDatabaseResources() {
        // Load Liability from DB and Transfer to Liability Storage
        // Index 0 is the hint with a null option, which the listener treats as no selection.
        liabilityStringList.add(getString(R.string.please_choose_your_tpl));
        liabilityOptions.add(null);
        for (TplMasterStorage tplMasterStorage : getDaoSession().getTplMasterStorageDao().queryBuilder().list()) {
            String desc;

            // Only a language of "id", in any letter case, selects the Indonesian text; anything
            // else uses English. Both descriptions are kept on the storage either way.
            if (Util.getLanguage(this).equalsIgnoreCase("id")) {
                desc = tplMasterStorage.getIndonesia();
            } else {
                desc = tplMasterStorage.getEnglish();
            }

            LiabilityStorage liabilityStorage1 = new LiabilityStorage(tplMasterStorage.getGtKey(), desc);
            liabilityStorage1.setGtdesc1(tplMasterStorage.getIndonesia());
            liabilityStorage1.setGtdesc2(tplMasterStorage.getEnglish());

            // Options and strings are added in step so spinner positions index liabilityOptions.
            this.liabilityOptions.add(liabilityStorage1);
            this.liabilityStringList.add(desc);
        }
        policyStorageList = getDaoSession().getPolicyStorageDao().loadAll();

        List<VehicleStorage> tempVehicleStorageList = new ArrayList<>();
        List<VehicleStorage> tempVehicleStorageExpired = new ArrayList<>();

        for (PolicyStorage policyStorage : policyStorageList) {
            // Only policies whose class key equals ECCLS001, ignoring case, supply vehicles.
            if (!policyStorage.getPolicyClassGtKey().equalsIgnoreCase("ECCLS001")) {
                continue;
            }

            // A policy's vehicles are included only once its active date is at or before now.
            // Policies that start in the future contribute nothing.
            final Calendar calendarNow = Calendar.getInstance();
            final Calendar calendarPolicyActive = Util.getPolicyActiveDate(policyStorage.getPoilicyEffectiveDate());
            if (calendarNow.getTime().compareTo(calendarPolicyActive.getTime()) >= 0) {
                List<VehicleStorage> storageList = policyStorage.getVehicleStorageList();
                for (VehicleStorage vehicleStorage : storageList) {
                    // The policy's expired flag is copied onto each vehicle. Vehicles of expired
                    // policies collect in a separate list that is appended last. For example, an
                    // expired policy A loaded before an active policy B still lists B's vehicles
                    // first.
                    vehicleStorage.setExpired(policyStorage.getIsExpired());
                    if (policyStorage.getIsExpired()) {
                        tempVehicleStorageExpired.add(vehicleStorage);
                    } else {
                        tempVehicleStorageList.add(vehicleStorage);
                    }
                }
            }
        }

        vehicleStorageList.clear();
        // Merge non-expired + expired vehicle to the end of the list
        vehicleStorageList.addAll(tempVehicleStorageList);
        vehicleStorageList.addAll(tempVehicleStorageExpired);

        // Accident Cause
        vehicleAccidentCauseStorageList = getDaoSession().getVehicleAccidentCauseStorageDao().loadAll();
        for (VehicleAccidentCauseStorage causeStorage : vehicleAccidentCauseStorageList) {
            String causeDesc = Util.getLanguage(this).equals("id") ? causeStorage.getDescIn() : causeStorage.getDescEn();
            causeStringList.add(causeDesc);
        }
    }

    /**
     * Binds the three spinners to the lists built by loadLocalDatabaseResources and attaches the
     * liability recycler. It must run after those lists are filled.
     */
    private void setupAdapters() {
        // Liability Adapter
        ArrayAdapter liabilitySpinnerAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_text, liabilityStringList);
        liabilitySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sLiabilityOption.setAdapter(liabilitySpinnerAdapter);

        // Vehicle Adapter
        VehicleSpinnerAdapter vehicleSpinnerAdapter = new VehicleSpinnerAdapter(this, R.layout.item_spinner_white_text, vehicleStorageList);
        sVehicleOption.setAdapter(vehicleSpinnerAdapter);

        // Accident Cause Adapter
        ArrayAdapter accidentAdapter = new ArrayAdapter(this, R.layout.item_spinner_text, causeStringList);
        accidentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sAccidentCause.setAdapter(accidentAdapter);

        // Recyclerview for TPL choosen
        liabilityAdapter = new LiabilityAdapter(liabilityStorageListToSend, this, this);
        rvLiability.setLayoutManager(new LinearLayoutManager(this));
        rvLiability.setAdapter(liabilityAdapter);

    }

    /**
     * Looks up every view and applies fixed settings; it must run before initData and initCntrl
     * touch any view.
     */
    private void initUi() {
        this.ibtnDate = findViewById(R.id.ibtnClaimAccidentDetailDate);
        this.ibtnTime = findViewById(R.id.ibtnClaimAccidentDetailTime);
        this.btnBack = findViewById(R.id.flGenHeaderBack);
        this.ibtnSeeVehDetail = findViewById(R.id.ibtnClaimAccidentDetailSeeVehDetail);
        this.btnAdd = findViewById(R.id.btnClaimAccidentAddLiability);
        this.btnNext = findViewById(R.id.btnClaimAccidentNext);
        this.sLiabilityOption = findViewById(R.id.sClaimAccidentLiabilityType);
        this.sVehicleOption = findViewById(R.id.claimAccidentDetailVehicleSpinner);
        this.sAccidentCause = findViewById(R.id.claimAccidentDetailAccidentSpinner);
        etDate = findViewById(R.id.etClaimAccidentDetailDate);
        etTime = findViewById(R.id.etClaimAccidentDetaiTime);
        etChronology = findViewById(R.id.etClaimAccidentChronology);
        this.rvLiability = findViewById(R.id.rvClaimAccidentTPL);
        scrollView = findViewById(R.id.svAccidentDetail);
        tvHeaderText = this.findViewById(R.id.tvGenHeaderTitle);
        thirdPartyLiaText=findViewById(R.id.thirdPartyLiaText);
        tvErrorQuestion = findViewById(R.id.tvErrorQuestion);
        questionErrorText = tvErrorQuestion.getText();
        rgVehQuestion1Cause = findViewById(R.id.rgVehQuestion1Cause);
        rgVehQuestion2Replacement = findViewById(R.id.rgVehQuestion2Replacement);
        etVehReplacementValue = findViewById(R.id.etVehReplacementValue);

        // Set Ui
        tvHeaderText.setText(getString(R.string.request_claim_text));
        ibtnSeeVehDetail.setActivated(true);
        // The replacement value accepts digits only and at most 15 characters. The watcher below
        // reformats it as a price after each edit.
        etVehReplacementValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        etVehReplacementValue.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
        etVehReplacementValue.addTextChangedListener(getTextWatcherHarga());
    }

    private void initCntrl() {
        // "01" (driver) and "02" (others) also change the liability label text. Answer "02" later
        // makes at least one liability mandatory.
        rgVehQuestion1Cause.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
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
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    // Answering yes shows the value field, and its value becomes required on Next.
                    // Answering no hides and empties it, so no earlier amount is sent.
                    case R.id.rbVehOption1ReplacementYa:
                        etVehReplacementValue.setVisibility(View.VISIBLE);
                        valueVehQuestion2Replacement = "01";
                        break;
                    case R.id.rbVehOption2ReplacementNo:
                        etVehReplacementValue.setVisibility(View.GONE);
                        valueVehQuestion2Replacement = "02";
                        etVehReplacementValue.setText("");
                        break;
                }
            }
        });

        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        this.ibtnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date picker's minimum is the selected vehicle's policy active date. Nothing
                // opens when the DAO finds no policy for choosenPolicyId.
                PolicyStorage policyStorage = getDaoSession().getPolicyStorageDao().load(choosenPolicyId);
                if (policyStorage == null) {
                    return;
                }
                fragmentHandler("dialogue", "date", Util.getPolicyActiveDate(policyStorage.getPoilicyEffectiveDate()), null);
            }
        });

        this.ibtnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time picker needs a picked date because it is seeded with selectedDate.
                if (!etDate.getText().toString().isEmpty() && selectedDate != null) {
                    fragmentHandler("dialogue", "time", null, selectedDate);

                } else {
                    Toast.makeText(ClaimAccidentDetailActivity.this , R.string.please_enter_date_before_time, Toast.LENGTH_LONG).show();
                }
            }
        });

        this.sLiabilityOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the hint entry, so it clears the pending choice and the Add button
                // does nothing.
                if (position == 0){
                    liabilityStorage = null; // Reset liability if the user select the hint item
                }
                else {
                    liabilityStorage = new LiabilityStorage();
                    liabilityStorage = liabilityOptions.get(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                liabilityStorage = null;
            }
        });

        // The position indexes vehicleStorageList, which backs the spinner adapter. The chosen
        // unit, policy number and policy id are copied into fields. Changing the vehicle clears
        // the date and time, because the allowed dates depend on the policy.
        this.sVehicleOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position
                Log.d("SELECTION", "Vehicle: "+vehicleStorageList.get(position).getUnitNo());
                vehicleSpinnerSelection = position;

                vehNo = vehicleStorageList.get(position).getUnitNo();
                policyNum = vehicleStorageList.get(position).getPolicyNumber();
                choosenPolicyId = vehicleStorageList.get(position).getPolicyId();
                ibtnDate.setEnabled(true);
                ibtnTime.setEnabled(true);
                etDate.getText().clear();
                basicInfoStorage.setDate("");
                selectedDate = null;
                etTime.getText().clear();
                basicInfoStorage.setTime("");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                vehNo = "";
                ibtnDate.setEnabled(false);
                ibtnTime.setEnabled(false);
            }
        });

        // The cause position indexes vehicleAccidentCauseStorageList, which is aligned with the
        // spinner strings.
        this.sAccidentCause.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SELECTION", "Cause: "+vehicleAccidentCauseStorageList.get(position).getGtCode());
                causeKey = vehicleAccidentCauseStorageList.get(position).getGtCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                causeKey = "";
            }
        });

        this.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the liability dialog only when a real option, not the hint, is selected.
                if (liabilityStorage != null){
                    fragmentHandler("add_liability", "", null, null);
                }
            }
        });

        this.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step one of Next: a vehicle, a date, a time and a non-empty chronology are all
                // required; otherwise the generic input error dialog is shown.
                if (!vehNo.equals("") &&
                        etDate.getText().length() > 0 && etTime.getText().length() > 0 && // check if user have picked the loss date and time
                        !etChronology.getText().toString().isEmpty()){

                    // Both questions must be answered, and answer "01" to the replacement question
                    // also needs a non-blank value. The layout's original error text is restored
                    // first because the branch below may have replaced it.
                    if (valueVehQuestion1Cause.equals("") || valueVehQuestion2Replacement.equals("") || (valueVehQuestion2Replacement.equals("01") && etVehReplacementValue.getText().toString().trim().equals(""))) {
                        tvErrorQuestion.setText(questionErrorText);
                        tvErrorQuestion.setVisibility(View.VISIBLE);
                        return;

                    } else {
                        // When the cause answer is "02", at least one liability must have been
                        // added.
                        if (valueVehQuestion1Cause.equals("02") && liabilityStorageListToSend.size() == 0) {
                            tvErrorQuestion.setText(R.string.claim_form_1_error_tjh_notfound);
                            tvErrorQuestion.setVisibility(View.VISIBLE);
                            return;
                        }
                    }

                    tvErrorQuestion.setVisibility(View.GONE);

                    Log.d("TEST1","causeKey: "+causeKey);
                    Log.d("TEST1","liability size: "+liabilityStorageListToSend.size());
                    Log.d("TEST1","chronology: "+etChronology.getText().toString().trim());
                    Log.d("TEST1","vehNo: "+vehNo);
                    Log.d("TEST1","policyNum: "+policyNum);

                    // The basic info and the "noPolicy" preference are written before the network
                    // check, so they are set even if the check fails.
                    basicInfoStorage.setChronology(etChronology.getText().toString().trim());
                    basicInfoStorage.setVehNo(vehNo);
                    basicInfoStorage.setPolicyNum(policyNum);
                    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("noPolicy", policyNum);
                    editor.apply();

                    basicInfoStorage.setCauseNo(causeKey);

                    if (Util.isNetworkAvailable(ClaimAccidentDetailActivity.this)) {
                        progressDialog = Util.getProgressDialog(ClaimAccidentDetailActivity.this, getString(R.string.please_wait_text), getString(R.string.checking_your_policy));
                        progressDialog.show();

                        // The server validates the claim from the policy number, the loss date
                        // string, the unit number and the trimmed time text. Navigation happens
                        // only when it reports no error.
                        SubmitClaimTransport.checkClaim(ClaimAccidentDetailActivity.this, policyNum, lossDate,  vehNo, etTime.getText().toString().trim(), new IonMaster.IonCallback() {

                            @Override
                            public void onReadyCallback(String e, Object result) {
                                if (e == null) {
                                    dimissProgressDialog();

                                    Log.d("TEST","causeKey: "+causeKey);
                                    Log.d("TEST","liability size: "+liabilityStorageListToSend.size());
                                    Log.d("TEST","chronology: "+etChronology.getText().toString().trim());

                                    // The fields are filled again from the current inputs, and the
                                    // question answers and replacement value are added, just
                                    // before the info is handed to the next screen.
                                    basicInfoStorage.setChronology(etChronology.getText().toString().trim());
                                    basicInfoStorage.setVehNo(vehNo);
                                    basicInfoStorage.setPolicyNum(policyNum);

                                    basicInfoStorage.setCauseNo(causeKey);

                                    //add value vehicle replacement
                                    basicInfoStorage.setVehCause(valueVehQuestion1Cause);
                                    basicInfoStorage.setVehReplacement(valueVehQuestion2Replacement);
                                    basicInfoStorage.setVehReplacementValue(etVehReplacementValue.getText().toString().trim());

                                    Intent intent = new Intent(getBaseContext(), ClaimMapActivity.class);
                                    // The liability list and the basic info travel as Parcelable
                                    // extras under the keys "liability" and "basic_info".
                                    intent.putParcelableArrayListExtra("liability", (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
                                    intent.putExtra("basic_info", basicInfoStorage);
                                    startActivity(intent);

                                } else {
                                    dimissProgressDialog();
                                    showGeneralDialog(getString(R.string.warning_text), e, "OK", "", "ok_dismiss", true);
                                }
                            }
                        });

                    } else {
                        showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "OK", "", "ok_dismiss", true);
                    }
                } else {
                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.claim_input_error), "Ok", "", "ok_dismiss", true);
                }
            }
        });

        // Stops the NestedScrollView from stealing touches so the chronology field can scroll its
        // own text. Returning false still lets the field handle the event normally.
        etChronology.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        ibtnSeeVehDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen only after a vehicle has set vehNo, passing the chosen
                // policy id, unit number and fixed AUTO class values.
                if (!vehNo.isEmpty() && vehNo != null) {
                    Intent intent = new Intent(getApplicationContext(), MyProfilePolicyDetailActivity.class);
                    intent.putExtra("policy_id", choosenPolicyId);
                    intent.putExtra("unit_no", vehNo);
                    intent.putExtra("setting_layout", 1);
                    intent.putExtra("classkey", "ECCLS001");
                    intent.putExtra("classname", "AUTO");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns a watcher that reformats the replacement value with Util.priceFormatter after each
     * change.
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
            public void afterTextChanged(Editable editable) {
                // Empty text is left alone so the field can be cleared. Otherwise the watcher
                // detaches itself while calling setText, since its own edit would re-trigger it,
                // then moves the caret to the end and reattaches.
                if (!editable.toString().equalsIgnoreCase("")) {
                    etVehReplacementValue.removeTextChangedListener(this);

                    String parsedString = Util.priceFormatter(editable.toString());
                    etVehReplacementValue.setText(parsedString);
                    etVehReplacementValue.setSelection(etVehReplacementValue.getText().length());

                    etVehReplacementValue.addTextChangedListener(this);
                }
            }
        };
    }

    /**
     * dialogueType selects the dialog mode ("date" or "time"). minDateCal is used for
     * dates and selectedDate for times.
     */
    private void fragmentHandler(String caller, String dialogueType, Calendar minDateCal, Calendar selectedDate) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        // "dialogue" opens a fresh date or time dialog under tag "dialog", the tag onCreate looks
        // for after recreation. "add_liability" opens the liability dialog for the option chosen
        // in the spinner.
        switch (caller) {
            case "dialogue":
                dateAndTimeDialog = new DateAndTimeDialog();
                dateAndTimeDialog.setInitData(selectedDate, minDateCal, dialogueType);
                dateAndTimeDialog.show(ft, "dialog");
                break;

            case "add_liability":
                // The dialog's result comes back through addLiabilityBtnPressed.
                liabilityDialog = LiabilityDialog.newInstance(liabilityStorage);
                liabilityDialog.show(ft, "dialog_liability");
                break;
        }
    }

    /**
     * Uses the position stored by removeItem. The list and the adapter are updated together so the
     * rows stay in step with the data.
     */
    private void deleteItemFromList() {
        liabilityStorageListToSend.remove(deletedItemPosition);
        liabilityAdapter.removeItem(deletedItemPosition);
    }

    @Override
    public void positiveBtnClicked(String caller) {
        // Routes the positive button by caller tag: retrying the policy download, leaving the
        // screen, or confirming a liability deletion. "ok_dismiss" needs no action here.
        switch (caller) {
            case "retry_get_policy":
                checkPolicy();
                break;
            case "back_to_home":
                onBackPressed();
                break;
            case "delete_tpl":
                deleteItemFromList();
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String caller) {
        // Only cancelling the policy retry leaves the screen; other negative buttons need no
        // action here.
        switch (caller) {
            case "retry_get_policy":
                onBackPressed();
                break;
        }
    }

    @Override
    public void updateTime(String h, String m) {
        // Hour and minute are joined as given, so h "9" and m "30" produce "9:30".
        Log.d("timeTest",h+" "+m);
        //set string of time;
        basicInfoStorage.setTime(h+":"+m);
        etTime.setText(h+":"+m);

        dateAndTimeDialog.dismiss();
    }

    @Override
    public void updateDate(String date, Calendar calendar) {
        Log.d("dateTest",""+date);
        //set string of date;
        basicInfoStorage.setDate(date);
        etDate.setText(date);

        basicInfoStorage.setTime("");
        etTime.getText().clear();

        dateAndTimeDialog.dismiss();
        lossDate = date;
        selectedDate = calendar;
    }

    @Override
    public void dialogueCancel() {
        dateAndTimeDialog.dismiss();
    }

    /**
     * Safe to call when no progress dialog was created or it is already hidden.
     */
    private void dimissProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void addLiabilityBtnPressed(LiabilityStorage liabilityStorage) {
        // Adds the chosen liability to the list and tells the adapter, then resets the spinner to
        // the hint so the same option is not added again by accident.
        liabilityStorageListToSend.add(liabilityStorage);
        liabilityAdapter.addItem();
        sLiabilityOption.setSelection(0);
    }

    @Override
    public void removeItem(int position) {
        // Asks for confirmation first. The position is stored for deleteItemFromList, which runs
        // only if the user presses Delete.
        showGeneralDialog(getString(R.string.warning_text), getString(R.string.do_you_want_to_delete_tpl), getString(R.string.delete), getString(R.string.cancel_text), "delete_tpl", false);
        this.deletedItemPosition = position;
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still showing is dismissed here so it does not outlive the activity's
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
