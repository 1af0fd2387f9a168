/*
 * Builds the first step of a premium simulation: the user picks an insurance type and plate code,
 * then a production year and vehicle cost, and the server returns a premium that is handed to
 * SimulationStep2Activity. Master data for the first two spinners is fetched once in initData;
 * choosing both a type and a plate triggers getVehProdYear, which fills the year spinner, and
 * calculateSimulation then asks for the premium. The selected ids live in shared fields that every
 * spinner listener resets, and any change puts the screen back into "needs calculation" mode, so
 * Next only works after a fresh, successful calculation. initSpinner must run after initData,
 * because the adapters wrap the lists that initData creates.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.iontransport.SimulationTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.SimulationStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also receives the button clicks of the GeneralDialog it shows, keyed by the type string passed
 * to showGeneralDialog.
 */
public class SimulationStep1Activity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback {

    private FrameLayout ibtnBack;
    private TextView                 tvHeaderText;
    private Spinner                  sInsuranceType;
    private Spinner                  sPlateType;
    private Spinner                  sProdYear;
    private Button                   btnCalculate1;
    private Button                   btnNext;
    private EditText                 etVehicleCost;
    private EditText                 etSimulationTaxPremium;

    /**
     * Kept index-aligned with insuranceTypeListString: index 0 holds null for the "choose one"
     * entry, so a spinner position can be used directly on both lists.
     */
    private List<SimulationStorage>  insuranceTypeList;
    private List<SimulationStorage>  plateTypeList;
    private List<String>             insuranceTypeListString;
    private List<String>             plateTypeListString;
    private List<String>             prodYearListString;

    /**
     * Wraps whichever prodYearListString existed when initSpinner ran; getVehProdYear later swaps
     * the field for a new list and copies its contents into this adapter.
     */
    private ArrayAdapter<String>     prodYearAdapter;

    /**
     * Non-null only while a production-year request is in flight; getVehProdYear uses it to refuse
     * starting a second request.
     */
    private Future<JsonObject>       prodYearRequest;

    /**
     * Server-side ids of the current choices; null means nothing valid is selected, and
     * calculateSimulation refuses to run until all three are set.
     */
    private String                   insuranceType;
    private String                   insuranceTypeString;
    private String                   plateCode;
    private String                   plateCodeString;
    private String                   prodYear;

    private ProgressDialog progressDialog;

