package com.lanritor.file;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanritor.file.util.PhotoUtils;
import com.pelvara.host.HostRunner;
import com.pelvara.lib.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Take a photo: PhotoUtils opens the app's camera screen, which has the device camera write the
 * picture (here the host's stand-in: a file written where the capture intent asks) and hands the
 * picture's uri back to the caller. (On the host's device storage: the app's folders are taken
 * once per process, and the tests share one.)
 */
@RunWith(HostRunner.class)
@Config(application = Application.class)
public class TakePhotoTest {

    @Test
    public void cameraScreenHandsTheTakenPictureBack() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoUtils.openCamera(caller);

        ShadowActivity.IntentForResult open = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(4, open.requestCode);

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = new File(output.getPath());
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        out.close();

        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(picture.getAbsolutePath(), shadowOf(camera).getResultIntent().getData().getPath());
    }

    @Test
    public void cancelledCaptureReturnsNoPicture() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;

        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
