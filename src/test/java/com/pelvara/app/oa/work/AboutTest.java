package com.pelvara.app.oa.work;

import android.widget.TextView;

import com.pelvara.app.oa.work.activity.AboutActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** About: the version and the copyright of this year; the service phone goes to the dialer. */
public class AboutTest extends AppTest {

    @Test
    public void aboutShowsTheVersionAndCallsTheService() {
        host.signIn();
        host.openLink("qywzk://setting/about");
        assertTrue(host.current() instanceof AboutActivity);
        assertEquals("V1.0.1", ((TextView) host.find("#version")).getText().toString());
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) host.find("#copyright")).getText().toString());

        // Clears events recorded so far so the check sees only what the tap sent.
        host.takeEvents();
        host.tap("客服电话");
        String events = host.takeEvents().toString();
        assertTrue(events, events.contains("android.intent.action.DIAL") && events.contains("tel:4001234567"));
    }
}
