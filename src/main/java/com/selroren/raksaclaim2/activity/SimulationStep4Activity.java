/*
 * Collects the customer, vehicle, address and referral answers for the last step of a premium
 * simulation, validates them, and posts them together with the amounts from earlier steps. The
 * SimulationStorage parcel from the launching intent carries those earlier amounts, and
 * submitSimulation strips their dot separators and merges them with the form fields into one JSON
 * body wrapped with the simulation credentials. Address entry is a cascade: province, city,
 * district and village are picked in that order through a search dialog, whose choice comes back
 * through itemSelected and then setLocSearchUi, which unlocks the next level and clears the levels
 * below. Dialog results are routed by tag string, and the "finish_simulation" tag sends the user
 * to the home screen with a cleared task.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.SearchAndListDialog;
import com.selroren.raksaclaim2.iontransport.SimulationTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.SearchDialogStorage;
import com.selroren.raksaclaim2.storage.SimulationStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

/**
 * Implements both dialog callback interfaces so the general dialog can report button presses by
 * tag and the search dialog can hand back the chosen location item and its level.
 */
public class SimulationStep4Activity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback, SearchAndListDialog.DialogCallback {

    private FrameLayout ibtnBack;
    private EditText etName, etEmail, etPhone, etCarBrand, etCarModel, etCarCategory, etAddress, etRtRw, etProvince, etCity,
            etDistrict, etVillage, etFriend, etMarketing, etOther;
    private LinearLayout friendHolder, marketingHolder, otherHolder;
    private TextView tvHeaderText, tvErrorEmail;
    private RadioGroup rgWhereKnowApp;
    private RadioButton rbFriend, rbMarketing, rbGoogle, rbMediaPromo, rbRaksaOnlineMobile, rbOther;
    private Button btnSbmitSim;
    /**
     * Snapshot of the trimmed form values taken on submit and used only for the empty-field check;
     * submitSimulation reads the EditTexts again itself.
     */
    private String name, email, phone, carBrand, carModel, carCategory, address, rtRw, province, city, district, village;
    private ProgressDialog progressDialog;
    /**
     * Must be present in the intent under the key "data", since submitSimulation calls its getters
     * without a null check.
     */
    private SimulationStorage storageToBeSubmitted;
    private ScrollView scrollView;

    /**
     * Level of the location field last tapped: 1 province, 2 city, 3 district, 4 village.
     */
    private int searchType;

