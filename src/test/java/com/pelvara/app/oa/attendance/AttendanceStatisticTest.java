package com.pelvara.app.oa.attendance;

import android.webkit.WebView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.activity.AttendanceDayStatistcActivity;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The attendance statistics are pages of the attendance service: the screen opens them with the
 * attendance login's token and company, the administrator's for the company, anyone else's for
 * their own record.
 */
public class AttendanceStatisticTest extends AppTest {

    private void openAttendance(boolean admin) {
        server.set("api/portal/wbg_app", "{\"access_token\":\"kq-token\",\"company_id\":\"kq-company\",\"timestamp\":1797600000000"
                + ",\"is_admin\":" + admin + ",\"show_info\":true}");
        server.set("api/interval/info_ex", "{\"code\":\"1010\",\"last_punch\":-1,\"wifi_list\":[],\"site_list\":[],\"time_info\":[]}");
        host.signIn();
        host.openLink("qywzk://kaoqin/sign");
        if (host.shows("点这里设置上下班打卡提醒")) {
            // the guide shows once per install
            host.tap("点这里设置上下班打卡提醒");
        }
    }

    /**
     * The page the statistics screen opens (in its second web view; the first shows a blank page
     * meanwhile; both stay hidden until a page has loaded).
     */
    private String openedPage() {
        assertTrue(host.current() instanceof AttendanceWebActivity);
        return Shadows.shadowOf((WebView) host.current().findViewById(R.id.webview_instance2)).getLastLoadedUrl();
    }

    @Test
    public void dayStatisticOpensWithTheAttendanceLogin() throws Exception {
        openAttendance(true);
        host.tap("考勤统计");
        assertTrue(host.current() instanceof AttendanceDayStatistcActivity);

        host.tap("每日统计");

        assertEquals(server.url() + ("h5/summary_day.html?&access_token=kq-token&company_id=kq-company&timestamp=1797600000000"
                + "&is_only_for_kaoqin=false&app_version=1.0.1"), openedPage());
        assertEquals("file:///android_asset/kaoqin/empty.html",
                Shadows.shadowOf((WebView) host.current().findViewById(R.id.webview_instance1)).getLastLoadedUrl());
        host.app().getAssets().open("kaoqin/empty.html").close();
    }

    @Test
    public void othersSeeOnlyTheirOwnRecord() {
        openAttendance(false);
        assertFalse(host.shows("考勤统计"));
        assertFalse(host.shows("考勤管理"));

        host.tap("我的考勤");

        assertTrue(openedPage(), openedPage().startsWith(server.url() + "h5/summary.html?identity=mine&type=record&access_token=kq-token"));
    }
}
