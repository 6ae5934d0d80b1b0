/*
 * Tests clocking in on the attendance map. seedSpan logs in as a non-admin and answers today's
 * info with one site at the device's own position, converted to Baidu coordinates, with an allowed
 * distance of 300. The span's start window is open now, and mode is passed through as wifi_or_gps.
 * openAt signs in, sets the position and opens the sign screen. The tests check the punch's query,
 * that null fields in the answer don't block the punch, that a far position is refused, and the
 * WiFi list.
 */
package com.pelvara.app.oa.attendance;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.activity.AttendanceManagerActivity;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Clocking in on the attendance map (qywzk://kaoqin/sign): the attendance login and today's
 * span come from the attendance service, the device's position decides whether the punch may be
 * sent, and the punch carries the position and the site it was made at.
 */
public class AttendanceSignTest extends AppTest {

    private static final double LAT = 31.2304;
    private static final double LNG = 121.4737;

    /** Sites are kept in Baidu coordinates: the device's WGS-84 position as the site's. */
    private void seedSpan(String mode) {
        // Converting LAT/LNG the way the app does puts the site exactly at the device, so the
        // distance is about zero and inside the allowed 300.
        LatLng gcj = CoordinateUtils.wgsToGcj(LAT, LNG);
        double[] site = CoordinateUtils.gcjToBd09(gcj.latitude, gcj.longitude);
        // Every time in the span is relative to now: the start window runs from one hour ago to
        // one hour ahead and the stop window from two to three hours ahead, so a punch made now
        // falls in the start window.
        long now = System.currentTimeMillis();
        server.set("api/portal/wbg_app", "{\"access_token\":\"kq-token\",\"company_id\":\"kq-company\",\"timestamp\":"
                + now + ",\"is_admin\":false,\"show_info\":true}");
        server.set("api/interval/info_ex", "{\"code\":\"0\",\"last_punch\":-1,\"wifi_or_gps\":\"" + mode + "\","
                + "\"wifi_list\":[],\"site_list\":[{\"id\":\"s1\",\"name\":\"总部\",\"latitude\":" + site[0]
                + ",\"longitude\":" + site[1] + ",\"allow_distance\":300}],"
                + "\"time_info\":[{\"start_begin\":" + (now - 3600000) + ",\"start_end\":" + (now + 3600000)
                + ",\"stop_begin\":" + (now + 7200000) + ",\"stop_end\":" + (now + 10800000) + ",\"time_info_type\":\"0\",\"interval_type\":[\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]}]}");
    }

    private void openAt(double lat, double lng) {
        host.signIn();
        // The position is set before the screen opens, so the screen's first location reading is
        // this one.
        host.setLocation(lat, lng);
        host.openLink("qywzk://kaoqin/sign");
        if (host.shows("点这里设置上下班打卡提醒")) {
            // the guide shows once per install
            host.tap("点这里设置上下班打卡提醒");
        }
    }

    @Test
    public void punchAtTheSiteIsSentWithThePositionAndTheSite() {
        seedSpan("3");
        openAt(LAT, LNG);

        host.tap("#mSignBtn");

        List<StandInServer.Request> punches = server.received("api/punch/do");
        assertEquals(1, punches.size());
        StandInServer.Request punch = punches.get(0);
        assertEquals("kq-token", punch.query.get("access_token"));
        assertEquals("kq-company", punch.query.get("company_id"));
        assertEquals("总部", punch.query.get("site_name"));
        // Only the length of magic, 16, is checked, not its value.
        assertEquals(16, punch.query.get("magic").length());
        // The latitude sent must be within 0.01 of LAT and the longitude within 0.02 of LNG.
        assertEquals(LAT, Double.parseDouble(punch.query.get("latitude")), 0.01);
        assertEquals(LNG, Double.parseDouble(punch.query.get("longitude")), 0.02);
        assertTrue(host.shows("打卡成功"));
    }

    @Test
    public void spanWithNullFieldsStillLetsThePunchGo() {
        seedSpan("3");
        // Reuses the seeded answer and adds nulls: last_punch and role become null, and a site s0
        // with a null latitude is put ahead of s1 in site_list.
        server.set("api/interval/info_ex", server.get("api/interval/info_ex")
                .replace("\"last_punch\":-1", "\"last_punch\":null,\"role\":null")
                .replace("\"site_list\":[", "\"site_list\":[{\"id\":\"s0\",\"name\":\"分部\",\"latitude\":null},"));
        openAt(LAT, LNG);

        host.tap("#mSignBtn");

        assertEquals(1, server.received("api/punch/do").size());
        assertTrue(host.shows("打卡成功"));
    }

    @Test
    public void punchFarFromEverySiteIsRefused() {
        seedSpan("3");
        // This position is far from the only usable site, well beyond its allowed distance of 300.
        openAt(39.9042, 116.4074);

        host.tap("#mSignBtn");

        assertTrue(host.shows("你不在考勤地点范围内，不能打卡"));
        assertTrue(server.received("api/punch/do").isEmpty());
    }

    @Test
    public void clockingInByWifiShowsTheUsersWifiMaskedAndTheOneConnected() {
        // Mode "2" with a WiFi list. The device is connected at the first network's address, given
        // in lower case with colons while the list holds it in upper case with dashes, yet that
        // row must still be marked.
        seedSpan("2");
        server.set("api/wifi/get_wifi", "{\"wifi_list\":[{\"id\":\"w1\",\"name\":\"前台\",\"mac_address\":\"A0-B1-C2-D3-E4-F5\"},"
                + "{\"id\":\"w2\",\"name\":\"会议室\",\"mac_address\":\"a0:b1:c2:d3:e4:99\"}]}");
        ConnectivityManager connectivity = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        Shadows.shadowOf((WifiManager) host.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        openAt(LAT, LNG);

        host.tap("考勤WiFi");

        assertTrue(host.current() instanceof AttendanceManagerActivity);
        assertEquals("kq-token", server.received("api/wifi/get_wifi").get(0).query.get("access_token"));
        assertTrue(host.shows("已连接考勤WiFi，可以打卡"));
        // Each address is masked down to its last two parts, whichever separator it uses.
        assertTrue(host.shows("** ** ** ** e4:f5"));
        assertTrue(host.shows("** ** ** ** e4:99"));
        // only the network the device is on is marked
        ViewGroup rows = (ViewGroup) host.find("#recyclerview");
        // Row 0 (前台, the network the device is on) shows its status, while row 1 keeps the space
        // but hides it.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_wifi_status).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.tv_wifi_status).getVisibility());
    }
}
