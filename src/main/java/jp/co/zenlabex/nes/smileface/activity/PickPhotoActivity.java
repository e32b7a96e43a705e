/*
 * Lets the player supply a photo either from the device gallery or through the app's own camera
 * screen, saves the resulting bitmap to internal storage, and then opens GuessMeActivity. On every
 * resume it asks for all of Utilities.PERMISSIONS until they are granted, and it closes itself if
 * any of them is refused. The camera button first opens GuideCaptureActivity while the
 * FIRST_OPEN_CAMERA preference is still true. Otherwise it opens CameraSurfaceActivity. Both are
 * started with TAKE_PHOTO_BY_CAMERA, so their OK results reach the same branch of
 * onActivityResult.
 */
package jp.co.zenlabex.nes.smileface.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.zenlabex.nes.smileface.R;
import jp.co.zenlabex.nes.smileface.util.ComonUtils;
import jp.co.zenlabex.nes.smileface.util.ImageUtil;
import jp.co.zenlabex.nes.smileface.util.Utilities;

public class PickPhotoActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnChoosePhoto;
    private ImageButton btnTakePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_photo);
        btnChoosePhoto = (ImageButton) findViewById(R.id.btnChoosePhoto);
        btnChoosePhoto.setOnClickListener(this);
        btnTakePhoto = (ImageButton) findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setOnClickListener(this);

        TextView txtTakePhoto = (TextView) findViewById(R.id.txtTakePhoto);
        TextView txtGallery = (TextView) findViewById(R.id.txtGallery);
        Typeface fontMvboli = Typeface.createFromAsset(getAssets(), Utilities.FONT_MV_BOLI);
        txtGallery.setTypeface(fontMvboli);
        txtTakePhoto.setTypeface(fontMvboli);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each resume rather than once in onCreate, so the request is shown again
        // whenever the player comes back with any permission still missing.
        if (!hasPermissions(this, Utilities.PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, Utilities.PERMISSIONS, Utilities.PERMISSION_ALL);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTakePhoto:
                cameraIntent();
                break;
            case R.id.btnChoosePhoto:
                // The gallery chooser opens only when isActivityIsResume reports true. The camera
                // button has no such check.
                if (isActivityIsResume()) {
                    galleryIntent();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result matches neither branch, so the player stays on this screen
        // with nothing stored.
        if (resultCode == RESULT_OK) {
            if (requestCode == ComonUtils.CHOOSE_PHOTO_FROM_GALLARY) {
                // The bitmap is decoded from the returned data and written to internal storage
                // before GuessMeActivity is started, so the store always happens first.
                Bitmap imageToStore = ImageUtil.onSelectFromGalleryResult(getApplicationContext(), data);
                ImageUtil.storeBitmapInternalStorage(imageToStore, getApplicationContext());
                Intent guessMe = new Intent(this, GuessMeActivity.class);
                startActivity(guessMe);
            } else if (requestCode == ComonUtils.TAKE_PHOTO_BY_CAMERA) {
                // The camera result is not read from data: the photo is loaded back from storage
                // by getTakenPhotoFromStorage and stored again. START_FROM_CAMERA_SCREEN marks
                // that the image came from the camera path.
                ImageUtil.storeBitmapInternalStorage(ImageUtil.getTakenPhotoFromStorage(getApplicationContext()), getApplicationContext());
                Intent guessMe = new Intent(this, GuessMeActivity.class);
                guessMe.putExtra(Utilities.START_FROM_CAMERA_SCREEN, true);
                startActivity(guessMe);
            }

        }
    }

    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(
                Intent.createChooser(intent, this.getResources().getString(R.string.str_select_file)),
                ComonUtils.CHOOSE_PHOTO_FROM_GALLARY);
    }

    private void cameraIntent() {
        // The flag defaults to true when it has never been written, so the first tap shows the
        // guide. This class reads the flag but never changes it.
        SharedPreferences settingVariable = getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
        boolean firstStartCamera = settingVariable.getBoolean(Utilities.FIRST_OPEN_CAMERA, true);
        if (firstStartCamera) {
            Intent guide = new Intent(this, GuideCaptureActivity.class);
            guide.putExtra(Utilities.SCREEN_NAME, Utilities.PICK_PHOTO_SCREEN);
            guide.putExtra(Utilities.FOR_RESULT, true);
            // The guide uses the camera's request code, so an OK result from it is handled exactly
            // like a captured photo.
            startActivityForResult(guide, ComonUtils.TAKE_PHOTO_BY_CAMERA);
        } else {
            // A missing CAMERA permission is requested under REQUEST_CAMERA.
            // onRequestPermissionsResult here only acts on PERMISSION_ALL, so the player must tap
            // again after granting it.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        Utilities.REQUEST_CAMERA);
            } else {
                Intent camera = new Intent(this, CameraSurfaceActivity.class);
                camera.putExtra(Utilities.SCREEN_NAME, Utilities.PICK_PHOTO_SCREEN);
                camera.putExtra(Utilities.FOR_RESULT, true);
                startActivityForResult(camera, ComonUtils.TAKE_PHOTO_BY_CAMERA);
            }
        }

    }

    /**
     * Returns true below Android M, where permissions are granted at install, and also when
     * context or permissions is null. Otherwise it returns false at the first permission not
     * granted. For example, with two permissions where only the second is denied, it returns
     * false. An empty array returns true.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        if (requestCode == Utilities.PERMISSION_ALL) { // Request code for permission
            for (int result : grantResults) {
                // PERMISSION_DENIED is -1 and PERMISSION_GRANTED is 0, so a negative entry means a
                // refusal. An empty grantResults array, which comes from an interrupted request,
                // leaves the screen open.
                if (result < 0) {
                    Toast.makeText(this, "You must accept all permissions to play game", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }
}
