/*
 * Shows the details of one branch, fetched over the network. onAttach takes the host as a
 * FragmentCallback and arms isGetData, and onCreateView inflates the layout and binds the views.
 * On each onResume, while isGetData is set, the fragment either asks the host for a non-cancelable
 * "detail_error" dialog when offline or calls initData. initData requests the branch named by the
 * "branch_code" argument and copies each response field into a String field, using a fallback when
 * the field is absent. initValue then writes those fields into the views, and isGetData is cleared
 * so later resumes do not fetch again.
 */
package com.selroren.raksaclaim2.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.iontransport.BranchTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.misc.Util;

public class BranchDetailFragment extends Fragment {
    /**
     * Bound by initUi, so they stay null until onCreateView has run; initData and initValue touch
     * them and need the view to exist.
     */
    private TextView tvName, tvaddress, tvEmail, tvOpeningHour, tvPhone, tvFax;
    private View rootView;
    private ProgressDialog progressDialog;

    /**
     * Parsed values are held here between the network callback and initValue, which copies them
     * into the matching TextViews.
     */
    private String name;
    private String address;
    private String email;
    private String openingHour;
    private String phone;
    private String faxNo;

    private FragmentCallback callback;

    /**
     * Set on every attach and cleared only after a successful load. A failed or skipped request
     * leaves it true, so the next onResume tries again.
     */
    private boolean isGetData;

