/*
 * Asks the user whether to renew a set of policies. Each policy string is shown as a bold, centred
 * line under a fixed title, and both buttons close the dialog and report the choice to the host
 * activity through DialogCallback. newInstance stores the list in the fragment arguments as well
 * as in a static field, and onCreateDialog reads it back from the arguments before building the
 * view.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selroren.raksaclaim2.R;

import java.util.ArrayList;
import java.util.List;

public class RenewPolicyDialog extends DialogFragment {

    /**
     * Static, so every instance shows the list from the latest newInstance call; it is also kept in
     * the fragment arguments, which onCreateDialog reads back for a restored dialog.
     */
    private static List<String> mPolicyList;
    private AlertDialog.Builder builder;
    private TextView tvTitle;
    private Button btnNegative;
    private Button btnPositive;
    private DialogCallback callback;
    private LinearLayout policyHolder;

    public RenewPolicyDialog() {
    }

    /**
     * policyList must not be null, because it is copied into an ArrayList for the Bundle; an empty
     * list shows the title and buttons with no policy lines.
     */
    public static RenewPolicyDialog newInstance(List<String> policyList){
        mPolicyList = policyList;
        RenewPolicyDialog dialog = new RenewPolicyDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("policyList", new ArrayList<>(policyList));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement DialogCallback, or this cast throws a
        // ClassCastException.
        callback = (DialogCallback) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The arguments override the static field, so a dialog the system recreates still shows
        // the list it was built with.
        if (getArguments() != null) {
            mPolicyList = getArguments().getStringArrayList("policyList");
        }
        initUi();
        initCntrl();
        return builder.create();
    }

    private void initUi() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_renew_policy, null);
        tvTitle = view.findViewById(R.id.tvDialogFramgneGeneralTitle);
        btnNegative = view.findViewById(R.id.btnRenewDialogNegBtn);
        btnPositive = view.findViewById(R.id.btnRenewDialogPosBtn);
        policyHolder = view.findViewById(R.id.renewDialogPolicyHolder);

        tvTitle.setText(R.string.renew_polis_text);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One shared LayoutParams instance serves every line, so each line is full width and only
        // as tall as its text.
        for (String policy : mPolicyList){
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(params);
            textView.setText(policy);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            policyHolder.addView(textView);
        }

        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);
    }

    private void initCntrl(){
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the host is notified afterwards, so any
                // follow-up the callback starts runs after this dialog has begun closing.
                dismiss();
                callback.renewPolicyRejected();
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.renewPolicy();
            }
        });
    }

    public interface DialogCallback {
        void renewPolicy();
        void renewPolicyRejected();
    }
}
