/*
 * Builds a towing request form. The user picks one address source: the GPS location, the insured's
 * stored address, or a new typed address whose province and city come from search dialogs. The
 * user also picks a vehicle condition from a spinner filled from local DAO storage, and can add
 * remarks and tick the claim box. The host activity must implement FragmentCallback. It supplies
 * addresses and province or city picks through the public setters and receives the validated
 * request through requestTowing. The three address listeners keep the radio buttons mutually
 * exclusive by hand and record the choice in addressSelection, which the save handler reads.
 */
package com.selroren.raksaclaim2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.SearchDialogStorage;
import com.selroren.raksaclaim2.storage.VehicleConditionStorage;

import java.util.ArrayList;
import java.util.List;

public class TowingInputDataFragment extends Fragment {

    /**
     * The host activity implements this interface. Here showSearchDialog is called with 1 for
     * province and 2 for city. requestTowing receives addressFrom as "G" for GPS, "I" for insured
     * and "M" for a manually typed address.
     */
    public interface FragmentCallback{
        void showSearchDialog(int type);
        void showMap();
        void requestTowing(String address, String province, String city, String towingCause, boolean wantToClaim, String addressFrom, String remark);
    }
    /**
     * Set in onAttach by casting the context, so a host that does not implement FragmentCallback
     * fails there with a ClassCastException.
     */
    private FragmentCallback callback;

    private NestedScrollView scrollView;
    private EditText etProvince, etCity, etRemarks, etGpsAddress, etInsuredAddress, etNewAddress;
    private LinearLayout llInsuredAddressHolder;
    private RelativeLayout rlGpsAddressHolder;
    private RadioButton rbGpsAddress, rbInsuredAddress, rbNewAddress;
    private CheckBox cbWantToClaim;
    private Button btnSave;
    private Spinner sVehCondition;
    private Button btnChangeLoc;
    private TextView tvDisclaimer;

    private View rootView;

    /**
     * Spinner labels, built in the same order as vehConditionStorageList. Spinner position p
     * therefore maps to vehConditionStorageList.get(p), provided the language is "en" or "id" so
     * that every entry got a label.
     */
    private List<String> carConditionStringList;
    private List<VehicleConditionStorage> vehConditionStorageList;
    /**
     * province and city are read from the text fields only when save is pressed. causeCode holds
     * the selected condition's code, and "" means no condition is chosen, which the save handler
     * rejects.
     */
    private String province, city, causeCode;
    private boolean isWantToClaimSelected;

    /**
     * Values for addressSelection. resetUi sets it to -1, meaning no address source has been
     * chosen yet.
     */
    private final int GPS_SELECTED = 1, NEW_ADDRESS_SELECTED = 2, INSURED_ADDRESS_SELECTED = 3;
    private int addressSelection;

    /**
     * Scratch arrays reused in initUi to append an AllCaps filter after each field's existing
     * filters.
     */
    private InputFilter[] editFilters, newFilters;

    /**
     * Uses getActivity(), so this only works while the fragment is attached to its activity.
     */
    private DaoSession getDaoSession() {
        return ((BaseApplication) getActivity().getApplication()).getDaoSession();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback=(FragmentCallback)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_towing_input_data, container, false);
        // The order matters: the label list must exist before initUi builds the adapter, and the
        // views must be bound before initCntrl attaches listeners.
        initData();
        initUi();
        initCntrl();

        // The listeners are attached by now, so checking GPS runs its handler. That sets
        // addressSelection to GPS_SELECTED and enables the change-location button. The two
        // unchecks below reach handlers that do nothing on false.
        rbGpsAddress.setChecked(true);
        rbInsuredAddress.setChecked(false);
        rbNewAddress.setChecked(false);