    /**
     * The host context must implement this interface, because onAttach casts to it.
     */
    public interface FragmentCallback{
        void showGeneralDlg(String title, String message, String positiveBtnTxt, String negativeBtnTxt, String tag, boolean cancelable);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context does not implement FragmentCallback.
        callback = (FragmentCallback) context;
        isGetData = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_branch_detail, container, false);
        initUi();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Example: a fragment that already loaded once and is resumed after another screen has
        // isGetData false, so nothing is requested and the views keep their text.
        if(isGetData) {
            // get additional information
            if (!Util.isNetworkAvailable(getContext())) {
                // Uses the same "detail_error" tag as the request-failure dialog, so the host
                // handles the offline case and the server error in one way.
                callback.showGeneralDlg(
                        getString(R.string.warning_text),
                        getString(R.string.check_your_internet_connection),
                        getString(R.string.retry),
                        getString(R.string.cancel_text),
                        "detail_error",
                        false
                );
            } else {
                initData();
            }
        }
    }

    public void initData() {
        // A new dialog is created on every call; the request callback dismisses it on both success
        // and failure.
        progressDialog = Util.getProgressDialog(
                getContext(),
                getString(R.string.please_wait_text),
                getString(R.string.getting_your_branch_detail)
        );

        // Email and phone show "-" while loading; the other views keep whatever text they had.
        tvEmail.setText("-");
        tvPhone.setText("-");
        progressDialog.show();

        // getArguments() must be non-null and should carry "branch_code"; with no arguments this
        // line throws before any request is made.
        BranchTransport.getBranchDetail(
                getContext(),
                getArguments().getString("branch_code"),
                new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String status, Object result) {
                        // A null status means success. Any non-null status is treated as a message
                        // and shown to the user as it is.
                        if (status == null) {
                            // Assumes the result is a JsonObject with an object under "data"; any
                            // other shape makes the cast or getAsJsonObject throw.
                            JsonObject detail = ((JsonObject) result).get("data").getAsJsonObject();

                            // Every field follows one pattern: a missing key (get returns null) or
                            // a non-primitive value falls back. Example: "BRANCH_NAME": null
                            // parses to JsonNull, which is not a JsonPrimitive, so name becomes
                            // "".
                            if (detail.get("BRANCH_NAME") != null) {
                                if (detail.get("BRANCH_NAME") instanceof JsonPrimitive) {
                                    name = detail.get("BRANCH_NAME").getAsString();
                                } else {
                                    name = "";
                                }
                            } else {
                                name = "";
                            }
                            if (detail.get("BRANCH_ADDRESS") != null) {
                                if (detail.get("BRANCH_ADDRESS") instanceof JsonPrimitive) {
                                    address = detail.get("BRANCH_ADDRESS").getAsString();
                                } else {
                                    address = "";
                                }
                            } else {
                                address = "";
                            }
                            if (detail.get("EMAIL_ADDRESS") != null) {
                                if (detail.get("EMAIL_ADDRESS") instanceof JsonPrimitive) {
                                    email = detail.get("EMAIL_ADDRESS").getAsString();
                                    // Full opacity marks a real value. The fallback branches dim
                                    // the view to 0.7 and request italic, so unavailable contact
                                    // details look different from real ones.
                                    tvEmail.setTypeface(tvEmail.getTypeface(), Typeface.NORMAL);
                                    tvEmail.setAlpha(1.0f);
                                } else {
                                    // Email, phone and fax fall back to a localized "unavailable"
                                    // text, while name, address and hours fall back to an empty
                                    // string.
                                    email = getString(R.string.email_unavailable);
                                    tvEmail.setTypeface(tvEmail.getTypeface(), Typeface.ITALIC);
                                    tvEmail.setAlpha(0.7f);
                                }
                            } else {
                                email = getString(R.string.email_unavailable);
                                tvEmail.setTypeface(tvEmail.getTypeface(), Typeface.ITALIC);
                                tvEmail.setAlpha(0.7f);
                            }
                            if (detail.get("PHONE") != null) {
                                if (detail.get("PHONE") instanceof JsonPrimitive) {
                                    tvPhone.setTypeface(tvPhone.getTypeface(), Typeface.NORMAL);
                                    tvPhone.setAlpha(1.0f);
                                    phone = detail.get("PHONE").getAsString();
                                } else {
                                    phone = getString(R.string.phone_number_unavailable);
                                    tvPhone.setTypeface(tvPhone.getTypeface(), Typeface.ITALIC);
                                    tvPhone.setAlpha(0.7f);
                                }
                            } else {
                                phone = getString(R.string.phone_number_unavailable);
                                tvPhone.setTypeface(tvPhone.getTypeface(), Typeface.ITALIC);
                                tvPhone.setAlpha(0.7f);
                            }
                            if (detail.get("FAX_NO") != null) {
                                if (detail.get("FAX_NO") instanceof JsonPrimitive) {
                                    tvFax.setTypeface(tvFax.getTypeface(), Typeface.NORMAL);
                                    tvFax.setAlpha(1.0f);
                                    faxNo = detail.get("FAX_NO").getAsString();
                                } else {
                                    faxNo = getString(R.string.fac_unavailable);
                                    tvFax.setTypeface(tvFax.getTypeface(), Typeface.ITALIC);
                                    tvFax.setAlpha(0.7f);
                                }
                            } else {
                                faxNo = getString(R.string.fac_unavailable);
                                tvFax.setTypeface(tvFax.getTypeface(), Typeface.ITALIC);
                                tvFax.setAlpha(0.7f);
                            }
                            if (detail.get("WORK_HOURS") != null) {
                                if (detail.get("WORK_HOURS") instanceof JsonPrimitive) {
                                    openingHour = detail.get("WORK_HOURS").getAsString();
                                } else {
                                    openingHour = "";
                                }
                            } else {
                                openingHour = "";
                            }
                            // Cleared before the views are filled, so a later resume will not
                            // fetch the same branch again.
                            isGetData = false;
                            // Runs only after all six fields have been assigned, so every view
                            // gets a value from this response.
                            initValue(false);
                            progressDialog.dismiss();
                        } else {
                            // Dismissed before the error dialog is requested, so the two dialogs
                            // are never shown together.
                            progressDialog.dismiss();
                            callback.showGeneralDlg(
                                    getString(R.string.warning_text),
                                    status,
                                    getString(R.string.retry),
                                    getString(R.string.cancel_text),
                                    "detail_error",
                                    false
                            );
                        }
                    }
                }
        );
    }

    /**
     * Must run after rootView is inflated; onCreateView calls it right after inflate.
     */
    private void initUi () {
        tvName = rootView.findViewById(R.id.tvBranchDetailName);
        tvaddress = rootView.findViewById(R.id.tvBranchDetailAddress);
        tvEmail = rootView.findViewById(R.id.tvBranchDetailEmail);
        tvPhone = rootView.findViewById(R.id.tvBranchDetailPhone);
        tvOpeningHour = rootView.findViewById(R.id.tvBranchDetailOpeningHour);
        tvFax = rootView.findViewById(R.id.tvBranchDetailFax);
    }

    /**
     * With reset true every view is blanked. With false the parsed fields are shown, and initData
     * passes false.
     */
    private void initValue(boolean reset) {
        if(reset) {
            tvName.setText("");
            tvaddress.setText("");
            tvEmail.setText("");
            tvPhone.setText("");
            tvOpeningHour.setText("");
            tvFax.setText("");
        } else {
            tvName.setText(name);
            tvaddress.setText(address);
            tvEmail.setText(email);
            tvPhone.setText(phone);
            tvOpeningHour.setText(openingHour);
            tvFax.setText(faxNo);
        }
    }
}
