/*
 * A plain Robolectric test without the app host, so it starts the viewer by hand. The viewer's
 * result arrives as a PreviewFinishEvent on the default EventBus, caught by a Receiver registered
 * before the viewer starts and unregistered afterwards. ActionForDelete only records a start
 * intent, which is taken from the shadow application and built into a live activity. Picking the
 * next-step item and finishing the activity must come before the event fields are read.
 */
package com.pelvara.app.oa.file;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanritor.file.model.PreviewFinishEvent;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image viewer in the delete mode of an editing screen: deleting an image and leaving hands the
 * remaining local paths back to that screen under its key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanImagesDeleteTest {

    /**
     * EventBus delivers to public onEvent methods by parameter type, so the class and method must
     * stay public. The last event received is kept for the assertions.
     */
    public static class Receiver {
        PreviewFinishEvent event;

        public void onEvent(PreviewFinishEvent event) {
            this.event = event;
        }
    }

    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() {
        // Fresco is initialized before any viewer is built, because drawee views cannot be
        // inflated without it.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(receiver);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance from receiving events posted by later tests.
        EventBus.getDefault().unregister(receiver);
    }

    @Test
    public void deletedImageIsLeftOutOfTheListHandedBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Position 1 is b.jpg, the image absent from the list handed back. element-7 is the key
        // the event must return.
        ScanImagesActivity.ActionForDelete(app, Arrays.asList("file:///sdcard/a.jpg", "file:///sdcard/b.jpg",
                "file:///sdcard/c.jpg"), 1, "element-7", true, true);
        // The started activity is not launched by Robolectric, so its recorded intent is built by
        // hand below.
        Intent started = shadowOf(app).getNextStartedActivity();

        ScanImagesActivity viewer = Robolectric.buildActivity(ScanImagesActivity.class, started).setup().get();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.next_step));
        // The event is checked only after finish, and the assertions then find it set.
        viewer.finish();

        assertEquals("element-7", receiver.event.path);
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/c.jpg"), receiver.event.files);
        assertTrue(receiver.event.isSkipCompress());
    }
}
