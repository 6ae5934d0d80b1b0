/*
 * Feeds hand-built OkHttp responses straight into ResponseCallback.parseNetworkResponse, with no
 * client or network, to check how the envelope's status, message and data fields are mapped. Each
 * callback is an anonymous subclass, so its generic type argument stays readable at runtime; that
 * argument decides whether data becomes a model, a List or nothing.
 */
package com.pelvara.lib.sdk.net;

import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import org.junit.Test;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The server's envelope (status, message, data) read into the model a callback names.
 */
public class ResponseEnvelopeTest {

    /**
     * The target model for data; its public fields are matched by the JSON keys id and title.
     */
    public static class Task {
        public long id;
        public String title;
    }

    /**
     * Wraps the JSON in a 200 response. The request, protocol, code and message are the parts
     * Response.Builder requires before build succeeds.
     */
    private static Response response(String json) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json))
                .build();
    }

    @Test
    public void objectDataBecomesTheModel() throws Exception {
        WbgResponse<Task> parsed = new ResponseCallback<WbgResponse<Task>>() {
        }.parseNetworkResponse(response("{\"status\":\"0\",\"message\":\"m\",\"data\":{\"id\":12,\"title\":\"t\"}}"));
        assertEquals("0", parsed.status);
        assertEquals("m", parsed.message);
        assertEquals(12L, parsed.data.id);
        assertEquals("t", parsed.data.title);
    }

    @Test
    public void plainArrayDataBecomesAList() throws Exception {
        // A data value that is a bare array maps to a List of Task, and the missing message does
        // not stop parsing.
        WbgResponse<List<Task>> parsed = new ResponseCallback<WbgResponse<List<Task>>>() {
        }.parseNetworkResponse(response("{\"status\":\"0\",\"data\":[{\"title\":\"x\"}]}"));
        assertEquals("x", parsed.data.get(0).title);
    }

    @Test
    public void voidDataReadsOnlyStatusAndMessage() throws Exception {
        // With Void as the type argument, data stays null even though the body holds an object
        // there, while status and message are still read.
        WbgResponse<Void> parsed = new ResponseCallback<WbgResponse<Void>>() {
        }.parseNetworkResponse(response("{\"status\":\"3\",\"message\":\"gone\",\"data\":{\"id\":1}}"));
        assertEquals("3", parsed.status);
        assertEquals("gone", parsed.message);
        assertNull(parsed.data);
    }
}
