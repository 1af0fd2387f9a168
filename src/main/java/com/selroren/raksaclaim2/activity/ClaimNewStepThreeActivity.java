/*
 * Collects the reporting person's name, phone, address, email and relation to the insured as one
 * step of a claim form, then passes them on to ClaimNewStepFourActivity together with the
 * basic-info and liability objects this screen received. onCreate runs initUi, initData and
 * initControl in that order: the views must exist before initData builds the relation spinner from
 * locally stored rows, and the listeners are attached last. The basic-info and liability objects
 * come from the launching Intent or, after recreation, from the saved-state bundle, and
 * onSaveInstanceState writes them back. Picking the relation whose key is "insured" (any case)
 * fills the form from the profile API, or from local user storage when offline; any other relation
 * clears the form.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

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
import com.selroren.raksaclaim2.storage.SubmitClaimPelaporInfoStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the date/time dialog callbacks only to dismiss that dialog, and the general dialog
 * callbacks with no action.
 */
public class ClaimNewStepThreeActivity extends ApplicationMasterActivity implements DateAndTimeDialog.dialogCallback, GeneralDialog.GeneralDialogCallback{

    // LAYOUT
    private FrameLayout flGenHeaderBack;
    private EditText etNameClaimForm, etNoHpClaimForm, etEmailClaimForm, etAddressClaimForm;
    private TextView tvGenHeaderTitle, tvErrorMessage;
    private Button btnNextStep3ClaimForm;
    private Spinner spinnerRelationInsured;
    private NestedScrollView svClaimFormStep3;

    // ION
    private Future<JsonObject> profileInfoReq;

    /**
     * Set in initData and used in onResume, so onResume relies on onCreate having run first.
     */
    private Tracker tracker;


    // DATA
    private String TAG_LOG = "CLAIM FORM STEP 3";
    /**
     * Row objects and their labels are kept as parallel lists, so a spinner position indexes
     * straight into this list; labels are only added for the languages "id" and "en".
     */
    private List<GeneralTableStorage> relationInsuredList;
    private List<String> relationInsuredListString;
    /**
     * Key of the selected relation: it starts as the first row's key, changes on each spinner
     * selection and is stored with the reporter's details.
     */
    private String relationInsuredPost = "";
    /**
     * Only written and read by getRelationInsuredPolicy.
     */
    private String valueRelationInsured = "";
    private SubmitClaimPelaporInfoStorage submitClaimPelaporInfoStorage;
    private SubmitClaimBasicInfoStorage basicInfoStorage;
    private DateAndTimeDialog dateAndTimeDialog = new DateAndTimeDialog();
    private Calendar calendar = Calendar.getInstance() ;
    private ProgressDialog progressDialog;
    private ArrayAdapter<String> adapterRelationInsured;
    /**
     * Scratch arrays reused by initUi for both the name field and the address field.
     */
    private InputFilter[] editFilters;
    private InputFilter[] newFilter;
    /**
     * True only while the "insured" relation is selected; saved as "Y" or "N".
     */
    private boolean pelaporIsInsured = false;

    // Passed List saved instance
    private List<LiabilityStorage> liabilityStorageListToSend;

    /**
     * No request code leads to any action; the validation warnings only need to be dismissed.
     */
    @Override
    public void negativeBtnClicked(String mRequestCode) {

    }

    @Override
    public void positiveBtnClicked(String mRequestCode) {

    }

