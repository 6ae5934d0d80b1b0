package com.pelvara.app.oa.projects;

import android.app.Application;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * A server on 127.0.0.1 that answers each path with the envelope set for it and keeps the requests,
 * the app's client pointed at it the way its settings do, and a wait that runs the main looper.
 */
class ProjectsTestSupport {

    static class Received {
        String method;
        String path;
        String body;
    }

    private final HttpServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    ProjectsTestSupport(final Application app) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        AppHelper.application = app;
        Fresco.initialize(app);
        final String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        PelvaraRestClient.init(app, new PelvaraRestClient.ServerConfig2() {
            @Override
            public String getHttpUrl() {
                return baseUrl;
            }

            @Override
            public String getUdid() {
                return "device-1";
            }
        }, false);
        PelvaraRestClient.setCacheMode(null);
    }

    /** Answers the path with {"status":"0","message":"","data":data}. */
    void answer(String path, String data) {
        answers.put(path, "{\"status\":\"0\",\"message\":\"\",\"data\":" + data + "}");
    }

    /** The body of the last request the path got, or null. */
    String lastBody(String method, String path) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                Received r = received.get(i);
                if (r.method.equals(method) && r.path.equals(path)) {
                    return r.body;
                }
            }
        }
        return null;
    }

    void stop() {
        server.stop(0);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Moves the app's clock past the repeat-tap guard, so the next menu tap counts.
     */
    static void passTapGuard() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Received r = new Received();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        r.body = read(exchange.getRequestBody());
        received.add(r);
        String answer = answers.get(r.path);
        byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }
}
