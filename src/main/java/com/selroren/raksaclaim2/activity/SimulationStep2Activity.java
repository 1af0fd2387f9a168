/*
 * Second step of a premium simulation. It takes the SimulationStorage passed as the "data" extra
 * and lets the user pick optional sections (strike damage, earthquake, flood, and a third-party
 * liability amount chosen from a spinner). It asks SimulationTransport for the premium and then
 * hands the updated storage to SimulationStep3Activity. For every insurance type except "tlo" it
 * first fetches the liability amounts behind a progress dialog and rebuilds the screen when they
 * arrive, and a failure offers retry or back through GeneralDialog. Each section's availability
 * comes from the storage's is* flags and is kept in the four availability booleans, which every
 * holder setter consults, and any change to a selection clears the shown results and disables Next
 * until a new calculation succeeds.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.iontransport.SimulationTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.SimulationStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements GeneralDialogCallback so the retry and cancel buttons of the load-failure dialog come
 * back through positiveBtnClicked and negativeBtnClicked, routed by the dialog tag.
 */
public class SimulationStep2Activity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback {
    private CheckBox cbDamage,cbEarthquake,cbFlood,cbTpl;
    //calculate and next button
    private Button btnCalculate,btnNext;
    /**
     * Result fields are filled from the storage after a successful calculation and emptied by
     * clearCalculationResult or by locking their section; the premium-after-expansion field is
     * visible only while a result is shown.
     */
    private EditText
            etDamage,
            etEarthquake,
            etFlood,
            etTpl,
            etSimulationPremiumAfterExpansion
            ;

    private Spinner sTpl;
    private ArrayAdapter<String> tplAdapter;

    private FrameLayout ibtnBack;
    private TextView tvHeaderText;

    private LinearLayout damageHolder,earthquakeHolder,floodHolder,tplHolder;

    private Future<JsonObject> taxCoverageRequest;

    /**
     * Parallel lists behind the spinner: index 0 of both is the "choose one" prompt (null in
     * tplList), so a spinner position is the same index in both lists and equals the id given to
     * that entry in initData.
     */
    private List<String> tplListString;
    private List<SimulationStorage> tplList;
    private ProgressDialog progressDialog;
    private SimulationStorage simulationToBeSubmitted;

    /**
     * Once one of these flags is false, the matching holder setter ignores that section. The
     * section then stays dimmed and locked until initData or initUi sets every flag back to true.
     */
    private boolean isStrikeAvailable,isEarthquakeAvailable,isFloodAvailable,isTplAvailable;

    /**
     * Selected spinner position as a string, for example "2" for the second amount, or null while
     * the prompt is selected; calculateSimulation sends it, or "0" when it is null.
     */
    private String tpl;

