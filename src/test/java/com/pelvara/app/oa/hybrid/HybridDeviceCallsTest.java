package com.pelvara.app.oa.hybrid;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactManager;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.pelvara.app.oa.work.activity.ZXingScanActivity;
import com.pelvara.host.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bridge calls of a web app page that take the user to the device or to another screen and answer
 * the page with the result: a photo taken and uploaded, a scanned code, a shown place, picked
 * colleagues, a link shared to WeChat; and the errors the page gets for a call without a permission,
 * without its arguments, or cancelled.
 */
public class HybridDeviceCallsTest extends AppTest {

    private ShadowWebView page;

    @After
    public void noAddressBook() {
        ContactManager.release();
    }

    private WebViewJavaScriptBridge meetingPage() {
        server.set("hybrid.standard.js", "\"qy.ready()\"");
        host.openLink("qywzk://meeting/list");
        page = HybridPages.page(host);
        return HybridPages.loaded(host);
    }

    /** Lets the app run until it answered the page's call callbackId, and returns the answer. */
    private String answerTo(String callbackId) {
        assertTrue("no answer to " + callbackId, host.runUntil(
                () -> String.valueOf(page.getLastEvaluatedJavascript()).contains("'" + callbackId + "'"), 10000));
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void photoIsUploadedAndScannedCodeReturned() {
        host.signIn();
        WebViewJavaScriptBridge bridge = meetingPage();

        bridge.callNative("takePhoto", "{}", "p1");
        host.settle();
        String photo = answerTo("p1");
        assertEquals(1, server.received("upload").size());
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
    public void placeColleaguesAndSharedLinkAnswerThePage() throws Exception {
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":["
                + "{\"id\":11,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"研发部\",\"parentId\":0,\"userIds\":[1001,1002]},"
                + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\"},"
                + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\"}]}");
        host.signIn();
        host.openLink("qywzk://main");
        assertTrue(host.runUntil(() -> Contact.isValidContact(ContactManager.getInstance().getContact(1002L)), 10000));
        WebViewJavaScriptBridge bridge = meetingPage();

        bridge.callNative("openLocation", "{\"latitude\":30.2741,\"longitude\":120.1551,\"poi\":\"西湖会议中心\"}", "g2");
        host.settle();
        assertTrue(host.current() instanceof ShowLocationActivity);
        assertTrue(answerTo("g2").contains("'g2', '{\\\"status\\\":0"));
        host.back();

        bridge.callNative("contactSelect", "{\"title\":\"选择参会人\"}", "c1");
        host.settle();
        assertTrue(host.current() instanceof ContactBookActivity);
        assertEquals("选择参会人", host.current().getTitle().toString());
        host.tap("李雷");
        host.tap("提交");
        String picked = answerTo("c1");
        assertTrue(picked, picked.contains("userList") && picked.contains("李雷") && !picked.contains("王芳"));

        weChatInstalled();
        host.takeEvents();
        bridge.callNative("shareToWX", "{\"url\":\"" + server.url() + "app/Meeting/share.html\",\"title\":\"周会纪要\","
                + "\"scene\":\"timeline\"}", "w1");
        host.settle();
        String events = host.takeEvents().toString();
        assertTrue(events, events.contains("com.tencent.mm"));
        assertTrue(answerTo("w1").contains("'w1', '{\\\"status\\\":0"));
    }

    @Test
    public void callsWithoutWhatTheyNeedAreAnsweredWithErrors() {
        host.signIn();
        shadowOf(host.app()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WebViewJavaScriptBridge bridge = meetingPage();

        bridge.callNative("getLocation", "{}", "e1");
        assertTrue(answerTo("e1").contains("no coarse location permission"));
        bridge.callNative("openLocation", "{\"poi\":\"西湖会议中心\"}", "e2");
        assertTrue(answerTo("e2").contains("error: lack of param!"));
        bridge.callNative("shareToWX", "{\"title\":\"周会纪要\"}", "e3");
        assertTrue(answerTo("e3").contains("nothing to share"));
        assertTrue(host.current() instanceof HybridActivity);

        bridge.callNative("getBarCodeScan", "{}", "e4");
        host.settle();
        assertTrue(host.current() instanceof ZXingScanActivity);
        host.back();
        assertTrue(answerTo("e4").contains("'e4', '{\\\"status\\\":1,\\\"msg\\\":\\\"failed\\\""));
    }

    /** WeChat on the device: its package with the signature its SDK checks. */
    private void weChatInstalled() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature(WECHAT_SIGNATURE)};
        shadowOf(host.app().getPackageManager()).installPackage(info);
    }

    /** The certificate of WeChat's package that its SDK compares (hex). */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";
}
