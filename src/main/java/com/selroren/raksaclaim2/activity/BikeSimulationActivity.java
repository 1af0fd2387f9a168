/*
 * Runs a motorcycle insurance premium simulation form. onCreate finds the views, wires their
 * listeners, fills every spinner list from the local greenDAO general and peril tables, and then
 * attaches adapters over those same lists. Brand, type and model are picked in a chain of
 * SimulationDialog calls: each result comes back through positiveBtnClicked(tag, str) and enables
 * the next picker. Choosing a type of cover rebuilds the extra-coverage checkboxes from peril
 * storage. Submit gathers the checked coverages as JSON objects, validates the form and sends it
 * through VehicleTransport, and the server message is shown in a dialog whose "GOAL" tag leads to
 * the home screen.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements two dialog callbacks. SimulationDialog returns a picked brand, type or model through
 * positiveBtnClicked(tag, str). GeneralDialog reports its button through positiveBtnClicked(tag),
 * and only the "GOAL" tag acts on it.
 */
public class BikeSimulationActivity extends ApplicationMasterActivity implements SimulationDialog.GeneralDialogCallback, GeneralDialog.GeneralDialogCallback {

    /**
     * Frame layouts used as clickable pickers that open the simulation dialog. Type and model
     * start disabled and are enabled one step at a time as choices come back.
     */
    private FrameLayout spinnerBrand, spinnerType, spinnerModel;
    private TextView tvGenHeaderTitle, txtBrand, txtType, txtType2;
    private Spinner spinnerYear, usageSpinner, occupationSpinner, tocSpinner, plateSpinner,  spinnerPihakKeTiga;
    private EditText etNo, edittextPrice, plateAll, otherPihakKeTiga;
    private CheckBox pihakKeTiga;
    private LinearLayout  llTplCheckbox;
    private ImageButton btnBackImage;
    private Button submitSimulation;
    /**
     * Shared result holder, overwritten by the usage loader and then by the occupation loader.
     */
    private List<GeneralTableStorage> listGeneral = new ArrayList<>();
    private List<String> lisDataUsage = new ArrayList<>();
    /**
     * Parallel to lisDataUsage, so a usage spinner position indexes its key. It is filled only
     * when the table has rows, so the "not found" placeholder has no key.
     */
    private List<String> lisDataUsageKey = new ArrayList<>();
    private List<String> lisDataPeril = new ArrayList<>();
    private List<String> lisDataPerilType = new ArrayList<>();
    private List<String> lisDataOccupation = new ArrayList<>();
    private List<String> lisDataOccupationKey = new ArrayList<>();
    private List<String> lisDataToc = new ArrayList<>();
    /**
     * Formatted third-party amounts, in the same order as listDataPriceTjh.
     */
    private List<String> lisDataThirdParty = new ArrayList<>();
    private List<String> lisDataPlate = new ArrayList<>();
    private List<String> lisDataCheckbox = new ArrayList<>();
    private List<PerilStorage> lisPeril = new ArrayList<>();
    private List<Integer> lisDataYear = new ArrayList<>();
    /**
     * dataSpinnerPihak3 holds the chosen third-party amount and is cleared when that checkbox is
     * unchecked. getPlate holds the upper-cased plate number without its region prefix and stays
     * null until the user types one.
     */
    private String selectedUsageKey = "", selectedOccupationKey = "", selectedTocKey = "", selectedPerilKey = "", dataSpinnerPihak3 = "", getPlate;
    /**
     * Rebuilt on every submit tap. Each object has COVERAGE_CODE and COVERAGE_AMOUNT, and the
     * whole list is sent as its toString form.
     */
    private List<JSONObject> tplCheckbox = new ArrayList<>();
    private List<GeneralTableStorage> listDataTocStorage = new ArrayList<>();
    /**
     * Row of the type-of-cover spinner's current selection, or null when that table is empty. Its
     * GtDesc3 filters the peril queries, and its GtKey is used at submit.
     */
    private GeneralTableStorage dataTocStorageSelected;
    /**
     * Entry i matches child i of llTplCheckbox, because initTplCheckbox adds exactly one checkbox
     * per entry in this order.
     */
    private  List<PerilStorage> tplList = new ArrayList<>();
    /**
     * Third-party amount rows. The last row stands for a custom amount typed into
     * otherPihakKeTiga.
     */
    private  List<GeneralTableStorage> listDataPriceTjh = new ArrayList<>();
    /**
     * Picked brand. It is the parent value for the type dialog and also the tag of the model
     * dialog.
     */
    private String makeComplete;
    private String modelComplete;
    private String typeComplete;

