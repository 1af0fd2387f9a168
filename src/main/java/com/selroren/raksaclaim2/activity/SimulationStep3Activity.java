/*
 * Third step of the simulation: shows a summary of the storage received as the "data" extra, from
 * the vehicle details to the premiums parsed in step 2, and on Next passes it to
 * SimulationStep4Activity. The checkboxes mirror the "1"/"0" flags step 2 stored from its own
 * checkboxes, and no listeners are attached to them or to the fields. Before forwarding, the
 * chosen liability label has "juta" turned into digits unless it is "0", the value step 2 stores
 * when no amount was picked.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.SimulationStorage;

public class SimulationStep3Activity extends ApplicationMasterActivity {
    private EditText
            //masterData
            etInsuranceType,
            etPlateType,
            etProdYear,
            etVehicleCost,
            //calculated data
            etEarthquake,
            etTpl,
            etDamage,
            etFlood,
            etTotalCost,
            etDiscount,
            etAdminCost,
            etTplAmount,
            etSimulationTaxPremium,
            etSimulationPremiumAfterExpansion
            ;
    private CheckBox cbEarthquake,cbDamage,cbFlood,cbTpl;
    private Button btnNext;

    private FrameLayout ibtnBack;
    private TextView tvHeaderText;

    private SimulationStorage storageToBeSubmitted;


    /**
     * Order matters: initData must load the storage before initUi reads it, and initCntrl needs
     * the views that initUi binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initUi();
        initCntrl();
    }

    private void initData(){
        // This is the storage step 2 updated with its checked flags, chosen label and parsed
        // premiums.
        storageToBeSubmitted = getIntent().getParcelableExtra("data");
    }

    private void initUi(){
        setContentView(R.layout.activity_simulation_step3);

        //text data
        etInsuranceType = (EditText)findViewById(R.id.etSimulation3CarInsuranceType);
        etPlateType = (EditText)findViewById(R.id.etSimulation3PlateNum);
        etProdYear = (EditText)findViewById(R.id.etSimulation3ProdYear);
        etTpl = (EditText)findViewById(R.id.etSimulation3Tpl);
        etVehicleCost = (EditText)findViewById(R.id.etSimulation3CoverageValue);
        etDamage = (EditText)findViewById(R.id.etSimulation3Damage);
        etEarthquake = (EditText)findViewById(R.id.etSimulation3Earthquake);
        etTotalCost = (EditText)findViewById(R.id.etSimulation3TotalCost);
        etDiscount = (EditText)findViewById(R.id.etSimulation3Discount);
        etAdminCost = (EditText)findViewById(R.id.etSimulation3AdminCost);
        etFlood = (EditText)findViewById(R.id.etSimulation3Flood);
        etTplAmount = (EditText)findViewById(R.id.etSimulation3TplAmount);
        etSimulationTaxPremium = (EditText)findViewById(R.id.etSimulation3TaxPremium);
        etSimulationPremiumAfterExpansion = (EditText)findViewById(R.id.etSimulation3PremiumAfterExpansion);

        //checkbox
        cbDamage = (CheckBox)findViewById(R.id.cbSimulation3Damage);
        cbEarthquake = (CheckBox)findViewById(R.id.cbSimulation3Earthquake);
        cbFlood = (CheckBox)findViewById(R.id.cbSimulation3Flood);
        cbTpl = (CheckBox)findViewById(R.id.cbSimulation3Tpl);

        //button
        btnNext = (Button)findViewById(R.id.btnSimulation3Next);

        tvHeaderText = (TextView)findViewById(R.id.tvGenHeaderTitle);
        ibtnBack = (FrameLayout)findViewById(R.id.flGenHeaderBack);

        // Same title as step 2 because both screens share the header layout ids.
        tvHeaderText.setText(getString(R.string.premi_simulation));

        //fill the gaps
        etInsuranceType.setText(storageToBeSubmitted.getInsuranceType());
        etPlateType.setText(storageToBeSubmitted.getPlateNumCode());
        etProdYear.setText(storageToBeSubmitted.getVehicleYear());
        // etTpl shows the chosen amount label (tplChoosen), while etTplAmount below shows getTpl,
        // the value step 2 displayed in its own TPL result field.
        etTpl.setText(storageToBeSubmitted.getTplChoosen());
        etVehicleCost.setText(storageToBeSubmitted.getVehicleCostToBeDisplayed());
        etDamage.setText(storageToBeSubmitted.getStrike());
        etEarthquake.setText(storageToBeSubmitted.getEarthquake());
        etTotalCost.setText(storageToBeSubmitted.getTotalCost());
        etDiscount.setText(storageToBeSubmitted.getDiscount());
        etAdminCost.setText(storageToBeSubmitted.getAdministration());
        etFlood.setText(storageToBeSubmitted.getFlood());
        // getPremium, getTotalCost, getDiscount and getAdministration are shown only here, not on
        // step 2's result fields.
        etTplAmount.setText(storageToBeSubmitted.getTpl());
        etSimulationTaxPremium.setText(storageToBeSubmitted.getPremium());
        etSimulationPremiumAfterExpansion.setText(storageToBeSubmitted.getPremAfterExpansion());

        //check the checkboxes
        if(storageToBeSubmitted.getIsEarthquakeChecked().equals("1")){
            cbEarthquake.setChecked(true);
        }else{
            cbEarthquake.setChecked(false);
        }
        // Like the earthquake box above, any stored value other than "1", such as "0", leaves the
        // box unchecked.
        if(storageToBeSubmitted.getIsFloodChecked().equals("1")){
            cbFlood.setChecked(true);
        }else{
            cbFlood.setChecked(false);
        }
        if(storageToBeSubmitted.getIsStrikeChecked().equals("1")){
            cbDamage.setChecked(true);
        }else{
            cbDamage.setChecked(false);
        }
        if(storageToBeSubmitted.getIsTplChecked().equals("1")){
            cbTpl.setChecked(true);
        }else{
            cbTpl.setChecked(false);
        }


    }

    private void initCntrl(){
        // The header back control behaves like the system back button, returning to step 2.
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every occurrence of "juta" is replaced by "000000" and nothing else in the label
                // changes; the result is written back, so pressing Next again after returning
                // finds no "juta" and forwards the value unchanged.
                if(!storageToBeSubmitted.getTplChoosen().equals("0")){
                    //turn the "juta" (million) label into digits
                    storageToBeSubmitted.setTplChoosen(storageToBeSubmitted.getTplChoosen().replace("juta","000000"));
                }

                // The storage is forwarded under the same "data" key this activity read in
                // initData.
                Intent i = new Intent(getApplicationContext(),SimulationStep4Activity.class);
                i.putExtra("data",storageToBeSubmitted);
                startActivity(i);
            }
        });
    }

}
