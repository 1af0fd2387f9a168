/*
 * Sixth step of a claim form: it takes the claim data gathered so far from intent extras, lets the
 * user draw the accident chronology on a signature pad, saves that drawing as a PNG in the cache
 * directory, adds it to the document list, and hands everything on to step seven. When the
 * activity is recreated, all claim data goes through UserStorage temp storage instead of the
 * Bundle, using bundlekeylist and classlist as parallel arrays. onCreate must run initUi, then
 * initData, then initControl, because later steps use the views, the tracker and tmpstorage set up
 * earlier.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.storage.LiabilityStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimBasicInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDamageStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDocumentStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDriverInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimPelaporInfoStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleDamagePanelStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClaimNewStepSixActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback {
    private String TAG_LOG = "CLAIM FORM STEP 6";
    private FrameLayout btnBack;
    private TextView tvHeaderText;
    /**
     * Holds the "damage" list; picPlanDamageList has the same element type but travels under its
     * own "plan_damage" key, so the two must not be swapped.
     */
    private List<SubmitClaimDamageStorage> damageList;
    private Tracker tracker;
    private List<LiabilityStorage> liabilityStorageListToSend;
    private SubmitClaimBasicInfoStorage basicInfoStorage;
    private SubmitClaimDriverInfoStorage submitClaimDriverInfoStorage;
    private SubmitClaimPelaporInfoStorage submitClaimPelaporInfoStorage;
    private List<VehicleDamagePanelStorage> panelStorageList;
    /**
     * Starts as an empty list so the drawing can be added even if no "document" extra arrives, but
     * a restore from temp storage can still set it to null, which the click handler checks for.
     */
    private List<SubmitClaimDocumentStorage> documentList = new ArrayList<>();
    private List<SubmitClaimDamageStorage> picPlanDamageList;
    private Button btnNextDrawing, clearButton;
    private SignaturePad chronology_pad;
    private UserStorage tmpstorage;
    /**
     * Index i here must match index i of classlist and of the objects array in
     * onSaveInstanceState; entries 4 and 5 have the same type, so only their order tells them
     * apart.
     */
    private final String[] bundlekeylist = {
            "saved_basic_info",
            "saved_driver_info",
            "saved_pelapor_info",
            "saved_liability_list",
            "saved_damage_list",
            "saved_plan_damage_list",
            "saved_panel_list",
            "saved_document_list"
    };
    /**
     * TypeToken keeps the generic element type, such as List<LiabilityStorage>, at runtime, where
     * erasure would otherwise leave only List; getTempClaimData receives these types for each key.
     */
    private final Type[] classlist={
            new TypeToken<SubmitClaimBasicInfoStorage>(){}.getType(),
            new TypeToken<SubmitClaimDriverInfoStorage>(){}.getType(),
            new TypeToken<SubmitClaimPelaporInfoStorage>(){}.getType(),
            new TypeToken<List<LiabilityStorage>>(){}.getType(),
            new TypeToken<List<SubmitClaimDamageStorage>>(){}.getType(),
            new TypeToken<List<SubmitClaimDamageStorage>>(){}.getType(),
            new TypeToken<List<VehicleDamagePanelStorage>>(){}.getType(),
            new TypeToken<List<SubmitClaimDocumentStorage>>(){}.getType()
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView in initUi must come before any findViewById, and initControl needs both
        // the views and tmpstorage, so this order is fixed.
        initUi();
        initData(savedInstanceState);
        initControl();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putParcelable("saved_basic_info",basicInfoStorage);
            outState.putParcelable("saved_driver_info",submitClaimDriverInfoStorage);
            outState.putParcelable("saved_pelapor_info",submitClaimPelaporInfoStorage);
            outState.putParcelableArrayList("saved_liability_list",(ArrayList) liabilityStorageListToSend);
            outState.putParcelableArrayList("saved_damage_list",(ArrayList) damageList);
            outState.putParcelableArrayList("saved_plan_damage_list",(ArrayList) picPlanDamageList);
            outState.putParcelableArrayList("saved_panel_list",(ArrayList) panelStorageList);
            outState.putParcelableArrayList("saved_document_list",(ArrayList) documentList);
        // Same order as bundlekeylist, so each object is stored under its matching key, for
        // example damageList under "saved_damage_list" at index 4.
        Object[] objects = {basicInfoStorage,
                submitClaimDriverInfoStorage,
                submitClaimPelaporInfoStorage,
                liabilityStorageListToSend,
                damageList,
                picPlanDamageList,
                panelStorageList,
                documentList };
            // Writes the whole claim to UserStorage, so the data can outlive the Bundle.
            tmpstorage.saveAllTempClaimData(bundlekeylist,objects);
            // After this clear, outState holds only the tempdata flag; the values put above and
            // the state saved by super are dropped, so every restore path reads from tmpstorage
            // instead.
            outState.clear();
            outState.putBoolean("tempdata",true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
            // tmpstorage was already set in onCreate, which runs before this callback, so this
            // loads the same data initData loaded; a null result leaves the current fields as they
            // are.
            Bundle bundle = tmpstorage.getTempClaimData(bundlekeylist,classlist);
            if(bundle!=null){
                basicInfoStorage = bundle.getParcelable("saved_basic_info");
                submitClaimDriverInfoStorage = bundle.getParcelable("saved_driver_info");
                submitClaimPelaporInfoStorage = bundle.getParcelable("saved_pelapor_info");
                liabilityStorageListToSend = bundle.getParcelableArrayList("saved_liability_list");
                damageList = bundle.getParcelableArrayList("saved_damage_list");
                picPlanDamageList = bundle.getParcelableArrayList("saved_plan_damage_list");
                panelStorageList = bundle.getParcelableArrayList("saved_panel_list");
                documentList = bundle.getParcelableArrayList("saved_document_list");
            }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is set on the tracker before the hit is sent, so each resume records one
        // view for this screen.
        tracker.setScreenName("Chronology drawing screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void initUi(){
        setContentView(R.layout.activity_claim_step_six);
        btnBack = (FrameLayout)findViewById(R.id.flGenHeaderBack);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        clearButton = findViewById(R.id.clearButton);
        chronology_pad = findViewById(R.id.chronology_pad);
        btnNextDrawing = findViewById(R.id.btnNextDrawing);
        tvHeaderText.setText(getResources().getText(R.string.request_claim_text));
    }

    private void initData(Bundle savedInstanceState){
        // data initiation
        tracker = ((BaseApplication) getApplication()).getDefaultTracker();
        // Must be created here because onSaveInstanceState and onRestoreInstanceState both use it
        // without a null check.
        tmpstorage = new UserStorage(this);
        // A null Bundle means a fresh start, so data comes from the intent; each field is set only
        // when its extra exists, so a missing extra leaves the field null (or documentList empty).
        if(savedInstanceState==null) {
            if (getIntent().getParcelableArrayListExtra("liability") != null) {
                liabilityStorageListToSend = getIntent().getParcelableArrayListExtra("liability");
            }
            if (getIntent().getParcelableExtra("basic_info") != null) {
                basicInfoStorage = (SubmitClaimBasicInfoStorage) getIntent().getExtras().getParcelable("basic_info");
            }
            if (getIntent().getParcelableExtra("driver_info") != null) {
                submitClaimDriverInfoStorage = (SubmitClaimDriverInfoStorage) getIntent().getExtras().getParcelable("driver_info");
            }
            if (getIntent().getParcelableExtra("pelapor_info") != null) {
                submitClaimPelaporInfoStorage = (SubmitClaimPelaporInfoStorage) getIntent().getExtras().getParcelable("pelapor_info");
            }
            if (getIntent().getParcelableArrayListExtra("damage") != null) {
                damageList = getIntent().getParcelableArrayListExtra("damage");
            }
            if (getIntent().getParcelableArrayListExtra("plan_damage") != null) {
                picPlanDamageList = getIntent().getParcelableArrayListExtra("plan_damage");
            }
            if (getIntent().getParcelableArrayListExtra("panel") != null) {
                panelStorageList = getIntent().getParcelableArrayListExtra("panel");
            }
            if (getIntent().getParcelableArrayListExtra("document") != null) {
                documentList = getIntent().getParcelableArrayListExtra("document");
            }
        }else{
            // Recreation path: the Bundle holds only the tempdata flag, so the claim is read back
            // from temp storage.
            Bundle bundle = tmpstorage.getTempClaimData(bundlekeylist,classlist);
            if(bundle!=null){
                basicInfoStorage = bundle.getParcelable("saved_basic_info");
                submitClaimDriverInfoStorage = bundle.getParcelable("saved_driver_info");
                submitClaimPelaporInfoStorage = bundle.getParcelable("saved_pelapor_info");
                liabilityStorageListToSend = bundle.getParcelableArrayList("saved_liability_list");
                damageList = bundle.getParcelableArrayList("saved_damage_list");
                picPlanDamageList = bundle.getParcelableArrayList("saved_plan_damage_list");
                panelStorageList = bundle.getParcelableArrayList("saved_panel_list");
                documentList = bundle.getParcelableArrayList("saved_document_list");
            }
        }
    }

    private void initControl(){
        clearButton.setOnClickListener(view -> chronology_pad.clear());
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnNextDrawing.setOnClickListener(view -> {
            try{
                // getSignatureBitmap needs a drawn and laid-out pad; with a 0x0 view no bitmap can
                // be made, so the save is skipped and the next step is opened without a drawing.
                if(!chronology_pad.isEmpty() && chronology_pad.getWidth()>0 &&
                        chronology_pad.getHeight()>0) {
                    // The fixed name means each press overwrites the same cache file rather than
                    // adding new files.
                    File cacheDir = new File(getCacheDir(), "CHRO.png");
                    FileOutputStream fos = new FileOutputStream(cacheDir);
                    Bitmap bm = chronology_pad.getSignatureBitmap();
                    // PNG is lossless, so Android ignores the quality value of 100 here.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    SubmitClaimDocumentStorage tmpDocStorage = new SubmitClaimDocumentStorage();
                    if(documentList==null)
                        documentList = new ArrayList<>();
                    tmpDocStorage.setFileName("CHRO.png");
                    tmpDocStorage.setFilePath(cacheDir.getAbsolutePath());
                    // The removeIf below finds the old drawing by this same type code, so the two
                    // values must stay equal.
                    tmpDocStorage.setFileType(14);
                    // Back from step seven the list still holds the earlier drawing; it is replaced.
                    documentList.removeIf(doc -> doc.getFileType() == 14);
                    documentList.add(tmpDocStorage);
                }else{
                    // An empty pad is not an error: nothing is added and no log is written; the
                    // log fires only when there is a drawing but the view has no size.
                    if(!chronology_pad.isEmpty())
                        Log.e("DrawingError","View exists but size is 0x0");
                }
            }catch (IOException ioe){
                ioe.printStackTrace();
            }
            Intent intent = new Intent(getBaseContext(), ClaimNewStepSevenActivity.class);
            // Uses the same extra keys that initData reads, so the full claim data travels on
            // together with the updated document list.
            intent.putParcelableArrayListExtra("liability", (ArrayList) liabilityStorageListToSend);
            intent.putExtra("basic_info",  basicInfoStorage);
            intent.putExtra("driver_info", submitClaimDriverInfoStorage);
            intent.putExtra("pelapor_info", submitClaimPelaporInfoStorage);
            intent.putParcelableArrayListExtra("damage",(ArrayList)  damageList);
            intent.putParcelableArrayListExtra("plan_damage",(ArrayList)  picPlanDamageList);
            intent.putParcelableArrayListExtra("panel",(ArrayList) panelStorageList);
            intent.putParcelableArrayListExtra("document",(ArrayList) documentList);
            // This activity is not finished, so back navigation returns here, and the document
            // list still holds the drawing that the next press will replace.
            startActivity(intent);
        });
    }

    @Override
    public void positiveBtnClicked(String buttonTag) {

    }

    @Override
    public void negativeBtnClicked(String buttonTag) {

    }

}
