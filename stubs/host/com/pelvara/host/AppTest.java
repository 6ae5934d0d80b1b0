package com.pelvara.host;

import com.pelvara.host.server.Broker;
import com.pelvara.host.server.Servers;
import com.pelvara.host.server.StandInServer;
import com.pelvara.host.shadows.DeviceAlarms;
import com.pelvara.host.shadows.DeviceContext;
import com.pelvara.host.shadows.DeviceGeocoder;
import com.pelvara.host.shadows.DeviceResults;
import com.pelvara.host.shadows.DeviceTabs;
import com.pelvara.host.shadows.MapScreenShot;
import com.pelvara.host.shadows.MapServiceHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

/**
 * Base of the parts' job tests. Before each test: the stand-in server (seeded anew from
 * stubs/host/seed.json) and the broker run on 127.0.0.1, the Application is the one the manifest
 * names, and the app is pointed at the server through its own setting. A test then logs in
 * (host.signIn(), or through the screens from host.launch()), opens a screen the way the app
 * does (host.start(intent), host.openLink("qywzk://..."), or the app's own code followed by
 * host.settle()), acts (host.tap, host.type, host.back ...) and checks the screen
 * (host.current(), host.find, host.takeToasts()) and what the server received
 * (server.lastBody(path), server.received(path), server.get(path)).
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {DeviceTabs.DeviceActivity.class,
        DeviceTabs.DeviceActivityGroup.class, DeviceTabs.DeviceTabActivity.class, DeviceTabs.DeviceTabHost.class, DeviceTabs.DeviceTabSpec.class,
        DeviceTabs.DeviceLocalActivityManager.class, DeviceResults.class, DeviceAlarms.class, DeviceContext.class, DeviceGeocoder.class,
        MapServiceHttp.class, MapScreenShot.class})
public abstract class AppTest {

    protected StandInServer server;
    protected Broker broker;
    protected AppHost host;

    @Before
    public void startHost() throws IOException {
        server = Servers.server();
        broker = Servers.broker();
        broker.dropClients();
        Servers.reseed(new File(Servers.DEFAULT_SEED));
        host = new AppHost(server, broker);
        host.pointAppAtServer();
    }

    @After
    public void stopHost() {
        if (host != null) {
            host.close();
        }
    }
}
