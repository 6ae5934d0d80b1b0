package com.pelvara.app.oa.agora;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.pelvara.app.oa.agora.activity.ChannelFinishActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Minimizing a video conference to a floating window: without the permission to draw over other
 * apps the user is asked to grant it and the conference stays; once it is granted, the floating
 * window and the call's ongoing notification show while the conference screen leaves the channel.
 */
public class FloatingWindowTest extends AgoraCallTest {

    @Test
    public void minimizingNeedsTheOverlayPermissionThenFloats() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.noRecords(server);
        AgoraSeeds.allFree(server);
        AgoraSeeds.hostedBroadcast(server, "v2", AgoraSeeds.principal(AgoraSeeds.LILEI, 0));
        AgoraSeeds.enterApp(host);
        host.openLink("qywzk://agora");
        host.tap("发起会议");
        host.tap("#layout_create_video");
        host.tap("+");
        host.tap("李雷");
        host.tap("提交");
        host.tap("确定(1)");
        assertTrue(host.current() instanceof AgoraVideoChannelActivity);

        ShadowSettings.setCanDrawOverlays(false);
        host.takeToasts();
        host.tap("#iv_audio_minimize");
        assertEquals("[请先开启录音、相机和悬浮窗权限]", host.takeToasts().toString());
        assertTrue(host.current() instanceof AgoraVideoChannelActivity);
        assertTrue(server.received("agora/broadcast/hangout").isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        host.tap("#iv_audio_minimize");
        host.runFor(1500);
        assertEquals("等待对方接听", floatingText());
        NotificationManager notifications = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = shadowOf(notifications).getNotification(412);
        assertEquals("通话时长", shadowOf(ongoing).getContentTitle().toString());
        assertTrue(server.lastBody("agora/broadcast/hangout").contains("\"channelId\":\"v2\""));
        assertTrue(host.current() instanceof ChannelFinishActivity);
    }

    /**
     * The text of the app's floating window: a window the app adds over other apps, outside its
     * screens (the host looks at the top screen's windows only).
     */
    private static String floatingText() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object windows = global.getMethod("getInstance").invoke(null);
            for (String name : (String[]) global.getMethod("getViewRootNames").invoke(windows)) {
                View root = (View) global.getMethod("getRootView", String.class).invoke(windows, name);
                TextView text = root == null ? null : (TextView) root.findViewById(R.id.tv_floating_text);
                if (text != null && root.isShown()) {
                    return text.getText().toString();
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
