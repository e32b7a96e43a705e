/*
 * Callback that receives the Bitmap once a capture finishes.
 */
package jp.co.zenlabex.nes.smileface.cameramanager;

import android.graphics.Bitmap;

public interface CaptureInterface {

    void finishCapture(Bitmap bitmap);
}
