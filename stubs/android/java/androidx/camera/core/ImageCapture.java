// Stand-in for CameraX (androidx.camera; it needs a camera device, which these machines lack): ImageCapture.
// A capture writes a placeholder JPEG of the target resolution where the media store puts a picture saved
// with these values (the public folder RELATIVE_PATH, under DISPLAY_NAME) and reports it saved through the
// given executor; an ImageCapture not bound to a live lifecycle reports an error, as CameraX does.
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    private final Size resolution;

    private ImageCapture(Size resolution) {
        this.resolution = resolution;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        if (!isBound()) {
            executor.execute(() -> callback.onError(new ImageCaptureException("Not bound to a valid Camera")));
            return;
        }
        String folder = options.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File file = new File(Environment.getExternalStoragePublicDirectory(folder == null ? Environment.DIRECTORY_PICTURES : folder),
                options.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        Bitmap picture = Bitmap.createBitmap(resolution.getWidth(), resolution.getHeight(), Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException(e.getMessage())));
            return;
        }
        executor.execute(() -> callback.onImageSaved(new OutputFileResults()));
    }

    public static final class Builder {
        private Size resolution = new Size(640, 480);

        public Builder setTargetResolution(Size resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(resolution);
        }
    }

    public static final class OutputFileOptions {
        final ContentValues values;

        private OutputFileOptions(ContentValues values) {
            this.values = values;
        }

        public static final class Builder {
            private final ContentValues values;

            public Builder(ContentResolver contentResolver, Uri saveCollection, ContentValues contentValues) {
                this.values = contentValues;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(values);
            }
        }
    }

    public static final class OutputFileResults {
        OutputFileResults() {
        }
    }
}
