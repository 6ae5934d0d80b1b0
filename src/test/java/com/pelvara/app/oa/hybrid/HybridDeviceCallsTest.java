/*
 * Drives the meeting web app's bridge calls from start to finish. Each test signs in and opens the
 * page through meetingPage, then calls the "native" bridge as the page's script would. It then
 * waits in answerTo until the app evaluates a JavaScript answer that names the call's callback id.
 * A call that opens another screen is finished by acting on that screen (scanning, tapping, typing
 * or going back), and the answer reaches the page. The page field is set by meetingPage, so
 * answerTo can only be used after meetingPage in the same test.
 */
package com.pelvara.app.oa.hybrid;

import android.Manifest;
import android.os.Environment;

import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactManager;
import com.pelvara.app.oa.crm.activity.CrmCustomerActivity;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.pelvara.app.oa.work.activity.ZXingScanActivity;
import com.pelvara.app.oa.wxapi.WeChatDevice;
import com.pelvara.host.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bridge calls of a web app page that take the user to the device or to another screen and answer
 * the page with the result: a photo taken and uploaded, a scanned code, a shown place, picked
 * colleagues, a link shared to WeChat, a CRM customer created; and the errors the page gets for a
 * call without a permission, without its arguments, or cancelled; a recording starts again after
 * a start that failed.
 */
public class HybridDeviceCallsTest extends AppTest {

    /**
     * Shadow of the open page's web engine, set by meetingPage and read by answerTo, so it always
     * refers to the page from the latest meetingPage call.
     */
    private ShadowWebView page;

    /**
     * Runs after every test, whether it passed or failed, so the ContactManager is released even
     * when an assertion stopped the test early.
     */
    @After
    public void noAddressBook() {
        ContactManager.release();
    }

    /**
     * The page field must be set before loaded runs, because answerTo reads it; loaded reports the
     * page finished and returns the bridge the app added as "native".
     */
    private WebViewJavaScriptBridge meetingPage() {
        // The standard script is answered with qy.ready() so the page's bridge calls can be
        // answered afterwards.
        server.set("hybrid.standard.js", "\"qy.ready()\"");
        host.openLink("qywzk://meeting/list");
        page = HybridPages.page(host);
        return HybridPages.loaded(host);
    }

    /** Lets the app run until it answered the page's call callbackId, and returns the answer. */
    private String answerTo(String callbackId) {
        // The id is matched inside single quotes because answers take the form
        // javascript:qy.bridgeCallJS('p1', '...'). Only the last evaluated script is checked, so a
        // later evaluation can hide an answer. String.valueOf turns "nothing evaluated yet" (null)
        // into the text "null", which never matches. The test fails if runUntil with limit 10000
        // returns false.
        assertTrue("no answer to " + callbackId, host.runUntil(
                () -> String.valueOf(page.getLastEvaluatedJavascript()).contains("'" + callbackId + "'"), 10000));
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void photoIsUploadedAndScannedCodeReturned() {
        host.signIn();
        WebViewJavaScriptBridge bridge = meetingPage();

        // Taking a photo must cause exactly one upload request before the answer comes back.
        bridge.callNative("takePhoto", "{}", "p1");
        host.settle();
        String photo = answerTo("p1");
        assertEquals(1, server.received("upload").size());
        // The JSON answer sits inside a JavaScript string, so each of its quotes appears as a
        // backslash and a quote. In Java source that is written \\\", so "status":0 is checked as
        // \\\"status\\\":0, with a url starting with http.
        assertTrue(photo, photo.contains("'p1', '{\\\"status\\\":0") && photo.contains("\\\"url\\\":\\\"http"));
        assertTrue(host.current() instanceof HybridActivity);

        bridge.callNative("getBarCodeScan", "{}", "s1");
        host.settle();
        ((ZXingScanActivity) host.current()).onScanQRCodeSuccess("HZ-ROOM-0301");
        host.settle();
        assertTrue(host.current() instanceof HybridActivity);
        assertTrue(answerTo("s1").contains("\\\"text\\\":\\\"HZ-ROOM-0301\\\""));
    }

    @Test
    public void placeColleaguesAndSharedLinkAnswerThePage() {
        // Sync answer with one department (id 11, listing users 1001 and 1002) and those two
        // people, all with status 1.
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":["
                + "{\"id\":11,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"研发部\",\"parentId\":0,\"userIds\":[1001,1002]},"
                + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\"},"
                + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\"}]}");
        host.signIn();
        host.openLink("qywzk://main");
        // Waits until contact 1002 is valid, so the picker opened below can show that person.
        assertTrue(host.runUntil(() -> Contact.isValidContact(ContactManager.getInstance().getContact(1002L)), 10000));
        WebViewJavaScriptBridge bridge = meetingPage();

        // With latitude, longitude and poi given, the location screen opens, and the answer with
        // status 0 arrives while that screen is still on top; back then returns to the page.
        bridge.callNative("openLocation", "{\"latitude\":30.2741,\"longitude\":120.1551,\"poi\":\"西湖会议中心\"}", "g2");
        host.settle();
        assertTrue(host.current() instanceof ShowLocationActivity);
        assertTrue(answerTo("g2").contains("'g2', '{\\\"status\\\":0"));
        host.back();

        // The title argument becomes the picker screen's title.
        bridge.callNative("contactSelect", "{\"title\":\"选择参会人\"}", "c1");
        host.settle();
        assertTrue(host.current() instanceof ContactBookActivity);
        assertEquals("选择参会人", host.current().getTitle().toString());
        // Only the second of the two synced people is picked and submitted, so the answer's
        // userList must hold that name and not the other one.
        host.tap("李雷");
        host.tap("提交");
        String picked = answerTo("c1");
        assertTrue(picked, picked.contains("userList") && picked.contains("李雷") && !picked.contains("王芳"));

        WeChatDevice.install(host.app());
        // Drains the events gathered so far, so the check below sees only what the share produced.
        host.takeEvents();
        bridge.callNative("shareToWX", "{\"url\":\"" + server.url() + "app/Meeting/share.html\",\"title\":\"周会纪要\","
                + "\"scene\":\"timeline\"}", "w1");
        host.settle();
        String events = host.takeEvents().toString();
        // The share must reach the WeChat package, com.tencent.mm, and the page still gets status
        // 0.
        assertTrue(events, events.contains("com.tencent.mm"));
        assertTrue(answerTo("w1").contains("'w1', '{\\\"status\\\":0"));
    }