    private DaoSession getDaoSession() {
        return ((BaseApplication)getApplication()).getDaoSession();
    }

    /**
     * Function Create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_simulation);
        // The loaders below must fill their lists before adapterSpinner wraps them. The
        // type-of-cover listener registered in getTocSpinner fires once the adapter gives the
        // spinner its first selection, and only that listener looks up llTplCheckbox.
        initUi();
        initCntrl();
        getTocSpinner(); //untuk init section tpl
        initControlPihakKetiga();

        getUsageSpinner();
        getOccupationSpinner();
        getPlateSpinner();
        getYearSpinner();
        getThirdPartySpinner();
        adapterSpinner();
    }

    /**
     * Function for get uic by id
     */

    private void initUi() {
        tvGenHeaderTitle = findViewById(R.id.tvGenHeaderTitle);
        tvGenHeaderTitle.setText(R.string.car_insurance);
        // The header back button behaves like the system back key.
        btnBackImage = (ImageButton)findViewById(R.id.btnBackImage);
        btnBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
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
        txtType2 = findViewById(R.id.txtModel);
    }

    /**
     * Function for control
     */

    private void initCntrl() {
        // Reformats the price with Util.priceFormatter as the user types. The watcher is removed
        // around setText, because setText would otherwise fire afterTextChanged again and recurse.
        // The cursor is then moved to the end of the new text. Commas are stripped again at
        // submit.
        edittextPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is left alone, so the user can clear it.
                if(!s.toString().equalsIgnoreCase("")){
                    edittextPrice.removeTextChangedListener(this);
                    String formatFilled = Util.priceFormatter(s.toString());
                    edittextPrice.setText(formatFilled);
                    edittextPrice.setSelection(formatFilled.length());
                    edittextPrice.addTextChangedListener(this);}
            }
        });
        // Mirrors the full plate into plateAll as the selected region prefix plus the upper-cased
        // number, and keeps only the number in getPlate for submit.
        etNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(plateAll!=null&&plateSpinner!=null){
                    // lisDataPlate always starts with one entry, so the plate spinner always has a
                    // selected item here.
                    String textSelectSpinner = plateSpinner.getSelectedItem().toString().toUpperCase();
                    getPlate = s.toString().toUpperCase();
                    plateAll.setText(textSelectSpinner + s.toString().toUpperCase());
                }
            }
        });
        // Clears the brand, type and model texts and disables the type and model pickers, so a new
        // brand cannot be left paired with an old type or model. It then opens the dialog.
        spinnerBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (txtBrand.equals("")) {
                } else {
                    txtBrand.setText("");
                    txtType.setText("");
                    txtType2.setText("");

                    spinnerType.setEnabled(false);
                    spinnerModel.setEnabled(false);
                }
                // A null parent value asks for brands. The "brandBike" tag is what
                // positiveBtnClicked matches to store the brand.
                showGeneralDialogSimulation(getString(R.string.unit_info_choise), null, "Ok", getString(R.string.cancel_text), "BIKE", "brandBike", false);
            }
        });
        // Stays disabled until a brand comes back through positiveBtnClicked.
        spinnerType.setEnabled(false);
        spinnerType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (txtBrand.equals("")) {
                } else {
                    txtType.setText("");
                    txtType2.setText("");

                    spinnerModel.setEnabled(false);
                }
                // Passes the chosen brand so the dialog can list types for it. The result returns
                // under the "typeBike" tag.
                showGeneralDialogSimulation(getString(R.string.unit_info_choise), makeComplete, "Ok", getString(R.string.cancel_text), "BIKE", "typeBike", false);
            }
        });
        spinnerModel.setEnabled(false);
        spinnerModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (txtBrand.equals("")) {
                } else {
                    txtType2.setText("");
                }
                // The tag here is the brand name itself, which matches neither fixed tag. A result
                // returned with it therefore falls into the model branch of positiveBtnClicked.
                showGeneralDialogSimulation(getString(R.string.unit_info_choise), typeComplete, "Ok", getString(R.string.cancel_text), "BIKE", makeComplete, false);
            }
        });

        submitSimulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that repeated taps do not add the same coverage twice.
                tplCheckbox.clear(); //untuk mengelompokan peril Code
                // Cek Init valueCheckbox
                if (pihakKeTiga.isChecked())
                {
                    // The third-party coverage uses the fixed code PERIL002, with its amount
                    // stripped of commas; for example "10,000,000" becomes "10000000".
                    JSONObject obj = new JSONObject();
                    try {
                    {
                        obj.put("COVERAGE_CODE", "PERIL002");
                        obj.put("COVERAGE_AMOUNT", dataSpinnerPihak3.replace(",", ""));
                        tplCheckbox.add(obj);
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Child index i is used as an index into tplList. This holds only because the
                // layout contains just the checkboxes added in tplList order. The extra coverages
                // are sent with an empty amount.
                for (int i = 0; i < llTplCheckbox.getChildCount(); i++) {
                    View view = llTplCheckbox.getChildAt(i);
                    if (view instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) view;
                        if (checkBox.isChecked()) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("COVERAGE_CODE", tplList.get(i).getPERIL_KEY());
                                obj.put("COVERAGE_AMOUNT", "");
                                tplCheckbox.add(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Validation happens inside submitSimulation, after the coverage list has been
                // built.
                submitSimulation();
            }
        });
    }

    /**
     * Links the third-party checkbox, its amount spinner and the custom-amount field, all of which
     * write dataSpinnerPihak3.
     */
    private void initControlPihakKetiga() {
        pihakKeTiga.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    spinnerPihakKeTiga.setVisibility(View.VISIBLE);
                    // Checking again does not make the spinner report its selection again, so the
                    // first amount row is selected and applied here.
                    spinnerPihakKeTiga.setSelection(0);
                    spinnerPihakKeTiga.getOnItemSelectedListener().onItemSelected(spinnerPihakKeTiga, null, 0, 0);
                } else {
                    // Clearing the amount on uncheck means no old value is left in state once the
                    // option is off. initTplCheckbox relies on this when it unchecks the box after
                    // a type-of-cover change.
                    dataSpinnerPihak3 = "";
                    otherPihakKeTiga.setVisibility(View.GONE);
                    spinnerPihakKeTiga.setVisibility(View.GONE);
                }
            }
        });

        spinnerPihakKeTiga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The test amounts to position < size - 1. With 4 rows, positions 0 to 2 take that
                // row's raw GtDesc1 (unformatted), while position 3 (the last row) shows the
                // custom field instead. With an empty table only the placeholder is at position 0,
                // and size - 1 is -1, so the custom field is shown.
                if (position < listDataPriceTjh.size() && position != listDataPriceTjh.size()-1) {
                    otherPihakKeTiga.setVisibility(View.GONE);
                    dataSpinnerPihak3 = listDataPriceTjh.get(position).getGtDesc1();
                } else {
                    // The amount is not changed here. It is set by the custom field's watcher as
                    // the user types.
                    otherPihakKeTiga.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Uses the same formatting approach as the price field, and also stores the formatted text
        // as the third-party amount. Its commas are removed when the coverage object is built.
        otherPihakKeTiga.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }
            @Override
            public void afterTextChanged(Editable s) {
                if(!s.toString().equalsIgnoreCase("")){
                    otherPihakKeTiga.removeTextChangedListener(this);
                    String formatFilled = Util.priceFormatter(s.toString());
                    otherPihakKeTiga.setText(formatFilled);
                    otherPihakKeTiga.setSelection(formatFilled.length());
                    otherPihakKeTiga.addTextChangedListener(this);
                    dataSpinnerPihak3 = otherPihakKeTiga.getText().toString();
                }
            }
        });
    }


    /**
     * Runs on each type-of-cover selection and rebuilds the extra-coverage section for it. When no
     * row is selected the container is simply emptied, and tplList keeps its old content.
     */
    private void initTplCheckbox() {
        llTplCheckbox = findViewById(R.id.tplCheckbox);
        llTplCheckbox.removeAllViews();
        if (dataTocStorageSelected != null) {
            //untuk peril 002
            QueryBuilder<PerilStorage> perilTermVehicle =
                    ((BaseApplication)BikeSimulationActivity.this.getApplication()).getDaoSession().getPerilStorageDao().queryBuilder();
            // Looks for the third-party peril (PERIL002) of the bike class that is active, shown
            // in lookup and under the selected cover's major code. Only the first match's labels
            // are used.
            List<PerilStorage> perilTermVehicleTjh = perilTermVehicle.where(PerilStorageDao.Properties.PERIL_KEY.eq("PERIL002"),
                    PerilStorageDao.Properties.UW_CLASS.eq("BIKE"),
                    PerilStorageDao.Properties.DISCONTINUE.eq("N"),
                    PerilStorageDao.Properties.PERIL_SHOW_IN_LOOKUP.eq("Y"),
                    PerilStorageDao.Properties.UW_COVERAGE_MAJOR_CODE.eq(dataTocStorageSelected.getGtDesc3())
            ).list();
            
            // The checkbox is unchecked on every cover change. The checked listener then hides the
            // amount spinner and clears the stored amount, so nothing carries over between covers.
            if (perilTermVehicleTjh.size() > 0) {
                pihakKeTiga.setVisibility(View.VISIBLE);
                if (pihakKeTiga.isChecked()) {
                    pihakKeTiga.setChecked(false);
                }

                // Indonesian uses GT_DESC_3 and any other language uses GT_DESC_4. The
                // general-table spinners instead test for "en".
                if (Util.getLanguage(this).equalsIgnoreCase("id")) {
                    pihakKeTiga.setText(perilTermVehicleTjh.get(0).getGT_DESC_3());
                } else {
                    pihakKeTiga.setText(perilTermVehicleTjh.get(0).getGT_DESC_4());
                }
            } else {
                pihakKeTiga.setVisibility(View.GONE);
                if (pihakKeTiga.isChecked()) {
                    pihakKeTiga.setChecked(false);
                }
            }
            //untuk peril selain 001 dan 002
            tplList = ((BaseApplication)BikeSimulationActivity.this.getApplication()).getDaoSession().getPerilStorageDao().queryBuilder()
                    .where(
                            PerilStorageDao.Properties.PERIL_KEY.notEq("PERIL001"),
                            PerilStorageDao.Properties.PERIL_KEY.notEq("PERIL002"),
                            PerilStorageDao.Properties.UW_CLASS.eq("BIKE"),
                            PerilStorageDao.Properties.DISCONTINUE.eq("N"),
                            PerilStorageDao.Properties.PERIL_SHOW_IN_LOOKUP.eq("Y"),
                            PerilStorageDao.Properties.UW_COVERAGE_MAJOR_CODE.eq(dataTocStorageSelected.getGtDesc3())
                    ).list();
            // One checkbox is added per peril row, in list order, which is the order the submit
            // loop relies on.
            for (int i = 0; i < tplList.size(); i++) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                if (Util.getLanguage(this).equalsIgnoreCase("id")) {
                    checkBox.setText(tplList.get(i).getGT_DESC_3());
                }
                else {
                    checkBox.setText(tplList.get(i).getGT_DESC_4());
                }

                llTplCheckbox.addView(checkBox);
            }
        }
    }

    /**
     * Function submit
     */

    private void submitSimulation(){

        // An empty usage, occupation or type-of-cover table leaves only its placeholder, which
        // has no key, and a missing or non-numeric year count (NYEAR) leaves no year: nothing can
        // be submitted, so the same warning dialog as for a missing field says so.
        if (lisDataUsageKey.isEmpty() || lisDataOccupationKey.isEmpty() || dataTocStorageSelected == null
                || spinnerYear.getSelectedItem() == null) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.data_not_found_text), "Ok", "", "dataNotFound", false);
            return;
        }
        String brandInput = txtBrand.getText().toString();
        String typeInput = txtType.getText().toString();
        String modelInput = txtType2.getText().toString();
        long usageSelectId = usageSpinner.getSelectedItemId();
        // For an ArrayAdapter the selected item id equals its position, so it indexes the parallel
        // key list; for example, the second usage row gives id 1 and lisDataUsageKey.get(1). The
        // guard above ensures the key lists are not empty.
        String usageSpinnerKey = lisDataUsageKey.get(Math.toIntExact(usageSelectId)).toString();
        long occupationSelectedId = occupationSpinner.getSelectedItemId();
        String occupationKey = lisDataOccupationKey.get(Math.toIntExact(occupationSelectedId)).toString();
        // This is the display text (GtDesc2) of the cover, not its key.
        String tocValue = tocSpinner.getSelectedItem().toString();
        String tocSelectedType = dataTocStorageSelected.getGtKey();

        // Finds the coverage major code through any active, visible bike peril other than PERIL001
        // whose GT_KEY is the selected cover's key. The first match wins, and none gives an empty
        // string.
        List<PerilStorage> perilStorageBrand = (((BaseApplication)getApplication()).getDaoSession().getPerilStorageDao().queryBuilder()
                .where(
                        PerilStorageDao.Properties.PERIL_KEY.notEq("PERIL001"),
                        PerilStorageDao.Properties.UW_CLASS.eq("BIKE"),
                        PerilStorageDao.Properties.DISCONTINUE.eq("N"),
                        PerilStorageDao.Properties.PERIL_SHOW_IN_LOOKUP.eq("Y"),
                        PerilStorageDao.Properties.GT_KEY.eq(tocSelectedType)
                ).list());
        String majorCode = "";
        if(perilStorageBrand.size()>0){
            majorCode = perilStorageBrand.get(0).getUW_COVERAGE_MAJOR_CODE();
        }
        String plateRadioButton = plateSpinner.getSelectedItem().toString();
        // getPlate stays null until the plate number field has been edited, so an untouched field
        // is sent as empty.
        if(getPlate==null){
            getPlate = "";
        }
        String plateNumberInput = getPlate;
        String yearInput = spinnerYear.getSelectedItem().toString();
        // Removes the formatter's commas; for example "15,000,000" becomes "15000000".
        String priceInput = edittextPrice.getText().toString().replace(",", "");
        // List.toString joins the objects' compact JSON: no checks gives "[]", and one gives
        // [{"COVERAGE_CODE":"PERIL002","COVERAGE_AMOUNT":"5000000"}].
        String tplCheckBox = tplCheckbox.toString();

        // Checked in order: brand, type, model, price. The first empty one shows a dialog and
        // stops the submit. The remaining values come from spinners; only an empty list among
        // them is caught, at the top.
        if (brandInput.isEmpty()) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.add_merk), "Ok", "", "txtMerek", false);
            return;
        }
        else if (typeInput.isEmpty()) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.add_type), "Ok", "", "txtType", false);
            return;
        }
        else if (modelInput.isEmpty()) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.add_model), "Ok", "", "txtModel", false);
            return;
        }
        else if (priceInput.isEmpty()) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.add_price), "Ok", "",  "txtPrice ", false);
            return;
        } else {
            // Sends "BIKE" as the vehicle class together with keys, display values and the
            // coverage string.
            VehicleTransport.submit_simulation_4auto_or_motor(getBaseContext(), brandInput, typeInput, modelInput, priceInput, plateRadioButton, plateNumberInput,
                    yearInput,  usageSpinnerKey,  occupationKey, tocValue, majorCode, tplCheckBox, "BIKE", new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String aError, Object aData) {
                            if (aError == null) {
                                {
                                    // Literal backslash-n sequences in the server message become
                                    // real line breaks. The "GOAL" tag makes the dialog's button
                                    // open the home screen.
                                    showGeneralDialog(getString(R.string.warning_text), ((JsonObject) aData).get("message").getAsString().replace("\\n","\n"), "Ok", "", "GOAL", false);
                                }
                            }else {
                                // On failure only a toast is shown, and the form stays as it is.
                                Toast.makeText(BikeSimulationActivity.this, aError, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Function for spinner adapter ================================================================
     */
    public static int getCurrentYear() {
        // Year of the device clock in the default time zone.
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR);
    }
    /**
     * Builds the year list from the current year backwards, NYEAR+1 entries inclusive. If the
     * current year is Y and NYEAR is 3, the list is Y, Y-1, Y-2, Y-3. A missing NYEAR row or
     * non-numeric value leaves the list empty, and submit then warns that no data was found.
     */
    private void getYearSpinner(){
        GeneralTableStorage containerGtYear =
                ((BaseApplication)BikeSimulationActivity.this.getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder().where
                        (GeneralTableStorageDao.Properties.GtKey.eq("NYEAR")).unique();

        try {
            int thisYear = getCurrentYear();
            // A missing NYEAR row makes unique() return null. The resulting NullPointerException
            // is caught below, like a non-numeric value.
            int limitYear = Integer.parseInt(containerGtYear.getGtDesc1());
            for (int i = 0; i<=limitYear; i++){
                lisDataYear.add(thisYear);
                thisYear = thisYear-1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each adapter wraps the live list, so entries added to it later become part of that adapter's
     * data. Must run after all loaders.
     */
    private void adapterSpinner(){
        ArrayAdapter<String> dataAdapserUsage = new ArrayAdapter<>(this, R.layout.item_newsurvey_simple_text_spinner, lisDataUsage);
        dataAdapserUsage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> dataAdapterOcc = new ArrayAdapter<>(this,R.layout.item_newsurvey_simple_text_spinner, lisDataOccupation);
        dataAdapterOcc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> dataAdapterToc = new ArrayAdapter<>(this, R.layout.item_newsurvey_simple_text_spinner, lisDataToc);
        dataAdapterToc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> dataAdapterPlate = new ArrayAdapter<>(this, R.layout.item_newsurvey_simple_text_spinner, lisDataPlate);
        dataAdapterPlate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<Integer> dataAdapterYear = new ArrayAdapter<>(this, R.layout.item_newsurvey_simple_text_spinner, lisDataYear);
        dataAdapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> dataAdapterPihak3 = new ArrayAdapter<>(this, R.layout.item_newsurvey_simple_text_spinner, lisDataThirdParty);
        dataAdapterPihak3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        usageSpinner.setAdapter(dataAdapserUsage);
        occupationSpinner.setAdapter(dataAdapterOcc);
        tocSpinner.setAdapter(dataAdapterToc);
        plateSpinner.setAdapter(dataAdapterPlate);
        spinnerYear.setAdapter(dataAdapterYear);
        spinnerPihakKeTiga.setAdapter(dataAdapterPihak3);
    }

    /**
     * Loads active VHDEP rows. English shows GtDesc1 and any other language shows GtDesc3, with
     * the key added in step so positions line up.
     */
    private void getUsageSpinner(){
        lisDataUsage.clear();
        listGeneral = ((BaseApplication)BikeSimulationActivity.this.getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq("VHDEP"),
                        GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                .list();
        if (listGeneral != null && listGeneral.size()>0) {
            for (GeneralTableStorage generalTableStorage : listGeneral){
                lisDataUsageKey.add(generalTableStorage.getGtKey());
                if (Util.getLanguage(this).equalsIgnoreCase("en")) {
                    lisDataUsage.add(generalTableStorage.getGtDesc1());
                }
                else {
                    lisDataUsage.add(generalTableStorage.getGtDesc3());
                }
            }
            // The first row matches the spinner's initial selection.
            selectedUsageKey = listGeneral.get(0).getGtKey();
        } else {
            // The placeholder gets no key, which makes submit stop with the not-found warning.
            lisDataUsage.add(getString(R.string.data_not_found_text));
        }
    }

    /**
     * Same pattern as getUsageSpinner, applied to the active AUOCP rows.
     */
    private void getOccupationSpinner(){
        lisDataOccupation.clear();
        listGeneral = ((BaseApplication)BikeSimulationActivity.this.getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq("AUOCP"),
                        GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                .list();
        if (listGeneral != null && listGeneral.size()>0) {
            for (GeneralTableStorage generalTableStorage : listGeneral){
                lisDataOccupationKey.add(generalTableStorage.getGtKey());
                if (Util.getLanguage(this).equalsIgnoreCase("en")) {
                    lisDataOccupation.add(generalTableStorage.getGtDesc1());
                }
                else {
                    lisDataOccupation.add(generalTableStorage.getGtDesc3());
                }
            }
            selectedOccupationKey = listGeneral.get(0).getGtKey();
        } else {
            lisDataOccupation.add(getString(R.string.data_not_found_text));
        }
    }

    /**
     * Loads active LPRSCLTP rows and labels them with GtDesc2. The first row is preselected, so a
     * cover is set before the spinner's first callback.
     */
    private void getTocSpinner(){
        lisDataToc.clear();
        listDataTocStorage.clear();
        listDataTocStorage = ((BaseApplication)BikeSimulationActivity.this.getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq("LPRSCLTP"),
                        GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                .list();
        if (listDataTocStorage != null && listDataTocStorage.size()>0) {
            for (GeneralTableStorage tocStorage : listDataTocStorage){
                lisDataToc.add(tocStorage.getGtDesc2());
            }
            // The same row the spinner will report first, keeping state and display in step from
            // the start.
            dataTocStorageSelected = listDataTocStorage.get(0);
        } else {
            lisDataToc.add(getString(R.string.data_not_found_text));
            dataTocStorageSelected = null;
        }
        tocSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position maps directly onto listDataTocStorage because lisDataToc
                // was filled from it in the same order; the placeholder of an empty table has no row.
                dataTocStorageSelected = position < listDataTocStorage.size() ? listDataTocStorage.get(position) : null;
                initTplCheckbox();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Loads active SITPL amount rows and formats each GtDesc1 for display. The raw values stay in
     * listDataPriceTjh for the selection listener.
     */
    private void getThirdPartySpinner(){
        lisDataThirdParty.clear();
        listDataPriceTjh = ((BaseApplication)BikeSimulationActivity.this.getApplication()).getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq("SITPL"),
                        GeneralTableStorageDao.Properties.Discontinue.eq("N"))
                .list();
        if (listDataPriceTjh != null && listDataPriceTjh.size()>0) {
            for (GeneralTableStorage generalTableStorage : listDataPriceTjh){
                String priceThirdParty = Util.priceFormatter(generalTableStorage.getGtDesc1());
                lisDataThirdParty.add(priceThirdParty);
            }
        } else {
            lisDataThirdParty.add(getString(R.string.data_not_found_text));
        }
    }

    private void getPlateSpinner(){
        // "B" is added before the request so the prefix spinner has an entry at once. If the
        // request fails, it remains the only option.
        lisDataPlate.add("B");
        LoginSignupTransport.getSetup(this, new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String aError, Object aData) {
                if (aError != null) {
                    return;
                }
                // Expects data.VEHICLE_PLATE to be an array of objects, each with a VEHICLE_PLATE
                // string.
                JsonArray plat = ((JsonObject)aData).get("data").getAsJsonObject().get("VEHICLE_PLATE").getAsJsonArray();
                for (int i = 0; i < plat.size(); i++)
                {
                    String plate = plat.get(i).getAsJsonObject().get("VEHICLE_PLATE").getAsString();
                    lisDataPlate.add(plate);
                }
                // Removes one entry, the eighth (index 7), only when more than seven are present.
                // For example, "B" plus nine fetched prefixes is 10 entries, which become 9.
                if (lisDataPlate.size() > 7) lisDataPlate.remove(7);
            }
        });
    }

    /**
     * Function Dialog listener
     */

    @Override
    public void positiveBtnClicked(String tag, String str) {
        // The brand branch stores the brand and enables the type picker. The type branch stores
        // the type and enables the model picker. Any other tag is treated as the model result.
        if (tag.equals("brandBike")) {
            makeComplete = str;
            txtBrand.setText(makeComplete);
            spinnerType.setEnabled(true);
        }else if (tag.equals("typeBike")){
            typeComplete = str;
            txtType.setText(typeComplete);
            spinnerModel.setEnabled(true);
        }else {
            modelComplete = str;
            txtType2.setText(modelComplete);
        }

    }
    @Override
    public void positiveBtnClicked(String tag){
        // Only the success dialog navigates. startActivity is called without finish, so this
        // screen stays on the back stack.
        if (tag.equals("GOAL")){
            Intent intent = new Intent(BikeSimulationActivity.this, NewHomeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void setRecyclerView(String tag) {
        if (tag.equals("brandBike")){

        }else if(tag.equals("typeBike")) {

        }
    }

    @Override
    public void negativeBtnClicked(String tag) {
        if (tag.equals("brandBike")){

        }
    }

}
