/*
 * Asks the user for an email address and requests a password-reset verification code for it. The
 * host activity must implement DialogCallback, because onAttach casts the context to it. Once the
 * server call succeeds, the typed email goes to requestForgetPassVerCode and the dialog closes.
 * The pending call is held in getVerCodeRequest from the positive click until its reply arrives,
 * and both the negative button and onDismiss cancel it while it is set. The positive button is
 * enabled only while the email field has text, and it is turned off again while a request runs.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ForgotPasswordDialog extends DialogFragment{
    private EditText etEmail;
    private TextView tvHeader, tvBigMessage;
    private Button btnNegative, btnPositive;
    private AlertDialog.Builder builder;
    /**
     * Host activity, set in onAttach; a host that does not implement DialogCallback makes the cast
     * throw ClassCastException.
     */
    private DialogCallback callback;
    /**
     * Future of the verification-code request; it is non-null only between the positive click and
     * the reply, which sets it back to null.
     */
    private Future<JsonObject> getVerCodeRequest;

    public static ForgotPasswordDialog newInstance() {
        return new ForgotPasswordDialog();
    }

    /**
     * Implemented by the host activity, which receives the email only after the server accepted
     * the code request.
     */
    public interface DialogCallback {
        void requestForgetPassVerCode(String email);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (DialogCallback)context;
        // Each attachment starts with no request pending.
        getVerCodeRequest = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // initUi must run first because it creates builder and the views that initCntrl attaches
        // listeners to.
        initUi();
        initCntrl();

        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Cancels a request still in flight, so its reply does not reach a closed dialog.
        if (getVerCodeRequest != null) {
            getVerCodeRequest.cancel();
        }
        super.onDismiss(dialog);
    }

    private void initUi() {
        View layout = getActivity().getLayoutInflater().inflate(
                R.layout.view_dialog_forgot_pass,
                null
        );

        tvHeader = layout.findViewById(R.id.tvDialogFramgneGeneralTitle);
        tvBigMessage = layout.findViewById(R.id.tvForgotPassDlgMessage);
        btnPositive = layout.findViewById(R.id.btnForgotPassDlgPositive);
        btnNegative = layout.findViewById(R.id.btnForgotPassDlgNegative);
        etEmail = layout.findViewById(R.id.etForgotPassDlgEmail);

        tvHeader.setText(R.string.forget_password);
        tvBigMessage.setText(R.string.we_weill_send_vercode_to_your_email);
        // The field starts empty, so the button stays disabled until the text watcher sees input.
        setPositiveButtonAvailability(false);

        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(layout);
    }

    private void initCntrl() {
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text enables the button and restores the default message, clearing
                // an earlier notice such as email_must_be_valid or a server error. Emptying the
                // field disables the button.
                if (editable.length() > 0) {
                    tvBigMessage.setText(R.string.we_weill_send_vercode_to_your_email);
                    setPositiveButtonAvailability(true);
                }
                else {
                    setPositiveButtonAvailability(false);
                }
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getVerCodeRequest != null) {
                    getVerCodeRequest.cancel();
                }

                dismiss();
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The format check runs only on click. For example, a non-empty but invalid entry
                // keeps the dialog open and shows email_must_be_valid without sending anything.
                if (Util.isValidEmaill(etEmail.getText().toString().trim())) {
                    // Locks the field and the button so the same email cannot be sent twice while
                    // the request runs.
                    etEmail.setEnabled(false);
                    setPositiveButtonAvailability(false);
                    tvBigMessage.setText(getString(R.string.requesting_your_ver_code));

                    getVerCodeRequest = LoginSignupTransport.forgotPasswordReqVerCode(
                            getContext(),
                            etEmail.getText().toString().trim(),
                            new IonMaster.IonCallback() {
                                @Override
                                public void onReadyCallback(@Nullable String errorMessage,
                                                            @Nullable Object dataObj) {
                                    // Cleared first so a later dismiss does not try to cancel a
                                    // request that has already finished.
                                    getVerCodeRequest = null;
                                    if (errorMessage == null) {
                                        // The host gets the field text as typed, without the trim
                                        // that was applied to the value sent.
                                        callback.requestForgetPassVerCode(
                                                etEmail.getText().toString()
                                        );
                                        dismiss();
                                    }
                                    else {
                                        // On failure the user can edit and retry, and the server's
                                        // message replaces the progress text.
                                        etEmail.setEnabled(true);
                                        setPositiveButtonAvailability(true);
                                        tvBigMessage.setText(errorMessage);
                                    }
                                }
                            }
                    );
                }
                else {
                    tvBigMessage.setText(getString(R.string.email_must_be_valid));
                }
            }
        });
    }

    /**
     * Enabled state and text colour always change together: white when active, divider colour when
     * inactive.
     */
    private void setPositiveButtonAvailability(boolean isAvailable) {
        if (isAvailable) {
            btnPositive.setEnabled(true);
            btnPositive.setTextColor(getResources().getColor(R.color.whiteColor));
        }
        else {
            btnPositive.setEnabled(false);
            btnPositive.setTextColor(getResources().getColor(R.color.genDivider));
        }
    }
}
