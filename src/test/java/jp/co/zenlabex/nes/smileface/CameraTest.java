/*
 * Robolectric tests that drive the camera screen from launch through the app's own screens,
 * covering capture and crop, dragging and pinching the frame, and switching camera and flash.
 * Every test starts from two fake cameras, granted permissions and an agreement flag that is
 * already stored. The shadow surface holder fires no callbacks, so show() calls surfaceCreated by
 * hand and then draws the window. Camera frames and activity results are also delivered by hand
 * through the shadows, because nothing in the test runs a real camera or routes results between
 * activities.
 */
package jp.co.zenlabex.nes.smileface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;

import jp.co.zenlabex.nes.smileface.activity.CameraPreview;
import jp.co.zenlabex.nes.smileface.activity.CameraSurfaceActivity;
import jp.co.zenlabex.nes.smileface.activity.GuessMeActivity;
import jp.co.zenlabex.nes.smileface.activity.GuideCaptureActivity;
import jp.co.zenlabex.nes.smileface.util.ImageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest extends AppTestBase {

    @Before
    public void device() {
        // A phone with a back camera turned 90 degrees and a front one turned 270, as most have.
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Camera id 0 is the back camera and id 1 the front one. Both give a display rotation of
        // 90 through getDisplayOrientation.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Stored before launch so that every test starts with this flag already true.
        prefs().edit().putBoolean("have_agreed_usage_agreement", true).commit();
    }

    private CameraPreview preview(Activity camera) {
        // The test takes the preview to be the first child of the lnCamera container.
        return (CameraPreview) ((ViewGroup) camera.findViewById(R.id.lnCamera)).getChildAt(0);
    }

    /** The surface appears and the screen is drawn, as the system does for a shown activity. */
    private CameraPreview show(Activity camera) throws InterruptedException {
        CameraPreview preview = preview(camera);
        // Calls every registered callback, including CameraPreview's, so its surfaceCreated opens
        // and starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        render(camera);
        return preview;
    }

    private void render(Activity activity) throws InterruptedException {
        // A condition that is already true just idles the main looper once.
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private Camera camera(CameraPreview preview) {
        // There is no getter for the camera, and the field is null after stopCamera.
        return ReflectionHelpers.getField(preview, "mCamera");
    }

    private void touch(Activity activity, int action, float[]... points) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Sent through the decor view so that views above the preview get the event first, as on a
        // device.
        MotionEvent event = MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void firstCameraUseGoesThroughTheGuideAndCaptureReturnsTheCroppedPhoto() throws Exception {
        Activity pick = afterSplash(launch());
        click(pick.findViewById(R.id.btnTakePhoto));
        // Kept so that results can be fed back to these activities by hand later.
        Intent toGuide = started(pick);
        GuideCaptureActivity guide = next(pick);
        click(guide.findViewById(R.id.btnGotIt));
        // Pressing the guide button clears the first-time flag.
        assertFalse(prefs().getBoolean("First_time_open_camera", true));
        Intent toCamera = started(guide);
        CameraSurfaceActivity camera = next(guide);

        CameraPreview preview = show(camera);
        assertTrue(shadowOf(camera(preview)).isPreviewing());
        RectF frame = preview.getOverlayMatrix();
        click(camera.findViewById(R.id.imgCapture));
        // A 640x480 NV21 frame holds 307200 luma bytes plus half as many chroma bytes, 460800 in
        // all. All bytes set to 128 decode to a uniform gray.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        // Delivers the frame to the one-shot callback, which crops it and hands it to
        // finishCapture.
        shadowOf(camera(preview)).invokePreviewCallback(nv21);

        // The front preview is turned 90 degrees: the 640x480 frame shows as 480x640.
        Bitmap stored = ImageUtil.getTakenPhotoFromStorage(context);
        // This follows cropFrame's scaling. An overlay 1080 wide with a frame 540 wide expects
        // 540*480/1080 = 240.
        assertEquals(Math.round(frame.width() * 480 / preview.getOverlaySize().x), stored.getWidth());
        assertEquals(Math.round(frame.height() * 640 / preview.getOverlaySize().y), stored.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());

        // Robolectric does not pass results between activities, so each one is fed in turn, and
        // the guide passes RESULT_OK on.
        shadowOf(guide).receiveResult(toCamera, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        shadowOf(pick).receiveResult(toGuide, Activity.RESULT_OK, null);
        GuessMeActivity guess = next(pick);
        Bitmap shown = ((BitmapDrawable) ((ImageView) guess.findViewById(R.id.takenImage)).getDrawable()).getBitmap();
        // The shown photo has the stored photo's width.
        assertEquals(stored.getWidth(), shown.getWidth());

        // The guide was for the first use only.
        click(pick.findViewById(R.id.btnTakePhoto));
        assertEquals(CameraSurfaceActivity.class.getName(), started(pick).getComponent().getClassName());
    }

    private CameraSurfaceActivity openCamera() throws Exception {
        // Clearing the flag skips the guide, so the button opens the camera directly.
        prefs().edit().putBoolean("First_time_open_camera", false).commit();
        Activity pick = afterSplash(launch());
        click(pick.findViewById(R.id.btnTakePhoto));
        return next(pick);
    }

    @Test
    public void draggingTheFrameBorderMovesItAndPinchingZoomsIt() throws Exception {
        CameraSurfaceActivity camera = openCamera();
        CameraPreview preview = show(camera);
        RectF start = new RectF(preview.getOverlayMatrix());
        float y = start.centerY();

        // The down lands 5 pixels inside the left border. The move then shifts it by (10, 20), and
        // the frame is expected to move by the same amount within 0.5.
        touch(camera, MotionEvent.ACTION_DOWN, new float[] {start.left + 5, y});
        touch(camera, MotionEvent.ACTION_MOVE, new float[] {start.left + 15, y + 20});
        touch(camera, MotionEvent.ACTION_UP, new float[] {start.left + 15, y + 20});
        render(camera);
        RectF moved = new RectF(preview.getOverlayMatrix());
        assertEquals(start.left + 10, moved.left, 0.5f);
        assertEquals(start.top + 20, moved.top, 0.5f);
        assertEquals(start.width(), moved.width(), 0.5f);

        // A touch inside the frame, away from its border, focuses there and moves nothing.
        touch(camera, MotionEvent.ACTION_DOWN, new float[] {moved.centerX(), moved.centerY()});
        touch(camera, MotionEvent.ACTION_MOVE, new float[] {moved.centerX() + 30, moved.centerY()});
        touch(camera, MotionEvent.ACTION_UP, new float[] {moved.centerX() + 30, moved.centerY()});
        render(camera);
        // A focus tap leaves the frame exactly where it was.
        assertEquals(moved, preview.getOverlayMatrix());

        float[] left = {moved.left + 5, moved.centerY()};
        float[] right = {moved.right - 5, moved.centerY()};
        touch(camera, MotionEvent.ACTION_DOWN, left);
        // The action index bits mark pointer 1 as the finger that went down.
        touch(camera, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), left, right);
        // Each step spreads the fingers another 5 pixels apiece, so the scale factor stays above 1
        // and every step zooms in.
        for (int step = 1; step <= 6; step++) {
            touch(camera, MotionEvent.ACTION_MOVE, new float[] {left[0] - 5 * step, left[1]}, new float[] {right[0] + 5 * step, right[1]});
        }
        touch(camera, MotionEvent.ACTION_UP, left);
        render(camera);
        assertTrue(preview.getOverlayMatrix().width() > moved.width());
    }

    @Test
    public void switchingCameraKeepsTheFrameAndTheFlashIconFollows() throws Exception {
        CameraSurfaceActivity camera = openCamera();
        CameraPreview front = show(camera);
        // Id 1 is the front camera, which the camera screen opens first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        RectF frame = front.getOverlayMatrix();
        Camera frontCamera = camera(front);

        click(camera.findViewById(R.id.imgSwitchCam));
        CameraPreview back = preview(camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The switch releases the first camera before the second one opens.
        assertTrue(shadowOf(frontCamera).isReleased());
        // The frame and size carry over by value to the new preview.
        assertEquals(frame, back.getOverlayMatrix());
        assertEquals(front.getOverlaySize(), back.getOverlaySize());

        View flash = camera.findViewById(R.id.imgFlash);
        // The first click turns on automatic flash and the on icon, and the second turns both off.
        click(flash);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera(back).getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on_selector, shadowOf(flash.getBackground()).getCreatedFromResId());
        click(flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(back).getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off_selector, shadowOf(flash.getBackground()).getCreatedFromResId());

        click(camera.findViewById(R.id.imgCloseCamera));
        assertTrue(camera.isFinishing());
    }
}