    /**
     * Only the two objects handed on to step four are kept here; the raw ArrayList cast holds
     * because both restore paths fill the field from getters that return an ArrayList.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("saved_liability_list", (ArrayList)liabilityStorageListToSend);
        outState.putParcelable("saved_basic_info",basicInfoStorage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUi();
        initData(savedInstanceState);
        initControl();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(profileInfoReq != null){
            profileInfoReq.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("Reporting person data screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void initUi(){
        setContentView(R.layout.activity_claim_new_step_three);
        tvGenHeaderTitle = (TextView)findViewById(R.id.tvGenHeaderTitle);
        flGenHeaderBack = (FrameLayout)findViewById(R.id.flGenHeaderBack);
        tvErrorMessage = (TextView)findViewById(R.id.tvErrorMessage);
        spinnerRelationInsured = (Spinner)findViewById(R.id.spinnerRelationInsured);
        etNameClaimForm = (EditText)findViewById(R.id.etNameClaimForm);
        etNoHpClaimForm = (EditText)findViewById(R.id.etNoHpClaimForm);
        etEmailClaimForm = (EditText)findViewById(R.id.etEmailClaimForm);
        etAddressClaimForm = (EditText)findViewById(R.id.etAddressClaimForm);
        btnNextStep3ClaimForm = (Button)findViewById(R.id.btnNextStep3ClaimForm);
        svClaimFormStep3 = (NestedScrollView)findViewById(R.id.svClaimFormStep3);

        tvGenHeaderTitle.setText(getString(R.string.request_claim_text));
        etEmailClaimForm.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
        etNoHpClaimForm.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Appends an AllCaps filter while keeping any filters already on the field, such as a
        // length limit: one existing filter gives a new array of two, with AllCaps at index 1.
        editFilters = etNameClaimForm.getFilters();
        newFilter = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilter, 0, editFilters.length);
        newFilter[editFilters.length] = new InputFilter.AllCaps();
        etNameClaimForm.setFilters(newFilter);

        editFilters = etAddressClaimForm.getFilters();
        newFilter = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilter, 0, editFilters.length);
        newFilter[editFilters.length] = new InputFilter.AllCaps();
        etAddressClaimForm.setFilters(newFilter);


    }

    private void initData(Bundle savedInstanceState){

        tracker = ((BaseApplication)getApplication()).getDefaultTracker();

        submitClaimPelaporInfoStorage = new SubmitClaimPelaporInfoStorage();
        // Must run before the adapter is created, because this call replaces
        // relationInsuredListString with a new list and the adapter has to wrap that instance.
        getDataRelationInsured();
        //get data relation insured spinner
        adapterRelationInsured = new ArrayAdapter<>(ClaimNewStepThreeActivity.this, R.layout.item_spinner_text, relationInsuredListString);
        adapterRelationInsured.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinnerRelationInsured.setAdapter(adapterRelationInsured);

        // A fresh launch reads the extras; a recreation reads the bundle and ignores the extras;
        // with neither, the screen closes.
        if(getIntent() != null && savedInstanceState == null){

            if(getIntent().getParcelableExtra("basic_info") != null){
                basicInfoStorage = getIntent().getExtras().getParcelable("basic_info");
                if(basicInfoStorage != null){
                    Log.d(TAG_LOG, "causeKey: "+ basicInfoStorage.getCauseNo());
                }

            }

            if(getIntent().getParcelableArrayListExtra("liability") != null){
                liabilityStorageListToSend  = getIntent().getParcelableArrayListExtra("liability");
            }


        }else if(savedInstanceState != null) {

            liabilityStorageListToSend  = savedInstanceState.getParcelableArrayList("saved_liability_list");

            basicInfoStorage = savedInstanceState.getParcelable("saved_basic_info");


        }else{
            finish();
        }
    }

    private void initControl(){

        // Returning false lets the address field still handle the touch itself, while the scroll
        // view is told not to take it.
        etAddressClaimForm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // keep the scroll view from taking the touch so the address field can scroll itself
                svClaimFormStep3.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        flGenHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Checks run in order (name, phone, address, then email) on trimmed text, and only the
        // first failure shows a warning; the email must pass the Util check, so an empty email is
        // judged by that check alone.
        btnNextStep3ClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if (etNameClaimForm.getText().toString().trim().equals("")){

                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.name_cannot_empty_text),"Ok","","ok_dismiss",true);

                }
                else if(etNoHpClaimForm.getText().toString().trim().equals("")){

                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.phone_number_cant_empty),"Ok","","ok_dismiss",true);

                }

                else if(etAddressClaimForm.getText().toString().trim().equals("")){

                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.address_cannot_be_empty),"Ok","","ok_dismiss",true);

                }else if(!Util.isValidEmaill(etEmailClaimForm.getText().toString().trim())){

                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.email_must_be_valid),"Ok","","ok_dismiss",true);

                }
                else{

                    tvErrorMessage.setVisibility(View.GONE);

                    // Copies the form into the storage object before it is put into the Intent.
                    saveToStoragePelaporInfo();

                    Intent intent = new Intent(getBaseContext(), ClaimNewStepFourActivity.class);
                    // The same liability list and basic info received by this screen go forward
                    // unchanged, next to the new reporter details.
                    intent.putParcelableArrayListExtra("liability", (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
                    intent.putExtra("basic_info", basicInfoStorage);
                    intent.putExtra("pelapor_info", submitClaimPelaporInfoStorage);

                    startActivity(intent);

                }




            }
        });

        spinnerRelationInsured.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position indexes the row list directly, which relies on the label list lining up
                // with it.
                relationInsuredPost = relationInsuredList.get(position).getGtKey();

                if(relationInsuredPost.equalsIgnoreCase("insured")){

                    getDataProfileApi();
                    pelaporIsInsured = true;

                }else{
                    pelaporIsInsured = false;
                    // Clearing the fields also removes anything the user typed, not just profile
                    // data filled in earlier.
                    resetForm();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    /**
     * Stores the raw field text without trimming, so surrounding spaces that passed validation are
     * kept.
     */
    private void saveToStoragePelaporInfo(){

        submitClaimPelaporInfoStorage.setPelaporIsInsured(pelaporIsInsured ? "Y" : "N");
        submitClaimPelaporInfoStorage.setNamepelapor(etNameClaimForm.getText().toString());
        submitClaimPelaporInfoStorage.setNoHpPelapor(etNoHpClaimForm.getText().toString());
        submitClaimPelaporInfoStorage.setAddressPelapor(etAddressClaimForm.getText().toString());
        submitClaimPelaporInfoStorage.setEmailPelapor(etEmailClaimForm.getText().toString());
        submitClaimPelaporInfoStorage.setRelationInsuredPelapor(relationInsuredPost);
    }



