/*
 * Full-screen camera screen: CameraManager supplies a CameraPreview that fills lnCamera, and an
 * Overlay fills lnOverlay at the same display size. Both views register this activity as their
 * OverlayTouchListener. Through it, touch, matrix and size updates go to the preview, and release,
 * zoom and move commands go to the overlay, which keeps the two in step. The buttons close the
 * screen, toggle flash, swap the front and back cameras, or start a capture, and a capture ends in
 * finishCapture, which saves the bitmap and closes the screen with RESULT_OK.
 */
package jp.co.zenlabex.nes.smileface.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.zenlabex.nes.smileface.R;
import jp.co.zenlabex.nes.smileface.accessor.OverlayTouchListener;
import jp.co.zenlabex.nes.smileface.cameramanager.CameraManager;
import jp.co.zenlabex.nes.smileface.cameramanager.CaptureInterface;
import jp.co.zenlabex.nes.smileface.util.ImageUtil;

/**
 * No Retrofit call is made in this class, so the base type is used raw.
 */
public class CameraSurfaceActivity extends BaseActivity implements View.OnClickListener, CaptureInterface,
        OverlayTouchListener {
    private String mClassName;
    private CameraManager mCameraManager;
    private ImageButton imgCloseCamera;
    private ImageButton imgCapture;
    private ImageButton imgSwitchCam;
    private ImageView imgFlash;
    private Overlay mOverlay;
    private CameraPreview cameraPreview;
    private LinearLayout lnCamera;
    // starts with the front-facing camera
    private int mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Current flash state as returned by switchFlash; it starts false and decides which flash icon
     * is shown.
     */
    private boolean isAutoFlash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mClassName = this.getClass().getSimpleName();
        Log.i(this.mClassName, "Start onCreate");
        setContentView(R.layout.camera_surface);
        mCameraManager = new CameraManager(this, mCurrentCameraType);
        cameraPreview = mCameraManager.getCameraPreview();
        cameraPreview.SetOverlayListener(this);
        // Both containers get exactly this pixel size and are centred, so the overlay covers the
        // same area as the preview.
        Point displaySize = new Point();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(displaySize);
        lnCamera = findViewById(R.id.lnCamera);
        RelativeLayout.LayoutParams cameraLayout = (RelativeLayout.LayoutParams) lnCamera.getLayoutParams();
        cameraLayout.width = displaySize.x;
        cameraLayout.height = displaySize.y;
        cameraLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lnCamera.setLayoutParams(cameraLayout);
        lnCamera.addView(cameraPreview, new LinearLayout.LayoutParams(displaySize.x, displaySize.y));

        LinearLayout lnClipArea = findViewById(R.id.lnOverlay);
        RelativeLayout.LayoutParams clipLayout = (RelativeLayout.LayoutParams) lnClipArea.getLayoutParams();
        clipLayout.width = displaySize.x;
        clipLayout.height = displaySize.y;
        clipLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        lnClipArea.setLayoutParams(clipLayout);

        // Created in code and sized MATCH_PARENT, so it fills lnClipArea.
        mOverlay = new Overlay(this);
        mOverlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mOverlay.SetOverlayListener(this);
        lnClipArea.addView(mOverlay);
        imgCapture = (ImageButton) findViewById(R.id.imgCapture);
        imgCapture.setOnClickListener(this);
        imgCloseCamera = (ImageButton) findViewById(R.id.imgCloseCamera);
        imgCloseCamera.setOnClickListener(this);
        imgFlash = (ImageButton) findViewById(R.id.imgFlash);
        imgFlash.setOnClickListener(this);
        imgSwitchCam = (ImageButton) findViewById(R.id.imgSwitchCam);
        imgSwitchCam.setOnClickListener(this);
        Log.i(this.mClassName, "End onCreate");
    }
    /**
     * Reads the overlay size and matrix from the old preview before stopping it, because the
     * replacement preview is a new object and would otherwise start without them. The old view
     * must leave lnCamera before addViewToCamera adds the new one. For example, if the overlay was
     * moved to some rectangle before switching to the back camera, that same rectangle is set on
     * the new preview.
     */
    private void switchCamera(int cameraType) {
        Log.i(this.mClassName, "Start switchCamera");
        Point overlaySize = cameraPreview.getOverlaySize();
        RectF overlayRec = cameraPreview.getOverlayMatrix();
        cameraPreview.stopCamera();
        lnCamera.removeView(cameraPreview);
        cameraPreview = mCameraManager.createNewCameraPreview(cameraType);
        cameraPreview.SetOverlayListener(this);
        cameraPreview.setOverlayMatrix(overlayRec);
        cameraPreview.setOverlaySize(overlaySize);
        addViewToCamera();
        Log.i(this.mClassName, "End switchCamera");
    }
    /**
     * Measures the display again and repeats the sizing from onCreate for the new preview view.
     */
    private void addViewToCamera() {
        Log.i(this.mClassName, "Start addViewToCamera");
        RelativeLayout.LayoutParams cameraLayout = (RelativeLayout.LayoutParams) lnCamera.getLayoutParams();
        Point displaySize = new Point();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(displaySize);
        cameraLayout.width = displaySize.x;
        cameraLayout.height = displaySize.y;
        cameraLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lnCamera.setLayoutParams(cameraLayout);
        lnCamera.addView(cameraPreview, new LinearLayout.LayoutParams(displaySize.x, displaySize.y));
        Log.i(this.mClassName, "End addViewToCamera");
    }
    @Override
    public void onClick(View view) {
        Log.i(this.mClassName, "Start onClick " + view.getId());
        switch (view.getId()) {
            case R.id.imgCloseCamera:
                finish();
                break;
            case R.id.imgFlash:
                // switchFlash receives the live camera type and the current state and returns the
                // new state; the icon follows the returned value, not a local toggle.
                isAutoFlash = cameraPreview.switchFlash(mCurrentCameraType, isAutoFlash);
                if (isAutoFlash) {
                    imgFlash.setBackgroundResource(R.drawable.flash_on_selector);
                } else {
                    imgFlash.setBackgroundResource(R.drawable.flash_off_selector);
                }
                break;
            case R.id.imgSwitchCam:
                if (mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
                } else {
                    mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                switchCamera(mCurrentCameraType);
                break;
            case R.id.imgCapture:
                // Capture finishes later, through finishCapture.
                cameraPreview.startCaptureProcessing();
                break;
        }
        Log.i(this.mClassName, "End onClick " + view.getId());
    }
    @Override
    public void finishCapture(Bitmap bitmap) {
        Log.i(this.mClassName, "Start finishCapture");
        ImageUtil.storeBitmapInternalStorage(bitmap, getApplicationContext());
        setResult(RESULT_OK);
        finish();
        Log.i(this.mClassName, "End finishCapture");
    }
    @Override
    public void OnOverlayTouched() {
        cameraPreview.SetOverLayTouched(true);
    }
    @Override
    public void OnOverlayRelease() {
        mOverlay.overlayIsSelecting(false);
    }
    @Override
    public void OnOverlayScale(boolean isBiger) {
        mOverlay.Zoom(isBiger);
    }
    @Override
    public void OnOverlayMoveTo(float X, float Y) {
        mOverlay.MoveOverLayto(X, Y);
    }
    /**
     * Matrix and size updates are kept in cameraPreview, which is where switchCamera reads them
     * back before replacing that preview.
     */
    @Override
    public void OnMatrixChanged(RectF rec) {
        cameraPreview.setOverlayMatrix(rec);
    }
    @Override
    public void OnOverlaySize(Point point) {
        cameraPreview.setOverlaySize(point);
    }
}
