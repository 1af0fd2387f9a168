/*
 * Sends a claim and its pictures as a chain of asynchronous calls, each started from the callback
 * of the one before. hasSendClaim picks where the chain starts and turns true once submit_claim
 * succeeds, so a retry never sends the claim twice. damageList and documentList act as queues:
 * uploadNextPicture takes damage pictures first and then documents, and removes the head only
 * after a success, so a retry resumes at the picture that failed. UserStorage flags record that an
 * upload is running and that a claim is pending, while the dialog callbacks and the key handler
 * decide where the user goes.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.SubmitClaimTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.SubmitClaimBasicInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDamageStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDocumentStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Last step of a claim. With "hasSendClaim" false it sends the claim data (submit_claim), keeps
 * the returned registration number and marks the claim pending, and saves the pictures in the
 * SubmitClaimDamage/Document tables. It then uploads the pictures still in those tables, one row
 * deleted per upload, and finishes with update_claim_status. With "hasSendClaim" true (the
 * "unfinished_claim" dialog on home) only the upload and the finish are done.
 */
public class UploadClaimImageActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback {
    private FrameLayout btnBack;
    private TextView tvHeaderText;
    private ProgressDialog progressDialog;

    /**
     * False until submit_claim succeeds; startUpload and the cancel button both branch on it.
     */
    private boolean hasSendClaim;
    /**
     * Queues of pictures still to send; their heads are removed one at a time as uploads succeed.
     */
    private List<SubmitClaimDamageStorage> damageList = new ArrayList<>();
    private List<SubmitClaimDocumentStorage> documentList = new ArrayList<>();
    /**
     * Fixed once in initData, while uploadedPicture rises with each attempt; together they fill
     * the progress text, for example 2 of 5.
     */
    private int totalPicture;
    private int uploadedPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUi must come first because it creates the progress dialog that startUpload shows.
        initUi();
        initData();
        startUpload();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //set title in log
        logScreen("Upload claim image", getClass().getName());
    }

    private DaoSession getDaoSession() {
        // The session belongs to the application object, so the rows written here are the same
        // rows a later resume reads back.
        return ((BaseApplication) getApplication()).getDaoSession();
    }

    private void initUi() {
        setContentView(R.layout.activity_upload_claim_image);

        btnBack = findViewById(R.id.flGenHeaderBack);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);

        btnBack.setVisibility(View.GONE);
        tvHeaderText.setText(getResources().getText(R.string.request_claim_text));

        progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.sending_claim_text));
    }

    private void initData() {
        hasSendClaim = getIntent().getBooleanExtra("hasSendClaim", false);

        if (hasSendClaim) {
            // Resume: what is left to upload is what is left in the tables.
            damageList = getDaoSession().getSubmitClaimDamageStorageDao().loadAll();
            documentList = getDaoSession().getSubmitClaimDocumentStorageDao().loadAll();
        } else {
            // A missing extra keeps the empty list, so a claim with no pictures goes straight to
            // the finish step.
            if (getIntent().getParcelableArrayListExtra("damagePict") != null) {
                damageList = getIntent().getParcelableArrayListExtra("damagePict");
            }
            if (getIntent().getParcelableArrayListExtra("documentList") != null) {
                documentList = getIntent().getParcelableArrayListExtra("documentList");
            }
        }

        // With three damage pictures and two documents this is 5.
        totalPicture = damageList.size() + documentList.size();
        uploadedPicture = 0;
    }

    private void startUpload() {
        // Set on every start, including a retry; showFailDialog and the finish step clear it
        // again.
        UserStorage.getUserStorage(this).setIsUploadingClaim(true);
        progressDialog.show();

        if (hasSendClaim) {
            uploadNextPicture();
        } else {
            // A claim not yet sent is submitted first, and its callback starts the uploads.
            submitClaim();
        }
    }

    private void submitClaim() {
        progressDialog.setMessage(getString(R.string.sending_claim_text));

        SubmitClaimBasicInfoStorage basicInfo = getIntent().getParcelableExtra("basicInfo");
        // Same policy number fallback as ClaimNewFinalStepActivity.checkPolis.
        String policyNum = basicInfo.getPolicyNum();
        if (policyNum == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            policyNum = preferences.getString("noPolicy", "");
        }

        SubmitClaimTransport.submitClaim(this,
                policyNum,
                basicInfo.getVehNo(),
                basicInfo.getDate(),
                basicInfo.getTime(),
                basicInfo.getLongitude(),
                basicInfo.getLatitude(),
                basicInfo.getAddress(),
                getIntent().getStringExtra("tpl"),
                getIntent().getStringExtra("driver"),
                getIntent().getStringExtra("data_reporting"),
                getIntent().getStringExtra("witness"),
                basicInfo.getChronology(),
                getIntent().getStringExtra("panelDamage"),
                basicInfo.getCauseNo(),
                getIntent().getStringExtra("other_insurance"),
                getIntent().getStringExtra("assets_insurance"),
                getIntent().getStringExtra("replacement"),
                getIntent().getStringExtra("cause"),
                getIntent().getStringExtra("replacement_value"),
                new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String errorMessage, Object data) {
                        if (errorMessage == null) {
                            // NO_REG_CLAIM is stored because sendOkeToServer reads it from
                            // UserStorage to close the claim, including when the upload is resumed
                            // later.
                            JsonObject result = ((JsonObject) data).getAsJsonObject("data");
                            UserStorage userStorage = UserStorage.getUserStorage(UploadClaimImageActivity.this);
                            userStorage.setClaimRegNum(result.get("NO_REG_CLAIM").getAsString());
                            userStorage.setIsPendingClaim(true);
                            // Set before the uploads begin, so the retry or cancel after a failed
                            // upload treats the claim as already sent.
                            hasSendClaim = true;

                            // The rows must exist before uploadNextPicture, because each success
                            // deletes the row of the picture just sent.
                            savePictures();
                            uploadNextPicture();
                        } else {
                            showFailDialog(errorMessage);
                        }
                    }
                });
    }

    /**
     * The pending claim lives in these two tables until every picture is uploaded. insert sets
     * the row id on each item, which is used to delete the row after its upload.
     */
    private void savePictures() {
        for (SubmitClaimDamageStorage damage : damageList) {
            getDaoSession().getSubmitClaimDamageStorageDao().insert(damage);
        }
        for (SubmitClaimDocumentStorage document : documentList) {
            getDaoSession().getSubmitClaimDocumentStorageDao().insert(document);
        }
    }

    /**
     * Runs once per picture: with damage [d1, d2] and documents [doc1] it sends d1, d2, doc1 and
     * then calls sendOkeToServer; each step starts from the previous success, so only one upload
     * runs at a time.
     */
    private void uploadNextPicture() {
        if (damageList.size() > 0) {
            final SubmitClaimDamageStorage damage = damageList.get(0);
            uploadPicture(damage.getFileType(), damage.getNote(), damage.getFilePath(), new Runnable() {
                @Override
                public void run() {
                    // The row and the list head are removed together, which keeps the table
                    // matching what is left to send.
                    getDaoSession().getSubmitClaimDamageStorageDao().deleteByKey(damage.getId());
                    damageList.remove(0);
                    uploadNextPicture();
                }
            });
        } else if (documentList.size() > 0) {
            final SubmitClaimDocumentStorage document = documentList.get(0);
            // Documents carry no note, so an empty remark is sent.
            uploadPicture(document.getFileType(), "", document.getFilePath(), new Runnable() {
                @Override
                public void run() {
                    getDaoSession().getSubmitClaimDocumentStorageDao().deleteByKey(document.getId());
                    documentList.remove(0);
                    uploadNextPicture();
                }
            });
        } else {
            sendOkeToServer();
        }
    }

    /**
     * A file that is gone (for example a cleared cache) can never be sent, so its row is dropped
     * like an uploaded one.
     */
    private void uploadPicture(int fileType, String remarks, String filePath, final Runnable onUploaded) {
        // Counted before the attempt so the message names the picture in progress.
        uploadedPicture++;
        progressDialog.setMessage(getString(R.string.uploading_claim_picture, uploadedPicture, totalPicture));

        if (filePath == null || !new File(filePath).exists()) {
            onUploaded.run();
            return;
        }

        SubmitClaimTransport.submitCLaimPicture(this, String.valueOf(fileType), remarks != null ? remarks : "",
                new File(filePath), new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String errorMessage, Object data) {
                        if (errorMessage == null) {
                            onUploaded.run();
                        } else {
                            // Undone on failure so a retry of the same picture shows the same
                            // number.
                            uploadedPicture--;
                            showFailDialog(errorMessage);
                        }
                    }
                });
    }

    private void sendOkeToServer() {
        progressDialog.setMessage(getString(R.string.finishing_claim_text));

        SubmitClaimTransport.sendOkeToServer(this, UserStorage.getUserStorage(this).getClaimRegNum(),
                new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String errorMessage, Object data) {
                        if (errorMessage == null) {
                            String message = ((JsonObject) data).get("message").getAsString();

                            // Both tables are emptied in full, not only the rows already deleted,
                            // so nothing from this claim remains stored.
                            getDaoSession().getSubmitClaimDamageStorageDao().deleteAll();
                            getDaoSession().getSubmitClaimDocumentStorageDao().deleteAll();
                            UserStorage userStorage = UserStorage.getUserStorage(UploadClaimImageActivity.this);
                            userStorage.setIsPendingClaim(false);
                            userStorage.setIsUploadingClaim(false);
                            // The server's message is kept in UserStorage as well as shown in the
                            // dialog.
                            userStorage.setSuccessClaimMessage(message);

                            progressDialog.dismiss();
                            showGeneralDialog(getString(R.string.success_text), message, "OK", "", "claim_submitted", false);
                        } else {
                            showFailDialog(errorMessage);
                        }
                    }
                });
    }

    /**
     * Every failure ends here: the progress dialog closes, the uploading flag is cleared, and the
     * user chooses retry, which runs startUpload again, or cancel.
     */
    private void showFailDialog(String message) {
        progressDialog.dismiss();
        UserStorage.getUserStorage(this).setIsUploadingClaim(false);
        showGeneralDialog(getString(R.string.warning_text), message, getString(R.string.retry),
                getString(R.string.cancel_text), "fail_upload_claim", false);
    }

    private void goToHome() {
        Intent intent = new Intent(getBaseContext(), NewHomeActivity.class);
        // Clearing the task leaves home as the only screen, so back cannot return here or to the
        // claim form.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void positiveBtnClicked(String tag) {
        switch (tag) {
            case "fail_upload_claim":
                // startUpload reads hasSendClaim again, so a failed submit is sent once more,
                // while a failed upload restarts at the head of the queue.
                startUpload();
                break;
            case "claim_submitted":
                goToHome();
                break;
        }
    }

    /**
     * Cancel before the claim was sent returns to the form. Once it was sent the claim stays
     * pending and can be continued from home.
     */
    @Override
    public void negativeBtnClicked(String tag) {
        switch (tag) {
            case "fail_upload_claim":
                if (hasSendClaim) {
                    goToHome();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * The back key is ignored while the claim is sent; the dialogs decide where to go next.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
