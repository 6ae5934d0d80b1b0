/*
 * Checks PermissionActivity's round trip. The test builds a PermissionResultReceiver whose
 * callbacks append "granted N" or "denied N" to answers, starts the screen with a request code and
 * permissions, and settles the host so the screen runs. The Robolectric shadow of the application
 * sets which permissions are held, and the screen's shadow records what was requested. The
 * system's answer is fed in by calling onRequestPermissionsResult directly. Assertions compare
 * answers as one string, so the callback kind and the request code given to startActivity are
 * checked together.
 */
package com.pelvara.app.oa.runtimepermission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.host.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runtime permissions through the app's permission screen: a missing permission is asked of the
 * system and its refusal reaches the caller's receiver with the caller's request code; of two
 * permissions asked, one refused makes the request refused; a held permission is reported granted
 * without asking and its screen closes.
 */
public class PermissionRequestTest extends AppTest {

    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> answers = new ArrayList<>();

    private PermissionResultReceiver receiver() {
        // The receiver is built on the main looper's handler, so its callbacks can be posted
        // there; each test settles the host before reading answers.
        PermissionResultReceiver receiver = new PermissionResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setGrantedCallback((requestCode, resultCode, data) -> answers.add("granted " + requestCode));
        receiver.setDeniedCallback((requestCode, resultCode, data) -> answers.add("denied " + requestCode));
        return receiver;
    }

    @Test
    public void missingPermissionIsAskedAndItsRefusalReported() {
        // Denying the permission in the shadow makes it missing, so the screen has to ask the
        // system for it.
        shadowOf(host.app()).denyPermissions(Manifest.permission.CAMERA);
        PermissionActivity.startActivity(host.app(), 7, receiver(), Manifest.permission.CAMERA);
        host.settle();
        PermissionActivity screen = (PermissionActivity) host.current();
        // The shadow keeps the last request made, and its first requested permission must be the
        // camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // No dialog is answered in this test, so the result is delivered by hand. It uses the
        // screen's own request code, not 7; 7 is the caller's code that must come back through the
        // receiver.
        screen.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        // Exactly one callback ran, the denied one, and it carried the caller's code 7.
        assertEquals("[denied 7]", answers.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oneOfTwoPermissionsRefusedIsReportedRefused() {
        shadowOf(host.app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PermissionActivity.startActivity(host.app(), 9, receiver(), Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        host.settle();
        PermissionActivity screen = (PermissionActivity) host.current();

        // With camera granted and audio denied, one refusal is enough to yield a single denied
        // answer with code 9 and no granted answer.
        screen.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        host.settle();
        assertEquals("[denied 9]", answers.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void heldPermissionIsReportedWithoutAsking() {
        shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA);
        // The screen may already be gone by the time startActivity has settled, so a lifecycle
        // callback captures the instance as it is created.
        List<Activity> created = new ArrayList<>();
        host.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        PermissionActivity.startActivity(host.app(), 8, receiver(), Manifest.permission.CAMERA);
        host.settle();
        assertEquals("[granted 8]", answers.toString());
        // The first activity created after registration is taken to be the permission screen; the
        // cast fails the test if a different activity came first.
        PermissionActivity screen = (PermissionActivity) created.get(0);
        // Null means the screen made no permission request at all.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        // Nothing is asked, so the invisible screen closes at once rather than waiting for a result.
        assertTrue(screen.isFinishing() || screen.isDestroyed());
        assertFalse(host.current() instanceof PermissionActivity);
    }
}
