package com.pelvara.app.oa.work;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.chat.ChatApplyGroupActivity;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.ZXingScanActivity;
import com.pelvara.app.oa.work.activity.ZXingScanTextActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning a QR code (the camera's decoder hands the text to the scan screen): plain text shows
 * and is copied; a link opens its page or screen; a group's code asks to join; the debugger's page
 * opens in the hybrid view.
 */
public class ScanTest extends AppTest {

    /** The scan screen, as the "+" menu opens it, with the camera having read {@code text}. */
    private void scan(String text) {
        host.signIn();
        host.openLink("qywzk://main");
        host.tap("#tab_dashboard");
        host.tap("#workbench_plus");
        host.tap("扫一扫");
        ZXingScanActivity scanner = (ZXingScanActivity) host.current();
        scanner.onScanQRCodeSuccess(text);
        host.settle();
    }

    @Test
    public void scannedTextShowsAndIsCopied() {
        scan("WIFI:S:office;P:12345678;;");
        assertTrue(host.current() instanceof ZXingScanTextActivity);
        assertEquals("WIFI:S:office;P:12345678;;", ((TextView) host.find("#tv_content")).getText().toString());
        host.tap("复制");
        ClipboardManager clipboard = (ClipboardManager) host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WIFI:S:office;P:12345678;;", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(host.takeToasts().contains("已复制到剪贴板"));
    }

    @Test
    public void scannedLinkOpensItsScreen() {
        scan("qywzk://announce/list");
        assertTrue(host.current() instanceof AnnounceListActivity);
    }

    @Test
    public void scannedWebAddressOpensThePage() {
        scan("https://www.example.com/welcome.html");
        assertTrue(host.current() instanceof WebActivity);
        assertEquals("https://www.example.com/welcome.html",
                shadowOf((WebView) host.find("#webview_container")).getLastLoadedUrl());
    }

    @Test
    public void scannedGroupCodeAsksToJoin() {
        scan("https://www.example.com/chat-QRCode/研发群?groupId=88");
        assertTrue(host.current() instanceof ChatApplyGroupActivity);
    }

    @Test
    public void debuggerPageOpensInTheHybridView() {
        scan("https://developer.example/debugger.html?session=1");
        assertTrue(host.current() instanceof HybridActivity);
        assertEquals("https://developer.example/debugger.html?session=1",
                host.current().getIntent().getStringExtra(HybridActivity.WEB_URL));
    }
}
