/*
 * Lets the user set a new password for a given email and sends it to the server. The email comes
 * from newInstance and is kept in the arguments bundle, which onCreateDialog reads back into
 * mEmail. The positive button has two modes, keyed on whether etPass is enabled. While it is
 * enabled, a click validates both fields and starts the update request. After a successful update
 * the fields stay disabled, so the next click, now labelled OK, just dismisses. Two eye buttons
 * switch each field between masked and plain text, and editing either field hides the message line
 * while input is allowed.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.LoginSignupTransport;
import com.selroren.raksaclaim2.misc.Util;

public class ForgotPasswordNewPassword extends DialogFragment {
    /**
     * Static, so one value is shared by every instance of this class. It is written both in
     * newInstance and from the arguments in onCreateDialog.
     */
    private static String mEmail;
    /**
     * Track whether each field currently shows plain text. Both are reset to false on every dialog
     * creation, which matches the masked default.
     */
    private boolean isPasswordVisible, isRetypePasswordVisible;
    private EditText etPass, etRetypePass;
    private TextView tvHeader, tvBigMessage;
    private ImageButton ibtnSeePassword, ibtnSeeRetypePassword;
    private Button btnPositive, btnNegative;
    private AlertDialog.Builder builder;
    /**
     * Future of the password update; onDismiss cancels it if it is still pending.
     */
    private Future<JsonObject> changeNewPassRequest;

    public static ForgotPasswordNewPassword newInstance(String email) {
        mEmail = email;
        ForgotPasswordNewPassword dialog = new ForgotPasswordNewPassword();
        Bundle args = new Bundle();
        // Storing the email in the arguments lets a fragment that the system recreates restore it
        // in onCreateDialog.
        args.putString("email", email);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            mEmail = getArguments().getString("email");
        }
        isPasswordVisible = false;
        isRetypePasswordVisible = false;

        initUi();
        initCntrl();

        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Cancels a request still in flight, so its reply does not reach a closed dialog.
        if (changeNewPassRequest != null) {
            changeNewPassRequest.cancel();
        }
        super.onDismiss(dialog);
    }

    private void initUi() {
        View layout = getActivity().getLayoutInflater().inflate(
                R.layout.view_dialog_new_password,
                null
        );

        etPass = layout.findViewById(R.id.etNewPassDlgPass);
        etRetypePass = layout.findViewById(R.id.etNewPassDlgRetypePass);
        tvHeader = layout.findViewById(R.id.tvDialogFramgneGeneralTitle);
        tvBigMessage = layout.findViewById(R.id.tvNewPassDlgMessage);
        ibtnSeePassword = layout.findViewById(R.id.ibtnNewPassDlgPasswordViewChange);
        ibtnSeeRetypePassword = layout.findViewById(R.id.ibtnNewPassDlgRetypePasswordViewChange);
        btnPositive = layout.findViewById(R.id.btnNewPassDlgPositive);
        btnNegative = layout.findViewById(R.id.btnNewPassDlgNegative);

        tvHeader.setText(R.string.forget_password);
        // The message line stays hidden until validation or the request has something to show.
        tvBigMessage.setVisibility(View.GONE);

        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(layout);
    }

    private void initCntrl() {
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An enabled etPass marks input mode. It is disabled when the request starts,
                // re-enabled only on error, and stays disabled after success.
                if (etPass.isEnabled()) {
                    // Checks run in order and stop at the first failure: empty, shorter than 5
                    // characters, then a mismatch.
                    if (etPass.getText().toString().equalsIgnoreCase("")) {
                        tvBigMessage.setText(getString(R.string.insert_your_password_text));
                        tvBigMessage.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Length counts the untrimmed text; for example, "abcd" (4 characters) is
                    // rejected and "abcde" passes.
                    if (etPass.getText().toString().length() < 5) {
                        tvBigMessage.setText(R.string.password_minimum_5);
                        tvBigMessage.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Both sides are trimmed before comparing, so "abcde " and "abcde" count as
                    // equal, but the value sent is the untrimmed etPass text.
                    if (!etPass.getText().toString().trim().equals(etRetypePass.getText().toString().trim())) {
                        tvBigMessage.setText(getString(R.string.not_equal_password_text));
                        tvBigMessage.setVisibility(View.VISIBLE);
                        return;
                    }

                    tvBigMessage.setVisibility(View.VISIBLE);
                    tvBigMessage.setText(R.string.renewing_your_password);
                    // Fields and the button are locked while the request is pending, so the update
                    // cannot be sent twice.
                    etRetypePass.setEnabled(false);
                    etPass.setEnabled(false);
                    btnPositive.setEnabled(false);
                    btnPositive.setTextColor(getResources().getColor(R.color.genDivider));

                    // Only the Util.md5 result of the typed password is passed to the transport,
                    // together with mEmail.
                    String newPass = Util.md5(etPass.getText().toString());
                    changeNewPassRequest = LoginSignupTransport.updateNewPassword(getContext(), newPass, mEmail, new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(@Nullable String errorMessage, @Nullable Object dataObj) {
                            // The button is re-enabled on both outcomes: as a retry after an
                            // error, or as the OK button that dismisses after success.
                            btnPositive.setEnabled(true);
                            btnPositive.setTextColor(getResources().getColor(R.color.whiteColor));

                            if (errorMessage == null) {
                                tvBigMessage.setText(R.string.password_succesfully_renewed);
                                // etPass stays disabled here, so the next positive click takes the
                                // else branch and dismisses. Disabling Cancel leaves OK as the
                                // only button that responds.
                                btnPositive.setText("OK");
                                btnNegative.setEnabled(false);
                                btnNegative.setTextColor(getResources().getColor(R.color.genDivider));
                            }
                            else {
                                // Re-enabling etPass puts the positive button back into input
                                // mode, and the error text replaces the progress message.
                                etRetypePass.setEnabled(true);
                                etPass.setEnabled(true);
                                tvBigMessage.setText(errorMessage);
                            }
                        }
                    });
                }
                else {
                    dismiss();
                }
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        etPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hides an earlier validation or error message once the user edits. This is
                // skipped while the fields are locked.
                if (etPass.isEnabled()) {
                    tvBigMessage.setVisibility(View.GONE);
                }
            }
        });

        etRetypePass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (etPass.isEnabled()) {
                    tvBigMessage.setVisibility(View.GONE);
                }
            }
        });

        ibtnSeePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between masked and plain display; the activated state lets the icon
                // show which mode is active.
                if (isPasswordVisible) {
                    etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isPasswordVisible = false;
                    ibtnSeePassword.setActivated(false);
                }
                else {
                    etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isPasswordVisible = true;
                    ibtnSeePassword.setActivated(true);
                }
                // Moves the cursor to the end of the text after the transformation is swapped.
                etPass.setSelection(etPass.getText().length());
            }
        });

        ibtnSeeRetypePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as for etPass, with its own flag so the two fields switch
                // independently.
                if (isRetypePasswordVisible) {
                    etRetypePass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isRetypePasswordVisible = false;
                    ibtnSeeRetypePassword.setActivated(false);
                }
                else {
                    etRetypePass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isRetypePasswordVisible = true;
                    ibtnSeeRetypePassword.setActivated(true);
                }
                etRetypePass.setSelection(etRetypePass.getText().length());
            }
        });
    }
}
