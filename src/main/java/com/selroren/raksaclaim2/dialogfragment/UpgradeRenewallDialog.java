/*
 * Shows a dialog that lists vehicles from a JSON array as checkboxes and collects the NO_UNIT of
 * each checked vehicle. On confirm it submits those units one at a time through
 * MyProfileTransport.getsubmit4UpgradeOrRenewal and reports the outcome through the host's
 * GeneralDialogCallback. newInstance stores its arguments in static fields, and onAttach captures
 * the host as listener. onCreateDialog runs initUi and then initCntrl before it builds the
 * AlertDialog. The checkbox listeners fill listNoUinit, and the recursive submission chain reads
 * it and passes the first response's data value to every later request.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.UpgradeRenewalAdapter;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.MyProfileTransport;

import java.util.ArrayList;

public class UpgradeRenewallDialog extends DialogFragment {
    /**
     * These are static, so each newInstance call overwrites them for every instance of this
     * dialog, including instances already created.
     */
    private static String mTitle, mPosBtnText, mNegBtnText, mType;
    private static JsonArray mMessage;
    private AlertDialog.Builder builder;
    private TextView tvTitle, negText, posText;
    private RelativeLayout btnNegative, btnPositive;
    GeneralDialogCallback listener;
    private TableRow row;
    private CheckBox checkBox;
    private JsonObject jsonObject;
    /**
     * Holds the NO_UNIT values of the checked rows in the order they were checked. Its size sets
     * the positive button's colour and the number of submit requests.
     */
    private ArrayList<String> listNoUinit;
    private ProgressBar pbLoadingUpgradeRenewal;
    private LinearLayout ll;
    /**
     * Keeps the data value from the first successful response of a submission chain. It is set
     * back to empty only after the chain's last request succeeds.
     */
    private String dataJson = "";
    private UpgradeRenewalAdapter adapter;

    /**
     * This dialog only ever calls upgrade, passing either the final server message or an error
     * string.
     */
    public interface GeneralDialogCallback {
        void upgrade(Object result);

        void positiveBtnClicked(String result);

        void negativeBtnClicked(String result);
    }

    /**
     * Call this before the dialog is created, because initUi and callUpgradeOrRenewal read the
     * static fields it sets. type must be at least 23 characters long for the fixed substring
     * offsets in callUpgradeOrRenewal.
     */
    public static UpgradeRenewallDialog newInstance(String dTitle, JsonArray message,
                                                    String posButtonText, String negButtonText, String type) {
        mTitle = dTitle;
        mMessage = message;
        mPosBtnText = posButtonText;
        mNegBtnText = negButtonText;
        mType = type;
        return new UpgradeRenewallDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host context must implement GeneralDialogCallback, or this cast throws
        // ClassCastException when the dialog attaches.
        listener = (GeneralDialogCallback) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // initUi must run first, because it creates builder and the button views that initCntrl
        // wires up.
        initUi();
        initCntrl();

        return builder.create();
    }

    private void initUi() {
        @SuppressLint("InflateParams")
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_upgrade_renewal_dialog, null);
        pbLoadingUpgradeRenewal = v.findViewById(R.id.pbLoadingUpgradeRenewal);
        ll = v.findViewById(R.id.llCheckBox);
        listNoUinit = new ArrayList<>();
        try {
            if (mMessage.size() > 0) {
                for (int i = 0; i < mMessage.size(); i++) {
                    // Each element must be an object with VEHICLE_MAKE, VEHICLE_CATEGORY,
                    // VEHICLE_MODEL and NO_UNIT. A missing key throws, the catch below handles it,
                    // and no further rows are added.
                    jsonObject = mMessage.get(i).getAsJsonObject();
                    row = new TableRow(getContext());
                    row.setId(i);
                    LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                            LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
                    row.setLayoutParams(layoutParams);
                    checkBox = new CheckBox(getContext());
                    // The checkbox id equals the array index, which the listener uses to look up
                    // the row's NO_UNIT in mMessage.
                    checkBox.setId(i);

                    checkBox.setText(jsonObject.get("VEHICLE_MAKE").getAsString() + "/" + jsonObject.get("VEHICLE_CATEGORY").getAsString() + "/" + jsonObject.get("VEHICLE_MODEL").getAsString());
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                int id = compoundButton.getId();
                                listNoUinit.add(mMessage.get(id).getAsJsonObject().get("NO_UNIT").getAsString());
                            } else {
                                int id = compoundButton.getId();
                                // ArrayList.remove(Object) drops only the first equal string, so
                                // if two rows share a NO_UNIT, unchecking either one removes one
                                // copy.
                                listNoUinit.remove(mMessage.get(id).getAsJsonObject().get("NO_UNIT").getAsString());
                            }
                            // Grey shows that nothing is selected, and green shows that the
                            // confirm button will start a submission.
                            if (listNoUinit.size() == 0) {
                                btnPositive.setBackgroundResource(R.drawable.button_rounded_grey_new);
                            } else {
                                btnPositive.setBackgroundResource(R.drawable.button_rounded_green_new);
                            }
                        }
                    });
                    row.addView(checkBox);
                    ll.addView(row);
                    Log.i("VEHOBJVEHOBJ", "initUi: " + jsonObject);
                }


            }
        }catch (Exception e){
            // Any failure while building rows, including a null mMessage, is shown as a toast, and
            // the dialog still opens with the rows added so far.
            e.printStackTrace();
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }


        tvTitle = v.findViewById(R.id.tvDialogFramgneGeneralTitle);
        negText = v.findViewById(R.id.negText);
        posText = v.findViewById(R.id.posText);
        btnNegative = v.findViewById(R.id.btnGeneralDialogNegBtn);
        btnPositive = v.findViewById(R.id.btnGeneralDialogPosBtn);

        // A null text hides the negative button. An empty text also hides it and gives the
        // positive button zero width with weight 1, so it fills the row. Any other text shows the
        // button.
        if (mNegBtnText != null) {
            if (mNegBtnText.equalsIgnoreCase("")) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                btnNegative.setVisibility(View.GONE);
                btnNegative.setClickable(false);
                btnPositive.setLayoutParams(params);
            } else {
                btnNegative.setVisibility(View.VISIBLE);
                btnNegative.setClickable(true);
            }
        } else {
            btnNegative.setVisibility(View.GONE);
            btnNegative.setClickable(false);
        }

        tvTitle.setText(mTitle);
        negText.setText(mNegBtnText);
        posText.setText(mPosBtnText);

        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(v);
    }

    public void dismisDialog() {
        dismiss();
    }

    /**
     * Sends the NO_UNIT at 1-based position count and calls itself from the callback until count
     * equals size, so the requests run strictly one after another. For example, with three checked
     * units the calls run with count 1, 2 and 3. The first sends an empty previous data, and the
     * second and third send the first response's data value. Only the third response's message
     * reaches listener.upgrade.
     */
    private void callUpgradeOrRenewal(int count, int size, String perviousData) {
        btnNegative.setEnabled(false);
        btnPositive.setEnabled(false);

        btnPositive.setBackgroundResource(R.drawable.button_rounded_grey_new);
        btnNegative.setBackgroundResource(R.drawable.button_rounded_grey_new);
        // mType is split at fixed offsets. Its first character, uppercased, becomes one argument.
        // The rest supplies fields at positions 0–1, 3, 5–9, 11–13, 15–16 and 18–21, and the
        // single characters between them are skipped. For example, a rest of
        // "AB-C-DEFGH-IJK-LM-NOPQ" yields AB, C, DEFGH, IJK, LM and NOPQ. A shorter value throws
        // StringIndexOutOfBoundsException.
        String typeUpperCase = mType.substring(1);
        String typeLowerCase = String.valueOf(mType.charAt(0));
        String fe = typeUpperCase.substring(0, 2);
        String se = typeUpperCase.substring(3, 4);
        String th = typeUpperCase.substring(5, 10);
        String fourt = typeUpperCase.substring(11, 14);
        String fif = typeUpperCase.substring(15, 17);
        String six = typeUpperCase.substring(18, 22);
        String seven = String.valueOf(checkBox.getId());
        MyProfileTransport.getsubmit4UpgradeOrRenewal(getContext(), fe, se, th, fourt, fif, six, listNoUinit.get(count - 1), typeLowerCase.toUpperCase(), perviousData, new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String e, Object result) {
                if (e == null) {
                    JsonObject resultJson = (JsonObject) result;
                    String message = resultJson.get("message").getAsString();
                    // Only the first response sets dataJson, so every later request carries that
                    // same value rather than the value from the request just before it.
                    if (dataJson.equals("")){
                        dataJson = resultJson.get("data").getAsString();
                    }

                    if (count != size) {
                        callUpgradeOrRenewal(count + 1, size, dataJson);
                    } else {
                        // Clearing dataJson lets a later submission start again from an empty
                        // value.
                        dataJson = "";
                        pbLoadingUpgradeRenewal.setVisibility(View.GONE);
                        listener.upgrade(message);
                    }

                } else {
                    // A failed request ends the chain at once, and the remaining units are not
                    // sent.
                    pbLoadingUpgradeRenewal.setVisibility(View.GONE);
                    listener.upgrade(getString(R.string.error_when_processing_your_data));
                }

            }
        });

    }

    private void initCntrl() {
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored when nothing is selected.
                if (listNoUinit.size() == 0) {
                    return;
                } else {
                    // Shows the progress bar, starts the chain at count 1 and hides the checkbox
                    // list. The chain's last callback or its error branch hides the progress bar
                    // again.
                    pbLoadingUpgradeRenewal.setVisibility(View.VISIBLE);
                    callUpgradeOrRenewal(1, listNoUinit.size(), "");
                    btnNegative.setEnabled(false);
                    row.getChildCount();
                    ll.setVisibility(View.GONE);
                }
            }
        });
    }


}
