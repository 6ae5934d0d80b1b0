// Stand-in for the card-scanner app's open API client (a separate app on the device, not served as a
// library): no such app is installed on this host, so it reports "not installed" and starts nothing.
package com.pelrofen.a;

import android.app.Activity;
import android.content.Context;

public class a_2 {
    private final String appKey;

    private a_2(String appKey) {
        this.appKey = appKey;
    }

    /** The client for an app key. */
    public static a_2 a(String appKey) {
        return new a_2(appKey);
    }

    /** Whether the scanner app is installed: never on this host. */
    public boolean b(Context context) {
        return false;
    }

    /** Whether the installed scanner app supports the open API: never on this host. */
    public boolean a(Context context) {
        return false;
    }

    /** Starts a card capture for a result; with no scanner app there is nothing to start. */
    public void a(Activity activity, int requestCode, b options) {
    }
}
