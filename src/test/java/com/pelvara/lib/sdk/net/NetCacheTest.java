/*
 * Checks the net cache against a fresh `LocalServer` in each test. `setUp` releases the dao,
 * points the client at the server and sets user tag "7_"; `tearDown` undoes all three. Some tests
 * put entries into `NetCacheStore` directly, then run a request with a cache key and mode,
 * collecting callbacks in a list that `NetTestSupport.waitFor` polls. The header rules are tested
 * by calling `CacheUtils.createCacheEntity` directly.
 */
package com.pelvara.lib.sdk.net;

import android.app.Application;

import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.cache.NetCacheDao;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.model.HttpHeaders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Headers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The net cache: entries stored per user tag, the cache modes of a request, and the expiry taken
 * from the response headers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetCacheTest {

    /**
     * Items are `Serializable`; they are stored inside cache entities and read back through
     * `getListData`.
     */
    public static class Item implements java.io.Serializable {
        public String name;
    }

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        NetCacheDao.release();
        NetTestSupport.init(RuntimeEnvironment.getApplication(), server.baseUrl());
        PelvaraRestClient.setTag("7_");
    }

    @After
    public void tearDown() {
        server.stop();
        PelvaraRestClient.setTag("");
        NetCacheDao.release();
    }

    /**
     * Builds a response with status "0", whose total equals the number of names given.
     */
    private static WbgResponse<WbgListModel<Item>> listResponse(String... names) {
        WbgListModel<Item> model = new WbgListModel<>();
        model.items = new ArrayList<>();
        for (String name : names) {
            Item item = new Item();
            item.name = name;
            model.items.add(item);
        }
        model.total = names.length;
        WbgResponse<WbgListModel<Item>> response = new WbgResponse<>();
        response.status = "0";
        response.data = model;
        return response;
    }

    private static CacheEntity<Object> entity(Object data) {
        CacheEntity<Object> entity = new CacheEntity<>();
        entity.setResponseHeaders(new HttpHeaders());
        entity.setLocalExpire(-1);
        entity.setData(data);
        return entity;
    }

    @Test
    public void entriesAreKeptUnderTheUserTag() {
        NetCacheStore.getInstance().saveEntity("report_list", entity(listResponse("a")));

        CacheEntity found = NetCacheStore.getInstance().findByKey("report_list");
        // The stored key is the tag, then "_", then the key: "7_" + "_" + "report_list" gives
        // "7__report_list".
        assertEquals("7__report_list", found.getKey());
        assertEquals("a", NetCacheStore.getInstance().<Item>getListData("report_list").get(0).name);

        PelvaraRestClient.setTag("8_");
        // Under tag "8_" the same lookup builds a different key, so the entry saved under "7_" is
        // not found.
        assertNull(NetCacheStore.getInstance().findByKey("report_list"));
    }

    @Test
    public void putListDataKeepsTheTotalInStep() {
        NetCacheStore.getInstance().saveEntity("tasks", entity(listResponse("a", "b", "c")));
        Item only = new Item();
        only.name = "z";

        // Replaces the items and sets the total to the new list's size, so 3 becomes 1.
        NetCacheStore.getInstance().putListData("tasks", Arrays.asList(only));

        WbgResponse<WbgListModel<Item>> stored =
                (WbgResponse<WbgListModel<Item>>) NetCacheStore.getInstance().findByKey("tasks").getData();
        assertEquals(1, stored.data.total);
        assertEquals("z", stored.data.items.get(0).name);
    }

    @Test
    public void firstCacheThenRequestAnswersFromTheCacheAndThenStoresTheNewAnswer() throws Exception {
        NetCacheStore.getInstance().saveEntity("announcements_list_cache", entity(listResponse("old")));
        server.answer("/announcements", 200, "{\"status\":\"0\",\"data\":{\"total\":1,\"items\":[{\"name\":\"new\"}]}}");
        final List<String> events = new ArrayList<>();
        PelvaraRestClient.get("announcements")
                .cacheKey("announcements_list_cache")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<Item>>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<Item>> data) {
                        events.add("cache:" + data.data.items.get(0).name);
                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<Item>> data) {
                        events.add("net:" + data.data.items.get(0).name);
                    }
                });
        // Callbacks add to a plain list, and `waitFor` polls until both the cache event and the
        // network event have arrived.
        NetTestSupport.waitFor(() -> events.size() == 2);

        // Order matters: the cached "old" is delivered first, then the network's "new", which then
        // replaces the stored entry.
        assertEquals(Arrays.asList("cache:old", "net:new"), events);
        assertEquals("new", NetCacheStore.getInstance().<Item>getListData("announcements_list_cache").get(0).name);
    }

    @Test
    public void requestFailedReadCacheFallsBackWhenTheServerIsGone() throws Exception {
        // The cache key need not match the path. The server is stopped before the request so that
        // it fails and the mode falls back to the cache.
        NetCacheStore.getInstance().saveEntity("projects/query/self11", entity(listResponse("kept")));
        server.stop();
        final List<String> events = new ArrayList<>();
        PelvaraRestClient.getBuilder("projects/query/self")
                .cacheKey("projects/query/self11")
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<Item>>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<Item>> data) {
                        events.add("cache:" + data.data.items.get(0).name);
                    }

                    @Override
                    public void onError(String status, String message) {
                        events.add("error:" + status);
                    }
                });
        NetTestSupport.waitFor(() -> !events.isEmpty());
        // Only the first event is checked; it must be the cached one, whatever follows.
        assertEquals("cache:kept", events.get(0));
    }

    @Test
    public void maxAgeCountsFromTheServerDate() {
        long date = 1500000000000L;
        Headers headers = Headers.of("Date", HttpHeaders.formatMillisToGMT(date), "Cache-Control", "public, max-age=60");
        CacheEntity<String> entity = CacheUtils.createCacheEntity(headers, "x", CacheMode.DEFAULT, "k");
        // Expiry is the server `Date` plus max-age in milliseconds: 1500000000000 + 60 × 1000 =
        // 1500000060000. The raw `Cache-Control` value is kept in the entity's headers.
        assertEquals(date + 60000, entity.getLocalExpire());
        assertEquals("public, max-age=60", entity.getResponseHeaders().get("Cache-Control"));
    }

    @Test
    public void noStoreOrNoCachingHeadersGiveNoEntryInDefaultMode() {
        assertNull(CacheUtils.createCacheEntity(Headers.of("Cache-Control", "no-store"), "x", CacheMode.DEFAULT, "k"));
        assertNull(CacheUtils.createCacheEntity(Headers.of("Pragma", "no-cache"), "x", CacheMode.DEFAULT, "k"));
        assertNull(CacheUtils.createCacheEntity(Headers.of(), "x", CacheMode.DEFAULT, "k"));
        assertNotNull(CacheUtils.createCacheEntity(Headers.of(), "x", CacheMode.FIRST_CACHE_THEN_REQUEST, "k"));
    }
}
