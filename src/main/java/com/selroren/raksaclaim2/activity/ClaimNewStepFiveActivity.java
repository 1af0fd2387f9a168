/*
 * Collects the picture part of a claim: document photos for numbered file types, damage photos
 * with notes, plan damage photos and seven damaged-panel toggles. It then forwards these, together
 * with the data from earlier screens, to ClaimNewStepSixActivity. A tap on a slot either previews
 * its stored picture or opens a camera or gallery chooser. cameraOrGallery records the target
 * type, onActivityResult receives the file, and processUploadedPicture stores it in documentList,
 * damageStorage or picPlanDamageList before the view is redrawn. Checkboxes and insured uploads
 * mirror pictures between slot groups, partly by copying files into app storage. Claim state is
 * written to UserStorage on save and read back from there on recreation.
 */
package com.selroren.raksaclaim2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.VehDamageAdapter;
import com.selroren.raksaclaim2.adapter.VehPicPlanDamageAdapter;
import com.selroren.raksaclaim2.camera.CameraActivity;
import com.selroren.raksaclaim2.camera.CameraXActivity;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.ImagePreviewDialog;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.GetPathFromGalleryUri;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.LiabilityStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimBasicInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDamageStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDocumentStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDriverInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimPelaporInfoStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleDamagePanelStorage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the callback target for four collaborators. GeneralDialog reports button presses by tag,
 * the two adapters report delete taps by position, and ImagePreviewDialog asks for a retake by
 * file type. All of these route back into the lists held here. The adapters are built on those
 * same list objects, so a list that is reassigned is not seen by an adapter already created.
 */
