package com.pelvara.lib.sdk.net;

import android.content.Context;
import android.os.Looper;

import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Points PelvaraRestClient at a base url the way the app's settings do, and waits for callbacks
 * that arrive on the main looper.
 */
class NetTestSupport {

    static void init(Context context, final String baseUrl) {
        PelvaraRestClient.init(context, new PelvaraRestClient.ServerConfig2() {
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

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
