/*
 * Collects the driver details for the fourth step of a new claim and forwards them, with the data
 * carried over from earlier steps, to step five. On a fresh start the claim parts come from the
 * launching intent; after recreation they come from the saved state. The relation and licence-type
 * spinners are filled from local general-table rows. Choosing the relation keyed "insured" fills
 * name, phone and address from the profile API, or from the stored user when offline. Any other
 * relation clears those fields and sets the date to today. The Next button checks the four text
 * fields in order, writes them into the driver-info part and starts the next step.
 */
package com.selroren.raksaclaim2.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.DateAndTimeDialog;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorageDao;
import com.selroren.raksaclaim2.storage.LiabilityStorage;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.PolicyStorageDao;
import com.selroren.raksaclaim2.storage.SubmitClaimBasicInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDriverInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimPelaporInfoStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClaimNewStepFourActivity extends ApplicationMasterActivity implements DateAndTimeDialog.dialogCallback, GeneralDialog.GeneralDialogCallback {

    // == INITIALIZE ==
    private Button btnNextStep4ClaimForm;
    private FrameLayout flGenHeaderBack;
    /**
     * Both adapters wrap the string lists that the two getData methods build, so spinner position
     * i shows the label of row i in the matching GeneralTableStorage list.
     */
    private ArrayAdapter<String> adapterTypeSim,adapterRelationInsured;
    private List<String> relationInsuredListString, typeSimListString;
    private List<GeneralTableStorage> relationInsuredList, typeSimList;
    private ProgressDialog progressDialog;
    private TextView tvErrorMessage, tvGenHeaderTitle;
    private Spinner spinnerTypeSim,spinnerRelationInsured;
    private EditText etAddressClaimForm,etEndDateClaimForm,etNameClaimForm,etNoHpClaimForm;
    private String TAG_LOG = "CLAIM FORM STEP 4";
    /**
     * GtKey values of the current selections; the getData methods set them to the first row's key,
     * and the spinner listeners update them.
     */
    private String relationInsuredPost = "", typeSimPost = "";
    private String valueRelationInsured = "";
    private DateAndTimeDialog dateAndTimeDialog = new DateAndTimeDialog();
    private Future<JsonObject> profileInfoReq;
    private Tracker tracker;
    private SubmitClaimDriverInfoStorage submitClaimDriverInfoStorage;
    private List<LiabilityStorage> liabilityStorageListToSend;
    private SubmitClaimPelaporInfoStorage submitClaimPelaporInfoStorage;
    private SubmitClaimBasicInfoStorage basicInfoStorage;
    private InputFilter[] editFilters, newFilter;
    private Calendar calendar = Calendar.getInstance();
    /**
     * True only while the selected relation key equals "insured" ignoring case;
     * saveToStorageDriverInfo turns it into the reported flag "Y", otherwise "N".
     */
    private boolean isRequiredAllField = false;
    /**
     * The relation the fields were last filled or cleared for. It is kept across recreation, so
     * the spinner's reports of the restored selection keep the entered fields.
     */
    private String filledRelation;
    private NestedScrollView svClaimFormStep4;
    // == END INITIALIZE ==

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save list here
        outState.putParcelableArrayList("saved_liability_list", (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
        // These keys must match the ones read back in initData and onRestoreInstanceState, or the
        // claim parts are lost on recreation.
        outState.putParcelable("saved_basic_info", basicInfoStorage);
        outState.putParcelable("saved_driver_info", submitClaimDriverInfoStorage);
        outState.putParcelable("saved_pelapor_info", submitClaimPelaporInfoStorage);
        // Without this, the spinner's first report after recreation would look like a new choice
        // and would overwrite or clear what the user had typed.
        outState.putString("saved_filled_relation", filledRelation);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore the state here
        liabilityStorageListToSend = savedInstanceState.getParcelableArrayList("saved_liability_list");
        // This runs after onStart, so it assigns again the same parts initData already read from
        // the same bundle keys.
        basicInfoStorage = savedInstanceState.getParcelable("saved_basic_info");
        submitClaimDriverInfoStorage = savedInstanceState.getParcelable("saved_driver_info");
        submitClaimPelaporInfoStorage = savedInstanceState.getParcelable("saved_pelapor_info");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker shown before recreation is restored by the fragment manager; the callbacks
        // dismiss that one, not the field's new instance.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentByTag("dialog") instanceof DateAndTimeDialog) {
            dateAndTimeDialog = (DateAndTimeDialog) getSupportFragmentManager().findFragmentByTag("dialog");
        }
        // The order matters: initData needs the views from initUi to attach adapters, and
        // initControl attaches listeners to views and adapters that must already exist.
        initUi();
        initData(savedInstanceState);
        initControl();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (profileInfoReq != null) {
            // Stops a pending profile request once the screen is no longer visible, so its
            // callback does not fill the form or dismiss the dialog later.
            profileInfoReq.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("Driver detail Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void initUi() {
        setContentView(R.layout.activity_claim_new_step_four);

        tvGenHeaderTitle = (TextView) findViewById(R.id.tvGenHeaderTitle);
        flGenHeaderBack = (FrameLayout) findViewById(R.id.flGenHeaderBack);
        tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);

        spinnerRelationInsured = (Spinner) findViewById(R.id.spinnerRelationInsured);
        spinnerTypeSim = (Spinner) findViewById(R.id.spinnerTypeSim);

        etEndDateClaimForm = (EditText) findViewById(R.id.etEndDateClaimForm);
        etNameClaimForm = (EditText) findViewById(R.id.etNameClaimForm);
        etNoHpClaimForm = (EditText) findViewById(R.id.etNoHpClaimForm);
        etAddressClaimForm = (EditText) findViewById(R.id.etAddressClaimForm);

        btnNextStep4ClaimForm = (Button) findViewById(R.id.btnNextStep4ClaimForm);

        svClaimFormStep4 = findViewById(R.id.svClaimFormStep4);

        tvGenHeaderTitle.setText(getString(R.string.request_claim_text));

        // Limits the phone field to the numeric keyboard and digit entry.
        etNoHpClaimForm.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The existing filters are copied into an array one longer and AllCaps goes in the last
        // slot, so limits set in the layout keep working; with one existing filter the new array
        // has length 2 and AllCaps sits at index 1.
        editFilters = etNameClaimForm.getFilters();
        newFilter = new InputFilter[editFilters.length + 1];

        // add existing filters
        System.arraycopy(editFilters, 0, newFilter, 0, editFilters.length);

        // add the new all caps filter
        newFilter[editFilters.length] = new InputFilter.AllCaps();

        // set the new filters
        etNameClaimForm.setFilters(newFilter);

        // The same append-AllCaps step, repeated for the address field.
        editFilters = etAddressClaimForm.getFilters();
        newFilter = new InputFilter[editFilters.length + 1];

        // add existing filters
        System.arraycopy(editFilters, 0, newFilter, 0, editFilters.length);

        // add the new all caps filter
        newFilter[editFilters.length] = new InputFilter.AllCaps();

        // set the new filters
        etAddressClaimForm.setFilters(newFilter);
    }

    private void initData(Bundle savedInstanceState) {
        tracker = ((BaseApplication) getApplication()).getDefaultTracker();
        // Starts with an empty driver part; a "driver_info" extra or the saved state replaces it
        // below.
        submitClaimDriverInfoStorage = new SubmitClaimDriverInfoStorage();

        // Each getData call must run before its adapter is built, because the adapter wraps the
        // string list that call creates.
        getDataRelationInsured();
        adapterRelationInsured = new ArrayAdapter<String>(this, R.layout.item_spinner_text, relationInsuredListString);
        adapterRelationInsured.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRelationInsured.setAdapter(adapterRelationInsured);

        getDataTypeSim();
        adapterTypeSim = new ArrayAdapter<String>(this, R.layout.item_spinner_text, typeSimListString);
        adapterTypeSim.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTypeSim.setAdapter(adapterTypeSim);

        // A fresh launch reads the claim parts from the intent; an extra that is absent leaves its
        // field as it was.
        if (getIntent() != null && savedInstanceState == null) {
            if (getIntent().getParcelableExtra("basic_info") != null){

                basicInfoStorage = getIntent().getExtras().getParcelable("basic_info");
                if(basicInfoStorage != null){
                    Log.d(TAG_LOG, "causeKey: " + basicInfoStorage.getCauseNo());
                }
            }

            if(getIntent().getParcelableArrayListExtra("liability") != null ){
                liabilityStorageListToSend = getIntent().getParcelableArrayListExtra("liability");
            }

            if(getIntent().getParcelableExtra("driver_info") != null){
                submitClaimDriverInfoStorage = getIntent().getExtras().getParcelable("driver_info");
                if(submitClaimDriverInfoStorage != null){
                    Log.d(TAG_LOG, "DRIVER INFO NAME: " + submitClaimDriverInfoStorage.getNameDriver());
                }
            }

            if(getIntent().getParcelableExtra("pelapor_info") != null){
                submitClaimPelaporInfoStorage = getIntent().getExtras().getParcelable("pelapor_info");
            }

        } else if (savedInstanceState != null) {
            // Restoring filledRelation here, before initControl attaches the spinner listener, is
            // what lets the restored selection skip the refill or reset.
            filledRelation = savedInstanceState.getString("saved_filled_relation");
            liabilityStorageListToSend = savedInstanceState.getParcelableArrayList("saved_liability_list");
            basicInfoStorage = savedInstanceState.getParcelable("saved_basic_info");
            submitClaimDriverInfoStorage = savedInstanceState.getParcelable("saved_driver_info");
            submitClaimPelaporInfoStorage = savedInstanceState.getParcelable("saved_pelapor_info");
        } else {
            // Reached only when there is no intent and no saved state, since nothing could be
            // forwarded.
            finish();
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initControl() {
        // Asks the scroll view not to intercept the touch, so drags inside the address field go to
        // the field; returning false lets the EditText still handle the event.
        etAddressClaimForm.setOnTouchListener((v, event) -> { svClaimFormStep4.requestDisallowInterceptTouchEvent(true); return false; });

        flGenHeaderBack.setOnClickListener(view -> {onBackPressed();});

        etEndDateClaimForm.setOnClickListener(view->{
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            calendar.setTimeInMillis(System.currentTimeMillis());

            // A new picker is created on each tap and shown under the tag "dialog", the tag
            // onCreate looks up to pick up a picker restored by the fragment manager.
            dateAndTimeDialog = new DateAndTimeDialog();
            dateAndTimeDialog.setInitData(null, null, "date", false);
            dateAndTimeDialog.show(fragmentTransaction, "dialog");
        });

        btnNextStep4ClaimForm.setOnClickListener(view->{
            // Fields are checked in a fixed order (date, name, phone, address), and only the first
            // empty one gets a warning. Trimming makes input of only spaces count as empty.
            if(etEndDateClaimForm.getText().toString().trim().equals("")){
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.date_cannot_empty_text), "Ok", "", "ok_dismiss", true);
            }
            else if(etNameClaimForm.getText().toString().trim().equals("")){
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.name_cannot_empty_text), "Ok", "", "ok_dismiss", true);
            }
            else if(etNoHpClaimForm.getText().toString().trim().equals("")){
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.phone_number_cant_empty), "Ok", "", "ok_dismiss", true);
            }
            else if(etAddressClaimForm.getText().toString().trim().equals("")){
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.address_cannot_be_empty), "Ok", "", "ok_dismiss", true);
            } else{
                tvErrorMessage.setVisibility(View.GONE);
                // The driver part must be filled before it is put into the intent, because the
                // extras hold the object as it is at this point.
                saveToStorageDriverInfo();
                Intent i = new Intent(getBaseContext(), ClaimNewStepFiveActivity.class);
                // Uses the same extra keys initData reads, so the next step receives every part
                // this step received plus the updated driver info.
                i.putParcelableArrayListExtra("liability",(ArrayList<? extends Parcelable>) liabilityStorageListToSend);
                i.putExtra("basic_info",basicInfoStorage);
                i.putExtra("driver_info",submitClaimDriverInfoStorage);
                i.putExtra("pelapor_info",submitClaimPelaporInfoStorage);
                startActivity(i);
            }

        });

        spinnerRelationInsured.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int postition, long l) {

                // The position indexes relationInsuredList directly, which holds because labels
                // were appended in that list's order.
                relationInsuredPost = relationInsuredList.get(postition).getGtKey();

                // The spinner reports its selection when it is first laid out and again after
                // recreation. When the key equals the one last handled, only the flag is refreshed
                // and the fields keep their content.
                if (relationInsuredPost.equals(filledRelation)) {
                    isRequiredAllField = relationInsuredPost.equalsIgnoreCase("insured");
                    return;
                }
                // Saving the key before acting means a later report of the same selection does not
                // fetch the profile or clear the form again.
                filledRelation = relationInsuredPost;

                if(relationInsuredPost.equalsIgnoreCase("insured")){
                    // Example: the first row's key is "insured" on a fresh start, so the first
                    // report stores it, fills the form from the profile and sets the flag, which
                    // later becomes "Y".
                    getDataProfileApi();
                    isRequiredAllField = true;
                }else{
                    isRequiredAllField = false;
                    // For any other key the fields are emptied and the date reset to today, so
                    // data from the insured profile does not stay under another relation.
                    resetForm();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerTypeSim.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Same position-to-row mapping as the relation spinner; only the key is kept for
                // saving.
                typeSimPost = typeSimList.get(i).getGtKey();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void saveToStorageDriverInfo(){

        // Builds a new object when none exists, so saving never fails on a missing driver part.
        if(submitClaimDriverInfoStorage == null){
            submitClaimDriverInfoStorage = new SubmitClaimDriverInfoStorage();
        }

        String isReported = isRequiredAllField ? "Y" : "N";
        submitClaimDriverInfoStorage.setDriverIsReported(isReported);
        // Text is stored as typed, not trimmed; only the checks in the Next button use trimmed
        // values.
        submitClaimDriverInfoStorage.setNameDriver(etNameClaimForm.getText().toString());
        submitClaimDriverInfoStorage.setNoHpDriver(etNoHpClaimForm.getText().toString());
        submitClaimDriverInfoStorage.setAddressDriver(etAddressClaimForm.getText().toString());
        submitClaimDriverInfoStorage.setEffectiveDateDriver(etEndDateClaimForm.getText().toString());
        submitClaimDriverInfoStorage.setRelationInsuredDriver(relationInsuredPost);
        submitClaimDriverInfoStorage.setTypeSimDriver(typeSimPost);

    }

    private void getDataProfileApi() {
        // With a connection, the API fills the form in the background behind a progress dialog;
        // without one, the locally stored user fills it at once.
        if (Util.isNetworkAvailable(this)) {
            showProgressDialog();
            profileInfoReq = MyProfileTransport.getProfileData(this, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object object) {

                    if (errorMessage == null) {
                        Log.d(TAG_LOG, "GET PROFILE" + object.toString());
                        // The dialog is dismissed on success and on error alike; on error the
                        // fields stay as they were.
                        progressDialog.dismiss();
                        setDataProfileApiToForm((JsonObject) object);
                    } else {
                        progressDialog.dismiss();
                    }
                    // Clearing the handle after completion means onStop only cancels requests
                    // still pending.
                    profileInfoReq = null;

                }
            });

        } else {
            setDataProfileLocalToForm();
        }
    }

    private void resetForm(){
        etNameClaimForm.setText("");
        etNoHpClaimForm.setText("");
        etAddressClaimForm.setText("");

        // Both branches write the current local date in the pattern day-month-four-digit-year with
        // two-digit day and month, so the field looks the same on every API level.
        if (Build.VERSION.SDK_INT >= 31) {
            DateTimeFormatter df = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            LocalDateTime now = LocalDateTime.now();
            etEndDateClaimForm.setText(df.format(now));
        } else {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            etEndDateClaimForm.setText(df.format(date));
        }
    }

    private void setDataProfileApiToForm(JsonObject jsonObject) {
        // Reads the "data" object of the response. A key that is missing leaves its field
        // unchanged; a value that is not a primitive, such as a JSON null, clears the field; a
        // primitive is trimmed and written.
        JsonObject obj = jsonObject.get("data").getAsJsonObject();

        if (obj.get("NAME") != null){
            if (obj.get("NAME") instanceof JsonPrimitive){ etNameClaimForm.setText(obj.get("NAME").getAsString().trim()); } else{ etNameClaimForm.setText(""); }
        }

        if (obj.get("NO_TELP_HP_1") != null){
            if (obj.get("NO_TELP_HP_1") instanceof JsonPrimitive){ etNoHpClaimForm.setText(obj.get("NO_TELP_HP_1").getAsString().trim()); } else{ etNoHpClaimForm.setText(""); }
        }

        if (obj.get("ADDRESS") != null){
            if (obj.get("ADDRESS") instanceof JsonPrimitive){ etAddressClaimForm.setText(obj.get("ADDRESS").getAsString().trim()); } else{ etAddressClaimForm.setText(""); }
        }

    }

    private void setDataProfileLocalToForm() {

        // Uses the stored user's home number as the phone value when offline.
        etNameClaimForm.setText(UserStorage.getUserStorage(this).getName());
        etNoHpClaimForm.setText(UserStorage.getUserStorage(this).getHomeNum());
        etAddressClaimForm.setText(UserStorage.getUserStorage(this).getAddress());
    }

    private void showProgressDialog() {
        // Reuses one dialog instance and shows it only if it is not already visible, so repeated
        // profile fetches do not stack dialogs.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            progressDialog = Util.getProgressDialog(ClaimNewStepFourActivity.this, getString(R.string.please_wait_text), getString(R.string.claim_form_3_getting_your_profile));
            progressDialog.show();
        }
    }

    private void getDataRelationInsured(){
        relationInsuredList = new ArrayList<>();
        relationInsuredListString = new ArrayList<>();

        // For "id" the rows are sorted by GtDesc1, otherwise by GtDesc2; only non-discontinued
        // rows with code "ECRLTION" are listed.
        if (Util.getLanguage(this).equalsIgnoreCase("id")) {
            relationInsuredList = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder().where(
                    GeneralTableStorageDao.Properties.GtCode.eq("ECRLTION"), GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                    .orderAsc(GeneralTableStorageDao.Properties.GtDesc1).list();
        } else {
            relationInsuredList = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder().where(
                    GeneralTableStorageDao.Properties.GtCode.eq("ECRLTION"), GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                    .orderAsc(GeneralTableStorageDao.Properties.GtDesc2).list();
        }

        if (relationInsuredList != null && !relationInsuredList.isEmpty()){

            // Gives the relation key a default before the spinner reports any selection.
            relationInsuredPost = relationInsuredList.get(0).getGtKey();

            for (GeneralTableStorage data : relationInsuredList) {

                // For "id" and "en" the label taken is the one the list was sorted by, so the
                // spinner shows the labels in alphabetical order.
                if (Util.getLanguage(this).equalsIgnoreCase("id")) {
                    relationInsuredListString.add(data.getGtDesc1());
                } else if (Util.getLanguage(this).equalsIgnoreCase("en")) {
                    relationInsuredListString.add(data.getGtDesc2());
                }

            }

            // On the first call from initData the adapter is still null, so nothing is notified.
            if (adapterRelationInsured != null) {
                adapterRelationInsured.notifyDataSetChanged();
            }
        }
    }

    private void getDataTypeSim(){
        typeSimList = new ArrayList<>();
        typeSimListString = new ArrayList<>();

        // Same query and label logic as the relation list, for rows with code "ECSIM".
        if (Util.getLanguage(this).equalsIgnoreCase("id")) {
            typeSimList = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder().where(
                    GeneralTableStorageDao.Properties.GtCode.eq("ECSIM"), GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                    .orderAsc(GeneralTableStorageDao.Properties.GtDesc1).list();
        } else {
            typeSimList = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder().where(
                    GeneralTableStorageDao.Properties.GtCode.eq("ECSIM"), GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                    .orderAsc(GeneralTableStorageDao.Properties.GtDesc2).list();
        }

        if (typeSimList != null && !typeSimList.isEmpty()){

            // Gives the licence-type key a default in case the spinner never reports a selection.
            typeSimPost = typeSimList.get(0).getGtKey();

            for (GeneralTableStorage data : typeSimList) {

                if (Util.getLanguage(this).equalsIgnoreCase("id")) {
                    typeSimListString.add(data.getGtDesc1());
                } else if (Util.getLanguage(this).equalsIgnoreCase("en")) {
                    typeSimListString.add(data.getGtDesc2());
                }

            }

            if (adapterTypeSim != null) {
                adapterTypeSim.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void updateDate(String date_time, Calendar calendar) {
        etEndDateClaimForm.setText(date_time);
        // Dismisses the picker found in onCreate or created by the last tap on the date field,
        // which is the one that delivered the callback.
        dateAndTimeDialog.dismiss();
    }

    @Override
    public void updateTime(String date_time, String time_type) {

    }

    @Override
    public void dialogueCancel() {
        // Closing the picker without a choice leaves the date field unchanged.
        dateAndTimeDialog.dismiss();
    }

    @Override
    public void negativeBtnClicked(String tag) {

    }

    @Override
    public void positiveBtnClicked(String tag) {

    }

    /**
     * Finds the policy whose number matches the basic info, reads its relation key, looks up that
     * key's general-table row and selects the spinner entry whose label equals the row's
     * description for the current language. Selecting an entry leads to a spinner report and so to
     * the same fill or reset as a manual choice.
     */
    private void getRelationInsuredPolicy(){
        List<PolicyStorage> policyStorageList = ((BaseApplication) getApplication()).getDaoSession().getPolicyStorageDao().queryBuilder()
                        .where(PolicyStorageDao.Properties.PolicyNumber.eq(basicInfoStorage.getPolicyNum())).limit(1).list();

        if (policyStorageList != null && policyStorageList.size() > 0) {
            valueRelationInsured = policyStorageList.get(0).getRelationInsured();
            Log.d("SELECTION", "valueRelationInsured : " + valueRelationInsured);

            if (valueRelationInsured != null && !valueRelationInsured.equals("")) {

                List<GeneralTableStorage> generalTableStorageList = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder()
                        .where(GeneralTableStorageDao.Properties.GtKey.eq(valueRelationInsured)).limit(1).list();
                if (generalTableStorageList != null && generalTableStorageList.size() > 0) {
                    Log.d("SELECTION", "spinnerPosition : " + generalTableStorageList.get(0).getGtDesc1());

                    // Stays 0, the first entry, when the language is neither "id" nor "en".
                    int spinnerPosition = 0;
                    if (Util.getLanguage(ClaimNewStepFourActivity.this).equalsIgnoreCase("id")) {
                        // ArrayAdapter.getPosition matches labels by string equality, so the
                        // description must match the spinner label exactly.
                        spinnerPosition = adapterRelationInsured.getPosition(generalTableStorageList.get(0).getGtDesc1());
                    } else if (Util.getLanguage(ClaimNewStepFourActivity.this).equalsIgnoreCase("en")) {
                        spinnerPosition = adapterRelationInsured.getPosition(generalTableStorageList.get(0).getGtDesc2());
                    }

                    Log.d("SELECTION", "spinnerPosition : " + spinnerPosition);
                    spinnerRelationInsured.setSelection(spinnerPosition);

                }
            }
        }
    }

}