    /**
     * Label of the selected amount; it is handed to step 3 as tplChoosen, with "0" substituted
     * when nothing was chosen.
     */
    private String tplString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No setContentView here because initData builds the layout itself through initUi,
        // possibly twice.
        initData();
    }

    /**
     * Can run again from the retry dialog, so every call resets the flags and starts new lists
     * that hold only the prompt entry.
     */
    private void initData(){

        isEarthquakeAvailable = true;
        isFloodAvailable = true;
        isStrikeAvailable = true;
        isTplAvailable = true;

        tplList = new ArrayList<>();
        tplListString = new ArrayList<>();
        tpl = null;
        tplListString.add(SimulationStep2Activity.this.getString(R.string.choose_one));
        tplList.add(null);//just to match count wit tplListString

        simulationToBeSubmitted = getIntent().getParcelableExtra("data");
        // For "tlo", in any letter case, no amounts are fetched and the spinner offers only the
        // prompt; otherwise the request runs asynchronously and the initUi and initCntrl calls
        // below build a first screen at once.
        if (!simulationToBeSubmitted.getInsuranceType().equalsIgnoreCase("tlo")) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.getting_simulation_data));
            progressDialog.show();

            taxCoverageRequest = SimulationTransport.getTaxCoverage(this, simulationToBeSubmitted.getVehicleCost(), new SimulationTransport.SimulationCallback() {
                @Override
                public void success(JsonObject result) {
                    progressDialog.dismiss();

                    // Element 0 of "biaya_tjh" is skipped, so array element i becomes spinner
                    // position i with id i; a three-element array adds two choices, at positions 1
                    // and 2, each label trimmed.
                    JsonArray tpls = result.get("biaya_tjh").getAsJsonArray();
                    for (int i = 1; i < tpls.size(); i++) {
                        SimulationStorage temp = new SimulationStorage();
                        temp.setId(String.valueOf(i));
                        temp.setTpl(tpls.get(i).getAsString().trim());

                        tplListString.add(temp.getTpl());
                        tplList.add(temp);
                    }
                    // Rebuilding creates a new adapter over the now-filled label list and applies
                    // the section states and listeners again to the freshly inflated views.
                    initUi();
                    initCntrl();
                }

                @Override
                public void fail(String why) {
                    progressDialog.dismiss();
                    // The "fail_get_simulation_data" tag is what the callback methods below match
                    // on to retry or leave.
                    showGeneralDialog(SimulationStep2Activity.this.getString(R.string.warning_text), why, SimulationStep2Activity.this.getString(R.string.try_again_text), SimulationStep2Activity.this.getString(R.string.cancel_text), "fail_get_simulation_data", false);

                }
            });
        }
        // Runs right after the request starts, not after it finishes, so a screen with only the
        // prompt exists behind the progress dialog.
        initUi();
        initCntrl();

    }

    /**
     * Inflates the layout and fetches every view again, so all references point at the current
     * layout even when this runs a second time.
     */
    private void initUi(){
        setContentView(R.layout.activity_simulation_step2);

        sTpl = (Spinner)findViewById(R.id.sSimulation2Tpl);

        etDamage = (EditText)findViewById(R.id.etSimulation2Damage);
        etEarthquake = (EditText)findViewById(R.id.etSimulation2Earthquake);
        etFlood = (EditText)findViewById(R.id.etSimulation2Flood);
        etTpl = (EditText)findViewById(R.id.etSimulation2Tpl);
        etSimulationPremiumAfterExpansion = (EditText)findViewById(R.id.etSimulation2PremiumAfterExpansion);


        cbDamage = (CheckBox)findViewById(R.id.cbSimulation2Damage);
        cbEarthquake = (CheckBox)findViewById(R.id.cbSimulation2Earthquake);
        cbFlood = (CheckBox)findViewById(R.id.cbSimulation2Flood);
        cbTpl = (CheckBox)findViewById(R.id.cbSimulation2Tpl);

        damageHolder = (LinearLayout)findViewById(R.id.simulation2DamageHolder);
        earthquakeHolder = (LinearLayout)findViewById(R.id.simulation2EarthquakeHolder);
        floodHolder = (LinearLayout)findViewById(R.id.simulation2FloodHolder);
        tplHolder = (LinearLayout)findViewById(R.id.simulation2TplHolder);

        btnCalculate = (Button)findViewById(R.id.btnSimulation2Count);
        btnNext = (Button)findViewById(R.id.btnSimulation2Next);

        tvHeaderText = (TextView)findViewById(R.id.tvGenHeaderTitle);
        ibtnBack = (FrameLayout)findViewById(R.id.flGenHeaderBack);

        tvHeaderText.setText(getString(R.string.premi_simulation));

        tplAdapter = new ArrayAdapter<String>(this,R.layout.item_spinner_text,tplListString);
        tplAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sTpl.setAdapter(tplAdapter);

        // Flags are set back to true first so a second run starts with every section available;
        // each unavailable section is locked through its setter while its flag is still true and
        // flagged only afterwards, because a false flag makes the setter do nothing.
        isEarthquakeAvailable = isFloodAvailable = isStrikeAvailable = isTplAvailable = true;
        if(simulationToBeSubmitted.getIsEarthquake()==1){
            setEarthquakeHolderUi(true);
        }else{
            setEarthquakeHolderUi(false);
            isEarthquakeAvailable = false;
        }
        if(simulationToBeSubmitted.getIsFlood()==1){
            setFloodHolderUi(true);
        }else{
            setFloodHolderUi(false);
            isFloodAvailable = false;
        }
        if(simulationToBeSubmitted.getIsStrike()==1){
            setDamageHolderUi(true);
        }else{
            setDamageHolderUi(false);
            isStrikeAvailable = false;
        }
        if(simulationToBeSubmitted.getIsTpl()==1){
            setTplHolderUi(true);
        }else{
            setTplHolderUi(false);
            isTplAvailable = false;
        }

        // Next stays disabled and greyed with genDivider until a calculation succeeds.
        btnNext.setEnabled(false);
        btnNext.setTextColor(getResources().getColor(R.color.genDivider));

    }



    /**
     * True shows the section at full opacity with its checkbox enabled; false dims it to half,
     * disables the checkbox and clears its result, leaving the checked state untouched; nothing
     * happens once the section is unavailable.
     */
    private void setEarthquakeHolderUi(boolean clearAndShow){
        if(isEarthquakeAvailable){
            if(clearAndShow){
                earthquakeHolder.setAlpha(1.0f);
                cbEarthquake.setEnabled(true);
            }else{
                earthquakeHolder.setAlpha(0.5f);
                cbEarthquake.setEnabled(false);
                etEarthquake.getText().clear();
            }
        }
    }

    private void setDamageHolderUi(boolean clearAndShow){
        if(isStrikeAvailable){
            if(clearAndShow){
                damageHolder.setAlpha(1.0f);
                cbDamage.setEnabled(true);
            }else{
                damageHolder.setAlpha(0.5f);
                cbDamage.setEnabled(false);
                etDamage.getText().clear();
            }
        }
    }

    private void setFloodHolderUi(boolean clearAndShow){
        if(isFloodAvailable){
            if(clearAndShow){
                floodHolder.setAlpha(1.0f);
                cbFlood.setEnabled(true);
            }else{
                floodHolder.setAlpha(0.5f);
                cbFlood.setEnabled(false);
                etFlood.getText().clear();
            }
        }
    }

    /**
     * Besides the checkbox, the TPL section also enables or disables and fades the spinner, so the
     * amount cannot change while the section is locked.
     */
    private void setTplHolderUi(boolean clearAndShow){
        if(isTplAvailable){
            if(clearAndShow){
                tplHolder.setAlpha(1.0f);
                cbTpl.setEnabled(true);
                sTpl.setEnabled(true);
                sTpl.setAlpha(1.0f);
            }else{
                tplHolder.setAlpha(0.5f);
                cbTpl.setEnabled(false);
                etTpl.getText().clear();
                sTpl.setEnabled(false);
                sTpl.setAlpha(0.5f);
            }
        }
    }

    /**
     * Every selection listener calls setButtonCalcuateUi(true) and then clearCalculationResult, so
     * a changed choice never leaves an old premium shown with Next enabled.
     */
    private void initCntrl(){
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sTpl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setButtonCalcuateUi(true);
                clearCalculationResult();
                // Position 0 is the prompt and clears both values; any other position, say 3,
                // gives tpl "3" and tplString the third label.
                if (position > 0) {
                    tpl = String.valueOf(position);

                    tplString = tplListString.get(position);
                } else {
                    tpl = null;
                    tplString = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only tpl is cleared here; tplString keeps its last value.
                tpl = null;
            }
        });

        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateSimulation();
            }
        });

        cbTpl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setButtonCalcuateUi(true);
                clearCalculationResult();
            }
        });

        cbEarthquake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setButtonCalcuateUi(true);
                clearCalculationResult();
            }
        });

        cbDamage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setButtonCalcuateUi(true);
                clearCalculationResult();
            }
        });
        cbFlood.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setButtonCalcuateUi(true);
                clearCalculationResult();
            }
        });


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no amount chosen "0" is stored, which SimulationStep3Activity treats as no
                // amount and leaves unconverted.
                if(tplString==null){
                    tplString = "0";
                }

                //will save the tpl choosen
                simulationToBeSubmitted.setTplChoosen(tplString);

                // The storage travels under the "data" key, the same key each step reads in its
                // own init code.
                Intent i = new Intent(getApplicationContext(),SimulationStep3Activity.class);
                i.putExtra("data", simulationToBeSubmitted);
                startActivity(i);
            }
        });

    }

    /**
     * Empties only the five displayed fields; the values parsed into the storage stay as they are.
     */
    private void clearCalculationResult(){
        etFlood.getText().clear();
        etDamage.getText().clear();
        etEarthquake.getText().clear();
        etTpl.getText().clear();
        etSimulationPremiumAfterExpansion.getText().clear();
    }

    /**
     * True puts the screen in editing mode: Calculate shown, premium hidden, Next disabled. False
     * puts it in result mode: Calculate hidden, premium shown, Next enabled with white text.
     */
    private void setButtonCalcuateUi(boolean canClick){
        if(canClick){
            btnCalculate.setVisibility(View.VISIBLE);
            etSimulationPremiumAfterExpansion.setVisibility(View.GONE);

            btnNext.setEnabled(false);
            btnNext.setTextColor(getResources().getColor(R.color.genDivider));
        }else{
            btnCalculate.setVisibility(View.GONE);
            etSimulationPremiumAfterExpansion.setVisibility(View.VISIBLE);

            btnNext.setEnabled(true);
            btnNext.setTextColor(getResources().getColor(R.color.whiteColor));
        }

    }

    /**
     * Both buttons are disabled for the length of the request, so a second request cannot start
     * and nothing is passed on before parsing; the callbacks turn them back on.
     */
    private void calculateSimulation(){
        btnNext.setEnabled(false);
        btnNext.setTextColor(getResources().getColor(R.color.genDivider));

        btnCalculate.setEnabled(false);
        btnCalculate.setTextColor(getResources().getColor(R.color.genDivider));

        String
                tplAvailable,
                tplValue,
                damageAvailable,
                earthquakeAvailable,
                floodAvailable
                ;

        clearCalculationResult();

        // Each checkbox is sent as "1" or "0"; the same strings are stored on the storage and read
        // back by step 3 through equals("1").
        if(cbTpl.isChecked()){
            tplAvailable= "1";
        }else{
            tplAvailable= "0";
        }
        if(cbDamage.isChecked()){
            damageAvailable="1";
        }else{
            damageAvailable="0";
        }
        if(cbEarthquake.isChecked()){
            earthquakeAvailable ="1";
        }else{
            earthquakeAvailable ="0";
        }
        if(cbFlood.isChecked()){
            floodAvailable ="1";
        }else{
            floodAvailable ="0";
        }

        // The request gets the spinner position rather than the label, and "0" when the prompt is
        // selected.
        tplValue = tpl;
        if(tplValue==null){
            tplValue = "0";
        }

        //the flag checker through all ui stack
        simulationToBeSubmitted.setIsEarthquakeChecked(earthquakeAvailable);
        // These flags are set before the request, so they are stored even if the calculation then
        // fails.
        simulationToBeSubmitted.setIsFloodChecked(floodAvailable);
        simulationToBeSubmitted.setIsTplChecked(tplAvailable);
        simulationToBeSubmitted.setIsStrikeChecked(damageAvailable);

        //disable every ui that will cause data changing
        setEarthquakeHolderUi(false);
        setDamageHolderUi(false);
        setTplHolderUi(false);
        setFloodHolderUi(false);

        SimulationTransport.calculateTotalPremium(
                this,
                simulationToBeSubmitted.getVehicleCost(),
                simulationToBeSubmitted.getInsuranceTypeNum(),
                simulationToBeSubmitted.getVehicleYear(),
                simulationToBeSubmitted.getPlateNumCode(),
                tplAvailable,
                tplValue,
                earthquakeAvailable,
                floodAvailable,
                damageAvailable,
                "0",
                "0",
                "",
                new SimulationTransport.SimulationCallback() {
                    @Override
                    public void success(JsonObject result) {
                        // Next is enabled here and again by setButtonCalcuateUi(false) on the
                        // following line, which also swaps Calculate for the premium field.
                        btnNext.setEnabled(true);
                        btnNext.setTextColor(getResources().getColor(R.color.whiteColor));

                        setButtonCalcuateUi(false);
                        btnCalculate.setEnabled(true);
                        btnCalculate.setTextColor(getResources().getColor(R.color.whiteColor));

                        // Unlocking goes through the setters, so unavailable sections stay dimmed
                        // and locked.
                        setEarthquakeHolderUi(true);
                        setDamageHolderUi(true);
                        setTplHolderUi(true);
                        setFloodHolderUi(true);

                        // Must come before the fields are filled, since the getters below return
                        // what resultParse stores; the same values go on to step 3.
                        simulationToBeSubmitted.resultParse(result);

                        etSimulationPremiumAfterExpansion.setText(simulationToBeSubmitted.getPremAfterExpansion());

                        etEarthquake.setText(simulationToBeSubmitted.getEarthquake());
                        etTpl.setText(simulationToBeSubmitted.getTpl());
                        etDamage.setText(simulationToBeSubmitted.getStrike());
                        etFlood.setText(simulationToBeSubmitted.getFlood());

                    }

                    @Override
                    public void fail(String why) {
                        // On failure the sections are unlocked and the screen returns to editing
                        // mode with Next disabled, so only a later successful calculation allows
                        // moving on.
                        btnCalculate.setEnabled(true);
                        btnCalculate.setTextColor(getResources().getColor(R.color.whiteColor));

                        setEarthquakeHolderUi(true);
                        setDamageHolderUi(true);
                        setTplHolderUi(true);
                        setFloodHolderUi(true);

                        setButtonCalcuateUi(true);
                    }
                }
        );

    }

    @Override
    public void positiveBtnClicked(String tag) {
        // Only the load-failure tag is handled; retry runs initData again, which rebuilds the
        // lists and sends a new request.
        switch (tag){
            case "fail_get_simulation_data":
                initData();
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String tag) {
        switch (tag){
            case "fail_get_simulation_data":
                // Cancel on the load-failure dialog leaves this step through normal back
                // navigation.
                onBackPressed();
                break;
        }
    }
}
