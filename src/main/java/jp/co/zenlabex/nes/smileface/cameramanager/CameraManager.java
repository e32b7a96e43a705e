/*
 * Keeps the context and one CameraPreview for a camera type; createNewCameraPreview replaces it,
 * so getCameraPreview then returns the newest preview.
 */
package jp.co.zenlabex.nes.smileface.cameramanager;

import android.content.Context;

import jp.co.zenlabex.nes.smileface.activity.CameraPreview;

public class CameraManager {

    private Context mContext;

    private CameraPreview cameraPreview;

    public CameraManager(Context pContext, int cameraType) {
        this.mContext = pContext;

        cameraPreview = new CameraPreview(mContext, cameraType);
    }

    public CameraPreview getCameraPreview() {
        return cameraPreview;
    }

    public CameraPreview createNewCameraPreview(int cameraType) {
        cameraPreview = new CameraPreview(mContext, cameraType);
        return cameraPreview;
    }
}
