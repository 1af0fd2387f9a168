/*
 * Decodes an image from a Uri in two passes and returns it upright. The first pass reads only the
 * stored size, and the second decodes at a power-of-two sample size that keeps the displayed width
 * at or above the target. The result is then rotated by the EXIF orientation, which getOrientation
 * reads only for file Uris. openStream is called once per pass, because each decode uses up its
 * stream.
 */
package com.selroren.raksaclaim2.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture scaled down to about the width it is shown at, turned upright by its EXIF
 * orientation.
 */
public class CameraImageRetriever {

    /**
     * A targetWidth of 0 or less (a view not yet measured) means the screen width.
     */
    public static Bitmap getBitmap(Context context, Uri uri, int targetWidth) throws IOException {
        if (targetWidth <= 0) {
            // Falls back to the full display width in pixels.
            targetWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are decoded and only outWidth and outHeight are
        // filled in. The stream closes here, so the second pass opens a new one.
        try (InputStream input = openStream(context, uri)) {
            BitmapFactory.decodeStream(input, null, bounds);
        }
        // A missing size means the data was not a decodable image, so this fails before any pixel
        // memory is used.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot decode image " + uri);
        }

        int orientation = getOrientation(uri);
        boolean sideways = orientation == ExifInterface.ORIENTATION_ROTATE_90
                || orientation == ExifInterface.ORIENTATION_ROTATE_270;
        // For a 90 or 270 degree orientation the stored height becomes the width on screen, so
        // that side is measured against the target.
        int shownWidth = sideways ? bounds.outHeight : bounds.outWidth;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving would still reach the target. For
        // example, with a shown width of 4000 and a target of 1080, 4000/2 = 2000 passes, 4000/4 =
        // 1000 does not, so the size is 2 and the decoded width is 2000. Any image narrower than
        // twice the target stays at 1.
        while (shownWidth / (options.inSampleSize * 2) >= targetWidth) {
            options.inSampleSize *= 2;
        }

        Bitmap bitmap;
        try (InputStream input = openStream(context, uri)) {
            bitmap = BitmapFactory.decodeStream(input, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + uri);
        }

        // Mirrored and transposed orientations map to 0 and are returned unrotated.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source is recycled only when createBitmap produced a separate bitmap, so the
            // returned one is never recycled.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    private static InputStream openStream(Context context, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        // A null stream becomes an IOException, so callers handle a single failure type.
        if (input == null) {
            throw new IOException("Cannot open " + uri);
        }
        return input;
    }

    /**
     * Only files carry a readable EXIF orientation here; other Uris are taken as upright.
     */
    private static int getOrientation(Uri uri) throws IOException {
        if (!ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
        // ExifInterface reads the file at this path; an unreadable file throws IOException out of
        // getBitmap.
        ExifInterface exif = new ExifInterface(uri.getPath());
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }
}
