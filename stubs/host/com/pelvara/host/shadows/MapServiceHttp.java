package com.pelvara.host.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The AMap search library's choice of HTTPS (its HttpsDecisionUtil: HTTPS on Android 9 and later,
 * whatever ServiceSettings' protocol says). This host has no TLS for the library's web service:
 * its requests go as the library's default protocol, plain HTTP, to restapi.amap.com, which the
 * host's network (LocalNetwork) hands to the stand-in server's place route.
 */
@Implements(className = "com.amap.api.services.a.bm", isInAndroidSdk = false)
public class MapServiceHttp {

    @Implementation
    protected boolean b(boolean httpsAsked) {
        return false;
    }
}