    /**
     * Online, it shows a progress dialog and fills the form from the response; on error it only
     * dismisses the dialog and leaves the fields as they were. Offline, it fills the form from
     * local user storage instead.
     */
    private void getDataProfileApi(){
        if(Util.isNetworkAvailable(this)){
            showProgressDialog();
            profileInfoReq = MyProfileTransport.getProfileData(this, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String e, Object result) {
                    if (e == null) {
                        Log.d(TAG_LOG,"GET PROFILE"+ result.toString());
                        progressDialog.dismiss();
                        setDataProfileApiToForm((JsonObject) result);
                    } else {
                        progressDialog.dismiss();
                    }
                    // Cleared on both success and error, so onStop has nothing to cancel
                    // afterwards.
                    profileInfoReq = null;
                }
            });
        }else{
            setDataProfileLocalToForm();
        }
    }

    private void resetForm(){
        etNameClaimForm.setText("");
        etNoHpClaimForm.setText("");
        etAddressClaimForm.setText("");
        etEmailClaimForm.setText("");
    }

    /**
     * Expects the profile under "data". For each key, a missing key leaves its field untouched, a
     * non-primitive value such as JSON null or an object clears the field, and a primitive is
     * trimmed and shown: "EMAIL": null gives an empty email field.
     */
    private void setDataProfileApiToForm(JsonObject result){

        JsonObject data = result.get("data").getAsJsonObject();

        if(data.get("NAME") != null) {
            if (data.get("NAME") instanceof JsonPrimitive) {
            etNameClaimForm.setText(data.get("NAME").getAsString().trim());
            } else {
            etNameClaimForm.setText("");
            }
        }

        if(data.get("NO_TELP_HP_1") != null) {
            if (data.get("NO_TELP_HP_1") instanceof JsonPrimitive) {
                etNoHpClaimForm.setText(data.get("NO_TELP_HP_1").getAsString().trim());
            } else {
                etNoHpClaimForm.setText("");
            }
        }

        if(data.get("ADDRESS") != null) {
            if (data.get("ADDRESS") instanceof JsonPrimitive) {
                etAddressClaimForm.setText(data.get("ADDRESS").getAsString().trim());
            } else {
                etAddressClaimForm.setText("");
            }
        }

        if(data.get("EMAIL") != null) {
            if (data.get("EMAIL") instanceof JsonPrimitive) {
                etEmailClaimForm.setText(data.get("EMAIL").getAsString().trim());
            } else {
                etEmailClaimForm.setText("");
            }
        }
    }

    private void setDataProfileLocalToForm(){
        // Phone comes from the stored home number and email from the stored username.
        etNameClaimForm.setText(UserStorage.getUserStorage(ClaimNewStepThreeActivity.this).getName());
        etNoHpClaimForm.setText(UserStorage.getUserStorage(ClaimNewStepThreeActivity.this).getHomeNum());
        etAddressClaimForm.setText(UserStorage.getUserStorage(ClaimNewStepThreeActivity.this).getAddress());
        etEmailClaimForm.setText(UserStorage.getUserStorage(ClaimNewStepThreeActivity.this).getUsername());
    }

    /**
     * Creates the dialog once and reuses it afterwards, showing it again only if it is not already
     * visible.
     */
    private void showProgressDialog(){
        if(progressDialog != null){
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }else{
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text),getString(R.string.claim_form_3_getting_your_profile));
            progressDialog.show();
        }
    }

    private void getDataRelationInsured(){

        // Fresh lists are made on every call, so the adapter must be created after this runs in
        // order to see them.
        relationInsuredList = new ArrayList<>();
        relationInsuredListString = new ArrayList<>();

        if(Util.getLanguage(ClaimNewStepThreeActivity.this).equalsIgnoreCase("id")) {

            // Loads the relation rows coded "ECRLTION" that are not discontinued, sorted by the
            // label of the current language: GtDesc1 for "id", GtDesc2 otherwise.
            relationInsuredList =  ((BaseApplication)getApplication())
                    .getDaoSession().getGeneralTableStorageDao()
                    .queryBuilder()
                    .where(
                            GeneralTableStorageDao.Properties.GtCode.eq("ECRLTION"),
                            GeneralTableStorageDao.Properties.Discontinue.eq("N")
                    ).orderAsc(GeneralTableStorageDao.Properties.GtDesc1)
                    .list();
        }
        else {
            relationInsuredList =  ((BaseApplication)getApplication())
                    .getDaoSession().getGeneralTableStorageDao()
                    .queryBuilder()
                    .where(
                            GeneralTableStorageDao.Properties.GtCode.eq("ECRLTION"),
                            GeneralTableStorageDao.Properties.Discontinue.eq("N")
                    ).orderAsc(GeneralTableStorageDao.Properties.GtDesc2)
                    .list();
        }

        if (relationInsuredList != null && !relationInsuredList.isEmpty()){

            // Defaults the selected key to the first row so a value exists even before the spinner
            // reports a selection.
            relationInsuredPost = relationInsuredList.get(0).getGtKey();

            for (GeneralTableStorage pl : relationInsuredList){

                // Languages other than "id" and "en" add no label, which leaves the spinner
                // without entries.
                if(Util.getLanguage(ClaimNewStepThreeActivity.this).equalsIgnoreCase("id")) {

                    relationInsuredListString.add(pl.getGtDesc1());
                }
                else if(Util.getLanguage(ClaimNewStepThreeActivity.this).equalsIgnoreCase("en")){
                    relationInsuredListString.add(pl.getGtDesc2());
                }
            }

            // Null on the first call from initData, because the adapter is only built after this
            // method returns.
            if(adapterRelationInsured != null){
                adapterRelationInsured.notifyDataSetChanged();
            }
        }

    }

    /**
     * Finds the policy matching the basic info's policy number, takes its relation key, loads the
     * general-table row with that key, and selects that row's label in the spinner. It needs
     * basicInfoStorage set and the adapter built.
     */
    private void getRelationInsuredPolicy(){
        List<PolicyStorage> policyStorageList = ((BaseApplication)getApplication()).getDaoSession().getPolicyStorageDao().queryBuilder()
                .where(PolicyStorageDao.Properties.PolicyNumber.eq(basicInfoStorage.getPolicyNum()))
                .limit(1)
                .list();
        if(policyStorageList != null && policyStorageList.size() > 0){
            valueRelationInsured = policyStorageList.get(0).getRelationInsured();


            Log.d("SELECTION", "valueRelationInsured : " + valueRelationInsured);
            // Stays 0, the first entry, when the policy has no relation key or no row matches it.
            int spinnerPosition = 0;
            if(valueRelationInsured != null && !valueRelationInsured.equals("")){
                List<GeneralTableStorage> relationInsured =  ((BaseApplication)getApplication())
                        .getDaoSession().getGeneralTableStorageDao()
                        .queryBuilder()
                        .where(
                                GeneralTableStorageDao.Properties.GtKey.eq(valueRelationInsured)
                        ).limit(1)
                        .list();
                if(relationInsured != null && relationInsured.size() > 0){
                    Log.d("SELECTION", "spinnerPosition : " + relationInsured.get(0).getGtDesc1());

                    if(Util.getLanguage(ClaimNewStepThreeActivity.this).equalsIgnoreCase("id")) {
                        // The adapter is searched by label text, so the label chosen here must be
                        // in the same language as the spinner's labels.
                        spinnerPosition = adapterRelationInsured.getPosition(relationInsured.get(0).getGtDesc1());
                    }
                    else if(Util.getLanguage(ClaimNewStepThreeActivity.this).equalsIgnoreCase("en")){
                        spinnerPosition = adapterRelationInsured.getPosition(relationInsured.get(0).getGtDesc2());
                    }


                    Log.d("SELECTION", "spinnerPosition : " + spinnerPosition);

                    // Selecting an entry fires onItemSelected, which may fetch the profile or
                    // clear the form.
                    spinnerRelationInsured.setSelection(spinnerPosition);
                }
            }

        }
    }

    @Override
    public void updateDate(String dateData, Calendar obj) {
        dateAndTimeDialog.dismiss();
    }

    @Override
    public void updateTime(String dateData, String timeData) {

    }

    @Override
    public void dialogueCancel() {
        dateAndTimeDialog.dismiss();
    }
}
