/*
 * Robolectric tests of claim step 5 to the end, with native graphics so bitmaps are encoded and
 * pads draw real strokes. They cover document and damage pictures, the drawn chronology,
 * witnesses, terms and signature, and the upload screen. They also cover continuing or discarding
 * an interrupted upload. Pictures reach a step either through CameraXActivity or as a gallery
 * result built from files that galleryPicture writes. The upload tests then check the server
 * through api, listing the claim's documents as type:remarks strings. interruptedUpload leaves a
 * registered claim with the local pending flag set, which two tests then continue or discard from
 * the home menu.
 */
package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.activity.ClaimAccidentDetailActivity;
import com.selroren.raksaclaim2.activity.ClaimNewFinalStepActivity;
import com.selroren.raksaclaim2.activity.ClaimNewStepFiveActivity;
import com.selroren.raksaclaim2.activity.ClaimNewStepSevenActivity;
import com.selroren.raksaclaim2.activity.ClaimNewStepSixActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.UploadClaimImageActivity;
import com.selroren.raksaclaim2.camera.CameraXActivity;
import com.selroren.raksaclaim2.storage.SubmitClaimDamageStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDocumentStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimDriverInfoStorage;
import com.selroren.raksaclaim2.storage.SubmitClaimPelaporInfoStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The claim, steps 5 to the end: pictures, sketch, witnesses, signature, the upload; continuing or discarding it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClaimUploadTest extends ClaimSupport {

    /** What step 4 hands on: the accident, its place, the insured as reporter and another driver. */
    private static Intent reported() {
        // The reporter is the insured and the driver is someone else. The intent targets step 5,
        // and the step-6 test retargets it with setClass.
        SubmitClaimPelaporInfoStorage reporter = new SubmitClaimPelaporInfoStorage();
        reporter.setPelaporIsInsured("Y");
        reporter.setNamepelapor("BUDI SANTOSO");
        reporter.setRelationInsuredPelapor("INSURED");
        SubmitClaimDriverInfoStorage driver = new SubmitClaimDriverInfoStorage();
        driver.setDriverIsReported("N");
        driver.setNameDriver("JOKO");
        driver.setTypeSimDriver("A");
        return located(accident(ClaimNewStepFiveActivity.class)).putExtra("pelapor_info", reporter).putExtra("driver_info", driver);
    }

    /** A picture in the phone's gallery. */
    private static File galleryPicture(String name) throws Exception {
        // Files go to the app's external files folder, and the same name overwrites the earlier
        // file.
        File file = new File(app().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a .png name gets PNG data; every other name gets JPEG data, so a file named
            // scan.gif still holds JPEG bytes. The quality of 90 is ignored for PNG.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps a picture slot and picks "camera" (0) or "gallery" (1) in the dialog that opens. */
    private static Intent pick(Activity screen, int slot, int which) {
        screen.findViewById(slot).performClick();
        // which indexes the items of the latest alert dialog, and the step then launches the
        // camera or the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // The intent the step started is returned so that the result can be routed back against
        // it.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void photograph(Activity screen, int slot) {
        Intent intent = pick(screen, slot, 0);
        // The camera screen is started with the step's own intent, so its result answers that
        // request.
        CameraXActivity camera = start(CameraXActivity.class, intent);
        camera.findViewById(R.id.cameraxtakepicture).performClick();
        // The save control appears only once the capture has finished, hence the asserted wait.
        assertTrue(waitFor(() -> camera.findViewById(R.id.tvCameraSave).getVisibility() == View.VISIBLE));
        camera.findViewById(R.id.tvCameraSave).performClick();
        // The camera's result code and data are handed back to the step against the original
        // intent.
        shadowOf(screen).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    private static void fromGallery(Activity screen, int slot, File picture) {
        Intent intent = pick(screen, slot, 1);
        // The gallery app is skipped: the step gets RESULT_OK with a file Uri, as if the user had
        // picked that file.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static void draw(View pad) {
        // One stroke made of down, two moves and up over 120 ms, all sharing the down time t, from
        // (20,20) to (160,120) in the pad's coordinates.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, 140, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 160, 120, 0));
    }

    @Test
    public void theWholeClaimFromStepFiveIsRegisteredWithItsPictures() throws Exception {
        signIn();
        launch();
        // Starting at step 5 with reported() skips steps 1 to 4. signIn and launch still supply
        // the session and master data that the later server calls use.
        ClaimNewStepFiveActivity step5 = start(ClaimNewStepFiveActivity.class, reported());
        photograph(step5, R.id.ivClaimFinalIdentityPic);
        fromGallery(step5, R.id.ivClaimFinalCertificatePic, galleryPicture("stnk.jpg"));
        photograph(step5, R.id.ivClaimFinalDamagePic);
        set(step5, R.id.etClaimFinalDamageNote, "Rear bumper dented");
        step5.findViewById(R.id.btnClaimFinalAddDamage).performClick();
        fromGallery(step5, R.id.ivAddPicPlanDamageClaimForm, galleryPicture("sketch.png"));
        // Choosing panel 4 is what later shows on the server as PANEL_CODE P04.
        step5.findViewById(R.id.ibtnClaimFinalP4).performClick();
        // The step-5 next button reuses the step-4 id.
        step5.findViewById(R.id.btnNextStep4ClaimForm).performClick();

        ClaimNewStepSixActivity step6 = start(ClaimNewStepSixActivity.class, startedBy(step5));
        draw(step6.findViewById(R.id.chronology_pad));
        // One stroke on the chronology pad is enough to go on.
        step6.findViewById(R.id.btnNextDrawing).performClick();

        ClaimNewStepSevenActivity step7 = start(ClaimNewStepSevenActivity.class, startedBy(step6));
        set(step7, R.id.stepSevenWitnessName, "Rudi");
        set(step7, R.id.stepSevenWitnessAddress, "Jl. Dahlia 4");
        set(step7, R.id.stepSevenWitnessPhoneNumber, "0815");
        step7.findViewById(R.id.stepSevenBtnAddWitness).performClick();
        set(step7, R.id.stepSevenAnotherInsurance, "None");
        step7.findViewById(R.id.stepSevenNextBtn).performClick();

        ClaimNewFinalStepActivity last = start(ClaimNewFinalStepActivity.class, startedBy(step7));
        last.findViewById(R.id.finalStepcbTerm).performClick();
        draw(last.findViewById(R.id.signature_pad));
        last.findViewById(R.id.btnSubmitClaim).performClick();
        // The confirmation dialog's positive button hands over to the upload screen.
        dialog(last, "genDialog").findViewById(R.id.btnGeneralDialogPosBtn).performClick();

        UploadClaimImageActivity upload = start(UploadClaimImageActivity.class, startedBy(last));
        shows(upload, "nomor registrasi");
        // The registration number is read from local storage once the upload screen reports it.
        String reg = UserStorage.getUserStorage(app()).getClaimRegNum();
        dialog(upload, "genDialog").findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        assertEquals(NewHomeActivity.class.getName(), startedBy(upload).getComponent().getClassName());
        // A finished upload leaves no pending claim.
        assertFalse(UserStorage.getUserStorage(app()).getIsPendingClaim());

        // The server lists each uploaded document as type:remarks in its own order. Only the
        // damage picture has a note, and it comes back uppercased.
        assertEquals("[4:REAR BUMPER DENTED, 13:, 1:, 2:, 14:, 15:]", uploaded(reg).toString());
        JsonObject detail = api("api", "get_detail_claim", "no_reg", reg).getAsJsonObject("data");
        // The damage panel chosen on step 5 is stored with the claim.
        assertEquals("P04", detail.getAsJsonArray("DAMAGE").get(0).getAsJsonObject().get("PANEL_CODE").getAsString());
    }

    /** The pictures of a claim on the server (upload type: note), once it shows in the progress list. */
    private List<String> uploaded(String reg) throws Exception {
        // The claim must appear in the progress list before its detail is read.
        assertTrue(api("api", "get_claim_progres").toString().contains(reg));
        List<String> types = new ArrayList<>();
        for (JsonElement d : api("api", "get_detail_claim", "no_reg", reg).getAsJsonObject("data").getAsJsonArray("DOCUMENT_CLAIM")) {
            // Each entry becomes UPLOAD_TYPE:REMARKS, for example 4:SCRATCH for handOver's damage
            // picture. An empty remark leaves a trailing colon.
            types.add(d.getAsJsonObject().get("UPLOAD_TYPE").getAsString() + ":" + d.getAsJsonObject().get("REMARKS").getAsString());
        }
        return types;
    }

    /** What the final step hands the upload screen: the claim's data, a damage picture and two documents. */
    private static Intent handOver() throws Exception {
        // The damage picture and both documents point at files written by galleryPicture, so the
        // files exist when the upload reads them.
        SubmitClaimDamageStorage damage = new SubmitClaimDamageStorage(null, galleryPicture("damage.jpg").getPath(), "damage.jpg", 4);
        damage.setNote("SCRATCH");
        ArrayList<SubmitClaimDamageStorage> damages = new ArrayList<>(List.of(damage));
        ArrayList<SubmitClaimDocumentStorage> documents = new ArrayList<>(List.of(
                new SubmitClaimDocumentStorage(null, galleryPicture("ktp.jpg").getPath(), "ktp.jpg", 1),
                new SubmitClaimDocumentStorage(null, galleryPicture("stnk.jpg").getPath(), "stnk.jpg", 2)));
        // The basic info from located goes under "basicInfo", the key this screen is given here,
        // together with hasSendClaim false and the panel, replacement and cause values.
        Intent intent = new Intent(app(), UploadClaimImageActivity.class)
                .putExtra("basicInfo", (Parcelable) located(accident(ClaimNewFinalStepActivity.class)).getParcelableExtra("basic_info"))
                .putExtra("hasSendClaim", false).putExtra("panelDamage", "{\"DAMAGE\":[\"P01\"]}").putExtra("replacement", "02")
                .putExtra("cause", "01").putParcelableArrayListExtra("damagePict", damages)
                .putParcelableArrayListExtra("documentList", documents);
        // These extras are present with empty strings rather than missing.
        for (String empty : new String[]{"tpl", "driver", "data_reporting", "other_insurance", "assets_insurance", "witness", "replacement_value"}) {
            intent.putExtra(empty, "");
        }
        return intent;
    }

    /** The upload stops after the claim was registered (the session ran out); the user cancels and goes home. */
    private void interruptedUpload() throws Exception {
        signIn();
        launch();
        UploadClaimImageActivity upload = start(UploadClaimImageActivity.class, handOver());
        // The token is replaced only after a registration number is stored. The claim is therefore
        // registered, and the uploads after it meet an ended session.
        assertTrue(waitFor(() -> !UserStorage.getUserStorage(app()).getClaimRegNum().isEmpty()));
        UserStorage.getUserStorage(app()).setToken("expired");
        shows(upload, "Sesi Anda telah berakhir");
        // Cancelling goes home and keeps the pending flag, which both callers rely on.
        dialog(upload, "genDialog").findViewById(R.id.btnGeneralDialogNegBtn).performClick();
        assertEquals(NewHomeActivity.class.getName(), startedBy(upload).getComponent().getClassName());
        assertTrue(UserStorage.getUserStorage(app()).getIsPendingClaim());
    }

    @Test
    public void anInterruptedUploadIsContinuedFromTheHomeMenu() throws Exception {
        interruptedUpload();
        String reg = UserStorage.getUserStorage(app()).getClaimRegNum();
        // A fresh sign-in replaces the expired token before the claim is continued.
        signIn();
        NewHomeActivity home = tapHomeClaim();
        shows(home, home.getString(R.string.cannot_claim_pending_claim_exist));
        // The positive button continues the pending upload on the upload screen.
        dialog(home, "genDialog").findViewById(R.id.btnGeneralDialogPosBtn).performClick();

        UploadClaimImageActivity upload = start(UploadClaimImageActivity.class, startedBy(home));
        // The continued upload reports the same registration number.
        shows(upload, reg);
        assertFalse(UserStorage.getUserStorage(app()).getIsPendingClaim());
        // Once the upload is continued, no picture rows remain in the local database.
        assertEquals(0, dao().getSubmitClaimDocumentStorageDao().count() + dao().getSubmitClaimDamageStorageDao().count());
        // Every picture is on the server; one sent just before the interruption may be there twice.
        assertTrue(uploaded(reg).containsAll(List.of("4:SCRATCH", "1:", "2:")));
    }

    @Test
    public void discardingAnUnfinishedClaimDeletesItAndStartsANewOne() throws Exception {
        interruptedUpload();
        String reg = UserStorage.getUserStorage(app()).getClaimRegNum();
        signIn();
        NewHomeActivity home = tapHomeClaim();
        // The negative button of the pending-claim dialog discards the claim.
        dialog(home, "genDialog").findViewById(R.id.btnGeneralDialogNegBtn).performClick();

        // A new claim starts at step 1.
        assertEquals(ClaimAccidentDetailActivity.class.getName(), startedBy(home).getComponent().getClassName());
        assertFalse(UserStorage.getUserStorage(app()).getIsPendingClaim());
        assertEquals(0, dao().getSubmitClaimDocumentStorageDao().count() + dao().getSubmitClaimDamageStorageDao().count());
        // The discarded claim is also gone on the server.
        assertEquals("Data tidak ditemukan", api("api", "get_detail_claim", "no_reg", reg).get("message").getAsString());
    }

    @Test
    public void picturesNotesWitnessesTermsSignatureAndThePolicyAreChecked() throws Exception {
        signIn();
        launch();
        ClaimNewStepFiveActivity step5 = start(ClaimNewStepFiveActivity.class, reported());
        step5.findViewById(R.id.btnClaimFinalAddDamage).performClick();
        // Adding damage with neither note nor picture shows one error; with a note only, it shows
        // another.
        assertEquals(step5.getString(R.string.add_picture_and_note), text(step5, R.id.tvClaimFnalAddDamageError));
        set(step5, R.id.etClaimFinalDamageNote, "Dent");
        step5.findViewById(R.id.btnClaimFinalAddDamage).performClick();
        assertEquals(step5.getString(R.string.please_add_picture), text(step5, R.id.tvClaimFnalAddDamageError));
        fromGallery(step5, R.id.ivClaimFinalIdentityPic, galleryPicture("scan.gif"));
        // The .gif name is refused with a toast, even though the file holds JPEG data.
        assertEquals(step5.getString(R.string.cannot_use_image_beside_jpg_png), ShadowToast.getTextOfLatestToast());

        // A taken picture opens in the preview, from where it is taken again.
        photograph(step5, R.id.ivClaimFinalIdentityPic);
        step5.findViewById(R.id.ivClaimFinalIdentityPic).performClick();
        // Tapping a filled slot opens its preview instead of the source dialog.
        Dialog preview = dialog(step5, "imagePreview");
        assertNotNull(((ImageView) preview.findViewById(R.id.ivDlgPicPreviewPicture)).getDrawable());
        preview.findViewById(R.id.btnDlgPicPreviewRetake).performClick();
        // Retake reopens the source choice, where item 1 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(step5).getNextStartedActivity();
        shadowOf(step5).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(galleryPicture("ktp.jpg"))));
        step5.findViewById(R.id.btnNextStep4ClaimForm).performClick();
        ClaimNewStepSixActivity step6 = start(ClaimNewStepSixActivity.class, startedBy(step5));
        List<SubmitClaimDocumentStorage> documents = step6.getIntent().getParcelableArrayListExtra("document");
        assertEquals(1, documents.size());
        // The retaken picture replaces the photo and is carried on under the app's own file name
        // pattern, not as ktp.jpg, leaving one document.
        assertTrue(documents.get(0).getFilePath(), documents.get(0).getFilePath().matches(".*/RaksaClaimKTP_.*\\.jpg"));
        // Step 6 lets Next through without a drawing.
        step6.findViewById(R.id.btnNextDrawing).performClick();

        ClaimNewStepSevenActivity step7 = start(ClaimNewStepSevenActivity.class, startedBy(step6));
        set(step7, R.id.stepSevenWitnessName, "Rudi");
        set(step7, R.id.stepSevenWitnessAddress, "Jl. Dahlia 4");
        step7.findViewById(R.id.stepSevenBtnAddWitness).performClick();
        // A witness without a phone number is refused.
        shows(step7, step7.getString(R.string.claim_form_5_erorr_add_witness));
        // Step 7 lets Next through with no witness added.
        step7.findViewById(R.id.stepSevenNextBtn).performClick();

        ClaimNewFinalStepActivity last = start(ClaimNewFinalStepActivity.class, startedBy(step7));
        last.findViewById(R.id.btnSubmitClaim).performClick();
        shows(last, last.getString(R.string.claim_form_5_erorr_term_condition));
        last.findViewById(R.id.finalStepcbTerm).performClick();
        // Two seconds pass on the main looper before submit is tapped again, and the same happens
        // before the later tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        last.findViewById(R.id.btnSubmitClaim).performClick();
        // With the terms accepted, the missing signature is reported next.
        shows(last, last.getString(R.string.claim_form_signature_erorr));

        // Signed, but the policy was taken off the account meanwhile: the server's check refuses and home opens.
        draw(last.findViewById(R.id.signature_pad));
        // The policy is deleted after step 1 used it, so only the server can refuse at submit.
        api("api", "delete_polis", "polis_id", "1001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        last.findViewById(R.id.btnSubmitClaim).performClick();
        // The first positive button confirms the submit; the second closes the refusal and goes
        // home.
        dialog(last, "genDialog").findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        shows(last, "Polis tidak ditemukan");
        dialog(last, "genDialog").findViewById(R.id.btnGeneralDialogPosBtn).performClick();
        assertEquals(NewHomeActivity.class.getName(), startedBy(last).getComponent().getClassName());
    }

    @Test
    public void drawingAgainAfterComingBackFromStepSevenSendsOneChronology() {
        // There is no sign-in: step 6 is started with reported()'s extras retargeted to it.
        ClaimNewStepSixActivity step6 = start(ClaimNewStepSixActivity.class, reported().setClass(app(), ClaimNewStepSixActivity.class));
        draw(step6.findViewById(R.id.chronology_pad));
        step6.findViewById(R.id.btnNextDrawing).performClick();
        // The first started intent is consumed, so the next startedBy returns the one from the
        // second tap.
        startedBy(step6);
        // Back from step seven the drawing is still on the pad; next again.
        step6.findViewById(R.id.btnNextDrawing).performClick();
        List<SubmitClaimDocumentStorage> documents = startedBy(step6).getParcelableArrayListExtra("document");
        // The second Next still hands on a single chronology document, not one per tap.
        assertEquals(1, documents.size());
        assertEquals(14, documents.get(0).getFileType());
    }

    @Test
    public void aNoteEditedInTheDamageListGoesOnWithItsPicture() throws Exception {
        ClaimNewStepFiveActivity step5 = start(ClaimNewStepFiveActivity.class, reported());
        fromGallery(step5, R.id.ivClaimFinalDamagePic, galleryPicture("dent.jpg"));
        set(step5, R.id.etClaimFinalDamageNote, "Dent");
        step5.findViewById(R.id.btnClaimFinalAddDamage).performClick();
        fromGallery(step5, R.id.ivClaimFinalDamagePic, galleryPicture("scratch.jpg"));
        set(step5, R.id.etClaimFinalDamageNote, "Scratch");
        step5.findViewById(R.id.btnClaimFinalAddDamage).performClick();
        // The damage list is laid out so its rows exist as child views.
        RecyclerView list = laidOut(step5.findViewById(R.id.rvClaimFinalDamagePicList));
        // The first row's note is typed over after the second picture was added.
        ((EditText) list.getChildAt(0).findViewById(R.id.etItemVehDamageNote)).setText("Dent on the rear bumper");
        step5.findViewById(R.id.btnNextStep4ClaimForm).performClick();
        List<SubmitClaimDamageStorage> damage = startedBy(step5).getParcelableArrayListExtra("damage");
        // The edited first note goes on as typed, while the note given when the second picture was
        // added comes back uppercased.
        assertEquals("Dent on the rear bumper/SCRATCH", damage.get(0).getNote() + "/" + damage.get(1).getNote());
    }

    @Test
    public void aGalleryPictureNamedWithAFolderIsCopiedIntoTheCacheFolder() throws Exception {
        Robolectric.setupContentProvider(FolderNamedGallery.class, "com.example.gallery");
        ClaimNewStepFiveActivity step5 = start(ClaimNewStepFiveActivity.class, reported());
        Intent intent = pick(step5, R.id.ivClaimFinalIdentityPic, 1);
        shadowOf(step5).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/1")));
        // Only the last path segment of the display name is used, so the copy is b.jpg directly in
        // the cache folder.
        assertTrue(new File(app().getCacheDir(), "b.jpg").exists());
    }

    /** A gallery app that gives its picture the display name "a/b.jpg". */
    public static class FolderNamedGallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // One row whose first requested column holds "a/b.jpg" when that column is
            // DISPLAY_NAME, and null otherwise.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{OpenableColumns.DISPLAY_NAME.equals(columns[0]) ? "a/b.jpg" : null});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Each open writes a fresh b.jpg and serves it read-only. Exceptions are wrapped
                // because this openFile declares none.
                return ParcelFileDescriptor.open(galleryPicture("b.jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            // A JPEG type, matching the bytes that openFile serves.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing and report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
