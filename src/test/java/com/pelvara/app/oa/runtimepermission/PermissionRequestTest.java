package com.pelvara.app.oa.runtimepermission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.host.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runtime permissions through the app's permission screen: a missing permission is asked of the
 * system and its refusal reaches the caller's receiver with the caller's request code; a held
 * permission is reported granted without asking.
 */
public class PermissionRequestTest extends AppTest {

    private final List<String> answers = new ArrayList<>();

    private PermissionResultReceiver receiver() {
        PermissionResultReceiver receiver = new PermissionResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setGrantedCallback((requestCode, resultCode, data) -> answers.add("granted " + requestCode));
        receiver.setDeniedCallback((requestCode, resultCode, data) -> answers.add("denied " + requestCode));
        return receiver;
    }

    @Test
    public void missingPermissionIsAskedAndItsRefusalReported() {
        shadowOf(host.app()).denyPermissions(Manifest.permission.CAMERA);
        PermissionActivity.startActivity(host.app(), 7, receiver(), Manifest.permission.CAMERA);
        host.settle();
        PermissionActivity screen = (PermissionActivity) host.current();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        screen.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        assertEquals("[denied 7]", answers.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void heldPermissionIsReportedWithoutAsking() {
        shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA);
        PermissionActivity.startActivity(host.app(), 8, receiver(), Manifest.permission.CAMERA);
        host.settle();
        assertEquals("[granted 8]", answers.toString());
        assertNull(shadowOf((PermissionActivity) host.current()).getLastRequestedPermission());
    }
}
