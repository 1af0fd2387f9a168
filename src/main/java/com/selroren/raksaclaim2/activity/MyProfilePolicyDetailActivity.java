/*
 * Shows one insurance policy's details and lets the user upgrade or renew it and download its PDF
 * schedule. onCreate binds the views, reads the intent extras, fetches the policy (by id, or by
 * policy number when the id is 0), and wires the buttons. Each fetch callback fills policyStorage,
 * qqList and vehicleList, then setuiValue binds them to the fields and the two RecyclerViews. The
 * download path runs getPdf to get the URL, then downloadPdf to reuse or fetch the file, then
 * openFileChooserForPdf. Every GeneralDialog carries a tag that positiveBtnClicked and
 * negativeBtnClicked use to pick a retry, a close, or leaving the screen.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.QqAdapter;
import com.selroren.raksaclaim2.adapter.VehicleDetailListAdapter;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.UpgradeRenewallDialog;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.FileProvider;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.QqStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both dialog callback interfaces: GeneralDialog buttons come back through
 * positiveBtnClicked and negativeBtnClicked, and UpgradeRenewallDialog reports its result through
 * upgrade().
 */
public class MyProfilePolicyDetailActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback, UpgradeRenewallDialog.GeneralDialogCallback {

    /**
     * Intent extra keys read in appendClassName; a caller should pass either a non-zero policy id
     * or a policy number under BUNDLE_NO_POLICY.
     */
    public static final String BUNDLE_ID = "policy_id";
    public static final String BUNDLE_NO_POLICY = "no_policy";
    public static final String BUNDLE_CLASS_KEY = "classkey";
    public static final String BUNDLE_CLASS_NAME = "classname";
    public static final String BUNDLE_SETTING_LAYOUT = "setting_layout";
    public static final String BUNDLE_SOB = "setting_sob";
    private Tracker mTracker;


    private LinearLayout llBtnUpgrade;
    private List<QqStorage> qqList;
    private PolicyStorage policyStorage;
    /**
     * Raw LIST_VEHICLE array from the last response; it is passed as-is to the upgrade/renewal
     * dialog, so it stays null until a fetch has succeeded.
     */
    private JsonArray jsonVehArray;
    private ArrayList<String> listData;
    private ProgressDialog progressDialog;
    private FrameLayout btnBack, btnDownload;
    private RelativeLayout btnUpgrade, btnRenewal, rlDownloadHolder;
    /**
     * Flat row list for VehicleDetailListAdapter: each vehicle row is followed by its year header
     * rows and insured rows, so its size is larger than the vehicle count.
     */
    private ArrayList<VehicleStorage> vehicleList;
    private RecyclerView vehicleRecView, rvQq;
    private VehicleDetailListAdapter vehicleDetailListAdapter;
    private EditText etPolicyOwnerName, etPolicyAddress, etPolicyDetailPhone, etPolicyDetailEmail, etActiveDate, etExpiredDate, etpolicyNumber;
    private JsonObject obj, jsonPolis;
    private TextView tvHeaderText, policyDetailUnitInfoTitle, policyDetailNoPolisTitle;
    private String noPolicy;
    /**
     * Counts only vehicle rows, not header or insured rows; the download button uses it to choose
     * between one unit number and "multi_unit".
     */
    private int vehicleSize;
    private String unitNoForPdf, pdfUrl, pdfFilename;
    /**
     * 0 means no id was passed, and initData then looks the policy up by noPolicy instead.
     */
    private Long policyId = 0L;
    /**
     * sobList holds the policy's SOURCE_OF_BUSINESS; hasil holds the policy number captured when
     * the upgrade or renewal button is clicked.
     */
    private String sobList, hasil;
    /**
     * A value of 1 hides the upgrade/renewal row even for AUTO policies.
     */
    private int settingLayout = 0;
    private String classKey = "";
    private String className = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication application = (BaseApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Order matters: appendClassName touches views that initUi binds, and initData reads the
        // policyId that appendClassName sets, so these calls cannot be reordered.
        initUi();
        appendClassName();
        initData();
        initCntrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen on every resume, not only on first creation.
        logScreen("Policy Detail Screen", this.getClass().getName());
    }

