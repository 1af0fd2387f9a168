/*
 * Runs a five-box verification code dialog whose host activity must implement DialogCallback, and
 * enforces a five-minute wait between code resends for each request type. On attach the host
 * becomes the callback; onCreateDialog reads the arguments into the static fields, then initUi
 * builds the views and the resend state, and initCntrl wires the listeners, in that order. The
 * wait survives closing the dialog because onDismiss writes a timestamp, or 0, to
 * ResendCodeTimerStorage and initUi reads it back for the same type. The types "phone1" and
 * "phone2" resend through an SMS/WA button row with a separate timer row, and the other types use
 * a single text link. The host reports results through setBigMessageVisibility and
 * setBigMessageErrorVerCode.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.ResendCodeTimerStorage;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Each instance keeps its own views, typed characters and timer, but reads its data, message and
 * type from the static fields shared by all instances.
 */
public class EnterVerCodeDialog extends DialogFragment {

    /**
     * onAttach casts the host context to this interface, so a host that does not implement it
     * fails with a ClassCastException when the dialog is attached.
     */
    public interface DialogCallback {
        /**
         * Receives "" from the text link, "0" from the SMS button and "1" from the WA button,
         * passed through as given.
         */
        void resendVerCode(String deliveryMethod);
        /**
         * Receives the five entered characters joined in box order, with mType as requestFrom.
         */
        void sendVerCode(String verCode, String requestFrom);
    }

    /**
     * These are static and set by newInstance, and again from the arguments when the dialog is
     * created, so a restored dialog has them too.
     */
    private static String mData;
    private static String mMessage;
    /**
     * Selects both the storage slot for the resend time and the layout: "phone1" and "phone2" use
     * the button row, and every other value uses the text link.
     */
    private static String mType;

    private EnterVerCodeDialog.DialogCallback callback;

    /**
     * Created in initUi and turned into the dialog in onCreateDialog, so initUi must run before
     * create is called.
     */
    private AlertDialog.Builder builder;

    // UI
    private EditText etVerCode1;
    private EditText etVerCode2;
    private EditText etVerCode3;
    private EditText etVerCode4;
    private EditText etVerCode5;

    private TextView tvTitle;
    private TextView tvData;
    private TextView tvMessage;
    private TextView tvResendVerCode;
    private TextView tvBigMessage;
    private TextView tvTextVisibleBtn;
    private TextView tvTimerVisibleBtn;

    private Button btnSend;
    private Button btnCancel;
    private Button btnResendSMS;
    private Button btnResendWA;

    private LinearLayout llVerCodeHolder;
    private LinearLayout llTextTimer;
    private LinearLayout llResendBtn;

    private ImageView ivOtp;

    /**
     * Each field holds the single character of the matching box, or null while that box is empty;
     * Send is enabled only when all five are non-null.
     */
    private Character verCode1;
    private Character verCode2;
    private Character verCode3;
    private Character verCode4;
    private Character verCode5;

    private Context context;

