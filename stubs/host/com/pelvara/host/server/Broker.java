package com.pelvara.host.server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The MQTT broker the app's real-time messages go through: Moquette on 127.0.0.1, anonymous and
 * in memory. It keeps what clients publish per topic, and lets a test or the host publish to the
 * app (for instance to the topic "u/USERID" the app subscribes to).
 */
public class Broker {

    private final int requestedPort;
    private final Map<String, List<String>> published = new LinkedHashMap<>();
    private Server server;
    private int port;

    public Broker(int port) {
        this.requestedPort = port;
    }

    public void start() throws IOException {
        port = requestedPort != 0 ? requestedPort : freePort();
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        // no outside traffic: Moquette would report to its maker's telemetry host unless told not to
        props.setProperty("telemetry_enabled", "false");
        props.setProperty("use_metrics", "false");
        props.setProperty("use_bugsnag", "false");
        // Moquette logs through log4j; without a configuration log4j only warns that it has none
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        if (!root.getAllAppenders().hasMoreElements()) {
            root.addAppender(new org.apache.log4j.varia.NullAppender());
        }
        server = new Server();
        server.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "stand-in-recorder";
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                try {
                    String payload = msg.getPayload().toString(StandardCharsets.UTF_8);
                    synchronized (published) {
                        published.computeIfAbsent(msg.getTopicName(), k -> new ArrayList<>()).add(payload);
                    }
                } finally {
                    super.onPublish(msg);
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }));
    }

    public void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }

    public int port() {
        return port;
    }

    /** The URI the app is given (Account's MQTT address). */
    public String uri() {
        return "tcp://127.0.0.1:" + port;
    }

    /** Payloads clients published to a topic, oldest first. */
    public List<String> published(String topic) {
        synchronized (published) {
            List<String> list = published.get(topic);
            return list == null ? new ArrayList<String>() : new ArrayList<>(list);
        }
    }

    /** The ids of the clients connected now. */
    public List<String> clients() {
        List<String> ids = new ArrayList<>();
        if (server != null) {
            for (io.moquette.broker.ClientDescriptor client : server.listConnectedClients()) {
                ids.add(client.getClientID());
            }
        }
        return ids;
    }

    /**
     * A new process of the app starts with no push connection of a former one: waits (up to 10 s)
     * for the clients connected now to leave, as a former test's app disconnects on its own
     * thread, then drops those still there, so that no message reaches two apps.
     */
    public void dropClients() {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!clients().isEmpty() && System.nanoTime() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        for (String id : clients()) {
            server.disconnectAndPurgeClientState(id);
        }
    }

    /** Forgets what was published. */
    public void clear() {
        synchronized (published) {
            published.clear();
        }
    }

    /** Publishes a payload to a topic, as the backend would. */
    public void publish(String topic, String payload) {
        ByteBuf buf = Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8);
        MqttPublishMessage message = new MqttPublishMessage(
                new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_MOST_ONCE, false, 0),
                new MqttPublishVariableHeader(topic, 0), buf);
        server.internalPublish(message, "stand-in");
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
