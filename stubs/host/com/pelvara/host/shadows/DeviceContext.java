package com.pelvara.host.shadows;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A context starts an activity from any thread: on a device the system takes the request and the
 * activity is made on the app's main thread. Robolectric's instrumentation takes starts on its main
 * thread only; a start asked from another thread (the push client's thread, for instance) is handed
 * to the main looper as the request it is. So is a service started or bound from another thread (a
 * location library's worker): the request goes to the main looper, and the caller is answered at
 * once whether the app has such a service.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class DeviceContext extends ShadowContextImpl {

    @RealObject
    private Context realContext;

    @Implementation
    protected void startActivity(final Intent intent, final Bundle options) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reflector(ContextImplReflector.class, realContext).startActivity(intent, options);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                reflector(ContextImplReflector.class, realContext).startActivity(intent, options);
            }
        });
    }

    @Implementation
    @Override
    protected ComponentName startService(final Intent intent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return super.startService(intent);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DeviceContext.super.startService(intent);
            }
        });
        return declared(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(final Intent intent, final ServiceConnection connection, final int flags) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return super.bindService(intent, connection, flags);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DeviceContext.super.bindService(intent, connection, flags);
            }
        });
        return declared(intent) != null;
    }

    /** The app's service the intent names, or null when the manifest declares none. */
    private ComponentName declared(Intent intent) {
        ResolveInfo info = realContext.getPackageManager().resolveService(intent, 0);
        return info == null || info.serviceInfo == null ? null
                : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @ForType(className = ShadowContextImpl.CLASS_NAME)
    interface ContextImplReflector {
        @Direct
        void startActivity(Intent intent, Bundle options);
    }
}
