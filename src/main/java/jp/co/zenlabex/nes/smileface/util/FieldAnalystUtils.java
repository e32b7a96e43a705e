package jp.co.zenlabex.nes.smileface.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the stored photo to the FieldAnalyst estimate server and returns its JSON reply.
 */
public class FieldAnalystUtils {

    /**
     * @param isGuessAge true asks for gender and age, false for the smile estimate
     * @return the reply body, also for an error status; a failed connection throws
     */
    public static String estimage(Context context, boolean isGuessAge) throws IOException {
        // The estimate server lives beside the saved server URL, also after a restart.
        ComonUtils.repareEstimateURL(context);
        // Read after the repair above, so the choice sees the current addresses.
        String url = isGuessAge ? ServerAPIConstant.API_ESTIMAGE_GA_URL : ServerAPIConstant.API_ESTIMAGE_S_URL;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(Utilities.TIME_OUT);
        connection.setReadTimeout(Utilities.TIME_OUT);
        // Output must be enabled before the body is written; the request goes out when the status
        // is read.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // This boundary must match the one framing the body parts below.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + Utilities.HEADER_BOUNDARY);
        try (OutputStream out = connection.getOutputStream()) {
            // A single multipart part named "image"; the blank line after the headers separates
            // them from the JPEG bytes.
            out.write(("--" + Utilities.HEADER_BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"image\"; filename=\"" + Utilities.IMAGE_COLLATE_FILE_NAME + "\"\r\n"
                    + "Content-Type: " + Utilities.IMAGE_CONTENT_TYPE + "\r\n\r\n").getBytes(Utilities.CHARSET));
            out.write(getUploadImage(context));
            // The boundary with a trailing "--" ends the body.
            out.write(("\r\n--" + Utilities.HEADER_BOUNDARY + "--\r\n").getBytes(Utilities.CHARSET));
        }

        int status = connection.getResponseCode();
        // Statuses at or above STATUS_CODE_APP_ERROR come from the error stream, so their body is
        // still returned.
        try (InputStream in = status >= Utilities.STATUS_CODE_APP_ERROR ? connection.getErrorStream() : connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            return body.toString(Utilities.CHAR_ENCODING);
        } finally {
            // Disconnects even when reading fails.
            connection.disconnect();
        }
    }

    /**
     * The stored photo as JPEG, its longer side cut down to MAX_IMAGE_SIZE.
     */
    private static byte[] getUploadImage(Context context) {
        Bitmap photo = ImageUtil.getTakenPhotoFromStorage(context);
        // Never above 1, so small photos are not enlarged; with a limit of 1024 a 4000x3000 photo
        // would become 1024x768.
        float scale = Math.min(1f, (float) Utilities.MAX_IMAGE_SIZE / Math.max(photo.getWidth(), photo.getHeight()));
        // Each side is kept at least 1 pixel for very thin images.
        Bitmap sized = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
                Math.max(1, Math.round(photo.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sized.compress(Bitmap.CompressFormat.JPEG, Utilities.MAX_QUALITY, out);
        return out.toByteArray();
    }
}
