package com.pelvara.app.oa.attendance;

import com.amap.api.maps.model.LatLng;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Clocking in on the attendance map (qywzk://kaoqin/sign): the attendance login and today's
 * span come from the attendance service, the device's position decides whether the punch may be
 * sent, and the punch carries the position and the site it was made at.
 */
@Config(shadows = MapLoads.class)
public class AttendanceSignTest extends AppTest {

    private static final double LAT = 31.2304;
    private static final double LNG = 121.4737;

    /** Sites are kept in Baidu coordinates: the device's WGS-84 position as the site's. */
    private void seedSpan(String mode) {
        LatLng gcj = CoordinateUtils.wgsToGcj(LAT, LNG);
        double[] site = CoordinateUtils.gcjToBd09(gcj.latitude, gcj.longitude);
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
        assertEquals(16, punch.query.get("magic").length());
        assertEquals(LAT, Double.parseDouble(punch.query.get("latitude")), 0.01);
        assertEquals(LNG, Double.parseDouble(punch.query.get("longitude")), 0.02);
        assertTrue(host.shows("打卡成功"));
    }

    @Test
    public void punchFarFromEverySiteIsRefused() {
        seedSpan("3");
        openAt(39.9042, 116.4074);

        host.tap("#mSignBtn");

        assertTrue(host.shows("你不在考勤地点范围内，不能打卡"));
        assertTrue(server.received("api/punch/do").isEmpty());
    }
}