public class ClaimNewStepFiveActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback, VehDamageAdapter
        .VehDamageAdapterCallback, VehPicPlanDamageAdapter.VehPicPlanDamageAdapterCallback, ImagePreviewDialog.DialogCallback {


    private String TAG_LOG = "CLAIM FORM STEP 5";
    /**
     * Created in initData. onSaveInstanceState, onRestoreInstanceState and the recreation branch
     * of initData all go through it, so it must exist before any of them runs.
     */
    private UserStorage tmpstorage;
    /**
     * Set only by the reporter checkbox click handler. copyPicInsured reads it to decide whether
     * reporter pictures are mirrored into the insured slots.
     */
    private boolean isInsuredOfReported = false;

    private FrameLayout btnBack;
    private TextView tvHeaderText;
    /**
     * Each document view stands for one file type used throughout: ivIdentity 1, ivVehCertificate
     * 2, ivDrivingLicence 3, ivVehDamage 4, ivSkPolicyClaimForm 6, the three Insured views 7, 8
     * and 9, the three Driver views 10, 11 and 12, and ivCDocVehicleClaimForm 16.
     * ivAddPicPlanDamageClaimForm starts type 13 picks.
     */
    private ImageView ivIdentity, ivVehCertificate, ivDrivingLicence, ivSkPolicyClaimForm, ivIdentityInsuredClaimForm, ivCertificateInsuredClaimForm, ivDrivingLicenseInsuredClaimForm, ivIdentityDriverClaimForm,
            ivCertificateDriverClaimForm, ivDrivingLicenseDriveClaimForm, ivVehDamage, ivAddPicPlanDamageClaimForm, ivCDocVehicleClaimForm;
    private CheckBox cbReportedIsInsuredClaimForm, cbDriverIsInsuredClaimForm;
    private RecyclerView rvPicPlanDamageClaimForm;
    private TextView tvAddDamageError, tvErrorPlanDamageClaimForm;
    private EditText etDamageNote;
    private Button btnAddDamage, btnNextStep4ClaimForm;
    /**
     * Buttons P1 to P7 toggle panelStorageList entries 0 to 6 in that order. The list must hold at
     * least seven panels, or a tap throws IndexOutOfBoundsException.
     */
    private ImageButton ibtnP1, ibtnP2, ibtnP3, ibtnP4, ibtnP5, ibtnP6, ibtnP7;
    private RecyclerView rvVehDamageList;
    private NestedScrollView svClaimFormStep5;

    //additional param for activity session restore purpose and submit form, kept sent from previous page
    private SubmitClaimBasicInfoStorage basicInfoStorage;
    /**
     * damageStorage is the pending damage picture. processUploadedPicture fills it, and it moves
     * into damageList only when the add button's validation passes. A new empty object replaces it
     * after each add.
     */
    private SubmitClaimDamageStorage damageStorage, picPlanDamageStorage;
    private SubmitClaimDriverInfoStorage submitClaimDriverInfoStorage;
    private SubmitClaimPelaporInfoStorage submitClaimPelaporInfoStorage;
    /**
     * Passed through from the intent to the next step and into saved state; this screen does not
     * modify it.
     */
    private List<LiabilityStorage> liabilityStorageListToSend;
    /**
     * On a fresh start this holds every row from the panel DAO. The order of those rows decides
     * which panel each P button marks.
     */
    private List<VehicleDamagePanelStorage> panelStorageList;
    /**
     * The last captured or copied picture. updatePicture loads it whenever it is called with a
     * null file, so it must be set right before such a call.
     */
    private File cameraDestinationFile;

    private VehDamageAdapter vehDamageAdapter;
    private Tracker tracker;
    private VehPicPlanDamageAdapter vehPicPlanDamageAdapter;
    /**
     * Confirmed damage items. VehDamageAdapter is given this same list object. positiveBtnClicked
     * removes an item here and then calls the adapter's removeItem with the same position.
     */
    private List<SubmitClaimDamageStorage> damageList;
    private List<SubmitClaimDamageStorage> picPlanDamageList;
    /**
     * These hold the position from an adapter's erase callback until the confirmation dialog's
     * positive button arrives.
     */
    private int deletedItemPosition;
    private int deletedItemPlanDamagePosition;
    private Tracker mTracker;
    /**
     * Absolute path of the picture just received. processUploadedPicture stores it as the new
     * entry's file path.
     */
    private String cameraImageDir;
    private String currentCameraFilePath;
    /**
     * Prefix plus timestamp, built in cameraOrGallery. After a camera result it is replaced by the
     * returned file's name. After a gallery pick it names the copy made in the files directory.
     */
    private String picFilename;
    /**
     * The slot that the open camera or gallery request is for. It is set in cameraOrGallery and
     * read when the result comes back, because the result carries only the request code.
     */
    private int fileType;
    private int imageCounter;
    private boolean hasSendDoc = false;
    private boolean hasSendDamage = false;
    private List<SubmitClaimDocumentStorage> documentList;
    /**
     * Extension added to CameraX file names and to copies whose source name has no dot.
     */
    private final String extension_global = "jpg";
    private int ivWidth;
    private ProgressDialog progressDialog;

    /**
     * The keys, the classlist entries and the object array in onSaveInstanceState are matched by
     * index. All three must keep the same eight items in the same order.
     */
    private final String[] bundlekeylist = {"saved_basic_info", "saved_driver_info", "saved_pelapor_info", "saved_liability_list", "saved_damage_list", "saved_plan_damage_list",
            "saved_panel_list", "saved_document_list"}; // key for saved state
    /**
     * Gson TypeTokens capture full generic types, such as List of LiabilityStorage, that a plain
     * Class object would lose. getTempClaimData receives them next to the keys, with entry i
     * belonging to key i.
     */
    private final Type[] classlist = {new TypeToken<SubmitClaimBasicInfoStorage>() {
    }.getType(), new TypeToken<SubmitClaimDriverInfoStorage>() {
    }.getType(), new TypeToken<SubmitClaimPelaporInfoStorage>() {
    }.getType(), new TypeToken<List<LiabilityStorage>>() {
    }.getType(), new TypeToken<List<SubmitClaimDamageStorage>>() {
    }.getType(), new TypeToken<List<SubmitClaimDamageStorage>>() {
    }.getType(), new TypeToken<List<VehicleDamagePanelStorage>>() {
    }.getType(), new TypeToken<List<SubmitClaimDocumentStorage>>() {
    }.getType()};//class for saved state

    /**
     * Starts as an empty instance so that showGalleryCameraDialog can call getDialog() before any
     * preview exists. showPicturePreviewDialog replaces it with a configured instance each time.
     */
    private ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();

    /**
     * Claim data is saved two ways: into the bundle, and as the same eight values into
     * UserStorage. After super runs, the bundle is cleared and only a "tempdata" flag is left.
     * Recreation therefore depends on the UserStorage copy and not on the bundle entries written
     * here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("saved_basic_info", basicInfoStorage);
        outState.putParcelable("saved_driver_info", submitClaimDriverInfoStorage);
        outState.putParcelable("saved_pelapor_info", submitClaimPelaporInfoStorage);
        // These casts require each list to be an ArrayList at runtime. The lists created in
        // initData are, and any other value assigned to these fields must be too.
        outState.putParcelableArrayList("saved_liability_list", (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
        outState.putParcelableArrayList("saved_damage_list", (ArrayList<? extends Parcelable>) damageList);
        outState.putParcelableArrayList("saved_plan_damage_list", (ArrayList<? extends Parcelable>) picPlanDamageList);
        outState.putParcelableArrayList("saved_panel_list", (ArrayList<? extends Parcelable>) panelStorageList);
        outState.putParcelableArrayList("saved_document_list", (ArrayList<? extends Parcelable>) documentList);
        // The same eight values, in the order of bundlekeylist and classlist.
        Object[] objectlist = {basicInfoStorage, submitClaimDriverInfoStorage, submitClaimPelaporInfoStorage, liabilityStorageListToSend, damageList,
                picPlanDamageList, panelStorageList, documentList};
        tmpstorage.saveAllTempClaimData(bundlekeylist, objectlist);
        // Because clear follows super, the view hierarchy state that super wrote is removed as
        // well. Only the flag put next survives.
        super.onSaveInstanceState(outState);
        outState.clear();
        outState.putBoolean("tempdata", true);
    }

    /**
     * Runs after onCreate on recreation and reads the same UserStorage data again, reassigning
     * every field that initData already filled. When nothing is stored, the fields keep their
     * current values.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Bundle savedstate = tmpstorage.getTempClaimData(bundlekeylist, classlist);
        if (savedstate != null) {
            basicInfoStorage = savedstate.getParcelable("saved_basic_info");
            submitClaimDriverInfoStorage = savedstate.getParcelable("saved_driver_info");
            submitClaimPelaporInfoStorage = savedstate.getParcelable("saved_pelapor_info");
            liabilityStorageListToSend = savedstate.getParcelableArrayList("saved_liability_list");
            damageList = savedstate.getParcelableArrayList("saved_damage_list");
            picPlanDamageList = savedstate.getParcelableArrayList("saved_plan_damage_list");
            panelStorageList = savedstate.getParcelableArrayList("saved_panel_list");
            documentList = savedstate.getParcelableArrayList("saved_document_list");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Sends a screen view through the analytics tracker on every resume, including the first.
     * tracker is set in initData during onCreate, which the lifecycle runs earlier.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("Select document pictures screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The call order matters. initUi sets the layout and finds the views, and initData then ticks
     * checkboxes on those views. getDocImageViewWidth needs ivIdentity. initCntrl attaches
     * listeners last; setChecked in initData fires no click listener in any case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
        initData(savedInstanceState);
        getDocImageViewWidth();
        initCntrl();
        //data restore
        if (savedInstanceState != null) {
            // savedInstanceState is non-null only on recreation, when the lists come from
            // UserStorage and their adapters and pictures must be rebuilt here. An adapter is
            // created only for a non-empty list. addDamageList builds one itself when the list
            // reaches one item, so both paths leave an adapter in place before addNewitem is used.
            if (damageList.size() > 0) {
                LinearLayoutManager aLinearManager = new LinearLayoutManager(this);
                vehDamageAdapter = new VehDamageAdapter(damageList, this, this);
                rvVehDamageList.setLayoutManager(aLinearManager);
                rvVehDamageList.setNestedScrollingEnabled(false);
                rvVehDamageList.setItemAnimator(new DefaultItemAnimator());
                rvVehDamageList.setAdapter(vehDamageAdapter);
            }
            if (picPlanDamageList.size() > 0) {
                vehPicPlanDamageAdapter = new VehPicPlanDamageAdapter(picPlanDamageList, this, this);
                rvPicPlanDamageClaimForm.setNestedScrollingEnabled(false);
                rvPicPlanDamageClaimForm.setAdapter(vehPicPlanDamageAdapter);
            }
            if (documentList.size() > 0) {
                // Each stored document is redrawn by pointing cameraDestinationFile at its path
                // and calling updatePicture with a null file. Types that updatePicture has no
                // branch for draw nothing. A failing item is logged without stopping the loop.
                for (SubmitClaimDocumentStorage item : documentList) {
                    try {
                        cameraDestinationFile = new File(item.getFilePath());
                        updatePicture(ClaimNewStepFiveActivity.this, item.getFileType(), null);
                    }catch (Exception e){
                        Log.e(TAG_LOG, "initUi: "+e.toString() );
                    }

                }
            }
        }
    }

    /**
     * The session comes from the application object. Here it is used only to load the panel rows.
     */
    private DaoSession getDaoSession() {
        return ((BaseApplication) getApplication()).getDaoSession();
    }

    /**
     * Inflates the layout and binds every view field. This must run before anything touches those
     * fields.
     */
    private void initUi() {
        setContentView(R.layout.activity_claim_step_five);
        btnBack = findViewById(R.id.flGenHeaderBack);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        ivIdentity = findViewById(R.id.ivClaimFinalIdentityPic);
        ivVehCertificate = findViewById(R.id.ivClaimFinalCertificatePic);
        ivDrivingLicence = findViewById(R.id.ivClaimFinalDrivingLicencePic);
        ivSkPolicyClaimForm = findViewById(R.id.ivSkPolicyClaimForm);
        ivIdentityInsuredClaimForm = findViewById(R.id.ivIdentityInsuredClaimForm);
        ivCertificateInsuredClaimForm = findViewById(R.id.ivCertificateInsuredClaimForm);
        ivDrivingLicenseInsuredClaimForm = findViewById(R.id.ivDrivingLicenseInsuredClaimForm);
        ivIdentityDriverClaimForm = findViewById(R.id.ivIdentityDriverClaimForm);
        ivCertificateDriverClaimForm = findViewById(R.id.ivCertificateDriverClaimForm);
        ivDrivingLicenseDriveClaimForm = findViewById(R.id.ivDrivingLicenseDriveClaimForm);
        cbReportedIsInsuredClaimForm = findViewById(R.id.cbReportedIsInsuredClaimForm);
        cbDriverIsInsuredClaimForm = findViewById(R.id.cbDriverIsInsuredClaimForm);
        rvPicPlanDamageClaimForm = findViewById(R.id.rvPicPlanDamageClaimForm);
        ivAddPicPlanDamageClaimForm = findViewById(R.id.ivAddPicPlanDamageClaimForm);
        ivCDocVehicleClaimForm = findViewById(R.id.ivCDocVehicleClaimForm);
        tvErrorPlanDamageClaimForm = findViewById(R.id.tvErrorPlanDamageClaimForm);
        ivVehDamage = findViewById(R.id.ivClaimFinalDamagePic);
        etDamageNote = findViewById(R.id.etClaimFinalDamageNote);
        btnAddDamage = findViewById(R.id.btnClaimFinalAddDamage);
        btnNextStep4ClaimForm = findViewById(R.id.btnNextStep4ClaimForm);
        ibtnP1 = findViewById(R.id.ibtnClaimFinalP1);
        ibtnP2 = findViewById(R.id.ibtnClaimFinalP2);
        ibtnP3 = findViewById(R.id.ibtnClaimFinalP3);
        ibtnP4 = findViewById(R.id.ibtnClaimFinalP4);
        ibtnP5 = findViewById(R.id.ibtnClaimFinalP5);
        ibtnP6 = findViewById(R.id.ibtnClaimFinalP6);
        ibtnP7 = findViewById(R.id.ibtnClaimFinalP7);
        rvVehDamageList = findViewById(R.id.rvClaimFinalDamagePicList);
        svClaimFormStep5 = findViewById(R.id.svClaimFormStep5);
        tvAddDamageError = findViewById(R.id.tvClaimFnalAddDamageError);

        tvHeaderText.setText(getResources().getText(R.string.request_claim_text));
        // The existing filters are kept and AllCaps is appended. A layout with one filter ends
        // with two: the original at index 0 and AllCaps at index 1.
        InputFilter[] editFilters = etDamageNote.getFilters();
        InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new InputFilter.AllCaps();
        etDamageNote.setFilters(newFilters);
    }

    /**
     * The width is unknown until layout. The pre-draw listener removes itself first so it fires
     * once, records the measured width, and returns true so the frame is still drawn.
     */
    private void getDocImageViewWidth() {
        ViewTreeObserver vto = ivIdentity.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ivIdentity.getViewTreeObserver().removeOnPreDrawListener(this);
                ivWidth = ivIdentity.getMeasuredWidth();
                Log.d(TAG_LOG, "iv width: " + ivWidth);
                return true;
            }
        });
    }

    /**
     * On a fresh start, the earlier steps' objects come from the intent and the panel list from
     * the database, with new empty lists for damages, plan damages and documents. On recreation
     * all of them come from UserStorage instead; if nothing is stored there, they remain null. The
     * checkbox states are then derived from the driver and reporter info.
     */
    private void initData(final Bundle savedInstanceState) {
        tracker = ((BaseApplication) getApplication()).getDefaultTracker();
        damageStorage = new SubmitClaimDamageStorage();
        picPlanDamageStorage = new SubmitClaimDamageStorage();
        tmpstorage = new UserStorage(this);
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                // Each extra is read only when present; a missing one leaves its field null. The
                // value is checked through getParcelableExtra and read again from the same extras
                // bundle.
                if (getIntent().getParcelableExtra("basic_info") != null) {
                    Bundle bundle = getIntent().getExtras();
                    basicInfoStorage = bundle.getParcelable("basic_info");
                    if (basicInfoStorage != null) {
                        Log.d("TEST2", "causeKey: " + basicInfoStorage.getCauseNo());
                        Log.d("TEST2", "chronology: " + basicInfoStorage.getChronology());
                        Log.d("TEST2", "vehNo: " + basicInfoStorage.getVehNo());
                        Log.d("TEST2", "policyNum: " + basicInfoStorage.getPolicyNum());
                    }
                }
                if (getIntent().getParcelableExtra("driver_info") != null) {
                    Bundle bundle = getIntent().getExtras();
                    submitClaimDriverInfoStorage = bundle.getParcelable("driver_info");
                    if (submitClaimDriverInfoStorage != null) {
                        Log.d(TAG_LOG, "DRIVER INFO NAME: " + submitClaimDriverInfoStorage.getNameDriver());
                    }
                }
                if (getIntent().getParcelableExtra("pelapor_info") != null) {
                    Bundle bundle = getIntent().getExtras();
                    submitClaimPelaporInfoStorage = bundle.getParcelable("pelapor_info");
                }
                if (getIntent().getParcelableArrayListExtra("liability") != null) {
                    liabilityStorageListToSend = getIntent().getParcelableArrayListExtra("liability");
                    Log.d("TEST2", "liability size: " + liabilityStorageListToSend.size());
                }
            }
            // loadAll returns every stored panel row, and P1 to P7 rely on there being at least
            // seven.
            panelStorageList = getDaoSession().getVehicleDamagePanelStorageDao().loadAll();
            damageList = new ArrayList<>();
            picPlanDamageList = new ArrayList<>();
            documentList = new ArrayList<>();
        } else {
            Bundle savedstate = tmpstorage.getTempClaimData(bundlekeylist, classlist);
            if (savedstate != null) {
                basicInfoStorage = savedstate.getParcelable("saved_basic_info");
                submitClaimDriverInfoStorage = savedstate.getParcelable("saved_driver_info");
                submitClaimPelaporInfoStorage = savedstate.getParcelable("saved_pelapor_info");
                liabilityStorageListToSend = savedstate.getParcelableArrayList("saved_liability_list");
                damageList = savedstate.getParcelableArrayList("saved_damage_list");
                picPlanDamageList = savedstate.getParcelableArrayList("saved_plan_damage_list");
                panelStorageList = savedstate.getParcelableArrayList("saved_panel_list");
                documentList = savedstate.getParcelableArrayList("saved_document_list");
            }
        }

