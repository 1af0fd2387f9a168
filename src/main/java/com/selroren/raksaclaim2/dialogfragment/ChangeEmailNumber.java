/*
 * Shows a dialog that lets the user replace a stored email or phone number. It checks the new
 * value locally, asks the server for a verification code and passes that code back to the hosting
 * activity. newInstance stores the old value and a type key both in static fields and in the
 * fragment arguments. onCreateDialog rereads the arguments, builds the view in initUi and wires
 * the buttons in initCntrl. The submit button has two modes, tracked by isBtnSubmitSend: sending a
 * request, or, after a server error, returning the dialog to its input form.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;
import com.selroren.raksaclaim2.misc.Util;

public class ChangeEmailNumber extends DialogFragment {
    /**
     * Implemented by the host activity; it receives the value the user typed, the verification
     * code returned by the server, and whether the value is an email.
     */
    public interface DialogCallback{
        void requestVerCode(String data, String ver_code, boolean isEmail);
    }
    /**
     * Static, so they are shared by every instance of this class; onCreateDialog refreshes them
     * from the arguments before initUi reads them.
     */
    private static String mOldData;
    private static String mType;

    private TextView tvOldData, tvNewData, tvErrorInput, tvMessage, tvHeader;
    private EditText etOldData, etNewData;
    private LinearLayout llContentHolder;
    private Button btnSubmit, btnCancel;
    private AlertDialog.Builder builder;
    private DialogCallback callback;
    /**
     * True while the submit button sends requests; false after a server error, when the same
     * button only restores the input form.
     */
    private boolean isBtnSubmitSend = true;

    /**
     * type is expected to be "email", "phone1" or "phone2", because initUi and the submit handler
     * compare against exactly these strings.
     */
    public static ChangeEmailNumber newInstance(String oldData, String type){
        mOldData = oldData;
        mType = type;
        ChangeEmailNumber fragment = new ChangeEmailNumber();
        Bundle args = new Bundle();
        args.putString("old_data", oldData);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement DialogCallback, otherwise this cast throws
        // ClassCastException.
        callback = (DialogCallback) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading from the arguments lets the dialog rebuild itself with the same data when the
        // fragment is recreated from saved state.
        if (getArguments() != null) {
            mOldData = getArguments().getString("old_data");
            mType = getArguments().getString("type");
        }
        // initUi must run first: initCntrl attaches listeners to the views it looks up, and the
        // builder it creates is returned here.
        initUi();
        initCntrl();
        return builder.create();
    }

    private void initUi(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_profile_ver, null);
        etNewData = view.findViewById(R.id.etProfileDlgNewData);
        etOldData = view.findViewById(R.id.etProfileDlgOldData);
        tvNewData = view.findViewById(R.id.tvProfileDlgNewData);
        tvOldData = view.findViewById(R.id.tvProfileDlgOldData);
        tvErrorInput = view.findViewById(R.id.tvProfileDlgErrorNew);
        tvMessage = view.findViewById(R.id.tvProfileDlgMessage);
        tvHeader = view.findViewById(R.id.tvDialogFramgneGeneralTitle);
        btnSubmit = view.findViewById(R.id.btnProfileDlgSubmit);
        btnCancel = view.findViewById(R.id.btnProfileDlgCancel);
        llContentHolder = view.findViewById(R.id.llProfileDlgChangeDataLayout);

        //here we set dialog UI
        if (!mOldData.equals("")){
            etOldData.setText(mOldData);
        }
        else{
            // mOldData must be non-null; when it is empty this text is shown instead, and this
            // text is then what the new value is compared with on submit.
            etOldData.setText(getString(R.string.data_not_found_text));
        }

        //this is the email
        if(mType.equals("email")){
            tvOldData.setText(R.string.old_email_text);
            tvNewData.setText(R.string.new_email);
            tvHeader.setText(R.string.change_email);
            // Only email and phone types change labels and keyboard; any other type keeps the
            // layout's default labels.
            etNewData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        //this is the phone number
        else if(mType.equals("phone1") || mType.equals("phone2")){
            tvOldData.setText(R.string.old_phone_num);
            tvNewData.setText(R.string.new_phone_num);
            tvHeader.setText(R.string.change_phone);
            etNewData.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);
    }

    private void initCntrl(){
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First mode: validate and send. Each failed check shows its message in
                // tvErrorInput and returns before any request is made.
                if(isBtnSubmitSend) {
                    //this is the email
                    if (mType.equals("email")) {
                        if (etNewData.getText().toString().equalsIgnoreCase("")){
                            tvErrorInput.setText(getString(R.string.please_insert_email_text));
                            tvErrorInput.setVisibility(View.VISIBLE);
                            return;
                        }
                        else if(!Util.isValidEmaill(etNewData.getText().toString().trim())){
                            tvErrorInput.setText(R.string.email_must_be_valid);
                            tvErrorInput.setVisibility(View.VISIBLE);
                            return;
                        }
                        else if (etNewData.getText().toString().trim().equals(etOldData.getText().toString().trim())){
                            tvErrorInput.setText(R.string.new_email_cannot_same);
                            tvErrorInput.setVisibility(View.VISIBLE);
                            return;
                        }
                        tvErrorInput.setVisibility(View.GONE);
                    }

                    //this is the phone number
                    else if (mType.equals("phone1") || mType.equals("phone2")) {
                        if (etNewData.getText().toString().equalsIgnoreCase("")) {
                            tvErrorInput.setText(R.string.please_enter_phone);
                            tvErrorInput.setVisibility(View.VISIBLE);
                            return;
                        }
                        else if (etNewData.getText().toString().trim().equals(etOldData.getText().toString().trim())){
                            tvErrorInput.setText(R.string.new_phone_num_cannot_same);
                            tvErrorInput.setVisibility(View.VISIBLE);
                            return;
                        }
                        tvErrorInput.setVisibility(View.GONE);
                    }

                    // Hides the form and dims both buttons so no second request can start while
                    // this one is pending.
                    llContentHolder.setVisibility(View.GONE);
                    tvMessage.setText(R.string.requesting_your_ver_code);
                    tvMessage.setVisibility(View.VISIBLE);
                    btnSubmit.setAlpha(.5f);
                    btnSubmit.setClickable(false);
                    btnCancel.setAlpha(.5f);
                    btnCancel.setClickable(false);

                    String type, reqType, action;

                    // A type outside the three known keys passed no validation above and is sent
                    // here with the phone parameters.
                    if (mType.equals("email")) {
                        type = "new_email";
                        reqType = "";
                        action = "verify_profile_email";
                    } else {
                        type = "new_phone";
                        reqType = "1";
                        action = "verify_profile_phone";
                    }

                    // The trimmed new value is sent; reqType is empty for email and "1" for phone.
                    MyProfileTransport.reqVerifyCodeChangeData(getContext(), etNewData.getText().toString().trim(), type, reqType, action, new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String errorMessage, Object data) {
                            if (errorMessage == null) {
                                // On success the response must hold an object "data" with a string
                                // "verification_code"; the code is trimmed before it is handed to
                                // the host.
                                JsonObject jdata = ((JsonObject) data).get("data").getAsJsonObject();
                                boolean isEmailData = mType.equals("email");
                                callback.requestVerCode(etNewData.getText().toString(), jdata.get("verification_code").getAsString().trim(), isEmailData);
                                dismiss();
                            } else {
                                // On failure the error replaces the progress text, Cancel is
                                // hidden, and Submit becomes an OK button that leads to the
                                // restore branch below.
                                tvMessage.setText(errorMessage);
                                btnCancel.setVisibility(View.INVISIBLE);
                                btnSubmit.setText("OK");
                                btnSubmit.setAlpha(1);
                                btnSubmit.setClickable(true);
                                isBtnSubmitSend = false;
                            }
                        }
                    });
                }else {
                    // Second mode: undo the error state and show the form again with the typed
                    // values kept, so the next press validates and sends again.
                    isBtnSubmitSend = true;
                    btnSubmit.setText(getString(R.string.submitText));
                    btnCancel.setClickable(true);
                    btnCancel.setAlpha(1);
                    btnCancel.setVisibility(View.VISIBLE);

                    tvMessage.setVisibility(View.GONE);
                    llContentHolder.setVisibility(View.VISIBLE);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
