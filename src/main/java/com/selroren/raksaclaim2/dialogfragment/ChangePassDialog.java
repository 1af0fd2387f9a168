/*
 * Shows a dialog for changing the logged-in user's password. It checks the entered old password
 * against the stored MD5 hash, validates the new one, sends the new hash to the server and, on
 * success, stores that hash locally. onAttach resets the visibility flags and the pending request,
 * onCreateDialog builds the view and its listeners, and onDismiss cancels any request still
 * running. The OK button has two roles selected by isOkDismiss: it submits until a change
 * succeeds, and after that it only closes the dialog. Editing any of the three fields clears the
 * status message.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.LoginSignupTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.util.concurrent.Future;

public class ChangePassDialog extends DialogFragment {
    private TextView tvHeader, tvMessage;
    private EditText etOldPass, etConfPass, etNewPass;
    private ImageButton ibtnoldPass, ibtnConfPass, ibtnNewPass;
    private Button btnOk, btnCancel;
    private AlertDialog.Builder builder;
    /**
     * Each visibility flag mirrors the activated state of its eye button; isOkDismiss turns OK
     * into a plain close button after a successful change.
     */
    private boolean isOldPassVisible, isNewPasVisible, isConfPassVisible, isOkDismiss;
    /**
     * Holds the in-flight request so onDismiss can cancel it; the callback sets it back to null
     * once a response arrives.
     */
    private Future<JsonObject> changePassReq;

    public static ChangePassDialog newInstance(){
        return new ChangePassDialog();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // changePassReq is null when no request is pending, either because none was sent or
        // because its callback already ran.
        if (changePassReq != null) changePassReq.cancel(true);
        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Resets state on every attach, so the dialog starts with masked fields and OK in submit
        // mode.
        isOldPassVisible = isConfPassVisible = isNewPasVisible = isOkDismiss = false;
        changePassReq = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initUi();
        initCntrl();
        return builder.create();
    }

    private void initUi(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_change_pass, null);
        tvHeader = view.findViewById(R.id.tvDialogFramgneGeneralTitle);
        tvMessage = view.findViewById(R.id.tvChangePassDlgMessage);

        etOldPass = view.findViewById(R.id.etChangePassOldPass);
        etConfPass = view.findViewById(R.id.etChangePassConfPass);
        etNewPass = view.findViewById(R.id.etChangePassnewPass);

        ibtnoldPass = view.findViewById(R.id.ibtnChangePassOldPass);
        ibtnNewPass = view.findViewById(R.id.ibtnChangePassNewPass);
        ibtnConfPass = view.findViewById(R.id.ibtnChangePassConfPass);

        btnOk = view.findViewById(R.id.btnChangePassDlgPositive);
        btnCancel = view.findViewById(R.id.btnChangePassDlgNegative);

        tvHeader.setText(getString(R.string.change_pass));

        // Not activated matches the false visibility flags and the masked fields at start.
        ibtnoldPass.setActivated(false);
        ibtnNewPass.setActivated(false);
        ibtnConfPass.setActivated(false);

        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);
    }

    private void initCntrl(){

        ibtnoldPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between masked and plain text; the activated state lets the button show
                // which mode is on.
                if(isOldPassVisible){
                    etOldPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isOldPassVisible = false;
                    ibtnoldPass.setActivated(false);
                }
                else{
                    etOldPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isOldPassVisible = true;
                    ibtnoldPass.setActivated(true);
                }
                // Moves the cursor back to the end of the text after the display mode switches.
                etOldPass.setSelection(etOldPass.getText().length());
            }
        });

        ibtnConfPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isConfPassVisible){
                    etConfPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isConfPassVisible = false;
                    ibtnConfPass.setActivated(false);
                }
                else{
                    etConfPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isConfPassVisible = true;
                    ibtnConfPass.setActivated(true);
                }
                // Same toggle as the old-password button, applied to the confirmation field.
                etConfPass.setSelection(etConfPass.getText().length());
            }
        });

        ibtnNewPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNewPasVisible){
                    etNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isNewPasVisible = false;
                    ibtnNewPass.setActivated(false);
                }
                else{
                    etNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isNewPasVisible = true;
                    ibtnNewPass.setActivated(true);
                }
                etNewPass.setSelection(etNewPass.getText().length());
            }
        });

        // Each field gets its own watcher instance; every watcher only clears tvMessage, so a
        // stale error disappears as soon as the user edits.
        etConfPass.addTextChangedListener(new TextWatcher());
        etNewPass.addTextChangedListener(new TextWatcher());
        etOldPass.addTextChangedListener(new TextWatcher());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOkDismiss){
                    dismiss();
                }else {
                    // Checks run in order and the first failure sets tvMessage: all fields filled,
                    // the old password's MD5 equals the stored hash, the new password has at least
                    // 5 characters, and the new password equals the confirmation. For example,
                    // "abcd" fails the length check and "abcde" passes it.
                    if (!etOldPass.getText().toString().isEmpty() && !etNewPass.getText().toString().isEmpty() && !etConfPass.getText().toString().isEmpty()) {
                        // The stored password is kept as an MD5 hash, so the typed old password is
                        // hashed before the comparison.
                        if (Util.md5(etOldPass.getText().toString()).equals(UserStorage.getUserStorage(getContext()).getPassword())) {
                            if (etNewPass.getText().length() >= 5) {
                                if (etNewPass.getText().toString().equals(etConfPass.getText().toString())) {
                                    //here we make connectivity to server to update
                                    requestChangePassword(Util.md5(etNewPass.getText().toString()));
                                } else {
                                    tvMessage.setText(getText(R.string.not_equal_password_text));
                                }
                            } else {
                                tvMessage.setText(getString(R.string.password_minimum_5));
                            }
                        } else {
                            tvMessage.setText(getString(R.string.password_wrong));
                        }
                    } else {
                        tvMessage.setText(getString(R.string.insert_your_password_text));
                    }
                }
            }
        });
    }

    /**
     * passToChange is already an MD5 hash. Without a network connection only a message is shown
     * and the form stays editable.
     */
    private void requestChangePassword(String passToChange){
        if(Util.isNetworkAvailable(getContext())) {
            // Disables every input while the request is pending; the success path hashes etNewPass
            // again, so the field must still hold the submitted text.
            btnCancel.setEnabled(false);
            btnOk.setEnabled(false);
            etOldPass.setEnabled(false);
            etNewPass.setEnabled(false);
            etConfPass.setEnabled(false);
            tvMessage.setText(getString(R.string.renewing_your_password));

            changePassReq = LoginSignupTransport.updateNewPassword(getContext(), passToChange, UserStorage.getUserStorage(getContext()).getUsername(), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String errorMessage, Object data) {
                    // Cleared first so onDismiss does not cancel a request that has already
                    // finished.
                    changePassReq = null;
                    if (errorMessage == null) {
                        // Keeps the local hash in step with the server, so the next old-password
                        // check uses the new password.
                        UserStorage.getUserStorage(getContext()).setPassword(Util.md5(etNewPass.getText().toString()));
                        tvMessage.setText(getString(R.string.password_succesfully_renewed));
                        // Cancel and the fields stay disabled; only OK comes back, and it now just
                        // closes the dialog.
                        isOkDismiss = true;
                        btnOk.setText("Ok");
                        btnOk.setEnabled(true);
                    } else {
                        // On error everything is re-enabled so the user can correct the input and
                        // submit again.
                        tvMessage.setText(errorMessage);
                        btnCancel.setEnabled(true);
                        btnOk.setEnabled(true);
                        etOldPass.setEnabled(true);
                        etNewPass.setEnabled(true);
                        etConfPass.setEnabled(true);
                    }
                }
            });
        }else{
            tvMessage.setText(getString(R.string.check_your_internet_connection));
        }
    }

    /**
     * Shares its name with the platform interface, so it implements android.text.TextWatcher by
     * its full name; only afterTextChanged does anything.
     */
    private class TextWatcher implements android.text.TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            tvMessage.setText("");
        }
    }
}
