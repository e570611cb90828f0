/*
 * Saves a bitmap into the shared image collection through MediaStore. A new entry is inserted
 * first, and the JPEG is then streamed into it.
 */
package com.quarilor.consumer_android.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saving images to the gallery.
 */
public class ImgUtils {

    /** Saves bitmap as a JPEG in the gallery; true when it was written. */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The name is the current time in milliseconds, so two saves within the same millisecond
        // get the same display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Nothing is written when the provider creates no entry.
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // False when no stream opens or compression fails. Quality 100 is the highest JPEG
            // quality.
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
