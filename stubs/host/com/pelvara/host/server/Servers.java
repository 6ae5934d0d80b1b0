package com.pelvara.host.server;

import java.io.File;
import java.io.IOException;

/**
 * The stand-in server and the broker of this JVM. They live outside the Android sandbox (see
 * HostRunner), so the start command and every test see the same pair.
 */
public final class Servers {

    /** The seed the start command and the tests use unless told otherwise (relative to the project). */
    public static final String DEFAULT_SEED = "stubs/host/seed.json";

    private static StandInServer server;
    private static Broker broker;

    private Servers() {
    }

    /** Starts the pair on the given ports (0: a free port) unless it runs already. */
    public static synchronized void start(int httpPort, int mqttPort) throws IOException {
        if (server != null) {
            return;
        }
        Broker b = new Broker(mqttPort);
        b.start();
        StandInServer s = new StandInServer(httpPort);
        s.start();
        s.setVariable("mqtt", b.uri());
        broker = b;
        server = s;
        Runtime.getRuntime().addShutdownHook(new Thread(Servers::stop));
    }

    public static synchronized StandInServer server() throws IOException {
        start(0, 0);
        return server;
    }

    public static synchronized Broker broker() throws IOException {
        start(0, 0);
        return broker;
    }

    /** Forgets what the server holds and the broker kept, and seeds the server anew from a seed file. */
    public static void reseed(File seed) throws IOException {
        StandInServer s = server();
        s.clear();
        broker().clear();
        if (seed != null) {
            s.seedFile(seed);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (broker != null) {
            broker.stop();
            broker = null;
        }
    }
}
