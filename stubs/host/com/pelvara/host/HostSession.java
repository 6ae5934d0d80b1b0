package com.pelvara.host;

import com.pelvara.host.server.Servers;
import com.pelvara.host.shadows.DeviceAlarms;
import com.pelvara.host.shadows.DeviceContext;
import com.pelvara.host.shadows.DeviceGeocoder;
import com.pelvara.host.shadows.DeviceResults;
import com.pelvara.host.shadows.DeviceTabs;
import com.pelvara.host.shadows.DeviceWebView;
import com.pelvara.host.shadows.MapScreenShot;
import com.pelvara.host.shadows.MapServiceHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The start command's session inside Robolectric: the Application built from the manifest, the
 * app pointed at the stand-in server, the launcher started, then the typed commands.
 * StartCommand runs it; it is no test of its own.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {DeviceTabs.DeviceActivity.class,
        DeviceTabs.DeviceActivityGroup.class, DeviceTabs.DeviceTabActivity.class, DeviceTabs.DeviceTabHost.class, DeviceTabs.DeviceTabSpec.class,
        DeviceTabs.DeviceLocalActivityManager.class, DeviceResults.class, DeviceAlarms.class, DeviceContext.class, DeviceGeocoder.class,
        DeviceWebView.class, MapServiceHttp.class, MapScreenShot.class})
public class HostSession {

    /** Where the device is until the "location" command moves it. */
    static final double DEVICE_LATITUDE = 31.2304;
    static final double DEVICE_LONGITUDE = 121.4737;

    @Test
    public void session() throws Exception {
        AppHost host = new AppHost(Servers.server(), Servers.broker());
        host.keepGoing(true);
        host.pointAppAtServer();
        host.setLocation(DEVICE_LATITUDE, DEVICE_LONGITUDE);
        HostCommands commands = new HostCommands(host, System.out);
        commands.execute("launch");
        try {
            commands.run();
        } finally {
            host.close();
        }
    }
}
