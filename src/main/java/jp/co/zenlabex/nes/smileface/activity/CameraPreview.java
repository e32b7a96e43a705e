/*
 * Shows one camera's live preview and turns touches and a capture request into overlay moves,
 * focus and a cropped photo. The camera opens in the constructor. surfaceCreated reopens it if
 * stopCamera had released it, then rotates and starts the preview. surfaceDestroyed releases it
 * again. Touch handling reads the overlay flag that SetOverLayTouched sets from outside: while it
 * is set, drags and pinches go to the OverlayTouchListener, and otherwise a down focuses. A
 * capture needs setOverlayMatrix and setOverlaySize to have been called and the context to
 * implement CaptureInterface, because the frame callback crops against the first two and casts the
 * last.
 */
package jp.co.zenlabex.nes.smileface.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Collections;

import jp.co.zenlabex.nes.smileface.accessor.OverlayTouchListener;
import jp.co.zenlabex.nes.smileface.cameramanager.CaptureInterface;
import jp.co.zenlabex.nes.smileface.util.Utilities;

/**
 * Live preview of one camera. Once the overlay reports a touch on its border, drags and pinches on
 * the preview move and zoom the overlay; a touch elsewhere focuses there. A capture takes the next
 * preview frame, crops it to the overlay frame and hands it to the activity's finishCapture.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    /**
     * Half the side of the focus area, in the camera's -1000..1000 area coordinates.
     */
    private static final int FOCUS_AREA_HALF = 100;
    /**
     * Passed as the camera id to Camera.open and getCameraInfo, and in cropFrame also compared
     * with CAMERA_FACING_FRONT to decide on mirroring.
     */
    private final int mCameraType;
    /**
     * Null between stopCamera and the next surfaceCreated.
     */
    private Camera mCamera;
    private OverlayTouchListener mOverlayListener;
    /**
     * Set only from outside through SetOverLayTouched and cleared on every up or cancel, so each
     * new gesture counts as a focus tap unless the flag is set again.
     */
    private boolean isOverlayTouched;
    /**
     * The overlay frame, in the same coordinate space as mOverlaySize; cropFrame scales it onto
     * the picture.
     */
    private RectF mOverlayMatrix;
    private Point mOverlaySize;
    /**
     * Position of the previous event of any kind, so each move reports only the step since the
     * last event and not the distance from the down.
     */
    private float mLastX;
    private float mLastY;
    private final ScaleGestureDetector mScaleDetector;

    public CameraPreview(Context context, int cameraType) {
        super(context);
        mCameraType = cameraType;
        mCamera = Camera.open(cameraType);
        getHolder().addCallback(this);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Only the direction reaches the listener, once per scale step: fingers spreading
                // give a factor above 1 and report true.
                if (isOverlayTouched && mOverlayListener != null) {
                    mOverlayListener.OnOverlayScale(detector.getScaleFactor() > 1f);
                }
                return true;
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Reopened because stopCamera nulls the field when the surface goes away.
            if (mCamera == null) {
                mCamera = Camera.open(mCameraType);
            }
            // cropFrame applies this same rotation, so the saved crop is turned the way the screen
            // showed it.
            mCamera.setDisplayOrientation(getDisplayOrientation());
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    public void stopCamera() {
        // The null check makes a second call, or one after surfaceDestroyed, do nothing.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event before the switch, so a pinch is tracked whatever the
        // action is.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOverlayTouched) {
                    focusAt(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one pointer moves the frame, so a two-finger pinch does not also drag it.
                // For example, last x 100 and now 110 move it by 10.
                if (isOverlayTouched && event.getPointerCount() == 1 && mOverlayListener != null) {
                    mOverlayListener.OnOverlayMoveTo(event.getX() - mLastX, event.getY() - mLastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isOverlayTouched && mOverlayListener != null) {
                    mOverlayListener.OnOverlayRelease();
                }
                isOverlayTouched = false;
                break;
        }
        // Stored for a down too, so the first move is measured from the down point.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    private void focusAt(float x, float y) {
        Camera.Parameters params = mCamera.getParameters();
        // Cameras that take no focus areas ignore the tap.
        if (params.getMaxNumFocusAreas() > 0) {
            // Maps the view position linearly onto the area range. Taking that range as
            // -1000..1000, x 540 on a view 1080 wide gives 540/1080*2000 - 1000 = 0.
            int centerX = Math.round(x / getWidth() * (Utilities.AF_AREA_MAX - Utilities.AF_AREA_MIN)) + Utilities.AF_AREA_MIN;
            int centerY = Math.round(y / getHeight() * (Utilities.AF_AREA_MAX - Utilities.AF_AREA_MIN)) + Utilities.AF_AREA_MIN;
            // Clamps the square so it stays inside the range. A centre of 950 gives min(800, 850)
            // = 800, so the area spans 800..1000.
            int left = Math.max(Utilities.AF_AREA_MIN, Math.min(Utilities.AF_AREA_MAX - 2 * FOCUS_AREA_HALF, centerX - FOCUS_AREA_HALF));
            int top = Math.max(Utilities.AF_AREA_MIN, Math.min(Utilities.AF_AREA_MAX - 2 * FOCUS_AREA_HALF, centerY - FOCUS_AREA_HALF));
            Rect area = new Rect(left, top, left + 2 * FOCUS_AREA_HALF, top + 2 * FOCUS_AREA_HALF);
            // One area replaces any set by an earlier tap.
            params.setFocusAreas(Collections.singletonList(new Camera.Area(area, Utilities.AF_AREA_WEIGHT)));
            mCamera.setParameters(params);
            mCamera.autoFocus(null);
        }
    }

    /**
     * @return the new flash state: true for automatic flash, false for off
     */
    public boolean switchFlash(int cameraType, boolean isAutoFlash) {
        // The new state comes from the caller's flag and not from the camera, so the caller must
        // keep the returned value and pass it back on the next call.
        boolean newState = !isAutoFlash;
        Camera.Parameters params = mCamera.getParameters();
        params.setFlashMode(newState ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(params);
        return newState;
    }

    public void startCaptureProcessing() {
        // Only the next frame is taken. The context cast throws if the activity does not implement
        // CaptureInterface.
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // The buffer size is read when the frame arrives, so the crop uses the real frame
                // size.
                Camera.Size size = camera.getParameters().getPreviewSize();
                ((CaptureInterface) getContext()).finishCapture(cropFrame(data, size.width, size.height));
            }
        });
    }

    /**
     * Turns an NV21 preview frame the way the preview shows it and cuts out the overlay
     * frame; the preview fills the view, so view coordinates scale straight onto the picture.
     */
    private Bitmap cropFrame(byte[] nv21, int width, int height) {
        int rotation = getDisplayOrientation();
        // For 90 or 270 the picture's sides swap: a 640x480 frame shows as 480x640.
        boolean turned = rotation % 180 != 0;
        int pictureW = turned ? height : width;
        int pictureH = turned ? width : height;
        // Maps overlay coordinates to picture pixels. With an overlay size of 1080 wide and a
        // picture of 480, scaleX is 0.444, so a frame 540 wide crops 240 pixels.
        float scaleX = (float) pictureW / mOverlaySize.x;
        float scaleY = (float) pictureH / mOverlaySize.y;
        int cropW = Math.min(pictureW, Math.round(mOverlayMatrix.width() * scaleX));
        int cropH = Math.min(pictureH, Math.round(mOverlayMatrix.height() * scaleY));
        // Clamps the origin to 0..picture size minus crop size, so the crop never runs off the
        // picture.
        int cropX = Math.max(0, Math.min(pictureW - cropW, Math.round(mOverlayMatrix.left * scaleX)));
        int cropY = Math.max(0, Math.min(pictureH - cropH, Math.round(mOverlayMatrix.top * scaleY)));
        boolean mirrored = mCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT;

        int[] pixels = new int[cropW * cropH];
        // Each output pixel is traced back to its source position in the unrotated frame.
        for (int row = 0; row < cropH; row++) {
            for (int col = 0; col < cropW; col++) {
                int px = cropX + col;
                int py = cropY + row;
                int fx, fy;
                switch (rotation) {
                    // For 90 degrees, picture (px, py) comes from frame (py, height-1-px). In a
                    // 640x480 frame, picture (0,0) reads frame (0,479).
                    case 90:
                        fx = py;
                        fy = height - 1 - px;
                        break;
                    case 180:
                        fx = width - 1 - px;
                        fy = height - 1 - py;
                        break;
                    case 270:
                        fx = width - 1 - py;
                        fy = px;
                        break;
                    default:
                        fx = px;
                        fy = py;
                        break;
                }
                // The front preview is mirrored before it is turned, so the picture keeps what the
                // screen showed.
                if (mirrored) {
                    fx = width - 1 - fx;
                }
                // Rows are written one after another, so the output pixel (col, row) sits at
                // row*cropW+col.
                pixels[row * cropW + col] = nv21ToArgb(nv21, width, height, fx, fy);
            }
        }
        return Bitmap.createBitmap(pixels, cropW, cropH, Bitmap.Config.ARGB_8888);
    }

    private static int nv21ToArgb(byte[] nv21, int width, int height, int x, int y) {
        // NV21 holds width*height luma bytes first.
        int luma = Math.max(0, (0xff & nv21[y * width + x]) - 16);
        // Next come interleaved V,U pairs, one pair for each 2x2 block: row y>>1 and the even
        // column x&~1. For example, x=5, y=3 read row 1, column 4.
        int chroma = width * height + (y >> 1) * width + (x & ~1);
        int v = (0xff & nv21[chroma]) - 128;
        int u = (0xff & nv21[chroma + 1]) - 128;
        // Integer math keeps 10 extra fraction bits. An all-128 frame gives luma 112 and u=v=0, so
        // each channel is 1192*112 = 133504, and the shifts below turn that into 130.
        int r = clamp(1192 * luma + 1634 * v);
        int g = clamp(1192 * luma - 833 * v - 400 * u);
        int b = clamp(1192 * luma + 2066 * u);
        // The shifts take bits 10..17 of each 18-bit channel into the red, green and blue bytes.
        return 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
    }

    private static int clamp(int value) {
        // 262143 is 2^18-1, so each channel still fits 0..255 after dropping the 10 fraction bits.
        return Math.max(0, Math.min(262143, value));
    }

    /**
     * Rotation that shows the sensor's picture upright on the portrait screen.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraType, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so its sensor angle is turned the other way. An angle
            // of 270 gives 90, the same as a back camera at 90.
            return (360 - info.orientation % 360) % 360;
        }
        return info.orientation % 360;
    }

    public void SetOverlayListener(OverlayTouchListener listener) {
        mOverlayListener = listener;
    }

    public void SetOverLayTouched(boolean isTouched) {
        isOverlayTouched = isTouched;
    }

    public RectF getOverlayMatrix() {
        return mOverlayMatrix;
    }

    /**
     * The RectF is stored by reference, so later changes the caller makes to it show in the next
     * crop.
     */
    public void setOverlayMatrix(RectF overlayMatrix) {
        mOverlayMatrix = overlayMatrix;
    }

    public Point getOverlaySize() {
        return mOverlaySize;
    }

    /**
     * x is the width and y is the height that the overlay frame is measured against.
     */
    public void setOverlaySize(Point overlaySize) {
        mOverlaySize = overlaySize;
    }
}
