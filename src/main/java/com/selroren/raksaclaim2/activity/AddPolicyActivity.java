/*
 * Lets the user link an insurance policy to their account by choosing a class and a pair of
 * identifying fields, then sending both values to the server. initData loads the active ECCLASS
 * rows from the local general table. Choosing a class fills the combination spinner through
 * setSpinnerCombinationItem, and each combination label, split at "+", relabels the two inputs and
 * decides whether the second one is typed or picked as a date. Submit validates the inputs, checks
 * the network and calls addPolicyGenerally, whose callback reaches a dialog through
 * handleAddClaimTransport. Confirming a success dialog runs getPolis, which pages the policy list
 * into local storage and finishes with RESULT_OK, while back finishes with RESULT_CANCELED.
 */
package com.selroren.raksaclaim2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.DateAndTimeDialog;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorageDao;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.query.Query;

public class AddPolicyActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback,
        DateAndTimeDialog.dialogCallback {

    /**
     * The four mode keys are compared with addPolicyType by the switch in savePreviousValue and
     * the check in setMaskedEditext.
     */
    private static final String ADD_FROM_CLAIM_NUM = "claim";
    private static final String ADD_FROM_POLICY_NUM_VERCODE = "policy_vercode";
    private static final String ADD_FROM_POLICY_NUM_CHASSIS = "policy_chassis";
    private static final String ADD_FROM_CONTRACT_NUM = "contract_num";

    /**
     * Filled at submit only when the first field's label names a policy ("polis" or "policy").
     * Otherwise it keeps its earlier value, which starts empty.
     */
    private String policyNum = "";
    private String relationInsuredPost = "";
    private EditText etClaimNumOrPolNum, etVercodeOrRegNumOrChasNum;
    private ImageButton ibtnSeeVer;
    private Button btnSubmit;
    private TextView tvHeaderText, tvExampleFormat, tvErrorMessage, tvClaimNumOrPolNumOrContrNum, tvVercodeOrRegNumOrChasNum;
    /**
     * Tracks whether the second field currently shows plain text. The eye button flips it, and
     * leaving date mode resets it to false.
     */
    private boolean isVerVisible;
    private FrameLayout btnBack;
    private ProgressDialog progressDialog;
    //deklarasi spinner option
    private Spinner spnerOptions, spnirAddPolicyClass;
    private ArrayAdapter<String> adapter;
    private List<String> optionList;
    private List<String> classNameList;
    private List<GeneralTableStorage> combinationStorageList, classList;
    /**
     * Index into combinationStorageList. The combination spinner writes it, and a class change
     * resets it to 0 so it matches the spinner's reset selection.
     */
    private int selectedCombinationOption;
    private DateAndTimeDialog dateAndTimeDialog;
    /**
     * True while the second field is in date mode, meaning disabled, unmasked and filled by the
     * picker. Leaving date mode uses this flag to re-mask the field and clear the date text once.
     */
    private boolean eyeToCalendar = false;
    private ImageButton ibtnAddPolicyChooseDate;
    private List<GeneralTableStorage> relationInsuredList;
    private LinearLayout lnRelationInsured;
    private Tracker mTracker;
    /**
     * Per-mode copies of the entered values that savePreviousValue writes; initData starts them
     * all as empty strings. claimNumOrPolNumOrContrNum and verCodeOrRegNumOrChasNum hold the
     * trimmed inputs read at submit and sent by the add methods.
     */
    private String addPolicyType, verCode, claimNum, policyNumVer, policyChassNum, policyNumChas, regNum, claimNumOrPolNumOrContrNum, verCodeOrRegNumOrChasNum, contractNum, contractChassNum;
    /**
     * Position in classList of the chosen class; 0 matches the class spinner's first entry.
     */
    private int selectedClassPosition = 0;

    @Override
    public void onBackPressed() {
        // An empty cancelled result lets the caller tell a plain exit apart from the RESULT_OK
        // sent after a successful add and refresh.
        setResult(RESULT_CANCELED,new Intent());

        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker shown before recreation is restored by the fragment manager; the callbacks
        // dismiss that one, as the field is null again.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentByTag("dialog") instanceof DateAndTimeDialog) {
            dateAndTimeDialog = (DateAndTimeDialog) getSupportFragmentManager().findFragmentByTag("dialog");
        }
        // The order matters: initData must fill classNameList and optionList before initUi builds
        // the adapters on them, and initCntrl needs the views found in initUi.
        mTracker = ((BaseApplication) getApplication()).getDefaultTracker();
        initData();
        initUi();
        initCntrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logScreen("Add Policy Screen", getClass().getName());
    }

    /**
     * Reads everything from the local DAO session; no network is involved here.
     */
    private void initData() {
        optionList = new ArrayList<>();
        classList = new ArrayList<>();
        classNameList = new ArrayList<>();

        // Active rows (Discontinue "N") under the ECCLASS code become the class choices. classList
        // and classNameList share positions, so a spinner position indexes both.
        classList = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq("ECCLASS"), GeneralTableStorageDao.Properties.Discontinue.eq("N")).list();

        if (classList != null) {
            for (GeneralTableStorage generalTableStorage : classList) {
                classNameList.add(generalTableStorage.getGtDesc1());
            }
        }
        // Loads the relation list sorted in the display language's description column.
        getDataRelationInsured();

        // Four fixed labels seed the combination spinner until a class selection replaces them
        // with labels read from the database.
        optionList.add(getString(R.string.claim_number_and_reg_number_text));
        optionList.add(getString(R.string.policy_number_text_and_code_ver));
        optionList.add(getString(R.string.policy_number_and_chassis));
        optionList.add(getString(R.string.contract_leasing_and_chass));

        verCode = "";
        policyNumVer = "";
        regNum = "";
        claimNum = "";
        addPolicyType = "";
        policyChassNum = "";
        policyNumChas = "";
        contractNum = "";
        contractChassNum = "";
    }

    private void initUi() {
        setContentView(R.layout.activity_add_policy);

        btnBack = (FrameLayout) findViewById(R.id.flGenHeaderBack);
        tvHeaderText = (TextView) findViewById(R.id.tvGenHeaderTitle);

        ibtnSeeVer = (ImageButton) findViewById(R.id.ibtnAddPolicyVerViewChange);
        ibtnAddPolicyChooseDate = (ImageButton) findViewById(R.id.ibtnAddPolicyChooseDate);
        btnSubmit = (Button) findViewById(R.id.btnAddPolSubmit);

        etClaimNumOrPolNum = (EditText) findViewById(R.id.etAddPolicyClaimNumOrPolNum);
        etVercodeOrRegNumOrChasNum = (EditText) findViewById(R.id.etAddpolicyVerCodeOrRegNum);

        tvVercodeOrRegNumOrChasNum = (TextView) findViewById(R.id.tvAddpolicyVerCodeOrRegNum);
        tvClaimNumOrPolNumOrContrNum = (TextView) findViewById(R.id.tvAddPolicyClaimNumOrPolNum);

        tvExampleFormat = (TextView) findViewById(R.id.tvAddPolicyClaimNumOrPolNumEx);
        tvErrorMessage = (TextView) findViewById(R.id.tvAddPolicyErrorMessage);
        lnRelationInsured = (LinearLayout) findViewById(R.id.lnRelationInsured);

        spnerOptions = (Spinner) findViewById(R.id.spnirAddPolicyOption);
        spnirAddPolicyClass = (Spinner) findViewById(R.id.spnirAddPolicyClass);

        // set the text.
        tvHeaderText.setText(R.string.add_policy_text);
        ibtnSeeVer.setActivated(false);

        // The class spinner shows GtDesc1 whatever the language, unlike the combination spinner,
        // which picks its description column by language.
        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_text, classNameList);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnirAddPolicyClass.setAdapter(classAdapter);

        // combination adapter, refilled from DB when a class is chosen
        adapter = new ArrayAdapter<String>(this, R.layout.item_spinner_text, optionList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnerOptions.setAdapter(adapter);

        // append an all-caps filter to the existing input filters
        InputFilter[] verCodeOrRegNumOrChasNum = etVercodeOrRegNumOrChasNum.getFilters();
        // setFilters replaces the whole array, so the existing filters, such as any set from the
        // layout, are copied first and AllCaps goes in the extra last slot. For example, one
        // existing filter gives a new array of length 2 with AllCaps at index 1.
        InputFilter[] newverVodeRegChas = new InputFilter[verCodeOrRegNumOrChasNum.length + 1 ];

        System.arraycopy(verCodeOrRegNumOrChasNum, 0, newverVodeRegChas, 0, verCodeOrRegNumOrChasNum.length);
        newverVodeRegChas[verCodeOrRegNumOrChasNum.length ] = new InputFilter.AllCaps();
        etVercodeOrRegNumOrChasNum.setFilters(newverVodeRegChas);

        // Same copy-and-append step for the first field, so both inputs are upper-cased as they
        // are typed.
        InputFilter[] claimNumOrPolNumOrContrNum = etClaimNumOrPolNum.getFilters();
        InputFilter[] newclaimNumPol = new InputFilter[claimNumOrPolNumOrContrNum.length + 1 ];
        System.arraycopy(claimNumOrPolNumOrContrNum, 0, newclaimNumPol, 0, claimNumOrPolNumOrContrNum.length);
        newclaimNumPol[claimNumOrPolNumOrContrNum.length ] = new InputFilter.AllCaps();
        etClaimNumOrPolNum.setFilters(newclaimNumPol);
    }

    private void initCntrl() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first field is trimmed before its emptiness check, while the second field's
                // check below uses its raw length.
                claimNumOrPolNumOrContrNum = etClaimNumOrPolNum.getText().toString().trim();
                // The label text, not a mode field, decides whether the first value also goes out
                // as the policy number.
                if (tvClaimNumOrPolNumOrContrNum.getText().toString().toLowerCase().contains("polis") || tvClaimNumOrPolNumOrContrNum.getText().toString().toLowerCase().contains("policy")){
                    policyNum = claimNumOrPolNumOrContrNum;
                }
                verCodeOrRegNumOrChasNum = etVercodeOrRegNumOrChasNum.getText().toString().trim();

                if (etVercodeOrRegNumOrChasNum.getText().length() > 0 && claimNumOrPolNumOrContrNum.length() > 0) {
                    tvErrorMessage.setVisibility(View.GONE);

                    // The request is attempted only with a network. Otherwise a warning dialog
                    // with the "ok_dismiss" action appears and nothing is sent.
                    if (Util.isNetworkAvailable(AddPolicyActivity.this)) {
                        addPolicyGenerally();
                    } else {
                        showGeneralDialog(getString(R.string.warning_text),
                                getString(R.string.check_your_internet_connection),
                                "Ok", "", "ok_dismiss", true);
                    }

                } else {
                    tvErrorMessage.setVisibility(View.VISIBLE);
                }

            }
        });

        spnerOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Relabels the fields from the chosen label text, then stores the position that
                // addPolicyGenerally uses to pick the combination's GtKey.
                setSpinnerCombinationOnChangeTextField(adapterView.getAdapter().getItem(i).toString());
                selectedCombinationOption = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Clears the mode key only; the combination index keeps its last value.
                addPolicyType = "";
            }
        });

        ibtnSeeVer.setOnClickListener(getEyeButtonLictener());

        spnirAddPolicyClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedClassPosition = position;
                // Rebuilds the combination list for the chosen class, then empties both inputs so
                // values typed for the previous class are not sent with the new combination.
                setSpinnerCombinationItem(classList.get(position));
                etVercodeOrRegNumOrChasNum.setText("");
                etClaimNumOrPolNum.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Copies the current input values into the per-mode fields chosen by addPolicyType. Contract
     * mode keeps only the second field, and a key matching no case stores nothing.
     */
    private void savePreviousValue() {

        switch (addPolicyType) {
            case ADD_FROM_CLAIM_NUM:
                regNum = etVercodeOrRegNumOrChasNum.getText().toString().trim();
                claimNum = etClaimNumOrPolNum.getText().toString().trim();
                break;
            case ADD_FROM_POLICY_NUM_VERCODE:
                verCode = etVercodeOrRegNumOrChasNum.getText().toString().trim();
                policyNumVer = etClaimNumOrPolNum.getText().toString().trim();
                break;
            case ADD_FROM_POLICY_NUM_CHASSIS:
                policyChassNum = etVercodeOrRegNumOrChasNum.getText().toString().trim();
                policyNumChas = etClaimNumOrPolNum.getText().toString().trim();
                break;
            case ADD_FROM_CONTRACT_NUM:
                contractChassNum = etVercodeOrRegNumOrChasNum.getText().toString().trim();
                break;
        }

    }

    private void setMaskedEditext() {

        if (addPolicyType.equals(ADD_FROM_CLAIM_NUM)) {

        } else {

        }

    }

    /**
     * Fills the combination spinner for a class in two levels: rows whose GtCode equals the
     * class's GtKey, then for each of them the active ECQYLUP rows whose GtKey equals that row's
     * key. Every level-2 row that adds a label goes into combinationStorageList, which the submit
     * looks up by the selected spinner position.
     */
    private void setSpinnerCombinationItem(GeneralTableStorage gt) {
        List<String> combination = new ArrayList<>();
        // Both lists are rebuilt together, and each label is added alongside its row, so spinner
        // position i maps to combinationStorageList entry i.
        combinationStorageList = new ArrayList<>();
        selectedCombinationOption = 0;

        List<GeneralTableStorage> tempCombination1 = getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq(gt.getGtKey()),
                        GeneralTableStorageDao.Properties.Discontinue.eq("N")).list();

        // Built once with a placeholder value and rebound for each level-1 row through
        // setParameter(0, ...), so the query is not rebuilt inside the loop.
        Query<GeneralTableStorage> tempCombination2 = getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtKey.eq("?"),
                        GeneralTableStorageDao.Properties.GtCode.eq("ECQYLUP"),
                        GeneralTableStorageDao.Properties.Discontinue.eq("N")).build();

        for (GeneralTableStorage gtLv1 : tempCombination1) {
            tempCombination2.setParameter(0, gtLv1.getGtKey());
            for (GeneralTableStorage gtLv2 : tempCombination2.list()) {
                String language = Util.getLanguage(AddPolicyActivity.this);

                // The label column follows the app language: GtDesc1 for "id" and GtDesc2 for
                // "en". Rows whose column is null are skipped in both list and labels, so
                // positions stay aligned. Under any other language nothing is added and the
                // spinner ends up empty.
                if (language.equalsIgnoreCase("id")) {
                    if (gtLv2.getGtDesc1() != null) {
                        combination.add(gtLv2.getGtDesc1());
                        combinationStorageList.add(gtLv2);
                    }

                } else if (language.equalsIgnoreCase("en")) {
                    if (gtLv2.getGtDesc2() != null) {
                        combination.add(gtLv2.getGtDesc2());
                        combinationStorageList.add(gtLv2);
                    }

                }
            }
        }

        // Refills the shared adapter in place, so the spinner set up in initUi shows the new
        // labels.
        adapter.clear();
        adapter.addAll(combination);
        adapter.notifyDataSetChanged();
        spnerOptions.setSelection(0);

        if (adapter.getCount() > 0) {
            // The first label is applied directly here, so the field labels match the reset
            // selection without relying on the spinner's listener.
            setSpinnerCombinationOnChangeTextField(adapter.getItem(0));
        }
    }

    private void setSpinnerCombinationOnChangeTextField(String item) {

        if (item != null) {

            // Labels must contain "+". Without it indexOf returns -1 and substring(0, -1) throws.
            // For example, "Nomor Polis + Nomor Rangka" splits into "Nomor Polis" and "Nomor
            // Rangka".
            int indexPlus = item.indexOf("+");
            String combinationKey1 = item.substring(0, indexPlus).trim();
            String combinationKey2 = item.substring(indexPlus + 1, item.length()).trim();

            tvClaimNumOrPolNumOrContrNum.setText(combinationKey1);
            tvVercodeOrRegNumOrChasNum.setText(combinationKey2);

            // A second key naming a chassis or engine number asks only for its last five
            // characters. Continuing the example, the label becomes "Nomor Rangka (5 digit
            // terakhir)", and the English words get the English suffix.
            if(combinationKey2.toLowerCase().contains("rangka") || combinationKey2.toLowerCase().contains("mesin")){

                tvVercodeOrRegNumOrChasNum.setText(combinationKey2 + " (5 digit terakhir)");

            }else if(combinationKey2.toLowerCase().contains("chassis") || combinationKey2.toLowerCase().contains("engine")){

                tvVercodeOrRegNumOrChasNum.setText(combinationKey2 + " (Last 5 digit code)");
            }

            // The format hint follows the first key: the policy pattern, the claim pattern, or
            // hidden for anything else. INVISIBLE keeps the hint's layout space.
            if(combinationKey1.toLowerCase().contains("polis") || combinationKey1.toLowerCase().contains("policy")){
                tvExampleFormat.setVisibility(View.VISIBLE);
                tvExampleFormat.setText("AA-B-CCCCC-DDD-MM-YYYY (B: 1-4 digit)");
            } else if (combinationKey1.toLowerCase().contains("klaim") || combinationKey1.toLowerCase().contains("claim")){
                tvExampleFormat.setVisibility(View.VISIBLE);
                tvExampleFormat.setText("AA-B-CCCCC-MM-YYYY (B: 1-4 digit)");
            } else {
                tvExampleFormat.setVisibility(View.INVISIBLE);
            }

            // A second key naming a date switches the field to picker input. It is shown unmasked
            // and disabled so only updateDate fills it, and the eye button gives way to the
            // calendar button.
            if (combinationKey2.toLowerCase().contains("date") || combinationKey2.toLowerCase().contains("tanggal") || combinationKey2.toLowerCase().contains("tgl")) {

                eyeToCalendar = true;
                etVercodeOrRegNumOrChasNum.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etVercodeOrRegNumOrChasNum.setEnabled(false);
                etVercodeOrRegNumOrChasNum.setText("");
                ibtnSeeVer.setVisibility(View.GONE);
                ibtnAddPolicyChooseDate.setVisibility(View.VISIBLE);

                // Keys containing either of these two resource strings open the picker through the
                // four-argument setInitData with false; every other date key uses the
                // three-argument form.
                if(combinationKey2.contains(getResources().getString(R.string.unit_info_tangal_berlayar)) || combinationKey2.contains(getResources().getString(R.string.unit_info_effective_date))) {
                    ibtnAddPolicyChooseDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePickerWithoutMax();
                        }
                    });
                }else{
                    ibtnAddPolicyChooseDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDatePicker();
                        }
                    });
                }

            } else {

                ibtnSeeVer.setVisibility(View.VISIBLE);
                ibtnAddPolicyChooseDate.setVisibility(View.GONE);
                etVercodeOrRegNumOrChasNum.setEnabled(true);

                // Runs once on leaving date mode: the field is masked again, the eye state is
                // reset and the date text is cleared. Without the flag, every relabel would wipe
                // the typed text.
                if (eyeToCalendar) {
                    etVercodeOrRegNumOrChasNum.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isVerVisible = false;
                    ibtnSeeVer.setActivated(false);
                    etVercodeOrRegNumOrChasNum.setText("");
                    eyeToCalendar = false;
                }
            }
        }

    }

    private void showDatePicker() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        // A new dialog is kept in the field so updateDate and dialogueCancel can dismiss it. The
        // "dialog" tag is the one onCreate looks up after recreation.
        dateAndTimeDialog = new DateAndTimeDialog();
        dateAndTimeDialog.setInitData(null,null,"date");
        dateAndTimeDialog.show(ft, "dialog");
    }

    private void showDatePickerWithoutMax() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        dateAndTimeDialog = new DateAndTimeDialog();
        dateAndTimeDialog.setInitData(null,null,"date",false);
        dateAndTimeDialog.show(ft, "dialog");
    }

    /**
     * The submit path: it hides the keyboard and shows the shared progress dialog. It then sends
     * the selected combination's GtKey, the selected class's GtKey, the relation value, policyNum
     * and both trimmed inputs.
     */
    private void addPolicyGenerally(){
        hideKeyboard(this);

        // The dialog is created once and reused. Dismissing it before show restarts it when it is
        // already up.
        if (progressDialog == null) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text),
                    getString(R.string.add_policy_text));
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.show();
        MyProfileTransport.addPolicyGenerally(AddPolicyActivity.this, combinationStorageList.get(selectedCombinationOption).getGtKey(), classList.get(selectedClassPosition).getGtKey(), relationInsuredPost, policyNum, claimNumOrPolNumOrContrNum,
                verCodeOrRegNumOrChasNum, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String result, Object response) {
                        if (result == null) {
                            // A null result means no transport error. A JSON object is checked for
                            // its status in handleAddClaimTransport, and any other response counts
                            // as success.
                            if (response instanceof JsonObject) {
                                JsonObject jResp = (JsonObject) response;
                                handleAddClaimTransport(null, jResp);
                            } else {
                                showGeneralDialog(getString(R.string.success_text),
                                        getString(R.string.new_policy_succesfully_added),
                                        "Ok", "", "add_polis", false);
                            }
                        } else {
                            // A non-null result is the error text, shown as a warning.
                            handleAddClaimTransport(result, null);
                        }
                    }
                });
    }

    /**
     * Sends the first and second values as they are. A new progress dialog is made when none
     * exists or the old one is hidden, so a dialog already showing is kept.
     */
    private void addPolicyByPolicy() {
        if (progressDialog == null) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text),
                    getString(R.string.add_policy_text));
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text),
                    getString(R.string.add_policy_text));
            progressDialog.show();
        }
        MyProfileTransport.addPolicyByPolicy(AddPolicyActivity.this, claimNumOrPolNumOrContrNum,
                verCodeOrRegNumOrChasNum, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String result, Object response) {
                        if (result == null) {
                            if (response instanceof JsonObject) {
                                JsonObject jResp = (JsonObject) response;
                                handleAddClaimTransport(null, jResp);
                            } else {
                                showGeneralDialog(getString(R.string.success_text),
                                        getString(R.string.new_policy_succesfully_added),
                                        "Ok", "", "add_polis", true);
                            }
                        } else {
                            handleAddClaimTransport(result, null);
                        }
                    }
                });
    }

    private void addPolicyByClaim() {
        if (progressDialog == null) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text),
                    getString(R.string.add_policy_text));
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text),
                    getString(R.string.add_policy_text));
            progressDialog.show();
        }

        // Whitespace and hyphens are stripped from the second value before sending, so "AB 12-C"
        // goes out as "AB12C".
        String vercode = verCodeOrRegNumOrChasNum.replaceAll("\\s", "").replaceAll("-", "");
        final String polNum = claimNumOrPolNumOrContrNum;

        MyProfileTransport.addPolicyByClaim(AddPolicyActivity.this, vercode,
                polNum, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String result, Object response) {
                        if (result == null) {
                            if (response instanceof JsonObject) {
                                JsonObject jResp = (JsonObject) response;
                                handleAddClaimTransport(null, jResp);
                            } else {
                                showGeneralDialog(getString(R.string.success_text),
                                        getString(R.string.new_policy_succesfully_added),
                                        "Ok", "", "add_polis", true);
                            }
                        } else {
                            handleAddClaimTransport(result, null);
                        }
                    }
                });
    }

    private void addPolicyByChassis() {
        if (progressDialog == null) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text),
                    getString(R.string.add_policy_text));
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text),
                    getString(R.string.add_policy_text));
            progressDialog.show();
        }

        // Both inputs are sent unchanged, second value first, as the transport call's parameter
        // order requires.
        String chassys = verCodeOrRegNumOrChasNum;
        String polNum = claimNumOrPolNumOrContrNum;

        MyProfileTransport.addPolicyByChassis(AddPolicyActivity.this, chassys, polNum,
                new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String result, Object response) {
                        if (result == null) {
                            if (response instanceof JsonObject) {
                                JsonObject jResp = (JsonObject) response;
                                handleAddClaimTransport(null, jResp);
                            } else {
                                showGeneralDialog(getString(R.string.success_text),
                                        getString(R.string.new_policy_succesfully_added),
                                        "Ok", "", "add_polis", true);
                            }
                        } else {
                            handleAddClaimTransport(result, null);
                        }
                    }
                });
    }

    private void addPolicyByContract() {
        if (progressDialog == null) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text),
                    getString(R.string.add_policy_text));
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text),
                    getString(R.string.add_policy_text));
            progressDialog.show();
        }

        // Same flow as the chassis variant, sent through the contract endpoint.
        String chassys = verCodeOrRegNumOrChasNum;
        String polNum = claimNumOrPolNumOrContrNum;

        MyProfileTransport.addPolicyByContract(AddPolicyActivity.this, chassys, polNum,
                new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String result, Object response) {
                        if (result == null) {
                            if (response instanceof JsonObject) {
                                JsonObject jResp = (JsonObject) response;
                                handleAddClaimTransport(null, jResp);
                            } else {
                                showGeneralDialog(getString(R.string.success_text),
                                        getString(R.string.new_policy_succesfully_added),
                                        "Ok", "", "add_polis", true);
                            }
                        } else {
                            handleAddClaimTransport(result, null);
                        }
                    }
                });
    }

    /**
     * Toggles masking of the second field between password dots and plain text, with the button's
     * activated state mirroring isVerVisible.
     */
    private View.OnClickListener getEyeButtonLictener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVerVisible) {
                    etVercodeOrRegNumOrChasNum.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isVerVisible = false;
                    ibtnSeeVer.setActivated(false);
                } else {
                    etVercodeOrRegNumOrChasNum.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isVerVisible = true;
                    ibtnSeeVer.setActivated(true);
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                etVercodeOrRegNumOrChasNum.setSelection(etVercodeOrRegNumOrChasNum.getText().length());
            }
        };
    }

    /**
     * Expects exactly one of error and resp to be non-null. The progress dialog must already
     * exist, which the add methods ensure before their request.
     */
    private void handleAddClaimTransport(String error, JsonObject resp) {
        progressDialog.dismiss();
        if (error == null) {
            Log.d("ADD POLICY", "json: " + resp.toString());
            // Status 2 shows the server's message as a warning that only dismisses. Any other
            // status is treated as success, and its "add_polis" action starts the refresh.
            if (resp.get("status").getAsInt() == 2) {
                String message = resp.get("message").getAsString().trim();
                showGeneralDialog(getString(R.string.warning_text),
                        message,
                        "Ok", "", "ok_dismiss", true);
            }else {
                showGeneralDialog(getString(R.string.success_text),
                        getString(R.string.new_policy_succesfully_added),
                        "Ok", "", "add_polis", true);
            }
        } else {
            Log.d("ADD POLICY", "json: " + error);
            showGeneralDialog(getString(R.string.warning_text),
                    error,
                    "Ok", "", "ok_dismiss", true);
        }
    }

    @Override
    public void positiveBtnClicked(String action) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // "add_polis" comes only from the success dialogs and starts the paged refresh from page
        // 1. "ok_dismiss" only closes the progress dialog.
        if (action.equalsIgnoreCase("add_polis")) {
            getPolis(1);
        }
    }

    @Override
    public void negativeBtnClicked(String action) {

    }

    @Override
    public void updateDate(String date, Calendar calendar) {
        if(etVercodeOrRegNumOrChasNum != null){

            // The picker's "dd-MM-yyyy" text is rewritten as "dd-MMM-yyyy" with US month
            // abbreviations, so a month of 03 becomes "Mar". If parsing fails, the picker's text
            // is written unchanged.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            try {
                Date theDate = format.parse(date);
                date = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(theDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            etVercodeOrRegNumOrChasNum.setText(date);
        }

        // The field is null after recreation; the dialog then restored by onCreate is the one
        // dismissed here.
        if (dateAndTimeDialog != null)
            dateAndTimeDialog.dismiss();
    }

    @Override
    public void updateTime(String time24H, String time12H) {

    }

    @Override
    public void dialogueCancel() {
        if (dateAndTimeDialog != null)
            dateAndTimeDialog.dismiss();
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = activity.getCurrentFocus();
            // With nothing focused, a new unattached View supplies the window token. Any exception
            // is logged instead of thrown.
            if (v == null) v = new View(activity);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            Log.d("hide", "keyboard " + e);
        }
    }

    private void getDataRelationInsured() {

        String language = Util.getLanguage(this);
        relationInsuredList = new ArrayList<>();

        // Only the sort column varies: GtDesc1 for "id", and GtDesc2 for every other language, not
        // just "en".
        if (language.equalsIgnoreCase("id")) {
            relationInsuredList = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder()
                    .where(GeneralTableStorageDao.Properties.GtCode.eq("ECRLTION"),
                            GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                    .orderAsc(GeneralTableStorageDao.Properties.GtDesc1).list();
        } else {
            relationInsuredList = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder()
                    .where(GeneralTableStorageDao.Properties.GtCode.eq("ECRLTION"),
                            GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                    .orderAsc(GeneralTableStorageDao.Properties.GtDesc2).list();
        }

    }

    private DaoSession getDaoSession() {
        return ((BaseApplication) getApplication()).getDaoSession();
    }

    /**
     * Fetches one page, stores it, then calls itself with the server's next page number. Only page
     * 1 opens a loading dialog, so a single dialog spans all pages until backToListWithRefresh
     * closes it.
     */
    private void getPolis(int page) {
        if (page == 1) {
            loadingShow(getString(R.string.please_wait_text), getString(R.string.getting_policy));
        }
        if (Util.isNetworkAvailable(AddPolicyActivity.this)) {

            MyProfileTransport.getPolis(this, String.valueOf(page), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String result, Object response) {
                    Log.i("get_policy", "onReadyCallback: " + response);
                    if (result == null) {

                        JsonObject jResponse = (JsonObject) response;

                        JsonObject jData = jResponse.get("data").getAsJsonObject();
                        JsonArray jArr = jData.get("LIST_POLIS").getAsJsonArray();
                        // NEXT counts only as a JSON primitive. An absent key or JSON null leaves
                        // newPage at 0, which stops the paging; for example, NEXT = 2 requests
                        // page 2 next.
                        JsonElement jNext = jData.get("NEXT");

                        int newPage = 0;
                        if (jNext != null) {
                            if (jData.get("NEXT") instanceof JsonPrimitive) {
                                newPage = jData.get("NEXT").getAsInt();
                            }
                        }

                        if (jArr.size() > 0) {
                            for (int i = 0; i < jArr.size(); i++) {

                                JsonObject newJData = jArr.get(i).getAsJsonObject();
                                JsonObject jNewJDataInfo = newJData.get("INFO_POLIS").getAsJsonObject();
                                PolicyStorage policyStorage = new PolicyStorage();
                                policyStorage.policyParse(jNewJDataInfo);
                                // insertOrReplace overwrites a stored policy with the same key, so
                                // reloading pages does not duplicate rows.
                                getDaoSession().getPolicyStorageDao().insertOrReplace(policyStorage);
                            }

                            // fetch the next page until the server reports none
                            if (newPage != 0) {
                                getPolis(newPage);
                            } else {
                                UserStorage.getUserStorage(getBaseContext()).setIsUpdateBanner(true);
                                backToListWithRefresh();
                            }
                        } else {
                            UserStorage.getUserStorage(getBaseContext()).setIsUpdateBanner(true);
                            backToListWithRefresh();
                        }
                    } else {
                        // A failed page still sets the banner flag and finishes with RESULT_OK,
                        // keeping the pages stored so far.
                        UserStorage.getUserStorage(getBaseContext()).setIsUpdateBanner(true);
                        backToListWithRefresh();
                    }
                }
            });
        } else {
            // Without a network the loading dialog closes and a toast appears, but the activity
            // stays open.
            loadingDismiss();
            Toast.makeText(AddPolicyActivity.this, "Error Web Service", Toast.LENGTH_SHORT).show();
        }
    }

    private void backToListWithRefresh() {
        loadingDismiss();
        // RESULT_OK tells the caller the local policy list changed and should be refreshed.
        setResult(RESULT_OK, new Intent());

        finish();
    }

    private void loadingShow(String title, String msg) {
        // Creates a new dialog each time and replaces the shared field, so the dialog reused by
        // addPolicyGenerally is not the one shown here.
        progressDialog = Util.getProgressDialog(this, title, msg);

        if (!progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                Log.i("get_policy", "loading " + e);
            }
        }
    }

    /**
     * Null- and showing-checked, with any exception from dismiss logged rather than thrown.
     */
    private void loadingDismiss() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Log.i("get_policy", "loading " + e);
                }
            }
        }
    }

}
