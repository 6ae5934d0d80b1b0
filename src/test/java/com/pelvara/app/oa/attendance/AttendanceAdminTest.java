/*
 * Walks an administrator through the attendance management screens. openManagement logs into the
 * attendance service as an admin, answers today's info with empty WiFi and site lists, opens the
 * sign screen by link, dismisses the guide if it shows, and taps 考勤管理. Site tests set the device's
 * position and a KnownAddress street, then read back the POST or PUT sent to api/admin/site. WiFi
 * tests fake a connected network through Robolectric shadows and read the body sent to
 * api/wifi/add.
 */
package com.pelvara.app.oa.attendance;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amap.api.maps.model.LatLng;
import com.pelvara.app.oa.attendance.activity.AddKaoQinWifiActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceManagerActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceSiteCreateOrEditActivity;
import com.pelvara.app.oa.outdoor.KnownAddress;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An administrator manages where the company's staff may clock in, from the attendance screen's
 * 考勤管理: the sites (a place found from the device's position and its allowed distance) and the
 * WiFi networks (the one the device is connected to).
 */
@Config(shadows = KnownAddress.class)
public class AttendanceAdminTest extends AppTest {

    /**
     * The device's position in WGS-84; the site body is expected to carry it converted to Baidu
     * coordinates.
     */
    private static final double LAT = 31.2304;
    private static final double LNG = 121.4737;

    /**
     * KnownAddress.street is static and outlives a test, so it is cleared after each one to keep
     * one test's street out of the next.
     */
    @After
    public void noStreet() {
        KnownAddress.street = null;
    }

    private void openManagement() {
        // Logs into the attendance service with is_admin true; the token and company id seeded
        // here are the ones later checked in the bodies sent.
        server.set("api/portal/wbg_app", "{\"access_token\":\"kq-token\",\"company_id\":\"kq-company\",\"timestamp\":"
                + System.currentTimeMillis() + ",\"is_admin\":true,\"show_info\":true}");
        server.set("api/interval/info_ex", "{\"code\":\"1010\",\"last_punch\":-1,\"wifi_list\":[],\"site_list\":[],\"time_info\":[]}");
        host.signIn();
        host.openLink("qywzk://kaoqin/sign");
        if (host.shows("点这里设置上下班打卡提醒")) {
            // the guide shows once per install
            host.tap("点这里设置上下班打卡提醒");
        }
        host.tap("考勤管理");
    }

    /** The device is connected to a WiFi network. */
    private void onWifi(String ssid, String bssid) {
        // Reports the active network as connected WiFi and gives the WiFi manager's connection
        // info the given name and address, so the add screen finds a network when it opens.
        ConnectivityManager connectivity = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf(info).setBSSID(bssid);
        WifiManager wifi = (WifiManager) host.app().getSystemService(Context.WIFI_SERVICE);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void siteAtTheDevicesPlaceIsAddedWithItsDistance() {
        // The list screen's answer, holding 总部, so the list can be checked before anything is
        // added.
        server.set("api/admin/site", "{\"site_list\":[{\"id\":\"s1\",\"site\":\"总部\",\"allow_distance\":\"300\","
                + "\"latitude\":31.23,\"longitude\":121.47}]}");
        // With this street and the position at LAT/LNG, the add screen is expected to show
        // 上海市黄浦区人民大道200号, and the same text is sent as the site's name.
        KnownAddress.street = "人民大道200号";
        host.setLocation(LAT, LNG);
        openManagement();
        host.tap("考勤地点");
        assertTrue(host.current() instanceof AttendanceManagerActivity);
        assertTrue(host.shows("总部"));

        host.tap("添加");
        assertTrue(host.current() instanceof AttendanceSiteCreateOrEditActivity);
        assertTrue(host.shows("上海市黄浦区人民大道200号"));
        host.tap("打卡范围");
        host.tap("500米");
        assertTrue(host.shows("500米"));
        host.tap("立即添加");

        // Several requests can reach api/admin/site, the list load as well as the add, so the last
        // POST is taken as the new site.
        StandInServer.Request post = null;
        for (StandInServer.Request request : server.received("api/admin/site")) {
            if ("POST".equals(request.method)) {
                post = request;
            }
        }
        assertNotNull("no site was sent", post);
        assertTrue(post.body, post.body.contains("\"site\":\"上海市黄浦区人民大道200号\""));
        assertTrue(post.body, post.body.contains("\"allow_distance\":\"500\""));
        assertTrue(post.body, post.body.contains("\"company_id\":\"kq-company\""));
        // sites are kept in Baidu coordinates
        LatLng gcj = CoordinateUtils.wgsToGcj(LAT, LNG);
        // The expected latitude is built with the same two conversions, WGS-84 to GCJ-02 and then
        // to BD-09, and matched as the exact string in the body, so any change in either
        // conversion breaks the match.
        double[] bd = CoordinateUtils.gcjToBd09(gcj.latitude, gcj.longitude);
        assertTrue(post.body, post.body.contains("\"latitude\":\"" + bd[0] + "\""));
        assertTrue(host.takeToasts().contains("操作成功"));
        assertTrue(host.current() instanceof AttendanceManagerActivity);
    }

    @Test
    public void editedSiteKeepsItsNameAndTakesTheNewDistance() {
        // the service answers every request about sites with its list
        server.answer("api/admin/site", "{}", "{\"site_list\":[{\"id\":\"s1\",\"site\":\"总部\",\"allow_distance\":\"300\","
                + "\"latitude\":31.23,\"longitude\":121.47}]}");
        KnownAddress.street = "人民大道200号";
        host.setLocation(LAT, LNG);
        openManagement();
        host.tap("考勤地点");

        // Tapping a listed site opens the create-or-edit screen in edit mode, whose title is
        // 编辑考勤地点.
        host.tap("总部");
        assertTrue(host.shows("编辑考勤地点"));
        host.tap("打卡范围");
        host.tap("800米");
        host.tap("立即保存");

        // An edit goes out as PUT, and the last one received is taken.
        StandInServer.Request put = null;
        for (StandInServer.Request request : server.received("api/admin/site")) {
            if ("PUT".equals(request.method)) {
                put = request;
            }
        }
        assertNotNull("no site was sent", put);
        // the device's place does not replace the site's name
        assertTrue(put.body, put.body.contains("\"site\":\"总部\""));
        // The id s1 from the list tells the service which site to update.
        assertTrue(put.body, put.body.contains("\"id\":\"s1\""));
        assertTrue(put.body, put.body.contains("\"allow_distance\":\"800\""));
    }

    @Test
    public void wifiTheDeviceIsOnIsAdded() {
        server.set("api/wifi/list", "{\"wifi_list\":[{\"id\":\"w1\",\"name\":\"前台\",\"mac_address\":\"a0:b1:c2:d3:e4:f5\",\"company_id\":\"kq-company\"}]}");
        // The device's address is given in upper case, and the body is expected to carry it in
        // lower case as 0a:1b:2c:3d:4e:5f.
        onWifi("office-5g", "0A:1B:2C:3D:4E:5F");
        openManagement();
        host.tap("考勤WiFi");
        assertTrue(host.shows("前台"));
        assertTrue(host.shows("a0:b1:c2:d3:e4:f5"));

        host.tap("添加");
        assertTrue(host.current() instanceof AddKaoQinWifiActivity);
        assertTrue(host.shows("office-5g"));
        host.tap("#tv_add_wifi");

        // Only one add request is read; its body carries the token from the attendance login.
        StandInServer.Request add = server.received("api/wifi/add").get(0);
        assertTrue(add.body, add.body.contains("\"name\":\"office-5g\""));
        assertTrue(add.body, add.body.contains("\"mac_address\":\"0a:1b:2c:3d:4e:5f\""));
        assertTrue(add.body, add.body.contains("\"access_token\":\"kq-token\""));
        assertTrue(host.current() instanceof AttendanceManagerActivity);
    }

    @Test
    public void withoutWifiNothingCanBeAdded() {
        // onWifi is not called here, so no connected WiFi is reported: the add screen shows
        // 未连接WiFi and its add button is disabled.
        openManagement();
        host.tap("考勤WiFi");
        assertTrue(host.shows("还没有添加考勤WiFi，点击右上角添加"));

        host.tap("添加");
        assertTrue(host.shows("未连接WiFi"));
        assertFalse(host.find("#tv_add_wifi").isEnabled());
    }
}
