/*
 * Final step of a new claim: shows the claim terms text from the local general table, asks for the
 * terms checkbox and a drawn signature, checks the claim with the server, then packs the collected
 * claim data into JSON strings and parcelables and starts UploadClaimImageActivity. The claim
 * objects arrive as intent extras from earlier steps, or, after the activity is recreated, from
 * UserStorage temp data addressed by the parallel bundlekeylist and classlist arrays. Submitting
 * runs in order: button click validation, a confirm dialog tagged ok_submit_claim,
 * positiveBtnClicked, checkPolis, then submitClaim in the server callback. submitClaim writes the
 * signature as a PNG in the cache directory and adds it to documentList before the next screen is
 * launched.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.selroren.raksaclaim2.FlavorsConstant;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.WitnessAdapter;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.SubmitClaimTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorageDao;
import com.selroren.raksaclaim2.storage.LiabilityStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimBasicInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDamageStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDocumentStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDriverInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimPelaporInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimWitnessStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleDamagePanelStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClaimNewFinalStepActivity extends ApplicationMasterActivity implements WitnessAdapter.WitnessAdapterCallback, GeneralDialog.GeneralDialogCallback {
    /**
     * Log tag used for the driver, reporter and witness JSON debug output in submitClaim.
     */
    private String TAG_LOG = "CLAIM FORM STEP Final";

    /**
     * Stays empty unless the starting intent carries an other_insurance extra; it is passed on
     * unchanged to the upload screen.
     */
    private String other_insurance = "";
    private FrameLayout btnBack;
    private TextView tvHeaderText;
    private Button btnSubmitClaim;
    private NestedScrollView svClaimFormStepFinal;

    /**
     * Holds at most one row, the TEXTCLAIM entry loaded by getDataTermCondition.
     */
    private List<GeneralTableStorage> generalTableStorages = new ArrayList<>();

    private SharedPreferences preferences;
    private List<SubmitClaimWitnessStorage> submitClaimWitnessStorageList = new ArrayList<>();

    /**
     * Third-party liability entries; submitClaim turns each one into an object under LIST_TPL.
     */
    private List<LiabilityStorage> liabilityStorageListToSend = new ArrayList<>();
    /**
     * Starts as an empty object so the getters used by checkPolis and submitClaim have a target
     * even when no basic_info extra was sent.
     */
    private SubmitClaimBasicInfoStorage basicInfoStorage = new SubmitClaimBasicInfoStorage();
    private SubmitClaimDriverInfoStorage submitClaimDriverInfoStorage;
    private Tracker mTracker;
    private SubmitClaimPelaporInfoStorage submitClaimPelaporInfoStorage = new SubmitClaimPelaporInfoStorage();
    private List<SubmitClaimDamageStorage> damageList = new ArrayList<>();
    private List<SubmitClaimDamageStorage> picPlanDamageList = new ArrayList<>();
    private List<VehicleDamagePanelStorage> panelStorageList = new ArrayList<>();
    /**
     * Has no initial value, so it is null until an intent extra or the temp data fills it;
     * submitClaim adds the signature entry to it.
     */
    private List<SubmitClaimDocumentStorage> documentList;
    private SubmitClaimWitnessStorage submitClaimWitnessStorage;
    /**
     * The signature document added by the latest submitClaim run, kept so a repeated submit can
     * remove it before adding the new one.
     */
    private SubmitClaimDocumentStorage signDocumentStorage;
    private String noPolicy;
    private UserStorage tmpstorage;
    /**
     * Keys for the temp claim data; entry i must line up with classlist[i] and with data[i] in
     * onSaveInstanceState, for example index 3 is the liability list in all three.
     */
    private final String[] bundlekeylist = {"saved_basic_info",
            "saved_driver_info",
            "saved_pelapor_info",
            "saved_liability_list",
            "saved_damage_list",
            "saved_plan_damage_list",
            "saved_panel_list",
            "saved_document_list",
            "saved_witness_list"};
    /**
     * Gson types used to rebuild each saved entry; the two damage lists share the same list type,
     * and the order must match bundlekeylist.
     */
    private final Type[] classlist = {  new TypeToken<SubmitClaimBasicInfoStorage>(){}.getType(),
            new TypeToken<SubmitClaimDriverInfoStorage>(){}.getType(),
            new TypeToken<SubmitClaimPelaporInfoStorage>(){}.getType(),
            new TypeToken<List<LiabilityStorage>>(){}.getType(),
            new TypeToken<List<SubmitClaimDamageStorage>>() {}.getType(),
            new TypeToken<List<SubmitClaimDamageStorage>>() {}.getType(),
            new TypeToken<List<VehicleDamagePanelStorage>>() {}.getType(),
            new TypeToken<List<SubmitClaimDocumentStorage>>(){}.getType(),
            new TypeToken<List<SubmitClaimWitnessStorage>>(){}.getType()};

    // checkbox term and condition
    private boolean isRequiredTermCondition;

    // ui
    private TextView finalStepTnCError, finalStepTermText;
    private CheckBox finalStepcbTerm;
    private SignaturePad signature_pad;
    private Button btnClearSignature;
    private InputFilter[] newFilter, editFilters;
    private Boolean disableBackButton;
    /**
     * Order matters: initData sets the term text on views that initUi has just found, and
     * initControl attaches listeners to those same views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
        initData(savedInstanceState);
        initControl();
    }

    /**
     * Reports the screen name through the base class each time the activity comes to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //set title in log
        logScreen("Final step term signature", getClass().getName());
    }

    /**
     * Claim data is stored through UserStorage rather than left in the outgoing bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("saved_basic_info", basicInfoStorage);
        savedInstanceState.putParcelable("saved_driver_info", submitClaimDriverInfoStorage);
        savedInstanceState.putParcelable("saved_pelapor_info", submitClaimPelaporInfoStorage);
        savedInstanceState.putParcelableArrayList("saved_liability_list", (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
        savedInstanceState.putParcelableArrayList("saved_damage_list", (ArrayList<? extends Parcelable>) damageList);
        savedInstanceState.putParcelableArrayList("saved_plan_damage_list", (ArrayList<? extends Parcelable>) picPlanDamageList);
        savedInstanceState.putParcelableArrayList("saved_panel_list", (ArrayList<? extends Parcelable>) panelStorageList);
        savedInstanceState.putParcelableArrayList("saved_document_list", (ArrayList<? extends Parcelable>) documentList);
        savedInstanceState.putParcelableArrayList("saved_witness_list", (ArrayList<? extends Parcelable>) submitClaimWitnessStorageList);

        // Same order as bundlekeylist, so each object is stored under its matching key.
        Object[] data = { basicInfoStorage,
                submitClaimDriverInfoStorage,
                submitClaimPelaporInfoStorage,
                liabilityStorageListToSend,
                damageList,
                picPlanDamageList,
                panelStorageList,
                documentList,
                submitClaimWitnessStorageList};

        // Persists every claim object in one call so that initData and onRestoreInstanceState can
        // read them back later.
        tmpstorage.saveAllTempClaimData(bundlekeylist, data);

        // clear() drops the entries put above, so the saved state holds only the tempdata flag;
        // reading goes back to tmpstorage.
        savedInstanceState.clear();
        savedInstanceState.putBoolean("tempdata", true);
    }

    /**
     * Runs after onCreate on recreation and reloads the claim objects from tmpstorage, ignoring
     * the bundle, which holds only the tempdata flag.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A null result leaves the fields as initData set them.
        Bundle data = tmpstorage.getTempClaimData(bundlekeylist, classlist);

        if (data != null) {
            basicInfoStorage = data.getParcelable("saved_basic_info");
            submitClaimDriverInfoStorage = data.getParcelable("saved_driver_info");
            submitClaimPelaporInfoStorage = data.getParcelable("saved_pelapor_info");
            liabilityStorageListToSend = data.getParcelableArrayList("saved_liability_list");
            damageList = data.getParcelableArrayList("saved_damage_list");
            picPlanDamageList = data.getParcelableArrayList("saved_plan_damage_list");
            panelStorageList = data.getParcelableArrayList("saved_panel_list");
            documentList = data.getParcelableArrayList("saved_document_list");
            submitClaimWitnessStorageList = data.getParcelableArrayList("saved_witness_list");
        }

        // Called last so the base class restores view state after the fields have been replaced.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Returns the application-wide greenDAO session held by BaseApplication.
     */
    private DaoSession getDaoSession() {
        return ((BaseApplication) getApplication()).getDaoSession();
    }

    /**
     * Inflates the layout and caches the views that the other methods use; it must run before
     * getDataTermCondition writes into finalStepTermText.
     */
    private void initUi() {
        setContentView(R.layout.activity_claim_new_final_step);

        // find view ui
        btnBack = findViewById(R.id.flGenHeaderBack);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        btnSubmitClaim = findViewById(R.id.btnSubmitClaim);
        svClaimFormStepFinal = findViewById(R.id.svClaimFormStepFinal);
        finalStepTnCError = findViewById(R.id.finalStepTnCError);
        finalStepTermText = findViewById(R.id.finalStepTermText);
        finalStepcbTerm = findViewById(R.id.finalStepcbTerm);
        signature_pad = findViewById(R.id.signature_pad);
        btnClearSignature = findViewById(R.id.btnClearSignature);

        tvHeaderText.setText(getResources().getText(R.string.request_claim_text));
    }

    /**
     * Fills the claim fields from one of two sources: tmpstorage when the activity is being
     * recreated, otherwise the extras sent by the previous step.
     */
    private void initData(Bundle savedInstanceState) {
        mTracker = ((BaseApplication) getApplication()).getDefaultTracker();
        tmpstorage = new UserStorage(this);

        // Loaded before the branch so the terms text is shown on both fresh starts and recreation.
        getDataTermCondition();
            // A non-null bundle means the activity is being recreated, so the intent extras are
            // skipped and the stored temp data is used instead; the early return avoids
            // overwriting it.
            if(savedInstanceState != null){
                Bundle data = tmpstorage.getTempClaimData(bundlekeylist, classlist);
                if (data != null) {
                    basicInfoStorage = data.getParcelable("saved_basic_info");
                    submitClaimDriverInfoStorage = data.getParcelable("saved_driver_info");
                    submitClaimPelaporInfoStorage = data.getParcelable("saved_pelapor_info");
                    liabilityStorageListToSend = data.getParcelableArrayList("saved_liability_list");
                    damageList = data.getParcelableArrayList("saved_damage_list");
                    picPlanDamageList = data.getParcelableArrayList("saved_plan_damage_list");
                    panelStorageList = data.getParcelableArrayList("saved_panel_list");
                    documentList = data.getParcelableArrayList("saved_document_list");
                }
                return;
            } else {
                // Each extra replaces its field only when present, so a missing extra keeps the
                // default empty object or list.
                if (getIntent().getParcelableArrayListExtra("liability") != null) {
                    liabilityStorageListToSend = getIntent().getParcelableArrayListExtra("liability");
                }
                if(getIntent().getParcelableExtra("basic_info") != null){
                    basicInfoStorage = getIntent().getExtras().getParcelable("basic_info");
                }
                if (getIntent().getParcelableExtra("driver_info") != null){
                    submitClaimDriverInfoStorage = getIntent().getExtras().getParcelable("driver_info");
                }
                if(getIntent().getParcelableExtra("pelapor_info") != null){
                    submitClaimPelaporInfoStorage = getIntent().getExtras().getParcelable("pelapor_info");
                }
                if(getIntent().getStringExtra("other_insurance") != null){
                    other_insurance = getIntent().getExtras().getString("other_insurance");
                }
                if (getIntent().getParcelableArrayListExtra("damage") != null) {
                    damageList = getIntent().getParcelableArrayListExtra("damage");
                }
                // Plan damage pictures are kept on their own and also appended to damageList, so
                // damageList ends up with both; for example 3 damage and 2 plan items give 5
                // entries in damagePict.
                if(getIntent().getParcelableArrayListExtra("plan_damage") != null){
                    picPlanDamageList = getIntent().getParcelableArrayListExtra("plan_damage");
                    // damageList is null only if the damage extra was absent and the field had
                    // been set to null; otherwise the merge runs.
                    if (damageList != null) {
                        damageList.addAll(picPlanDamageList);
                    }
                }
                if (getIntent().getParcelableArrayListExtra("panel") != null) {
                    panelStorageList = getIntent().getParcelableArrayListExtra("panel");
                }
                if (getIntent().getParcelableArrayListExtra("document") != null) {
                    documentList = getIntent().getParcelableArrayListExtra("document");
                }
                if(getIntent().getParcelableArrayListExtra("witnesses") != null){
                submitClaimWitnessStorageList = getIntent().getParcelableArrayListExtra("witnesses");
                }
            }

    }

    /**
     * Reads the TEXTCLAIM row from the local general table and shows its description in the app
     * language.
     */
    private void getDataTermCondition() {
        GeneralTableStorageDao transactionStorageDao = getDaoSession().getGeneralTableStorageDao();

        // Only the first matching row is fetched; with no match the text view keeps its layout
        // text.
        generalTableStorages = transactionStorageDao.queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtKey.eq("TEXTCLAIM"))
                .limit(1).list();
        if (generalTableStorages != null && generalTableStorages.size() > 0) {
            // For the DEMO flavor only the first 130 characters of the description are shown;
            // other flavors show the whole text.
            if (FlavorsConstant.TYPE == FlavorsConstant.Type.DEMO) {
                // Indonesian ("id") uses GtDesc3 and every other language uses GtDesc4.
                if (Util.getLanguage(this).equalsIgnoreCase("id")) {
                    finalStepTermText.setText(generalTableStorages.get(0).getGtDesc3().substring(0, 130));
                } else {
                    finalStepTermText.setText(generalTableStorages.get(0).getGtDesc4().substring(0, 130));
                }
            } else {
                if (Util.getLanguage(this).equalsIgnoreCase("id")) {
                    finalStepTermText.setText(generalTableStorages.get(0).getGtDesc3());
                } else {
                    finalStepTermText.setText(generalTableStorages.get(0).getGtDesc4());
                }
            }

            // Lets the long terms text scroll inside its own view.
            finalStepTermText.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    /**
     * Wires the header back button, the terms checkbox, the submit button and the clear-signature
     * button.
     */
    private void initControl() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Keeps isRequiredTermCondition equal to the checkbox state; the submit handler reads only
        // this flag.
        finalStepcbTerm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isRequiredTermCondition = b;
            }
        });

        // Checks the terms first, then the signature, and only then asks for confirmation; the
        // actual claim check starts from positiveBtnClicked.
        btnSubmitClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.noDoubleClicked(btnSubmitClaim, 1000); // disable front layer button
                // is terms condition valid?
                if (!isRequiredTermCondition) {
                    showErrorSubmitTermCondition();
                } else {
                    // The ok_dismiss tag has no branch in positiveBtnClicked, so this dialog only
                    // informs the user.
                    if (isSignatureEmpty()) {
                        showGeneralDialog(getString(R.string.warning_text), getString(R.string.claim_form_signature_erorr), "Ok", "", "ok_dismiss", true);
                    } else {
                        // Tag ok_submit_claim routes the answer to positiveBtnClicked or
                        // negativeBtnClicked.
                        showGeneralDialog(getString(R.string.warning_text), getString(R.string.claim_submit_dialog), "Ok", getString(R.string.cancel_text), "ok_submit_claim", false);
                    }
                }
            }
        });

        // Clears the drawn signature so the user can sign again before submitting.
        btnClearSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signature_pad.clear();
            }
        });
    }

    /**
     * Asks the server whether this claim may be filed, using the policy number, accident date,
     * vehicle number and time, and continues to submitClaim only if no error comes back.
     */
    private void checkPolis() {
        // policy number comes from basic info, or from saved preferences as a fallback
        String policyNum;
        // With no policy number in basic info, the value stored under noPolicy in the default
        // shared preferences is used, falling back to the noPolicy field.
        if(basicInfoStorage!=null) {
            if (basicInfoStorage.getPolicyNum() != null) {
                policyNum = basicInfoStorage.getPolicyNum();
            } else {
                preferences = PreferenceManager.getDefaultSharedPreferences(ClaimNewFinalStepActivity.this);
                policyNum = preferences.getString("noPolicy", noPolicy);
            }
        } else {
            preferences = PreferenceManager.getDefaultSharedPreferences(ClaimNewFinalStepActivity.this);
            policyNum = preferences.getString("noPolicy", noPolicy);
        }


            // The callback decides the next step: a null errorMessage means the check passed.
            SubmitClaimTransport.checkClaim(this,
                    policyNum,
                    basicInfoStorage.getDate(),
                    basicInfoStorage.getVehNo(),
                    basicInfoStorage.getTime(),
                    new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String errorMessage, Object data) {
                            // On success the signature is saved and the upload screen is launched
                            // from submitClaim.
                            if (errorMessage == null) {
                                submitClaim();
                            } else {
                                // The ok_dismiss_home tag makes the OK button send the user to the
                                // home screen with a cleared task.
                                showGeneralDialog(getString(R.string.warning_text),
                                        errorMessage,
                                        "OK", "", "ok_dismiss_home", false);
                            }
                        }
                    });
    }

    /**
     * Shown when submit is pressed with the terms checkbox unticked.
     */
    private void showErrorSubmitTermCondition() {
        showGeneralDialog(getString(R.string.warning_text), getString(R.string.claim_form_5_erorr_term_condition), "Ok", "", "ok_dismiss", true);
    }

    /**
     * Delegates to the signature pad, which reports whether anything has been drawn.
     */
    private boolean isSignatureEmpty() {
        return signature_pad.isEmpty();
    }

    /**
     * Builds the JSON strings for damaged panels, third parties, driver, reporter and witnesses,
     * saves the signature image, and starts UploadClaimImageActivity with all of it; each JSON
     * string stays empty when its source has no data.
     */
    private void submitClaim() {

        // True when at least one panel is marked damaged; with no damaged panel the panelDamage
        // extra is an empty string.
        boolean isCarDamage = false;
        for (int i = 0; i < panelStorageList.size(); i++) {
            if (panelStorageList.get(i).isDamaged()) {
                isCarDamage = true;
            }
        }

        JsonArray arrayTpl;
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonDamageArray = new JsonArray();
        JsonObject jsonObjectDriver = new JsonObject();
        JsonObject jsonDataPelapor = new JsonObject();

        String json = "";
        String jsonTpl = "";
        String jsonDriver = "";
        String jsonDataReporting = "";
        String jsonWitness = "";

        // Collects only the names of damaged panels, so a list where Bumper is damaged and Door is
        // not gives {"DAMAGE":["Bumper"]}.
        if (isCarDamage) {
            for (int i = 0; i < panelStorageList.size(); i++) {
                VehicleDamagePanelStorage vehicleDamagePanelStorage = panelStorageList.get(i);
                if (vehicleDamagePanelStorage.isDamaged()) {
                    jsonDamageArray.add(new JsonPrimitive(vehicleDamagePanelStorage.getPanelName()));
                }
            }
            jsonObject.add("DAMAGE",jsonDamageArray);

            json = jsonObject.toString();
        }


        //ARRAY TPL
        JsonObject jsonTplBody = new JsonObject();
        arrayTpl = new JsonArray();
        // With no liability entries jsonTpl stays empty; otherwise the result has the form
        // {"LIST_TPL":[{...},...]} with one object per entry.
        if (liabilityStorageListToSend.size() > 0) { // for array
            for (int i = 0; i < liabilityStorageListToSend.size(); i++) {
                LiabilityStorage liabilityStorageToSend = liabilityStorageListToSend.get(i);
                JsonObject jsonObjectTPL = new JsonObject();
                jsonObjectTPL.addProperty("TPL_KEY", liabilityStorageToSend.getGtkey());
                jsonObjectTPL.addProperty("TPL", liabilityStorageToSend.getLiabilityName());
                jsonObjectTPL.addProperty("NAME", liabilityStorageToSend.getName());
                jsonObjectTPL.addProperty("GT_DESC_2", liabilityStorageToSend.getGtdesc2());
                jsonObjectTPL.addProperty("GT_DESC_1", liabilityStorageToSend.getGtdesc1());
                jsonObjectTPL.addProperty("ADDRESS", liabilityStorageToSend.getAddress());
                jsonObjectTPL.addProperty("TELP", liabilityStorageToSend.getPhone());
                jsonObjectTPL.addProperty("REMARKS", liabilityStorageToSend.getRemarks());
                jsonObjectTPL.addProperty("INSURANCE_NAME", liabilityStorageToSend.getInsuranceName());

                arrayTpl.add(jsonObjectTPL);
            }
            Log.d("list_tpl", arrayTpl.toString());
            jsonTplBody.add("LIST_TPL",arrayTpl);
            jsonTpl = jsonTplBody.toString();
        }

        // A null driver object leaves jsonDriver as an empty string.
        if (submitClaimDriverInfoStorage != null) {
            jsonObjectDriver.addProperty("DRIVER_BY_USER", submitClaimDriverInfoStorage.getDriverIsReported());
            jsonObjectDriver.addProperty("NAME", submitClaimDriverInfoStorage.getNameDriver());
            jsonObjectDriver.addProperty("AGE", submitClaimDriverInfoStorage.getAgeDriver());
            jsonObjectDriver.addProperty("JOB", submitClaimDriverInfoStorage.getJobDriver());
            jsonObjectDriver.addProperty("NO_HP", submitClaimDriverInfoStorage.getNoHpDriver());
            jsonObjectDriver.addProperty("ADDRESS", submitClaimDriverInfoStorage.getAddressDriver());
            jsonObjectDriver.addProperty("EMAIL", submitClaimDriverInfoStorage.getEmailDriver());
            jsonObjectDriver.addProperty("RELATION_INSURED", submitClaimDriverInfoStorage.getRelationInsuredDriver());
            jsonObjectDriver.addProperty("TYPE_SIM", submitClaimDriverInfoStorage.getTypeSimDriver());
            jsonObjectDriver.addProperty("EFFECTIVE_SIM", submitClaimDriverInfoStorage.getEffectiveDateDriver());

            Log.d(TAG_LOG, "driverJson " + jsonObjectDriver.toString());
            jsonDriver = jsonObjectDriver.toString();
        }

        // The reporter object reuses the DRIVER_BY_USER key, here filled from getPelaporIsInsured.
        if(submitClaimPelaporInfoStorage != null){
            jsonDataPelapor.addProperty("DRIVER_BY_USER", submitClaimPelaporInfoStorage.getPelaporIsInsured());
            jsonDataPelapor.addProperty("NAME", submitClaimPelaporInfoStorage.getNamepelapor());
            jsonDataPelapor.addProperty("NO_HP", submitClaimPelaporInfoStorage.getNoHpPelapor());
            jsonDataPelapor.addProperty("ADDRESS", submitClaimPelaporInfoStorage.getAddressPelapor());
            jsonDataPelapor.addProperty("EMAIL", submitClaimPelaporInfoStorage.getEmailPelapor());
            jsonDataPelapor.addProperty("RELATION_INSURED", submitClaimPelaporInfoStorage.getRelationInsuredPelapor());
            Log.d(TAG_LOG, "driverJson " + jsonDataPelapor.toString());
            jsonDataReporting = jsonDataPelapor.toString();
        }

        JsonArray witnessArray = new JsonArray();
        JsonObject jsonObjectDataWitness = new JsonObject();
        // Witnesses are wrapped as {"DATA_WITNESSES":[{"NAME":...,"ADDRESS":...,"PHONE_NO":...}]};
        // an empty list leaves jsonWitness empty.
        if(submitClaimWitnessStorageList.size() > 0) {
            for (int i = 0; i < submitClaimWitnessStorageList.size(); i++) {
                SubmitClaimWitnessStorage submitClaimWitnessStorage = submitClaimWitnessStorageList.get(i);
                JsonObject jsonObject1 = new JsonObject();
                jsonObject1.addProperty("NAME", submitClaimWitnessStorage.getName());
                jsonObject1.addProperty("ADDRESS", submitClaimWitnessStorage.getAddress());
                jsonObject1.addProperty("PHONE_NO", submitClaimWitnessStorage.getPhone());
                witnessArray.add(jsonObject1);

            }
            Log.d(TAG_LOG, "witnessJson " + witnessArray.toString());
            jsonObjectDataWitness.add("DATA_WITNESSES",witnessArray);
                    jsonWitness = jsonObjectDataWitness.toString();
        }

        try {
            //Create file on cache directory to store signature
            File mFileSign = new File(getCacheDir(), "SIGN.png");
            // The file name is fixed, so each submit overwrites the SIGN.png written by an earlier
            // one.
            FileOutputStream mFileOutStreamSign = new FileOutputStream(mFileSign);
            //Get bitmap from pad view and write it as PNG
            Bitmap mBitmapSign = signature_pad.getTransparentSignatureBitmap(true);
            // PNG is lossless, so Android ignores the quality value of 0 here.
            mBitmapSign.compress(Bitmap.CompressFormat.PNG, 0, mFileOutStreamSign);
            mFileOutStreamSign.flush();
            mFileOutStreamSign.close();
                //set sign data to SubmitClaimDocumentStorage
                SubmitClaimDocumentStorage submitClaimDocumentStorage = new SubmitClaimDocumentStorage();
                submitClaimDocumentStorage.setFileName("SIGN.png");
                submitClaimDocumentStorage.setFilePath(mFileSign.getAbsolutePath());
                // The signature document is marked with file type 15 so it is sent along with the
                // other claim documents.
                submitClaimDocumentStorage.setFileType(15);
                //add sign to documentlist claim, replacing the one from an earlier submit
                documentList.remove(signDocumentStorage);
                documentList.add(submitClaimDocumentStorage);
                signDocumentStorage = submitClaimDocumentStorage;
        } catch (IOException e) {
            // If writing the file fails, the signature entry is not added and the flow stops
            // here with a warning.
            e.printStackTrace();
            btnBack.setEnabled(true); // enable back layer button
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.claim_form_signature_erorr), "Ok", "", "ok_dismiss", true);
            return;
        }



        //MASUK KE UPLOAD IMAGE
        Intent uploadImgeClaimFormActivity = new Intent(getBaseContext(), UploadClaimImageActivity.class);
        // Every JSON part is passed as a string, and an empty string means that section has no
        // data.
        uploadImgeClaimFormActivity.putExtra("panelDamage", json);
        uploadImgeClaimFormActivity.putExtra("tpl", jsonTpl);
        // The upload screen is told that the claim has not yet been sent.
        uploadImgeClaimFormActivity.putExtra("hasSendClaim", false);
        uploadImgeClaimFormActivity.putExtra("basicInfo", basicInfoStorage);
        uploadImgeClaimFormActivity.putExtra("driver", jsonDriver);
        uploadImgeClaimFormActivity.putExtra("data_reporting", jsonDataReporting);
        uploadImgeClaimFormActivity.putExtra("other_insurance", other_insurance);
        uploadImgeClaimFormActivity.putExtra("assets_insurance", "");
        uploadImgeClaimFormActivity.putExtra("witness", jsonWitness);
        // Replacement and cause codes come straight from basic info.
        uploadImgeClaimFormActivity.putExtra("replacement", basicInfoStorage.getVehReplacement());
        uploadImgeClaimFormActivity.putExtra("cause", basicInfoStorage.getVehCause());
        // The replacement value is sent only when the replacement code is "01"; any other code
        // sends an empty string.
        uploadImgeClaimFormActivity.putExtra("replacement_value", basicInfoStorage.getVehReplacement().equals("01") ? basicInfoStorage.getVehReplacementValue() : "");
        // damageList here already includes the plan damage pictures merged in initData.
        uploadImgeClaimFormActivity.putParcelableArrayListExtra("damagePict", (ArrayList<? extends Parcelable>) damageList);
        uploadImgeClaimFormActivity.putParcelableArrayListExtra("documentList", (ArrayList<? extends Parcelable>) documentList);
        startActivity(uploadImgeClaimFormActivity);
    }



    /**
     * Asks for confirmation with the delete_witness tag; the position argument is not used in this
     * method.
     */
    @Override
    public void removeItemWitnessClick(int position) {
        showGeneralDialog(getString(R.string.warning_text), getString(R.string.do_you_want_to_delete_witness), getString(R.string.delete), getString(R.string.cancel_text), "delete_witness", false);
    }

    /**
     * Handles the confirm button of the dialogs opened by this activity, chosen by their tag.
     */
    @Override
    public void positiveBtnClicked(String tag) {
        switch (tag) {
            // Starts the home screen as a new task and clears the existing one, so the claim
            // screens are removed from the back stack.
            case "ok_dismiss_home":
                Intent intent = new Intent(getBaseContext(), NewHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            // Confirmed submit: back is blocked while the claim check runs, the submit is logged
            // for the current user, and the terms error text is hidden.
            case "ok_submit_claim":
                btnBack.setEnabled(false); // disable back layer button
                logSubmitClaim(UserStorage.getUserStorage(getApplicationContext()).getUsername());
                finalStepTnCError.setVisibility(View.GONE);
                // submitClaim is reached only through this call's server callback.
                checkPolis();
                break;
        }
    }

    /**
     * Cancelling the submit confirmation enables the header back button again.
     */
    @Override
    public void negativeBtnClicked(String tag) {
        switch (tag) {
            case "ok_submit_claim":
                btnBack.setEnabled(true); // enable back layer button
                break;
        }
    }


    /**
     * Keeps the default behaviour; the header back button calls this directly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The hardware back key is reported as handled and not passed to the default handling, so the
     * header back button is the way to leave this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
