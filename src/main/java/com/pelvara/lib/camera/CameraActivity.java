package com.pelvara.lib.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * 拍照
 * <p/>
 * Takes one picture through the device's camera (the image-capture intent, written into a file of
 * the app's picture folder) and hands it back to the caller as RESULT_OK with the picture's file
 * uri as data. A cancelled or failed capture ends with RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private static final String STATE_PATH = "picture_path";

    private File pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The capture is already running; only its target file needs restoring.
            pictureFile = new File(savedInstanceState.getString(STATE_PATH));
            return;
        }
        pictureFile = CameraUtils.newPictureFile(this);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "您的手机上没有相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PATH, pictureFile.getAbsolutePath());
    }

    /**
     * A camera that wrote the file hands on that file; one that only returned a small picture in
     * the "data" extra gets that picture saved first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        Uri picture = null;
        if (resultCode == RESULT_OK) {
            if (pictureFile.length() > 0) {
                picture = Uri.fromFile(pictureFile);
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                picture = CameraUtils.saveBitmap(this, (Bitmap) data.getExtras().get("data"));
            }
        }
        if (picture != null) {
            setResult(RESULT_OK, new Intent().setData(picture));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