    // obtained from the selected dialog item
    private String provinceCode, cityCode, districtCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initCntrl attaches listeners to the views that initUi looks up, so
        // running it earlier would dereference null fields.
        initData();
        initUi();
        initCntrl();
    }

    private void initData(){
        // Returns null if the previous step did not put a parcel under "data".
        storageToBeSubmitted = getIntent().getParcelableExtra("data");
    }

    private void initUi(){
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_simulation_step4);

        scrollView = (ScrollView) findViewById(R.id.svSimulationStep4Scroll);
        etName = (EditText) findViewById(R.id.etSimulation4Name);
        etEmail = (EditText) findViewById(R.id.etSimulation4EmailAddress);
        etPhone = (EditText) findViewById(R.id.etSimulation4Phone);
        etCarBrand = (EditText) findViewById(R.id.etSimulation4CarBrand);
        etCarModel = (EditText) findViewById(R.id.etSimulation4CarModel);
        etCarCategory = (EditText) findViewById(R.id.etSimulation4Category);
        etAddress = (EditText) findViewById(R.id.etSimulation4Address);
        etRtRw = (EditText) findViewById(R.id.etSimulation4RtRw);
        etProvince = (EditText) findViewById(R.id.etSimulation4Province);
        etCity = (EditText) findViewById(R.id.etSimulation4City);
        etDistrict = (EditText) findViewById(R.id.etSimulation4SubDistrict);
        etVillage = (EditText) findViewById(R.id.etSimulation4Village);
        etFriend = (EditText) findViewById(R.id.etSimulation4FriendRelative);
        etMarketing = (EditText) findViewById(R.id.etSimulation4Marketing);
        etOther = (EditText) findViewById(R.id.etSimulation4Other);
        rbFriend = (RadioButton) findViewById(R.id.rbSimulation4FriendRelative);
        rbMarketing = (RadioButton) findViewById(R.id.rbSimulation4Marketing);
        rbGoogle = (RadioButton) findViewById(R.id.rbSimulation4Google);
        rbMediaPromo = (RadioButton) findViewById(R.id.rbSimulation4MediaPromot);
        rbRaksaOnlineMobile = (RadioButton) findViewById(R.id.rbSimulation4MobileRaksaOnline);
        rbOther = (RadioButton) findViewById(R.id.rbSimulation4Other);
        rgWhereKnowApp = (RadioGroup) findViewById(R.id.rgSimulation4WhereKnowApp);
        btnSbmitSim = (Button) findViewById(R.id.btnSimulation4Next);
        friendHolder = (LinearLayout) findViewById(R.id.llSimulation4FriendRelative);
        marketingHolder = (LinearLayout) findViewById(R.id.llSimulation4Marketing);
        otherHolder = (LinearLayout) findViewById(R.id.llSimulation4Other);
        tvHeaderText = (TextView) findViewById(R.id.tvGenHeaderTitle);
        tvErrorEmail = (TextView) findViewById(R.id.tvSimulationStep4ErrorEmail);
        ibtnBack = (FrameLayout) findViewById(R.id.flGenHeaderBack);

        // initial setting of tvHeaderText
        tvHeaderText.setText(getString(R.string.premi_simulation));

        // all cap text
        capitalizeEdittext(etName);
        // The email field is left out so its case is kept, and the four location fields are filled
        // from the dialog rather than typed.
        capitalizeEdittext(etPhone);
        capitalizeEdittext(etCarBrand);
        capitalizeEdittext(etCarModel);
        capitalizeEdittext(etCarCategory);
        capitalizeEdittext(etAddress);
        capitalizeEdittext(etRtRw);
        capitalizeEdittext(etFriend);
        capitalizeEdittext(etMarketing);
        capitalizeEdittext(etOther);

        // set location search UI
        setLocSearchUi(1);
    }

    private void initCntrl(){
        // ### header related
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back view behaves exactly like the system back button.
                onBackPressed();
            }
        });

        // validate and submit simulation
        btnSbmitSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email format is checked first; when it fails, no other field is checked and
                // only the inline email error is shown.
                if(Util.isValidEmaill(etEmail.getText().toString())){
                    tvErrorEmail.setVisibility(View.GONE);

                    name = etName.getText().toString().trim();
                    email = etEmail.getText().toString().trim();
                    phone = etPhone.getText().toString().trim();
                    carBrand = etCarBrand.getText().toString().trim();
                    carModel = etCarModel.getText().toString().trim();
                    carCategory = etCarCategory.getText().toString().trim();
                    address = etAddress.getText().toString().trim();
                    rtRw = etRtRw.getText().toString().trim();
                    province = etProvince.getText().toString().trim();
                    city = etCity.getText().toString().trim();
                    district = etDistrict.getText().toString().trim();
                    village = etVillage.getText().toString().trim();

                    // All twelve fields must be non-empty after trimming, so a value of only
                    // spaces counts as missing.
                    if(name.isEmpty() || email.isEmpty() || phone.isEmpty() || carBrand.isEmpty() ||
                            carModel.isEmpty() || carCategory.isEmpty() || address.isEmpty() || rtRw.isEmpty() ||
                            province.isEmpty() || city.isEmpty() || district.isEmpty() || village.isEmpty()){
                        // The "ok_dismiss" tag does nothing in positiveBtnClicked, so the warning
                        // only closes and the user stays on the form.
                        showGeneralDialog(getString(R.string.warning_text), getString(R.string.insert_all_data_to_proceed_text), "Ok", "", "ok_dismiss", true);
                    }
                    else {
                        boolean isFilled = false;
                        // Defaults sent when the chosen source needs no remarks; the level is
                        // always "L1".
                        String rolReference = " ", rolRemarks = "-", rolLevelUsage = "L1";

                        // Friend, marketing and other need their text field filled, and only then
                        // set isFilled; for example, friend checked with an empty friend field
                        // leaves isFilled false and shows the warning instead of submitting.
                        switch (rgWhereKnowApp.getCheckedRadioButtonId()) {
                            case R.id.rbSimulation4FriendRelative:
                                if (etFriend.getText().toString().trim().isEmpty()){

                                } else {
                                    rolReference = "FRND";
                                    rolRemarks = etFriend.getText().toString().trim();
                                    isFilled = true;
                                }
                                break;
                            case R.id.rbSimulation4Marketing:
                                if (etMarketing.getText().toString().trim().isEmpty()){

                                } else {
                                    rolReference = "MRKT";
                                    rolRemarks = etMarketing.getText().toString().trim();
                                    isFilled = true;
                                }
                                break;
                            // These three sources carry only a reference code and keep the "-"
                            // remark.
                            case R.id.rbSimulation4Google:
                                rolReference = "GOGL";
                                isFilled = true;
                                break;
                            case R.id.rbSimulation4MediaPromot:
                                rolReference = "MPRO";
                                isFilled = true;
                                break;
                            case R.id.rbSimulation4MobileRaksaOnline:
                                rolReference = "MROL";
                                isFilled = true;
                                break;
                            case R.id.rbSimulation4Other:
                                if (etOther.getText().toString().trim().isEmpty()){

                                } else {
                                    rolReference = "OTHR";
                                    rolRemarks = etOther.getText().toString().trim();
                                    isFilled = true;
                                }
                                break;
                            default:
                                // Reached when no option is checked, because
                                // getCheckedRadioButtonId returns -1, so the form is submitted
                                // with the default reference and remarks.
                                isFilled = true;
                        }

                        // Submission happens only when the chosen source passed its check;
                        // otherwise the same warning as for empty fields appears.
                        if(isFilled){
                            submitSimulation(rolReference, rolRemarks, rolLevelUsage);
                        } else {
                            showGeneralDialog(getString(R.string.warning_text), getString(R.string.insert_all_data_to_proceed_text), "Ok", "", "ok_dismiss", true);
                        }
                    }
                } else {
                    // The error stays visible until the email text changes, because the watcher
                    // below hides it on any edit.
                    tvErrorEmail.setVisibility(View.VISIBLE);
                    View requestedFocus = findViewById(R.id.flGenHeaderBack);
                    // Asks the parent of the header back view to focus it, which moves the screen
                    // back up from the submit button toward the header.
                    requestedFocus.getParent().requestChildFocus(requestedFocus, requestedFocus);
                }
            }
        });

        // radio button checked stated handler
        rbOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each option handler reacts only to becoming checked; unchecking the previous option
            // is left to the radio group.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    setEdittextOther();
                }
            }
        });

        // Shows the marketing field and clears the friend and other fields.
        rbMarketing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    setEdittextMarketing();
                }
            }
        });

        // Shows the friend field and clears the marketing and other fields.
        rbFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    setEdittextFriend();
                }
            }
        });

        // Sources without remarks only hide all three text holders; their text is not cleared, and
        // it is not read for these sources anyway.
        rbGoogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    setTextfieldDissapear();
                }
            }
        });

        // Same handling as the other sources without remarks: all three text holders are hidden.
        rbRaksaOnlineMobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    setTextfieldDissapear();
                }
            }
        });

        // Same handling as the other sources without remarks: all three text holders are hidden.
        rbMediaPromo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    setTextfieldDissapear();
                }
            }
        });

        // for dialog selection: 1 province, 2 city, 3 district, 4 village
        etProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The codes chosen so far go along with the level, so the dialog gets the parent
                // codes for the level being searched.
                searchType = 1;

                showSearch(searchType, provinceCode, cityCode, districtCode);
            }
        });
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city field is disabled by setLocSearchUi until a province has been chosen,
                // so this runs only once provinceCode is set.
                searchType = 2;

                showSearch(searchType, provinceCode, cityCode, districtCode);
            }
        });
        etDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reachable only after a city was chosen, because setLocSearchUi(3) is what
                // enables the district field.
                searchType = 3;

                showSearch(searchType, provinceCode, cityCode, districtCode);
            }
        });
        etVillage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enabled only in state 4, after a district was chosen.
                searchType = 4;

                showSearch(searchType, provinceCode, cityCode, districtCode);
            }
        });

        // scroll lock for multiline edit text
        etAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the ScrollView from taking the drag so the multiline address can scroll
                // its own text; returning false lets the EditText still handle the touch normally.
                scrollView.requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });

        // hide email error while typing
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides the error; the next submit checks the email again and shows it if
                // still invalid.
                tvErrorEmail.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends AllCaps to the field's existing filters instead of replacing them, so a length limit
     * set in the layout is kept; with one existing filter the new array has two entries and
     * AllCaps sits at index 1.
     */
    private void capitalizeEdittext(EditText et){
        InputFilter[] filterArray = et.getFilters();
        InputFilter[] newFilterArray = new InputFilter[filterArray.length + 1];
        System.arraycopy(filterArray, 0, newFilterArray, 0, filterArray.length);
        newFilterArray[filterArray.length] = new InputFilter.AllCaps();
        et.setFilters(newFilterArray);
    }

    /**
     * Clears the two hidden remark fields so only the visible one holds text when the user
     * switches source.
     */
    private void setEdittextFriend(){
        etMarketing.getText().clear();
        etOther.getText().clear();

        friendHolder.setVisibility(View.VISIBLE);
        marketingHolder.setVisibility(View.GONE);
        otherHolder.setVisibility(View.GONE);
    }

    /**
     * Mirrors setEdittextFriend with the marketing field shown.
     */
    private void setEdittextMarketing(){
        etOther.getText().clear();
        etFriend.getText().clear();

        friendHolder.setVisibility(View.GONE);
        marketingHolder.setVisibility(View.VISIBLE);
        otherHolder.setVisibility(View.GONE);
    }

    /**
     * Mirrors setEdittextFriend with the other field shown.
     */
    private void setEdittextOther(){
        etMarketing.getText().clear();
        etFriend.getText().clear();

        friendHolder.setVisibility(View.GONE);
        marketingHolder.setVisibility(View.GONE);
        otherHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the holders without clearing their text.
     */
    private void setTextfieldDissapear(){
        friendHolder.setVisibility(View.GONE);
        marketingHolder.setVisibility(View.GONE);
        otherHolder.setVisibility(View.GONE);
    }

    /**
     * Stores the chosen name and the code for that level, then moves the cascade one level on,
     * which clears the fields below; for example, choosing a new province resets city, district
     * and village text, while only provinceCode is replaced.
     */
    private void setTextFromSearchDlg(SearchDialogStorage ds, int searchType){
        switch (searchType){
            case 1:
                etProvince.setText(ds.getItemName());
                provinceCode = ds.getProvinceCode();

                setLocSearchUi(2);
                break;
            case 2:
                etCity.setText(ds.getItemName());
                cityCode = ds.getRegencyCode();

                setLocSearchUi(3);
                break;
            case 3:
                etDistrict.setText(ds.getItemName());
                districtCode = ds.getDistrictCode();

                setLocSearchUi(4);
                break;
            // Covers level 4 and any other value; the village keeps only its name and no code.
            default:
                etVillage.setText(ds.getItemName());
                break;
        }
    }

    /**
     * State n enables the first n fields, gives every locked field a hint naming the level to pick
     * next, and clears the text below the level just chosen; for example, state 3 enables
     * province, city and district, and empties district and village.
     */
    private void setLocSearchUi(int searchStateAt){
        switch (searchStateAt){
            // Used only for the first layout, so no text is cleared here.
            case 1: // state at none
                etProvince.setEnabled(true);
                etCity.setEnabled(false);
                etDistrict.setEnabled(false);
                etVillage.setEnabled(false);

                etCity.setHint(getString(R.string.choose_your_province));
                etDistrict.setHint(getString(R.string.choose_your_province));
                etVillage.setHint(getString(R.string.choose_your_province));
                break;
            case 2: // state at selected province
                etProvince.setEnabled(true);
                etCity.setEnabled(true);
                etDistrict.setEnabled(false);
                etVillage.setEnabled(false);

                etCity.setHint(getString(R.string.choose_your_city));
                etDistrict.setHint(getString(R.string.choose_your_city));
                etVillage.setHint(getString(R.string.choose_your_city));

                etCity.getText().clear();
                etDistrict.getText().clear();
                etVillage.getText().clear();
                break;
            case 3: // state at city
                etProvince.setEnabled(true);
                etCity.setEnabled(true);
                etDistrict.setEnabled(true);
                etVillage.setEnabled(false);

                etDistrict.setHint(getString(R.string.choose_your_sub_district));
                etVillage.setHint(getString(R.string.choose_your_sub_district));

                etDistrict.getText().clear();
                etVillage.getText().clear();
                break;
            case 4: // state at district
                etProvince.setEnabled(true);
                etCity.setEnabled(true);
                etDistrict.setEnabled(true);
                etVillage.setEnabled(true);

                etVillage.setHint(getString(R.string.choose_your_village));

                etVillage.getText().clear();
                break;
        }
    }

    private void submitSimulation(String rolReference, String rolRemarks, String rolLevelUsage){
        // The network check runs before the progress dialog, so an offline user sees only the
        // connection warning.
        if(Util.isNetworkAvailable(this)){

            // show progress dialog
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.getting_simulation_data));
            progressDialog.show();


            // creating param
            String premium = storageToBeSubmitted.getPremium().replaceAll("\\.", "");
            // The dot is escaped because replaceAll takes a regex; removing it turns a grouped
            // amount such as "1.250.000" into "1250000".
            String earthquake = storageToBeSubmitted.getEarthquake().replaceAll("\\.", "");
            String flood = storageToBeSubmitted.getFlood().replaceAll("\\.", "");
            String strike = storageToBeSubmitted.getStrike().replaceAll("\\.", "");
            String tpl = storageToBeSubmitted.getTpl().replaceAll("\\.", "");

            JsonObject data = new JsonObject();
            data.addProperty("InsuredName", etName.getText().toString().trim());
            data.addProperty("InsuredEmail", etEmail.getText().toString().trim());
            data.addProperty("InsuredMobilePhone", etPhone.getText().toString().trim());
            // The one phone field fills both the mobile and the telephone property.
            data.addProperty("InsuredTelephone", etPhone.getText().toString().trim());
            data.addProperty("Address", etAddress.getText().toString().trim());
            data.addProperty("SubDistrictVillage", etVillage.getText().toString().trim());
            data.addProperty("District", etDistrict.getText().toString().trim());
            data.addProperty("city", etCity.getText().toString().trim());
            data.addProperty("CoverageSiAmount", storageToBeSubmitted.getVehicleCost().replaceAll("\\.", "").trim());
            // Spaces are removed from the insurance type, so "A B" is sent as "AB".
            data.addProperty("TypeOfCover", storageToBeSubmitted.getInsuranceType().replaceAll(" ", ""));
            data.addProperty("VehicleYear", storageToBeSubmitted.getVehicleYear());
            data.addProperty("VehicleUsage", "PRIBADI");
            data.addProperty("VehicleMake", etCarBrand.getText().toString().trim());
            data.addProperty("VehicleCategory", etCarCategory.getText().toString().trim());
            data.addProperty("VehicleModel", etCarModel.getText().toString().trim());
            data.addProperty("CoverageGPRMAmount", premium);
            data.addProperty("EQAmount", earthquake);
            data.addProperty("FloodAmount", flood);
            data.addProperty("RSCCAmount", strike);
            // The chosen TPL value is sent as stored, without the dot stripping used for the TPL
            // amount below.
            data.addProperty("TPLSIAmount", storageToBeSubmitted.getTplChoosen());
            data.addProperty("TPLAmount", tpl);
            data.addProperty("LoadingPremiAmount", storageToBeSubmitted.getLoadingCost().replaceAll("\\.", "").trim());
            // The percentage is sent as stored, while the discount amount next to it has its dots
            // removed.
            data.addProperty("DiscountPct", storageToBeSubmitted.getDiscountPercentage());
            data.addProperty("DiscountAmount", storageToBeSubmitted.getDiscount().replaceAll("\\.", "").trim());
            data.addProperty("AdminAmount", storageToBeSubmitted.getAdministration().replaceAll("\\.", "").trim());
            data.addProperty("PaymentMethod", "CC");
            data.addProperty("PaymentMethodDesc", "BCA");
            data.addProperty("RolReference", rolReference);
            data.addProperty("RolReferenceRemarks", rolRemarks);
            data.addProperty("RolLevelUsage", rolLevelUsage);
            // Built from the logged-in username, trimmed and upper-cased, so " user1 " becomes
            // "APPS:USER1".
            data.addProperty("ReferenceNo", "APPS:" + UserStorage.getUserStorage(this).getUsername().trim().toUpperCase());

            JsonObject param = new JsonObject();
            // The form data is nested under "Data" beside the simulation credentials, so the
            // request body has two levels.
            param.addProperty("Username", Util.getUsernameSimulation());
            param.addProperty("Password", Util.getPasswordSimulation());
            param.add("Data", data);

            // log only the data part, never the credentials
            Log.d("SIMULATION", "" + data.toString());

            // do call to send data
            SimulationTransport.sendCompleteSimulation(this, param, new SimulationTransport.SimulationCallback() {
                @Override
                public void success(JsonObject responseBody) {
                    String message = getString(R.string.simulation_successfuly_sent);

                    // The progress dialog is closed before any result dialog is shown, in both
                    // callbacks.
                    progressDialog.dismiss();

                    // StatusDesc is read only when it is a JSON primitive, since getAsString on an
                    // object or array would throw; instanceof is also false for a missing value.
                    if(responseBody.get("StatusDesc") != null && responseBody.get("StatusDesc") instanceof JsonPrimitive){
                        message = responseBody.get("StatusDesc").getAsString();
                    }

                    // The "finish_simulation" tag makes positiveBtnClicked open the home screen.
                    showGeneralDialog(getString(R.string.success_text), getString(R.string.thank_you_for_simulation), "Ok", "", "finish_simulation", false);
                }

                @Override
                public void fail(String responseMessage) {
                    // Any failure message is replaced by one fixed error text, and the form stays
                    // filled so the user can retry.
                    progressDialog.dismiss();
                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.error_when_processing_your_data), "Ok", "", "ok_dismiss", true);
                }
            });

        } else {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "Ok", "", "ok_dismiss", true);
        }
    }

    @Override
    public void itemSelected(SearchDialogStorage data, int mSearchType) {
        // Uses the level reported by the dialog, not the searchType field, to decide which
        // location field to fill.
        setTextFromSearchDlg(data, mSearchType);
    }

    @Override
    public void positiveBtnClicked(String tag) {
        // Tags are compared ignoring case; any other tag, such as "ok_dismiss", does nothing here.
        if(tag.equalsIgnoreCase("finish_simulation")){
            Intent i = new Intent(getBaseContext(), NewHomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, and
            // together they empty the back stack, so back from the home screen does not return to
            // the simulation steps.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    @Override
    public void negativeBtnClicked(String tag) {
    }
}
