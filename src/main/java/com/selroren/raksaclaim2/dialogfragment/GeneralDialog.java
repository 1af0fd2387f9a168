/*
 * Shows a reusable dialog whose title, message, two button labels and a type tag come from
 * newInstance through the arguments bundle. The host activity must implement
 * GeneralDialogCallback, because onAttach casts the context to it. Either button dismisses the
 * dialog and reports the stored type to the host, so one host can tell apart several dialogs built
 * from this class. An empty negative label turns it into a single-button dialog.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selroren.raksaclaim2.R;

public class GeneralDialog extends DialogFragment {
    /**
     * Filled from the arguments in onCreateDialog before initUi reads them; mType is only handed
     * back through the callback.
     */
    private String mTitle, mMessage, mPosBtnText, mNegBtnText, mType;
    private TextView tvTitle, tvMessage;
    private Button btnNegative, btnPositive;
    /**
     * Host activity, set in onAttach; a host that does not implement GeneralDialogCallback makes
     * the cast throw ClassCastException.
     */
    private GeneralDialogCallback callback;
    private AlertDialog.Builder builder;

    public static GeneralDialog newInstance(String title, String message, String posBtnText, String negBtnText, String type) {
        GeneralDialog dialog = new GeneralDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("posBtnText", posBtnText);
        args.putString("negBtnText", negBtnText);
        args.putString("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Both methods receive the type string that was given to newInstance.
     */
    public interface GeneralDialogCallback {
        void negativeBtnClicked(String type);
        void positiveBtnClicked(String type);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (GeneralDialogCallback)context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Arguments must be read before initUi, which applies them to the views.
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString("title");
            mMessage = args.getString("message");
            mPosBtnText = args.getString("posBtnText");
            mNegBtnText = args.getString("negBtnText");
            mType = args.getString("type");
        }
        initUi();
        initCntrl();

        return builder.create();
    }

    private void initUi() {
        View layout = getActivity().getLayoutInflater().inflate(
                R.layout.view_general_dialog,
                null
        );

        tvTitle = layout.findViewById(R.id.tvDialogFramgneGeneralTitle);
        tvMessage = layout.findViewById(R.id.tvGeneralDialogMessage);
        btnNegative = layout.findViewById(R.id.btnGeneralDialogNegBtn);
        btnPositive = layout.findViewById(R.id.btnGeneralDialogPosBtn);

        // The negative label decides the layout. "" hides the negative button and gives the
        // positive one width 0 with weight 1 so it fills the row. null also hides it but leaves
        // the positive button's layout unchanged. Any other text shows it.
        if (mNegBtnText != null) {
            if (mNegBtnText.equalsIgnoreCase("")) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1
                );

                btnNegative.setVisibility(View.GONE);
                btnNegative.setClickable(false);
                btnPositive.setLayoutParams(params);
            }
            else {
                btnNegative.setVisibility(View.VISIBLE);
                btnNegative.setClickable(true);
            }
        }
        else {
            btnNegative.setVisibility(View.GONE);
            btnNegative.setClickable(false);
        }

        tvTitle.setText(mTitle);
        tvMessage.setText(mMessage);
        btnNegative.setText(mNegBtnText);
        btnPositive.setText(mPosBtnText);

        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(layout);
    }

    private void initCntrl() {
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For both buttons, dismissal is requested before the host is notified.
                dismiss();
                callback.negativeBtnClicked(mType);
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                callback.positiveBtnClicked(mType);
            }
        });
    }
}