//        driver checkbox controller
        if (submitClaimDriverInfoStorage != null) {
            // The driver checkbox is ticked when the reported flag equals "y", ignoring case. A
            // null driver info leaves it unticked. setChecked does not fire the click listener, so
            // no pictures are copied here.
            if (submitClaimDriverInfoStorage.getDriverIsReported().equalsIgnoreCase("y")) {
                cbDriverIsInsuredClaimForm.setChecked(true);
            } else {
                cbDriverIsInsuredClaimForm.setChecked(false);
            }
        } else {
            cbDriverIsInsuredClaimForm.setChecked(false);
        }

//        pelapor checkbox controller
        if (submitClaimPelaporInfoStorage != null) {
            // The reporter checkbox follows the same rule, using getPelaporIsInsured.
            if (submitClaimPelaporInfoStorage.getPelaporIsInsured().equalsIgnoreCase("y")) {
                cbReportedIsInsuredClaimForm.setChecked(true);
            } else {
                cbReportedIsInsuredClaimForm.setChecked(false);
            }
        } else {
            cbReportedIsInsuredClaimForm.setChecked(false);
        }
    }

    /**
     * Wires every control. Document views share one pattern: if the view's file type has a stored
     * path, a preview opens; otherwise the camera or gallery chooser opens with the view's file
     * name prefix. retakePicture repeats the same type-to-prefix pairs, so a change to one belongs
     * in both.
     */
    private void initCntrl() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivIdentity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cameraOrGallery appends a timestamp to this prefix, so each pick gets its own
                // name.
                String filename = "RaksaClaimKTP_";
                String pictureExist = checkIfImageExist(1);
                if (pictureExist == null) {
                    showGalleryCameraDialog(1, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.identity_card_text), 1);
                }
            }
        });

        ivVehCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = "RaksaClaimSTNK_";
                String pictureExist = checkIfImageExist(2);
                if (pictureExist == null) {
                    showGalleryCameraDialog(2, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.certificate_text), 2);
                }
            }
        });

        ivDrivingLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = "RaksaClaimSIM_";
                String pictureExist = checkIfImageExist(3);
                if (pictureExist == null) {
                    showGalleryCameraDialog(3, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.driving_licence), 3);
                }
            }
        });

        ivSkPolicyClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = "RaksaClaimSKPolicy_";
                String pictureExist = checkIfImageExist(6);
                if (pictureExist == null) {
                    showGalleryCameraDialog(6, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.claim_form_4_sk_polis), 6);
                }
            }
        });

        ivIdentityInsuredClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Insured and driver prefixes end without an underscore, so the timestamp follows
                // the prefix directly.
                String filename = "Insured_RaksaClaimKTP";
                String pictureExist = checkIfImageExist(7);
                if (pictureExist == null) {
                    showGalleryCameraDialog(7, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.identity_card_text), 7);
                }
            }
        });

        ivCertificateInsuredClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = "Insured_RaksaClaimSTNK";
                String pictureExist = checkIfImageExist(8);
                if (pictureExist == null) {
                    showGalleryCameraDialog(8, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.claim_form_4_insured_certificate), 8);
                }
            }
        });

        ivDrivingLicenseInsuredClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = "Insured_RaksaClaimSIM";
                String pictureExist = checkIfImageExist(9);
                if (pictureExist == null) {
                    showGalleryCameraDialog(9, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.driving_licence), 9);
                }
            }
        });

        ivIdentityDriverClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = "Driver_RaksaClaimKTP";
                String pictureExist = checkIfImageExist(10);
                if (pictureExist == null) {
                    showGalleryCameraDialog(10, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.identity_card_text), 10);
                }
            }
        });

        ivCertificateDriverClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = "Driver_RaksaClaimSTNK";
                String pictureExist = checkIfImageExist(11);
                if (pictureExist == null) {
                    showGalleryCameraDialog(11, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.certificate_text), 11);
                }
            }
        });

        ivCDocVehicleClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = "Veh_RaksaClaimDoc";
                String pictureExist = checkIfImageExist(16);
                if (pictureExist == null) {
                    showGalleryCameraDialog(16, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.vehicle_doc_text), 16);
                }
            }
        });

        ivDrivingLicenseDriveClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = "Driver_RaksaClaimSIM";
                String pictureExist = checkIfImageExist(12);
                if (pictureExist == null) {
                    showGalleryCameraDialog(12, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.driving_licence), 12);
                }
            }
        });


        // Type 4 is the pending damage picture. checkIfImageExist looks for it in damageStorage
        // rather than in documentList.
        ivVehDamage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = "KerusakanKendaraan_";
                String pictureExist = checkIfImageExist(4);
                if (pictureExist == null) {
                    showGalleryCameraDialog(4, filename);
                } else {
                    showPicturePreviewDialog(pictureExist, getString(R.string.car_damage), 4);
                }
            }
        });

        // Plan damage pictures are not previewed from here: each pick appends a new item to
        // picPlanDamageList.
        ivAddPicPlanDamageClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String filename = "RancanganKecelakaan_";
                showGalleryCameraDialog(13, filename);
            }
        });

        // Validation works as follows. An empty note sets ready to false. A missing picture then
        // shows the combined message if ready is already false, or the picture message otherwise.
        // With both note and picture present, the pending damageStorage gets the trimmed note and
        // moves into the list.
        btnAddDamage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ready = true;
                if (etDamageNote.getText().length() <= 0) {
                    tvAddDamageError.setVisibility(View.VISIBLE);
                    tvAddDamageError.setText(R.string.please_fill_note);
                    ready = false;
                }
                if (damageStorage.getFilePath() == null || damageStorage.getFilePath().isEmpty()) {
                    tvAddDamageError.setVisibility(View.VISIBLE);
                    if (ready) {
                        tvAddDamageError.setText(R.string.please_add_picture);
                        ready = false;
                    } else {
                        tvAddDamageError.setText(R.string.add_picture_and_note);
                    }
                }
                if (ready) {
                    tvAddDamageError.setVisibility(View.GONE);
                    damageStorage.setNote(etDamageNote.getText().toString().trim());
                    addDamageList(damageStorage);
                }
            }
        });

        // Asking the scroll view not to intercept lets the note field scroll its own text while
        // touched. Returning false leaves normal touch handling in place.
        etDamageNote.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                svClaimFormStep5.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // The activated state and the panel's damaged flag flip together. set writes back the same
        // object it read, so the list order stays unchanged. P2 to P7 repeat this for indices 1 to
        // 6.
        ibtnP1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibtnP1.isActivated() == false) {
                    ibtnP1.setActivated(true);
                    VehicleDamagePanelStorage item = panelStorageList.get(0);
                    item.setDamaged(true);
                    panelStorageList.set(0, item);
                } else {
                    ibtnP1.setActivated(false);
                    VehicleDamagePanelStorage item = panelStorageList.get(0);
                    item.setDamaged(false);
                    panelStorageList.set(0, item);
                }
            }
        });
        ibtnP2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibtnP2.isActivated() == false) {
                    ibtnP2.setActivated(true);
                    VehicleDamagePanelStorage item = panelStorageList.get(1);
                    item.setDamaged(true);
                    panelStorageList.set(1, item);
                } else {
                    ibtnP2.setActivated(false);
                    VehicleDamagePanelStorage item = panelStorageList.get(1);
                    item.setDamaged(false);
                    panelStorageList.set(1, item);
                }
            }
        });
        ibtnP3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibtnP3.isActivated() == false) {
                    ibtnP3.setActivated(true);
                    VehicleDamagePanelStorage item = panelStorageList.get(2);
                    item.setDamaged(true);
                    panelStorageList.set(2, item);
                } else {
                    ibtnP3.setActivated(false);
                    VehicleDamagePanelStorage item = panelStorageList.get(2);
                    item.setDamaged(false);
                    panelStorageList.set(2, item);
                }
            }
        });
        ibtnP4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibtnP4.isActivated() == false) {
                    ibtnP4.setActivated(true);
                    VehicleDamagePanelStorage item = panelStorageList.get(3);
                    item.setDamaged(true);
                    panelStorageList.set(3, item);
                } else {
                    ibtnP4.setActivated(false);
                    VehicleDamagePanelStorage item = panelStorageList.get(3);
                    item.setDamaged(false);
                    panelStorageList.set(3, item);
                }
            }
        });
        ibtnP5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibtnP5.isActivated() == false) {
                    ibtnP5.setActivated(true);
                    VehicleDamagePanelStorage item = panelStorageList.get(4);
                    item.setDamaged(true);
                    panelStorageList.set(4, item);
                } else {
                    ibtnP5.setActivated(false);
                    VehicleDamagePanelStorage item = panelStorageList.get(4);
                    item.setDamaged(false);
                    panelStorageList.set(4, item);
                }
            }
        });
        ibtnP6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibtnP6.isActivated() == false) {
                    ibtnP6.setActivated(true);
                    VehicleDamagePanelStorage item = panelStorageList.get(5);
                    item.setDamaged(true);
                    panelStorageList.set(5, item);
                } else {
                    ibtnP6.setActivated(false);
                    VehicleDamagePanelStorage item = panelStorageList.get(5);
                    item.setDamaged(false);
                    panelStorageList.set(5, item);
                }
            }
        });
        ibtnP7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ibtnP7.isActivated() == false) {
                    ibtnP7.setActivated(true);
                    VehicleDamagePanelStorage item = panelStorageList.get(6);
                    item.setDamaged(true);
                    panelStorageList.set(6, item);
                } else {
                    ibtnP7.setActivated(false);
                    VehicleDamagePanelStorage item = panelStorageList.get(6);
                    item.setDamaged(false);
                    panelStorageList.set(6, item);
                }
            }
        });

        // The intent uses the keys "damage", "plan_damage", "panel" and "document" rather than the
        // saved-state keys. Lists travel as parcelable ArrayLists, so their items must be
        // Parcelable.
        btnNextStep4ClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ClaimNewStepSixActivity.class);
                intent.putParcelableArrayListExtra("liability", (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
                intent.putExtra("basic_info", basicInfoStorage);
                intent.putExtra("driver_info", submitClaimDriverInfoStorage);
                intent.putExtra("pelapor_info", submitClaimPelaporInfoStorage);
                intent.putParcelableArrayListExtra("damage", (ArrayList<? extends Parcelable>) damageList);
                intent.putParcelableArrayListExtra("plan_damage", (ArrayList<? extends Parcelable>) picPlanDamageList);
                intent.putParcelableArrayListExtra("panel", (ArrayList<? extends Parcelable>) panelStorageList);
                intent.putParcelableArrayListExtra("document", (ArrayList<? extends Parcelable>) documentList);
                startActivity(intent);
            }
        });

        // isChecked reflects the new state after the tap. Ticking mirrors insured pictures 7, 8
        // and 9 into reporter slots 1, 2 and 3. Unticking removes every entry of types 1, 2 and 3
        // and clears their views, including pictures picked for those slots directly.
        cbReportedIsInsuredClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    isInsuredOfReported = true;
                    checkBoxCopyPicPelapor();
                } else {
                    isInsuredOfReported = false;
                    checkBoxResetPicPelapor();
                }
            }
        });

        // Ticking mirrors reporter pictures into the driver slots and refreshes type 16. Unticking
        // goes through checkBoxResetPicDriver, which removes entries of types 10 and 12.
        cbDriverIsInsuredClaimForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    checkBoxCopyPicDriver();
                } else {
                    checkBoxResetPicDriver();
                }
            }
        });
    }

    /**
     * For each reporter picture of type 1, 2 or 3, appends an insured entry of type 7, 8 or 9 that
     * shares the same file path and is named "Insured_" plus the source name, then shows it in the
     * insured view. Existing insured entries are not looked up, so each call adds new ones.
     */
    private void checkBoxCopyPicInsured() {
        Log.d(TAG_LOG, String.valueOf(documentList.size()));
        // The type 0 placeholder is only a starting value; it is replaced before any add.
        SubmitClaimDocumentStorage hidDoc = new SubmitClaimDocumentStorage(null, null, null, 0);
        // size() is read on every pass, so entries appended during the loop are visited too. They
        // carry types 7 to 9 and match none of the checks.
        for (int i = 0; i < documentList.size(); i++) {
            SubmitClaimDocumentStorage doc = documentList.get(i);
            if (doc.getFileType() == 1) {
                updateUiPicInsured(7, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, doc.getFilePath(), "Insured_" + doc.getFileName(), 7);
                documentList.add(hidDoc);
            }
            if (doc.getFileType() == 2) {
                updateUiPicInsured(8, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, doc.getFilePath(), "Insured_" + doc.getFileName(), 8);
                documentList.add(hidDoc);
            }
            if (doc.getFileType() == 3) {
                updateUiPicInsured(9, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, doc.getFilePath(), "Insured_" + doc.getFileName(), 9);
                documentList.add(hidDoc);
            }
        }
        Log.d(TAG_LOG, String.valueOf(documentList.size()));
    }

    /**
     * Reporter checkbox ticked: each insured picture (7, 8, 9) is shown in the matching reporter
     * slot (1, 2, 3). Each entry points at its own copy of the file in the files directory.
     */
    private void checkBoxCopyPicPelapor() {
        Log.d(TAG_LOG, String.valueOf(documentList.size()));
        SubmitClaimDocumentStorage hidDoc = new SubmitClaimDocumentStorage(null, null, null, 0);
        // Entries appended below have types 1 to 3. The loop visits them later, but they match
        // none of 7 to 9.
        for (int i = 0; i < documentList.size(); i++) {
            SubmitClaimDocumentStorage doc = documentList.get(i);
            if (doc.getFileType() == 7) {
                updateUiPicInsured(1, doc.getFilePath());
                // Copy name example: a source named "a.png" yields Pelapor_a.png in the files
                // directory, while a source named "a" yields Pelapor_a.jpg. The view is loaded
                // from the source path, not from the copy.
                hidDoc = new SubmitClaimDocumentStorage(null, copyDocFile("Pelapor_", doc), "Insured_" + doc.getFileName(), 1);
                boolean doesExist = false;
                // An existing reporter entry found anywhere in the list is replaced but keeps its
                // own file name. Otherwise a new entry named "Insured_" plus the source name is
                // appended.
                for (int h = 0; h < documentList.size(); h++) {
                    SubmitClaimDocumentStorage subdoc = documentList.get(h);
                    if (subdoc.getFileType() == 1) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                    }
                }
                if (!doesExist) {
                    documentList.add(hidDoc);
                }
            }
            // Type 8 follows the type 7 pattern with reporter slot 2, and type 9 below does the
            // same with slot 3.
            if (doc.getFileType() == 8) {
                updateUiPicInsured(2, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, copyDocFile("Pelapor_", doc), "Insured_" + doc.getFileName(), 2);
                boolean doesExist = false;
                for (int h = 0; h < documentList.size(); h++) {
                    SubmitClaimDocumentStorage subdoc = documentList.get(h);
                    if (subdoc.getFileType() == 2) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                    }
                }
                if (!doesExist) {
                    documentList.add(hidDoc);
                }
            }
            if (doc.getFileType() == 9) {
                updateUiPicInsured(3, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, copyDocFile("Pelapor_", doc), "Insured_" + doc.getFileName(), 3);
                boolean doesExist = false;
                for (int h = 0; h < documentList.size(); h++) {
                    SubmitClaimDocumentStorage subdoc = documentList.get(h);
                    if (subdoc.getFileType() == 3) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                    }
                }
                if (!doesExist) {
                    documentList.add(hidDoc);
                }
            }
        }
    }

    /**
     * Driver checkbox ticked: reporter pictures are shown in the driver slots, 1→10, 2→11, 3→12.
     * Each driver entry points at its own copy of the file; type 16 keeps its own entry's path.
     */
    private void checkBoxCopyPicDriver() {
        Log.d(TAG_LOG, String.valueOf(documentList.size()));
        SubmitClaimDocumentStorage hidDoc = new SubmitClaimDocumentStorage(null, null, null, 0);
        for (int i = 0; i < documentList.size(); i++) {
            SubmitClaimDocumentStorage doc = documentList.get(i);
            // Reporter identity type 1 goes to driver slot 10 as a "Driver_" copy in the files
            // directory. The entry name starts as "Insured_" plus the source name, unless an
            // existing type 10 entry supplies its own.
            if (doc.getFileType() == 1) {
                updateUiPicInsured(10, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, copyDocFile("Driver_", doc), "Insured_" + doc.getFileName(), 10);
                boolean doesExist = false;
                for (int h = 0; h < documentList.size(); h++) {
                    SubmitClaimDocumentStorage subdoc = documentList.get(h);
                    if (subdoc.getFileType() == 10) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                    }
                }
                if (!doesExist) {
                    documentList.add(hidDoc);
                }
            }
            if (doc.getFileType() == 2) {
                updateUiPicInsured(11, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, copyDocFile("Driver_", doc), "Insured_" + doc.getFileName(), 11);
                boolean doesExist = false;
                for (int h = 0; h < documentList.size(); h++) {
                    SubmitClaimDocumentStorage subdoc = documentList.get(h);
                    if (subdoc.getFileType() == 11) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                    }
                }
                if (!doesExist) {
                    documentList.add(hidDoc);
                }
            }
            // The type 16 search starts at i, where the source entry itself sits, so it always
            // matches there. The entry at i is replaced by a new one with the same path, type and
            // name, and nothing is appended.
            if (doc.getFileType() == 16) {
                updateUiPicInsured(16, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, doc.getFilePath(), "Insured_" + doc.getFileName(), 16);
                boolean doesExist = false;
                for (int h = i; h < documentList.size(); h++) {
                    SubmitClaimDocumentStorage subdoc = documentList.get(h);
                    if (subdoc.getFileType() == 16) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                    }
                }
                if (!doesExist) {
                    documentList.add(hidDoc);
                }
            }
            if (doc.getFileType() == 3) {
                updateUiPicInsured(12, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, copyDocFile("Driver_", doc), "Insured_" + doc.getFileName(), 12);
                boolean doesExist = false;
                for (int h = 0; h < documentList.size(); h++) {
                    SubmitClaimDocumentStorage subdoc = documentList.get(h);
                    if (subdoc.getFileType() == 12) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                    }
                }
                if (!doesExist) {
                    documentList.add(hidDoc);
                }
            }
        }
    }

    /**
     * Mirrors reporter slots 1, 2 and 3 into insured slots 7, 8 and 9, sharing the source path,
     * and either replaces an existing insured entry or appends one. The search for an existing
     * entry starts at the source's own index, so only entries at or after it count. With the type
     * 1 entry at index 0 and a type 7 entry at index 2, index 2 is replaced.
     */
    private void checkBoxCopyPicInsuredNew() {
        Log.d(TAG_LOG, String.valueOf(documentList.size()));
        SubmitClaimDocumentStorage hidDoc = new SubmitClaimDocumentStorage(null, null, null, 0);
        for (int i = 0; i < documentList.size(); i++) {
            SubmitClaimDocumentStorage doc = documentList.get(i);
            if (doc.getFileType() == 1) {
                updateUiPicInsured(7, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, doc.getFilePath(), "Insured_" + doc.getFileName(), 7);
                boolean doesExist = false;
                for (int h = i; h < documentList.size(); h++) {
                    SubmitClaimDocumentStorage subdoc = documentList.get(h);
                    if (subdoc.getFileType() == 7) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                    }
                }
                if (!doesExist) {
                    documentList.add(hidDoc);
                }
            }
            if (doc.getFileType() == 2) {
                updateUiPicInsured(8, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, doc.getFilePath(), "Insured_" + doc.getFileName(), 8);
                boolean doesExist = false;
                for (int h = i; h < documentList.size(); h++) {
                    SubmitClaimDocumentStorage subdoc = documentList.get(h);
                    if (subdoc.getFileType() == 8) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                    }
                }
                if (!doesExist) {
                    documentList.add(hidDoc);
                }
            }
            if (doc.getFileType() == 3) {
                updateUiPicInsured(9, doc.getFilePath());
                hidDoc = new SubmitClaimDocumentStorage(null, doc.getFilePath(), "Insured_" + doc.getFileName(), 9);
                boolean doesExist = false;
                for (int h = i; h < documentList.size(); h++) {
                    SubmitClaimDocumentStorage subdoc = documentList.get(h);
                    if (subdoc.getFileType() == 9) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                    }
                }
                if (!doesExist) {
                    documentList.add(hidDoc);
                }
            }
        }
        Log.d(TAG_LOG, String.valueOf(documentList.size()));
    }

    /**
     * Mirrors only while isInsuredOfReported is set. Each pass builds a fresh entry for the
     * source's path, gives it type 7, 8 or 9 for fType 1, 2 or 3, and reloads the insured view. It
     * stops at the first entry already of that type and replaces it, keeping that entry's name.
     * When no entry matches, the entry built on the last pass is appended. copyPicDriver then runs
     * whatever the flag.
     */
    private void copyPicInsured(Integer fType, SubmitClaimDocumentStorage doc) {
        Log.d(TAG_LOG, String.valueOf(documentList.size()));
        if (isInsuredOfReported) {
            boolean doesExist = false;
            SubmitClaimDocumentStorage hidDoc = new SubmitClaimDocumentStorage(null, null, null, 0);
            for (int h = 0; h < documentList.size(); h++) {
                SubmitClaimDocumentStorage subdoc = documentList.get(h);
                hidDoc = new SubmitClaimDocumentStorage(null,
                        doc.getFilePath(), "Insured_" + doc.getFileName(), 0);
                if (fType == 1) {
                    updateUiPicInsured(7, doc.getFilePath());
                    hidDoc.setFileType(7);
                    if (subdoc.getFileType() == 7) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                        break;
                    }
                }
                if (fType == 2) {
                    updateUiPicInsured(8, doc.getFilePath());
                    hidDoc.setFileType(8);
                    if (subdoc.getFileType() == 8) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                        break;
                    }
                }
                if (fType == 3) {
                    updateUiPicInsured(9, doc.getFilePath());
                    hidDoc.setFileType(9);
                    if (subdoc.getFileType() == 9) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                        break;
                    }
                }
            }
            if (!doesExist) {
                documentList.add(hidDoc);
            }
        }
        copyPicDriver(fType, doc);
        Log.d(TAG_LOG, String.valueOf(documentList.size()));
    }

    /**
     * Mirrors an insured picture into the driver slots: fType 7, 8 and 9 go to 10, 11 and 12, and
     * 16 stays 16. This requires a non-null submitClaimDriverInfoStorage whose reported flag
     * equals "Y" exactly, unlike the case-insensitive check in initData, and a ticked driver
     * checkbox. The matching and append rules are those of copyPicInsured.
     */
    private void copyPicDriver(Integer fType, SubmitClaimDocumentStorage doc) {
        if (submitClaimDriverInfoStorage.getDriverIsReported().equals("Y") && cbDriverIsInsuredClaimForm.isChecked()) {
            boolean doesExist = false;
            SubmitClaimDocumentStorage hidDoc = new SubmitClaimDocumentStorage(null, null, null, 0);
            for (int h = 0; h < documentList.size(); h++) {
                SubmitClaimDocumentStorage subdoc = documentList.get(h);
                File tempFile = new File(doc.getFilePath());
                Uri fileUri = Uri.fromFile(new File(doc.getFilePath()));
                String extension = doc.getFileName().contains(".") ? "" : extension_global;;
                // A "Driver_" copy is written to the files directory on every pass under the same
                // name, so the last write wins. The new entry points at that copy and is named
                // after it, unless an existing entry's name is kept.
                File out = copyImageFile("Driver_" + doc.getFileName(), extension, fileUri);
                hidDoc = new SubmitClaimDocumentStorage(null,
                        out.getAbsolutePath(), out.getName(), 0);
                if (fType == 7) {
                    updateUiPicInsured(10, doc.getFilePath());
                    hidDoc.setFileType(10);
                    if (subdoc.getFileType() == 10) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                        break;
                    }
                }
                if (fType == 8) {
                    updateUiPicInsured(11, doc.getFilePath());
                    hidDoc.setFileType(11);
                    if (subdoc.getFileType() == 11) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                        break;
                    }
                }
                if (fType == 16) {
                    updateUiPicInsured(16, doc.getFilePath());
                    hidDoc.setFileType(16);
                    if (subdoc.getFileType() == 16) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                        break;
                    }
                }
                if (fType == 9) {
                    updateUiPicInsured(12, doc.getFilePath());
                    hidDoc.setFileType(12);
                    if (subdoc.getFileType() == 12) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                        break;
                    }
                }
            }
            if (!doesExist) {
                documentList.add(hidDoc);
            }
        }
    }

    /**
     * The reporter counterpart of copyPicDriver: fType 7, 8 and 9 go to slots 1, 2 and 3 as
     * "Pelapor_" copies. This requires a non-null submitClaimPelaporInfoStorage whose
     * getPelaporIsInsured equals "Y" exactly, and a ticked reporter checkbox.
     */
    private void copyPicPelapor(Integer fType, SubmitClaimDocumentStorage doc) {
        if (submitClaimPelaporInfoStorage.getPelaporIsInsured().equals("Y") && cbReportedIsInsuredClaimForm.isChecked()) {
            boolean doesExist = false;
            SubmitClaimDocumentStorage hidDoc = new SubmitClaimDocumentStorage(null, null, null, 0);
            for (int h = 0; h < documentList.size(); h++) {
                SubmitClaimDocumentStorage subdoc = documentList.get(h);
                File tempFile = new File(doc.getFilePath());
                Uri fileUri = Uri.fromFile(new File(doc.getFilePath()));
                String extension = doc.getFileName().contains(".") ? "" : extension_global;;
                File out = copyImageFile("Pelapor_" + doc.getFileName(), extension, fileUri);
                hidDoc = new SubmitClaimDocumentStorage(null,
                        out.getAbsolutePath(), out.getName(), 0);
                if (fType == 7) {
                    updateUiPicInsured(1, doc.getFilePath());
                    hidDoc.setFileType(1);
                    if (subdoc.getFileType() == 1) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                        break;
                    }
                }
                if (fType == 8) {
                    updateUiPicInsured(2, doc.getFilePath());
                    hidDoc.setFileType(2);
                    if (subdoc.getFileType() == 2) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                        break;
                    }
                }
                if (fType == 9) {
                    updateUiPicInsured(3, doc.getFilePath());
                    hidDoc.setFileType(3);
                    if (subdoc.getFileType() == 3) {
                        hidDoc.setFileName(subdoc.getFileName());
                        documentList.set(h, hidDoc);
                        doesExist = true;
                        break;
                    }
                }
            }
            if (!doesExist) {
                documentList.add(hidDoc);
            }
        }
    }

    /**
     * Returns the absolute path of a copy of the entry's file in the files directory. The copy is
     * named prefix plus the entry's file name, with ".jpg" added only when that name has no dot.
     */
    private String copyDocFile(String prefix, SubmitClaimDocumentStorage doc) {
        String extension = doc.getFileName().contains(".") ? "" : extension_global;
        return copyImageFile(prefix + doc.getFileName(), extension, Uri.fromFile(new File(doc.getFilePath()))).getAbsolutePath();
    }

    /**
     * Streams the content behind the URI, whether file or content scheme, through the content
     * resolver into the app's files directory in 1 KB chunks, replacing any file of that name. An
     * empty extension adds nothing; any other value adds a dot and the extension, so ("x", "png")
     * gives x.png. On an IOException the trace is printed and the File is still returned, so
     * callers check exists() when it matters.
     */
    private File copyImageFile(String filename, String extension, Uri fileUri) {
        String actualExtension = "";
        if(!extension.equalsIgnoreCase("")) {
            actualExtension = "." + extension;
        }
        File out = new File(getFilesDir(), filename + actualExtension);
        try {
            InputStream in = getContentResolver().openInputStream(fileUri);
            FileOutputStream fileOutputStream = new FileOutputStream(out);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Entries are collected first and removed after the loop, which keeps indices stable during
     * the scan. Each matching slot's view is reloaded from an empty path, with the photo icon as
     * placeholder.
     */
    private void checkBoxResetPicInsured() {
        List<SubmitClaimDocumentStorage> rm = new ArrayList<>();
        for (int i = 0; i < documentList.size(); i++) {
            if (documentList.get(i).getFileType() == 7) {
                updateUiPicInsured(7, "");
                rm.add(documentList.get(i));
            }
            if (documentList.get(i).getFileType() == 8) {
                updateUiPicInsured(8, "");
                rm.add(documentList.get(i));
            }
            if (documentList.get(i).getFileType() == 9) {
                updateUiPicInsured(9, "");
                rm.add(documentList.get(i));
            }
        }
        documentList.removeAll(rm);
    }

    /**
     * The same collect-then-remove pattern, applied to reporter slots 1, 2 and 3.
     */
    private void checkBoxResetPicPelapor() {
        List<SubmitClaimDocumentStorage> rm = new ArrayList<>();
        for (int i = 0; i < documentList.size(); i++) {
            if (documentList.get(i).getFileType() == 1) {
                updateUiPicInsured(1, "");
                rm.add(documentList.get(i));
            }
            if (documentList.get(i).getFileType() == 2) {
                updateUiPicInsured(2, "");
                rm.add(documentList.get(i));
            }
            if (documentList.get(i).getFileType() == 3) {
                updateUiPicInsured(3, "");
                rm.add(documentList.get(i));
            }
        }
        documentList.removeAll(rm);
    }

    /**
     * The same collect-then-remove pattern, applied to driver entries of types 10 and 12.
     */
    private void checkBoxResetPicDriver() {
        List<SubmitClaimDocumentStorage> rm = new ArrayList<>();
        for (int i = 0; i < documentList.size(); i++) {
            if (documentList.get(i).getFileType() == 10) {
                updateUiPicInsured(10, "");
                rm.add(documentList.get(i));
            }
            if (documentList.get(i).getFileType() == 12) {
                updateUiPicInsured(12, "");
                rm.add(documentList.get(i));
            }
        }
        documentList.removeAll(rm);
    }

    /**
     * Maps a file type to its view, finds the view again if the field is null, and lets Picasso
     * load the path resized to the view with fit(), which waits until the view has a size. Types
     * 4, 6 and 13 have no branch and do nothing. There is no catch here, so a null path fails in
     * new File before Picasso is reached.
     */
    private void updateUiPicInsured(Integer fType, String file) {
        if (fType == 7) {
            if (ivIdentityInsuredClaimForm == null) {
                ivIdentityInsuredClaimForm = findViewById(R.id.ivIdentityInsuredClaimForm);
            }
            Picasso.with(this)
                    .load(new File(file))
                    .placeholder(R.drawable.icon_photo)
                    .fit()
                    .into(ivIdentityInsuredClaimForm);
        } else if (fType == 8) {
            if (ivCertificateInsuredClaimForm == null) {
                ivCertificateInsuredClaimForm = findViewById(R.id.ivCertificateInsuredClaimForm);
            }
            Picasso.with(this)
                    .load(new File(file))
                    .placeholder(R.drawable.icon_photo)
                    .fit()
                    .into(ivCertificateInsuredClaimForm);
        } else if (fType == 9) {
            if (ivDrivingLicenseInsuredClaimForm == null) {
                ivDrivingLicenseInsuredClaimForm = findViewById(R.id.ivDrivingLicenseInsuredClaimForm);
            }
            Picasso.with(this)
                    .load(new File(file))
                    .placeholder(R.drawable.icon_photo)
                    .fit()
                    .into(ivDrivingLicenseInsuredClaimForm);
        } else if (fType == 10) {
            if (ivIdentityDriverClaimForm == null) {
                ivIdentityDriverClaimForm = findViewById(R.id.ivIdentityDriverClaimForm);
            }
            Picasso.with(this)
                    .load(new File(file))
                    .placeholder(R.drawable.icon_photo)
                    .fit()
                    .into(ivIdentityDriverClaimForm);
        } else if (fType == 11) {
            if (ivCertificateDriverClaimForm == null) {
                ivCertificateDriverClaimForm = findViewById(R.id.ivCertificateDriverClaimForm);
            }
            Picasso.with(this)
                    .load(new File(file))
                    .placeholder(R.drawable.icon_photo)
                    .fit()
                    .into(ivCertificateDriverClaimForm);
        } else if (fType == 16) {
            if (ivCDocVehicleClaimForm == null) {
                ivCDocVehicleClaimForm = findViewById(R.id.ivCDocVehicleClaimForm);
            }
            Picasso.with(this)
                    .load(new File(file))
                    .placeholder(R.drawable.icon_photo)
                    .fit()
                    .into(ivCDocVehicleClaimForm);
        } else if (fType == 12) {
            if (ivDrivingLicenseDriveClaimForm == null) {
                ivDrivingLicenseDriveClaimForm = findViewById(R.id.ivDrivingLicenseDriveClaimForm);
            }
            Picasso.with(this)
                    .load(new File(file))
                    .placeholder(R.drawable.icon_photo)
                    .fit()
                    .into(ivDrivingLicenseDriveClaimForm);
        } else if (fType == 1) {
            if (ivIdentity == null) {
                ivIdentity = findViewById(R.id.ivClaimFinalIdentityPic);
            }
            Picasso.with(this)
                    .load(new File(file))
                    .placeholder(R.drawable.icon_photo)
                    .fit()
                    .into(ivIdentity);
        } else if (fType == 2) {
            if (ivVehCertificate == null) {
                ivVehCertificate = findViewById(R.id.ivClaimFinalCertificatePic);
            }
            Picasso.with(this)
                    .load(new File(file))
                    .placeholder(R.drawable.icon_photo)
                    .fit()
                    .into(ivVehCertificate);
        } else if (fType == 3) {
            if (ivDrivingLicence == null) {
                ivDrivingLicence = findViewById(R.id.ivClaimFinalDrivingLicencePic);
            }
            Picasso.with(this)
                    .load(new File(file))
                    .placeholder(R.drawable.icon_photo)
                    .fit()
                    .into(ivDrivingLicence);
        }
    }

    /**
     * Uses the same mapping as updateUiPicInsured, but takes a File, falls back to
     * cameraDestinationFile when given null, and also covers types 4 and 6. Any exception is
     * logged and shown as a toast on the given activity. Type 13 has no branch.
     */
    private void updatePicture(Activity activity, int type, File file) {
        try {
            if(file == null) {
                file = cameraDestinationFile;
            }
            if (type == 1) {
                if (ivIdentity == null) {
                    ivIdentity = findViewById(R.id.ivClaimFinalIdentityPic);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivIdentity);
            } else if (type == 2) {
                if (ivVehCertificate == null) {
                    ivVehCertificate = findViewById(R.id.ivClaimFinalCertificatePic);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivVehCertificate);
            } else if (type == 3) {
                if (ivDrivingLicence == null) {
                    ivDrivingLicence = findViewById(R.id.ivClaimFinalDrivingLicencePic);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivDrivingLicence);
            } else if (type == 4) {
                if (ivVehDamage == null) {
                    ivVehDamage = findViewById(R.id.ivClaimFinalDamagePic);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivVehDamage);
            } else if (type == 6) {
                if (ivSkPolicyClaimForm == null) {
                    ivSkPolicyClaimForm = findViewById(R.id.ivSkPolicyClaimForm);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivSkPolicyClaimForm);
            } else if (type == 16) {
                if (ivCDocVehicleClaimForm == null) {
                    ivCDocVehicleClaimForm = findViewById(R.id.ivCDocVehicleClaimForm);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivCDocVehicleClaimForm);
            } else if (type == 7) {
                if (ivIdentityInsuredClaimForm == null) {
                    ivIdentityInsuredClaimForm = findViewById(R.id.ivIdentityInsuredClaimForm);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivIdentityInsuredClaimForm);
            } else if (type == 8) {
                if (ivCertificateInsuredClaimForm == null) {
                    ivCertificateInsuredClaimForm = findViewById(R.id.ivCertificateInsuredClaimForm);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivCertificateInsuredClaimForm);
            } else if (type == 9) {
                if (ivDrivingLicenseInsuredClaimForm == null) {
                    ivDrivingLicenseInsuredClaimForm = findViewById(R.id.ivDrivingLicenseInsuredClaimForm);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivDrivingLicenseInsuredClaimForm);
            } else if (type == 10) {
                if (ivIdentityDriverClaimForm == null) {
                    ivIdentityDriverClaimForm = findViewById(R.id.ivIdentityDriverClaimForm);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivIdentityDriverClaimForm);
            } else if (type == 11) {
                if (ivCertificateDriverClaimForm == null) {
                    ivCertificateDriverClaimForm = findViewById(R.id.ivCertificateDriverClaimForm);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivCertificateDriverClaimForm);
            } else if (type == 12) {
                if (ivDrivingLicenseDriveClaimForm == null) {
                    ivDrivingLicenseDriveClaimForm = findViewById(R.id.ivDrivingLicenseDriveClaimForm);
                }
                Picasso.with(this)
                        .load(file)
                        .placeholder(R.drawable.icon_photo)
                        .fit()
                        .into(ivDrivingLicenseDriveClaimForm);
            }
        } catch (Exception e) {
            Log.d("getImage", "ERROR:" + e.toString());
            Toast.makeText(activity, "Gagal Upload Foto", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The first item creates the adapter over damageList itself. Later items only notify it
     * through addNewitem, since the list already holds them. If deletions emptied the list, the
     * next add again sees a size of 1 and builds a new adapter.
     */
    private void addDamageList(SubmitClaimDamageStorage damageItem) {
        damageList.add(damageItem);
        for (SubmitClaimDamageStorage item : damageList) {
            Log.d(TAG_LOG, "name: " + item.getFileName());
            Log.d(TAG_LOG, "name: " + item.getNote());
        }

        if (damageList.size() <= 1) {
            LinearLayoutManager aLinearManager = new LinearLayoutManager(this);
            vehDamageAdapter = new VehDamageAdapter(damageList, this, this);
            rvVehDamageList.setLayoutManager(aLinearManager);
            rvVehDamageList.setNestedScrollingEnabled(false);
            rvVehDamageList.setItemAnimator(new DefaultItemAnimator());
            rvVehDamageList.setAdapter(vehDamageAdapter);
        } else {
            vehDamageAdapter.addNewitem();
        }

        // The added object now belongs to the list, so the next picture needs a new empty one. The
        // picture view and the note are reset to match.
        damageStorage = new SubmitClaimDamageStorage();
        ivVehDamage.setImageResource(R.drawable.icon_photo);
        etDamageNote.getText().clear();
        checkDamagePictureSize();
    }

    /**
     * At 15 or more items, the picture, note and add button are disabled and greyed, and the limit
     * message is shown. Below that, all three are enabled and the error text is hidden, which also
     * hides any earlier validation message. Example: 14 items plus one add gives 15 and locks
     * input; one delete gives 14 and unlocks it. A null list changes nothing.
     */
    private void checkDamagePictureSize() {
        if (damageList != null) {
            if (damageList.size() >= 15) {
                ivVehDamage.setEnabled(false);
                ivVehDamage.setAlpha(0.5f);
                etDamageNote.setEnabled(false);
                etDamageNote.setAlpha(0.5f);
                btnAddDamage.setEnabled(false);
                btnAddDamage.setTextColor(getResources().getColor(R.color.genDivider));
                tvAddDamageError.setText(R.string.you_have_reach_limit_picture);
                tvAddDamageError.setVisibility(View.VISIBLE);
                return;
            }
            ivVehDamage.setEnabled(true);
            ivVehDamage.setAlpha(1f);
            etDamageNote.setEnabled(true);
            etDamageNote.setAlpha(1f);
            btnAddDamage.setEnabled(true);
            btnAddDamage.setTextColor(getResources().getColor(R.color.whiteColor));
            tvAddDamageError.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the preview dialog with the slot's type. It reopens the chooser with the same
     * prefix as that slot's click handler. Types without a case, such as 13, do nothing.
     */
    @Override
    public void retakePicture(int fileType, String filePath) {
        String filename = "";
        switch (fileType) {
            case 1:
                filename = "RaksaClaimKTP_";
                showGalleryCameraDialog(1, filename);
                break;
            case 2:
                filename = "RaksaClaimSTNK_";
                showGalleryCameraDialog(2, filename);
                break;
            case 3:
                filename = "RaksaClaimSIM_";
                showGalleryCameraDialog(3, filename);
                break;
            case 4:
                filename = "KerusakanKendaraan_";
                showGalleryCameraDialog(4, filename);
                break;
            case 6:
                filename = "RaksaClaimSKPolicy_";
                showGalleryCameraDialog(6, filename);
                break;
            case 7:
                filename = "Insured_RaksaClaimKTP";
                showGalleryCameraDialog(7, filename);
                break;
            case 8:
                filename = "Insured_RaksaClaimSTNK";
                showGalleryCameraDialog(8, filename);
                break;
            case 9:
                filename = "Insured_RaksaClaimSIM";
                showGalleryCameraDialog(9, filename);
                break;
            case 10:
                filename = "Driver_RaksaClaimKTP";
                showGalleryCameraDialog(10, filename);
                break;
            case 11:
                filename = "Driver_RaksaClaimSTNK";
                showGalleryCameraDialog(11, filename);
                break;
            case 12:
                filename = "Driver_RaksaClaimSIM";
                showGalleryCameraDialog(12, filename);
                break;
            case 16:
                filename = "Veh_RaksaClaimDoc";
                showGalleryCameraDialog(16, filename);
                break;
        }
    }

    /**
     * Camera is added first and gallery second, so position 0 in the adapter means camera.
     */
    private void showGalleryCameraDialog(final int fileType, final String filename) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ClaimNewStepFiveActivity.this);
        builder.setTitle(getString(R.string.choose_one));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ClaimNewStepFiveActivity.this
                , android.R.layout.simple_dropdown_item_1line);
        arrayAdapter.add(getString(R.string.camera));
        arrayAdapter.add(getString(R.string.gallery));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A preview that is still open is dismissed before the picker starts.
                if (imagePreviewDialog.getDialog() != null && imagePreviewDialog.getDialog().isShowing()) {
                    imagePreviewDialog.dismiss();
                }
                // 800 = camera request, 650 = gallery request
                if (which == 0) {
                    cameraOrGallery(fileType, filename, 800);
                } else {
                    cameraOrGallery(fileType, filename, 650);
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * fileType is kept in a field because onActivityResult receives only the request code.
     * picFilename joins the prefix with a timestamp in the pattern dd-MM-yyyy_kkmmss. From API 30
     * on, the CameraX screen gets the name with ".jpg"; older devices get it without an extension.
     * Gallery picks go through a chooser for ACTION_GET_CONTENT, limited to image types.
     */
    private void cameraOrGallery(int fileType, String Prefix, int camera_gallery) {
        this.fileType = fileType;
        picFilename = Prefix + DateFormat.format("dd-MM-yyyy_kkmmss", new Date());
        if (camera_gallery == 800) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent intent = new Intent(ClaimNewStepFiveActivity.this, CameraXActivity.class);
                intent.putExtra("file_name", picFilename + "." + extension_global); //Get cameraimage filepath with file name
                startActivityForResult(intent, camera_gallery);
            } else {
                Intent intent = new Intent(ClaimNewStepFiveActivity.this, CameraActivity.class);
                intent.putExtra("file_name", picFilename); //Get cameraimage filepath with file name
                startActivityForResult(intent, camera_gallery);
            }
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);//Get Image from Gallery
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), camera_gallery);

        }
    }

    /**
     * A reduced copy is written to the cache, named after the header text, and that copy is
     * previewed. It is tagged "claim" and carries the slot's type so a retake knows its slot.
     * Slots with the same header, such as the identity views of types 1, 7 and 10, share one cache
     * file that each preview overwrites. Failures are only printed.
     */
    private void showPicturePreviewDialog(String path, String textHeader, int fileType) {
        try {
            String pathToLoad = setPic(null, path, textHeader);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            imagePreviewDialog = ImagePreviewDialog.newInstance(textHeader, pathToLoad, "claim", fileType);
            imagePreviewDialog.setCancelable(true);
            imagePreviewDialog.show(ft, "imagePreview");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a successful camera result, the slot's previous file is deleted first. Its path is read
     * before processUploadedPicture swaps the entry. For type 4 this is the pending damage
     * picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 800) {
            if (resultCode == Activity.RESULT_OK) {
                String path = checkIfImageExist(fileType);
                if (path != null) {
                    File cameraFile = new File(path);
                    cameraFile.delete();
                }
            }
        }
        // The new path comes from the "return_data" extra, and its file name replaces picFilename.
        // Any failure while processing only shows the upload error toast.
        if (requestCode == 800) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    cameraImageDir = data.getStringExtra("return_data");
                    cameraDestinationFile = new File(cameraImageDir);
                    picFilename = cameraDestinationFile.getName();
                    Log.d("CAMERA", "filename: " + picFilename);
                    processUploadedPicture();
                } catch (Exception e) {
                    Toast.makeText(this, R.string.failed_to_upload_picture, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 650) {
            if (resultCode == Activity.RESULT_OK) {
                // For gallery results, the URI is resolved to a file path so the name and
                // extension can be read.
                Uri fileUri = data.getData();

                cameraImageDir = GetPathFromGalleryUri.getPath(this, fileUri);
                cameraDestinationFile = new File(cameraImageDir);
                String filename = cameraDestinationFile.getName();
                // With no dot, lastIndexOf gives -1 and the substring is the whole name, which the
                // next check rejects. "IMG.JPG" gives "JPG", which is accepted because the
                // comparison ignores case; "scan.webp" is refused.
                String extension = filename.substring(filename.lastIndexOf(".") + 1);
                Log.d("FILENAME", "Name: " + filename);
                if (!filename.contains(".")) {
                    Toast.makeText(this, R.string.cannot_use_image_beside_jpg_png, Toast.LENGTH_LONG).show();
                    return;
                }
                Log.d("FILENAME", "Extension: " + extension);
                if (!extension.equalsIgnoreCase("png")
                        && !extension.equalsIgnoreCase("jpg")
                        && !extension.equalsIgnoreCase("jpeg")) {
                    Toast.makeText(this, R.string.cannot_use_image_beside_jpg_png, Toast.LENGTH_LONG).show();
                    return;
                }
                // The slot's old picture is deleted only after the new pick passes the checks. The
                // pick is then copied to the files directory as picFilename plus its extension. If
                // the copy does not exist, the resolved gallery path is used instead.
                String oldPath = checkIfImageExist(fileType);
                if (oldPath != null) {
                    new File(oldPath).delete();
                }
                File cpyImage = copyImageFile(picFilename, extension, fileUri);
                if (cpyImage.exists()) {
                    cameraDestinationFile = cpyImage;
                    cameraImageDir = cameraDestinationFile.getAbsolutePath();
                }
                processUploadedPicture();
            }
        }
    }

    /**
     * Decodes a downsampled bitmap, writes it as a JPEG to the cache under textHeader, and returns
     * that path. With a null view, the target is 300 by 300.
     */
    private String setPic(ImageView picView, String pathToLoad, String textHeader) {
        // Get the dimensions of the View
        int targetW;
        int targetH;

        if (picView != null) {
            targetW = picView.getWidth();
            targetH = picView.getHeight();
        } else {
            targetW = 300;
            targetH = 300;
        }

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The bounds-only decode fills outWidth and outHeight without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathToLoad, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.max(1, Math.min(photoW / targetW, photoH / targetH));

        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        // With a 4000 by 3000 photo and the 300 target, scaleFactor is min(13, 10) = 10. With a
        // 200 by 200 photo, integer division gives 0, which max raises to 1. The decoder may round
        // the sample size down to a power of two, here 8.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(pathToLoad, bmOptions);
        File resultFile = new File(getCacheDir(), textHeader);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(resultFile);
            // A failed decode leaves bitmap null. The NullPointerException from compress is not
            // caught here and reaches the catch in showPicturePreviewDialog.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();

            //rotation fix
            try {
                // Bitmap.compress writes no EXIF data, so the source's orientation tag is copied
                // onto the result to keep the orientation the source recorded.
                ExifInterface oldexif = new ExifInterface(pathToLoad);
                String orientation = oldexif.getAttribute(ExifInterface.TAG_ORIENTATION);
                ExifInterface newexif = new ExifInterface(resultFile);
                newexif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                newexif.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultFile.getAbsolutePath();
    }

    /**
     * Routes the received picture by fileType. A document replaces the first entry of the same
     * type or is appended. Insured uploads of type 7, 8 or 9 are then mirrored to the reporter and
     * driver slots. Both mirror methods read their info objects without a null check.
     */
    private void processUploadedPicture() {
        try {
            // 4 = damage picture, 13 = plan damage picture, others are documents
            if (fileType == 4) {
                setDamageStorage(new SubmitClaimDamageStorage(null, cameraImageDir, picFilename, fileType));
            } else if (fileType == 13) {
                addPicPlanDamageList(new SubmitClaimDamageStorage(null, cameraImageDir, picFilename, fileType));
            } else {
                SubmitClaimDocumentStorage document = new SubmitClaimDocumentStorage(null, cameraImageDir, picFilename, fileType);
                // Example: with entries of types 1 and 7 and a new type 7, index 1 is replaced.
                // With a new type 3, no entry matches, so it is appended.
                if (documentList.size() > 0) {
                    boolean changed = false;
                    for (int i = 0; i < documentList.size(); i++) {
                        SubmitClaimDocumentStorage doc = documentList.get(i);
                        if (document.getFileType() == doc.getFileType()) {
                            documentList.set(i, document);
                            changed = true;
                            break;
                        }
                        changed = false;
                    }
                    if (changed == false) {
                        documentList.add(document);
                    }
                } else {
                    documentList.add(document);
                }
                // Only insured slots 7 to 9 are mirrored from here. Each mirror method checks its
                // own checkbox and info flag before changing anything.
                if (document.getFileType() == 7 || document.getFileType() == 8 || document.getFileType() == 9) {
                    copyPicPelapor(document.getFileType(), document);
                    copyPicDriver(document.getFileType(), document);
                }
            }
            // Plan damage pictures appear in their list instead of a fixed view. Every other type,
            // including a type 4 picture not yet added, is drawn from cameraDestinationFile.
            if (fileType != 13) {
                updatePicture(this, fileType, null);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.failed_to_upload_picture, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void setDamageStorage(SubmitClaimDamageStorage damageItem) {
        damageStorage = damageItem;
    }

    /**
     * Follows the same first-item adapter rule as addDamageList; later items also call
     * notifyDataSetChanged. The add view is reset to the photo icon.
     */
    private void addPicPlanDamageList(SubmitClaimDamageStorage damageItem) {
        picPlanDamageList.add(damageItem);

        if (picPlanDamageList.size() <= 1) {
            vehPicPlanDamageAdapter = new VehPicPlanDamageAdapter(picPlanDamageList, this, this);
            rvPicPlanDamageClaimForm.setNestedScrollingEnabled(false);
            rvPicPlanDamageClaimForm.setAdapter(vehPicPlanDamageAdapter);
        } else {
            vehPicPlanDamageAdapter.addNewitem();
            vehPicPlanDamageAdapter.notifyDataSetChanged();
        }

        ivAddPicPlanDamageClaimForm.setImageResource(R.drawable.icon_photo);

    }

    /**
     * Returns the stored path for a slot, or null. Type 4 reads the pending damageStorage and
     * treats an empty path as none; other types return the first documentList entry of that type.
     * Type 13 never lands in documentList, so it yields null.
     */
    private String checkIfImageExist(int type) {
        String path = null;
        if (type == 4) {
            if (damageStorage.getFilePath() != null && !damageStorage.getFilePath().isEmpty()) {
                path = damageStorage.getFilePath();
            }
        } else {
            if (documentList.size() > 0) {
                for (SubmitClaimDocumentStorage item : documentList) {
                    if (item.getFileType() == type) {
                        path = item.getFilePath();
                        break;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Performs the same lookup, except that reset set to true suppresses the type 4 result.
     */
    private String checkIfPreviewImageExist(int type, boolean reset) {
        String path = null;
        if (type == 4) {
            if (damageStorage.getFilePath() != null && !reset && !damageStorage.getFilePath().isEmpty()) {
                path = damageStorage.getFilePath();
            }
        } else {
            if (documentList.size() > 0) {
                for (SubmitClaimDocumentStorage item : documentList) {
                    if (item.getFileType() == type) {
                        path = item.getFilePath();
                        break;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Only asks for confirmation. The position is kept so that positiveBtnClicked can remove the
     * item once "delete_damage" is confirmed.
     */
    @Override
    public void eraseClicker(int position) {

        showGeneralDialog(getString(R.string.warning_text), getString(R.string.you_sure_you_want_to_delete_this_damage),
                getString(R.string.delete), getString(R.string.cancel_text), "delete_damage", true);
        deletedItemPosition = position;
    }

    /**
     * Works like eraseClicker for plan damage pictures, under the "delete_plan_damage" tag.
     */
    @Override
    public void erasePicPlanDamageClicker(int position) {
        showGeneralDialog(getString(R.string.warning_text), getString(R.string.claim_form_4_delete_plan_damage),
                getString(R.string.delete), getString(R.string.cancel_text), "delete_plan_damage", true);
        deletedItemPlanDamagePosition = position;
    }

    /**
     * Dispatches by dialog tag. A submitted claim clears the pending flag and starts the home
     * screen in a new task, clearing the old one.
     */
    @Override
    public void positiveBtnClicked(String tag) {
        switch (tag) {
            case "delete_damage":
                damageList.remove(deletedItemPosition);
                vehDamageAdapter.removeItem(deletedItemPosition);
                // Deleting a damage item leaves its file on disk. Rechecking the limit re-enables
                // input once the count drops below 15.
                checkDamagePictureSize();
                break;
            case "delete_plan_damage":
                // The path is read before the item is removed, so the plan damage picture file can
                // be deleted along with the entry.
                String path = picPlanDamageList.get(deletedItemPlanDamagePosition).getFilePath();
                if (path != null) {
                    File cameraFile = new File(path);
                    cameraFile.delete();
                }
                picPlanDamageList.remove(deletedItemPlanDamagePosition);
                vehPicPlanDamageAdapter.removeItem(deletedItemPlanDamagePosition);
                vehPicPlanDamageAdapter.notifyDataSetChanged();
                break;
            case "claim_submitted":
                UserStorage userStorage = UserStorage.getUserStorage(this);
                userStorage.setIsPendingClaim(false);

                Intent galleryIntent = new Intent(getBaseContext(), HomeActivity.class);
                galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(galleryIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Both failure tags return to the home screen in a fresh task; any other tag is ignored.
     */
    @Override
    public void negativeBtnClicked(String tag) {
        switch (tag) {
            case "fail_claim_picture":
                Intent galleryIntent = new Intent(getBaseContext(), HomeActivity.class);
                galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(galleryIntent);
                break;
            case "fail_send_oke":
                Intent fail_send_oke_galleryIntent = new Intent(getBaseContext(), HomeActivity.class);
                fail_send_oke_galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(fail_send_oke_galleryIntent);
                break;
            default:
                break;
        }
    }

}
