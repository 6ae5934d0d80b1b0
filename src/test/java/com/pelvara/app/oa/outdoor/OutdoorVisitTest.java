/*
 * Enters the app fully, then runs the visit form and checks the posted visit, the form's event-bus
 * registration and what happens to a discarded visit. OutdoorSeeds.enterApp syncs the address book
 * that the report-to picker reads. ContactManager keeps that book in a singleton, so it is
 * released before and after each test. The KnownAddress street is cleared at the same points, so
 * each test sets its own.
 */
package com.pelvara.app.oa.outdoor;

import android.widget.TextView;

import com.lanritor.contact.ContactManager;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.outdoor.other.event.LocationEvent;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A visit at a customer's site (qywzk://outdoor/signIn): the device's position and its address,
 * a photo taken on the spot and the colleague it is reported to go to the server with the
 * visit's title and content.
 */
@Config(shadows = KnownAddress.class)
public class OutdoorVisitTest extends AppTest {

    @Before
    public void noAddressBookYet() {
        ContactManager.release();
        KnownAddress.street = null;
    }

    @After
    public void dropAddressBook() {
        ContactManager.release();
        KnownAddress.street = null;
    }

    @Test
    public void visitWithPhotoAndPlaceReachesTheServer() throws Exception {
        OutdoorSeeds.enterApp(host, server);
        OutdoorSeeds.deviceAt(host, 31.2304, 121.4737, "人民大道200号");

        host.openLink("qywzk://outdoor/signIn");
        // The shown place is longer than the street given to deviceAt, and the posted place must
        // match this full text.
        assertTrue(host.shows("上海市黄浦区人民大道200号"));
        host.type("#mTitleEdit", "拜访客户");
        host.type("#mReportContentEdit", "谈合同");
        // Opens the colleague picker, which lists the synced address book; 提交 confirms the choice.
        host.tap("#mReportToView");
        host.tap("李雷");
        host.tap("提交");
        // The photo is taken through the 拍照 option of the image button, which gives the single
        // attachment checked below.
        host.tap("#image_button");
        host.tap("拍照");
        host.tap("发送");

        // Sending happens in the background, so this waits up to 10,000 ms for the outdoor post.
        assertTrue(host.runUntil(() -> !server.received("outdoor").isEmpty(), 10000));
        JSONObject visit = new JSONObject(server.lastBody("outdoor"));
        assertEquals("拜访客户", visit.getString("title"));
        assertEquals("谈合同", visit.getString("content"));
        assertEquals("上海市黄浦区人民大道200号", visit.getString("place"));
        assertEquals(1002, visit.getJSONArray("reportToIds").getLong(0));
        assertEquals(1, visit.getJSONArray("attachments").length());
        // The coordinate must carry the latitude that deviceAt set.
        assertTrue(visit.getString("coordinate").contains("31.23"));
    }

    @Test
    public void closedVisitScreenNoLongerListensForConfigChanges() throws Exception {
        OutdoorSeeds.enterApp(host, server);
        host.openLink("qywzk://outdoor/signIn");
        // While open, the form is subscribed on the default EventBus for LocationEvent. After
        // navigating up there must be no subscriber, so a closed screen receives no more location
        // events.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(LocationEvent.class));
        host.tap("Navigate up");
        assertFalse(host.current() instanceof ODAttendanceActivity);
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(LocationEvent.class));
    }

    @Test
    public void discardedVisitIsNotShownAgain() throws Exception {
        OutdoorSeeds.enterApp(host, server);
        OutdoorSeeds.deviceAt(host, 31.2304, 121.4737, "人民大道200号");

        host.openLink("qywzk://outdoor/signInOut");
        assertTrue(host.shows("上海市黄浦区人民大道200号"));
        // Tapping the image switches the form to the sign-out action, so the label reads 签退.
        host.tap("#mOutDoorImage");
        assertEquals("签退", ((TextView) host.find("#mOutDoorText")).getText().toString());
        // the form's first-visit guide goes on and ends with taps (three steps); then the back key
        // asks what to do with the visit
        while (host.shows("#guide_message")) {
            host.tap("#guide_message");
        }
        // Back asks what to do with the unsent visit, and 放弃 followed by 确定 drops it.
        host.back();
        host.tap("放弃");
        host.tap("确定");
        assertFalse(host.current() instanceof ODAttendanceActivity);

        host.openLink("qywzk://outdoor/signInOut");
        assertTrue(host.current() instanceof ODAttendanceActivity);
        // Reopened, the form starts again at sign-in and does not bring back the discarded visit.
        assertEquals("签到", ((TextView) host.find("#mOutDoorText")).getText().toString());
    }
}
