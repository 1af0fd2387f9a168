/*
 * Collects a car or motorbike description and sends it as a premium simulation request, then shows
 * the server's reply message in a dialog. In onCreate the list fillers run before adapterSpinner,
 * which binds those same list objects to the spinners, so later in-place changes to a list show
 * through its adapter. Brand, type and model are picked in dialogs that report back through
 * positiveBtnClicked, and each pick enables the next field. Choosing a type of cover rebuilds the
 * year list and the extra coverage checkboxes from local tables. The submit button gathers the
 * checked coverages into JSON objects before submitSimulation validates the form and calls
 * VehicleTransport.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.SimulationDialog;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.LoginSignupTransport;
import com.selroren.raksaclaim2.iontransport.VehicleTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorageDao;
import com.selroren.raksaclaim2.storage.PerilStorage;
import com.selroren.raksaclaim2.storage.PerilStorageDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for both the simulation picker dialog and the general message
 * dialog; the two positiveBtnClicked overloads are told apart by their argument count.
 */
public class CarSimulationActivity extends ApplicationMasterActivity implements SimulationDialog.GeneralDialogCallback, GeneralDialog.GeneralDialogCallback {


    private FrameLayout spinnerBrand,spinnerType,spinnerModel;
    private Spinner usageSpinner, occupationSpinner, tocSpinner, plateSpinner, spinnerYear,spinnerPihakKeTiga;
    private EditText edittextPrice, etNo, plateAll, otherPihakKeTiga;
    private CheckBox pihakKeTiga;
    private Button submitSimulation;
    private LinearLayout llLoading, llTplCheckbox;
    private TextView tvGenHeaderTitle,txtBrand,txtType,txtModel;
    /**
     * Last values picked in the brand, type and model dialogs; makeComplete and typeComplete are
     * passed on to narrow the type and model dialogs.
     */
    private String modelComplete, makeComplete, typeComplete;
    private List<GeneralTableStorage> listGeneral = new ArrayList<>();
    private List<String> lisDataUsage = new ArrayList<>();
    /**
     * Holds the GtKey of each usage row at the same index as its label in lisDataUsage, so a
     * spinner position maps straight to a key.
     */
    private List<String> lisDataUsageKey = new ArrayList<>();
    private List<String> lisDataPeril = new ArrayList<>();
    private List<String> lisDataPerilType = new ArrayList<>();
    private List<String> lisDataOccupation = new ArrayList<>();
    /**
     * Parallel to lisDataOccupation in the same way as the usage key list.
     */
    private List<String> lisDataOccupationKey = new ArrayList<>();
    private List<String> lisDataToc = new ArrayList<>();
    private List<String> lisDataThirdParty = new ArrayList<>();
    private List<String> lisDataPlate = new ArrayList<>();
    private List<String> lisDataCheckbox = new ArrayList<>();
    private List<PerilStorage> lisPeril = new ArrayList<>();
    private List<Integer> lisDataYear = new ArrayList<>();
    private ImageButton btnBackImage;
    /**
     * dataSpinnerPihak3 holds the chosen amount as displayed, with commas; getPlate holds only the
     * typed plate number, without the prefix.
     */
    private String selectedUsageKey = "",
            selectedOccupationKey = "",
            selectedTocKey = "",
            selectedPerilKey = "",
            dataSpinnerPihak3 = "",
            vehType = "",
            getPlate;
    /**
     * Rebuilt on every submit press; its toString output is sent as the coverage list.
     */
    private List<JSONObject> tplCheckbox = new ArrayList<>();
    private List<GeneralTableStorage> listDataTocStorage = new ArrayList<>();
    /**
     * The cover-type row behind the current tocSpinner position, or null when the table is empty;
     * its GtDesc3 filters the coverage rows and its GtKey is sent in the request lookup.
     */
    private GeneralTableStorage dataTocStorageSelected;
    /**
     * Index i here matches child i of llTplCheckbox, because initTplCheckbox adds one checkbox per
     * entry in list order.
     */
    private List<PerilStorage> tplList = new ArrayList<>();
    /**
     * Rows behind spinnerPihakKeTiga; a spinner position indexes this list directly.
     */
    private List<GeneralTableStorage> listDataPriceTjh = new ArrayList<>();