    @Override
    public void showGeneralDialog(String title, String message, String positiveBtn, String negativeBtn, String tag, boolean isCancelAble) {
        super.showGeneralDialog(title, message, positiveBtn, negativeBtn, tag, isCancelAble);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 230 is handled; any other code goes only to the superclass.
        if (requestCode == 230) {
            // downloadPdf runs once for each granted entry, and a toast shows for each denied one,
            // so a mixed result gives both a toast and a download.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.all_permission_must_be_accepted), Toast.LENGTH_SHORT).show();
                } else {
                    downloadPdf();
                }
            }
        }

    }

    /**
     * Copies the intent extras into fields and adjusts header views from them; with no extras, the
     * defaults stay (policyId 0, empty class key and name).
     */
    private void appendClassName() {
        if (getIntent().getExtras() != null) {
            policyId = getIntent().getExtras().getLong(BUNDLE_ID);
            noPolicy = getIntent().getExtras().getString(BUNDLE_NO_POLICY);
            classKey = getIntent().getExtras().getString(BUNDLE_CLASS_KEY);
            className = getIntent().getExtras().getString(BUNDLE_CLASS_NAME);
            settingLayout = getIntent().getExtras().getInt(BUNDLE_SETTING_LAYOUT);

            if (className.equals("AUTO")) {
                llBtnUpgrade.setVisibility(View.VISIBLE);
            }
            // This check runs after the AUTO check, so setting layout 1 wins and hides the row for
            // AUTO policies too.
            if (settingLayout == 1) {
                llBtnUpgrade.setVisibility(View.GONE);
            }

            // Any class key other than the two listed swaps the unit section title to the
            // alternate text; a null key keeps the layout's default title.
            if (classKey != null) {
                if (!classKey.equalsIgnoreCase("ECCLS001") &&
                        !classKey.equalsIgnoreCase("ECCLS002") ) {
                    policyDetailUnitInfoTitle.setText(getResources().getString(R.string.vehicle_datas_text_etc));
                }
            }

            try {
                // Appends the class name to the layout's title text, e.g. "Policy No" with class
                // name "AUTO" gives "Policy No / AUTO".
                String newPolisTitle = policyDetailNoPolisTitle.getText().toString().trim().concat(" / ").concat(className);
                policyDetailNoPolisTitle.setText(newPolisTitle);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads the policy again from scratch; it is also the retry target for the
     * "policy_detail_fail" dialog, which is why the lists and vehicleSize are reset before each
     * request.
     */
    private void initData() {
        if (Util.isNetworkAvailable(this)) {
            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.getting_your_policy_detail));
            progressDialog.show();

            // A fresh list and counter stop rows from a failed or earlier attempt from piling up
            // when the user retries.
            vehicleList = new ArrayList<>();
            policyStorage = new PolicyStorage();
            qqList = new ArrayList<>();
            vehicleSize = 0;

            if (this.policyId == 0) {
                getPolicyDetailNoPolicy();
            } else {
                getPolicyDetail();
            }
        } else {
            // With no network nothing is requested; the "policy_detail_fail" tag routes Try Again
            // back to initData and Cancel to leaving the screen.
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), getString(R.string.try_again_text), getString(R.string.cancel_text), "policy_detail_fail", true);
        }
    }

    /**
     * Fetches the policy by numeric id and parses the response into policyStorage, qqList and
     * vehicleList. getPolicyDetailNoPolicy repeats this parsing line for line, so any change here
     * has to be made in both places.
     */
    private void getPolicyDetail() {
        MyProfileTransport.getPoliyDetail(MyProfilePolicyDetailActivity.this, String.valueOf(policyId), new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String error, Object object) {
                if (error == null) {
                    // The response is expected as {data: {INFO_POLIS: {...}, LIST_VEHICLE:
                    // [...]}}.
                    JsonObject obj = ((JsonObject) object).get("data").getAsJsonObject();
                    jsonPolis = obj.get("INFO_POLIS").getAsJsonObject();

                    sobList = jsonPolis.get("SOURCE_OF_BUSINESS").getAsString();
                    // The comparison is exact and case-sensitive: only "LEASING" enables upgrade,
                    // and every other source greys the button out and disables it.
                    if (!sobList.equals("LEASING")) {
                        btnUpgrade.setEnabled(false);
                        btnUpgrade.setBackgroundResource(R.drawable.button_rounded_grey);
                    } else {
                        btnUpgrade.setEnabled(true);
                    }

                    jsonVehArray = obj.get("LIST_VEHICLE").getAsJsonArray();
                    // policyParse fills policyStorage from INFO_POLIS and returns an inner array,
                    // or null; each element of that array becomes one QqStorage row for rvQq.
                    JsonArray policyArray = policyStorage.policyParse(jsonPolis);
                    if (policyArray != null){
                        for (JsonElement item : policyArray) {
                            QqStorage qqStorage = new QqStorage();
                            qqStorage.qqParse((JsonObject) item);
                            qqList.add(qqStorage);
                        }
                    }


                    // Builds the flat adapter list. For a vehicle whose insured entries have years
                    // Y1, Y1, Y2, the rows are: vehicle, header(Y1, title shown), item, item,
                    // header(Y2, title not shown), item.
                    if (jsonVehArray.size() > 0) {
                        for (int i = 0; i < jsonVehArray.size(); i++) {
                            JsonObject vehObj = jsonVehArray.get(i).getAsJsonObject();
                            VehicleStorage vehicleStorage = new VehicleStorage();
                            // jsonParse fills the vehicle row and returns its insured entries, or
                            // null when there are none; in that case only the vehicle row is
                            // added.
                            JsonArray insuredArray = vehicleStorage.jsonParse(vehObj);

                            vehicleSize++;
                            Log.d("pol_det", "onReadyCallback: veh size: " + vehicleSize);
                            // The vehicle row goes in before its insured rows. That keeps index 0
                            // the first vehicle, which the download button and getPdf read.
                            vehicleList.add(vehicleStorage);

                            if (insuredArray != null) {
                                VehicleStorage vehicleStorageInsuredTemp;
                                VehicleStorage vehicleStorageTitle;
                                // Reset for each vehicle, so every vehicle's first insured entry
                                // starts with its own header.
                                String lastYear = "";
                                for (int j = 0; j < insuredArray.size(); j++) {
                                    vehicleStorageInsuredTemp = new VehicleStorage();
                                    JsonObject insuredObj = insuredArray.get(j).getAsJsonObject();
                                    vehicleStorageInsuredTemp.insuredParse(insuredObj);

                                    // A new header is added when the year changes. Because an
                                    // empty lastYear also triggers one, entries whose year parses
                                    // as empty each get their own header.
                                    if (lastYear.isEmpty() || !lastYear.equalsIgnoreCase(vehicleStorageInsuredTemp.getInsuredYear())) {
                                        vehicleStorageTitle = new VehicleStorage();
                                        vehicleStorageTitle.insuredParse(insuredObj); // yes, use the parser from insured but save it in vehicle storage
                                        // The showTitle flag is set only on the header for the
                                        // first insured entry (j == 0) of each vehicle; later year
                                        // headers leave it at VehicleStorage's default.
                                        if (j == 0) {
                                            vehicleStorageTitle.setShowTitle(true);
                                        }
                                        lastYear = vehicleStorageTitle.getInsuredYear();
                                        vehicleList.add(vehicleStorageTitle);
                                        Log.d("Insured", "veh_size1: " + vehicleList.size());
                                        // These debug lines always read row 1, which is the first
                                        // vehicle's first header once that header has been added,
                                        // not the row just added.
                                        Log.d("Insured", "title1: " + vehicleList.get(1).isShowTitle());
                                        Log.d("Insured", "year1: " + vehicleList.get(1).getInsuredYear());
                                        Log.d("Insured", "amount1: " + vehicleList.get(1).getInsuredAmount());
                                        Log.d("Insured", "type1: " + vehicleList.get(1).getInsuredType());
                                    }

                                    // Plain insured entries carry no title and no year, only the year header does
                                    vehicleStorageInsuredTemp.setShowTitle(false);
                                    vehicleStorageInsuredTemp.setInsuredYear("");
                                    vehicleList.add(vehicleStorageInsuredTemp);
                                    Log.d("Insured", "veh_size2: " + vehicleList.size());
                                    Log.d("Insured", "title2: " + vehicleList.get(1).isShowTitle());
                                    Log.d("Insured", "year2: " + vehicleList.get(1).getInsuredYear());
                                    Log.d("Insured", "amount2: " + vehicleList.get(1).getInsuredAmount());
                                    Log.d("Insured", "type2: " + vehicleList.get(1).getInsuredType());
                                }
                            }
                        }

                        // The download button is shown only when at least one vehicle exists and
                        // the policy's show-PDF flag equals "1" ignoring case. This guarantees
                        // vehicleList.get(0) exists when the download button is clicked.
                        if (policyStorage.getIsShowPDF().equalsIgnoreCase("1")) {
                            rlDownloadHolder.setVisibility(View.VISIBLE);
                        }




                    }
                    // Runs for every successful response, including one with no vehicles; the list
                    // then stays empty.
                    setuiValue();
                } else {
                    showGeneralDialog(getString(R.string.warning_text), error, getString(R.string.try_again_text), getString(R.string.cancel_text), "policy_detail_fail", true);
                }

                try {
                    // Runs on both success and error. The try block guards the dismiss on a dialog
                    // that may no longer be attached to a window.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same as getPolicyDetail, but looks the policy up by the policy number passed in the extras;
     * it is used when no policy id was given.
     */
    private void getPolicyDetailNoPolicy() {
        // String.valueOf passes the field's string form straight to the transport.
        MyProfileTransport.getPoliyDetailNoPolicy(MyProfilePolicyDetailActivity.this, String.valueOf(noPolicy), new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String error, Object object) {
                if (error == null) {
                    JsonObject obj = ((JsonObject) object).get("data").getAsJsonObject();
                    jsonPolis = obj.get("INFO_POLIS").getAsJsonObject();

                    sobList = jsonPolis.get("SOURCE_OF_BUSINESS").getAsString();
                    if (!sobList.equals("LEASING")) {
                        btnUpgrade.setEnabled(false);
                        btnUpgrade.setBackgroundResource(R.drawable.button_rounded_grey);
                    } else {
                        btnUpgrade.setEnabled(true);
                    }

                    jsonVehArray = obj.get("LIST_VEHICLE").getAsJsonArray();
                    JsonArray policyArray = policyStorage.policyParse(jsonPolis);
                    if (policyArray != null){
                        for (JsonElement item : policyArray) {
                            QqStorage qqStorage = new QqStorage();
                            qqStorage.qqParse((JsonObject) item);
                            qqList.add(qqStorage);
                        }
                    }


                    // Same grouping as in getPolicyDetail: a vehicle row, then a header each time
                    // the insured year changes, then each insured entry with its title and year
                    // cleared.
                    if (jsonVehArray.size() > 0) {
                        for (int i = 0; i < jsonVehArray.size(); i++) {
                            JsonObject vehObj = jsonVehArray.get(i).getAsJsonObject();
                            VehicleStorage vehicleStorage = new VehicleStorage();
                            JsonArray insuredArray = vehicleStorage.jsonParse(vehObj);

                            vehicleSize++;
                            Log.d("pol_det", "onReadyCallback: veh size: " + vehicleSize);
                            vehicleList.add(vehicleStorage);

                            if (insuredArray != null) {
                                VehicleStorage vehicleStorageInsuredTemp;
                                VehicleStorage vehicleStorageTitle;
                                String lastYear = "";
                                for (int j = 0; j < insuredArray.size(); j++) {
                                    vehicleStorageInsuredTemp = new VehicleStorage();
                                    JsonObject insuredObj = insuredArray.get(j).getAsJsonObject();
                                    vehicleStorageInsuredTemp.insuredParse(insuredObj);

                                    if (lastYear.isEmpty() || !lastYear.equalsIgnoreCase(vehicleStorageInsuredTemp.getInsuredYear())) {
                                        vehicleStorageTitle = new VehicleStorage();
                                        vehicleStorageTitle.insuredParse(insuredObj); // yes, use the parser from insured but save it in vehicle storage
                                        if (j == 0) {
                                            vehicleStorageTitle.setShowTitle(true);
                                        }
                                        lastYear = vehicleStorageTitle.getInsuredYear();
                                        vehicleList.add(vehicleStorageTitle);
                                        Log.d("Insured", "veh_size1: " + vehicleList.size());
                                        Log.d("Insured", "title1: " + vehicleList.get(1).isShowTitle());
                                        Log.d("Insured", "year1: " + vehicleList.get(1).getInsuredYear());
                                        Log.d("Insured", "amount1: " + vehicleList.get(1).getInsuredAmount());
                                        Log.d("Insured", "type1: " + vehicleList.get(1).getInsuredType());
                                    }

                                    // Plain insured entries carry no title and no year, only the year header does
                                    vehicleStorageInsuredTemp.setShowTitle(false);
                                    vehicleStorageInsuredTemp.setInsuredYear("");
                                    vehicleList.add(vehicleStorageInsuredTemp);
                                    Log.d("Insured", "veh_size2: " + vehicleList.size());
                                    Log.d("Insured", "title2: " + vehicleList.get(1).isShowTitle());
                                    Log.d("Insured", "year2: " + vehicleList.get(1).getInsuredYear());
                                    Log.d("Insured", "amount2: " + vehicleList.get(1).getInsuredAmount());
                                    Log.d("Insured", "type2: " + vehicleList.get(1).getInsuredType());
                                }
                            }
                        }

                        // The download button appears only when vehicles exist and the show-PDF
                        // flag equals "1".
                        if (policyStorage.getIsShowPDF().equalsIgnoreCase("1")) {
                            rlDownloadHolder.setVisibility(View.VISIBLE);
                        }




                    }
                    // Binds the parsed data to the views on every successful response.
                    setuiValue();
                } else {
                    showGeneralDialog(getString(R.string.warning_text), error, getString(R.string.try_again_text), getString(R.string.cancel_text), "policy_detail_fail", true);
                }

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Shows the upgrade/renewal picker for the given vehicle array. The tag carries the mode and
     * policy number to the dialog, and the dialog reports back through upgrade().
     */
    public void showUpgradeRenewalDialog(String title, JsonArray jsonArr, String positiveBtn, String negativeBtn, String tag, boolean isCancelAble) {
        UpgradeRenewallDialog dialogFragment = UpgradeRenewallDialog.newInstance(title, jsonArr, positiveBtn, negativeBtn, tag);
        dialogFragment.setCancelable(isCancelAble);
        try {
            String screen = "Upgrade / Renewal Screen";
            logScreen(screen, this.getClass().getName());
            FragmentTransaction fragTran = getSupportFragmentManager().beginTransaction();
            fragTran.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            // Both this picker and, presumably, the base class's general dialogs use the tag
            // "genDialog"; removing any fragment already under that tag keeps only one on screen.
            Fragment dialog = getSupportFragmentManager().findFragmentByTag("genDialog");
            if (dialog != null) {
                fragTran.remove(dialog);
            }
            // commitAllowingStateLoss lets the dialog be added even after the activity's state has
            // been saved, at the cost of losing it if that state is later restored.
            fragTran.add(dialogFragment, "genDialog").commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Must run first: it sets the content view and binds every view the later setup methods use.
     */
    private void initUi() {
        setContentView(R.layout.activity_my_profile_policy_detail);

        llBtnUpgrade = findViewById(R.id.llBtnUpgrade);
        btnUpgrade = findViewById(R.id.btnUpgrade);
        btnRenewal = findViewById(R.id.btnRenewal);

        rlDownloadHolder = findViewById(R.id.rlGenHeaderDownloadHolder);
        btnBack = findViewById(R.id.flGenHeaderBack);
        btnDownload = findViewById(R.id.flGenHeaderDownload);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);

        vehicleRecView = findViewById(R.id.policyDetailVehDetailListHolder);
        rvQq = findViewById(R.id.rvPolicyDetailQq);


        etPolicyOwnerName = findViewById(R.id.etPolicyDetailInsuredName);
        etPolicyAddress = findViewById(R.id.etPolicyDetailInsuredAddress);
        etPolicyDetailPhone = findViewById(R.id.etPolicyDetailPhone);
        etPolicyDetailEmail = findViewById(R.id.etPolicyDetailEmail);
        etActiveDate = findViewById(R.id.etPolicyDetailStartEffDate);
        etExpiredDate = findViewById(R.id.etPolicyDetailEndEffDate);
        etpolicyNumber = findViewById(R.id.etPolicyDetailPolicyNum);
        policyDetailUnitInfoTitle = findViewById(R.id.policyDetailUnitInfoTitle);
        policyDetailNoPolisTitle = findViewById(R.id.policyDetailNoPolisTitle);

        // The download button starts hidden and is shown only by a fetch callback whose response
        // has the show-PDF flag set to "1".
        rlDownloadHolder.setVisibility(View.GONE);
        tvHeaderText.setText(getString(R.string.policy_detail_text));

        // Clears any key listener on the two date fields and hides their text cursor.
        etExpiredDate.setOnKeyListener(null);
        etExpiredDate.setCursorVisible(false);
        etActiveDate.setOnKeyListener(null);
        etActiveDate.setCursorVisible(false);

    }

    /**
     * Wires the header and action buttons. The upgrade and renewal handlers read policyStorage,
     * which initData creates only when the network was available.
     */
    private void initCntrl() {

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // policyStorage is still null if initData found no network, so the click does
                // nothing instead of opening an empty dialog.
                if (policyStorage == null) {
                    return;
                }
                hasil = policyStorage.getPolicyNumber();
                // The tag is "N" plus the policy number for upgrade, e.g. policy "P123" gives
                // "NP123"; renewal below uses "Y" instead.
                showUpgradeRenewalDialog(getResources().getString(R.string.unit_info_choise), jsonVehArray, getString(R.string.upgrade_text), getResources().getString(R.string.cancel_text), "N" + hasil, false);
            }
        });

        btnRenewal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (policyStorage == null) {
                    return;
                }
                hasil = policyStorage.getPolicyNumber();
                showUpgradeRenewalDialog(getResources().getString(R.string.unit_info_choise), jsonVehArray, getString(R.string.renewal_text), getResources().getString(R.string.cancel_text), "Y" + hasil, false);
            }
        });


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With exactly one vehicle, the first row (always a vehicle row) gives the unit
                // number. With two or more vehicles, or with none, the request asks for
                // "multi_unit".
                if (vehicleSize == 1) {
                    unitNoForPdf = vehicleList.get(0).getUnitNo();
                } else {
                    unitNoForPdf = "multi_unit";
                }
                getPdf();
            }
        });
    }

    /**
     * Asks the server for the PDF schedule URL for the policy and unit chosen by the download
     * button, then hands off to downloadPdf. Every failure shows a "get_url_fail" dialog whose Try
     * Again calls this method again.
     */
    private void getPdf() {
        if (Util.isNetworkAvailable(this)) {
            // Closes any dialog still showing before a new one replaces the field, so the old one
            // is not left on screen with no reference.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.downloading_doc));
            progressDialog.show();

            // The policy number is read from the first row, so vehicleList must not be empty here;
            // the download button is only visible when it isn't.
            MyProfileTransport.getSingleUnitPdf(MyProfilePolicyDetailActivity.this, vehicleList.get(0).getPolicyNumber(), unitNoForPdf, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String error, Object object) {
                    if (error == null) {
                        JsonObject jsonRes = (JsonObject) object;
                        JsonObject dataJson = jsonRes.getAsJsonObject("data");
                        if (dataJson.get("url_pdf") != null) {
                            // url_pdf must be a primitive such as a string; a JSON null, object or
                            // array counts as "no PDF" just as a missing key does.
                            if (dataJson.get("url_pdf") instanceof JsonPrimitive) {
                                pdfUrl = dataJson.get("url_pdf").getAsString().trim();
                                // The local file name is the last path segment with %20 turned
                                // into spaces, e.g. "docs/My%20Policy.pdf" gives "My Policy.pdf".
                                pdfFilename = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1).replace("%20", " ");
                                downloadPdf();
                            } else {
                                progressDialog.dismiss();
                                showGeneralDialog(getString(R.string.warning_text), getString(R.string.cannot_find_pdf_sched), getString(R.string.try_again_text), getString(R.string.cancel_text), "get_url_fail", true);
                            }
                        } else {
                            progressDialog.dismiss();
                            showGeneralDialog(getString(R.string.warning_text), getString(R.string.cannot_find_pdf_sched), getString(R.string.try_again_text), getString(R.string.cancel_text), "get_url_fail", true);
                        }
                    } else {
                        progressDialog.dismiss();
                        showGeneralDialog(getString(R.string.warning_text), error, getString(R.string.try_again_text), getString(R.string.cancel_text), "get_url_fail", true);
                    }
                }
            });
        } else {
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), getString(R.string.try_again_text), getString(R.string.cancel_text), "get_url_fail", true);
        }
    }

    /**
     * Opens the PDF from the app's internal files directory when a file with that name exists,
     * otherwise downloads it there first. It relies on pdfUrl and pdfFilename set by getPdf, and
     * it is the retry target for "get_doc_fail".
     */
    private void downloadPdf() {
        File rootFile = new File(getFilesDir(), pdfFilename);

        // File found before, show it
        if (rootFile.exists()) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            openFileChooserForPdf(rootFile);
        } else {
            // File is not found, then download it
            if (Util.isNetworkAvailable(this)) {
                // Creates and shows a new progress dialog only when none is currently showing; one
                // left open by getPdf is reused.
                if ((progressDialog != null && !progressDialog.isShowing()) || progressDialog == null) {
                    progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.downloading_doc));
                    progressDialog.show();
                }


                Ion.with(this)
                        .load(pdfUrl)
                        .setLogging("IONLOG", Log.DEBUG)
                        .write(new File(getFilesDir(), pdfFilename))
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File result) {
                                if (e == null) {
                                    UserStorage userStorage = UserStorage.getUserStorage(MyProfilePolicyDetailActivity.this);
                                    // Records in the user's stored profile that a PDF download has
                                    // succeeded.
                                    userStorage.setIsDownloadPdf(true);

                                    progressDialog.dismiss();

                                    Log.d("PDF_DOWNLOAD", "" + result.getAbsolutePath());

                                    openFileChooserForPdf(result);

                                } else {
                                    progressDialog.dismiss();
                                    // A FileNotFoundException from the write is reported as a
                                    // storage permission problem with a toast, and no retry dialog
                                    // is shown.
                                    if (e instanceof FileNotFoundException) {
                                        Toast.makeText(MyProfilePolicyDetailActivity.this, getString(R.string.storage_permission_must_be_accepted), Toast.LENGTH_SHORT).show();
                                    } else {
                                        String message;
                                        // The network is checked again after the failure to choose
                                        // the message: a connection hint if it is gone, otherwise
                                        // a general processing error.
                                        if (Util.isNetworkAvailable(MyProfilePolicyDetailActivity.this)) {
                                            message = getString(R.string.error_when_processing_your_data);
                                        } else {
                                            message = getString(R.string.check_your_internet_connection);
                                        }

                                        showGeneralDialog(getString(R.string.warning_text), message, getString(R.string.try_again_text), getString(R.string.cancel_text), "get_doc_fail", true);
                                    }
                                }
                            }
                        });
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), getString(R.string.try_again_text), getString(R.string.cancel_text), "get_doc_fail", true);
            }
        }
    }

    /**
     * Opens the local PDF in another app through a content URI and a chooser.
     */
    private void openFileChooserForPdf(final File result) {
        Intent i = new Intent(Intent.ACTION_VIEW);

        // The authority is the package name plus a fixed suffix; it has to match the provider's
        // authority declared in the manifest, or the URI cannot be built.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".com.selroren.raksaclaim2.misc.FileProvider", result);
        i.setDataAndType(uri, "application/pdf");
        // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack, and the read grant lets
        // the chosen app read the private file through the URI.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent newUserInstructions = Intent.createChooser(i, "Open File");
        try {
            startActivity(newUserInstructions);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.cannot_find_app_to_open_pdf, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Binds the parsed policy to the views. It expects policyStorage and both lists to have been
     * filled by a fetch callback.
     */
    private void setuiValue() {
        LinearLayoutManager vehlinearLayoutManager = new LinearLayoutManager(this);
        // The adapter gets the flat vehicle/header/insured list together with the class key and
        // policy number.
        vehicleDetailListAdapter = new VehicleDetailListAdapter(vehicleList, classKey, policyStorage.getPolicyNumber());
        vehicleRecView.setLayoutManager(vehlinearLayoutManager);
        vehicleRecView.setHasFixedSize(true);
        vehicleRecView.setNestedScrollingEnabled(false);
        vehicleRecView.setItemAnimator(new DefaultItemAnimator());
        vehicleRecView.setAdapter(vehicleDetailListAdapter);

        etPolicyOwnerName.setText(policyStorage.getPolicyName());
        etPolicyAddress.setText(policyStorage.getAddress());
        // Phone and email come from the logged-in user's stored profile, not from the policy
        // response.
        etPolicyDetailPhone.setText(UserStorage.getUserStorage(MyProfilePolicyDetailActivity.this).getMobileNum1());
        etPolicyDetailEmail.setText(UserStorage.getUserStorage(MyProfilePolicyDetailActivity.this).getUsername());
        etActiveDate.setText(policyStorage.getPoilicyEffectiveDate());
        etExpiredDate.setText(policyStorage.getPloticyExpiryDate());
        etpolicyNumber.setText(policyStorage.getPolicyNumber());


        // The rvQq section is shown only when the policy returned at least one entry, and hidden
        // otherwise.
        if (qqList.size() > 0) {

            rvQq.setVisibility(View.VISIBLE);
            QqAdapter qqAdapter = new QqAdapter(qqList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyProfilePolicyDetailActivity.this);
            rvQq.setLayoutManager(linearLayoutManager);
            rvQq.setHasFixedSize(true);
            rvQq.setNestedScrollingEnabled(false);
            rvQq.setItemAnimator(new DefaultItemAnimator());
            rvQq.setAdapter(qqAdapter);
        }else{
            rvQq.setVisibility(View.GONE);
        }


    }


    /**
     * Routes the positive button of each tagged dialog: the three failure tags retry the step that
     * failed, and the upgrade result tag closes the picker.
     */
    @Override
    public void positiveBtnClicked(String tag) {
        switch (tag) {
            case "policy_detail_fail":
                initData();
                break;
            case "get_url_fail":
                getPdf();
                break;
            case "get_doc_fail":
                downloadPdf();
                break;
            case "ok_dismiss_upgrade_renewal":
                // Dismisses only the first UpgradeRenewallDialog found among the attached
                // fragments.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment f : fragments) {
                        if (f instanceof UpgradeRenewallDialog) {
                            UpgradeRenewallDialog upgradeRenewallDialog = (UpgradeRenewallDialog) f;
                            upgradeRenewallDialog.dismisDialog();
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Only a cancelled policy load leaves the screen; for other tags the dialog just closes, and
     * the screen stays as it was.
     */
    @Override
    public void negativeBtnClicked(String tag) {
        if (tag.equalsIgnoreCase("policy_detail_fail")) {
            onBackPressed();
        }
    }

    /**
     * Receives the upgrade/renewal result and shows its text with a single OK button; its tag
     * makes OK also close the picker dialog.
     */
    @Override
    public void upgrade(Object object) {
        showGeneralDialog(getResources().getString(R.string.warning_text), object.toString(), "OK", "", "ok_dismiss_upgrade_renewal", false);
    }
}
