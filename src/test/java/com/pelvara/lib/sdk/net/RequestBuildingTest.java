/*
 * Checks, without sending anything, how PelvaraRestClient's builders and RequestUtils.buildUrl
 * turn a path and parameters into an OkHttp Request. Each test starts from the base url set in
 * setUp through NetTestSupport, so every expected url carries that base and ends with the imei
 * query parameter taken from the configured udid "device-1". The built Request is only inspected:
 * its method, query, body type and headers.
 */
package com.pelvara.lib.sdk.net;

import android.app.Application;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * How a request's url, method and body are put together from the path and the parameters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestBuildingTest {

    /**
     * Runs before each test and re-initialises the static client with a base that ends in a slash
     * and with cache mode cleared; the expected urls below assume that base.
     */
    @Before
    public void setUp() {
        NetTestSupport.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/api/");
    }

    @Test
    public void relativePathsAreJoinedToTheBaseWithOneSlash() {
        // A bare path and a slash-led path give the same url, so joining them to the base's
        // trailing slash must not double the slash; imei is appended even when params is null.
        assertEquals("http://127.0.0.1:9/api/tasks?imei=device-1", RequestUtils.buildUrl("tasks", null));
        assertEquals("http://127.0.0.1:9/api/tasks?imei=device-1", RequestUtils.buildUrl("/tasks", null));
    }

    @Test
    public void absoluteUrlsStayAndParamsFollowAnExistingQuery() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "2");
        // An absolute url ignores the base. Its own query s=1 stays first, then the params in
        // LinkedHashMap insertion order, then imei, all joined with ampersands.
        assertEquals("https://mail.host/x.do?s=1&a=1&b=2&imei=device-1",
                RequestUtils.buildUrl("https://mail.host/x.do?s=1", params));
    }

    @Test
    public void postWithoutJsonSendsTheParamsAsAForm() {
        // A POST with params and no JSON body puts the params in a form body and not in the query;
        // the cast to FormBody fails the test if another body type is built.
        Request request = PelvaraRestClient.postBuilder("contracts").param("id", "9").buildRequest();
        assertEquals("POST", request.method());
        assertNull(request.url().queryParameter("id"));
        FormBody form = (FormBody) request.body();
        assertEquals("id", form.name(0));
        assertEquals("9", form.value(0));
    }

    @Test
    public void aFileTurnsTheBodyIntoMultipartWithTheParams() throws Exception {
        // A temp file with one byte of content, so the file part is not empty.
        File file = File.createTempFile("upload", ".txt");
        FileWriter writer = new FileWriter(file);
        writer.write("x");
        writer.close();
        Request request = PelvaraRestClient.postBuilder("upload")
                .param("filename", file.getName())
                .file("file", file)
                .buildRequest();
        MultipartBody body = (MultipartBody) request.body();
        // Two parts are expected, the filename param and the file, and the body type must be
        // multipart/form-data rather than a form.
        assertEquals(2, body.size());
        assertTrue(body.type().toString().startsWith("multipart/form-data"));
    }

    @Test
    public void deleteKeepsParamsInTheQueryAndSendsAJsonBodyWhenGiven() {
        // Unlike POST, DELETE keeps its params in the query, and the jsonBody string becomes the
        // body with the JSON utf-8 content type.
        Request request = PelvaraRestClient.deleteBuilder("drafts").param("id", "3").jsonBody("[3]").buildRequest();
        assertEquals("DELETE", request.method());
        assertEquals("3", request.url().queryParameter("id"));
        assertEquals("application/json; charset=utf-8", request.body().contentType().toString());
    }

    @Test
    public void globalHeadersAndTheRequestTagGoOnTheRequest() {
        // setUserId sets static state, and every request built afterwards carries it as the HZUID
        // header; the Accept header and the tag given to the builder also reach the Request.
        PelvaraRestClient.setUserId("42");
        Object tag = new Object();
        Request request = PelvaraRestClient.putBuilder("me").tag(tag).body("{}").buildRequest();
        assertEquals("42", request.header("HZUID"));
        assertEquals("application/json", request.header("Accept"));
        assertEquals(tag, request.tag());
    }
}
