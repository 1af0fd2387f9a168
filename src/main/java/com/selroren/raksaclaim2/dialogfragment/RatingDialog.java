/*
 * Shows a dialog where the user rates a stored claim. It displays one RatingStorage record's claim
 * number and vehicle, collects star ratings and comments for up to three sections, and submits
 * them through RatingTransport. Setup rows in the local general table decide which sections
 * appear. A submit moves the dialog through view states via setDataAndUi: the form, a processing
 * message, then a success icon or a failure message, and the last two change again after a
 * two-second timer. On success the record is deleted locally and the host activity is notified
 * through RatingDialogCallback; setInitiatValue must be called before the dialog is created.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.RatingTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorageDao;
import com.selroren.raksaclaim2.storage.RatingStorage;

import java.util.List;

public class RatingDialog extends DialogFragment{
    /**
     * View-state keys passed to setDataAndUi and startCountdown; only VIEW_FILL_RATING shows the
     * form, and the other three show the icon and message area instead.
     */
    private static final String VIEW_FILL_RATING = "fill_rating";
    private static final String VIEW_REQUEST = "requesting";
    private static final String VIEW_REQUEST_SUCCESS = "request_success";
    private static final String VIEW_REQUEST_FAIL = "request_fail";

    /**
     * Index into ratingStorageList of the record being rated; reset to 0 in onCreateDialog and
     * raised by one after each accepted submission.
     */
    private int counter;

    /**
     * Records waiting for a rating, supplied by setInitiatValue; it must hold at least one entry
     * when the dialog is created, because the form reads the element at counter, which starts at
     * 0.
     */
    private List<RatingStorage> ratingStorageList;
    /**
     * Pending submit request, kept so onCancel and onDismiss can cancel it; its own callback sets
     * it back to null.
     */
    private Future<JsonObject> ratingRequest;
    private String claimNum;
    private String vehName;
    private AlertDialog.Builder builder;
    private LinearLayout llIconHolder;
    private TextView tvClaimNum;
    private TextView tvVehicle;
    private TextView tvMessage;
    private RatingBar rbWorkshop;
    private RatingBar rbDialogRatingSparePart;
    private RatingBar rbClaim;
    private EditText etWorkshopComment;
    private EditText etClaimComment;
    private EditText etDialogRatingSparePartComment;
    private ScrollView scrollView;
    private ImageView ivIcon;
    private Button btnSubmit;
    private RatingDialogCallback callback;
    /* Checking Rating availability */
    private Future<JsonObject> checkRatingRequest;
    private List<GeneralTableStorage> listRating;
    private List<GeneralTableStorage> listRatingBengkel;
    private List<GeneralTableStorage> listRatingSukucadang;
    /**
     * Section containers toggled by the setup rows; their visibility decides which branches the
     * submit handler accepts.
     */
    private LinearLayout raksa;
    private LinearLayout bengkel;
    private LinearLayout spareparts;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement RatingDialogCallback; any other context fails here with a
        // ClassCastException.
        callback = (RatingDialogCallback) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Order matters: initUi creates the views and the builder that initCntrl and setDataAndUi
        // use, and counter must be 0 before the form reads the first record.
        counter = 0;
        initUi();
        initCntrl();
        setDataAndUi(VIEW_FILL_RATING, "");
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancelling marks the request cancelled, so its callback does not show the failure view
        // on a dialog that is closing.
        if (ratingRequest != null) {
            ratingRequest.cancel();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (ratingRequest != null) {
            ratingRequest.cancel();
        }
        super.onDismiss(dialog);
    }

    private DaoSession getDaoSession() {
        // Assumes the application object is a BaseApplication; this is also called from the
        // network callback, so the fragment must still be attached to an activity at that point.
        return ((BaseApplication) (getActivity().getApplication())).getDaoSession();
    }

    private void initUi() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_rating, null);
        /* Rating Layout */
        raksa = view.findViewById(R.id.klaimRaksa);
        bengkel = view.findViewById(R.id.pelayananBengkel);
        spareparts = view.findViewById(R.id.pelayananSukuCadang);

        tvClaimNum = view.findViewById(R.id.tvDialogRatingClaimNum);
        tvVehicle = view.findViewById(R.id.tvDialogRatingVehicle);
        tvMessage = view.findViewById(R.id.tvDialogRatingReqMessage);
        ivIcon = view.findViewById(R.id.ivDialogRatingFinishIcon);
        etClaimComment = view.findViewById(R.id.etDialogRatingClaimComment);
        etWorkshopComment = view.findViewById(R.id.etDialogRatingWorkshopComment);
        etDialogRatingSparePartComment = view.findViewById(R.id.etDialogRatingSparePartComment);
        btnSubmit = view.findViewById(R.id.btnDialogRatingSubmit);
        scrollView = view.findViewById(R.id.svDialogRating);
        llIconHolder = view.findViewById(R.id.llDialogRatingIconHolder);
        rbWorkshop = view.findViewById(R.id.rbDialogRatingWorkshop);
        rbClaim = view.findViewById(R.id.rbDialogRatingClaim);
        rbDialogRatingSparePart = view.findViewById(R.id.rbDialogRatingSparePart);
        // Appends AllCaps after the field's existing filters instead of replacing them, so any
        // filter already set, such as a length limit, stays in force; the same is done for all
        // three comment fields.
        InputFilter[] oldFilters = etClaimComment.getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = new InputFilter.AllCaps();
        etClaimComment.setFilters(newFilters);
        InputFilter[] oldFilters2 = etWorkshopComment.getFilters();
        InputFilter[] newFilters2 = new InputFilter[oldFilters2.length + 1];
        System.arraycopy(oldFilters2, 0, newFilters2, 0, oldFilters2.length);
        newFilters2[oldFilters2.length] = new InputFilter.AllCaps();
        etWorkshopComment.setFilters(newFilters2);
        InputFilter[] oldFilters3 = etDialogRatingSparePartComment.getFilters();
        InputFilter[] newFilters3 = new InputFilter[oldFilters3.length + 1];
        System.arraycopy(oldFilters3, 0, newFilters3, 0, oldFilters3.length);
        newFilters3[oldFilters3.length] = new InputFilter.AllCaps();
        etDialogRatingSparePartComment.setFilters(newFilters3);

        // The builder is created here but only turned into a Dialog in onCreateDialog, after
        // initCntrl has wired the listeners.
        builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);
    }

    private void initCntrl() {
        // Each of the three setup queries must return at least one row, because get(0) below
        // throws IndexOutOfBoundsException on an empty list; a section is shown only when gtDesc1
        // of its first row equals "Y", and any other value hides it.
        listRating = getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq("ECSETUP"),
                        GeneralTableStorageDao.Properties.GtKey.eq("SHORATECLM"),
                        GeneralTableStorageDao.Properties.Discontinue.eq("N")).list();

        listRatingBengkel = getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq("ECSETUP"),
                        GeneralTableStorageDao.Properties.GtKey.eq("SHORATEWRK"),
                        GeneralTableStorageDao.Properties.Discontinue.eq("N")).list();

        listRatingSukucadang = getDaoSession().getGeneralTableStorageDao().queryBuilder()
                .where(GeneralTableStorageDao.Properties.GtCode.eq("ECSETUP"),
                        GeneralTableStorageDao.Properties.GtKey.eq("SHORATEPRT"),
                        GeneralTableStorageDao.Properties.Discontinue.eq("N")).list();

        Log.d("TAG", "CEK_SUBMIT_RATING : "+listRating.get(0).getGtDesc1());
        Log.d("TAG", "CEK_SUBMIT_RATING : "+listRatingBengkel.get(0).getGtDesc1());
        Log.d("TAG", "CEK_SUBMIT_RATING : "+listRatingSukucadang.get(0).getGtDesc1());
        if(listRating.get(0).getGtDesc1().equals("Y")){
            raksa.setVisibility(View.VISIBLE);
        }else {
            raksa.setVisibility(View.GONE);
        }
        if(listRatingBengkel.get(0).getGtDesc1().equals("Y")){
            bengkel.setVisibility(View.VISIBLE);
        }else {
            bengkel.setVisibility(View.GONE);
        }
        if(listRatingSukucadang.get(0).getGtDesc1().equals("Y")){
            spareparts.setVisibility(View.VISIBLE);
        }else {
            spareparts.setVisibility(View.GONE);
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled to block double submits. It is re-enabled when the form is rejected
                // or shown again.
                btnSubmit.setEnabled(false);

                // With all three ratings set, the handler goes through the processing view, which
                // calls sendToServer itself; the branches below send directly, without the
                // processing message, when a hidden section's bar is unrated.
                if (rbClaim.getRating() > 0 && rbWorkshop.getRating() > 0 && rbDialogRatingSparePart.getRating() > 0) {
                    setDataAndUi(VIEW_REQUEST, "");
                }else if(raksa.getVisibility() == View.GONE && rbWorkshop.getRating() != 0 && rbDialogRatingSparePart.getRating() != 0 ) {
                    rbClaim.setRating(0);
                    sendToServer();
                }else if(bengkel.getVisibility() == View.GONE && rbClaim.getRating() != 0 && rbDialogRatingSparePart.getRating() != 0 ){
                    rbWorkshop.setRating(0);
                    sendToServer();
                }else if(spareparts.getVisibility() == View.GONE && rbClaim.getRating() != 0 && rbWorkshop.getRating() != 0 ) {
                    rbDialogRatingSparePart.setRating(0);
                    sendToServer();
                }else if(raksa.getVisibility() == View.GONE && bengkel.getVisibility() == View.GONE && rbDialogRatingSparePart.getRating() != 0 ){
                    rbClaim.setRating(0);
                    rbWorkshop.setRating(0);
                    sendToServer();
                }else if(raksa.getVisibility() == View.GONE && spareparts.getVisibility() == View.GONE && rbWorkshop.getRating() != 0){
                    rbClaim.setRating(0);
                    rbDialogRatingSparePart.setRating(0);
                    sendToServer();
                }else if(bengkel.getVisibility() == View.GONE && spareparts.getVisibility() == View.GONE && rbClaim.getRating() != 0){
                    rbWorkshop.setRating(0);
                    rbDialogRatingSparePart.setRating(0);
                    sendToServer();
                }else if(spareparts.getVisibility() == View.GONE && bengkel.getVisibility() == View.GONE && rbClaim.getRating() != 0){
                    rbDialogRatingSparePart.setRating(0);
                    rbWorkshop.setRating(0);
                    sendToServer();
                }else  {
                    btnSubmit.setEnabled(true);
                    Toast.makeText(getContext(), R.string.give_rating_before_cont, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Stops the ScrollView from intercepting the touch, so a multi-line comment field can
        // scroll its own text; returning false lets the field still handle the event normally.
        etWorkshopComment.setOnTouchListener((v, event) -> {
            scrollView.requestDisallowInterceptTouchEvent(true);
            return false;
        });
        etClaimComment.setOnTouchListener((v, event) -> {
            scrollView.requestDisallowInterceptTouchEvent(true);
            return false;
        });

        etDialogRatingSparePartComment.setOnTouchListener((v, event) -> {
            scrollView.requestDisallowInterceptTouchEvent(true);
            return false;
        });
    }

    /**
     * Switches between the form and the status area. VIEW_FILL_RATING re-enables submit and shows
     * the record at counter, so counter must be below ratingStorageList.size(). msg is used only
     * by VIEW_REQUEST_FAIL, and a state not in the switch just shows the status area unchanged.
     */
    private void setDataAndUi(String state, String msg) {
        if (state.equals(VIEW_FILL_RATING)) {
            llIconHolder.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            btnSubmit.setEnabled(true);
            claimNum = ratingStorageList.get(counter).getClaimNum();
            vehName = ratingStorageList.get(counter).getVehicle();
            tvClaimNum.setText(claimNum);
            tvVehicle.setText(vehName);
        }else {
            llIconHolder.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);

            switch (state) {
                case VIEW_REQUEST:
                    ivIcon.setVisibility(View.GONE);
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(R.string.processing_review);
                    tvMessage.setTextAppearance(android.R.style.TextAppearance_Medium);
                    // VIEW_REQUEST starts the network call itself, so the submit branch that
                    // passes this state does not call sendToServer as well.
                    sendToServer();
                    break;
                case VIEW_REQUEST_SUCCESS:
                    ivIcon.setVisibility(View.VISIBLE);
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(R.string.review_success_sent);
                    tvMessage.setTextAppearance(android.R.style.TextAppearance_Large);
                    startCountdown(state);
                    break;
                case VIEW_REQUEST_FAIL:
                    ivIcon.setVisibility(View.GONE);
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(msg);
                    tvMessage.setTextAppearance(android.R.style.TextAppearance_Medium);
                    startCountdown(state);
                    break;
            }
        }
    }

    private void startCountdown(String state) {
        // The interval equals the total time, so the timer acts as a single two-second delay and
        // onTick does nothing.
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                // A failure returns to the form with the entered ratings and comments kept and the
                // submit button re-enabled.
                if (state.equals(VIEW_REQUEST_FAIL)){
                    setDataAndUi(VIEW_FILL_RATING, "");
                }else if (state.equals(VIEW_REQUEST_SUCCESS)){
                    Log.d("Check Rating Av", "VIEW_REQUEST_SUCCESS: ");
                    // counter was already raised in the request callback and starts at 0 for each
                    // dialog, so it equals the size only when the list held one record. Example:
                    // with 3 records, the first success gives counter 1 against size 3, so the
                    // else branch runs.
                    if (counter==ratingStorageList.size()){
                        Log.d("Check Rating Av", "counter == ratingStorageList.size(): ");
                        try {
                            // dismiss() throws if it is called after the host has saved its state;
                            // such an exception is logged instead of crashing the app.
                            dismiss();
                        }catch (Exception e){
                            Log.e("Dialog rating", "Except: " + e.toString());
                        }

                    }else{
                        Log.d("Check Rating Av", "else: ");
                        // Resets all three comments and ratings before the host callback and the
                        // close below.
                        etClaimComment.getText().clear();
                        etWorkshopComment.getText().clear();
                        etDialogRatingSparePartComment.getText().clear();
                        rbClaim.setRating(0f);
                        rbWorkshop.setRating(0f);
                        rbDialogRatingSparePart.setRating(0f);
                        // The host is told to move on; this dialog closes rather than loading the
                        // next claim itself. As above, an exception from dismiss() is logged.
                        callback.counterPlus(1);
                        try {
                            dismiss();
                        }catch (Exception e){
                            Log.e("Dialog rating", "Except: " + e.toString());
                        }
                    }
                }
            }
        }.start();
    }

    private void sendToServer() {
        // Without a network the request is skipped: a toast is shown and the form is redrawn,
        // which also re-enables the button that was disabled on click.
        if (Util.isNetworkAvailable(getContext())){
            RatingStorage ratingStorage = ratingStorageList.get(counter);
            // Ratings are sent as whole numbers because the (int) cast drops any fraction, so 3.5
            // stars would go out as "3"; the claim number and both company codes come from the
            // same record.
            ratingRequest = RatingTransport.submitRating(getContext(),
                    ratingStorage.getCompanyCode(), String.valueOf((int) rbWorkshop.getRating()),
                    etWorkshopComment.getText().toString().trim(), ratingStorage.getClaimNum(),
                    String.valueOf((int) rbClaim.getRating()), etClaimComment.getText().toString().trim(),
                    String.valueOf((int) rbDialogRatingSparePart.getRating()), etDialogRatingSparePartComment.getText().toString().trim(),
                    ratingStorage.getCompanyCodeForSparepart(), new IonMaster.IonCallback() {
                        @Override
                        public void onReadyCallback(String e, Object result) {
                            // A null error means success. The record is deleted from the local
                            // database using counter before it is raised, so the deleted row is
                            // the one that was just submitted.
                            if (e == null){
                                getDaoSession().getRatingStorageDao().delete(ratingStorageList.get(counter));
                                counter++;
                                setDataAndUi(VIEW_REQUEST_SUCCESS, "");
                            }else {
                                // If the request was cancelled because the dialog closed, the
                                // failure view is skipped so a dismissed dialog is not updated.
                                if (!ratingRequest.isCancelled()){
                                    setDataAndUi(VIEW_REQUEST_FAIL, e);
                                }
                            }
                            // Cleared after every result, so onCancel and onDismiss find nothing
                            // left to cancel.
                            ratingRequest = null;
                        }
                    });
        }else {
            Toast.makeText(getContext(), getString(R.string.check_your_internet_connection), Toast.LENGTH_LONG).show();
            setDataAndUi(VIEW_FILL_RATING, "");
        }
    }

    private void checkRatingAvailable() {
    }

    /**
     * Must be called before the dialog is shown, because onCreateDialog reads element 0 at once;
     * the field holds the caller's list itself, not a copy.
     */
    public void setInitiatValue(List<RatingStorage> ratingStorageList) {
        this.ratingStorageList = ratingStorageList;
    }

    /**
     * Host-side hook, called with 1 after a successful submission when counter has not reached the
     * list size.
     */
    public interface RatingDialogCallback {
        void counterPlus(int iteration);
    }
}
