/*
 * Sends real requests through PelvaraRestClient to a LocalServer started fresh for each test, then
 * checks both sides: what the server recorded (method, path, query, authorization, content type,
 * body) and what reached the callback. Callbacks arrive on the main looper, so each test collects
 * them in a list, and NetTestSupport.waitFor idles the looper until the list fills or 10000 ms
 * pass. tearDown stops the server and releases NetCacheDao after each test.
 */
package com.pelvara.lib.sdk.net;

import android.app.Application;

import com.pelvara.lib.sdk.net.cache.NetCacheDao;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Requests as the app's screens send them: relative paths joined to the configured server, the
 * parameters, token and body on the wire, the envelope parsed into the callback's model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestClientTest {

    /**
     * The item model for the list test; its fields are named after the JSON keys of each item.
     */
    public static class Announcement {
        public String id;
        public String title;
    }

    /**
     * A new server for each test; setUp points the client at its baseUrl.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        NetTestSupport.init(RuntimeEnvironment.getApplication(), server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        NetCacheDao.release();
    }

    @Test
    public void listRequestCarriesParamsAndTokenAndParsesTheList() throws Exception {
        // The answer is registered by path alone, without the query. Its data object holds total
        // and items, which WbgListModel exposes.
        server.answer("/announcements", 200,
                "{\"status\":\"0\",\"message\":\"\",\"data\":{\"total\":2,\"items\":[{\"id\":\"1\",\"title\":\"a\"},{\"id\":\"2\",\"title\":\"b\"}]}}");
        // The token is sent as a Bearer Authorization header, as asserted below.
        PelvaraRestClient.setToken("tok");
        final List<WbgResponse<WbgListModel<Announcement>>> results = new ArrayList<>();
        // Params reach the query in the order they are added, with imei appended last.
        PelvaraRestClient.get("announcements")
                .tag(this)
                .param("offset", "0")
                .param("limit", "20")
                .execute(new ResponseCallback<WbgResponse<WbgListModel<Announcement>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<Announcement>> response) {
                        results.add(response);
                    }
                });
        // Returns once onSuccess has added the response; without this the asserts would run before
        // the looper delivered it.
        NetTestSupport.waitFor(() -> !results.isEmpty());

        LocalServer.Received request = server.received.get(0);
        assertEquals("GET", request.method);
        assertEquals("/announcements", request.path);
        assertEquals("offset=0&limit=20&imei=device-1", request.query);
        assertEquals("Bearer tok", request.authorization);
        WbgListModel<Announcement> list = results.get(0).data;
        assertEquals(2, list.total);
        assertEquals("b", list.items.get(1).title);
    }

    @Test
    public void postSendsTheJsonBodyAndKeepsParamsInTheUrl() throws Exception {
        server.answer("/favorites", 200, "{\"status\":\"0\",\"message\":\"ok\"}");
        final List<WbgResponse<Void>> results = new ArrayList<>();
        // The slash-led path joins the base in the same way a bare path does.
        PelvaraRestClient.postBuilder("/favorites")
                .param("option", "1")
                .jsonBody("{\"objectId\":7}")
                .execute(new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        results.add(response);
                    }
                });
        NetTestSupport.waitFor(() -> !results.isEmpty());

        LocalServer.Received request = server.received.get(0);
        assertEquals("POST", request.method);
        // With a JSON body the params go into the query instead of a form, unlike the form POST in
        // RequestBuildingTest.
        assertEquals("option=1&imei=device-1", request.query);
        assertTrue(request.contentType.startsWith("application/json"));
        assertEquals(7, new JSONObject(request.body).getInt("objectId"));
        assertEquals("ok", results.get(0).message);
        assertNull(results.get(0).data);
    }

    @Test
    public void statusOtherThanZeroGoesToOnErrorWithTheServerMessage() throws Exception {
        // The HTTP code is 200, but a status other than "0" in the envelope is routed to onError
        // with the server's status and message, and onSuccess must not run; checking only the
        // first entry catches a wrong route.
        server.answer("/approval/inbox", 200, "{\"status\":\"1002\",\"message\":\"no right\"}");
        final List<String> errors = new ArrayList<>();
        PelvaraRestClient.getBuilder("approval/inbox").execute(new ResponseCallback<WbgResponse<Object>>() {
            @Override
            public void onSuccess(WbgResponse<Object> response) {
                errors.add("success");
            }

            @Override
            public void onError(String status, String message) {
                errors.add(status + ":" + message);
            }
        });
        NetTestSupport.waitFor(() -> !errors.isEmpty());
        assertEquals("1002:no right", errors.get(0));
    }

    @Test
    public void unreachableServerGivesTheNetworkError() throws Exception {
        // Stopping the server before the call makes the connection fail. The test waits on
        // onFinish rather than onError, so it also proves that onFinish runs after a failure.
        server.stop();
        final List<String> errors = new ArrayList<>();
        // A one-element array, because the lambda below can only capture effectively final locals.
        final boolean[] finished = {false};
        PelvaraRestClient.getBuilder("auth/profile").execute(new ResponseCallback<WbgResponse<Object>>() {
            @Override
            public void onError(String status, String message) {
                errors.add(status);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        NetTestSupport.waitFor(() -> finished[0]);
        assertEquals("-5", errors.get(0));
    }

    @Test
    public void jsonCallbackGetsTheDataObjectOfTheEnvelope() throws Exception {
        server.answer("/auth/profile", 200, "{\"status\":\"0\",\"message\":\"\",\"data\":{\"name\":\"li\"}}");
        final List<JSONObject> objects = new ArrayList<>();
        // getWithJsonCallback skips model mapping and hands onJsonObject the envelope's data
        // object rather than the whole envelope; params are null here.
        PelvaraRestClient.getWithJsonCallback(RuntimeEnvironment.getApplication(), "auth/profile", null,
                new PelvaraRestClient.JsonCallback() {
                    @Override
                    public void onJsonObject(String tag, JSONObject object) {
                        objects.add(object);
                    }
                });
        NetTestSupport.waitFor(() -> !objects.isEmpty());
        assertEquals("li", objects.get(0).getString("name"));
    }
}