    /*==================================================================================================================
     *                  MASTER ACTIVITY SECTION - DEFAULT METHOD
     *=================================================================================================================*/

    private DaoSession getDaoSession() { return ((BaseApplication) getApplication()).getDaoSession(); }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_car_simulation);

        // initData must run first so that vehType is set before initUi picks the header text and
        // before the lookups filter on it.
        initData();
        initUi();
        initCntrl();
        getTocSpinner();
        initControlPihakKetiga();
        getUsageSpinner();
        getOccupationSpinner();
        getPlateSpinner();
        // Position 0 makes the first year count (GtDesc1) apply until a cover type is chosen.
        getYearSpinnerNew(0);
        getThirdPartySpinner();
        // Runs last because each adapter wraps a list that the calls above have already filled.
        adapterSpinner();




    }

    /**
     * Reports this screen's name and class name for screen tracking on every resume.
     */
    @Override protected void onResume() { super.onResume();logScreen("Simulation Car / Bike Screen", getClass().getName());}

    /*==================================================================================================================
     *                  MASTER ACTIVITY SECTION - CUSTOM METHOD
     *=================================================================================================================*/

    @Override
    public void positiveBtnClicked(String tag, String modelComplete) {
        // A brand pick from either the car or the bike dialog; only a brand that differs from the
        // shown one clears type and model and locks the model field. For example, picking the same
        // brand again keeps the chosen type and model.
        if(tag.equals("brand") || tag.equals("brandBike")){
            makeComplete = modelComplete;
            if(!txtBrand.getText().toString().equalsIgnoreCase(modelComplete))
            {
                txtBrand.setText(modelComplete);
                txtType.setText("");
                txtModel.setText("");
                spinnerModel.setEnabled(false);
            }
            spinnerType.setEnabled(true);
        }else if(tag.equals("type") || tag.equals("typeBike")){
            typeComplete = modelComplete;
            if(!txtType.getText().toString().equalsIgnoreCase(modelComplete))
            {
                txtType.setText(modelComplete);
                txtModel.setText("");
            }
            spinnerModel.setEnabled(true);
        }else{
            this.modelComplete = modelComplete;
            txtModel.setText(modelComplete);
        }
    }

    @Override
    public void positiveBtnClicked(String tag) {
        // "GOAL" is the tag of the dialog shown after a successful submission, so confirming it
        // leads to NewHomeActivity.
        if(tag.equals("GOAL")){
            Intent simulation = new Intent(this, NewHomeActivity.class);
            startActivity(simulation);
        }
    }

    @Override
    public void negativeBtnClicked(String tag) {
        if(tag.equals("brand")){

        }else {

        }
    }

    @Override
    public void setRecyclerView(String tag) {
        if(tag.equals("brand")){

        }else{

        }

    }


    private void initData () {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra leaves vehType empty; every check in this class compares against
            // "AUTO", so any value other than "AUTO" is handled as a bike.
            vehType = extras.getString("veh_type", "");
        }
    }

    private void initUi () {
        tvGenHeaderTitle = findViewById(R.id.tvGenHeaderTitle);
        if (vehType.equals("AUTO")) {
            tvGenHeaderTitle.setText(R.string.car_insurance);

        } else {
            tvGenHeaderTitle.setText(R.string.bike_insurance);
        }

        btnBackImage = findViewById(R.id.btnBackImage);
        btnBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed();}
        });

        submitSimulation = findViewById(R.id.submitSimulation);

        spinnerBrand = findViewById(R.id.spinnerBrand);
        spinnerType = findViewById(R.id.spinnerType);
        spinnerModel = findViewById(R.id.spinnerModel);

        usageSpinner = findViewById(R.id.usageSpinner);
        occupationSpinner = findViewById(R.id.occupationSpinner);
        tocSpinner = findViewById(R.id.tocSpinner);
        plateSpinner = findViewById(R.id.plateSpinner);
        spinnerYear = findViewById(R.id.spinnerYear);
        edittextPrice = findViewById(R.id.edittextPrice);
        plateAll = findViewById(R.id.plateAll);
        etNo = findViewById(R.id.etNo);
        otherPihakKeTiga = findViewById(R.id.otherPihakKeTiga);
        spinnerPihakKeTiga = findViewById(R.id.spinnerPihakKeTiga);

        pihakKeTiga = findViewById(R.id.pihakKeTiga);

        txtBrand = findViewById(R.id.txtBrand);
        txtType = findViewById(R.id.txtType);
        txtModel = findViewById(R.id.txtModel);

        llLoading = findViewById(R.id.llLoading);

        // The hint is cleared so the amount field starts blank.
        otherPihakKeTiga.setHint("");



    }

    private void initCntrl () {
        edittextPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is left alone, so deleting all the digits does not run the
                // formatter.
                if (!s.toString().equalsIgnoreCase("")) {
                    // The watcher is detached while setText runs, because setText would otherwise
                    // call afterTextChanged again and loop; it is attached again afterwards.
                    edittextPrice.removeTextChangedListener(this);
                    String value = Util.priceFormatter(s.toString());
                    edittextPrice.setText(value);
                    // Puts the cursor at the end, since the formatted text can differ in length
                    // from what was typed.
                    edittextPrice.setSelection(value.length());
                    edittextPrice.addTextChangedListener(this);
                }
            }
        });

        etNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(plateAll != null && plateSpinner != null){
                    // The shown plate is the selected prefix followed by the upper-cased number;
                    // for example, prefix "B" and input "1234xy" give "B1234XY". lisDataPlate
                    // always starts with "B", so a prefix is always selected.
                    String spinnerSelected = plateSpinner.getSelectedItem().toString().toUpperCase();
                    getPlate = s.toString().toUpperCase();
                    plateAll.setText(spinnerSelected + "" + s.toString().toUpperCase());

                }

            }
        });

        spinnerBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog namespace depends on the vehicle kind; positiveBtnClicked accepts
                // both the car and the bike tags.
                String namespace = Objects.equals(vehType, "AUTO") ? "brand":"brandBike";
                showGeneralDialogSimulation(getString(R.string.unit_info_choise), null,"Ok", getString(R.string.cancel_text), vehType, namespace, false);


            }
        });

        // Type and model stay locked until a brand is picked, which unlocks type in
        // positiveBtnClicked.
        spinnerType.setEnabled(false);
        spinnerType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String namespace = Objects.equals(vehType, "AUTO") ? "type":"typeBike";
                showGeneralDialogSimulation(getString(R.string.unit_info_choise), makeComplete,"Ok", getString(R.string.cancel_text), vehType, namespace, false);

            }
        });

        spinnerModel.setEnabled(false);
        spinnerModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model dialog gets the picked type plus the picked brand in the namespace
                // slot.
                showGeneralDialogSimulation(getString(R.string.unit_info_choise), typeComplete,"Ok", getString(R.string.cancel_text), vehType, makeComplete, false);

            }
        });


        submitSimulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that pressing submit again does not add the same coverages
                // twice.
                tplCheckbox.clear();

                if (pihakKeTiga.isChecked()) {
                    JSONObject json = new JSONObject();

                    try {
                        // The fixed "PERIL002" entry is added with its amount stripped of commas;
                        // for example, "50,000,000" becomes "50000000".
                        json.put("COVERAGE_CODE", "PERIL002");
                        json.put("COVERAGE_AMOUNT", dataSpinnerPihak3.replace(",", ""));
                        tplCheckbox.add(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // llTplCheckbox is assigned only in initTplCheckbox, so this loop depends on a
                // cover-type selection having run it first. Child i pairs with tplList.get(i).
                for (int i = 0; i < llTplCheckbox.getChildCount(); i++) {
                    View view = llTplCheckbox.getChildAt(i);

                    if (view instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) view;
                        if (checkBox.isChecked()) {
                            JSONObject json = new JSONObject();

                            try {
                                json.put("COVERAGE_CODE", tplList.get(i).getPERIL_KEY());
                                // Coverages from the generated checkboxes carry no amount, only
                                // their PERIL_KEY.
                                json.put("COVERAGE_AMOUNT", "");
                                tplCheckbox.add(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                submitSimulation();
            }
        });


    }


    private void initControlPihakKetiga () {
        pihakKeTiga.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                spinnerPihakKeTiga.setVisibility(View.VISIBLE);
                // The direct listener call fills dataSpinnerPihak3 even when position 0 was
                // already selected, because setting the same selection again does not report a
                // change. The size check keeps position 0 from indexing an empty list; the
                // listener ignores the null view.
                if (listDataPriceTjh.size() > 0) {
                    spinnerPihakKeTiga.setSelection(0);
                    spinnerPihakKeTiga.getOnItemSelectedListener().onItemSelected(spinnerPihakKeTiga, null, 0, 0);
                }

            } else {
                // Unchecking clears the amount and the typed value, so a later submit sends no
                // amount for this coverage.
                dataSpinnerPihak3 = "";
                otherPihakKeTiga.setText("");
                otherPihakKeTiga.setVisibility(View.GONE);
                spinnerPihakKeTiga.setVisibility(View.GONE);
            }
        });

        spinnerPihakKeTiga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A row keyed "OTH" asks for a typed amount, so dataSpinnerPihak3 is left for the
                // text watcher below to fill; any other row supplies its GtDesc1 as the amount.
                if (listDataPriceTjh.get(position).getGtKey().equalsIgnoreCase("OTH")) {
                    otherPihakKeTiga.setVisibility(View.VISIBLE);
                } else {
                    otherPihakKeTiga.setVisibility(View.GONE);
                    dataSpinnerPihak3 = listDataPriceTjh.get(position).getGtDesc1();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        otherPihakKeTiga.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Same detach, format, reattach and cursor steps as the price field. When the
                // field is emptied, dataSpinnerPihak3 keeps its last value, but submitSimulation
                // rejects a visible empty field.
                if (!s.toString().equalsIgnoreCase("")) {
                    otherPihakKeTiga.removeTextChangedListener(this);
                    String value = Util.priceFormatter(s.toString());
                    otherPihakKeTiga.setText(value);
                    otherPihakKeTiga.setSelection(value.length());
                    otherPihakKeTiga.addTextChangedListener(this);
                    dataSpinnerPihak3 = otherPihakKeTiga.getText().toString();
                }
            }
        });
    }


    private void initTplCheckbox () {
        llTplCheckbox = findViewById(R.id.tplCheckbox);
        // Cleared first so that changing the cover type replaces the earlier checkboxes instead of
        // adding to them.
        llTplCheckbox.removeAllViews();

        if (dataTocStorageSelected != null) {
            // Coverage rows for this vehicle kind and the chosen cover's GtDesc3; whether any
            // exist decides if the pihakKeTiga box is shown at all.
            List<PerilStorage> mainCoverage = getDaoSession().getPerilStorageDao().queryBuilder()
                    .where(PerilStorageDao.Properties.UW_CLASS.eq(vehType),
                           PerilStorageDao.Properties.DISCONTINUE.eq("N"),
                           PerilStorageDao.Properties.PERIL_SHOW_IN_LOOKUP.eq("Y"),
                           PerilStorageDao.Properties.UW_COVERAGE_MAJOR_CODE.eq(dataTocStorageSelected.getGtDesc3()))
                    .list();
            if (mainCoverage.size() > 0) {
                pihakKeTiga.setVisibility(View.VISIBLE);
                if (pihakKeTiga.isChecked()) {
                    // Unchecking on each rebuild runs the checked-change listener, which clears
                    // the earlier amount and hides its inputs.
                    pihakKeTiga.setChecked(false);
                }
                // With language "id" the label comes from GT_DESC_3; with any other language it
                // comes from GT_DESC_4. Only the first matching row names the box.
                if (Util.getLanguage(this).equalsIgnoreCase("id")) {
                    pihakKeTiga.setText(mainCoverage.get(0).getGT_DESC_3());
                } else {
                    pihakKeTiga.setText(mainCoverage.get(0).getGT_DESC_4());
                }
            } else {
                pihakKeTiga.setVisibility(View.GONE);
                if (pihakKeTiga.isChecked()) {
                    pihakKeTiga.setChecked(false);
                }
            }

            // Same filter as above minus "PERIL001" and "PERIL002", so a coverage is never offered
            // both as a checkbox and through the pihakKeTiga box.
            tplList = getDaoSession().getPerilStorageDao().queryBuilder()
                    .where(PerilStorageDao.Properties.PERIL_KEY.notEq("PERIL001"),
                            PerilStorageDao.Properties.PERIL_KEY.notEq("PERIL002"),
                            PerilStorageDao.Properties.UW_CLASS.eq(vehType),
                            PerilStorageDao.Properties.DISCONTINUE.eq("N"),
                            PerilStorageDao.Properties.PERIL_SHOW_IN_LOOKUP.eq("Y"),
                            PerilStorageDao.Properties.UW_COVERAGE_MAJOR_CODE.eq(dataTocStorageSelected.getGtDesc3()))
                    .list();

            for (int i = 0; i < tplList.size(); i++) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                if (Util.getLanguage(this).equalsIgnoreCase("id")) {
                    checkBox.setText(tplList.get(i).getGT_DESC_3());
                } else {
                    checkBox.setText(tplList.get(i).getGT_DESC_4());
                }

                llTplCheckbox.addView(checkBox);
            }
        }
    }



    /**
     * Usage and occupation keys are looked up by selected item id, which equals the position in
     * the parallel key lists; an empty list is warned of first. Checks then run in order: brand,
     * type, model, price, then the free-text amount when it is visible. Only the first missing
     * field shows a warning, and the request is sent only when all pass.
     */
    private void submitSimulation () {
        // An empty usage, occupation or type-of-cover table leaves only its placeholder, which
        // has no key, and a missing or non-numeric year count (NYEAR) leaves no year: nothing can
        // be submitted, so the same warning dialog as for a missing field says so.
        if (lisDataUsageKey.isEmpty() || lisDataOccupationKey.isEmpty() || dataTocStorageSelected == null
                || spinnerYear.getSelectedItem() == null) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.data_not_found_text), "Ok", "", "dataNotFound" ,false);
            return;
        }
        String
                merk = txtBrand.getText().toString(),
                type = txtType.getText().toString(),
                model = txtModel.getText().toString();

        long usage            = usageSpinner.getSelectedItemId();
        String usageCode      = lisDataUsageKey.get(Math.toIntExact(usage));
        long occupation       = occupationSpinner.getSelectedItemId();
        String occupationCode = lisDataOccupationKey.get(Math.toIntExact(occupation));
        String tocCodeSpc     = tocSpinner.getSelectedItem().toString();
        String key            = dataTocStorageSelected.getGtKey();

        String tocCodeSel = "";

        // Rows whose GT_KEY is the chosen cover's key, excluding "PERIL001"; the first row's
        // UW_COVERAGE_MAJOR_CODE is sent as tocSelected, and no match sends "".
        List<PerilStorage> dataPerilSpc = getDaoSession().getPerilStorageDao().queryBuilder()
                .where(PerilStorageDao.Properties.PERIL_KEY.notEq("PERIL001"),
                        PerilStorageDao.Properties.UW_CLASS.eq(vehType),
                        PerilStorageDao.Properties.DISCONTINUE.eq("N"),
                        PerilStorageDao.Properties.PERIL_SHOW_IN_LOOKUP.eq("Y"),
                        PerilStorageDao.Properties.GT_KEY.eq(key))
                .list();
        if (dataPerilSpc.size() > 0) {
            tocCodeSel = dataPerilSpc.get(0).getUW_COVERAGE_MAJOR_CODE();
        }
        String tocSelected = tocCodeSel;
        // The prefix and the number go to the request separately; the combined plateAll text is
        // not read here.
        String plate = plateSpinner.getSelectedItem().toString();
        // getPlate stays null until the number field changes, so an untouched field sends "".
        if (this.getPlate == null) {
            this.getPlate = "";
        }
        String plate2 = this.getPlate;
        String getYear = spinnerYear.getSelectedItem().toString();
        String price1 = edittextPrice.getText().toString();
        // Strips the thousands separators that the price watcher inserts; for example,
        // "150,000,000" becomes "150000000".
        String priceEdit = price1.replace(",","");
        // List.toString joins each JSONObject's JSON form in brackets, for example
        // [{"COVERAGE_CODE":"PERIL002","COVERAGE_AMOUNT":"50000000"}]; no coverage gives "[]".
        String tplListCheckBox = tplCheckbox.toString();

        if (listDataPriceTjh.size() > 0) {
            spinnerPihakKeTiga.getSelectedItemPosition();
            listDataPriceTjh.size();
        }
        // The amount sent is dataSpinnerPihak3 inside tplCheckbox; this text is read only for the
        // empty-field check below.
        String getOtherPihakKetiga = otherPihakKeTiga.getText().toString();


        if (merk.isEmpty()) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.add_merk), "Ok", "", "txtMerek" ,false);
        } else if (type.isEmpty()) {

            showGeneralDialog(getString(R.string.warning_text), getString(R.string.add_type), "Ok", "", "txtType" ,false);
        } else if (model.isEmpty()) {

            showGeneralDialog(getString(R.string.warning_text), getString(R.string.add_model), "Ok", "", "txtModel" ,false);
        } else if (priceEdit.isEmpty()) {

            showGeneralDialog(getString(R.string.warning_text), getString(R.string.add_price), "Ok", "", "txtPrice " ,false);
        } else if (otherPihakKeTiga.getVisibility() == View.VISIBLE && getOtherPihakKetiga.equalsIgnoreCase("")) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.add_si), "Ok", "", "txtAmount" ,false);

        } else {
            // The loading overlay is hidden again in the callback on both success and error.
            llLoading.setVisibility(View.VISIBLE);
            VehicleTransport.submit_simulation_4auto_or_motor(
                    this.getBaseContext(),
                    merk,
                    type,
                    model,
                    priceEdit,
                    plate,
                    plate2,
                    getYear,
                    usageCode,
                    occupationCode,
                    tocCodeSpc,
                    tocSelected,
                    tplListCheckBox,
                    vehType,
                    new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String error, Object response) {
                            llLoading.setVisibility(View.GONE);
                            if (error == null) {
                                // Literal backslash-n sequences in the reply's message are turned
                                // into real line breaks for the dialog.
                                showGeneralDialog(getString(R.string.your_simulation_text), ((JsonObject) response).get("message").getAsString().replace("\\n" ,"\n"), "Ok","","GOAL", false);

                            } else {
                                // On failure the error text is shown briefly and the form stays as
                                // filled, so the user can submit again.
                                Toast.makeText(CarSimulationActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
        }
    }


    /**
     * Taken from the device calendar in its default time zone.
     */
    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();

        return calendar.get(Calendar.YEAR);
    }



    /**
     * Adds count + 1 years, counting down from the current year. The list is not cleared first,
     * and a missing NYEAR row or a non-numeric count stops the loop through the caught exceptions.
     */
    private void getYearSpinner () {
        GeneralTableStorage nyear = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao()
                .queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtKey.eq("NYEAR"))
                .unique();

        try {
            int year = getCurrentYear();
            int data = Integer.parseInt(nyear.getGtDesc1());

            for (int i = 0; i <= data; i++) {
                lisDataYear.add(year);
                year = year - 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    private void getYearSpinnerNew (int position) {
        // Cleared in place, not replaced, because the year adapter wraps this same list object.
        lisDataYear.clear();
        List<GeneralTableStorage> nyearList = getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtKey.eq("NYEAR") ,GeneralTableStorageDao.Properties.Discontinue.eq("N"),
                        GeneralTableStorageDao.Properties.GtCode.eq("ECSETUP"))
                .list();

        try {
            int year = getCurrentYear();
            int data = 0;
            // Position 0 reads the count from GtDesc1 and any other cover position from GtDesc3.
            // Only the first matching row is used.
            if (position == 0) {
                data = Integer.parseInt(nyearList.get(0).getGtDesc1());
            } else {
                data = Integer.parseInt(nyearList.get(0).getGtDesc3());
            }
            Log.i("SPINNERTOC", "getYearSpinnerNew: "+data);


            // The loop is inclusive, so a count of 3 with current year Y gives Y, Y-1, Y-2, Y-3:
            // four entries.
            for (int i = 0; i <= data; i++) {
                lisDataYear.add(year);
                year = year - 1;
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // The adapter is absent on the first call from onCreate, which runs before adapterSpinner;
        // on later calls this refreshes the list shown.
        if (spinnerYear.getAdapter() != null) {
            ((ArrayAdapter<?>) spinnerYear.getAdapter()).notifyDataSetChanged();
        }
    }



    /**
     * Each ArrayAdapter wraps the given list object itself, so later in-place changes to a list
     * show through once its adapter is told of them. Setting tocSpinner's adapter also leads to
     * the spinner reporting its first item, which is what first builds the coverage checkboxes.
     */
    private void adapterSpinner() {

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_newsurvey_simple_text_spinner, lisDataUsage);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapterOccupation = new ArrayAdapter<>(this, R.layout.item_newsurvey_simple_text_spinner, lisDataOccupation);
        adapterOccupation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapterToc = new ArrayAdapter<>(this , R.layout.item_newsurvey_simple_text_spinner, lisDataToc);
        adapterToc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapterPlate = new ArrayAdapter<>(this , R.layout.item_newsurvey_simple_text_spinner, lisDataPlate);
        adapterPlate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<Integer> adapterYearSpinner = new ArrayAdapter<>(this , R.layout.item_newsurvey_simple_text_spinner, lisDataYear);
        adapterYearSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> adapterPihakKetiga = new ArrayAdapter<>(this , R.layout.item_newsurvey_simple_text_spinner, lisDataThirdParty);
        adapterPihakKetiga.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        usageSpinner.setAdapter(adapter);
        occupationSpinner.setAdapter(adapterOccupation);
        tocSpinner.setAdapter(adapterToc);
        plateSpinner.setAdapter(adapterPlate);
        spinnerYear.setAdapter(adapterYearSpinner);
        spinnerPihakKeTiga.setAdapter(adapterPihakKetiga);

    }

    private void getUsageSpinner () {
        lisDataUsage.clear();
        List<GeneralTableStorage> listUsage = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq("VHDEP"),
                        GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                .list();
        // listGeneral is a shared field that the occupation filler overwrites next; only its most
        // recent contents are current.
        listGeneral = listUsage;

        if (listGeneral != null && listGeneral.size() > 0) {
            for (GeneralTableStorage g : listGeneral) {
                // The key list is not cleared here, so this relies on being called once; an empty
                // table adds no key, leaving only the placeholder label.
                lisDataUsageKey.add(g.getGtKey());

                // English shows GtDesc1; every other language shows GtDesc3.
                if (Util.getLanguage(this).equalsIgnoreCase("en")) {
                    lisDataUsage.add(g.getGtDesc1());
                } else {
                    lisDataUsage.add(g.getGtDesc3());
                }
            }
        } else {
            lisDataUsage.add(getString(R.string.data_not_found_text));
        }

        // The first key, or "" when no rows exist.
        selectedUsageKey = listGeneral != null && listGeneral.size() > 0 ? listGeneral.get(0).getGtKey() : "";
    }


    private void getOccupationSpinner () {
        lisDataOccupation.clear();
        List<GeneralTableStorage> listOccupation = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq("AUOCP"),
                        GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                .orderAsc(GeneralTableStorageDao.Properties.GtDesc4).list();
        listGeneral = listOccupation;

        if (listGeneral != null && listGeneral.size() > 0) {
            for (GeneralTableStorage g : listGeneral) {
                lisDataOccupationKey.add(g.getGtKey());

                if (Util.getLanguage(this).equalsIgnoreCase("en")) {
                    lisDataOccupation.add(g.getGtDesc1());
                } else {
                    lisDataOccupation.add(g.getGtDesc3());
                }

            }
        } else {
            lisDataOccupation.add(getString(R.string.data_not_found_text));
        }

        selectedOccupationKey = listGeneral != null && listGeneral.size() > 0 ? listGeneral.get(0).getGtKey() : "";
    }


    private void getTocSpinner () {
        lisDataToc.clear();
        // clear() empties the old list object before the field is pointed at the new query result.
        listDataTocStorage.clear();

        List<GeneralTableStorage> listToc = ((BaseApplication) getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq("LPRSCLTP"), GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                .list();
        listDataTocStorage = listToc;

        if (listDataTocStorage != null && listDataTocStorage.size() > 0) {
            for (GeneralTableStorage g : listDataTocStorage) {
                // The spinner shows GtDesc2; the whole row is kept in listDataTocStorage at the
                // same index.
                lisDataToc.add(g.getGtDesc2());
            }
            // The first row counts as selected before the spinner reports any selection.
            dataTocStorageSelected = listDataTocStorage.get(0);
        } else {
            lisDataToc.add(getString(R.string.data_not_found_text));
            dataTocStorageSelected = null;
        }

        tocSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check handles the placeholder entry when the table is empty, so
                // position 0 then yields null.
                dataTocStorageSelected = position < listDataTocStorage.size() ? listDataTocStorage.get(position) : null;
                // For an ArrayAdapter the item id equals its position, so the first cover type
                // takes its year count from GtDesc1 and any other from GtDesc3.
                getYearSpinnerNew(Integer.parseInt(String.valueOf(id)));
                initTplCheckbox();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    private void getThirdPartySpinner () {
        lisDataThirdParty.clear();
        // Cars keep rows with GtDesc3 "AUTO"; every other vehicle kind keeps rows with GtDesc4
        // "MOTOR". Both are sorted by GtKey, and that order is the spinner order that the
        // selection listener indexes by.
        if (vehType.equals("AUTO")) {
            listDataPriceTjh = getDaoSession().getGeneralTableStorageDao().queryBuilder()
                    .where(GeneralTableStorageDao.Properties.GtCode.eq("SITPL"),
                            GeneralTableStorageDao.Properties.Discontinue.eq("N"),
                            GeneralTableStorageDao.Properties.GtDesc3.eq("AUTO"))
                    .orderAsc(GeneralTableStorageDao.Properties.GtKey)
                    .list();
        } else {
            listDataPriceTjh = getDaoSession().getGeneralTableStorageDao().queryBuilder()
                    .where(GeneralTableStorageDao.Properties.GtCode.eq("SITPL"),
                            GeneralTableStorageDao.Properties.Discontinue.eq("N"),
                            GeneralTableStorageDao.Properties.GtDesc4.eq("MOTOR"))
                    .orderAsc(GeneralTableStorageDao.Properties.GtKey)
                    .list();
        }

        if (listDataPriceTjh != null && listDataPriceTjh.size() > 0) {
            for (GeneralTableStorage g : listDataPriceTjh) {

                // Labels are the GtDesc1 amount formatted for display; the unformatted GtDesc1 is
                // what the selection listener stores.
                String amountTpl = Util.priceFormatter(g.getGtDesc1());
                lisDataThirdParty.add(amountTpl);

            }

        } else {
            // The placeholder has no row behind it, so listDataPriceTjh stays empty.
            lisDataThirdParty.add(getString(R.string.data_not_found_text));
        }

    }

    private void getPlateSpinner () {
        // "B" is added right away, so the list has a prefix even before the setup call answers or
        // if it fails.
        lisDataPlate.add("B");

        // The reply arrives after adapterSpinner has bound this list, so the prefixes are appended
        // to the list the plate spinner already shows.
        LoginSignupTransport.getSetup(this, new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String error, Object response) {
                // On error the list keeps only "B".
                if (error != null) {
                    return;
                }
                JsonObject data = (JsonObject) response;
                // Reads data.VEHICLE_PLATE as an array, taking each element's VEHICLE_PLATE
                // string.
                JsonArray vehicle = data.get("data").getAsJsonObject().get("VEHICLE_PLATE").getAsJsonArray();

                for (int i = 0; i < vehicle.size(); i++) {
                    String plate = vehicle.get(i).getAsJsonObject().get("VEHICLE_PLATE").getAsString();
                    lisDataPlate.add(plate);
                }

                // Removes only the entry at index 7, the eighth; for example, nine entries become
                // eight, with entries 0 to 6 and the former ninth left.
                if (lisDataPlate.size() > 7) lisDataPlate.remove(7);
            }
        });
    }

}