        return rootView;
    }

    private void initData(){
        carConditionStringList = new ArrayList<> ();
        // The order of loadAll() fixes the spinner order, and the label loop below depends on
        // that.
        vehConditionStorageList = getDaoSession().getVehicleConditionStorageDao().loadAll();

        isWantToClaimSelected =false;

        causeCode = "";
        for (VehicleConditionStorage object : vehConditionStorageList){
            // Only "en" and "id" add a label: "en" uses DescEn and "id" uses DescIn.
            if (Util.getLanguage(getContext()).equalsIgnoreCase("en")){
                carConditionStringList.add(object.getDescEn());
            }else if (Util.getLanguage(getContext()).equalsIgnoreCase("id")){
                carConditionStringList.add(object.getDescIn());
            }
        }
    }

    private void initUi(){
        rbInsuredAddress = (RadioButton)rootView.findViewById(R.id.rbTowingInsuredAddress);
        rbNewAddress = (RadioButton)rootView.findViewById(R.id.rbTowingNewAddress);
        cbWantToClaim = (CheckBox)rootView.findViewById(R.id.cbTowingDoClaim);
        rbGpsAddress = (RadioButton)rootView.findViewById(R.id.rbTowingGpsAddress);
        etInsuredAddress = (EditText)rootView.findViewById(R.id.etTowingInsuredAddress);
        etNewAddress = (EditText)rootView.findViewById(R.id.etTowingNewAddress);
        etGpsAddress = (EditText)rootView.findViewById(R.id.etTowingGpsAddress);

        etProvince =(EditText)rootView.findViewById(R.id.etTowingProvince);
        etRemarks =(EditText)rootView.findViewById(R.id.etTowingRemarks);
        etCity =(EditText)rootView.findViewById(R.id.etTowingCity);
        sVehCondition = (Spinner)rootView.findViewById(R.id.sTowingCarCondition);
        btnSave = (Button)rootView.findViewById(R.id.btnTowingPosBtn);
        btnChangeLoc =(Button)rootView.findViewById(R.id.btnTowingChangeGpsLoc);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.svTowingInputData);
        llInsuredAddressHolder = (LinearLayout) rootView.findViewById(R.id.llTowingCheckboxInsuredAddressHolder);
        rlGpsAddressHolder = (RelativeLayout) rootView.findViewById(R.id.rlTowingCheckboxGpsAddressHolder);
        tvDisclaimer = (TextView)rootView.findViewById(R.id.tvTowingInputDisclaimer);


        // Wraps the label list built in initData, so initData must run first.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_text, carConditionStringList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sVehCondition.setAdapter(arrayAdapter);

        // Copies the field's current filters and adds AllCaps at the end, so earlier filters keep
        // working and typed remarks become upper case.
        editFilters = etRemarks.getFilters();
        newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new InputFilter.AllCaps();
        etRemarks.setFilters(newFilters);

        // Same append for the new-address field, so manual addresses are entered in upper case
        // like the GPS and city values set elsewhere.
        editFilters = etNewAddress.getFilters();
        newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new InputFilter.AllCaps();
        etNewAddress.setFilters(newFilters);

        // The disclaimer comes from the setup row labelled "TEXTTOWING". For "id" it shows that
        // row's url field, otherwise its description field. A single matching row is expected.
        if (Util.getLanguage(getContext()).equalsIgnoreCase("id")) {
            tvDisclaimer.setText(getDaoSession().getRaksaSetupStorageDao().queryBuilder().
                    where(RaksaSetupStorageDao.Properties.Label.eq("TEXTTOWING")).
                    unique().
                    getUrl());
        }else{
            tvDisclaimer.setText(getDaoSession().getRaksaSetupStorageDao().queryBuilder().
                    where(RaksaSetupStorageDao.Properties.Label.eq("TEXTTOWING")).
                    unique().
                    getDescription());
        }

        // Runs before initCntrl attaches listeners, so the setChecked(false) calls inside resetUi
        // trigger no handlers.
        resetUi();
    }

    private void initCntrl(){
        // Choosing the insured address is only accepted when its text is non-empty, and that text
        // is filled by setInsuredAddress. The field stays disabled even when chosen, so it is
        // shown read-only. Province and city are cleared because the insured request sends them as
        // empty strings.
        rbInsuredAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    if (!etInsuredAddress.getText().toString().isEmpty()) {

                        // Unchecking GPS here runs the GPS listener's else branch, which disables
                        // the change-location button.
                        rbGpsAddress.setChecked(false);
                        etGpsAddress.setEnabled(false);
                        etGpsAddress.setAlpha(0.5f);

                        rbNewAddress.setChecked(false);
                        etNewAddress.setEnabled(false);
                        etNewAddress.setAlpha(0.5f);

                        rbInsuredAddress.setChecked(true);
                        etInsuredAddress.setEnabled(false);
                        etInsuredAddress.setAlpha(1);

                        etProvince.setEnabled(false);
                        etProvince.setAlpha(0.5f);
                        etProvince.getText().clear();

                        etCity.setEnabled(false);
                        etCity.setAlpha(0.5f);
                        etCity.getText().clear();

                        addressSelection =INSURED_ADDRESS_SELECTED;

                    }else {

                        // Empty insured address: the button unchecks itself. The handler runs
                        // again with false and does nothing, and addressSelection keeps its
                        // previous value.
                        rbInsuredAddress.setChecked(false);
                        etInsuredAddress.setEnabled(false);
                        etInsuredAddress.setAlpha(0.5f);
                    }


                }
            }
        });

        // New address: clears the other two sources, enables typing the address, and starts
        // province-then-city selection at step 1.
        rbNewAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    rbGpsAddress.setChecked(false);
                    etGpsAddress.setEnabled(false);
                    etGpsAddress.setAlpha(0.5f);

                    rbInsuredAddress.setChecked(false);
                    etInsuredAddress.setEnabled(false);
                    etInsuredAddress.setAlpha(0.5f);

                    etProvince.getText().clear();
                    etCity.getText().clear();

                    // Step 1 makes province tappable and keeps city disabled until a province is
                    // picked through setProvince.
                    setLocSearchUi(1);


                    rbNewAddress.setChecked(true);
                    etNewAddress.setEnabled(true);
                    etNewAddress.setAlpha(1);


                    addressSelection =NEW_ADDRESS_SELECTED;
                }
            }
        });

        // The else branch runs whenever another option unchecks GPS, so the change-location button
        // is usable only while GPS is the chosen source.
        rbGpsAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {

                    rbInsuredAddress.setChecked(false);
                    etInsuredAddress.setEnabled(false);
                    etInsuredAddress.setAlpha(0.5f);

                    rbNewAddress.setChecked(false);
                    etNewAddress.setEnabled(false);
                    etNewAddress.setAlpha(0.5f);

                    etProvince.setEnabled(false);
                    etProvince.setAlpha(0.5f);
                    etProvince.getText().clear();

                    etCity.setEnabled(false);
                    etCity.setAlpha(0.5f);
                    etCity.getText().clear();

                    // GPS is already checked here, so this call changes no state and the handler
                    // is not called again.
                    rbGpsAddress.setChecked(true);
                    etGpsAddress.setEnabled(false);
                    etGpsAddress.setAlpha(1);


                    addressSelection =GPS_SELECTED;
                    btnChangeLoc.setEnabled(true);
                    btnChangeLoc.setTextColor(getResources().getColor(R.color.whiteColor));
                }else{
                    btnChangeLoc.setEnabled(false);
                    btnChangeLoc.setTextColor(getResources().getColor(R.color.genDivider));
                }
            }
        });

        // Mirrors the checkbox into isWantToClaimSelected, which is sent with every request.
        cbWantToClaim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    isWantToClaimSelected = true;

                }else{
                    isWantToClaimSelected = false;
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Util.noDoubleClicked(btnSave, 3000);

                province = etProvince.getText().toString().trim();
                city = etCity.getText().toString().trim();
                // -1 means no address source was ever chosen, so the request is refused with a
                // toast.
                if (addressSelection != -1) {

                    // Cause "09" needs remarks whatever the address source, because the check runs
                    // before the source branches. The remarks field is only shown for "09".
                    if (causeCode.equalsIgnoreCase("09") && etRemarks.getText().toString().isEmpty()){
                        Toast.makeText(getContext(),getString(R.string.insert_all_data_to_proceed_text), Toast.LENGTH_LONG).show();

                        return;
                    }
                    if (addressSelection == NEW_ADDRESS_SELECTED) {

                        // Example: new address typed and province picked, but city still empty.
                        // city equals "", so a toast is shown and no request is sent.
                        if (causeCode.equals("") || etNewAddress.getText().length() == 0 || province.equals("") || city.equals("")) {
                            Toast.makeText(getContext(),getString(R.string.insert_all_data_to_proceed_text), Toast.LENGTH_LONG).show();

                            return;
                        }

                        // This is the only branch that sends province and city. The address is
                        // trimmed, but remarks are sent untrimmed.
                        callback.requestTowing(etNewAddress.getText().toString().trim(), province, city, causeCode, isWantToClaimSelected, "M", etRemarks.getText().toString());


                    }else if (addressSelection == INSURED_ADDRESS_SELECTED) {

                        if (causeCode.equals("")) {
                            Toast.makeText(getContext(),getString(R.string.insert_all_data_to_proceed_text), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The insured address carries no province or city, so empty strings are
                        // sent.
                        callback.requestTowing(etInsuredAddress.getText().toString().trim(), "", "", causeCode, isWantToClaimSelected, "I", etRemarks.getText().toString());
                    }else{

                        // The remaining case is GPS_SELECTED. It needs a cause and a non-empty GPS
                        // address, which the host supplies through setGpsAddress.
                        if (causeCode.equals("")) {
                            Toast.makeText(getContext(),getString(R.string.insert_all_data_to_proceed_text), Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (etGpsAddress.getText().toString().isEmpty()){
                            Toast.makeText(getContext(),getString(R.string.insert_all_data_to_proceed_text), Toast.LENGTH_LONG).show();
                            return;
                        }

                        callback.requestTowing(etGpsAddress.getText().toString().trim(), "", "", causeCode, isWantToClaimSelected, "G", etRemarks.getText().toString());
                    }


                } else {
                    Toast.makeText(getContext(),getString(R.string.insert_all_data_to_proceed_text), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnChangeLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.showMap();
            }
        });
        sVehCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Maps the spinner position straight to the stored entry's cause code. Remarks are
                // cleared on every change so text typed for "09" is not sent with another cause.
                causeCode = vehConditionStorageList.get(position).getCauseCode();

                etRemarks.getText().clear();
                if (causeCode.equalsIgnoreCase("09")){
                    etRemarks.setVisibility(View.VISIBLE);
                }else{
                    etRemarks.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, causeCode goes back to "", so save refuses until a
                // condition is chosen.
                causeCode="";
            }
        });
        etNewAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                scrollView.requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the EditText still handles the
                // touch and takes focus.
                return false;
            }
        });

        etInsuredAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        etRemarks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Opens the city search. The field is disabled until setProvince moves to step 2, and a
        // disabled view gets no clicks.
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.showSearchDialog(2);
            }
        });
        etProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the province search. The result comes back through setProvince.
                callback.showSearchDialog(1);
            }
        });
    }

    /**
     * Called by the host with the resolved location. An empty string disables the GPS option but
     * leaves addressSelection unchanged. A null argument throws at isEmpty(). The text is stored
     * in upper case.
     */
    public void setGpsAddress(String address){
        if (address.isEmpty()){
            rbGpsAddress.setSelected(false);
            rbGpsAddress.setEnabled(false);
            rlGpsAddressHolder.setAlpha(0.5f);

        }else{
            rbGpsAddress.setEnabled(true);
            rlGpsAddressHolder.setAlpha(1);
        }

        etGpsAddress.setText(address.toUpperCase());


    }

    /**
     * null and "" both disable the insured option and leave an empty field. A non-empty address
     * enables the radio button, but the field stays read-only. The insured listener later checks
     * this text before accepting the choice.
     */
    public void setInsuredAddress(String address){


        if (address != null) {

            if (address.equals("")) {
                rbInsuredAddress.setSelected(false);
                rbInsuredAddress.setEnabled(false);
                llInsuredAddressHolder.setAlpha(0.5f);

                etInsuredAddress.setEnabled(false);
                etInsuredAddress.setAlpha(0.5f);

            }else{


                rbInsuredAddress.setEnabled(true);
                llInsuredAddressHolder.setAlpha(1);

                etInsuredAddress.setEnabled(false);
                etInsuredAddress.setAlpha(1);
            }

            etInsuredAddress.setText(address);
        }else{
            rbInsuredAddress.setSelected(false);
            rbInsuredAddress.setEnabled(false);
            llInsuredAddressHolder.setAlpha(0.5f);

            etInsuredAddress.setEnabled(false);
            etInsuredAddress.setAlpha(0.5f);
            etInsuredAddress.setText("");
        }


    }



    /**
     * Stores the chosen city name in upper case. The save handler reads it back from the field for
     * new-address requests.
     */
    public void setCity(SearchDialogStorage cityStorage){
        etCity.setText(cityStorage.getItemName().toUpperCase());
    }

    /**
     * Picking a province moves to step 2, which enables city and clears any earlier city. A
     * changed province therefore needs a new city pick.
     */
    public void setProvince(SearchDialogStorage provinceStorage){
        etProvince.setText(provinceStorage.getItemName().toUpperCase());
        setLocSearchUi(2);
    }
    /**
     * Clears all selections and text and disables every input. addressSelection set to -1 makes
     * save refuse until a source is chosen.
     */
    private void resetUi(){
        addressSelection =-1;

        isWantToClaimSelected = false;
        rbGpsAddress.setChecked(false);
        rbNewAddress.setChecked(false);
        rbInsuredAddress.setChecked(false);
        cbWantToClaim.setChecked(false);


        //DISABLE NEW ADDRESS ETC
        etNewAddress.setEnabled(false);
        etNewAddress.setAlpha(0.5f);

        etInsuredAddress.setEnabled(false);
        etInsuredAddress.setAlpha(0.5f);
        etProvince.setEnabled(false);

        etProvince.setAlpha(0.5f);
        etProvince.getText().clear();

        etCity.setEnabled(false);
        etCity.setAlpha(0.5f);
        etCity.getText().clear();
        // Asks for a province first, matching step 1 where city stays disabled until a province
        // exists.
        etCity.setHint(getString(R.string.choose_your_province));

        etProvince.getText().clear();
        etGpsAddress.getText().clear();
        etInsuredAddress.getText().clear();
        etNewAddress.getText().clear();
    }

    /**
     * Step 1 means the province is tappable and the city is locked. Step 2 means both are tappable
     * with a cleared city. Any other value changes nothing.
     */
    private void setLocSearchUi(int step){
        switch(step){

            case 1:
                etProvince.setEnabled(true);
                etCity.setEnabled(false);
                etCity.setHint(getString(R.string.choose_your_province));

                etProvince.setAlpha(1);
                etCity.setAlpha(0.5f);

                break;
            case 2:
                etProvince.setEnabled(true);
                etCity.setEnabled(true);
                etCity.setHint(getString(R.string.choose_your_city));
                etCity.getText().clear();

                etProvince.setAlpha(1);
                etCity.setAlpha(1);


                break;
        }
    }
}