    /**
     * Accumulates the risk flags from the year request and the premium result, then travels to the
     * next step as the "data" extra.
     */
    private SimulationStorage  storageToBeSubmitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are needed by initData's dialog and adapters, and initSpinner binds
        // adapters to the lists initData has just created.
        super.onCreate(savedInstanceState);
        initUi();
        initData();
        initSpinner();
        initCntrl();
    }

    private void initData(){
        insuranceTypeList = new ArrayList<>();
        insuranceTypeListString = new ArrayList<>();
        plateTypeList = new ArrayList<>();
        plateTypeListString = new ArrayList<>();
        prodYearListString = new ArrayList<>();
        storageToBeSubmitted = new SimulationStorage();

        // Each list starts with a placeholder entry, and its storage list with a matching null, so
        // that real server items start at position 1.
        insuranceTypeListString.add(getString(R.string.choose_one));
        insuranceTypeList.add(null);
        plateTypeListString.add(getString(R.string.choose_one));
        plateTypeList.add(null);

        insuranceTypeString = null;
        plateCodeString = null;
        prodYearRequest = null;
        insuranceType = null;
        plateCode = null;
        prodYear = null;

        // The spinners stay at their single placeholder until this request answers; the dialog
        // blocks input meanwhile.
        progressDialog = Util.getProgressDialog(this,
                getString(R.string.please_wait_text),
                getString(R.string.getting_simulation_data));
        progressDialog.show();
        SimulationTransport.getSimulationMasterData(this, new SimulationTransport.SimulationCallback() {
            @Override
            public void success(JsonObject jo) {
                progressDialog.dismiss();
                // Each key of the "jenis_asuransi" object becomes an item id and its trimmed value
                // the label, appended after the placeholder in entry order.
                for (Map.Entry<String, JsonElement> k : jo.get("jenis_asuransi").getAsJsonObject().entrySet()){
                    SimulationStorage temp = new SimulationStorage();
                    temp.setId(k.getKey());
                    temp.setInsuranceType(k.getValue().getAsString().trim());
                    insuranceTypeListString.add(temp.getInsuranceType());
                    insuranceTypeList.add(temp);
                }
                // Same for "plat_mobil": the key is the plate id and the trimmed value is the text
                // shown in the spinner.
                for (Map.Entry<String, JsonElement> p : jo.get("plat_mobil").getAsJsonObject().entrySet()){
                    SimulationStorage temp = new SimulationStorage();
                    temp.setId(p.getKey());
                    temp.setPlateNumCode(p.getValue().getAsString().trim());
                    plateTypeListString.add(temp.getPlateNumCode());
                    plateTypeList.add(temp);
                }
                ((ArrayAdapter<?>) sInsuranceType.getAdapter()).notifyDataSetChanged();
                ((ArrayAdapter<?>) sPlateType.getAdapter()).notifyDataSetChanged();
                // Called again after the data arrives, which sets the click and selection
                // listeners anew on the populated spinners.
                initCntrl();
            }

            @Override
            public void fail(String message) {
                progressDialog.dismiss();
                // The "fail_get_simulation_data" type routes the dialog's buttons to a retry or to
                // leaving the screen in positiveBtnClicked and negativeBtnClicked.
                showGeneralDialog(getString(R.string.warning_text),
                        message,
                        getString(R.string.try_again_text),
                        getString(R.string.cancel_text),
                        "fail_get_simulation_data",
                        false);
            }
        });
    }

    private void initUi(){
        setContentView(R.layout.activity_simulation_step1);

        sInsuranceType = (Spinner) findViewById(R.id.sSimulation1CarInsuranceType);
        sPlateType = (Spinner) findViewById(R.id.sSimulation1PlateNum);
        sProdYear = (Spinner) findViewById(R.id.sSimulation1ProdYear);

        etVehicleCost = (EditText) findViewById(R.id.etSimulation1CoverageValue);
        etSimulationTaxPremium = (EditText) findViewById(R.id.etSimulation1TaxPremium);

        btnCalculate1 = (Button) findViewById(R.id.btnSimulation1Count);
        btnNext = (Button) findViewById(R.id.btnSimulation1Next);

        tvHeaderText = (TextView) findViewById(R.id.tvGenHeaderTitle);
        ibtnBack = (FrameLayout) findViewById(R.id.flGenHeaderBack);

        tvHeaderText.setText(getString(R.string.premi_simulation));

        // Next starts disabled and greyed; only a successful calculation enables it.
        btnNext.setEnabled(false);
        btnNext.setTextColor(getResources().getColor(R.color.genDivider));

        // Shows the calculate button and hides the premium field, the state used whenever no valid
        // result is on screen.
        setButtonCalcuateUi(true);
    }

    /**
     * Each spinner shows the text list directly; the parallel storage lists are only read by
     * position in the listeners.
     */
    private void initSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.item_spinner_text,
                insuranceTypeListString);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sInsuranceType.setAdapter(adapter);

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                R.layout.item_spinner_text,
                plateTypeListString);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sPlateType.setAdapter(adapter1);

        prodYearAdapter = new ArrayAdapter<String>(this,
                R.layout.item_spinner_text,
                prodYearListString);
        prodYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sProdYear.setAdapter(prodYearAdapter);

        // The year spinner stays disabled and half transparent until getVehProdYear has loaded
        // years for the chosen type and plate.
        sProdYear.setEnabled(false);
        sProdYear.setAlpha(0.5f);
    }

    private void initCntrl(){
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sInsuranceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any new insurance type invalidates the loaded years and any earlier result, so
                // both are cleared before the new choice is examined.
                prodYearAdapter.clear();
                prodYearAdapter.notifyDataSetChanged();

                sProdYear.setEnabled(false);

                setButtonCalcuateUi(true);

                btnNext.setEnabled(false);
                btnNext.setTextColor(getResources().getColor(R.color.genDivider));

                if (position != 0) {
                    insuranceType = insuranceTypeList.get(position).getId();
                    // Id "1" is always stored with the label "ALL RISK" instead of the server's
                    // text; every other id keeps the spinner label.
                    if (insuranceType.equals("1")){
                        insuranceTypeString = "ALL RISK";
                    }else{
                        insuranceTypeString = insuranceTypeListString.get(position);
                    }

                    Log.d("Simulation", "InsuranceType: " + insuranceTypeString + " id: " + insuranceType);

                    // Only starts a year request if a plate code is also chosen and no request is
                    // running; otherwise this returns without effect.
                    getVehProdYear();
                } else {
                    // Position 0 is the placeholder, so the choice is cleared and calculation is
                    // blocked.
                    insuranceType = null;
                    insuranceTypeString = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                insuranceType = null;
            }
        });

        sPlateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the insurance-type listener: clear years and results, then store the
                // plate id and label if a real entry is picked.
                prodYearAdapter.clear();
                prodYearAdapter.notifyDataSetChanged();

                sProdYear.setEnabled(false);

                setButtonCalcuateUi(true);

                btnNext.setEnabled(false);
                btnNext.setTextColor(getResources().getColor(R.color.genDivider));

                if (position != 0) {
                    plateCode = plateTypeList.get(position).getId();
                    plateCodeString = plateTypeListString.get(position);
                    getVehProdYear();
                } else {
                    plateCode = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                plateCode = null;
            }
        });

        sProdYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new year only invalidates the result; the type and plate stay valid, so no new
                // request is needed.
                btnNext.setEnabled(false);
                btnNext.setTextColor(getResources().getColor(R.color.genDivider));
                setButtonCalcuateUi(true);
                // Position 0 is the "choose one" entry added in getVehProdYear, so it maps to no
                // year.
                if (position != 0){
                    prodYear = prodYearListString.get(position);
                }else{
                    prodYear = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                prodYear = null;
            }
        });

        btnCalculate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateSimulation();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden calculate button means the last calculation succeeded and nothing
                // changed since, because every input change shows it again.
                if (btnCalculate1.getVisibility() == View.GONE &&
                        etSimulationTaxPremium.getText().length() > 0 &&
                        etVehicleCost.getText().length() > 0) {

                    // Sends the amount without its dot separators, e.g. "150.000.000" becomes
                    // "150000000", while the formatted text is kept for display.
                    storageToBeSubmitted.setVehicleCost(etVehicleCost.getText().toString().replaceAll("\\.", "").trim());
                    storageToBeSubmitted.setVehicleCostToBeDisplayed(etVehicleCost.getText().toString());

                    Intent nextStep = new Intent(getApplicationContext(), SimulationStep2Activity.class);
                    nextStep.putExtra("data", storageToBeSubmitted);
                    startActivity(nextStep);
                }else{
                    // "ok_dismiss" has no case in the dialog callbacks, so the buttons only close
                    // the dialog.
                    showGeneralDialog(getString(R.string.warning_text),
                            getString(R.string.simlation_must_be_done_before_proceed),
                            "Ok",
                            "",
                            "ok_dismiss", true);
                }
            }
        });

        etVehicleCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, so typing a new cost hides any old premium and disables
                // Next until the user calculates again.
                setButtonCalcuateUi(true);

                btnNext.setEnabled(false);
                btnNext.setTextColor(getResources().getColor(R.color.genDivider));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is removed before setText and re-added on every return path, so the
                // reformatting does not re-enter this watcher and the watcher is never lost.
                if (etVehicleCost == null)
                    return;
                String initialValue = s.toString();
                // reformat the typed amount with thousand separators, without re-triggering this watcher
                etVehicleCost.removeTextChangedListener(this);

                // The character class drops every I, D, R, space, dollar sign, comma and dot,
                // leaving only digits for ordinary input, e.g. "1.500.000" becomes "1500000".
                String currentValue = initialValue.replaceAll("[IDR $,.]", "");
                if (currentValue.equals("")) {
                    etVehicleCost.addTextChangedListener(this);
                    return;
                }
                // Input that still does not parse, such as digits beyond the long range, is left
                // as typed and not reformatted.
                long valueNumber;
                try {
                    valueNumber = Long.valueOf(currentValue);
                } catch (NumberFormatException e) {
                    etVehicleCost.addTextChangedListener(this);
                    return;
                }
                // The result of Util.priceForLong is shown with any I, D, R and space characters
                // removed; a null result sets empty text and puts the cursor at 0.
                String formatedPrice = Util.priceForLong(valueNumber);
                if (formatedPrice != null){
                    formatedPrice = formatedPrice.replaceAll("[IDR ]", "");
                }
                etVehicleCost.setText(formatedPrice);

                int c = 0;
                if (formatedPrice != null){
                    c = formatedPrice.length();
                }
                // Puts the cursor at the end of the new text, since replacing the text would
                // otherwise move it.
                etVehicleCost.setSelection(c);

                etVehicleCost.addTextChangedListener(this);
            }
        });
    }

    /**
     * True means "a calculation is needed": the calculate button shows and the premium field
     * hides; false swaps them to show a result.
     */
    private void setButtonCalcuateUi(boolean isCalculate){
        if(isCalculate){
            btnCalculate1.setVisibility(View.VISIBLE);
            etSimulationTaxPremium.setVisibility(View.GONE);
        }else{
            btnCalculate1.setVisibility(View.GONE);
            etSimulationTaxPremium.setVisibility(View.VISIBLE);
        }
    }

    private void calculateSimulation() {
        // All three ids and a non-empty cost are required; otherwise a warning dialog is shown and
        // no request is made.
        if (insuranceType != null && plateCode != null && prodYear != null && etVehicleCost.getText().length() > 0) {
            btnCalculate1.setTextColor(getResources().getColor(R.color.genDivider));
            btnCalculate1.setEnabled(false);

            // The cost goes without dots, as in the Next button; the remaining arguments after the
            // plate code are fixed "0" values and an empty string.
            SimulationTransport.calculateTotalPremium(this,
                    etVehicleCost.getText().toString().replaceAll("\\.", "").trim(),
                    insuranceType,
                    prodYear,
                    plateCode,
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "",
                    new SimulationTransport.SimulationCallback() {
                        @Override
                        public void success(JsonObject jo) {
                            // Switching to result mode hides the calculate button, which is what
                            // the Next click handler checks.
                            setButtonCalcuateUi(false);
                            btnCalculate1.setTextColor(getResources().getColor(R.color.whiteColor));
                            btnCalculate1.setEnabled(true);

                            btnNext.setEnabled(true);
                            btnNext.setTextColor(getResources().getColor(R.color.whiteColor));

                            // resultParse fills the storage from the response before the premium
                            // is read back for display.
                            storageToBeSubmitted.resultParse(jo);

                            etSimulationTaxPremium.setText(storageToBeSubmitted.getPremium());
                            storageToBeSubmitted.setPlateNumCode(plateCodeString);
                            storageToBeSubmitted.setInsuranceType(insuranceTypeString);
                            storageToBeSubmitted.setInsuranceTypeNum(insuranceType);
                            storageToBeSubmitted.setVehicleYear(prodYear);
                            // The labels and ids chosen on this screen are copied in only after a
                            // successful calculation, with usage fixed to "PRIBADI".
                            storageToBeSubmitted.setVehicleUsage("PRIBADI");
                        }

                        @Override
                        public void fail(String message) {
                            // A failed calculation restores the calculate button and keeps Next
                            // disabled; no message is shown here.
                            setButtonCalcuateUi(true);
                            btnCalculate1.setTextColor(getResources().getColor(R.color.whiteColor));
                            btnCalculate1.setEnabled(true);

                            btnNext.setEnabled(false);
                            btnNext.setTextColor(getResources().getColor(R.color.genDivider));
                        }
                    });
        } else {
            showGeneralDialog(getString(R.string.warning_text),
                    getString(R.string.insert_all_data_to_proceed_text),
                    "OK",
                    "",
                    "ok_dismiss", true);
        }
    }

    private void getVehProdYear() {
        // Runs only when both type and plate are set and no request is pending, so selecting one
        // spinner while the other is at its placeholder does nothing.
        if (prodYearRequest == null && insuranceType != null && plateCode != null) {
            // A fresh list is built here; the adapter keeps its own backing list and receives this
            // list's items only on success.
            prodYearListString = new ArrayList<>();

            // Any earlier year choice is cleared because the year list depends on the type and
            // plate.
            prodYear = null;

            setButtonCalcuateUi(true);

            btnCalculate1.setTextColor(getResources().getColor(R.color.genDivider));
            btnCalculate1.setEnabled(false);
            btnNext.setEnabled(false);
            btnNext.setTextColor(getResources().getColor(R.color.genDivider));

            prodYearListString.add(getString(R.string.choose_one));

            // All three spinners are locked while the request runs, so the choice cannot change
            // under a pending request.
            sPlateType.setEnabled(false);
            sInsuranceType.setEnabled(false);
            sProdYear.setEnabled(false);
            sPlateType.setAlpha(0.5f);
            sInsuranceType.setAlpha(0.5f);
            sProdYear.setAlpha(0.5f);
            prodYearRequest = SimulationTransport.getVehProd(this,
                    insuranceType,
                    plateCode,
                    new SimulationTransport.SimulationCallback() {
                        @Override
                        public void success(JsonObject jo) {
                            // Years from "tahun_pembuatan" follow the placeholder, so spinner
                            // position n maps to prodYearListString index n.
                            for (JsonElement pY : jo.get("tahun_pembuatan").getAsJsonArray()) {
                                prodYearListString.add(pY.getAsString().trim());
                            }
                            // The four risk flags from this response are stored as ints on the
                            // storage object and go on to the next step.
                            storageToBeSubmitted.setIsEarthquake(jo.get("chk_gempa").getAsInt());
                            storageToBeSubmitted.setIsFlood(jo.get("chk_banjir").getAsInt());
                            storageToBeSubmitted.setIsStrike(jo.get("chk_strike").getAsInt());
                            storageToBeSubmitted.setIsTpl(jo.get("chk_tpl").getAsInt());

                            sPlateType.setEnabled(true);
                            sInsuranceType.setEnabled(true);
                            sProdYear.setEnabled(true);
                            sPlateType.setAlpha(1f);
                            sInsuranceType.setAlpha(1f);
                            sProdYear.setAlpha(1f);

                            // The adapter's own list is emptied and refilled from
                            // prodYearListString, keeping the two in the same order.
                            prodYearAdapter.clear();
                            prodYearAdapter.addAll(prodYearListString);
                            prodYearAdapter.notifyDataSetChanged();

                            btnCalculate1.setEnabled(true);
                            btnCalculate1.setTextColor(getResources().getColor(R.color.whiteColor));
                            // Clearing the handle allows the next type or plate change to start a
                            // new request.
                            prodYearRequest = null;
                        }

                        @Override
                        public void fail(String message) {
                            // For a request that was not cancelled, the screen is reset: years
                            // cleared and both spinners set back to their placeholders, which
                            // through their listeners also clears insuranceType and plateCode.
                            if (!prodYearRequest.isCancelled()) {
                                sPlateType.setEnabled(true);
                                sInsuranceType.setEnabled(true);
                                sProdYear.setEnabled(false);
                                sPlateType.setAlpha(1f);
                                sInsuranceType.setAlpha(1f);
                                sProdYear.setAlpha(0.5f);
                                sPlateType.setSelection(0);
                                sInsuranceType.setSelection(0);
                                prodYearAdapter.clear();
                                prodYearAdapter.notifyDataSetChanged();
                                btnCalculate1.setEnabled(true);
                                btnCalculate1.setTextColor(getResources().getColor(R.color.whiteColor));
                            }
                            // Cleared in every fail case, cancelled or not, so a later selection
                            // can request again.
                            prodYearRequest = null;
                        }
                    });
        }
    }

    @Override
    public void positiveBtnClicked(String type) {
        switch (type){
            case "fail_get_simulation_data":
                // Retry rebuilds the lists and starts the master-data request again; the existing
                // comment explains why initSpinner follows.
                initData();
                // initData replaces the lists, so the spinners must be bound to the new ones
                initSpinner();
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String type) {
        // The negative button of the master-data failure dialog leaves the screen, since it cannot
        // work without that data.
        switch (type){
            case "fail_get_simulation_data":
                onBackPressed();
                break;
        }
    }
}
