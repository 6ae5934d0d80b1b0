/*
 * Sets the track feature's switches on the test server and drives the track screens from the
 * field-work home. seedTrackFeature must run before sign-in and navigation. The tests then add the
 * user's own tracks under outdoorTrace or everyone's under outdoorTrace/all. They check the
 * reported point, the empty list, the administrator's day list with its paging, and a past track's
 * map and stay list. An administrator is made by rewriting the roles in the server's profile
 * before sign-in.
 */
package com.pelvara.app.oa.outdoor;

import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ODFieldLocationActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.ODFieldListActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field.ODFieldMapActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The field-work track, opened from the field-work home (qywzk://outdoor/list) when the company
 * has the feature: the user's past tracks are listed, and a track turned on reports the device's
 * position to the server; a track administrator sees everyone's tracks of the day and opens one.
 */
public class OutdoorTrackTest extends AppTest {

    /**
     * Marks the feature open and paid, marks the user as an allowed track user, and sets the
     * answer to the ifEnded query; every test passes "1". A later server.set on the same path
     * replaces one of these answers, as the administrator tests do.
     */
    private void seedTrackFeature(String status) {
        server.set("feature/featureopen/3", "{\"open\":true,\"pay\":true}");
        server.set("outdoorTraceConfig/isOutdoorTraceUser", "{\"result\":true}");
        server.set("outdoorTraceConfig/isUserAllow", "{\"result\":true}");
        server.set("outdoorTrace/ifEnded", "{\"result\":\"" + status + "\"}");
    }

    @Test
    public void trackTurnedOnReportsThePosition() throws Exception {
        seedTrackFeature("1");
        server.add("outdoorTrace", "{\"id\":7,\"traceDate\":\"20261201\",\"startPlace\":\"人民大道200号\",\"endPlace\":\"南京东路1号\","
                + "\"configFirstTime\":1796090400000,\"configLastTime\":1796122800000,\"status\":1}");
        host.signIn();
        host.setLocation(31.2304, 121.4737);
        host.openLink("qywzk://outdoor/list");
        host.tap("外勤轨迹");

        assertTrue(host.current() instanceof ODFieldLocationActivity);
        assertTrue(host.shows("人民大道200号"));
        // Turning the track on starts position reporting, which sends points in the background.
        host.tap("#turn_btn");

        // Waits up to 10,000 ms for the first point to be posted, because reporting does not
        // happen on the tap itself.
        assertTrue(host.runUntil(() -> !server.received("outdoorTrace/point").isEmpty(), 10000));
        JSONObject point = new JSONObject(server.lastBody("outdoorTrace/point"));
        // the device's position, in the Baidu coordinates of its locator (vendor 1)
        assertEquals(1, point.getInt("mapServiceVendor"));
        // The coordinate is a JSON array of strings with latitude first, so it begins with the
        // latitude given to setLocation. The first argument is the message shown if the check
        // fails.
        assertTrue(point.getString("coordinate"), point.getString("coordinate").startsWith("[\"31.23"));
        // isFirst flags the first point sent for the track.
        assertTrue(point.getBoolean("isFirst"));
        assertTrue(host.shows("#waveview"));
    }

    @Test
    public void userWithoutTracksSeesTheEmptyList() {
        seedTrackFeature("1");
        host.signIn();
        host.openLink("qywzk://outdoor/list");
        host.tap("外勤轨迹");

        assertTrue(host.current() instanceof ODFieldLocationActivity);
        assertTrue(host.shows("#mEmptyView"));
    }

    @Test
    public void trackAdministratorSeesTheTracksOfAll() {
        seedTrackFeature("1");
        // The user is no longer a track user here; with the extra role given below, the screen
        // opens on all tracks.
        server.set("outdoorTraceConfig/isOutdoorTraceUser", "{\"result\":false}");
        server.add("outdoorTrace/all", "{\"id\":8,\"traceDate\":\"20261201\",\"startPlace\":\"人民大道200号\",\"endPlace\":\"南京东路1号\","
                + "\"createdById\":1002,\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},"
                + "\"configFirstTime\":1796090400000,\"configLastTime\":1796122800000,\"status\":1}");
        // the user is a track administrator (role 5)
        host.signIn(server.get("auth/profile").replaceFirst("\"roles\":\\s*\\[\\s*\"1\"\\s*\\]", "\"roles\":[\"1\",\"5\"]"));
        host.openLink("qywzk://outdoor/list");
        host.tap("外勤轨迹");

        assertTrue(host.current() instanceof ODFieldLocationActivity);
        assertTrue(host.shows("全部轨迹"));
        // today's tracks, at once
        assertTrue(host.shows("李雷"));
        // The all-tracks query carries today's date in yyyyMMdd as traceDate, so the list opens on
        // today without the user picking a day.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()),
                server.received("outdoorTrace/all").get(0).query.get("traceDate"));
        host.tap("李雷");
        assertTrue(host.current() instanceof ODFieldMapActivity);
    }

    @Test
    public void allTracksLoadTheirNextPage() {
        seedTrackFeature("1");
        server.set("outdoorTraceConfig/isOutdoorTraceUser", "{\"result\":false}");
        // two pages of 20 and one track more
        for (int i = 1; i <= 41; i++) {
            // Each track has its own place text, from 地点1 to 地点41, so the test can find the first
            // and the last row by text.
            server.add("outdoorTrace/all", "{\"id\":" + (100 + i) + ",\"traceDate\":\"20261201\",\"startPlace\":\"地点" + i
                    + "\",\"configFirstPlace\":\"地点" + i + "\",\"createdById\":1002,\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},"
                    + "\"configFirstTime\":1796090400000,\"configLastTime\":1796122800000,\"status\":1}");
        }
        host.signIn(server.get("auth/profile").replaceFirst("\"roles\":\\s*\\[\\s*\"1\"\\s*\\]", "\"roles\":[\"1\",\"5\"]"));
        host.openLink("qywzk://outdoor/list");
        host.tap("外勤轨迹");
        assertTrue(host.shows("地点1"));

        // Scrolls at most ten times and stops as soon as the 41st row shows; reaching the end of
        // the list is expected to load the next page.
        for (int i = 0; i < 10 && !host.shows("地点41"); i++) {
            host.scroll("#mRecyclerView", "down");
        }
        assertTrue(host.shows("地点41"));
    }

    @Test
    public void pastTrackShowsOnTheMapAndAsAList() {
        seedTrackFeature("1");
        // the day's stays, the newest first, in the Baidu coordinates of the locator (vendor 1)
        server.add("outdoorTrace", "{\"id\":7,\"traceDate\":\"20261201\",\"startPlace\":\"人民大道200号\",\"endPlace\":\"南京东路1号\","
                + "\"configStartTime\":1796090400000,\"configEndTime\":1796122800000,\"configFirstTime\":1796090400000,\"configLastTime\":1796122800000,\"status\":1,\"totalDistance\":\"12.5公里\",\"stayPoints\":["
                + "{\"startTime\":\"1796119200000\",\"endTime\":\"1796122800000\",\"stayPlace\":\"南京东路1号\",\"tracePointType\":0,\"coordinate\":\"[\\\"31.2457\\\",\\\"121.4968\\\"]\"},"
                + "{\"startTime\":\"1796097600000\",\"endTime\":\"1796104800000\",\"stayTime\":\"2小时\",\"stayPlace\":\"淮海中路99号\",\"tracePointType\":0,\"coordinate\":\"[\\\"31.2290\\\",\\\"121.4780\\\"]\"},"
                + "{\"startTime\":\"1796090400000\",\"endTime\":\"1796094000000\",\"stayPlace\":\"人民大道200号\",\"tracePointType\":0,\"coordinate\":\"[\\\"31.2367\\\",\\\"121.4802\\\"]\"}]}");
        host.signIn();
        host.openLink("qywzk://outdoor/list");
        host.tap("外勤轨迹");

        // Tapping the track by its start place opens its map. The detail request for track 7
        // carries the seed's configStartTime as its startTime query value.
        host.tap("人民大道200号");
        assertTrue(host.current() instanceof ODFieldMapActivity);
        assertEquals("1796090400000", server.received("outdoorTrace/7").get(0).query.get("startTime"));
        // The total distance is shown after the 总路程 label, exactly as the server sent it.
        assertTrue(host.shows("总路程12.5公里"));
        // The track's traceDate is shown on the map reformatted with dashes.
        assertTrue(host.shows("2026-12-01"));

        // The list view shows each stay of the day, including the stay time of the one stay that
        // has one.
        host.tap("列表");
        assertTrue(host.current() instanceof ODFieldListActivity);
        assertTrue(host.shows("我的轨迹"));
        assertTrue(host.shows("淮海中路99号"));
        assertTrue(host.shows("2小时"));
    }
}
