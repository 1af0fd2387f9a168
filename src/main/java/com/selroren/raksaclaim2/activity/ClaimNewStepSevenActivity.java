/*
 * Collects the claim's witnesses and an optional other-insurance note, then forwards everything
 * gathered in earlier claim steps to ClaimNewFinalStepActivity. Claim data from earlier steps
 * arrives as Intent extras in initData and is held in fields untouched until the next button
 * copies it, under the same keys, into a new Intent. Witnesses are added from three text fields
 * into an in-memory list shown by a WitnessAdapter. Deletion is two-phase: the adapter's remove
 * callback records a position and opens a confirmation dialog, and positiveBtnClicked removes that
 * position once the user confirms.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.WitnessAdapter;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.LiabilityStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimBasicInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDamageStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDocumentStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDriverInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimPelaporInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimWitnessStorage;
import com.selroren.raksaclaim2.storage.VehicleDamagePanelStorage;

import java.util.ArrayList;
import java.util.List;

public class ClaimNewStepSevenActivity extends ApplicationMasterActivity implements WitnessAdapter.WitnessAdapterCallback, GeneralDialog.GeneralDialogCallback {
    /**
     * Dialog tags passed to showGeneralDialog and switched on in positiveBtnClicked to tell which
     * dialog's button was pressed.
     */
    private static final String KEY_DELETE_WITNESS_DIALOG = "delete_witness";
    private static final String KEY_OK_DIALOG = "ok_dismiss";

    private Tracker mTracker;
    private EditText stepSevenWitnessName, stepSevenWitnessAddress, stepSevenWitnessPhoneNumber, stepSevenAnotherInsurance;
    private Button stepSevenBtnAddWitness, stepSevenNextBtn;
    private RecyclerView stepSevenRvWitnessList;
    private List<SubmitClaimDamageStorage> damageList;
    private List<VehicleDamagePanelStorage> panelStorageList;
    private List<SubmitClaimDocumentStorage> documentList;
    private List<SubmitClaimWitnessStorage> submitClaimWitnessStorageList;
    private SubmitClaimBasicInfoStorage basicInfoStorage;
    private SubmitClaimDriverInfoStorage submitClaimDriverInfoStorage;
    private SubmitClaimPelaporInfoStorage submitClaimPelaporInfoStorage;
    private List<LiabilityStorage> liabilityStorageListToSend;
    private List<GeneralTableStorage> generalTableStorages;

    private WitnessAdapter witnessAdapter;

    private String TAG_LOG = "CLAIM FORM STEP Final";

    /**
     * Set in removeItemWitnessClick and read in positiveBtnClicked once the delete dialog is
     * confirmed, so it must hold the pending row until then.
     */
    private int deletedItemPosition;

    /**
     * Holds only the most recently added witness; each entry in the list is a separate object.
     */
    private SubmitClaimWitnessStorage submitClaimWitnessStorage;

    private TextView tvHeaderText;
    private FrameLayout btnBack;

    private NestedScrollView svClaimFormStepSeven;

    private List<SubmitClaimDamageStorage> picPlanDamageList;

    /**
     * Scratch arrays reused in initUi, first for the name field and then for the address field.
     */
    private InputFilter[] newFilter;
    private InputFilter[] editFilters;

    private boolean isRequiredQuestionOtherInsurance = false;
    private boolean isRequiredQuestionAsset = false;
    private boolean isRequiredTermCondition = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUi must run first because initData attaches the adapter to the RecyclerView it looks
        // up, and initControl sets listeners on its views and the witness list.
        super.onCreate(savedInstanceState);
        initUi();
        initData();
        initControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from the final step records this screen again.
        logScreen("Claim ID & Witness Screen", getClass().getName());
    }

    private DaoSession getDaoSession() {
        return ((BaseApplication) (getApplication())).getDaoSession();
    }

    private void initUi() {
        setContentView(R.layout.activity_claim_step_seven);

        btnBack = (FrameLayout) findViewById(R.id.flGenHeaderBack);
        tvHeaderText = (TextView) findViewById(R.id.tvGenHeaderTitle);

        stepSevenWitnessName = (EditText) findViewById(R.id.stepSevenWitnessName);
        stepSevenWitnessAddress = (EditText) findViewById(R.id.stepSevenWitnessAddress);
        stepSevenWitnessPhoneNumber = (EditText) findViewById(R.id.stepSevenWitnessPhoneNumber);
        stepSevenBtnAddWitness = (Button) findViewById(R.id.stepSevenBtnAddWitness);
        stepSevenRvWitnessList = (RecyclerView) findViewById(R.id.stepSevenRvWitnessList);
        stepSevenAnotherInsurance = (EditText) findViewById(R.id.stepSevenAnotherInsurance);
        stepSevenNextBtn = (Button) findViewById(R.id.stepSevenNextBtn);
        svClaimFormStepSeven = (NestedScrollView) findViewById(R.id.svClaimFormStepSeven);

        tvHeaderText.setText(getResources().getText(R.string.request_claim_text));

        /* HANDLE ALL CAPS TEXT*/
        editFilters = stepSevenWitnessName.getFilters();
        // Appends AllCaps to the field's existing filters instead of replacing them, so any
        // filters set on the view are kept; with one existing filter the new array has length 2
        // and AllCaps sits at index 1.
        newFilter = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilter, 0, editFilters.length);
        newFilter[editFilters.length] = new InputFilter.AllCaps();
        stepSevenWitnessName.setFilters(newFilter);

        // Same filter-extension as above, applied to the address field.
        editFilters = stepSevenWitnessAddress.getFilters();
        newFilter = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilter, 0, editFilters.length);
        newFilter[editFilters.length] = new InputFilter.AllCaps();
        stepSevenWitnessAddress.setFilters(newFilter);

        // Restricts the phone keyboard and input to digits.
        stepSevenWitnessPhoneNumber.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
    }

    private void initData() {
        mTracker = ((BaseApplication) getApplication()).getDefaultTracker();

        // Each extra is read only when present; a missing extra leaves its field null, and that
        // null is passed on unchanged by the next button.
        if(getIntent().getParcelableArrayListExtra("liability") != null){
            liabilityStorageListToSend = getIntent().getParcelableArrayListExtra("liability");
        }

        if (getIntent().getParcelableExtra("basic_info") != null) {
            basicInfoStorage = getIntent().getExtras().getParcelable("basic_info");
        }

        if (getIntent().getParcelableExtra("driver_info") != null) {
            submitClaimDriverInfoStorage = getIntent().getExtras().getParcelable("driver_info");
        }

        if (getIntent().getParcelableExtra("pelapor_info") != null) {
            submitClaimPelaporInfoStorage = getIntent().getExtras().getParcelable("pelapor_info");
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

        // The witness list starts empty on every creation; witnesses exist only here and in the
        // adapter.
        submitClaimWitnessStorageList = new ArrayList<>();

        // The activity is passed as the adapter's callback, so row delete taps reach
        // removeItemWitnessClick.
        witnessAdapter = new WitnessAdapter(submitClaimWitnessStorageList, this, this);
        stepSevenRvWitnessList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the list scrolls together with the surrounding
        // NestedScrollView rather than on its own.
        stepSevenRvWitnessList.setNestedScrollingEnabled(false);
        stepSevenRvWitnessList.setItemAnimator(new DefaultItemAnimator());
        stepSevenRvWitnessList.setAdapter(witnessAdapter);
    }

    private void initControl() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        stepSevenWitnessAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Stops the scroll view from taking over the gesture so the address field itself
                // can scroll its text; returning false lets the EditText still handle the touch.
                svClaimFormStepSeven.requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });

        stepSevenBtnAddWitness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken together, these branches add a witness only when the trimmed name, address
                // and phone are all non-empty; the first three cases cover any blank name or
                // address, the fourth a blank phone, so the last branch is reached only with all
                // three filled.
                if (stepSevenWitnessName.getText().toString().trim().equals("") && stepSevenWitnessAddress.getText().toString().trim().equals("")) {
                    showErrorAddWitness();
                } else if (!stepSevenWitnessName.getText().toString().trim().equals("") && stepSevenWitnessAddress.getText().toString().trim().equals("")) {
                    showErrorAddWitness();
                } else if (stepSevenWitnessName.getText().toString().trim().equals("") && !stepSevenWitnessAddress.getText().toString().trim().equals("")) {
                    showErrorAddWitness();
                } else if (stepSevenWitnessPhoneNumber.getText().toString().trim().equalsIgnoreCase("")) {
                    showErrorAddWitness();
                } else if (!stepSevenWitnessName.getText().toString().trim().equals("") && !stepSevenWitnessAddress.getText().toString().trim().equals("")) {
                    // Values are trimmed before storing, so "  ANDI " is saved as "ANDI".
                    submitClaimWitnessStorage = new SubmitClaimWitnessStorage(stepSevenWitnessName.getText().toString().trim(), stepSevenWitnessAddress.getText().toString().trim(), stepSevenWitnessPhoneNumber.getText().toString().trim());

                    submitClaimWitnessStorageList.add(submitClaimWitnessStorage);

                    // The list is updated first, then the adapter is told a new item was added.
                    witnessAdapter.addNewitem();

                    resetFormWitness();

                }
            }
        });

        stepSevenNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the Intent for the final step, reusing the same keys this activity read
                // so the next screen can read them back.
                Intent intent = new Intent(getBaseContext(), ClaimNewFinalStepActivity.class);

                intent.putParcelableArrayListExtra("liability", (ArrayList<? extends Parcelable>) liabilityStorageListToSend);
                intent.putExtra("basic_info", basicInfoStorage);
                intent.putExtra("driver_info", submitClaimDriverInfoStorage);
                intent.putExtra("pelapor_info", submitClaimPelaporInfoStorage);
                // Sent as plain text with no required check, so it may be an empty string.
                intent.putExtra("other_insurance", stepSevenAnotherInsurance.getText().toString());
                intent.putParcelableArrayListExtra("damage", (ArrayList<? extends Parcelable>) damageList);
                intent.putParcelableArrayListExtra("plan_damage", (ArrayList<? extends Parcelable>) picPlanDamageList);
                intent.putParcelableArrayListExtra("panel", (ArrayList<? extends Parcelable>) panelStorageList);
                intent.putParcelableArrayListExtra("document", (ArrayList<? extends Parcelable>) documentList);
                // Sent even when no witness was added, as an empty list.
                intent.putParcelableArrayListExtra("witnesses", (ArrayList<? extends Parcelable>) submitClaimWitnessStorageList);

                startActivity(intent);
            }
        });
    }

    private void resetFormWitness() {
        stepSevenWitnessName.setText("");
        stepSevenWitnessAddress.setText("");
        stepSevenWitnessPhoneNumber.setText("");

        // Focus returns to the name field so the next witness can be typed straight away.
        stepSevenWitnessName.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard, so whether it ends up shown depends on whether it
        // was already visible.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private void showErrorAddWitness() {
        // Uses the OK tag, which positiveBtnClicked has no case for, so pressing Ok changes no
        // data.
        showGeneralDialog(getString(R.string.warning_text), getString(R.string.claim_form_5_erorr_add_witness), "Ok", "", KEY_OK_DIALOG, true);
    }

    private void showErrorSubmitWitness() {
    }

    private void showErrorSubmitTermCondition() {
    }

    private void hideErrorSubmitWitness() {
    }

    private void hideErrorSubmitTermCondition() {
    }


    @Override
    public void removeItemWitnessClick(int position) {
        // Shows a confirm/cancel dialog; the item is not removed here.
        showGeneralDialog(getString(R.string.warning_text), getString(R.string.do_you_want_to_delete_witness), getString(R.string.delete), getString(R.string.cancel_text), KEY_DELETE_WITNESS_DIALOG, false);
        // Saved after the dialog is shown; the user's later confirmation reads this value.
        deletedItemPosition = position;
    }

    @Override
    public void positiveBtnClicked(String dialogName) {
        // Only the delete tag has a case; the OK dialog's tag falls through with no effect.
        switch (dialogName) {
            case KEY_DELETE_WITNESS_DIALOG:
                // The activity's list is changed first, then the adapter removes the same position
                // so its rows match.
                submitClaimWitnessStorageList.remove(deletedItemPosition);
                witnessAdapter.removeItem(deletedItemPosition);
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String dialogName) {

    }
}