    /**
     * Reset to null on attach; the Cancel button cancels it only when it is non-null.
     */
    private Future<JsonObject> resendVerRequest;
    /**
     * At most one timer runs, because setResendButtonState cancels the previous one before
     * replacing it and onDismiss cancels it so no more ticks reach the views.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Writes the values to the statics at once and also to the argument bundle, which
     * onCreateDialog reads back into the statics before any view is built.
     */
    public static EnterVerCodeDialog newInstance(String data, String message, String type) {
        mData = data;
        mMessage = message;
        mType = type;
        EnterVerCodeDialog dialog = new EnterVerCodeDialog();
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putString("message", message);
        args.putString("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback and context come from the same host, and context is later used to reach
        // ResendCodeTimerStorage.
        callback = (EnterVerCodeDialog.DialogCallback) context;
        resendVerRequest = null;
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            mData = getArguments().getString("data");
            mMessage = getArguments().getString("message");
            mType = getArguments().getString("type");
        }
        // initUi reads mType, so the arguments must be copied first; initCntrl attaches listeners
        // to the views that initUi found, so it must come second.
        initUi();
        initCntrl();
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // If the type's resend control is available (the link enabled, or for the phone types the
        // SMS/WA row shown), the stored time is cleared to 0, and initUi treats 0 as
        // "resend allowed". Otherwise the dismiss time is stored, so reopening the same type
        // restarts the wait from that moment. For example, reopening 2 minutes later leaves 3
        // minutes to wait.
        if(Objects.equals(mType, "phone1") || Objects.equals(mType, "phone2") ? llResendBtn.getVisibility() == View.VISIBLE : tvResendVerCode.isEnabled()) {
            switch (mType) {
                case "registration":
                    ResendCodeTimerStorage.getResendCodeTimerStorage(context).setRegistrationTimer(0);
                    break;
                case "forgot_password":
                    ResendCodeTimerStorage.getResendCodeTimerStorage(context).setForgotTimer(0);
                    break;
                case "phone1" :
                    ResendCodeTimerStorage.getResendCodeTimerStorage(context).setPhone1Timer(0);
                    break;
                case "phone2" :
                    ResendCodeTimerStorage.getResendCodeTimerStorage(context).setPhone2Timer(0);
                    break;
                case "email" :
                    ResendCodeTimerStorage.getResendCodeTimerStorage(context).setEmailTimer(0);
                    break;
            }
        }else {
            switch (mType) {
                case "registration":
                    ResendCodeTimerStorage.getResendCodeTimerStorage(context).setRegistrationTimer(new Date().getTime());
                    break;
                case "forgot_password":
                    ResendCodeTimerStorage.getResendCodeTimerStorage(context).setForgotTimer(new Date().getTime());
                    break;
                case "phone1" :
                    ResendCodeTimerStorage.getResendCodeTimerStorage(context).setPhone1Timer(new Date().getTime());
                    break;
                case "phone2" :
                    ResendCodeTimerStorage.getResendCodeTimerStorage(context).setPhone2Timer(new Date().getTime());
                    Log.d("Timer", "Save time: "+new Date().getTime());
                    break;
                case "email" :
                    ResendCodeTimerStorage.getResendCodeTimerStorage(context).setEmailTimer(new Date().getTime());
                    break;
            }
        }

        // Stops onTick and onFinish from updating the views of a dialog that is going away.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDismiss(dialog);
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    private void initUi() {
        // Inflated with no parent; the AlertDialog built at the end of initUi supplies the
        // container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_verification, null);
        llVerCodeHolder = view.findViewById(R.id.llVerCodeDlgVerCodeHolder);
        etVerCode1 = view.findViewById(R.id.etVerCodeDlgFragVerCode1);
        etVerCode2 = view.findViewById(R.id.etVerCodeDlgFragVerCode2);
        etVerCode3 = view.findViewById(R.id.etVerCodeDlgFragVerCode3);
        etVerCode4 = view.findViewById(R.id.etVerCodeDlgFragVerCode4);
        etVerCode5 = view.findViewById(R.id.etVerCodeDlgFragVerCode5);
        tvTitle = view.findViewById(R.id.tvDialogFramgneGeneralTitle);
        tvData = view.findViewById(R.id.tvVerCodeDlgFragUserData);
        tvMessage = view.findViewById(R.id.tvVerCodeDlgFragMessage);
        tvResendVerCode = view.findViewById(R.id.tvVerCodeDlgResendCode);
        tvBigMessage = view.findViewById(R.id.tvverCodeDlgBigMessage);
        btnSend = view.findViewById(R.id.btnVerCodeDlgFragSend);
        btnCancel = view.findViewById(R.id.btnVerCodeDlgFragCancel);
        btnResendSMS = view.findViewById(R.id.btnResendSMS);
        btnResendWA = view.findViewById(R.id.btnResendWa);
        tvTextVisibleBtn = view.findViewById(R.id.tvVerCodeVisibleText);
        tvTimerVisibleBtn = view.findViewById(R.id.tvVerCodeTimer);
        llResendBtn = view.findViewById(R.id.llResendBtn);
        llTextTimer = view.findViewById(R.id.llTimerText);
        ivOtp = view.findViewById(R.id.ivOtp);

        // Stays 0 when mType is null or unknown, or when storage throws before assigning, and 0
        // means resend is allowed at once.
        long saveTime = 0;

        // Any exception from the storage reads is printed and the dialog still opens with whatever
        // saveTime held.
        try {
            if (mType != null) {
                switch (mType) {
                    case "registration":
                        saveTime = ResendCodeTimerStorage.getResendCodeTimerStorage(context).getRegistrationTimer();
                        break;
                    case "forgot_password":
                        saveTime = ResendCodeTimerStorage.getResendCodeTimerStorage(context).getForgotTimer();
                        break;
                    case "phone1":
                        saveTime = ResendCodeTimerStorage.getResendCodeTimerStorage(context).getPhone1Timer();
                        // Phone types replace the text link with the SMS/WA button row and show
                        // the image.
                        llResendBtn.setVisibility(View.VISIBLE);
                        tvResendVerCode.setVisibility(View.GONE);
                        ivOtp.setVisibility(View.VISIBLE);
                        break;
                    case "phone2":
                        saveTime = ResendCodeTimerStorage.getResendCodeTimerStorage(context).getPhone2Timer();
                        Log.d("Timer","get time: "+saveTime);
                        llResendBtn.setVisibility(View.VISIBLE);
                        tvResendVerCode.setVisibility(View.GONE);
                        ivOtp.setVisibility(View.VISIBLE);
                        break;
                    case "email":
                        saveTime = ResendCodeTimerStorage.getResendCodeTimerStorage(context).getEmailTimer();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resend is allowed when no time is stored or more than 300000 ms have passed since it was
        // stored. For example, a time stored at T and read at T+120000 disables resend and starts
        // a countdown of 180000 ms. At exactly T+300000 the else branch runs with 0 ms left.
        long currentTime = new Date().getTime();
        if(saveTime==0) {
            setResendButtonState(true,currentTime,saveTime);
        }else if (currentTime - saveTime > 1000 * 60 * Long.parseLong("5")) {
            setResendButtonState(true,currentTime,saveTime);
        }else {
            setResendButtonState(false,currentTime,saveTime);
        }

        tvTitle.setText(getString(R.string.verCodeText));
        tvMessage.setText(mMessage);
        tvData.setText(mData);
        // Shows the code boxes and hides the big message; for the non-phone types it also makes
        // the link visible.
        setBigMessageVisibility(false);

        // Send starts disabled and greyed, and only checkVerCodeCompletion enables it once all
        // five boxes hold a character.
        btnSend.setEnabled(false);
        btnSend.setTextColor(getResources().getColor(R.color.genDivider));
        // The returned builder carries the custom style and the inflated view.
        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);
    }

    private void initCntrl() {
        // Each box watcher keeps only the first character of its box, moves focus to the next box
        // when text is present, clears its field when the box is emptied, then rechecks
        // completion; the fifth box has no next box to focus.
        etVerCode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // required by interface, not implemented
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // required by interface, not implemented
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    etVerCode2.requestFocus();
                    // Only charAt(0) is kept, so extra characters in a box are not part of the
                    // code.
                    verCode1 = s.charAt(0);
                } else {
                    verCode1 = null;
                }
                checkVerCodeCompletion();
            }
        });

