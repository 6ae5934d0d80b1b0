/*
 * KnownAddress, set through @Config, makes the geocoder name a street the test chooses, and
 * noStreet clears that static street before and after each test. The first test moves the device
 * between opening the sign-in screen and picking the place, so the sent visit must carry the
 * second place. The other two install map packages in the shadow package manager and read the
 * intent the app fires from host.takeEvents().
 */
package com.pelvara.app.oa.outdoor;

import android.content.pm.PackageInfo;

import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationActivity;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Places on a map: the sign-in place of a visit picked anew where the device now stands, and a
 * place shown on a map (qywzk://map/showLocation) and handed to the map app of the device (the
 * user's choice of several, each in its own coordinates).
 */
@Config(shadows = KnownAddress.class)
public class OutdoorLocationTest extends AppTest {

    @Before
    @After
    public void noStreet() {
        KnownAddress.street = null;
    }

    @Test
    public void visitTakesThePlacePickedAnew() throws Exception {
        OutdoorSeeds.visitsReportedTo(server, OutdoorSeeds.LILEI);
        host.signIn();
        // The shown line reads 上海市黄浦区 followed by the street, as KnownAddress builds it.
        OutdoorSeeds.deviceAt(host, 31.2304, 121.4737, "人民大道200号");
        host.openLink("qywzk://outdoor/signIn");
        assertTrue(host.shows("上海市黄浦区人民大道200号"));
        // The device moves after the sign-in screen has its first place, so only the picker can
        // see the new one.
        OutdoorSeeds.deviceAt(host, 31.2397, 121.4998, "南京东路1号");

        host.tap("#mLocationTextView");
        assertTrue(host.current() instanceof ODSelectLocationActivity);
        assertTrue(host.shows("上海市黄浦区南京东路1号"));
        host.tap("完成");

        assertTrue(host.current() instanceof ODAttendanceActivity);
        assertTrue(host.shows("上海市黄浦区南京东路1号"));
        host.type("#mTitleEdit", "拜访客户");
        host.tap("发送");
        // Waits up to 10 seconds for the outdoor request, since sending does not finish within the
        // tap.
        assertTrue(host.runUntil(() -> !server.received("outdoor").isEmpty(), 10000));
        JSONObject visit = new JSONObject(server.lastBody("outdoor"));
        assertEquals("上海市黄浦区南京东路1号", visit.getString("place"));
        // The coordinate must contain 31.24, near the new latitude 31.2397 and not the first
        // 31.2304; on failure the message shows the string that was sent.
        assertTrue(visit.getString("coordinate"), visit.getString("coordinate").contains("31.24"));
    }

    @Test
    public void placeIsShownAndHandedToTheMapApp() {
        // With only the AMap package installed, the tap on 地图 goes straight to it without a
        // chooser.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        Shadows.shadowOf(host.app().getPackageManager()).installPackage(amap);
        host.signIn();

        host.openLink("qywzk://map/showLocation?latitude=31.2304&longitude=121.4737&place=人民大道200号");

        assertTrue(host.current() instanceof ShowLocationActivity);
        assertTrue(host.takeToasts().contains("人民大道200号"));
        host.tap("地图");
        String events = host.takeEvents().toString();
        assertTrue(events, events.contains("androidamap://viewMap?"));
        // The link carries the place name and the latitude and longitude exactly as they came in
        // the deep link.
        assertTrue(events, events.contains("poiname=人民大道200号&lat=31.2304&lon=121.4737"));
    }

    @Test
    public void withSeveralMapAppsTheUserChoosesAndBaiduGetsItsCoordinates() {
        // With two map apps installed, the app asks which one to use.
        for (String app : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            Shadows.shadowOf(host.app().getPackageManager()).installPackage(info);
        }
        host.signIn();
        host.openLink("qywzk://map/showLocation?latitude=31.2304&longitude=121.4737&place=人民大道200号");

        host.tap("地图");
        assertTrue(host.shows("请选择应用以打开位置"));
        host.tap("百度地图");

        // the place is in the coordinates of AMap (vendor 2): Baidu takes its own
        double[] bd = CoordinateUtils.gcjToBd09(31.2304, 121.4737);
        String events = host.takeEvents().toString();
        // Baidu's link must carry the converted pair from gcjToBd09, in the order it returns them,
        // as location=first,second.
        assertTrue(events, events.contains("location=" + bd[0] + "," + bd[1]));
    }
}
