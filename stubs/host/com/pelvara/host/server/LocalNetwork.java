package com.pelvara.host.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's network: this machine only. Installed before the app is built (its HTTP clients take
 * the proxy selector when they are made), it lets HTTP(S) to the loopback through, hands the web
 * service of a served library that has a stand-in route to the stand-in server (standInOf), and
 * sends every other host to a closed local port, so such a request fails at once, without a name
 * lookup, and the host is noted.
 */
public final class LocalNetwork {

    private static final Set<String> blocked = new LinkedHashSet<>();
    private static boolean installed;

    private LocalNetwork() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        final int closedPort = closedPort();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if (host == null || host.equals("127.0.0.1") || host.equals("localhost")
                        || host.equals("::1") || host.equals("[::1]")) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                Proxy standIn = standInOf(uri.getScheme(), host);
                if (standIn != null) {
                    return Collections.singletonList(standIn);
                }
                synchronized (LocalNetwork.class) {
                    blocked.add(uri.getScheme() + "://" + host + (uri.getPort() > 0 ? ":" + uri.getPort() : ""));
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * The web service of a served library that has a stand-in route on the stand-in server: the
     * AMap search library's place service (restapi.amap.com, plain HTTP by the library's default
     * protocol) reaches the server as its proxy, which answers the request's path (v3/place/...).
     */
    private static Proxy standInOf(String scheme, String host) {
        if (!"http".equals(scheme) || !"restapi.amap.com".equals(host)) {
            return null;
        }
        try {
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Servers.server().port()));
        } catch (IOException e) {
            return null;
        }
    }

    /** The outside hosts the app tried to reach since the last call. */
    public static synchronized List<String> takeBlocked() {
        List<String> list = new ArrayList<>(blocked);
        blocked.clear();
        return list;
    }

    private static int closedPort() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        } catch (IOException e) {
            return 9;
        }
    }
}
