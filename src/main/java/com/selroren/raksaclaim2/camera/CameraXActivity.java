/*
 * Runs a full-screen back-camera capture screen with CameraX. It shows a live preview with a
 * shutter button and, after a shot, a still preview with Retry and Save buttons. The camera
 * provider arrives asynchronously and binds the preview and capture use cases to this activity's
 * lifecycle. The shutter writes a JPEG into the shared media store under DCIM and keeps its
 * content URI and file path in fields, so Retry or Back can delete it. Whether the still-preview
 * frame is visible is the only record of which mode the screen is in. Save hands the file path and
 * the requested name back to the caller as the activity result.
 */
package com.selroren.raksaclaim2.camera;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;

import com.google.common.util.concurrent.ListenableFuture;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.ApplicationMasterActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraXActivity extends ApplicationMasterActivity {
    private String TAG = "CameraXActivity";

    /**
     * Single-thread executor created in createCamera and shut down in onDestroy; the provider and
     * capture callbacks run on the main executor instead.
     */
    private ExecutorService cameraExec;
    private ImageButton cameraxtakepicture;
    private PreviewView cameraxpreview;
    private View tvCameraRetry;
    private View tvCameraSave;
    private View flCameraPicturePreview;
    private ImageView ivCameraPicturePreview;
    /**
     * cameraPreview and imgCapture stay null until the provider listener in createCamera has run.
     */
    private Preview cameraPreview;
    private ImageCapture imgCapture;
    /**
     * Best known location of the last capture: set to DCIM/fileName before the shot, then replaced
     * by the path the media store reports; read by the still preview, deletePic and
     * returnActivity.
     */
    private File currentCapturedFile;
    /**
     * Media store row of the last capture, set to null again once it is deleted.
     */
    private Uri currentCapturedUri;

    /**
     * Display name for the saved image and the "filename" result extra; it stays fixed for the
     * activity's life, so every retake uses the same name.
     */
    private String   fileName;

    @Override
    protected boolean shouldApplySafeInsets() {
        // CameraX activity manages its own layout and handles insets itself
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the name is the current time in epoch milliseconds; with extras but no
        // file_name key it falls back to Date.toString().
        if (getIntent().getExtras() == null) {
            fileName = String.valueOf(new Date().getTime());
        } else {
            fileName = getIntent().getExtras().getString("file_name", new Date().toString());
        }

        // Views must exist before createCamera reads the preview's surface provider and before
        // initCntrl attaches the click listeners.
        initUi();
        createCamera();
        initCntrl();

        // Start in live mode with only the shutter visible.
        hideSaveButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning while a still is shown reapplies still mode: the image is reloaded and the
        // camera surface is detached again.
        if (isPreviewShown()) {
            showImagePreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // In still mode, Back discards the shot and goes back to live mode instead of leaving the
        // activity.
        if (isPreviewShown()) {
            hideImagePreview();
            deletePic();
            hideSaveButton();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    private void initUi() {
        setContentView(R.layout.activity_camerax);
        cameraxtakepicture = findViewById(R.id.cameraxtakepicture);
        cameraxpreview = findViewById(R.id.cameraxpreview);
        tvCameraRetry = findViewById(R.id.tvCameraRetry);
        tvCameraSave = findViewById(R.id.tvCameraSave);
        flCameraPicturePreview = findViewById(R.id.flCameraPicturePreview);
        ivCameraPicturePreview = findViewById(R.id.ivCameraPicturePreview);
        
        // Pad the bottom controls by the system bars' bottom inset so they stay above the navigation bar
        ConstraintLayout bottomControlLayout = findViewById(R.id.bottomControlLayout);
        if (bottomControlLayout != null) {
            // The insets are returned unconsumed, so other views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(bottomControlLayout, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
                
                return insets;
            });
        }
    }

    private void createCamera() {
        cameraExec = Executors.newSingleThreadExecutor();

        // The provider loads asynchronously; the listener below runs on the main thread once it is
        // ready.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {

            @Override
            public void run() {
                try {
                    // Targets 1280x720 and favours capture latency over image quality.
                    imgCapture = new ImageCapture.Builder()
                            .setTargetResolution(new Size(1280, 720))
                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                            .build();

                    final ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                    cameraPreview = new Preview.Builder()
                            .build();

                    cameraPreview.setSurfaceProvider(cameraxpreview.getSurfaceProvider());

                    final CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                    // Drops any earlier bindings so the same use cases are not bound twice.
                    cameraProvider.unbindAll();

                    // Skips binding if the activity was destroyed while the provider was still
                    // loading.
                    if (CameraXActivity.this.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                        cameraProvider.bindToLifecycle(CameraXActivity.this,
                                cameraSelector,
                                cameraPreview,
                                imgCapture);
                    }
                } catch (ExecutionException | InterruptedException e) {
                    // A failure to get the provider is only logged, and the camera stays unbound.
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void releaseCamera() {
        cameraExec.shutdown();
    }

    /**
     * Captures one JPEG straight into the media store under DCIM with the display name fileName,
     * then switches to still mode once the image is written.
     */
    private void savePic() {
        String picName = fileName;

        final File dest = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, picName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH is used only above API level P; on older versions the store picks its
        // default location.
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        }

        // Guessed path, kept as the fallback in case the saved URI cannot be resolved to a file.
        currentCapturedFile = new File(dest, picName);

        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                .build();


        imgCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                // This callback runs on the main executor, so the UI can be changed here directly.
                currentCapturedUri = outputFileResults.getSavedUri();
                currentCapturedFile = fileFromUri(currentCapturedUri);
                showSaveButton();
                showImagePreview();
            }

            @Override
            public void onError(ImageCaptureException e) {
                // A failed capture is only logged, and the screen stays in live mode.
                e.printStackTrace();
            }
        });
    }

    /**
     * Resolves a content URI to a path through the DATA column. It returns the current fallback
     * file when the URI is null, the query gives no cursor or no row, or the column value is null.
     */
    private File fileFromUri(Uri uri) {
        if (uri == null) {
            return currentCapturedFile;
        }
        Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst() && c.getString(0) != null) {
                    return new File(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return currentCapturedFile;
    }

    /**
     * Deletes the media store row first, then the file itself. It then broadcasts a scan of that
     * path so the media index drops it.
     */
    private void deletePic() {
        if (currentCapturedUri != null) {
            getContentResolver().delete(currentCapturedUri, null, null);
            currentCapturedUri = null;
        }
        if (currentCapturedFile != null) {
            currentCapturedFile.delete();

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(currentCapturedFile));
            sendBroadcast(mediaScanIntent);
        }
    }

    private void hideSaveButton() {
        tvCameraRetry.setVisibility(View.GONE);
        tvCameraSave.setVisibility(View.GONE);
        cameraxtakepicture.setEnabled(true);
        cameraxtakepicture.setVisibility(View.VISIBLE);
    }

    /**
     * Still-mode controls: Retry and Save are shown, and the shutter is disabled and INVISIBLE, so
     * it still keeps its place in the layout.
     */
    private void showSaveButton() {
        tvCameraRetry.setVisibility(View.VISIBLE);
        tvCameraSave.setVisibility(View.VISIBLE);
        cameraxtakepicture.setEnabled(false);
        cameraxtakepicture.setVisibility(View.INVISIBLE);
    }


    /**
     * Returns the requested name and the saved file's absolute path. This needs
     * currentCapturedFile to be set, which holds after any capture because savePic sets it before
     * shooting.
     */
    private void returnActivity() {
        Intent intent = new Intent();
        intent.putExtra("filename", fileName);
        intent.putExtra("return_data", currentCapturedFile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showImagePreview() {
        cameraxpreview.setVisibility(View.GONE);
        flCameraPicturePreview.setVisibility(View.VISIBLE);

        // The memory cache is skipped for both reading and storing, so each capture is decoded
        // from disk instead of reusing an earlier bitmap.
        Picasso.with(this)
                .load(currentCapturedFile)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .centerInside()
                .into(ivCameraPicturePreview);

        // Detaching the surface stops live frames while the still is shown; hideImagePreview
        // reattaches it.
        cameraPreview.setSurfaceProvider(null);
    }

    /**
     * The still frame's visibility is the mode flag read by onResume and onBackPressed.
     */
    private boolean isPreviewShown() {
        return flCameraPicturePreview.getVisibility() == View.VISIBLE;
    }

    private void hideImagePreview() {
        cameraxpreview.setVisibility(View.VISIBLE);
        flCameraPicturePreview.setVisibility(View.GONE);
        cameraPreview.setSurfaceProvider(cameraxpreview.getSurfaceProvider());
    }

    private void initCntrl() {
        this.cameraxtakepicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePic();
            }
        });

        this.tvCameraRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry goes back to live mode and discards the saved image.
                hideSaveButton();
                hideImagePreview();
                deletePic();
            }
        });

        this.tvCameraSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnActivity();
            }
        });
    }
}
