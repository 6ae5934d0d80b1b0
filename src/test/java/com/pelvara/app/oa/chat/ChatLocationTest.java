package com.pelvara.app.oa.chat;

import android.content.Context;
import android.location.LocationManager;

import com.pelvara.app.oa.outdoor.location.OutdoorSettings;
import com.pelvara.app.oa.outdoor.other.activity.SelectChatLocationActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending my location: the chat room's 位置 opens the location picker, which locates the device,
 * lists the places of the map's place service around it (AMap's web service, answered by the
 * stand-in server's place route from its seeded places), and sends the picked place with the
 * map's picture.
 */
public class ChatLocationTest extends AppTest {

    /**
     * The map's places (a museum near the device, a restaurant beside it, a tower 2.5 km off), then
     * the chat room's 位置, which lists the places around the device.
     */
    private void openPicker() throws Exception {
        // Only the museum carries province, city, district and city code; the test expects the
        // other two not to be listed around the device.
        server.add(StandInServer.PLACES, "{\"id\":\"B1\",\"name\":\"上海博物馆\",\"type\":\"科教文化服务;博物馆;博物馆\","
                + "\"typecode\":\"140100\",\"address\":\"人民大道201号\",\"location\":\"121.475524,31.228240\","
                + "\"pname\":\"上海市\",\"cityname\":\"上海市\",\"adname\":\"黄浦区\",\"citycode\":\"021\"}");
        server.add(StandInServer.PLACES, "{\"id\":\"B2\",\"name\":\"南京东路小吃店\",\"type\":\"餐饮服务;中餐厅;中餐厅\","
                + "\"typecode\":\"050100\",\"address\":\"南京东路1号\",\"location\":\"121.478000,31.228500\"}");
        server.add(StandInServer.PLACES, "{\"id\":\"B3\",\"name\":\"东方明珠\",\"type\":\"风景名胜;风景名胜;国家级景点\","
                + "\"typecode\":\"110202\",\"address\":\"世纪大道1号\",\"location\":\"121.499740,31.239853\"}");
        // The device's location is set before the picker opens, so its first fix lands here.
        host.setLocation(31.2304, 121.4737);
        openPickerFromTheChat();
        ChatSeeds.await(host, () -> host.shows("上海博物馆"));
    }

    private void openPickerFromTheChat() throws Exception {
        ChatSeeds.openChatWithLiLei(host, server, broker);
        host.tap("#btn_more");
        host.tap("位置");
    }

    @Test
    public void pickedPlaceNearbyIsSentWithTheMapPicture() throws Exception {
        // The upload token map-key-1 becomes the sent place's id and the key under which the map
        // picture is stored.
        ChatSeeds.uploadToken(server, "map-key-1");
        openPicker();
        assertTrue(host.current() instanceof SelectChatLocationActivity);
        assertFalse(host.shows("南京东路小吃店"));
        assertFalse(host.shows("东方明珠"));
        // The nearby search asks for a 500 m radius.
        assertEquals("500", new JSONObject(server.lastBody("v3/place/around")).getString("radius"));

        host.tap("上海博物馆");
        host.tap("确定");

        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 1);
        JSONObject message = new JSONObject(sent.get(0)).getJSONObject("content");
        assertEquals("8", message.getString("contentType"));
        assertEquals(ChatSeeds.LILEI, message.getString("targetId"));
        JSONObject place = new JSONObject(message.getString("content"));
        assertEquals("上海博物馆", place.getString("title"));
        assertEquals("人民大道201号", place.getString("name"));
        // The coordinates come from the place's location string, longitude first:
        // "121.475524,31.228240" gives lati 31.22824 and longi 121.475524.
        assertEquals(31.22824, place.getDouble("lati"), 1e-6);
        assertEquals(121.475524, place.getDouble("longi"), 1e-6);
        assertEquals("map-key-1", place.getString("id"));
        // The stored upload has an fsize, so the map picture was uploaded before the message went
        // out.
        assertTrue(server.get("upload/map-key-1").contains("\"fsize\":"));
    }

    @Test
    public void placeFoundByNameReplacesTheNearbyOnesAndIsSent() throws Exception {
        openPicker();
        host.tap("搜索地点");
        host.type("#edit_text_search", "明珠");
        ChatSeeds.await(host, () -> host.shows("东方明珠"));
        // The text search sends the typed keywords, and its results replace the nearby list, so
        // the museum goes.
        assertEquals("明珠", new JSONObject(server.lastBody("v3/place/text")).getString("keywords"));
        assertFalse(host.shows("上海博物馆"));

        host.tap("东方明珠");
        // Picking a search result returns to the picker; nothing is sent until 确定.
        assertTrue(host.current() instanceof SelectChatLocationActivity);
        host.tap("确定");

        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 1);
        JSONObject place = new JSONObject(new JSONObject(sent.get(0)).getJSONObject("content").getString("content"));
        assertEquals("东方明珠", place.getString("title"));
        assertEquals("世纪大道1号", place.getString("name"));
    }

    @Test
    public void searchAndConfirmWaitForAFixAndPlacesWithoutAnAddressAreDropped() throws Exception {
        // B4 matches 明珠 by name but has no address, so the search is expected to find nothing at
        // all.
        server.add(StandInServer.PLACES, "{\"id\":\"B4\",\"name\":\"明珠小店\",\"location\":\"121.475000,31.229000\"}");
        openPickerFromTheChat();
        host.tap("搜索地点");
        // With no fix yet, search only shows a toast and 确定 leaves the picker open.
        assertTrue(host.takeToasts().contains("正在定位…"));
        host.tap("确定");
        assertTrue(host.current() instanceof SelectChatLocationActivity);

        host.setLocation(31.2304, 121.4737);
        // The fix starts the nearby search, so the test waits for its request before searching by
        // name.
        ChatSeeds.await(host, () -> !server.received("v3/place/around").isEmpty());
        host.tap("搜索地点");
        host.type("#edit_text_search", "明珠");
        ChatSeeds.await(host, () -> host.shows("找到0个搜索结果"));
        assertFalse(host.shows("明珠小店"));
    }

    @Test
    public void anotherMapLocatesAndSearchesAgainWhileTheFormerKeepsItsPlaces() throws Exception {
        openPicker();
        host.tap("#change_btn");
        // Switching to Gaode starts a second nearby search and stores vendor 2.
        host.tap("#img_gaode");
        ChatSeeds.await(host, () -> server.received("v3/place/around").size() == 2 && host.shows("上海博物馆"));
        assertEquals(2, OutdoorSettings.getMapVendor());

        host.tap("#change_btn");
        // Switching back to Baidu shows the kept places without a third request and stores vendor
        // 1.
        host.tap("#img_baidu");
        assertTrue(host.shows("上海博物馆"));
        assertEquals(2, server.received("v3/place/around").size());
        assertEquals(1, OutdoorSettings.getMapVendor());
    }

    @Test
    public void locateAgainBeforeAFixLeavesNoLocatorRunningOnceClosed() throws Exception {
        openPickerFromTheChat();
        host.tap("#locate_btn");
        LocationManager manager = (LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE);
        // Locating again before a fix leaves a listener on the system location service; closing
        // the picker must remove every one.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        host.back();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
