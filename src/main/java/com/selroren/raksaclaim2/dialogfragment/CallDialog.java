/*
 * Shows a title and a phone number, with one button that places the call directly and one that
 * closes the dialog. newInstance copies the number and title into static fields and into the
 * fragment arguments. onCreateDialog copies them from the arguments into the static fields again,
 * and initUi and call read them from there.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selroren.raksaclaim2.R;

public class CallDialog extends DialogFragment {
    /**
     * These are static, so all instances share them; the latest newInstance or onCreateDialog call
     * sets the values.
     */
    private static String mPhoneNum;
    private static String mTitle;
    private AlertDialog.Builder builder;
    private LinearLayout btnCall;
    private LinearLayout btnCancel;
    private TextView tvPhone;
    private TextView tvHeader;

    public static CallDialog newInstance(String phoneNum, String title) {

        CallDialog.mPhoneNum = phoneNum;
        CallDialog.mTitle = title;

        CallDialog dialog = new CallDialog();
        Bundle args = new Bundle();
        args.putString("phoneNum", phoneNum);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Reloading from the arguments keeps the shown values correct when the fragment is
        // re-created from saved state without going through newInstance.
        if (args != null) {
            mPhoneNum = args.getString("phoneNum");
            mTitle = args.getString("title");
        }
        initUi();
        initCntrl();

        return builder.create();
    }

    private void initUi() {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_call, null);

        btnCall = view.findViewById(R.id.ibtnHotlineCall);
        btnCancel = view.findViewById(R.id.btnHotlineCancelBtn);
        tvPhone = view.findViewById(R.id.tvHotlinePhoneNum);
        tvHeader = view.findViewById(R.id.tvDialogFramgneGeneralTitle);
        tvHeader.setText(mTitle);
        tvPhone.setText(mPhoneNum);

        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);

    }

    private void initCntrl() {
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void call() {
        // Surrounding spaces are trimmed, so " 1500 " becomes "tel:1500".
        String uri = "tel:" + mPhoneNum.trim();
        // ACTION_CALL places the call without a confirmation step and needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }
}