    @Test
    public void createdCustomerAnswersThePage() {
        host.signIn();
        // The pre-create answer allows creating a customer and has no custom fields and an empty
        // rule list.
        server.set("customer/create/pre", "{\"isCreateCustomer\":1,\"customFieldView\":[],\"fieldRule\":{\"items\":\"[]\"}}");
        WebViewJavaScriptBridge bridge = meetingPage();

        bridge.callNative("createCrmCustomer", "{}", "k1");
        host.settle();
        assertTrue(host.current() instanceof CrmCustomerActivity);
        host.type("#et_hint", "星河贸易有限公司");
        host.tap("保存");
        String created = answerTo("k1");
        // The answer carries the typed name and an id, and the hybrid screen is on top again.
        assertTrue(created, created.contains("\\\"name\\\":\\\"星河贸易有限公司\\\"") && created.contains("\\\"id\\\""));
        assertTrue(host.current() instanceof HybridActivity);
    }

    @Test
    public void secondRecordingKeepsItsOwnMinute() {
        host.signIn();
        WebViewJavaScriptBridge bridge = meetingPage();

        bridge.callNative("startRecord", "{}", "r1");
        host.settle();
        bridge.callNative("stopRecord", "{}", "s1");
        assertTrue(answerTo("s1").contains("'s1', '{\\\"status\\\":0"));
        bridge.callNative("startRecord", "{}", "r2");
        host.settle();

        // Waits up to 130000 for whichever of r1 or r2 is answered next; (?s) lets the dot match
        // line breaks. The test passes only if that answer is r2's with status 0, so an answer to
        // the stopped first recording arriving here fails it.
        assertTrue(host.runUntil(() -> String.valueOf(page.getLastEvaluatedJavascript()).matches("(?s).*'r[12]'.*"), 130000));
        String recorded = page.getLastEvaluatedJavascript();
        assertTrue(recorded, recorded.contains("'r2', '{\\\"status\\\":0"));
    }

    @Test
    public void recordingStartsAgainAfterAFailedStart() throws Exception {
        host.signIn();
        WebViewJavaScriptBridge bridge = meetingPage();
        // A plain file where the recordings' folder should be: the recorder cannot create its file.
        File records = new File(Environment.getExternalStorageDirectory(), "QYWZK/record");
        records.getParentFile().mkdirs();
        // Deleting first makes createNewFile return true even if an earlier run left the file
        // behind.
        records.delete();
        assertTrue(records.createNewFile());

        bridge.callNative("startRecord", "{}", "r1");
        // The failed start is answered with an error that mentions IOException.
        assertTrue(answerTo("r1").contains("IOException"));
        // With the file removed, the second start must work: stopping it is answered with status 0
        // and causes exactly one upload.
        assertTrue(records.delete());
        bridge.callNative("startRecord", "{}", "r2");
        host.settle();
        bridge.callNative("stopRecord", "{}", "s2");
        String stopped = answerTo("s2");
        assertTrue(stopped, stopped.contains("'s2', '{\\\"status\\\":0"));
        assertEquals(1, server.received("upload").size());
    }

    @Test
    public void dictationWithoutTheMicrophoneIsRefused() {
        host.signIn();
        // With RECORD_AUDIO denied, startIntelligence is answered with an error instead of
        // starting.
        shadowOf(host.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        WebViewJavaScriptBridge bridge = meetingPage();

        bridge.callNative("startIntelligence", "{}", "v1");
        assertTrue(answerTo("v1").contains("no audio record permission"));
    }

    @Test
    public void callsWithoutWhatTheyNeedAreAnsweredWithErrors() {
        host.signIn();
        // With coarse location denied, getLocation is refused; the calls that follow lack their
        // arguments (openLocation without coordinates, shareToWX without url, imagePreview without
        // URLs), and none of them leaves the hybrid screen.
        shadowOf(host.app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WebViewJavaScriptBridge bridge = meetingPage();

        bridge.callNative("getLocation", "{}", "e1");
        assertTrue(answerTo("e1").contains("no coarse location permission"));
        bridge.callNative("openLocation", "{\"poi\":\"西湖会议中心\"}", "e2");
        assertTrue(answerTo("e2").contains("error: lack of param!"));
        bridge.callNative("shareToWX", "{\"title\":\"周会纪要\"}", "e3");
        assertTrue(answerTo("e3").contains("nothing to share"));
        bridge.callNative("imagePreview", "{}", "e5");
        assertTrue(answerTo("e5").contains("no imageURLs set!"));
        assertTrue(host.current() instanceof HybridActivity);

        bridge.callNative("getBarCodeScan", "{}", "e4");
        host.settle();
        assertTrue(host.current() instanceof ZXingScanActivity);
        // Going back from the scan screen without a result is answered with status 1 and msg
        // "failed".
        host.back();
        assertTrue(answerTo("e4").contains("'e4', '{\\\"status\\\":1,\\\"msg\\\":\\\"failed\\\""));
    }
}
