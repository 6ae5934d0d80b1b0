package com.pelvara.lib.account;

import android.widget.TextView;

import com.pelvara.host.AppTest;
import com.pelvara.lib.account.activity.DebugChangeEnvActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.session.ServerEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The debug screen (the login screen's "switch server"): typed API and MQTT addresses take effect
 * for the next login and are kept across a restart; the preset button goes back to production.
 */
public class DebugChangeEnvTest extends AppTest {

    private static final String PRODUCTION = "https://www.app-server.example/";

    /** The app as it starts on a device: production, not pointed at this machine. */
    @Before
    public void startInProduction() {
        ServerEnv.setEnv(false, "");
        assertEquals(PRODUCTION, ServerEnv.baseUrl);
    }

    private void typeAddresses() {
        host.launch();
        host.tap("登录");
        host.tap("切换服务器");
        assertTrue(host.current() instanceof DebugChangeEnvActivity);
        host.type("#api_server_port", server.url());
        host.type("#mqtt_ip", broker.uri());
        host.tap("#gobtn");
        assertTrue(host.current() instanceof OALoginActivity);
    }

    @Test
    public void typedAddressesTakeEffectForTheNextLogin() throws Exception {
        typeAddresses();

        host.tap("切换服务器");
        assertEquals(server.url(), text("#api_server_port"));
        assertEquals(broker.uri(), text("#mqtt_ip"));
        host.back();

        host.type("#username", "13800000000");
        host.type("#password", "123456");
        host.tap("#login_button");
        assertEquals("13800000000", new JSONObject(server.lastBody("auth/login")).getString("username"));
    }

    @Test
    public void typedAddressesAreKeptAcrossARestart() {
        typeAddresses();
        host.settle();

        // a new process: the class's defaults, then the Application's own start call
        ServerEnv.baseUrl = PRODUCTION;
        ServerEnv.setEnv(false, "");

        assertEquals(server.url(), ServerEnv.baseUrl);
        assertFalse(ServerEnv.isProduction());
        assertEquals(server.url(), Account.getInstance().getSslHttpUrl());
    }

    @Test
    public void theProductionButtonGoesBackToProduction() {
        typeAddresses();
        host.tap("切换服务器");
        host.tap("#releasebtn");

        assertTrue(ServerEnv.isProduction());
        assertEquals(PRODUCTION, Account.getInstance().getSslHttpUrl());
    }

    private String text(String target) {
        return ((TextView) host.find(target)).getText().toString();
    }
}
