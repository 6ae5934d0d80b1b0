package com.pelvara.host;

import com.pelvara.host.server.Servers;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

/**
 * The start command: starts the stand-in server and the broker on 127.0.0.1, seeds the server,
 * then runs the program under Robolectric (HostSession) with typed commands on standard input.
 *
 * <pre>
 * options: --port=N       the stand-in server's port (0, the default: a free port)
 *          --mqtt-port=N  the broker's port (0: a free port)
 *          --seed=FILE    the seed file (default stubs/host/seed.json; "none" for none)
 * </pre>
 */
public final class StartCommand {

    private StartCommand() {
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        int mqttPort = 0;
        String seed = Servers.DEFAULT_SEED;
        for (String arg : args) {
            if (arg.startsWith("--port=")) {
                port = Integer.parseInt(arg.substring("--port=".length()));
            } else if (arg.startsWith("--mqtt-port=")) {
                mqttPort = Integer.parseInt(arg.substring("--mqtt-port=".length()));
            } else if (arg.startsWith("--seed=")) {
                seed = arg.substring("--seed=".length());
            } else if (!arg.trim().isEmpty()) {
                System.err.println("unknown option " + arg + "\n" + "options: --port=N --mqtt-port=N --seed=FILE");
                System.exit(2);
            }
        }
        Servers.start(port, mqttPort);
        Servers.reseed("none".equals(seed) ? null : new File(seed));
        System.out.println("stand-in server " + Servers.server().url() + "  broker " + Servers.broker().uri()
                + "  seed " + seed);
        System.out.println("starting the app under Robolectric; commands (\"help\" lists them):");
        System.out.println(HostCommands.HELP);
        Result result = new JUnitCore().run(HostSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("the host stopped: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        Servers.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
