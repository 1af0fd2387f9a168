/*
 * Asks for a password and, when it matches the stored one, tells the host activity to carry on.
 * The type passed in the fragment arguments chooses the check. APP_PASSWORD_CONF compares the MD5
 * of the input with the user's stored password and then calls showPdfPassword. PDF_PASSWORD_CONF
 * compares the raw input with the stored PDF password and then calls downloadPdf. Empty or wrong
 * input keeps the dialog open and shows the reason as the field's hint.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

public class AppPassConfDialog extends DialogFragment {
    public static final int APP_PASSWORD_CONF = 1;
    public static final int PDF_PASSWORD_CONF = 2;
    private static final String ARG_DLG_TYPE = "dlgType";
    /**
     * Read from the arguments in onCreateDialog; with any value other than 1 or 2, every non-empty
     * input is treated as wrong.
     */
    private int dlgType;

    private AlertDialog.Builder builder;
    private Button btnNegative;
    private Button btnPositive;
    private TextView tvHeader;
    private TextView tvMessage;
    private EditText etPassword;
    private AppPassConfDialogInterface callback;

    /**
     * The host activity must implement this, because onAttach casts the context to it.
     */
    public interface AppPassConfDialogInterface {
        void showPdfPassword();

        void downloadPdf();
    }

    public static AppPassConfDialog newInstance(int type) {
        // Setting up the dialog's type
        AppPassConfDialog dialog = new AppPassConfDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_DLG_TYPE, type);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement AppPassConfDialogInterface.
        callback = (AppPassConfDialogInterface) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dlgType = getArguments().getInt(ARG_DLG_TYPE);
        initUi();
        initCntrl();

        return builder.create();
    }

    private void initUi() {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_confirm_password, null);

        tvHeader = view.findViewById(R.id.tvDialogFramgneGeneralTitle);
        tvMessage = view.findViewById(R.id.tvAppPasswordDlgMessage);
        btnPositive = view.findViewById(R.id.btnAppPasswordDlgPositive);
        btnNegative = view.findViewById(R.id.btnAppPasswordDlgNegative);
        etPassword = view.findViewById(R.id.etAppPasswordDlgPassword);

        tvHeader.setText(R.string.enter_your_password);

        // For the PDF type the message keeps the layout's own text.
        if (dlgType == APP_PASSWORD_CONF) {
            tvMessage.setText(R.string.enter_your_app_password);
        }

        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);
    }

    private void initCntrl() {

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit blanks the hint, so an error hint disappears as soon as the user types.
                etPassword.setHint("");
            }
        });

        //Cancel button listener

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //Ok button listener
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etPassword.getText().toString().isEmpty()) {
                    etPassword.getText().clear();
                    etPassword.setHint(getString(R.string.enter_your_password));
                } else {
                    // dlgType is tested before the comparison, so a PDF-type dialog never checks
                    // the input against the app password, and the reverse is also true.
                    if (dlgType == APP_PASSWORD_CONF && Util.md5(etPassword.getText().toString()).equals(UserStorage.getUserStorage(getContext()).getPassword())) {
                        callback.showPdfPassword();
                        dismiss();
                    } else if (dlgType == PDF_PASSWORD_CONF && etPassword.getText().toString().equals(UserStorage.getUserStorage(getContext()).getPdfPassword())) {
                        callback.downloadPdf();
                        dismiss();
                    } else {
                        // Clearing the text fires the watcher, which blanks the hint, so the error
                        // hint has to be set after the clear.
                        etPassword.getText().clear();
                        etPassword.setHint(R.string.password_wrong);
                    }
                }
            }
        });
    }

}
