/*
 * Collects third-party liability details in a custom alert dialog and returns them to the host as
 * a new LiabilityStorage. newInstance keeps the source record, its key and its liability name in
 * static fields; onCreateDialog builds a fresh record from the key and name, then initUi and
 * initCntrl prepare the form and buttons. On Add, four required fields are checked: if any is
 * blank an error line is shown and the dialog stays open; otherwise the trimmed inputs and the
 * source record's two descriptions are copied in, the host callback is called and the dialog
 * closes.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.LiabilityStorage;

public class LiabilityDialog extends DialogFragment {

    /**
     * Static and set only by newInstance, with no arguments bundle; every instance reads the
     * latest values, and a dialog rebuilt by the framework uses whatever these still hold.
     */
    private static LiabilityStorage liabilityStorage;
    private static String gtkey, mViewTypeString;

    private AlertDialog.Builder builder;
    private LiabilityDialogCallback callback;

    private View inflatedStub;
    private Button btnPositive, btnCancel;
    private EditText etItemLiabUpdatedName, etItemLiabUpdatedAddress, etItemLiabUpdatedTelephone, etLiabUpdatedChronology, etItemLiabUpdatedTInsuranceName;
    private TextView etItemLiabUpdatedTitle, tvTitle, tvError;
    private ViewStub vsViewContent;

    /**
     * Scratch arrays reused by initUi while building each field's filter chain.
     */
    private InputFilter[] editFilters, newFilter;
    /**
     * The record handed to the callback; created anew in each onCreateDialog, so text from an
     * earlier dialog is not carried over.
     */
    private LiabilityStorage liabilityStorageToAdd;


    /**
     * getGtkey and getLiabilityName are called at once, so a null record throws
     * NullPointerException here.
     */
    public static LiabilityDialog newInstance(LiabilityStorage _liabilityStorage) {
        liabilityStorage = _liabilityStorage;
        gtkey = _liabilityStorage.getGtkey();
        mViewTypeString = _liabilityStorage.getLiabilityName();

        return new LiabilityDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException unless the host Context implements LiabilityDialogCallback.
        callback = (LiabilityDialogCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates; the dialog's content comes from the builder built in onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Must come before initUi, which shows this record's liability name as the form title.
        liabilityStorageToAdd = new LiabilityStorage(gtkey, mViewTypeString);

        initUi();
        initCntrl();

        return builder.create();
    }

    private void initUi() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_liability, null);

//        Init View
        tvTitle = view.findViewById(R.id.tvDialogFramgneGeneralTitle);
        tvError = view.findViewById(R.id.tvLiabilityDialogErrorText);
        vsViewContent = view.findViewById(R.id.vsLiabilityView);
        btnPositive = view.findViewById(R.id.btnLiabilityDialogAddBtn);
        btnCancel = view.findViewById(R.id.btnLiabilityDialogCancelBtn);

        tvTitle.setText(getString(R.string.third_party_liability_text));

//        Third party liability view
        vsViewContent.setLayoutResource(R.layout.view_dialog_tpl_updated);
        // inflate swaps the stub for the layout set above and returns its root, where the form
        // fields are looked up; a stub inflates only once, and initUi works on a newly inflated
        // view each time.
        inflatedStub = vsViewContent.inflate();
        etItemLiabUpdatedTitle = inflatedStub.findViewById(R.id.etItemLiabUpdatedTitle);
        etItemLiabUpdatedName = inflatedStub.findViewById(R.id.etItemLiabUpdatedName);
        etItemLiabUpdatedAddress = inflatedStub.findViewById(R.id.etItemLiabUpdatedAddress);
        etItemLiabUpdatedTelephone = inflatedStub.findViewById(R.id.etItemLiabUpdatedTelephone);
        etLiabUpdatedChronology = inflatedStub.findViewById(R.id.etLiabUpdatedChronology);
        etItemLiabUpdatedTInsuranceName = inflatedStub.findViewById(R.id.etItemLiabUpdatedTInsuranceName);

        etItemLiabUpdatedTitle.setText(liabilityStorageToAdd.getLiabilityName());

//        Edit Text Filter
        editFilters = etItemLiabUpdatedName.getFilters();
        newFilter = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilter, 0, editFilters.length);
        newFilter[editFilters.length] = new InputFilter.AllCaps();
        etItemLiabUpdatedName.setFilters(newFilter);

        editFilters = etItemLiabUpdatedAddress.getFilters();
        newFilter = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilter, 0, editFilters.length);
        newFilter[editFilters.length] = new InputFilter.AllCaps();
        etItemLiabUpdatedAddress.setFilters(newFilter);

        editFilters = etItemLiabUpdatedTelephone.getFilters();
        newFilter = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilter, 0, editFilters.length);
        newFilter[editFilters.length] = new InputFilter.AllCaps();
        etItemLiabUpdatedTelephone.setFilters(newFilter);

        editFilters = etLiabUpdatedChronology.getFilters();
        newFilter = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilter, 0, editFilters.length);
        newFilter[editFilters.length] = new InputFilter.AllCaps();
        etLiabUpdatedChronology.setFilters(newFilter);

        editFilters = etItemLiabUpdatedTInsuranceName.getFilters();
        newFilter = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilter, 0, editFilters.length);
        newFilter[editFilters.length] = new InputFilter.AllCaps();
        etItemLiabUpdatedTInsuranceName.setFilters(newFilter);

        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);
    }

    private void initCntrl() {
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On failure only the error line is shown; nothing is cleared and the dialog stays
                // open for correction.
                if (checkIsDataComplete()) {
                    // Values are trimmed as in the blank check, so " MAIN ST " is stored as "MAIN
                    // ST".
                    liabilityStorageToAdd.setName(etItemLiabUpdatedName.getText().toString().trim());
                    liabilityStorageToAdd.setAddress(etItemLiabUpdatedAddress.getText().toString().trim());
                    liabilityStorageToAdd.setPhone(etItemLiabUpdatedTelephone.getText().toString().trim());
                    liabilityStorageToAdd.setInsuranceName(etItemLiabUpdatedTInsuranceName.getText().toString().trim());
                    liabilityStorageToAdd.setRemarks(etLiabUpdatedChronology.getText().toString().trim());
                    // The two descriptions come from the record given to newInstance, not from the
                    // form.
                    liabilityStorageToAdd.setGtdesc1(liabilityStorage.getGtdesc1());
                    liabilityStorageToAdd.setGtdesc2(liabilityStorage.getGtdesc2());

                    // The callback runs before dismiss, so the host receives the record while the
                    // dialog is still attached.
                    callback.addLiabilityBtnPressed(liabilityStorageToAdd);
                    dismiss();
                } else {
                    tvError.setVisibility(View.VISIBLE);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * True only when name, address, telephone and chronology each have text after trimming;
     * insurance name is not checked. A name of three spaces trims to empty and fails.
     */
    private boolean checkIsDataComplete() {

        return !etItemLiabUpdatedName.getText().toString().trim().equals("") &&
                !etItemLiabUpdatedAddress.getText().toString().trim().equals("") &&
                !etItemLiabUpdatedTelephone.getText().toString().trim().equals("") &&
                !etLiabUpdatedChronology.getText().toString().trim().equals("");
    }

    /**
     * Implemented by the host; receives the filled record once the required fields pass the check.
     */
    public interface LiabilityDialogCallback {
        void addLiabilityBtnPressed(LiabilityStorage liabilityStorage);
    }
}
