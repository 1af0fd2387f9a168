/*
 * getPath tries each source in turn and returns the first path it finds. A file Uri gives its own
 * path. A document Uri is resolved by its provider: primary external storage, a MediaStore row
 * looked up by id, or a downloads entry. Any other content Uri is looked up through its DATA
 * column and must be readable. When all of these fail, copyToCache writes the picture into the
 * cache folder, so null is returned only when that copy fails.
 */
package com.selroren.raksaclaim2.misc;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picture Uri from the gallery or the document picker into a file path. Where the
 * provider gives no path, the picture is copied into the cache folder under its own name.
 */
public class GetPathFromGalleryUri {

    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            // A document id has the form "type:rest". For example, "image:1234" splits into
            // "image" and "1234", and "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg".
            String[] split = documentId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is handled. Any other volume, or a file that cannot be
                // read, falls through to the cache copy.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    File file = new File(Environment.getExternalStorageDirectory(), split[1]);
                    if (file.canRead()) {
                        return file.getAbsolutePath();
                    }
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                if (split.length > 1) {
                    // Any type other than video or audio is looked up in the images table.
                    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    // split[1] is bound as the argument of "_id=?" instead of being put into the
                    // query text.
                    String path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                    if (path != null) {
                        return path;
                    }
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                if (documentId.startsWith("raw:")) {
                    // A "raw:" id carries a full path after its 4-character prefix, so
                    // substring(4) returns that path.
                    return documentId.substring(4);
                }
                try {
                    // Ids that are not numeric throw NumberFormatException, which is ignored so
                    // that the cache copy is used.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    String path = getDataColumn(context, contentUri, null, null);
                    if (path != null) {
                        return path;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String path = getDataColumn(context, uri, null, null);
            // A DATA value is used only if the file is readable, otherwise the picture is copied.
            if (path != null && new File(path).canRead()) {
                return path;
            }
        }

        return copyToCache(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        // Try-with-resources closes the cursor. Any exception from the query, such as a refused
        // permission or an unknown column, ends in null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex returns -1 when the provider left the column out.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String getDisplayName(Context context, Uri uri) {
        // This reads the name the provider shows for the picture, and any failure gives null like
        // getDataColumn.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The copy keeps the last segment of the picture's display name, so it stays in the cache
     * folder and its extension can still be checked.
     */
    private static String copyToCache(Context context, Uri uri) {
        String name = getDisplayName(context, uri);
        if (name == null || name.isEmpty()) {
            // Without a display name the Uri's last path segment is used, and without that the
            // fixed name "gallery_picture".
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "gallery_picture";
        }
        // getName keeps only the final part of the name, so "a/b.jpg" is written as "b.jpg"
        // directly in the cache folder. A later picture with the same name overwrites the earlier
        // copy.
        File destination = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(destination)) {
            if (input == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return destination.getAbsolutePath();
        } catch (IOException e) {
            // A failed read or write returns null, and the caller gets no path.
            e.printStackTrace();
            return null;
        }
    }
}
