/*
 * A JDK `HttpServer` on loopback whose only context, "/", sends every request to `handle`. Each
 * request is recorded in `received` and then answered with the status and body that `answer` set
 * for its path; an unknown path gets 404 with no body. `baseUrl` reports the port the system
 * picked, and `stop` can be called mid-test to make later requests fail.
 */
package com.pelvara.lib.sdk.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An HTTP server on 127.0.0.1 for the tests: it answers each path with the body set for it and
 * records the requests it got.
 */
class LocalServer {
    /**
     * `query` is kept raw and undecoded, each header keeps only its first value, and the body is
     * decoded as UTF-8.
     */
    static class Received {
        String method;
        String path;
        String query;
        String contentType;
        String authorization;
        String body;
    }

    private final HttpServer server;
    /**
     * Synchronized because `handle` adds to it on server threads while the test thread reads it.
     */
    final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();

    LocalServer() throws IOException {
        // Port 0 lets the system choose a free port, and `baseUrl` reads the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Answers are keyed by path alone, with the leading slash (for example "/announcements");
     * method and query do not matter.
     */
    void answer(String path, int code, String body) {
        answers.put(path, body);
        codes.put(path, code);
    }

    void stop() {
        // A delay of zero closes the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Received r = new Received();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        r.query = exchange.getRequestURI().getRawQuery();
        r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        r.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        r.body = read(exchange.getRequestBody());
        received.add(r);
        String answer = answers.get(r.path);
        byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // A length of -1 tells `HttpServer` there is no response body, so an empty answer is sent
        // bodiless rather than chunked.
        exchange.sendResponseHeaders(answer == null ? 404 : codes.get(r.path), bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Reads until the stream ends and decodes everything as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }
}
