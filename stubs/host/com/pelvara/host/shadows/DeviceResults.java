package com.pelvara.host.shadows;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.WeakHashMap;

/**
 * Whom a started activity answers. An activity hosted in another (a tab of a TabHost, an activity
 * of a LocalActivityManager) starts activities through its parent; on a device the result comes
 * back to the parent with the child's embedded id, and an ActivityGroup hands it on to that child.
 * Robolectric's instrumentation forgets the child; this one notes it for each intent, and the host
 * delivers the result with it. A binding creates and binds the service but does not start it:
 * Robolectric's instrumentation also notes the bound intent as a started service, this one takes it
 * out again (the host starts what is noted there).
 */
@Implements(Instrumentation.class)
public class DeviceResults extends ShadowInstrumentation {

    private static final Map<Intent, String> RESULT_WHO = Collections.synchronizedMap(new WeakHashMap<Intent, String>());

    /** The embedded id of the hosted activity that started this intent (taken once), or null. */
    public static String resultWho(Intent intent) {
        return intent == null ? null : RESULT_WHO.remove(intent);
    }

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        if (target != null && target.getParent() != null && requestCode >= 0) {
            String embedded = embeddedId(target);
            if (embedded != null) {
                RESULT_WHO.put(intent, embedded);
            }
        }
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        int started = startedServices().size();
        boolean bound = super.bindService(intent, connection, flags);
        notStarted(started);
        return bound;
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        int started = startedServices().size();
        boolean bound = super.bindService(intent, flags, executor, connection);
        notStarted(started);
        return bound;
    }

    /** Drops what the binding added to the started services after the first n. */
    private void notStarted(int n) {
        List<?> started = startedServices();
        while (started.size() > n) {
            started.remove(started.size() - 1);
        }
    }

    private List<?> startedServices() {
        try {
            Field started = ShadowInstrumentation.class.getDeclaredField("startedServices");
            started.setAccessible(true);
            return (List<?>) started.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's instrumentation keeps no started services", e);
        }
    }

    private static String embeddedId(Activity activity) {
        try {
            Field id = Activity.class.getDeclaredField("mEmbeddedID");
            id.setAccessible(true);
            return (String) id.get(activity);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
