/*
 * Collects a fire insurance quote request for one building, checks it and posts it, then shows the
 * server's answer. initUi binds the views and the header back button, and initCntrl then adds the
 * price formatter and click listeners, so onCreate calls them in that order after setContentView.
 * A province chosen in the search dialog comes back through itemSelected into tvFireProvince,
 * whose text submitSimulation later reads. The result dialog reports back through
 * positiveBtnClicked.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.SearchAndListDialog;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.SearchDialogStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

/**
 * Quote simulation form for fire insurance of a building: address, province, postal code and the
 * building value as sum insured. It is sent as submit_simulation_4auto_or_motor with uw_class "FIRE".
 */
public class FireSimulationActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback, SearchAndListDialog.DialogCallback {

    /**
     * Form fields read by submitSimulation; edittextPrice holds the amount as the formatter leaves
     * it.
     */
    private EditText etFireAddress, etFirePostalCode, edittextPrice;
    private TextView tvGenHeaderTitle, tvFireProvince;
    private FrameLayout flGenHeaderBack;
    private Button submitSimulation;
    /**
     * Overlay shown while the request runs and hidden again in its callback.
     */
    private LinearLayout llLoading;


    /*==================================================================================================================
     *                  MASTER ACTIVITY SECTION - DEFAULT METHOD
     *=================================================================================================================*/

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initUi looks up its views.
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_fire_simulation);

        initUi();
        initCntrl();
    }

    /**
     * Logs the screen each time it comes to the front, not only when it is first created.
     */
    @Override protected void onResume() { super.onResume();logScreen("Simulation Fire Screen", getClass().getName());}

    /*==================================================================================================================
     *                  MASTER ACTIVITY SECTION - CUSTOM METHOD
     *=================================================================================================================*/

    @Override
    public void positiveBtnClicked(String tag) {
        // "GOAL" is the tag of the result dialog; confirming it goes to the home screen.
        if(tag.equals("GOAL")){
            Intent simulation = new Intent(this, NewHomeActivity.class);
            startActivity(simulation);
        }
    }

    /**
     * Every dialog here is shown with an empty negative label, so no tag needs handling.
     */
    @Override
    public void negativeBtnClicked(String tag) { }

    /**
     * Only the province search (type 1) is opened here.
     */
    @Override
    public void itemSelected(SearchDialogStorage item, int searchType) {
        // The search type is ignored; the chosen name is shown as it is and later sent as
        // state_province.
        tvFireProvince.setText(item.getItemName());
    }

    private void initUi () {
        tvGenHeaderTitle = findViewById(R.id.tvGenHeaderTitle);
        tvGenHeaderTitle.setText(R.string.fire_insurance);

        flGenHeaderBack = findViewById(R.id.flGenHeaderBack);
        // The header's back area behaves like the system back key.
        flGenHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed();}
        });

        etFireAddress = findViewById(R.id.etFireAddress);
        tvFireProvince = findViewById(R.id.tvFireProvince);
        etFirePostalCode = findViewById(R.id.etFirePostalCode);
        edittextPrice = findViewById(R.id.edittextPrice);
        submitSimulation = findViewById(R.id.submitSimulation);
        llLoading = findViewById(R.id.llLoading);
    }

    private void initCntrl () {
        edittextPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field is left alone, so the user can clear the price.
                if (!s.toString().equalsIgnoreCase("")) {
                    // The watcher is removed before setText, because setText would call
                    // afterTextChanged again and format without end; it is added back once the
                    // text is set.
                    edittextPrice.removeTextChangedListener(this);
                    String value = Util.priceFormatter(s.toString());
                    edittextPrice.setText(value);
                    // The cursor is moved to the end of the formatted text so the next digit is
                    // typed there.
                    edittextPrice.setSelection(value.length());
                    edittextPrice.addTextChangedListener(this);
                }
            }
        });

        tvFireProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 opens the province search with no extra filters; the choice comes back
                // through itemSelected.
                showSearch(1, "", "", "");
            }
        });

        submitSimulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSimulation();
            }
        });
    }

    private void submitSimulation() {
        String address = etFireAddress.getText().toString().trim();
        String province = tvFireProvince.getText().toString().trim();
        String postalCode = etFirePostalCode.getText().toString().trim();
        // Commas are removed so the value sent has no separators; unlike the other fields it is
        // not trimmed.
        String priceEdit = edittextPrice.getText().toString().replace(",", "");

        // Checks run in order and only the first failure is shown, so an empty address hides any
        // province or price problem; positiveBtnClicked ignores these tags, so Ok only closes the
        // warning.
        if (address.isEmpty()) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.address_cannot_be_empty), "Ok", "", "txtAddress", false);
        } else if (province.isEmpty()) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.choose_your_province), "Ok", "", "txtProvince", false);
        } else if (postalCode.length() != 5) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.fire_postal_code_invalid), "Ok", "", "txtPostalCode", false);
        } else if (priceEdit.isEmpty()) {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.add_si), "Ok", "", "txtPrice", false);
        } else {
            llLoading.setVisibility(View.VISIBLE);
            // The form fields are posted as a multipart request to the base URL, together with the
            // device, language, and the signed-in user's id and token.
            Ion.with(this)
                    .load(Util.getBaseUrl())
                    .setLogging("IONLOG", Log.DEBUG)
                    .setMultipartParameter("api", "submit_simulation_4auto_or_motor")
                    .setMultipartParameter("device", "And")
                    .setMultipartParameter("hardwareId", Util.getDeviceId(this))
                    .setMultipartParameter("osVersion", Util.getOsVersion())
                    .setMultipartParameter("language", Util.getLanguage(this))
                    .setMultipartParameter("userid", UserStorage.getUserStorage(this).getUserId())
                    .setMultipartParameter("token", UserStorage.getUserStorage(this).getToken())
                    .setMultipartParameter("uw_class", "FIRE")
                    .setMultipartParameter("address", address)
                    .setMultipartParameter("state_province", province)
                    .setMultipartParameter("postal_code", postalCode)
                    .setMultipartParameter("price", priceEdit)
                    .asJsonObject()
                    .setCallback(IonMaster.getJsonFutureCallback(this, new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String error, Object response) {
                            llLoading.setVisibility(View.GONE);
                            if (error == null) {
                                String message = ((JsonObject) response).get("message").getAsString();
                                // The message may hold literal backslash-n pairs, which become
                                // real line breaks, so Premium\nTotal shows on two lines.
                                showGeneralDialog(getString(R.string.your_simulation_text), message.replace("\\n", "\n"), "Ok", "", "GOAL", false);
                            } else {
                                // On error the form stays filled, so the user can send it again.
                                Toast.makeText(FireSimulationActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }));
        }
    }
}
