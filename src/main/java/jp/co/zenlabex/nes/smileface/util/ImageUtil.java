package jp.co.zenlabex.nes.smileface.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the photo the user picked or took and keeps it in the app's internal storage, where the
 * photo screens and the estimate upload read it back.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * Decodes the image that the gallery returned as the result's data URI.
     */
    public static Bitmap onSelectFromGalleryResult(Context context, Intent data) {
        // The stream is closed after decoding; undecodable data yields null from BitmapFactory, an
        // unreadable URI null through the catch.
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.d(TAG, e.toString());
            return null;
        }
    }

    public static void storeBitmapInternalStorage(Bitmap bitmap, Context context) {
        // Each call overwrites the one stored photo.
        try (FileOutputStream out = context.openFileOutput(Utilities.GUESS_ME_PHOTO, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, Utilities.MAX_QUALITY, out);
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }
    }

    public static Bitmap getTakenPhotoFromStorage(Context context) {
        // Null when nothing is stored or the file cannot be decoded.
        return BitmapFactory.decodeFile(context.getFileStreamPath(Utilities.GUESS_ME_PHOTO).getAbsolutePath());
    }
}