        etVerCode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // required by interface, not implemented
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // required by interface, not implemented
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    verCode2 = s.charAt(0);
                    etVerCode3.requestFocus();
                } else {
                    verCode2 = null;
                }
                checkVerCodeCompletion();
            }
        });

        etVerCode3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // required by interface, not implemented
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // required by interface, not implemented
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    etVerCode4.requestFocus();
                    verCode3 = s.charAt(0);
                } else {
                    verCode3 = null;
                }
                checkVerCodeCompletion();
            }
        });

        etVerCode4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // required by interface, not implemented
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // required by interface, not implemented
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    etVerCode5.requestFocus();
                    verCode4 = s.charAt(0);
                } else {
                    verCode4 = null;
                }
                checkVerCodeCompletion();
            }
        });

        etVerCode5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // required by interface, not implemented
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // required by interface, not implemented
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    verCode5 = s.charAt(0);
                } else {
                    verCode5 = null;
                }
                checkVerCodeCompletion();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send is enabled only when no field is null, so none of the parts becomes the
                // text "null"; boxes holding 1,2,3,4,5 give "12345".
                String fullVerCode = String.valueOf(verCode1) +
                        String.valueOf(verCode2) +
                        String.valueOf(verCode3) +
                        String.valueOf(verCode4) +
                        String.valueOf(verCode5);
                callback.sendVerCode(fullVerCode, mType);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending request is cancelled before dismiss, which then runs onDismiss and
                // stores the resend time for this type.
                if (resendVerRequest != null) {
                    resendVerRequest.cancel();
                }
                dismiss();
            }
        });

        tvResendVerCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The non-phone link asks for a resend with an empty delivery method.
                resendVerificationCode("");
            }
        });

        btnResendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendVerificationCode("0");
                // The prompt changes after the request starts, so it names the channel the user
                // chose.
                tvMessage.setText(R.string.enter_ver_code_from_sms);
            }
        });

        btnResendWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as SMS but with "1", and the prompt names WA.
                resendVerificationCode("1");
                tvMessage.setText(R.string.enter_ver_code_from_wa);
            }
        });
    }

    private void resendVerificationCode(String deliveryMethod) {
        // Clearing each box fires its watcher, which nulls the stored character and disables Send.
        etVerCode1.getText().clear();
        etVerCode2.getText().clear();
        etVerCode3.getText().clear();
        etVerCode4.getText().clear();
        etVerCode5.getText().clear();
        // A saveTime of 0 starts the full 300000 ms wait whatever was stored; the new time is
        // written to storage only when the dialog is dismissed.
        setResendButtonState(false,new Date().getTime(),0);
        // Hides the code boxes while the request runs, and for non-phone types also hides the
        // link.
        setBigMessageVisibility(true);
        tvBigMessage.setText(getString(R.string.requesting_your_ver_code));
        // The callback comes last, after the dialog is already in its waiting state.
        callback.resendVerCode(deliveryMethod);
    }

    private void checkVerCodeCompletion() {
        if (verCode1 != null && verCode2 != null && verCode3 != null && verCode4 != null && verCode5 != null) {
            // Five characters have been entered, enable the Send button
            btnSend.setEnabled(true);
            btnSend.setTextColor(getResources().getColor(R.color.whiteColor));
        } else {
            // Less than five characters have been entered or some characters have been deleted, disable the Send button
            btnSend.setEnabled(false);
            btnSend.setTextColor(getResources().getColor(R.color.genDivider));
        }
    }

    /**
     * Called by the host as well as by initUi. For phone types only the boxes and the big message
     * are switched, because their link stays GONE from initUi onward.
     */
    public void setBigMessageVisibility(boolean status) {
        if (status) {
            tvBigMessage.setVisibility(View.VISIBLE);
            llVerCodeHolder.setVisibility(View.GONE);
            if(!Objects.equals(mType, "phone1") && !Objects.equals(mType, "phone2")){
                tvResendVerCode.setVisibility(View.GONE);
            }
        } else {
            tvBigMessage.setVisibility(View.GONE);
            llVerCodeHolder.setVisibility(View.VISIBLE);
            if(!Objects.equals(mType, "phone1") && !Objects.equals(mType, "phone2")){
                tvResendVerCode.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only sets the text and shows a resend control; it does not change whether the big message or
     * the code boxes are visible.
     */
    public void setBigMessageErrorVerCode(String message) {
        tvBigMessage.setText(message);

        if(!Objects.equals(mType, "phone1") && !Objects.equals(mType, "phone2")){
            tvResendVerCode.setVisibility(View.VISIBLE);
        }else {
            llResendBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * saveTime 0 means no earlier request, so a disabled state counts down the full five minutes
     * from now.
     */
    private void setResendButtonState(boolean enable, long currentTime, long saveTime) {
        if (enable) {
            if(!Objects.equals(mType, "phone1") && !Objects.equals(mType, "phone2")){
                tvResendVerCode.setText(getString(R.string.resend_ver_code));
                tvResendVerCode.setTextColor(getResources().getColor(R.color.blue));
                tvResendVerCode.setEnabled(true);
                tvResendVerCode.setAlpha(1f);
            }else {
                // For phone types, being enabled means the SMS/WA row is visible; the link is
                // never used.
                llResendBtn.setVisibility(View.VISIBLE);
            }

        } else {
            if(!Objects.equals(mType, "phone1") && !Objects.equals(mType, "phone2")){
                tvResendVerCode.setTextColor(getResources().getColor(R.color.black));
                tvResendVerCode.setEnabled(false);
                tvResendVerCode.setAlpha(0.5f);
            }else {
                // Phone types hide the whole button row while waiting, and onFinish shows it
                // again.
                llResendBtn.setVisibility(View.GONE);
            }

            long timeToCompleteMillis;
            if(saveTime!=0) {
                // Example: currentTime − saveTime = 120000 gives 300000 − 120000 = 180000 ms left.
                timeToCompleteMillis = 1000 * 60 * 5 - (currentTime - saveTime);
            }else {
                timeToCompleteMillis = 1000 * 60 * 5;
            }

            // Prevent resend button pressing until the wait time has passed
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Ticks every 1000 ms until timeToCompleteMillis has passed, then calls onFinish.
            countDownTimer = new CountDownTimer(timeToCompleteMillis, 1000) {
                @SuppressLint("DefaultLocale")
                @Override
                public void onTick(long millisUntilFinished) {
                    if(Objects.equals(mType, "phone1") || Objects.equals(mType, "phone2")) {
                        llTextTimer.setVisibility(View.VISIBLE);
                        tvTextVisibleBtn.setText(getString(R.string.resend_active_in));
                        // Minutes, then the seconds left over after whole minutes: 185000 ms gives
                        // 3 and 185 − 180 = 5, shown as "03:05".
                        tvTimerVisibleBtn.setText(String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

                    }else {
                        // Non-phone types show the countdown inside the disabled link text instead
                        // of the separate timer row.
                        tvResendVerCode.setText(getString(R.string.resend_active_in) + " " + String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    }
                }

                @Override
                public void onFinish() {
                    // Reverses the disabled state: phone types hide the timer row and show the
                    // buttons, and other types restore the enabled blue link.
                    if(Objects.equals(mType, "phone1") || Objects.equals(mType, "phone2")) {
                        llTextTimer.setVisibility(View.GONE);
                        llResendBtn.setVisibility(View.VISIBLE);
                    }else {
                        tvResendVerCode.setText(getString(R.string.resend_ver_code));
                        tvResendVerCode.setTextColor(getResources().getColor(R.color.blue));
                        tvResendVerCode.setEnabled(true);
                        tvResendVerCode.setAlpha(1f);
                    }
                }
            };

            countDownTimer.start();
        }
    }
}
