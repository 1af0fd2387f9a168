/*
 * Shows the detail of one past claim: it reads a registration number and a claim number from the
 * launching intent, fetches the claim detail from the server, and fills the screen with policy
 * values, a claim status bar, highlighted damaged panels, document thumbnails and lists of damage
 * photos, follow-up items, supplemental documents and SPK documents. initData parses the response
 * into lists held in fields. setUiValue then sorts the documents into those lists and builds the
 * adapters over them, and initCntrl attaches the click handlers, so the lists must be filled
 * before the adapters are built. A local broadcast carrying the same claim number cancels any
 * running request and reloads everything. PDF documents are written to a file and handed to an
 * external viewer, while image documents open in a preview dialog; every network flow shares one
 * progress dialog and sends retries through GeneralDialog tags.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.FlavorsConstant;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.ClaimHistoryDetailDamageAdapter;
import com.selroren.raksaclaim2.adapter.FuaAdapter;
import com.selroren.raksaclaim2.adapter.SpkDocAdapter;
import com.selroren.raksaclaim2.adapter.SuppDocAdapter;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.ImagePreviewDialog;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.iontransport.ProgressHistoryTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.FileProvider;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.ClaimHistoryDetailStorage;
import com.selroren.raksaclaim2.storage.ProgressHistoryStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//Show history claim detail
//Display damage picture, supplemental document, supplement spk, fua

public class HistoryClaimDetailActivity extends ApplicationMasterActivity
                                        implements GeneralDialog.GeneralDialogCallback,
                                                   SuppDocAdapter.SuppDocCallback,
                                                   SpkDocAdapter.SuppDocCallback,
                                                   ImagePreviewDialog.DialogCallback,
                                                   ClaimHistoryDetailDamageAdapter.ClaimHistoryDetailDamageCallback{

    /**
     * Read from the "registration_number" intent extra in initData; it is the key sent to both the
     * claim detail request and the claim form PDF request, and it also prefixes the cached claim
     * form file name.
     */
    private String regNumber; //registration number
    /**
     * Read from the "claim_no" intent extra; the refresh receiver reloads only when a broadcast
     * carries this same claim number.
     */
    private String claimNo;
    /**
     * Both holder sizes stay 0 until the first pre-draw pass of the driving licence view sets
     * them; Picasso uses them to resize the three document thumbnails.
     */
    private int docHolderWidth; //width of document holder, using onPreDraw to calculate size
    /**
     * Also set from the measured width, so the thumbnails are resized into a square box.
     */
    private int docHolderHeight; //height of document holder, using onPreDraw to calculate size

    /**
     * Built in initBroadcast during onCreate, so it already exists when onResume registers it.
     */
    private BroadcastReceiver broadcastReceiver;
    private Tracker mTracker;
    /**
     * Non-null only while a claim detail request is running; the refresh receiver cancels it, and
     * the error callback checks it before showing a failure dialog.
     */
    private Future<JsonObject> getDetailRequest;

    /**
     * Replaced with a new instance each time a preview is shown.
     */
    private ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
    /**
     * One dialog shared by the detail load, the refresh and the claim form PDF flow; each flow
     * dismisses or replaces whichever one is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt on each successful load from the response "data" object; setUiValue and setStatusBar
     * read their values from it.
     */
    private ProgressHistoryStorage progressHistoryStorage; //class to store received data from json

    /**
     * Damage photos (image type 4) taken from documentListStorage; it backs the damage adapter,
     * and the positions given to previewImage index it.
     */
    private List<ClaimHistoryDetailStorage> damageList;
    /**
     * Trimmed PANEL_CODE values from the DAMAGE array, turned into highlighted panel buttons by
     * setDamagePanel.
     */
    private List<String> damagedPanelList;
    /**
     * Every parsed DOCUMENT_CLAIM entry; getDocumentPic sorts these into the thumbnails and the
     * per-type lists.
     */
    private List<ClaimHistoryDetailStorage> documentListStorage;
    /**
     * Supplemental documents (image type 5); the positions passed to downloadDoc index this list.
     */
    private List<ClaimHistoryDetailStorage> suppDocStorageList;
    /**
     * SPK documents (image type 6); the positions passed to downloadDocSpk index this list.
     */
    private List<ClaimHistoryDetailStorage> spkList;
    /**
     * Follow-up items from FUA_LIST, each given its running number as a label.
     */
    private List<ClaimHistoryDetailStorage> fuaList;

    private FuaAdapter fuaAdapter;
    private ClaimHistoryDetailDamageAdapter damageAdapter;
    private SuppDocAdapter suppDocAdapter;
    private SpkDocAdapter spkAdapter;

    private RoundCornerProgressBar progressBar;
    /**
     * Custom fill view whose width setProgressBarFill sets as a share of progressBarBackground's
     * width.
     */
    private View progressBarFill;
    private FrameLayout progressBarBackground;

    private RecyclerView rvDamageList;
    private RecyclerView rvSuppDocList;
    private RecyclerView rvFua;
    private RecyclerView rvHistoryDetailSuppSPK;

    private FrameLayout btnBack;
    private TextView tvHeaderText;
    private ImageView ivDrivinglicense;
    private ImageView ivIdentification;
    private ImageView ivVehCertificate;
    private TextView tvRegNum;
    private TextView tvStep;
    private TextView tvpolicyNum;
    private TextView tvInsuredName;
    private TextView tvStatus;
    private TextView tvOr;
    private TextView tvVehicle;
    private CardView cvSuppDoc;
    private CardView cvHistoryDetailSPK;
    private CardView cvFua;
    private CardView cvStatus;

    /**
     * Seven car panel buttons, activated by setDamagePanel for panel codes P01 to P07.
     */
    private ImageButton ibtnP1;
    private ImageButton ibtnP2;
    private ImageButton ibtnP3;
    private ImageButton ibtnP4;
    private ImageButton ibtnP5;
    private ImageButton ibtnP6;
    private ImageButton ibtnP7;

    private FrameLayout btnDownloadPdf;
    private RelativeLayout rlDownloadHolder;
    private ImageButton ivDownloadPdf;

    /**
     * Set from the "url_pdf" field by getGeneratePdfClaimForm, then downloaded by downloadPdf.
     */
    private String pdfUrl; //Pdf url from get generate claim form pdf
    /**
     * Last path segment of pdfUrl with "%20" turned into spaces.
     */
    private String pdfFilename;//Pdf filename
    /**
     * Path in the app files directory; if it already exists it is opened again instead of
     * downloading the form a second time.
     */
    private File checkFile = null; // local file of the claim form pdf
    ShimmerFrameLayout container;
    /**
     * Mode for getDocumentPic that sorts the documents and loads the thumbnails.
     */
    private static final int INIT_PCITURE = 1;
    /**
     * Mode for getDocumentPic that opens a preview of one document type.
     */
    private static final int SHOW_PICTURE = 2;

    //Log current screen for analytics and listen for progress history updates
    @Override
    protected void onResume() {
        super.onResume();
        logScreen("Claim Detail Screen", getClass().getName());
        // Registered only while resumed and removed in onPause, so a refresh broadcast sent while
        // the screen is paused is not received.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, new IntentFilter("broadcast_prog_hist"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so a dialog that is still showing does not outlive the activity window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((BaseApplication)getApplication()).getDefaultTracker();

        getDetailRequest = null;
        // initUi must run first because initData's callback writes into the views it looks up, and
        // initBroadcast must run before onResume registers the receiver.
        initUi();
        initData();
        initBroadcast();
    }

    private void initBroadcast(){
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Expects a "broadcast_bundle" bundle holding a "claim_no" string; broadcasts
                // without it, or for another claim, are ignored.
                if (intent.getExtras() != null && intent.getExtras().getBundle("broadcast_bundle") != null) {
                    Bundle bundle = intent.getExtras().getBundle("broadcast_bundle");
                    if (bundle != null && bundle.getString("claim_no") != null) {
                        if (bundle.getString("claim_no").equals(claimNo)) {
                            // The running load is cancelled before a new one starts, so two loads
                            // do not overlap.
                            if (getDetailRequest != null) {
                                getDetailRequest.cancel();
                            }

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // initData keeps a dialog that is already showing, so this "updating
                            // data" message stays up for the whole reload.
                            progressDialog = Util.getProgressDialog(HistoryClaimDetailActivity.this,
                                    getString(R.string.please_wait_text),
                                    getString(R.string.updating_data));
                            progressDialog.show();
                            initData();
                        }
                    }
                }
            }
        };
    }

    private void initData(){
        // Without a network nothing is reset or requested; the dialog tagged "fail_detail" either
        // calls initData again or leaves the screen.
        if (Util.isNetworkAvailable(HistoryClaimDetailActivity.this)) {
            // Three cases: with no dialog yet, one is created and shown; a dialog that was
            // dismissed is replaced; a dialog already showing, such as the refresh one, is kept.
            if (progressDialog == null) {
                progressDialog = Util.getProgressDialog(HistoryClaimDetailActivity.this,
                        getString(R.string.please_wait_text),
                        getString(R.string.getting_your_history_claim_detail));
                // Showing is skipped when the activity is already closing.
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }else{
                if (!progressDialog.isShowing()) {
                    progressDialog = Util.getProgressDialog(HistoryClaimDetailActivity.this,
                            getString(R.string.please_wait_text),
                            getString(R.string.getting_your_history_claim_detail));
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                }
            }

            // Lists are recreated on every load, so a refresh does not append to the entries of
            // the previous load.
            suppDocStorageList = new ArrayList<>();
            spkList = new ArrayList<>();
            damagedPanelList = new ArrayList<>();
            documentListStorage = new ArrayList<>();
            damageList = new ArrayList<>();
            fuaList = new ArrayList<>();

            // Both extras are read again on each load from the intent that started this screen.
            regNumber = getIntent().getStringExtra("registration_number");
            claimNo = getIntent().getStringExtra("claim_no");
            getDetailRequest = ProgressHistoryTransport.getClaimHistoryDetail(HistoryClaimDetailActivity.this,
                                                                              regNumber, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String error, Object response) {
                    // On success error is null, and response is expected to be a JsonObject whose
                    // "data" object holds the claim values along with the DOCUMENT_CLAIM, FUA_LIST
                    // and DAMAGE arrays.
                    if (error == null) {
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }

                        JsonObject data = ((JsonObject) response).get("data").getAsJsonObject();
                        progressHistoryStorage = new ProgressHistoryStorage("", -1, false);
                        // Fills the values that setUiValue and setStatusBar later read, using the
                        // language returned by Util.getLanguage.
                        progressHistoryStorage.claimAndMainListParse(data, Util.getLanguage(HistoryClaimDetailActivity.this));

                        JsonArray docsArray = data.get("DOCUMENT_CLAIM").getAsJsonArray();

                        // An empty document array leaves documentListStorage empty, so no
                        // thumbnails load and the follow-up, supplemental and SPK cards depend
                        // only on their own data.
                        if(docsArray != null && docsArray.size() > 0){
                            for(JsonElement docs : docsArray){
                                ClaimHistoryDetailStorage claimHistoryDetailStorage = new ClaimHistoryDetailStorage();
                                JsonObject docsObj = docs.getAsJsonObject();
                                claimHistoryDetailStorage.claimDetailJsonParse(docsObj);
                                documentListStorage.add(claimHistoryDetailStorage);
                            }
                        }

                        JsonArray fuaArray = data.get("FUA_LIST").getAsJsonArray();

                        if(fuaArray != null && fuaArray.size() > 0){
                            // Numbering starts at 1, so three items get the labels "1.", "2." and
                            // "3." in response order.
                            int count = 1;
                            for(JsonElement fua : fuaArray){
                                ClaimHistoryDetailStorage claimHistoryDetailStorage = new ClaimHistoryDetailStorage();
                                JsonObject fuaObj = fua.getAsJsonObject();
                                claimHistoryDetailStorage.claimDetailJsonParse(fuaObj);
                                claimHistoryDetailStorage.setFuaNum(String.valueOf(count) + ".");
                                count++;
                                fuaList.add(claimHistoryDetailStorage);
                            }
                        }

                        JsonArray damageArray = data.get("DAMAGE").getAsJsonArray();

                        for (int i = 0; i < damageArray.size(); i++) {
                            JsonObject damageObject = damageArray.get(i).getAsJsonObject();
                            // Codes are trimmed so a value with surrounding spaces still matches
                            // the "P01" to "P07" cases in setDamagePanel.
                            damagedPanelList.add(damageObject.get("PANEL_CODE").getAsString().trim());
                        }

                        //After parsing, setup ui
                        getDetailRequest = null;
                        // The request field is cleared first, so a later refresh has nothing to
                        // cancel; setUiValue then builds the screen, and initCntrl attaches click
                        // handlers that replace any set by an earlier load.
                        setUiValue();
                        initCntrl();
                    }else{
                        // A failure shows the "fail_detail" retry dialog only while the stored
                        // request exists and is not cancelled; the field is cleared in both cases.
                        if(getDetailRequest != null && !getDetailRequest.isCancelled()) {
                            progressDialog.dismiss();
                            showGeneralDialog(getString(R.string.warning_text), error,
                                    getString(R.string.retry), getString(R.string.cancel_text),
                                    "fail_detail", false);
                        }
                        getDetailRequest = null;
                    }
                }
            });
        } else {
            // Uses the same tag as a failed request, so retry runs initData again and cancel
            // leaves the screen.
            showGeneralDialog(getString(R.string.warning_text),
                    getString(R.string.check_your_internet_connection),
                    getString(R.string.retry), getString(R.string.cancel_text),
                    "fail_detail", false);
        }
    }

    private void initUi() {
        // Every view lookup below depends on this layout being set first.
        setContentView(R.layout.activity_history_claim_detail);

        btnBack = (FrameLayout) findViewById(R.id.flGenHeaderBack);
        tvOr = (TextView) findViewById(R.id.tvHistoryDetailOr);
        tvHeaderText = (TextView) findViewById(R.id.tvGenHeaderTitle);
        tvRegNum = (TextView) findViewById(R.id.tvHistoryDetailregNum);
        tvStep = (TextView) findViewById(R.id.tvClaimDetailStep);
        tvpolicyNum = (TextView) findViewById(R.id.tvHistoryDetailPolNum);
        tvInsuredName = (TextView) findViewById(R.id.tvHistoryDetailInsuredName);
        tvStatus = (TextView) findViewById(R.id.tvHistoryDetailStatus);
        tvVehicle = (TextView) findViewById(R.id.tvHistoryDetailVehicle);
        rvDamageList = (RecyclerView) findViewById(R.id.rvHistoryDetailDamagePicList);
        rvSuppDocList = (RecyclerView) findViewById(R.id.rvHistoryDetailSuppDoc);
        rvHistoryDetailSuppSPK = (RecyclerView) findViewById(R.id.rvHistoryDetailSuppSPK);
        rvFua = (RecyclerView) findViewById(R.id.rvHistoryDetailFua);
        progressBar = (RoundCornerProgressBar) findViewById(R.id.pbHistoryClaimDetailProgress);

        ibtnP1 = (ImageButton) findViewById(R.id.ibtnHistoryDetailP1);
        ibtnP2 = (ImageButton) findViewById(R.id.ibtnHistoryDetailP2);
        ibtnP3 = (ImageButton) findViewById(R.id.ibtnHistoryDetailP3);
        ibtnP4 = (ImageButton) findViewById(R.id.ibtnHistoryDetailP4);
        ibtnP5 = (ImageButton) findViewById(R.id.ibtnHistoryDetailP5);
        ibtnP6 = (ImageButton) findViewById(R.id.ibtnHistoryDetailP6);
        ibtnP7 = (ImageButton) findViewById(R.id.ibtnHistoryDetailP7);

        ivDrivinglicense = (ImageView) findViewById(R.id.ivHistoryDetailDrivingLicencePic);
        ivIdentification = (ImageView) findViewById(R.id.ivHistoryDetailIdentityPic);
        ivVehCertificate = (ImageView) findViewById(R.id.ivHistoryDetailCertificatePic);
        cvSuppDoc = (CardView) findViewById(R.id.cvHistoryDetailSuppDoc);
        cvHistoryDetailSPK = (CardView) findViewById(R.id.cvHistoryDetailSPK);
        cvFua = (CardView) findViewById(R.id.cvHistoryDetailFuaHolder);
        cvStatus = (CardView) findViewById(R.id.cvHistoryDetailStatusHolder);
        rlDownloadHolder = (RelativeLayout) findViewById(R.id.rlGenHeaderDownloadHolder);
        ivDownloadPdf = (ImageButton) findViewById(R.id.ivDownloadPdf);
        btnDownloadPdf = (FrameLayout) findViewById(R.id.flGenHeaderDownload);

        //SHow download button on header
        rlDownloadHolder.setVisibility(View.VISIBLE);
        // The header's download slot is shown with the claim form icon; its click handler is
        // attached later in initCntrl.
        ivDownloadPdf.setBackground(ContextCompat.getDrawable
                (HistoryClaimDetailActivity.this, R.drawable.ic_pdf_claim_form));

        //Get the width and height of document image holder
        ViewTreeObserver vto = ivDrivinglicense.getViewTreeObserver();
        // Runs once: the listener removes itself on the first pre-draw, when the view has been
        // measured.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ivDrivinglicense.getViewTreeObserver().removeOnPreDrawListener(this);
                docHolderWidth = ivDrivinglicense.getMeasuredWidth();
                // The height also comes from the measured width, so a view 300 px wide gives a 300
                // by 300 resize box.
                docHolderHeight = ivDrivinglicense.getMeasuredWidth();

                Log.d("TEST","docHolderWidth: " + docHolderWidth);
                Log.d("TEST","docHolderHeight: " + docHolderHeight);
                return true;
            }
        });

        progressBarBackground = (FrameLayout)findViewById(R.id.progress_bar_bg);
        progressBarFill = findViewById(R.id.progress_bar);
        // The library bar stays hidden and the custom fill view shows the status, though
        // setStatusBar still sets color, max and progress on this bar.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sets the fill width to completed/max of the background width minus 8 px, using float
     * division; for example, a 408 px background at step 3 of 6 gives 0.5 × 400 = 200 px. The
     * background must already have been measured.
     */
    private void setProgressBarFill(float completed, float max) {
        int maxWidth = progressBarBackground.getMeasuredWidth() - 8;
        float newWidthPercentage = completed/max;
        int newWidth = (int)(newWidthPercentage*maxWidth);
        ViewGroup.LayoutParams lp = progressBarFill.getLayoutParams();
        lp.width = newWidth;
        // The height follows the parent, and requestLayout applies the changed params.
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        progressBarFill.requestLayout();
    }

    private void setUiValue() {
        tvHeaderText.setText(R.string.claim_progress_text);
        tvRegNum.setText(progressHistoryStorage.getRegNum());
        tvpolicyNum.setText(progressHistoryStorage.getPolicyNum());
        tvInsuredName.setText(progressHistoryStorage.getInsuredName());
        // The vehicle line reads make, type, then the vehicle registration number in parentheses.
        tvVehicle.setText(progressHistoryStorage.getVehMake() + " " + progressHistoryStorage.getVehType() + " (" +
                progressHistoryStorage.getVehRegNum() + ")");
        tvOr.setText(progressHistoryStorage.getOrCurrency() + " " + progressHistoryStorage.getOrAmount());

        //Check value of status bar of current user
        setStatusBar();

        //Highlight the damaged car panels
        setDamagePanel();

        //Load document pictures and sort the documents into their lists
        getDocumentPic(INIT_PCITURE, -1);

        // The damage list adapter is always attached, even when there are no type 4 documents.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(HistoryClaimDetailActivity.this);
        damageAdapter = new ClaimHistoryDetailDamageAdapter(damageList, HistoryClaimDetailActivity.this,
                HistoryClaimDetailActivity.this);
        rvDamageList.setLayoutManager(mLayoutManager);
        rvDamageList.setNestedScrollingEnabled(false);
        rvDamageList.setItemAnimator(new DefaultItemAnimator());
        rvDamageList.setAdapter(damageAdapter);

        // The follow-up, supplemental and SPK cards are shown only when their list has entries;
        // each gets a vertical list with nested scrolling off so it scrolls along with the page.
        if(fuaList.size() > 0){
            cvFua.setVisibility(View.VISIBLE);
            LinearLayoutManager fuaLayoutManager = new LinearLayoutManager(HistoryClaimDetailActivity.this);
            fuaAdapter = new FuaAdapter (fuaList);
            rvFua.setLayoutManager(fuaLayoutManager);
            rvFua.setNestedScrollingEnabled(false);
            rvFua.setItemAnimator(new DefaultItemAnimator());
            rvFua.setAdapter(fuaAdapter);
        }else{
            cvFua.setVisibility(View.GONE);
        }

        if(suppDocStorageList.size() > 0){
            cvSuppDoc.setVisibility(View.VISIBLE);
            LinearLayoutManager suppLayoutManager = new LinearLayoutManager(HistoryClaimDetailActivity.this);
            suppDocAdapter = new SuppDocAdapter (suppDocStorageList, HistoryClaimDetailActivity.this);
            rvSuppDocList.setLayoutManager(suppLayoutManager);
            rvSuppDocList.setNestedScrollingEnabled(false);
            rvSuppDocList.setItemAnimator(new DefaultItemAnimator());
            rvSuppDocList.setAdapter(suppDocAdapter);
        }else{
            cvSuppDoc.setVisibility(View.GONE);
        }

        if(spkList.size() > 0){
            cvHistoryDetailSPK.setVisibility(View.VISIBLE);
            LinearLayoutManager scoreLayoutManager = new LinearLayoutManager(HistoryClaimDetailActivity.this);
            spkAdapter = new SpkDocAdapter (spkList, HistoryClaimDetailActivity.this);
            rvHistoryDetailSuppSPK.setLayoutManager(scoreLayoutManager);
            rvHistoryDetailSuppSPK.setNestedScrollingEnabled(false);
            rvHistoryDetailSuppSPK.setItemAnimator(new DefaultItemAnimator());
            rvHistoryDetailSuppSPK.setAdapter(spkAdapter);
        }else{
            cvHistoryDetailSPK.setVisibility(View.GONE);
        }
    }

    /**
     * Called after every successful load; setOnClickListener replaces earlier listeners, so
     * handlers do not pile up.
     */
    private void initCntrl() {
        //Custom back button
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivDrivinglicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture types passed here match getDocumentPic: 3 for the licence, 1 for the
                // identity card and 2 for the vehicle certificate.
                getDocumentPic(SHOW_PICTURE, 3);
            }
        });

        ivIdentification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDocumentPic(SHOW_PICTURE, 1);
            }
        });

        ivVehCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDocumentPic(SHOW_PICTURE, 2);
            }
        });

        //Pdf claim form download is disabled for the DEMO flavor
        btnDownloadPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the DEMO flavor the button is visible but does nothing.
                if (FlavorsConstant.TYPE != FlavorsConstant.Type.DEMO) {
                    getGeneratePdfClaimForm();
                }
            }
        });
    }

    private void setStatusBar() {
        Log.d("PROG", "position: " + progressHistoryStorage.getStatusPosition());
        // A status position of -1 hides the status card, but max, progress and text are still
        // applied to the bars below.
        if (progressHistoryStorage.getStatusPosition() == -1) {
            cvStatus.setVisibility(View.GONE);
        } else {
            // Status code "50" paints both bars red and clears the step text; any other code
            // paints them in the done color and writes the step and of strings around the numbers,
            // such as step 3 of 6 followed by a colon.
            if (progressHistoryStorage.getStatusCode().equals("50")) {
                cvStatus.setVisibility(View.VISIBLE);
                progressBar.setProgressColor(ContextCompat.getColor(HistoryClaimDetailActivity.this,
                        R.color.redColor));
                progressBarFill.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.redColor)));
                tvStep.setText("");
            } else {
                cvStatus.setVisibility(View.VISIBLE);
                progressBar.setProgressColor(ContextCompat.getColor(HistoryClaimDetailActivity.this,
                        R.color.statusBarDone));
                progressBarFill.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.statusBarDone)));
                tvStep.setText(getString(R.string.step) + " " +
                        String.valueOf(progressHistoryStorage.getStatusPosition()) + " " +
                        getString(R.string.of) + " " +
                        String.valueOf(progressHistoryStorage.getStatusAmount()) + ":");
            }
        }

        // The library bar gets the same max and position as the custom fill view.
        progressBar.setMax(progressHistoryStorage.getStatusAmount());
        progressBar.setProgress(progressHistoryStorage.getStatusPosition());
        tvStatus.setText(progressHistoryStorage.getStatus());

        setProgressBarFill(progressHistoryStorage.getStatusPosition(), progressHistoryStorage.getStatusAmount());
    }

    /**
     * Only activates buttons and never deactivates them; a code outside P01 to P07 falls into the
     * empty default and is ignored.
     */
    private void setDamagePanel() {
        for (String panelName : damagedPanelList) {
            switch (panelName) {
                case "P01":
                    ibtnP1.setActivated(true);
                    break;
                case "P02":
                    ibtnP2.setActivated(true);
                    break;
                case "P03":
                    ibtnP3.setActivated(true);
                    break;
                case "P04":
                    ibtnP4.setActivated(true);
                    break;
                case "P05":
                    ibtnP5.setActivated(true);
                    break;
                case "P06":
                    ibtnP6.setActivated(true);
                    break;
                case "P07":
                    ibtnP7.setActivated(true);
                    break;
                default:

            }
        }
    }

    // Image types: 1 id, 2 certificate, 3 license, 4 damage picture, 5 supplemental doc, 6 spk doc
    private void getDocumentPic(int type, int picType) {
        // In INIT_PCITURE mode each document is sorted by its image type. In SHOW_PICTURE mode
        // only documents whose type equals picType open a preview, one preview for each match.
        for(ClaimHistoryDetailStorage cDetail : documentListStorage){
            if(type == INIT_PCITURE){
                ClaimHistoryDetailStorage msg;
                ImageView imageView = null;
                // Types 1 to 3 choose a thumbnail view, and types 4 to 6 are appended to the lists
                // whose adapters setUiValue builds right after this call; any other type is
                // skipped.
                switch (cDetail.getImageType()){
                    case 1:
                        imageView = ivIdentification;
                        break;
                    case 2:
                        imageView = ivVehCertificate;
                        break;
                    case 3:
                        imageView = ivDrivinglicense;
                        break;
                    case 4:
                        msg = cDetail;
                        damageList.add(msg);
                        break;
                    case 5:
                        msg = cDetail;
                        suppDocStorageList.add(msg);
                        Log.d("Filename", "name: " + msg.getRemarks());
                        break;
                    case 6:
                        msg = cDetail;
                        spkList.add(msg);
                        Log.d("Filename", "name: " + msg.getRemarks());
                        break;
                }

                if(imageView != null){
                    // Scales the image down to the holder size but never up, and shows
                    // image_no_show if loading fails.
                    Picasso.with(HistoryClaimDetailActivity.this)
                            .load(cDetail.getImageLink())
                            .resize(docHolderWidth, docHolderHeight)
                            .onlyScaleDown()
                            .error(R.drawable.image_no_show)
                            .into(imageView);
                }
            } else {
                if (cDetail.getImageType() == picType) {
                    switch (cDetail.getImageType()){
                        case 1:
                            showPicturePreviewDialog(cDetail.getImageLink(), getString(R.string.identity_card_text), 1);
                            break;
                        case 2:
                            showPicturePreviewDialog(cDetail.getImageLink(), getString(R.string.certificate_text), 2);
                            break;
                        case 3:
                            showPicturePreviewDialog(cDetail.getImageLink(), getString(R.string.driving_licence), 3);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each call creates a new dialog with custom enter and exit animations; constantType tells the
     * dialog which document kind it shows, with -1 for supplemental and SPK images. Any exception
     * from the fragment transaction is printed, and no preview opens.
     */
    private void showPicturePreviewDialog(String pictureUrl, String title, int constantType){
        try {
            FragmentTransaction tg = getSupportFragmentManager().beginTransaction();
            tg.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            imagePreviewDialog = ImagePreviewDialog.newInstance(title, pictureUrl, "history",
                    constantType);
            imagePreviewDialog.setCancelable(true);
            imagePreviewDialog.show(tg, "imagePreview");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void positiveBtnClicked(String tag) {
        // The tags given to showGeneralDialog choose the retry: "fail_detail" reloads the claim,
        // "get_url_fail" requests the claim form URL again, and "get_doc_fail" retries only the
        // PDF download using the stored URL.
        switch (tag) {
            case "fail_detail":
                initData();
                break;
            case "get_url_fail":
                getGeneratePdfClaimForm();
                return;
            case "get_doc_fail":
                downloadPdf();
                return;
        }
    }

    @Override
    public void negativeBtnClicked(String tag) {
        // Cancel on a failed load leaves the screen, since there is nothing to show; cancel on any
        // other tag does nothing here.
        switch (tag){
            case "fail_detail":
                onBackPressed();
                return;
            default:

        }
    }

    /**
     * Resolves a name inside the public Downloads directory. It returns null if the canonical path
     * falls outside that directory, as with a name like "../x.pdf", or if resolving it throws.
     */
    private File getDownloadsFile(String name) {
        File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(baseDir, name);
        try {
            String basePath = baseDir.getCanonicalPath();
            // A separator is appended to the base path so that a sibling directory such as
            // "Downloads2" does not pass the prefix check.
            if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    @Override
    public void downloadDoc(int position) {
        // position indexes suppDocStorageList as reported by the supplemental document adapter.
        ClaimHistoryDetailStorage suppLibrary = suppDocStorageList.get(position);

        // The extension is the text from the last dot of the link, compared without case, so
        // "doc.PDF" counts as a PDF; any other extension opens the image preview instead.
        if( suppLibrary.getImageLink().substring(suppLibrary.getImageLink().lastIndexOf(".")).equalsIgnoreCase(".pdf") ) {
            // The document remarks serve as the file name in Downloads, and a file that already
            // exists is opened without downloading it again.
            File filename = getDownloadsFile(suppLibrary.getRemarks());
            if (filename == null) {
                Toast.makeText(HistoryClaimDetailActivity.this, R.string.fail_get_document,
                        Toast.LENGTH_LONG)
                        .show();
            } else if (filename.exists()) {
                openFileChooserForPdf(filename);
            } else {
                if (Util.isNetworkAvailable(HistoryClaimDetailActivity.this)) {
                    Toast.makeText(this, R.string.downloading_doc, Toast.LENGTH_LONG).show();
                    // Ion writes the response body to the target file and calls back with either
                    // the file or an exception.
                    Ion.with(HistoryClaimDetailActivity.this)
                            .load(suppLibrary.getImageLink())
                            .setLogging("IONLOG", Log.DEBUG)
                            .write(filename)
                            .setCallback(new FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File file) {
                                    if (e == null) {
                                        Log.d("PDF_DOWNLOAD", file.getAbsolutePath() + "");
                                        openFileChooserForPdf(file);
                                    } else {
                                        Toast.makeText(HistoryClaimDetailActivity.this, R.string.fail_get_document,
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });
                } else {
                    Toast.makeText(HistoryClaimDetailActivity.this, R.string.check_your_internet_connection,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        }else{
            showPicturePreviewDialog(suppLibrary.getImageLink(), suppLibrary.getRemarks(), -1);
        }
    }

    private void openFileChooserForPdf(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name followed by the provider class path; the content URI
        // it returns lets another app read this file.
        Uri uri = FileProvider.getUriForFile(HistoryClaimDetailActivity.this,
                getApplicationContext().getPackageName() + ".com.selroren.raksaclaim2.misc.FileProvider", file);
        intent.setDataAndType(uri, "application/pdf");
        // NO_HISTORY keeps the viewer out of the back stack, and the read grant gives the viewer
        // access to the URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        //Open the file with chooser
        Intent chooserIntent = Intent.createChooser(intent, "Open File");
        // If no app can open a PDF, a toast is shown instead of the chooser.
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(HistoryClaimDetailActivity.this, R.string.cannot_find_app_to_open_pdf,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void previewImage(int position) {
        // position indexes damageList as reported by the damage adapter, and the 4 passed on marks
        // a damage picture.
        String downloadLink = damageList.get(position).getImageLink();
        showPicturePreviewDialog(downloadLink, getString(R.string.car_damage), 4);
    }

    @Override
    public void retakePicture(int position, String fileName) {
        //Nothing to retake in history detail
    }

    /**
     * Any dialog that is showing is replaced with a "downloading" one, which stays up through
     * downloadPdf when a URL is found.
     */
    private void getGeneratePdfClaimForm() {
        if (Util.isNetworkAvailable(HistoryClaimDetailActivity.this)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = Util.getProgressDialog(HistoryClaimDetailActivity.this,
                    getString(R.string.please_wait_text),
                    getString(R.string.downloading_doc));
            progressDialog.show();

            MyProfileTransport.getClaimFormPdf(HistoryClaimDetailActivity.this,
                    regNumber, new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String error, Object response) {
                            if (error == null) {
                                JsonObject data = ((JsonObject) response).getAsJsonObject("data");

                                if (data.get("url_pdf") != null) {
                                    // url_pdf must be a JSON primitive; a JSON null or an object
                                    // is treated the same as a missing field.
                                    if (data.get("url_pdf") instanceof JsonPrimitive) {
                                        pdfUrl = data.get("url_pdf").getAsString().trim();
                                        // For example, a URL ending in "/forms/Claim%20Form.pdf"
                                        // gives "Claim Form.pdf"; only "%20" is decoded.
                                        pdfFilename = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1).replace("%20", " ");
                                        downloadPdf();
                                    } else {
                                        progressDialog.dismiss();
                                        showGeneralDialog(getString(R.string.warning_text),
                                                getString(R.string.cannot_find_pdf_sched),
                                                getString(R.string.try_again_text), getString(R.string.cancel_text),
                                                "get_url_fail", true);
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    showGeneralDialog(getString(R.string.warning_text),
                                            getString(R.string.cannot_find_pdf_sched),
                                            getString(R.string.try_again_text), getString(R.string.cancel_text),
                                            "get_url_fail", true);
                                }
                            }else{
                                progressDialog.dismiss();
                                showGeneralDialog(getString(R.string.warning_text),
                                        error,
                                        getString(R.string.try_again_text), getString(R.string.cancel_text),
                                        "get_url_fail", true);
                            }
                        }
                    });
        }else{
            showGeneralDialog(getString(R.string.warning_text),
                    getString(R.string.check_your_internet_connection),
                    getString(R.string.try_again_text), getString(R.string.cancel_text),
                    "get_url_fail", true);
        }
    }

    private void downloadPdf() {
        // The claim form is stored in the app's files directory under the registration number, an
        // underscore and the file name, e.g. "ABC123_Claim Form.pdf".
        File destDir = this.getFilesDir();
        String localfileName = regNumber + "_" +  pdfFilename;
        checkFile = new File(destDir, localfileName);

        // A file that already exists opens directly, with no network needed.
        if (checkFile.exists()) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            openFileChooserForPdf(checkFile);

        } else {
            if (Util.isNetworkAvailable(HistoryClaimDetailActivity.this)) {
                // A dialog is shown only if none is up, which is the case on a retry from the
                // "get_doc_fail" dialog.
                if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
                    progressDialog = Util.getProgressDialog(HistoryClaimDetailActivity.this,
                            getString(R.string.please_wait_text),
                            getString(R.string.downloading_doc));
                    progressDialog.show();
                }

                Ion.with(HistoryClaimDetailActivity.this)
                        .load(pdfUrl)
                        .setLogging("IONLOG", Log.DEBUG)
                        .write(checkFile)
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File file) {
                                if (e == null) {
                                    UserStorage userStorage = UserStorage.getUserStorage(HistoryClaimDetailActivity.this);
                                    // Records in user storage that a claim form has been
                                    // downloaded.
                                    userStorage.setIsDownloadPdf(true);

                                    progressDialog.dismiss();

                                    Log.d("PDF_DOWNLOAD", file.getAbsolutePath() + "");
                                    openFileChooserForPdf(checkFile);
                                } else {
                                    progressDialog.dismiss();

                                    // A FileNotFoundException from writing the file shows a
                                    // storage permission toast instead of a retry dialog.
                                    if (e instanceof FileNotFoundException) {
                                        Toast.makeText(HistoryClaimDetailActivity.this,
                                                getString(R.string.storage_permission_must_be_accepted),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Any other failure offers a retry, with a message that
                                        // depends on whether the network is available now.
                                        String msg = Util.isNetworkAvailable(HistoryClaimDetailActivity.this)?
                                                getString(R.string.error_when_processing_your_data)
                                                : getString(R.string.check_your_internet_connection);

                                        showGeneralDialog(getString(R.string.warning_text),
                                                msg, getString(R.string.try_again_text),
                                                getString(R.string.cancel_text), "get_doc_fail", true);
                                    }
                                }
                            }
                        });
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                showGeneralDialog(getString(R.string.warning_text),
                        getString(R.string.check_your_internet_connection),
                        getString(R.string.try_again_text), getString(R.string.cancel_text),
                        "get_doc_fail", true);
            }
        }
    }

    @Override
    public void downloadDocSpk(int position) {
        // Follows the same flow as downloadDoc, but position indexes spkList as reported by the
        // SPK adapter.
        ClaimHistoryDetailStorage suppLibrary = spkList.get(position);

        if (suppLibrary.getImageLink().substring(suppLibrary.getImageLink().lastIndexOf(".")).equalsIgnoreCase(".pdf") ) {
            File filename = getDownloadsFile(suppLibrary.getRemarks());
            if (filename == null) {
                Toast.makeText(HistoryClaimDetailActivity.this, R.string.fail_get_document,
                        Toast.LENGTH_LONG)
                        .show();
            } else if (filename.exists()) {
                openFileChooserForPdf(filename);
            } else {
                if (Util.isNetworkAvailable(HistoryClaimDetailActivity.this)) {
                    Toast.makeText(this, R.string.downloading_doc, Toast.LENGTH_LONG).show();
                    Ion.with(HistoryClaimDetailActivity.this)
                            .load(suppLibrary.getImageLink())
                            .setLogging("IONLOG", Log.DEBUG)
                            .write(filename)
                            .setCallback(new FutureCallback<File>() {
                                @Override
                                public void onCompleted(Exception e, File file) {
                                    if (e == null) {
                                        Log.d("PDF_DOWNLOAD", file.getAbsolutePath() + "");
                                        openFileChooserForPdf(file);
                                    } else {
                                        Toast.makeText(HistoryClaimDetailActivity.this, R.string.fail_get_document,
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });
                } else {
                    Toast.makeText(HistoryClaimDetailActivity.this, R.string.check_your_internet_connection,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        }else{
            showPicturePreviewDialog(suppLibrary.getImageLink(), suppLibrary.getRemarks(), -1);
        }
    }
}
